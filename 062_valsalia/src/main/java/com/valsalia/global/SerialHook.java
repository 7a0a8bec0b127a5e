package com.valsalia.global;

import java.sql.SQLException;

/**
 * Writes and reads the values that SerialBuffer has no tag of its own for.
 */
public interface SerialHook {
    /**
     * Writes o when this hook knows its type, and tells whether it did.
     */
    boolean writeValue(SerialBuffer out, Object o) throws SQLException;

    /**
     * Reads one value at pos[0], advancing it.
     */
    Object readValue(byte[] buf, int[] pos) throws SQLException;
}
