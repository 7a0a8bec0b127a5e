package com.valsalia.global;

/**
 * A pool of objects found by equality, oldest first: reclaim() takes the oldest out for reuse.
 */
public class ObjectCache {
    private final java.util.LinkedList items;

    public ObjectCache(int initialCapacity) {
        items = new java.util.LinkedList();
    }

    public synchronized Object find(Object key) {
        int i = items.indexOf(key);
        return i < 0 ? null : items.get(i);
    }

    public synchronized void add(Object o) {
        items.addLast(o);
    }

    public synchronized Object reclaim() {
        return items.isEmpty() ? null : items.removeFirst();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }
}
