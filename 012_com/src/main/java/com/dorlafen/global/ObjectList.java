package com.dorlafen.global;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * An IndexedList over a growable array of objects, the list that the maps, names, JSON nodes and
 * the SQL layer hand around.
 */
public class ObjectList extends IndexedList implements ValueHolder, Serializable {
	private Object[] items;

	public ObjectList() {
		this(10);
	}

	public ObjectList(int capacity) {
		items = new Object[Math.max(capacity, 1)];
	}

	/**
	 * A list holding the same objects as the given one, or an empty list for null.
	 */
	public ObjectList(ObjectList other) {
		this(other == null ? 10 : other.count);
		if (other != null) {
			System.arraycopy(other.items, 0, items, 0, other.count);
			count = other.count;
		}
	}

	/**
	 * A list holding the objects of the collection, in its order.
	 */
	public ObjectList(Collection<?> objects) {
		this(objects.size());
		for (Object o : objects) {
			add(o);
		}
	}

	private void ensureCapacity(int size) {
		if (size > items.length) {
			Object[] bigger = new Object[Math.max(size, items.length * 2)];
			System.arraycopy(items, 0, bigger, 0, count);
			items = bigger;
		}
	}

	private void checkIndex(int i, int limit) {
		if (i < 0 || i >= limit) {
			throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + count);
		}
	}

	/**
	 * Appends count objects of the source list, from its index start.
	 */
	public void addRange(ObjectList source, int start, int count) {
		ensureCapacity(this.count + count);
		System.arraycopy(source.items, start, items, this.count, count);
		this.count += count;
	}

	/**
	 * The objects in order (a snapshot of the list).
	 */
	public Iterator<Object> iterator() {
		return Arrays.asList(toArray()).iterator();
	}

	@Override
	public Object[] toArray() {
		Object[] result = new Object[count];
		System.arraycopy(items, 0, result, 0, count);
		return result;
	}

	@Override
	public void copyInto(Object[] objects) {
		System.arraycopy(items, 0, objects, 0, count);
	}

	@Override
	public void add(Object value) {
		ensureCapacity(count + 1);
		items[count++] = value;
	}

	@Override
	public void clear() {
		for (int i = 0; i < count; i++) {
			items[i] = null;
		}
		count = 0;
	}

	@Override
	public Object getAt(int i) {
		checkIndex(i, count);
		return items[i];
	}

	@Override
	public Object replaceAt(int i, Object o) {
		checkIndex(i, count);
		Object old = items[i];
		items[i] = o;
		return old;
	}

	@Override
	public void setAt(int i, Object value) {
		checkIndex(i, count);
		items[i] = value;
	}

	@Override
	public void insertAt(int i, Object object) {
		checkIndex(i, count + 1);
		ensureCapacity(count + 1);
		System.arraycopy(items, i, items, i + 1, count - i);
		items[i] = object;
		count++;
	}

	@Override
	public Object fetchAt(int i) {
		checkIndex(i, count);
		Object old = items[i];
		System.arraycopy(items, i + 1, items, i, count - i - 1);
		items[--count] = null;
		return old;
	}

	@Override
	public void removeAt(int i) {
		fetchAt(i);
	}

	@Override
	public boolean removeObject(Object o) {
		int i = indexOf(o);
		if (i < 0) {
			return false;
		}
		removeAt(i);
		return true;
	}

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < count; i++) {
			if (o == null ? items[i] == null : o.equals(items[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = count - 1; i >= 0; i--) {
			if (o == null ? items[i] == null : o.equals(items[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A new list with the same objects.
	 */
	@Override
	public Object clone() {
		return new ObjectList(this);
	}

	/**
	 * A new list whose objects are copied through Equality.deepCopy.
	 */
	@Override
	public Object getValue() {
		ObjectList copy = new ObjectList(count);
		for (int i = 0; i < count; i++) {
			copy.add(Equality.deepCopy(items[i]));
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				b.append(", ");
			}
			b.append(items[i]);
		}
		return b.append(']').toString();
	}
}
