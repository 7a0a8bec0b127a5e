package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A value that SerialBuffer writes as its type id followed by what writeTo writes. The
 * Context that reads the buffer back makes the value of that id.
 */
public interface CustomSerializable {
    int getTypeId();

    void writeTo(SerialBuffer buffer, Context ctx) throws SQLException;
}
