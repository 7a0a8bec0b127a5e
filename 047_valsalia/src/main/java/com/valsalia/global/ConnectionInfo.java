package com.valsalia.global;

import java.util.Properties;

/**
 * What a driver URL names: the row of the drivers' table (ConversionErrors.DRIVERS), the server's
 * host and port for a remote URL (jdbc:access://host:port/database), the database, and the
 * connection's properties.
 */
public class ConnectionInfo {
	public int driverIndex;
	public String host;
	public String port;
	public String database;
	public Properties properties;

	public ConnectionInfo(int driverIndex, String host, String port, String database, Properties properties) {
		this.driverIndex = driverIndex;
		this.host = host;
		this.port = port;
		this.database = database;
		this.properties = properties;
	}

	/** The property under its name, else under its other name; null when neither is set. */
	public static String getProperty(Properties info, String name, String otherName) {
		String v = info.getProperty(name);
		return v != null ? v : info.getProperty(otherName);
	}
}
