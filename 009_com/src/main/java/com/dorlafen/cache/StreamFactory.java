package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * Makes the objects of a pool: path is the pool key, origin what they are opened on.
 */
interface StreamFactory {
    Object create(String path, int type, Object origin, int flags, CacheConfig cacheConfig, Object localPath) throws SQLException;
}
