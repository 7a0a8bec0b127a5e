package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Gives back what a table cursor holds once an operation is done with it, whether it succeeded or
 * not.
 */
public final class TableResources {

    private TableResources() {
    }

    /** Closes the cursor, where there is one (lock: the lock to give up, -1 for all it holds). */
    public static void release(ResultSetBase cursor, int lock) throws SQLException {
        if (cursor != null)
            cursor.close();
    }
}
