package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens what a Cache shares under a key, when no one holds it yet.
 */
public interface StorageFactory {
    /**
     * @param key the cache key
     * @param lockType the lock type the caller opens with
     * @param info what the factory needs to open it
     * @param mode the open mode
     * @param config the connection's settings
     * @param layout a layout left by Cache.unlockWith, or null
     * @return the opened object, or null when there is nothing to open
     */
    Object create(String key, int lockType, Object info, int mode, ConnectionConfig config, Object layout)
            throws SQLException;
}
