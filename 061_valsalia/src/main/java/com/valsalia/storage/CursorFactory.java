package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Opens the entry a StorageCache keeps under a key (in no file; written from StorageCache and the
 * text tables' TextCursorFactory). previous is what the cache held for the key before, if
 * anything; null means nothing was opened.
 */
public interface CursorFactory {

    Object openCursor(String key, int blockSize, Object resource, int accessMode, DatabaseConfig config,
            Object previous) throws SQLException;
}
