package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Map in least-recently-used order; recycle takes out the least recently used value for reuse.
 */
public class ObjectCache {

    private final LinkedHashMap<Object, Object> map;

    public ObjectCache(int initialCapacity) {
        map = new LinkedHashMap<Object, Object>(initialCapacity, 0.75f, true);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** Removes and returns the least recently used value, or null when empty. */
    public Object recycle() {
        Iterator<Object> it = map.values().iterator();
        if (!it.hasNext())
            return null;
        Object v = it.next();
        it.remove();
        return v;
    }
}
