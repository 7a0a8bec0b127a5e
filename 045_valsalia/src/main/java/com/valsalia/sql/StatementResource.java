package com.valsalia.sql;

/**
 * What a statement opens on a table and must give back: the statement it belongs to (null for
 * one of its own), the table handle it reads through and its SQL text.
 */
public abstract class StatementResource {
    private final Object owner;
    private DbConnection handle;
    private String sql;

    protected StatementResource(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    protected void setConnection(DbConnection handle) {
        this.handle = handle;
    }

    protected void setSql(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    /** The _rowid_ pseudo-column: the row id of the current row. */
    protected ResultColumn getRowIdColumn() {
        return new ResultColumn(this, null, -1, "_rowid_", ResultColumn.pseudoColumn("_rowid_", java.sql.Types.BIGINT), null);
    }
}
