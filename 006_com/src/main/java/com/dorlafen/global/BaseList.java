package com.dorlafen.global;

/**
 * An ordered list of objects, reached by position. Subclasses keep the elements and count them in
 * count.
 */
public abstract class BaseList implements Cloneable {
	protected int count;

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public abstract Object get(int index);

	public abstract Object set(int index, Object element);

	public abstract void insertAt(int index, Object element);

	public abstract Object removeAt(int index);

	public abstract int indexOf(Object element);

	public abstract void clear();

	public abstract Object[] toArray();

	public void add(Object element) {
		insertAt(size(), element);
	}

	public void addLast(Object element) {
		insertAt(size(), element);
	}

	public boolean contains(Object element) {
		return indexOf(element) >= 0;
	}
}
