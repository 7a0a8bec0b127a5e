package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * An int-keyed object map kept in insertion order, as an index file caches its B-tree nodes by
 * page: shrink drops the older half when the cache is full. Written from IndexFile.
 */
public class IntObjectMap {
    private final LinkedHashMap<Integer, Object> map;

    public IntObjectMap(int capacity) {
        map = new LinkedHashMap<Integer, Object>(capacity);
    }

    public Object get(int key) {
        return map.get(key);
    }

    public void put(int key, Object value) {
        map.put(key, value);
    }

    public Object remove(int key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** Drops the older half of the entries. */
    public void shrink() {
        int drop = map.size() / 2;
        Iterator<Integer> it = map.keySet().iterator();
        while (drop-- > 0 && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
