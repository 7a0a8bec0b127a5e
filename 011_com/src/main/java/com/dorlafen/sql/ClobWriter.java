/*
 * Collects written characters in memory, and on close hands the whole buffer to the sink's
 * setChars at position 1, rethrowing SQLException unchecked.
 */
package com.dorlafen.sql;

import java.io.CharArrayWriter;
import java.sql.SQLException;

public class ClobWriter extends CharArrayWriter {
  LobSink sink;

  public ClobWriter(LobSink sink) {
    this.sink = sink;
  }

  /**
   * 关闭时把缓冲的全部字符从位置1写入目标
   */
  public void close() {
    super.close();
    if (sink != null) {
      try {
        sink.setChars(1, toCharArray());
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
