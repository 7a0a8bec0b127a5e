package com.dorlafen.global;

/** A value that encodes itself. */
public interface EncodableValue {
    void encode(ByteBuilder out) throws java.sql.SQLException;
}
