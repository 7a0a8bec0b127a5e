package com.valsalia.collect;

/**
 * An object list whose lookups ask the elements themselves (element.equals(key)), so an element
 * can be found by a key of another type, such as a node by its name.
 */
public class ArrayObjectList extends ObjectList {
    public ArrayObjectList() {
        super();
    }

    public ArrayObjectList(int capacity) {
        super(capacity);
    }

    public int indexOf(Object key) {
        for (int i = 0; i < count; i++)
            if (key == null ? elements[i] == null : elements[i] != null && elements[i].equals(key))
                return i;
        return -1;
    }

    public void push(Object element) {
        add(element);
    }

    public boolean remove(Object element) {
        return removeElement(element);
    }

    /** Drops the oldest elements until at most size are left. */
    public void shrink(int size) {
        if (count > size)
            removeRange(0, count - size);
    }
}
