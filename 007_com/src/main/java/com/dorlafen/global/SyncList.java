package com.dorlafen.global;

/** A list shared by threads. */
public class SyncList {
    private final ExprList items = new ExprList();

    public synchronized void add(Object o) {
        items.add(o);
    }

    public synchronized boolean remove(Object o) {
        return items.remove(o);
    }

    public synchronized Object get(int i) {
        return items.get(i);
    }

    public synchronized Object itemAt(int i) {
        return items.get(i);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }
}
