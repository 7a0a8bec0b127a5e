package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.TableName;
import com.valsalia.storage.StorageFile;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A file database connection as its driver hands it out (the embedded driver returns the
 * metadata object itself as the connection): its settings and database folder, the connection
 * state, and the name rules that the metadata lookups share (catalog and schema folders, LIKE
 * patterns). SQL statements need the SQL engine, which is in no file of this release.
 */
public abstract class BaseMetaData implements Connection {
    /** The event of configure(int, Object) that opens the connection. */
    public static final int OPENED = 200;

    private ConnectionConfig context;
    protected final Properties properties;
    protected final ConnectionInfo environment;
    private boolean closed = true;
    private boolean readOnly;
    private boolean autoCommit = true;
    private String catalog;
    private String schema;
    private int isolation = Connection.TRANSACTION_READ_COMMITTED;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private int networkTimeout;
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    private final Properties clientInfo = new Properties();

    protected BaseMetaData(ConnectionConfig context, Properties properties, ConnectionInfo environment) {
        this.context = context;
        this.properties = properties == null ? new Properties() : properties;
        this.environment = environment;
    }

    /** Tells the connection of an event: OPENED, sent by the connection itself, opens it. */
    public void configure(int event, Object source) throws SQLException {
        if (event == OPENED && source == this)
            closed = false;
    }

    /** The lock mode the connection's tables are opened with. */
    protected void setLockMode(int mode) {
        context.lockMode = mode;
    }

    /** The version text of the driver. */
    protected abstract String getDriverName();

    /** Takes the connection's settings; their database folder becomes root ("." when no path is given). */
    protected void setContext(ConnectionConfig context) {
        if (context.root == null)
            context.root = new StorageFile(new java.io.File(context.databasePath == null ? "." : context.databasePath));
        this.context = context;
    }

    public ConnectionConfig getContext() {
        return context;
    }

    /** The lock type the connection opens and creates tables with (ConnectionConfig.fileType). */
    public int getFileType() {
        return context.fileType;
    }

    /**
     * The text encoding that names and keys are compared and written in (ParadoxIndexHelper takes
     * it as its charset).
     */
    public String getCollation() {
        return context.encoding;
    }

    /** A name as given, without the quotes ("", [], ``) that may enclose it; null stays null. */
    protected static String normalizeName(String name) {
        if (name == null || name.length() < 2)
            return name;
        char first = name.charAt(0);
        char last = name.charAt(name.length() - 1);
        if ((first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`'))
            return name.substring(1, name.length() - 1);
        return name;
    }

    /**
     * Whether name matches a JDBC pattern: '%' any run of characters, '_' one character, case
     * ignored; a null pattern matches every name.
     */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null)
            return true;
        return matches(name.toUpperCase(), 0, pattern.toUpperCase(), 0);
    }

    private static boolean matches(String name, int n, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '%') {
                for (int k = n; k <= name.length(); k++)
                    if (matches(name, k, pattern, p + 1))
                        return true;
                return false;
            }
            if (n >= name.length() || (c != '_' && c != name.charAt(n)))
                return false;
            n++;
            p++;
        }
        return n == name.length();
    }

    /**
     * The folder that a catalog or schema names under dir: dir itself for a null or empty name,
     * else each '/' or '\' separated part looked up in turn, whatever its case.
     */
    protected static StorageFile resolveDirectory(StorageFile dir, String name) {
        if (name == null || name.length() == 0)
            return dir;
        for (String part : name.split("[/\\\\]"))
            if (part.length() > 0)
                dir = dir.getChild(part);
        return dir;
    }

    /** The folder a path setting names (NETDIR): itself when absolute, else under the database folder. */
    protected StorageFile resolvePath(String path) {
        java.io.File f = new java.io.File(path);
        return f.isAbsolute() ? new StorageFile(f) : resolveDirectory(context.root, path);
    }

    /**
     * The file of a table: its qualifier names the folder under root, and a name without an
     * extension gets the driver's extension; found whatever the case of its name. The metadata and
     * the last flag are not needed to find it.
     */
    protected static StorageFile locateTableFile(BaseMetaData meta, StorageFile root, TableName table,
            String extension, boolean option) {
        StorageFile dir = resolveDirectory(root, normalizeName(table.getQualifier()));
        String name = normalizeName(table.getName());
        if (name.indexOf('.') < 0)
            name = name + "." + extension;
        return dir.getFile(name, extension);
    }

    private void checkOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("The connection is closed.", 0x8002);
    }

    private SQLException noEngine() {
        return new SQLFeatureNotSupportedException("SQL statements need the SQL engine, which is not in this build.");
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

    /** Nothing is pending: without the SQL engine no statement changes a table. */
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
        throw new SQLFeatureNotSupportedException("getMetaData");
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    /** The catalog is the folder under the database folder that unqualified tables are looked for in. */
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
        throw new SQLFeatureNotSupportedException("setSavepoint");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException("setSavepoint");
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("rollback(Savepoint)");
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("releaseSavepoint");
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

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0)
            throw SQLState.SQLException("A negative timeout: " + timeout, 0x8002);
        return !closed;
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
        throw new SQLFeatureNotSupportedException("createArrayOf");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("createStruct");
    }

    /** The schema is the folder under the catalog's that unqualified tables are looked for in. */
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
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0x8002);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
