/*
 * Connects with driver type 4. It parses the URL into connection settings and trims the database
 * path. It then returns a TextDatabaseMetaData as the connection after running its initial
 * transaction.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.sql.DriverUtil;
import com.valsalia.sql.HxttDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver
{
    public EmbeddedDriver()throws SQLException
    {
        super(4);
    }

  @Override
  public Connection connect	(String url, Properties properties)throws SQLException {
        // Returns null for URLs this driver doesn't accept, as the JDBC contract expects.
        if(acceptsURL(url)==false)return null;
        Properties ori=properties;
        // A null properties argument becomes an empty Properties, so parsing and the connection
        // always get a non-null set.
        if(properties==null)ori=new Properties();
        ConnectionInfo property=DriverUtil.parseUrl(driverType, url, ori);
        // An empty path becomes null. Otherwise one trailing slash or backslash is dropped, so
        // "C:\data\" becomes "C:\data" and "dir//" becomes "dir/".
        if(property.databasePath.length()==0)property.databasePath=null;
        else if(property.databasePath.length()>0) {
            // strip a trailing path separator
            if(property.databasePath.charAt(property.databasePath.length()-1)=='/'||property.databasePath.charAt(property.databasePath.length()-1)=='\\')
                property.databasePath=property.databasePath.substring(0, property.databasePath.length()-1);
        }

        TextDatabaseMetaData connection=new TextDatabaseMetaData(property,ori,getDriverContext());
        // the connection is returned even if the initial transaction fails
        try {connection.doTransaction(200, connection );}
        catch(Throwable t) {}
        return connection;

    }
}
