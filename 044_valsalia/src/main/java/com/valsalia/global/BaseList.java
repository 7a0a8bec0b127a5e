package com.valsalia.global;

/**
 * Base of the positional object lists: the element count and the members every list kind is
 * reached through. Elements are returned as stored; a list holding WeakReference wrappers leaves
 * their unwrapping to its reader.
 */
public abstract class BaseList {
    protected int size;

    public int size() {
        return size;
    }

    /** The element count, as the parser actions name it. */
    public int elements() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public abstract Object get(int index);

    public Object getRaw(int index) {
        return get(index);
    }

    public Object elementAt(int index) {
        return get(index);
    }

    public abstract void add(Object element);

    public abstract Object set(int index, Object element);

    public abstract Object remove(int index);

    public Object[] toArray() {
        Object[] array = new Object[size];
        copyInto(array);
        return array;
    }

    public abstract int indexOf(Object elem);

    public abstract void clear();

    public boolean contains(Object elem) {
        return indexOf(elem) >= 0;
    }

    /** Copies the elements into target, which must have at least size slots. */
    public void copyInto(Object[] target) {
        for (int i = 0; i < size; i++) {
            target[i] = get(i);
        }
    }
}
