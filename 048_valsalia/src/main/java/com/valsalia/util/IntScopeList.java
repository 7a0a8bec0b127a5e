/*
 * Represents a set of ints as inclusive low/high pairs in a RowBuffer, with count holding the
 * member total and cursor a zero-based read position starting at -1. calculate narrows a bound
 * pair by an operation code and hands the pairs to fromRanges, which returns an IntList for fewer
 * than five members and an IntScopeList otherwise. hasIndex and hasCapacity move the cursor,
 * parking it at -1 or count when out of bounds, and count() reads the value under it through
 * valueAt.
 */
package com.valsalia.util;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Implements scope list<br>
 * When not suitable to contain in IntList<br>
 */
public class IntScopeList implements Countable
{
	private transient RowBuffer ranges;
	private transient int count;
	private transient int cursor=-1;

	public static final Countable calculate(int range0, int range1, int operation, int[] params) throws SQLException
	{ // narrows the bounds by the operation code, then builds the result from the collected ranges
		RowBuffer ranges = new RowBuffer(5);
		switch (operation)
		{
		case 21:
		case 28:
		case 201:
			range0 = range1 = params[0];
			break;
		case 23:
			range0 = params[0] + 1;
			break;
		case 24:
			range1 = params[0] - 1;
			break;
		case 25:
			range0 = params[0];
			break;
		case 26:
			range1 = params[0];
			break;
		case 27:
		{
			// Removes params[0] from the bounds: with 1..10 and 5 the result splits into 1..4 and
			// 6..10, while with 1..10 and 1 only the low bound moves to 2.
			int min_ex = params[0] - 1;
			int max_ex = params[0] + 1;
			if (max_ex > range0 && min_ex < range1)
			{
				if (min_ex < range0)
				{
					if (max_ex > range0)
						range0 = max_ex;
				}
				else if (max_ex > range1)
				{
					if (range1 > min_ex)
						range1 = min_ex;
				}
				else
				{
					ranges.addPair(range0, min_ex);
					ranges.addPair(max_ex, range1);
					return IntScopeList.fromRanges(ranges);
				}
			}
			break;
		}
		case 31:
			if (params[0] > range0)
				range0 = params[0];
			if (params[1] < range1)
				range1 = params[1];
			break;
		case 30:
		{
			// Each listed value becomes its own one-value pair.
			for (int i = 0; i < params.length; i++)
				ranges.addPair(params[i], params[i]);
			return IntScopeList.fromRanges(ranges);
		}
		default:
			throw SQLState.SQLException(
					"IntScopeList can't support calculate type " + operation,
					270337);
		}
		ranges.addPair(range0, range1);
		return IntScopeList.fromRanges(ranges);
	}
	private static final Countable fromRanges(RowBuffer ranges)
	{
		ranges.filterRows(new int[] { 0 }, new boolean[] { false });
		int count = 0;
		for (int i = 0; i < ranges.capacity(); i++)
		{
			// Pairs with low above high add no members, e.g. 3..9 adds 7.
			if (ranges.getRow(i)[0] <= ranges.getRow(i)[1])
				count += ranges.getRow(i)[1] - ranges.getRow(i)[0] + 1;
		}
		if (count < 5)
		{
			IntList result= new IntList(count);
			if (count >0) {
				for (int i = 0; i < ranges.capacity(); i++){
					for (int j=ranges.getRow(i)[0]; j<=ranges.getRow(i)[1];j++){
						result.setCount(j);
					}
				}
			}
			return result;
		}
		return new IntScopeList(ranges, count);
	}
	public int capacity()
	{
		return count;
	}
	private IntScopeList(RowBuffer ranges, int count)
	{
		this.ranges = ranges;
		this.count = count;
	}
	public void clear()
	{
		this.cursor = -1;
	}
	public void compact()
	{
		this.cursor = this.capacity();
	}
	public int size()
	{
		return this.cursor + 1;
	}
	public boolean hasIndex(int index)
	{
		// index is one-based, so index 1 places cursor at 0.
		if (index < 1)
		{
			clear();
			return false;
		}
		else if (index > capacity())
		{
			compact();
			return false;
		}
		cursor = index - 1;
		return true;
	}
	public boolean hasCapacity(int offset)
	{
		// offset is relative to the current position; overshooting either end clamps the cursor
		// and returns false.
		cursor += offset;
		if (cursor >= 0 && cursor < capacity())
			return true;
		else if (cursor < 0)
			cursor = -1;
		else
			cursor = capacity();
		return false;
	}
	public int count()
	{
		return valueAt(cursor);
	}
	public synchronized int valueAt(int index)
	{
		int n = 0;
		int i = 0;
		for (; i < ranges.capacity(); i++)
		{
			// n counts members in earlier nonempty pairs; with 1..4 and 6..10, index 5 stops in
			// the second pair and returns 6+5-4=7.
			int r = ranges.getRow(i)[1] - ranges.getRow(i)[0] + 1;
			if (r > 0)
			{
				if (n + r > index)
					break;
				n += r;
			}
		}
		return ranges.getRow(i)[0] + index - n;
	}
	public void setCount(int count)
	{
		if (contains(count))
			return;
		this.count++;
		int i = 0;
		while (i < ranges.capacity())
		{
			// A value bordering a pair extends that pair by one, e.g. 5 turns 1..4 into 1..5;
			// otherwise it becomes a new single-value pair.
			if (count == ranges.getRow(i)[0] - 1 || count == ranges.getRow(i)[1] + 1)
			{
				if (count == ranges.getRow(i)[0] - 1)
					ranges.getRow(i)[0]--;
				else
					ranges.getRow(i)[1]++;
				return;
			}
			else
				i++;
		}
		ranges.addPair(count, count);
	}
	public boolean contains(int value)
	{
		for (int i = 0; i < ranges.capacity(); i++)
		{
			if (value >= ranges.getRow(i)[0] && value <= ranges.getRow(i)[1])
				return true;
		}
		return false;
	}

	protected final static Countable intersect(IntScopeList r, IntScopeList r2)
	{
		if (r == null || r2 == null)
			return new IntList(0);
		RowBuffer ranges = new RowBuffer(r.ranges.capacity());
		for (int i = 0; i < r.ranges.capacity(); i++)
			for (int j = 0; j < r2.ranges.capacity(); j++)
			{
				// Each overlap of one pair from each list is kept, e.g. 1..4 with 3..9 gives 3..4.
				int min = r.ranges.getRow(i)[0] >= r2.ranges.getRow(j)[0] ? r.ranges.getRow(i)[0]
						: r2.ranges.getRow(j)[0];
				int max = r.ranges.getRow(i)[1] <= r2.ranges.getRow(j)[1] ? r.ranges.getRow(i)[1]
						: r2.ranges.getRow(j)[1];
				if (min <= max)
					ranges.addPair(min, max);
			}

		if (ranges.capacity() == 0)
		{
			return new IntList(0);
		}
		return IntScopeList.fromRanges(ranges);
	}
}
