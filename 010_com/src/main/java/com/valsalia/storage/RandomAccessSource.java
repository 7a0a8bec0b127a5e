/*
 * Reads bytes at an offset into a whole array or a slice, closes, and checks validity within a
 * timeout.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public interface RandomAccessSource {
   int readAt(long offset, byte[] buffer) throws SQLException;

   int readAt(long offset, byte[] buffer, int start, int length) throws SQLException;

   void close() throws SQLException;

   boolean isValid(int timeout) throws SQLException;
}
