package com.valsalia.sql;

import com.dorlafen.concurrent.ManagedObject;

import java.sql.SQLException;

/**
 * An open table shared through its database's table cache: its key, its table name and the lock
 * level it was opened at.
 */
public abstract class DatabaseConnection extends ManagedObject {
    private final String tableName;
    protected final int openMode;
    protected final int cacheMode;
    protected final int delayedClose;

    protected DatabaseConnection(String key, String tableName, int level, int openMode, int cacheMode,
            int delayedClose) throws SQLException {
        super(key, tableName, level, 0);
        this.tableName = tableName;
        this.openMode = openMode;
        this.cacheMode = cacheMode;
        this.delayedClose = delayedClose;
    }

    public String getTableName() {
        return tableName;
    }

    protected String getTypeName() {
        return "table";
    }

    /** Fails when the table has been closed. */
    protected void checkOpen() throws SQLException {
        checkNotClosed();
    }
}
