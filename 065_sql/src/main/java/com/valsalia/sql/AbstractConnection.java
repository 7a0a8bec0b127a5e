package com.valsalia.sql;

import com.valsalia.file.Context;
import com.valsalia.file.DirectoryPath;
import com.valsalia.file.TablePath;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.Field;
import com.valsalia.sql.common.SessionHandle;
import com.valsalia.sql.common.Table;

import java.io.File;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to the tables of one directory. The metadata of the tables comes from the files
 * themselves, through the subclass's lists; SQL statements need the SQL engine, which this driver
 * part does not hold.
 */
public abstract class AbstractConnection implements DriverConnection {
    /**
     * The event of initialize(int, Object) that opens the connection.
     */
    public static final int OPENED = 200;
    /**
     * Locks are taken on the files, so other processes see them.
     */
    private static final boolean GLOBAL_MODE = true;

    private final Context context;
    protected final Properties properties;
    protected final SessionHandle session;
    /**
     * The connection's metadata.
     */
    protected ConnectionSupport support;
    private final ConnectionHandle handle = new ConnectionHandle(this);
    private boolean closed = true;
    private boolean readOnly;
    private boolean autoCommit = true;
    private boolean deletesAreVisible;
    private String catalog;
    private String schema;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private int networkTimeout;
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    private final Properties clientInfo = new Properties();
    private SQLWarning warnings;

    protected AbstractConnection(Context context, Properties properties, SessionHandle session) throws SQLException {
        this.context = context;
        this.properties = properties == null ? new Properties() : properties;
        this.session = session;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Roots the connection at the directory of its URL, the working directory for none.
     */
    protected void initialize(Context context) throws SQLException {
        File directory = new File(context.path == null ? "." : context.path);
        if (!directory.isDirectory())
            throw SQLState.SQLException(directory + " doesn't exist or isn't a directory.", 32768);
        context.rootPath = new DirectoryPath(directory);
    }

    /**
     * Tells the connection of an event. OPENED, sent by the connection itself, opens it.
     */
    public void initialize(int event, Object source) throws SQLException {
        if (event == OPENED && source == this)
            closed = false;
    }

    protected static boolean isGlobalMode() {
        return GLOBAL_MODE;
    }

    /**
     * The mode table files are opened in: read only for a read-only connection.
     */
    protected int getAccessMode() {
        return readOnly ? com.valsalia.file.FileFactory.READ_ONLY : 1;
    }

    /**
     * The collating sequence metadata rows are sorted by: MACHINE, the order of the characters.
     */
    protected String getCollation() {
        return "MACHINE";
    }

    protected void setDeletesAreVisible(boolean visible) {
        this.deletesAreVisible = visible;
    }

    boolean areDeletesVisible() {
        return deletesAreVisible;
    }

    /**
     * The version text of the driver.
     */
    protected abstract String getDriverName();

    // ------------------------------------------------------------------ names and paths

    /**
     * An identifier without its quotes: "a b" and [a b] are a b; null stays null.
     */
    protected static String normalizeName(String name) {
        if (name == null)
            return null;
        name = name.trim();
        if (name.length() >= 2 && ((name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"')
                || (name.charAt(0) == '[' && name.charAt(name.length() - 1) == ']')))
            return name.substring(1, name.length() - 1);
        return name;
    }

    /**
     * Whether value matches the JDBC pattern, where % stands for any text and _ for one
     * character, without regard to case; a null pattern matches everything.
     */
    protected static boolean matchesPattern(String value, String pattern) {
        if (pattern == null)
            return true;
        if (value == null)
            return false;
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%')
                regex.append(".*");
            else if (c == '_')
                regex.append('.');
            else
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return java.util.regex.Pattern.compile(regex.toString(),
                java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(value).matches();
    }

    /**
     * The directory a catalog or schema names below root; root itself for none. "." is root.
     */
    protected static TablePath resolveCatalog(TablePath root, String name) {
        if (name == null || name.length() == 0 || name.equals("."))
            return root;
        return root.getChild(name);
    }

    /**
     * The file of the table below root in its catalog and schema (the connection's catalog when
     * it names none). The extension is added unless otherExtensions allows the name's own.
     */
    protected static TablePath findTable(AbstractConnection connection, TablePath root, Table table,
                                         String extension, boolean otherExtensions) throws SQLException {
        String catalog = table.getCatalogName() != null ? table.getCatalogName() : connection.getCatalog();
        TablePath directory = resolveCatalog(resolveCatalog(root, normalizeName(catalog)), normalizeName(table.getSchemaName()));
        String name = normalizeName(table.getTableName());
        if (otherExtensions && name.indexOf('.') > 0)
            return directory.getChild(name);
        return directory.resolve(name, extension);
    }

    protected abstract TablePath resolveTable(Table table) throws SQLException;

    protected abstract TableCursor createCursor(ConnectionHandle handle, TablePath table, Table t, int concurrencyMode,
                                                int resultSetType, boolean hasRowId) throws SQLException;

    /**
     * Opens a cursor on the table's file.
     */
    protected BaseCursor openCursor(int mode, Table table, int concurrencyMode, int resultSetType, boolean hasRowId)
            throws SQLException {
        return (BaseCursor) createCursor(handle, resolveTable(table), table, concurrencyMode, resultSetType, hasRowId);
    }

    /**
     * The source a cursor on a table reads through.
     */
    public static TableSource createHandle(ConnectionHandle handle, String tableName, Table table, int tableType,
                                              Context context) {
        return new TableHandle(handle == null ? null : handle.connection, table);
    }

    private static final class TableHandle implements TableSource {
        private final DriverConnection connection;
        private final Table table;
        private RecordFile file;
        private String fileEncoding;

        TableHandle(DriverConnection connection, Table table) {
            this.connection = connection;
            this.table = table;
            this.fileEncoding = connection == null ? null : connection.getContext().charset;
        }

        public void attach(RecordFile file) {
            this.file = file;
        }

        public RecordFile getRecordSource() {
            return file;
        }

        public String getFileEncoding() {
            return fileEncoding;
        }

        public void setFileEncoding(String encoding) {
            this.fileEncoding = encoding;
        }

        public DriverConnection getConnection() {
            return connection;
        }

        public Table getTable() {
            return table;
        }
    }

    // ------------------------------------------------------------------ metadata rows

    /**
     * Adds a row for each column of the table file that matches columnPattern: kind 1 in the
     * layout of DatabaseMetaData.getColumns, kind 2 in that of getColumnPrivileges.
     */
    protected static void addTableInfo(int kind, ObjectList rows, AbstractConnection connection, TablePath file,
                                       String catalog, String schema, String tableName, String columnPattern)
            throws SQLException {
        Table table = new Table(catalog, schema, tableName);
        BaseCursor cursor = (BaseCursor) connection.createCursor(connection.handle, file, table, 1,
                ResultSet.TYPE_FORWARD_ONLY, false);
        try {
            ColumnDesc[] columns = ((TableCursor) cursor).getColumns();
            for (int i = 0; i < columns.length; i++) {
                ColumnDesc column = columns[i];
                if (!matchesPattern(column.getName(), columnPattern))
                    continue;
                if (kind == 1)
                    rows.add(columnRow(catalog, schema, tableName, column));
                else
                    addPrivilegeRows(rows, catalog, schema, tableName, column.getName(), file);
            }
        } finally {
            CursorManager.release(cursor, -1);
        }
    }

    private static Object[] columnRow(String catalog, String schema, String tableName, ColumnDesc column) {
        Field field = column.getField();
        int type = field.getSqlType();
        boolean character = type == java.sql.Types.CHAR || type == java.sql.Types.VARCHAR
                || type == java.sql.Types.LONGVARCHAR;
        return new Object[] {
            catalog, schema, tableName, column.getLabel(),
            Integer.valueOf(type), field.getTypeName(), Integer.valueOf(field.getPrecision()),
            Integer.valueOf(column.getSize()), Integer.valueOf(field.getScale()), Integer.valueOf(10),
            Integer.valueOf(field.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls),
            null, null, null, null, character ? Integer.valueOf(field.getPrecision()) : null,
            Integer.valueOf(column.getPosition()), field.isNullable() ? "YES" : "NO",
            null, null, null, null, "NO", "NO"
        };
    }

    /**
     * A writable file grants SELECT, INSERT, UPDATE and DELETE, a read-only one SELECT.
     */
    private static void addPrivilegeRows(ObjectList rows, String catalog, String schema, String tableName,
                                         String columnName, TablePath file) {
        String[] privileges = file.getFile().canWrite()
                ? new String[] {"SELECT", "INSERT", "UPDATE", "DELETE"} : new String[] {"SELECT"};
        for (int i = 0; i < privileges.length; i++)
            rows.add(new Object[] {catalog, schema, tableName, columnName, null, null, privileges[i], "NO"});
    }

    /**
     * The index rows of the table file: kind 3 in the layout of getIndexInfo (only unique
     * indexes when unique), kind 4 in that of getPrimaryKeys. A missing file has none.
     */
    protected static ObjectList describeTable(int kind, boolean unique, AbstractConnection connection, TablePath file,
                                              String catalog, String schema, String tableName) throws SQLException {
        ObjectList rows = new ObjectList();
        if (!file.isFile())
            return rows;
        BaseCursor cursor = (BaseCursor) connection.createCursor(connection.handle, file,
                new Table(catalog, schema, tableName), 1, ResultSet.TYPE_FORWARD_ONLY, true);
        try {
            ObjectList info = ((TableCursor) cursor).getIndexInfo(kind);
            for (int i = 0; i < info.size(); i++) {
                Object[] row = (Object[]) info.get(i);
                if (kind == 3 && unique && Boolean.TRUE.equals(row[3]))
                    continue;
                rows.add(row);
            }
        } finally {
            CursorManager.release(cursor, -1);
        }
        return rows;
    }

    /**
     * The best row identifier of a table without a primary key: the record number _rowid_.
     */
    protected Object[] getDefaultBestRowIdentifier(String catalog, String schema, String tableName) {
        return new Object[] {
            Short.valueOf((short) DatabaseMetaData.bestRowTemporary), "_rowid_", Integer.valueOf(java.sql.Types.INTEGER),
            "INTEGER", Integer.valueOf(10), Integer.valueOf(4), Short.valueOf((short) 0),
            Short.valueOf((short) DatabaseMetaData.bestRowPseudo)
        };
    }

    protected abstract ObjectList getTables(String catalog, String schemaPattern, String tableNamePattern,
                                            String[] tableTypes, String remarksPattern) throws SQLException;

    protected abstract ObjectList getColumns(String catalog, String schemaPattern, String tableNamePattern,
                                             String columnNamePattern) throws SQLException;

    protected abstract ObjectList getColumnPrivileges(String catalog, String schema, String table,
                                                      String columnNamePattern) throws SQLException;

    protected abstract ObjectList getCatalogs() throws SQLException;

    protected abstract ObjectList getTypeInfo() throws SQLException;

    protected abstract ObjectList getIndexInfo(String catalog, String schema, String table, boolean unique,
                                               boolean approximate) throws SQLException;

    protected abstract ObjectList getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException;

    protected abstract ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope,
                                                       boolean nullable) throws SQLException;

    protected abstract ObjectList getVersionColumns(String catalog, String schema, String table) throws SQLException;

    protected abstract ObjectList getPrimaryKeys(String catalog, String schema, String table) throws SQLException;

    protected abstract ObjectList getImportedKeys(String catalog, String schema, String table) throws SQLException;

    protected abstract ObjectList getExportedKeys(String catalog, String schema, String table) throws SQLException;

    protected abstract ObjectList getCrossReference(String parentCatalog, String parentSchema, String parentTable,
                                                    String foreignCatalog, String foreignSchema, String foreignTable)
            throws SQLException;

    protected abstract ObjectList getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException;

    // ------------------------------------------------------------------ java.sql.Connection

    private void checkOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("The connection is closed.", 0x8003);
    }

    private SQLException noEngine() {
        return new SQLFeatureNotSupportedException(
                "SQL statements need the SQL engine, which this driver part does not hold", "0A000", 0xA000);
    }

    public Statement createStatement() throws SQLException {
        checkOpen();
        throw noEngine();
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
        throw noEngine();
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException {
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
        throw noEngine();
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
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

    /**
     * Changes go to the files as they are made, so there is nothing to commit or roll back.
     */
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
        return support;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    /**
     * The catalog is a subdirectory that unqualified tables are looked for in; null is the
     * connection's directory.
     */
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        this.catalog = catalog;
    }

    public String getCatalog() throws SQLException {
        return catalog;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        if (level != TRANSACTION_NONE)
            throw new SQLFeatureNotSupportedException("The files are not changed in transactions");
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return TRANSACTION_NONE;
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
        this.typeMap = map;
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
        throw new SQLFeatureNotSupportedException("The files are not changed in transactions");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return setSavepoint();
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("The files are not changed in transactions");
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("The files are not changed in transactions");
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Large objects are written through statements");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Large objects are written through statements");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Large objects are written through statements");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("DBF files hold no XML values");
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0)
            throw SQLState.SQLException("The timeout is negative.", 0x8000);
        return !closed && context.rootPath.isDirectory();
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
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

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("DBF files hold no arrays");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("DBF files hold no structured types");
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
        close();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
        this.networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("The connection is no " + iface.getName(), 0x8000);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
