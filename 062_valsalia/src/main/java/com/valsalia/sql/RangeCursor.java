package com.valsalia.sql;

import com.valsalia.global.ByteCodec;

/**
 * A cursor over row numbers kept in ranges, as RowIdSet hands one out (missing from the first
 * commit, written from it). A shared set is copied before the first change, as BitmapRowCursor
 * copies a shared bitmap; rows are added, dropped and replaced by number as there.
 */
class RangeCursor extends RowCursor {
	private RowRangeSet rows;

	RangeCursor(RowRangeSet rows, boolean shared, int orderMode) {
		super(shared, orderMode);
		this.rows = rows;
	}

	private RowRangeSet own() {
		if (ascending) {
			rows = new RowRangeSet(rows);
			ascending = false;
		}
		return rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	protected int intAt(int row) {
		return rows.getRowId(row);
	}

	public synchronized void resize(int row) {
		for (int i = 0; i < rows.size(); i++)
			if (rows.getRowId(i) == row) {
				own().removeAt(i);
				return;
			}
	}

	public void appendBytes(byte[] row) {
		truncate(ByteCodec.decodeInt(row));
	}

	public synchronized void setAt(int i, byte[] row) {
		own().removeAt(i);
		rows.add(ByteCodec.decodeInt(row));
	}

	public synchronized void truncate(int row) {
		own().add(row);
	}
}
