/*
 * Holds the row ids for one sort key in a LongList, built either from a RangeKey's ids or from a
 * single row index. The static helpers move ids between a LongList and either kind of key.
 */
package com.valsalia.sql;

/**
 * Holds the row ids that belong to one key.
 *
 */
public class IndexedBuffer extends SortableKey {

	/**
	 * Row ids of this key.
	 */
	com.dorlafen.global.LongList buffer;

	public IndexedBuffer(RangeKey rk, int capacity) {
		super(rk.key);
		this.buffer = new com.dorlafen.global.LongList(capacity);

		com.dorlafen.global.LongList lst = rk.rowIds;
		// Copies in reverse order: ids at positions 0, 1, 2 of the range key end up at positions
		// 0, 1, 2 as the original 2, 1, 0.
		for (long j = lst.getCount() - 1; j >= 0; j--)
			this.buffer.add(lst.get(j));
	}

	public IndexedBuffer(Object _key, int ri, int capacity) {
		super(_key);
		this.buffer = new com.dorlafen.global.LongList(capacity);

		this.buffer.add(ri);
	}

	public void add(long val) {
		this.buffer.add(val);
	}

	public void setRowIndex(long value) {
		this.buffer.setRowIndex(value);
	}

	public final static void copyTo(com.dorlafen.global.LongList buffer,
			SortableKey sk) {
		if (sk instanceof IndexedBuffer)
			buffer.addAll(((IndexedBuffer) sk).buffer);
		else
			buffer.addAll(((RangeKey) sk).rowIds);
	}

	public final static void copyFrom(com.dorlafen.global.LongList buffer, SortableKey sk) {
		if (sk instanceof IndexedBuffer)
			((IndexedBuffer) sk).buffer.addAll(buffer);
		else
			buffer.setAll(((RangeKey) sk).rowIds);
	}
}
