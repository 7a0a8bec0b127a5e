/*
 * Opens connections to text-file tables. A URL this driver does not accept gets null. For any
 * other URL, the text after the prefix and the properties become connection settings, and the path
 * in them is normalized. A TextConnection is then built from those settings and the format
 * settings, and it is activated before it is returned.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.ConnectOptions;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.CursorUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver
{
  public EmbeddedDriver() throws SQLException { super(4); }

  public Connection connect(String url, Properties info) throws SQLException
      {
    // Returning null instead of throwing lets the JDBC driver manager try other drivers for this
    // URL.
    if (!acceptsURL(url)) return null;
    ConnectOptions settings =  CursorUtil.createConnectionInfo(driverType, url.substring(urlPrefix.length()), info);

    // An empty path becomes null. Only one trailing slash or backslash is cut, so "data/" becomes
    // "data" but "data//" becomes "data/".
    if(settings.path.length() == 0)
      settings.path = null;
    else if(settings.path.length() > 0 &&
            (settings.path.charAt(settings.path.length() - 1) == '/' ||
             settings.path.charAt(settings.path.length() - 1) == '\\'))
      settings.path = settings.path.substring(0, settings.path.length() - 1);

    TextConnection connection = new TextConnection(settings, getFormatSettings());
    try{
      // A failure while activating reaches the caller, an SQLException as it is.
      connection.ensureActive();
    }catch(Throwable e){
      if (e instanceof SQLException) throw (SQLException) e;
      throw new SQLException(e.toString(), e);
    }
    return connection;
  }
}
