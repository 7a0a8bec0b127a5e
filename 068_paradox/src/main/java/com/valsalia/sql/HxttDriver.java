package com.valsalia.sql;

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

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionId;

/**
 * Base of the drivers. A driver's type is its row in SQLState.Driver_Infos, which gives the URL
 * prefix it accepts. A driver that users register (jdbc:paradox:) hands a connection to files on
 * this machine to the embedded driver of the next row (jdbc:hxtt:paradox:), which opens them; a
 * URL naming a server (//host:port/) needs the remote driver, which this release doesn't hold.
 */
public class HxttDriver implements Driver {
	/** Version of this release of the drivers. */
	public static final int MAJOR_VERSION = 5;
	public static final int MINOR_VERSION = 1;

	private static final Map<Integer, HxttDriver> registered = new HashMap<Integer, HxttDriver>();

	/** Row of this driver in SQLState.Driver_Infos. */
	protected final int driverType;

	protected HxttDriver(int type) {
		driverType = type;
	}

	/** Registers driver with DriverManager, once for each type. */
	protected static synchronized void register(HxttDriver driver) {
		if (registered.containsKey(driver.driverType))
			return;
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		registered.put(driver.driverType, driver);
	}

	/** Who opens the next connection. */
	protected static ConnectionId getDriverContext() {
		return new ConnectionId();
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		String prefix = SQLState.Driver_Infos[driverType][SQLState.URL_Offset];
		return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String rest = url.substring(SQLState.Driver_Infos[driverType][SQLState.URL_Offset].length());
		if (rest.startsWith("//"))
			throw SQLState.SQLException("Remote access (" + url + ") needs the remote driver and its server, which this release doesn't hold.", 0xA000);
		String[] embedded = SQLState.Driver_Infos[driverType + 1];
		Driver driver;
		try {
			driver = (Driver) Class.forName(embedded[SQLState.Class_Offset]).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw SQLState.SQLException("No driver for " + embedded[SQLState.URL_Offset] + ": " + e, 32768);
		}
		return driver.connect(embedded[SQLState.URL_Offset] + rest, info);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	/** The drivers don't claim full JDBC compliance. */
	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging");
	}
}
