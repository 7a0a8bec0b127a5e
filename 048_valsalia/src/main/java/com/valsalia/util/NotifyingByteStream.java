package com.valsalia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * 当字节流关闭时通知对应的监听者
 *
 */
public class NotifyingByteStream extends ByteArrayOutputStream {

  com.valsalia.concurrent.StatusListener target;

  public NotifyingByteStream(com.valsalia.concurrent.StatusListener owner) {
    target = owner;
  }
  
  /**
   * Every call notifies again with a full copy of the contents. A listener SQLException is
   * reported from close as an IOException.
   */
  public void close() throws IOException {
    super.close();
    if(target!=null) {
      try {
        target.onEvent(1, toByteArray());
      } catch (SQLException e) {
        throw new IOException(e);
      }
    }
  }
  
}
