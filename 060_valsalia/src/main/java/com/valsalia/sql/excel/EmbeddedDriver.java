/*
 * Opens embedded connections. connect turns the URL and properties into a FileConfig, trims the
 * base path, builds an ExcelConnection, and runs an initial doTransaction(200, …) step before
 * returning it.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.StatementBinder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver
{   public EmbeddedDriver() throws SQLException
	{   super(12);
	}


	public Connection connect(String url, Properties ps) throws SQLException
	{   if (!acceptsURL(url)) return null;
	// A null Properties is replaced by an empty one, so openConnection always receives a map.
	if (ps == null) ps = new Properties();	
	FileConfig config = StatementBinder.openConnection(driverType, url, ps);
	
	// An empty base path becomes null, and one trailing '/' or '\' is dropped, so "data/" becomes
	// "data".
	if (config.basePath.length() == 0) config.basePath = null;
	else if (config.basePath.length() > 0 && (config.basePath.charAt(config.basePath.length() - 1) == '/' || config.basePath.charAt(config.basePath.length() - 1) == '\\'))
	    config.basePath = config.basePath.substring(0, config.basePath.length() - 1);
	ExcelConnection connection = new ExcelConnection(config, ps, HxttDriver.getConnectionHandler());
	try{
		// Any Throwable from this step is discarded, and the connection is returned either way.
		connection.doTransaction(200, connection);
	}catch(Throwable t){
		;
	}
	return connection;
	}
}
