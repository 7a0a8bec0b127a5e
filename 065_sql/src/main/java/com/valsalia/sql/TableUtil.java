package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Closes table cursors.
 */
public final class TableUtil {
    private TableUtil() {
    }

    public static void closeTable(BaseCursor table, int mode) throws SQLException {
        CursorManager.release(table, mode);
    }
}
