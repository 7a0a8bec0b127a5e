package com.valsalia.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.io.ArchiveNode;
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

	/** The statements open on the connection. */
	private final ObjectArrayList statements = new ObjectArrayList();

	/** Parsed statements given back for reuse, by their SQL text. */
	private final ObjectHashMap queryCache = new ObjectHashMap();

	protected BaseConnection(ConnectionSettings settings, MessageListener listener) {
		super(settings, listener);
		this.settings = settings;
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
		StatementImpl statement = new StatementImpl(this, resultSetType, resultSetConcurrency, resultSetHoldability);
		synchronized (statements) {
			statements.append(statement);
		}
		return statement;
	}

	/** Forgets a statement that was closed. */
	protected void unregisterStatement(StatementImpl statement) {
		synchronized (statements) {
			for (int i = 0; i < statements.size(); i++) {
				if (statements.get3(i) == statement) {
					statements.removeAndGet(i);
					break;
				}
			}
		}
	}

	/** The charset the connection's files are read and written in; null for the default. */
	public String getCharset() {
		return settings.charsetName;
	}

	/** The calendar dates and times are read in when a statement gives none. */
	public Calendar getCalendar() {
		return Calendar.getInstance();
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

	/** Parses the SQL text into a statement the connection can run. */
	protected abstract CachedQuery parseQuery(String sql, boolean escapeProcessing) throws SQLException;

	/** Runs the parsed statement once for the statement; an update count or a result set. */
	protected abstract Object executeSingle(StatementImpl statement, int kind, CachedQuery query, ResultHolder keys)
			throws SQLException;

	/** Runs the parsed statement once per parameter set, appending each run's result to the list. */
	protected abstract void runBatch(ObjectArrayList results, StatementImpl statement, int kind, CachedQuery query,
			ResultHolder keys) throws SQLException;

	/** The driver type of the connection, its row in DriverRegistry's type table. */
	public int getVersionIndex() {
		return settings.dbType;
	}

	protected abstract String getProductName();

	/** The extensions of the files that hold tables; null for every file. */
	protected abstract String[] getSchemaFilter();

	/** Appends to the list the names of the tables of one file that match the pattern and types. */
	protected abstract void collectMetaChildren(ObjectArrayList list, ArchiveNode file, String tableName,
			String[] tableType) throws SQLException;

	/** The rows of DatabaseMetaData.getTypeInfo. */
	protected abstract ObjectArrayList getTypeInfo() throws SQLException;

	/** The rows of DatabaseMetaData.getColumns, read from the tables that match. */
	protected abstract ObjectArrayList getColumns(String catalog, String schema, String tableName, String columnName)
			throws SQLException;

	/** The rows of DatabaseMetaData.getIndexInfo, read from the table's indexes. */
	protected abstract ObjectArrayList getIndexInfo(String catalog, String schema, String tableName, boolean unique,
			boolean approximate) throws SQLException;

	/** The rows of DatabaseMetaData.getBestRowIdentifier. */
	protected abstract ObjectArrayList getBestRowIdentifier(String catalog, String schema, String tableName, int scope,
			boolean nullable) throws SQLException;

	/** The rows of DatabaseMetaData.getVersionColumns. */
	protected abstract ObjectArrayList getVersionColumns(String catalog, String schema, String tableName)
			throws SQLException;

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

	/** The directory the connection's URL names. */
	protected ArchiveNode getCatalogNode() throws SQLException {
		return StorageFactory.openByName(settings.databasePath, null, settings);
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

	/** One row per table of the catalog's files that matches the pattern and types. */
	public ObjectArrayList getTables(String catalog, String schema, String tableName, String[] types)
			throws SQLException {
		ObjectArrayList names = new ObjectArrayList();
		ArchiveNode directory = getCatalogNode();
		String[] children = directory.listChildren();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (isSchemaFile(children[i])) {
					ArchiveNode file = directory.getChild(children[i]);
					if (file.isRegularFile())
						collectMetaChildren(names, file, tableName, types);
				}
			}
		}
		int width = ResultColumn.createMetaColumns(21, settings, null).length;
		ObjectArrayList rows = new ObjectArrayList();
		for (int i = 0; i < names.size(); i++) {
			Object[] row = new Object[width];
			row[2] = names.get3(i);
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
