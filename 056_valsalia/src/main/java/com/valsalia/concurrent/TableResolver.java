package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens a table for the shared table cache: the table named nameAndExt, with the caller's extra
 * objects and the options of this open, over the layout already known for it (tableInfo, or null).
 * Gives null where there is no such table.
 */
public interface TableResolver {

    Object resolve(String nameAndExt, int subFileIndex, Object extra, int type, OpenOptions options,
            Object tableInfo) throws SQLException;
}
