/*
 * Declares filling a char array range and decoding one character code.
 */
package com.valsalia.sql.cobol;

import java.sql.SQLException;

public interface CharDecoder {

    int readChars(char[] buf,int start,int len) throws SQLException;

    int decodeChar(int ich);

}
