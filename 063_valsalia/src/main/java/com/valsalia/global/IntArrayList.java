/*
 * Growable list of primitive ints whose mutators and most readers synchronize on the list itself,
 * plus static helpers that build, convert, intersect and filter lists. The elements live in
 * elements[0..size); slots past size keep stale values, because clear and truncate only move size.
 * Sorting, searching and copying go through ArrayUtils over that used range.
 */
package com.valsalia.global;

public class IntArrayList implements IntSequence {

	private transient int size;
	private transient int[] elements;

	/**
	 * 返回内部数组实际已使用空间大小
	 */
	public int size() {
		return size;
	}

	/**
	 * 有经验的用户可直接访问底层数组
	 */
	public int[] getArray() {
		// Returns the live backing array, which may be longer than size. ensureCapacity reassigns
		// elements when the list grows, so a held reference may stop reflecting the list.
		return elements;
	}

	public IntArrayList(int initialCapacity) {
		super();
		elements = new int[initialCapacity];
	}

	/**
	 * Locks the source while copying; the copy's capacity equals the source size.
	 */
	public IntArrayList(IntArrayList other) {
		synchronized (other) {
			size = other.size;
			elements = new int[size];
			System.arraycopy(other.elements, 0, elements, 0, size);
		}
	}

	public static final IntArrayList[] createArray(int length, int initialCapacity)
	{
		IntArrayList[] arrays = new IntArrayList[length];
		for (int i=0; i < length; i++)
			arrays[i] = new IntArrayList(initialCapacity);
		return arrays;
	}

	public static final int[][] toIntArrays(IntArrayList[] sources)
	{
		int[][] arrays = new int[sources.length][];
		for (int i=0; i < sources.length; i++)
		{
			// A null or empty source leaves a null row in the result.
			if (sources[i] != null && sources[i].size() > 0)
				arrays[i] = sources[i].toArray();
		}
		return arrays;
	}

	public synchronized int[] toArray() {
		return ArrayUtils.truncateInts(elements, size);
	}

	public synchronized int get(int index) {
		return elements[index];
	}

	private void checkIndex(int index) {
		if (index >= size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
	}

	public synchronized void add(int obj) {
		ensureCapacity(size + 1);
		elements[size++] = obj;
	}

	/**
	 * Unlike insertRange, this has no index check; the elements from index on shift right by one.
	 */
	public synchronized void insert(int index, int obj) {
		ensureCapacity(size + 1); 
		System.arraycopy(elements, index, elements, index + 1, size - index);
		elements[index] = obj;
		++size;
	}

	public synchronized void set(int index, int obj) {
		elements[index] = obj;
	}

	public void copyFirstTo(IntAppender target) {
		if (size() > 0)
			target.add(get(0));
	}

	public void addFirstFrom(IntArrayList ss) {
		if (ss.size() > 0)
			add(ss.get(0));
	}

	/**
	 * Locks only this list and reads the other list's array and size directly.
	 */
	public synchronized void addAll(IntArrayList ss) {
		insertRange(size, ss.elements, 0, ss.size);
	}

	public void insertAll(int index, IntArrayList ss) {
		insertRange(index, ss.elements, 0, ss.size);
	}

	/**
	 * index may equal size, which appends; the tail moves right by length before the new block is
	 * copied in.
	 */
	public synchronized void insertRange(int index, int[] array, int offset, int length) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		ensureCapacity(size + length); 
		System.arraycopy(elements, index, elements, index + length, size - index);
		System.arraycopy(array, offset, elements, index, length);
		size += length;
	}

	public synchronized boolean removeValue(int obj) {
		for (int i = 0; i < size; i++) {
			if (obj == elements[i]) {
				removeAt(i);
				return true;
			}
		}
		return false;
	}

	public synchronized void removeAt(int index) {
		checkIndex(index);
		// Number of elements after index that must shift left by one.
		int count = (size - index - 1);
		if (count > 0)
			System.arraycopy(elements, index + 1, elements, index, count);
		--size;
	}

	public synchronized void clear() {
		size = 0;
	}

	public synchronized void truncate(int newSize)
	{
		if (newSize < size)
			size = newSize;
	}

	/**
	 * Grows by half plus one, so a capacity of 10 becomes 16, or goes straight to minCapacity when
	 * that is larger; only the first size elements are carried over.
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;
		if (minCapacity > oldCapacity) {
			int newCapacity = ((oldCapacity * 3) / 2 + 1);

			if (newCapacity < minCapacity)
				newCapacity = minCapacity;

			elements = ArrayUtils.resizeInts(elements, size, newCapacity);
		}
	}

	public synchronized boolean contains(int obj) {
		return ArrayUtils.containsIntRange(elements, 0, size, obj);
	}

	public synchronized int indexOf(int obj) {
		return ArrayUtils.indexOfIntInRange(elements, 0, size, obj);
	}

	/**
	 * This method and sort make the same call and sort the used range ascending.
	 */
	public synchronized void sortAscending() {
		ArrayUtils.sortIntRange(elements, 0, size);
	}

	public synchronized void sort() {
		ArrayUtils.sortIntRange(elements, 0, size);
	}

	/**
	 * Needs the used range sorted ascending.
	 */
	public synchronized int binarySearch(int value)
	{
		return ArrayUtils.binarySearchIntRange(elements, 0, size, value);
	}

	/**
	 * Sorts, then compacts the distinct values to the front: [3,1,3,2] sorts to [1,2,3,3] and ends
	 * with size 3.
	 */
	public synchronized void removeDuplicates() {
		ArrayUtils.sortIntRange(elements, 0, size);
		if (size > 1) {
			int j = 1, last = elements[0];
			for (int i = 1; i < size; i++) {
				if (elements[i] != last) { 
					elements[j++] = elements[i];
					last = elements[i];
				}
			}
			size = j;
		}
	}

	public static final IntArrayList intersect(IntArrayList l1, IntArrayList l2)
	{
		IntArrayList result = new IntArrayList(l1.size() < l2.size() ? l1.size() : l2.size());
		// Small inputs use nested contains scans. Once the product of the sizes reaches 2000, as
		// with 40 by 60, a sorted copy of l2 is binary searched instead, which leaves l2 itself
		// unchanged. Both paths keep the order and duplicates of l1.
		if (l1.size() * l2.size() < 2000)
		{
			for (int i=0; i < l1.size(); i++)
			{
				if (l2.contains(l1.get(i)))
					result.add(l1.get(i));
			}
		}
		else
		{
			IntArrayList sorted2 = new IntArrayList(l2);
			sorted2.sort();
			for (int i=0; i < l1.size(); i++)
			{
				if (sorted2.binarySearch(l1.get(i)) >= 0)
					result.add(l1.get(i));
			}
		}

		return result;
	}

	public static final IntArrayList filter(IntSequence source, int[] include)
	{
		IntArrayList result = new IntArrayList(source.size());
		for (int i=0; i < source.size(); i++)
		{
			int value = source.get(i);
			// Keeps, in source order, each value whose bit tests as 1 in include.
			if (BitUtils.testBit(include, value) == 1)
				result.add(value);
		}
		return result;
	}
}
