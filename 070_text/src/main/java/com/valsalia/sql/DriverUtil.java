package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads connection URLs.
 */
public final class DriverUtil {
  private DriverUtil() {
  }

  /**
   * Reads prefix, database path and options from a URL such as
   * jdbc:hxtt:csv:/data/sales?_CSV_Header=true&charSet=UTF-8. Options in the URL go into
   * properties unless they are set there already. The mode is the Driver_Infos row of the prefix.
   */
  public static ConnectionInfo parseUrl(int driverType, String url, Properties properties) throws SQLException {
    int mode = -1;
    for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
      String prefix = SQLState.Driver_Infos[i][SQLState.URL_Offset];
      if (url.regionMatches(true, 0, prefix, 0, prefix.length())
          && (mode < 0 || i == driverType)) {
        mode = i;
      }
    }
    if (mode < 0) {
      throw SQLState.SQLException("Unknown URL: " + url, 0x8001);
    }
    String rest = url.substring(SQLState.Driver_Infos[mode][SQLState.URL_Offset].length());
    int query = rest.indexOf('?');
    String path = query < 0 ? rest : rest.substring(0, query);
    if (query >= 0) {
      for (String pair : rest.substring(query + 1).split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0 && properties.getProperty(pair.substring(0, eq)) == null) {
          properties.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
        }
      }
    }
    String charset = properties.getProperty("charSet", properties.getProperty("charset"));
    ConnectionInfo info = new ConnectionInfo(mode, path, null, charset);
    String timeout = properties.getProperty("lockTimeout");
    if (timeout != null) {
      try {
        info.lockTimeout = Integer.parseInt(timeout.trim());
      } catch (NumberFormatException e) {
        throw SQLState.SQLException("lockTimeout must be a number of milliseconds: " + timeout, 0x22018);
      }
    }
    if (ConnectionInfo.getBoolean(properties, "readOnly", false)) {
      info.accessMode = 6;
    }
    return info;
  }
}
