package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A value that writes itself into a serial buffer after its own marker byte.
 */
public interface BinarySerializable {
    void writeTo(SerialBuffer buffer) throws SQLException;
}
