package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.cursor.Cursor;
import com.valsalia.global.ByteCodec;

/**
 * Base class of cursors over a sequence of rows.
 */
public abstract class RowCursor implements Cursor {
	/**
	 * Order mode; 78 reads the rows in reverse.
	 */
	protected int orderMode;

	/**
	 * Construct a cursor.
	 * 
	 * @param ascending
	 *            Whether the cursor is ascending.
	 * @param ais
	 *            The order mode.
	 */
	protected RowCursor(boolean ascending, int ais) {
		this.ascending = ascending;
		orderMode = ais;
	}

	protected boolean ascending;

	/**
	 * Returns the row count;
	 * @return Row count;
	 */
	public int size() {
		return getRowCount();
	}
	/**
	 * -1 means before the first row; getRowCount() means after the last.
	 */
	int position = -1;

	public void reset() throws SQLException {
		position = -1;
	}

	/**
	 * Moves the cursor past the last row.
	 */
	public void mark() throws SQLException {
		position = getRowCount();
	}

	public int getNextPosition() throws SQLException {
		return position + 1;
	}

	public boolean move(int rows) throws SQLException {
		// Out of range, the position is clamped to -1 or the row count and false is returned. With
		// 10 rows, position 8 and move(5), it ends at 10.
		position += rows;
		if (position >= 0 && position < getRowCount()) {
			return true;
		} else {
			if (position < 0) {
				position = -1;
			} else {
				position = getRowCount();
			}
			return false;
		}
	}
	public byte[] currentBytes() throws SQLException {
		// Mode 78 maps position p to row count - 1 - p; with 10 rows, position 0 reads row 9.
		return bytesAt(orderMode != 78 ? position : getRowCount() - 1 - position);
	}

	public long currentLong() throws SQLException {
		return longAt(orderMode != 78 ? position : getRowCount() - 1 - position);
	}

	public int currentInt() throws SQLException {
		return intAt(orderMode != 78 ? position : getRowCount() - 1 - position);
	}

	/**
	 * Returns the value at row.
	 * @param row
	 *            The row specific.
	 * @return Value at row.
	 */
	protected byte[] bytesAt(int row) throws SQLException {
		// By default the row's int value is encoded as bytes.
		int i = intAt(row);
		return ByteCodec.toBytes(i);
	}

	/**
	 * Returns the value at row.
	 * @param row
	 *            The row specific.
	 * @return Value at row.
	 */
	protected long longAt(int row) throws SQLException {
		return intAt(row);
	}

	/**
	 * Returns the value as integer at row.
	 * @param row
	 *            The row specific.
	 * @return Value as integer at row.
	 */
	protected abstract int intAt(int row) throws SQLException;

	/**
	 * Resize total rows.
	 * @param rows
	 *            Total rows.
	 */
	public abstract void resize(int rows);

	/**
	 * Appends data at end of rows.
	 * @param rowData
	 *            Data to append.
	 */
	public abstract void appendBytes(byte[] rowData);

	/**
	 * Sets data at the given row.
	 * @param rowData
	 *            Data to set.
	 */
	public abstract void setAt(int i, byte[] rowData);

	public abstract void truncate(int n);

	protected void loadFrom(AbstractRowSet2 rowSet) throws SQLException {
		appendBytes(rowSet.getCurrentRowData());
	}
}
