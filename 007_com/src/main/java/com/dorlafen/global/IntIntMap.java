package com.dorlafen.global;

/** A map from int keys to int values; a missing key gives -1. */
public final class IntIntMap implements java.io.Serializable {
    private final IntObjectMap map;

    public IntIntMap() {
        map = new IntObjectMap();
    }

    public IntIntMap(int capacity) {
        map = new IntObjectMap(capacity);
    }

    public int get(int key) {
        Object v = map.get(key);
        return v == null ? -1 : ((Integer) v).intValue();
    }

    public void put(int key, int value) {
        map.put(key, Integer.valueOf(value));
    }

    public int[] keys() {
        return map.keys();
    }

    public int size() {
        return map.size();
    }
}
