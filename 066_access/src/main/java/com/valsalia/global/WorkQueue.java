package com.valsalia.global;

import java.util.ArrayDeque;

/**
 * The nodes still to visit in a walk over an expression tree, taken last in first out.
 */
public class WorkQueue {
    private final ArrayDeque<Object> items = new ArrayDeque<>();

    public void push(Object item) {
        items.push(item);
    }

    public Object pop() {
        return items.pop();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
