package com.valsalia.sql.access;

import java.sql.SQLException;

/**
 * Special page storing other objects, like index.
 */
class RowBuffer extends UsageMapPage {
    /**
     * An record cache.
     */
    com.valsalia.global.IntIntMap rowCache = new com.valsalia.global.IntIntMap(499);

    /** Page Number of the buffer. */
    int pageIndex = 0;

    /**
     * Constructor.
     */
    protected RowBuffer(byte[] b, int i, AccessDatabase d, com.valsalia.concurrent.ConcurrentFile s)
            throws SQLException {
        // All setup happens in UsageMapPage; pageIndex stays 0 until assigned.
        super(b, i, d, s);
    }
}
