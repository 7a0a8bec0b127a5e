package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens the object that an EntryCache keeps under a name, when the cache holds none.
 */
public interface EntryFactory {

    /**
     * @param previous what the cache held under the name before (null or a non-Lockable value)
     * @return the new object, or null when none can be opened
     */
    Object create(String name, int type, Object source, int mode, FileOptions options,
            Object previous) throws SQLException;
}
