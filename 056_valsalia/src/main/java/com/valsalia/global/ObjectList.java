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
}
