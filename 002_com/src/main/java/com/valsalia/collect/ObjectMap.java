package com.valsalia.collect;

import java.util.HashMap;
import java.util.Locale;

/** Objects under object keys; string keys are compared without regard to case when asked. */
public class ObjectMap {
    private final HashMap<Object, Object> map;
    private final boolean ignoreCase;

    public ObjectMap() {
        this(16, false);
    }

    public ObjectMap(int capacity, boolean ignoreCase) {
        map = new HashMap<>(Math.max(capacity, 4));
        this.ignoreCase = ignoreCase;
    }

    private Object key(Object k) {
        return ignoreCase && k instanceof String ? ((String) k).toUpperCase(Locale.ROOT) : k;
    }

    public Object put(Object key, Object value) {
        return map.put(key(key), value);
    }

    public Object get(Object key) {
        return map.get(key(key));
    }

    public Object remove(Object key) {
        return map.remove(key(key));
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }

    public Object[] values() {
        return map.values().toArray();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
