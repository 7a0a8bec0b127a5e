package com.dorlafen.io;

import java.sql.SQLException;

/**
 * Opens the compressed file a CompressedFile pool asks for: the key, the open mode (the pool's
 * queue level) and the cache level it loads the entry with.
 */
class CompressedFileLoader implements EntryFactory {
    @Override
    public Object create(String key, int cacheLevel, Object file, int openMode, ConnectionSettings config,
            Object old) throws SQLException {
        return new CompressedFile(key, (ArchiveNode) file, openMode, cacheLevel, config);
    }
}
