package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A cache of objects found by a key that they equal and share a hash with (a block by its boxed
 * number), eldest first.
 */
public class KeyedCache {

    private final LinkedHashMap<Integer, Object> map;

    public KeyedCache(int capacity) {
        map = new LinkedHashMap<Integer, Object>(capacity);
    }

    /** The cached object equal to key, or null. */
    public Object get(Object key) {
        Object o = map.get(key.hashCode());
        return o != null && o.equals(key) ? o : null;
    }

    public void put(Object value) {
        map.put(value.hashCode(), value);
    }

    /** Removes the object equal to key (an object or its key). */
    public void remove(Object key) {
        Object o = map.get(key.hashCode());
        if (o != null && o.equals(key))
            map.remove(key.hashCode());
    }

    public void removeEldest() {
        Iterator<Integer> it = map.keySet().iterator();
        if (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /** Drops every cached object, as when the file changed under the cache. */
    public void invalidate() {
        map.clear();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
