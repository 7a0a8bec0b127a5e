package com.valsalia.global;

import java.io.CharArrayWriter;
import java.sql.SQLException;

public class ClobWriter extends CharArrayWriter {

  ParameterSetter currObj;

  public ClobWriter(ParameterSetter obj) {
    currObj = obj;
  }

  /**
   * On close the buffered chars replace the target's whole value via setParameter(1, ...). An
   * SQLException from that call reaches the caller wrapped in a RuntimeException.
   */
  public void close() {
    super.close();
    if (currObj != null) {
      try {
        currObj.setParameter(1, toCharArray());
      }
      catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

}
