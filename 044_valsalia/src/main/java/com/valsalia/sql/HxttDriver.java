package com.valsalia.sql;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.remote.RemoteConnector;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The base of the drivers: each one is the row of SQLState.Driver_Infos its index names, and
 * accepts the URLs that start with that row's URL prefix. A URL is the prefix followed by a path
 * (a folder of tables), or by //host:port/path for the same database served remotely; options may
 * follow after ';' or '?', joined by ';' or '&'. A local database is opened by the embedded driver
 * of the next row; a remote one through the remote access client.
 */
public class HxttDriver implements Driver {
	private static final int MAJOR_VERSION = 2;
	private static final int MINOR_VERSION = 1;

	/** The watcher that is told of every connection's events; null until an admin registers one. */
	private static TransactionCallback transactionWatcher = null;

	protected final int driverIndex;

	public HxttDriver(int driverIndex) throws SQLException {
		if (driverIndex < 0 || driverIndex >= SQLState.Driver_Infos.length) {
			throw SQLState.SQLException("Unknown driver index " + driverIndex, SQLState.C_Connection_Exception);
		}
		this.driverIndex = driverIndex;
	}

	/** Registers an instance of the named driver class with DriverManager. */
	public static void registerDriverInfo(String driverClassName) {
		try {
			DriverManager.registerDriver((Driver) Class.forName(driverClassName).getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			throw new IllegalStateException("Failed to register " + driverClassName + ": " + e);
		}
	}

	public static void setTransactionWatcher(TransactionCallback watcher) {
		transactionWatcher = watcher;
	}

	/** The watcher new connections report to. */
	protected TransactionCallback getSharedContext() {
		return transactionWatcher;
	}

	protected String getUrlPrefix() {
		return SQLState.Driver_Infos[driverIndex][SQLState.URL_Offset];
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.regionMatches(true, 0, getUrlPrefix(), 0, getUrlPrefix().length());
	}

	/** The settings of a URL this driver accepts, the given properties kept as they are. */
	protected ConnectionConfig parseURL(String url, Properties info) throws SQLException {
		return parse(driverIndex, url, info);
	}

	/**
	 * Splits the URL of the driver row index into its path and options, puts the options, the
	 * host and port of a //host:port/path form and the original URL, subprotocol and database into
	 * a copy of the properties, and builds the settings from them.
	 */
	private static ConnectionConfig parse(int index, String url, Properties info) throws SQLException {
		String prefix = SQLState.Driver_Infos[index][SQLState.URL_Offset];
		String rest = url.substring(prefix.length());
		Properties properties = new Properties();
		if (info != null) {
			properties.putAll(info);
		}
		int optionStart = indexOfOptions(rest);
		if (optionStart >= 0) {
			String options = rest.substring(optionStart + 1);
			rest = rest.substring(0, optionStart);
			String[] pairs = options.split("[;&]");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					properties.setProperty(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
				}
			}
		}
		if (rest.startsWith("//")) {
			int slash = rest.indexOf('/', 2);
			String hostPort = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
			rest = slash < 0 ? "" : rest.substring(slash + 1);
			int colon = hostPort.lastIndexOf(':');
			if (colon >= 0) {
				properties.setProperty("host", hostPort.substring(0, colon));
				properties.setProperty("port", hostPort.substring(colon + 1));
			} else {
				properties.setProperty("host", hostPort);
			}
		}
		properties.setProperty(SQLState.OLD_JDBC_URL, url);
		properties.setProperty(SQLState.OLD_JDBC_Subprotocol, SQLState.Driver_Infos[index][SQLState.Subprotocol_Offset]);
		properties.setProperty(SQLState.OLD_JDBC_Database, rest);
		return new ConnectionConfig(index, rest, properties, rest);
	}

	/** Where the options of a URL start: the first ';', or a '?' that isn't part of a path. */
	private static int indexOfOptions(String rest) {
		int semicolon = rest.indexOf(';');
		int question = rest.indexOf('?');
		if (semicolon < 0) {
			return question;
		}
		if (question < 0) {
			return semicolon;
		}
		return Math.min(semicolon, question);
	}

	/** The settings of a URL of any driver row, or null when no row accepts it. */
	public static ConnectionConfig getConnectionInfo(String url) {
		if (url == null) {
			return null;
		}
		for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
			String prefix = SQLState.Driver_Infos[i][SQLState.URL_Offset];
			if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
				try {
					return parse(i, url, null);
				} catch (SQLException e) {
					return null;
				}
			}
		}
		return null;
	}

	/** Opens the database the settings name on its server, through the remote access client. */
	public static Connection getRemoteAccessConnection(ConnectionConfig config) throws SQLException {
		return RemoteConnector.connect(config, config.properties, transactionWatcher);
	}

	/**
	 * Opens the database of a URL this driver accepts: a served one through the remote access
	 * client, a local one through the embedded driver of the next row of the table.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		ConnectionConfig config = parseURL(url, info);
		int embedded = driverIndex + 1;
		if (config.remote) {
			// The server opens the database through its embedded driver, so the request names
			// that driver and its URL of the database path.
			config.rawName = SQLState.Driver_Infos[embedded][SQLState.URL_Offset] + config.dbName;
			config.properties.setProperty(SQLState.OLD_JDBC_Subprotocol, SQLState.Driver_Infos[embedded][SQLState.Subprotocol_Offset]);
			return getRemoteAccessConnection(config);
		}
		String embeddedUrl = SQLState.Driver_Infos[embedded][SQLState.URL_Offset] + url.substring(getUrlPrefix().length());
		return SQLState.getConnection(embedded, embeddedUrl, info == null ? new Properties() : info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		String[] names = {"user", "password", "charSet", "lockTimeout", "readOnly", "fileExtension", "csvfileExtension",
				"_CSV_Separator", "_CSV_Quoter", "_CSV_Header", "schemaFile", "odbcSchemaFile"};
		DriverPropertyInfo[] result = new DriverPropertyInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = new DriverPropertyInfo(names[i], info == null ? null : info.getProperty(names[i]));
			result[i].required = false;
		}
		return result;
	}

	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("This driver does not log through java.util.logging");
	}
}
