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

    public abstract Object getElement(int index);

    public Object get(int index) {
        return getElement(index);
    }

    /**
     * The element at index, by its older name.
     */
    public Object elementAt(int index) {
        return getElement(index);
    }

    public abstract void add(Object element);

    public abstract void deleteAt(int index);

    public abstract void insert(int index, Object element);

    /** Replaces the item at index. */
    public void set(int index, Object element) {
        deleteAt(index);
        insert(index, element);
    }
}
