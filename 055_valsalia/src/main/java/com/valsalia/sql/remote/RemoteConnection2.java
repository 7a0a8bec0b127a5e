/*
 * Presents a remote database connection through java.sql.Connection by sending each operation
 * through a single RemoteChannel2. Settings such as auto-commit, read-only, catalog, isolation and
 * holdability are cached locally, and their getters read only that cache. The setters contact the
 * server only when the value changes. Each created statement is tracked through a WeakReference in
 * a list guarded by synchronizing on the list, so close can close still-reachable statements
 * before closing the channel and notifying the owner. The protected fetch methods hand catalog
 * queries straight to the channel, and getMetaData builds a RemoteDatabaseMetaData over this
 * connection.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.PropertiedConnectionBase;
import com.valsalia.sql.common.ValueCodec;
import com.valsalia.sql.common.TransactionCallback;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RemoteConnection2 extends PropertiedConnectionBase implements Connection {

    /**
     * Returns config, which is inherited from PropertiedConnectionBase and set by the constructor.
     */
    protected ConnectionConfig getConnectionInfo() {
        return config;
    }

    /**
     * The connection-level channel that carries every remote call; finalize sets it to null.
     */
    protected RemoteChannel2 channel;
    /**
     * This cached flag starts true without any request to the server; setAutoCommit sends a
     * request only when the value changes.
     */
    private boolean autoCommit = true;
    private boolean closed = false;
    private transient DatabaseMetaData metaData = null;
    private boolean readOnly = false;
    private String catalog = null;
    /**
     * Default of 1000; setFetchSize replaces it with its argument plus 200.
     */
    protected int fetchSize = 1000;
    /**
     * Cached level, defaulting to READ_UNCOMMITTED; it is not read from the server.
     */
    private int transactionIsolation = TRANSACTION_READ_UNCOMMITTED;
    private Map typeMap = null;


    private static final int DEFAULT_FLAGS = 0;
    /**
     * Holds a WeakReference per registered statement, so an unreferenced statement can still be
     * garbage collected. Every access synchronizes on this list.
     */
    private ObjectArrayList openStatements=new ObjectArrayList(10);

    public void fillAllStatements(Vector v) {

    }

    private void setFetchSize(int fs) {
        // Also copies the argument into config.lockTimeout; for example, 800 gives lockTimeout 800
        // and fetchSize 1000.
        config.lockTimeout = fs;
        fetchSize = fs + 200;
    }


    public RemoteConnection2(RemoteChannel2 channel, ConnectionConfig conInfo, TransactionCallback tc) throws SQLException {
        // The properties passed to the base constructor are the ones inside conInfo; tc becomes
        // the transaction callback.
        super(conInfo, conInfo.properties, tc);
        this.channel = channel;
    }

    public CallableStatement prepareCall(String s) throws SQLException {
        // Defaults to forward-only, read-only; the three-argument overload then adds
        // CLOSE_CURSORS_AT_COMMIT.
        return prepareCall(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public void commit() throws SQLException {
        // Sends the commit request whatever the cached autoCommit value is.
        channel.commitRemote();
    }

    public void rollback() throws SQLException {
        // Rolls back the whole transaction by sending the savepoint-rollback request with a null
        // argument.
        channel.rollbackAllRemote();
    }


    public void close() throws SQLException {
    	if(closed)
    		return ;
        // The flag is set before anything else, so a repeated or reentrant close returns at once.
        closed = true;
        SQLException last = null;
        synchronized (openStatements) {
            int lastId;
            Statement s;
            // Walking from the last index down lets removeAt run inside the loop without shifting
            // entries still to be visited.
            for (lastId = openStatements.size() - 1; lastId >= 0; --lastId) {
                s = (Statement) ((WeakReference) openStatements.get(lastId)).get();
                openStatements.removeAt(lastId);
                // A null referent means the statement was already garbage collected; its entry is
                // still removed.
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException e) {
                        // Each new failure gets the earlier chain appended through
                        // setNextException, so the exception thrown at the end comes from the last
                        // statement closed. For example, if the statements at indexes 2 and 0
                        // fail, the one from index 0 is thrown with the one from index 2 chained
                        // after it.
                        e.setNextException(last);
                        last = e;
                    }
                }
            }
        }
        // The channel is closed and the owner notified even when statement closes failed; only
        // after both steps is the collected exception thrown.
        channel.close();
        if (owner != null) {
            doTransaction(201, this);
        }
        if (last != null) {
            throw last;
        }
    }

    protected void finalize() {
        try {
            // An SQLException from close is swallowed. The fields set to null afterwards release
            // the metadata, the statement list and the channel.
            close();
        } catch (SQLException e) {
        }
        metaData = null;
        openStatements = null;
        channel = null;
    }

    public boolean isClosed() throws SQLException {
        // Once closed is true it stays true without a request. Otherwise the server is asked, and
        // a closed answer is cached and reported to the owner with the same code 201 that close
        // uses.
        if (!closed) {
            if (closed = channel.isRemoteClosed()) {
                if (owner != null) {
                    owner.doTransaction(201, this);
                }
            }
        }
        return closed;
    }


    protected void checkNotClosed() throws SQLException {
        // Throws error code 32771. Only the statement factories, getMetaData, and setCatalog or
        // setAutoCommit with a changed value call this check.
        if (closed) {
            throw SQLState.SQLException("This connection is already closed.", 32771);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkNotClosed();
        // Built lazily once and then reused; it receives this connection and config.charSet.
        if (metaData == null) {
            metaData = new RemoteDatabaseMetaData(this, config.charSet);
        }
        return this.metaData;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        // The cached field is changed before the request is sent; isReadOnly returns only this
        // field.
        if (this.readOnly != readOnly) {
            this.readOnly = readOnly;
            channel.setReadOnlyRemote(readOnly);
        }
    }

    public boolean isReadOnly() throws SQLException {
        return this.readOnly;
    }


    public void setCatalog(String catalog) throws SQLException {
        // The comparison is by reference. The cached field is assigned inside the argument
        // expression, so it holds the new value before the request is sent.
        if (this.catalog != catalog) {
            checkNotClosed();
            channel.setCatalogRemote(this.catalog = catalog);
        }
    }


    public String getCatalog() throws SQLException {
        return catalog;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        // The cached level is updated before the request is sent, and getTransactionIsolation
        // never asks the server.
        if (this.transactionIsolation != level) {
            this.transactionIsolation = level;
            channel.setIsolationRemote(level);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        return this.transactionIsolation;
    }


    public SQLWarning getWarnings() throws SQLException {
        // Asks the server on every call; see RemoteChannel2.fetchWarnings for how an error reply
        // is thrown.
        return channel.fetchWarnings();
    }

    public void clearWarnings() throws SQLException {
        channel.clearRemoteWarnings();
    }

    public Statement createStatement() throws SQLException {
        // Defaults to forward-only and read-only. The next overload passes CLOSE_CURSORS_AT_COMMIT
        // rather than the holdability field.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }



    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Map getTypeMap() throws SQLException {
        // Created lazily as an empty map. If setTypeMap stores null, the next call here creates a
        // new empty map.
        if (typeMap == null) {
            typeMap = new HashMap(0);
        }
        return typeMap;
    }
	public void setTypeMap(Map typeMap) throws SQLException {
		this.typeMap = typeMap;
	}
    protected String getDatabaseName() {
        // Returns config.charSet, the same value given to RemoteDatabaseMetaData.
        return config.charSet;
    }
    
	private void registerStatement(Statement s) {
		// Only a WeakReference is stored, so registration alone does not keep a statement
		// reachable.
		WeakReference ws = new WeakReference(s);
		synchronized (openStatements) {
			openStatements.add(ws);
		}
	}
    protected synchronized void unregisterStatement(Statement s) {
        synchronized (openStatements) {
            openStatements.removeElement(s);
        }
    }

    /**
     * Starts as HOLD_CURSORS_OVER_COMMIT locally and is not read from the server.
     */
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;


    public void setHoldability(int holdability) throws SQLException {
        // Any value other than the two ResultSet holdability constants is rejected with error code
        // 139299; a valid value is sent only when it differs from the cached one.
        if ((holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) || (holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
            if (this.holdability != holdability) {
                this.holdability = holdability;
                channel.setHoldabilityRemote(holdability);
            }
        } else {
            throw SQLState.SQLException("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT, or ResultSet.CLOSE_CURSORS_AT_COMMIT", 139299);
        }
    }

    public int getHoldability() throws SQLException {
        return holdability;
    }

    public Savepoint setSavepoint() throws SQLException {
        // The reply carries the id as the first element of an int[] at index 0 and the name at
        // index 1; ValueCodec builds the Savepoint from them.
        Object[] obs = channel.getSavepointRemote();
        int id = ((int[]) obs[0])[0];
        String name = (String) obs[1];
        return ValueCodec.createSavepoint(id, name);
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        // Uses the name returned by the server, not the name passed in.
        Object[] obs = channel.setSavepointRemote(name);
        int id = ((int[]) obs[0])[0];
        String rname = (String) obs[1];
        return ValueCodec.createSavepoint(id, rname);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        // A null savepoint is rejected with error code 139299 before any request. Otherwise its id
        // and name are both sent.
        if (savepoint == null) {
            throw SQLState.SQLException("savepoint is null", 139299);
        }
        channel.rollbackToSavepointRemote(savepoint.getSavepointId(), savepoint.getSavepointName());
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        if (savepoint == null) {
            throw SQLState.SQLException("savepoint is null", 139299);
        }
        channel.releaseSavepointRemote(savepoint.getSavepointId(), savepoint.getSavepointName());
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Checks for closed, creates the statement through the channel, then registers it so close
        // can reach it.
        checkNotClosed();
        Statement stmt = channel.createStatementRemote(this, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(stmt);
        return stmt;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkNotClosed();
        PreparedStatement stmt = channel.prepareStatementRemote(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(stmt);
        return stmt;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkNotClosed();
        CallableStatement stmt = channel.prepareCallRemote(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(stmt);
        return stmt;
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        // The result is cast to RemoteStatement3 so the generated-keys option can be recorded on
        // it; the statement itself is prepared with the default settings.
        PreparedStatement stmt = prepareStatement(sql);
        ((RemoteStatement3) stmt).setGeneratedKeysOption(autoGeneratedKeys);
        return stmt;
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        // The column indexes are not sent; this only asks for generated keys through the int
        // overload, and the column-name overload does the same.
        return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public String nativeSQL(String sql) throws SQLException {
        // Returns the SQL unchanged.
        return sql;
    }


	public void setAutoCommit(boolean aCommit) throws SQLException {
		// The closed check and the request run only when the value changes; the field is assigned
		// inside the argument before the request is sent.
		if (autoCommit != aCommit) {
			checkNotClosed();
			channel.setAutoCommitRemote(autoCommit = aCommit);
		}
	}

	public boolean getAutoCommit() throws SQLException {
		return autoCommit;
	}
    protected String getServerProductName() {
        // Sends the same server-info request as getServerDescription and falls back to a fixed
        // string if it fails.
        try {
            return channel.getServerInfoRemote();
        } catch (SQLException e) {
            return "HXTT Remote JDBC package";
        }
    }

    protected String getServerDescription() {
        try {
            return channel.getServerInfoRemote();
        } catch (SQLException x) {
            return "HXTT Remote JDBC package";
        }
    }


    /**
     * These fetch methods forward their arguments unchanged to the matching RemoteChannel2 request
     * and return its ObjectArrayList reply.
     */
    protected ObjectArrayList fetchColumnsWithTypes(String catalog, String schema, String tableName, String[] types, String column) throws SQLException {
        return channel.fetchColumnsWithTypesRemote(catalog, schema, tableName, types, column);
    }

    protected ObjectArrayList fetchIndexes(String catalog, String schema, String tableName, String constraintName) throws SQLException {
        return channel.fetchIndexesRemote(catalog, schema, tableName, constraintName);
    }

    protected ObjectArrayList fetchPrimaryKeys(String catalog, String schema, String tableName, String constraintName) throws SQLException {
        return channel.fetchPrimaryKeysRemote(catalog, schema, tableName, constraintName);
    }

    protected ObjectArrayList fetchTableTypes() throws SQLException {
        return channel.fetchTableTypesRemote();
    }

    protected ObjectArrayList fetchTypeInfo() throws SQLException {
        return channel.fetchTypeInfoRemote();
    }

    protected ObjectArrayList fetchCatalogs() throws SQLException {
        return channel.fetchCatalogsRemote();
    }

    protected ObjectArrayList fetchSchemas() throws SQLException {
        return channel.fetchSchemasRemote();
    }

    protected ObjectArrayList fetchUniqueKeys(String catalog, String schema, String tableName, boolean bestRow, boolean primary) throws SQLException {
        return channel.fetchUniqueKeysRemote(catalog, schema, tableName, bestRow, primary);
    }

    protected ObjectArrayList fetchTables(String catalog, String schema, String tableName) throws SQLException {
        return channel.fetchTablesRemote(catalog, schema, tableName);
    }

    protected ObjectArrayList fetchIndexInfo(String catalog, String schema, String tableName, int scope, boolean bestrow) throws SQLException {
        return channel.fetchIndexInfoRemote(catalog, schema, tableName, scope, bestrow);
    }

    protected ObjectArrayList fetchProcedures(String catalog, String schema, String tableName) throws SQLException {
        return channel.fetchProceduresRemote(catalog, schema, tableName);
    }

    protected ObjectArrayList fetchExportedKeys(String catalog, String schema, String tableName) throws SQLException {
        return channel.fetchExportedKeysRemote(catalog, schema, tableName);
    }

    protected ObjectArrayList fetchTablePrivileges(String catalog, String schema, String tableName) throws SQLException {
        return channel.fetchTablePrivilegesRemote(catalog, schema, tableName);
    }

    protected ObjectArrayList fetchColumnPrivileges(String catalog, String schema, String tableName) throws SQLException {
        return channel.fetchColumnPrivilegesRemote(catalog, schema, tableName);
    }

    protected ObjectArrayList fetchAttributes(String catalog, String schema, String type, String attribute, String colPattern, String methodPattern) throws SQLException {
        return channel.fetchAttributesRemote(catalog, schema, type, attribute, colPattern, methodPattern);
    }

    protected ObjectArrayList fetchBestRowIdentifier(String catalog, String schema, String tableName, int[] scopes) throws SQLException {
        return channel.fetchBestRowIdentifierRemote(catalog, schema, tableName, scopes);
    }

    protected ObjectArrayList fetchSuperTypes(String catalog, String schema, String tableName) throws SQLException {
        return channel.fetchSuperTypesRemote(catalog, schema, tableName);
    }

    protected ObjectArrayList fetchFunctionColumns(String catalog, String schema, String function, String colPattern) throws SQLException {
        return channel.fetchFunctionColumnsRemote(catalog, schema, function, colPattern);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped; any interface it does not implement gets an
        // SQLException.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public java.sql.Clob createClob() throws SQLException {
        // Returns an empty serial value held in memory; creating it sends nothing to the server,
        // and createBlob does the same.
        return new javax.sql.rowset.serial.SerialClob(new char[0]);
    }

    public java.sql.Blob createBlob() throws SQLException {
        return new javax.sql.rowset.serial.SerialBlob(new byte[0]);
    }

    public java.sql.NClob createNClob() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean isValid(int timeout) throws SQLException {
        // The timeout is ignored; the result comes from isClosed, which may ask the server.
        return !isClosed();
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        // Setting client info always fails; the getters return null for a name, or an empty
        // Properties object.
        throw new java.sql.SQLClientInfoException();
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException();
    }

    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    public java.util.Properties getClientInfo() throws SQLException {
        return new java.util.Properties();
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Does nothing; getSchema always returns null.
     */
    public void setSchema(String schema) throws SQLException {
        
    }

    public String getSchema() throws SQLException {
        return null;
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // Closes on the calling thread; the executor is not used.
        close();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }
}
