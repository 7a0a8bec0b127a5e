package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that keeps at most capacity entries, letting go of the least recently used one first.
 */
public class BoundedCache extends LinkedHashMap<Object, Object> {

    private final int capacity;

    public BoundedCache(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > capacity;
    }
}
