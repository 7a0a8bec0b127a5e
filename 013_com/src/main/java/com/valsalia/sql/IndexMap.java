package com.valsalia.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table's indexes by name: each name has a number, and each number from 0 its index. The
 * pseudo columns get the negative numbers they are put with.
 */
public class IndexMap implements IndexLoadListener {
    /** What indexOf gives for a name with no index. */
    public static final int NONE = -3;

    private final Map<String, Integer> numbers = new HashMap<>();
    private final List<Object> entries = new ArrayList<>();

    public synchronized void put(String name, int number) {
        numbers.put(name.toUpperCase(), Integer.valueOf(number));
    }

    public synchronized void indexLoaded(String expression, IndexEntry entry) {
        numbers.put(expression.toUpperCase(), Integer.valueOf(entries.size()));
        entries.add(entry);
    }

    public synchronized int indexOf(String name) {
        Integer n = name == null ? null : numbers.get(name.toUpperCase());
        return n == null ? NONE : n.intValue();
    }

    /** The index with that number, or null. */
    public synchronized Object getEntry(int number) {
        return number >= 0 && number < entries.size() ? entries.get(number) : null;
    }

    public synchronized int size() {
        return numbers.size();
    }

    public synchronized void clear() {
        numbers.clear();
        entries.clear();
    }
}
