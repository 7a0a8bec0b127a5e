package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A statement that settles a duplicate key itself (one that replaces the record holding the
 * key): it answers the record number that still conflicts, 0 for none.
 */
public interface ResolvingStatement {
    int resolveConflict(int recordNumber, byte[] key, Object keyValue, RowContext row, IndexExpressionBase index, int mode,
            String charset) throws SQLException;
}
