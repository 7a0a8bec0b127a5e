package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens the CompressFile of a key that CompressFile's cache doesn't hold: the archive file, at
 * the level and with the options that CompressFile.open gives.
 */
class LruPolicy implements ObjectFactory {
    public Object create(String key, int mode, Object file, int fileMode, ConnectionInfo connInfo, Object extras)
        throws SQLException {
        return new CompressFile(key, (VirtualFile) file, mode, fileMode, connInfo);
    }
}
