package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.global.AlterTableClause;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.SqlTypeNames;
import com.valsalia.sql.common.TableName;

import java.io.File;
import java.io.InputStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Base of the connections to a folder of data files. The tables, their columns and indexes come
 * from the files through getMetaData(); SQL statements need the SQL parser, which this release
 * doesn't hold.
 */
public abstract class BaseConnection implements Connection {
	/** Event of a connection that has just been opened. */
	public static final int OPENED = 200;

	private final ConnectionInfo info;
	protected final Properties properties;
	protected final ConnectionContext context;
	protected DatabaseMetaData metaData;
	private final Session session = new Session(this);
	private boolean closed;
	private boolean autoCommit = true;
	private boolean readOnly;
	private String catalog;
	private String schema;
	private int isolation = TRANSACTION_NONE;
	private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	private int networkTimeout;
	private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
	private final Properties clientInfo = new Properties();

	protected BaseConnection(ConnectionInfo info, Properties properties, ConnectionContext context) throws SQLException {
		this.info = info;
		this.properties = properties;
		this.context = context;
		info.rootDirectory = new StorageFile(new File(info.path == null ? "." : info.path).getAbsoluteFile());
	}

	/**
	 * Reads the defaults stored for the connection's folder into result (result[0]: the data
	 * file extension). This release stores none, so result stays as it is.
	 */
	protected void readConnectionDefaults(ConnectionInfo info, Object[] result) throws SQLException {
	}

	/**
	 * Tells the connection of an event. When it has just been opened (OPENED) it reads its table
	 * list once, so the folder's catalog is loaded while the connection opens.
	 */
	public void doTransaction(int event, Connection source) throws SQLException {
		if (event == OPENED && source == this)
			getTables(null, null, null, null, getCollation());
	}

	protected ConnectionInfo getConnectionInfo() {
		return info;
	}

	/** The collation that orders names in metadata; null orders without regard to case. */
	protected String getCollation() {
		return properties == null ? null : properties.getProperty("collation");
	}

	/** The table type the connection opens tables with. */
	protected int getOptionFlags() {
		return 0;
	}

	/** The name the driver reports in metadata. */
	protected abstract String getDriverName();

	// ---- metadata of the files, as rows of DatabaseMetaData result sets ----

	protected abstract ObjectList getTables(String catalog, String schemaPattern, String tableNamePattern,
			String[] types, String collation) throws SQLException;

	protected abstract ObjectList getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException;

	protected abstract ObjectList getPrimaryKeys(String catalog, String schema, String table,
			String columnNamePattern) throws SQLException;

	protected abstract ObjectList getTypeInfo() throws SQLException;

	protected abstract ObjectList getIndexInfo(String catalog, String schema, String table, boolean unique,
			boolean approximate) throws SQLException;

	protected abstract ObjectList getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
			throws SQLException;

	protected abstract ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope,
			boolean nullable) throws SQLException;

	protected abstract ObjectList getExportedKeys(String catalog, String schema, String table) throws SQLException;

	/** The primary key columns of a table, as getPrimaryKeys rows. */
	protected abstract ObjectList getTableNames(String catalog, String schema, String table) throws SQLException;

	protected abstract ObjectList getProcedureColumns(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException;

	protected abstract ObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException;

	protected abstract ObjectList getSuperTypes(String catalog, String schema, String table, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException;

	protected abstract ObjectList getVersionColumns(String catalog, String schema, String table, int[] types)
			throws SQLException;

	// ---- the statements' work on tables, which the SQL parser would call ----

	protected abstract int alterTable(TableName table, AlterTableClause alterTable) throws SQLException;

	protected abstract StorageFile findTable(TableName tableName) throws SQLException;

	protected abstract TableCursor openTableCursor(Session session, StorageFile f, TableName table, int dataset,
			int datasetKind, boolean closeable) throws SQLException;

	protected abstract RecordSet newRecordSet(Sheet sheet, String table, int dataset, int datasetKind,
			boolean closeable) throws SQLException;

	protected abstract int applyRowChanges(boolean willUpdateSchema, TableName tableName, ObjectList resultSetColumns,
			ObjectList[] rows) throws SQLException;

	protected abstract int loadFromStream(boolean willUpdateSchema, TableName tableName, InputStream in)
			throws SQLException;

	protected abstract int deleteRows(boolean willUpdateSchema, TableName tableName) throws SQLException;

	protected abstract int updateRecords(boolean willUpdateSchema, TableName tableName) throws SQLException;

	protected abstract int rebuildIndex(boolean willUpdateSchema, TableName tableName, String indexName,
			boolean duplicateEntryAllowed, IndexDefinition[] indexColumns) throws SQLException;

	protected abstract int insertRecords(boolean willUpdateSchema, TableName tableName, String tableBase,
			ObjectList resultSetColumns) throws SQLException;

	protected abstract int reindexFile(TableName tableName, ObjectList rowDelta) throws SQLException;

	protected abstract int deleteRecords(boolean willUpdateSchema, TableName tableName) throws SQLException;

	// ---- helpers of the metadata ----

	/** Upper-cases nothing: names are kept as given; an empty name means none. */
	protected String normalizeName(String name) {
		return name == null || name.length() == 0 ? null : name;
	}

	/** The folder of a catalog (a folder path, null for the connection's) and schema (a sub-folder). */
	protected StorageFile getDirectory(String catalog, String schema) throws SQLException {
		StorageFile dir = catalog == null ? info.rootDirectory : new StorageFile(catalog);
		if (schema != null) {
			String[] parts = schema.split("/");
			for (int i = 0; i < parts.length; i++)
				dir = childIgnoringCase(dir, parts[i]);
		}
		return dir;
	}

	/** The entry of dir whose name equals name without regard to case; schema names are upper-case. */
	private static StorageFile childIgnoringCase(StorageFile dir, String name) {
		String[] names = dir.list();
		if (names != null)
			for (int i = 0; i < names.length; i++)
				if (names[i].equalsIgnoreCase(name))
					return dir.getChild(names[i]);
		return dir.getChild(name);
	}

	protected static String[] listFileNames(StorageFile dir) {
		return dir.isDirectory() ? dir.list() : dir.getParent().list();
	}

	protected static String[] listDirectoryNames(StorageFile dir) {
		return dir.list();
	}

	/**
	 * Whether name matches an SQL LIKE pattern (% any run, _ any one char, \ escapes) without
	 * regard to case; a null pattern matches every name.
	 */
	protected static boolean matchesPattern(String name, String pattern) {
		if (pattern == null)
			return true;
		return like(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
	}

	private static boolean like(String s, int i, String p, int j) {
		while (j < p.length()) {
			char c = p.charAt(j);
			if (c == '%') {
				for (int k = i; k <= s.length(); k++)
					if (like(s, k, p, j + 1))
						return true;
				return false;
			}
			if (c == '\\' && j + 1 < p.length())
				c = p.charAt(++j);
			else if (c == '_') {
				if (i >= s.length())
					return false;
				i++;
				j++;
				continue;
			}
			if (i >= s.length() || s.charAt(i) != c)
				return false;
			i++;
			j++;
		}
		return i == s.length();
	}

	/** The file of a table: its qualifier is a sub-folder of root. */
	protected static StorageFile resolveTableFile(BaseConnection connection, StorageFile root, TableName tableName,
			String extension, boolean mayNotExist) throws SQLException {
		StorageFile dir = root;
		if (tableName.getQualifier() != null) {
			String[] parts = tableName.getQualifier().split("/");
			for (int i = 0; i < parts.length; i++)
				dir = childIgnoringCase(dir, parts[i]);
		}
		return dir.getTableFile(tableName.getName(), extension);
	}

	/** Rows of the tables defined without a file of their own; this release defines none. */
	protected void addVirtualTableRows(int kind, ObjectList rows, String catalog, String schema, String table,
			String columnNamePattern) throws SQLException {
	}

	/** The _rowid_ pseudo column of a table as a getBestRowIdentifier row. */
	protected Object[] getPseudoRowIdentifier(String catalog, String schema, String table) throws SQLException {
		return new Object[] { Short.valueOf((short) DatabaseMetaData.bestRowTemporary), "_rowid_",
				Integer.valueOf(Types.INTEGER), "INTEGER", Integer.valueOf(10), null, Short.valueOf((short) 0),
				Short.valueOf((short) DatabaseMetaData.bestRowPseudo) };
	}

	/** Opens a table by name for the connection's own work. */
	protected RecordSet openRecordSet(int dataset, TableName tableName, int datasetKind, int flags, boolean closeable)
			throws SQLException {
		return openTableCursor(session, findTable(tableName), tableName, dataset, datasetKind, closeable);
	}

	/** The context in which a table file is opened for a session. */
	public static FileSheet createTableContext(Session session, String fileName, TableName table, int type,
			ConnectionInfo info) throws SQLException {
		return new FileSheet(session, fileName, table, type, info);
	}

	/**
	 * Adds the rows of one table file: kind 1 its columns (getColumns rows), 2 its primary key
	 * (getPrimaryKeys rows).
	 */
	protected static void addTableInfoRows(int kind, ObjectList rows, BaseConnection connection, StorageFile file,
			String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		if (kind == 2) {
			ObjectList keys = buildTableInfoRows(4, true, connection, file, catalog, schema, table);
			for (int i = 0; i < keys.size(); i++) {
				Object[] row = (Object[]) keys.get(i);
				if (matchesPattern((String) row[3], columnNamePattern)) {
					row[0] = catalog;
					row[1] = schema;
					row[2] = table;
					rows.add(row);
				}
			}
			return;
		}
		TableCursor cursor = connection.openTableCursor(connection.session, file, new TableName(schema, table), 1,
				1, false);
		try {
			AbstractTable state = ((FileTable) cursor).stateHolder.getState();
			SelectContext select = new SelectContext(table);
			for (int i = 0; i < state.getColumnCount(); i++) {
				ColumnMeta column = state.getColumnReader(select, i, connection.getConnectionInfo().charSet);
				if (matchesPattern(column.getName(), columnNamePattern))
					rows.add(columnRow(catalog, schema, table, column, i + 1));
			}
		} finally {
			ResourceUtil.release(cursor, -1);
		}
	}

	private static Object[] columnRow(String catalog, String schema, String table, ColumnMeta column, int position) {
		int type = column.getSqlType();
		boolean numeric = type == Types.DECIMAL || type == Types.NUMERIC || type == Types.INTEGER
				|| type == Types.BIGINT || type == Types.REAL || type == Types.DOUBLE;
		Object[] row = new Object[24];
		row[0] = catalog;
		row[1] = schema;
		row[2] = table;
		row[3] = column.getName();
		row[4] = Integer.valueOf(type);
		row[5] = SqlTypeNames.getName(type, true);
		row[6] = Integer.valueOf(column.getPrecision());
		row[7] = Integer.valueOf(column.getByteLength());
		row[8] = numeric ? Integer.valueOf(column.getScale()) : null;
		row[9] = numeric ? Integer.valueOf(10) : null;
		row[10] = Integer.valueOf(DatabaseMetaData.columnNullable);
		row[11] = null;
		row[12] = null;
		row[13] = null;
		row[14] = null;
		row[15] = numeric ? null : Integer.valueOf(column.getByteLength());
		row[16] = Integer.valueOf(position);
		row[17] = "YES";
		row[22] = "NO";
		row[23] = "NO";
		return row;
	}

	/**
	 * The index rows of one table file from its index files: type 3 getIndexInfo rows, 4
	 * getPrimaryKeys rows; with onlyGetKeys, only unique and primary keys.
	 */
	protected static ObjectList buildTableInfoRows(int type, boolean onlyGetKeys, BaseConnection connection,
			StorageFile file, String catalog, String schema, String table) throws SQLException {
		if (!file.isFile())
			return new ObjectList(0);
		TableCursor cursor = connection.openTableCursor(connection.session, file, new TableName(schema, table), 1, 1,
				true);
		try {
			AbstractIndexTable indexes = ((FileTable) cursor).stateHolder.getState().indexTable;
			return indexes == null ? new ObjectList(0) : indexes.buildIndexInfo(type, onlyGetKeys);
		} finally {
			ResourceUtil.release(cursor, -1);
		}
	}

	// ---- java.sql.Connection ----

	protected final void checkOpen() throws SQLException {
		if (closed)
			throw SQLState.SQLException("The connection is closed.", 32771);
	}

	private SQLException noParser() {
		return new SQLFeatureNotSupportedException("SQL statements need the SQL parser, which this release doesn't hold",
				"0A000", 40960);
	}

	public Statement createStatement() throws SQLException {
		checkOpen();
		throw noParser();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkOpen();
		throw noParser();
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		checkOpen();
		throw noParser();
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		checkOpen();
		return sql;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkOpen();
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() throws SQLException {
		checkOpen();
		return autoCommit;
	}

	/** Nothing is pending: without statements, no change is made through the connection. */
	public void commit() throws SQLException {
		checkOpen();
	}

	public void rollback() throws SQLException {
		checkOpen();
	}

	public void close() throws SQLException {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return metaData;
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		checkOpen();
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() throws SQLException {
		checkOpen();
		return readOnly || info.accessMode == 0;
	}

	/** The catalog is a folder path; null is the connection's folder. */
	public void setCatalog(String catalog) throws SQLException {
		checkOpen();
		this.catalog = catalog;
	}

	public String getCatalog() throws SQLException {
		checkOpen();
		return catalog;
	}

	public void setTransactionIsolation(int level) throws SQLException {
		checkOpen();
		isolation = level;
	}

	public int getTransactionIsolation() throws SQLException {
		checkOpen();
		return isolation;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return null;
	}

	public void clearWarnings() throws SQLException {
		checkOpen();
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		checkOpen();
		return typeMap;
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		checkOpen();
		typeMap = map;
	}

	public void setHoldability(int holdability) throws SQLException {
		checkOpen();
		this.holdability = holdability;
	}

	public int getHoldability() throws SQLException {
		checkOpen();
		return holdability;
	}

	public Savepoint setSavepoint() throws SQLException {
		checkOpen();
		throw new SQLFeatureNotSupportedException("Savepoints aren't supported");
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return setSavepoint();
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		setSavepoint();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		setSavepoint();
	}

	public Clob createClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createClob");
	}

	public Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createBlob");
	}

	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createNClob");
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException("createSQLXML");
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException("createArrayOf");
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException("createStruct");
	}

	/** Valid while open and its folder is there. */
	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0)
			throw SQLState.SQLException("A negative timeout", 32768);
		return !closed && info.rootDirectory.isDirectory();
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		if (value == null)
			clientInfo.remove(name);
		else
			clientInfo.setProperty(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		clientInfo.clear();
		clientInfo.putAll(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return clientInfo.getProperty(name);
	}

	public Properties getClientInfo() throws SQLException {
		return (Properties) clientInfo.clone();
	}

	/** The schema is a sub-folder; null is the connection's folder. */
	public void setSchema(String schema) throws SQLException {
		checkOpen();
		this.schema = schema;
	}

	public String getSchema() throws SQLException {
		checkOpen();
		return schema;
	}

	public void abort(Executor executor) throws SQLException {
		if (executor == null)
			throw SQLState.SQLException("abort needs an executor", 32768);
		closed = true;
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		checkOpen();
		networkTimeout = milliseconds;
	}

	public int getNetworkTimeout() throws SQLException {
		checkOpen();
		return networkTimeout;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 32768);
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
