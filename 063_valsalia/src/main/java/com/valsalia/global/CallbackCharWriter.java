package com.valsalia.global;

import java.io.CharArrayWriter;
import java.sql.SQLException;

public class CallbackCharWriter extends CharArrayWriter {
  BlobWriter sink;

  public CallbackCharWriter(BlobWriter sink) {
    this.sink = sink;
  }

  /**
   * Closing passes all buffered chars to sink once. A SQLException from it is rethrown as an
   * unchecked exception.
   */
  public void close() {
    super.close();
    if (sink != null) {
      try {
        sink.write(1, toCharArray());
      } catch (SQLException alpha) {
        throw new RuntimeException(alpha);
      }
    }
  }
}
