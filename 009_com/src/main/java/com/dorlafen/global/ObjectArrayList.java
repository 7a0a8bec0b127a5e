package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Growable array list with Object slots; only indexes [0, size) are live and the capacity may be
 * larger.
 */
public class ObjectArrayList extends AbstractObjectList implements
		ResultSource, Serializable, Iterable {
	private static final long serialVersionUID = 1L;

	protected transient Object[] elements;

	/**
	 * Exposes the backing array itself, including unused capacity beyond size.
	 */
	public Object[] getElements() {
		return elements;
	}

	/** Constructs an empty list with an initial capacity of ten. */
	public ObjectArrayList() {
		this(10);
	}

	public ObjectArrayList(int initialCapacity) {
		this.elements = new Object[initialCapacity];
	}

	public ObjectArrayList(List list) {
		this.elements = new Object[list.size()];
		list.toArray(elements);
		size = elements.length;
	}

	public ObjectArrayList(ObjectArrayList list) {
		this(list, list.size());
	}

	public ObjectArrayList(ObjectArrayList list, int initialCapacity) {
		// A capacity below the list's size still works, because addAll2 grows the array.
		this.elements = new Object[initialCapacity];
		addAll2(list);
	}

	public ObjectArrayList(Object[] array) {
		this.elements = new Object[array.length];
		addAll(array);
	}

	public static ObjectArrayList ofSize(int size) {
		ObjectArrayList list = new ObjectArrayList(size);
		// Slots are left null. Only the size is set, so get works on all of them at once.
		list.size = size;
		return list;
	}

	/**
	 *@see List#indexOf(Object)
	 */
	@Override
	public int indexOf(Object o) {
		return indexOfFrom(o, 0);
	}

	public int indexOfFrom(Object o, int index) {
		if (index < 0) {
			index = 0;
		}
		// A negative start is treated as 0. Elements held in a WeakReference are compared by their
		// referent, which is null once cleared.
		for (int i = index; i < size; i++)
			if (Equality.isEqual(
					elements[i] instanceof WeakReference ? ((WeakReference) elements[i])
							.get()
							: elements[i], o, false))
				return i;
		return -1;
	}

	/**
	 *@see List#lastIndexOf(Object)
	 */
	@Override
	public int lastIndexOf(Object o) {
		for (int i = size - 1; i >= 0; i--)
			if (Equality.isEqual(elements[i] instanceof WeakReference ? ((WeakReference) elements[i]).get() : elements[i], o, false))
				return i;
		return -1;
	}

	public final Object peek() {
		return size == 0 ? null : elements[size - 1];
	}

	@Override
	public Object clone() {
		int size = this.size;
		// Shallow copy whose capacity equals the current size.
		ObjectArrayList a = new ObjectArrayList(size);
		System.arraycopy(this.elements, 0, a.elements, 0, size);
		a.size = size;
		return a;
	}

	public void setAll(ObjectArrayList array) {
		clear();
		addAll2(array);
	}

	/**
	 *Creates a copy of this list with each element copied.
	 */
	@Override
	public Object poll() {
		// Returns a new list of Equality.copy results and leaves this list unchanged.
		ObjectArrayList clone_ = new ObjectArrayList(size);
		for (int i = 0; i < size; i++)
			clone_.elements[i] = Equality.copy(elements[i]);
		clone_.size = size;
		return clone_;
	}

	@Override
	public Object[] toArray() {
		Object r[] = new Object[size];
		fillArray(r);
		return r;
	}

	@Override
	public void fillArray(Object[] result) {
		System.arraycopy(this.elements, 0, result, 0, size);
	}

	public void copyTo(Object[] array, int index) {
		System.arraycopy(this.elements, 0, array, index, size);
	}

	@Override
	public final Object get(int index) {
		checkIndex(index);
		return elements[index];
	}

	public Object getOrNull(int index) {
		// Only the upper bound is checked, so a negative index raises
		// ArrayIndexOutOfBoundsException.
		return index < size ? elements[index] : null;
	}

	public Object pop() {
		int lastIdx = size() - 1;
		// Returns null on an empty list instead of throwing.
		return lastIdx < 0 ? null : takeAt(lastIdx);
	}

	@Override
	public Object replace(int index, Object value) {
		checkIndex(index);
		Object old = elements[index];
		elements[index] = value;
		return old;
	}

	@Override
	public void set(int index, Object value) {
		checkIndex(index);
		elements[index] = value;
	}

	public void setGrow(int index, Object val) {
		if (index >= size)
			setSize(index + 1);
		elements[index] = val;
	}

	@Override
	public void add(Object value) {
		ensureCapacity(size + 1);
		elements[size] = value;
		size++;
	}

	/**
	 *Adds \p count objects with value \p v.
	 */
	public void addRepeated(int count, Object v) {
		if (count > 0) {
			ensureCapacity(size + count);
			for (int i = 0; i < count; i++) {
				elements[size] = v;
				size++;
			}
		}
	}

	/**
	 *Adds count items from \p src from i.
	 */
	public void addRange(ObjectArrayList src, int i, int count) {
		// Clamps count to the elements src has from i onward.
		if (count > src.size - i)
			count = src.size - i;
		insertRange(size, src.elements, i, count);
	}

	public void addAll2(ObjectArrayList src) {
		insertRange(size, src.elements, 0, src.size);
	}

	public void insertAll(int index, ObjectArrayList src) {
		insertRange(index, src.elements, 0, src.size);
	}

	/**Gets a SubList of this list.
	 *@param fromIdx first index and included in the result.
	 */
	public ObjectArrayList subList(int fromIdx, int toIdx) {
		if (fromIdx < 0)
			fromIdx = 0;
		if (toIdx > size)
			toIdx = size;
		ObjectArrayList clone_ = new ObjectArrayList(toIdx - fromIdx);
		clone_.insertRange(0, elements, fromIdx, toIdx - fromIdx);
		return clone_;
	}

	public void addAll(Object array[]) {
		addAll(array, 0);
	}

	/**
	 *Adds part of objects in the array.
	 */
	public void addAll(Object array[], int startIdx) {
		insertRange(size, array, startIdx, array.length - startIdx);
	}

	public void insertRange(int index, Object[] src, int startIdx, int count) {
		// Also throws for index == size + 1 or more, but accepts index == size.
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
		ensureCapacity(size + count);
		// The tail is shifted right by count before src is copied in. An index equal to size
		// appends.
		System.arraycopy(this.elements, index, this.elements, index + count,
				size - index);
		System.arraycopy(src, startIdx, this.elements, index, count);
		size += count;
	}

	public void addAllFrom(Sized s) {
		int i = 0;
		for (Object r;; i++) {
			r = s.getOrNull(i);
			// SqlConstants.LOCK marks the end of s. A null from getOrNull is added like any other
			// value.
			if (r == SqlConstants.LOCK) {
				break;
			}
			add(r);
		}
	}

	@Override
	public void insert(int index, Object value) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
		ensureCapacity(size + 1);
		System.arraycopy(this.elements, index, this.elements, index + 1, size
				- index);
		this.elements[index] = value;
		size++;
	}

	@Override
	public Object takeAt(int index) {
		checkIndex(index);
		Object oldValue = elements[index];
		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(elements, index + 1, elements, index, numMoved);
		elements[--size] = null; // Let gc do its work
		return oldValue;
	}

	@Override
	public void removeAt(int index) {
		checkIndex(index);
		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(elements, index + 1, elements, index, numMoved);
		elements[--size] = null; // Let gc do its work
	}

	/**Removes the first occurance of the value if exists.
	 */
	@Override
	public int removeObject(Object o) {
		int idx = indexOf(o);
		if (idx >= 0) {
			removeAt(idx);
		}
		return idx;
	}

	@Override
	public void clear() {
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				elements[i] = null;
			}
			size = 0;
		}
	}

	public void setSize(int size) {
		if (elements.length < size) {
			ensureCapacity(size);
		}
		this.size = size;
	}

	private void checkIndex(int index) {
		if (index >= size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
	}

	public void ensureCapacity(int minCapacity) {
		if (minCapacity > elements.length) {
			// Growth is 1.5x + 1, so 10 becomes 16 and 0 becomes 1. If the product overflows to a
			// negative value, minCapacity is used instead.
			int newCapacity = (((elements.length * 3) / 2) + 1);

			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			elements = ArrayUtil.resize(elements, 0, size, newCapacity);
		}
	}

	private synchronized void writeObject(ObjectOutputStream s)
			throws IOException {
		// Only live slots are written. After reading, the capacity equals size.
		s.writeInt(size);
		for (int i = 0; i < size; i++)
			s.writeObject(elements[i]);
	}

	private synchronized void readObject(ObjectInputStream s)
			throws IOException, ClassNotFoundException {
		size = s.readInt();
		elements = new Object[size];
		for (int i = 0; i < size; i++)
			elements[i] = s.readObject();
	}

	public void addAll(ObjectArrayList src) {
		insertRange(size, src.elements, 0, src.size);
	}

	/**Adds all the distinct values from the specified list to the current and ignores the param duplicates.
	 *@param unique whether duplicates are first removed from the receiver list.
	 */
	public void insertDistinct(boolean unique, ObjectArrayList src,
			String schema) throws SQLException {
		if (unique) {
			removeDuplicates(schema);
		}
		// inserts elements if they are absence
		for (int i = 0; i < src.size; i++) {
			// The binary search and the insert at its insertion point require this list to stay
			// sorted by schema. A value of src inserted once is found afterwards, so repeats in
			// src are skipped.
			int idx = indexOfEquals(src.elements[i], schema);
			if (idx < 0)
				insert(-1 - idx, src.elements[i]);
		}
	}

	/**Adds the non-duplicated values from src into the RECEIVER.
	 */
	public void insertDistinctFrom(Sized src, String lc) throws SQLException {
		removeDuplicates(lc);
		for (int i = 0; true; i++) {
			Object v = src.getOrNull(i);
			if (v == SqlConstants.LOCK)
				break;
			int idx = indexOfEquals(v, lc);
			if (idx < 0)
				insert(-1 - idx, v);
		}
	}

	/**Union operation of two arrays.
	 */
	public void unionFrom(Sized src, String lc) throws SQLException {
		removeDuplicates(lc);
		int oldSize = size;
		boolean s[] = new boolean[oldSize];
		for (int i = 0; true; i++) {
			Object v = src.getOrNull(i);
			if (v == SqlConstants.LOCK)
				break;
			add(v);
			// The binary search over [0, oldSize) relies on removeDuplicates above having left
			// that prefix sorted by lc.
			int idx = ArrayUtil.binarySearch(elements, 0, oldSize, v, lc);
			if (idx >= 0)
				s[idx] = true;
		}

		// retains the items out
		for (int i = 0; i < oldSize; i++)
			if (!s[i])
				add(elements[i]);
		removeRange(0, oldSize);
	}

	/**Keeps the elements common to this list and src, taking the matches from both lists.
	 */
	public void mergeCommon(ObjectArrayList src, String lc) {
	  int oldSize = size;
	  // Uses linear search, so neither list has to be sorted. The result is this list's matches
	  // followed by src's matches.
	  for (int i = 0; i < oldSize; i++)
	    if (findIndex(src.elements, 0, src.size, elements[i], lc) >= 0)
	      add(elements[i]);
	  
	  // adds the common persisten objects
	  for (int i = 0; i < src.size; i++) {
	    if (findIndex(elements, 0, oldSize, src.elements[i], lc) >= 0)
	      add(src.elements[i]);
	  }
	  removeRange(0, oldSize);
	}

	/**Keeps only the elements of this list that are also found in src.
	 *@param oriDuplicated whether duplicates are first removed from the receiver list.
	 */
	public void removeAllIn(boolean oriDuplicated, ObjectArrayList src,
			String lc) throws SQLException {
		if (oriDuplicated)
			removeDuplicates(lc);

		int oldSize = size;
		boolean s[] = new boolean[oldSize];
		for (int i = 0; i < src.size; i++) {
			// The binary search assumes [0, oldSize) is sorted by lc. When oriDuplicated is false,
			// the caller must already keep it that way.
			int idx = ArrayUtil.binarySearch(elements, 0, oldSize, src.elements[i], lc);
			if (idx >= 0)
				s[idx] = true;
		}
		// Survivors are appended after the old region and that region is then removed, so the
		// result keeps the original order.
		for (int i = 0; i < oldSize; i++)
			if (s[i])
				add(elements[i]);
		removeRange(0, oldSize);
	}

	/**Removes the elements found in src and keeps the others in order.
	 */
	public void retainAll(ObjectArrayList src, String lc) {
		int lSize = 0;
		// Compacts in place: lSize is the next write slot, and kept elements keep their order.
		for (int i = 0; i < size; i++) {
			int idx = findIndex(src.elements, 0, src.size, elements[i], lc);
			// if unsuccessful search
			if (idx < 0) {
				elements[lSize++] = elements[i];
			}
		}
		removeRange(lSize, size);
	}

	/**Removes the intersection of src from the receiver list, where the src is considered as a set.
	 */
	public void retainAllIn(boolean duplicated, ObjectArrayList src, String lc)
			throws SQLException {
		// removes all occurrences in src
		if (duplicated) {
			removeDuplicates(lc);
		}

		int oldSize = size;
		boolean s[] = new boolean[oldSize];
		for (int i = 0; i < src.size; i++) {
			// The binary search assumes [0, oldSize) is sorted by lc. When duplicated is false,
			// the caller must already keep it that way.
			int idx = ArrayUtil.binarySearch(elements, 0, oldSize, src.elements[i], lc);
			if (idx >= 0) {
				s[idx] = true;
			}
		}
		for (int i = 0; i < oldSize; i++) {
			if (!s[i])
				add(elements[i]);
		}
		removeRange(0, oldSize);
	}

	/**Removes the duplicated values.
	 */
	public void removeDuplicates(String lc) throws SQLException {
		// dumps this list and merges the old and new values
		int oldSize = size;
		// Builds a sorted, duplicate-free copy after the old region. Each value is binary-searched
		// in that tail, and a miss returns -(insertion point) - 1, so -1 - idx is the slot that
		// keeps the tail sorted. Dropping the old region leaves only the copy: [3, 1, 3] becomes
		// [1, 3].
		for (int i = 0; i < oldSize; i++) {
			int idx = ArrayUtil.binarySearch(elements, oldSize, size - oldSize,
					elements[i], lc);
			if (idx < 0)
				insert(-1 - idx, elements[i]);
		}

		removeRange(0, oldSize);
	}

	/**Linear search for the first element equal to val.
	 *@return its index, or -1 if none matches.
	 */
	private static final int findIndex(Object[] arr, int index, int length,
			Object val, String lc) {
		int end = index + length;
		for (int i = index; i < end; i++) {
			try {
				if (ArrayUtil.compare(arr[i], val, lc) != 0)
					continue;
				return i;
			} catch (SQLException e) {
				// an element that cannot be compared is skipped
			}
		}
		return -1;
	}

	/**Removes starting from(included) index \p fromIdx and ending at index \p toIdx(excluded).
	 */
	public void removeRange(int fromIdx, int toIdx) {
		// Never reallocates, so the capacity stays unchanged after the removal.
		int numMoved = size - toIdx;
		// The tail is shifted before the vacated slots past the new size are nulled.
		System.arraycopy(elements, toIdx, elements, fromIdx, numMoved);

		// Let gc do its work.
		int newSize = size - (toIdx - fromIdx);
		while (size != newSize) {
			elements[--size] = null;
		}
	}

	/**extracts the elements in \c [fromIdx, toIdx).
	 */
	public Object[] extractRange(int fromIdx, int toIdx) {
		int numMoved = size - toIdx;
		int resCount = toIdx - fromIdx;

		Object res[] = new Object[resCount];
		// Copies the range out before the tail overwrites it.
		System.arraycopy(this.elements, fromIdx, res, 0, resCount);

		System.arraycopy(elements, toIdx, elements, fromIdx, numMoved);
		// Let gc do its work
		int newSize = size - res.length;
		while (size != newSize) {
			elements[--size] = null;
		}

		return res;
	}

	/**Creates an array of \c ObjectArrayList.
	 *@param capacity the capacity to initialize the lists
	 *@return an array of Lists.
	 */
	public static final ObjectArrayList[] createArrays(int count, int capacity) {
		ObjectArrayList r[] = new ObjectArrayList[count];
		for (int i = 0; i < count; i++)
			r[i] = new ObjectArrayList(capacity);
		return r;
	}

	public void sort() throws SQLException {
		ArrayUtil.sort(elements, 0, size, null);
	}

	public void sortNatural() throws SQLException {
		ArrayUtil.sortNatural(elements, 0, size, null);
	}

	/**Sorts with a collator.
	 */
	public void sortWith(Object collation) throws SQLException {
		ArrayUtil.sortNatural(elements, 0, size, collation);
	}

	public void indexesOf(int[] aux, String lc) throws SQLException {
		boolean f[] = new boolean[aux.length];
		indexesOf(aux, f, lc);
	}

	public void indexesOf(int[] aux, boolean[] flags, String lc)
			throws SQLException {
		ArrayUtil.computeIndexes(elements, 0, size, aux, flags, lc);
	}

	/**Adds the object value if it is not in the set.
	 *@return whether value is added to the set.
	 */
	public boolean addIfAbsent(Object value, String lc) throws SQLException {
		// The insertion point keeps the list sorted, which later binary searches depend on.
		int idx = indexOfEquals(value, lc);
		if (idx < 0) {
			insert(-1 - idx, value);
			return true;
		}
		return false;
	}

	/**Gets index of the object.
	 */
	public int indexOfEquals(Object value, String lc) throws SQLException {
		return ArrayUtil.binarySearch(elements, 0, size, value, lc);
	}

	public int indexOfFromWith(int index, Object value, String lc)
			throws SQLException {
		return ArrayUtil.binarySearch(elements, index, size - index, value, lc);
	}

	protected void swap(int a, int b) {
		Object t = elements[a];
		elements[a] = elements[b];
		elements[b] = t;
	}

	protected int compareElements(int a, int b, String lc) throws SQLException {
		return ArrayUtil.compare(elements[a], elements[b], lc);
	}

	public int compareAt(int a, Object val, String lc) throws SQLException {
		return ArrayUtil.compare(elements[a], val, lc);
	}

	protected int compareElementsWith(int a, int b, int[] index, boolean[] dsc,
			String lc) throws SQLException {
		return ArrayUtil.compareBy(elements[a], elements[b], index, dsc, lc);
	}

	protected int compareWith(int index, Object val, int[] indexes,
			boolean[] dsc, String lc) throws SQLException {
		return ArrayUtil.compareBy(elements[index], val, indexes, dsc, lc);
	}

	@Override
	public Iterator iterator() {
		return new Itr();
	}

	private class Itr implements Iterator {
		int cursor; // index of next element to return
		int lastRet = -1; // index of last element returned; -1 if no such

		Itr() {

		}

		@Override
		public boolean hasNext() {
			// Compares with the live size, so removals made outside remove() are not detected
			// here.
			return cursor != size;
		}

		@Override
		public Object next() {
			int i = cursor;
			if (i >= size)
				throw new NoSuchElementException();
			Object[] elementData = elements;
			if (i >= elementData.length)
				throw new ConcurrentModificationException();
			cursor = i + 1;
			return elementData[lastRet = i];
		}

		@Override
		public void remove() {
			if (lastRet < 0)
				throw new IllegalStateException();
			ObjectArrayList.this.removeAt(lastRet);
			// Steps back because removeAt shifted the next element into lastRet.
			cursor = lastRet;
			lastRet = -1;
		}
	}

	/**Gets the intersection of the two lists.
	 */
	public static final ObjectArrayList intersection(ObjectArrayList a,
			ObjectArrayList b) throws SQLException {
		// Initial capacity only, for example sizes 10 and 15 give 5. The list grows as needed.
		ObjectArrayList c = new ObjectArrayList((a.size() + b.size()) / 5);
		// The copy of the smaller list (a on ties) is sorted and searched. The result follows the
		// other list's order and keeps its duplicates.
		if (a.size > b.size()) {
			ObjectArrayList b1 = new ObjectArrayList(b);
			b1.sort();
			for (int i = 0; i < a.size(); i++) {
				if (b1.indexOfEquals(a.get(i), null) >= 0) {
					c.add(a.get(i));
				}
			}
		} else {
			ObjectArrayList a1 = new ObjectArrayList(a);
			a1.sort();
			for (int i = 0; i < b.size(); i++) {
				if (a1.indexOfEquals(b.get(i), null) >= 0) {
					c.add(b.get(i));
				}
			}
		}
		return c;
	}

	/**Generates an index set with the values.
	 */
	public ObjectIntHashMap toIndexSet() {
		return ObjectIntHashMap.ofRange(elements, 0, size);
	}

	/**Reverse order.
	 */
	public void reverse() {
		int size = size();
		// An odd size leaves the middle element in place.
		int mid = size >> 1;
		int j = size - 1;
		for (int i = 0; i < mid; i++, j--) {
			Object tmp = elements[i];
			elements[i] = elements[j];
			elements[j] = tmp;
		}
	}

	/**
	 *@param collator if not used should specify as {@code null}.
	 */
	public void sortBy(Object collator) throws SQLException {
		ArrayUtil.sort(elements, 0, size, collator);
	}

	/**Searches the Object.
	 */
	public Object lookup(Object key) throws SQLException {
		return ArrayUtil.search(elements, 0, size, key);
	}

	/**Similar to the <tt>partition</tt> in quick sort, where the algorithm places the items equal to a specified val to the end of the list.<br>
	 *It is in-place replacing.
	 *@param eq compare algorithm.
	 *@param oriKey the middle value.
	 *@return the end of the head array(exclusive).
	 */
	public int partition(Comparer eq, Object oriKey) {
		// Matches are swapped with the current end and fast is stepped back, so the element
		// swapped in gets tested too. Example: [1, 2, 1, 3] with key 1 becomes [3, 2, 1, 1] and
		// returns 2. The head does not keep its order.
		int slow = 0, fast = 0;
		int end = size - 1;
		for (; fast <= end; fast++) {
			if (0 == eq.compare(elements[fast], oriKey)) {
				if (fast < end) {
					Object tmp = elements[end];
					elements[end] = elements[fast];
					elements[fast] = tmp;
				}
				slow++;
				end--;
				fast--;
			}
		}
		return end + 1;
	}

	/**<code>O(1)</code> removal.<br> 
	 *Do Not use this if the search of items by comparison asserts their indeces are unchanged.<br> 
	 *
	 *@param index the index of item to remove.
	 *@throws IndexOutOfBoundsException <code>index >= size</code> or <code>index < 0</code>
	 */
	public void removeUnordered(int index) {
		checkIndex(index);

		if (index < size - 1) {
			// Fills the hole with the last element, so element order changes.
			elements[index] = elements[size - 1];
		}
		elements[--size] = null;
	}
}
