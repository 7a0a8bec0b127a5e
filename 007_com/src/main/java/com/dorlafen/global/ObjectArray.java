package com.dorlafen.global;

/** An array of objects decoded from bytes. */
public class ObjectArray extends ExprList {
    public ObjectArray() {
    }

    public ObjectArray(Object[] items) {
        super(items);
    }
}
