package com.valsalia.global;

import com.dorlafen.global.EncodingMap;

/**
 * Row ids by key, for the unique in-memory index: keys (arrays by their contents) map to one long
 * each, and Long.MIN_VALUE stands for no value.
 */
public class ObjectLongMap {
    private final EncodingMap map;

    public ObjectLongMap(int capacity) {
        map = new EncodingMap(capacity);
    }

    /** Puts VALUE under KEY; returns the value KEY had, or Long.MIN_VALUE. */
    public long put(Object key, long value) {
        return unbox(map.put(key, Long.valueOf(value)));
    }

    /** The value of KEY, or Long.MIN_VALUE. */
    public long get(Object key) {
        return unbox(map.get(key));
    }

    /** Removes KEY; returns the value it had, or Long.MIN_VALUE. */
    public long remove(Object key) {
        return unbox(map.remove(key));
    }

    /** Every value held. */
    public long[] values() {
        Object[] boxed = map.values();
        long[] values = new long[boxed.length];
        for (int i = 0; i < boxed.length; i++) {
            values[i] = ((Long) boxed[i]).longValue();
        }
        return values;
    }

    public void clear() {
        map.clear();
    }

    private static long unbox(Object value) {
        return value == null ? Long.MIN_VALUE : ((Long) value).longValue();
    }
}
