/*
 * Opens a JDBC connection from a URL: parses it into connection info, drops one trailing path
 * separator, marks the connection embedded unless the process runs in server mode, then builds the
 * connection and fires its OPENED event, turning any non-SQL failure into an SQLException.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.HxttConnection;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.ServerMode;
import com.valsalia.sql.UrlParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {

	public EmbeddedDriver() throws SQLException {
		super(10);
	}

	public Connection connect(String url, Properties properties) throws SQLException {
		if (!acceptsURL(url)) {
			// Returning null for a URL this driver does not accept lets DriverManager try other
			// registered drivers.
			return null;
		}
		if (properties == null) {
			properties = new Properties();
		}

		com.valsalia.f.ConnectionInfo info = UrlParser.parse(type, url, properties);

		// strip a trailing path separator
		if (info.path.length() == 0) {
			// An empty path is stored as null rather than as an empty string.
			info.path = null;
		} else if (info.path.length() > 0
				&& (info.path.charAt(info.path.length() - 1) == '/' || info.path.charAt(info.path.length() - 1) == '\\')) {
			// Removes only one separator, so "data/" becomes "data" while "data//" becomes
			// "data/".
			info.path = info.path.substring(0, info.path.length() - 1);
		}

		info.embedded = !ServerMode.isServer();

		AccessConnection connection = new AccessConnection(info, properties, HxttDriver.drivers());

		try {
			// Any failure here reaches the caller, an SQLException as it is.
			connection.onEvent(HxttConnection.OPENED, connection);
		} catch (Throwable e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			// The original throwable stays attached as the cause.
			throw new SQLException(e.toString(), e);
		}

		return connection;

	}

}
