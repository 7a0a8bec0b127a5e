package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Creates and opens index files.
 */
public final class IndexFiles {
    private IndexFiles() {
    }

    /** Creates the file with the content, none when null. */
    public static void create(VirtualFile file, byte[] content, int pageSize, ConnectionConfig config)
            throws SQLException {
        FileFactory.create(file, content, config.lockType, config);
    }

    /** Opens the file in the mode; pages are read blockSize bytes at a time. */
    public static SharedFile open(VirtualFile file, int mode, int pageSize, ConnectionConfig config, int blockSize)
            throws SQLException {
        return new SharedFile(FileFactory.open(file, mode, config.lockType, config), file);
    }

    public static SharedFile open(VirtualFile file, int mode, int pageSize, ConnectionConfig config)
            throws SQLException {
        return open(file, mode, pageSize, config, 2048);
    }
}
