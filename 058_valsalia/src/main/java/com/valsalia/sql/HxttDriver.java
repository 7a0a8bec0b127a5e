package com.valsalia.sql;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers: registration with DriverManager, the URL a user gave when one driver hands
 * the connection on to another, and what every driver reports alike.
 */
public abstract class HxttDriver implements Driver {
	/** Property that carries the user's URL to the driver a connection is handed on to. */
	private static final String URL_PROPERTY = "hxtt.url";

	/** Choices offered for the charSet property; the first, null, means the client default. */
	public static final String[] charSetChoices = new String[] { null, "UTF-8", "ISO8859_1", "Cp1252",
			"Cp437", "Cp850", "Cp866", "Cp1250", "Cp1251", "GBK", "Big5", "Shift_JIS", "EUC_KR" };

	public HxttDriver() throws SQLException {
	}

	/**
	 * Registers an instance of the named driver class with DriverManager. Drivers call this from
	 * their static initializer, so loading the class registers it.
	 */
	protected static void registerDriverClass(String className) {
		try {
			DriverManager.registerDriver((Driver) Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			throw new IllegalStateException("Failed to register " + className, e);
		}
	}

	/**
	 * The URL the user connected with: the one a driver stored before handing the connection on,
	 * or url itself.
	 */
	protected static String parseURL(String url, Properties info) {
		String stored = info.getProperty(URL_PROPERTY);
		return stored != null ? stored : url;
	}

	protected static void storeUrl(Properties info, String url) {
		info.setProperty(URL_PROPERTY, url);
	}

	public int getMajorVersion() {
		return 6;
	}

	public int getMinorVersion() {
		return 6;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("java.util.logging is not used by this driver");
	}
}
