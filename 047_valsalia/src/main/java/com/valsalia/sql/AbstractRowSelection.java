/*
 * Moves a cursor over rows whose count comes from rowCount(), keeping a 0-based position in which
 * -1 means before the first row and rowCount() means after the last. Value reads map the position
 * to a row index, reversed for order type 79, and pass it to getIntAt, which subclasses implement
 * along with the storage methods.
 */
package com.valsalia.sql;

import com.valsalia.cursor.RowCursor;
import com.valsalia.global.BigEndianWriter;

import java.sql.SQLException;

public abstract class AbstractRowSelection implements RowCursor {

	/**
	 * Starts before the first row; getRow adds 1, so it reports 0 here.
	 */
	int position = -1;
	protected boolean optionFlag;
	protected int orderType;

	protected AbstractRowSelection(boolean optionFlag, int orderType) {
		this.optionFlag = optionFlag;
		this.orderType = orderType;
	}

	public int getCount() {
		return rowCount();
	}

	@Override
	public void beforeFirst() throws SQLException {
		this.position = -1;
	}

	@Override
	public void afterLast() throws SQLException {
		this.position = rowCount();
	}

	@Override
	public int getRow() throws SQLException {
		return this.position + 1;
	}

	/**
	 * Moves, then clamps out-of-range positions. With rowCount 5 at position 3, relative(4) gives
	 * 7, is set to 5 and returns false; relative(-10) leaves -1.
	 */
	@Override
	public boolean relative(int rows) throws SQLException {
		this.position += rows;
		if (this.position >= 0 && this.position < rowCount()) {
			return true;
		} else {
			if (this.position < 0) {
				this.position = -1;
			} else {
				this.position = rowCount();
			}

			return false;
		}
	}

	// order type 79 reads the rows in reverse order
	@Override
	public byte[] getBytes() throws SQLException {
		// With rowCount 5 and order type 79, position 0 reads index 4 and position 4 reads index
		// 0.
		return this.getBytesAt(this.orderType != 79 ? this.position : rowCount() - 1 - this.position);
	}

	public long getLong() throws SQLException {
		return this.getLongAt(this.orderType != 79 ? this.position : rowCount() - 1 - this.position);
	}

	@Override
	public int getInt() throws SQLException {
		return this.getIntAt(this.orderType != 79 ? this.position : rowCount() - 1 - this.position);
	}

	protected byte[] getBytesAt(int index) throws SQLException {
		return BigEndianWriter.intToBytes(this.getIntAt(index));
	}

	protected long getLongAt(int index) throws SQLException {
		return (long) this.getIntAt(index);
	}

	protected abstract int getIntAt(int index) throws SQLException;

	public abstract void resize(int size);

	public abstract void setAt(int index, byte[] key);

	public abstract void add(byte[] key);

	public abstract void removeAt(int index);

	protected void addFrom(IndexEntry entry) throws SQLException {
		this.add(entry.getKey());
	}
}
