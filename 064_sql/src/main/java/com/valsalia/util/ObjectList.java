package com.valsalia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A growable list of objects; rows of a result are Object[] and can be sorted by their columns.
 */
public class ObjectList {
	private final ArrayList<Object> items;

	public ObjectList() {
		items = new ArrayList<Object>();
	}

	public ObjectList(int capacity) {
		items = new ArrayList<Object>(Math.max(capacity, 0));
	}

	public int size() {
		return items.size();
	}

	public Object get(int i) {
		return items.get(i);
	}

	public void add(Object o) {
		items.add(o);
	}

	public void insert(int i, Object o) {
		items.add(i, o);
	}

	/** Removes and returns the element at i. */
	public Object remove(int i) {
		return items.remove(i);
	}

	public Object removeAt(int i) {
		return items.remove(i);
	}

	public boolean remove(Object o) {
		return items.remove(o);
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	public int indexOf(Object o) {
		return items.indexOf(o);
	}

	public void clear() {
		items.clear();
	}

	/** Appends count elements of list from from. */
	public void addRange(ObjectList list, int from, int count) {
		for (int i = 0; i < count; i++) {
			items.add(list.get(from + i));
		}
	}

	/** Inserts count elements of src from offset at position at. */
	public void insertAll(int at, Object[] src, int offset, int count) {
		for (int i = 0; i < count; i++) {
			items.add(at + i, src[offset + i]);
		}
	}

	public Object[] toArray() {
		return items.toArray();
	}

	/** Copies the elements into target, which must be large enough. */
	public void copyInto(Object[] target) {
		for (int i = 0; i < items.size(); i++) {
			target[i] = items.get(i);
		}
	}

	/**
	 * Sorts rows (Object[]) by the given columns in turn, nulls first. Strings compare by the
	 * collation rule when one is given ("nocase" ignores case), else as they are.
	 */
	public void sort(final int[] columns, final String rule) {
		Collections.sort(items, new Comparator<Object>() {
			public int compare(Object a, Object b) {
				Object[] x = (Object[]) a;
				Object[] y = (Object[]) b;
				for (int i = 0; i < columns.length; i++) {
					int c = compareValues(x[columns[i]], y[columns[i]], rule);
					if (c != 0) {
						return c;
					}
				}
				return 0;
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compareValues(Object a, Object b, String rule) {
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		if (a instanceof String && b instanceof String && rule != null && rule.equalsIgnoreCase("nocase")) {
			return ((String) a).compareToIgnoreCase((String) b);
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}
}
