package com.valsalia.global;

/**
 * The element count that the growable lists keep.
 */
public abstract class RowCache {

    protected int size;

    public int size() {
        return size;
    }

    /**
     * The element count, under the name most list callers use.
     */
    public int elements() {
        return size;
    }

    public abstract Object get2(int index);

    public Object get(int index) {
        return get2(index);
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
