package com.valsalia.sql.excel;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.QueryExecutor;

import java.sql.SQLException;

/**
 * Connects through the embedded path, marks the connection embedded and returns it once
 * initialization succeeds.
 */
public class EmbeddedDriver extends HxttDriver
{
	public EmbeddedDriver() throws SQLException
	{
		super(12);
	}

	public java.sql.Connection connect(String url, java.util.Properties customInfo) throws SQLException
	{
		if (!acceptsURL(url)) return null; // Don't resolve a url this driver does not accept
		if (customInfo == null) customInfo = new java.util.Properties();

		// Null properties were replaced just above, so openConnection always receives a non-null
		// Properties.
		ConnectionUrl ci = QueryExecutor.openConnection(driverType, url, customInfo);
		// An empty path becomes null; otherwise only one trailing '/' or '\' is removed, so
		// "data//" becomes "data/".
		if (ci.path.length() == 0) ci.path = null;
		else if ((ci.path.length() > 0)
				&& ((ci.path.charAt(ci.path.length() - 1) == '/')
					|| (ci.path.charAt(ci.path.length() - 1) =='\\')))
		{
			// strip the trailing path separator
			ci.path = ci.path.substring(0, ci.path.length() - 1);
		}
		ci.embedded = true;

		ExcelDatabase db = new ExcelDatabase(ci, customInfo, getDriverContext());
		try
		{
			db.initialize(200, db);
		}
		catch (Throwable e)
		{
			// initialization failures are reported to the caller
			if (e instanceof SQLException) throw (SQLException) e;
			throw new SQLException(e.toString(), e);
		}

		return db;
	}

}
