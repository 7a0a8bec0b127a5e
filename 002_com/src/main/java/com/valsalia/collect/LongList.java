package com.valsalia.collect;

/**
 * Growable array of primitive longs. Only the first size slots are live; getData returns the
 * backing array itself, whose slots past size hold stale values.
 */
public class LongList {
	public int getSize() {
		return size;
	}

	public long[] getData() {
		return data;
	}

	private transient int size;

	private transient long[] data;

	public LongList() {
		this(16);
	}

	public LongList(int capacity) {
		data = new long[capacity];
	}

	/**
	 * Locks the source so its size and data are read together. The copy's capacity is exactly
	 * size, so the next add grows it (for example 0 grows to 1).
	 */
	public LongList(LongList list) {
		synchronized (list) {
			size = list.size;
			data = new long[size];
			System.arraycopy(list.data, 0, data, 0, size);
		}
	}

	/**
	 * Checks against size, not data.length, so stale slots past size are never returned.
	 */
	public synchronized long get(int i) {
		checkIndex(i);
		return data[i];
	}

	private void checkIndex(int i) {
		if (i >= size || i < 0)
			throw new IndexOutOfBoundsException("Index: " + i + ", Size: "
					+ size);
	}

	public synchronized void set(int i, long value) {
		data[i] = value;
	}

	public synchronized void add(long value) {
		ensureCapacity(size + 1);
		data[size++] = value;
	}

	/**
	 * i must be in 0..size, and i == size appends. The tail is shifted right by one before the new
	 * value is written.
	 */
	public synchronized void insert(int i, long value) {
		ensureCapacity(size + 1);
		System.arraycopy(data, i, data, i + 1, size - i);
		data[i] = value;
		size++;
	}

	/**
	 * Only shrinks the list. A larger i is ignored, and the array keeps its length.
	 */
	public synchronized void truncate(int i) {
		if (i < size)
			size = i;
	}

	/**
	 * Grows to 1.5x + 1 or to mincap, whichever is larger: 16 becomes 25, and 0 becomes 1. Only
	 * the live size elements are copied. Callers hold the lock.
	 */
	private void ensureCapacity(int mincap) {
		int oldCapacity = data.length;
		if (mincap > oldCapacity) {
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < mincap)
				newCapacity = mincap;
			long olddata[] = data;
			data = new long[newCapacity];
			System.arraycopy(olddata, 0, data, 0, size);
		}
	}

	public synchronized long[] toArray() {
		return ArrayOps.copyRange(data, 0, size);
	}

	/** A new list of a's values followed by b's, as IntSetCollection merges two row sets. */
	public static LongList merge(LongList a, LongList b) {
		LongList merged = new LongList(a);
		merged.insertAll(merged.size, b);
		return merged;
	}

	public void insertAll(int index, LongList list) {
		insertAll(index, list.data, 0, list.size);
	}

	public synchronized void addAll(long a[]) {
		insertAll(size, a, 0, a.length);
	}

	/**
	 * index may equal size to append. The gap of length slots must be opened before the source is
	 * copied into it.
	 */
	public synchronized void insertAll(int index, long a[], int offset, int length) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);

		ensureCapacity(size + length);
		System.arraycopy(data, index, data, index + length, size - index);
		System.arraycopy(a, offset, data, index, length);
		size += length;
	}

	public synchronized void removeAt(int i) {
		checkIndex(i);
		// Removing the last element moves nothing. The vacated slot keeps its old value but falls
		// outside size.
		int moved = size - i - 1;
		if (moved > 0)
			System.arraycopy(data, i + 1, data, i, moved);
		size--;
	}

	public synchronized boolean contains(long i) {
		return ArrayOps.contains(data, 0, size, i);
	}

	/**
	 * Sort the array before doing a binarySearch()
	 */
	public synchronized void sort() {
		ArrayOps.sort(data, 0, size);
	}

	/**
	 * @param i
	 *            value to look for
	 * @return <tt>(-(<i>insertion point</i>) - 1)</tt> The insertion point is
	 *         defined as the point at which the key would be inserted into the
	 *         list: the index of the first element greater than the key, or
	 *         <tt>a.size()</tt> if all elements in the list are less than the
	 *         specified key. Note that this guarantees that the return value
	 *         will be &gt;= 0 if and only if the key is found.
	 */
	public synchronized int binarySearch(long i) {
		return ArrayOps.binarySearch(data, 0, size, i);
	}

	/**
	 * 
	 * <b>Array must be sorted </b>
	 * <p>
	 * Add a value to the list only if it does not already exist.
	 * 
	 * @param value
	 *            The value to add to the list in numeric order.
	 * @return <code>true</code> if no match was found, otherwise
	 *         <code>false</code>.
	 */
	public boolean addSorted(long value) {
		// A miss returns -(p) - 1, so -1 - where recovers p. For example, where = -3 inserts at 2,
		// which keeps the list sorted and free of duplicates.
		int where = binarySearch(value);
		if (where < 0) {
			insert(-1 - where, value);
			return true;
		}
		return false;
	}

	/**
	 * 
	 * <b>Array must be sorted </b>
	 * <p>
	 * Remove the value from the list of longs
	 * 
	 * @param value
	 *            The value to remove.
	 * @return <code>true</code> if the value was found, otherwise
	 *         <code>false</code>.
	 */
	public boolean removeSorted(long value) {
		int where = binarySearch(value);
		if (where >= 0) {
			removeAt(where);
			return true;
		}
		return false;
	}

	/**
	 * Performs the intersection (AND) of the set a and set b and returns the
	 * result as a new set. Neither set is modified.
	 * 
	 * @param a
	 *            list a
	 * @param b
	 *            list b
	 * @return a set containing all the entries that are in both a and b.
	 */
	public static final LongList intersection(LongList a, LongList b) {
		// The result capacity is the smaller size, the most the result can hold.
		LongList results = new LongList((a.getSize() < b.getSize() ? a.getSize()
				: b.getSize()));
		// For small inputs a linear scan of b per element of a is used. Otherwise the larger list
		// is copied and sorted, and each element of the smaller one is binary searched in the
		// copy, so neither input is reordered. The result follows the order of the scanned list,
		// and duplicates in it repeat.
		if ((a.getSize() * b.getSize()) < 2000) {
			for (int i = 0; i < a.getSize(); i++) {
				if (b.contains(a.get(i)))
					results.add(a.get(i));
			}
		} else if (a.size < b.getSize()) {
			LongList d = new LongList(b);
			d.sort();
			for (int i = 0; i < a.getSize(); i++) {
				if (d.binarySearch(a.get(i)) >= 0)
					results.add(a.get(i));
			}
		} else {
			LongList d = new LongList(a);
			d.sort();
			for (int i = 0; i < b.getSize(); i++) {
				if (d.binarySearch(b.get(i)) >= 0)
					results.add(b.get(i));
			}
		}
		return results;
	}

	/**
	 * Maps each value to its index. A repeated value keeps its last index because put overwrites.
	 */
	public LongIntMap toIndexMap() {
		LongIntMap map = new LongIntMap(size);
		for (int i = 0; i < size; i++)
			map.put(data[i], i);
		return map;
	}
}
