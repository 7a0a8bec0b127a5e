package com.valsalia.sql;

/**
 * A changed record: its number (key), its bytes now (data) and before the change (original, null
 * for a new record). Written from its callers (a buffered table keeps its pending and cached
 * records as these; AbstractTable hands one to the cursors it notifies).
 */
public class IntArrays {
	public int key;
	public byte[] data;
	public byte[] original;

	public IntArrays(int key, byte[] data, byte[] original) {
		this.key = key;
		this.data = data;
		this.original = original;
	}
}
