package com.valsalia.sql;

/**
 * An updatable table as a statement opened it: a table cursor with the handle through which it
 * uses the shared table, and through which the table resolves the columns the statement names.
 */
public abstract class ColumnResolver extends TableBase {
    public ClosableObject handle;

    protected ColumnResolver(String name) {
        super(name);
    }
}
