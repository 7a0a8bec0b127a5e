package com.valsalia.global;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from names (or byte keys, compared by content) to values: tables by name, variables,
 * parameters, namespaces, caches and pools of reusable buffers (take hands one out and forgets
 * it). With ignoreCase, string keys match whatever their case; keys() gives them as first put.
 */
public class IndexResolver {
    private final boolean ignoreCase;
    private final LinkedHashMap<Object, Object[]> entries;

    public IndexResolver() {
        this(16, false);
    }

    public IndexResolver(int capacity) {
        this(capacity, false);
    }

    public IndexResolver(int capacity, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        entries = new LinkedHashMap<>(Math.max(capacity, 1));
    }

    private Object keyOf(Object key) {
        if (key instanceof byte[])
            return ByteBuffer.wrap((byte[]) key);
        if (ignoreCase && key instanceof String)
            return ((String) key).toLowerCase();
        return key;
    }

    /** The value of key, or null. */
    public Object get(Object key) {
        Object[] e = entries.get(keyOf(key));
        return e == null ? null : e[1];
    }

    public Object lookup(Object key) {
        return get(key);
    }

    /** Sets the value of key; gives the value it had. */
    public Object put(Object key, Object value) {
        Object[] old = entries.put(keyOf(key), new Object[]{key, value});
        return old == null ? null : old[1];
    }

    public Object store(Object key, Object value) {
        return put(key, value);
    }

    public Object set(Object key, Object value) {
        return put(key, value);
    }

    public Object add(Object key, Object value) {
        return put(key, value);
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(keyOf(key));
    }

    /** Forgets key; gives the value it had. */
    public Object remove(Object key) {
        Object[] old = entries.remove(keyOf(key));
        return old == null ? null : old[1];
    }

    /** Hands out the value of key and forgets it, as a pool gives out an object. */
    public Object take(Object key) {
        return remove(key);
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    public Object[] keys() {
        Object[] result = new Object[entries.size()];
        int i = 0;
        for (Object[] e : entries.values())
            result[i++] = e[0];
        return result;
    }

    public Object[] values() {
        Object[] result = new Object[entries.size()];
        int i = 0;
        for (Map.Entry<Object, Object[]> e : entries.entrySet())
            result[i++] = e.getValue()[1];
        return result;
    }
}
