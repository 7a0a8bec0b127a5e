/*
 * JDBC driver entry for driver mode 4 that turns a URL and its properties into a
 * TextDatabaseMetaData, which serves as the returned connection.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.IndexMaintainer;

import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver
    extends HxttDriver {
  public EmbeddedDriver() throws SQLException {
    super(4);
  }

  public java.sql.Connection connect(String url, java.util.Properties info) throws
      SQLException {
    // Per the JDBC contract, a URL this driver does not accept yields null so DriverManager can
    // try other drivers.
    if (!acceptsURL(url)) {
      return null;
    }
    if (info == null) {
      info = new Properties();
    }
    OpenOptions _connectionProperties = IndexMaintainer.parseUrl(driverMode,
        url, info);
    // An empty path becomes null, and a single trailing slash or backslash is dropped, so "data/"
    // becomes "data".
    if (_connectionProperties.path.length() == 0) {
      _connectionProperties.path = null;
    }
    else if (_connectionProperties.path.length() > 0
             &&
             (_connectionProperties.path.charAt(_connectionProperties.path.length() -
                                             1) == '/'
              ||
              _connectionProperties.path.charAt(_connectionProperties.path.length() -
                                             1) == '\\')) {
      _connectionProperties.path = _connectionProperties.path.substring(0,
          _connectionProperties.path.length() - 1);
    }

    TextDatabaseMetaData metaData = null;
    metaData = new TextDatabaseMetaData(_connectionProperties,
                                        info, HxttDriver.getDriverContext());
    try {
      // Any Throwable from onConnected is swallowed and the connection is returned all the same.
      metaData.onConnected();
   }
    catch (Throwable x) {
      return metaData;
    }
    return metaData;
  }
}
