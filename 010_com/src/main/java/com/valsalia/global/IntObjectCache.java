package com.valsalia.global;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of objects by int key that holds at most its capacity, the least recently used going
 * first. With OPTION 1 the objects are held softly, so the collector may drop them.
 */
public class IntObjectCache {
    private final boolean soft;
    private final LinkedHashMap<Integer, Object> map;

    public IntObjectCache(final int capacity, int option) {
        this.soft = option == 1;
        this.map = new LinkedHashMap<Integer, Object>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized Object get(int key) {
        Object o = map.get(key);
        if (o instanceof SoftReference) {
            o = ((SoftReference<?>) o).get();
            if (o == null) {
                map.remove(key);
            }
        }
        return o;
    }

    public synchronized void put(int key, Object value) {
        map.put(key, soft && value != null ? new SoftReference<Object>(value) : value);
    }

    public synchronized void remove(int key) {
        map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }
}
