package com.valsalia.sql;

/**
 * A change to a table's row that open cursors are told of: the row's number and its record (or
 * values) before the change.
 */
public class FilterEntry {
	public final int rowid;
	public final byte[] data;
	public final Object[] values;
	public final Object source;

	public FilterEntry(int rowid, byte[] data, Object source) {
		this.rowid = rowid;
		this.data = data;
		this.values = null;
		this.source = source;
	}

	public FilterEntry(int rowid, Object[] values, Object source) {
		this.rowid = rowid;
		this.data = null;
		this.values = values;
		this.source = source;
	}
}
