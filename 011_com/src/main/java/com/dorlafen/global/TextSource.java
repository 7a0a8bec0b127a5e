package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Characters read in order from a position, as a Reader does, but with SQLException for errors
 * and reads at a given position.
 */
public interface TextSource {
    /** Up to length chars into buf; -1 at the end. */
    int read(char[] buf, int offset, int length) throws SQLException;

    /** Up to length chars from position, leaving the read position where it was. */
    int readAt(long position, char[] buf, int offset, int length) throws SQLException;

    /** Moves the read position on by up to length chars and returns how many it moved. */
    int skip(int length);

    /** The name of the character set the chars were decoded from. */
    String getEncoding();

    void close() throws SQLException;
}
