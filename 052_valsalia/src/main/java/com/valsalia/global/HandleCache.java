package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Objects kept by an int key, written from its caller (AbstractTable's lock handles by record
 * number): get, put, remove, the count, and the keys and values listed in the same order. Callers
 * synchronize on it themselves.
 */
public class HandleCache {
    private final LinkedHashMap map;

    public HandleCache(int capacity) {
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

    public int[] keys() {
        int[] r = new int[map.size()];
        Iterator it = map.keySet().iterator();
        for (int i = 0; it.hasNext(); i++) {
            r[i] = ((Integer) it.next()).intValue();
        }
        return r;
    }

    public Object[] values() {
        return map.values().toArray();
    }
}
