package com.valsalia.sql.paradox;

import com.valsalia.concurrent.Session;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.IndexBuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * <p>
 * Title: Paradox JDBC3.0 Driver
 * </p>
 * <p>
 * Description: This driver is a database connectivity solution for accessing
 * Paradox table files.
 * </p>
 */
public class EmbeddedDriver extends HxttDriver {
	
	public EmbeddedDriver() throws SQLException {
		super(8);
	}

	/**
	 * Attempts to make a database connection to the given URL. The driver
	 * returns null if it realizes it is the wrong kind of driver to connect to
	 * the given URL.
	 * 
	 * @param url
	 *            the URL of the database.
	 * @param info
	 *            a list of arbitrary string tag/value pairs as connection
	 *            arguments.
	 * @return a <code>Connection</code> object that represents a connection to
	 *         the database.
	 * @exception SQLException
	 *                if a database access error occurs.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		// check url
		if (!acceptsURL(url))
			return null;
		// A null info is replaced so parseUrl and the connection always get a Properties object.
		if (info == null)
			info = new Properties();
		// An empty path from the URL becomes null below.
		Session config = IndexBuilder.parseUrl(driverType, url, info);
		// An empty directory path means none
		if (config.path.length() == 0)
			config.path = null;
		else if (config.path.length() > 0
				&& (config.path.charAt(config.path.length() - 1) == '/' || config.path
						.charAt(config.path.length() - 1) == '\\'))
			config.path = config.path.substring(0, config.path.length() - 1);
		// create a new Connection
		ParadoxDatabaseMetaData connection = new ParadoxDatabaseMetaData(config, info, driverContext());
		// A failure in initialize is reported to the caller as an SQLException.
		try {
			connection.initialize();
		} catch (Throwable t) {
			if (t instanceof SQLException)
				throw (SQLException) t;
			throw new SQLException(t.toString(), t);
		}
		return connection;
	}
	
}
