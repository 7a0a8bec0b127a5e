package com.valsalia.collect;

import java.sql.SQLException;

/**
 * Receives what a LOB writer collected when it closes (kind 1): the bytes of a binary stream or
 * the characters of a character stream.
 */
public interface PooledXAConnection {
    void send(int kind, Object value) throws SQLException;
}
