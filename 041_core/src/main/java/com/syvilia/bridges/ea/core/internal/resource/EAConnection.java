/*
 * Opens and keeps a JDBC connection for an EA connection string by choosing among database drivers
 * contributed through an Eclipse extension point. A static initializer loads those drivers once,
 * groups them by file-extension key, sorts them, drops any whose availability check fails and
 * hands the remaining labels to EAResourceImpl. The constructor first checks LHelper, then
 * initConnection finds the driver key, orders the candidates (priority driver, config-file driver,
 * preference list, the rest) and uses the first one that connects. The chosen driver is kept so
 * that reconnect and disconnect go through the same implementation, and failure messages are
 * deduplicated in a shared static set.
 */
package com.syvilia.bridges.ea.core.internal.resource;

import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
import com.syvilia.bridges.ea.core.internal.jdbc.DatabaseHelper;
import com.syvilia.bridges.ea.core.internal.jdbc.HXTTAccess;
import com.syvilia.bridges.ea.core.internal.jdbc.IDBDriver;
import com.syvilia.bridges.ea.core.internal.lic.LHelper;
import com.syvilia.bridges.ea.core.internal.utils.PropertiesHelper;
import com.syvilia.bridges.ea.core.utils.JoinStr;
import com.syvilia.bridges.ea.core.utils.MapUtils;
import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

class EAConnection {

	/**
	 * Drivers keyed by the trimmed, lower-cased file_extension attribute, with "" for drivers that
	 * have none; each list is sorted by IDBDriver.COMPARATOR and holds only drivers whose
	 * availability check passed.
	 */
	static final Map<String, List<IDBDriver>> DB_DRIVERS = new HashMap<>();
	/**
	 * Holds driver label + connection string + exception message for each failure already printed,
	 * so an identical failure is reported only once while the class is loaded. It is assigned
	 * after the try/catch, so it exists even when driver loading throws.
	 */
	private static final Set<String> FAILED_LOAD_MESSAGES;

	/**
	 * The instance that opened the connection; reconnect and disconnect reuse it.
	 */
	final IDBDriver currentDriver;
	final EAConnectionString connectionString;
	final String username;
	final String password;
	/**
	 * True when the caller asks for it, and also whenever LHelper.isT() is true.
	 */
	final boolean readonly;
	/**
	 * Computed only for HXTTAccess drivers, from whether t_package has an s_GUID column; false for
	 * every other driver.
	 */
	final boolean replication;

	/**
	 * Caller options without PROGRESS_MONITOR and GUID_PROVIDER, unmodifiable, and passed to every
	 * createConnection call.
	 */
	final Map<Object, Object> options;
	/**
	 * Replaced by reconnect and set to null by disconnect.
	 */
	private Connection connection;

	static {
		try {
			Map<String, String> dbDrivers = new HashMap<>();
			final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			if (extensionRegistry != null) {
				// get the registered declarations for the given extension point
				final IConfigurationElement[] config = extensionRegistry
						.getConfigurationElementsFor("com.syvilia.bridges.ea.core.dbAccess");
				for (final IConfigurationElement extension : config) {
					try {
						// Instantiation failures surface as CoreException and skip only this one
						// extension.
						final Object object = extension.createExecutableExtension("database_access");
						// a null FileExtension means that this driver is also used
						// whenever the fileExtension is unknown
						String fileExtension = extension.getAttribute("file_extension");
						fileExtension = (fileExtension == null || fileExtension.trim().isEmpty()) ? ""
								: fileExtension.trim().toLowerCase();
						if (object instanceof IDBDriver) {
							MapUtils.addToListMap(DB_DRIVERS, fileExtension, (IDBDriver) object);
						} else {
							throw new IllegalArgumentException(
									"Database extension does not implement required interface IDBDriver: " + object);
						}
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
				for (String key : DB_DRIVERS.keySet()) {
					List<IDBDriver> list = DB_DRIVERS.get(key);
					// Sorting before the availability check keeps the joined label string in
					// comparator order.
					Collections.sort(list, IDBDriver.COMPARATOR);
					List<String> drivers = new ArrayList<>();
					// check DB_DRIVER is working on this system
					for (Iterator<IDBDriver> iter = list.iterator(); iter.hasNext();) {
						IDBDriver dbDriver = iter.next();
						String message = dbDriver.checkDriverAvailability();
						if (message != null) {
							EABridgeActivator.log(message, IStatus.WARNING, null, false, false);
							// Removing the driver here means initConnection never offers one whose
							// availability check failed.
							iter.remove();
						} else {
							drivers.add(dbDriver.getLabel());
						}
					}
					// Example: labels A and B under key sqlite become "A:::B";
					// respectPriorityDriver splits preference values on the same separator.
					dbDrivers.put(key, JoinStr.join(":::", drivers));
				}
			}
			// Also reached when there is no extension registry, in which case the map is empty.
			EAResourceImpl.setDBDrivers(dbDrivers);
		} catch (Exception e) {
			e.printStackTrace();
		}

		FAILED_LOAD_MESSAGES = new HashSet<>();
	}

	EAConnection(String rawConnectionString, String username, String password, boolean readonly, Object priorityDriver,
			Map<?, ?> options) {
		// A non-null message stops construction before any connection is attempted.
		String licError = LHelper.isV(true);
		if (licError != null) {
			throw new IllegalStateException("Invalid or missing license for SYVILIA EA-Bridge: " + licError);
		}

		this.connectionString = new EAConnectionString(rawConnectionString);
		this.options = getOptionsMap(options);
		this.username = username;
		this.password = password;
		this.readonly = readonly || LHelper.isT();
		// Uses the parameter, not the field, so the note is printed only when write access was
		// requested and then overridden.
		if (!readonly && LHelper.isT()) {
			System.out.println("EAConnection: readonly because of trial version: " + rawConnectionString);
		}

		// check drivers
		Map.Entry<IDBDriver, Connection> driverAndConnection = initConnection(connectionString, rawConnectionString,
				username, password, priorityDriver, this.options);
		this.currentDriver = driverAndConnection.getKey();
		this.connection = driverAndConnection.getValue();

		// If the replication check throws, the connection just opened is closed before rethrowing
		// so it does not leak; a failure while closing is attached as suppressed.
		try {
			this.replication = currentDriver instanceof HXTTAccess ? isReplication(connection) : false;
		} catch (RuntimeException e) {
			try {
				currentDriver.closeConnection(connection);
			} catch (Exception e2) {
				e.addSuppressed(e2);
			}
			throw e;
		}
	}

	/**
	 * Null or empty input yields the shared empty map; otherwise a copy is made without the two
	 * keys, so those entries never reach a driver.
	 */
	private Map<Object, Object> getOptionsMap(Map<?, ?> options) {
		if (options == null || options.isEmpty()) {
			return Collections.emptyMap();
		} else {
			final Map<Object, Object> dbOptions = new HashMap<>(options);
			dbOptions.remove("PROGRESS_MONITOR");
			dbOptions.remove("GUID_PROVIDER");
			return Collections.unmodifiableMap(dbOptions);
		}
	}

	public Connection getConnection() {
		return this.connection;
	}

	/**
	 * Opens a new connection with the stored driver, using the user id and password of the
	 * connection string when none were given; the password goes through DatabaseHelper.dec just as
	 * in initConnection. Any failure, SQLException included, is logged once and rethrown wrapped
	 * in a RuntimeException.
	 */
	public Connection reconnect() throws SQLException {
		try {
			this.connection = currentDriver.createConnection(connectionString,
					(username == null) ? connectionString.getUserId() : username,
					DatabaseHelper.dec((password == null) ? connectionString.getPassword() : password), options);
			return this.connection;
		} catch (Exception e) {
			if (FAILED_LOAD_MESSAGES
					.add(currentDriver.getLabel() + connectionString + e.getMessage())) {
				System.err.println("EAModelDB.fixConnection() - driver '" + currentDriver.getLabel()
						+ "' with priority " + currentDriver.getPriority() + " failed to load '"
						+ connectionString + "': " + e.getMessage());
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * If closeConnection throws, the null assignment is skipped and the field keeps its value.
	 */
	public void disconnect() throws SQLException {
		if (this.connection != null) {
			currentDriver.closeConnection(connection);
		}
		this.connection = null;
	}

	/**
	 * Tries the available {@link IDBDriver}s in priority order and returns the
	 * first driver that creates a connection, together with that connection.
	 *
	 * @throws IllegalStateException if no driver is installed or none of them
	 *                               could create a connection
	 */
	private static Map.Entry<IDBDriver, Connection> initConnection(EAConnectionString connectionString,
			String rawConnectionString, String username, String password, Object priorityDriver,
			Map<Object, Object> options) {
		// Fails early only when no extension drivers are registered and priorityDriver supplies
		// none, either directly or as a Map whose List values hold at least one IDBDriver.
		if (DB_DRIVERS.isEmpty() && !(priorityDriver instanceof IDBDriver)
				&& !(priorityDriver instanceof Map
						&& ((Map<?, ?>) priorityDriver).values().stream()
								.anyMatch(list -> list instanceof List
										&& ((List<?>) list).stream().anyMatch(IDBDriver.class::isInstance)))) {
			System.err.println("EAConnection: No database extensions installed!");
			throw new IllegalStateException("No database extensions installed!");
		}
		
		Exception firstException = null;
		IDBDriver currentDriver = null;
		Connection connection = null;
		// Explicit credentials take precedence over those in the connection string.
		String user = (username == null) ? connectionString.getUserId() : username;
		String pwd = (password == null) ? connectionString.getPassword() : password;

		final Map<String, List<IDBDriver>> availableDrivers = getAvailableDbDrivers(priorityDriver);
		// use specific driver for this database
		String dbDriverKey = getMatchingDBDriverKey(connectionString, availableDrivers);
		String configDriver = getDriverFromConfigFile(dbDriverKey, connectionString, rawConnectionString);

		// May be null when no driver is registered under the key; respectPriorityDriver then
		// returns only a directly passed IDBDriver, or an empty list.
		final List<IDBDriver> allDBDrivers = availableDrivers.get(dbDriverKey);
		List<IDBDriver> sortedDBDrivers = respectPriorityDriver(allDBDrivers, dbDriverKey, priorityDriver, configDriver);

		for (IDBDriver driverTemplate : sortedDBDrivers) {
			try {
				// A fresh instance of the template's class is used, so each connection gets its
				// own driver object; a class without an accessible no-arg constructor fails here
				// and the next driver is tried.
				currentDriver = driverTemplate.getClass().getDeclaredConstructor().newInstance();
				connection = currentDriver.createConnection(connectionString, user, DatabaseHelper.dec(pwd), options);
				break;
			} catch (Exception e) {
				if (FAILED_LOAD_MESSAGES.add(
						driverTemplate.getLabel() + connectionString + e.getMessage())) {
					System.err.println("EAConnection.initConnection() - driver '" + driverTemplate.getLabel()
							+ "' with priority " + driverTemplate.getPriority() + " failed to load '"
							+ connectionString + "': " + e.getMessage());
				}
				// Only the first failure is kept as the cause of the final exception; it stays
				// null when the driver list was empty.
				if (firstException == null) {
					firstException = e;
				}
			}
		}
		if (connection == null) {
			throw new IllegalStateException("Could not create a database connection for '" + connectionString
					+ "' with the following DB drivers: " + sortedDBDrivers, firstException);
		}

		return new AbstractMap.SimpleImmutableEntry<IDBDriver, Connection>(currentDriver, connection);
	}

	private static Map<String, List<IDBDriver>> getAvailableDbDrivers(Object priorityDriver) {
		final Map<String, List<IDBDriver>> availableDbDrivers = new HashMap<>();

		if (DB_DRIVERS != null) {
			availableDbDrivers.putAll(DB_DRIVERS);
		}
		if (priorityDriver instanceof IDBDriver) {
			// A single IDBDriver is filed under the "" key, which getMatchingDBDriverKey returns
			// for local files and unmatched types.
			MapUtils.addToListMap(availableDbDrivers, "", (IDBDriver) priorityDriver);
		} else if (priorityDriver instanceof Map) {
			// Entries count only when the key is a String and the value is a List; other entries
			// and non-driver elements are ignored.
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) priorityDriver).entrySet()) {
				if (entry.getKey() instanceof String && (entry.getValue() instanceof List)) {
					List<?> list = (List<?>) entry.getValue();
					for (Object pDriver : list) {
						if (pDriver instanceof IDBDriver) {
							MapUtils.addToListMap(availableDbDrivers, (String) entry.getKey(), (IDBDriver) pDriver);
						}
					}
				}
			}
		}

		return availableDbDrivers;
	}

	/**
	 * Sort the drivers: priorityDriver first, then configDriver, then the drivers
	 * from the preferences, then the remaining drivers of allDbDrivers.
	 * 
	 * @param allDbDrivers
	 * @param dbDriverKey
	 * @param priorityDriver
	 * @param configDriver
	 * @return
	 */
	private static List<IDBDriver> respectPriorityDriver(List<IDBDriver> allDbDrivers, String dbDriverKey, Object priorityDriver, String configDriver) {
		final ArrayList<IDBDriver> sortedList = new ArrayList<>();
		// A String priorityDriver is matched by label or simple class name, and one that matches
		// nothing is skipped.
		if (priorityDriver instanceof IDBDriver) {
			sortedList.add((IDBDriver) priorityDriver);
		} else if (priorityDriver instanceof String) {
			addDriverIfExists(allDbDrivers, sortedList, (String) priorityDriver);
		}
		addDriverIfExists(allDbDrivers, sortedList, configDriver);

		// The preference database.driver.<key> holds a ":::"-separated list; for example, "A:::B"
		// tries A before B.
		final IPreferencesService preferencesService = Platform.getPreferencesService();
		if (preferencesService != null) {
			final String prefDrivers = preferencesService.getString("com.syvilia.bridges.ea.core",
					"database.driver." + dbDriverKey, null, null);
			if (prefDrivers != null && !prefDrivers.isEmpty()) {
				for (String prefDriver : prefDrivers.split(":::")) {
					addDriverIfExists(allDbDrivers, sortedList, prefDriver);
				}
			}
		}
		// The remaining drivers keep their comparator order; contains uses equals to skip any
		// already placed.
		if (allDbDrivers != null) {
			for (IDBDriver driver : allDbDrivers) {
				if (!sortedList.contains(driver)) {
					sortedList.add(driver);
				}
			}
		}
		return sortedList;
	}

	/**
	 * Adds the first driver whose label or simple class name equals driverString, at most once;
	 * null or empty input, or a null driver list, does nothing.
	 */
	private static void addDriverIfExists(List<IDBDriver> allDrivers, List<IDBDriver> sortedList, String driverString) {
		if (allDrivers == null || driverString == null || driverString.isEmpty()) {
			return;
		}
		for (IDBDriver driver : allDrivers) {
			if (driver.getLabel().equals(driverString) || driver.getClass().getSimpleName().equals(driverString)) {
				if (!sortedList.contains(driver)) {
					sortedList.add(driver);
				}
				return;
			}
		}
	}

	/**
	 * Example: file "Model.QEA" is lower-cased to "model.qea" and maps to "sqlite", while
	 * "model.eapx" and any other file map to "". For a remote string, the first key holding a
	 * driver of the same DB type wins, and HashMap iteration order decides between keys. A MySQL
	 * type with no matching driver falls back to "mariadb" if that key exists, else "".
	 */
	private static String getMatchingDBDriverKey(EAConnectionString connectionString,
			Map<String, List<IDBDriver>> dbDrivers) {
		if (connectionString == null) {
			return "";
		}
		if (connectionString.isFile()) {
			String file = connectionString.getFile().toLowerCase();
			if (file.endsWith("eap") || file.endsWith("eapx")) {
				return "";
			} 
			if (file.endsWith("qea") || file.endsWith("qeax")) {
				return "sqlite"; // qea files are always sqlite
			}
			return "";
		}
		EAConnectionString.EADatabaseType dbType = connectionString.getEADatabaseType();
		if (dbType == null) {
			// A non-file string without a recognised database type is rejected rather than
			// guessed.
			throw new IllegalStateException("Remote database type expected for: " + connectionString);
		}
		for (String key : dbDrivers.keySet()) {
			for (IDBDriver driver : dbDrivers.get(key)) {
				if (driver.getDBType() == dbType.dbType) {
					return key;
				}
			}
		}
		if (dbType == EAConnectionString.EADatabaseType.MYSQL || dbType == EAConnectionString.EADatabaseType.MYSQL2) {
			// for mysql, also try mariadb drivers
			if (dbDrivers.containsKey("mariadb")) {
				return "mariadb";
			}
		}
		return "";
	}

	/**
	 * Returns the non-empty "driver" property of the file named by the raw connection string, or
	 * null; read and parse errors are swallowed so the normal driver order applies.
	 */
	private static String getDriverFromConfigFile(String dbDriverKey, EAConnectionString connectionString, String filename) {
		if (dbDriverKey == null || dbDriverKey.isEmpty() || !connectionString.isRemoteDatabase()) {
			// config files are only relevant for remote connections
			return null;
		}
		if (filename.indexOf('.') == filename.lastIndexOf('.')) {
			// fewer than two dots, not a config file
			return null;
		}
		try {
			Properties props = PropertiesHelper.loadProperties(filename);
			Object driver = props.get("driver");
			if (!(driver instanceof String) || ((String) driver).isEmpty()) {
				return null;
			}
			return (String) driver;
		} catch (Exception e) {
			// ignore
		}
		return null;
	}

	/**
	 * Retries exactly once when the message starts with "Timeout Interrupted Exception"; any other
	 * SQLException, or a second failure, ends in a RuntimeException whose cause is the first
	 * exception.
	 */
	private static boolean isReplication(java.sql.Connection connection) {
		try {
			return isReplicationWithoutTry(connection);
		} catch (SQLException e) {
			if (e.getMessage() != null && e.getMessage().startsWith("Timeout Interrupted Exception")) {
				try {
					return isReplicationWithoutTry(connection);
				} catch (SQLException e1) {
					System.err.println("EAModelDB.isReplication() failed twice with: " + e1.getMessage());
				}
			}
			throw new RuntimeException("Could not access database to check for replication", e);
		}
	}

	/**
	 * Check if this is a replication database
	 */
	private static boolean isReplicationWithoutTry(java.sql.Connection connection) throws SQLException {
		// A t_package table with an s_GUID column counts as replication; try-with-resources closes
		// the metadata ResultSet.
		try (ResultSet columns = connection.getMetaData().getColumns(null, null, "t_package", "s_GUID")) {
			return columns.next();
		}
	}

	@Override
	public String toString() {
		// getClientInfo may throw, including on a null connection after disconnect, or raise
		// AbstractMethodError from drivers built against an older JDBC API; in those cases the
		// placeholder is kept.
		String clientInfo = "<not available>";
		try {
			clientInfo = connection.getClientInfo().toString();
		} catch (Exception | AbstractMethodError e) {
			// ignore
		}
		// The password is shown only as *** so this string does not expose it.
		return "EAConnection [currentDriver=" + currentDriver + ", connectionString=" + connectionString + ", username="
				+ username + ", password=" + (password == null ? null : "***") + ", readonly=" + readonly
				+ ", replication=" + replication + ", connection=" + connection + ", connectionInfo=" + clientInfo
				+ "]";
	}

}
