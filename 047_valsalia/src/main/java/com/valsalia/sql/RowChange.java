package com.valsalia.sql;

/**
 * A row change a statement records for its transaction (AccessTable's insert 62, update 65 and
 * delete 66): the row's id and its bytes before and after, null where the row did not or does not
 * exist. Written from AccessTable.
 */
public class RowChange {
	public final byte[] rowId;
	public final byte[] oldRow;
	public final byte[] newRow;

	public RowChange(byte[] rowId, byte[] oldRow, byte[] newRow) {
		this.rowId = rowId;
		this.oldRow = oldRow;
		this.newRow = newRow;
	}
}
