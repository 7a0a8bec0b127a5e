package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers. A driver's type is its row in SQLState.Driver_Infos, which gives the URL
 * prefix it accepts. A driver that a user registers (jdbc:dbf:, jdbc:text:, jdbc:access:) hands
 * the connection on to the embedded driver of the next row (jdbc:hxtt:dbf:, ...), which opens the
 * files.
 */
public class HxttDriver implements Driver {
	private static final Map registered = new HashMap();

	/** Row of this driver in SQLState.Driver_Infos. */
	protected final int type;

	protected HxttDriver(int type) {
		this.type = type;
	}

	/**
	 * Registers driver with DriverManager, once for each type.
	 */
	protected static synchronized void register(HxttDriver driver) {
		Integer type = Integer.valueOf(driver.type);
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

	/**
	 * The drivers registered so far, by type; connections read their driver's name and version
	 * there.
	 */
	protected static Map drivers() {
		return Collections.unmodifiableMap(registered);
	}

	public boolean acceptsURL(String url) throws SQLException {
		String prefix = SQLState.Driver_Infos[type][SQLState.URL_Offset];
		return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] embedded = SQLState.Driver_Infos[type + 1];
		Driver driver;
		try {
			driver = (Driver) Class.forName(embedded[SQLState.Class_Offset]).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw SQLState.SQLException("No driver for " + embedded[SQLState.URL_Offset] + ": " + e, 32768);
		}
		String rest = url.substring(SQLState.Driver_Infos[type][SQLState.URL_Offset].length());
		return driver.connect(embedded[SQLState.URL_Offset] + rest, info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	/** The drivers of this release are JDBC 3.0 drivers. */
	public int getMajorVersion() {
		return 3;
	}

	public int getMinorVersion() {
		return 0;
	}

	/** The driver doesn't claim full JDBC compliance. */
	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
	}
}
