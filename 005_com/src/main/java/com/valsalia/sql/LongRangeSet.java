package com.valsalia.sql;

import com.dorlafen.global.LongCursor;
import com.dorlafen.global.LongList;
import com.valsalia.paradox.LongRowCursor;

/**
 * Set of longs stored as inclusive [from, to] ranges, with the value count kept separately in
 * size.
 */
public class LongRangeSet implements LongCursor {

	/** continuous value ranges, one [from, to] pair per row */
	private transient LongRowCursor ranges;

	private transient int size;

	/**
	 * Number of values in the set
	 */
	@Override
	public long getPosition() {
		return size;
	}

	public int getEncodedLength() {
		// Four units per range row. Example: 3 rows give 12.
		return ranges.getRows().length << 2;
	}

	/**
	 * Wraps the given ranges holding the given number of values
	 */
	public LongRangeSet(LongRowCursor rv, int retVal) {
		ranges = rv;
		size = retVal;
	}

	/**
	 * Copies another set
	 */
	public LongRangeSet(LongRangeSet other) {
		// Holds the other set's lock while copying its ranges.
		synchronized (other) {
			this.size = other.size;
			this.ranges = new LongRowCursor(other.ranges);
		}
	}

	/*
	 * Adds a value, extending an adjacent range when possible
	 */
	public void add(long v) {
		// Values already present are ignored and size is unchanged.
		if (!containsValue(v)) {
			size++;
			int f = 0;
			for (; f < ranges.getRowCount(); f++) {
				// Only the first adjacent range is extended, and two ranges that now touch are not
				// merged. Example: {[1,2],[4,5]} plus 3 gives [1,3],[4,5].
				if (v == ranges.getRow(f)[0] - 1 || v == ranges.getRow(f)[1] + 1) {
					if (v == ranges.getRow(f)[0] - 1) {
						ranges.getRow(f)[0] = ranges.getRow(f)[0] - 1;
					} else {
						ranges.getRow(f)[1] = ranges.getRow(f)[1] + 1;
					}
					return;
				}
			}
			ranges.addPair(v, v);
		}
	}

	private boolean containsValue(long v) {
		int c = 0;
		for (; c < ranges.getRowCount(); c++) {
			if (v >= ranges.getRow(c)[0] && v <= ranges.getRow(c)[1]) {
				return true;
			}
		}
		return false;
	}

	/* returns the value at the given index */
	public long advance(long it) {
		int h = 0;
		int cp = 0;
		for (; h < ranges.getRowCount(); h++) {
			// Ranges with to < from hold no values and are skipped.
			long rangeSize = ranges.getRow(h)[1] - ranges.getRow(h)[0] + 1;
			if (rangeSize > 0) {
				if (cp + rangeSize > it) {
					break;
				}
				cp += rangeSize;
			}
		}
		// Example: for ranges [10,12] and [20,25], index 4 gives 20 + 4 - 3 = 21.
		return ranges.getRow(h)[0] + it - cp;
	}

	/* removes and returns the value at the given index */
	public long removeAt(int ap) {
		int k = 0;
		int h = 0;
		for (; k < ranges.getRowCount(); k++) {
			long rangeSize = ranges.getRow(k)[1] - ranges.getRow(k)[0] + 1;
			if (rangeSize > 0) {
				if (h + rangeSize > ap) {
					break;
				}
				h += rangeSize;
			}
		}

		// Locates the range using the same walk as advance.
		long[] p = ranges.getRow(k);
		long retval = p[0] + ap - h;

		// removing an inner value splits the range in two
		if (retval == p[0] || retval == p[1]) { // only the first or last value of the range is removed
			if (retval == p[0]) {
				p[0] = p[0] + 1;
			} else {
				p[1] = p[1] - 1;
			}
			if (p[0] > p[1]) // discard empty range
			{
				ranges.removeRow(k);
			}
		} else {
			// Splitting keeps the lower part in place and appends the upper part at the end.
			// Example: removing 12 from [10,15] leaves [10,11] and appends [13,15], so ranges may
			// end up out of order.
			ranges.addPair(retval + 1, p[1]);
			p[1] = retval - 1;
		}
		size--;
		return retval;
	}

	protected final static Object intersect(LongRangeSet s1, LongRangeSet s2) {
		if (s1 == null || s2 == null) {
			// A null operand yields an empty LongList.
			return new LongList(0L);
		}
		LongRowCursor rv = new LongRowCursor(s1.ranges.getRowCount());
		// Every pair of ranges is compared, so the cost is the product of both range counts.
		for (int p = 0; p < s1.ranges.getRowCount(); p++) {
			for (int q = 0; q < s2.ranges.getRowCount(); q++) {
				long from = s1.ranges.getRow(p)[0] >= s2.ranges.getRow(q)[0] ? s1.ranges.getRow(p)[0] : s2.ranges
						.getRow(q)[0];
				long end = s1.ranges.getRow(p)[1] <= s2.ranges.getRow(q)[1] ? s1.ranges.getRow(p)[1] : s2.ranges
						.getRow(q)[1];
				if (from <= end) {
					rv.addPair(from, end);
				}
			}
		}
		if (rv.getRowCount() == 0) {
			return new LongList(0L);
		} else {
			return fromRanges(rv);
		}
	}

	/* builds a set from the given ranges */
	public final static Object fromRanges(LongRowCursor v) {
		v.sortRows(new int[] { 0 }, new boolean[] { false });
		// Ranges are sorted on their start first. Only ranges with from <= to count. Example:
		// [1,3] and [7,7] give 4, so a LongList is returned.
		int size = 0;
		for (int i = 0; i < v.getRowCount(); i++) {
			if (v.getRow(i)[0] <= v.getRow(i)[1]) {
				size += v.getRow(i)[1] - v.getRow(i)[0] + 1;
			}
		}
		if (size < 5) { // few values: use a plain list
			LongList lv = new LongList(size);
			if (size > 0) {
				for (int i = 0; i < v.getRowCount(); i++) {
					for (long k = v.getRow(i)[0]; k <= v.getRow(i)[1]; k++) {
						lv.add(k);
					}
				}
			}
			return lv;
		} else {
			return new LongRangeSet(v, size);
		}
	}

	final protected static LongList filterByRange(LongList olist, LongRangeSet rlist) {
		LongList list = new LongList(olist.getPosition());
		for (int itemInd = 0; itemInd < olist.getPosition(); itemInd++) {
			// Keeps the order of olist.
			if (rlist.containsValue(olist.advance(itemInd))) {
				list.add(olist.advance(itemInd));
			}
		}
		return list;
	}

	final protected static LongList filterByBits(LongRangeSet ranges, LongList bits) {
		LongList list = new LongList(ranges.getPosition());
		// advance walks the ranges on every call, so the cost is values times ranges.
		for (int k = 0; k < ranges.getPosition(); k++) {
			if (bits.contains(ranges.advance(k))) {
				list.add(ranges.advance(k));
			}
		}
		return list;
	}
}
