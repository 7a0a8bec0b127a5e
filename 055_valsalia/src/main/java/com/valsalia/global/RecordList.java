package com.valsalia.global;

/**
 * Object list that is also used as a stack (push, pop) and a queue (add, removeFirst).
 */
public class RecordList extends ObjectArrayList {
    public void push(Object value) {
        add(value);
    }

    /** Removes and returns the last element, or null when the list is empty. */
    public Object pop() {
        return size == 0 ? null : removeAt(size - 1);
    }

    /** Removes and returns the first element, or null when the list is empty. */
    public Object removeFirst() {
        return size == 0 ? null : removeAt(0);
    }
}
