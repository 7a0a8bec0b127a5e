package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values kept by key up to a maximum count; past it the eldest entry goes (least recently used
 * when accessOrder is set).
 */
public class HandleCache {

    private final LinkedHashMap<Object, Object> map;

    public HandleCache(final int maxSize, boolean accessOrder) {
        map = new LinkedHashMap<Object, Object>(16, 0.75f, accessOrder) {
            protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    public synchronized void put(Object key, Object value) {
        map.put(key, value);
    }
}
