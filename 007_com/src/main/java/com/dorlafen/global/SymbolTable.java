package com.dorlafen.global;

/** Named entries (steps of a path), found with or without case. */
public class SymbolTable {
    private final ObjectMap exact = new ObjectMap();
    private final ObjectMap folded = new ObjectMap(16, true);

    public Object get(String key) {
        return exact.get(key);
    }

    public void put(String key, Object value) {
        exact.put(key, value);
        folded.put(key, value);
    }

    public Object lookup(String key, boolean ignoreCase) {
        return ignoreCase ? folded.get(key) : exact.get(key);
    }
}
