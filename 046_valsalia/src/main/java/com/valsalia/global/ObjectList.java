package com.valsalia.global;

/**
 * A growable list of objects.
 */
public class ObjectList {
    protected Object[] items;
    protected int size;

    public ObjectList(int capacity) {
        items = new Object[Math.max(capacity, 1)];
    }

    public void add(Object value) {
        if (size == items.length) items = java.util.Arrays.copyOf(items, size * 2);
        items[size++] = value;
    }

    public int size() {
        return size;
    }

    /** Copies the items into the array, which must hold at least size() of them. */
    public Object[] toArray(Object[] array) {
        System.arraycopy(items, 0, array, 0, size);
        return array;
    }
}
