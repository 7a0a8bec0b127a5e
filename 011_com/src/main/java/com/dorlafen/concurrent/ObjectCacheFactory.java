package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * Opens the archive handle that CompressedFile's pool keeps for an archive file.
 */
public class ObjectCacheFactory implements CursorCreator {
    public Object createCursor(String key, int mode, Object source, int level, StoreConfig config, Object cached)
            throws SQLException {
        return new CompressedFile(key, (DataSource) source, level, mode, config);
    }
}
