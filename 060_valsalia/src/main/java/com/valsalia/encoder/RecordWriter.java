package com.valsalia.encoder;

import java.sql.SQLException;

/**
 * Receives the saved state of a table cursor together with a record.
 */
public interface RecordWriter {
    void write(byte[] state, byte[] record, int rowIdOffset) throws SQLException;
}
