package com.valsalia.sql;

import com.dorlafen.global.NameReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table's columns in order, found by name ignoring case.
 */
public class ColumnRegistry {
    private final List<ColumnDefinition> columns = new ArrayList<>();
    private final Map<String, ColumnDefinition> byName = new HashMap<>();

    /** Adds the columns after those already held. */
    public synchronized void addColumns(ColumnDefinition[] more, String charset) {
        for (int i = 0; i < more.length; i++) {
            columns.add(more[i]);
            if (more[i].getName() != null) {
                byName.putIfAbsent(more[i].getName().toUpperCase(), more[i]);
            }
        }
    }

    public synchronized ColumnDefinition find(NameReference name) {
        return byName.get(name.getLastPart().toUpperCase());
    }

    public synchronized ColumnDefinition get(int index) {
        return columns.get(index);
    }

    public synchronized int getSize() {
        return columns.size();
    }

    public synchronized int indexOf(ColumnDefinition column) {
        return columns.indexOf(column);
    }

    /** Files the column, already renamed, under its new name. */
    public synchronized void renameColumn(String oldName, ColumnDefinition column) {
        byName.remove(oldName.toUpperCase());
        byName.put(column.getName().toUpperCase(), column);
    }
}
