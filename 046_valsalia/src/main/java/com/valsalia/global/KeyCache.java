package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most a given number of entries, dropping the one used least recently.
 */
public class KeyCache extends LinkedHashMap<Object, Object> {
    private final int capacity;

    public KeyCache(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > capacity;
    }
}
