/*
 * Runs an interactive, line-based SQL console against a model file given by path. The constructor
 * checks that the file exists. init wires the streams, opens the database and starts a thread that
 * reads one command per line. handleInput sends each trimmed line either to a built-in command or
 * to query, which runs the SQL on the JDBC Connection read out of the EAModelDB by reflection and
 * prints result sets through TablePrinter. The connection, db, readOnly and cellLimit fields are
 * mutable state that loadDatabase and unloadDatabase set and clear, and write commands are refused
 * while readOnly is true. When the loop ends, the database is unloaded and then every console
 * stream is closed.
 */
package com.syvilia.bridges.ea.core.internal.utils;

import com.syvilia.bridges.ea.core.internal.jdbc.IDatabaseControl;
import com.syvilia.bridges.ea.core.internal.lic.LHelper;
import com.syvilia.bridges.ea.core.internal.resource.EAModelDB;
import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.bridges.ea.core.utils.JoinStr;
import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This is a very simple SQL console for EA files (eap files)
 */
public class SqlClient {
	
	/**
	 * Short alias so each pattern fits on one line; every command pattern below matches regardless
	 * of letter case.
	 */
	private static final int NOCASE = Pattern.CASE_INSENSITIVE;
	
	/**
	 * The table name must start with "t_" and contain only letters and underscores. handleInput
	 * strips the prefix by its length, so exactly one space must follow "columns".
	 */
	private static final Pattern CMD_COLUMNS = Pattern.compile("columns t_[a-zA-Z_]+", NOCASE);

	private static final Pattern CMD_REINDEX = Pattern.compile("reindex t_[a-zA-Z_]+", NOCASE);

	/**
	 * This also matches the piped form "select ... | grep r", so handleInput tests
	 * CMD_SELECT_FILTERED first; otherwise the grep part would be sent to the database as SQL.
	 */
	private static final Pattern CMD_SELECT = Pattern.compile("\\s*select\\s.*", NOCASE);

	private static final Pattern CMD_SELECT_PLAIN = Pattern.compile("\\s*plain\\s+select\\s.*", NOCASE);

	/**
	 * Group 1 is the statement without the leading keyword, e.g. "plain select * from t_x" yields
	 * "select * from t_x".
	 */
	private static final Pattern CMD_SELECT_PLAIN2 = Pattern.compile("\\s*plain\\s+(select\\s.*)", NOCASE);

	private static final Pattern CMD_SELECT_FILTERED = Pattern.compile("\\s*select\\s.*\\|\\s*grep\\s+.+", NOCASE);

	/**
	 * The greedy group 1 stops at the last pipe that is followed by grep. For "select a from t_x |
	 * grep Foo", group 1 is "select a from t_x " and group 2 is "Foo".
	 */
	private static final Pattern CMD_SELECT_FILTERED2 = Pattern.compile("\\s*(select\\s.*)\\|\\s*grep\\s+(.+)", NOCASE);

	/**
	 * Statements that change data; handleInput runs them only after write access was enabled.
	 */
	private static final Pattern CMD_ALTER = Pattern.compile("\\s*(?:update|delete|insert)\\s.*", NOCASE);

	/**
	 * Only digits are accepted, so a negative limit never reaches setCellLimit, but a digit string
	 * too long for an int still fails in Integer.valueOf.
	 */
	private static final Pattern CMD_CELL_LIMIT = Pattern.compile("cell limit \\d+", NOCASE);

	private final String file;

	/**
	 * This and the next two callbacks are never null after construction, because a null argument
	 * is replaced by nop.
	 */
	private final Runnable syncWithUI;

	private final Runnable clearConsole;

	private final Runnable closeConsole;

	/**
	 * The console streams are created by init and set to null by closeConsole.
	 */
	private BufferedWriter writer;

	private BufferedWriter errors;

	private BufferedReader reader;

	private PrintStream sqlStream;

	/**
	 * Null means no database is loaded; query then refuses to run and asks for 'reload'.
	 */
	private Connection connection;

	private IDatabaseControl db;

	/**
	 * Reset to true by every unload, so write access must be enabled again after 'close' or
	 * 'reload'.
	 */
	private boolean readOnly = true;

	/**
	 * Zero disables truncation; any other value set through setCellLimit lies between 10 and 1000.
	 */
	private int cellLimit = 100;

	/**
	 * Needs exactly one argument. Exit status is 2 when LHelper.isV returns a message, 3 when the
	 * wait is interrupted, and 0 otherwise.
	 */
	public static void main(String[] args) {
		if ((args != null) && (args.length == 1)) {
			String message = LHelper.isV(true);
			if (message != null) {
				System.err.println("License missing: " + message);
				System.exit(2);
			} else {
				// Null UI-sync and close callbacks become nop, while clearing writes ANSI escape
				// codes to the terminal.
				SqlClient sqlClient = new SqlClient(args[0], null, SqlClient::clear, null);
				// Messages and query results share System.out, and join blocks until the console
				// thread ends on either path of init.
				Thread thread = sqlClient.init(System.out, System.out, System.err, System.in);

				try {
					thread.join();
				} catch (InterruptedException e) {
					System.exit(3);
				}
			}
		} else {
			printCmdHelp();
		}
		System.exit(0);
		
	}

	private static void clear() {
		// ESC[H moves the cursor home and ESC[2J erases the screen on terminals that support ANSI
		// sequences.
		System.out.print('\u001b' + "[H\u001b[2J");  
		System.out.flush();  
	}

	private static void printCmdHelp() {
		System.out.println("This is very a simple SQL client for eap-files.");
		System.out.println("Required parameter: <eap-file>");
	}

	/**
	 * @param file               The file to connect to.
	 * @param syncWithUI        Runnable to be called before loading, unloading and clearing.
	 * @param clearConsole      Runnable to clear the console output.
	 * @param closeConsole      Runnable executed to close the console.
	 */
	public SqlClient(String file, Runnable syncWithUI, Runnable clearConsole, Runnable closeConsole) {
        // A null path or a path that does not exist is rejected here, before any stream or
        // database is touched.
        if ((file != null) && new File(file).exists()) {
            this.file = file;
        } else {
        	throw new IllegalArgumentException("File does not exist: " + file);
        }
        this.syncWithUI = (syncWithUI != null) ? syncWithUI : this::nop;
        this.clearConsole = (clearConsole != null) ? clearConsole : this::nop;
        this.closeConsole = (closeConsole != null) ? closeConsole : this::nop;
	}

	private void nop() {
		// ignore any operation by design.
	}

	/**
	 * Must be called before any other use, since all output goes through the writers created here.
	 * It always returns a thread that has already been started, which the caller may join.
	 */
	public Thread init(OutputStream out, OutputStream sqlOut, OutputStream err, InputStream inputSource) {
		this.writer = new BufferedWriter(new OutputStreamWriter(out));
		this.errors = new BufferedWriter(new OutputStreamWriter(err));
		// Auto-flush makes each result line appear as soon as it is printed.
		this.sqlStream = new PrintStream(sqlOut, true);
		this.reader = new BufferedReader(new InputStreamReader(inputSource));

		loadDatabase();
		if (this.connection != null) {
			println("Initialization complete. Enter 'help' for more information. Enter 'exit' to close database connection.");
			Thread thread = new Thread(() -> runDispatchLoop());
			thread.start();
			return thread;
		} else {
			printerr("Initialization failed. Please check whether the selected eap-file is valid and can be loaded with the SYVILIA EA-Bridge.");
			println("Press <enter> to close the console.");
			// On failure, wait for one line or end of input so the user can read the error, then
			// close the streams.
			Thread thread = new Thread(() -> {
				try {
					this.reader.readLine();
				} catch (IOException e) {
					// ignore
				}
				closeConsole();
			});
			thread.start();
			return thread;
		}
	}

    /**
     * Any exception while reading the connection data, opening the db or extracting its connection
     * is reported and leaves connection null.
     */
    private void loadDatabase() {
    	println("Initializing database: " + this.file + " . . .");
        syncWithUI.run();
        try {
    		EAConnectionString connectionString = new EAConnectionString(this.file);
    		String user = connectionString.getUserId();
    		String pwd = connectionString.getPassword();
    		this.db = new EAModelDB(connectionString.getConnectionString(), false, user, pwd, null, null);
    		this.connection = getConnection(this.db);
        } catch (Exception e) {
        	printerr("Could not load database (" + e.getClass().getSimpleName() + "): " + e.getMessage());
        }
        // If db was opened but no connection could be read from it, db is closed again so no
        // resource stays open.
        if ((this.connection == null) && (this.db != null)) {
        	this.db.close();
        	this.db = null;
        }
    }

    private void unloadDatabase() {
    	println("Unloading: " + this.file + " . . .");
        syncWithUI.run();
    	// Clearing connection first makes later commands see the database as closed.
    	this.connection = null;
    	if (this.db != null) {
    		this.db.close();
    	}
    	this.db = null;
    	this.readOnly = true;
	}

	/**
	 * Reads the private field "eaConnection" of db, then that object's private field "connection".
	 * Failures propagate to loadDatabase, which reports them.
	 */
	private static Connection getConnection(IDatabaseAccess db) throws Exception {
		if (db == null) {
			return null;
		} else {
			Object eaConnection = ReflectionUtil.getPrivateFieldValue(db, "eaConnection");
			return (Connection) ReflectionUtil.getPrivateFieldValue(eaConnection, "connection");
		}
	}

	/**
	 * The loop ends on 'exit', 'quit' or 'bye', when readLine returns null at end of input, or on
	 * an IOException. An IOException with the message "Input Stream Closed" counts as a normal
	 * close and is not reported.
	 */
	private void runDispatchLoop() {
    	boolean running = true;
    	while (running) {
			try {
				String line = this.reader.readLine();
				// Trimming lets "  exit " match, and it is needed because CMD_COLUMNS and
				// CMD_REINDEX allow no leading blanks.
				line = (line == null) ? null : line.trim();
				running = (line != null) && this.handleInput(line);
			} catch (IOException e) {
				running = false;
				if (!"Input Stream Closed".equals(e.getMessage())) {
					e.printStackTrace();
					printerr("An unexpected exception occurred, closing console: " +  e.getMessage());
				}
			}
    	}
		// Runs whenever the loop ends, after an exit command, the end of input or an IOException, so the database is
		// always released before the console streams are closed.
		unloadDatabase();
		closeConsole();
	}

	/**
	 * Exact keywords are tested before the patterns, and the order among the patterns matters;
	 * only the exit words return false and stop the loop.
	 */
	private boolean handleInput(final String input) {
		if (input == null) {
			return true;
		}
		if ("exit".equalsIgnoreCase(input) || "quit".equalsIgnoreCase(input) || "bye".equalsIgnoreCase(input)) {
			this.println("Closing resource, database connection, and console." + (this.readOnly ? "" :  " Unsaved changes will be lost."));
			return false;
		} else if ("close".equalsIgnoreCase(input)) {
			this.println("Closing resource and database connection. Reload resource with 'reload', close console with 'exit'."+ (this.readOnly ? "" :  " Unsaved changes will be lost."));
			this.unloadDatabase();
		} else if ("help".equalsIgnoreCase(input)) {
			this.printHelp();
		} else if ("clear".equalsIgnoreCase(input)) {
			this.syncWithUI.run();
			this.clearConsole.run();
		} else if ("reload".equalsIgnoreCase(input)) {
			// Unloading only when connected lets 'reload' after 'close' simply load again.
			if (this.connection != null) {
				this.unloadDatabase();
			}
			this.loadDatabase();
		} else if ("rollback".equalsIgnoreCase(input)) {
			this.rollback();
		} else if ("tables".equalsIgnoreCase(input)) {
			this.printTables();
		} else if (CMD_COLUMNS.matcher(input).matches()){
			// The substring keeps the table name as typed, e.g. "COLUMNS t_Object" passes
			// "t_Object".
			this.printColumns(input.substring("columns ".length()));
		} else if (CMD_REINDEX.matcher(input).matches()){
			if (this.readOnly) {
				printerr("Currently in read-only mode. To enable write access, enter 'enable write access'.");
			} else {
    			this.reindexTable(input.substring("reindex ".length()));
			}
		} else if (input.equalsIgnoreCase("cell limit")){
			this.println("Current cell truncation limit is " + (this.cellLimit == 0 ? "disabled" : this.cellLimit) +  ".");
		} else if (CMD_CELL_LIMIT.matcher(input).matches()){
			String limitText = input.substring("cell limit ".length());
			try {
				this.setCellLimit(Integer.valueOf(limitText));
			} catch (NumberFormatException e) {
				this.printerr("Invalid cell truncation limit (" + limitText + "), please use a value 10 <= limit <= 1000 or 0 for no limit.");
			}
		} else if ("save".equalsIgnoreCase(input)){
			this.save();
		} else if ("enable write access".equalsIgnoreCase(input) || "enable write support".equalsIgnoreCase(input)) {
			if (LHelper.isT()) {
				this.println("Write access is not available with a trial license.");
			} else {
				this.readOnly = false;
				this.println("Write access enabled - USE WITH CAUTION AND AT YOUR OWN RISK! Make sure the file is not open elsewhere! Commit changes with 'save'.");
			}
		} else if (CMD_SELECT_FILTERED.matcher(input).matches()){
			this.queryFiltered(input);
		} else if (CMD_SELECT.matcher(input).matches()){
			this.query(input, false, null);
		} else if (CMD_SELECT_PLAIN.matcher(input).matches()){
			this.queryPlain(input);
		} else if (CMD_ALTER.matcher(input).matches()) {
			if (this.readOnly) {
				printerr("Currently in read-only mode. To enable write access, enter 'enable write access'.");
			} else {
				this.query(input, false, null);
			}
		} else {
			printerr("Unknown input. Enter 'help' to get more information about valid input.");
		}
					
		return true;
	}

	private void printHelp() {
		println("This is an experimental SQL console with a database connection to: " + this.file);
		println("Available commands:");
		println("  help                   - show this help");
		println("  clear                  - clear console");
		println("  close                  - close database connection, release resource, but keep console open");
		println("  reload                 - Reload resource and create new database connection (useful when database was changed externally)");
		println("  rollback               - Rollback current transaction (reverts all changes since last save)");
		println("  exit                   - close database connection, release resource, close console");
		println("  tables                 - show all tables of the connected database");
		println("  columns <table>        - show list of columns and types of the given table, e.g.: tables t_package");
		println("  cell limit n           - set cell truncation limit to the specified value (default is 100, 0 for no limit, current value: " + this.cellLimit + ")");
		println("  enable write access    - by default, only 'select' statements work; write access must be enabled explicitly to avoid database modifications by mistake; currently " + (this.readOnly ?  "disabled" : "enabled"));
		println("  reindex <table>        - re-index the given table; useful if the table has an invalid page index, e.g. when unexpected SQL exceptions occur");
		println("  save                   - save database modifications (update/insert/delete)");
		println("  select ...             - execute a select query on the database, e.g.: select * from t_package");
		println("  select ... | grep <r>  - filter the rows of an executed query with a regular expression r, e.g.: select * from t_object | grep MyClass[0-9]+");
		println("  delete ...             - execute a delete query on the database, e.g.: delete from t_package where ea_guid = '{2F992DE4-224B-4c83-8796-B123C4C9E6A2}'");
		println("  update ...             - execute an update query on the database, e.g.: update t_package set Name = 'MyName' where Package_ID = 1");
		println("  insert ...             - execute an insert query on the database");
	}

	/**
	 * Accepts 10 to 1000 or 0; anything else is reported and leaves the limit unchanged, e.g. 5 or
	 * 2000.
	 */
	private void setCellLimit(int newLimit) {
		if ((newLimit >= 10) && (newLimit <= 1000)) {
			this.println("Cell truncation limit changed from " + this.cellLimit + " to " + newLimit + ".");
			this.cellLimit = newLimit;
		} else if (newLimit == 0) {
			this.println("Cell truncation limit disabled (was " + this.cellLimit + ") - USE WITH CAUTION! No limit may blow your console!.");
			this.cellLimit = newLimit;
		} else {
			this.printerr("Invalid cell truncation limit (" + newLimit + "), please use a value 10 <= limit <= 1000 or 0 for no limit. Limit is currently " + (cellLimit == 0 ? "disabled" : cellLimit) + ".");
		}
	}

	/**
	 * The grep text is compiled as a case-sensitive regex and handed to TablePrinter as the row
	 * filter. A syntax error is reported and the query is not run.
	 */
	private void queryFiltered(String input) {
		Matcher matcher = CMD_SELECT_FILTERED2.matcher(input);
		if (matcher.matches()) {
			String regex2 = matcher.group(2);
			try {
				Pattern filter = Pattern.compile(regex2);
				this.query(matcher.group(1), false, filter);
			} catch (PatternSyntaxException e) {
    			this.printerr("Malformatted regular expression '" + regex2 + "': " + e.getMessage());
			}
		} else {
			this.printerr("Could not extract regular expression: " + CMD_SELECT_FILTERED2);
		}
	}

	/**
	 * Strips the "plain" keyword and runs the remaining select, printing rows separated by
	 * semicolons instead of as a table.
	 */
	private void queryPlain(String input) {
		Matcher matcher = CMD_SELECT_PLAIN2.matcher(input);
		if (matcher.matches()) {
			this.query(matcher.group(1), true, null);
		} else {
			this.printerr("Match fail '" + matcher.pattern().toString() + "': " + input);
		}
	}

	/**
	 * stmt.execute returns true when the statement produced a result set, which is then printed.
	 * Otherwise, as for update, delete or insert, only a success line is shown. Both the statement
	 * and the result set are closed by try-with-resources.
	 */
	private void query(String line, boolean plain, Pattern filter) {
		if (this.connection == null) {
			this.printerr("Resource and database connection closed. Try to 'reload' resource.");
			return;
		}
		try(Statement stmt = this.connection.createStatement()) {
			if (stmt.execute(line)) {
				try (ResultSet rs = stmt.getResultSet()) {
					String[] columns = TablePrinter.getColumnNames(rs);
					Object[][] data = TablePrinter.convertToArray(rs);
					if (plain) {
						printPlain(columns, data);
					} else {
						// A limit of zero becomes null, which is how "no truncation" is passed to
						// TablePrinter.
						Integer limit = (this.cellLimit == 0) ? null : this.cellLimit;
						// Results go to sqlStream, without the two-space indent used for console
						// messages.
						TablePrinter.printTable(columns, data, true, limit, this.sqlStream, filter);
					}
				}
			} else {
				this.println("Query successful.");
			}
		} catch (SQLException e) {
			this.printerr("SQL Query failed (SQL state " + e.getSQLState() + "): " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			this.printerr("A " + e.getClass().getSimpleName() + " occurred: " + e.getMessage());
		}
	}

	/**
	 * Prints the header, then one line per row, all joined with "; ", with no truncation and no
	 * filter.
	 */
	private void printPlain(String[] columns, Object[][] data) {
		this.sqlStream.println(JoinStr.join("; ", columns));
		for (Object[] row : data) {
			this.sqlStream.println(JoinStr.join("; ", row));
		}
	}

	/**
	 * Every console message gets a two-space indent and is flushed right away.
	 */
	private void println(String string) {
		this.println(this.writer, "  " + string);
	}

	private void printerr(String string) {
		this.println(this.errors, "  " + string);
	}

	private void println(BufferedWriter writer, String string) {
		try {
			writer.write(string);
			writer.newLine();
			writer.flush();
		} catch (IOException e) {
			// A write after the stream was closed is ignored silently; other IO errors only print
			// a stack trace.
			if (!"Output Stream is closed".equals(e.getMessage())){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs "select top 1 * from <table>" only to read its column metadata. The LinkedHashMap keeps
	 * the columns in result order.
	 */
	private void printColumns(String table) {
		try (Statement stmt = this.connection.createStatement()) {
			if (stmt.execute("select top 1 * from " + table)) {
				Map<String, String> columns = new LinkedHashMap<>();
				try (ResultSet rs = stmt.getResultSet()) {
				    ResultSetMetaData metaData = rs.getMetaData();
				    int colCount = metaData.getColumnCount();
				    for (int i = 1; i <= colCount; i++) {
				    	String name = metaData.getColumnName(i);
				    	String type = metaData.getColumnTypeName(i);
				    	columns.put(name, type);
				    }
				}
				this.printColumns(table, columns);
			} else {
				this.printerr("Could not get columns of table: " + table);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.println("An SQL exception was thrown (SQL state: " + e.getSQLState() + "): " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			this.println("A " + e.getClass().getSimpleName() + " was thrown: " + e.getMessage());
		}
	}

	private void printColumns(String table, Map<String, String> columns) {
		this.println("Table " + table + " has " + columns.size() + " columns:");
		for (String column : columns.keySet()) {
			this.println("  " + column + " : " + columns.get(column));
		}
		
	}

	/**
	 * Lists only objects of type "TABLE" from the driver metadata, sorted by name. Any failure is
	 * reported and nothing is printed.
	 */
	private void printTables() {
		List<String> tableNames = new ArrayList<>();
		try {
		    DatabaseMetaData metaData = this.connection.getMetaData();
		    try (ResultSet tables = metaData.getTables(null, null, null, new String[]{"TABLE"})) {
		        while (tables.next()) {
		            String tName = tables.getString("TABLE_NAME");
		            tableNames.add(tName);
		        }
		    }
		} catch (SQLException e) {
			this.printerr("SQL Query failed to get list of tables (SQL state: " + e.getSQLState() + "): " + e.getMessage());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			this.printerr("Failed to get list of tables: " + e.getMessage());
			return;
		}
		Collections.sort(tableNames);
		this.println(tableNames.size() + " tables found:");
		this.println(JoinStr.join(tableNames));
	}

	/**
	 * Sends "reindex all on <table>" through db.executeSql rather than through the JDBC statement
	 * path used by query.
	 */
	private void reindexTable(String table) {
		try {
			String[] sql = {"reindex all on " + table};
			db.executeSql(sql);
			this.println("Reindex successful.");
		} catch (SQLException e) {
			e.printStackTrace();
			this.println("An SQL exception was thrown (SQL state: " + e.getSQLState() + "): " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			this.println("A " + e.getClass().getSimpleName() + " was thrown: " + e.getMessage());
		}
	}

	/**
	 * Requires write access, and calls connection.rollback only when db reports transaction
	 * support.
	 */
	private void rollback() {
		if (this.readOnly) {
			this.printerr("Connection does not have write access. Enter 'enable write access' to enable write access.");
		} else {
			try {
				if (db.supportsTransactions()) {
					this.connection.rollback();
					this.println("Rollback successful.");
				} else {
					this.println("Database driver does not support transactions.");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				this.println("An SQL exception was thrown (SQL state: " + e.getSQLState() + "): " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				this.println("A " + e.getClass().getSimpleName() + " was thrown: " + e.getMessage());
			}
		}
	}

	/**
	 * After the commit, auto-commit is set to false so that the following statements again wait
	 * for the next 'save' or 'rollback'.
	 */
	private void save() {
		if (this.readOnly) {
			this.printerr("Connection does not have write access. Enter 'enable write access' to enable write access.");
		} else {
			try {
				if (db.supportsTransactions()) {
					this.connection.commit();
					this.connection.setAutoCommit(false);
					this.println("Save successful.");
				} else {
					this.println("Database driver does not support transactions. All changes are immediately committed.");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				this.println("An SQL exception was thrown (SQL state: " + e.getSQLState() + "): " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				this.println("A " + e.getClass().getSimpleName() + " was thrown: " + e.getMessage());
			}
		}
	}

	/**
	 * Closes the reader and all three outputs, then sets them to null and runs the caller's close
	 * callback. In main these wrap System.in, System.out and System.err, so they are closed too.
	 */
	private void closeConsole() {
		this.quiteClose(reader);
		this.quiteClose(writer);
		this.quiteClose(errors);
		this.quiteClose(sqlStream);
		reader = null;
		writer = null;
		errors = null;
		sqlStream = null;
		this.closeConsole.run();
	}

	/**
	 * A null argument is skipped and any IOException from close is ignored.
	 */
	private void quiteClose(Closeable closable) {
		try {
			if (closable != null) {
				closable.close();
			}
		} catch (IOException e) {
			// ignore
		}
	}

}
