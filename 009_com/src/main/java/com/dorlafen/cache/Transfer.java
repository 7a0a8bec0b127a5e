/*
 * Declares length, position, and fill and drain over a Buffer range; only drain may throw
 * SQLException.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

public interface Transfer {
   int getLength();

   int getPosition();

   void fill(Buffer buffer, int offset, int length, int start, int end);

   void drain(Buffer buffer, int offset, int length, int start, int end) throws SQLException;
}
