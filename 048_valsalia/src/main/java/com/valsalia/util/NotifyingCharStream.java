package com.valsalia.util;

import java.io.CharArrayWriter;
import java.sql.SQLException;

/**
 * 当字符流关闭时通知对应的监听者
 *
 */
public class NotifyingCharStream extends CharArrayWriter {

  com.valsalia.concurrent.StatusListener target;

  public NotifyingCharStream(com.valsalia.concurrent.StatusListener owner) {
    target = owner;
  }
  
  /**
   * Notifies on every call with a copy of the chars. A listener SQLException is rethrown as an
   * unchecked exception.
   */
  public void close(){
    super.close();
    if(target!=null) {
      try {
        target.onEvent(1, toCharArray());
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }
  }
  
}
