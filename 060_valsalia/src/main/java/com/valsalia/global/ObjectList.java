package com.valsalia.global;

/**
 * A list of objects that also serves as a stack (push, pop) and whose take removes and returns an
 * element. indexOf asks each element whether it equals the value, so an element may match a key.
 */
public class ObjectList extends RecordList {
    public ObjectList() {
        super(10);
    }

    public void push(Object value) {
        add(value);
    }

    /** The last element, removed; null when empty. */
    public Object pop() {
        return length == 0 ? null : remove(length - 1);
    }

    public Object take(int index) {
        return remove(index);
    }

    public int indexOf(Object value) {
        for (int i = 0; i < length; i++) {
            if (items[i] == value || (items[i] != null && items[i].equals(value))) {
                return i;
            }
        }
        return -1;
    }
}
