package com.valsalia.sql;

/**
 * A result's rows: the statement it belongs to (parent), its name, its type and concurrency (the
 * java.sql.ResultSet constants), and the row-id pseudo column.
 */
public abstract class RowBase extends RowSetBase {

    protected final Object parent;
    private String name;
    private int type;
    private int concurrency;

    protected RowBase(Object parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    protected void setSchemaName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }

    public int getConcurrency() {
        return concurrency;
    }

    protected void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    /** The _rowid_ pseudo column. */
    protected abstract ColumnInfo getRowIdColumn();
}
