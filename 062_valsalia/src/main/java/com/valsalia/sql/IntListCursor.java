package com.valsalia.sql;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntArrayList;

/**
 * A cursor over row numbers kept in a list, as KeyedArray hands one out (missing from the first
 * commit, written from it). A shared list is copied before the first change, as BitmapRowCursor
 * copies a shared bitmap; rows are added, dropped and replaced by number as there.
 */
class IntListCursor extends RowCursor {
	private IntArrayList rows;

	IntListCursor(IntArrayList rows, boolean shared, int orderMode) {
		super(shared, orderMode);
		this.rows = rows;
	}

	private IntArrayList own() {
		if (ascending) {
			rows = new IntArrayList(rows);
			ascending = false;
		}
		return rows;
	}

	public int getRowCount() {
		return rows.getSize();
	}

	protected int intAt(int row) {
		return rows.get(row);
	}

	public synchronized void resize(int row) {
		own().removeValue(row);
	}

	public void appendBytes(byte[] row) {
		truncate(ByteCodec.decodeInt(row));
	}

	public synchronized void setAt(int i, byte[] row) {
		own().set(i, ByteCodec.decodeInt(row));
	}

	public synchronized void truncate(int row) {
		own().add(row);
	}
}
