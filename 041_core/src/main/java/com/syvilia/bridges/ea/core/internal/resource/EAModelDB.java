/*
 * Wraps a JDBC connection to an EA model database with change counting, commit and rollback,
 * connection repair, SQL logging and table dumps. For writable connections that allow
 * read-uncommitted isolation, the constructor turns auto commit off, so changes pile up in one
 * transaction. Each changing query bumps changesSinceCommit and may trigger an intermediate
 * commit. commit() and close() end the transaction and reset the counter, telling the optional
 * listener whether it was a commit or a rollback. resetConnection() chains commit, close and a
 * reconnect through fixConnection(). dumpDatabase() lists tables through JDBC metadata and prints
 * each one with TablePrinter.
 */
package com.syvilia.bridges.ea.core.internal.resource;

import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
import com.syvilia.bridges.ea.core.internal.jdbc.IDatabaseControl;
import com.syvilia.bridges.ea.core.internal.utils.IDumpDatabase;
import com.syvilia.bridges.ea.core.internal.utils.TablePrinter;
import com.syvilia.bridges.ea.core.utils.JoinStr;
import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

public final class EAModelDB extends EADatabaseAccess implements IDatabaseControl, IDumpDatabase {

	/**
	 * Base name for the SQL log; initSqlLogWriter numbers it when taken, and runSqlLogFileAndQuit
	 * reads only this exact name.
	 */
	private static final String SQL_DEFAULT_LOG_FILE = "queries.sql";
	/**
	 * Stays null until initSqlLogWriter runs; sqlLog writes straight to it.
	 */
	private PrintWriter sqlLogWriter = null;

	/** Collection of messages so they are only shown once */
	private static final Set<String> FAILED_COMMIT_MESSAGES = new HashSet<>();

	/** Might be <code>null</code> */
	private final DatabaseStateListener databaseStateListener;

	/**
	 * Counts changing queries since the last commit() or rollback reset; intermediate commits in
	 * changingQueryExecuted do not reset it.
	 */
	private int changesSinceCommit = 0;
	/** <code>0</code> if auto commit is not enabled */
	private final int autoCommitOnLargeTransactions;
	/**
	 * Stays false for read-only connections, since the check in the constructor only runs when
	 * writable.
	 */
	private boolean transactionSupport = false;

	/**
	 * When writable and the driver supports read-uncommitted isolation, sets that level and
	 * disables auto commit, so changes are held until commit() or dropped by close(). A
	 * SQLException during that check is printed, not thrown, and transactions stay off.
	 */
	public EAModelDB(String connectionString, boolean readonly, String username, String password, Object driver,
			Map<?, ?> options, DatabaseStateListener databaseStateListener) throws ClassNotFoundException {
		super(connectionString, username, password, readonly, driver, options);

		this.databaseStateListener = databaseStateListener;

		if (!eaConnection.readonly) {
			try {
				transactionSupport = eaConnection.getConnection().getMetaData()
						.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
				if (transactionSupport) {
					eaConnection.getConnection().setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
					eaConnection.getConnection().setAutoCommit(false);
				}
			} catch (SQLException e) {
				new RuntimeException("Driver '" + eaConnection.currentDriver.getLabel()
						+ "' does not support transactions but it should?!", e).printStackTrace();
				transactionSupport = false;
			}
		}

		// Only an Integer option counts, and its sign is dropped: -1000 becomes 1000. A missing or
		// non-Integer option gives 50000, and 0 turns intermediate commits off.
		autoCommitOnLargeTransactions = options != null
				&& options.get("OPTION_AUTO_COMMIT_LARGE_TRANSACTIONS") instanceof Integer
						? Math.abs((Integer) options.get("OPTION_AUTO_COMMIT_LARGE_TRANSACTIONS"))
						: 50000;
	}

	/**
	 * Same as the full constructor with no options, so the 50000 default applies.
	 */
	public EAModelDB(String connectionString, boolean readonly, String username, String password, Object driver,
			DatabaseStateListener databaseStateListener) throws ClassNotFoundException {
		this(connectionString, readonly, username, password, driver, null, databaseStateListener);
	}

	/**
	 * Opens a new SQL log file (with a numbered name if the default one already exists) and
	 * writes the init line for the given connection string.
	 * 
	 * @param connectionString
	 */
	@SuppressWarnings("resource")
	private void initSqlLogWriter(String connectionString) {
		System.out.println("DB: initialize connection with commit & rollback functionality - " + connectionString + " ("
				+ this + ")");
		try {
			// Tries queries.sql first, then queries0.sql, queries1.sql and so on, until
			// createNewFile succeeds on a name that does not exist yet.
			File logFile = new File(SQL_DEFAULT_LOG_FILE);
			for (int i = 0; !logFile.createNewFile(); i++) {
				logFile = new File(SQL_DEFAULT_LOG_FILE.replace(".sql", i + ".sql"));
			}
			System.out.println("EAModelDB.EAModelDB() writing SQL queries to: " + logFile.getAbsolutePath());
			// Append mode and buffering mean lines may not reach the file until the writer is
			// flushed.
			sqlLogWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		sqlLog("-- init: " + connectionString + " ; on: " + new Date());
	}

	@Override
	public boolean supportsTransactions() {
		return transactionSupport;
	}

	/**
	 * Will execute statements from the file which was generated through the sql log option. This
	 * may be used to debug Jdbc drivers. After the execution of the logfile finished the program
	 * will exit via RuntimeException.
	 * 
	 * @param connectionString
	 * @param driver
	 */
	protected void runSqlLogFileAndQuit(String connectionString, Object driver) {
		try {
			// This connection object is only used for its driver; the real connections come from
			// the init lines in the log.
			EAConnection eaConn = new EAConnection(connectionString, "", "", false, driver, null);
			Pattern init = Pattern.compile("-- init: (.*) ; on: .*");
			Pattern rollback = Pattern.compile("-- rollback: (.*)");
			Pattern commit = Pattern.compile("-- commit: (.*)");
			Pattern close = Pattern.compile("-- close: (.*)");
			Connection c = null;
			// Replays the log line by line: marker lines map to connect, rollback, commit or
			// close, and every other line runs as SQL. An init line must come before any
			// statement, since c is only set there.
			try (BufferedReader br = new BufferedReader(new FileReader(SQL_DEFAULT_LOG_FILE))) {
				for (String line; (line = br.readLine()) != null;) {
					System.out.print(line + "\n");
					Matcher matcher;
					if ((matcher = init.matcher(line)).matches()) {
						EAConnectionString eaConnectionString = new EAConnectionString(matcher.group(1));
						c = eaConn.currentDriver.createConnection(eaConnectionString, "", "", null);
						c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
						c.setAutoCommit(false);
					} else if ((matcher = rollback.matcher(line)).matches()) {
						c.rollback();
					} else if ((matcher = commit.matcher(line)).matches()) {
						c.commit();
					} else if ((matcher = close.matcher(line)).matches()) {
						c.close();
					} else {
						try (Statement statement = c.createStatement()) {
							statement.execute(line);
							if (line.toLowerCase().startsWith("select ")) {
								try (ResultSet resultSet = statement.getResultSet()) {
									for (int row = 1; resultSet.next(); row++) {
										System.out.print("Result" + row + ": ");
										try {
											// Columns are read until getObject throws for an index
											// past the last column; that exception ends the row
											// and prints the newline.
											int i = 1;
											for (; i < Integer.MAX_VALUE; i++) {
												System.out.print((i == 1 ? "" : ", ")
														+ resultSet.getObject(i));
											}
										} catch (Exception ignore) {
											System.out.print("\n");
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on success and after a printed failure alike, so the method never returns
		// normally.
		throw new RuntimeException("Debug queries finished. Quitting.");
	}

	@Override
	public boolean resetConnection() {
		// Pending changes are committed first, because close() would otherwise roll them back.
		if (!eaConnection.readonly) {
			commit();
		}
		close();
		System.gc();
		return fixConnection();
	}

	/**
	 * 
	 * @return If the connection is working again.
	 */
	private boolean fixConnection() {
		Connection connection;
		try {
			connection = eaConnection.getConnection();
			try {
				// Under JDBC the isValid argument is a timeout in seconds. A connection that still
				// answers is reused without reconnecting.
				if (connection != null && connection.isValid(1000)) {
					return true;
				}
			} catch (final UnsupportedOperationException e) {
				// nothing we can do
			}

			connection = eaConnection.reconnect();

			// After a reconnect, any uncommitted work is gone, so the counter resets and the
			// listener is told about a rollback.
			resetChangeCounter(false);
			try {
				if (connection != null && connection.isValid(1000)) {
					return true;
				}
			} catch (final UnsupportedOperationException e) {
				// If the driver cannot check validity, a non-null connection is taken as working.
				return connection != null;
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void checkConnection() throws SQLException {
		final Connection connection = eaConnection.getConnection();
		// Parsed as (open connection) || fixConnection(), so a repair is only tried when the
		// connection is null or closed.
		if (connection != null && !connection.isClosed() || fixConnection()) {
			return;
		}
		throw new IllegalStateException("Database connection is already closed. "
				+ "Please check whether it should be re-opened or whether access is not required anymore.");
	}

	@Override
	public String getColumnType(String table, String column) {
		try {
			try (Statement statement = eaConnection.getConnection().createStatement()) {

				// Runs a full select just to read the result metadata; returns the type name of
				// the first and only column, or null when there is no result set or the query
				// fails.
				String sql = "select " + column + " from " + table;
				if (statement.execute(sql)) {
					try (ResultSet rs = statement.getResultSet();) {
						if (rs != null) {
							final ResultSetMetaData tableMetaData = rs.getMetaData();
							return tableMetaData.getColumnTypeName(1);
						}
					}
				}
			}

		} catch (final SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void sqlLog(String query) {
		sqlLogWriter.println(query);
	}

	@Override
	public String dumpDatabase() {
		// Builds the dump in memory as UTF-8, limited to the relevant tables and with no progress
		// monitor, then decodes it with the same charset.
		final Charset encoding = StandardCharsets.UTF_8;

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (final PrintStream stream = new PrintStream(baos, true, encoding.name())) {
			dumpDatabase(stream, encoding.name(), false, null);
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException("Failed to dump database", e);
		}

		return new String(baos.toByteArray(), encoding);
	}

	@Override
	public void dumpDatabase(final OutputStream stream, String encoding, boolean allTables,
			final IProgressMonitor monitor) throws UnsupportedEncodingException {
		// A stream that is not a PrintStream is wrapped without auto flush, and the wrapper is not
		// closed here.
		final PrintStream out = stream instanceof PrintStream ? (PrintStream) stream
				: new PrintStream(stream, false, encoding);
		try {
			dumpTables(out, allTables, monitor != null ? monitor : new NullProgressMonitor());
		} catch (final SQLException e) {
			// Outside a running Eclipse platform the activator log is skipped and the trace goes
			// to stderr.
			if (Platform.isRunning()) {
				EABridgeActivator.log("Database dump failed", IStatus.ERROR, e, false, false);
			} else {
				e.printStackTrace();
			}
		}
	}

	private void dumpTables(final PrintStream stream, boolean allTables, final IProgressMonitor monitor)
			throws SQLException {
		appendDatabaseInfos(stream);

		// Names come back lowercased from getAllTablesNames and are always listed in the header,
		// even when only RELEVANT_TABLES are dumped.
		List<String> tableNames = EAModelDB.getAllTablesNames(eaConnection.getConnection());

		stream.print("All available tables:\n  " + JoinStr.join(tableNames) + "\n\n");

		if (allTables) {
			monitor.beginTask("Dumping " + tableNames.size() + " tables...", tableNames.size());
		} else {

			monitor.beginTask("Dumping " + RELEVANT_TABLES.length + "/" + tableNames.size() + " tables...",
					RELEVANT_TABLES.length);

			stream.print("Listed tables below:\n  " + JoinStr.join(RELEVANT_TABLES) + "\n\n");
			// The list is reused: its contents are replaced with RELEVANT_TABLES, so the loop
			// below walks only those.
			tableNames.clear();
			tableNames.addAll(Arrays.asList(RELEVANT_TABLES));
		}

		stream.print("Cell size is limited to 100 characters.\n\n");

		try (Statement statement = eaConnection.getConnection().createStatement()) {
			for (final String table : tableNames) {
				// Checked before each table, so cancelling stops before the next table and leaves
				// a note at the end of the output.
				if (monitor.isCanceled()) {
					stream.print("\nProcess was cancelled, this file is probably incomplete.");
					return;
				}
				monitor.subTask("Processing table " + table + "...");

				String sql = "select * from " + table;
				try {
					if (statement.execute(sql)) {
						try (ResultSet rs = statement.getResultSet();) {
							stream.print("\nTABLE " + table + ":\n");
							TablePrinter.printTable(rs, true, Integer.valueOf(100), stream, null);
						}
					}
				} catch (Exception e) {
					// Any failure on one table ends the whole dump; the wrapped message carries
					// the failing query.
					throw new SQLException("Failed: " + sql, e);
				}
				monitor.worked(1);
			}
		}

		monitor.done();
	}

	public static List<String> getAllTablesNames(final Connection connection)
			throws SQLException {
		final DatabaseMetaData metaData = connection.getMetaData();
		final String catalog = connection.getCatalog();
		// Asks for both TABLE and BASE TABLE types, so drivers that report plain tables under
		// either name are covered.
		try (ResultSet tables = metaData.getTables(catalog, null, null,
				new String[] { "TABLE", "BASE TABLE" })) {
			// Fetch size is only a capacity hint for the list.
			List<String> tableNames = new ArrayList<>(tables.getFetchSize());
			while (tables.next()) {
				String tableName = tables.getString("TABLE_NAME");
				tableNames.add(tableName.toLowerCase());
			}
			return tableNames;
		}
	}

	private void appendDatabaseInfos(PrintStream stream) {
		stream.print("EA model: " + eaConnection.connectionString.getConnectionString() + "\n");
		stream.print("Database Driver: " + eaConnection.currentDriver.getLabel() + "\n");
		try {
			// The catalog line is optional: it is left out when the driver returns null or throws.
			String database = eaConnection.getConnection().getCatalog();
			if (database != null) {
				stream.print("Database: " + database + "\n");
			}
		} catch (final SQLException ignore) {
		}

		stream.print("\n");
	}

	@Override
	public boolean commit() {
		// Read-only connections throw here rather than returning false.
		if (eaConnection.readonly) {
			throw new UnsupportedOperationException("Commit is not allowed in readonly mode.");
		}

		if (!transactionSupport) {
			// SHOW ONLY ONCE FOR EACH MESSAGE
			String msg = "[EAModelDB] Current driver '" + eaConnection.currentDriver.getLabel()
					+ "' does not support transactions. "
					+ "Any statement is automatically comitted. (this message is shown only once)";
			// Set.add returns true only the first time, which keeps the message to one print per
			// driver label.
			if (FAILED_COMMIT_MESSAGES.add(msg)) {
				System.err.println(msg);
			}
		} else {
			Connection connection = eaConnection.getConnection();
			// Returns true only when a commit actually ran: transactions are on, a connection
			// exists and at least one change is pending. Every other path returns false.
			if (connection != null && changesSinceCommit > 0) {
				try {
					connection.commit();
					connection.setAutoCommit(false); // disable auto commit
					// Tells the listener about a commit; a failed commit leaves the counter as it
					// was.
					resetChangeCounter(true);
					return true;
				} catch (final Exception e) {
					EABridgeActivator.log("Database commit failed; changes since the last commit "
							+ "might be lost.", IStatus.ERROR, e, false, true);
				}
			}
		}
		return false;
	}

	@Override
	public void close() {
		final Connection connection = eaConnection.getConnection();
		if (connection == null) {
			return;
		}
		boolean resetChangeCounter = false;
		// Locks on the connection object so that two close calls on it cannot interleave.
		synchronized (connection) {
			try {
				if (connection.isClosed()) {
					eaConnection.disconnect();
				} else {
					// uncommitted changes are discarded
					if (!eaConnection.readonly && transactionSupport && changesSinceCommit > 0) {
						try {
							connection.rollback();
						} catch (Exception e) {
							e.printStackTrace();
						}
						resetChangeCounter = true;
					}
					eaConnection.disconnect();
					// A driver that leaves the connection open after disconnect causes an
					// exception; the finally block below still resets the counter.
					if (!connection.isClosed()) {
						throw new IllegalStateException("The database driver did not close the connection "
								+ "although it was supposed to do so: " + eaConnection.currentDriver);
					}
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			} finally {
				if (resetChangeCounter) {
					resetChangeCounter(false);
				}
			}
		}
	}

	@Override
	protected void changingQueryExecuted() {
		changesSinceCommit++;
		// The listener hears about the change only on the first one after a reset, not on each
		// query.
		if (changesSinceCommit == 1) {
			if (databaseStateListener != null) {
				databaseStateListener.databaseModified();
			}
		}

		// Commit intermediate changes of large transactions
		if (transactionSupport && autoCommitOnLargeTransactions > 0
				&& changesSinceCommit % autoCommitOnLargeTransactions == 0) {
			Connection connection = eaConnection.getConnection();
			if (connection != null) {
				try {
					connection.commit();
					connection.setAutoCommit(false); // disable auto commit
				} catch (final SQLException e) {
					EABridgeActivator.log("Intermediate database commit failed; changes since the last " + "commit "
							+ "might be lost.", IStatus.ERROR, e, false, true);
				}
			}
		}
	}

	/**
	 * Zeroes the counter and tells the listener about a commit when the flag is true, or a
	 * rollback when it is false.
	 */
	private void resetChangeCounter(boolean commitNotification) {
		changesSinceCommit = 0;
		if (databaseStateListener != null) {
			if (commitNotification) {
				databaseStateListener.databaseCommitted();
			} else {
				databaseStateListener.databaseRollback();
			}
		}
	}

	@Override
	public String toString() {
		return "EAModelDB [eaConnection=" + eaConnection + ", transactionSupport=" + transactionSupport
				+ (eaConnection.readonly ? "" : (", changesSinceCommit=" + changesSinceCommit)) + "]";
	}

}
