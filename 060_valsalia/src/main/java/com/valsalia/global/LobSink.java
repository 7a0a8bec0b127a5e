package com.valsalia.global;

import java.sql.SQLException;

/**
 * Where a LOB's bytes go when its output stream is closed: written from a 1-based position, as
 * Blob.setBytes writes them.
 */
public interface LobSink {
    void write(long position, byte[] bytes) throws SQLException;
}
