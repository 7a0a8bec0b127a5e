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

    public abstract void add(Object e);

    public abstract Object set(int index, Object element);

    public abstract Object removeAt(int index);

    public abstract void clear();

    public boolean contains(Object o) {
        for (int i = 0; i < size; i++) {
            Object e = get2(i);
            if (o == null ? e == null : o.equals(e)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
