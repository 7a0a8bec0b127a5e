package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A database file opened for shared reading.
 */
public interface SharedFile {
    /**
     * Reads into buffer from position; answers the bytes read, fewer only at the end of the file.
     */
    int read(long position, byte[] buffer) throws SQLException;

    void close() throws SQLException;
}
