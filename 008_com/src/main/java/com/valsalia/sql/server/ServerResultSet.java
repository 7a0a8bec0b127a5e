package com.valsalia.sql.server;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.IdSource;
import com.dorlafen.msg.core.Item;
import com.dorlafen.msg.core.ItemList;
import com.dorlafen.sql.CachedResultSet;
import com.dorlafen.sql.ResultColumn;

import java.io.Serializable;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;

/**
 * A result set the message server keeps open for a remote client, as an item of its statement:
 * the client moves its cursor and fetches its rows by the item's number. Values go over as plain
 * values: LOBs as their content, arrays and structs as their elements.
 */
public class ServerResultSet implements Item {
    private final int id = IdSource.nextId();
    private final ServerStatement statement;
    private final ResultSet resultSet;
    private final int columnCount;

    ServerResultSet(ServerStatement statement, ResultSet resultSet) throws SQLException {
        this.statement = statement;
        this.resultSet = resultSet;
        this.columnCount = resultSet.getMetaData().getColumnCount();
    }

    public int getId() {
        return id;
    }

    @Override
    public ItemList getList() {
        return statement;
    }

    ResultSet getResultSet() {
        return resultSet;
    }

    /** The columns as a remote result set describes them: label, name, type, size and nullability. */
    static ResultColumn[] columnsOf(ResultSetMetaData metaData) throws SQLException {
        ResultColumn[] columns = new ResultColumn[metaData.getColumnCount()];
        for (int i = 1; i <= columns.length; i++) {
            columns[i - 1] = new ResultColumn(null, i - 1, metaData.getColumnLabel(i), metaData.getColumnType(i),
                    metaData.isNullable(i), metaData.getPrecision(i), metaData.getScale(i), metaData.getScale(i), null);
            columns[i - 1].setName(metaData.getColumnName(i));
            columns[i - 1].setTypeName(metaData.getColumnTypeName(i));
            columns[i - 1].setAutoIncrement(metaData.isAutoIncrement(i));
        }
        return columns;
    }

    /** A value as it can go over the connection. */
    static Object valueOf(Object value) throws SQLException {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        if (value instanceof Array) {
            Object[] elements = (Object[]) ((Array) value).getArray();
            Object[] values = new Object[elements.length];
            for (int i = 0; i < elements.length; i++) {
                values[i] = valueOf(elements[i]);
            }
            return values;
        }
        if (value instanceof Struct) {
            return valueOf(((Struct) value).getAttributes());
        }
        if (value instanceof Object[]) {
            Object[] elements = (Object[]) value;
            Object[] values = new Object[elements.length];
            for (int i = 0; i < elements.length; i++) {
                values[i] = valueOf(elements[i]);
            }
            return values;
        }
        if (value instanceof SQLXML) {
            return ((SQLXML) value).getString();
        }
        if (value instanceof RowId) {
            return ((RowId) value).getBytes();
        }
        if (value == null || value instanceof Serializable) {
            return value;
        }
        return value.toString();
    }

    static Object[] rowOf(ResultSet resultSet, int columnCount) throws SQLException {
        Object[] row = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            row[i] = valueOf(resultSet.getObject(i + 1));
        }
        return row;
    }

    /** All the rows of a result set, which is then closed. */
    static Object[] rowsOf(ResultSet resultSet) throws SQLException {
        try {
            int columnCount = resultSet.getMetaData().getColumnCount();
            ObjectArrayList rows = new ObjectArrayList();
            while (resultSet.next()) {
                rows.append(rowOf(resultSet, columnCount));
            }
            return rows.toArray();
        } finally {
            resultSet.close();
        }
    }

    /** All of a small result set, such as generated keys, as a result set that goes over whole. */
    static CachedResultSet snapshot(ResultSet resultSet) throws SQLException {
        ResultColumn[] columns = columnsOf(resultSet.getMetaData());
        return new CachedResultSet(columns, new ObjectArrayList(rowsOf(resultSet)), null);
    }

    /** What the client is told of this result set beside its handle: columns, cursor name, concurrency. */
    Object[] describe(byte[] handle) throws SQLException {
        String cursorName = null;
        if (resultSet.getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
            try {
                cursorName = resultSet.getCursorName();
            } catch (SQLException e) {
            }
        }
        Object[] columns = columnsOf(resultSet.getMetaData());
        return new Object[] { handle, columns, cursorName, new int[] { resultSet.getConcurrency() } };
    }

    /**
     * Moves the cursor by start rows (1 the next row, 0 stays, on a forward-only result set a move
     * forward goes row by row) and reads up to count rows from there; the cursor stays on the last
     * row read.
     */
    Object[] fetchRows(int start, int count) throws SQLException {
        boolean moved;
        if (start == 0) {
            moved = resultSet.getRow() > 0;
        } else if (start > 0 && resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
            moved = true;
            for (int i = 0; i < start && moved; i++) {
                moved = resultSet.next();
            }
        } else {
            moved = resultSet.relative(start);
        }
        ObjectArrayList rows = new ObjectArrayList();
        while (moved && rows.size() < count) {
            rows.append(rowOf(resultSet, columnCount));
            moved = rows.size() < count && resultSet.next();
        }
        return rows.toArray();
    }

    Object[] currentRow() throws SQLException {
        return rowOf(resultSet, columnCount);
    }

    /** The number of rows; the cursor comes back to where it was. */
    int rowCount() throws SQLException {
        int row = resultSet.getRow();
        boolean afterLast = row == 0 && resultSet.isAfterLast();
        resultSet.last();
        int count = resultSet.getRow();
        if (afterLast) {
            resultSet.afterLast();
        } else if (row == 0) {
            resultSet.beforeFirst();
        } else {
            resultSet.absolute(row);
        }
        return count;
    }

    /** Slot i - 1 holds the value of column i, as RemoteResultSet.updateObject keeps it. */
    void insertRow(Object[] values) throws SQLException {
        resultSet.moveToInsertRow();
        for (int i = 1; i <= values.length && i <= columnCount; i++) {
            resultSet.updateObject(i, values[i - 1]);
        }
        resultSet.insertRow();
        resultSet.moveToCurrentRow();
    }

    /** Slot i - 1 holds the change of column i, as RemoteResultSet.updateObject keeps it. */
    void updateRow(boolean[] updated, Object[] values) throws SQLException {
        for (int i = 1; i <= values.length && i <= columnCount; i++) {
            if (i <= updated.length && updated[i - 1]) {
                resultSet.updateObject(i, values[i - 1]);
            }
        }
        resultSet.updateRow();
    }

    void close() throws SQLException {
        statement.removeResult(this);
        resultSet.close();
    }
}
