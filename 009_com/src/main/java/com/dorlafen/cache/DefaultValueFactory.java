/*
 * Builds each stream as a CompressFile over the given origin, which must be a VirtualFile or the
 * cast fails.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

class DefaultValueFactory implements StreamFactory {
    @Override
    public Object create(String path, int type, Object origin, int flags, CacheConfig cacheConfig, Object localPath) throws SQLException {
        return new CompressFile(path, (VirtualFile)origin, flags, type, cacheConfig);
    }
}
