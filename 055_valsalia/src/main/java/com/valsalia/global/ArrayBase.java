package com.valsalia.global;

/**
 * Base of the growable lists: holds the element count.
 */
public abstract class ArrayBase {
    protected int size;

    public int size() {
        return size;
    }

    public abstract Object get(int index);

    public abstract void add(Object value);

    public abstract int indexOf(Object value);

    public boolean contains(Object value) {
        return indexOf(value) >= 0;
    }
}
