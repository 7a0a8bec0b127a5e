package com.valsalia.io;

import java.sql.SQLException;

/**
 * A source read at absolute positions, as a file is.
 */
public interface SeekableInput {

    /** Reads len bytes at position into b from off; returns the count read. */
    int read(long position, byte[] b, int off, int len) throws SQLException;
}
