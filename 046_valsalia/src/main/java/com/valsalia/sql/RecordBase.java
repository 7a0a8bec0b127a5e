package com.valsalia.sql;

import com.valsalia.sql.common.ColumnScope;

/**
 * A cursor on one table for a connection: the table's name, and the connection handle its
 * records are read and changed through.
 */
public abstract class RecordBase extends ColumnScope implements CursorOwner, RowSetRef, TableAccess {
    protected Object connection;
    /** Whether the cursor opened its connection handle itself, and so closes it. */
    protected boolean ownsConnection = true;
    /** Each column as the cursor shows it, made when first asked for. */
    protected ValueSource[] fields;

    protected RecordBase(ConnectionHandle connection, String tableName) {
        super(tableName);
        this.connection = connection;
    }

    public String getName() {
        return getTableName();
    }

    /** Gives the cursor's place in its table back. */
    public abstract void release();
}
