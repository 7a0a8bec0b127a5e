package com.dorlafen.global;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Map in insertion order. With ignoreCase, String keys match without regard to case and keep the
 * spelling they were first put with; byte[] keys match by content.
 */
public class ObjectMap {
    private final LinkedHashMap<Object, Object[]> map;
    private final boolean ignoreCase;

    public ObjectMap() {
        this(16, false);
    }

    public ObjectMap(int capacity) {
        this(capacity, false);
    }

    public ObjectMap(int capacity, boolean ignoreCase) {
        this(capacity, 0.75f, ignoreCase);
    }

    public ObjectMap(int capacity, float loadFactor, boolean ignoreCase) {
        this.map = new LinkedHashMap<>(Math.max(capacity, 4), loadFactor);
        this.ignoreCase = ignoreCase;
    }

    private Object keyOfName(Object key, boolean noCase) {
        if (key instanceof String && noCase) {
            return ((String) key).toLowerCase(Locale.ROOT);
        }
        if (key instanceof byte[]) {
            return new BytesKey((byte[]) key);
        }
        return key;
    }

    /** Entries are held as {key as put, value}. */
    private Object[] entry(Object key, boolean noCase) {
        Object[] e = map.get(keyOfName(key, noCase));
        if (e == null && noCase && !ignoreCase && key instanceof String) {
            for (Object[] x : map.values()) {
                if (x[0] instanceof String && ((String) x[0]).equalsIgnoreCase((String) key)) {
                    return x;
                }
            }
        }
        return e;
    }

    public synchronized Object put(Object key, Object value) {
        Object k = keyOfName(key, ignoreCase);
        Object[] old = map.get(k);
        if (old != null) {
            Object v = old[1];
            old[1] = value;
            return v;
        }
        map.put(k, new Object[] {key, value});
        return null;
    }

    /** Puts the value only when the key has none; returns the value held before, or null. */
    public synchronized Object putIfAbsent(Object key, Object value) {
        Object[] old = entry(key, ignoreCase);
        if (old != null) {
            return old[1];
        }
        put(key, value);
        return null;
    }

    public synchronized Object get(Object key) {
        Object[] e = entry(key, ignoreCase);
        return e == null ? null : e[1];
    }

    /** The value of a name, matched without regard to case when ignoreCase is set. */
    public synchronized Object get(String key, boolean ignoreCase) {
        Object[] e = entry(key, ignoreCase || this.ignoreCase);
        return e == null ? null : e[1];
    }

    public synchronized boolean containsKey(Object key) {
        return entry(key, ignoreCase) != null;
    }

    public synchronized Object remove(Object key) {
        Object[] e = map.remove(keyOfName(key, ignoreCase));
        return e == null ? null : e[1];
    }

    public synchronized int size() {
        return map.size();
    }

    public int count() {
        return size();
    }

    public synchronized void clear() {
        map.clear();
    }

    /** The key, as it was put, of the first entry holding this very value, or null. */
    public synchronized Object keyOf(Object value) {
        for (Object[] e : map.values()) {
            if (e[1] == value) {
                return e[0];
            }
        }
        return null;
    }

    public synchronized Object[] getValues() {
        Object[] r = new Object[map.size()];
        int i = 0;
        for (Object[] e : map.values()) {
            r[i++] = e[1];
        }
        return r;
    }

    public synchronized Object[] getKeys() {
        Object[] r = new Object[map.size()];
        int i = 0;
        for (Object[] e : map.values()) {
            r[i++] = e[0];
        }
        return r;
    }

    /** The entries as {key, value} pairs in insertion order. */
    public synchronized Object[] toArray() {
        Object[] r = new Object[map.size()];
        int i = 0;
        for (Object[] e : map.values()) {
            r[i++] = new Object[] {e[0], e[1]};
        }
        return r;
    }

    public synchronized Object copy() {
        ObjectMap m = new ObjectMap(map.size(), ignoreCase);
        for (Object[] e : map.values()) {
            m.put(e[0], e[1]);
        }
        return m;
    }

    public synchronized Object deepCopy() {
        ObjectMap m = new ObjectMap(map.size(), ignoreCase);
        for (Object[] e : map.values()) {
            m.put(e[0], ValueConverter.deepCopy(e[1]));
        }
        return m;
    }

    private static final class BytesKey {
        private final byte[] bytes;

        BytesKey(byte[] bytes) {
            this.bytes = bytes;
        }

        public boolean equals(Object o) {
            return o instanceof BytesKey && Arrays.equals(bytes, ((BytesKey) o).bytes);
        }

        public int hashCode() {
            return Arrays.hashCode(bytes);
        }
    }

    Map<Object, Object[]> entries() {
        return map;
    }
}
