/*
 * Collects int[] rows in a growable array, with count marking the live prefix, and walks them with
 * a 1-based cursor. The cursor follows the same clear, compact, hasIndex and hasCapacity rules as
 * the cursor in IntList. As a ValueBinder it records each bound column index as a one-element row,
 * ignoring the type and value. Rows can be read whole, by column across all live rows, or at a
 * column of the cursor's row.
 */
package com.valsalia.util;

import java.sql.SQLException;

public class RowBuffer implements ValueBinder
{
	private transient int count;
	private transient int rows[][];
	private transient int cursor = -1;

	public int capacity()
	{
		return count;
	}

	public RowBuffer(int capacity)
	{
		rows = new int[capacity][];
	}

	public synchronized int[] getRow(int index)
	{
		return rows[index];
	}

	@Override public void setValue(final int columnIndex, final int type, final String value) throws SQLException
	{
		addRow(new int[] { columnIndex });
	}

	public void addPair(int routineIndex, int inputIndex)
	{
		addRow(new int[] { routineIndex, inputIndex });
	}

	/**
	 * The row array is stored as is, so later changes to it by the caller show in the buffer.
	 */
	public synchronized void addRow(int[] row)
	{
		ensureCapacity(count + 1);
		rows[count++] = row;
	}

	public synchronized void removeAll()
	{
		count = 0;
	}

	private void ensureCapacity(int minCapacity)
	{
		int oldDataLength = rows.length;
		if (minCapacity > oldDataLength)
		{
			int newCapacity = (oldDataLength * 3) / 2 + 1;
			if (newCapacity < minCapacity)
			{
				newCapacity = minCapacity;
			}
			rows = (int[][]) ArrayUtil.copyOf(rows, count, newCapacity);
		}
	}

	public void clear()
	{
		cursor = -1;
	}

	public void clearValues()
	{
	}

	public void compact()
	{
		cursor = capacity();
	}

	public int size()
	{
		return cursor + 1;
	}

	/**
	 * hasIndex(n) selects row n-1; out-of-range values park the cursor and return false.
	 */
	public boolean hasIndex(int size)
	{
		if (size < 1)
		{
			clear();
			return false;
		}
		else if (size > capacity())
		{
			compact();
			return false;
		}
		else
		{
			cursor = size - 1;
			return true;
		}
	}

	public boolean hasCapacity(int size)
	{
		cursor += size;
		if (cursor < 0 || cursor >= capacity())
		{
			if (cursor < 0)
			{
				cursor = -1;
			}
			else
			{
				cursor = capacity();
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Reads the given column of the row under the cursor, so a cursor must already have been
	 * placed on a live row.
	 */
	public int getColumnType(int column) throws SQLException
	{
		return getRow(cursor)[column];
	}

	/**
	 * Every live row must have at least column+1 entries.
	 */
	public synchronized int[] getColumn(int column)
	{
		final int[] result = new int[count];
		for (int i = 0; i < count; i++)
		{
			result[i] = rows[i][column];
		}
		return result;
	}

	/**
	 * Passes the live rows, the column keys and the per-column direction flags to
	 * ArrayUtil.sortRange, which works on the row array in place.
	 */
	public void filterRows(int[] columns, boolean[] directions)
	{
		ArrayUtil.sortRange(rows, 0, count, columns, directions);
	}
}
