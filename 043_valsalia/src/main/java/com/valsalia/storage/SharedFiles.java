package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Opens the files that the connections of a database share, such as the Paradox network control
 * file.
 */
public final class SharedFiles {

    private SharedFiles() {
    }

    /**
     * Opens file for reading and writing, waiting for its write lock at most the default 60 s;
     * with cacheSize > 0 its reads go through blocks of pageSize bytes.
     */
    public static RandomFile open(StorageFile file, int indexNo, int pageSize, ConnectionConfig config,
            int cacheSize) throws SQLException {
        Storage st = new FileStorage(file.file, 0, 60000);
        if (cacheSize > 0 && pageSize > 0)
            st = new BlockCachingWrapper(st, pageSize);
        return new RandomFile(st);
    }
}
