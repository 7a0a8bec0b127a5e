package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Values kept by a record position, oldest first, so that the oldest can be dropped when the
 * cache is full.
 */
public class PositionCache {
    private final LinkedHashMap map = new LinkedHashMap();

    public synchronized Object get(long position) {
        return map.get(Long.valueOf(position));
    }

    public synchronized void put(long position, Object value) {
        map.put(Long.valueOf(position), value);
    }

    public synchronized Object remove(long position) {
        return map.remove(Long.valueOf(position));
    }

    public synchronized int size() {
        return map.size();
    }

    /** Drops the value kept longest. */
    public synchronized void removeEldest() {
        Iterator it = map.keySet().iterator();
        if (it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
