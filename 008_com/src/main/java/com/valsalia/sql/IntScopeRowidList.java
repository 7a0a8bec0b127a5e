/*
 * Turns a list of row-id ranges into a result: create counts the rows the ranges cover and either
 * lists them one by one in a ScanResult or keeps them as a RangeSet. applyScopeOp narrows a lower
 * and upper bound by one comparison code and its operands into a new range list. calcSingleScope
 * and calcRangeScope pass one or two operands to it through shared static buffers. merge and
 * intersect combine a range list with another result into a new result.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class IntScopeRowidList extends ResultRows
{
	/**
	 * Shared by every caller; each use holds the array's lock while the array is filled and read.
	 */
	private static final long[]			singleBuffer = new long [1];
	private static final long[]			pairBuffer = new long [2];

	protected RangeSet				rowList;

	public static final ResultRows		create			(String fields, com.valsalia.data.LongRangeList rows)
	{
		rows.sort (new int[] {0}, new boolean[] {false});

		// A reversed range, with its start above its end, adds nothing here and is skipped by the
		// loop below; [3,4] and [10,11] give a count of 4.
		int count = 0;
		for (int i = 0; i < rows.size (); ++i)
		{
			if (rows.get (i)[0] <= rows.get (i)[1])
				count += rows.get (i)[1] - rows.get (i)[0] + 1;
		}

		// Fewer than 5 rows are expanded into a plain list, so the example above yields a
		// ScanResult of 3, 4, 10, 11.
		if (count < 5)
		{
			com.dorlafen.global.LongArrayList array = new com.dorlafen.global.LongArrayList (count);
			if (count > 0)
			{
				for (int i = 0; i < rows.size (); ++i)
				{
					for (long row = rows.get (i)[0]; row <= rows.get (i)[1]; ++row)
						array.onValue (row);
				}
			}
			return new ScanResult (fields, array, 0);
		}

		return new IntScopeRowidList (fields, new RangeSet (rows, count), 84);
	}

	protected static final com.valsalia.data.LongRangeList	calcSingleScope(int minValue, long maxValue, int type, long j) throws SQLException
	{
		synchronized (singleBuffer)
		{
			singleBuffer[0] = j;
			return				applyScopeOp (minValue, maxValue, type, singleBuffer);
		}
	}

	protected static final com.valsalia.data.LongRangeList	calcRangeScope(int minValue, long maxValue, int type, long j1, long j2) throws SQLException
	{
		synchronized (pairBuffer)
		{
			pairBuffer[0] = j1;
			pairBuffer[1] = j2;
			return				applyScopeOp (minValue, maxValue, type, pairBuffer);
		}
	}

	/**
	 * j and maxValue are the scope's lower and upper bounds, and each code raises one, lowers the
	 * other, or sets both. The clamped pair becomes one range, which may come out reversed and
	 * then counts as no rows in create.
	 */
	protected static final com.valsalia.data.LongRangeList	applyScopeOp(long j, long maxValue, int type, long [] ps) throws SQLException
	{
		com.valsalia.data.LongRangeList rusult = new com.valsalia.data.LongRangeList (5);
		switch (type)
		{
			case 1031	: j = Math.max (j, ps[0] + 1); break;
			case 1032	: maxValue = Math.min (maxValue, ps[0] - 1); break;
			case 1033	: j = Math.max (j, ps[0]); break;
			case 1034	: maxValue = Math.min (maxValue, ps[0]); break;
			case 1036	:
			case 1037	: j = maxValue = ps[0]; break;
			// Cuts the single value ps[0] out of the scope. With bounds 1 and 10, ps[0] = 5 splits
			// it into [1,4] and [6,10], ps[0] = 1 moves the lower bound to 2, and a value outside
			// the bounds leaves the scope whole.
			case 1035	:
				long less	= ps[0] - 1;
				long max	= ps[0] + 1;
				if (max <= j || less >= maxValue)
					break;
				if (less < j)
				{
					if (max > j)
						j = max;
					break;
				}
				if (max > maxValue)
				{
					if (maxValue > less)
						maxValue = less;
					break;
				}
				rusult.addRange (j, less);
				rusult.addRange (max, maxValue);
				return				rusult;

			case 1078	: if (ps[0] > j) j	   = ps[0]; if (ps[1] < maxValue) maxValue = ps[1]; break;
			case 1081	:
				for (int i = 0; i < ps.length; ++i)
					rusult.addRange (ps[i], ps[i]);
				return rusult;

			default: throw com.dorlafen.global.SqlErrors.create("IntScopeRowidList can't support calculate type " + type, 270337);
		}
		rusult.addRange (j, maxValue);
		return				rusult;
	}

	public						  IntScopeRowidList (String fields, RangeSet rangeSet, int options)
	{
		super (fields, options, rangeSet.byteSize ());
		this.rowList = rangeSet;
	}

	@Override
	public long							getRowCount	()
	{
		return				rowList.size ();
	}

	@Override
	public long							getMemorySize	()
	{
		return				rowList.byteSize ();
	}

	@Override
	protected long						readPosition	(com.dorlafen.global.MutableInt totalRows)
	{
		return				rowList.get (totalRows.get ());
	}

	@Override
	public AbstractCursor		getCursor	(int filterId)
	{
		return new CowRangeSet(rowList, true, resolveFilter(this, filterId));
	}

	protected static final ResultRows	merge		(String fields, IntScopeRowidList resultA, IntScopeRowidList valueB)
	{
		Object o = RangeSet.intersection (resultA.rowList, valueB.rowList);
		if (o instanceof com.dorlafen.global.LongArrayList)
			return			new ScanResult (fields, (com.dorlafen.global.LongArrayList) o, resultA.source);
		return				new IntScopeRowidList (fields, (RangeSet) o, resultA.source);
	}

	protected static final ResultRows	intersect	(String fields, IntScopeRowidList self, BitSetStorage rowList)
	{
		return				new ScanResult (fields, com.dorlafen.global.LongArrayList.selectByIndex (self.rowList, rowList.bits.values ()), self.source);
	}
}
