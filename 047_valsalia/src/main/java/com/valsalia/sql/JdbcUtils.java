package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ConversionErrors;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Turns a driver URL and its connection properties into the settings a connection opens with.
 * Written from EmbeddedDriver.
 */
public class JdbcUtils {

	/**
	 * The URL's path and its ?name=value properties, under the properties handed in, which win;
	 * user and password from the properties; the driver's row as the version.
	 */
	public static ConnectionInfo parseUrl(int dbType, String url, Properties info) throws SQLException {
		com.valsalia.global.ConnectionInfo parsed = HxttDriver.parseConnectionInfo(url);
		if (parsed == null)
			throw ConversionErrors.create("Invalid URL: " + url, 0x8000);
		Properties properties = new Properties();
		properties.putAll(parsed.properties);
		properties.putAll(info);
		ConnectionInfo c = new ConnectionInfo(url, properties.getProperty("user"), parsed.database, properties);
		c.password = properties.getProperty("password");
		c.path = parsed.database;
		c.version = dbType;
		return c;
	}
}
