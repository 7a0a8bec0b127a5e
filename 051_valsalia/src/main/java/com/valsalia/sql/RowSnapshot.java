package com.valsalia.sql;

/**
 * A record as a transaction changed it: its number and its bytes before and after.
 */
public class RowSnapshot {
	public final int recordNo;
	public final byte[] oldRow;
	public final byte[] newRow;

	public RowSnapshot(int recordNo, byte[] oldRow, byte[] newRow) {
		this.recordNo = recordNo;
		this.oldRow = oldRow;
		this.newRow = newRow;
	}
}
