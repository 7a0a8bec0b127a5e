package com.dorlafen.global;

/** Named entries (steps of a path), found with or without case. */
public class SymbolTable {
    private final ObjectMap exact;
    private final ObjectMap folded;
    private final boolean ignoreCase;

    public SymbolTable() {
        this(16, false);
    }

    /** A table for about capacity names whose get ignores case when ignoreCase is set. */
    public SymbolTable(int capacity, boolean ignoreCase) {
        exact = new ObjectMap(capacity);
        folded = new ObjectMap(capacity, true);
        this.ignoreCase = ignoreCase;
    }

    public Object get(String key) {
        return lookup(key, ignoreCase);
    }

    public void put(String key, Object value) {
        exact.put(key, value);
        folded.put(key, value);
    }

    public Object lookup(String key, boolean ignoreCase) {
        return ignoreCase ? folded.get(key) : exact.get(key);
    }
}
