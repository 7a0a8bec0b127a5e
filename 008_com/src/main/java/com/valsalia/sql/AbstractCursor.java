package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteCodec;

/**
 * A cursor over a set of row ids. While isForward is set the ids are shared with the set that
 * opened the cursor, and the first change copies them. With order 85 the rows are read from the
 * end.
 */
public abstract class AbstractCursor {

	/**
	 * 1 where the cursors follow a row appended under a temporary id to the id it was stored under;
	 * nothing in this release sets it, so it stays 0.
	 */
	public static int trackingMode;

	protected boolean isForward;

	protected int order;

	/** Zero-based row index: -1 is before the first row and size() is after the last. */
	protected long position = -1L;

	protected AbstractCursor(boolean isForward, int order) {
		this.isForward = isForward;
		this.order = order;
	}

	/** The number of rows. */
	public abstract long size();

	public long getRowCount() {
		return size();
	}

	public void reset() throws SQLException {
		position = -1L;
	}

	public void moveToEnd() {
		position = size();
	}

	/** The one-based row number; 0 before the first row. */
	public long nextPosition() throws SQLException {
		return position + 1L;
	}

	/**
	 * Moves by delta rows. A move out of range parks the cursor just outside the rows and
	 * returns false.
	 */
	public boolean move(long delta) throws SQLException {
		position += delta;
		if (position < 0L || position >= size()) {
			position = position < 0L ? -1L : size();
			return false;
		}
		return true;
	}

	public byte[] getCurrentBytes() throws SQLException {
		return bytesAt(order != 85 ? position : size() - 1L - position);
	}

	public long getCurrentLong() throws SQLException {
		return getLongAt(order != 85 ? position : size() - 1L - position);
	}

	protected byte[] bytesAt(long index) throws SQLException {
		return ByteCodec.toBytes(getLongAt(index));
	}

	protected abstract long getLongAt(long index) throws SQLException;

	/** Adds a row id. */
	public abstract void setPosition(long rowId);

	/** Removes the row id at the index. */
	public abstract void setOrder(int index);

	/** Replaces the row id at the index by the given one. */
	public abstract void setValue(int index, Object rowId);
}
