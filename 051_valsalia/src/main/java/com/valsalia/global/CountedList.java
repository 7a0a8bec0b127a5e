package com.valsalia.global;

/**
 * A list that keeps its element count in size.
 */
public abstract class CountedList {

    protected transient int size;

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public abstract Object get(int index);

    public abstract int indexOf(Object o);
}
