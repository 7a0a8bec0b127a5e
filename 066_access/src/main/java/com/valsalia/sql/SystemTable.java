package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.util.Locale;

/**
 * A table read whole into memory, such as a system table of a database: named columns and rows of
 * values. Lookups compare values as text, ignoring case.
 */
public class SystemTable {
    private final String[] columns;
    private final ObjectList rows = new ObjectList();

    public SystemTable(String[] columns) {
        this.columns = columns;
    }

    public String[] getColumnNames() {
        return columns.clone();
    }

    public void addRow(Object[] row) {
        rows.add(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object[] getRow(int row) {
        return (Object[]) rows.get(row);
    }

    /**
     * The position of the named column, ignoring case, or -1.
     */
    public int findColumn(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private int column(String name) {
        int c = findColumn(name);
        if (c < 0) {
            throw new IllegalArgumentException("No column " + name);
        }
        return c;
    }

    private static boolean matches(Object cell, Object value) {
        if (cell == null || value == null) {
            return cell == value;
        }
        return cell.toString().toUpperCase(Locale.ROOT).equals(value.toString().toUpperCase(Locale.ROOT));
    }

    public Object getObject(int row, String column) {
        return getRow(row)[column(column)];
    }

    /**
     * The first row whose column holds value, or -1.
     */
    public int findFirstRow(String column, Object value) {
        int c = column(column);
        for (int i = 0; i < rows.size(); i++) {
            if (matches(getRow(i)[c], value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first row whose two columns hold the two values, or -1.
     */
    public int findRow(String column1, Object value1, String column2, Object value2) {
        int c1 = column(column1);
        int c2 = column(column2);
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = getRow(i);
            if (matches(r[c1], value1) && matches(r[c2], value2)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every row whose column holds value, in table order.
     */
    public int[] findRows(String column, Object value) {
        int c = column(column);
        int[] found = new int[rows.size()];
        int n = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (matches(getRow(i)[c], value)) {
                found[n++] = i;
            }
        }
        return java.util.Arrays.copyOf(found, n);
    }

    public String getString(int row, String column) {
        Object v = getObject(row, column);
        return v == null ? null : v.toString();
    }

    /**
     * The column's number; 0 for null.
     */
    public int getInt(int row, String column) {
        Object v = getObject(row, column);
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        return Integer.parseInt(v.toString().trim());
    }

    public short getShort(int row, String column) {
        return (short) getInt(row, column);
    }
}
