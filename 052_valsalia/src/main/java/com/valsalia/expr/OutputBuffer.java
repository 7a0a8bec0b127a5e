package com.valsalia.expr;

import java.sql.SQLException;

/**
 * Where a row set writes the bookmark of its current row, written from its caller
 * (AbstractRowSet.writeBookmark): the bookmark, the token it belongs to and the first column.
 */
public interface OutputBuffer {
    void write(byte[] bookmark, byte[] token, int startCol) throws SQLException;
}
