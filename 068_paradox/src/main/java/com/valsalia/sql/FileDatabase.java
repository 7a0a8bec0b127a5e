package com.valsalia.sql;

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

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.TableContext;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectVector;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ColumnResolver;
import com.valsalia.sql.common.ConnectionId;
import com.valsalia.sql.common.TypeNames;

/**
 * A connection to a folder of table files. What needs no SQL is here: the folder, its tables and
 * their columns and indexes as DatabaseMetaData gives them (FileDatabaseMetaData), and the
 * connection's settings. SQL statements need the SQL parser, whose tables this release holds
 * empty, so creating a statement fails. The driver's database class gives the hooks: how table
 * files are found, opened, created and changed, and its rows of metadata.
 */
public abstract class FileDatabase implements Connection {
	/** Event of a connection that has just been opened. */
	public static final int OPENED = 200;
	/** Access mode that tables are opened in to be read only. */
	protected static final int READ_ONLY = 6;

	private final TableContext context;
	protected final Properties info;
	private final ConnectionId connectionId;
	protected RecordBuffer recordBuffer;
	private DbFile directory;
	private boolean closed;
	private boolean autoCommit = true;
	private boolean readOnly;
	private String catalog;
	private String schema;
	private int isolation = TRANSACTION_READ_UNCOMMITTED;
	private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
	private int networkTimeout;
	private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
	private final Properties clientInfo = new Properties();

	protected FileDatabase(TableContext context, Properties info, ConnectionId connectionId) {
		this.context = context;
		this.info = info == null ? new Properties() : info;
		this.connectionId = connectionId;
	}

	/** Opens the database folder that the context names. */
	protected void initialize(TableContext pool) throws SQLException {
		directory = new DbFile(new File(pool.path == null ? "." : pool.path).getAbsoluteFile());
		readOnly = "true".equalsIgnoreCase(info.getProperty("readOnly"));
	}

	public TableContext getTableContext() {
		return context;
	}

	public ConnectionId getConnectionId() {
		return connectionId;
	}

	/** The lock scheme that table files are opened with (TableContext.bufferSize). */
	protected int getBufferSize() {
		return context.bufferSize;
	}

	/** The charset that names and text are compared and sorted in. */
	protected String getCollator() {
		return context.encoding;
	}

	/** The database folder; a catalog names another folder, a schema a subfolder (a/b). */
	protected DbFile getDirectory(String catalog, String schema) {
		DbFile dir = directory;
		if (catalog != null && catalog.length() > 0)
			dir = new File(catalog).isAbsolute() ? new DbFile(catalog) : directory.getChild(catalog);
		if (schema != null && schema.length() > 0) {
			for (String part : schema.split("[/\\\\]")) {
				if (part.length() > 0)
					dir = dir.getChild(part);
			}
		}
		return dir;
	}

	/** Names of the files of a folder; a file stands for itself; null when there is neither. */
	protected static String[] listFiles(DbFile dir) {
		if (dir.isFile())
			return new String[] { dir.getName() };
		String[] names = dir.list();
		if (names == null)
			return null;
		ObjectVector files = new ObjectVector(names.length);
		for (String n : names) {
			if (dir.getChild(n).isFile())
				files.add(n);
		}
		String[] r = new String[files.size()];
		files.fillArray(r);
		java.util.Arrays.sort(r, String.CASE_INSENSITIVE_ORDER);
		return r;
	}

	/** Names of all entries of a folder, null when it is none. */
	protected static String[] listEntries(DbFile dir) {
		String[] names = dir.list();
		if (names != null)
			java.util.Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/** A null or "%" pattern matches every name. */
	protected String normalizePattern(String pattern) {
		return pattern == null || pattern.equals("%") ? null : pattern;
	}

	/**
	 * Whether name matches a LIKE pattern, without case: % any text, _ one character, \ escapes.
	 * A null pattern matches all, and "" only "".
	 */
	protected static boolean matchesPattern(String name, String pattern) {
		if (pattern == null)
			return true;
		return like(name, 0, pattern, 0);
	}

	private static boolean like(String s, int i, String p, int j) {
		while (j < p.length()) {
			char c = p.charAt(j);
			if (c == '%') {
				for (int k = i; k <= s.length(); k++) {
					if (like(s, k, p, j + 1))
						return true;
				}
				return false;
			}
			if (i >= s.length())
				return false;
			if (c == '\\' && j + 1 < p.length())
				c = p.charAt(++j);
			else if (c == '_') {
				i++;
				j++;
				continue;
			}
			if (Character.toUpperCase(c) != Character.toUpperCase(s.charAt(i)))
				return false;
			i++;
			j++;
		}
		return i == s.length();
	}

	protected static ObjectVector sortEntries(ObjectVector entries, int[] columns, String collator) {
		entries.sort(columns, collator);
		return entries;
	}

	/**
	 * Adds rows for a table file: kind 1 its columns whose names match pattern, as
	 * DatabaseMetaData.getColumns gives them; kind 2 its privileges.
	 */
	protected static void addTableEntry(int kind, ObjectVector entries, FileDatabase db, DbFile file, String catalog, String schema, String tableName, String pattern) throws SQLException {
		if (kind == 2) {
			String[] privileges = file.getFile().canWrite() && !db.readOnly ? new String[] { "SELECT", "INSERT", "UPDATE", "DELETE", "REFERENCES" } : new String[] { "SELECT" };
			for (String p : privileges)
				entries.add(new Object[] { catalog, schema, tableName, null, "PUBLIC", p, "NO" });
			return;
		}
		TableCursor cursor = db.createCursor(db.recordBuffer, file, new ColumnResolver(schema, tableName), READ_ONLY, 0, false);
		try {
			AbstractTable table = ((BaseTable) cursor).getTable();
			String encoding = table.getEncoding();
			ColumnMeta[] columns = table.getColumns();
			for (int i = 0; i < columns.length; i++) {
				ColumnMeta c = columns[i];
				String name = c.decodeValue(encoding);
				if (!matchesPattern(name, pattern))
					continue;
				int type = c.getSqlType();
				Object[] row = new Object[24];
				row[0] = catalog;
				row[1] = schema;
				row[2] = tableName;
				row[3] = name;
				row[4] = Integer.valueOf(type);
				row[5] = TypeNames.getName(type, false);
				row[6] = Integer.valueOf(displaySize(c));
				row[7] = Integer.valueOf(c.getColumnSize());
				row[8] = Integer.valueOf(c.getScale());
				row[9] = Integer.valueOf(10);
				row[10] = Integer.valueOf(c.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls);
				row[13] = Integer.valueOf(type);
				if (type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR)
					row[15] = Integer.valueOf(c.getColumnSize());
				row[16] = Integer.valueOf(i + 1);
				row[17] = c.isNullable() ? "YES" : "NO";
				row[22] = c.isAutoIncrement() ? "YES" : "NO";
				row[23] = "NO";
				entries.add(row);
			}
		} finally {
			CursorUtil.close(cursor, -1);
		}
	}

	/** COLUMN_SIZE of a column: its precision, or its length for text and bytes. */
	private static int displaySize(ColumnMeta c) {
		switch (c.getSqlType()) {
		case Types.BIT:
			return 1;
		case Types.SMALLINT:
			return 5;
		case Types.INTEGER:
			return 10;
		case Types.DOUBLE:
		case 1112:
			return 15;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return c instanceof com.valsalia.sql.common.BaseColumn ? ((com.valsalia.sql.common.BaseColumn) c).getPrecision() : c.getColumnSize();
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 8;
		case Types.TIMESTAMP:
			return 19;
		default:
			return c.getColumnSize();
		}
	}

	/**
	 * Index rows of a table file: kind 3 as DatabaseMetaData.getIndexInfo gives them, kind 4 as
	 * getPrimaryKeys does; none for a file that isn't there.
	 */
	protected static ObjectVector getKeyEntries(int kind, boolean uniqueOnly, FileDatabase db, DbFile file, String catalog, String schema, String tableName) throws SQLException {
		if (!file.isFile())
			return new ObjectVector(0);
		TableCursor cursor = db.createCursor(db.recordBuffer, file, new ColumnResolver(schema, tableName), READ_ONLY, 0, true);
		try {
			BaseTable table = (BaseTable) cursor;
			ObjectVector rows = table.getIndexInfo(kind, uniqueOnly, table.getTable().getEncoding());
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = (Object[]) rows.get(i);
				row[0] = catalog;
				row[1] = schema;
				row[2] = file.getTableName();
			}
			return rows;
		} finally {
			CursorUtil.close(cursor, -1);
		}
	}

	/** The _rowid_ pseudo column that identifies a row of a table without a key; null without table. */
	protected Object[] getRowIdEntry(String catalog, String schema, String table) throws SQLException {
		if (table == null)
			return null;
		DbFile file = getDirectory(catalog, schema).getTableFile(table, getFileExtension());
		if (!file.isFile())
			return null;
		return new Object[] { Short.valueOf((short) DatabaseMetaData.bestRowTemporary), "_rowid_", Integer.valueOf(Types.INTEGER), "INTEGER", Integer.valueOf(10), Integer.valueOf(4), Short.valueOf((short) 0), Short.valueOf((short) DatabaseMetaData.bestRowPseudo) };
	}

	/** Aliases name tables under other names; they are made by SQL, so a connection has none. */
	protected void addAliasEntries(int kind, ObjectVector entries, String catalog, String schema, String pattern, String property) {
	}

	/** Views are made by SQL, so a connection has none. */
	protected void addViewEntries(int kind, ObjectVector entries, String catalog, String schema, String pattern, String types, String property) {
	}

	/** The table file that a name stands for, with the given extension. */
	protected static DbFile resolveFile(FileDatabase db, boolean caseSensitive, ColumnResolver table, String extension, boolean create) {
		DbFile dir = db.getDirectory(null, table.getQualifier());
		String name = table.getName();
		if (!name.toLowerCase().endsWith("." + extension.toLowerCase()))
			name = name + "." + extension;
		return caseSensitive ? new DbFile(new File(dir.getFile(), name)) : dir.getChild(name);
	}

	/** A connection's hold on a table that it opens. */
	public static TableStorage openStorage(DatabaseConnection connection, String name, ColumnResolver resolver, int mode, TableContext context) {
		return new TableStorage(connection, name, resolver, mode, context);
	}

	/** Opens a table named in a statement. */
	protected TableCursor openCursor(int operation, ColumnResolver resolver, int mode, int lockMode, boolean loadIndexes) throws SQLException {
		checkOpen();
		return createCursor(recordBuffer, resolveTable(resolver), resolver, mode, lockMode, loadIndexes);
	}

	/** Tells the connection of an event; when it has just been opened it lists its tables. */
	public void doTransaction(int event, FileDatabase source) throws SQLException {
		if (event == OPENED && source == this)
			getTables(null, null, null, null, null);
	}

	protected void setIsolationLevel(int level) {
		isolation = level;
	}

	protected final void checkOpen() throws SQLException {
		if (closed)
			throw SQLState.SQLException("The connection is closed.", 0x8003);
	}

	// ------------------------------------------------------------------ hooks of the database class

	protected abstract String getFileExtension();

	protected abstract String getDriverName();

	/** Tables, as DatabaseMetaData.getTables gives them. */
	protected abstract ObjectVector getTables(String catalog, String schema, String table, String[] types, String property) throws SQLException;

	/** Columns, as DatabaseMetaData.getColumns gives them. */
	protected abstract ObjectVector getIndexInfo(String catalog, String schema, String table, String columnPattern) throws SQLException;

	protected abstract ObjectVector getTablePrivileges(String catalog, String schema, String table, String property) throws SQLException;

	protected abstract ObjectVector getTypeInfo() throws SQLException;

	/** Indexes, as DatabaseMetaData.getIndexInfo gives them. */
	protected abstract ObjectVector getImportedKeys(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException;

	protected abstract ObjectVector getSuperTables(String catalog, String schema, String table) throws SQLException;

	protected abstract ObjectVector getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException;

	protected abstract ObjectVector getSuperTypes(String catalog, String schema, String type) throws SQLException;

	protected abstract ObjectVector getPrimaryKeys(String catalog, String schema, String table) throws SQLException;

	protected abstract ObjectVector getProcedures(String catalog, String schema, String procedure) throws SQLException;

	protected abstract ObjectVector getUDTs(String catalog, String schema, String type) throws SQLException;

	protected abstract ObjectVector getVersionColumns(String catalog, String schema, String table, String columnPattern, String property, String partition) throws SQLException;

	protected abstract ObjectVector getAttributes(String catalog, String schema, String type, int[] columns) throws SQLException;

	/** The table file that a statement names; fails when there is none. */
	protected abstract DbFile resolveTable(ColumnResolver table) throws SQLException;

	protected abstract TableCursor createCursor(RecordBuffer rb, DbFile file, ColumnResolver table, int mode, int lockMode, boolean loadIndexes) throws SQLException;

	protected abstract TableCursor createRowCursor(DatabaseConnection storage, String tableName, int operation, int lockMode, boolean loadIndexes) throws SQLException;

	/** CREATE TABLE with the given columns and indexes; the statements below change tables. */
	protected abstract int writeRecords(boolean callerOwnTransaction, ColumnResolver table, ObjectVector columns, ObjectVector[] indexes) throws SQLException;

	protected abstract int importData(boolean callerOwnTransaction, ColumnResolver table, InputStream in) throws SQLException;

	protected abstract int applyUpdates(ColumnResolver table, IntHashMap alterations) throws SQLException;

	protected abstract int updateTable(boolean callerOwnTransaction, ColumnResolver table, String indexName, boolean unique, IndexDefinition[] indexes) throws SQLException;

	protected abstract int deleteRows(boolean callerOwnTransaction, ColumnResolver table, String indexName, ObjectVector columns) throws SQLException;

	protected abstract int reindexFile(ColumnResolver table, ObjectVector indexFiles) throws SQLException;

	protected abstract int repairTable(boolean callerOwnTransaction, ColumnResolver table) throws SQLException;

	protected abstract int truncateTable(boolean callerOwnTransaction, ColumnResolver table) throws SQLException;

	protected abstract int compactTable(boolean callerOwnTransaction, ColumnResolver table) throws SQLException;

	// ------------------------------------------------------------------ java.sql.Connection

	private SQLException noParser() {
		return new SQLFeatureNotSupportedException("SQL statements need the SQL parser, whose tables this release holds empty; "
				+ "the tables and their columns are read through getMetaData().", "0A000", 0xA000);
	}

	@Override
	public Statement createStatement() throws SQLException {
		checkOpen();
		throw noParser();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkOpen();
		throw noParser();
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		checkOpen();
		throw noParser();
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareCall(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return prepareCall(sql);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		checkOpen();
		return sql;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkOpen();
		this.autoCommit = autoCommit;
		recordBuffer.getTransactionLog().logging = autoCommit ? 0 : 1;
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		checkOpen();
		return autoCommit;
	}

	/** Changes are made by statements, so there is nothing pending to commit. */
	@Override
	public void commit() throws SQLException {
		checkOpen();
		recordBuffer.getTransactionLog().clear();
	}

	@Override
	public void rollback() throws SQLException {
		checkOpen();
		recordBuffer.getTransactionLog().clear();
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return new FileDatabaseMetaData(this);
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		checkOpen();
		this.readOnly = readOnly;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		checkOpen();
		return readOnly;
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		checkOpen();
		this.catalog = catalog;
	}

	@Override
	public String getCatalog() throws SQLException {
		checkOpen();
		return catalog;
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		checkOpen();
		setIsolationLevel(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		checkOpen();
		return isolation;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return null;
	}

	@Override
	public void clearWarnings() {
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		checkOpen();
		return typeMap;
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		checkOpen();
		typeMap = map;
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		checkOpen();
		this.holdability = holdability;
	}

	@Override
	public int getHoldability() throws SQLException {
		checkOpen();
		return holdability;
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		throw new SQLFeatureNotSupportedException("Savepoints");
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLFeatureNotSupportedException("Savepoints");
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException("Savepoints");
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException("Savepoints");
	}

	@Override
	public Clob createClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("CLOB values are written through statements");
	}

	@Override
	public Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException("BLOB values are written through statements");
	}

	@Override
	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("NCLOB values are written through statements");
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML");
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0)
			throw SQLState.SQLException("A negative timeout.", 0x8004);
		return !closed && directory.isDirectory();
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		if (value == null)
			clientInfo.remove(name);
		else
			clientInfo.setProperty(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		clientInfo.clear();
		clientInfo.putAll(properties);
	}

	@Override
	public String getClientInfo(String name) {
		return clientInfo.getProperty(name);
	}

	@Override
	public Properties getClientInfo() {
		return (Properties) clientInfo.clone();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException("ARRAY");
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException("STRUCT");
	}

	/** A schema is a subfolder of the database folder. */
	@Override
	public void setSchema(String schema) throws SQLException {
		checkOpen();
		this.schema = schema;
	}

	@Override
	public String getSchema() throws SQLException {
		checkOpen();
		return schema;
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		if (executor == null)
			throw SQLState.SQLException("No executor.", 0x8004);
		close();
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		checkOpen();
		networkTimeout = milliseconds;
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		checkOpen();
		return networkTimeout;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 0x8004);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
