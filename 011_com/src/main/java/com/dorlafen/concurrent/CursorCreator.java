package com.dorlafen.concurrent;

import com.dorlafen.concurrent.StoreConfig;

import java.sql.SQLException;

/**
 * Makes the object an ObjectCache holds under a key, taken at the given lock level.
 */
public interface CursorCreator {
    Object createCursor(String key, int mode, Object source, int level, StoreConfig config, Object cached)
            throws SQLException;
}
