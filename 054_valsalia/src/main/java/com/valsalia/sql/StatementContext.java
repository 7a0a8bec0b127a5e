package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The statement a result reads through: it makes and finds the result's columns, finds rows by
 * key, counts rows and columns, stores values, and lets the result go. nameCharset is the charset
 * of the column names as the table stores them, null for the connection's.
 */
public abstract class StatementContext {

    public String nameCharset;

    public abstract ColumnInfo createColumn(RowSetBase result, int index) throws SQLException;

    public abstract int findColumnIndex(RowSetBase result, String columnName) throws SQLException;

    public abstract AbstractDatabase getConnectionSettings();

    public abstract Object getParent();

    public abstract int getType();

    public abstract int getConcurrency();

    public abstract void attach();

    public abstract int setObject(int index, String column, Object[] value) throws SQLException;

    public abstract boolean hasColumn(String columnName) throws SQLException;

    public abstract RowValue findRows(RowSource source, RowRef key, int keyType, boolean forUpdate) throws SQLException;

    public abstract RowValue findRowsByKeys(RowSource source, Object[] keys, int[] keyTypes, int keyIndex) throws SQLException;

    public abstract int getRowCount(boolean forUpdate) throws SQLException;

    public abstract int getColumnCount() throws SQLException;

    public abstract void setMaxRows(int max) throws SQLException;

    public abstract void setOwner(Object owner);

    public abstract void release(RowSource source) throws SQLException;

    public abstract void close(int updateCount) throws SQLException;

    public abstract int getUpdateCount() throws SQLException;

    public abstract void beginUpdate() throws SQLException;

    public abstract void endUpdate() throws SQLException;
}
