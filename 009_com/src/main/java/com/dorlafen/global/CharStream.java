/*
 * Character sink that accepts chars one after another or at a long position, gives back its text,
 * and must be closed.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface CharStream {

    int writeChars(char[] data, int off, int len) throws SQLException;

    int writeChar(int ch);

    int writeCharsAt(long position, char[] data, int off, int len) throws SQLException;

    String toText();

    void closeStream() throws SQLException;

}
