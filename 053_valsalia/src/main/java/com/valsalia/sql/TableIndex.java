/*
 * Holds a table's rows as Object arrays in a list and answers equality lookups on any named column
 * through per-column hash maps, each built on the first lookup of its column. Keys are converted
 * to their string form with the table's encoding both when a map is built and when it is queried,
 * so values match by that form. A map slot holds either a row position or a negative temp id
 * naming a position array in keyRows, and lookups treat Integer.MIN_VALUE as no match.
 * addIndexedColumns re-sorts the rows and discards every built map.
 */
package com.valsalia.sql;

import com.valsalia.e.ValueConverter;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectIntMap;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueChecker;

import java.sql.SQLException;

/**
 * In-memory indexed row store.
 *
 * <p>Each looked-up column gets a hash index that maps a value to
 * either a row position or, for duplicates, a negative temp id that
 * keys into {@code keyRows}. A single hash hit therefore yields either
 * the row position directly or a full id array for a key that appears
 * more than once.</p>
 */
public class TableIndex {

    private String encoding;
    private String tableName;
    private String[] columnNames;
    /**
     * Maps each column name to its position and is filled once in the constructor; a negative
     * result from get is treated as an unknown column.
     */
    private ObjectIntMap columnIndex;
    private com.valsalia.global.ObjectList rowStore;
    /**
     * Holds one map per column position; it is null until the first lookup and is reset to null
     * whenever rows are re-sorted.
     */
    private ObjectIntMap[] columnValueIndexes;
    private IntHashMap keyRows = new IntHashMap();
    /**
     * Decremented before use, so the first temp id handed out is -2. Ids stay negative and so
     * never collide with row positions.
     */
    private transient int tempIdCounter = -1;

    private int indexOfColumn(String name) throws SQLException {
        int i = columnIndex.get(name);
        if (i < 0) {
            throw SQLState.SQLException("Table " + tableName
                + " has not column " + name, 213249);
        }
        return i;
    }

    private int allocateTempId() {
        synchronized(keyRows) {
            tempIdCounter--;
            return tempIdCounter;
        }
    }

    public TableIndex(String table, String[] columns, com.valsalia.global.ObjectList rows, String enc) {
        this.tableName = table;
        this.columnNames = columns;
        this.columnIndex = new ObjectIntMap(20, true);
        for (int i = 0; i < columns.length; i++) columnIndex.put(columns[i], i);
        rowStore = (rows == null ? new com.valsalia.global.ObjectList() : rows);
        this.encoding = enc;
    }

    public synchronized void addIndexedColumns(String[] columns) throws SQLException {
        int[] keys = new int[columns.length];
        // Every name is resolved before sorting, so an unknown column fails without reordering any
        // rows.
        for (int i = 0; i < columns.length; i++) keys[i] = indexOfColumn(columns[i]);
        rowStore.sort(keys, encoding);
        // Row positions changed, so any built index is stale and is rebuilt on next lookup.
        columnValueIndexes = null;
        keyRows = new IntHashMap();
    }

    private Object[] rowValues(int row) throws SQLException {
        return (Object[])rowStore.get(row);
    }

    private Object valueAt(int row, int col) throws SQLException {
        return rowValues(row)[col];
    }

    public int getInt(int row, String column) throws SQLException {
        return ValueChecker.toInt(valueAt(row, indexOfColumn(column)), encoding);
    }

    public short getShort(int row, String column) throws SQLException {
        return ValueChecker.toShort(valueAt(row, indexOfColumn(column)), encoding);
    }

    public String getString(int row, String column) throws SQLException {
        return ValueChecker.toStringValue(valueAt(row, indexOfColumn(column)), encoding);
    }

    private synchronized void addKeyRow(ObjectIntMap index, Object key, int rowPos) throws SQLException {
        // Example: rows 3, 7 and 9 share key A. Row 3 stores A->3. Row 7 finds 3, moves both
        // positions into keyRows under -2 and sets A->-2. Row 9 finds -2 and extends that array to
        // {3, 7, 9}.
        int idx = index.get(key);
        if (idx < 0) {
            // Any negative value other than Integer.MIN_VALUE is a temp id; MIN_VALUE itself means
            // the key is new, and the else branch stores the position directly.
            if (idx > Integer.MIN_VALUE) {
                // Key already maps to a duplicate list: append rowPos to it.
                int[] ids = (int[])keyRows.get(idx);
                int[] tmp = ArrayUtil.copyRange(ids, 0, ids.length, ids.length + 1);
                tmp[tmp.length - 1] = rowPos;
                keyRows.put(idx, tmp);
            } else {
                index.put(key, rowPos);
            }
        } else {
            // First duplicate of this key: convert the index slot into a
            // negative temp id and store both rowPos values under it.
            int[] ids = {idx, rowPos};
            int tmpKey = allocateTempId();
            keyRows.put(tmpKey, ids);
            index.put(key, tmpKey);
        }
    }

    private Object convertKey(Object key) throws SQLException {
        return ValueChecker.toStringValue(key, encoding);
    }

    private synchronized int lookupRow(String column, Object value) throws SQLException {
        int keyColumn = indexOfColumn(column);
        if (columnValueIndexes == null) columnValueIndexes = new ObjectIntMap[columnNames.length];
        ObjectIntMap index = columnValueIndexes[keyColumn];
        if (index == null) {
            // Sized at one and a half times the row count, then filled in one pass over all rows,
            // so duplicate positions are added in ascending order.
            index = new ObjectIntMap(rowStore.size() * 3 / 2, true);
            columnValueIndexes[keyColumn] = index;
            for (int i = 0; i < rowStore.size(); i++) {
                Object key = valueAt(i, keyColumn);
                key = convertKey(key);
                addKeyRow(index, key, i);
            }
        }
        return index.get(convertKey(value));
    }

    public int[] findRows(String column, Object value) throws SQLException {
        int pos = lookupRow(column, value);
        if (pos < 0) {
            if (pos > Integer.MIN_VALUE) {
                // Returns the array held in keyRows itself, with positions in ascending row order.
                return (int[])keyRows.get(pos);
            } else {
                return com.valsalia.global.Constants.EMPTY_INT_ARRAY;
            }
        }
        return new int[] {pos};
    }

    public int findRow(String column, Object value) throws SQLException {
        int pos = lookupRow(column, value);
        if (pos < 0 && pos > Integer.MIN_VALUE) {
            // For a repeated key the lowest row position is returned; a miss returns the lookup's
            // Integer.MIN_VALUE unchanged, not -1.
            return ((int[])keyRows.get(pos))[0];
        } else {
            return pos;
        }
    }

    private boolean matches(int row, int col, Object value) throws SQLException {
        // Counts a match only when ValueConverter.evaluate returns the Boolean.TRUE instance; any
        // other result, including null, is a non-match.
        return ValueConverter.evaluate(
            37,
            valueAt(row, col), value,
            8, encoding
        ) == Boolean.TRUE;
    }

    public int findRowWhere(String column, Object value, String whereColumn, Object whereValue) throws SQLException {
        int pos = lookupRow(column, value);
        if (pos < 0) {
            // A key miss returns Integer.MIN_VALUE, while a key hit where no row passes the extra
            // condition falls through to -1, so callers can tell the two apart.
            if (pos <= Integer.MIN_VALUE) return pos;
            int[] ids = (int[])keyRows.get(pos);
            int col = indexOfColumn(whereColumn);
            for (int i = 0; i < ids.length; i++) if (matches(ids[i], col, whereValue)) return ids[i];
        } else {
            if (matches(pos, indexOfColumn(whereColumn), whereValue)) return pos;
        }
        return -1;
    }

    public int findRowWhereBoth(String column, Object value, String where1,
                                Object value1, String where2, Object value2) throws SQLException {
        int pos = lookupRow(column, value);
        if (pos < 0) {
            if (pos <= Integer.MIN_VALUE) return pos;
            int[] ids = (int[])keyRows.get(pos);
            int col1 = indexOfColumn(where1);
            int col2 = indexOfColumn(where2);
            for (int i = 0; i < ids.length; i++) {
                // Both conditions must hold on the same row, and the first such row in ascending
                // position is returned.
                if (matches(ids[i], col1, value1) && matches(ids[i], col2, value2)) return ids[i];
            }
        } else {
            if (matches(pos, indexOfColumn(where1), value1) && matches(pos, indexOfColumn(where2), value2)) return pos;
        }
        return -1;
    }
}
