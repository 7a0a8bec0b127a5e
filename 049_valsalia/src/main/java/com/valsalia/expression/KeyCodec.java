package com.valsalia.expression;

import java.sql.SQLException;

/**
 * Writes a row key into a key buffer at an offset, as AbstractTable3.writeKey hands it the
 * current key.
 */
public interface KeyCodec {
    void encode(byte[] rowKey, byte[] key, int offset) throws SQLException;
}
