package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * Bytes a UnicodeReader decodes, read by position: a read gives the count read, -1 at the end.
 */
public interface ByteSource {
    int read(long position, byte[] buffer, int offset, int length) throws SQLException;

    int read(long position, byte[] buffer) throws SQLException;

    void close() throws SQLException;
}
