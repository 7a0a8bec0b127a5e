package com.dorlafen.json;

import com.dorlafen.global.ExceptionFactory;

import java.sql.SQLException;

/**
 * A stand-in for the decoder of JSON kept as bytes (JSONB): no file of this release writes or
 * describes that format, so every call is refused.
 */
public class JsonDecoder {
    public static Object decode(byte[] bytes, Object options) throws SQLException {
        throw ExceptionFactory.create("Binary JSON is not in this build", 0);
    }
}
