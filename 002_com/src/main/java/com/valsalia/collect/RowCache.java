package com.valsalia.collect;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * A synchronized map of cached objects. Byte-array keys are compared by their contents. get
 * counts as a use of the entry (the most recently used come last in keys and values); peek looks
 * without that.
 */
public class RowCache {
    private final LinkedHashMap<Object, Object> map;

    public RowCache() {
        this(16);
    }

    public RowCache(int capacity) {
        this(capacity, true);
    }

    public RowCache(int capacity, boolean accessOrder) {
        map = new LinkedHashMap<>(Math.max(capacity, 4), 0.75f, accessOrder);
    }

    /** A byte-array key wrapped so that equal contents give equal keys. */
    private static final class BytesKey {
        final byte[] b;

        BytesKey(byte[] b) {
            this.b = b;
        }

        public int hashCode() {
            return Arrays.hashCode(b);
        }

        public boolean equals(Object o) {
            return o instanceof BytesKey && Arrays.equals(b, ((BytesKey) o).b);
        }
    }

    private static Object wrap(Object key) {
        return key instanceof byte[] ? new BytesKey((byte[]) key) : key;
    }

    private static Object unwrap(Object key) {
        return key instanceof BytesKey ? ((BytesKey) key).b : key;
    }

    public synchronized Object put(Object key, Object value) {
        return map.put(wrap(key), value);
    }

    /** Puts the value only where the key has none; returns the value already there, or null. */
    public synchronized Object putIfAbsent(Object key, Object value) {
        Object k = wrap(key);
        Object old = map.get(k);
        if (old == null)
            map.put(k, value);
        return old;
    }

    public synchronized Object get(Object key) {
        return map.get(wrap(key));
    }

    /** The entry; the timeout is how long the caller would wait for it, which a plain map needn't. */
    public synchronized Object get(Object key, int timeout) {
        return get(key);
    }

    public Object getWaiting(Object key, int timeout) {
        return get(key);
    }

    public synchronized Object peek(Object key) {
        Object k = wrap(key);
        for (java.util.Map.Entry<Object, Object> e : map.entrySet())
            if (e.getKey().equals(k))
                return e.getValue();
        return null;
    }

    public synchronized boolean containsKey(Object key) {
        return map.containsKey(wrap(key));
    }

    public synchronized Object remove(Object key) {
        return map.remove(wrap(key));
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized Object[] keys() {
        Object[] k = map.keySet().toArray();
        for (int i = 0; i < k.length; i++)
            k[i] = unwrap(k[i]);
        return k;
    }

    public synchronized Object[] values() {
        return map.values().toArray();
    }

    /** Adds every entry of another cache, replacing the values of keys already here. */
    public void putAll(RowCache other) {
        LinkedHashMap<Object, Object> copy;
        synchronized (other) {
            copy = new LinkedHashMap<>(other.map);
        }
        synchronized (this) {
            map.putAll(copy);
        }
    }
}
