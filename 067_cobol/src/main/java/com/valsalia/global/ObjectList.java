package com.valsalia.global;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * A growable list of objects. Rows of metadata are Object[] entries that sort() orders by
 * columns.
 */
public class ObjectList {
	private Object[] items;
	private int count;

	public ObjectList() {
		this(10);
	}

	public ObjectList(int capacity) {
		items = new Object[Math.max(capacity, 1)];
	}

	private void ensure(int size) {
		if (size > items.length)
			items = Arrays.copyOf(items, Math.max(size, items.length * 2));
	}

	public int size() {
		return count;
	}

	public Object get(int index) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException(index + " of " + count);
		return items[index];
	}

	public void add(Object value) {
		ensure(count + 1);
		items[count++] = value;
	}

	public void insert(int index, Object value) {
		ensure(count + 1);
		System.arraycopy(items, index, items, index + 1, count - index);
		items[index] = value;
		count++;
	}

	public void addAll(ObjectList other) {
		for (int i = 0; i < other.count; i++)
			add(other.items[i]);
	}

	/** Appends the array's elements from the given index on. */
	public void addAll(Object[] array, int from) {
		for (int i = from; i < array.length; i++)
			add(array[i]);
	}

	public Object remove(int index) {
		Object value = get(index);
		System.arraycopy(items, index + 1, items, index, count - index - 1);
		items[--count] = null;
		return value;
	}

	public int indexOf(Object value) {
		for (int i = 0; i < count; i++)
			if (value == null ? items[i] == null : value.equals(items[i]))
				return i;
		return -1;
	}

	public boolean contains(Object value) {
		return indexOf(value) >= 0;
	}

	public void clear() {
		Arrays.fill(items, 0, count, null);
		count = 0;
	}

	public Object[] toArray() {
		return Arrays.copyOf(items, count);
	}

	/** Copies the elements into the given array, which must be large enough. */
	public Object[] toArray(Object[] array) {
		System.arraycopy(items, 0, array, 0, count);
		return array;
	}

	public void copyInto(Object[] array) {
		toArray(array);
	}

	/**
	 * Sorts Object[] rows by the given 1-based columns; text compares under the named collation
	 * (a locale such as "en_US"; null compares case-insensitively), nulls first.
	 */
	public void sort(final int[] columns, String collation) {
		final Comparator<Object> text = textOrder(collation);
		Arrays.sort(items, 0, count, new Comparator<Object>() {
			public int compare(Object a, Object b) {
				Object[] x = (Object[]) a, y = (Object[]) b;
				for (int i = 0; i < columns.length; i++) {
					int c = compareValues(x[columns[i] - 1], y[columns[i] - 1], text);
					if (c != 0)
						return c;
				}
				return 0;
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b, Comparator<Object> text) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof String && b instanceof String)
			return text.compare(a, b);
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return text.compare(a.toString(), b.toString());
	}

	private static Comparator<Object> textOrder(String collation) {
		if (collation == null || collation.length() == 0) {
			return new Comparator<Object>() {
				public int compare(Object a, Object b) {
					return ((String) a).compareToIgnoreCase((String) b);
				}
			};
		}
		Collator collator = Collator.getInstance(Locale.forLanguageTag(collation.replace('_', '-')));
		return collator;
	}
}
