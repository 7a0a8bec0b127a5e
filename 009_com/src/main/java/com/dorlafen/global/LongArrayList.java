/*
 * Growable list of primitive long values backed by an array whose first size slots are live; the
 * array grows by about half whenever an add or insert would overflow it. Many methods synchronize
 * on the list, and inserts and removals shift elements with System.arraycopy. The sorted helpers
 * (binarySearch, addUniqueSorted, removeSorted) give meaningful results only after sort or
 * sortUnique has ordered the data. Static helpers build new lists by filtering a LongSequence
 * against a bit set or by intersecting two lists.
 */
package com.dorlafen.global;

public class LongArrayList implements LongSequence, Cloneable {

	private transient int size;// 本身this.size就是int类型,而父类定义的是long,强行转换小心越界
	/**
	 * Backing array; slots at and beyond size may still hold old values, for example after
	 * removeAt or truncate.
	 */
	private transient long[] elements;

	@Override
	public long size() {
		return size;
	}

	public long[] getElements() {
		return elements;
	}

	public LongArrayList() {
		this(16);
	}

	public LongArrayList(long initialCapacity) {
		// The long capacity is cast to int, so it must fit in int and be non-negative or array
		// creation fails.
		elements = new long[(int) initialCapacity];
	}

	/**
	 * Copies only the live elements, so the new array is exactly size long; an empty source gives
	 * a zero-length array, which ensureCapacity grows to 1 on the first add.
	 */
	public LongArrayList(LongArrayList other) {
		synchronized (other) {
			this.size = other.size;
			elements = new long[size];
			System.arraycopy(other.elements, 0, elements, 0, size);
		}
	}

	public LongArrayList(long[] a) {
		this(a.length);
		addAll(a);
	}

	@Override
	public Object clone() {
		// The copy's array is sized to size, not to this list's capacity.
		LongArrayList cloned = new LongArrayList(size);
		System.arraycopy(elements, 0, cloned.elements, 0, size);
		cloned.size = this.size;
		return cloned;
	}

	@Override
	public synchronized long get(long pos) {
		checkIndex(pos);
		return elements[(int) pos];
	}

	private void checkIndex(long index) {
		if (index < size && index >= 0) {
			return;
		}
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
	}

	/**
	 * Unlike get, this performs no check against size; only the array bounds apply.
	 */
	public synchronized void set(int index, long value) {
		elements[index] = value;
	}

	@Override
	public synchronized void add(long v) {
		ensureCapacity(size + 1);
		elements[size++] = v;
	}

	/**
	 * Moves the elements from index onward one slot right; index is expected in 0..size.
	 */
	public synchronized void addAt(int index, long v) {
		ensureCapacity(size + 1);
		System.arraycopy(elements, index, elements, index + 1, size - index);
		elements[index] = v;
		size++;
	}

	/**
	 * Only shrinks: a newSize at or above size changes nothing, and the dropped slots keep their
	 * values.
	 */
	public synchronized void truncate(int newSize) {
		if (newSize < size) {
			size = newSize;
		}
	}

	/**
	 * Grows to one and a half times plus one, or to desiredSize if that is larger. For example, 16
	 * slots needing 17 become 25, and 16 slots needing 46 become 46. Only the live prefix is
	 * copied.
	 */
	private void ensureCapacity(int desiredSize) {
		final int have = elements.length;
		if (desiredSize > have) {
			int newCapacity = (have * 3 / 2) + 1;
			if (newCapacity < desiredSize) {
				newCapacity = desiredSize;
			}
			final long[] newElements = new long[newCapacity];
			System.arraycopy(elements, 0, newElements, 0, size);
			elements = newElements;
		}
	}

	/**
	 * Calls the synchronized get once per element instead of holding the lock for the whole loop.
	 */
	public void forEach(LongVisitor v) {
		for (int i = 0; i < size(); i++) {
			v.set(get(i));
		}
	}

	/**
	 * Appends N's first element, if it has one, to the end of this list.
	 */
	public void addFirst(LongArrayList N) {
		if (N.size() > 0) {
			add(N.get(0));
		}
	}

	public synchronized long[] toArray() {
		return ArrayUtil.subArray(elements, 0, size);
	}

	public void addAll(LongArrayList list) {
		insertAll(size, list.elements, 0, list.size);
	}

	public void insertAll(int index, LongArrayList list) {
		insertAll(index, list.elements, 0, list.size);
	}

	public void addAll(long[] a) {
		insertAll(size, a, 0, a.length);
	}

	/**
	 * An empty range returns at once, even with an invalid index; otherwise index may equal size,
	 * which appends. Elements from index onward move len slots right before a[offset..offset+len)
	 * is copied in, so inserting [7,8] at 1 into [1,2,3] gives [1,7,8,2,3].
	 */
	public synchronized void insertAll(int index, long[] a, int offset, int len) {
		if (len > 0) {
			if (index > size || index < 0) {
				throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
			}
			ensureCapacity(size + len);
			if (index < size) {
				System.arraycopy(elements, index, elements, index + len, size - index);
			}
			System.arraycopy(a, offset, elements, index, len);
			size += len;
		}
	}

	/**
	 * Zeroes the live slots and keeps the array's capacity.
	 */
	public synchronized void clear() {
		for (int i = 0; i < size; i++) {
			elements[i] = 0L;
		}
		size = 0;
	}

	/**
	 * Removes only the first occurrence.
	 */
	public synchronized boolean removeValue(long v) {
		for (int i = 0; i < size; i++) {
			if (v == elements[i]) {
				removeAt(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the gap by moving the numMoved later elements one slot left; removing the last
	 * element moves nothing.
	 */
	public synchronized void removeAt(long pos) {
		final int index = (int) pos;
		checkIndex(index);
		final int numMoved = size - index - 1;
		if (numMoved > 0) {
			System.arraycopy(elements, index + 1, elements, index, numMoved);
		}
		size--;
		// There is no need to clear the last element...
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof LongArrayList) {
			final LongArrayList that = (LongArrayList) o;
			return (this.size == that.size) ? ArrayUtil.compare(elements, 0, size, that.elements, 0, that.size) == 0
					: false;
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		int h = 1;
		for (int i = 0; i < size; i++) {
			h = 31 * h + (int) (elements[i] ^ (elements[i] >>> 32));
		}
		return h;
	}

	public synchronized boolean contains(long v) {
		return ArrayUtil.contains(elements, 0, size, v);
	}

	public synchronized int indexOf(long v) {
		return ArrayUtil.indexOf(elements, 0, size, v);
	}

	public int lastIndexOf(long v) {
		for (int i = size - 1; i >= 0; i--) {
			if (elements[i] == v) {
				return i;
			}
		}
		return -1;
	}

	public synchronized void sort() {
		ArrayUtil.sort(elements, 0, size);
	}

	public synchronized void sortUnique() {
		size = ArrayUtil.sortUnique(elements, 0, size);
	}

	public synchronized int binarySearch(long v) {
		return ArrayUtil.binarySearch(elements, 0, (long) size, v);
	}

	/**
	 * Expects a sorted list. A negative search result r means insertion point -1 - r, so r = -3
	 * inserts at index 2; a value already present is not added.
	 */
	public boolean addUniqueSorted(long newValue) {
		int index = binarySearch(newValue);
		if (index < 0) {
			addAt(-1 - index, newValue);
			return true;
		} else {
			return false;
		}
	}

	/** 保持顺序删除 */
	public boolean removeSorted(long value) {
		int index = binarySearch(value);
		if (index >= 0) {
			removeAt(index);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps, in source order, each value whose bit in members tests as 1.
	 */
	public final static LongArrayList filterMembers(LongSequence source, int[] members) {
		final LongArrayList filtered = new LongArrayList(source.size());
		for (int i = 0; i < source.size(); i++) {
			long node = (source.get(i));
			if (IntArrays.testBit(members, node) == 1) {
				filtered.add(node);
			}
		}
		return filtered;
	}

	/**
	 * When the product of the sizes is below 2000, scans with contains. Otherwise it sorts a
	 * deduplicated copy of the longer list (nodes1 when the sizes are equal) and binary-searches
	 * each element of the other. The result follows the scanned list's order and keeps its
	 * duplicates; sizes 40 and 60 give 2400, so nodes2 is copied and sorted.
	 */
	public final static LongArrayList intersection(LongArrayList nodes1, LongArrayList nodes2) {
		final LongArrayList intersection = new LongArrayList((nodes1.size() < nodes2.size()) ? nodes1.size()
				: nodes2.size());
		if (nodes1.size() * nodes2.size() < 2000) {
			for (int i = 0; i < nodes1.size(); i++) {
				if (nodes2.contains(nodes1.get(i))) {
					intersection.add(nodes1.get(i));
				}
			}
		} else if (nodes1.size < nodes2.size) {
			final LongArrayList s2 = new LongArrayList(nodes2);
			s2.sortUnique();
			for (int i = 0; i < nodes1.size(); i++) {
				if (s2.binarySearch(nodes1.get(i)) >= 0) {
					intersection.add(nodes1.get(i));
				}
			}
		} else {
			final LongArrayList s1 = new LongArrayList(nodes1);
			s1.sortUnique();
			for (int i = 0; i < nodes2.size(); i++) {
				if (s1.binarySearch(nodes2.get(i)) >= 0) {
					intersection.add(nodes2.get(i));
				}
			}
		}
		return intersection;
	}

	public LongIndexMap toIndexMap() {
		LongIndexMap map = new LongIndexMap(size);
		for (int i = 0; i < size; i++) {
			map.put(elements[i], i);
		}
		return map;
	}

	@Override
	public String toString() {
		final StringBuffer str = new StringBuffer(size * 5); // 平均每个元素占用5个字符的情况
		str.append('[');
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				str.append(',');
			}
			str.append(elements[i]);
		}
		str.append(']');
		return str.toString();
	}

}
