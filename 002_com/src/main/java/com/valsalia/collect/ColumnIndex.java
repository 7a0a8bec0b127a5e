package com.valsalia.collect;

import java.util.HashMap;

/** Column names to column numbers, the names compared without regard to case when asked. */
public class ColumnIndex {
    private final HashMap<String, Integer> map;
    private final boolean ignoreCase;

    public ColumnIndex(int capacity, boolean ignoreCase) {
        this.map = new HashMap<>(Math.max(capacity, 4));
        this.ignoreCase = ignoreCase;
    }

    private String key(Object name) {
        String s = String.valueOf(name);
        return ignoreCase ? s.toUpperCase() : s;
    }

    /** Maps the name to the number; returns the number it had before, or -1. */
    public int put(String name, int value) {
        Integer old = map.put(key(name), value);
        return old == null ? -1 : old.intValue();
    }

    public void addName(Object name, int value) {
        put(String.valueOf(name), value);
    }

    /** The number of the name, or -1. */
    public int get(String name) {
        if (name == null)
            return -1;
        Integer v = map.get(key(name));
        return v == null ? -1 : v.intValue();
    }

    /** Drops the name; returns the number it had, or -1. */
    public int remove(String name) {
        Integer old = map.remove(key(name));
        return old == null ? -1 : old.intValue();
    }

    /** The position of an entry by its bytes, as GrowableBuffer.buildIndex keys them. */
    public int indexOf(byte[] key) {
        return indexOf(new String(key, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    public int indexOf(String name) {
        return get(name);
    }

    /** The names held (as stored: upper case when compared without regard to case), as JoinedTable takes a join's table aliases. */
    public Object[] getAliases() {
        return map.keySet().toArray();
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }
}
