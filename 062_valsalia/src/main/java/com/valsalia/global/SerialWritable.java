package com.valsalia.global;

import java.sql.SQLException;

/**
 * A value that writes itself, type byte first, into a SerialBuffer.
 */
public interface SerialWritable {
    void writeTo(SerialBuffer out) throws SQLException;
}
