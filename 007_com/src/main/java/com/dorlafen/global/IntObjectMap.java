package com.dorlafen.global;

import java.util.Arrays;

/**
 * A map from int keys to values, kept sorted by key. A key can hold null ({@link #putNull}),
 * which differs from a key that is missing: {@link #lookup} tells them apart with
 * {@link #MISSING}.
 */
public class IntObjectMap implements Cloneable, java.io.Serializable {
    /** What lookup gives for a key the map doesn't hold. */
    public static final Object MISSING = Sentinels.MISSING;

    private int[] keys;
    private Object[] values;
    private int size;

    public IntObjectMap() {
        this(8);
    }

    /** A map with room for capacity keys before it grows. */
    public IntObjectMap(int capacity) {
        keys = new int[Math.max(capacity, 1)];
        values = new Object[keys.length];
    }

    /** The position of key, or -(insertion point) - 1. */
    public final int find(int key) {
        return Arrays.binarySearch(keys, 0, size, key);
    }

    public final boolean containsKey(int key) {
        return find(key) >= 0;
    }

    /** The value of key; null when it holds null or is missing. */
    public final Object get(int key) {
        int i = find(key);
        return i >= 0 ? values[i] : null;
    }

    /** The value of key, or MISSING. */
    public final Object lookup(int key) {
        int i = find(key);
        return i >= 0 ? values[i] : MISSING;
    }

    public final Object put(int key, Object value) {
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

    public final Object put(int key, int value) {
        return put(key, Integer.valueOf(value));
    }

    public final void putNull(int key) {
        put(key, (Object) null);
    }

    public final Object remove(int key) {
        int i = find(key);
        if (i < 0) {
            return null;
        }
        Object old = values[i];
        System.arraycopy(keys, i + 1, keys, i, size - i - 1);
        System.arraycopy(values, i + 1, values, i, size - i - 1);
        size--;
        values[size] = null;
        return old;
    }

    public final int size() {
        return size;
    }

    public final void clear() {
        Arrays.fill(values, 0, size, null);
        size = 0;
    }

    /** Puts every entry of other, replacing the values of keys this map holds already. */
    public final void putAll(IntObjectMap other) {
        for (int i = 0; i < other.size; i++) {
            put(other.keys[i], other.values[i]);
        }
    }

    /** The keys in ascending order. */
    public final int[] keys() {
        return Arrays.copyOf(keys, size);
    }

    public final Object[] values() {
        return Arrays.copyOf(values, size);
    }

    public Object clone() {
        try {
            IntObjectMap m = (IntObjectMap) super.clone();
            m.keys = keys.clone();
            m.values = values.clone();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
