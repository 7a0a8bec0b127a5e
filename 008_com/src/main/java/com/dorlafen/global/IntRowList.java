/*
 * Keeps an ordered, growable list of int arrays with an explicit count, so slots past count may
 * still be allocated. add grows the backing array through ensureCapacity, and removals shift later
 * rows down and null the freed slots. A separate cursor, moved with moveCursor, picks the row that
 * getBytes reads, which allows sequential access. Most readers and mutators synchronize on the
 * list itself.
 */
package com.dorlafen.global;

import java.sql.SQLException;

/**
 * <p>数组列表</p>
 */
public class IntRowList {

	private transient int count;

	private transient int[][] rows;

	public int size() {
		return count;
	}

	public final int[][] getRows() {
		return this.rows;
	}

	/**
	 * Trims the capacity of this vector to be the vector's current size.
	 * 精确到大小
	 */
	public synchronized int[][] trimToSize() {
		// Returns the backing array itself, shortened to exactly count rows if it had spare slots.
		if (count != rows.length) {
			int[][] temp = new int[count][];
			System.arraycopy(rows, 0, temp, 0, count);
			rows = temp;
		}
		return rows;
	}

	public IntRowList(int capacity) {
		rows = new int[capacity][];
	}

	public IntRowList(IntRowList c) {
		synchronized (c) {
			count = c.count;
			rows = new int[count][];
			// The row arrays are shared with the source list, not copied.
			System.arraycopy(c.rows, 0, rows, 0, count);
		}
	}

	// basic

	public synchronized int[] getRow(int i) {
		return rows[i];
	}

	/**
	 * Adds a row of two values.
	 * 
	 * @param key
	 * @param value
	 */
	public void addPair(int key, int value) {
		add(new int[] { key, value });
	}

	public synchronized void add(int[] row) {
		ensureCapacity(count + 1);
		rows[count++] = row;
	}

	public synchronized void set(int index, int[] row) {
		if (index < 0 || index >= count)
			return;
		rows[index] = row;
	}

	public synchronized void clear() {
		// Only the count is reset, so old rows stay referenced until they are overwritten.
		count = 0;
	}

	public synchronized int[] removeRow(int index) {
		int[] r = rows[index];
		int remains = count - index - 1;
		if (remains > 0) {
			System.arraycopy(rows, (index + 1), rows, index, remains);
		}
		rows[--count] = null; // Let gc do its work
		return r;
	}

	public synchronized void removeRange(int start, int end) {
		// Rows from end onward slide down to start: with count 5, start 1 and end 3, the last two
		// rows move to slots 1 and 2, and count drops to 3.
		int remains = count - end;
		System.arraycopy(rows, end, rows, start, remains);
		int remains2 = count - (end - start);

		while (count != remains2) {
			rows[--count] = null; // Let gc do its work
		}
	}

	// more extended
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = rows.length;
		if (minCapacity > oldCapacity) {
			// Grows by half plus one, so 4 becomes 7; a larger request is used as it is.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			rows = (int[][]) ArrayUtil.copyAnyArrayRange(rows, 0, count,
					newCapacity);
		}
	}

	// iterator section
	private transient int cursor = -1;

	public void resetCursor() {
		cursor = -1;
	}

	public void cursorToEnd() throws SQLException {
		cursor = size();
	}

	public boolean moveCursor(int differ) {
		cursor += differ;
		if ((cursor < 0) || (cursor >= size())) {

			if (cursor < 0) {
				cursor = -1;
			} else {
				cursor = size();
			}
			return false;
		} else {
			return true;
		}
	}

	public int nextIndex() throws SQLException {
		return cursor + 1;
	}

	// access to row columns
	public byte[] getBytes(int index) throws SQLException {
		// Reads the given column of the row at the cursor, so the cursor must first be moved onto
		// a row with moveCursor.
		return ByteCodec.toBytes(getRow(cursor)[index]);
	}

	// support for range search
	/**
	 * Get the col value returns int[] for indexed access
	 */
	public synchronized int[] getColumn(int col) {
		int[] column = new int[count];
		for (int i = 0; i < count; i++) {
			column[i] = rows[i][col];
		}
		return column;
	}

	/**
	 * copy all rows
	 * 
	 * @return
	 */
	public synchronized int[][] copyRows() {
		int[][] s = new int[count][];
		for (int i = 0; i < count; i++) {
			s[i] = ArrayUtil.copyInts(rows[i]);
		}
		return s;
	}

	/**
	 * Does nothing.
	 */
	public void touch() {
	}

	public void filter(int[] intKeyFilter, boolean[] discardList) {
		// Works in place on the live rows, limited to the first count entries.
		ArrayUtil.sortIntRowsByKeys(rows, 0, count, intKeyFilter, discardList);
	}
}
