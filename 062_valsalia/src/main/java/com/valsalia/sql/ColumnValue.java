package com.valsalia.sql;

import com.valsalia.global.ByteCodec;

/**
 * The row numbers a condition selects in a table's column (missing from the first commit, written
 * from its callers): KeyedArray keeps them in a list, RowIdSet in ranges. A table caches these under
 * a key (AbstractTable2.putCache), counting its hits in offset; isNull marks a value the cache drops.
 * The rows are walked from rewind with hasNext, each row's number read by getDataLength and its key
 * (the number's four bytes) by getBytes.
 */
public abstract class ColumnValue {
	protected String name;
	protected int type;
	/** The hits on the value while it is cached. */
	protected int offset;
	protected boolean isNull;
	/** The row the walk stands on, -1 before the first. */
	protected int cursor = -1;
	private final int size;

	protected ColumnValue(String name, int type, int size) {
		this.name = name;
		this.type = type;
		this.size = size;
	}

	/** The size the value was made with, 0 where it selects no row. */
	public int getSize() {
		return size;
	}

	public abstract int getRowCount();

	/** The bytes the value takes in the cache. */
	public abstract int getTotalLength();

	/** The number of the row the walk stands on. */
	protected abstract int getDataLength();

	public void rewind() {
		cursor = -1;
	}

	/** Steps to the next row, false past the last. */
	public boolean hasNext() {
		return ++cursor < getRowCount();
	}

	/** The key of the row the walk stands on. */
	public byte[] getBytes() {
		return ByteCodec.toBytes(getDataLength());
	}

	/** A cursor over the value's rows, read in an order mode (78 in reverse). */
	public abstract RowCursor getElementAt(int orderMode);

	/** The order mode a cursor over the value's rows reads in (a subclass's getElementAt). */
	protected static int locate(ColumnValue value, int index) {
		return index;
	}
}
