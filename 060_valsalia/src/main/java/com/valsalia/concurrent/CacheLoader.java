package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Makes the object an ObjectCache is asked for and doesn't hold: key, type, the source it is made
 * from, the access mode, the settings, and what the cache held under the key before (or null).
 */
public interface CacheLoader {
    Object load(String key, int type, Object source, int mode, FileConfig config, Object previous)
            throws SQLException;
}
