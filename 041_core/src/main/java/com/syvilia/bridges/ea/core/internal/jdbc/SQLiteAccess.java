package com.syvilia.bridges.ea.core.internal.jdbc;

import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The EA DB driver for using an SQLite database
 */
public class SQLiteAccess implements IDBDriver {

	/** The file extension of those supported by this driver */
	public static final String FILE_EXTENSION = "sqlite"; //$NON-NLS-1$

	/**
	 * The name of this driver
	 */
	public static final String DRIVER_NAME = "SQLite database driver 3.40.0"; //$NON-NLS-1$

	/**
	 * The driver class for JDBC SQLite connection
	 */
	private static final String DRIVER_CLASS = "org.sqlite.JDBC"; //$NON-NLS-1$

	/**
	 * The error text to show if we could not find the database driver
	 */
	private static final String MISSING_DRIVER = "The " + DRIVER_NAME + " could not be found. Please make sure it is installed properly."; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Format to use in SQL Statements
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

	/**
	 * The URL prefix. Unlike other databases the URL should not contain server name
	 * etc, but only the plain file information.
	 */
	private static final String JDBC_SQLITE_URL_PREFIX = "jdbc:sqlite:"; //$NON-NLS-1$

	/**
	 * The cache for escaped columns
	 */
	private static final Map<String, String> ESCAPED_COLUMNS_CACHE = Collections.synchronizedMap(new HashMap<>());

	/** Is the driver called {@link #DRIVER_CLASS} available? */
	private static Boolean isDriverAvailable;

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public String getLabel() {
		return DRIVER_NAME;
	}

	@Override
	public String checkDriverAvailability() {
		return isDriverAvailable() ? null : MISSING_DRIVER;
	}

	/** Check if driver exists */
	private static boolean isDriverAvailable() {
		// The probe runs once per JVM and caches a negative result too, so a driver added later is
		// not seen until restart.
		if (isDriverAvailable == null) {
			synchronized (SQLiteAccess.class) {
				if (isDriverAvailable == null) {
					try {
						Class.forName(DRIVER_CLASS);
						isDriverAvailable = Boolean.TRUE;
					} catch (ClassNotFoundException e) {
						isDriverAvailable = Boolean.FALSE;
					}
				}
			}
		}
		return isDriverAvailable;
	}

	@Override
	public Connection createConnection(EAConnectionString eaConnectionString, //
			String userName, String password, Map<Object, Object> options) throws ClassNotFoundException, SQLException {
		// Checks if required driver is availble or not
		String message = checkDriverAvailability();
		if (message != null) {
			throw new ClassNotFoundException(message);
		}

		String qeaFile = eaConnectionString.getFile();

		// replace windows backslashes
		String database = JDBC_SQLITE_URL_PREFIX + qeaFile.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// create connection properties
		Properties properties = DatabaseHelper.createConnectionProperties(userName, password);
		// The options map is ignored; only the user and password properties reach the driver.
		return DriverManager.getConnection(database, properties);
	}

	@Override
	public String sqlIndexOf(String text, String needle) {
		return String.format("INSTR(%s,%s)", //$NON-NLS-1$
				text, needle);
	}

	@Override
	public String sqlColumnAsString(String column, int strSize) {
		// Unlike the JET driver, the column is first passed through escapeColumn, so callers give
		// a plain column name. strSize has no effect here.
		return String.format("cast(%s as text)", escapeColumn(column)); //$NON-NLS-1$
	}

	@Override
	public boolean closeConnection(Connection connection) throws SQLException {
		// Only SQLException is printed before it is rethrown, and no lock release follows a close
		// here.
		try {
			connection.close();
		} catch (SQLException e) {
			System.err.println(getClass().getSimpleName() + ".closeConnection() failed with " //$NON-NLS-1$
					+ e.getClass().getSimpleName() + " (SQL state: " + e.getSQLState() + ") for '" //$NON-NLS-1$ //$NON-NLS-2$
					+ connection.toString() + "': " + e.getMessage()); //$NON-NLS-1$
			throw e;
		}
		return true;
	}

	@Override
	public String formatDate(IDatabaseAccess access, Date date) {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(date);
		}
	}

	@Override
	public int getDBType() {
		return -1;
	}

	@Override
	public boolean isComplexQueryError(SQLException e) {
		// This never reports a query as too complex, so callers never take that path for this
		// driver.
		return false;
	}

	@Override
	public String escapeColumn(String column) {

		// try cache first
		String result = ESCAPED_COLUMNS_CACHE.get(column);
		// Entries are never evicted; the cache grows with each distinct column name.
		if (result != null)
			return result;

		result = escapeColumn(column, '"');

		// put the result to the cache
		ESCAPED_COLUMNS_CACHE.put(column, result);
		return result;

	}

}
