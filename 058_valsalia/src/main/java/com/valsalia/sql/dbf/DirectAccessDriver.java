package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.SQLState;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

public class DirectAccessDriver extends HxttDriver
{
	/**
	 * Loading the class registers the driver.
	 */
	static
	{
		HxttDriver.registerDriverClass("com.valsalia.sql.dbf.DirectAccessDriver");
	}
	
	/**
	 * DirectAccessDriver null constructor.
	 * @throws SQLException
	 */
	public DirectAccessDriver() throws SQLException
	{
		super();
	}

	/* (non-Javadoc)
	* @see java.sql.Driver#acceptsURL(java.lang.String)
	*/
	public boolean acceptsURL(String url) throws SQLException
	{
		// This is a case-insensitive prefix test only; the rest of the URL is checked in connect.
		return url.toLowerCase().startsWith("jdbc:hxtt:dbf:");
	}

	/**
	 * Try to make a database connection to the given URL. The driver
	 * returns "null" if it is the wrong kind of driver to connect
	 * to the given URL.
	 *
	 * <p>The driver raises an SQLException if it is the right driver to
	 * connect to the given URL, but the URL is invalid.
	 *
	 * @param url jdbc:hxtt:dbf:
	 * @param props a list of arbitrary tag/value pairs
	 * as connection arguments.
	 * @return a Connection to the dbf database.
	 */
	public Connection connect(String url, Properties props)
		throws SQLException
	{
		if(props==null)
		{
			props = new Properties();
		}
		// parseURL runs before the URL is accepted. Its result is used in error messages and
		// handed to DBFConnection.
		String originalUrl = HxttDriver.parseURL(url, props);
		// 0. Ensure this driver can handle the database type.
		if (!acceptsURL(url))
		{
			return null;
		}
		if (SQLState.DIRECT_ACCESS_DBF_URL_Offset == url.length())
		{
			// nothing follows the URL prefix
			throw new SQLException(
				"Invalid Direct Access DBF URL: " + originalUrl,
				"Connection exception",
				32768);
		}
		// -- normal connection.
		String databaseName =
			url.substring(SQLState.DIRECT_ACCESS_DBF_URL_Offset);
		// Only a database part starting with '/' is accepted, and "/" alone means the current
		// directory.
		if (databaseName.charAt(0) == '/')
		{
			String folderName;
			if (databaseName.length() == 1)
			{
				folderName = ".";
			}
			else
			{
				folderName = databaseName.substring(1);
				// remove the closing separator if present;
				if (folderName.length() > 1
					&& folderName.endsWith(File.separator))
				{
					folderName =
						folderName.substring(0, folderName.length() - 1);
				}
			}
			return new DBFConnection(
				originalUrl,
				folderName,
				props);
		}
		throw new SQLException(
			"Invalid Database URL: " + originalUrl,
			"Connection exception",
			32768);
	}

	/**
	 * The getPropertyInfo method is intended to allow a generic GUI tool to 
	 * discover what properties it should prompt a human for in order to get 
	 * enough information to connect to a database.
	 * 
	 * @param url The URL of the database to connect to.
	 * @param props A proposed list of tag/value pairs that will be sent 
	 * on connect open (can be null).
	 *
	 * @return An array of DriverPropertyInfo objects describing possible properties. 
	 */
	public DriverPropertyInfo[] getPropertyInfo(
		String url,
		Properties props)
		throws SQLException
	{
		// url is ignored; the properties alone drive the result.
		return DBFDriver.buildPropertyInfo(props);
	}
}
