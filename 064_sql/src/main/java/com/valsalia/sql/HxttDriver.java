package com.valsalia.sql;

import com.valsalia.msg.MessageCache;
import com.valsalia.util.SqlErrors;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers. A driver's type picks its row of DRIVERS: its name, the URL prefix it
 * accepts, its class and version. A driver a user registers (jdbc:paradox:) hands its connections
 * on to the embedded driver of the next type (jdbc:hxtt:paradox:), which opens the files.
 */
public class HxttDriver implements Driver {
	/** Name, URL prefix, class, major and minor version, by driver type. */
	private static final HashMap<Integer, String[]> DRIVERS = new HashMap<Integer, String[]>();
	static {
		DRIVERS.put(Integer.valueOf(7), new String[] { "Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver", "5", "2" });
		DRIVERS.put(Integer.valueOf(8), new String[] { "Paradox", "jdbc:hxtt:paradox:", "com.valsalia.sql.paradox.EmbeddedDriver", "5", "2" });
	}

	private static final HashMap<Integer, HxttDriver> registered = new HashMap<Integer, HxttDriver>();

	/** Row of this driver in DRIVERS. */
	protected final int driverType;

	protected HxttDriver(int driverType) {
		this.driverType = driverType;
	}

	private static String[] row(int type) throws SQLException {
		String[] r = DRIVERS.get(Integer.valueOf(type));
		if (r == null) {
			throw SqlErrors.create("No driver of type " + type, 0x8001);
		}
		return r;
	}

	/** The URL prefix that drivers of the type accept. */
	public static String urlPrefix(int type) throws SQLException {
		return row(type)[1];
	}

	/** Registers the driver with DriverManager, once for each type. */
	protected static synchronized void registerDriver(HxttDriver driver) {
		Integer type = Integer.valueOf(driver.driverType);
		if (registered.containsKey(type)) {
			return;
		}
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		registered.put(type, driver);
	}

	/** The name and version the connections of this driver report. */
	protected MessageCache driverContext() throws SQLException {
		String[] r = row(driverType);
		return new MessageCache(r[0] + " JDBC3.0 Driver", Integer.parseInt(r[3]), Integer.parseInt(r[4]),
				r[3] + "." + r[4]);
	}

	public boolean acceptsURL(String url) throws SQLException {
		String prefix = urlPrefix(driverType);
		return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** Opens the connection through the embedded driver of the next type. */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] embedded = row(driverType + 1);
		Driver driver;
		try {
			driver = (Driver) Class.forName(embedded[2]).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw SqlErrors.create("No driver for " + embedded[1] + ": " + e, 0x8001);
		}
		return driver.connect(embedded[1] + url.substring(urlPrefix(driverType).length()), info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return Integer.parseInt(DRIVERS.get(Integer.valueOf(driverType))[3]);
	}

	public int getMinorVersion() {
		return Integer.parseInt(DRIVERS.get(Integer.valueOf(driverType))[4]);
	}

	/** The driver doesn't claim full JDBC compliance. */
	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
	}
}
