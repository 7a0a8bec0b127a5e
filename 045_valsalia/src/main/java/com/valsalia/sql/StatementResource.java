package com.valsalia.sql;

/**
 * What a statement opens on a table and must give back: the statement it belongs to (null for
 * one of its own), the table handle it reads through and its SQL text.
 */
public abstract class StatementResource implements TableCursor {
    private final Object owner;
    private DbConnection handle;
    private String sql;

    protected StatementResource(Object owner) {
        this.owner = owner;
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

    /** The name the statement's table goes by (the text it was opened for). */
    public String getName() {
        return sql;
    }

    public String getTableName() throws java.sql.SQLException {
        return handle.getTableName();
    }

    /** The columns of the statement's table, in order. */
    public ColumnRef[] getColumnRefs() throws java.sql.SQLException {
        ColumnIndexMap map = handle.getTableMeta().getMetaData();
        ColumnRef[] columns = new ColumnRef[map.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = map.getColumn(i);
        }
        return columns;
    }

    /** The result column the statement reads column by (the table's kind), at ordinal. */
    public ResultColumn getResultColumn(int ordinal, ColumnRef column) throws java.sql.SQLException {
        return handle.createColumn(this, ordinal, column);
    }

    public com.dorlafen.global.ObjectList indexInfo(int type, boolean unique, String encoding) throws java.sql.SQLException {
        return handle.getTableMeta().getRowsByIndex(type, unique, encoding);
    }
}
