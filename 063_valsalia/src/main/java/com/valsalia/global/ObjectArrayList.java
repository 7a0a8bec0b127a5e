package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class ObjectArrayList extends AbstractCursorList implements Cloneable, Serializable {

	/**
	 * Only slots 0..count-1 hold elements; slots from count on are kept null by removeAt, clear
	 * and removeRange.
	 */
	protected transient Object[] elements;

	/** Constructs an empty list with an initial capacity of ten.
	 */
	public ObjectArrayList() {
		this(10);
	}

	/** Constructs an empty list with the specified initial capacity.
	 */
	public ObjectArrayList(int initialCapacity) {
		this.elements = new Object[initialCapacity];
	}

	/** Returns the index in this list of the first occurrence of the specified element, or -1 if this list does not contain this element.
	 */
	public int indexOf(Object elem) {
		for (int i = 0; i < this.count; i++) {
			// An element held as a WeakReference is compared by its referent.
			Object obj = elements[i] instanceof WeakReference ? ((WeakReference)elements[i]).get() : elements[i];

			if (ObjectUtils.equal(obj, elem)) return i;
		}

		return -1;
	}

	public int lastIndexOf(Object elem) {
		for (int i = this.count - 1; i >= 0; i--) {
			// An element held as a WeakReference is compared by its referent.
			Object obj = elements[i] instanceof WeakReference ? ((WeakReference)elements[i]).get() : elements[i];

			if (ObjectUtils.equal(obj, elem)) {
				return i;
			}
		}

		return -1;
	}

	/** Returns a shallow copy of this list.  (The elements themselves are not copied.)
	 */
	public Object clone() {
		// The copy's capacity equals count exactly, and both lists share the same element objects.
		ObjectArrayList v = new ObjectArrayList(count);
		System.arraycopy(elements, 0, v.elements, 0, count);
		v.count = this.count;
		return v;
	}

	/** Returns an array containing all of the elements in this list in the correct order
	 */
	public Object[] toArray() {
		return ArrayUtils.truncateElements(elements, this.count);
	}

	public void loadFrom(Object[] array) {
		System.arraycopy(elements, 0, array, 0, this.count);
	}

	public Object get(int index) {
		checkIndex(index);
		return elements[index];
	}

	public Object set(int index, Object value) {
		checkIndex(index);
		Object oldValue = elements[index];
		elements[index] = value;
		return oldValue;
	}

	public void add(Object e) {
		ensureCapacity(count + 1);
		elements[this.count++] = e;
	}

	public void addRange(ObjectArrayList buf, int start, int capa) {
		// capa is clipped to the elements that remain after start.
		if (capa > (buf.count - start)) capa = (buf.count - start);
		this.insertArray(this.count, buf.elements, start, capa);
	}

	public void appendAll(ObjectArrayList buf) {
		this.insertArray(this.count, buf.elements, 0, buf.count);
	}

	public void addArrayFrom(Object[] buf, int start) {
		this.insertArray(this.count, buf, start, buf.length - start);
	}

	/**
	 * index may equal count, which appends. The tail is shifted up by capa before buf is copied
	 * into the gap.
	 */
	public void insertArray(int index, Object[] buf, int start, int capa) {
		if (index > count || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		ensureCapacity(count + capa);

		// Makes room for the new element at the insertion point
		System.arraycopy(elements, index, elements, index + capa, count - index);

		// Inserts element at insertion point
		System.arraycopy(buf, start, elements, index, capa);

		count += capa;
	}

	public void insert(int index, Object e) {
		if (index > count || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		ensureCapacity(count + 1);

		// Makes room for the new element at the insertion point
		System.arraycopy(elements, index, elements, index + 1, count - index);

		// Inserts element at insertion point
		elements[index] = e;

		count++;
	}

	public Object removeAt(int index) {
		checkIndex(index);
		Object oldValue = elements[index];
		int numMoved = count - index - 1;
		if (numMoved > 0) System.arraycopy(elements, index + 1, elements, index, numMoved);
		// The vacated last slot is nulled so the list stops referencing the removed element.
		elements[--count] = null;
		return oldValue;
	}

	public boolean removeElement(Object elem) {
		int i = indexOf(elem);
		if (i < 0) {
			return false;
		} else {
			Object v = removeAt(i);
			return v != null;
		}
	}

	public void clear() {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				elements[i] = null;
			}

			count = 0;
		}
	}

	private void checkIndex(int index) {
		if (index >= count || index < 0) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
	}

	protected void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;

		if (minCapacity > oldCapacity) {
			//  grow array by 50% + 1
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}

			elements = ArrayUtils.copyElementRange(elements, 0, count, newCapacity);
		}
	}

	/** Save the state of the <tt>ObjectArrayList</tt> instance to a stream (i.e.,
	 *  serialize it).
	 */
	private synchronized void writeObject(ObjectOutputStream s) throws IOException {
		// Write out element count
		s.writeInt(this.count);

		// Write out all elements in the proper order.
		for (int i = 0; i < this.count; i++) {
			s.writeObject(elements[i]);
		}
	}

	/** Reconstitute the <tt>ObjectArrayList</tt> instance from a stream (i.e.,
	 *  deserialize it).
	 */
	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Read in size
		this.count = s.readInt();

		// Read in all elements in the proper order.
		this.elements = new Object[count];
		for (int i = 0; i < this.count; i++) {
			this.elements[i] = s.readObject();
		}
	}

	public void addAllFrom(ObjectArrayList rhs) {
		insertArray(count, rhs.elements, 0, rhs.count);
	}

	//	post: union.  Duplicates in this are removed first and no
	//	element already present is appended again.
	public void union(ObjectArrayList rhs, String transEncoding) throws SQLException {
		// Each rhs element is searched against the current count, which grows as items are
		// appended. A value repeated in rhs is therefore appended at most once.
		removeDuplicates(transEncoding);
		for (int i = 0; i < rhs.count; i++) {
			if (indexOfMatch(elements, 0, count, rhs.elements[i], transEncoding) < 0) {
				add(rhs.elements[i]);
			}
		}
	}

	//	post: INTERSECT ALL: keeps the elements of this that are in rhs, each
	//	element of rhs matching at most one of them.  DOES NOT REMOVE duplicates in original
	public void symmetricDifference(ObjectArrayList rhs, String encoding) throws SQLException {
		// Matches are appended after the original elements and the original prefix is removed at
		// the end. A matched element of rhs is taken out of rest, so it matches only once.
		int oldCount = count;
		Object[] rest = new Object[rhs.count];
		System.arraycopy(rhs.elements, 0, rest, 0, rest.length);
		for (int i = 0; i < oldCount; i++) {
			int j = indexOfMatch(rest, 0, rest.length, elements[i], encoding);
			if (j >= 0) {
				rest[j] = null;
				add(elements[i]);
			}
		}
		removeRange(0, oldCount);
	}

	//	post: keep only elements that are in rhs.  removes duplicates on this
	public void removeAllMatching(ObjectArrayList rhs, String encoding) throws SQLException {
		// The result keeps only elements found in rhs, in their deduplicated order.
		removeDuplicates(encoding); //  preserves order
		int oldCount = count;
		for (int i = 0; i < oldCount; i++) {
			if (indexOfMatch(rhs.elements, 0, rhs.count, elements[i], encoding) >= 0) {
				add(elements[i]);
			}
		}
		removeRange(0, oldCount);
	}

	public void removeAllMatchingUnsorted(ObjectArrayList rhs, String encoding) throws SQLException {
		// Compacts in place, keeping the elements not found in rhs in their original order.
		int idx = 0;
		for (int i = 0; i < count; i++) {
			if (indexOfMatch(rhs.elements, 0, rhs.count, elements[i], encoding) < 0) {
				elements[idx++] = elements[i];
			}
		}
		removeRange(idx, count);
	}

	//	post: removes duplicates on this, then drops elements that are in rhs.
	public void removeAllMatchingDistinct(ObjectArrayList rhs, String encoding) throws SQLException {
		removeDuplicates(encoding); //  preserves order
		removeAllMatchingUnsorted(rhs, encoding);
	}

	//	post: this has no duplicates; the last occurrence of each value is kept.
	private void removeDuplicates(String encoding) throws SQLException {
		int idx = 0;
		for (int i = 0; i < count; i++) {
			// An element is kept only if no equal element follows it. [a, b, a] becomes [b, a]:
			// the last occurrence survives, and order among the survivors is kept.
			if (indexOfMatch(elements, i + 1, count - i - 1, elements[i], encoding) < 0) {
				elements[idx++] = elements[i];
			}
		}

		removeRange(idx, count);
	}

	/** Linear search for an element comparing equal to val.
	 * @return found element index, not insertion
	 */
	private final static int indexOfMatch(Object[] ele, int from, int count, Object val, String encoding) throws SQLException {
		int end = from + count;
		for (int i = from; i < end; i++) {
			// A comparison that throws SQLException is passed on to the caller.
			if (ArrayUtils.compareValues(ele[i], val, encoding) == 0) {
				return i;
			}
		}

		return -1;
	}

	private void removeRange(int from, int to) {
		// The tail is moved down and the freed slots at the end are nulled. With count 5, removing
		// [1, 3) copies slots 3..4 to 1..2 and leaves count at 3.
		System.arraycopy(elements, to, elements, from, count - to);
		int newCount = count - (to - from);
		while (count != newCount) {
			elements[--count] = null;
		}
	}

	public static final ObjectArrayList[] newArrays(int width, int initialCapacity) {
		ObjectArrayList[] columnInfo = new ObjectArrayList[width];
		for (int i = 0; i < width; i++) {
			columnInfo[i] = new ObjectArrayList(initialCapacity);
		}
		return columnInfo;
	}

	/**	post: this sorted.
	 */
	public void markMatches(int[] fixed, String encoding) throws SQLException {
		// The flags array is local and is discarded; the caller sees only the reordering of the
		// elements.
		boolean[] isMatch = new boolean[fixed.length];
		markMatchesInto(fixed, isMatch, encoding);
	}

	/**	post: this sorted.
	 */
	public void markMatchesInto(int[] fixed, boolean[] isMatch, String encoding) throws SQLException {
		ArrayUtils.sortObjectsByKeysRange(elements, 0, count, fixed, isMatch, encoding);
	}

	/**	pre:  this is sorted
	 *	post: val inserted unless an equal element is already present
	 */
	public void insertSorted(Object val, String encoding) throws SQLException {
		int idx = ArrayUtils.binarySearchObjectsRange(elements, 0, count, val, encoding);
		if (idx < 0) {
			// A negative result encodes -(insertion point) - 1: -3 inserts at index 2. A
			// non-negative result means an equal element exists, and nothing is inserted.
			insert(-(idx + 1), val);
		}
	}

	//	pre:  this is sorted
	public int findIndex(Object val, String encoding) throws SQLException {
		return ArrayUtils.binarySearchObjectsRange(elements, 0, count, val, encoding);
	}
}
