package com.valsalia.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers. A URL is jdbc:&lt;subprotocol&gt;:/&lt;path&gt; for the tables in a local
 * directory (a relative path, or "/" alone for the working directory; jdbc:dbf://data is the
 * directory /data), or
 * jdbc:&lt;subprotocol&gt;://&lt;host&gt;:&lt;port&gt;/&lt;path&gt; for a driver server reached over
 * RMI.
 */
public abstract class HxttDriver implements Driver {
  private static final HashMap registered = new HashMap();

  /**
   * Registers driver with DriverManager under name, once per name.
   */
  protected static synchronized void registerDriver(String name, HxttDriver driver) throws SQLException {
    if (!registered.containsKey(name)) {
      registered.put(name, driver);
      DriverManager.registerDriver(driver);
    }
  }

  /**
   * Opens the connection; host is null, and port -1, for a local directory.
   */
  protected abstract Connection connect(String url, String host, int port, String databaseName,
                                        Properties properties) throws SQLException;

  public Connection connect(String url, Properties info) throws SQLException {
    if (url == null || !acceptsURL(url)) {
      return null;
    }
    Properties properties = new Properties();
    if (info != null) {
      properties.putAll(info);
    }
    String rest = url.substring(url.indexOf(':', url.indexOf(':') + 1) + 1);
    int colon = rest.indexOf(':');
    int slash = rest.indexOf('/', 2);
    if (rest.startsWith("//") && colon > 2 && slash > colon) {
      try {
        int port = Integer.parseInt(rest.substring(colon + 1, slash));
        return connect(url, rest.substring(2, colon), port, rest.substring(slash + 1), properties);
      } catch (NumberFormatException e) {
      }
    } else if (rest.startsWith("/")) {
      return connect(url, null, -1, rest.length() == 1 ? "." : rest.substring(1), properties);
    }
    throw new SQLException("Invalid URL: " + url + ". Use jdbc:<subprotocol>:/<path> or jdbc:<subprotocol>://<host>:<port>/<path>.",
                           "Connection exception", 32768);
  }

  /**
   * The driver doesn't claim full JDBC compliance.
   */
  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
  }
}
