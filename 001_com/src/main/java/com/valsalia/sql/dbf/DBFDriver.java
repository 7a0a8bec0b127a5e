/*
 * Registers a JDBC driver for DBF directories that accepts URLs beginning with "jdbc:dbf:" in any
 * letter case and hands connection requests to DBFConnection. Registration happens when the class
 * loads and again on each construction. release closes every table held in TablesMap.
 */
package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttDriver;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

public class DBFDriver extends HxttDriver {
  protected final static int majorVersion = 5;
  protected final static int minorVersion = 4;
  //静态代码,注册自己
  static {
    // Failures during class-load registration are printed rather than thrown, so loading the class
    // does not fail.
    try {
      registerDriver("com.valsalia.sql.dbf.DBFDriver",new DBFDriver());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Each new instance registers itself under the class name through registerDriver.
   */
  public DBFDriver() throws java.sql.SQLException {
    registerDriver("com.valsalia.sql.dbf.DBFDriver",this);
  }

  /**
   * Synchronized on the class, so concurrent release calls run closeAll one at a time.
   */
  public static synchronized void release() {
    TablesMap.closeAll();
  }

  /**
   * 是否可接受该url
   * @param url String
   * @return boolean
   * @throws SQLException
   *
   */
  public boolean acceptsURL(String url) throws SQLException{
    // jdbc:dbf:bbb
    return  url.toLowerCase().startsWith("jdbc:dbf:");
  }

  /**
   * The int argument named password is passed on as the connection's port parameter.
   */
  protected Connection connect(String url, String user, int password,
                               String databaseName, Properties properties) throws
      SQLException {
    return new DBFConnection(url, user, password, databaseName, properties);
  }

  public int getMajorVersion() {
    return majorVersion;
  }

  public int getMinorVersion() {
    return minorVersion;
  }

  /**
   * Returns null for a URL this driver does not accept; otherwise it returns six optional
   * properties, with defaults only for Version Number and BLOCKSIZE.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws
      SQLException {
    DriverPropertyInfo[] dpi = new DriverPropertyInfo[6];

    if ( !acceptsURL(url)) {
      return null;
    }

    dpi[0] = new DriverPropertyInfo("", "");
    dpi[0].choices = null;
    dpi[0].description = "User name.";
    dpi[0].name = "user";
    dpi[0].required = false;
    dpi[0].value = null;

    dpi[1] = new DriverPropertyInfo("", "");
    dpi[1].choices = null;
    dpi[1].description = "Password";
    dpi[1].name = "password";
    dpi[1].required = false;
    dpi[1].value = null;

    dpi[2] = new DriverPropertyInfo("", "");
    dpi[2].choices = null;
    dpi[2].description = "To specify a Character Encoding Scheme other than the client default";
    dpi[2].name = "charSet";
    dpi[2].required = false;
    dpi[2].value = null;

    dpi[3] = new DriverPropertyInfo("", "");
    dpi[3].choices = null;
    dpi[3].description = "Version Number";
    dpi[3].name = "Version Number";
    dpi[3].required = false;
    dpi[3].value = "0x30";

    dpi[4] = new DriverPropertyInfo("", "");
    dpi[4].choices = null;
    dpi[4].description = "BLOCKSIZE";
    dpi[4].name = "BLOCKSIZE";
    dpi[4].required = false;
    dpi[4].value = "64";

    dpi[5] = new DriverPropertyInfo("", "");
    dpi[5].choices = null;
    dpi[5].description = "Whether the default index file is compacted or not.";
    dpi[5].name = "COMPACTEDINDEX";
    dpi[5].required = false;
    dpi[5].value = null;

    return dpi;
  }

  protected int getDriverType() {
    return 9;
  }
}
