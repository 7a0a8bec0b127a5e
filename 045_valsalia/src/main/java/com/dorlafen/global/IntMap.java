package com.dorlafen.global;

/**
 * Map of int keys to objects; get answers null for a missing key.
 */
public class IntMap {
    private final java.util.HashMap<Integer, Object> map = new java.util.HashMap<>();

    public Object get(int key) {
        return map.get(key);
    }

    public Object put(int key, Object value) {
        return map.put(key, value);
    }
}
