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

    /** Adds o at the end. */
    public abstract void add(Object o);

    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    /** Copies the elements in order into out, which must hold at least size slots. */
    public void copyInto(Object[] out) {
        for (int i = 0; i < size; i++)
            out[i] = get(i);
    }

    /** The elements in order, in a new array. */
    public Object[] snapshot() {
        Object[] t = new Object[size];
        copyInto(t);
        return t;
    }
}
