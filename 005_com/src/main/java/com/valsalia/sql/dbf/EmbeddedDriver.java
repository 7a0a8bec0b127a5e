/*
 * A JDBC driver registered under id 2 that opens DBF connections in the same process. It builds a
 * storage configuration from the URL and properties, tidies the database path, and opens a
 * DbfConnection over the driver's shared resources.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.HxttDriver;

import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
    public EmbeddedDriver()throws SQLException {super(2);}
    public java.sql.Connection connect(String url, Properties info)
      throws SQLException {
    if (acceptsURL(url) == false) {
      // Returning null for a URL this driver does not handle lets DriverManager try other drivers.
      return null;
    }
    StorageConfig config = com.valsalia.sql.CacheUtil.createConnection(driverId, url, info);
    // An empty database path becomes null, and one trailing separator is dropped, so "data/"
    // becomes "data".
    if (config.database.length() == 0) config.database = null;
    else if (config.database.length() > 0 &&
             (config.database.charAt(config.database.length() - 1) == '/' ||
              config.database.charAt(config.database.length() - 1) == '\\')) {
          config.database = config.database.substring(0, config.database.length() - 1);
    }
    DbfConnection co = new DbfConnection(config, getSharedResources());
    try {
         co.notifyAdd();
    }catch(Throwable t){
     // opening failures are passed on to the caller
     if (t instanceof SQLException) throw (SQLException) t;
     // Errors that are not SQLExceptions are wrapped, and a null message becomes the text "null".
     throw new SQLException(String.valueOf(t.getMessage()), t);
   }
   return co;
  }


}
