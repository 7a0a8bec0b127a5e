package com.valsalia.global;

import java.util.HashMap;

/**
 * Index of names to positions; with ignoreCase names match whatever their case.
 */
public class Listener {

    private final HashMap<String, Integer> index;
    private final boolean ignoreCase;

    public Listener(int initialCapacity, boolean ignoreCase) {
        index = new HashMap<String, Integer>(initialCapacity);
        this.ignoreCase = ignoreCase;
    }

    /** Names match as written. */
    public Listener(int initialCapacity) {
        this(initialCapacity, false);
    }

    private String key(String name) {
        return ignoreCase && name != null ? name.toUpperCase() : name;
    }

    /** Maps name to position and returns the position it had before, or -1. */
    public int add(String name, int position) {
        Integer old = index.put(key(name), Integer.valueOf(position));
        return old == null ? -1 : old.intValue();
    }

    /**
     * The position of name, or Integer.MIN_VALUE for an unknown name (tables map virtual columns
     * to -1 and -2).
     */
    public int indexOf(String name) {
        Integer p = index.get(key(name));
        return p == null ? Integer.MIN_VALUE : p.intValue();
    }

    public void clear() {
        index.clear();
    }
}
