package com.dorlafen.global;

/**
 * Growable list of objects, read by index.
 */
public class ObjectList extends java.util.ArrayList<Object> {

    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }
}
