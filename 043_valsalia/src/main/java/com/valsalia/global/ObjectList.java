package com.valsalia.global;

import java.util.ArrayList;

/**
 * A growable list of objects.
 */
public class ObjectList extends ArrayList<Object> {

    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }
}
