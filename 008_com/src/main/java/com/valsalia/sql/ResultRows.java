package com.valsalia.sql;

import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.LongCallback;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ValueConverter;

/**
 * A set of row ids, named by its alias, walked through a position the caller holds (a
 * MutableInt), and read through the cursors it opens.
 */
public abstract class ResultRows {

	protected String alias;

	protected int source;

	/** True where a result cache must not keep it. */
	public boolean uncacheable;

	/**
	 * Times a result cache handed it out since its last eviction round; it starts one below zero
	 * for each 32 of the size its creator gives, so a large result needs more hits to be kept.
	 */
	protected int hits;

	protected ResultRows(String alias, int source, long size) {
		this.alias = alias;
		this.source = source;
		this.hits = (int) -(size >> 5);
	}

	/** The number of rows. */
	public abstract long getRowCount();

	public long getSize() {
		return getRowCount();
	}

	/** The bytes its row set takes. */
	public abstract long getMemorySize();

	public abstract AbstractCursor getCursor(int order);

	/** Puts the position before the first row. */
	public void seek(MutableInt position) {
		position.set(-1);
	}

	/** Moves the position to the next row; false past the last. */
	public boolean advance(MutableInt position) {
		position.increment();
		return position.get() < getRowCount();
	}

	/** The row id at the position. */
	protected abstract long readPosition(MutableInt position);

	/** 85 (walked from the end) where the order asked and this set's differ and either is 85, else 84. */
	protected static int resolveFilter(ResultRows rows, int order) {
		if (rows.source != order && (order == 85 || rows.source == 85))
			return 85;
		return 84;
	}

	/** Hands every row id, in order, to the callback. */
	public void forEachValue(LongCallback callback) {
		MutableInt position = new MutableInt();
		seek(position);
		while (advance(position))
			callback.onValue(readPosition(position));
	}

	/** Appends every row id to the list. */
	public void copyTo(LongArrayList list) {
		forEachValue(list);
	}

	/** Appends every row id, in order and boxed, to the list. */
	public void fillList(ObjectArrayList list) {
		MutableInt position = new MutableInt();
		seek(position);
		while (advance(position))
			list.append(read(position));
	}

	protected Object read(MutableInt position) {
		return ValueConverter.boxLong(readPosition(position));
	}
}
