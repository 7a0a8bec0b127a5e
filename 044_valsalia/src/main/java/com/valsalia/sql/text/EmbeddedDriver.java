/*
 * Opens text-database connections for URLs this driver accepts. It parses the URL together with
 * the given properties, trims the base path, builds a TextConnection on the driver's shared
 * context and runs one doTransaction call before returning it.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.sql.HxttDriver;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {

   public EmbeddedDriver() throws SQLException {
      super(4);
   }

   public Connection connect(String url, Properties info) throws SQLException {
      // Returning null for a URL this driver does not accept lets DriverManager try other
      // registered drivers.
      if (!acceptsURL(url)) {
         return null;
      }
      if (info == null) {
         info = new Properties();
      }
      ConnectionConfig conf = parseURL(url, info);
      // An empty base path becomes null, and one trailing separator is cut, e.g. "/data/" becomes
      // "/data" where the separator is "/".
      if (conf.basePath.length() == 0) conf.basePath = null;
      else if (conf.basePath.length() > 0 && conf.basePath.endsWith(File.separator)) {
         conf.basePath = conf.basePath.substring(0, conf.basePath.length() - File.separator.length());
      }
      // The parsed settings hold the given properties and the URL's own options.
      TextConnection c = new TextConnection(conf, conf.properties, getSharedContext());
      try {
         // Anything thrown here is caught and ignored, so the connection is returned either way.
         c.doTransaction(200, c);
      } catch (Throwable e) {
      }
      return c;
   }
}
