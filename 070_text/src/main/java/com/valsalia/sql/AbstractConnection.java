package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.LocalFileNode;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ParsedStatement;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.DriverContext;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection over a directory of table files. The driver's connection class opens, creates and
 * drops its tables and lists their metadata through the hooks below; statements go through the
 * SQL parser, whose tables are empty in this release, so they stop where they are parsed.
 */
public abstract class AbstractConnection implements Connection {
  /** The event a connection gets when it has just been opened. */
  public static final int OPENED = 200;
  /** The open mode of a cursor that only reads, as metadata does. */
  protected static final int READ_CURSOR = 6;

  private final ConnectionInfo info;
  private final DriverContext driverContext;
  /** The connection's DatabaseMetaData, set by the driver's connection class. */
  protected DatabaseMetaData metaData;
  private SQLWarning warnings;
  private volatile boolean closed;
  private boolean autoCommit = true;
  private boolean readOnly;
  private int isolation = TRANSACTION_READ_COMMITTED;
  private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
  private String catalog;
  private String schema;
  private Map<String, Class<?>> typeMap = new HashMap<>();
  private final Properties clientInfo = new Properties();
  private int networkTimeout;

  /** The database directory is databasePath, or the working directory when there is none. */
  protected AbstractConnection(ConnectionInfo info, Properties args, DriverContext driverContext) throws SQLException {
    this.info = info;
    this.driverContext = driverContext;
    info.root = new LocalFileNode(new File(info.databasePath == null ? "." : info.databasePath));
    readOnly = (info.accessMode & 1) == 0;
  }

  protected ConnectionInfo getConnectionInfo() {
    return info;
  }

  protected String getCharset() {
    return info.charset;
  }

  /** How table files are opened: bit 1 set is read-write. */
  protected int getAccessPermission() {
    return info.accessMode;
  }

  DriverContext getDriverContext() {
    return driverContext;
  }

  protected abstract String getDriverName();

  /**
   * When the database path names a file rather than a directory, the database is the file's
   * directory and out[0] gets the file's extension, the one its tables go by.
   */
  protected void getExtensionSetting(ConnectionInfo connectionInfo, Object[] out) {
    VirtualFile root = connectionInfo.root;
    if (root != null && root.isFile()) {
      out[0] = root.getExtension();
      connectionInfo.root = root.getParentFile();
    }
  }

  /** Tells the connection of an event; once opened, it warns if its directory can't be read. */
  public void doTransaction(int event, Object source) throws SQLException {
    if (event == OPENED && source == this && !(info.root.isDirectory() && info.root.canRead())) {
      addWarning(SQLState.SQLWarning("Database directory " + info.root + " doesn't exist or can't be read.", 0x1000));
    }
  }

  public void addWarning(SQLWarning warning) {
    if (warnings == null) {
      warnings = warning;
    } else {
      warnings.setNextWarning(warning);
    }
  }

  // The hooks of a driver's connection class.

  protected abstract TableCursor openTable(SessionHandle handle, VirtualFile file, TableName table, int openMode,
                                           int lockTimeout, boolean ddl) throws SQLException;

  protected abstract TableCursor createCursor(SqlConnection connection, String tableName, int openMode, int lockTimeout,
                                              boolean ddl) throws SQLException;

  protected abstract int createTable(boolean temporary, TableName table, ObjectList columns, ObjectList[] constraints) throws SQLException;

  protected abstract int importTable(boolean append, TableName table, InputStream source) throws SQLException;

  protected abstract int dropTable(boolean ifExists, TableName table) throws SQLException;

  protected abstract int updateStatistics(boolean ifExists, TableName table) throws SQLException;

  protected abstract int analyzeTable(boolean ifExists, TableName table, String property, boolean parseDataFile,
                                      StorageOption[] storageSpec) throws SQLException;

  protected abstract int dropIndex(boolean ifExists, TableName table, String index, ObjectList columns) throws SQLException;

  protected abstract int reindex(TableName table, ObjectList columns) throws SQLException;

  protected abstract int packTable(boolean async, TableName table) throws SQLException;

  protected abstract int alterTable(TableName table, ParsedStatement statement) throws SQLException;

  protected abstract VirtualFile resolveTableName(TableName table) throws SQLException;

  // Metadata rows, laid out as the DatabaseMetaData results that ConnectionMetaData shows them in.

  protected abstract ObjectList getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types,
                                          String remarks) throws SQLException;

  /** getColumns rows. */
  protected abstract ObjectList getColumnInfo(String catalog, String schemaPattern, String tableNamePattern,
                                              String columnNamePattern) throws SQLException;

  /** getColumnPrivileges rows. */
  protected abstract ObjectList getPrimaryKeys(String catalog, String schema, String table, String columnNamePattern) throws SQLException;

  protected abstract ObjectList getTypeInfo() throws SQLException;

  /** getIndexInfo rows. */
  protected abstract ObjectList getColumnPrivileges(String catalog, String schema, String table, boolean unique,
                                                    boolean approximate) throws SQLException;

  /** getExportedKeys and getImportedKeys rows. */
  protected abstract ObjectList getExportedKeys(String catalog, String schema, String table) throws SQLException;

  protected abstract ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException;

  protected abstract ObjectList getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException;

  /** getPrimaryKeys rows. */
  protected abstract ObjectList getTablePrivileges(String catalog, String schema, String table) throws SQLException;

  /** getTablePrivileges rows. */
  protected abstract ObjectList getIndexInfo(String catalog, String schemaPattern, String tableNamePattern) throws SQLException;

  protected abstract ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException;

  protected abstract ObjectList getCrossReference(String primaryCatalog, String primarySchema, String primaryTable,
                                                  String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException;

  protected abstract ObjectList getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException;

  // Helpers for the hooks.

  /** Trims a metadata argument and takes off the quotes of a quoted name; null stays null. */
  protected static String normalize(String name) {
    if (name == null) {
      return null;
    }
    String n = name.trim();
    if (n.length() >= 2 && n.startsWith("\"") && n.endsWith("\"")) {
      n = n.substring(1, n.length() - 1);
    }
    return n;
  }

  /**
   * Whether name matches a LIKE pattern, ignoring case: % any run, _ any one character, \ escapes
   * the next one. A null pattern matches everything.
   */
  protected static boolean matches(String name, String pattern) {
    if (pattern == null) {
      return true;
    }
    if (name == null) {
      return false;
    }
    return like(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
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
        c = p.charAt(++j);
      } else if (c == '_') {
        if (i >= s.length()) {
          return false;
        }
        i++;
        j++;
        continue;
      }
      if (i >= s.length() || s.charAt(i) != c) {
        return false;
      }
      i++;
      j++;
    }
    return i == s.length();
  }

  private static String[] list(VirtualFile dir, boolean directories) {
    String[] names = dir.list();
    if (names == null) {
      return null;
    }
    ArrayList<String> found = new ArrayList<>();
    for (String name : names) {
      if (directories ? dir.child(name).isDirectory() : dir.child(name).isFile()) {
        found.add(name);
      }
    }
    String[] result = found.toArray(new String[0]);
    Arrays.sort(result);
    return result;
  }

  /** The names of the files in dir, sorted; null when dir is no directory. */
  protected static String[] listFiles(VirtualFile dir) {
    return list(dir, false);
  }

  protected static String[] listDirectories(VirtualFile dir) {
    return list(dir, true);
  }

  /** The child of dir named name, matched ignoring case when no child has that exact name. */
  private static VirtualFile childIgnoringCase(VirtualFile dir, String name) {
    VirtualFile child = dir.child(name);
    if (!child.exists() && dir.list() != null) {
      for (String n : dir.list()) {
        if (n.equalsIgnoreCase(name)) {
          return dir.child(n);
        }
      }
    }
    return child;
  }

  /**
   * The directory of a catalog (a directory path, absolute or under the database directory) and
   * schema (a path of subdirectories such as DATA/SUB, matched ignoring case).
   */
  protected VirtualFile getDirectory(String catalog, String schema) {
    VirtualFile dir = info.root;
    if (catalog != null && catalog.length() > 0) {
      dir = new File(catalog).isAbsolute() ? new LocalFileNode(new File(catalog)) : info.root.child(catalog);
    }
    if (schema != null && schema.length() > 0) {
      for (String part : schema.split("[/\\\\]")) {
        dir = childIgnoringCase(dir, part);
      }
    }
    return dir;
  }

  /**
   * The file of a table in root or in its schema's directory, with ext appended to its name unless
   * it has it. With ignoreCase, a file whose name differs only in case is taken when the exact one
   * doesn't exist.
   */
  protected static VirtualFile resolveFile(AbstractConnection connection, VirtualFile root, TableName table, String ext,
                                           boolean ignoreCase) {
    VirtualFile dir = table.getSchema() == null ? root : connection.getDirectory(null, table.getSchema());
    VirtualFile file = dir.resolve(table.getName(), ext);
    if (ignoreCase && !file.exists()) {
      file = childIgnoringCase(dir, file.getName());
    }
    return file;
  }

  /** A session's hold on a table that it opens at path. */
  public static SqlConnection createTableConnection(SessionHandle session, String path, TableName source, int openMode,
                                                       ConnectionInfo info) {
    return new SqlConnection(session, path, source, openMode, info);
  }

  /** Opens a cursor on a table as a statement names it; op is the statement's operation code. */
  protected TableCursor openCursor(int op, TableName table, int openMode, int lockTimeout, boolean ddl) throws SQLException {
    checkClosed();
    VirtualFile file = resolveTableName(table);
    return openTable(new SessionHandle(this), file, table, openMode, lockTimeout, ddl);
  }

  /** The _rowid_ pseudo column as a getBestRowIdentifier row: scope, name, type and size. */
  protected Object[] getRowIdColumn(String catalog, String schema, String table) {
    return new Object[] { (short) DatabaseMetaData.bestRowTemporary, "_rowid_", Types.INTEGER, "INTEGER", 10, 4,
        (short) 0, (short) DatabaseMetaData.bestRowPseudo };
  }

  /**
   * Adds the rows of kind for the table in file f: 1 getColumns rows of the columns matching
   * pattern, 2 getColumnPrivileges rows of those columns, from what the file allows.
   */
  protected static void addFileMetaData(int kind, ObjectList rows, AbstractConnection connection, VirtualFile f, String catalog,
                                        String schema, String table, String pattern) throws SQLException {
    TableCursor cursor = connection.openTable(new SessionHandle(connection), f, new TableName(schema, table), READ_CURSOR, 0, false);
    try {
      int count = cursor.getColumnCount();
      for (int i = 0; i < count; i++) {
        ColumnAccessor column = cursor.getCachedColumn(i);
        if (column == null || !matches(column.getName(), pattern)) {
          continue;
        }
        if (kind == 1) {
          rows.add(columnRow(catalog, schema, table, column, column.getDisplaySize(), i + 1));
        } else {
          rows.add(new Object[] { catalog, schema, table, column.getName(), null, null, "SELECT", "NO" });
          if (f.canWrite()) {
            rows.add(new Object[] { catalog, schema, table, column.getName(), null, null, "UPDATE", "NO" });
          }
        }
      }
    } finally {
      Cursors.release(cursor, -1);
    }
  }

  /** A getColumns row of a column shown size characters wide. */
  protected static Object[] columnRow(String catalog, String schema, String table, ColumnDefinition column, int size,
                                      int ordinal) {
    int type = column.getType();
    Object[] row = new Object[24];
    row[0] = catalog;
    row[1] = schema;
    row[2] = table;
    row[3] = column.getName();
    row[4] = type;
    row[5] = SqlTypeNames.typeName(type, false);
    row[6] = size;
    row[7] = column.getLength();
    switch (type) {
      case Types.NUMERIC:
      case Types.DECIMAL:
        row[8] = column.getScale();
        row[9] = 10;
        break;
      case Types.INTEGER:
      case Types.BIGINT:
        row[8] = 0;
        row[9] = 10;
        break;
      case Types.DOUBLE:
      case Types.REAL:
        row[9] = 2;
        break;
      default:
        break;
    }
    row[10] = DatabaseMetaData.columnNullable;
    row[12] = column.getDefaultValue() == null ? null : column.getDefaultValue().toString();
    row[15] = row[6];
    row[16] = ordinal;
    row[17] = "YES";
    row[22] = "NO";
    row[23] = "NO";
    return row;
  }

  /**
   * The table's index rows: kind 3 getIndexInfo rows, those of unique indexes only if asked;
   * kind 4 getPrimaryKeys rows, from the columns of the table's unique indexes.
   */
  protected static ObjectList buildFileMetaData(int kind, boolean uniqueOnly, AbstractConnection connection, VirtualFile f,
                                                String catalog, String schema, String table) throws SQLException {
    ObjectList rows = new ObjectList();
    if (!f.isFile()) {
      return rows;
    }
    TableCursor cursor = connection.openTable(new SessionHandle(connection), f, new TableName(schema, table), READ_CURSOR, 0, false);
    try {
      if (!(cursor instanceof BaseTable)) {
        return rows;
      }
      ObjectList indexes = ((BaseTable) cursor).getRecordSet(connection.getAccessPermission(), false, null);
      for (Object o : indexes) {
        Object[] index = (Object[]) o;
        boolean unique = Boolean.FALSE.equals(index[3]);
        if (kind == 3 && (unique || !uniqueOnly)) {
          rows.add(index);
        } else if (kind == 4 && unique) {
          rows.add(new Object[] { catalog, schema, table, index[8], index[7], index[5] });
        }
      }
    } finally {
      Cursors.release(cursor, -1);
    }
    return rows;
  }

  /**
   * Parses a statement. This release's SQL parser has empty tables, so every statement stops
   * here.
   */
  protected ParsedStatement parse(String sql) throws SQLException {
    checkClosed();
    throw SQLState.SQLException("Can't execute " + sql + ": the SQL parser of this release has empty tables, so no statement can be read.", 0x42000);
  }

  /** What a statement that the parser read would need next: a plan, which this release lacks. */
  private static SQLException notParsed(ParsedStatement statement) {
    return new SQLFeatureNotSupportedException("No plan for " + statement);
  }

  void checkClosed() throws SQLException {
    if (closed) {
      throw SQLState.SQLException("The connection has been closed.", 0x8003);
    }
  }

  // java.sql.Connection

  @Override
  public Statement createStatement() throws SQLException {
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return createStatement(resultSetType, resultSetConcurrency, holdability);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    checkClosed();
    return new BaseStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /** A prepared statement is parsed as it is made, so it stops at the parser. */
  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    throw notParsed(parse(sql));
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
  public CallableStatement prepareCall(String sql) throws SQLException {
    throw notParsed(parse(sql));
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return prepareCall(sql);
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return prepareCall(sql);
  }

  /** The drivers take the SQL as it is written; escapes are read by the parser. */
  @Override
  public String nativeSQL(String sql) throws SQLException {
    checkClosed();
    return sql;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    checkClosed();
    this.autoCommit = autoCommit;
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    checkClosed();
    return autoCommit;
  }

  /** No statement has run, so there is nothing to commit or roll back. */
  @Override
  public void commit() throws SQLException {
    checkClosed();
    if (autoCommit) {
      throw SQLState.SQLException("Can't commit in auto-commit mode.", 0x25000);
    }
  }

  @Override
  public void rollback() throws SQLException {
    checkClosed();
    if (autoCommit) {
      throw SQLState.SQLException("Can't roll back in auto-commit mode.", 0x25000);
    }
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
  }

  @Override
  public void close() throws SQLException {
    closed = true;
  }

  @Override
  public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    checkClosed();
    return metaData;
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    checkClosed();
    this.readOnly = readOnly;
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    checkClosed();
    return readOnly;
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    checkClosed();
    this.catalog = catalog;
  }

  @Override
  public String getCatalog() throws SQLException {
    checkClosed();
    return catalog;
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    checkClosed();
    isolation = level;
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    checkClosed();
    return isolation;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    checkClosed();
    return warnings;
  }

  @Override
  public void clearWarnings() throws SQLException {
    checkClosed();
    warnings = null;
  }

  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    checkClosed();
    return typeMap;
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    checkClosed();
    typeMap = map;
  }

  @Override
  public void setHoldability(int holdability) throws SQLException {
    checkClosed();
    this.holdability = holdability;
  }

  @Override
  public int getHoldability() throws SQLException {
    checkClosed();
    return holdability;
  }

  @Override
  public Clob createClob() throws SQLException {
    throw new SQLFeatureNotSupportedException("Clob objects are not supported.");
  }

  @Override
  public Blob createBlob() throws SQLException {
    throw new SQLFeatureNotSupportedException("Blob objects are not supported.");
  }

  @Override
  public NClob createNClob() throws SQLException {
    throw new SQLFeatureNotSupportedException("NClob objects are not supported.");
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    throw new SQLFeatureNotSupportedException("SQLXML objects are not supported.");
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new SQLFeatureNotSupportedException("Arrays are not supported.");
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new SQLFeatureNotSupportedException("Structs are not supported.");
  }

  /** Valid while open and its database directory can be read. */
  @Override
  public boolean isValid(int timeout) throws SQLException {
    if (timeout < 0) {
      throw SQLState.SQLException("timeout must not be negative", 0x22023);
    }
    return !closed && info.root.isDirectory() && info.root.canRead();
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    if (value == null) {
      clientInfo.remove(name);
    } else {
      clientInfo.setProperty(name, value);
    }
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    clientInfo.clear();
    clientInfo.putAll(properties);
  }

  @Override
  public String getClientInfo(String name) throws SQLException {
    return clientInfo.getProperty(name);
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    Properties copy = new Properties();
    copy.putAll(clientInfo);
    return copy;
  }

  @Override
  public void setSchema(String schema) throws SQLException {
    checkClosed();
    this.schema = schema;
  }

  @Override
  public String getSchema() throws SQLException {
    checkClosed();
    return schema;
  }

  @Override
  public void abort(Executor executor) throws SQLException {
    if (executor == null) {
      throw SQLState.SQLException("abort needs an executor", 0x22023);
    }
    closed = true;
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    checkClosed();
    networkTimeout = milliseconds;
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    checkClosed();
    return networkTimeout;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return unwrap(this, iface);
  }

  /** The JDBC objects of a connection wrap nothing but themselves. */
  static <T> T unwrap(Object self, Class<T> iface) throws SQLException {
    if (iface.isInstance(self)) {
      return iface.cast(self);
    }
    throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0x22023);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}
