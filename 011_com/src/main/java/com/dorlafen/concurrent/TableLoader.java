package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * Opens the table an ObjectCache holds under a key, taken at the given lock level.
 */
public interface TableLoader {
    Object openTable(String key, int mode, Object source, int level, StoreConfig config, Object cached)
            throws SQLException;
}
