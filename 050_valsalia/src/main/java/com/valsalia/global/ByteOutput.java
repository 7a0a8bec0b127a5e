package com.valsalia.global;

import java.sql.SQLException;

/** Where bytes read from a file are copied to (WriteContext.readLineTo). */
public interface ByteOutput {
    void write(byte[] bytes, int offset, int length) throws SQLException;
}
