package com.valsalia.sql;

import com.valsalia.concurrent.Environment;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.msg.MessageBundle;
import com.valsalia.msg.TableReference;

import java.io.File;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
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
 * Base of the drivers' connections: the settings the URL gave (its Environment), the session
 * state, and the java.sql.Connection state every connection keeps. A driver's connection finds
 * its tables' files under the Environment's root folder.
 */
public abstract class DbConnection implements Connection {

    private final Environment environment;
    private final Properties info;
    private final MessageBundle messages;
    /**
     * The size tables are opened and locked with; it is part of the key their layouts are cached
     * under, and the Cobol connection caches the layouts it resolves under 4096.
     */
    private final int lockSize = 4096;
    /** The parent of the table layouts this connection reads. */
    private final NodeBase converter = new NodeBase(null);

    private boolean closed;
    private boolean autoCommit = true;
    private boolean readOnly;
    private int transactionIsolation = TRANSACTION_NONE;
    private int holdability = java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
    private String catalog;
    private String schema;
    private int networkTimeout;
    private SQLWarning warnings;
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    private final Properties clientInfo = new Properties();

    protected DbConnection(Environment environment, Properties info, MessageBundle messages) throws SQLException {
        this.environment = environment;
        this.info = info;
        this.messages = messages;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getSessionInfo() {
        return lockSize;
    }

    /** The password the connection was given, handed to the table operations that take one. */
    public String getTransactionInfo() {
        return info == null ? null : info.getProperty("password");
    }

    public NodeBase getConverter() {
        return converter;
    }

    public int getMajorVersion() {
        return 4;
    }

    public int getMinorVersion() {
        return 0;
    }

    /**
     * Sets the root folder of the tables from the URL's path (the current folder where it has
     * none). Where the path names a file rather than a folder, its folder is the root and its
     * extension is left in defaults[0], the data file extension of the connection.
     */
    protected void initDefaults(Environment te, Object[] defaults) {
        File path = new File(te.path == null ? "." : te.path);
        if (path.isFile()) {
            FileHandle file = new FileHandle(path.getAbsoluteFile());
            String ext = file.getExtension();
            if (ext != null && defaults != null && defaults.length > 0) {
                defaults[0] = ext;
            }
            path = path.getAbsoluteFile().getParentFile();
        }
        te.rootDirectory = new FileHandle(new File(path, "."));
        catalog = path.getPath();
    }

    /**
     * The file of a table under root (under its catalog folder where the reference names one).
     * A name with an extension is taken as it is; else each extension is tried and the first
     * file that exists is returned, or, when useDefault is set, the name with the first one.
     */
    public static FileHandle resolveTableFile(DbConnection conn, FileHandle root, TableReference tq, String[] extensions, boolean useDefault) {
        if (root == null) {
            root = new FileHandle(new File(".", "."));
        }
        // root stands for its folder as "folder/.", so resolve finds names inside it
        FileHandle folder = tq.getCatalog() == null ? root : root.resolve(tq.getCatalog() + File.separator + ".");
        String name = tq.getName();
        if (name.lastIndexOf('.') > 0 || extensions == null) {
            return folder.resolve(name);
        }
        for (int i = 0; i < extensions.length; i++) {
            FileHandle file = folder.withName(name, extensions[i]);
            if (file.exists()) {
                return file;
            }
        }
        return useDefault ? folder.withName(name, extensions[0]) : folder.resolve(name);
    }

    /** The file of a table the connection names. */
    protected abstract FileHandle resolveTable(TableReference tq) throws SQLException;

    /** A cursor on a table's file (access and lock modes, create: the table is being created). */
    protected abstract TableBase newTableCursor(TableHandler table, FileHandle file, TableReference tq, int accessMode,
            int lockMode, boolean create) throws SQLException;

    /**
     * Opens a cursor on the table for an operation of that kind (the statement's code), with the
     * access and lock modes it needs.
     */
    protected TableBase openCursor(int kind, TableReference tq, int accessMode, int lockMode, boolean create)
            throws SQLException {
        checkOpen();
        return newTableCursor(null, resolveTable(tq), tq, accessMode, lockMode, create);
    }

    /** Checks that the tables' root folder is there; the driver calls it after the constructor. */
    public void initialize() throws SQLException {
        FileHandle root = environment.rootDirectory;
        if (root == null || !root.isDirectory()) {
            throw new SQLException("The folder " + root + " doesn't exist.", "08001");
        }
    }

    /** Throws when the connection is closed, as every JDBC call on a closed connection must. */
    protected void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The connection is closed.", "08003");
        }
    }

    public Statement createStatement() throws SQLException {
        return createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, holdability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException("This release holds no SQL statement engine.");
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException("This release holds no SQL statement engine.");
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
        return prepareCall(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, holdability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException("This release holds no SQL statement engine.");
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

    /** The files are written as each statement runs: there is nothing held back to commit. */
    public void commit() throws SQLException {
        checkOpen();
    }

    public void rollback() throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException("Changes to the files can't be rolled back.");
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        rollback();
    }

    public Savepoint setSavepoint() throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return setSavepoint();
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        setSavepoint();
    }

    public void close() throws SQLException {
        closed = true;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw new SQLException("The timeout is negative.");
        }
        return !closed;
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

    public void setSchema(String schema) throws SQLException {
        checkOpen();
        this.schema = schema;
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return schema;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        this.transactionIsolation = level;
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return transactionIsolation;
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

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo.clear();
        if (properties != null) {
            clientInfo.putAll(properties);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        return (Properties) clientInfo.clone();
    }

    public void abort(Executor executor) throws SQLException {
        closed = true;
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
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
