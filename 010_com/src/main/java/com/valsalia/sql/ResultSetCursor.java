/*
 * Cursor whose rows come from one entry of a derived table's result list. open copies the derived
 * table's columns under the given table name and picks the entry at resultIndex. openResultSet
 * then returns that entry's result set, so open has to run before it.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 基于结果集的查询表, 可以将返回结果集当成一个虚拟表
 */
class ResultSetCursor extends RowCursor {
    protected int resultIndex;
    protected SubqueryResult subquery;

    protected ResultSetCursor(final int resultIndex, com.valsalia.storage.StorageConfig pref) {
        super("", pref);
        this.resultIndex = resultIndex;
    }

    @Override
    protected ResultSet openResultSet() throws SQLException {
        return subquery.resultSet;
    }

    protected void open(DerivedTable kt, String tableName) throws SQLException {
        super.setColumns(kt.columns, false, tableName);
        subquery = kt.resultList.entries[this.resultIndex];
    }

    @Override
    protected void releaseIndex(int offset) throws SQLException {
        super.releaseIndex(offset);
    }

}
