package com.valsalia.sql;

/**
 * A block of rows a row-id table cursor reads at a time (AccessTable.createRowBuffer, CachedCursor's
 * moves): its capacity, the rows held (count), the current one (offset), the direction it is read
 * in, for each row its record and the column values read from it so far, and whether rows are
 * read into it without a read lock (noLock). Written from AccessTable and CachedCursor.
 */
public class RowBuffer {
	public final int capacity;
	public int offset = 0;
	public int count = 0;
	public int direction = 1;
	public boolean noLock;
	public Object[] records;
	public Object[][] values;
	public boolean[][] loaded;

	public RowBuffer(int capacity, int columnCount) {
		this.capacity = capacity;
		this.records = new Object[capacity];
		this.values = new Object[capacity][columnCount];
		this.loaded = new boolean[capacity][columnCount];
	}

	/** Takes the rows another buffer holds, as many as fit, and its current row and direction. */
	public void copyFrom(RowBuffer source) {
		this.count = Math.min(source.count, this.capacity);
		this.offset = Math.min(source.offset, Math.max(this.count - 1, 0));
		this.direction = source.direction;
		for (int i = 0; i < this.count; i++) {
			this.records[i] = source.records[i];
			System.arraycopy(source.values[i], 0, this.values[i], 0, Math.min(source.values[i].length, this.values[i].length));
			System.arraycopy(source.loaded[i], 0, this.loaded[i], 0, Math.min(source.loaded[i].length, this.loaded[i].length));
		}
	}

	/** The record of row i, by which a reader caches the row (CachedCursor keeps rows by their number). */
	public Object getKey(int i) {
		return records[i];
	}
}
