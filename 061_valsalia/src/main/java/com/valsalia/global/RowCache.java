package com.valsalia.global;

/**
 * The element count that the growable lists keep.
 */
public abstract class RowCache {

    protected int size;

    public int size() {
        return size;
    }

    public abstract Object get2(int index);

    public boolean isEmpty() {
        return size == 0;
    }
}
