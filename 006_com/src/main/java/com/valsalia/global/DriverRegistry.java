package com.valsalia.global;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.msg.ConnectionConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The drivers of the family by the subprotocol of their URLs (DriverInfo), for the services a
 * server runs: jdbc:SUBPROTOCOL://HOST:PORT/DATABASE for a service clients reach on HOST and PORT,
 * jdbc:SUBPROTOCOL:DATABASE for one inside the program, settings after '?' as NAME=VALUE pairs
 * joined by '&amp;', as the sibling release reads them (010 DriverRegistry).
 */
public final class DriverRegistry {
	private DriverRegistry() {
	}

	/** The database type whose URLs start with jdbc:SUBPROTOCOL:, or -1. */
	public static int getDriverId(String subprotocol) {
		return Protocols.subprotocolOf(subprotocol);
	}

	/**
	 * The settings of a service URL (the type as their id, the subprotocol as their extra part,
	 * the database as their path), or null when it isn't one.
	 */
	public static ConnectionConfig getDriverConfig(String url) {
		int colon = url == null || !url.regionMatches(true, 0, "jdbc:", 0, 5) ? -1 : url.indexOf(':', 5);
		if (colon < 0) {
			return null;
		}
		String subprotocol = url.substring(5, colon);
		String database = url.substring(colon + 1);
		Properties properties = new Properties();
		int q = database.indexOf('?');
		if (q >= 0) {
			for (String pair : database.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					properties.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			database = database.substring(0, q);
		}
		if (database.startsWith("//")) {
			int slash = database.indexOf('/', 2);
			String hostPort = slash < 0 ? database.substring(2) : database.substring(2, slash);
			int c = hostPort.lastIndexOf(':');
			properties.setProperty("host", c < 0 ? hostPort : hostPort.substring(0, c));
			if (c >= 0) {
				properties.setProperty("port", hostPort.substring(c + 1));
			}
			database = slash < 0 ? "" : database.substring(slash + 1);
		}
		return new ConnectionConfig(getDriverId(subprotocol), subprotocol, true, url, properties, database);
	}

	/**
	 * Opens for a remote client the database of the URL through the driver of the type, with the
	 * client's settings but its host and port.
	 */
	public static Connection connect(int type, String url, Properties properties) throws SQLException {
		String[] row = type > 0 && type <= DriverInfo.driverNames.length ? DriverInfo.driverNames[type - 1] : null;
		ConnectionConfig config = getDriverConfig(url);
		if (row == null || row[1] == null || config == null) {
			throw ErrorFactory.create("No driver of this release opens " + url, 393216);
		}
		Properties info = new Properties();
		info.putAll(properties);
		info.remove("host");
		info.remove("port");
		return DriverManager.getConnection(row[1] + config.path, info);
	}
}
