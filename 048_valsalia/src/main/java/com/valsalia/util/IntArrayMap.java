/*
 * Keeps int keys paired with growable int arrays in two parallel arrays, found by linear scan up
 * to size. add appends to a key's array or opens a new slot, sortAndDedupe later sorts and shrinks
 * every array, and clear only resets size so old slots are overwritten by later adds.
 */
package com.valsalia.util;

public class IntArrayMap
{

	private int size;
	private int[] keys = null;
	private int[][] values = null;

	public int getSize()
	{
		return size;
	}
	public IntArrayMap(int size)
	{
		this.size = 0;
		keys = new int[size];
		values = new int[size][];
	}
	private void ensureCapacity(int capacity)
	{
		if (capacity > keys.length)
		{
			int[][] oldValues = values;
			// Grows by half plus one, e.g. 4 slots become 7, and 0 becomes 1.
			int newCapacity = keys.length * 3 / 2 + 1;
			if (newCapacity < capacity)
				newCapacity = capacity;
			keys = ArrayUtil.copyOf(keys, size, newCapacity);
			values = new int[newCapacity][];
			for (int i = 0; i < size; i++)
				values[i] = oldValues[i];
		}
	}
	public void add(int key, int value)
	{
		appendValues(key, new int[] { value });
	}
	private synchronized void appendValues(int key, int[] values)
	{
		int i = 0;
		for (; i < size; i++)
		{
			if (keys[i] != key)
				continue;
			int[] r = new int[this.values[i].length + values.length];
			System.arraycopy(this.values[i], 0, r, 0, this.values[i].length);
			System.arraycopy(values, 0, r, this.values[i].length,
					values.length);
			this.values[i] = r;
			// Leaving the loop with i below size skips the new-key branch below.
			break;
		}
		if (i == size)
		{
			ensureCapacity(size + 1);
			keys[this.size] = key;
			this.values[this.size] = values;
			this.size++;
		}
	}

	public synchronized void sortAndDedupe()
	{
		for (int i = 0; i < size; i++)
		{
			ArrayUtil.sortRow(values[i]);
			int j = 0;
			for (int k = 1; k < values[i].length; k++)
			{
				if (values[i][j] != values[i][k])
				{
					j++;
					values[i][j] = values[i][k];
				}
			}
			// j is the last kept index once equal values sit side by side, e.g. {1,2,3,3} ends
			// with j=2 and is cut to three values; empty arrays are left as they are.
			if (j < values[i].length - 1)
			{
				values[i] = ArrayUtil.copyOf(values[i], ++j);
			}
		}
	}

	public synchronized int[] getValues(int key)
	{
		for (int i = 0; i < size; i++)
			if (keys[i] == key)
				return values[i];
		return null;
	}

	public synchronized void clear()
	{
		this.size = 0;
	}
	public synchronized int[] getKeys()
	{
		return ArrayUtil.copyOf(keys, size);
	}
}
