package com.dorlafen.global;

/**
 * Map of objects, mostly keyed by int option or row numbers.
 */
public class ObjectMap extends java.util.HashMap<Object, Object> {

    public ObjectMap() {
    }

    public ObjectMap(int capacity) {
        super(capacity);
    }

    /** The int keys, in ascending order. */
    public int[] keys() {
        int[] result = new int[size()];
        int i = 0;
        for (Object key : keySet()) {
            result[i++] = ((Number) key).intValue();
        }
        java.util.Arrays.sort(result);
        return result;
    }
}
