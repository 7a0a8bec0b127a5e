package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Bytes read by position, as FileDataInputStream reads them.
 */
interface DataSource {

    /**
     * Reads up to len bytes at position into b from off; returns how many were read.
     */
    int readAt(long position, byte[] b, int off, int len) throws SQLException;

    long size() throws SQLException;
}
