package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Chars read in sequence or at a position from a decoded source: read and readAt return the count
 * moved or -1 at the end; encodedLength steps the sequential position back by up to that many
 * chars and returns the count it stepped; getName is the charset's name.
 */
public interface CharStream {
    int read(char[] chars, int offset, int length) throws SQLException;

    int readAt(long position, char[] chars, int offset, int length) throws SQLException;

    int encodedLength(int length);

    String getName();

    void close() throws SQLException;
}
