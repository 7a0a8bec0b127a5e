package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ValueHook;

import java.sql.SQLException;

/**
 * A JSON value as the value codec writes it: its type code byte, then its own bytes.
 */
public interface JsonValue {
    byte getTypeCode();

    void writeTo(ByteBuilder out, ValueHook hook) throws SQLException;
}
