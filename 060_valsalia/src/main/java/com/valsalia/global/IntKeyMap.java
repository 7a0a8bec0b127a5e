package com.valsalia.global;

import java.util.LinkedHashMap;

/**
 * Objects under int keys, in insertion order; evict removes and returns the oldest.
 */
public class IntKeyMap {
    private final LinkedHashMap map;

    public IntKeyMap() {
        this(16);
    }

    public IntKeyMap(int capacity) {
        map = new LinkedHashMap(capacity);
    }

    public Object get(int key) {
        return map.get(Integer.valueOf(key));
    }

    public Object put(int key, Object value) {
        return map.put(Integer.valueOf(key), value);
    }

    public Object remove(int key) {
        return map.remove(Integer.valueOf(key));
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** Removes the oldest entry and returns its value; null when empty. */
    public Object evict() {
        java.util.Iterator it = map.values().iterator();
        if (!it.hasNext()) {
            return null;
        }
        Object value = it.next();
        it.remove();
        return value;
    }
}
