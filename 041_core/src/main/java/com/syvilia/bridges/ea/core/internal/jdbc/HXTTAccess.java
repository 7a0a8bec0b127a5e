package com.syvilia.bridges.ea.core.internal.jdbc;

import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The EA DB driver for using and locking the JET database of Access
 */
public final class HXTTAccess implements IDBDriver {

	/**
	 * The name of this driver
	 */
	public static final String DRIVER_NAME = "HXTT JET database driver";

	/**
	 * The driver class for Access / JET connection
	 */
	private static final String DRIVER_CLASS = "com.valsalia.sql.access.AccessDriver";

	/**
	 * The error text to show if we could not find the database driver
	 */
	private static final String MISSING_DRIVER = "The HXTT database driver could not be found. Please make sure it is installed properly.";

	/**
	 * The cache for escaped columns
	 */
	private static final Map<String, String> ESCAPED_COLUMNS_CACHE = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Format to use in SQL Statements
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	/** The pool of threads post-processing {@link AccessDriver#releaseAll()} */
	private static ExecutorService threadPool;

	/**
	 * Strategy to release locks on connection close; unless it is
	 * {@link ReleaseLocksStrategy#NO_RELEASE}, all locks on the database are
	 * released on each {@link #closeConnection(Connection)}
	 */
	private static ReleaseLocksStrategy releaseLocksOnClose = ReleaseLocksStrategy.ON_CLOSE_IN_BACKGROUND;

	/** Is the driver called {@link #DRIVER_CLASS} available? */
	private static Boolean isDriverAvailable;

	/**
	 * Defines the strategy to call {@link AccessDriver#releaseAll()} on each
	 * closeConnection() call.
	 */
	public enum ReleaseLocksStrategy {
		ON_CLOSE_IMMEDIATELY, ON_CLOSE_IN_BACKGROUND, NO_RELEASE
	}

	/**
	 * String key for the option to tell the JDBC driver which type of JET lock to
	 * use during read/write cycle.
	 * 
	 * @see LockType
	 */
	public static final String OPTION_LOCK_TYPE = "OPTION_LOCK_TYPE";

	/**
	 * Defines the type of lock the driver will try to use.
	 * 
	 * @see HXTTAccess
	 */
	public enum LockType {
		/** Does not use file locks */
		NONE(""),
		/** Uses Access file locks. */
		ACCESS("ACCESS"),
		/** Locking across multiple JVMs */
		MULTI_THREAD_JVM("MultiJVM"),
		/** Locks on database level only. */
		ONLY_DATABASE_LOCK("OnlyDatabaseLock");

		/**
		 * This is the string passed as the HXTT "lockType" property; NONE sends an empty string.
		 */
		public final String value;

		private LockType(String value) {
			this.value = value;
		}
	}

	/**
	 * Change the {@link ReleaseLocksStrategy}.
	 */
	public static void setReleaseLocksOnClose(ReleaseLocksStrategy releaseLocksOnClose) {
		// This is static, so it changes the release behaviour of every instance for all later
		// closeConnection calls.
		HXTTAccess.releaseLocksOnClose = releaseLocksOnClose;
	}

	/**
	 * Returns the current {@link ReleaseLocksStrategy}
	 */
	public static ReleaseLocksStrategy getReleaseLocksOnClose() {
		return releaseLocksOnClose;
	}

	@Override
	public int getPriority() {		
		return 1;
	}

	@Override
	public String getLabel() {
		return DRIVER_NAME;
	}

	@Override
	public int getDBType() {
		return -1;
	}

	@Override
	public Connection createConnection(EAConnectionString eaConnectionString, String userName, String password,
			Map<Object, Object> options) throws ClassNotFoundException, SQLException {
		// Checks if required driver is availble or not
		String message = checkDriverAvailability();
		if (message != null) {
			// This is thrown before any URL or properties are built, with the same text that
			// checkDriverAvailability returns.
			throw new ClassNotFoundException(message);
		}

		String eapFile = eaConnectionString.getFile();

		// replace windows backslashes
		String database = "jdbc:access:///" + eapFile.replace("\\", "/");

		// create connection properties and use HXTT objects
		Properties properties = DatabaseHelper.createConnectionProperties(userName, password);

		addHxttProperties(properties, options);
		// The options map may be null; getLockType then falls back to the preference or ACCESS.
		return DriverManager.getConnection(database, properties);
	}

	/** Adds the HXTT specific properties to the properties */
	private void addHxttProperties(Properties properties, Map<Object, Object> options) {
		// disable background close to avoid connection/statements leaks on the MS-JET
		// interface
		properties.put("delayedClose", "1");

		// select the type of lock the driver should work and wait for - especially in
		// multi-threading/concurrent situations
		LockType lockType = getLockType(options);
		properties.put("lockType", lockType.value);
		// The refresh interval is set only for ACCESS locks; the other lock types send no
		// refreshInterval property.
		if (LockType.ACCESS == lockType) {
			properties.put("refreshInterval", "5");
		}

		// allow a bit bigger cache for queries
		properties.put("maxCacheSize", "8192");

		// we check EAP and EAPX as known extensions
		properties.put("otherExtension", "eap,eapx");
	}

	/** Called from {@link #addHxttProperties(Properties, Map)} */
	private LockType getLockType(Map<Object, Object> options) {

		// use the "per connection string" load option
		Object loadOption = options == null ? null : options.get(OPTION_LOCK_TYPE);
		// Precedence is the map option first (a LockType or a constant name), then the instance
		// preference, then ACCESS. Names must match a constant exactly, e.g. "MULTI_THREAD_JVM"
		// and not its driver value "MultiJVM". A name that does not match is logged and the next
		// source is tried.
		if (loadOption instanceof LockType)
			return (LockType) loadOption;
		if (loadOption instanceof String && !((String) loadOption).trim().isEmpty()) {
			try {
				return LockType.valueOf((String) loadOption);
			} catch (Exception e) {
				// If setting failed we just log a warning and proceed with the defaults
				EABridgeActivator.log("Ignoring invalid load option '" + OPTION_LOCK_TYPE + "' = '" + loadOption
						+ "' for database driver '" + getClass().getSimpleName() + "'", 2, e, false, true);
			}
		}

		// else use the user preference if set and is a valid name of enum LockType.
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.syvilia.bridges.ea.core");
		String prefOption = prefs.get(OPTION_LOCK_TYPE, null);
		if (prefOption != null && !prefOption.trim().isEmpty()) {
			try {
				return LockType.valueOf(prefOption);
			} catch (Exception e) {
				// If setting failed we just log a warning and proceed with the defaults
				EABridgeActivator.log("Ignoring invalid instance scope preference option '" + OPTION_LOCK_TYPE + "' = '"
						+ prefOption + "' for database driver '" + getClass().getSimpleName() + "'", 2, e,
						false, true);
			}
		}

		// else return the default lock on this driver
		return LockType.ACCESS;
	}

	@Override
	public boolean closeConnection(Connection connection) throws SQLException {
		try {
			// Both exception kinds are printed with the connection and then rethrown, so callers
			// still see the failure.
			connection.close();
		} catch (SQLException e) {
			System.err.println(getClass().getSimpleName() + ".closeConnection() failed with "
					+ e.getClass().getSimpleName() + " (SQL state: " + e.getSQLState() + ") for '" //$NON-NLS-1$ //$NON-NLS-2$
					+ connection.toString() + "': " + e.getMessage()); //$NON-NLS-1$
			throw e;
		} catch (RuntimeException e) {
			System.err.println(getClass().getSimpleName() + ".closeConnection() failed with " //$NON-NLS-1$
					+ e.getClass().getSimpleName() + " for '" + connection.toString() + "': " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		}

		// according to the options the close routine might release locks too.
		// either executes releaseAll() direct or execute it in background if the strategy says so
		if (releaseLocksOnClose != ReleaseLocksStrategy.NO_RELEASE)
			releaseLocksInBackground(releaseLocksOnClose == ReleaseLocksStrategy.ON_CLOSE_IN_BACKGROUND);
		return true;
	}

	@Override
	public String checkDriverAvailability() {
		return isDriverAvailable() ? null : MISSING_DRIVER;
	}

	/** Check if driver exists */
	private static boolean isDriverAvailable() {
		// The probe runs once per JVM and caches a negative result too, so a driver that becomes
		// loadable later is not seen until restart.
		if (isDriverAvailable == null) {
			synchronized (HXTTAccess.class) {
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
	public String sqlIndexOf(String text, String needle) {
		// Both arguments are inserted verbatim as SQL expressions, e.g. ("Name", "'x'") gives
		// INSTR(Name,'x').
		return String.format("INSTR(%s,%s)", //$NON-NLS-1$
				text, needle);
	}

	@Override
	public String sqlColumnAsString(String column, int strSize) {
		// strSize has no effect for this driver, and the column is inserted as given.
		return String.format("cstr(%s)", column); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return HXTTAccess.class.getName() + " (" + getLabel() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Drop locks on the database files, optionally inside the thread-pool.
	 * 
	 * @param inBackgroundThread if <code>true</code>
	 *                           {@link AccessDriver#releaseAll()} is executed
	 *                           inside a {@link ExecutorService} or use the caller
	 *                           thread if <code>false</code>.
	 */
	public static void releaseLocksInBackground(boolean inBackgroundThread) {
		if (isDriverAvailable()) {
			if (inBackgroundThread) {
				// The pool is created lazily on the first background release. The second null
				// check inside the lock stops two concurrent first callers from each creating a
				// pool.
				if (threadPool == null) {
					synchronized (HXTTAccess.class) {
						if (threadPool == null) {
							threadPool = Executors.newCachedThreadPool();
						}
					}
				}
				// The release runs on a pool thread, so closeConnection returns before the locks
				// are dropped, and a failing releaseAll() is only printed by releaseLocks(). The
				// cached pool reuses idle threads and starts new ones as needed.
				threadPool.execute(() -> releaseLocks());
			} else {
				releaseLocks();
			}
		}
	}

	/**
	 * Executes {@link AccessDriver#releaseAll()}
	 */
	public static void releaseLocks() {
		if (isDriverAvailable()) {
			try {
				// Exceptions are swallowed here so a failed release never reaches closeConnection
				// or kills a pool thread.
				// called by name, so this class builds without the Access driver on its class path
				Class.forName(DRIVER_CLASS).getMethod("releaseAll").invoke(null);
			} catch (Exception e) {
				System.err.println("HXTTAccess.releaseLocks() catched " + e.getClass().getSimpleName() //$NON-NLS-1$
						+ " when calling AccessDriver.releaseAll(): " + e.getMessage()); //$NON-NLS-1$
			}
		}
	}

	@Override
	public String formatDate(IDatabaseAccess access, Date date) {
		// Only the date part is written; the time of day is dropped.
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(date);
		}
	}

	@Override
	public boolean isComplexQueryError(SQLException e) {

		// SQL state '42001' marks a query that is too complex
		if (e != null && "42001".equals(e.getSQLState())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	@Override
	public String escapeColumn(String column) {

		// try cache first
		String result = ESCAPED_COLUMNS_CACHE.get(column);
		// Entries are never evicted, so the cache grows with each distinct column name.
		if (result != null) {
			return result;
		}

		result = escapeColumn(column, '"');

		// put the result to the cache
		ESCAPED_COLUMNS_CACHE.put(column, result);
		return result;

	}

}
