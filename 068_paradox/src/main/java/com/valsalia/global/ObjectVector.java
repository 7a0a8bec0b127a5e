package com.valsalia.global;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A growable list of objects; rows of metadata are Object[] entries of it.
 */
public class ObjectVector implements ObjectList {
	private final ArrayList<Object> items;

	public ObjectVector() {
		items = new ArrayList<Object>();
	}

	public ObjectVector(int capacity) {
		items = new ArrayList<Object>(Math.max(capacity, 0));
	}

	@Override
	public void add(Object o) {
		items.add(o);
	}

	public void addAll(ObjectVector other) {
		items.addAll(other.items);
	}

	/** Drops the null elements. */
	public void compact() {
		items.removeIf(o -> o == null);
		items.trimToSize();
	}

	public void add(int index, Object o) {
		items.add(index, o);
	}

	/** Appends source's elements from start up to end. */
	public void addRange(ObjectVector source, int start, int end) {
		for (int i = start; i < end; i++)
			items.add(source.get(i));
	}

	/** Appends count elements of source, from sourceStart, at position start. */
	public void copyFrom(int start, Object[] source, int sourceStart, int count) {
		for (int i = 0; i < count; i++)
			items.add(start + i, source[sourceStart + i]);
	}

	@Override
	public Object get(int index) {
		return items.get(index);
	}

	public Object elementAt(int index) {
		return items.get(index);
	}

	public Object remove(int index) {
		return items.remove(index);
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	@Override
	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	public Object[] toArray() {
		return items.toArray();
	}

	@Override
	public void fillArray(Object[] target) {
		for (int i = 0; i < items.size(); i++)
			target[i] = items.get(i);
	}

	/**
	 * Sorts Object[] rows by the given columns, nulls first; text compares without case, as the
	 * names of tables and columns do. The rows' charset doesn't change the order.
	 */
	public void sort(int[] columns, String encoding) {
		items.sort(new Comparator<Object>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(Object o1, Object o2) {
				Object[] r1 = (Object[]) o1, r2 = (Object[]) o2;
				for (int c : columns) {
					Object a = r1[c], b = r2[c];
					int d;
					if (a == null || b == null)
						d = a == null ? (b == null ? 0 : -1) : 1;
					else if (a instanceof String)
						d = ((String) a).compareToIgnoreCase((String) b);
					else
						d = ((Comparable) a).compareTo(b);
					if (d != 0)
						return d;
				}
				return 0;
			}
		});
	}
}
