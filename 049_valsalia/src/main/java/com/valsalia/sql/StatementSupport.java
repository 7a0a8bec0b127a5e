package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The statements' and drivers' shared static steps, written from their callers; only the members
 * that compiled callers use are here so far.
 */
public class StatementSupport {
	/**
	 * The settings a driver opens its connection with: the database path of the URL (the part
	 * after the prefix and any //host:port/), read with the connection's properties, and the
	 * driver's type. The drivers call it for a URL they accept.
	 */
	public static FileOptions createConnectionConfig(int driverType, String url, Properties prop) throws SQLException {
		ConnectionInfo info = HxttDriver.parseConnectionInfo(url);
		if (info == null)
			throw SQLState.SQLException("Invalid URL: " + url, 0);
		FileOptions config = new FileOptions(0, info.database, prop, null);
		config.type = driverType;
		return config;
	}
}
