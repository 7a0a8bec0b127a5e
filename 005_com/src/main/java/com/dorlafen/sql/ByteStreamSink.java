package com.dorlafen.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class ByteStreamSink extends ByteArrayOutputStream {
  LobSetter sink;

  public ByteStreamSink(LobSetter v) {
    this.sink = v;
  }

  public void close()
    throws IOException
  {
    super.close();
    // On close, all written bytes go to parameter 1 of the sink. A SQLException from the sink is
    // reported to the caller as an IOException.
    if (this.sink != null)
      try {
        this.sink.setParameter(1, toByteArray());
      }
      catch (SQLException e)
      {
        throw new IOException(e);
      }
  }
}
