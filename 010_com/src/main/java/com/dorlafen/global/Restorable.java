package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A value that writes itself into a SerialBuffer and reads itself back.
 */
public interface Restorable {
    void writeTo(SerialBuffer buffer, Context ctx) throws SQLException;

    /** Reads this value from DATA at INDEX[0], moving INDEX[0] past it, and returns it. */
    Restorable readFrom(byte[] data, int[] index, Context ctx) throws SQLException;
}
