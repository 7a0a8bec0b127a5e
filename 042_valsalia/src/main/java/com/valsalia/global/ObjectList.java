package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of objects.
 */
public class ObjectList extends AbstractObjectList {
	private Object[] items;
	private int count;

	public ObjectList() {
		this(10);
	}

	public ObjectList(int capacity) {
		items = new Object[Math.max(capacity, 1)];
	}

	/** count lists, each made with the given capacity. */
	public static ObjectList[] newArray(int count, int capacity) {
		ObjectList[] lists = new ObjectList[count];
		for (int i = 0; i < count; i++)
			lists[i] = new ObjectList(capacity);
		return lists;
	}

	public int size() {
		return count;
	}

	public Object get(int index) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index);
		return items[index];
	}

	public Object elementAt(int index) {
		return get(index);
	}

	public void add(Object value) {
		if (count == items.length)
			items = Arrays.copyOf(items, count * 2);
		items[count++] = value;
	}

	public void addAll(ObjectList other) {
		for (int i = 0; i < other.count; i++)
			add(other.items[i]);
	}

	/** Removes the element at index and returns it. */
	public Object remove(int index) {
		Object removed = get(index);
		System.arraycopy(items, index + 1, items, index, count - index - 1);
		items[--count] = null;
		return removed;
	}

	/** Removes the first element equal to value; false when none is. */
	public boolean remove(Object value) {
		for (int i = 0; i < count; i++)
			if (value == null ? items[i] == null : value.equals(items[i])) {
				remove(i);
				return true;
			}
		return false;
	}

	public void clear() {
		Arrays.fill(items, 0, count, null);
		count = 0;
	}

	public Object[] toArray() {
		return Arrays.copyOf(items, count);
	}
}
