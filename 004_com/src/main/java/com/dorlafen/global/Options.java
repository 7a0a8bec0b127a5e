package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A hook that SerialBuffer asks to encode a value it has no tag for, and to decode what such a
 * hook wrote.
 */
public interface Options {
  boolean encode(SerialBuffer buffer, Object value) throws SQLException;

  Object decode(byte[] data, int[] offset) throws SQLException;
}
