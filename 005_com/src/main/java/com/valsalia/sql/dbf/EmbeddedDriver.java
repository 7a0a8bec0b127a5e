package com.valsalia.sql.dbf;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.HxttDriver;

import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
    /**
     * Mode 2 here, where DBFDriver passes 1.
     */
    public EmbeddedDriver()throws SQLException {super(2);}
    public java.sql.Connection connect(String url, Properties info)
      throws SQLException {
    // Returning null for an unaccepted URL lets DriverManager try the other registered drivers.
    if (acceptsURL(url) == false) {
      return null;
    }
    StorageConfig config = com.valsalia.sql.CacheUtil.createConnection(driverId, url, info);
    // An empty path is normalized to null.
    if (config.path.length() == 0) config.path = null;
    else if (config.path.length() > 0 &&
             (config.path.charAt(config.path.length() - 1) == '/' ||
              config.path.charAt(config.path.length() - 1) == '\\')) {
          config.path = config.path.substring(0, config.path.length());
    }
    DbfConnection co = new DbfConnection(config, getSharedResources());
    try {
         co.open();
    }catch(Throwable t){
     // the connection is returned even if opening it fails
   }
   return co;
  }


}
