package com.valsalia.sql;

import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.LongSequence;
import com.valsalia.data.LongRangeList;

/**
 * Set of long values stored as inclusive ranges.
 */
public class RangeSet implements LongSequence {

    @Override
    public long size(){return count;}
    /** Size of the range array in bytes. */
    public int byteSize(){return (ranges.getArray().length<<2) ;}

	/** Range array */
	private transient LongRangeList ranges;
	
	/** Number of values in the set. */
	private transient int count;

	public RangeSet(LongRangeList ranges , int count) {
		this.ranges = ranges;
		this.count = count;
	}

	public RangeSet(RangeSet source) {
		// The source is read under its monitor, so count and ranges are taken together.
		synchronized (source) {
			this.count = source.count;
			this.ranges = new LongRangeList(source.ranges);
		}
	}

	/** Adds a value, extending an adjacent range when there is one. */
	@Override
	public void onValue(long value) {
		// Duplicates are ignored and leave count unchanged. Only the first adjacent range is
		// extended, and ranges are never merged: {1-3},{5-7} plus 4 gives {1-4},{5-7}. A new
		// single-value range is appended at the end, so range order is not kept.
		if (!this.containsValue(value)) {
			this.count++;
			for (int i = 0; i < this.ranges.size(); i++) {
				if (value == this.ranges.get(i)[0] - 1 || value == this.ranges.get(i)[1] + 1) {
					if (value == this.ranges.get(i)[0] - 1) {
						this.ranges.get(i)[0]--;
					} else {
						this.ranges.get(i)[1]++;
					}
					return;
				}
			}
			this.ranges.addRange(value , value);
		}
	}

	private boolean containsValue(long value) {
		for (int i = 0; i < this.ranges.size(); i++) {
			if (value >= this.ranges.get(i)[0] && value <= this.ranges.get(i)[1]) {
				return true;
			}
		}
		return false;
	}

	/** Returns the value at the given position. */
	@Override
	public long get(long position) {
		// Ranges are walked in list order, and empty or inverted ranges are skipped. For
		// {10-12},{20-21}, position 4 skips 3 values and returns 20+4-3 = 21.
		int range;
		int skipped;
		range = skipped = 0;
		for (; range < this.ranges.size(); range++) {
			long length = this.ranges.get(range)[1] - this.ranges.get(range)[0] + 1;
			if (length > 0) {
				if (skipped + length > position) {
					break;
				} else {
					skipped += length;
				}
			}
		}
		return this.ranges.get(range)[0] + position - skipped;
	}

	/** Removes and returns the value at the given position. */
	public long removeAt(int position) {
		int range;
		int skipped;
		range = skipped = 0;
		for (; range < this.ranges.size(); range++) {
			long length = this.ranges.get(range)[1] - this.ranges.get(range)[0] + 1;
			if (length > 0) {
				if (skipped + length > position) {
					break;
				} else {
					skipped += length;
				}
			}
		}
		long[] bounds = this.ranges.get(range);
		long value = bounds[0] + position - skipped;
		// Removing an end shrinks the range, and removing its last value drops the range. An
		// interior value splits it: removing position 2 of {10-14} leaves {10-11} and appends
		// {13-14}.
		if (value == bounds[0] || value == bounds[1]) {
			if (value == bounds[0]) {
				bounds[0]++;
			} else {
				bounds[1]--;
			}
			if (bounds[0] > bounds[1]) {
				this.ranges.remove(range);
			}
		} else {
			this.ranges.addRange(value + 1 , bounds[1]);
			bounds[1] = value - 1;
		}
		this.count--;
		return value;
	}

	/** Returns the intersection of two range sets. */
	protected static final Object intersection(RangeSet first , RangeSet second) {
		// A null on either side yields an empty list.
		if (first == null || second == null) {
			return new LongArrayList(0);
		}
		LongRangeList common = new LongRangeList(first.ranges.size());
		for (int i = 0; i < first.ranges.size(); i++) {
			for (int j = 0; j < second.ranges.size(); j++) {
				// Every pair of ranges is overlapped. For example, {1-5} and {3-8} give {3-5}.
				long low = first.ranges.get(i)[0] >= second.ranges.get(j)[0] ? first.ranges.get(i)[0] : second.ranges.get(j)[0];
				long high = first.ranges.get(i)[1] <= second.ranges.get(j)[1] ? first.ranges.get(i)[1] : second.ranges.get(j)[1];
				if (low <= high) {
					common.addRange(low , high);
				}
			}
		}
		if (common.size() == 0)
			return new LongArrayList(0);
		return fromRanges(common);
	}

	/**
	 * Sorts the ranges and returns a LongArrayList when they hold fewer
	 * than 5 values, else a RangeSet.
	 */
	public static final Object fromRanges(LongRangeList ranges) {
		// The ranges are sorted on the lower bound. Inverted ranges add nothing to the total and
		// expand to nothing.
		ranges.sort(new int[] { 0 } , new boolean[] { false });
		int total = 0;
		for (int i = 0; i < ranges.size(); i++) {
			if (ranges.get(i)[0] <= ranges.get(i)[1]) {
				total = (int) (total + (ranges.get(i)[1] - ranges.get(i)[0] + 1));
			}
		}
		// Fewer than 5 values are expanded into a list: {3-4},{9-10} give [3, 4, 9, 10].
		if (total < 5) {
			LongArrayList values = new LongArrayList(total);
			if (total > 0) {
				for (int i = 0; i < ranges.size(); i++) {
					for (long value = ranges.get(i)[0]; value <= ranges.get(i)[1]; value++) {
						values.onValue(value);
					}
				}
			}
			return values;
		}
		return new RangeSet(ranges , total);
	}

	/** Returns the values of the list that lie in the range set. */
	protected static final LongArrayList filterContained(LongArrayList list , RangeSet set) {
		LongArrayList result = new LongArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			if (set.containsValue(list.get(i))) {
				result.onValue(list.get(i));
			}
		}
		return result;
	}

	/** Returns the values of the range set that the list contains. */
	protected static final LongArrayList filterByValues(RangeSet set , LongArrayList list) {
		LongArrayList result = new LongArrayList(list.size());
		// Each set.get walks the ranges from the start, so the cost grows with the set size times
		// the range count.
		for (int i = 0; i < set.size(); i++) {
			if (list.contains(set.get(i))) {
				result.onValue(set.get(i));
			}
		}
		return result;
	}
}
