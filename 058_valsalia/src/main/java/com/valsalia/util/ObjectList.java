/*
 * Abstract list of objects whose subclasses keep the element count in count and share static array
 * helpers for copying, clearing and inserting. A mark cursor, separate from the elements, is set
 * to size() by mark(), moved by advanceMark and read through getMarked. createList gives the
 * linked form when no capacity is given and ObjectArrayList when one is.
 */
package com.valsalia.util;

public abstract class ObjectList {
	protected transient int count;

	/**
	 * Cursor position; -1 and size() are the out-of-range resting places that advanceMark clamps
	 * to.
	 */
	private transient int mark = -1;

	public abstract void insert(int index, Object element);

	public abstract boolean append(Object element);

	public abstract void clear();

	public static final void clearRange(Object[] objs, int count) {
		for (int i = 0; i < count; i++) {
			objs[i] = null;
		}
	}

	public abstract Object clone();

	public final boolean contains(Object obj) {
		return indexOf(obj) >= 0;
	}

	public abstract void copyTo(Object[] target);

	public static final Object[] copyOf(Object[] oldArray) {
		return copyArray(oldArray, oldArray.length, oldArray.length);
	}

	public static final Object[] copyPrefix(Object[] oldArray, int elementCount) {
		return copyArray(oldArray, elementCount, elementCount);
	}

	/**
	 * Copies the first elementCount references into a new array of newLength; a newLength below
	 * elementCount makes System.arraycopy throw.
	 */
	public static final Object[] copyArray(Object[] oldArray, int elementCount, int newLength) {
		Object[] result = new Object[newLength];
		System.arraycopy(oldArray, 0, result, 0, elementCount);
		return result;
	}

	public abstract Object get(int index);

	public static final ObjectList createList() {
		return new LinkedObjectList();
	}

	public static final ObjectList createList(int initialCapacity) {
		return new ObjectArrayList(initialCapacity);
	}

	/**
	 * Passes mark to get, so with ObjectArrayList it needs mark in [0, size()). Right after mark()
	 * it equals size(), so advanceMark(-1) is needed to reach the last element.
	 */
	public Object getMarked() {
		return get(this.mark);
	}

	public void mark() {
		this.mark = size();
	}

	public void clearMark() {
		this.mark = -1;
	}

	public abstract int indexOf(Object element);

	/**
	 * objs must have room for count + 1 entries; items from idx move right one slot and the new
	 * count is returned.
	 */
	protected static final int insertAt(Object[] objs, int count, Object element, int idx) {
		System.arraycopy(objs, idx, objs, idx + 1, count - idx);
		objs[idx] = element;
		return count + 1;
	}

	public abstract int lastIndexOf(Object element);

	public abstract Object removeAt(int index);

	public abstract boolean remove(Object element);

	public abstract Object set(int index, Object element);

	/**
	 * Example: with size 3, mark() sets 3, advanceMark(-1) gives 2 and returns true, then
	 * advanceMark(-5) clamps to -1 and returns false.
	 */
	public boolean advanceMark(int count) {
		this.mark += count;
		if ((this.mark >= 0) && (this.mark < size())) {
			return true;
		}
		if (this.mark < 0) {
			this.mark = -1;
		} else {
			this.mark = size();
		}
		return false;
	}

	public abstract Object[] toArray();

	public final int size() {
		return this.count;
	}

}
