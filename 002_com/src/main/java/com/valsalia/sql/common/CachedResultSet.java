package com.valsalia.sql.common;


import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** A read-only result set over rows held in memory, each row an Object[] of the columns' values. */
public class CachedResultSet extends ResultSetBase {
    private final com.valsalia.collect.AbstractObjectList rows;
    private final String tableName;

    public CachedResultSet(ColumnInfo[] columns, com.valsalia.collect.AbstractObjectList rows, String tableName) {
        this.columns = columns;
        this.rowValues = columns;
        this.columnCount = columns.length;
        this.columnIndex = ColumnInfo.buildIndex(columns);
        this.rows = rows;
        this.tableName = tableName;
        this.type = ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    public void close() throws SQLException {
        closed = true;
        currentRow = null;
    }

    public String getTableName() {
        return tableName;
    }

    /** The number of rows. */
    public int fetchBlock(boolean updateOnly) throws SQLException {
        return rows.getCount();
    }

    protected boolean moveRelative(int offset) throws SQLException {
        int to = rowIndex + offset;
        if (to < 0) {
            resetToStart();
            return false;
        }
        if (to >= rows.getCount()) {
            resetToEnd();
            return false;
        }
        rowIndex = to;
        currentRow = (Object[]) rows.get(to);
        return true;
    }

    protected void resetToStart() throws SQLException {
        rowIndex = -1;
        currentRow = null;
    }

    protected void resetToEnd() throws SQLException {
        rowIndex = rows.getCount();
        currentRow = null;
    }
}
