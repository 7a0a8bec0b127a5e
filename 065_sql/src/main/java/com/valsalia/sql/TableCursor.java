package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * A cursor over a table that describes its columns and indexes.
 */
public interface TableCursor {
    ColumnDesc[] getColumns() throws SQLException;

    ObjectList getIndexInfo(int kind) throws SQLException;
}
