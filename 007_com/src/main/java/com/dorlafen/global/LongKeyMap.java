package com.dorlafen.global;

import java.util.HashMap;
import java.util.Map;

/** A map from long keys to values. */
public final class LongKeyMap implements java.io.Serializable {
    private final Map<Long, Object> values = new HashMap<Long, Object>();

    public synchronized Object get(long key) {
        return values.get(key);
    }

    public synchronized Object put(long key, Object value) {
        return values.put(key, value);
    }

    public synchronized Object remove(long key) {
        return values.remove(key);
    }

    public synchronized int size() {
        return values.size();
    }

    public synchronized void clear() {
        values.clear();
    }
}
