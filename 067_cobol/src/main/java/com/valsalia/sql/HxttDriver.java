package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionContext;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers. A driver's type names its URL prefix; a registered driver hands its
 * connections on to the embedded driver of the next type, which opens the files.
 */
public class HxttDriver implements Driver {
	/** URL prefix and embedded driver class of each type this part holds. */
	private static final Map<Integer, String[]> TYPES = new HashMap<Integer, String[]>();
	static {
		TYPES.put(Integer.valueOf(15), new String[] { "jdbc:cobol:", "com.valsalia.sql.cobol.EmbeddedDriver" });
		TYPES.put(Integer.valueOf(16), new String[] { "jdbc:cobol:", null });
	}

	private static final Map<Integer, Driver> registered = new HashMap<Integer, Driver>();
	private static final Map<Integer, ConnectionContext> contexts = new HashMap<Integer, ConnectionContext>();

	protected final int driverType;

	protected HxttDriver(int driverType) {
		this.driverType = driverType;
	}

	/** Registers the driver with DriverManager, once for its type. */
	protected static synchronized void register(HxttDriver driver) {
		Integer type = Integer.valueOf(driver.driverType);
		if (registered.containsKey(type))
			return;
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		registered.put(type, driver);
	}

	/** What the connections of this driver type share. */
	protected synchronized ConnectionContext getSharedContext() {
		Integer type = Integer.valueOf(driverType);
		synchronized (contexts) {
			ConnectionContext context = contexts.get(type);
			if (context == null) {
				context = new ConnectionContext(driverType);
				contexts.put(type, context);
			}
			return context;
		}
	}

	/** The URL prefix of a driver type. */
	public static String getUrlPrefix(int driverType) {
		String[] info = TYPES.get(Integer.valueOf(driverType));
		return info == null ? null : info[0];
	}

	public boolean acceptsURL(String url) throws SQLException {
		String prefix = getUrlPrefix(driverType);
		return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String embedded = TYPES.get(Integer.valueOf(driverType))[1];
		Driver driver;
		try {
			driver = (Driver) Class.forName(embedded).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw SQLState.SQLException("No driver opens " + url + ": " + e, 32768);
		}
		return driver.connect(url, info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	/** The driver doesn't claim full JDBC compliance: it runs no SQL of its own in this release. */
	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
	}
}
