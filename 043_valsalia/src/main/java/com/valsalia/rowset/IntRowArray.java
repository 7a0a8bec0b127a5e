/*
 * Holds a growable list of int rows and acts as a byte cursor over them. addRow and appendBytes,
 * which stores the converted bytes as one single-int row, append rows and grow the array; move,
 * mark and rewind walk a cursor index between -1 (before the first row) and rowCount (after the
 * last), and getBytes converts a column of the current row back to bytes. Row mutators and readers
 * synchronize on the instance, but the cursor methods do not.
 */
package com.valsalia.rowset;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;

import java.sql.SQLException;

public class IntRowArray implements ByteCursor {
	public int getRowCount() {
		return rowCount;
	}

	public int[][] getRows() {
		return rows;
	}

	/**
	 * rowCount is only the initial capacity; the list starts empty.
	 */
	public IntRowArray(int rowCount) {
		rows = null;
		cursor = -1;
		rows = new int[rowCount][];
	}

	/**
	 * Locks the source so its count and array are read together; the row arrays themselves are
	 * shared, not copied.
	 */
	public IntRowArray(IntRowArray array) {
		rows = null;
		cursor = -1;
		synchronized (array) {
			rowCount = array.rowCount;
			rows = new int[array.rowCount][];
			System.arraycopy(array.rows, 0, rows, 0, array.rowCount);
		}
	}

	public synchronized int[] getRow(int index) {
		return rows[index];
	}

	public void appendBytes(byte buf[], int offset, String name)
			throws SQLException {
		addRow(new int[] { ByteConverter.toInt(java.util.Arrays.copyOfRange(buf, offset, buf.length)) });
	}

	public void addRow(int first, int second) {
		addRow(new int[] { first, second });
	}

	public synchronized void addRow(int row[]) {
		ensureCapacity(rowCount + 1);
		rows[rowCount++] = row;
	}

	public synchronized void clear() {
		rowCount = 0;
	}

	public synchronized int[] removeRow(int index) {
		int row[] = rows[index];
		int numMoved = (rowCount - index) - 1;
		if (numMoved > 0)
			System.arraycopy(rows, index + 1, rows, index, numMoved);
		rows[--rowCount] = null;
		return row;
	}

	private void ensureCapacity(int length) {
		int rowsLength = rows.length;
		if (length > rowsLength) {
			// Grows by half plus one, so a capacity of 10 becomes 16 and 0 becomes 1; a larger
			// request wins.
			int newLength = (rowsLength * 3) / 2 + 1;
			if (newLength < length)
				newLength = length;
			rows = (int[][]) ArrayUtil.resize(rows, 0, rowCount,
					newLength);
		}
	}

	public void rewind() {
		cursor = -1;
	}

	public void mark() throws SQLException {
		cursor = getRowCount();
	}

	public int getPosition() throws SQLException {
		return cursor + 1;
	}

	/**
	 * An out-of-range move clamps to -1 or rowCount and returns false, so a move back re-enters
	 * the rows.
	 */
	public boolean move(int dir) {
		cursor += dir;
		if (cursor >= 0 && cursor < getRowCount())
			return true;
		if (cursor < 0)
			cursor = -1;
		else
			cursor = getRowCount();
		return false;
	}

	public byte[] getBytes(int c) throws SQLException {
		return ByteConverter.toBytes(getRow(cursor)[c]);
	}

	public synchronized int[] getColumn(int index) {
		int column[] = new int[rowCount];
		for (int i = 0; i < rowCount; i++)
			column[i] = rows[i][index];

		return column;
	}

	public void release() {
	}

	public synchronized void sortRows(int columnIndexes[], boolean descending[]) {
		ArrayUtil.sort(rows, 0, rowCount, columnIndexes,
				descending);
	}

	private transient int rowCount;
	private transient int rows[][];
	private transient int cursor;
}
