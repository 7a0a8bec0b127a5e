package com.valsalia.sql;

import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.msg.MessageCache;
import com.valsalia.msg.MessageChannel;
import com.valsalia.msg.MessageServer;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.TableIdentifier;
import com.valsalia.sql.common.TypeNames;
import com.valsalia.util.ObjectList;
import com.valsalia.util.SqlErrors;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Base of the connections to a directory of table files. The tables and their columns come from
 * the files, through getMetaData(); SQL statements go through the SQL parser.
 */
public abstract class BaseConnection implements Connection, MessageChannel {
	protected final Session session;
	protected final Properties properties;
	private final MessageCache driver;
	/** The engine's side of this connection: isolation and transaction log. */
	protected final DbConnection link;
	private final ArrayList<TableReference> cursors = new ArrayList<TableReference>();
	private boolean closed;
	private boolean autoCommit = true;
	private boolean readOnly;
	private int isolation = TRANSACTION_NONE;
	private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
	private int networkTimeout;
	private String catalog;
	private String schema;
	private SQLWarning warnings;
	private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
	private final Properties clientInfo = new Properties();

	protected BaseConnection(Session session, Properties properties, MessageCache driver) throws SQLException {
		this.session = session;
		this.properties = properties;
		this.driver = driver;
		this.link = new DbConnection(this);
		session.fileSystem = new VirtualFile(session.path == null ? "." : session.path);
	}

	protected Session getSession() {
		return session;
	}

	/**
	 * Applies the connection's properties: charSet, lockTimeout (milliseconds), cacheSize (blocks
	 * each table keeps), readOnly, and collate ("nocase" sorts metadata ignoring case).
	 */
	protected void configure(Session session) throws SQLException {
		try {
			if (properties.getProperty("charSet") != null) {
				session.encoding = properties.getProperty("charSet");
			}
			if (properties.getProperty("lockTimeout") != null) {
				session.timeout = Integer.parseInt(properties.getProperty("lockTimeout").trim());
			}
			if (properties.getProperty("cacheSize") != null) {
				session.cacheSize = Integer.parseInt(properties.getProperty("cacheSize").trim());
			}
		} catch (NumberFormatException e) {
			throw SqlErrors.create("An invalid number in the connection properties: " + e.getMessage(), 0x22018);
		}
		readOnly = "true".equalsIgnoreCase(properties.getProperty("readOnly"));
		session.sortOption = properties.getProperty("collate");
	}

	/** Gets the connection ready: the default isolation level. */
	public void initialize() throws SQLException {
		setTransactionMode(TRANSACTION_READ_COMMITTED);
	}

	public int getMajorVersion() {
		return driver.majorVersion;
	}

	public int getMinorVersion() {
		return driver.minorVersion;
	}

	protected String getDriverName() {
		return driver.driverName;
	}

	protected String getDriverVersion() {
		return driver.version;
	}

	/** The product version the metadata reports. */
	protected abstract String getVersionDescription();

	// ------------------------------------------------------------------ metadata rows

	protected abstract ObjectList getTables(String catalog, String schemaPattern, String tablePattern, String[] types,
			String sorting) throws SQLException;

	protected abstract ObjectList getColumns(String catalog, String schemaPattern, String tablePattern,
			String columnPattern) throws SQLException;

	protected abstract ObjectList getPrimaryKeys(String catalog, String schema, String table, String sorting)
			throws SQLException;

	protected abstract ObjectList getTypeInfo() throws SQLException;

	protected abstract ObjectList getIndexInfo(String catalog, String schema, String table, boolean unique,
			boolean approximate) throws SQLException;

	protected abstract ObjectList getProcedures(String catalog, String schemaPattern, String pattern)
			throws SQLException;

	protected abstract ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope,
			boolean nullable) throws SQLException;

	protected abstract ObjectList getVersionColumns(String catalog, String schema, String table) throws SQLException;

	protected abstract ObjectList getSuperTables(String catalog, String schemaPattern, String pattern)
			throws SQLException;

	protected abstract ObjectList getSuperTypes(String catalog, String schemaPattern, String pattern)
			throws SQLException;

	protected abstract ObjectList getUDTs(String catalog, String schemaPattern, String pattern) throws SQLException;

	protected abstract ObjectList getColumnPrivileges(String catalog, String schema, String table,
			String columnPattern, String x, String y) throws SQLException;

	protected abstract ObjectList getExportedKeys(String catalog, String schema, String table, int[] keys)
			throws SQLException;

	/** The file of a table a statement names; it must exist. */
	protected abstract VirtualFile resolveTable(TableIdentifier table) throws SQLException;

	/** A statement on a table file. */
	protected abstract TableReference createCursor(DbConnection link, VirtualFile file, TableIdentifier table,
			int lockForUpdate, int sort, boolean locked) throws SQLException;

	/** A statement on the table ti names. */
	protected TableReference openCursor(int mode, TableIdentifier table, int lockForUpdate, int sort, boolean locked)
			throws SQLException {
		checkOpen();
		TableReference cursor = createCursor(link, resolveTable(table), table, lockForUpdate, sort, locked);
		synchronized (cursors) {
			cursors.add(cursor);
		}
		return cursor;
	}

	/** A name the caller left empty means any. */
	protected String normalize(String name) {
		if (name == null) {
			return null;
		}
		name = name.trim();
		return name.length() == 0 ? null : name;
	}

	protected String getSortRule() {
		return session.sortOption;
	}

	protected int getOptionFlags() {
		return session.optionFlags;
	}

	protected ObjectList sortRows(ObjectList rows, int[] columns, String rule) {
		rows.sort(columns, rule);
		return rows;
	}

	/** The directory of a catalog (the database directory when null) and schema (a subdirectory). */
	protected VirtualFile resolveDirectory(String catalog, String schema) {
		VirtualFile dir = catalog == null ? session.fileSystem : session.fileSystem.resolve(catalog);
		return schema == null ? dir : dir.getChild(schema);
	}

	/** The names of the files in a directory, in order; null when it can't be listed. */
	protected static String[] listFiles(VirtualFile dir) {
		return list(dir, true);
	}

	/** The names of the subdirectories of a directory, in order; null when it can't be listed. */
	protected static String[] listDirectories(VirtualFile dir) {
		return list(dir, false);
	}

	private static String[] list(VirtualFile dir, boolean files) {
		String[] names = dir.list();
		if (names == null) {
			return null;
		}
		ArrayList<String> r = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			VirtualFile f = dir.getChild(names[i]);
			if (files ? f.isFile() : f.isDirectory()) {
				r.add(names[i]);
			}
		}
		String[] a = r.toArray(new String[0]);
		Arrays.sort(a, String.CASE_INSENSITIVE_ORDER);
		return a;
	}

	/**
	 * Whether a name matches an SQL LIKE pattern (% any run, _ any character, \ escapes),
	 * ignoring case; a null pattern matches every name.
	 */
	protected static boolean likeMatch(String name, String pattern) {
		if (pattern == null) {
			return true;
		}
		if (name == null) {
			return false;
		}
		return like(name.toUpperCase(), 0, pattern.toUpperCase(), 0);
	}

	private static boolean like(String s, int i, String p, int j) {
		while (j < p.length()) {
			char c = p.charAt(j);
			if (c == '%') {
				for (int k = i; k <= s.length(); k++) {
					if (like(s, k, p, j + 1)) {
						return true;
					}
				}
				return false;
			}
			if (c == '\\' && j + 1 < p.length()) {
				j++;
				c = p.charAt(j);
				if (i >= s.length() || s.charAt(i) != c) {
					return false;
				}
			} else if (i >= s.length() || (c != '_' && s.charAt(i) != c)) {
				return false;
			}
			i++;
			j++;
		}
		return i == s.length();
	}

	/**
	 * Adds rows of a view's metadata (kind 31 columns, 32 primary keys). Views are made by
	 * CREATE VIEW, which needs the SQL parser, so a connection of this release has none.
	 */
	protected void fillSchemaRows(int kind, ObjectList rows, String catalog, String schema, String pattern,
			String extra) throws SQLException {
	}

	/** Adds the rows of the views a table pattern matches (kind 71); there are none, as above. */
	protected void fillViewRows(int kind, ObjectList rows, String catalog, String schema, String pattern,
			String[] types, String sorting) throws SQLException {
	}

	/**
	 * Adds the metadata rows of a table file: kind 31 a row for each column that columnPattern
	 * matches (getColumns), kind 32 a row for each primary key column (getPrimaryKeys).
	 */
	protected static void fillTableRows(int kind, ObjectList rows, BaseConnection connection, VirtualFile file,
			String catalog, String schema, String table, String columnPattern) throws SQLException {
		TableReference cursor = connection.createCursor(connection.link, file, new TableIdentifier(schema, table), 0, 0,
				false);
		try {
			BaseTable t = cursor.getHandle();
			if (kind == 32) {
				ObjectList keys = t.scanIndex(52, true, connection.session.encoding);
				for (int i = 0; i < keys.size(); i++) {
					Object[] k = (Object[]) keys.get(i);
					k[0] = catalog;
					k[1] = schema;
					k[2] = table;
					rows.add(k);
				}
				return;
			}
			for (int i = 0; i < t.getColumnCount(); i++) {
				ColumnMeta c = t.getColumn(i);
				if (likeMatch(c.getName(), columnPattern)) {
					rows.add(columnRow(catalog, schema, table, c, i + 1));
				}
			}
		} finally {
			IndexBuilder.close(cursor, -1);
		}
	}

	/** The getColumns row of a column. */
	private static Object[] columnRow(String catalog, String schema, String table, ColumnMeta c, int position) {
		Object[] r = new Object[24];
		boolean numeric = !ColumnMeta.isUnknownSqlType(c.getSqlType()) && c.getSqlType() != Types.DATE
				&& c.getSqlType() != Types.TIME && c.getSqlType() != Types.TIMESTAMP && c.getSqlType() != Types.BIT;
		boolean autoIncrement = c.getSqlType() == Types.INTEGER && c.isBinary();
		r[0] = catalog;
		r[1] = schema;
		r[2] = table;
		r[3] = c.getName();
		r[4] = Integer.valueOf(c.getSqlType());
		r[5] = TypeNames.typeName(c.getSqlType(), c.isBinary());
		r[6] = Integer.valueOf(c.getDataTypeCode());
		r[7] = Integer.valueOf(c.getPrecision());
		r[8] = numeric ? Integer.valueOf(Math.max(c.getScale(), 0)) : null;
		r[9] = numeric ? Integer.valueOf(10) : null;
		r[10] = Integer.valueOf(c.getNullable());
		r[11] = null;
		r[12] = null;
		r[13] = null;
		r[14] = null;
		r[15] = c.getSqlType() == Types.CHAR || c.getSqlType() == Types.VARCHAR ? Integer.valueOf(c.getPrecision()) : null;
		r[16] = Integer.valueOf(position);
		r[17] = c.getNullable() == DatabaseMetaData.columnNoNulls ? "NO" : c.getNullable() == DatabaseMetaData.columnNullable ? "YES" : "";
		r[22] = autoIncrement ? "YES" : "NO";
		r[23] = "NO";
		return r;
	}

	/**
	 * The index rows of a table file: kind 51 its indexes (getIndexInfo), kind 52 its primary key
	 * columns.
	 */
	protected static ObjectList readTableMeta(int kind, boolean unique, BaseConnection connection, VirtualFile file,
			String catalog, String schema, String table) throws SQLException {
		if (!file.isFile()) {
			return new ObjectList(0);
		}
		TableReference cursor = connection.createCursor(connection.link, file, new TableIdentifier(schema, table), 0, 0,
				false);
		try {
			return cursor.getHandle().scanIndex(kind, unique, connection.session.encoding);
		} finally {
			IndexBuilder.close(cursor, -1);
		}
	}

	/** The getBestRowIdentifier row of the row id every table has, or null for a missing table. */
	protected Object[] getRowIdColumn(String catalog, String schema, String table) throws SQLException {
		if (table == null) {
			return null;
		}
		return new Object[] { Short.valueOf((short) DatabaseMetaData.bestRowTemporary), "_rowid_",
				Integer.valueOf(Types.INTEGER), "INTEGER", Integer.valueOf(11), Integer.valueOf(4),
				Short.valueOf((short) 0), Short.valueOf((short) DatabaseMetaData.bestRowPseudo) };
	}

	/**
	 * The file of a table: name (with the extension added when it has none) in the database
	 * directory, or in its subdirectory prefix.
	 */
	protected static VirtualFile locateTable(BaseConnection connection, VirtualFile fileSystem, TableIdentifier table,
			String extension, boolean mustExist) throws SQLException {
		VirtualFile dir = table.getPrefix() == null ? fileSystem : fileSystem.getChild(table.getPrefix());
		VirtualFile f = dir.resolve(table.getName(), extension);
		if (mustExist && !f.isFile()) {
			throw SqlErrors.create("Table " + f + " doesn't exist.", 212992);
		}
		return f;
	}

	/** Sets the isolation level of the connection's engine. */
	protected void setTransactionMode(int level) throws SQLException {
		isolation = level;
		link.isolation = level == TRANSACTION_NONE ? 0 : level;
	}

	// ------------------------------------------------------------------ MessageChannel

	/** An embedded connection came through no server. */
	public MessageServer getServer() {
		return null;
	}

	/** A statement let its table go (TABLE_RELEASED): the connection stops counting it. */
	public void doTransaction(int event, Object member) throws SQLException {
		if (event == TABLE_RELEASED) {
			synchronized (cursors) {
				cursors.remove(member);
			}
		}
	}

	// ------------------------------------------------------------------ Connection

	protected void checkOpen() throws SQLException {
		if (closed) {
			throw SqlErrors.create("The connection is closed.", 0x8003);
		}
	}

	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
	}

	public Statement createStatement(int type, int concurrency) throws SQLException {
		return createStatement(type, concurrency, holdability);
	}

	public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
		checkOpen();
		return new BaseStatement(this, type, concurrency, holdability);
	}

	/** A prepared statement is parsed as it is prepared. */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkOpen();
		SqlUtil.parse(1, sql, 0, null);
		throw SqlErrors.create("Failed to prepare " + sql, 0x42000);
	}

	public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability)
			throws SQLException {
		return prepareStatement(sql);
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

	public CallableStatement prepareCall(String sql) throws SQLException {
		checkOpen();
		throw new SQLFeatureNotSupportedException("The driver has no stored procedures.", "0A000");
	}

	public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
		return prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException {
		return prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		checkOpen();
		return sql;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkOpen();
		if (autoCommit && !this.autoCommit) {
			link.commit();
		}
		this.autoCommit = autoCommit;
		link.logMode = autoCommit ? 1 : 0;
	}

	public boolean getAutoCommit() throws SQLException {
		checkOpen();
		return autoCommit;
	}

	public void commit() throws SQLException {
		checkOpen();
		link.commit();
	}

	public void rollback() throws SQLException {
		checkOpen();
		link.rollback();
	}

	/** Closes the connection and lets go the tables its statements hold. */
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		closed = true;
		TableReference[] open;
		synchronized (cursors) {
			open = cursors.toArray(new TableReference[0]);
			cursors.clear();
		}
		for (int i = 0; i < open.length; i++) {
			try {
				open[i].forceClose();
			} catch (SQLException e) {
			}
		}
		session.close();
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return new BaseMetaData(this);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		checkOpen();
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() throws SQLException {
		checkOpen();
		return readOnly;
	}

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
		switch (level) {
		case TRANSACTION_NONE:
		case TRANSACTION_READ_UNCOMMITTED:
		case TRANSACTION_READ_COMMITTED:
		case TRANSACTION_REPEATABLE_READ:
		case TRANSACTION_SERIALIZABLE:
			setTransactionMode(level);
			break;
		default:
			throw SqlErrors.create("Unknown isolation level " + level, 0x46000 + 9);
		}
	}

	public int getTransactionIsolation() throws SQLException {
		checkOpen();
		return isolation;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return warnings;
	}

	public void clearWarnings() throws SQLException {
		checkOpen();
		warnings = null;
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
		if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			throw SqlErrors.create("Unknown holdability " + holdability, 0x46000 + 9);
		}
		this.holdability = holdability;
	}

	public int getHoldability() throws SQLException {
		checkOpen();
		return holdability;
	}

	public Savepoint setSavepoint() throws SQLException {
		throw new SQLFeatureNotSupportedException("The driver has no savepoints.", "0A000");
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
		throw new SQLFeatureNotSupportedException("Use setString for memo columns.", "0A000");
	}

	public Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException("Use setBytes for BLOB columns.", "0A000");
	}

	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("Use setString for memo columns.", "0A000");
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException("The driver has no XML type.", "0A000");
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException("The driver has no ARRAY type.", "0A000");
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException("The driver has no STRUCT type.", "0A000");
	}

	/** Whether the connection is open and its database directory is there. */
	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0) {
			throw SqlErrors.create("A negative timeout " + timeout, 0x22000);
		}
		return !closed && session.fileSystem.isDirectory();
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		if (value == null) {
			clientInfo.remove(name);
		} else {
			clientInfo.setProperty(name, value);
		}
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		clientInfo.clear();
		clientInfo.putAll(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		checkOpen();
		return clientInfo.getProperty(name);
	}

	public Properties getClientInfo() throws SQLException {
		checkOpen();
		Properties p = new Properties();
		p.putAll(clientInfo);
		return p;
	}

	public void setSchema(String schema) throws SQLException {
		checkOpen();
		this.schema = schema;
	}

	public String getSchema() throws SQLException {
		checkOpen();
		return schema;
	}

	public void abort(Executor executor) throws SQLException {
		if (executor == null) {
			throw SqlErrors.create("abort needs an executor", 0x22000);
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					close();
				} catch (SQLException e) {
				}
			}
		});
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
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw SqlErrors.create("Not a wrapper of " + iface.getName(), 0x22000);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
