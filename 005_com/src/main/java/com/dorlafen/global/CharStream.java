/*
 * Declares reading characters into a caller's array, sequentially or from a long position, plus
 * naming and closing.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface CharStream {
    int readChars(char[] buffer, int start, int nChars) throws SQLException;
    
    int readInt(int position);
    
    int readAt(long currentPos, char[] charBuffer, int bufferPos, int nChars) throws SQLException;
    
    String getName();
    
    void close() throws SQLException;
}
