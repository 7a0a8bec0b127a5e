package com.valsalia.sql.remote;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.sql.BaseConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * A connection to a database that a message server serves, over the socket driver. The server
 * holds the real connection; this side keeps the settings it last set (auto-commit, read-only,
 * isolation, holdability) so that reading them costs no round trip, and the statements it opened,
 * which close with it.
 */
public class SocketDriverConnection extends BaseConnection implements Connection {
    private final RemoteClient remote;
    private final ConnectionInfo info;
    private boolean autoCommit = true;
    private boolean readOnly = false;
    private int transactionIsolation = TRANSACTION_READ_UNCOMMITTED;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private Map<String, Class<?>> typeMap;
    private DatabaseMetaData metaData;
    private final Vector<Statement> statements = new Vector<>();

    SocketDriverConnection(RemoteClient remote, ConnectionInfo info, MessageListener listener) {
        super(info, listener);
        this.remote = remote;
        this.info = info;
    }

    /** The URL this connection was opened with. */
    public String getUrl() {
        return info.url;
    }

    /** The charset byte values of this connection's results are read in, or null for the default. */
    String getCharSet() {
        return info.properties.getProperty("charSet");
    }

    @Override
    public void collectChildren(Vector children) {
    }

    private <T extends Statement> T track(T statement) {
        statements.addElement(statement);
        return statement;
    }

    void removeStatement(Statement statement) {
        statements.removeElement(statement);
    }

    /**
     * Closes the statements still open, then the connection on the server, and tells the listener
     * the connection is gone; the first failure is thrown after all of that.
     */
    @Override
    protected void onClose() throws SQLException {
        SQLException first = null;
        Object[] open = statements.toArray();
        for (int i = open.length - 1; i >= 0; i--) {
            try {
                ((Statement) open[i]).close();
            } catch (SQLException e) {
                if (first == null) {
                    first = e;
                } else {
                    first.setNextException(e);
                }
            }
        }
        statements.removeAllElements();
        try {
            remote.close();
        } catch (SQLException e) {
            if (first == null) {
                first = e;
            }
        }
        if (parent != null) {
            handleEvent(EVENT_REMOVE_CHILD, this);
        }
        if (first != null) {
            throw first;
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
        ensureOpen();
        return track(remote.createStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return prepare(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
    }

    /** Boolean.TRUE asks for the generated keys, an int[] or String[] for those columns' keys. */
    private PreparedStatement prepare(String sql, int type, int concurrency, int holdability, Object keys)
            throws SQLException {
        ensureOpen();
        return track(remote.prepareStatement(this, sql, type, concurrency, holdability, keys));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepare(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability,
                autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepare(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepare(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability, columnNames);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, holdability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        ensureOpen();
        return track(remote.prepareCall(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    /** The server's database takes the SQL as it is written; no translation is made here. */
    @Override
    public String nativeSQL(String sql) throws SQLException {
        ensureOpen();
        return sql;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        ensureOpen();
        if (this.autoCommit != autoCommit) {
            remote.setAutoCommit(autoCommit);
            this.autoCommit = autoCommit;
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    @Override
    public void commit() throws SQLException {
        ensureOpen();
        remote.commit();
    }

    @Override
    public void rollback() throws SQLException {
        ensureOpen();
        remote.rollback();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        ensureOpen();
        if (metaData == null) {
            metaData = new RemoteDatabaseMetaData(this, getCharSet());
        }
        return metaData;
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        ensureOpen();
        if (this.readOnly != readOnly) {
            remote.setReadOnly(readOnly);
            this.readOnly = readOnly;
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        ensureOpen();
        remote.setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        ensureOpen();
        return remote.getCatalog();
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        ensureOpen();
        remote.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        ensureOpen();
        return remote.getSchema();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        ensureOpen();
        if (transactionIsolation != level) {
            remote.setTransactionIsolation(level);
            transactionIsolation = level;
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return transactionIsolation;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        ensureOpen();
        return remote.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        ensureOpen();
        remote.clearWarnings();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        if (typeMap == null) {
            typeMap = new HashMap<>();
        }
        return typeMap;
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        typeMap = map;
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw SqlErrors.create("Connection.setHoldability(int holdability) only accept "
                    + "ResultSet.HOLD_CURSORS_OVER_COMMIT, or ResultSet.CLOSE_CURSORS_AT_COMMIT", 139299);
        }
        ensureOpen();
        if (this.holdability != holdability) {
            remote.setHoldability(holdability);
            this.holdability = holdability;
        }
    }

    @Override
    public int getHoldability() throws SQLException {
        return holdability;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return setSavepoint(null);
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        ensureOpen();
        Object[] savepoint = remote.setSavepoint(name);
        return createSavepoint(((int[]) savepoint[0])[0], (String) savepoint[1]);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        if (savepoint == null) {
            throw SqlErrors.create("savepoint is null", 139299);
        }
        ensureOpen();
        remote.rollback(idOf(savepoint), nameOf(savepoint));
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        if (savepoint == null) {
            throw SqlErrors.create("savepoint is null", 139299);
        }
        ensureOpen();
        remote.releaseSavepoint(idOf(savepoint), nameOf(savepoint));
    }

    // A savepoint has an id or a name; asking it for the other throws.
    private static int idOf(Savepoint savepoint) {
        try {
            return savepoint.getSavepointId();
        } catch (SQLException e) {
            return 0;
        }
    }

    private static String nameOf(Savepoint savepoint) {
        try {
            return savepoint.getSavepointName();
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw SqlErrors.create("Connection.isValid(int timeout) needs timeout>=0, but you have used "
                    + timeout + ".", 139299);
        }
        try {
            return !isClosed() && !remote.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        close();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                "The timeout of a remote connection is its lockTimeout property, set when it opens.");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return remote.getOptions().getTimeout();
    }

    // ---------------------------------------------------------------- for RemoteDatabaseMetaData

    String getVersionText() throws SQLException {
        return (String) remote.describe("getDatabaseProductVersion", null);
    }

    String getDriverNameText() throws SQLException {
        return (String) remote.describe("getDriverName", null);
    }

    /** What the served database's metadata answers to the named method and arguments. */
    @Override
    public Object describeDatabase(String method, Object[] arguments) throws SQLException {
        ensureOpen();
        return remote.describe(method, arguments);
    }

    private ObjectArrayList rows(String method, Object... arguments) throws SQLException {
        ensureOpen();
        return remote.rows(method, arguments);
    }

    ObjectArrayList getProcedureRows(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        return rows("getProcedures", catalog, schemaPattern, procedureNamePattern);
    }

    ObjectArrayList getProcedureColumnRows(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        return rows("getProcedureColumns", catalog, schemaPattern, procedureNamePattern, columnNamePattern);
    }

    ObjectArrayList getTableRows(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        return rows("getTables", catalog, schemaPattern, tableNamePattern, types);
    }

    ObjectArrayList getSchemaRows(String catalog, String schemaPattern) throws SQLException {
        return rows("getSchemas", catalog, schemaPattern);
    }

    ObjectArrayList getCatalogRows() throws SQLException {
        return rows("getCatalogs");
    }

    ObjectArrayList getTableTypeRows() throws SQLException {
        return rows("getTableTypes");
    }

    ObjectArrayList getColumnRows(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return rows("getColumns", catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }

    ObjectArrayList getColumnPrivilegeRows(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        return rows("getColumnPrivileges", catalog, schema, table, columnNamePattern);
    }

    ObjectArrayList getTablePrivilegeRows(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        return rows("getTablePrivileges", catalog, schemaPattern, tableNamePattern);
    }

    ObjectArrayList getBestRowIdentifierRows(String catalog, String schema, String table, int scope,
            boolean nullable) throws SQLException {
        return rows("getBestRowIdentifier", catalog, schema, table, scope, nullable);
    }

    ObjectArrayList getVersionColumnRows(String catalog, String schema, String table) throws SQLException {
        return rows("getVersionColumns", catalog, schema, table);
    }

    ObjectArrayList getPrimaryKeyRows(String catalog, String schema, String table) throws SQLException {
        return rows("getPrimaryKeys", catalog, schema, table);
    }

    ObjectArrayList getImportedKeyRows(String catalog, String schema, String table) throws SQLException {
        return rows("getImportedKeys", catalog, schema, table);
    }

    ObjectArrayList getExportedKeyRows(String catalog, String schema, String table) throws SQLException {
        return rows("getExportedKeys", catalog, schema, table);
    }

    ObjectArrayList getCrossReferenceRows(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return rows("getCrossReference", parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema,
                foreignTable);
    }

    ObjectArrayList getTypeInfoRows() throws SQLException {
        return rows("getTypeInfo");
    }

    ObjectArrayList getIndexInfoRows(String catalog, String schema, String table, boolean unique,
            boolean approximate) throws SQLException {
        return rows("getIndexInfo", catalog, schema, table, unique, approximate);
    }

    ObjectArrayList getUDTRows(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException {
        return rows("getUDTs", catalog, schemaPattern, typeNamePattern, types);
    }

    ObjectArrayList getFunctionRows(String catalog, String schemaPattern, String functionNamePattern)
            throws SQLException {
        return rows("getFunctions", catalog, schemaPattern, functionNamePattern);
    }

    ObjectArrayList getFunctionColumnRows(String catalog, String schemaPattern, String functionNamePattern,
            String columnNamePattern) throws SQLException {
        return rows("getFunctionColumns", catalog, schemaPattern, functionNamePattern, columnNamePattern);
    }

    ObjectArrayList getPseudoColumnRows(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return rows("getPseudoColumns", catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }
}
