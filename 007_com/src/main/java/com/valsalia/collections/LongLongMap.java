package com.valsalia.collections;

import com.dorlafen.global.LongKeyMap;

/** A map from long keys to long values; a missing key gives Long.MIN_VALUE. */
public final class LongLongMap implements java.io.Serializable {
    private final LongKeyMap map = new LongKeyMap();

    public LongLongMap(int capacity) {
    }

    public long get(long key) {
        Object v = map.get(key);
        return v == null ? Long.MIN_VALUE : ((Long) v).longValue();
    }

    public void put(long key, long value) {
        map.put(key, Long.valueOf(value));
    }
}
