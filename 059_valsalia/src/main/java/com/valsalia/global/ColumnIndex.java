package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * Column positions by name, optionally ignoring case.
 */
public class ColumnIndex {

    private final HashMap positions;

    private final boolean ignoreCase;

    public ColumnIndex(int capacity, boolean ignoreCase) {
        this.positions = new HashMap(Math.max(capacity, 1) * 2);
        this.ignoreCase = ignoreCase;
    }

    private String key(String name) {
        return ignoreCase ? name.toUpperCase(Locale.ROOT) : name;
    }

    /** Stores the position under the name; returns the position it held before, or -1. */
    public int put(String name, int position) {
        Object old = positions.put(key(name), Integer.valueOf(position));
        return old == null ? -1 : ((Integer) old).intValue();
    }

    /** The position stored under the name, or -1. */
    public int indexOf(String name) {
        Object p = name == null ? null : positions.get(key(name));
        return p == null ? -1 : ((Integer) p).intValue();
    }
}
