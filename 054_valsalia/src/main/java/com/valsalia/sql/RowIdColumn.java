package com.valsalia.sql;

/** The _rowid_ pseudo column of a result: the id of the row the result stands on. */
class RowIdColumn extends ColumnInfo {

    protected CachedRowSetBase result;

    RowIdColumn(CachedRowSetBase result) {
        this.result = result;
    }

    public String getName() {
        return "_rowid_";
    }

    public void copyFrom(ColumnInfo source) {
        this.result = ((RowIdColumn) source).result;
    }
}
