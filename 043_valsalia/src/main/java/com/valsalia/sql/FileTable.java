package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A cursor on a table file, as the metadata opens one (openTable, createStatementCursor): its
 * table's name, and close.
 */
public abstract class FileTable {
    private final String tableName;

    protected FileTable(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /** Ends the cursor; code is handed on to the table it releases. */
    public abstract void close(int code) throws SQLException;
}
