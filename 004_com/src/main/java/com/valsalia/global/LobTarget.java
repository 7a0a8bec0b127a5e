package com.valsalia.global;

import java.sql.SQLException;

/**
 * A large object that takes the bytes or chars written to its stream, from a 1-based position.
 */
public interface LobTarget {
  void setBytes(long pos, byte[] bytes) throws SQLException;

  void setChars(long pos, char[] chars) throws SQLException;
}
