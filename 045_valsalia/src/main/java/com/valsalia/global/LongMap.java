package com.valsalia.global;

/**
 * A map from long keys to long values; a key without a value gives Long.MIN_VALUE.
 */
public class LongMap {
    private final java.util.HashMap<Long, Long> map;

    public LongMap(int capacity) {
        map = new java.util.HashMap<>(capacity);
    }

    public synchronized long get(long key) {
        Long value = map.get(key);
        return value == null ? Long.MIN_VALUE : value.longValue();
    }

    public synchronized void put(long key, long value) {
        map.put(key, value);
    }
}
