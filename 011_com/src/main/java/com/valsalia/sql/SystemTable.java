package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ValueConverter;

import java.sql.SQLException;

/**
 * The rows of a database's system table (MSysObjects, MSysQueries, MSysRelationships,
 * MSysComplexColumns) as read from the file. Columns are found by name without regard to case,
 * and a value is matched by its text, so 1 finds the number 1 and "a" finds "A".
 */
public class SystemTable {
    private final String[] columnNames;
    private final ObjectArrayList rows;

    public SystemTable(String[] columnNames, ObjectArrayList rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public int size() {
        return rows.size();
    }

    private int column(String name) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public Object getValue(int row, String name) {
        int c = column(name);
        return c < 0 || row < 0 ? null : ((Object[]) rows.get(row))[c];
    }

    private boolean matches(int row, String name, Object value) {
        Object v = getValue(row, name);
        if (v == null || value == null) {
            return v == value;
        }
        return ValueConverter.valuesEqual(ValueConverter.toStringValue(v, null),
                ValueConverter.toStringValue(value, null), true);
    }

    /** The first row whose column holds the value, or -1. */
    public int findRow(String name, Object value) {
        for (int r = 0; r < rows.size(); r++) {
            if (matches(r, name, value)) {
                return r;
            }
        }
        return -1;
    }

    /** The first row matching both column values, or -1. */
    public int findRowWhere(String name1, Object value1, String name2, Object value2) {
        for (int r = 0; r < rows.size(); r++) {
            if (matches(r, name1, value1) && matches(r, name2, value2)) {
                return r;
            }
        }
        return -1;
    }

    public int[] findAll(String name, Object value) {
        int[] found = new int[rows.size()];
        int n = 0;
        for (int r = 0; r < rows.size(); r++) {
            if (matches(r, name, value)) {
                found[n++] = r;
            }
        }
        return java.util.Arrays.copyOf(found, n);
    }

    public String getString(int row, String name) {
        return ValueConverter.toStringValue(getValue(row, name), null);
    }

    public int getInt(int row, String name) throws SQLException {
        return ValueConverter.toInt(getValue(row, name), null);
    }

    public short getShort(int row, String name) throws SQLException {
        return ValueConverter.toShort(getValue(row, name), null);
    }
}
