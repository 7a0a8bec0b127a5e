package com.valsalia.global;

import java.util.HashMap;

/**
 * long values by long keys; get answers Long.MIN_VALUE for a key it doesn't hold.
 */
public class LongKeyMap {
    private final HashMap map;

    public LongKeyMap(int capacity) {
        map = new HashMap(capacity);
    }

    public synchronized long get(long key) {
        Long v = (Long) map.get(Long.valueOf(key));
        return v == null ? Long.MIN_VALUE : v.longValue();
    }

    public synchronized void put(long key, long value) {
        map.put(Long.valueOf(key), Long.valueOf(value));
    }
}
