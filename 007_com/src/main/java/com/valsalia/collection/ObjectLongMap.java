package com.valsalia.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * Map from key objects to long values (row ids), as the in-memory indexes keep them. Long.MIN_VALUE
 * stands for an absent key.
 */
public class ObjectLongMap {
    private final HashMap<Object, Long> map;

    public ObjectLongMap(int capacity) {
        map = new HashMap<Object, Long>(capacity);
    }

    /** Maps key to value; returns the value it held before, or Long.MIN_VALUE. */
    public synchronized long put(Object key, long value) {
        Long old = map.put(key, Long.valueOf(value));
        return old == null ? Long.MIN_VALUE : old.longValue();
    }

    /** The value of key, or Long.MIN_VALUE. */
    public synchronized long getValue(Object key) {
        Long v = map.get(key);
        return v == null ? Long.MIN_VALUE : v.longValue();
    }

    public long findValue(Object key) {
        return getValue(key);
    }

    /** Every value held. */
    public synchronized long[] getValues() {
        long[] values = new long[map.size()];
        int i = 0;
        for (Map.Entry<Object, Long> e : map.entrySet()) {
            values[i++] = e.getValue().longValue();
        }
        return values;
    }

    public synchronized void clear() {
        map.clear();
    }
}
