package com.dorlafen.io;

import java.sql.SQLException;

/**
 * Bytes at positions: readAt fills a whole buffer from a position; writeAt, as its callers use it,
 * reads up to capacity bytes from a position into buffer at offset. Both return the count of
 * bytes moved.
 */
public interface ByteStore {
    int readAt(long position, byte[] buffer) throws SQLException;

    int writeAt(long position, byte[] buffer, int offset, int capacity) throws SQLException;

    void close() throws SQLException;
}
