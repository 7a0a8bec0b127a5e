package com.dorlafen.global;

import java.sql.SQLException;

/**
 * An object that writes itself into a BinaryWriter, its tag byte first.
 */
public interface BinaryWritable {
    void writeTo(BinaryWriter out) throws SQLException;
}
