/*
 * Keeps a set of long values as closed intervals in an IntervalList, with a separate count of
 * members. Values are addressed by rank, counting across intervals in list order, which
 * selectValue, removeAt and keepMatching depend on. addPoint extends a neighbouring interval or
 * appends a new single-point interval at the end. Intervals are never merged, so list order can
 * differ from numeric order. fromIntervals and intersect return a LongList for results of fewer
 * than 5 values and a RangeList for larger ones.
 */
package com.valsalia.sql;

/** Set of numbers kept as closed intervals; values can be read by position.
 *
 */
public class RangeList implements com.dorlafen.global.Measurable
{
	transient private com.valsalia.graph.IntervalList intervals;
	transient private int count;

	public long getCount ()
	{
		return count;
	}
	public int getByteSize ()
	{
		// Four bytes are counted for each element of the interval array.
		return intervals.toArray ().length << 2;
	}

	public RangeList (com.valsalia.graph.IntervalList intervals, int count)
	{
		super ();
		this.intervals = intervals;
		this.count = count;
	}
	public RangeList (RangeList source)
	{
		super ();

		// The source's monitor is held while copying so the count and the copied intervals come
		// from the same moment for callers that also synchronize on it.
		synchronized (source)
		{
			count = source.count;
			intervals = new com.valsalia.graph.IntervalList (source.intervals);
		}
	}

	/** insert a number.
	 */
	public void addPoint (long val)
	{
		if (contains (val) == false)
		{
			// The count goes up only for values not already present, so duplicates change nothing.
			count++;
			for (int i = 0;  i < intervals.size ();  i++)
			{ // extend an adjacent interval
				if (val == intervals.get(i)[0] - 1  ||  val == intervals.get(i)[1] + 1)
				{
					if (val == intervals.get(i)[0] - 1)
						intervals.get(i)[0]--;
					else
						intervals.get(i)[1]++;
					return;
				}
			}
			// No neighbouring interval, so a one-point interval is appended after the existing
			// ones.
			intervals.add (val, val);
		}
	}

	private boolean contains (long val)
	{
		for (int i = 0;  i < intervals.size ();  i++)
		{
			if (val >= intervals.get(i)[0]  &&  val <= intervals.get(i)[1])
				return true;
		}
		return false;
	}

	/** Returns the value at position r, counting from 0 across the intervals in order.
	 */
	public long selectValue (long r)
	{
		int i = 0;
		int count = 0;

		for (;  i < intervals.size ();  i++)
		{
			// Intervals with lo > hi have no length and are passed over without adding to the
			// rank.
			long interval_len = (intervals.get(i)[1] - intervals.get(i)[0] + 1);
			if (interval_len > 0)
			{
				if (count + interval_len > r)
					break;
				count = (int) (count + interval_len);
			}
		}
		// Example: intervals [10,12] and [20,21] with r = 4 stop at the second interval with count
		// 3, giving 20 + 4 - 3 = 21; r must lie in [0, getCount()).
		return intervals.get(i)[0] + r - count;
	}

	/* Removes the value at the given position and returns it.
	*/
	public long removeAt (int offset_rowIdx)
	{
		int i = 0;
		int count = 0;

		for (;  i < intervals.size ();  i++)
		{
			long interval_len = (intervals.get(i)[1] - intervals.get(i)[0] + 1);
			if (interval_len > 0)
			{
				if (count + interval_len > offset_rowIdx)
					break;
				count = (int) (count + interval_len);
			}
		}
		long[] interval = intervals.get(i);
		long ret = interval[0] + offset_rowIdx - count;

		// Removing an endpoint shrinks the interval and drops it once lo exceeds hi; an interior
		// value splits it, for example removing 12 from [10,14] leaves [10,11] and appends
		// [13,14].
		if (ret == interval[0]  ||  ret == interval[1])
		{
			if (ret == interval[0])
				interval[0]++;
			else
				interval[1]--;
			if (interval[0] > interval[1])
				intervals.removeAt (i);
		}

		else
		{
			intervals.add (ret+1, interval[1]);
			interval[1] = ret-1;
		}

		this.count--;

		return ret;
	}

	/* get the two range intersection
	 */
	protected static final Object intersect (RangeList left, RangeList right)
	{
		if (left == null  ||  right == null)
			return new com.dorlafen.global.LongList (0L);
		com.valsalia.graph.IntervalList ret = new com.valsalia.graph.IntervalList (left.intervals.size ());
		// Every pair of intervals is intersected using the larger start and the smaller end, so
		// [1,5] and [3,8] give [3,5]; a null side or no overlap yields the LongList result.
		for (int i = 0;  i < left.intervals.size ();  i++)
			for (int j = 0;  j < right.intervals.size ();  j++)
			{
				long min = left.intervals.get(i)[0] >= right.intervals.get(j)[0] ? left.intervals.get(i)[0] : right.intervals.get(j)[0];
				long max = left.intervals.get(i)[1] <= right.intervals.get(j)[1] ? left.intervals.get(i)[1] : right.intervals.get(j)[1];
				if (min <= max)
				{
					ret.add (min, max);
				}
			}
		if (ret.size() == 0)
			return new com.dorlafen.global.LongList (0L);
		else
			return fromIntervals (ret);
	}

	public static final Object fromIntervals (com.valsalia.graph.IntervalList intervals)
	{
		// The intervals are sorted on field 0, the interval start, before counting and expanding.
		intervals.sort (new int []{0}, new boolean []{false});
		int count = 0;
		for (int i = 0;  i < intervals.size ();  i++)
		{
			if (intervals.get(i)[0] <= intervals.get(i)[1])
				count += (intervals.get(i)[1] - intervals.get(i)[0] + 1);
		}

		// Example: [3,5] holds 3 values and becomes the LongList {3, 4, 5}, while [1,10] holds 10
		// and stays a RangeList with count 10.
		if (count < 5)
		{
			com.dorlafen.global.LongList b = new com.dorlafen.global.LongList (count);
			if (count > 0)
			{
				for (int i = 0;  i < intervals.size ();  i++)
				{
					for (long j = intervals.get(i)[0];  j <= intervals.get(i)[1];  j++)
						b.add (j);
				}
			}
			return b;
		}

		else
			return new RangeList (intervals, count);
	}

	protected static final com.dorlafen.global.LongList keepContained (com.dorlafen.global.LongList useless, RangeList ranges)
	{
		com.dorlafen.global.LongList useful = new com.dorlafen.global.LongList (useless.size ());
		for (int i = 0;  i < useless.size ();  i++)
		{
			if (ranges.contains (useless.get (i)))
				useful.add (useless.get (i));
		}
		return useful;
	}
	protected static final com.dorlafen.global.LongList keepMatching (RangeList ranges, com.dorlafen.global.LongList same)
	{
		com.dorlafen.global.LongList matching = new com.dorlafen.global.LongList (same.size ());
		// Every rank is resolved with selectValue, and each call walks the intervals from the
		// start, so results follow interval order and cost grows with count times interval count.
		for (int i = 0;  i < ranges.getCount ();  i++)
		{
			if (same.contains (ranges.selectValue (i)))
				matching.add (ranges.selectValue (i));
		}
		return matching;
	}
}
