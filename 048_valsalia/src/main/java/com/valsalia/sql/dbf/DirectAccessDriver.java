/*
 * JDBC driver that opens DBF databases in the local file system. connect turns the part of the URL
 * after its prefix into a directory path and builds a DBFConnection on it. It registers itself at
 * class load only when auto-registration is enabled, and it reuses DBFDriver's property
 * descriptions.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

public class DirectAccessDriver extends HxttDriver {

  static {
      if (HxttDriver.isAutoRegister()) 
          HxttDriver.register("com.valsalia.sql.dbf.DirectAccessDriver");
  }
  public DirectAccessDriver() throws SQLException {
  }

  protected String urlPrefix() {
    return "jdbc:hxtt:dbf:";
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties suppliedProperties) throws SQLException {    
Properties info=new Properties(suppliedProperties);	
	if(acceptsURL(url)){
        if (SQLState.DIRECT_ACCESS_DBF_URL_Offset==url.length())
          throw SQLState.SQLException("Invalid DBF URL: "+url,32768);
		parsePath(url,url.substring(SQLState.DIRECT_ACCESS_DBF_URL_Offset),info);
	}
    return DBFDriver.buildPropertyInfo(info);
  }

  public Connection connect(String url, Properties info) throws SQLException{
	// Accepts null properties; otherwise the caller's own object receives the values parsed from
	// the URL.
	if (info==null) info=new Properties();
    String url2=parseUrl(url,info);    
    if(!acceptsURL(url))
	    return null;
    if (SQLState.DIRECT_ACCESS_DBF_URL_Offset==url.length())
    	throw SQLState.SQLException("Invalid Direct Access DBF URL: "+url2,32768);
    url=url.substring(SQLState.DIRECT_ACCESS_DBF_URL_Offset);
    // The remainder must start with a slash. "/" alone means the current directory; otherwise the
    // slash is dropped along with one trailing separator, so "/data/" gives "data" where the
    // separator is "/".
    if (url.charAt(0)=='/') {
        String filePath;
        if (url.length()==1)
          filePath=".";
        else {
          filePath=url.substring(1);
          if (filePath.length()>1 && filePath.endsWith(File.separator))
            filePath=filePath.substring(0,filePath.length()-1);
        }    	
    return new DBFConnection(url2,filePath,info);
      
    } else   
      throw SQLState.SQLException("Invalid Database URL: "+url2,32768);
  }
}
