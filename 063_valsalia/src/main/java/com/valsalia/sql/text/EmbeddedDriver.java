package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.QueryPlanner;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
	// Registers for jdbc:hxtt:text: and jdbc:hxtt:csv: as TextDriver does for its prefixes.
	static {
		try {
			HxttDriver.register(new EmbeddedDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public EmbeddedDriver() throws java.sql.SQLException {
		super(4);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		// Returns null for a URL this driver does not accept, so other drivers may try it.
		if (!acceptsURL(url))
			return null;
		if (info == null) {
			info = new Properties();
		}

		OpenOptions ci = QueryPlanner.openConnection(driverType, url, info);
		// An empty path becomes null; one trailing separator is dropped, so "data/" becomes "data"
		// and "data//" becomes "data/".
		if (ci.path.length() == 0) {
			ci.path = null;
		} else if ((ci.path.length() > 0)
				&& ((ci.path.charAt(ci.path.length() - 1) == '/') || (ci.path.charAt(ci.path.length() - 1) == '\\'))) {
			// drop the trailing path separator
			ci.path = ci.path.substring(0, ci.path.length() - 1);
		}

		// The URL's own properties (ci.properties, over info) set the text formats too.
		TextDatabaseMetaData tdmd = new TextDatabaseMetaData(ci, ci.properties, HxttDriver.defaultOptions());
		try {
			// Failures here are ignored so the connection is still returned.
			tdmd.doTransaction(200, tdmd);
		} catch (Throwable e) {
		}
		return tdmd;
	}
}
