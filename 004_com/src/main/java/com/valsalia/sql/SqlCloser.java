package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Closes a cursor a connection opened, after failures too.
 */
public final class SqlCloser {
    private SqlCloser() {
    }

    /** Closes the cursor, if there is one, with the lock mode it was opened in (-1 any). */
    public static void close(AbstractTable table, int lockMode) throws SQLException {
        if (table != null) {
            table.close(lockMode);
        }
    }
}
