package com.valsalia.global;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A driver URL read as ColumnKeys.createConfig reads it: the URL prefix of its database type (the
 * second column of the type's DriverInfo row), the URL itself, which the "" property replaces, and
 * the database path after the prefix, with the "//host:port/" part and the "?name=value" settings
 * moved into the properties, as the sibling release reads them (005 JdbcDrivers).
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
		String prefix = prefixOf(type);
		if (!accepts(type, url)) {
			throw ErrorFactory.create("Invalid JDBC URL: " + path, 32768);
		}
		if (prefix.length() == url.length()) {
			name = properties.getProperty("database");
			if (name == null) {
				throw ErrorFactory.create("Invalid JDBC URL: " + path + " without database information", 32768);
			}
			return name;
		}
		name = url.substring(prefix.length());
		if (name.length() > 2 && name.startsWith("//")) {
			name = name.substring(2);
			int colon = name.indexOf(':');
			int slash = name.indexOf('/');
			if (name.charAt(0) == '/') {
				name = name.substring(1);
			} else if (colon > 0) {
				if (slash < colon) {
					throw ErrorFactory.create("Invalid JDBC URL: " + path, 32768);
				}
				int port = -1;
				try {
					port = Integer.parseInt(name.substring(colon + 1, slash));
				} catch (NumberFormatException e) {
				}
				if (port <= 0) {
					throw ErrorFactory.create("Invalid port number: " + name.substring(colon + 1, slash), 32768);
				}
				properties.setProperty("host", name.substring(0, colon));
				properties.setProperty("port", String.valueOf(port));
				name = name.substring(slash + 1);
			} else if (colon == 0) {
				throw ErrorFactory.create("Invalid JDBC URL: " + path, 32768);
			}
		} else if (name.charAt(0) == '/') {
			name = name.substring(1);
		}
		int query = name.indexOf('?');
		if (query > -1) {
			String settings = name.substring(query + 1);
			StringTokenizer st = new StringTokenizer(settings, settings.indexOf(';') >= 0 ? ";" : "&");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				int eq = token.indexOf('=');
				if (eq > 0) {
					properties.setProperty(token.substring(0, eq), token.substring(eq + 1));
				}
			}
			name = name.substring(0, query);
		}
		return name;
	}
}
