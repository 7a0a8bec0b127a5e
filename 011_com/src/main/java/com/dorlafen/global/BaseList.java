package com.dorlafen.global;

/**
 * Base of the array lists: the count of elements held and positional reads.
 */
public abstract class BaseList {
    protected int elementCount;

    public int size() {
        return elementCount;
    }

    public boolean isEmpty() {
        return elementCount == 0;
    }

    public abstract Object getChecked(int pos);

    public Object get(int pos) {
        return getChecked(pos);
    }
}
