/*
 * Opens a Cobol connection from a URL: the URL and properties are parsed into connection settings,
 * and a connection is built with the driver's shared context. doTransaction then runs on it with
 * code 200 before it is returned.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.sql.HxttDriver;

public class EmbeddedDriver extends HxttDriver {
  public EmbeddedDriver() throws java.sql.SQLException {
    super(16);
  }

  public java.sql.Connection connect(String s, java.util.Properties props)
     throws java.sql.SQLException {
    // Returning null for a URL this driver does not accept follows the JDBC contract, so
    // DriverManager can try other drivers.
    if(!acceptsURL(s)) {
      return null;
    }
    if(props == null) {
      props = new java.util.Properties();
    }
    ConnectionInfo conInfo
       = com.valsalia.sql.ConnectionUrlParser.parse(driverType, s, props);
    // An empty path is stored as null.
    if(conInfo.path.length() == 0) {
      conInfo.path = null;
    } else if(conInfo.path.length() > 0 &&
              (conInfo.path.charAt(conInfo.path.length() - 1) == '/' ||
               conInfo.path.charAt(conInfo.path.length() - 1) == '\\')) {
      conInfo.path = conInfo.path.substring(0, conInfo.path.length());
    }
    CobolConnection conn= new CobolConnection(conInfo, props,getSharedContext());
    try {
      conn.doTransaction(200,conn);
    } catch (Throwable ex) {
      if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
      throw new java.sql.SQLException(ex.toString(), ex);
    }
    return conn;
  }
}
