/*
 * Holds a table's rows as Object arrays and answers lookups by column name. For each column it
 * builds, on the first lookup, a hash index from the value's string form to row numbers. A value
 * held by one row maps to that row number. A value held by several rows maps to a negative slot,
 * whose int array of row numbers is kept in attributes. findAll, findFirst, findByTwoColumns and
 * findByThreeColumns all go through locateKey and decode that slot; the last two then test further
 * columns on the candidate rows.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class TableIndex {

    private String encoding;
    private String tableName;
    private String[] columnNames;
    private com.valsalia.global.SharedState columnIndex;
    private com.valsalia.global.ObjectList rows;
    private com.valsalia.global.SharedState indexes[];
    private com.valsalia.global.IntHashMap attributes;
    /**
     * Last slot handed out. It starts at -1, so the first list slot is -2 and later ones count
     * down.
     */
    private transient int nextSlot;

    private int columnIndexOf(String colName) throws SQLException {
        // A negative result means the name is unknown, and it is reported as an SQLException.
        int cin = columnIndex.get(colName);
        if (cin < 0) {
            throw com.valsalia.global.SQLState.SQLException("Table " + tableName + " has not column " + colName, 213249);
        }
        return cin;
    }

    private int allocateSlot() {
        // Locked on attributes so that two threads never receive the same slot.
        synchronized (attributes) {
            return --nextSlot;
        }
    }

    public TableIndex(String tableName, String columnNames[], com.valsalia.global.ObjectList rows, String encoding) {
        this.attributes = new com.valsalia.global.IntHashMap();
        this.nextSlot = -1;
        this.tableName = tableName;
        this.columnNames = columnNames;
        columnIndex = new com.valsalia.global.SharedState(20, true);
        for (int index = 0; index < columnNames.length; index++) {
            columnIndex.put(columnNames[index], index);
        }

        // A null row list is replaced by an empty one, so lookups find nothing instead of failing.
        this.rows = rows != null ? rows : new com.valsalia.global.ObjectList();
        this.encoding = encoding;
    }

    public void setColumns(String columnNames[]) throws SQLException {
        int colIndex[] = new int[columnNames.length];
        for (int index = 0; index < columnNames.length; index++) {
            colIndex[index] = columnIndexOf(columnNames[index]);
        }

        // Every name is resolved before ordering, so an unknown column throws and leaves the rows
        // in their current order.
        rows.orderBy(colIndex, encoding);
    }

    private Object[] getRow(int rowIndex) throws SQLException {
        return (Object[])rows.get(rowIndex);
    }

    private Object getValue(int rowIndex, int colIndex) throws SQLException {
        return getRow(rowIndex)[colIndex];
    }

    public int getInt(int rowIndex, String colName) throws SQLException {
        return com.valsalia.global.Converter.toInteger(getValue(rowIndex, columnIndexOf(colName)), encoding);
    }

    public short getShort(int rowIndex, String colName) throws SQLException {
        return com.valsalia.global.Converter.toShort(getValue(rowIndex, columnIndexOf(colName)), encoding);
    }

    public String getString(int rowIndex, String colName) throws SQLException {
        return com.valsalia.global.Converter.toStringValue(getValue(rowIndex, columnIndexOf(colName)), encoding);
    }

    // A negative slot above Integer.MIN_VALUE refers to a list of row numbers kept in attributes.
    private synchronized void addToIndex(com.valsalia.global.SharedState index, Object value, int rowNumber) throws SQLException {
        // A slot of Integer.MIN_VALUE (0x80000000 as an int) is handled as no entry and stores the
        // row number itself. A single row number r becomes a new slot listing {r, rowNumber}. An
        // existing slot's array grows by one, with rowNumber at the end. For example, rows 4 and 9
        // holding the same value give slot -2 mapped to {4, 9}.
        int slot = index.get(value);

        if (slot < 0) {
            if (slot > 0x80000000) {

                int rowNumbers[] = (int[])attributes.get(slot);
                int newRowNumbers[] = (int[])com.valsalia.global.BinarySearch.resize(rowNumbers, 0, rowNumbers.length, rowNumbers.length + 1);
                newRowNumbers[newRowNumbers.length - 1] = rowNumber;
                attributes.put(slot, newRowNumbers);

            } else {
                index.put(value, rowNumber);
            }
        } else {
            int newRowNumbers[] = {
                slot, rowNumber
            };
            slot = allocateSlot();
            attributes.put(slot, newRowNumbers);
            index.put(value, slot);
        }
    }

    private Object normalizeKey(Object value) throws SQLException {
        // Index keys and lookup values both go through this same string conversion, so matching is
        // on string form and not on the original type.
        return com.valsalia.global.Converter.toStringValue(value, encoding);
    }

    private synchronized int locateKey(String colName, Object value) throws SQLException {
        int colIndex = columnIndexOf(colName);
        // The index array and each column's index are made on the first lookup of that column; the
        // method is synchronized so that a column is indexed only once.
        if (indexes == null) {
            indexes = new com.valsalia.global.SharedState[columnNames.length];
        }

        com.valsalia.global.SharedState index = indexes[colIndex];
        if (index == null) {

            // Capacity is one and a half times the row count, for example 150 for 100 rows.
            index = new com.valsalia.global.SharedState((rows.size() * 3) / 2, true);
            indexes[colIndex] = index;

            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                addToIndex(index, normalizeKey(getValue(rowIndex, colIndex)), rowIndex);
            }

        }

        // The result is a row number, a negative list slot or the no-entry value.
        return index.get(normalizeKey(value));
    }

    public int[] findAll(String colName, Object value) throws SQLException {
        int slot = locateKey(colName, value);

        // A missing value gives NO_ROWS, and a single row is wrapped in a one-element array. A
        // list slot returns the array stored in attributes itself.
        if (slot < 0) {
            if (slot > 0x80000000) {
                return (int[])attributes.get(slot);
            } else {
                return com.valsalia.global.Constants.NO_ROWS;
            }
        } else {
            return (new int[] {
                slot
            });
        }

    }

    public int findFirst(String colName, Object value) throws SQLException {

        int slot = locateKey(colName, value);
        // For a list, this is the first row number added, which is the lowest index at build time
        // because rows are indexed in order. Otherwise the slot is returned as it is, including
        // the no-entry value when nothing matches.
        if (slot < 0 && slot > 0x80000000) {
            int slots[] = (int[])attributes.get(slot);
            return slots[0];
        } else {
            return slot;
        }
    }

    private boolean matches(int rowIndex, int colIndex, Object value) throws SQLException {
        // A row matches only when binaryOp returns Boolean.TRUE; null or FALSE count as no match.
        return com.valsalia.expr.ExpressionUtil.binaryOp(35, getValue(rowIndex, colIndex), value, 8, encoding) == Boolean.TRUE;
    }

    public int findByTwoColumns(String keyColName, Object keyValue, String valueColName, Object otherValue) throws SQLException {
        int slot = locateKey(keyColName, keyValue);

        // Returns the first candidate, in list order, whose second column matches; -1 when the key
        // is absent or no candidate matches.
        if (slot < 0) {
            if (slot > 0x80000000) {
                int slots[] = (int[])attributes.get(slot);
                int colIndex = columnIndexOf(valueColName);
                for (int index = 0; index < slots.length; index++) {
                    if (matches(slots[index], colIndex, otherValue)) {
                        return slots[index];
                    }
                }
            } else {
                return -1;
            }
        } else {
            int colIndex = columnIndexOf(valueColName);
            if (matches(slot, colIndex, otherValue)) {
                return slot;
            }
        }

        return -1;
    }

    public int findByThreeColumns(String keyColName, Object keyValue, String valueColName, Object otherValue, String anotherColName, Object anotherValue) throws SQLException {
        int slot = locateKey(keyColName, keyValue);

        if (slot < 0) {
            if (slot > 0x80000000) {
                int slots[] = (int[])attributes.get(slot);
                int colIndex = columnIndexOf(valueColName);
                int anotherColIndex = columnIndexOf(anotherColName);
                for (int index = 0; index < slots.length; index++) {
                    // Both extra columns must match on the same row, and && skips the third-column
                    // test when the second fails.
                    if (matches(slots[index], colIndex, otherValue) && matches(slots[index], anotherColIndex, anotherValue)) {
                        return slots[index];
                    }
                }
            } else {
                return -1;
            }
        } else {
            int colIndex = columnIndexOf(valueColName);
            if (matches(slot, colIndex, otherValue) && matches(slot, columnIndexOf(anotherColName), anotherValue)) {
                return slot;
            }
        }

        return -1;
    }

}
