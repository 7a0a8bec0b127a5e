package com.dorlafen.global;

/** A stack of objects kept for reuse. */
public class ObjectStack {
    private final ExprList items = new ExprList();

    public synchronized void add(Object o) {
        items.add(o);
    }

    public synchronized Object pop() {
        return items.size() == 0 ? null : items.removeLast();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }
}
