package com.dorlafen.global;

/** A value that has a binary form of its own, which it writes itself. */
public interface BinaryWritable {
    void writeTo(ByteBuilder out) throws java.sql.SQLException;
}
