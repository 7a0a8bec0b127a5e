/*
 * In-memory table of Object[] rows with named columns, searched by column value with the encoding
 * used for every conversion. lookupIndex builds a per-column map on first use from each value's
 * string form to a row number. A repeated value is stored as a negative group id whose int[] of
 * row numbers lives in lock. Callers decode a lookup the same way: zero or more is one row, a
 * negative above Integer.MIN_VALUE is a group, and Integer.MIN_VALUE is no match. markColumns
 * re-sorts the rows and discards all indexes, because row numbers change.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Constants;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.aggregate.Operators;
import java.sql.SQLException;

public class TableIndex {
    private String encoding;
    private String tableName;
    private String[] columnNames;
    /**
     * A negative get means the name is unknown, and columnIndex throws with code 213249.
     */
    private ObjectIntHashMap columnLookup;
    private ObjectArrayList rowStore;
    /**
     * One map per column position, each null until first looked up; the whole array is dropped by
     * markColumns.
     */
    private ObjectIntHashMap[] indexes;
    /**
     * Maps negative group ids to int[] row lists; also the monitor that nextTempId locks on.
     */
    private IntObjectList lock = new IntObjectList();
    /**
     * Decremented before use, so the first group id is -2, then -3, which never collide with row
     * numbers.
     */
    private transient int nextTempId = -1;

    private int columnIndex(String column) throws SQLException {
        int i = columnLookup.get(column);
        if (i < 0) {
            throw ErrorFactory.create("Table " + tableName + " has not column " + column, 213249);
        }
        return i;
    }

    private int nextTempId() {
        int id;
        synchronized (lock) {
            this.nextTempId--;
            id = this.nextTempId;
        }
        return id;
    }

    public TableIndex(String tableName, String[] columnNames, ObjectArrayList rows, String encoding) {
        this.tableName = tableName;
        this.columnNames = columnNames;
        this.columnLookup = ObjectIntHashMap.fromArrayIdentity(columnNames, true);
        // A null row list becomes an empty list.
        this.rowStore = rows == null ? new ObjectArrayList() : rows;
        this.encoding = encoding;
    }

    public void markColumns(String[] names) throws SQLException {
        // Resolving every name first makes an unknown name throw before any rows are sorted.
        int[] columns = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = columnIndex(names[i]);
        }
        synchronized (this) {
            rowStore.sortByColumns(columns, encoding);
            this.indexes = null;
        }
    }

    private Object[] getRow(int i) throws SQLException {
        return (Object[]) this.rowStore.elementAt(i);
    }

    private Object getValue(int row, int column) throws SQLException {
        return getRow(row)[column];
    }

    public int getInt(int row, String column) throws SQLException {
        return ObjectUtil.toInt(getValue(row, columnIndex(column)), encoding);
    }

    public short getShort(int row, String column) throws SQLException {
        return ObjectUtil.toShort(getValue(row, columnIndex(column)), encoding);
    }

    public String getString(int row, String column) throws SQLException {
        return ObjectUtil.toStr(getValue(row, columnIndex(column)), encoding);
    }

    /**
     * Key "A" at rows 0, 4 and 7: the first put maps A to 0; the second finds 0, stores {0,4}
     * under a new id such as -2 and maps A to -2; the third finds -2 and appends 7 to that group.
     */
    private synchronized void putIndex(ObjectIntHashMap map, Object key, int row) throws SQLException {
        int existing = map.get(key);
        if (existing < 0) {
            // A negative id other than Integer.MIN_VALUE (not found) points to a group of rows
            if (existing > Integer.MIN_VALUE) {
                int[] rowIds = ArrayUtil.appendInt((int[]) this.lock.getValue(existing), row);
                this.lock.setValue(existing, rowIds);
            } else {
                map.put(key, row);
            }
        } else {
            int[] rowIds = {existing, row};
            int id = nextTempId();
            this.lock.setValue(id, rowIds);
            map.put(key, id);
        }
    }

    private Object convertKey(Object key) throws SQLException {
        return ObjectUtil.toStr(key, this.encoding);
    }

    /**
     * Builds a column's index once per row order, from the rows present at that time. Stored values and the
     * lookup key both go through convertKey, so they compare as strings.
     */
    private synchronized int lookupIndex(String column, Object key) throws SQLException {
        int col = columnIndex(column);
        if (this.indexes == null) {
            this.indexes = new ObjectIntHashMap[this.columnNames.length];
        }
        ObjectIntHashMap index = this.indexes[col];
        if (index == null) {
            // Initial capacity is 1.5 times the row count, for example 15 for 10 rows.
            index = new ObjectIntHashMap(this.rowStore.getSize() * 3 / 2, true);
            this.indexes[col] = index;
            for (int i = 0; i < this.rowStore.getSize(); i++) {
                putIndex(index, convertKey(getValue(i, col)), i);
            }
        }
        return index.get(convertKey(key));
    }

    /**
     * Returns Constants.INTS when there is no match, the stored group for a repeated value, or a
     * one-element array.
     */
    public int[] findRows(String column, Object key) throws SQLException {
        int idx = lookupIndex(column, key);
        if (idx < 0) {
            if (idx > Integer.MIN_VALUE) {
                return (int[]) this.lock.getValue(idx);
            }
            return Constants.INTS;
        }
        return new int[]{idx};
    }

    /**
     * For a group, this returns its first row, which is the earliest in row order because the
     * index is filled in ascending row order. The no-match sentinel passes through unchanged.
     */
    public int findFirstRow(String column, Object key) throws SQLException {
        int idx = lookupIndex(column, key);
        if (idx < 0 && idx > Integer.MIN_VALUE) {
            return ((int[]) this.lock.getValue(idx))[0];
        }
        return idx;
    }

    private boolean matches(int row, int column, Object value) throws SQLException {
        // True only when the result is the Boolean.TRUE instance.
        return Operators.evaluate(1036, getValue(row, column), value, 8, this.encoding) == Boolean.TRUE;
    }

    /**
     * No match returns the lookup's sentinel, while a match that fails the filter returns -1, so
     * callers can tell the two apart. The filter column is resolved only when there is a candidate
     * row, so an unknown filter name throws only then.
     */
    public int findRow(String column, Object key, String filterColumn, Object filterValue) throws SQLException {
        int idx = lookupIndex(column, key);
        if (idx < 0) {
            if (idx <= Integer.MIN_VALUE) {
                return idx;
            }
            int[] rowIds = (int[]) this.lock.getValue(idx);
            int filterCol = columnIndex(filterColumn);
            for (int i = 0; i < rowIds.length; i++) {
                if (matches(rowIds[i], filterCol, filterValue)) {
                    return rowIds[i];
                }
            }
        } else if (matches(idx, columnIndex(filterColumn), filterValue)) {
            return idx;
        }
        return -1;
    }

    /**
     * Like findRow but both filters must hold; the second is tested only when the first matches.
     */
    public int findRowBoth(String column, Object key, String filterColumn1, Object filterValue1, String filterColumn2, Object filterValue2) throws SQLException {
        int idx = lookupIndex(column, key);
        if (idx < 0) {
            if (idx <= Integer.MIN_VALUE) {
                return idx;
            }
            int[] rowIds = (int[]) this.lock.getValue(idx);
            int filterCol1 = columnIndex(filterColumn1);
            int filterCol2 = columnIndex(filterColumn2);
            for (int i = 0; i < rowIds.length; i++) {
                if (matches(rowIds[i], filterCol1, filterValue1) && matches(rowIds[i], filterCol2, filterValue2)) {
                    return rowIds[i];
                }
            }
        } else if (matches(idx, columnIndex(filterColumn1), filterValue1) && matches(idx, columnIndex(filterColumn2), filterValue2)) {
            return idx;
        }
        return -1;
    }
}
