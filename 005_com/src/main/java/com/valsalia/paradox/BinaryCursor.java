/*
 * A Cursor that can also return a column of the current row as raw bytes and can be flushed.
 */
package com.valsalia.paradox;

import java.sql.SQLException;

public interface BinaryCursor extends Cursor
{
    byte[] readBytes(final int colID) throws SQLException;
    
    void flush();
}
