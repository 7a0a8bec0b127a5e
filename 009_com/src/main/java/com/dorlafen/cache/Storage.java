package com.dorlafen.cache;

import com.dorlafen.global.TextEncoder;

import java.sql.SQLException;

/**
 * Bytes stored by position: read a range, write text, close.
 */
public interface Storage {
    void writeText(TextEncoder encoder, String text) throws SQLException;

    int readAt(long position, byte[] values) throws SQLException;

    int readRange(long offset, byte[] dst, int dstOffset, int length) throws SQLException;

    void close() throws SQLException;
}
