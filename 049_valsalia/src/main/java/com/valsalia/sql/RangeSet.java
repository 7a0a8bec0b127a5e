/*
 * Holds a set of ints as a list of inclusive [first, last] ranges plus a count of values, and
 * implements IntValueSource. accept adds a value by widening a bordering range or by adding a
 * one-value range. lookup and remove address values by zero-based position, walking the ranges in
 * list order. Static helpers intersect two sets and turn a range list into a RangeSet or, below
 * five values, a BatchResult.
 */
package com.valsalia.sql;

import com.valsalia.global.IntValueSource;

public class RangeSet implements IntValueSource {
	private transient com.valsalia.util.IndexRanges ranges;

	/**
	 * Kept in step by accept and remove rather than recomputed from the ranges.
	 */
	private transient int size;

	public int getCount() {
		return size;
	}

	public int getByteLength() {
		// Counts four bytes per int of the ranges' backing array.
		return ranges.getData().length << 2;
	}

	public RangeSet(com.valsalia.util.IndexRanges indexranges, int i) {
		ranges = indexranges;
		size = i;
	}

	public RangeSet(RangeSet other) {
		synchronized (other) {
			size = other.size;
			ranges = new com.valsalia.util.IndexRanges(other.ranges);
		}
	}

	public void accept(int i) {
		if (contains(i)) {
			return;
		}
		size++;
		// Only the first bordering range grows, and ranges that come to touch are not merged: with
		// [3,5], accepting 6 gives [3,6] and accepting 9 adds [9,9].
		for (int j = 0; j < ranges.size(); j++) {
			if (i == ranges.get(j)[0] - 1
					|| i == ranges.get(j)[1] + 1) {
				if (i == ranges.get(j)[0] - 1) {
					ranges.get(j)[0]--;
				} else {
					ranges.get(j)[1]++;
				}
				return;
			}
		}

		ranges.add(i, i);
	}

	private boolean contains(int i) {
		for (int j = 0; j < ranges.size(); j++) {
			if (i >= ranges.get(j)[0]
					&& i <= ranges.get(j)[1]) {
				return true;
			}
		}

		return false;
	}

	public int lookup(int i) {
		int j = 0;
		int k = 0;
		// Skips whole ranges until the position falls inside one: with [3,5],[10,12], position 4
		// passes 3 values and gives 10 + 4 - 3 = 11. Valid positions run from 0 to getCount()-1.
		for (; j < ranges.size(); j++) {
			int l = (ranges.get(j)[1] - ranges.get(j)[0]) + 1;
			if (l > 0) {
				if (k + l > i) {
					break;
				}
				k += l;
			}
		}

		return (ranges.get(j)[0] + i) - k;
	}

	public int remove(int i) {
		int j = 0;
		int k = 0;
		for (; j < ranges.size(); j++) {
			int l = (ranges.get(j)[1] - ranges.get(j)[0]) + 1;
			if (l > 0) {
				if (k + l > i) {
					break;
				}
				k += l;
			}
		}

		int range[] = ranges.get(j);
		i = (range[0] + i) - k;
		// An end value shrinks its range, which is dropped once empty; an inner value splits it,
		// so removing 11 from [10,12] leaves [10,10] and adds [12,12].
		if (i == range[0] || i == range[1]) {
			if (i == range[0]) {
				range[0]++;
			} else {
				range[1]--;
			}
			if (range[0] > range[1]) {
				ranges.remove(j);
			}
		} else {
			ranges.add(i + 1, range[1]);
			range[1] = i - 1;
		}
		size--;
		return i;
	}

	protected static final Object intersect(RangeSet indexset,
			RangeSet other) {
		if (indexset == null || other == null) {
			return new com.valsalia.global.BatchResult(new com.valsalia.global.BatchResult(0));
		}
		com.valsalia.util.IndexRanges indexranges = new com.valsalia.util.IndexRanges(indexset.ranges.size());
		for (int i = 0; i < indexset.ranges.size(); i++) {
			for (int j = 0; j < other.ranges.size(); j++) {
				// Every pair of ranges contributes its overlap, from the larger start to the
				// smaller end: [1,5] and [3,8] give [3,5].
				int k = indexset.ranges.get(i)[0] < other.ranges
						.get(j)[0] ? other.ranges.get(j)[0]
						: indexset.ranges.get(i)[0];
				int l = indexset.ranges.get(i)[1] > other.ranges
						.get(j)[1] ? other.ranges.get(j)[1]
						: indexset.ranges.get(i)[1];
				if (k <= l) {
					indexranges.add(k, l);
				}
			}

		}

		if (indexranges.size() == 0) {
			return new com.valsalia.global.BatchResult(0);
		}
		return fromRanges(indexranges);
	}

	public static final Object fromRanges(
			com.valsalia.util.IndexRanges indexranges) {
		indexranges.sort(new int[1],
				new boolean[1]);
		// Counts the values in ranges whose first value is not past their last; [3,4] and [7,9]
		// give 5, which is enough to return a RangeSet.
		int i = 0;
		for (int j = 0; j < indexranges.size(); j++) {
			if (indexranges.get(j)[0] <= indexranges.get(j)[1]) {
				i += (indexranges.get(j)[1] - indexranges.get(j)[0]) + 1;
			}
		}

		// Small sets are returned as a plain vector of values.
		if (i < 5) {
			com.valsalia.global.BatchResult ivector = new com.valsalia.global.BatchResult(i);
			if (i > 0) {
				for (int k = 0; k < indexranges.size(); k++) {
					for (int l = indexranges.get(k)[0]; l <= indexranges.get(k)[1]; l++) {
						ivector.add(l);
					}

				}

			}
			return new com.valsalia.global.BatchResult(ivector);
		} else {
			return new RangeSet(indexranges, i);
		}
	}

	protected static final com.valsalia.global.BatchResult selectIn(
			com.valsalia.global.BatchResult ivector, RangeSet indexset) {
		com.valsalia.global.BatchResult result = new com.valsalia.global.BatchResult(
				ivector.size());
		for (int i = 0; i < ivector.size(); i++) {
			if (indexset.contains(ivector.get(i))) {
				result.add(ivector.get(i));
			}
		}

		return result;
	}

	protected static final com.valsalia.global.BatchResult selectFrom(
			RangeSet indexset, com.valsalia.global.BatchResult ivector) {
		com.valsalia.global.BatchResult result = new com.valsalia.global.BatchResult(
				ivector.size());
		// Visits the set's values by position and keeps those also found in the vector, so the
		// result follows the set's range order.
		for (int i = 0; i < indexset.getCount(); i++) {
			if (ivector.contains(indexset.lookup(i))) {
				result.add(indexset.lookup(i));
			}
		}

		return result;
	}
}
