package com.valsalia.sql.word;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.cache.DatabaseOpener;
import com.dorlafen.cache.VirtualFile;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.sql.SqlContext;
import com.valsalia.sql.BaseConnection;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to a folder of Word documents, or to one document, opened as a VirtualFile by
 * DatabaseOpener (a local path, a _memory_/ folder, or a URL). Each .docx file is a schema named
 * by its base name; the documents are read through POI into TableContexts and shared by the
 * driver's connections until the last one to their folder closes.
 */
public class WordConnection extends BaseConnection {
    static final String NO_PARSER = "The SQL grammar tables of this driver release are empty: no call can be parsed";

    private final CacheConfig config;
    private final SqlContext sqlContext = new SqlContext();
    private final Map<String, Integer> shared;
    private final VirtualFile database;
    private boolean open;
    private boolean closed;
    private boolean autoCommit = true;
    private boolean readOnly;
    private int isolation = TRANSACTION_NONE;
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    private String schema;
    private Map<String, Class<?>> typeMap = new HashMap<>();
    private final Properties clientInfo = new Properties();

    WordConnection(CacheConfig config, Map<String, Integer> shared) throws SQLException {
        this.config = config;
        this.shared = shared;
        this.database = DatabaseOpener.openPath(config.databasePath == null ? "." : config.databasePath, null, config);
        this.readOnly = Boolean.parseBoolean(config.properties.getProperty("readOnly"));
    }

    /** Checks the database path and counts this connection among the path's open ones. */
    void initialize() throws SQLException {
        if (!database.exists())
            throw ErrorFactory.create("The database path " + database + " doesn't exist", 0x8000);
        synchronized (shared) {
            shared.merge(database.getAbsolutePath(), 1, Integer::sum);
        }
        open = true;
    }

    CacheConfig getConfig() {
        return config;
    }

    VirtualFile getDatabase() {
        return database;
    }

    /** The documents of the database, sorted by name: the .docx files of the folder, or the file. */
    List<VirtualFile> getDocuments() throws SQLException {
        List<VirtualFile> result = new ArrayList<>();
        if (database.isFile()) {
            result.add(database);
        } else {
            String[] names = database.listNames();
            if (names != null) {
                java.util.Arrays.sort(names);
                for (String name : names)
                    if (name.toLowerCase().endsWith(".docx"))
                        result.add(database.getChildByName(name));
            }
        }
        return result;
    }

    static String baseName(VirtualFile file) {
        return file.getBaseName();
    }

    TableContext getDocument(VirtualFile file) throws SQLException {
        checkOpen();
        return DocumentCache.get(file, config);
    }

    private void checkOpen() throws SQLException {
        if (closed)
            throw ErrorFactory.create("The connection is closed", 0x8003);
    }

    @Override
    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, holdability);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        return new WordStatement(this, null, resultSetType, sqlContext, null);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
    }

    /** The statement parses its SQL as it is made (WordStatement, through the SqlContext). */
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        return new WordStatement(this, null, resultSetType, sqlContext, sql);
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
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, holdability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException(NO_PARSER + ": " + sql);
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
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    /** The documents are only read, so there is nothing to write at a commit or to undo. */
    @Override
    public void commit() throws SQLException {
        checkOpen();
        if (autoCommit)
            throw ErrorFactory.create("commit in auto-commit mode", 0x25000);
    }

    @Override
    public void rollback() throws SQLException {
        checkOpen();
        if (autoCommit)
            throw ErrorFactory.create("rollback in auto-commit mode", 0x25000);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException("Savepoints are not supported");
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException("Savepoints are not supported");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return setSavepoint();
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkOpen();
        throw new SQLFeatureNotSupportedException("Savepoints are not supported");
    }

    /** The last connection to close on a path drops the documents read from it. */
    @Override
    public synchronized void close() throws SQLException {
        if (closed)
            return;
        closed = true;
        if (!open)
            return;
        synchronized (shared) {
            Integer left = shared.merge(database.getAbsolutePath(), -1, Integer::sum);
            if (left != null && left.intValue() <= 0) {
                shared.remove(database.getAbsolutePath());
                for (VirtualFile file : getDocuments())
                    DocumentCache.remove(file);
            }
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new WordDatabaseMetaData(this);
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

    /** The catalog is the database path; it is fixed by the URL. */
    @Override
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
    }

    @Override
    public String getCatalog() throws SQLException {
        checkOpen();
        return database.getAbsolutePath();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        isolation = level;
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
    public void clearWarnings() throws SQLException {
        checkOpen();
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
    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Word documents hold no CLOB");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Word documents hold no BLOB");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("Word documents hold no NCLOB");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("Word documents hold no SQLXML");
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("Word documents hold no ARRAY");
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("Word documents hold no STRUCT");
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0)
            throw ErrorFactory.create("timeout " + timeout + " < 0", 0x22000);
        return !closed && database.exists();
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
    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return (Properties) clientInfo.clone();
    }

    /** A schema is one document, named by its file's base name. */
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
            throw ErrorFactory.create("abort needs an executor", 0x22000);
        executor.execute(() -> {
            try {
                close();
            } catch (SQLException e) {
                // closing a connection to files doesn't fail
            }
        });
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException("An embedded connection has no network");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 0x22000);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
