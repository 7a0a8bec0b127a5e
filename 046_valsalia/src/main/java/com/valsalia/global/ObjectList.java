package com.valsalia.global;

/**
 * A growable list of objects. set past the end grows the list, leaving null in the slots between.
 */
public class ObjectList {
    protected Object[] items;
    protected int size;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        items = new Object[Math.max(capacity, 1)];
    }

    private void ensureCapacity(int capacity) {
        if (capacity > items.length) items = java.util.Arrays.copyOf(items, Math.max(capacity, items.length * 2));
    }

    public void add(Object value) {
        ensureCapacity(size + 1);
        items[size++] = value;
    }

    public Object get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        return items[index];
    }

    public void set(int index, Object value) {
        if (index < 0) throw new IndexOutOfBoundsException("Index: " + index);
        ensureCapacity(index + 1);
        items[index] = value;
        if (index >= size) size = index + 1;
    }

    /** The first position whose item equals value, or -1. */
    public int indexOf(Object value) {
        for (int i = 0; i < size; i++) {
            if (value == null ? items[i] == null : value.equals(items[i])) return i;
        }
        return -1;
    }

    public boolean contains(Object value) {
        return indexOf(value) >= 0;
    }

    public int size() {
        return size;
    }

    /** The items in a new array of their own size. */
    public Object[] toArray() {
        return toArray(new Object[size]);
    }

    /** Copies the items into the array, which must hold at least size() of them. */
    public Object[] toArray(Object[] array) {
        System.arraycopy(items, 0, array, 0, size);
        return array;
    }
}
