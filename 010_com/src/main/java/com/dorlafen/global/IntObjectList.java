package com.dorlafen.global;

import java.util.Arrays;

/**
 * Objects by int key, the keys kept sorted. lookup gives MISSING for a key that isn't there,
 * which tells it apart from a key that holds null.
 */
public class IntObjectList implements Copyable {
    public static final Object MISSING = new Object();

    private int[] keys;
    private Object[] values;
    private int size;

    public IntObjectList() {
        this(8);
    }

    public IntObjectList(int capacity) {
        keys = new int[Math.max(4, capacity)];
        values = new Object[keys.length];
    }

    private int find(int key) {
        return Arrays.binarySearch(keys, 0, size, key);
    }

    public synchronized Object put(int key, Object value) {
        int i = find(key);
        if (i >= 0) {
            Object old = values[i];
            values[i] = value;
            return old;
        }
        i = -i - 1;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
        return null;
    }

    public void add(int key, Object value) {
        put(key, value);
    }

    public void setValue(int key, Object value) {
        put(key, value);
    }

    public synchronized void putAll(IntObjectList other) {
        for (int i = 0; i < other.size; i++) {
            put(other.keys[i], other.values[i]);
        }
    }

    /** The value of KEY, or null. */
    public synchronized Object get(int key) {
        int i = find(key);
        return i >= 0 ? values[i] : null;
    }

    public Object fetch(int key) {
        return get(key);
    }

    public Object getValue(int key) {
        return get(key);
    }

    public Object valueAt(int key) {
        return get(key);
    }

    /** The value of KEY, or MISSING. */
    public synchronized Object lookup(int key) {
        int i = find(key);
        return i >= 0 ? values[i] : MISSING;
    }

    public synchronized boolean containsKey(int key) {
        return find(key) >= 0;
    }

    /** Removes KEY and returns its value, or null. */
    public synchronized Object removeIndex(int key) {
        int i = find(key);
        if (i < 0) {
            return null;
        }
        Object old = values[i];
        System.arraycopy(keys, i + 1, keys, i, size - i - 1);
        System.arraycopy(values, i + 1, values, i, size - i - 1);
        values[--size] = null;
        return old;
    }

    public synchronized int[] keys() {
        return Arrays.copyOf(keys, size);
    }

    public int size() {
        return size;
    }

    public int getSize() {
        return size;
    }

    public synchronized void clear() {
        Arrays.fill(values, 0, size, null);
        size = 0;
    }

    @Override
    public synchronized Object clone() {
        IntObjectList r = new IntObjectList(size);
        System.arraycopy(keys, 0, r.keys, 0, size);
        System.arraycopy(values, 0, r.values, 0, size);
        r.size = size;
        return r;
    }
}
