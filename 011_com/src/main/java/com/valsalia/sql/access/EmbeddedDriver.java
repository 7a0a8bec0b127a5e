/*
 * JDBC driver built with type code 10 whose connect opens an embedded AccessConnection from the
 * parsed URL and properties.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.StoreConfig;
import com.valsalia.sql.ConnectionFactory;
import com.valsalia.sql.HxttDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
	public EmbeddedDriver() throws SQLException {
		super(10);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null for a URL the driver does not accept follows the java.sql.Driver
		// contract.
		if (!acceptsURL(url))
			return null;
		StoreConfig config = ConnectionFactory.parseConfig(driverType, url, info);
		// An empty path becomes null. One trailing '/' or '\' is removed, so "data/" becomes
		// "data".
		if (config.databasePath.length() == 0)
			config.databasePath = null;
		else if ((config.databasePath.length() > 0)
				&& ((config.databasePath.charAt(config.databasePath.length() - 1) == '/')
						|| (config.databasePath.charAt(config.databasePath.length() - 1) == '\\')))
			// drop the trailing path separator
			config.databasePath = config.databasePath.substring(0, config.databasePath.length() - 1);
		config.embedded = true;
		AccessConnection connection = new AccessConnection(config, HxttDriver.sharedContext());
		try {
			connection.initialize();
		} catch (Throwable e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			throw new SQLException(e.toString(), e);
		}
		return connection;
	}
}
