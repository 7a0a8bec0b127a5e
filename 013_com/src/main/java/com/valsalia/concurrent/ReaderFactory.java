package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens files for reading line by line.
 */
public final class ReaderFactory {
    private ReaderFactory() {
    }

    /** Opens the file in the mode, for reading in chunks of bufferSize bytes. */
    public static StreamReader openReader(VirtualFile file, int mode, int bufferSize, ConnectionConfig config)
            throws SQLException {
        return new StreamReader(FileFactory.open(file, mode, config.lockType, config));
    }
}
