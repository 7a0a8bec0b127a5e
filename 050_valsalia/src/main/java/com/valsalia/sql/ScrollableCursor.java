/*
 * Abstract scrollable cursor over rows addressed by index, with subclasses supplying the size, the
 * row ids and edits to the row bytes. The position starts at -1, which means before the first row.
 * beforeFirst, afterLast and move keep it within -1..min(size, maxRows), and the upper end means
 * after the last row. Reads of the current row turn the position into an index, reversed for
 * rowset type 92. The default byte form of a row is its id passed through ArrayUtil.toBytes.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

public abstract class ScrollableCursor implements com.valsalia.collection.RowCursor{
	protected ScrollableCursor(boolean dataSensitive, int rowsetType) { 
		this.dataSensitive = dataSensitive;
		this.rowsetType = rowsetType;
	}
	public int getRowCount() {
		// The visible count is the smaller of the real size and the cap.
		return Math.min(size(), maxRows);
	}

	/** Caps the rows the cursor shows (0: no cap), as a query's row limit sets it on its first level. */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows > 0 ? maxRows : Integer.MAX_VALUE;
	}
	@Override
	public void beforeFirst() throws SQLException {
		position = -1;
	}

	@Override
	public void afterLast() throws SQLException {
		position = Math.min(size(), maxRows);
	}

	@Override
	public int getRowNumber() throws SQLException {
		return position + 1;
	}	
	
	@Override
	public boolean move(int distance) throws SQLException {
		// A move out of range is clamped to before-first or after-last and returns false; e.g.
		// size 5 at position 3, move(4) leaves position at 5.
		position += distance;
		if (position >= 0 && position < Math.min(size(), maxRows)) {
			return true;
		}else if (position < 0) {
			position = -1;
			return false;
		} else {
			position = Math.min(size(), maxRows);
			return false;
		}
	}
	
	// rowset type 92 reads the rows in reverse order
	@Override
	public byte[] getCurrentBytes() throws SQLException {
		return getBytesAt(rowsetType != 92?position:size() - 1 - position);
	}

	@Override
	public int getCurrentRowId() throws SQLException {
		return getRowIdAt(rowsetType != 92?position:size() - 1 - position);
	}
	
	protected byte[] getBytesAt(int position) throws SQLException{
		return ArrayUtil.toBytes(getRowIdAt(position));
	}

	protected abstract int getRowIdAt(int i) throws SQLException;
	public abstract void setPosition(int positionToSet);
	public abstract void setBytes(int position,byte[] bb);
	public abstract void append(byte[] bb);
	public abstract void remove(int index);
	protected void appendFrom(ByteSource bs) throws SQLException{
		// Each appended row is stored as the source's bookmark bytes.
		append(bs.getBookmark());
	}

	/**
	 * -1 is before the first row; the cap value is after the last.
	 */
	int position = -1;
	private int maxRows = Integer.MAX_VALUE;
	protected boolean dataSensitive;
	protected int rowsetType;
}
