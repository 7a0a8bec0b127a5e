package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Told of every row a table writes, after it is written.
 */
public interface RowListener {
    void rowInserted(long rowId, Object values, String charset) throws SQLException;

    void rowUpdated(long rowId, Object oldValues, Object newValues, String charset) throws SQLException;

    void rowDeleted(long rowId, Object values, String charset) throws SQLException;
}
