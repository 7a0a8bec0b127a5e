package com.valsalia.file;

import java.sql.SQLException;

/**
 * Creates the shared entry of an open table.
 */
public interface EntryFactory {
    Object create(String fullname, int tableID, Object dir, int mode, Context context, Object param)
            throws SQLException;
}
