/*
 * A growable list of ints backed by an array whose first count entries are in use; capacity grows
 * when an add or insert needs more room. Most methods synchronize on the list, and the copy
 * constructor locks the source while it copies. Static helpers build arrays of lists, intersect
 * two lists, and select the keys whose value entry is 1.
 */
package com.valsalia.global;

public class IntList implements IntSequence
{
	public int size()
	{
		return count;
	}

	/**
	 * Returns the backing array itself. Its length is the capacity, so entries from size() onward
	 * are not list values.
	 */
	public int[] getArray()
	{
		return elements;
	}

	public IntList()
	{
		this(16);
	}

	public IntList(int size)
	{
		elements = new int[size];
	}

	/**
	 * The copy's capacity is exactly the source size. An empty source gives a zero-length array,
	 * which ensureCapacity grows to 1 on the first add.
	 */
	public IntList(IntList list)
	{
		synchronized(list) {
			count = list.count;
			elements = new int[count];
			System.arraycopy(list.elements,0,elements,0,count);
		}
	}

	public static final IntList[] createArray(int length, int growBy)
	{
		IntList[] a = new IntList[length];
		for (int i = 0; i < length; i++) a[i] = new IntList(growBy);
		return a;
	}

	/**
	 * Null or empty lists leave a null entry in the result.
	 */
	public static final int[][] toArrays(IntList[] array)
	{
		int[][] newArray = new int[array.length][];
		for (int i = 0; i < array.length; i++)
			if (array[i] != null && array[i].size() > 0) {
				newArray[i] = array[i].toArray(); }
		return newArray;
	}

	public synchronized int[] toArray()
	{
		return ArrayUtil.copyRange(elements,0,count);
	}

	public synchronized int get(int index)
	{
		return elements[index];
	}

	private void checkIndex(int index)
	{
		if (index >= count || index < 0) throw new IndexOutOfBoundsException("Index: "+index+", Size: "+count);
	}

	public synchronized void add(int value)
	{
		ensureCapacity(count + 1);
		elements[count++] = value;
	}

	public synchronized void insert(int index, int value)
	{
		ensureCapacity(count + 1);
		System.arraycopy(elements, index, elements, index + 1, count - index);
		elements[index] = value;
		count++;
	}

	public synchronized void set(int index, int value)
	{
		elements[index] = value;
	}

	public void emitFirst(IntSink to)
	{
		if (size() > 0) to.add(get(0));
	}

	public void addFirstFrom(IntList list)
	{
		if (list.size() > 0) add(list.get(0));
	}


	public synchronized void addAll(IntList list)
	{
		insertRange(count, list.elements, 0, list.count);
	}

	public synchronized void insertAll(int offset, IntList list)
	{
		insertRange(offset, list.elements, 0, list.count);
	}

	/**
	 * offset may equal size() to append. The tail from offset moves right by count before the new
	 * values are copied in.
	 */
	public synchronized void insertRange(int offset, int[] array, int fromOffset, int count)
	{
		if (offset > this.count || offset < 0) throw new IndexOutOfBoundsException("Index: "+offset+", Size: "+this.count);
		ensureCapacity(this.count + count);
		System.arraycopy(elements, offset, elements, offset + count, this.count - offset);
		System.arraycopy(array, fromOffset, elements, offset, count);
		this.count += count;
	}

	public synchronized boolean removeValue(int value)
	{
		for (int i = 0; i < count; i++)
			if (value == elements[i]) {
				removeAt(i);
				return true; }
		return false;
	}

	public synchronized void removeAt(int index)
	{
		checkIndex(index);
		int c = count-index-1;
		if (c > 0) System.arraycopy(elements, index + 1, elements, index, c);
		count--;
	}

	public synchronized void clear()
	{
		count = 0;
	}

	/**
	 * Grows to capacity * 3 / 2 + 1, or to minCapacity if that is larger: 16 becomes 25, and 25
	 * asked for 40 becomes 40.
	 */
	private void ensureCapacity(int minCapacity)
	{
		int oldCapacity = elements.length;
		if (minCapacity > oldCapacity) {
			int newCap = (oldCapacity * 3) / 2 + 1;
			if (newCap < minCapacity) newCap = minCapacity;
			elements = ArrayUtil.resize(elements,0,count,newCap);
		}
	}


	public synchronized boolean contains(int value)
	{
		return ArrayUtil.contains(elements,0,count,value);
	}

	public synchronized int indexOf(int value)
	{
		return ArrayUtil.indexOf(elements,0,count,value);
	}

	public synchronized void sort()
	{
		ArrayUtil.sort(elements,0,count);
	}

	public synchronized void prepareSearch()
	{
		ArrayUtil.sortAscending(elements,0,count);
	}

	public synchronized int binarySearch(int key)
	{
		return ArrayUtil.binarySearch(elements,0,count,key);
	}

	/**
	 * The loop drops each value equal to the one before it, so it removes duplicates only where
	 * equal values sit next to each other after sortAscending. For example, 1, 1, 2, 2, 3 ends
	 * with count 3.
	 */
	public synchronized void removeDuplicates()
	{
		ArrayUtil.sortAscending(elements,0,count);
		int val;
		if (count <= 1) return;
		val = elements[0];
		int in = 1, out = 1;
		while (in < count) {
			if (elements[in]!=val) elements[out++] = elements[in];
			val = elements[in++]; }
		count = out;
	}

	private transient int count;
	private transient int[] elements;


	/**
	 * When the product of the sizes is below 2000, each value of a is checked with a linear
	 * contains. Otherwise a copy of b is prepared for binary search, so b itself is not reordered;
	 * sizes 40 and 60 give 2400 and take that path. The result follows a's order and keeps a's
	 * duplicates.
	 */
	public static final IntList intersect(IntList a, IntList b)
	{
		IntList c = new IntList(a.size() < b.size() ? a.size() : b.size());

		if (a.size() * b.size() < 2000) {
			for (int i=0;i<a.size();i++) {
				if (b.contains(a.get(i))) c.add(a.get(i)); }
		} else {
			IntList newB = new IntList(b);
			newB.prepareSearch();

			for (int i=0;i<a.size();i++) {
				if (newB.binarySearch(a.get(i)) >= 0)
					c.add(a.get(i)); }
		}

		return c;
	}

	public static final IntList select(IntSequence keys, int[] values)
	{
		IntList selected = new IntList(keys.size());

		for (int i=0;i<keys.size();i++) {
			int key = keys.get(i);
			if (IntArrays.valueAt(values,key)==1)
				selected.add(key); }

		return selected;
	}
}
