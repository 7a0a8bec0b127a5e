package com.valsalia.sql;

/**
 * An entry of an index: its key bytes, as a row cursor adds it.
 */
public class IndexEntry {
	protected byte[] key;

	public IndexEntry(byte[] key) {
		this.key = key;
	}

	public byte[] getKey() {
		return this.key;
	}
}
