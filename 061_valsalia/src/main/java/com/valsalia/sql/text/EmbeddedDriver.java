/*
 * Opens embedded text connections: connect reads the URL and properties into a DatabaseConfig,
 * turns an empty path into null, strips one trailing slash or backslash, then builds a
 * TextDatabase and notifies it with event 200.
 */
package com.valsalia.sql.text;

import com.valsalia.storage.DatabaseConfig;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.ResultFactory;
import com.valsalia.sql.common.ConnectionInfo;

import java.sql.SQLException;
import java.util.Properties;

/**Text driver for embedded use.
 *
 * @see java.sql.Driver*/
public class EmbeddedDriver extends HxttDriver {

  
  public EmbeddedDriver() throws SQLException {
     super(4);
  }                                                                                    
  
  public java.sql.Connection connect(String url, java.util.Properties prop)
                                              throws java.sql.SQLException {
      if (!acceptsURL(url)) {
          // Following the java.sql.Driver contract, a URL this driver does not accept yields null
          // so other drivers can be tried.
          return null;
      }
      if (prop == null) {
        prop = new Properties();
      }
      DatabaseConfig c = ResultFactory.openConnectionConfig(driverType, url, prop);
      if (c.path.length() == 0) {
        c.path = null;
      }else{
        if(c.path.length()>0 && (c.path.charAt(c.path.length()-1)=='/' || c.path.charAt(c.path.length()-1)=='\\')){
          c.path = c.path.substring(0, c.path.length() - 1);   
        }
      }

      ConnectionInfo b = HxttDriver.getConnectionInfo();
      TextDatabase con = new TextDatabase(c, prop, b);
      try{
        // Any failure from this notification is swallowed, so the connection is still returned.
        con.notifyEvent(200, con);
      }catch(Throwable t){}
      return con;

  }

}
