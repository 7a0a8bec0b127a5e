package com.valsalia.sql;

import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.ConversionErrors;
import com.valsalia.msg.MessageLog;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers. A driver of type t answers the URL prefix of row t - 1 of the drivers'
 * table (ConversionErrors.DRIVERS): the Access driver (type 9) jdbc:access:, and hands its
 * connection to the embedded driver of the next row (type 10, jdbc:hxtt:access:).
 */
public abstract class HxttDriver implements Driver {
	protected final int dbType;

	protected HxttDriver(int dbType) {
		this.dbType = dbType;
	}

	/** Registers a driver with DriverManager; drivers call this when their class loads. */
	protected static void register(Driver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new IllegalStateException("Failed to register " + driver.getClass().getName(), e);
		}
	}

	/** The URL prefix of a driver type, or null for a type that the table doesn't hold. */
	protected static String prefixOf(int dbType) {
		return dbType >= 1 && dbType <= ConversionErrors.DRIVERS.length ? ConversionErrors.DRIVERS[dbType - 1][1] : null;
	}

	public boolean acceptsURL(String url) throws SQLException {
		String prefix = prefixOf(dbType);
		return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * Parses a URL of any driver of the table: the row of its longest matching prefix, then
	 * //host[:port]/database for a remote URL, else the database path. Null for a URL no row
	 * answers.
	 */
	public static ConnectionInfo parseConnectionInfo(String url) {
		int row = -1;
		for (int i = 0; i < ConversionErrors.DRIVERS.length; i++) {
			String p = ConversionErrors.DRIVERS[i][1];
			if (url.regionMatches(true, 0, p, 0, p.length())
					&& (row < 0 || p.length() > ConversionErrors.DRIVERS[row][1].length()))
				row = i;
		}
		if (row < 0)
			return null;
		String rest = url.substring(ConversionErrors.DRIVERS[row][1].length());
		Properties props = new Properties();
		int q = rest.indexOf('?');
		if (q >= 0) {
			for (String pair : rest.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					props.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
			}
			rest = rest.substring(0, q);
		}
		String host = null, port = null;
		if (rest.startsWith("//")) {
			int slash = rest.indexOf('/', 2);
			String hostPort = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
			rest = slash < 0 ? "" : rest.substring(slash + 1);
			int colon = hostPort.indexOf(':');
			host = colon < 0 ? hostPort : hostPort.substring(0, colon);
			port = colon < 0 ? null : hostPort.substring(colon + 1);
		}
		return new ConnectionInfo(row, host, port, rest, props);
	}

	/**
	 * Checks the URL and opens it through the embedded driver of the next type; null for a URL of
	 * another driver.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String embeddedClass = dbType < ConversionErrors.DRIVERS.length ? ConversionErrors.DRIVERS[dbType][2] : null;
		Driver embedded;
		try {
			embedded = (Driver) Class.forName(embeddedClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError | NullPointerException e) {
			throw ConversionErrors.createSQLException("No embedded driver for " + url, e, 0x8000);
		}
		return embedded.connect(prefixOf(dbType + 1) + url.substring(prefixOf(dbType).length()), info);
	}

	/**
	 * The log a new connection tells of its events (EmbeddedDriver); the part holds no watcher of
	 * connections, so there is none.
	 */
	public static MessageLog defaultFlags() {
		return null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 7;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
	}
}
