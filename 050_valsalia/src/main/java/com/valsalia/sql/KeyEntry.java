package com.valsalia.sql;

/**
 * A record's bytes as a table of fixed-length records kept them (LockingTable.fireEvent builds one
 * for its watchers, a RowOverlay each): the record number is the CacheKey's key, by which
 * KeyEntryIndex finds it, and rowId, by which an OverlayResultSet reads it.
 */
public class KeyEntry extends CacheKey {
	public final int rowId;
	public final byte[] bytes;

	public KeyEntry(int rowId, byte[] bytes, Object[] extras) {
		super(rowId, null, extras);
		this.rowId = rowId;
		this.bytes = bytes;
	}
}
