package com.dorlafen.global;

import java.util.ArrayDeque;

/**
 * First in, first out. Callers synchronize on the queue, as the thread pool does while it waits.
 */
public class ObjectQueue {
    private final ArrayDeque<Object> items = new ArrayDeque<>();

    public void enqueue(Object item) {
        items.addLast(item);
    }

    /** The oldest item, or null when empty. */
    public Object dequeue() {
        return items.pollFirst();
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
