package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Closes a cursor that may not have been opened (null is left alone).
 */
public final class TableUtil {
    private TableUtil() {
    }

    public static void close(FileTable cursor, int code) throws SQLException {
        if (cursor != null)
            cursor.close(code);
    }
}
