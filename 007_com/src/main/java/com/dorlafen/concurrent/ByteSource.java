package com.dorlafen.concurrent;

import java.sql.SQLException;

/** Bytes read on from the start, as a text reader decodes them. */
public abstract class ByteSource {
    /** Reads up to len bytes into b at off; -1 at the end. */
    public abstract int read(byte[] b, int off, int len) throws SQLException;

    public void close() throws SQLException {
    }
}
