/*
 * Growable array of objects whose count lives in the size field inherited from RowCache, offering
 * list operations plus set operations that compare elements under a collation. The methods that
 * binary-search this list (addMissing, removeAll, retainAll, addIfAbsent, indexOfKey) rely on the
 * elements being sorted by that collation, which distinct produces. Several of them build their
 * result after the first n1 elements and then drop the originals with removeRange, so the list
 * grows temporarily. Serialization writes only the used slots.
 */
package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class ObjectArrayList extends RowCache implements Cloneable,
		Serializable
{
	/**
	 * Slots at size and beyond are kept null by the removal methods; the array is transient and
	 * handled by writeObject and readObject.
	 */
	protected transient Object elements[];

	public ObjectArrayList()
	{
		this(10);
	}

	public ObjectArrayList(int initialCapacity)
	{
		super();
		this.elements = new Object[initialCapacity];
	}

	public int indexOf(Object o)
	{
		for (int i = 0; i < this.size; i++)
		{
			Object obj = this.elements[i];
			// A WeakReference is compared by its referent, so a cleared reference matches a null
			// search key.
			if ((obj instanceof WeakReference))
			{
				obj = ((WeakReference) obj).get();
			}
			if (ValueUtils.isEqual(obj, o))
			{
				return i;
			}
		}
		return -1;
	}

	public int lastIndexOf(Object o)
	{
		for (int i = this.size - 1; i >= 0; i--)
		{
			Object obj = this.elements[i];
			// WeakReference entries are compared by their referent, as in indexOf.
			if ((obj instanceof WeakReference))
			{
				obj = ((WeakReference) obj).get();
			}
			if (ValueUtils.isEqual(o, obj))
			{
				return i;
			}
		}

		return -1;
	}

	public Object clone()
	{
		// The copy's capacity equals size and it shares the element objects with this list.
		ObjectArrayList v = new ObjectArrayList(this.size);
		System.arraycopy(this.elements, 0, v.elements, 0, this.size);
		v.size = this.size;
		return v;
	}

	public Object[] toArray()
	{
		Object[] result = new Object[this.size];
		copyTo(result);
		return result;
	}

	public void copyTo(Object elements[])
	{
		System.arraycopy(this.elements, 0, elements, 0, this.size);
	}

	public Object get2(int index)
	{
		checkIndex(index);
		return this.elements[index];

	}

	public Object set(int index, Object element)
	{
		checkIndex(index);
		Object oldValue = this.elements[index];
		this.elements[index] = element;
		return oldValue;
	}

	public void add(Object e)
	{
		ensureCapacity(this.size + 1);
		this.elements[(this.size++)] = e;
	}

	public void addRange(ObjectArrayList array, int index, int length)
	{
		// Clamps length to the elements available from index: 8 elements, index 5 and length 10
		// copy 3.
		if (length > array.size - index)
		{
			length = array.size - index;
		}
		insertArray(this.size, array.elements, index, length);
	}

	public void appendAll(ObjectArrayList array)
	{
		insertArray(this.size, array.elements, 0, array.size);
	}

	public void appendFrom(Object objects[], int index)
	{
		insertArray(this.size, objects, index, objects.length - index);
	}

	public void insertArray(int index, Object objects[], int offset, int length)
	{
		if (index > this.size || index < 0)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ this.size);
		}
		ensureCapacity(this.size + length);
		// Shifts the tail right by length first, then copies the new block into the gap;
		// System.arraycopy copies correctly when source and target are the same array.
		System.arraycopy(this.elements, index, this.elements, index + length,
				this.size - index);
		System.arraycopy(objects, offset, this.elements, index, length);
		this.size += length;
	}

	public void insert(int index, Object element)
	{
		if (index > this.size || index < 0)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ this.size);
		}
		ensureCapacity(this.size + 1);
		System.arraycopy(this.elements, index, this.elements, index + 1,
				this.size - index);
		this.elements[index] = element;
		this.size++;
	}

	public Object removeAt(int index)
	{
		checkIndex(index);
		Object oldValue = this.elements[index];
		int numMoved = this.size - index - 1;
		if (numMoved > 0)
		{
			System.arraycopy(this.elements, index + 1, this.elements, index,
					numMoved);
		}
		// Nulls the vacated last slot so the list holds no stale reference.
		this.elements[(--this.size)] = null;
		return oldValue;
	}

	public boolean remove(Object o)
	{
		int location = indexOf(o);
		if (location < 0)
		{
			return false;
		}
		// Returns false both when o is absent and when the removed element was null.
		return removeAt(location) != null;
	}

	public void clear()
	{
		if (this.size > 0)
		{
			for (int i = 0; i < this.size; i++)
			{
				this.elements[i] = null;
			}
			this.size = 0;
		}
	}

	private void checkIndex(int index)
	{
		if (index >= this.size || index < 0)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ this.size);
		}
	}

	protected void ensureCapacity(int minCapacity)
	{
		int oldCapacity = this.elements.length;
		if (minCapacity > oldCapacity)
		{
			// Grows by half plus one: capacity 10 becomes 16, capacity 0 becomes 1, and a larger
			// request is used as is.
			int newCapacity = oldCapacity * 3 / 2 + 1;
			if (newCapacity < minCapacity)
			{
				newCapacity = minCapacity;
			}
			this.elements = ArrayUtil.resize(this.elements, 0, this.size,
					newCapacity);
		}
	}

	private synchronized void writeObject(ObjectOutputStream out)
			throws IOException
	{
		out.writeInt(this.size);
		for (int i = 0; i < this.size; i++)
		{
			out.writeObject(this.elements[i]);
		}
	}

	private synchronized void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		// The array is rebuilt at exactly size slots; later adds grow it through ensureCapacity.
		this.size = in.readInt();
		this.elements = new Object[this.size];
		for (int i = 0; i < this.size; i++)
		{
			this.elements[i] = in.readObject();
		}
	}

	public void appendAllFrom(ObjectArrayList array)
	{
		insertArray(this.size, array.elements, 0, array.size);
	}

	public void addMissing(boolean distinct, ObjectArrayList array,
			String collation) throws SQLException
	{
		if (distinct)
		{
			distinct(collation);
		}
		for (int i = 0; i < array.size; i++)
		{
			// The code reads a negative result as -(insertion point) - 1, so each missing element
			// is inserted where it keeps the list sorted.
			int j = indexOfKey(array.elements[i], collation);
			if (j < 0)
			{
				insert(-1 - j, array.elements[i]);
			}
		}
	}

	public void symmetricDifference(ObjectArrayList array, String collation)
	{
		int n1 = this.size;
		for (int i = 0; i < n1; i++)
		{
			// Appends after the n1 originals a copy of each original that array contains; the
			// second loop appends the elements of array found among the originals, and removeRange
			// then drops the originals.
			int idx = findIndex(array.elements, 0, array.size,
					this.elements[i], collation);
			if (idx >= 0)
			{
				add(this.elements[i]);
			}
		}
		for (int i = 0; i < array.size; i++)
		{
			int idx = findIndex(this.elements, 0, n1, array.elements[i],
					collation);
			if (idx >= 0)
			{
				add(array.elements[i]);
			}
		}
		removeRange(0, n1);
	}

	public void removeAll(boolean distinct, ObjectArrayList array,
			String collation) throws SQLException
	{
		if (distinct)
		{
			distinct(collation);
		}
		int n1 = this.size;
		boolean[] flags = new boolean[n1];
		// A binary search marks at most one position per element of array, so duplicates in this
		// list can stay unmarked unless distinct ran first.
		for (int i = 0; i < array.size; i++)
		{
			int pos = ArrayUtil.binarySearch(this.elements, 0, n1, array.elements[i],
					collation);
			if (pos >= 0)
			{
				flags[pos] = true;
			}
		}
		// The marked originals are appended in order and the originals removed, leaving only
		// elements that matched array.
		for (int i = 0; i < n1; i++)
		{
			if (flags[i])
			{
				add(this.elements[i]);
			}
		}
		removeRange(0, n1);
	}

	public void subtract(ObjectArrayList array, String collation)
	{
		int n1 = 0;
		for (int i = 0; i < this.size; i++)
		{
			// Compacts in place: elements absent from array slide down to n1, so {a,b,c,d} against
			// {b} leaves {a,c,d} in order before removeRange trims the rest.
			int idx = findIndex(array.elements, 0, array.size,
					this.elements[i], collation);
			if (idx < 0)
			{
				this.elements[(n1++)] = this.elements[i];
			}
		}
		removeRange(n1, this.size);
	}

	public void retainAll(boolean distinct, ObjectArrayList array,
			String collation) throws SQLException
	{
		if (distinct)
		{
			distinct(collation);
		}
		int n1 = this.size;
		boolean[] flags = new boolean[n1];
		for (int i = 0; i < array.size; i++)
		{
			int pos = ArrayUtil.binarySearch(this.elements, 0, n1, array.elements[i],
					collation);
			if (pos >= 0)
			{
				flags[pos] = true;
			}
		}
		for (int i = 0; i < n1; i++)
		{
			// Here the unmarked originals are kept, leaving only elements that array did not
			// match.
			if (!flags[i])
			{
				add(this.elements[i]);
			}
		}
		removeRange(0, n1);
	}

	public void distinct(String collation) throws SQLException
	{
		int n1 = this.size;
		for (int i = 0; i < n1; i++)
		{
			// Searches only the sorted tail built so far, from n1 to size, and inserts each new
			// value there; once the originals are removed the list holds their sorted distinct
			// values.
			int idx = ArrayUtil.binarySearch(this.elements, n1, this.size - n1,
					this.elements[i], collation);
			if (idx < 0)
			{
				insert(-1 - idx, this.elements[i]);
			}
		}
		removeRange(0, n1);
	}

	private final static int findIndex(Object[] arrayForSearch, int start,
			int size, Object keyValue, String collation)
	{
		int end = start + size;
		for (int i = start; i < end; i++)
		{
			try
			{
				// A comparison that throws SQLException is treated as no match.
				if (ArrayUtil.compare(arrayForSearch[i], keyValue, collation) == 0)
				{
					return i;
				}
			}
			catch (SQLException e)
			{
			}
		}
		return -1;
	}

	private void removeRange(int from, int to)
	{
		int elementsFrom = to;
		int elementsTo = this.size;
		// Moves the elements from to onward down to from and nulls the freed slots: size 7 with
		// from 0 and to 3 moves 4 elements and nulls indices 6 to 4.
		int newSize = from + elementsTo - elementsFrom;
		System.arraycopy(this.elements, elementsFrom, this.elements, from,
				elementsTo - elementsFrom);
		while (this.size != newSize)
			this.elements[(--this.size)] = null;
	}

	public final static ObjectArrayList[] newArrays(int size, int capacity)
	{
		ObjectArrayList[] a = new ObjectArrayList[size];
		for (int i = 0; i < size; i++)
		{
			a[i] = new ObjectArrayList(capacity);
		}
		return a;
	}
	
	public void lookupAll(int[] indexs,String collation) throws SQLException{
		// A fresh flags array sized like indexs is handed to lookupAllInto and then discarded.
		boolean[] flags=new boolean[indexs.length];
		lookupAllInto(indexs, flags, collation);
	}

	public void lookupAllInto(int[] indexs, boolean[] flags, String collation)
			throws SQLException{
		ArrayUtil.sort(this.elements, 0, size, indexs,flags, collation);
		
	}

	public void addIfAbsent(Object key, String collation)
			throws SQLException{
		// Inserting at -(i + 1) keeps the list sorted, and a key already present leaves it
		// unchanged.
		int i=ArrayUtil.binarySearch(elements, 0, size,key,collation);
		if(i<0){
			insert(-(i+1), key);
		}
		
	}

	public int indexOfKey(Object key, String collation)
			throws SQLException{
		
		return ArrayUtil.binarySearch(elements, 0, size,key,collation);
		
	}
}
