/*
 * Opens embedded DBF connections: connect checks the URL, gets a configuration from
 * SqlExecutor.openConnection, turns an empty database name into null, then builds a DBFConnection
 * and runs doTransaction(200) on it, returning the connection even when that call throws.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.CacheConfig;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.SqlExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Driver that opens DBF connections in embedded mode.
 */
public class EmbeddedDriver extends HxttDriver {
  public EmbeddedDriver () throws SQLException {
    super(2);
  }
  public Connection connect(String url, Properties loginInfo) throws SQLException {
    // Returning null follows the JDBC rule for a URL this driver does not accept.
    if (!acceptsURL(url))
      return null;
    if (loginInfo == null)
      loginInfo = new Properties();
    CacheConfig cfg = SqlExecutor.openConnection(driverType,url,loginInfo);
    if (cfg.databaseName.length() == 0) {
      cfg.databaseName = null;
    }    
    else if (cfg.databaseName.length() > 0
             && (cfg.databaseName.charAt(cfg.databaseName.length() - 1) == '/' ||
                 cfg.databaseName.charAt(cfg.databaseName.length() - 1) == '\\')) {
      // Only one separator is removed, so "data//" becomes "data/".
      cfg.databaseName = cfg.databaseName.substring(0,cfg.databaseName.length() - 1);
    }
    DBFConnection cn = new DBFConnection(cfg, loginInfo,HxttDriver.getTransactionWatcher());
    try{
      cn.doTransaction(200, cn);
      return cn;
    }
    catch(Throwable ex){
      return cn;
    }
  }
}
