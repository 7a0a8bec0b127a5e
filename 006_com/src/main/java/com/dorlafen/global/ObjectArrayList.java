package com.dorlafen.global;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * A growable array of objects. Metadata results keep one Object[] row per element, which sortBy
 * and decodeColumns work on.
 */
public class ObjectArrayList extends BaseList implements IndexedList, Serializable {
	private static final long serialVersionUID = 1L;

	protected Object[] items;
	protected int size;

	public ObjectArrayList() {
		this(10);
	}

	public ObjectArrayList(int capacity) {
		items = new Object[capacity < 1 ? 1 : capacity];
	}

	/**
	 * count lists of the given capacity each.
	 */
	public static ObjectArrayList[] createArray(int count, int capacity) {
		ObjectArrayList[] lists = new ObjectArrayList[count];
		for (int i = 0; i < count; i++) {
			lists[i] = new ObjectArrayList(capacity);
		}
		return lists;
	}

	public int size() {
		return size;
	}

	public void ensureCapacity(int capacity) {
		if (capacity > items.length) {
			Object[] grown = new Object[Math.max(capacity, items.length * 2)];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
	}

	private void checkIndex(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
	}

	public Object get(int index) {
		checkIndex(index);
		return items[index];
	}

	public Object set(int index, Object element) {
		checkIndex(index);
		Object old = items[index];
		items[index] = element;
		return old;
	}

	public void add(Object element) {
		ensureCapacity(size + 1);
		items[size++] = element;
	}

	public void addAll(ObjectArrayList other) {
		addRange(other, 0, other.size);
	}

	public void addAll(Object[] elements) {
		addAll(elements, 0);
	}

	/**
	 * Appends the elements from the given offset on.
	 */
	public void addAll(Object[] elements, int offset) {
		if (elements != null) {
			ensureCapacity(size + elements.length - offset);
			for (int i = offset; i < elements.length; i++) {
				items[size++] = elements[i];
			}
		}
	}

	/**
	 * Appends length elements of other, starting at offset.
	 */
	public void addRange(ObjectArrayList other, int offset, int length) {
		ensureCapacity(size + length);
		System.arraycopy(other.items, offset, items, size, length);
		size += length;
	}

	public void insertAt(int index, Object element) {
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		ensureCapacity(size + 1);
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = element;
		size++;
	}

	public void insertAll(int index, ObjectArrayList other) {
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		int n = other.size;
		ensureCapacity(size + n);
		System.arraycopy(items, index, items, index + n, size - index);
		System.arraycopy(other.items, 0, items, index, n);
		size += n;
	}

	public Object removeAt(int index) {
		checkIndex(index);
		Object old = items[index];
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
		return old;
	}

	/** Removes the element at index and returns it, as removeAt does. */
	public Object remove(int index) {
		return removeAt(index);
	}

	/**
	 * Removes the first element equal to the given one; false when there is none.
	 */
	public boolean remove(Object element) {
		int index = indexOf(element);
		if (index < 0) {
			return false;
		}
		removeAt(index);
		return true;
	}

	/**
	 * Removes the elements from (inclusive) to to (exclusive).
	 */
	public void removeRange(int from, int to) {
		if (from < 0 || to > size || from > to) {
			throw new IndexOutOfBoundsException("Range: " + from + ".." + to + ", Size: " + size);
		}
		System.arraycopy(items, to, items, from, size - to);
		for (int i = size - (to - from); i < size; i++) {
			items[i] = null;
		}
		size -= to - from;
	}

	public void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		size = 0;
	}

	public int indexOf(Object element) {
		for (int i = 0; i < size; i++) {
			if (Equality.matches(items[i], element, false)) {
				return i;
			}
		}
		return -1;
	}

	public Object[] toArray() {
		Object[] result = new Object[size];
		System.arraycopy(items, 0, result, 0, size);
		return result;
	}

	/**
	 * Fills the given array when it is large enough, else a new one of its component type.
	 */
	public Object[] toArray(Object[] array) {
		if (array.length < size) {
			array = (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size);
		}
		System.arraycopy(items, 0, array, 0, size);
		return array;
	}

	public void copyInto(Object[] array) {
		System.arraycopy(items, 0, array, 0, size);
	}

	public Object clone() {
		ObjectArrayList copy;
		try {
			copy = (ObjectArrayList) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		copy.items = items.clone();
		return copy;
	}

	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ObjectArrayList)) {
			return false;
		}
		ObjectArrayList list = (ObjectArrayList) other;
		if (list.size != size) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			if (!Equality.matches(items[i], list.items[i], false)) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		int hash = 1;
		for (int i = 0; i < size; i++) {
			hash = 31 * hash + (items[i] == null ? 0 : items[i].hashCode());
		}
		return hash;
	}

	/**
	 * Turns the byte[] values in the given columns of every Object[] row into text of the given
	 * encoding.
	 */
	public void decodeColumns(int[] columns, String encoding) {
		for (int i = 0; i < size; i++) {
			Object[] row = (Object[]) items[i];
			for (int j = 0; j < columns.length; j++) {
				if (columns[j] < row.length && row[columns[j]] instanceof byte[]) {
					row[columns[j]] = decode((byte[]) row[columns[j]], encoding);
				}
			}
		}
	}

	/**
	 * Sorts the Object[] rows by the given columns, in order. Nulls come first, numbers compare by
	 * value, byte[] values as text of the given encoding, anything else by its text. The sort is
	 * stable.
	 */
	public void sortBy(final int[] columns, final String encoding) {
		Object[] rows = toArray();
		java.util.Arrays.sort(rows, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				Object[] r1 = (Object[]) a;
				Object[] r2 = (Object[]) b;
				for (int i = 0; i < columns.length; i++) {
					int c = compareValues(r1[columns[i]], r2[columns[i]], encoding);
					if (c != 0) {
						return c;
					}
				}
				return 0;
			}
		});
		System.arraycopy(rows, 0, items, 0, size);
	}

	private static String decode(byte[] bytes, String encoding) {
		try {
			return encoding == null ? new String(bytes, "ISO-8859-1") : new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}

	public static int compareValues(Object v1, Object v2, String encoding) {
		if (v1 == v2) {
			return 0;
		}
		if (v1 == null) {
			return -1;
		}
		if (v2 == null) {
			return 1;
		}
		if (v1 instanceof Long && v2 instanceof Long) {
			return ((Long) v1).compareTo((Long) v2);
		}
		if (v1 instanceof Number && v2 instanceof Number) {
			return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
		}
		String s1 = v1 instanceof byte[] ? decode((byte[]) v1, encoding) : v1.toString();
		String s2 = v2 instanceof byte[] ? decode((byte[]) v2, encoding) : v2.toString();
		return s1.compareTo(s2);
	}
}
