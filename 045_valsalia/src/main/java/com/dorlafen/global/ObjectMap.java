package com.dorlafen.global;

/**
 * Map of objects, mostly keyed by int option or row numbers.
 */
public class ObjectMap extends java.util.HashMap<Object, Object> {

    public ObjectMap() {
    }

    public ObjectMap(int capacity) {
        super(capacity);
    }
}
