package com.dorlafen.global;

import java.util.HashMap;

/**
 * Name to position lookup. put answers the position held before under that name, or -1.
 */
public class ColumnLookup {
    private final HashMap<Object, Integer> map;
    private final boolean ignoreCase;

    public ColumnLookup(int capacity, boolean ignoreCase) {
        this.map = new HashMap<>(Math.max(capacity, 4));
        this.ignoreCase = ignoreCase;
    }

    private Object key(Object name) {
        return ignoreCase && name instanceof String ? ((String) name).toLowerCase() : name;
    }

    public synchronized int put(Object name, int index) {
        Integer old = map.put(key(name), index);
        return old == null ? -1 : old;
    }

    public synchronized int indexOf(String name) {
        Integer i = map.get(key(name));
        return i == null ? -1 : i;
    }

    public int lookup(String name) {
        return indexOf(name);
    }

    /** Each element of the range under its position, text compared without case. */
    public static ColumnLookup fromArray(Object[] elements, int off, int len) {
        ColumnLookup l = new ColumnLookup(len * 2, true);
        for (int i = off; i < off + len; i++) {
            l.put(elements[i], i - off);
        }
        return l;
    }
}
