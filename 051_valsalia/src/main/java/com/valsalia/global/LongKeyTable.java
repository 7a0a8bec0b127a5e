package com.valsalia.global;

import java.util.HashMap;

/**
 * A table keyed by long values.
 */
public class LongKeyTable {

    private final HashMap<Long, Object> map;

    public LongKeyTable(int initialCapacity) {
        map = new HashMap<Long, Object>(initialCapacity);
    }

    public Object get(long key) {
        return map.get(key);
    }

    public Object put(long key, Object value) {
        return map.put(key, value);
    }

    public Object remove(long key) {
        return map.remove(key);
    }

    public boolean containsKey(long key) {
        return map.containsKey(key);
    }
}
