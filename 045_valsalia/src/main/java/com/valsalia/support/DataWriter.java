package com.valsalia.support;

import java.sql.SQLException;

/** Where a statement writes the bytes of its current row (DfPreparedStatement.writeBytes): at a row position. */
public interface DataWriter {
    void write(long position, byte[] data, int length) throws SQLException;
}
