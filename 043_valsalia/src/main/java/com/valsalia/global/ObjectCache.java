package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A cache of objects that are their own keys (found through equals and hashCode), least recently
 * used first. The capacity is only the initial size; callers bound it themselves and recycle the
 * eldest entry.
 */
public class ObjectCache {

    private final LinkedHashMap<Object, Object> map;

    public ObjectCache(int capacity) {
        map = new LinkedHashMap<Object, Object>(capacity, 0.75f, true);
    }

    /** The cached object equal to key, or null. */
    public Object get(Object key) {
        return map.get(key);
    }

    public void put(Object value) {
        map.put(value, value);
    }

    /** Removes and returns the least recently used object, or null when empty. */
    public Object removeEldest() {
        Iterator<Object> it = map.keySet().iterator();
        if (!it.hasNext())
            return null;
        return map.remove(it.next());
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
