package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;

/**
 * Statement command that holds the {@link ResultStore ResultStore} opened
 * for the current row.
 * <p>
 */
public class SqlCommandBase extends PreparedStatementBase {
    protected SqlCommandBase(RowCacheTable rowTable, String command, ConnectOptions data) {
        super(rowTable, command, data);
    }

    /**
     * Null until moveToRow runs. It is transient, so it is not serialized.
     */
    private transient ResultStore processor = null;

    protected ResultStore getCursor() {
        return this.processor;
    }

    /**
     * Each call replaces the held store with one opened for rowNumber.
     */
    protected void moveToRow(int rowNumber) throws SQLException {
        this.processor = super.statementHolder.getTable().
                             getFetcher(this.statementHolder, rowNumber);
    }



}
