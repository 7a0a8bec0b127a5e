package com.valsalia.global;

/**
 * Base of the growable lists: keeps the element count apart from the capacity that each subclass
 * holds in its own array.
 */
public abstract class AbstractArrayList {
    protected transient int size;

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public abstract Object get2(int i);

    public Object get(int i) {
        return get2(i);
    }

    /**
     * The element at i, by its older name.
     */
    public Object elementAt(int i) {
        return get2(i);
    }

    public abstract void add(Object obj);

    public abstract void deleteAt(int i);

    public abstract void insert(int i, Object obj);

    /** Replaces the item at i. */
    public void set(int i, Object obj) {
        deleteAt(i);
        insert(i, obj);
    }
}
