/*
 * Adapts a java.sql.ResultSet into this package's row set. rowIndex is the zero-based row the
 * wrapped result set sits on: -1 before the first row and getRowNumber() after the last. Every
 * move updates it alongside the matching beforeFirst, afterLast or relative call. Column name
 * lookup is built lazily and dropped whenever the column array changes. Bookmarks and LobAccess
 * lengths are treated as one-based row numbers.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract class ResultSetBase extends AbstractRowSet {
    private transient com.valsalia.global.ConnectionState columnIndex = null;
    private transient int rowIndex = -1;
    private ColumnMeta2[] columns;

    protected abstract ResultSet getResultSet() throws SQLException;

    /**
     * 用于保存那些查询出来的列
     * 表达式构成的列在表达式解析阶段添加
     */
    protected void addColumn(com.valsalia.sql.common.ColumnInfo column) {
        if (columns == null) {
            columns = new ColumnMeta2[1];
        } else {
            // Grows the array by one on each call; the new column takes the last slot, and that
            // index becomes its position.
            columns = (ColumnMeta2[]) com.valsalia.global.ArrayUtils.copyInto(columns, 0, columns.length, columns.length + 1);
        }
        columns[columns.length - 1] = new ColumnMeta2(this, this, columns.length - 1, column.getTypeName(), column, column.getAlias());
        columns[columns.length - 1].setName(column.getName());
        // Drops the cached lookup so findColumn rebuilds it over the new columns.
        columnIndex = null;
    }

    protected void setColumns(Object[] values, String dateFormat) {
        columnIndex = null;
        columns = new ColumnMeta2[values.length];
        for (int i = 0; i < columns.length; i++) {
            com.valsalia.sql.common.ColumnInfo type = ColumnMeta2.describeValue(values[i], dateFormat);
            columns[i] = new ColumnMeta2(this, this, i, type.getTypeName(), type, type.getAlias());
            columns[i].setName(type.getName());
        }
    }

    protected ColumnMeta2 findColumn(String name) throws SQLException {
        if (columnIndex == null) {
            columnIndex = ColumnMeta2.buildLookup(columns);
        }
        int idx = columnIndex.indexOf(name);
        ColumnMeta2 result;
        // An unknown name resolves to the iterator column when it is _rowid_ in any case, and to
        // null otherwise.
        if (idx < 0) {
            result = name.equalsIgnoreCase("_rowid_") ? createIterator() : null;
        } else {
            result = getColumn(idx);
        }
        return result;
    }

    protected ColumnMeta2 getColumn(int index) {
        return columns[index];
    }

    protected int getColumnCount() {
        return columns.length;
    }

    public int getRowNumber() {
        int rowNumber;
        try {
            rowNumber = fetchRows(false);
        } catch (SQLException e) {
            return 0;
        }
        return rowNumber;
    }

    public int fetchRows(boolean isReferenced) throws SQLException {
        return ((com.valsalia.sql.common.BaseResultSet) getResultSet()).scanRows(isReferenced);
    }

    public void moveToStart() throws SQLException {
        if (rowIndex >= 0) {
            // Errors from the wrapped result set are ignored; rowIndex is reset regardless.
            try {
                getResultSet().beforeFirst();
            } catch (java.sql.SQLException e) {
            }
        }
        rowIndex = -1;
    }

    public void moveToEnd() throws SQLException {
        if (rowIndex < getRowNumber()) {
            try {
                getResultSet().afterLast();
            } catch (java.sql.SQLException e) {
            }
        }
        rowIndex = getRowNumber();
    }

    public int getRowCount() throws SQLException {
        return rowIndex + 1;
    }

    public byte[] getBookmark() throws SQLException {
        return com.valsalia.global.ByteUtil.toBytes(getRowCount());
    }

    public boolean seekBookmark(byte bookmark[]) throws SQLException {
        return moveToRowNumber(com.valsalia.global.ByteUtil.toInt(bookmark));
    }

    public boolean seekTo(com.valsalia.util.LobAccess location) throws SQLException {
        return moveToRowNumber(location.getLength());
    }

    /**
     * A backward target rewinds and then steps forward. From row 5, a bookmark for row 2 becomes
     * moveToStart and then moveToRow(2), landing on rowIndex 1.
     */
    private boolean moveToRowNumber(int rowCount) throws SQLException {
        if (rowCount < getRowCount()) {
            moveToStart();
        }
        return moveToRow(rowCount - getRowCount());
    }

    public boolean moveToRow(int offset) throws SQLException {
        // Stepping onto the last counted row first calls fetchRows(true), which may raise the row
        // count before the bounds check.
        if (offset == 1 && getRowCount() + 1 == getRowNumber()) {
            fetchRows(true);
        }
        int target = rowIndex + offset;
        // In range, rowIndex and the result set move by the same offset; out of range, the cursor
        // clamps to before-first or after-last and reports false.
        if (target >= 0 && target < getRowNumber())
        {
            rowIndex = target;
            return getResultSet().relative(offset);
        } else {
            if (target < 0) {
                moveToStart();
            } else {
                moveToEnd();
            }
            return false;
        }
    }

    public Object getValue(ColumnMeta2 column, int user, String dateFormat) throws SQLException {
        // Column positions are zero-based here and one-based in JDBC.
        if (rowIndex < 0) {
            return null;
        } else {
            return getResultSet().getObject(column.getPosition() + 1);
        }
    }

    protected ResultSetBase(String tableExpression) {
        super(tableExpression);
    }
}
