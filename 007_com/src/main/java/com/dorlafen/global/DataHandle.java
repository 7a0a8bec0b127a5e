package com.dorlafen.global;

import java.sql.SQLException;

/**
 * The characters a parse reads. They are read on from where the source stands, as a lexer takes
 * its input, or at a position, so that a parsed node can read its region again.
 */
public abstract class DataHandle {
    private long position;

    /** Reads up to len chars from pos into c at off; -1 at the end. */
    public abstract int readAt(long pos, char[] c, int off, int len) throws SQLException;

    /** Reads up to len chars into c at off from where the source stands; -1 at the end. */
    public int read(char[] c, int off, int len) throws SQLException {
        int n = readAt(position, c, off, len);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    public void close() throws SQLException {
    }
}
