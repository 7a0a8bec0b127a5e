package com.valsalia.sql;

import java.sql.SQLException;

/**
 * What a key table's search binds a row to before its filter and key expression are evaluated on
 * it (CursorRecordSet.findMatch, under this object's monitor): the row's key and its stored bytes,
 * as RowHandle.setData binds a cached table's row for the same search.
 */
interface SessionLock {
    void lock(byte[] key, byte[] row) throws SQLException;
}
