/*
 * Stores a set of ints as a list of inclusive [low, high] ranges, plus a count of the values they
 * hold. add either grows a range that the new value touches or appends a one-value range, and
 * contains scans every range. get and removeAt walk the ranges in list order and add up their
 * lengths to turn a position into a value, and removeAt may split a range in two. The static
 * helpers intersect two sets range by range and return either an IntList or a RangeSet by size.
 * The filter helpers keep only the values that appear on both sides.
 */
package com.valsalia.sql;

public class RangeSet implements com.dorlafen.global.IntCollection {

    private transient com.valsalia.util.RangeList ranges;

    private transient int count;

//************************************************************

    public int size() {

	return count;
    }

//************************************************************

    public int byteSize() {

	// Each int takes four bytes, so the shift multiplies the array length by 4.
	return ranges.getArray().length << 2;
    }

//************************************************************

    public RangeSet(com.valsalia.util.RangeList ranges, int count) {

	this.ranges = ranges;
	this.count = count;
    }

//************************************************************

    public RangeSet(RangeSet gone) {

	// Locks the source set while its count and ranges are copied, so the copy gets a consistent
	// pair.
	synchronized (gone) {

	    this.count = gone.count;
	    this.ranges = new com.valsalia.util.RangeList(gone.ranges);

	}
    }

//************************************************************

    public void add(int param) {

	// A value already covered is ignored, so count stays the same on a duplicate.
	if (contains(param)) {
	    return;
	}

	count++;

	// extend an adjacent range, else start a new one
	for(int i = 0; i < ranges.size(); i++) {

	    // Only the first touching range is grown, and two ranges are never merged: with [1,3] and
	    // [5,7], adding 4 gives [1,4] and [5,7].
	    if (param == ranges.get(i)[0] - 1
		|| param == ranges.get(i)[1] + 1 ) {

		if (param == ranges.get(i)[0] - 1) {

		    ranges.get(i)[0]--;

		} else {

		    ranges.get(i)[1]++;
		}
		return;
	    }
	}

	ranges.add(param, param);
    }

//************************************************************

    private boolean contains(int param) {

	for(int i = 0; i < ranges.size(); i++) {

	    if (param >= ranges.get(i)[0] && param <= ranges.get(i)[1]) {
		return true;
	    }
	}

	return false;
    }

//************************************************************

    public int get(int idx) {

	int r, p;
	// Positions follow list order. With [2,4] and [10,11], idx 3 skips the first range (p becomes
	// 3), breaks on the second and returns 10 + 3 - 3 = 10.
	for(r = 0, p = 0; r < ranges.size(); r++) {

	    int len = ranges.get(r)[1] - ranges.get(r)[0] + 1;
	    if (len > 0) {

		if (p + len > idx) {
		    break;
		}

		p += len;
	    }
	}

	return ranges.get(r)[0] + idx - p;
    }

//************************************************************

    public int removeAt(int idx) {

	int r, p;
	for(r = 0, p = 0; r < ranges.size(); r++) {

	    int len = ranges.get(r)[1] - ranges.get(r)[0] + 1;
	    if (len > 0) {

		if (p + len > idx) {
		    break;
		}

		p += len;
	    }
	}

	int[] range = ranges.get(r);

	int item = range[0] + idx - p;
	// An end value shrinks its range, and a range left with low greater than high is removed from
	// the list.
	if (item == range[0] || item == range[1]) {

	    if (item == range[0]) {

		range[0]++;

	    } else {

		range[1]--;
	    }

	    if (range[0] > range[1]) {

		ranges.remove(r);
	    }

	} else {

	    // A middle value splits the range: removing 4 from [2,6] adds [5,6] and cuts this range to
	    // [2,3].
	    ranges.add(item + 1, range[1]);
	    range[1] = item - 1;
	}

	count--;
	return item;
    }

//************************************************************

    protected static final Object intersect(RangeSet base, RangeSet target) {

	// A null operand yields an empty IntList.
	if (base == null || target == null) {

	    return new com.dorlafen.global.IntList(new com.dorlafen.global.IntList(0));
	}

	com.valsalia.util.RangeList rangeList = new com.valsalia.util.RangeList(base.ranges.size());
	for(int i = 0; i < base.ranges.size(); i++) {

	    for(int j = 0; j < target.ranges.size(); j++) {

		// The overlap runs from the larger low to the smaller high: [1,5] and [3,8] give [3,5],
		// and no range is added when min exceeds max.
		int min = (base.ranges.get(i)[0] >= target.ranges.get(j)[0])
		    ? base.ranges.get(i)[0]
		    : target.ranges.get(j)[0];
		int max = (base.ranges.get(i)[1] <= target.ranges.get(j)[1])
		    ? base.ranges.get(i)[1]
		    : target.ranges.get(j)[1];
		if (min <= max) {

		    rangeList.add(min, max);
		}
	    }
	}

	if (rangeList.size() == 0) {

	    return new com.dorlafen.global.IntList(0);

	}

	return normalize(rangeList);
    }

//************************************************************

    public static final Object normalize(com.valsalia.util.RangeList ranges) {

	int i;
	// Sorts the ranges on column 0, which holds each range's low bound.
	ranges.sort(new int[] {0}, new boolean[1]);

	int count = 0;
	for(i = 0; i < ranges.size(); i++) {

	    // Ranges with low greater than high add nothing to the count.
	    if (ranges.get(i)[0] <= ranges.get(i)[1]) {

		count += ranges.get(i)[1] - ranges.get(i)[0] + 1;
	    }
	}

	// few values: keep them as a plain set
	if (count < 5) {

	    com.dorlafen.global.IntList value = new com.dorlafen.global.IntList(count);
	    if (count > 0) {

		for(i = 0; i < ranges.size(); i++) {

		    for(int j = ranges.get(i)[0]; j <= ranges.get(i)[1]; j++) {

			value.add(j );
		    }
		}
	    }
	    return new com.dorlafen.global.IntList(value);
	}

	// The list passed in becomes the new set's storage; it is not copied.
	return new RangeSet(ranges, count);
    }

//************************************************************

    protected static final com.dorlafen.global.IntList filterBy(com.dorlafen.global.IntList bitmap, RangeSet added) {

	// Keeps the values of bitmap that the set contains, in bitmap order.
	com.dorlafen.global.IntList canTry = new com.dorlafen.global.IntList(bitmap.size());
	for(int i = 0; i < bitmap.size(); i++) {

	    if (added.contains(bitmap.get(i))) {

		canTry.add(bitmap.get(i));
	    }
	}
	return canTry;
    }

//************************************************************

    protected static final com.dorlafen.global.IntList filterWith(RangeSet added, com.dorlafen.global.IntList bitmap) {

	com.dorlafen.global.IntList allowed = new com.dorlafen.global.IntList(bitmap.size());
	// Goes through the set by position, and each get walks the ranges again, so the values come
	// out in range-list order.
	for(int i = 0; i < added.size(); i++) {

	    if (bitmap.contains(added.get(i))) {

		allowed.add(added.get(i));
	    }
	}
	return allowed;
    }
}
