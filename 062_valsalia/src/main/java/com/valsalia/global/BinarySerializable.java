package com.valsalia.global;

import java.sql.SQLException;

/**
 * A value that writes itself, tag byte first, into a SerialBuffer.
 */
public interface BinarySerializable {
    void serialize(SerialBuffer out) throws SQLException;
}
