package com.valsalia.sql.access;

import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.RecordSource;
import com.valsalia.concurrent.UrlInfo;
import com.valsalia.global.SQLState;
import com.valsalia.sql.InternalStatement;
import com.valsalia.sql.Session;
import com.valsalia.sql.SqlSession;
import com.valsalia.sql.TransactionListener;
import com.valsalia.sql.common.TableInfo;

import java.io.File;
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
 * A connection to an Access database file, or to a directory of them whose files are its
 * catalogs. Databases are shared, through their pool, by every connection on the same file.
 */
public class AccessConnection implements Connection, TransactionListener {
    final UrlInfo url;
    private final String connectionUrl;
    private final TransactionListener context;
    private final Session session;
    private final File directory;
    private AccessDatabaseFile database;
    private boolean closed;
    private boolean autoCommit = true;
    private boolean readOnly;
    private int isolation = Connection.TRANSACTION_READ_UNCOMMITTED;
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    private Map<String, Class<?>> typeMap = new HashMap<>();
    private final Properties clientInfo = new Properties();
    private int networkTimeout;

    public AccessConnection(UrlInfo url, Properties properties, TransactionListener context) throws SQLException {
        this(url, url.connectionUrl, context);
    }

    /**
     * Opens the database the url's path names; a directory opens with no database until
     * setCatalog picks one of its files.
     */
    public AccessConnection(UrlInfo url, String connectionUrl, TransactionListener context) throws SQLException {
        this.url = url;
        this.connectionUrl = connectionUrl;
        this.context = context;
        this.session = url.session != null ? url.session : new Session();
        this.readOnly = url.isReadOnly();
        File f = new File(url.path == null ? "." : url.path);
        if (f.isDirectory()) {
            directory = f;
        } else if (f.isFile()) {
            directory = f.getAbsoluteFile().getParentFile();
            database = open(new RecordSource(f));
        } else {
            throw SQLState.SQLException("Failed to find database file " + f, 0x8001);
        }
    }

    /**
     * Opens a database file with the connection's settings; its user must release it.
     */
    AccessDatabaseFile open(RecordSource source) throws SQLException {
        int mode = url.isReadOnly() ? FileOpener.READ : FileOpener.READ | FileOpener.WRITE;
        int openMode = url.lockType == null || url.lockType.length() == 0 ? 4096 : 0;
        return AccessDatabaseFile.openDatabase(mode, source, openMode, url);
    }

    /**
     * The session of a statement on table info.
     */
    static SqlSession createSession(Session session, String catalog, TableInfo info, int columnMode, UrlInfo url) {
        return new SqlSession(session, catalog, info, columnMode, url);
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw SQLState.SQLException("The connection has been closed.", 0x8003);
        }
    }

    /**
     * The database the connection works on.
     */
    AccessDatabaseFile getDatabase() throws SQLException {
        checkOpen();
        if (database == null) {
            throw SQLState.SQLException("No database is chosen in " + directory + "; call setCatalog with one of its files.", 0x3D000);
        }
        return database;
    }

    /**
     * The connection's database, or null while a directory connection has none chosen.
     */
    AccessDatabaseFile currentDatabase() throws SQLException {
        checkOpen();
        return database;
    }

    /**
     * Passes an event on to the listener of the driver's connections, when there is one.
     */
    @Override
    public void doTransaction(int event, Object carrier) throws SQLException {
        if (context != null && !url.internalUse) {
            context.doTransaction(event, carrier);
        }
    }

    /**
     * An internal statement on a table of the database: a rowset over its cursor. Queries and
     * linked tables have none; null for them.
     */
    InternalStatement createInternalStatement(int command, TableInfo info, int columnMode, int ageMode, boolean metaOnly) throws SQLException {
        AccessDatabaseFile db = getDatabase();
        CatalogEntry meta = db.catalog.findTable(info.getTable(), url.charset, true);
        if (meta == null) {
            throw SQLState.SQLException("Failed to find table " + info.getTable() + " in database " + db.getName(), 0x42000);
        }
        if (meta.type != 1) {
            return null;
        }
        Object found = Cursor.find(columnMode, db.source, info.getTable(), 1, url);
        Cursor cursor = found instanceof Cursor ? (Cursor) found : new Cursor(db, meta, url);
        return new AccessRowset(session, cursor, info, columnMode, ageMode, url, 1, metaOnly);
    }

    @Override
    public Statement createStatement() throws SQLException {
        checkOpen();
        return new AccessStatement(this, null);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        return new AccessStatement(this, sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        throw new SQLFeatureNotSupportedException("Access databases have no stored procedures.");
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

    /**
     * Changes are written as statements run, so there is nothing left to commit.
     */
    @Override
    public void commit() throws SQLException {
        checkOpen();
    }

    /**
     * Changes are written as statements run, so there is nothing held back to undo.
     */
    @Override
    public void rollback() throws SQLException {
        checkOpen();
    }

    /**
     * Gives the database back to its pool, which closes it when this was its last connection.
     */
    @Override
    public void close() throws SQLException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (database != null) {
                database.release();
            }
        } finally {
            database = null;
            doTransaction(201, this);
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new AccessMetaData(this, connectionUrl);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.readOnly = readOnly || url.isReadOnly();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    /**
     * Chooses the database: a file path, or the name of a file in the connection's directory,
     * with or without its extension.
     */
    @Override
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        if (catalog == null) {
            return;
        }
        File f = catalogFile(catalog);
        if (f == null) {
            throw SQLState.SQLException("Failed to find database " + catalog, 0x3D000);
        }
        RecordSource source = new RecordSource(f);
        if (database != null && database.source != null && database.source.equals(source)) {
            return;
        }
        AccessDatabaseFile next = open(source);
        if (database != null) {
            database.release();
        }
        database = next;
    }

    File catalogFile(String catalog) {
        File f = new File(catalog);
        if (f.isFile()) {
            return f;
        }
        for (String extension : new String[] {"", ".mdb", ".accdb"}) {
            File g = new File(directory, catalog + extension);
            if (g.isFile()) {
                return g;
            }
        }
        return null;
    }

    File getDirectory() {
        return directory;
    }

    /**
     * The name of the database file, without its extension; null while none is chosen.
     */
    @Override
    public String getCatalog() throws SQLException {
        checkOpen();
        return database == null || database.source == null ? null : catalogName(database.source.getFile());
    }

    static String catalogName(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        if (level != Connection.TRANSACTION_READ_UNCOMMITTED) {
            throw new SQLFeatureNotSupportedException("Only TRANSACTION_READ_UNCOMMITTED: statements write as they run.");
        }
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
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(sql);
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
        throw new SQLFeatureNotSupportedException("Statements write as they run; there are no savepoints.");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return setSavepoint();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        setSavepoint();
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        setSavepoint();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return prepareCall(sql);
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
    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver takes long text as String values.");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver takes OLE values as byte arrays.");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver takes long text as String values.");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("Access databases have no XML type.");
    }

    /**
     * True while the connection is open and its database readable.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw SQLState.SQLException("A negative timeout", 0x22023);
        }
        if (closed) {
            return false;
        }
        try {
            return database == null || database.checkPage(0);
        } catch (SQLException e) {
            return false;
        }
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
        checkOpen();
        return clientInfo.getProperty(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        checkOpen();
        return (Properties) clientInfo.clone();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("Access databases have no ARRAY type.");
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("Access databases have no STRUCT type.");
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        checkOpen();
    }

    /**
     * Access databases have no schemas.
     */
    @Override
    public String getSchema() throws SQLException {
        checkOpen();
        return null;
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        if (executor == null) {
            throw SQLState.SQLException("No executor", 0x22023);
        }
        executor.execute(() -> {
            try {
                close();
            } catch (SQLException e) {
                // the connection is marked closed already
            }
        });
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
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 0x22023);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
