/*
 * Stores rows of ints in a growable array of row references, with rowCount marking how many slots
 * are in use. It also serves them as a BlobSource through a cursor: open puts the cursor before
 * the first row, seek moves it, and readBytes turns one field of the current row into bytes. Rows
 * are kept by reference, and growing reallocates only the outer array.
 */
package com.valsalia.bytes;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;

import java.sql.SQLException;

/**
 * <code>IntRowList</code>
 * Used for rows that only contain integers.
 */
public class IntRowList implements BlobSource {

	

	private transient int rowCount;
	private transient int rows[][]; // [rows][fields]
	
	public int getPosition() {
		return rowCount;
	}

	public int[][] getRows() {
		return rows;
	}

	public IntRowList(int size) {
		rows = new int[size][];
	}

	/**
	 * Copies the outer array under the source's lock; the new list holds the same row arrays, with
	 * capacity exactly rowCount.
	 */
	public IntRowList(IntRowList srcSet) {
		synchronized (srcSet) {
			rowCount = srcSet.rowCount;
			rows = new int[rowCount][];
			System.arraycopy(srcSet.rows, 0, rows, 0, rowCount);
		}
	}

	public synchronized int[] getRow(int rownum) {
		return rows[rownum];
	}

	public void writeBytes(byte[] bytes,int from,String encoding) throws SQLException{
		// Turns the byte array into one int through ByteUtils and stores it as a one-field row.
		addRow(new int[] { ByteUtils.bytesToInt(bytes) });
	}
	
	public void addPair(int lech,int rech){
		addRow(new int[] { lech, rech});
	}
	
	public synchronized void addRow(int[] row) {
		ensureCapacity(rowCount + 1);
		rows[rowCount++] = row;
	}

	public synchronized void clear() {
		rowCount = 0;
	}

	/**
	 * Shifts later rows left and clears the freed last slot; pos must be below rowCount.
	 */
	public synchronized int[] removeRow(int pos) {
		int tmp[] = rows[pos];

		int numToMove = rowCount - pos - 1;
		if (numToMove > 0)
			System
					.arraycopy(rows, pos + 1, rows, pos, numToMove);
		rows[--rowCount] = null;

		return tmp;
	}

	/**
	 * Ensure that the internal array will at least be the specified size;
	 * if it is too small a larger copy is created.
	 * 
	 * @param minCapacity
	 *            Minimum capacity array needs to be to acommodate data held
	 */
	private void ensureCapacity(int minCapacity) {
		int newCapacity;
		int oldCapacity = this.rows.length;

		if (minCapacity > oldCapacity) {
			// Growth by half plus one: capacity 10 becomes 16.
			newCapacity = oldCapacity * 3 / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}

			rows = (int[][]) ArrayUtil.resizeArray(rows, 0, rowCount, newCapacity);
		}
	}

	/**
	 * -1 means before the first row, and rowCount means past the last.
	 */
	private transient int cursor = -1;

	public void open() {
		cursor = -1;
	}

	public void close() throws SQLException {
		cursor = getPosition();
	}

	public int available() throws SQLException {
		return cursor + 1;

	}

	/**
	 * Moves n rows from the current one; leaving the range pins the cursor at -1 or rowCount and
	 * returns false, so seek(1) right after open lands on row 0.
	 */
	public boolean seek(int n) {
		cursor += n;
		if (cursor >= 0 && cursor < getPosition())
			return true;
		if (cursor < 0)
			cursor = -1;
		else
			cursor = getPosition();
		return false;
	}

	public byte[] readBytes(int n) throws SQLException {
		// Field n of the current row, so the cursor must be on a row.
		return ByteUtils.toBytes(getRow(cursor)[n]);
	}

	/**
	 * Every used row must have at least columnNo+1 fields.
	 */
	public synchronized int[] getColumn(int columnNo) {
		int tmp[] = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			tmp[i] = rows[i][columnNo];
		}
		return tmp;
	}

	public void flush() {

	}

	public void filterRows(int keepedRows[], boolean rowsMapping[]) {
		// Works over the used rows only; rowCount is not changed here.
		ArrayUtil.filterArray(rows, 0, rowCount, keepedRows, rowsMapping);
	}
}
