package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Gives the cursors of a connection back.
 */
public final class CursorManager {
    private CursorManager() {
    }

    /**
     * Closes cursor; null is allowed, as for a cursor that failed to open.
     */
    public static void release(BaseCursor cursor, int mode) throws SQLException {
        if (cursor != null)
            cursor.close(mode);
    }
}
