package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A statement that settles a duplicate key itself (an upsert): it answers the row that takes the
 * key, or 0 when the new row may be written.
 */
public interface KeyConflictResolver extends StatementContext {
    long resolveConflict(Object index, long conflictingRow, byte[] key, Object keyValue, String charset)
            throws SQLException;
}
