package com.valsalia.global;

import java.util.ArrayList;

/**
 * A growable list of objects in the order they were added.
 */
public class ObjectList extends ArrayList<Object> {

    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }

    /** Removes and returns the last object, so the list serves as a stack. */
    public Object removeLast() {
        return remove(size() - 1);
    }
}
