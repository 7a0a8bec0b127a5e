package com.valsalia.global;

/**
 * Index pages by number, oldest first, so the oldest can be evicted; a page's number is its
 * IntBox value.
 */
public class LruCache {
    private final java.util.LinkedHashMap map;

    public LruCache(int capacity) {
        map = new java.util.LinkedHashMap(capacity, 0.75f, true);
    }

    public synchronized Object get(Integer key) {
        return map.get(key);
    }

    public synchronized void add(IntBox node) {
        map.put(Integer.valueOf(node.value), node);
    }

    public synchronized void remove(IntBox node) {
        map.remove(Integer.valueOf(node.value));
    }

    public synchronized void remove(Integer key) {
        map.remove(key);
    }

    public synchronized void evictOldest() {
        java.util.Iterator it = map.keySet().iterator();
        if (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }
}
