package com.dorlafen.global;

import java.util.HashMap;

/**
 * A hash map from objects to objects.
 */
public class ObjectMap extends HashMap<Object, Object> {
    private static final long serialVersionUID = 1L;

    public ObjectMap() {
    }

    public ObjectMap(int capacity) {
        super(capacity);
    }

    /** The values, in no particular order, as a new array. */
    public Object[] toValueArray() {
        return values().toArray();
    }
}
