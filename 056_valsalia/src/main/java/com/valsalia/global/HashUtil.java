package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from names (or other keys) to values that keeps the order keys were first put, and that
 * may compare string keys without regard to case. Its static hash is the one the other maps of
 * this package use, so that equal keys hash alike.
 */
public class HashUtil {

    private final boolean ignoreCase;
    /** Keyed by the compared form of the key; each value is {key as put, value}. */
    private final LinkedHashMap<Object, Object[]> entries;

    public HashUtil(int capacity, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        this.entries = new LinkedHashMap<Object, Object[]>(Math.max(capacity, 1));
    }

    /**
     * The hash of key; when case is ignored a string key hashes each character folded as
     * equalsIgnoreCase compares it, so keys it finds equal hash alike.
     */
    public static int hash(Object key, boolean ignoreCase) {
        if (key == null)
            return 0;
        if (ignoreCase && key instanceof String) {
            String s = (String) key;
            int h = 0;
            for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i)))
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.codePointAt(i)));
            return h;
        }
        return key.hashCode();
    }

    private Object form(Object key) {
        return ignoreCase && key instanceof String ? ((String) key).toUpperCase() : key;
    }

    public Object put(Object key, Object value) {
        Object[] old = entries.put(form(key), new Object[] {key, value});
        return old == null ? null : old[1];
    }

    public Object get(Object key) {
        Object[] e = entries.get(form(key));
        return e == null ? null : e[1];
    }

    public Object find(Object key) {
        return get(key);
    }

    /** Removes key and returns the value it held, or null. */
    public Object remove(Object key) {
        Object[] e = entries.remove(form(key));
        return e == null ? null : e[1];
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(form(key));
    }

    public int size() {
        return entries.size();
    }

    public int count() {
        return entries.size();
    }

    /** The keys as they were put, in order. */
    public Object[] keys() {
        Object[] r = new Object[entries.size()];
        int i = 0;
        for (Object[] e : entries.values())
            r[i++] = e[0];
        return r;
    }

    public Object[] values() {
        Object[] r = new Object[entries.size()];
        int i = 0;
        for (Object[] e : entries.values())
            r[i++] = e[1];
        return r;
    }

    /** The first key whose value equals value, or null. */
    public Object keyOf(Object value) {
        for (Object[] e : entries.values())
            if (value == null ? e[1] == null : value.equals(e[1]))
                return e[0];
        return null;
    }

    /** A copy whose nested maps are copied too. */
    public Object deepCopy() {
        HashUtil copy = new HashUtil(entries.size(), ignoreCase);
        for (Map.Entry<Object, Object[]> e : entries.entrySet()) {
            Object v = e.getValue()[1];
            copy.entries.put(e.getKey(), new Object[] {e.getValue()[0], v instanceof HashUtil ? ((HashUtil) v).deepCopy() : v});
        }
        return copy;
    }

    public boolean equals(Object o) {
        if (!(o instanceof HashUtil))
            return false;
        HashUtil h = (HashUtil) o;
        if (h.size() != size())
            return false;
        for (Object[] e : entries.values()) {
            Object v = h.get(e[0]);
            if (v == null ? e[1] != null || !h.containsKey(e[0]) : !v.equals(e[1]))
                return false;
        }
        return true;
    }

    public int hashCode() {
        int h = 0;
        for (Map.Entry<Object, Object[]> e : entries.entrySet())
            h += (e.getKey() == null ? 0 : e.getKey().hashCode()) ^ (e.getValue()[1] == null ? 0 : e.getValue()[1].hashCode());
        return h;
    }

    /** A copy with the same keys and values; puts on it do not reach this map. */
    public Object clone() {
        HashUtil copy = new HashUtil(entries.size(), ignoreCase);
        for (Map.Entry<Object, Object[]> e : entries.entrySet())
            copy.entries.put(e.getKey(), e.getValue().clone());
        return copy;
    }
}
