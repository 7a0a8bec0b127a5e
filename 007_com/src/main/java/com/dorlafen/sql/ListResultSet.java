package com.dorlafen.sql;

import java.sql.SQLException;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.RowSink;

/**
 * A result whose rows are all in memory: metadata listings, constant selects, copies of small
 * results, and tables the connection keeps in memory.
 */
public class ListResultSet extends BaseResultSet {
    private static final long serialVersionUID = 1L;

    /** The name of the in-memory table these rows make, or null. */
    private String tableName;

    /** The rows over the columns; values are converted in the character set encoding. */
    public ListResultSet(Object[] columns, RowSink rows, String encoding) {
        this.encoding = encoding;
        try {
            initialize(columns, rows == null ? new ExprList() : rows);
        } catch (SQLException e) {
            // Positioning before the first of rows held in memory fails on nothing.
            throw new IllegalStateException(e);
        }
        stateFlags = computeStateFlag();
    }

    /** An in-memory table named tableName. */
    public ListResultSet(String tableName, Object[] columns, RowSink rows) {
        this(columns, rows, null);
        this.tableName = tableName;
    }

    /** Another cursor over the rows of other. */
    public ListResultSet(ListResultSet other) {
        this(other.columnDefs, other.rowBuffer, other.encoding);
        this.tableName = other.tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
