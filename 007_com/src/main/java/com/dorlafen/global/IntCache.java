package com.dorlafen.global;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept by number: what a codec stores for its n-th value, or rows by their number.
 * {@link #valueOf} gives shared Integer objects.
 */
public final class IntCache implements java.io.Serializable {
    private static final Integer[] small = new Integer[1024];

    static {
        for (int i = 0; i < small.length; i++) {
            small[i] = Integer.valueOf(i);
        }
    }

    private final Map<Integer, Object> values;

    public IntCache() {
        values = new HashMap<Integer, Object>();
    }

    /** A cache sized for its callers: the first number is the table size they ask for, the second the expected count. */
    public IntCache(int tableSize, int capacity) {
        values = new HashMap<Integer, Object>(Math.max(tableSize, capacity));
    }

    public static Integer valueOf(int i) {
        return i >= 0 && i < small.length ? small[i] : Integer.valueOf(i);
    }

    public synchronized Object get(int n) {
        return values.get(n);
    }

    /** The stored value as it was put (a byte array stays one). */
    public synchronized Object getRaw(int n) {
        return values.get(n);
    }

    public synchronized void put(int n, Object value) {
        values.put(n, value);
    }

    public synchronized Object remove(int n) {
        return values.remove(n);
    }

    public synchronized int size() {
        return values.size();
    }

    public synchronized void clear() {
        values.clear();
    }
}
