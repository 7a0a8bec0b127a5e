package com.valsalia.sql.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class CallbackByteOutputStream extends ByteArrayOutputStream
{
  com.valsalia.global.Updatable callback;
  
  public CallbackByteOutputStream(com.valsalia.global.Updatable callback)
  {
    this.callback = callback;
  }
  
  /**
   * Every close hands the whole buffer to the callback at position 1; an SQLException from it is
   * reported to the caller as an IOException.
   */
  @Override
  public void close()
    throws IOException
  {
    super.close();
    if (this.callback != null) {
      try {
        this.callback.update(1, toByteArray());
      } catch (SQLException e) {
        throw new IOException(e);
      }
    }
  }
}
