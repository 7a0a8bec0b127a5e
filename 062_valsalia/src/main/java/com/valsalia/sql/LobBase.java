package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The content of a large object column of the current row, as a cursor operation loads and drops
 * it: loaded from the row set, cleared, and null while nothing is loaded.
 */
abstract class LobBase {
    protected abstract void readContent(AbstractRowSet2 rowSet) throws SQLException;

    protected abstract void clearContent();

    protected abstract boolean isNull();
}
