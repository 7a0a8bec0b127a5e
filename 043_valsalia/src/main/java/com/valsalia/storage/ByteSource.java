package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Bytes reached by position, as DelegatingStorage reads and writes them.
 */
public interface ByteSource {
    int read(long position, byte[] b, int off, int len) throws SQLException;

    void write(long position, byte[] b, int off, int len) throws SQLException;

    void setLength(long size) throws SQLException;

    long length() throws SQLException;
}
