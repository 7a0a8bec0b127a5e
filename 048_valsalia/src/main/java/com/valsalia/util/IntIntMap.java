/*
 * Keeps an insertion-ordered map from int keys to int values in two parallel arrays, where slot i
 * of keys pairs with slot i of values and only the first size slots are live. Every lookup is a
 * linear scan. The arrays grow by half plus one when full, and remove shifts later slots down so
 * the order stays contiguous. The static helpers rewrite int arrays in place, either through an
 * old-to-new value table or through an index table.
 */
package com.valsalia.util;

public class IntIntMap
{
	public int getSize()
	{
		return size;
	}

	private int size = 0;
	private int[] keys = null;
	private int[] values = null;

	public IntIntMap(int capacity)
	{
		this.keys = new int[capacity];
		this.values = new int[capacity];
	}

	/**
	 * Growth example: length 10 becomes 16. A zero-capacity map grows to 1, or to minCapacity if
	 * that is larger.
	 */
	private void ensureCapacity(int minCapacity)
	{
		int oldDataLength = keys.length;
		if (minCapacity > oldDataLength)
		{
			int newCapacity = (oldDataLength * 3) / 2 + 1;
			if (newCapacity < minCapacity)
			{
				newCapacity = minCapacity;
			}
			keys = ArrayUtil.copyOf(keys, this.size, newCapacity);
			values = ArrayUtil.copyOf(values, this.size, newCapacity);
		}
	}

	public synchronized void put(int key, int value)
	{
		// Updating an existing key keeps its slot, so insertion order is not disturbed.
		for (int i = 0; i < size; i++)
		{
			if (keys[i] == key)
			{
				values[i] = value;
				return;
			}
		}
		ensureCapacity(size + 1);
		keys[size] = key;
		values[size] = value;
		size++;
	}

	public synchronized boolean containsKey(int key)
	{
		for (int i = 0; i < size; i++)
		{
			if (keys[i] == key)
			{
				return true;
			}
		}
		return false;
	}

	public synchronized int get(int key)
	{
		for (int i = 0; i < size; i++)
		{
			if (keys[i] == key)
			{
				return values[i];
			}
		}
		// Integer.MIN_VALUE is the not-found result, so it cannot be told apart from a stored
		// MIN_VALUE.
		return Integer.MIN_VALUE;
	}

	public synchronized int[] keys()
	{
		return ArrayUtil.copyOf(keys, size);
	}

	public synchronized int[] values()
	{
		return ArrayUtil.copyOf(values, size);
	}

	/**
	 * Only the live count is reset; old slots are overwritten by later puts.
	 */
	public synchronized void clear()
	{
		size = 0;
	}

	public synchronized int remove(int key)
	{
		for (int i = 0; i < size; i++)
		{
			if (keys[i] == key)
			{
				int oldValue = values[i];
				// The last slot needs no shift; size-- alone drops it.
				if (i < (size - 1))
				{
					System.arraycopy(keys, i + 1, keys, i, size - 1 - i);
					System.arraycopy(values, i + 1, values, i, size - 1 - i);
				}
				size--;
				return oldValue;
			}
		}
		return Integer.MIN_VALUE;
	}

	public synchronized void remapValues(int[] oldValues, int[] newValues)
	{
		remapRange(values, 0, size, oldValues, newValues);
	}

	/**
	 * Each element is looked up by its current value and replaced at most once. With oldValues
	 * [3,7] and newValues [30,70], 7 becomes 70 and 5 stays 5. Mismatched table lengths make the
	 * call do nothing.
	 */
	public final static void remapRange(int[] base, int start, int len, int[] oldValues, int[] newValues)
	{
		if ((base == null) || (oldValues == null) || (newValues == null) || (oldValues.length != newValues.length))
		{
			return;
		}
		int end = start + len;
		for (int i = start; i < end; i++)
		{
			int index = ArrayUtil.indexOf(oldValues, base[i]);
			if (index >= 0)
			{
				base[i] = newValues[index];
			}
		}
	}

	/**
	 * Despite its name, end is treated as a length and added to start. Indexes outside oldToNew
	 * are left as they are. With oldToNew [2,0,1], refs [1,5,-1] become [0,5,-1].
	 */
	public final static void applyMapping(int[] opidRefs, int start, int end, int[] oldToNew)
	{
		if ((opidRefs == null) || (oldToNew == null))
		{
			return;
		}
		end += start;
		for (int i = start; i < end; i++)
		{
			if ((opidRefs[i] >= 0) && (opidRefs[i] < oldToNew.length))
			{
				opidRefs[i] = oldToNew[opidRefs[i]];
			}
		}
	}

	public final static void applyMappingAll(int[][] opidRefs, int[] oldToNew)
	{
		if (opidRefs == null)
		{
			return;
		}
		for (int i = 0; i < opidRefs.length; i++)
		{
			if (opidRefs[i] != null)
			{
				applyMapping(opidRefs[i], 0, opidRefs[i].length, oldToNew);
			}
		}
	}
}
