package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

import java.util.Comparator;

/**
 * A table held in memory: its name, its column names and its rows (one Object[] per row, in
 * column order), as the Access file builds its system tables (MSysObjects, MSysRelationships,
 * MSysQueries, ...) from the catalog's pages.
 */
public class MemoryTable {
    private final String name;
    private final String[] columnNames;
    private final ObjectList rows;
    private final String encoding;

    public MemoryTable(String name, String[] columnNames, ObjectList rows, String encoding) {
        this.name = name;
        this.columnNames = columnNames;
        this.rows = rows;
        this.encoding = encoding;
    }

    /**
     * Orders the rows by the named columns (names compared ignoring case), so the table can be
     * read in that index order. A null value sorts first.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setIndexColumns(String[] names) {
        final int[] positions = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            positions[i] = -1;
            for (int j = 0; j < columnNames.length; j++)
                if (names[i].equalsIgnoreCase(columnNames[j]))
                    positions[i] = j;
        }
        rows.sort(new Comparator<Object>() {
            public int compare(Object a, Object b) {
                for (int p : positions) {
                    if (p < 0) continue;
                    Object x = ((Object[]) a)[p], y = ((Object[]) b)[p];
                    int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable) x).compareTo(y);
                    if (c != 0) return c;
                }
                return 0;
            }
        });
    }

    /** The rows, each an Object[] in the order of the column names. */
    public ObjectList getRows() {
        return rows;
    }

    /** The position of the column named name (case ignored), -1 for none. */
    public int indexOf(String name) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
