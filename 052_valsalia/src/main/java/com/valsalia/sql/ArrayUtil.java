package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The statics a statement's row sources are handled through, written from their callers: closing
 * the tables of a statement or of a result set with the lock mode the caller gives. The join
 * members (scans, joined rows and their counts) are in no file yet.
 */
final class ArrayUtil {
    private ArrayUtil() {
    }

    /**
     * Closes each table of tables with mode; a table that fails to close does not keep the others
     * open, and the failure is dropped, as the callers release their resources after the work.
     */
    static void closeAllTables(AbstractRowSet[] tables, int mode) {
        for (int i = 0; i < tables.length; i++) {
            if (tables[i] != null) {
                try {
                    tables[i].closeCursor(mode);
                } catch (SQLException e) {
                }
            }
        }
    }
}
