package com.dorlafen.global;

/** A value that encodes itself. */
public interface EncodableValue {
    void encode(ValueBuffer out) throws java.sql.SQLException;
}
