package com.dorlafen.global;

/**
 * Objects by object key, in the order put.
 */
public class ObjectObjectMap {
    private final EncodingMap map = new EncodingMap(16, true);

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public int size() {
        return map.size();
    }

    public Object[] keys() {
        return map.keys();
    }
}
