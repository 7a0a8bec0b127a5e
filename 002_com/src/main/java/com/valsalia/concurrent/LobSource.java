package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * The stored bytes of one large object, read through the chunk buffer that holds them
 * (ReadOnlyBlob, ReadOnlyClob).
 */
public interface LobSource {
    /** The length of the object in bytes. */
    long length() throws SQLException;

    /**
     * Reads up to len bytes from 0-based position pos into b at off; returns how many were read.
     */
    int read(long pos, byte[] b, int off, int len, ChunkBuffer buffer) throws SQLException;
}
