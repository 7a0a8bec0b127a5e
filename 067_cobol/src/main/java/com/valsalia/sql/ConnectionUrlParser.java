package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads a driver URL: the prefix, then the folder of the tables, then optional
 * ?name=value&amp;... properties, which the given properties override.
 */
public final class ConnectionUrlParser {
	private ConnectionUrlParser() {
	}

	public static ConnectionInfo parse(int driverType, String url, Properties props) throws SQLException {
		String prefix = HxttDriver.getUrlPrefix(driverType);
		if (prefix == null || !url.regionMatches(true, 0, prefix, 0, prefix.length()))
			throw SQLState.SQLException("Unknown URL " + url, 32768);
		String path = url.substring(prefix.length());
		int question = path.indexOf('?');
		if (question >= 0) {
			String[] pairs = path.substring(question + 1).split("[&;]");
			path = path.substring(0, question);
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0 && props.getProperty(pairs[i].substring(0, eq)) == null)
					props.setProperty(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
		}
		if (path.startsWith("//") && !path.startsWith("///"))
			throw SQLState.SQLException("The embedded driver opens local folders only, not " + url, 32768);
		if (path.startsWith("///"))
			path = path.substring(2);
		return new ConnectionInfo(path, props);
	}
}
