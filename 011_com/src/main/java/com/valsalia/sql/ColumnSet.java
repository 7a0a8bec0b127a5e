package com.valsalia.sql;

import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.sql.AbstractColumn;

import java.util.HashMap;

/**
 * A table's columns in the order they are shown, found by name without regard to case.
 */
public class ColumnSet {
    private final ObjectArrayList columns = new ObjectArrayList();
    private final HashMap<String, AbstractColumn> byName = new HashMap<>();

    public void setCapacity(int capacity) {
        columns.ensureCapacity(capacity);
    }

    /** Adds the column under its name, or under alias when one is given. */
    public void add(AbstractColumn column, String alias) {
        columns.add(column);
        String name = alias != null ? alias : column.getName();
        if (name != null) {
            byName.putIfAbsent(name.toLowerCase(), column);
        }
    }

    /** The column of that name, or null. */
    public AbstractColumn find(String name, StoreConfig config) {
        return name == null ? null : byName.get(name.toLowerCase());
    }

    public int size() {
        return columns.size();
    }

    public AbstractColumn get(int i) {
        return (AbstractColumn) columns.get(i);
    }

    public int indexOf(AbstractColumn column) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i) == column) {
                return i;
            }
        }
        return -1;
    }
}
