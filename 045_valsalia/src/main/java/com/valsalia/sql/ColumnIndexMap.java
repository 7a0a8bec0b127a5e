package com.valsalia.sql;

import com.dorlafen.global.HashTableBase;

/**
 * A table's columns by name; names that differ only in case are the same.
 */
public class ColumnIndexMap {
    private HashTableBase columns = new HashTableBase(16, true);
    private final java.util.ArrayList<ColumnRef> order = new java.util.ArrayList<>();

    /** Empties the map, sized for count columns. */
    public void initialize(int count) {
        columns = new HashTableBase(Math.max(16, count * 2), true);
        order.clear();
    }

    /** Adds column under its name, bytes decoded with encoding (null for the platform's). */
    public void put(ColumnRef column, String encoding) {
        columns.put(column.getName(encoding), column);
        order.add(column);
    }

    public ColumnRef get(String name) {
        return (ColumnRef) columns.get(name);
    }

    /** The column at position i, in the order they were put. */
    public ColumnRef getColumn(int i) {
        return order.get(i);
    }

    public int size() {
        return order.size();
    }
}
