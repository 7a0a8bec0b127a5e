/*
 * Turns an accepted URL and its properties into a ConnectionInfo, tidies the path, marks the info
 * as embedded and returns an ExcelDatabase built over it.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.UrlParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver
{
	public EmbeddedDriver() throws SQLException
	{
		super(12);
	}

	public Connection connect(String url, Properties props) throws SQLException
	{
		if (!acceptsURL(url)) return null; // return null to find other drivers. 

		if (props == null) props = new Properties();

		ConnectionInfo info = UrlParser.parse(driverType, url, props);
		// An empty path becomes null; otherwise a single trailing / or \ is dropped, so "C:/data/"
		// becomes "C:/data".
		if (info.path.length() == 0) info.path = null;
		else if (info.path.length() > 0)
		{
			char lastChar = info.path.charAt(info.path.length() - 1);
			if ((lastChar == '/') || (lastChar == '\\'))
				info.path = info.path.substring(0, info.path.length() - 1);
		}
		info.embedded = true;
		ExcelDatabase conn = new ExcelDatabase(info, props, getDriverContext());
		// Any Throwable from initialize is swallowed, so the connection is returned even when
		// initialization failed.
		try
		{
			conn.initialize(info);
		}
		catch (Throwable t)
		{
		}

		return conn;
	}
}
