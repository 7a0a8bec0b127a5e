package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Growable list of int[] rows with a cursor over the rows.
 */
public class IntRowList {

	/**
	 * Only slots below size hold rows; the backing array may be longer.
	 */
	private transient int size;
	
	private transient int[][] rows;

	public int size() {
		return size;
	}
	
	/**
	 * Returns the backing array itself. Entries at or past size() are not rows of this list.
	 */
	public final int[][] getRows() {
		return this.rows;
	}

	/**
	 * Shrinks the backing array to exactly size; the next add grows it again.
	 */
	public synchronized int[][] trimToSize() {
		if (size != rows.length) {
			int v[][] = new int[size][];
			System.arraycopy(rows, 0, v, 0, size);
			rows = v;
		}
		return rows;
	}

	/**
	 * Sets the size of this list, growing the backing array if needed.
	 *
	 * @param   newSize   the new size of this list.
	 */
	public void setSize(int newSize) {
		if (rows.length < newSize) {
			ensureCapacity(newSize);
		}
		this.size = newSize;
	}

	/**
	 * Constructs an empty list with the specified capacity. 
	 *
	 * @param      initialCapacity        the initial capacity of the list.
	 */
	public IntRowList(int initialCapacity) {
		this.rows = new int[initialCapacity][];		
	}

	/**
	 * Locks the source so its size and rows are read together. The result has capacity equal to
	 * size, and the int[] rows are shared, not copied.
	 */
	public IntRowList(IntRowList copyFrom) {
		synchronized(copyFrom) {
			this.size = copyFrom.size;
			this.rows = new int[this.size][];
			System.arraycopy(copyFrom.rows, 0, this.rows, 0, this.size);
		}
	}

	public synchronized int[] getRow(int index) {
		return rows[index];
	}

	public void addPair(int startBlockIndex, int currBlockIndex) {		
		this.add(new int[] { startBlockIndex, currBlockIndex });
	}	

	/**
	 * Adds a new row to this list.
	 * @param newRow
	 */
	public synchronized void add(int[] newRow) {
	    ensureCapacity(size + 1);
		rows[size++] = newRow;
	}
	

	/**
	 * Sets the row at the specified index of this
	 * list; indices out of range are ignored. 
	 * @param index
	 * @param newValue
	 */
	public synchronized void setRow(int index, int[] newValue) {
		if (index < 0 || index >= size) {
			return;
		}
		rows[index] = newValue;
	}

	/**
	 * Removes all rows from this list and sets its size to zero.
	 */
	public synchronized void clear() {
		for (int i = 0; i < size; i++) {
			rows[i] = null;
		}
		size = 0;
	}
	 
	
	/**
	 * index must be below size. With size 5 and index 1, three rows shift left by one.
	 */
	public synchronized int[] removeRow(int index) {
		int[] rv = rows[index];
		int newSize = size - index - 1;
		if (newSize > 0) {
			System.arraycopy(rows, index + 1, rows, index, newSize);
		} 
		// Clear the freed last slot.
		rows[--size] = null;

		return rv;
	}

	/**
	 * Deletes the rows of this list from {@code start} (inclusive) to 
	 * {@code end} (exclusive).
	 *  
	 * @param start
	 * @param end
	 */
	public synchronized void removeRange(int start, int end) {
		int bringSize = size - end; 
		System.arraycopy(rows, end, rows, start, bringSize);
		int newSize = size - (end-start);
		while (size != newSize) {
			rows[--size] = null;
		}
	}
	
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = rows.length;
		if (minCapacity > oldCapacity) {
			// Grows by half plus one, so 10 becomes 16 and 0 becomes 1. If that is still too
			// small, minCapacity is used exactly.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
		    	if (newCapacity < minCapacity)
			    newCapacity = minCapacity;
		
			rows = ArrayUtil.grow(rows, 0, size, newCapacity);	
		}
	}

	private transient int cursor = -1;

	public void resetCursor() {
		this.cursor = -1;
	}

	public void markCursor() throws SQLException {
		this.cursor = size();
	}

	/**
	 * Returns 0 right after resetCursor.
	 */
	public int nextIndex() throws SQLException {
		return cursor + 1;
	}

	public boolean moveCursor(int skipCount) {
		this.cursor += skipCount;
		if (cursor >= 0 && cursor < size()) {
			return true;
		} else {
			if (cursor < 0) {
				cursor = -1;
			} else {
				cursor = size();
			}
			return false;
		}		
	}

	/**
	 * The cursor must be on a row, meaning moveCursor returned true. columnMinusOne is zero-based.
	 */
	public byte[] getRowBytes(int columnMinusOne) throws SQLException {
		return ByteUtils.intToBytes(getRow(cursor)[columnMinusOne]);
	}

	/**
	 * Every row must have at least columnMinusOne + 1 entries.
	 */
	public synchronized int[] getColumn(int columnMinusOne) {
		int rv[] = new int[size];
		for (int r = 0; r < size; r++) {
			rv[r] = rows[r][columnMinusOne];
		}
		return rv;
	}
	
	/**
	 * Unlike the copy constructor, each row array is copied too.
	 */
	public synchronized int[][] copyRows() {
		int rv[][] = new int[this.size][];
		for (int i = 0; i < this.size; i++) {
			rv[i] = ArrayUtil.copyOf(this.rows[i]);
		}
		return rv;
	}

	public void onReset() {
	}

	public void copyInto(int[] object, boolean[] exceptRow) {
		ArrayUtil.copyInto(this.rows, 0, size, object, exceptRow);
	}

}
