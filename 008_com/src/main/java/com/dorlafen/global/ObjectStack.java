package com.dorlafen.global;

import java.util.Stack;

/**
 * A stack of objects that can also be read by position from the bottom, as a parser's symbol
 * stack is.
 */
public class ObjectStack extends Stack<Object> {
    private static final long serialVersionUID = 1L;

    public ObjectStack() {
    }

    public ObjectStack(int capacity) {
        ensureCapacity(capacity);
    }

    public int getSize() {
        return size();
    }
}
