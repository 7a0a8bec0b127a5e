/*
 * Exposes a RangeList as a row cursor, with row values given by rank through selectValue. While
 * the inherited forward flag is set, each mutator first copies the RangeList and clears the flag,
 * so the list it started with is not changed. The static builders return a RangeCursor over a
 * LongList for small results and a RangeSet otherwise, as RangeList decides.
 */
package com.valsalia.sql;

/** Row set backed by a RangeList.
 *
 */
public class RangeSet extends ByteCursor
{
	transient protected RangeList ranges;

	/** how many rows are included?
	 */
	public long getRowCount ()
	{
		return ranges.getCount ();
	}

	public RangeSet (RangeList ranges, boolean close, int timeout)
	{
		super (close, timeout);
		this.ranges = ranges;
	}

	public synchronized void setLong (long v)
	{
		if (forward)
		{
			ranges = new RangeList (ranges);
			forward = false;
		}
		ranges.addPoint (v);
	}
	public synchronized void setFlags (int index)
	{
		if (forward)
		{
			ranges = new RangeList (ranges);
			forward = false;
		}
		ranges.removeAt (index);
	}
	/**
	 * Replaces the value at rank index: it is removed first, then the converted value is added as
	 * a new point.
	 */
	public synchronized void setObject (int index, Object invalid)
	{
		if (forward)
		{
			ranges = new RangeList (ranges);
			forward = false;
		}
		ranges.removeAt (index);
		ranges.addPoint (RowKeyUtil.toLong (invalid));
	}

	protected long getValueAt (long pos)
	{
		return ranges.selectValue (pos);
	}

	protected static final ByteCursor intersect (RangeSet left, RangeSet right)
	{
		Object ret = RangeList.intersect (left.ranges, right.ranges);
		if (ret instanceof com.dorlafen.global.LongList)
			return new RangeCursor ((com.dorlafen.global.LongList) ret, false, 0);
		else
			return new RangeSet ((RangeList) ret, false, 0);
	}
	protected static final ByteCursor intersectWithColumn (RangeSet left, BitmapCursor right)
	{
		// Always gives a RangeCursor over the range values that are also in the bitmap's set, in
		// interval order.
		return new RangeCursor (RangeList.keepMatching (left.ranges, right.bitset.toSet ()), false, 0);
	}

	public static final ByteCursor create (com.valsalia.graph.IntervalList givens)
	{
		Object ret = RangeList.fromIntervals (givens);
		if (ret instanceof com.dorlafen.global.LongList)
			return new RangeCursor ((com.dorlafen.global.LongList) ret, false, 0);
		else
			return new RangeSet ((RangeList) ret, false, 0);
	}
}
