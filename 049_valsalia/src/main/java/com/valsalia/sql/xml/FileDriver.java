package com.valsalia.sql.xml;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.StatementSupport;

import java.sql.SQLException;

/**
 * JDBC driver that opens connections to XML file databases.
 */
public class FileDriver extends HxttDriver
{
	/**
	 * Constructs a Driver object to manage java SQL connections to File database.
	 */
	public FileDriver() throws SQLException
	{
		super(14);
	}

	//@override Driver
	public java.sql.Connection connect(String url,java.util.Properties prop) throws SQLException
	{
		// Returning null for a URL this driver does not accept lets DriverManager try other
		// drivers.
		if(!acceptsURL(url))
			return null; 
		
		// A null property set is replaced by an empty one before the connection config reads it.
		if(prop == null) prop = new java.util.Properties();
		FileOptions config = StatementSupport.createConnectionConfig(
                driverType,url,prop);  
		
		if(config.path.length() == 0)//an empty base path is stored as null
			config.path = null;
		else if(config.path.length() > 0 && (config.path.charAt(config.path.length() - 1) == '/' || config.path.charAt(config.path.length() - 1) == '\\'))
			config.path = config.path.substring(0, config.path.length() - 1);
		
		// The connection object is the database itself and is returned to the caller.
		XmlDatabase xd = new XmlDatabase(config,prop,
										HxttDriver.getServiceInfo());
		try {
			xd.doTransaction(200, xd);
		} catch (Throwable e) { 
			// the connection is returned even if this step fails
		}
		return xd;
	}
}
