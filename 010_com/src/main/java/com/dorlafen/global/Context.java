package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Reads and writes the values that SerialBuffer has no tag of its own for.
 */
public interface Context {
    /**
     * Writes VALUE into BUFFER, TARGET naming what it is written for; false when this context
     * doesn't write such values.
     */
    boolean writeCustom(SerialBuffer buffer, Object target, Object value) throws SQLException;

    /** The value at OFFSETS[0] of DATA, or SerialBuffer.UNHANDLED. */
    Object readCustom(byte[] data, int[] offsets) throws SQLException;

    /** Writes VALUE, whatever it is, into BUFFER. */
    void storeValue(SerialBuffer buffer, Object target, Object value) throws SQLException;

    /** Reads back a value that storeValue wrote. */
    Object readValue(byte[] data, int[] offsets) throws SQLException;
}
