package com.valsalia.global;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Objects under keys that are Strings or byte arrays; byte-array keys compare by content.
 */
public class ObjectMap {
    private final LinkedHashMap map;

    public ObjectMap() {
        this(16);
    }

    public ObjectMap(int capacity) {
        map = new LinkedHashMap(capacity);
    }

    private static Object keyOf(Object key) {
        return key instanceof byte[] ? new BytesKey((byte[]) key) : key;
    }

    public Object get(Object key) {
        return map.get(keyOf(key));
    }

    public Object put(Object key, Object value) {
        return map.put(keyOf(key), value);
    }

    public Object remove(Object key) {
        return map.remove(keyOf(key));
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** The keys, byte-array keys as the arrays they were put with. */
    public Object[] keys() {
        Object[] keys = map.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] instanceof BytesKey) {
                keys[i] = ((BytesKey) keys[i]).bytes;
            }
        }
        return keys;
    }

    public Object[] values() {
        return map.values().toArray();
    }

    private static final class BytesKey {
        final byte[] bytes;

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
}
