package com.dorlafen.sql;

import java.io.CharArrayWriter;
import java.sql.SQLException;

public class CharStreamSink extends CharArrayWriter {
  LobSetter sink;

  public CharStreamSink(LobSetter v) {
    this.sink = v;
  }

  public void close() {
    super.close();
    // On close, the written chars go to parameter 1 of the sink. A SQLException from the sink is
    // rethrown as an unchecked exception.
    if (this.sink != null)
      try {
        this.sink.setParameter(1, toCharArray());
      }
      catch (SQLException e)
      {
        throw new RuntimeException(e);
      }
  }
}
