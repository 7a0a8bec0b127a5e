/*
 * Opens embedded Access connections: connect parses the URL into a ConnectionInfo, normalizes its
 * path and returns an AccessDatabaseMetaData as the Connection once ensureReady succeeds.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.JdbcUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Driver for embedded Access connections
 */
public class EmbeddedDriver extends HxttDriver {

	public EmbeddedDriver() throws SQLException{
		super(10);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!this.acceptsURL(url))
			return null;
		if (info == null) info = new Properties();
		ConnectionInfo c = JdbcUtils.parseUrl(dbType, url, info);

		// An empty path becomes null, and one trailing slash or backslash is dropped, so db/
		// becomes db.
		if (c.path.length() == 0) {
			c.path = null;
		} else if (c.path.length() > 0 && (c.path.charAt(c.path.length() - 1) == '/' || c.path.charAt(c.path.length() - 1) == '\\')) {
			c.path = c.path.substring(0, c.path.length() - 1);
		}

		AccessDatabaseMetaData connection = new AccessDatabaseMetaData(c, info, HxttDriver.defaultFlags());
		try {
			connection.ensureReady();
		} catch (Throwable re) {
			// A non-SQL throwable from ensureReady is wrapped, so connect throws only
			// SQLException.
			if (re instanceof SQLException) throw (SQLException) re;
			throw new SQLException(re);
		}
		return connection;
	}

}
