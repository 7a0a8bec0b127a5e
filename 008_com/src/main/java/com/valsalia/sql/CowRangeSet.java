package com.valsalia.sql;

import com.dorlafen.global.LongArrayList;

/**
 * Cursor over a RangeSet. While {@code isForward} is set the RangeSet is
 * replaced by a copy before the first change.
 */
public class CowRangeSet extends AbstractCursor {

    @Override
    public long size(){return rangeSet.size();}

	/** The underlying RangeSet, copied before the first change. */
	protected transient RangeSet rangeSet;

	public CowRangeSet(RangeSet ranges , boolean forward , int mode) {
		super(forward , mode);
		this.rangeSet = ranges;
	}

	@Override
	public synchronized void setPosition(long value) {
		// Copy on write: the first change while isForward is set copies the RangeSet, so the one
		// given to the constructor is not changed. Later changes go to the copy.
		if (this.isForward) {
			this.rangeSet = new RangeSet(this.rangeSet);
			this.isForward = false;
		}
		this.rangeSet.onValue(value);
	}

	@Override
	public synchronized void setOrder(int index) {
		if (this.isForward) {
			this.rangeSet = new RangeSet(this.rangeSet);
			this.isForward = false;
		}
		this.rangeSet.removeAt(index);
	}

	@Override
	public synchronized void setValue(int index , Object value) {
		if (this.isForward) {
			this.rangeSet = new RangeSet(this.rangeSet);
			this.isForward = false;
		}
		// The value at the position is removed and the new value added, so its place is decided by
		// add, not kept at index.
		this.rangeSet.removeAt(index);
		this.rangeSet.onValue(ByteConverter.toLong(value));
	}

	@Override
	protected long getLongAt(long index) {
		return this.rangeSet.get(index);
	}

	/** Builds a cursor over the values common to two cursors. */
	protected static final AbstractCursor intersect(CowRangeSet first , CowRangeSet second) {
		Object common = RangeSet.intersection(first.rangeSet , second.rangeSet);
		// An intersection with fewer than 5 values comes back as a LongArrayList and needs a
		// RowIndexList.
		if (common instanceof LongArrayList)
			return new RowIndexList((LongArrayList) common , false , 0);
		return new CowRangeSet((RangeSet) common , false , 0);
	}

	/** Builds a cursor over this cursor's values selected by a bit set cursor. */
	protected static final AbstractCursor intersectWith(CowRangeSet first , BitSetCursor second) {
		LongArrayList selected = LongArrayList.selectByIndex(first.rangeSet , second.bits.values());
		return new RowIndexList(selected , false , 0);
	}

	/** Builds a cursor from range boundaries. */
	public static final AbstractCursor fromRanges(com.valsalia.data.LongRangeList ranges) {
		Object values = RangeSet.fromRanges(ranges);
		if (values instanceof LongArrayList)
			return new RowIndexList((LongArrayList) values , false , 0);
		return new CowRangeSet((RangeSet) values , false , 0);
	}
}
