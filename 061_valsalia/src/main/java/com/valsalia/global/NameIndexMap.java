package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * Numbers by name (in no file), written from the text table that keeps its columns' and indexes'
 * numbers in it: names compare without case when the map is made so; a name not held gives
 * Integer.MIN_VALUE, below every number the tables keep (-1 and -2 name the row id and RECNO()).
 */
public class NameIndexMap {
    private final HashMap<String, Integer> map;
    private final boolean ignoreCase;

    public NameIndexMap(int capacity) {
        this(capacity, false);
    }

    public NameIndexMap(int capacity, boolean ignoreCase) {
        map = new HashMap<String, Integer>(capacity);
        this.ignoreCase = ignoreCase;
    }

    private String key(String name) {
        return ignoreCase && name != null ? name.toUpperCase(Locale.ROOT) : name;
    }

    public synchronized void put(String name, int index) {
        map.put(key(name), index);
    }

    public synchronized int get(String name) {
        Integer index = map.get(key(name));
        return index == null ? Integer.MIN_VALUE : index;
    }

    /** The names held, as they are kept (upper case when the map ignores case). */
    public synchronized String[] names() {
        return map.keySet().toArray(new String[0]);
    }

    public synchronized void clear() {
        map.clear();
    }
}
