package com.valsalia.sql;

import com.dorlafen.global.HashTableBase;

/**
 * A table's columns by name; names that differ only in case are the same.
 */
public class ColumnIndexMap {
    private HashTableBase columns = new HashTableBase(16, true);

    /** Empties the map, sized for count columns. */
    public void initialize(int count) {
        columns = new HashTableBase(Math.max(16, count * 2), true);
    }

    /** Adds column under its name, bytes decoded with encoding (null for the platform's). */
    public void put(ColumnRef column, String encoding) {
        columns.put(column.getName(encoding), column);
    }

    public ColumnRef get(String name) {
        return (ColumnRef) columns.get(name);
    }
}
