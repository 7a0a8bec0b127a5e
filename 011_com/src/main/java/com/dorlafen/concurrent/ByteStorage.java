/*
 * Declares positioned byte reads into a whole or partial buffer, a flush, and an access-mode
 * support query.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

public interface ByteStorage
{
  int readAt (long fileOffset, byte[]buf) throws SQLException;
  int readRangeAt (long fileOffset, byte[]buf, int offset, int length) throws SQLException;
  void flush () throws SQLException;
  boolean supportsMode (int mode) throws SQLException;
}
