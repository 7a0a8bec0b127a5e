/*
 * Holds a growable int list in data, with size counting the live prefix, and adds a separate read
 * cursor that steps through those elements. clear, compact, hasIndex and hasCapacity move the
 * cursor, count reads the element under it, and size() reports cursor+1 rather than the element
 * count, which capacity() returns instead. The static intersect picks a strategy from the runtime
 * types of its two Countable arguments.
 */
package com.valsalia.util;

public class IntList implements Countable
{
	private transient int size;
	private transient int data[];
	/**
	 * -1 means before the first element, and capacity() means past the last.
	 */
	private transient int cursor = -1;

	public int capacity()
	{
		return size;
	}

	private IntList(int data[], int size)
	{
		this.data = data;
		this.size = size;
	}

	public IntList(int capacity)
	{
		data = new int[capacity];
	}

	public final static IntList[] newArray(int length, int length2)
	{
		IntList[] array = new IntList[length];
		for (int i = 0; i < length; i++)
		{
			array[i] = new IntList(length2);
		}
		return array;
	}

	/**
	 * Lists with no live elements leave their result slot null instead of holding an empty array.
	 */
	public final static int[][] toArrays(IntList[] array)
	{
		int result[][] = new int[array.length][];
		for (int i = 0; i < array.length; i++)
		{
			if (array[i].capacity() > 0)
			{
				result[i] = array[i].toArray();
			}
		}
		return result;
	}

	public synchronized int[] toArray()
	{
		return ArrayUtil.copyOf(data, size);
	}

	/**
	 * Reads the backing array directly, so only the array bounds are checked, not size.
	 */
	public synchronized int get(int index)
	{
		return data[index];
	}

	private void checkIndex(int index)
	{
		if (index >= size || index < 0)
			throw new IndexOutOfBoundsException(
					(new StringBuffer()).append("Index: ").append(index).append(", Size: ").append(size).toString());
		else
			return;
	}

	/**
	 * Appends to the end and grows the array if needed.
	 */
	public synchronized void setCount(int number)
	{
		ensureCapacity(size + 1);
		data[size++] = number;
	}

	public void insertList(int pos, IntList opids)
	{
		insertRange(pos, opids.data, 0, opids.size);
	}

	/**
	 * Shifts the tail right by length, then copies the new run into the gap. With size 4, pos 1
	 * and length 2, old elements 1..3 move to 3..5.
	 */
	public void insertRange(int pos, int ary[], int start, int length)
	{
		if (pos > size || pos < 0)
		{
			throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(pos).append(", Size: ").append(size).toString());
		}
		else
		{
			ensureCapacity(size + length);
			System.arraycopy(data, pos, data, pos + length, size - pos);
			System.arraycopy(ary, start, data, pos, length);
			size += length;
			return;
		}
	}

	public synchronized boolean remove(int number)
	{
		int oldSize = size;
		for (int index = 0; index < oldSize; index++)
		{
			if (number == data[index])
			{
				this.removeAt(index);
				return true;
			}
		}
		return false;
	}

	public synchronized void removeAt(int index)
	{
		checkIndex(index);
		int numMoved = size - index - 1;
		if (numMoved > 0)
		{
			System.arraycopy(data, index + 1, data, index, numMoved);
		}
		size--;
	}

	public synchronized void removeAll()
	{
		size = 0;
	}

	/**
	 * Only shrinks; a larger newSize is ignored.
	 */
	public synchronized void truncate(int newSize)
	{
		if (newSize < this.size)
		{
			this.size = newSize;
		}
	}

	private void ensureCapacity(int minCapacity)
	{
		int oldDataLength = data.length;
		if (minCapacity > oldDataLength)
		{
			int newCapacity = (oldDataLength * 3) / 2 + 1;
			if (newCapacity < minCapacity)
			{
				newCapacity = minCapacity;
			}
			data = ArrayUtil.copyOf(data, size, newCapacity);
		}
	}

	public void clear()
	{
		cursor = -1;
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
	 * Positions the cursor 1-based, so hasIndex(1) selects element 0. Out-of-range requests park
	 * the cursor before the start or past the end and return false.
	 */
	public boolean hasIndex(int size2)
	{
		if (size2 < 1)
		{
			clear();
			return false;
		}
		else if (size2 > capacity())
		{
			compact();
			return false;
		}
		else
		{
			cursor = size2 - 1;
			return true;
		}
	}

	/**
	 * Moves the cursor by a signed step. With 3 elements and the cursor at 2, hasCapacity(1)
	 * pushes it to 3, clamps it there and returns false, so a following hasCapacity(-1) lands back
	 * on 2.
	 */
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

	public int count()
	{
		return get(cursor);
	}

	public synchronized boolean contains(int num)
	{
		return ArrayUtil.contains(data, 0, size, num);
	}

	public synchronized void sort()
	{
		ByteCodec.reverseInts(data, 0, size);
	}

	/**
	 * Null inputs give an empty list, while unsupported type pairs give null.
	 */
	public final static Countable intersect(Countable count1, Countable count2)
	{
		if (count1 == null || count2 == null)
		{
			return new IntList(0);
		}
		else if (count1 instanceof IntList && count2 instanceof IntList)
		{
			IntList intList = (IntList) count1;
			IntList intListNext = (IntList) count2;
			return intersectSorted(intList.data, 0, intList.size, intListNext.data, 0, intListNext.size);
		}
		else if (count1 instanceof IntScopeList && count2 instanceof IntScopeList)
		{
			return IntScopeList.intersect((IntScopeList) count1, (IntScopeList) count2);
		}
		else if (count1 instanceof IntList && count2 instanceof IntScopeList || count2 instanceof IntList && count1 instanceof IntScopeList)
		{
			IntList listInteger;
			IntScopeList iScopeList;
			if (count1 instanceof IntList)
			{
				listInteger = (IntList) count1;
				iScopeList = (IntScopeList) count2;
			}
			else
			{
				listInteger = (IntList) count2;
				iScopeList = (IntScopeList) count1;
			}
			// Keeps the IntList's own order and repeats, filtering each element through the scope
			// list's contains.
			IntList opid = new IntList(listInteger.capacity());
			for (int argCount = 0; argCount < listInteger.size; argCount++)
			{
				if (iScopeList.contains(listInteger.data[argCount]))
				{
					opid.setCount(listInteger.data[argCount]);
				}
			}
			return opid;
		}
		else
		{
			return null;
		}
	}

	/**
	 * sortRange is called on each list's own backing array, so any reordering it does changes the
	 * inputs. The merge then expects both ranges ascending, and each equal pair is consumed once.
	 * For example, [1,2,2,5] and [2,2,3,5] yield [2,2,5].
	 */
	private final static IntList intersectSorted(int[] ary1, int start1, int len1, int[] ary2, int start2, int len2)
	{
		ArrayUtil.sortRange(ary1, start1, len1);
		ArrayUtil.sortRange(ary2, start2, len2);
		int[] distinct = new int[len1 < len2 ? len1 : len2];
		int size = 0;
		int len1End = start1 + len1;
		int len2End = start2 + len2;
		for (; start1 < len1End && start2 < len2End;)
		{
			if (ary1[start1] < ary2[start2])
			{
				start1++;
			}
			else if (ary1[start1] > ary2[start2])
			{
				start2++;
			}
			else
			{
				distinct[size++] = ary1[start1];
				start1++;
				start2++;
			}
		}
		return new IntList(distinct, size);
	}
}
