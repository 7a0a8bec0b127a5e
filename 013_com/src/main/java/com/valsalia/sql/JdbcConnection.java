package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.MessageHost;
import com.dorlafen.msg.MessageLog;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.table.TableInfo;

import java.io.IOException;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to a folder of table files. The driver's subclass says which files are tables and
 * how a table is opened; this class keeps the connection's settings, statements and warnings.
 * SQL text goes through the driver's SQL parser, whose grammar tables are empty in this release,
 * so every statement stops there; the tables and their columns are read through getMetaData.
 */
public abstract class JdbcConnection implements Connection, MessageHost, ConnectionContext {
    /** This release of the driver: 7.0. */
    private static final int MAJOR_VERSION = 7;
    private static final int MINOR_VERSION = 0;

    private final ConnectionConfig config;
    private final MessageLog eventLogger;
    private final BaseTableInfo settings;
    private final List<BaseStatement> statements = new ArrayList<>();
    private final Properties clientInfo = new Properties();
    private SQLWarning warnings;
    private boolean closed;
    private boolean autoCommit = true;
    private int isolation = TRANSACTION_READ_COMMITTED;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private Map<String, Class<?>> typeMap = new HashMap<>();
    private String schema;

    /**
     * Opens the database the config names: a folder, relative to the working folder unless
     * absolute, or the working folder when it names none.
     */
    protected JdbcConnection(ConnectionConfig config, MessageLog eventLogger) throws SQLException {
        this.config = config;
        this.eventLogger = eventLogger;
        String path = config.databasePath == null || config.databasePath.length() == 0 ? "." : config.databasePath;
        config.rootDir = FileFactory.create(path, config);
        this.settings = new BaseTableInfo(config);
    }

    // ---------------------------------------------------------------- what the driver gives

    /** The extensions of the table files, in the order they are searched. */
    protected abstract String[] getExtensions();

    /** The file of a table; fails when there is none. */
    protected abstract VirtualFile resolveTable(TableInfo table) throws SQLException;

    /** Opens a cursor on a table file. */
    protected abstract TableCursor openTableScan(QueryContext query, VirtualFile file, TableInfo table, int mode,
            int subType, boolean metadataScanMode) throws SQLException;

    /** The rows of DatabaseMetaData.getTypeInfo. */
    protected abstract ObjectArrayList getTypeInfo() throws SQLException;

    protected abstract String getVersionString();

    // ---------------------------------------------------------------- the connection's state

    /** Checks that the database folder is there and tells the watcher of the connection. */
    public void initialize() throws SQLException {
        VirtualFile root = config.rootDir;
        if (!root.isDirectory()) {
            throw SqlErrors.create("Database folder " + root + " doesn't exist.", 0x8000);
        }
        if (eventLogger != null) {
            eventLogger.connectionOpened(this);
        }
    }

    public ConnectionConfig getConfig() {
        return config;
    }

    /** What the connection's tables take from it. */
    public BaseTableInfo getSettings() {
        return settings;
    }

    /** The lock type the connection's tables are opened with. */
    public int getContext() {
        return config.lockType;
    }

    public String getCharset() {
        return config.charset;
    }

    public String getDatabaseName() {
        return config.rootDir.getName();
    }

    public int getMajorVersionNumber() {
        return MAJOR_VERSION;
    }

    public int getMinorVersionNumber() {
        return MINOR_VERSION;
    }

    public Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public void checkOpen() throws SQLException {
        if (closed) {
            throw SqlErrors.create("This connection is already closed.", 0x8003);
        }
    }

    public void addWarning(SQLWarning warning) {
        if (warnings == null) {
            warnings = warning;
        } else {
            warnings.setNextWarning(warning);
        }
    }

    /**
     * When the URL names a file rather than a folder, the folder holding it becomes the database
     * and the file's extension goes to extension[0].
     */
    protected void readDefaultExtension(ConnectionConfig config, Object[] extension) {
        VirtualFile root = config.rootDir;
        if (root.isFile()) {
            extension[0] = root.getExtension();
            config.rootDir = root.getParent();
        }
    }

    /** The text of a file of SQL statements. */
    protected String readSchemaFile(VirtualFile file) throws SQLException {
        try (InputStream in = file.openStream()) {
            byte[] bytes = in.readAllBytes();
            return config.charset == null ? new String(bytes) : new String(bytes, config.charset);
        } catch (IOException e) {
            throw SqlErrors.create("Failed to read " + file + ": " + e.getMessage(), e, 0x8000);
        }
    }

    // ---------------------------------------------------------------- tables

    /**
     * The file of a table in root (or in its schema's subfolder): its name with the first of the
     * extensions, unless the name already ends with one. With ignoreCase, a file whose name
     * differs in case only is found when the exact one isn't there.
     */
    public static VirtualFile locateFile(JdbcConnection connection, VirtualFile root, TableInfo table,
            String[] extensions, boolean ignoreCase) {
        VirtualFile folder = table.getSchema() == null ? root : root.getChild(table.getSchema());
        String name = table.getName();
        String fileName = name;
        String ext = extensions.length > 0 ? extensions[0] : null;
        if (ext != null && !name.toLowerCase().endsWith("." + ext.toLowerCase())) {
            fileName = name + "." + ext;
        }
        VirtualFile file = folder.getChild(fileName);
        if (ignoreCase && !file.exists()) {
            String[] names = folder.list();
            if (names != null) {
                for (String n : names) {
                    if (n.equalsIgnoreCase(fileName)) {
                        return folder.getChild(n);
                    }
                }
            }
        }
        return file;
    }

    /** Where a cursor's table comes from. */
    public static TableOrigin resolveOrigin(QueryContext query, String name, TableInfo table, int mode,
            ConnectionConfig config) {
        return new TableOrigin(query, name, table, mode, config);
    }

    /** Opens a cursor on a table, which must exist. */
    public TableCursor openDataTable(int mode, TableInfo table, int subType, int flags, boolean metadataScanMode)
            throws SQLException {
        checkOpen();
        return openTableScan(null, resolveTable(table), table, mode, subType, metadataScanMode);
    }

    // ---------------------------------------------------------------- statements

    /** Parses SQL text into statements: the grammar tables of this release are empty, so it fails. */
    public StatementHandle createHandle(String sql, boolean escapeProcessing) throws SQLException {
        checkOpen();
        throw SqlErrors.create("Can't parse " + sql + ": the SQL grammar tables of this driver release are empty",
                0x42000);
    }

    public void releaseHandle(StatementHandle handle, boolean commitPending) {
        if (handle != null) {
            handle.release(config.timeout);
        }
    }

    /** Runs a parsed statement; only createHandle makes one, and it parses nothing here. */
    public Object executeStatement(BaseStatement statement, int executeType, StatementHandle handle,
            StatementArgs args) throws SQLException {
        throw SqlErrors.create("No statement was parsed from " + handle.sql, 0x42000);
    }

    public void executeStatements(ObjectArrayList results, BaseStatement statement, int executeType,
            StatementHandle handle, StatementArgs args) throws SQLException {
        throw SqlErrors.create("No statement was parsed from " + handle.sql, 0x42000);
    }

    public void removeStatement(BaseStatement statement) {
        synchronized (statements) {
            statements.remove(statement);
        }
    }

    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int type, int concurrency) throws SQLException {
        return createStatement(type, concurrency, holdability);
    }

    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        checkOpen();
        BaseStatement s = new BaseStatement(this, type, concurrency, holdability);
        synchronized (statements) {
            statements.add(s);
        }
        return s;
    }

    /** A prepared statement parses its SQL at once, and so stops at the parser. */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        createHandle(sql, true);
        return null;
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
        createHandle(sql, true);
        return null;
    }

    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
        return prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability)
            throws SQLException {
        return prepareCall(sql);
    }

    /** The SQL as the database runs it; escapes are read by the parser, so it stays as given. */
    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        return sql;
    }

    // ---------------------------------------------------------------- JDBC

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new ConnectionMetaData(this);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    /** Every change is written when it is made (no statement runs here), so nothing waits. */
    public void commit() throws SQLException {
        checkOpen();
        if (autoCommit) {
            throw SqlErrors.create("Commit in auto-commit mode", 0x25000);
        }
    }

    public void rollback() throws SQLException {
        checkOpen();
        if (autoCommit) {
            throw SqlErrors.create("Rollback in auto-commit mode", 0x25000);
        }
    }

    public void close() throws SQLException {
        if (closed) {
            return;
        }
        List<BaseStatement> open;
        synchronized (statements) {
            open = new ArrayList<>(statements);
        }
        SQLException failure = null;
        for (BaseStatement s : open) {
            try {
                s.close();
            } catch (SQLException e) {
                failure = e;
            }
        }
        closed = true;
        if (eventLogger != null) {
            eventLogger.connectionClosed(this);
        }
        if (failure != null) {
            throw failure;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        config.accessMode = readOnly ? 1 : 0;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return config.accessMode == 1;
    }

    /** The database has one catalog, its folder; another name is ignored. */
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return null;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        switch (level) {
            case TRANSACTION_READ_UNCOMMITTED:
            case TRANSACTION_READ_COMMITTED:
            case TRANSACTION_REPEATABLE_READ:
            case TRANSACTION_SERIALIZABLE:
                isolation = level;
                break;
            default:
                throw SqlErrors.create("Invalid transaction isolation: " + level, 139299);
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
            throw SqlErrors.create("Invalid holdability: " + holdability, 139299);
        }
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return holdability;
    }

    public Savepoint setSavepoint() throws SQLException {
        throw new SQLFeatureNotSupportedException("Savepoints are set by SQL statements, which stop at the parser.");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return setSavepoint();
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("No savepoint was set.");
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("No savepoint was set.");
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Long values are written as strings and bytes.");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Long values are written as strings and bytes.");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Long values are written as strings and bytes.");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("XML values are written as strings.");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("Arrays are written as their text.");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("Text tables hold no structured types.");
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw SqlErrors.create("Invalid timeout: " + timeout, 139299);
        }
        return !closed && config.rootDir.isDirectory();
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
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    /** The schema unqualified names are read in: a subfolder of the database folder. */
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
            throw SqlErrors.create("No executor given", 139299);
        }
        executor.execute(() -> {
            try {
                close();
            } catch (SQLException e) {
                // the connection is closed all the same
            }
        });
    }

    /** Files are local: there is no network to time out. */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        return 0;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlErrors.create("Not a wrapper of " + iface.getName(), 139299);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
