/*
 * Base class for JDBC access to EA model databases, where each subclass supplies the driver label,
 * driver class, missing-driver message, database type, priority and the names of its schema and
 * base-model SQL scripts. createConnection first checks that the driver class loads. It then takes
 * server, catalog and credentials from an EAConnectionString, normalises the server text, and
 * hands everything to buildConnectionUrl before calling DriverManager. The three public
 * testConnection overloads each open a connection and pass it to one private sequence: check or
 * apply the schema, then initialise the base model, then clear data tables. A caller callback
 * gates each step. Scripts come from the /sql/ folder of the core OSGi bundle and run through
 * SqlScriptRunner, with a commit after each one.
 */
package com.syvilia.bridges.ea.core.internal.jdbc;

import com.syvilia.bridges.ea.core.internal.resource.EAModelDB;
import com.syvilia.bridges.ea.core.utils.JoinStr;
import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

abstract class AbstractDBAccess implements ITestableDBDriver {
	
	/**
	 *  translates combined server/port syntax like host,1433 to the convention host:1433
	 */
	private static final Pattern SERVER_COMMA_PORT = Pattern.compile("(.+),(\\d+)");
	
	
	private final String driverName;
	private final String driverClass;
	private final String missingDriverMsg;
	private final int dbType;
	private final int priority;
	
	/**
	 * Stores the per-driver settings once; missingDriverMsg is only returned when driverClass
	 * cannot be loaded, and dbType and priority are handed back unchanged by their getters.
	 */
	public AbstractDBAccess(
			String driverName, 
			String driverClass, 
			String missingDriverMsg,
			int dbType, 
			int priority) {
		super();
		this.driverName = driverName;
		this.driverClass = driverClass;
		this.missingDriverMsg = missingDriverMsg;
		this.dbType = dbType;
		this.priority = priority;
	}
	
	@Override
	public int getPriority() {
		return priority;
	}
	
	@Override
	public String getLabel() {
		return driverName;
	}
	
	@Override
	public int getDBType() {
		return dbType;
	}
	
	@Override
	public String checkDriverAvailability() {
		try {
			// Loading the class runs its static initializer, which for JDBC drivers usually
			// registers the driver with DriverManager; a null return means available, and callers
			// treat any non-null string as the error text.
			Class.forName(driverClass);
			return null;
		} catch (ClassNotFoundException e) {
			return missingDriverMsg;
		}
	}
	
	/**
	 * Root package row with Parent_ID 0; after the data tables are cleared, this insert leaves
	 * t_package with exactly one row, which getNonEmptyTables counts as the empty state.
	 */
	private static final String MODEL_ROW = "INSERT INTO t_package (Name, Parent_ID, ea_guid) VALUES ('Model', 0, '{4B8DAB0A-9571-4506-983F-81FA02BC7212}')";
	
	@Override
	public Connection createConnection(
			EAConnectionString connectionString,
			String username, 
			String password,
			Map<Object, Object> options) 
	throws ClassNotFoundException {
		
		// Checked before anything else, so a missing driver surfaces as ClassNotFoundException
		// instead of being wrapped in the RuntimeException below.
		String message = checkDriverAvailability();
		if (message != null) {
			throw new ClassNotFoundException(message);
		}
		
		// check for null values
		if (connectionString == null) {
			throw new IllegalArgumentException("EA connection string must not be null or empty");
		}
		
		// Any failure in URL building or connecting, including the IllegalArgumentException for a
		// missing server or catalog, is rethrown as a RuntimeException naming the connection
		// string.
		try {
			// create the connection url based on the DB type and the connection String
			ConnectionUrl url = getConnectionUrlFromString(connectionString, username, password, options);
			
			// finally produce the connection
			Connection con = DriverManager.getConnection(url.url, DatabaseHelper.createConnectionProperties(url.user, url.pwd));
			return con;
		} catch (Exception e) {
			throw new RuntimeException("Failed to create connection for: " + connectionString, e);
		}
	}
	
	/**
	 * internal method for creating a connection url based on an {@link EAConnectionString}.
	 *
	 * @param connectionString {@link EAConnectionString} containing the profile's connection String
	 * @param user {@link String} containing the user name
	 * @param pwd {@link String} containing the password
	 * @param options additional options passed on to the connection url builder
	 * @return {@link ConnectionUrl} which contains complete string and user/password information
	 * @throws IOException
	 */
	private ConnectionUrl getConnectionUrlFromString(
			EAConnectionString connectionString, 
			String user, 
			String pwd,
			Map<Object, Object> options
			) throws IOException {
		String server = connectionString.getServer();
		String database = connectionString.getInitialCatalog();
		String userId = connectionString.getUserId();
		String password = connectionString.getPassword();
		String urlAddOn = connectionString.getUrlAddOn();
		
		// Server is checked first, so a string lacking both server and catalog reports the server.
		if (server == null) {
			throw new IllegalArgumentException("Connection string is missing server: " + connectionString);
		} else if (database == null) {
			throw new IllegalArgumentException("Connection string is missing database (initial catalog): " + connectionString);
		}
		
		// Explicit arguments win; null or empty ones fall back to the values stored in the
		// connection string, which may themselves be null.
		if ((user == null) || user.isEmpty()) {
			// fall back to user id stored with connection string
			user = userId;
		}
		if ((pwd == null) || pwd.isEmpty()) {
			// fall back to password stored with connection string
			pwd = password;
		}
		
		// translate COMMA syntax (combined server/port number) to advanced connection string
		Matcher matcher = SERVER_COMMA_PORT.matcher(server);
		// The greedy first group takes everything up to the last comma: "dbhost,1433" becomes
		// "dbhost:1433" and "a,b,1433" becomes "a,b:1433"; a server without a trailing comma and
		// digits is left as is.
		if (matcher.matches()) {
			server = matcher.group(1) + ":" + matcher.group(2);
		}
		
		// Applied after the port rewrite, so protocol "tcp" with "dbhost,1433" yields
		// "tcp:dbhost:1433".
		String protocol = connectionString.getProtocol();
		if ((protocol != null) && !protocol.isEmpty()) {
			server = protocol + ":" + server;
		}
		
		return buildConnectionUrl(user, pwd, server, database, urlAddOn, options);
	}
	
	
	@Override
	public void testConnection(String connectionUrl, 
			Supplier<Boolean> checkAndApplySchema, 
			Supplier<Boolean> initBaseModel, 
			Predicate<String> clearNonEmptyDatabase, 
			Consumer<String> log) {
		if (connectionUrl == null) {
			throw new IllegalArgumentException("connection url must not be null");
		}
		
		// Supplier cannot throw checked exceptions, so SQLException is wrapped here and wrapped
		// again by the common testConnection as "Could not connect to database".
		Supplier<Connection> connectionCreator = () -> {
		    try {
		        return DriverManager.getConnection(connectionUrl);
		    } catch (SQLException e) {
		        throw new RuntimeException(e);
		    }
		};
		
		testConnection(connectionCreator, checkAndApplySchema, initBaseModel, clearNonEmptyDatabase, log);
	}
	
	@Override
    public void testConnection(
            EAConnectionString connectionString, 
            Supplier<Boolean> checkAndApplySchema, 
            Supplier<Boolean> initBaseModel, 
            Predicate<String> clearNonEmptyDatabase, 
            Consumer<String> log) {
	    
        // Null credentials and options make createConnection fall back to the user id and password
        // stored in the connection string.
        Supplier<Connection> connectionCreator = () -> {
            try {
                return createConnection(connectionString, null, null, null);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        };
        
        testConnection(connectionCreator, checkAndApplySchema, initBaseModel, clearNonEmptyDatabase, log);
	}
	
	
	@Override
	public void testConnection(Supplier<Connection> connectionCreator, 
			Supplier<Boolean> checkAndApplySchema, 
			Supplier<Boolean> initBaseModel, 
			Predicate<String> clearNonEmptyDatabase, 
			Consumer<String> log) {
		
		String message = checkDriverAvailability();
		if (message != null) {
			throw new RuntimeException(message);
		}
		
		// try-with-resources closes the connection after all steps, even when one fails; any
		// failure in any step is reported as "Could not connect to database" with the cause
		// attached.
		try (Connection connection = connectionCreator.get()) {
			testConnection(checkAndApplySchema, initBaseModel, clearNonEmptyDatabase, log, connection);
		} catch (Exception e) {
		    throw new RuntimeException("Could not connect to database", e);
		} 
	}


	/**
	 * Order matters: the schema must exist before usys_system can be counted, and the base model
	 * must be in place before data clearing reinserts the root package. A null callback skips its
	 * step.
	 */
	private void testConnection(Supplier<Boolean> checkAndApplySchema, Supplier<Boolean> initBaseModel,
			Predicate<String> clearNonEmptyDatabase, Consumer<String> log, Connection connection)
			throws SQLException, IOException {
		if (checkAndApplySchema != null) {
			checkAndApplySchema(checkAndApplySchema, log, connection);
		}
		
		if (initBaseModel != null) {
			initBaseModel(initBaseModel, log, connection);
		}
		
		if (clearNonEmptyDatabase != null) {
			clearDatabase(clearNonEmptyDatabase, log, connection);
		}
	}


	private void clearDatabase(
			Predicate<String> clearNonEmptyDatabase, 
			Consumer<String> log, 
			Connection connection
			)			throws SQLException {
		String nonEmptyTables = getNonEmptyTables(connection);
		if ((nonEmptyTables != null) && !nonEmptyTables.isEmpty()) {
		    // The predicate receives a list such as "t_object(4), t_package(2)" and returns true
		    // to allow clearing; with false, nothing is changed.
		    if (clearNonEmptyDatabase.test(nonEmptyTables)) {
		    	log.accept("Clearing all data tables of database '" + connection.getCatalog() + "' (" + getLabel() + ") ...");
		    	// false leaves the base tables untouched, so only the model content is erased.
		    	List<String> clearedTables = clearTables(connection, false);
		    	if (!clearedTables.isEmpty()) {
		    		log.accept("... done: " + JoinStr.join(null, clearedTables));
		    	}
		    	
				try (Statement stmt = connection.createStatement()) {
		    		stmt.execute(MODEL_ROW);
		    	} catch (SQLException e) {
		    		throw new RuntimeException("Failed to insert model root: " + MODEL_ROW, e);
		    	}
		    	log.accept("Inserting root model 'Model'");
		    }
		}
	}


	private void initBaseModel(Supplier<Boolean> initBaseModel, Consumer<String> log, Connection connection)
			throws SQLException, IOException {
		// Zero rows in usys_system is taken to mean the base model was never loaded; with any
		// rows, this step does nothing.
		if (getCount(connection, "usys_system") == 0) {
			if (initBaseModel.get()) {
				log.accept("Clearing all tables of database '" + connection.getCatalog() + "'...");
				// Both data and base tables are emptied before the base-model script runs, so
				// leftover rows cannot clash with the inserted ones.
				List<String> clearedTables = clearTables(connection, true);
				if (!clearedTables.isEmpty()) {
					log.accept("... done: " + JoinStr.join(clearedTables));
				}
				log.accept("Initializing EA base model on database '" + connection.getCatalog() + "'...");
				initBaseModel(connection);
			} else {
				throw new RuntimeException("Database '" + connection.getCatalog() + "' is not yet initialized.");
			}
		}
	}


	private void checkAndApplySchema(Supplier<Boolean> checkAndApplySchema, Consumer<String> log, Connection connection)
			throws SQLException, IOException {
		List<String> existingTables = EAModelDB.getAllTablesNames(connection);
		// The schema counts as absent when the table list is null or empty, or when
		// containsOnlyDefaultTables accepts it; the callback then decides between applying the
		// schema and failing.
		if ((existingTables == null) || existingTables.isEmpty() || containsOnlyDefaultTables(existingTables)) {
			if (checkAndApplySchema.get()) {
				log.accept("Applying EA schema on database '" + connection.getCatalog() + "'...");
				applySchema(connection);
			} else {
				throw new RuntimeException("Database '" + connection.getCatalog() + "' does not have EA model schema applied.");
			}
		} else if (!existingTables.containsAll(Arrays.asList(DatabaseHelper.TABLES_DATA)) || !existingTables.containsAll(Arrays.asList(DatabaseHelper.TABLES_BASE))) {
			String expectedTables = Stream.concat(Stream.of(DatabaseHelper.TABLES_DATA), Stream.of(DatabaseHelper.TABLES_BASE))
					.sorted()
					.collect(Collectors.joining(", "));
			String actualTables = existingTables.stream().sorted().collect(Collectors.joining(", "));
			throw new RuntimeException("Database schema contains unexpected tables:\nExpected: " + expectedTables + "\nActual: " + actualTables + "\n\nPlease fix database '" + connection.getCatalog() + "' manually.");
		}
	}
	
	
	
    /**
     * comma separated list of data tables (with row counts) which contain more than their initial content.
     */
    private String getNonEmptyTables(Connection connection) {
        // Counts every data table; t_package counts as empty at one row (the root) and the others
        // at zero. With t_package=1 and t_object=4, the result is "t_object(4)". When every table
        // is empty, the result is an empty string.
        return Stream.of(DatabaseHelper.TABLES_DATA)
                .map(table -> {
                    int count = getCount(connection, table);
                    if ("t_package".equals(table)) {
                        // t_package initially must be 1
                        if (count == 1) {
                            return null;
                        }
                    } else if (count == 0) {
                        return null;
                    }
                    return String.format("%s(%d)", table, count);
                })
                .filter(s -> (s != null))
                .sorted()
                .collect(Collectors.joining(", "));
    }
    
	
    /**
     * erase all existing content of the data tables (and optionally the base tables) in connected DB.
     */
    private static List<String> clearTables(Connection connection, boolean includeBaseTables) throws SQLException {
    	// Sized for both lists, since base tables may be included.
    	List<String> deletions = new ArrayList<>(DatabaseHelper.TABLES_DATA.length + DatabaseHelper.TABLES_BASE.length);
        // One Statement is reused to count and delete each table in array order; any SQLException
        // stops the loop, so the commit below runs only when every delete succeeded.
        try (Statement stmt = connection.createStatement()) {
            for (String table : DatabaseHelper.TABLES_DATA) {
            	deletions.add(performDelete(stmt, table));
            }
           
            if (includeBaseTables) {
            	for (String table : DatabaseHelper.TABLES_BASE) {
            		deletions.add(performDelete(stmt, table));
            	}
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to clear tables", e);
        }
        connection.commit();
        // Tables that were already empty yield "" from performDelete and are dropped, so the list
        // names only tables that actually lost rows.
        deletions.removeIf(String::isEmpty);
        return deletions;
    }


	/**
	 * Counting first skips the DELETE on empty tables; a table with 4 rows returns "t_object (4
	 * rows); ".
	 */
	private static String performDelete(Statement stmt, String table) throws SQLException {
		Number count = getCount(stmt, table);
		if (count.intValue() == 0) {
			return "";
		}
		stmt.execute("DELETE FROM " + table);
		return table + " (" + count + " rows); ";
	}
    
    
    /**
     * Wraps the SQLException in a RuntimeException naming the table, so it can be used inside
     * stream lambdas such as in getNonEmptyTables.
     */
    private static int getCount(Connection connection, String table) {
        try (Statement stmt = connection.createStatement()) {
            return getCount(stmt, table);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to count rows in table: " + table, e);
        }
    }


    /**
     * determine number of rows in given table (use with precaution - performance heavy in large DBs).
     */
    public static int getCount(Statement stmt, String table) throws SQLException {
        // COUNT(*) returns a single row; next() moves onto it and the count is read by column
        // index. Closing the Statement also closes this ResultSet.
        stmt.execute("SELECT COUNT(*) as n FROM " + table);
        ResultSet rs = stmt.getResultSet();
        rs.next();
        return rs.getInt(1);
    }
	
	
	@Override
	public void applySchema(Connection connection) throws IOException, SQLException {
		// The runner is created before the stream is opened, and it stops on the first failing
		// statement. InputStreamReader without a charset reads the script in the platform default
		// encoding.
		String schemaSqlFileName = getSchemaSqlFileName();
		SqlScriptRunner scriptRunner = initSqlScriptRunner(connection, schemaSqlFileName);
		
		try (InputStream schemaSqlInputStream = getSqlFileStream(schemaSqlFileName)) {
			scriptRunner.runScript(new InputStreamReader(schemaSqlInputStream));
		}
		// The commit runs only after the whole script ran without an exception escaping.
		connection.commit();
	}
	
	@Override
	public void initBaseModel(Connection connection) throws IOException, SQLException {
		String baseModelSqlFileName = getBaseModelSqlFileName();
		SqlScriptRunner scriptRunner = initSqlScriptRunner(connection, baseModelSqlFileName);
		
		try (InputStream baseModelSqlInputStream = getSqlFileStream(baseModelSqlFileName)) {
			scriptRunner.runScript(new InputStreamReader(baseModelSqlInputStream));
		}
		connection.commit();
	}
	
	/**
	 * The default ignores the file name and always stops on errors; the method is public and
	 * non-final, so a subclass can override it to configure runners per script.
	 */
	public SqlScriptRunner initSqlScriptRunner(Connection connection, String sqlFileName) {
		return new SqlScriptRunner(connection, /*stopOnErrors*/ true);
	}


	private InputStream getSqlFileStream(String fileName) throws IOException {
		// Outside a running OSGi platform, or when the bundle is not found, no script can be
		// located.
		Bundle coreBundle = Platform.isRunning() ? Platform.getBundle("com.syvilia.bridges.ea.core") : null;
		if (coreBundle == null) {
			throw new UnsupportedOperationException("not yet supported outside OSGi environment");
		}
		// Searches only /sql/ itself, not subfolders, using the file name as the pattern; the
		// first match is opened, and no match gives FileNotFoundException.
		Enumeration<URL> entries = coreBundle.findEntries("/sql/", fileName, false);
		if (entries != null && entries.hasMoreElements()) {
			URL url = entries.nextElement();
			return url.openStream();
		} else {
			throw new FileNotFoundException(fileName);
		}
	}
	
	
	/**
	 * Names of scripts that are looked up in the core bundle's /sql/ folder by getSqlFileStream.
	 */
	protected abstract String getSchemaSqlFileName();
	protected abstract String getBaseModelSqlFileName();
	
	@Override
	public boolean closeConnection(Connection connection) throws SQLException {
		// Closes unconditionally and always reports true; an SQLException from close propagates to
		// the caller.
		connection.close();
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Produces the concrete class name followed by the label in parentheses.
		sb.append(getClass().getName());
		sb.append(" (");
		sb.append(getLabel());
		sb.append(")");
		return sb.toString();
	}
}
