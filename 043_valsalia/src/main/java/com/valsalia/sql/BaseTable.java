package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A connection's cursor on a table: the share that holds the table file's handle, the fields the
 * cursor reads and the rows it has fetched.
 */
public abstract class BaseTable extends CatalogTable {
    protected final TableShare shared;
    protected FieldDescriptor[] fields;
    protected RowBuffer buffer;
    private boolean closed;

    protected BaseTable(TableShare shared, String tableName) {
        super(tableName);
        this.shared = shared;
    }

    /** The name the table's operations report it under. */
    protected String getOwner() {
        return getTableName();
    }

    /** Releases the table file; the cursor holds it no longer. */
    public void close(int code) throws SQLException {
        if (closed)
            return;
        closed = true;
        AbstractTable handle = shared.getHandle();
        if (handle != null) {
            shared.setHandle(null);
            handle.release(1, code);
        }
    }

    protected void checkOpen() throws SQLException {
        if (closed)
            throw com.valsalia.global.SQLState.SQLException("Table " + getTableName() + " has been closed.", 393216);
    }
}
