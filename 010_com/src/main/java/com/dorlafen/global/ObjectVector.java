package com.dorlafen.global;

/**
 * A list of objects that gives its length as size().
 */
public class ObjectVector extends ObjectArrayList {
    public ObjectVector() {
        super();
    }

    public int size() {
        return getSize();
    }
}
