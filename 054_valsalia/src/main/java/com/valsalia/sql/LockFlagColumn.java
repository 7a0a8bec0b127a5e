package com.valsalia.sql;

/** The _LockFlag_ pseudo column of a result: whether the result's current row is locked. */
class LockFlagColumn extends ColumnInfo {

    protected CachedRowSetBase result;

    LockFlagColumn(CachedRowSetBase result) {
        this.result = result;
    }

    public String getName() {
        return "_LockFlag_";
    }

    public void copyFrom(ColumnInfo source) {
        this.result = ((LockFlagColumn) source).result;
    }
}
