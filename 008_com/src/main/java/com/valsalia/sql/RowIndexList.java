/*
 * Row set stored as a LongArrayList of row numbers in insertion order. The copy constructors fill
 * a new list from another set or cursor while holding that object's lock. The mutators first
 * rebuild bitmap from itself while the inherited isForward flag is set. fetchValues and findRow
 * work as a pair: they map a table's row id back to its position in the list by binary search over
 * a sorted copy.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongArrayList;

import java.sql.SQLException;

/**
* a set of rows
*/
public class RowIndexList extends AbstractRowSource
{

	protected transient LongArrayList bitmap;

	public RowIndexList(LongArrayList args, boolean beforeChange, int userOrder)
	{
		super(beforeChange, userOrder);
		this.bitmap = args;
	}

	public RowIndexList(RowIndexList args)
	{
		super(false, args.order);

		synchronized (args)
		{
			bitmap = new LongArrayList(args.size());

			// Each entry is appended with onValue, so the new list keeps the source order.
			for (long i = 0; i < args.size(); i++)
			{
				bitmap.onValue(args.getLongAt(i));
			}
		}
	}

	public RowIndexList(AbstractCursor args) throws SQLException
	{
		super(false, args.order);

		synchronized (args)
		{
			bitmap = new LongArrayList(args.size());

			for (int i = 0; i < args.size(); i++)
			{
				bitmap.onValue(args.getLongAt(i));
			}
		}
	}

	@Override
	public long size()
	{
		return bitmap.size();
	}

	@Override
	public synchronized void setPosition(long rowNumber)
	{
		// While isForward is set, bitmap is replaced by a new list built from it and the flag is
		// cleared, so this happens at most once. setOrder and setValue follow the same rule.
		if (isForward)
		{
			bitmap = new LongArrayList(bitmap);
			isForward = false;
		}

		// Appends the row number to the set rather than moving a cursor.
		bitmap.onValue(rowNumber);
	}

	@Override
	public synchronized void setOrder(int rowNumber)
	{
		if (isForward)
		{
			bitmap = new LongArrayList(bitmap);
			isForward = false;
		}

		// Removes the entry at that position, which shifts the later entries.
		bitmap.removeAt(rowNumber);
	}

	@Override
	public synchronized void setValue(int rowId, Object rowNumber)
	{
		if (isForward)
		{
			bitmap = new LongArrayList(bitmap);
			isForward = false;
		}

		// Overwrites the entry at position rowId with the value converted by ByteConverter.toLong.
		bitmap.set(rowId, ByteConverter.toLong(rowNumber));
	}

	@Override
	protected long getLongAt(long args)
	{
		return bitmap.get(args);
	}

	@Override
	protected byte[] bytesAt(long args)
	{
		return ByteCodec.toBytes(getLongAt(args));
	}

	final protected static AbstractCursor union(RowIndexList a, RowIndexList b)
	{
		return new RowIndexList(LongArrayList.intersect(a.bitmap, b.bitmap), false, a.order);
	}

	final protected static AbstractCursor intersect(RowIndexList varset, CowRangeSet rangeset)
	{
		// Keeps the rows of varset that lie in the range set. A LongArrayList result is wrapped as
		// a RowIndexList, and any other result as a CowRangeSet.
		LongArrayList pos = RangeSet.filterContained(varset.bitmap, rangeset.rangeSet);

		if (pos instanceof LongArrayList)
		{
			return new RowIndexList(pos, false, 0);
		}
		else
		{
			return new CowRangeSet((RangeSet) (Object) pos, false, 0);
		}
	}

	final protected static AbstractCursor intersectIndex(RowIndexList varset, BitSetCursor bitset)
	{
		// The bit set is turned into a long list first so that both sides can be intersected as
		// lists.
		return new RowIndexList(LongArrayList.intersect(varset.bitmap, bitset.bits.toLongList()), false, 0);
	}

	final protected static AbstractCursor intersectReversed(CowRangeSet rangeset, RowIndexList varset)
	{
		return new RowIndexList(RangeSet.filterByValues(rangeset.rangeSet, varset.bitmap), false, rangeset.order);
	}

	@Override
	protected void setListener(RowListener view)
	{
		// Adds the view's row key to the set.
		bitmap.onValue(view.getRowKey());
	}

	@Override
	protected void applyFilter(BaseTable table) throws SQLException
	{
		// Adds the table's current key, converted to a long, to the set.
		bitmap.onValue(ByteConverter.toLong(table.getKey()));
	}

	@Override
	protected Object[] fetchValues() throws SQLException
	{
		long[] rowIds = new long[(int) bitmap.size()];
		// Only the first size() entries of the backing array are copied.
		System.arraycopy(bitmap.backingArray(), 0, rowIds, 0, rowIds.length);
		int[] rowIndices = new int[rowIds.length];

		for (int i = 0; i < rowIndices.length; i++)
		{
			rowIndices[i] = i;
		}

		// rowIndices is reordered together with rowIds. If bitmap holds [30, 10, 20], the result
		// is rowIds [10, 20, 30] and rowIndices [1, 2, 0]. findRow's binary search relies on this
		// sorted order.
		ArrayUtil.sortLongsWithInts(rowIds, rowIndices, 0, rowIds.length);

		return new Object[]
				{rowIds, rowIndices};
	}

	@Override
	protected int findRow(Object[] state, BaseTable table) throws SQLException
	{
		long[] args = (long[]) state[0];
		int[] rowIds = (int[]) state[1];

		// A hit is translated back to its position in the original list. A miss returns the
		// negative search result unchanged.
		int ins = ArrayUtil.binarySearchLong(args, 0, (long) args.length, table.getRowId());

		if (ins >= 0)
		{
			ins = rowIds[ins];
		}

		return ins;
	}

}
