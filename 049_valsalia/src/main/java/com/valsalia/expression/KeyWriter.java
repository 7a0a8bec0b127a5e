package com.valsalia.expression;

import java.sql.SQLException;

/**
 * Writes a row number into a key buffer at an offset, as ResultRowAccess.writeKey hands it its
 * row id.
 */
public interface KeyWriter {
    void write(int rowId, byte[] key, int offset) throws SQLException;
}
