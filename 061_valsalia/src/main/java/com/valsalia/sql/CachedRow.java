package com.valsalia.sql;

/**
 * A row kept by a scrollable result (in no file; written from CachedScrollResult and the text
 * table): its id (negative for a row of the table, the row number for a new one), the bytes it
 * is found by, and its current bytes. Rows are the same when their ids are, so a probe with only
 * the id set finds a row in a list.
 */
public class CachedRow {

	public int typeCode;
	public byte[] keyBytes;
	public byte[] valueBytes;

	public CachedRow(int typeCode, byte[] keyBytes, byte[] valueBytes) {
		this.typeCode = typeCode;
		this.keyBytes = keyBytes;
		this.valueBytes = valueBytes;
	}

	public boolean equals(Object obj) {
		return obj instanceof CachedRow && ((CachedRow) obj).typeCode == typeCode;
	}

	public int hashCode() {
		return typeCode;
	}
}
