package com.valsalia.sql;

import java.util.ArrayList;

/**
 * The pending changes of a cached row set, in the order they were made, one per row: a later
 * change of a row takes the place of the earlier one.
 */
public class RowList {
    private final ArrayList<RowEntry> entries = new ArrayList<>();

    /** Adds the change of a row (its contents after it, row, as the entry holds them). */
    public void add(RowEntry entry, Object row) {
        int i = indexOfKey(entry.getKey());
        if (i >= 0) {
            entries.set(i, entry);
        } else {
            entries.add(entry);
        }
    }

    public RowEntry get(int i) {
        return entries.get(i);
    }

    /** The change of the row with this key, null for none. */
    public RowEntry get(Object key) {
        return findKey(key);
    }

    public RowEntry findKey(Object key) {
        int i = indexOfKey(key);
        return i < 0 ? null : entries.get(i);
    }

    /** The change of the row with this row id, null for none. */
    public RowEntry findRow(Object rowId) {
        return findKey(Long.valueOf(RowIds.toRowId(rowId)));
    }

    public int indexOfKey(Object key) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return entries.size();
    }

    public void clear() {
        entries.clear();
    }
}
