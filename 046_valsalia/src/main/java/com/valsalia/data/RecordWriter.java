package com.valsalia.data;

import java.sql.SQLException;

/**
 * Where a cursor writes the record it stands on: its number, bytes and a flag.
 */
public interface RecordWriter {
    void write(int recordNumber, byte[] bytes, int flag) throws SQLException;
}
