package com.valsalia.sql;

/**
 * The base of a table cursor: the rows of one table, read through the source that holds the open
 * table (tableHolder) under the table's name.
 */
public abstract class TableBase extends ResultSetBase {
    /** The source holding the open table and its settings. */
    protected TableSource tableHolder;
    protected final String tableName;
    /** Whether the cursor's columns are bound to its table yet. */
    protected boolean bound;
    /** The record the cursor reads and writes. */
    protected Object currentRecord;

    protected TableBase(TableSource source, String name) {
        tableHolder = source;
        tableName = name;
    }

    /** The name of the cursor's table. */
    public String getTableId() {
        return tableName;
    }
}
