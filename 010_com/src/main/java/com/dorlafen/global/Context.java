package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Reads and writes the values that SerialBuffer has no tag of its own for.
 */
public interface Context {
    /**
     * Writes VALUE into BUFFER, VALUES (null when the caller has none) carrying what the caller
     * knows of it; false when this context doesn't write such values.
     */
    boolean writeCustom(SerialBuffer buffer, Object[] values, Object value) throws SQLException;

    /** The value at OFFSETS[0] of DATA, or SerialBuffer.UNHANDLED. */
    Object readCustom(byte[] data, int[] offsets) throws SQLException;
}
