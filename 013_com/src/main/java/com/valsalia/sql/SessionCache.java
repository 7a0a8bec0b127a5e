package com.valsalia.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a session keeps with a shared reader between its cursors.
 */
public class SessionCache {
    private final Map<Object, Object> values = new HashMap<>();

    public synchronized Object get(Object key) {
        return values.get(key);
    }

    public synchronized void put(Object key, Object value) {
        values.put(key, value);
    }
}
