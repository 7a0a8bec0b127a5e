package com.valsalia.sql;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Statement;

import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.BaseOpenFile;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.StorageFactory;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.sql.ResultColumn;
import com.valsalia.expression.ExpressionFactory;

/**
 * The connection of a driver whose database is a directory of files: its settings, the driver and
 * database it reports, and the catalog lookups its DatabaseMetaData answers from. A subclass says
 * which files hold its tables, which tables a file holds and which types it stores.
 */
public abstract class BaseConnection extends com.dorlafen.sql.BaseConnection implements Connection {

	protected ConnectionSettings settings;

	/** The connection's own transaction context: the session variables it registers and the level its statements run at. */
	protected final LockManager sessionState = new LockManager();

	/** Parsed statements given back for reuse, by their SQL text. */
	private final ObjectHashMap queryCache = new ObjectHashMap();

	protected BaseConnection(ConnectionSettings settings, MessageListener listener) {
		super(settings, listener);
		this.settings = settings;
		sessionState.commitMode = 1;
		sessionState.database = this;
	}

	public ConnectionSettings getConnectionProperties() {
		return settings;
	}

	/** What the database and its catalog say of themselves, answered from this connection. */
	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		ensureOpen();
		return new DatabaseMetaDataImpl(this, settings.databasePath);
	}

	@Override
	public Statement createStatement() throws SQLException {
		return createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		ensureOpen();
		return register(new StatementImpl(this, resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	private boolean readOnly;
	private int holdability = java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
	private int networkTimeout;
	private java.util.Map<String, Class<?>> typeMap = new java.util.HashMap<String, Class<?>>();
	private int savepoints;

	/** Whether each change is written at once; off, the cursors keep their changes as pending rows (commitMode 0). */
	@Override
	public boolean getAutoCommit() throws SQLException {
		ensureOpen();
		return sessionState.commitMode != 0;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		ensureOpen();
		sessionState.commitMode = autoCommit ? 1 : 0;
	}

	/** No statement runs without the parser, so the connection holds no change of its own to write or drop. */
	@Override
	public void commit() throws SQLException {
		ensureOpen();
	}

	@Override
	public void rollback() throws SQLException {
		ensureOpen();
	}

	@Override
	public void rollback(java.sql.Savepoint savepoint) throws SQLException {
		ensureOpen();
	}

	@Override
	public java.sql.Savepoint setSavepoint() throws SQLException {
		ensureOpen();
		return createSavepoint(++savepoints, null);
	}

	@Override
	public java.sql.Savepoint setSavepoint(String name) throws SQLException {
		ensureOpen();
		return createSavepoint(++savepoints, name);
	}

	@Override
	public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
		ensureOpen();
	}

	/** The isolation level its cursors run at, the transaction context's lock type. */
	@Override
	public int getTransactionIsolation() throws SQLException {
		ensureOpen();
		return sessionState.lockType;
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		ensureOpen();
		sessionState.lockType = level;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		ensureOpen();
		return readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		ensureOpen();
		this.readOnly = readOnly;
	}

	/** Its tables stand in no catalog (getCatalogs lists none), nor in a schema. */
	@Override
	public String getCatalog() throws SQLException {
		ensureOpen();
		return null;
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		ensureOpen();
	}

	@Override
	public String getSchema() throws SQLException {
		ensureOpen();
		return null;
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		ensureOpen();
	}

	/** The SQL as given: the escapes are the parser's to translate. */
	@Override
	public String nativeSQL(String sql) throws SQLException {
		ensureOpen();
		return sql;
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0)
			throw SqlErrors.create("The timeout is negative: " + timeout, 0x42000);
		return !isClosed();
	}

	@Override
	public int getHoldability() throws SQLException {
		ensureOpen();
		return holdability;
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		ensureOpen();
		this.holdability = holdability;
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		ensureOpen();
		return networkTimeout;
	}

	@Override
	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
		ensureOpen();
		networkTimeout = milliseconds;
	}

	@Override
	public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
		ensureOpen();
		return typeMap;
	}

	@Override
	public void setTypeMap(java.util.Map<String, Class<?>> map) throws SQLException {
		ensureOpen();
		typeMap = map;
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws SQLException {
		ensureOpen();
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
		ensureOpen();
	}

	@Override
	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		close();
	}

	/** Closes the statements it opened, then tells the listener that keeps it (event 201, as the remote connection does). */
	@Override
	protected void onClose() throws SQLException {
		try {
			Object[] statements = children.toArray();
			for (int i = 0; i < statements.length; i++)
				if (statements[i] instanceof Statement)
					((Statement) statements[i]).close();
		} finally {
			if (parent != null)
				parent.handleEvent(201, this);
		}
	}

	/** Its children are the statements it opened, as a server connection's are. */
	@Override
	public void collectChildren(java.util.Vector temp) {
		copyChildrenInto(temp);
	}

	/** Keeps the statement among the connection's children, the item lists it opened. */
	private <T extends StatementImpl> T register(T statement) {
		children.addElement(statement);
		return statement;
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return prepareStatement(sql, resultSetType, resultSetConcurrency, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return prepare(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return prepare(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
				java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT,
				autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return prepare(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
				java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return prepare(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
				java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT, columnNames);
	}

	/** A prepared statement; keys is the generated-keys request (TRUE, column indexes or names), or null. */
	private PreparedStatement prepare(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability,
			Object keys) throws SQLException {
		ensureOpen();
		return register(new PreparedStatementImpl(this, sql, resultSetType, resultSetConcurrency,
				resultSetHoldability, keys));
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareCall(sql, resultSetType, resultSetConcurrency, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		ensureOpen();
		return register(new CallableStatementImpl(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	/** The stored procedure of that name; the files keep none. */
	protected ProcedureInfo getProcedure(String catalog, String schema, String name) throws SQLException {
		throw com.dorlafen.global.SqlErrors.create("Procedure " + name + " doesn't exist.", 0x42001);
	}

	/** Forgets a statement that was closed. */
	protected void unregisterStatement(StatementImpl statement) {
		children.removeElement(statement);
	}

	/** The charset the connection's files are read and written in; null for the default. */
	public String getCharset() {
		return settings.charsetName;
	}

	/** The statement parsed from the SQL text: one given back for reuse, else a new parse. */
	protected CachedQuery getCachedQuery(String sql, boolean escapeProcessing) throws SQLException {
		synchronized (queryCache) {
			CachedQuery query = (CachedQuery) queryCache.remove(sql);
			if (query != null)
				return query;
		}
		return parseQuery(sql, escapeProcessing);
	}

	/** Gives a parsed statement back after its run; a poolable one is kept for the next of its text. */
	protected void releaseResult(CachedQuery query, boolean poolable) {
		if (poolable && query != null) {
			synchronized (queryCache) {
				queryCache.put(query.sql, query);
			}
		}
	}

	/**
	 * Parses the SQL text into a statement the connection can run. The parser of this release (SelectParser) has
	 * empty grammar tables and is not built, so every text stops here.
	 */
	protected CachedQuery parseQuery(String sql, boolean escapeProcessing) throws SQLException {
		throw unparsed(sql);
	}

	/** Runs the parsed statement once for the statement; an update count or a result set (none is ever parsed). */
	protected Object executeSingle(StatementImpl statement, int kind, CachedQuery query, ResultHolder keys)
			throws SQLException {
		throw unparsed(query.sql);
	}

	/** Runs the parsed statement once per parameter set, appending each run's result to the list (none is ever parsed). */
	protected void runBatch(ObjectArrayList results, StatementImpl statement, int kind, CachedQuery query,
			ResultHolder keys) throws SQLException {
		throw unparsed(query.sql);
	}

	static SQLException unparsed(String sql) {
		return SqlErrors.create("Syntax Error: the SQL grammar tables of this driver release are empty, so \"" + sql
				+ "\" can't be parsed.", 270336);
	}

	/** The driver type of the connection, its row in DriverRegistry's type table. */
	public int getVersionIndex() {
		return settings.dbType;
	}

	protected abstract String getProductName();

	/** The extensions of the files that hold tables; null for every file. */
	protected abstract String[] getSchemaFilter();

	/**
	 * The file of a name, with the first of the extensions, in a directory: the catalog's where none is given (a
	 * sequence's file, beside the tables).
	 */
	protected static ArchiveNode collectMetaChildren(BaseConnection con, ArchiveNode directory, QualifiedName name,
			String[] extensions, boolean strict) throws SQLException {
		return (directory != null ? directory : con.getCatalogNode()).resolveChild(name.getName(), extensions[0]);
	}

	/** Appends to the list the names of the tables of one file that match the pattern and types. */
	protected abstract void collectMetaChildren(ObjectArrayList list, ArchiveNode file, String tableName,
			String[] tableType) throws SQLException;

	/** The rows of DatabaseMetaData.getTypeInfo. */
	protected abstract ObjectArrayList getTypeInfo() throws SQLException;

	/** The rows of DatabaseMetaData.getColumns, read from the tables that match: one per column that matches. */
	protected ObjectArrayList getColumns(String catalog, String schema, String tableName, String columnName)
			throws SQLException {
		return readTables(tableName, columnName, 31);
	}

	/**
	 * The rows of DatabaseMetaData.getIndexInfo, read from the table's indexes: one per key of each index. An
	 * index keeps no mark of being unique, so each is listed as not unique, and none where only unique ones are asked.
	 */
	protected ObjectArrayList getIndexInfo(String catalog, String schema, String tableName, boolean unique,
			boolean approximate) throws SQLException {
		return unique ? new ObjectArrayList(0) : readTables(tableName, null, 13);
	}

	/** The rows of getColumns (31) or getIndexInfo (13) of the tables of the catalog's files that match, each opened to read and initialised. */
	private ObjectArrayList readTables(String tableName, String columnName, int kind) throws SQLException {
		ObjectArrayList rows = new ObjectArrayList();
		ArchiveNode[] files = getDatabaseFiles();
		for (int f = 0; f < files.length; f++) {
			ArchiveNode file = files[f];
			ObjectArrayList names = new ObjectArrayList();
			collectMetaChildren(names, file, tableName, null);
			for (int t = 0; t < names.size(); t++) {
				String name = (String) names.get(t);
				AbstractTable table = openTableHandle(file, new QualifiedName(name), 1);
				if (table == null)
					continue;
				try {
					table.initialize(1, settings);
					if (kind == 31)
						appendColumns(rows, table, name, columnName);
					else
						appendIndexKeys(rows, table, name);
				} finally {
					table.acquireRange(1, -1);
				}
			}
		}
		return rows;
	}

	private void appendColumns(ObjectArrayList rows, AbstractTable table, String name, String columnName)
			throws SQLException {
		for (int i = 0; i < table.getColumnCount(); i++) {
			com.dorlafen.sql.Column column = table.getColumnByIndex(null, i);
			// A hidden column is neither named nor numbered among the table's.
			if (column == null || (columnName != null && !matchesPattern(column.asString(), columnName)))
				continue;
			Object[] row = new Object[18];
			row[2] = name;
			row[3] = column.asString();
			row[4] = Short.valueOf((short) column.size());
			row[5] = com.dorlafen.sql.Column.toTypeName(column.size());
			row[6] = Integer.valueOf(column.getPrecision());
			row[8] = Short.valueOf((short) column.getDecimalDigits());
			row[9] = Short.valueOf((short) 10);
			row[10] = Short.valueOf((short) column.getNullable());
			row[13] = row[4];
			row[16] = Integer.valueOf(i + 1);
			row[17] = column.getNullable() == DatabaseMetaData.columnNoNulls ? "NO" : "YES";
			rows.append(row);
		}
	}

	private static void appendIndexKeys(ObjectArrayList rows, AbstractTable table, String name) throws SQLException {
		for (int i = 0; i < table.getIndexCount(); i++) {
			IndexNode index = table.getIndex(i);
			for (int k = 0; index != null && k < index.getColumnCount(); k++) {
				Object[] row = new Object[13];
				row[2] = name;
				row[3] = Boolean.TRUE;
				row[5] = index.getSourceName();
				row[6] = Short.valueOf(DatabaseMetaData.tableIndexOther);
				row[7] = Short.valueOf((short) (k + 1));
				row[8] = index.getColumnName(k);
				row[9] = "A";
				rows.append(row);
			}
		}
	}

	/** The rows of DatabaseMetaData.getBestRowIdentifier: none, a file's tables declare no key that names a row. */
	protected ObjectArrayList getBestRowIdentifier(String catalog, String schema, String tableName, int scope,
			boolean nullable) throws SQLException {
		return new ObjectArrayList(0);
	}

	/** The rows of DatabaseMetaData.getVersionColumns: none, a file database changes no column on its own. */
	protected ObjectArrayList getVersionColumns(String catalog, String schema, String tableName)
			throws SQLException {
		return new ObjectArrayList(0);
	}

	/** Opens the file that holds a database's tables in the mode given, as a session of its own. */
	protected abstract BaseOpenFile openDatabaseFile(ArchiveNode file, int mode) throws SQLException;

	/** Opens a table of a database file in the mode given. */
	protected abstract AbstractTable openTableHandle(ArchiveNode file, QualifiedName table, int mode)
			throws SQLException;

	/** Opens a table as a statement's cursor, in the statement's transaction context. */
	protected abstract BaseTable openCursorFor(LockManager context, ArchiveNode file, QualifiedName table, int mode,
			int order, boolean writable) throws SQLException;

	/**
	 * A statement's cursor over a table opened for it, in the statement's transaction context (openCursorFor). Its
	 * statements come from the SQL parser, whose grammar tables are empty in this release, so none is opened.
	 */
	protected BaseTable openAsyncTable(LockManager context, AbstractTable table, QualifiedName name, int mode,
			int order, boolean writable) throws SQLException {
		throw unparsed(String.valueOf(name));
	}

	/** Told that a session variable has changed. */
	protected abstract void onVariableChanged(TypedValue variable) throws SQLException;

	/** CREATE TABLE: creates the table of the elements given; its rows, where given, are inserted. */
	protected abstract int updateWithResults(boolean ifNotExists, QualifiedName table, ObjectArrayList elements,
			ObjectArrayList[] rows) throws SQLException;

	/** Creates a table from the contents of a stream. */
	protected abstract int createTableFromStream(boolean ifNotExists, QualifiedName table, InputStream in)
			throws SQLException;

	/** ALTER TABLE on the table's columns. */
	protected abstract int alterTableColumns(boolean ifExists, QualifiedName table, String method, boolean add,
			ColumnDef[] columns) throws SQLException;

	protected abstract int updateRows(boolean ifExists, QualifiedName table, String where, ObjectArrayList values)
			throws SQLException;

	protected abstract int deleteRows(QualifiedName table, ObjectArrayList rows) throws SQLException;

	/** DROP TABLE. */
	protected abstract int dropTable(boolean ifExists, QualifiedName table) throws SQLException;

	/** ALTER TABLE by the clauses given, keyed by their kind. */
	protected abstract int executeCatalogUpdate(boolean ifExists, QualifiedName table, IntKeyHashMap clauses)
			throws SQLException;

	/** CREATE DATABASE: creates the file. */
	protected abstract void rejectCreateDatabase(ArchiveNode file) throws SQLException;

	/** Told of a database file's session, whose document a subclass may drop to read it afresh. */
	protected abstract void onFileOpened(BaseOpenFile session);

	/** TRUNCATE TABLE. */
	protected abstract long getRowCount(boolean ifExists, QualifiedName table) throws SQLException;

	/** PACK TABLE. */
	protected abstract long getFileSize(boolean ifExists, QualifiedName table) throws SQLException;

	/** Points a session's database file from one file to another that it is moved to. */
	protected abstract void unsupportedOperation(int operation, BaseOpenFile session, ArchiveNode from,
			ArchiveNode to) throws SQLException;

	private Driver getDriver() throws SQLException {
		return DriverManager.getDriver(settings.url);
	}

	/** The name of the driver the connection was opened through. */
	public String getDriverVersionString() throws SQLException {
		return getDriver().getClass().getName();
	}

	/** The major version of the driver. */
	public int getMaxPrecision() {
		try {
			return getDriver().getMajorVersion();
		} catch (SQLException e) {
			return 0;
		}
	}

	/** The minor version of the driver. */
	public int getMaxScale() {
		try {
			return getDriver().getMinorVersion();
		} catch (SQLException e) {
			return 0;
		}
	}

	/** The major version of the database: its files carry none, so the driver's. */
	public int getMinPrecision() {
		return getMaxPrecision();
	}

	/** The minor version of the database: the driver's. */
	public int getMinScale() {
		return getMaxScale();
	}

	/** Whether the name matches a DatabaseMetaData search pattern (% and _, escaped by \); null matches all. */
	protected boolean matchesPattern(String name, String pattern) throws SQLException {
		if (pattern == null || "%".equals(pattern))
			return true;
		return ExpressionFactory.createOperation(1072, name, pattern, Character.valueOf('\\'), null).evaluate(96,
				null) == Boolean.TRUE;
	}

	/** The database the connection's URL names, which it checks as it opens (initialize). */
	protected ArchiveNode getResource() throws SQLException {
		return getCatalogNode();
	}

	/**
	 * Checks the database the URL names before a table of it is opened: a single file must carry one of the
	 * extensions its tables are kept in, a directory must be there.
	 */
	protected void initialize(ArchiveNode database, ConnectionSettings settings, String[] extensions)
			throws SQLException {
		if (database.isRegularFile()) {
			if (extensions != null
					&& com.dorlafen.global.ArrayUtil.indexOfStringIgnoreCase(extensions, database.getExtension()) < 0)
				throw SqlErrors.create(settings.databasePath + " isn't a database file with a correct suffix!", 188416);
		} else if (!database.isWritable()) {
			throw SqlErrors.create(settings.databasePath + " doesn't exist or can't be accessed.", 188416);
		}
	}

	/** The directory the connection's URL names. */
	protected ArchiveNode getCatalogNode() throws SQLException {
		return StorageFactory.openByName(settings.databasePath, null, settings);
	}

	private ColumnSpec formatOptions;

	/** The formats the connection's tables read the text of their typed columns in, from its properties. */
	public ColumnSpec getExtensionRegistry() {
		if (formatOptions == null) {
			ColumnSpec options = new ColumnSpec();
			if (settings.properties != null)
				options.loadProperties(settings.properties);
			formatOptions = options;
		}
		return formatOptions;
	}

	/** The flags the connection's tables are opened with, held in the page size setting (0x1000 keeps a row cache). */
	protected int getFlags() {
		return settings.pageSize;
	}

	/**
	 * The file a table name stands for in the catalog. A name with a schema (or catalog) names its
	 * database file, a name without one is looked for as a file of its own: the name as it is where it
	 * has a dot and is there, else with each of the database's extensions, the last first, and the
	 * first extension's where none is there. Where the catalog is a single file, it is the only
	 * database; strict refuses a name it can't place.
	 */
	protected ArchiveNode resolveFile(QualifiedName table, boolean strict) throws SQLException {
		String database = table.getSchema();
		if (database == null || QualifiedName.isCurrentCatalog(database))
			database = table.getCatalog();
		if (database != null && QualifiedName.isCurrentCatalog(database))
			database = null;
		ArchiveNode root = getCatalogNode();
		if (root.isRegularFile()) {
			if (database == null)
				return root;
			if (strict)
				throw SqlErrors.create("Please assign the operating table name directly", 249856);
			throw SqlErrors.create("database " + database + " can not belong to " + root, 249856);
		}
		String name = database == null ? table.getName() : database;
		if (name.indexOf('.') > 0) {
			ArchiveNode file = root.getChild(name);
			if (file.isRegularFile())
				return file;
		}
		String[] extensions = getSchemaFilter();
		if (extensions == null || extensions.length == 0)
			return root.getChild(name);
		for (int i = extensions.length - 1; i >= 0; i--) {
			ArchiveNode file = root.resolveChild(name, extensions[i]);
			if (file.isRegularFile())
				return file;
		}
		if (database == null && strict)
			throw SqlErrors.create("Please use \"databasename\".\"tablename\" to assign the operating table", 249856);
		return root.resolveChild(name, extensions[0]);
	}

	private boolean isSchemaFile(String name) {
		String[] extensions = getSchemaFilter();
		if (extensions == null)
			return true;
		int dot = name.lastIndexOf('.');
		String extension = dot < 0 ? "" : name.substring(dot + 1);
		for (int i = 0; i < extensions.length; i++) {
			if (extensions[i].equalsIgnoreCase(extension))
				return true;
		}
		return false;
	}

	/**
	 * The files that hold the database's tables: the catalog itself where it is a single file (the only database,
	 * as resolveFile takes it), else its files with the database's extensions.
	 */
	private ArchiveNode[] getDatabaseFiles() throws SQLException {
		ArchiveNode directory = getCatalogNode();
		if (directory.isRegularFile())
			return new ArchiveNode[] { directory };
		String[] children = directory.listChildren();
		ObjectArrayList files = new ObjectArrayList();
		for (int i = 0; children != null && i < children.length; i++) {
			if (isSchemaFile(children[i]) && directory.getChild(children[i]).isRegularFile())
				files.append(directory.getChild(children[i]));
		}
		ArchiveNode[] result = new ArchiveNode[files.size()];
		files.fillArray(result);
		return result;
	}

	/** One row per table of the catalog's files that matches the pattern and types. */
	public ObjectArrayList getTables(String catalog, String schema, String tableName, String[] types)
			throws SQLException {
		ObjectArrayList names = new ObjectArrayList();
		ArchiveNode[] files = getDatabaseFiles();
		for (int i = 0; i < files.length; i++)
			collectMetaChildren(names, files[i], tableName, types);
		int width = ResultColumn.createMetaColumns(21, settings, null).length;
		ObjectArrayList rows = new ObjectArrayList();
		for (int i = 0; i < names.size(); i++) {
			Object[] row = new Object[width];
			row[2] = names.get(i);
			row[3] = "TABLE";
			rows.append(row);
		}
		return rows;
	}

	/** The database has no schemas. */
	public ObjectArrayList getSchemas(String catalog, String schemaPattern) throws SQLException {
		return new ObjectArrayList();
	}

	/** Its tables stand in no catalog either. */
	public ObjectArrayList getCatalogs() throws SQLException {
		return new ObjectArrayList();
	}

	/** Its files hold tables only. */
	public ObjectArrayList getTableTypes() throws SQLException {
		ObjectArrayList rows = new ObjectArrayList();
		rows.append(new Object[] { "TABLE" });
		return rows;
	}

	/** Files keep no stored procedures. */
	public ObjectArrayList getProcedures(String catalog, String schema, String procedureName) throws SQLException {
		return new ObjectArrayList();
	}

	public ObjectArrayList getProcedureColumns(String catalog, String schema, String procedureName, String columnName)
			throws SQLException {
		return new ObjectArrayList();
	}

	/** Files keep no user-defined functions. */
	public ObjectArrayList getFunctions(String catalog, String schema, String functionName) throws SQLException {
		return new ObjectArrayList();
	}

	public ObjectArrayList getFunctionColumns(String catalog, String schema, String functionName, String columnName)
			throws SQLException {
		return new ObjectArrayList();
	}

	/** Files keep no user-defined types. */
	public ObjectArrayList getUDTs(String catalog, String schema, String typeName, int[] types) throws SQLException {
		return new ObjectArrayList();
	}

	/** Files grant no privileges: access is the file system's. */
	public ObjectArrayList getTablePrivileges(String catalog, String schema, String tableName) throws SQLException {
		return new ObjectArrayList();
	}

	public ObjectArrayList getColumnPrivileges(String catalog, String schema, String tableName, String columnName)
			throws SQLException {
		return new ObjectArrayList();
	}

	/** Files declare no keys. */
	public ObjectArrayList getPrimaryKeys(String catalog, String schema, String tableName) throws SQLException {
		return new ObjectArrayList();
	}

	public ObjectArrayList getImportedKeys(String catalog, String schema, String tableName) throws SQLException {
		return new ObjectArrayList();
	}

	public ObjectArrayList getExportedKeys(String catalog, String schema, String tableName) throws SQLException {
		return new ObjectArrayList();
	}

	public ObjectArrayList getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return new ObjectArrayList();
	}

	/** No hidden columns are listed. */
	public ObjectArrayList getPseudoColumns(String catalog, String schema, String tableName, String columnName)
			throws SQLException {
		return new ObjectArrayList();
	}
}
