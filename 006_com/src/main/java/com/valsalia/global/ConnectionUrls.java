package com.valsalia.global;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A driver URL read as ColumnKeys.createConfig reads it: the URL prefix of its database type (the
 * second column of the type's DriverInfo row), the URL itself, which the "" property replaces, and
 * the database path after the prefix, as the sibling release reads them (005 JdbcDrivers). No type
 * of this release has a prefix, so only the "" property names a database.
 */
public final class ConnectionUrls {
	private ConnectionUrls() {
	}

	private static String prefixOf(int type) {
		String[] row = type >= 0 && type <= DriverInfo.driverNames.length ? DriverInfo.driverNames[Math.max(type - 1, 0)] : null;
		return row == null ? null : row[1];
	}

	/** Whether the URL starts with the prefix of the type; a type with no prefix accepts none. */
	public static boolean accepts(int type, String url) {
		String prefix = prefixOf(type);
		return url != null && prefix != null && url.toLowerCase().startsWith(prefix);
	}

	public static String resolvePath(Properties properties, String url) {
		return properties.getProperty("", url);
	}

	public static String resolveName(int type, String url, Properties properties, String path) throws SQLException {
		String name = properties.getProperty("", null);
		if (name != null) {
			return name;
		}
		if (!accepts(type, url)) {
			throw ErrorFactory.create("Invalid JDBC URL: " + path, 32768);
		}
		return url.substring(prefixOf(type).length());
	}
}
