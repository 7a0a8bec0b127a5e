package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntKeyMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.msg.MessageBundle;
import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.msg.Request;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * The connection of a file driver: its database (a folder, or a container file such as a .dbc)
 * and the settings it was opened with; the tables of the database, found by name and extension
 * and opened as cursors; the statements, which run through the SQL parser; and the metadata.
 * A driver's connection says which extensions its tables and databases have, how it lists,
 * opens, creates and changes tables, and what types it knows.
 */
public abstract class BaseConnection implements Connection {
    /** The settings the connection was opened with. */
    protected final ConnectionSpec session;
    protected final Properties properties;
    private final MessageBundle serverMessages;
    private boolean closed;
    private boolean autoCommit = true;
    private boolean readOnly;
    private String catalog;
    private String schema;
    private SQLWarning warnings;
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    private final Properties clientInfo = new Properties();
    private final Map<String, Object> variables = new HashMap<String, Object>();
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    private int networkTimeout;

    protected BaseConnection(ConnectionSpec context, Properties props, MessageBundle serverMessages) throws SQLException {
        this.session = context;
        this.properties = props == null ? new Properties() : props;
        this.serverMessages = serverMessages;
        this.readOnly = context.accessMode == 1;
    }

    /** The settings of the connection, which its tables are opened with. */
    public ConnectionSpec getContext() {
        return session;
    }

    public MessageBundle getServerMessages() {
        return serverMessages;
    }

    /**
     * Finds the database the URL names: its path, or the working folder when it names none. A
     * file with one of the database extensions (a container of tables) is a database too.
     */
    protected void initSource(ConnectionSpec context, String[] databaseExtensions) throws SQLException {
        VirtualFile source = new VirtualFile(context.path == null ? "." : context.path);
        if (!source.isFolder()) {
            boolean container = false;
            for (int i = 0; i < databaseExtensions.length; i++) {
                if (databaseExtensions[i].equalsIgnoreCase(source.getExtension())) {
                    container = true;
                }
            }
            if (!container || !source.isFile()) {
                throw ExceptionFactory.create("Database " + source + " doesn't exist or isn't a folder.", 212992);
            }
        }
        context.source = source;
        context.databaseName = source.getName();
    }

    /** Runs once the connection is open, before it is handed out; this release has nothing to set up. */
    public void initialize() throws SQLException {
    }

    /** The extensions of the table files, the first one for new tables; null stands for none. */
    protected abstract String[] getTableExtensions();

    /** The extensions of container files that hold tables (a database). */
    protected abstract String[] getDatabaseExtensions();

    protected abstract String getVersionString();

    /** The rows of DatabaseMetaData.getTypeInfo, each an Object[18]. */
    protected abstract ObjectList getTypeInfo() throws SQLException;

    /** The tables of a database (folder or container), or null when it can't be listed. */
    protected abstract String[] listTables(VirtualFile database) throws SQLException;

    /** The file of the table a request names; throws when there is none. */
    protected abstract VirtualFile findTable(Request request) throws SQLException;

    /** A cursor over a table file; readonly cursors may load the table's indexes. */
    protected abstract AbstractTable openCursor(BaseConnection context, VirtualFile ref, Request request, int options,
            int scrollMode, boolean readonly) throws SQLException;

    /** A cursor over the file another cursor reads, under a name of its own. */
    protected abstract AbstractTable openResultSource(AbstractTable source, String cursorName, int backwardBufferCapacity,
            int fetchBufferNumber, boolean readonly) throws SQLException;

    protected abstract int createTableFromStream(boolean strictCheck, Request request, InputStream in) throws SQLException;

    protected abstract int createTable(boolean strictCheck, Request request, ObjectList fields, ObjectList[] indices)
            throws SQLException;

    protected abstract int dropTable(boolean strictCheck, Request request) throws SQLException;

    protected abstract int truncateTable(boolean strictCheck, Request request) throws SQLException;

    protected abstract int packTable(boolean strictCheck, Request request) throws SQLException;

    protected abstract int alterTable(boolean strictCheck, Request request, IntKeyMap alterSpec) throws SQLException;

    protected abstract int createIndex(boolean strictCheck, Request request, String indexFile, boolean unique,
            IndexExpressionBase[] definitions) throws SQLException;

    protected abstract int dropIndexFile(boolean strictCheck, Request request, String indexName, ObjectList files)
            throws SQLException;

    protected abstract int reindexTable(Request request, ObjectList indexNames) throws SQLException;

    /** The tables of a folder: its files with a table extension, by name without the extension. */
    protected String[] listFolderTables(VirtualFile folder) throws SQLException {
        String[] extensions = getTableExtensions();
        VirtualFile[] files = folder.list();
        ObjectList names = new ObjectList();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile()) {
                continue;
            }
            String extension = files[i].getExtension();
            for (int j = 0; j < extensions.length; j++) {
                if (extensions[j] == null ? extension == null : extensions[j].equalsIgnoreCase(extension)) {
                    names.add(files[i].getBaseName());
                    break;
                }
            }
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    /**
     * The file of table name in a folder, or beside a container file: the name as given when it
     * has an extension, else the first of the extensions that exists, else the name with the
     * first extension. A file whose name differs only in case is taken when none matches exactly.
     */
    protected static VirtualFile findTableByName(VirtualFile database, String name, String[] extensions) {
        if (name.indexOf('.') > 0 || extensions.length == 0) {
            return existing(database.resolve(name));
        }
        VirtualFile first = null;
        for (int i = 0; i < extensions.length; i++) {
            VirtualFile f = existing(database.resolve(extensions[i] == null ? name : name + '.' + extensions[i]));
            if (f.exists()) {
                return f;
            }
            if (first == null) {
                first = f;
            }
        }
        return first;
    }

    /** f, or the file beside it whose name differs only in case. */
    private static VirtualFile existing(VirtualFile f) {
        if (f.exists()) {
            return f;
        }
        VirtualFile folder = f.getParent();
        if (folder != null && folder.isFolder()) {
            VirtualFile[] files = folder.list();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equalsIgnoreCase(f.getName())) {
                    return files[i];
                }
            }
        }
        return f;
    }

    /**
     * The file of the table a request names, in the database it names (a folder or container
     * under the connection's database), else in the connection's catalog, else in the database
     * itself. A name with another extension than the table extensions is taken only when
     * acceptOtherExtensions is set.
     */
    protected static VirtualFile lookupTable(BaseConnection con, VirtualFile source, Request request, String[] extensions,
            boolean acceptOtherExtensions) throws SQLException {
        VirtualFile database = source;
        String db = request.getDbName() != null ? request.getDbName() : con.catalog;
        if (db != null && source.isFolder()) {
            database = source.child(db);
            if (!database.exists()) {
                String[] containers = con.getDatabaseExtensions();
                for (int i = 0; i < containers.length; i++) {
                    VirtualFile c = source.child(db + '.' + containers[i]);
                    if (c.isFile()) {
                        database = c;
                        break;
                    }
                }
            }
        }
        String name = request.getTableName();
        int dot = name.lastIndexOf('.');
        if (dot > 0 && !acceptOtherExtensions) {
            String extension = name.substring(dot + 1);
            boolean known = false;
            for (int i = 0; i < extensions.length; i++) {
                known |= extension.equalsIgnoreCase(extensions[i]);
            }
            if (!known) {
                throw ExceptionFactory.create("Table " + name + " hasn't the extension of a table file.", 212992);
            }
        }
        if (database.isFolder()) {
            return findTableByName(database, name, extensions);
        }
        // a container's tables: the file is beside it, with the container as its folder
        VirtualFile ref = findTableByName(database, name, extensions);
        ref.setFolder(database);
        return ref;
    }

    /** Opens the table a request names as a cursor. */
    protected AbstractTable openFile(int kind, Request request, int options, int scrollMode, boolean readonly)
            throws SQLException {
        return openCursor(this, findTable(request), request, options, scrollMode, readonly);
    }

    /** How the connection's table, index and memo files are opened; 0 in this release. */
    protected int getCodePage() {
        return 0;
    }

    protected void setDeletesVisible(boolean visible) {
        session.deletesVisible = visible;
    }

    /** Keeps a named value (a memory variable) for the statements. */
    public void applyColumn(ColumnValue value) {
        variables.put(value.getName().getText().toUpperCase(), value.getValue());
    }

    /** The value of a memory variable, or null. */
    public Object getVariable(String name) {
        return variables.get(name.toUpperCase());
    }

    /** Messages a server sends a connection of its; a local connection takes none. */
    public void handleVector(Vector vector) {
    }

    public int getMajorVersion() {
        return 7;
    }

    public int getMinorVersion() {
        return 0;
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw ExceptionFactory.create("The connection is closed.", 0x08003);
        }
    }

    @Override
    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, holdability);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkOpen();
        return new BaseStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /** A statement prepared is parsed at once, so preparing stops at the parser. */
    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        ExpressionParser.parse(1, sql, 0, null);
        throw ExceptionFactory.create("Can't prepare " + sql, 0x42000);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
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
        checkOpen();
        ExpressionParser.parse(1, sql, 0, null);
        throw ExceptionFactory.create("Can't prepare the call " + sql, 0x42000);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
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
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    /** The files keep no transaction: every change is written as it is made, so nothing waits to commit. */
    @Override
    public void commit() throws SQLException {
        checkOpen();
    }

    /** The files keep no transaction, so there is nothing to roll back. */
    @Override
    public void rollback() throws SQLException {
        checkOpen();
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
        checkOpen();
        return new ConnectionMetaData(this);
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

    /** A catalog is a folder (or container) under the database; null is the database itself. */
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
        if (level != TRANSACTION_NONE) {
            throw new SQLFeatureNotSupportedException("The files keep no transactions");
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return TRANSACTION_NONE;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings = null;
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
        throw new SQLFeatureNotSupportedException("The files keep no transactions");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException("The files keep no transactions");
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("The files keep no transactions");
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("The files keep no transactions");
    }

    @Override
    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createClob");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createBlob");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createNClob");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("createSQLXML");
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw ExceptionFactory.create("Negative timeout " + timeout, 0x22023);
        }
        return !closed && session.source != null && session.source.exists();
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
        return (Properties) clientInfo.clone();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("createArrayOf");
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("createStruct");
    }

    /** The files have no schemas: the schema stays what it is set to and names nothing. */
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
        if (executor == null) {
            throw ExceptionFactory.create("abort needs an executor", 0x22023);
        }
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
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ExceptionFactory.create("Not a wrapper for " + iface.getName(), 0x22023);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
