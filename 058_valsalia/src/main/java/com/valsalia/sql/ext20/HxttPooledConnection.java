package com.valsalia.sql.ext20;

import com.valsalia.util.ObjectList;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * HxttPooledConnection combines Connection and PooledConnection.
 * 
 * @see HxttConnectionPoolDataSource
 */
public final class HxttPooledConnection implements Connection, PooledConnection {
    /**
     * Connection object.
     */
    private Connection connection = null;

    /**
     * ObjectList of event listeners.
     */
    private ObjectList eventListeners = null;

    /**
     * The connection pool.
     */
    private HxttConnectionPoolDataSource dataSource = null;

    /**
     * close status
     */
    private boolean closed = false;

    /**
     * Construct a PooledConnection.
     *
     * @param dataSource
     *            a connection pool.
     */
    public HxttPooledConnection(HxttConnectionPoolDataSource dataSource) {
        // This wrapper is backed by the pool and holds no connection yet. One is taken from the
        // pool on first use.
        this.dataSource = dataSource;
        eventListeners = ObjectList.createList(10);
    }

    /**
     * Construct a PooledConnection.
     *
     * @param connection
     *            a connection to database
     */
    public HxttPooledConnection(Connection connection) {
        // Without a data source, this wrapper cannot get another connection once close has cleared
        // this one.
        this.connection = connection;
        eventListeners = ObjectList.createList(10);
    }

    /**
     * Add a listener.
     *
     * @param listener
     *            the Listener to be added
     */
    public void addConnectionEventListener(ConnectionEventListener listener) {
        // A listener already in the list is not added again, so each listener is notified once per
        // event.
        if (!eventListeners.contains(listener)) {
            synchronized (eventListeners) {
                eventListeners.append(listener);
            }
        }
    }

    // 以下方法,执行失败时,通知监听者.
    /**
     * Clears all warnings reported for this connection.
     *
     * @exception SQLException
     *                if a database access error occurs
     */
    public void clearWarnings() throws SQLException {
        // The delegating methods below all follow the same rule. Any SQLException, including the
        // one getConnection throws after close, is first reported to listeners as an error event
        // and then rethrown unchanged.
        try {
            // The first use may block here while the pool is full and no connection is idle.
            getConnection().clearWarnings();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method close is used to close this PooledConnection object
     *
     * @exception SQLException
     *                if a database access error occurs
     */
    public void close() throws SQLException {
        // A second close does nothing, so listeners hear of the close only once.
        if (!isClosed()) {
            if (dataSource != null) {
                // A pooled connection goes back to its pool instead of closing: the pool takes it
                // from getConnection in connectionClosed, so the event fires before closed is set.
                if (connection != null) {
                    fireConnectionEvent(new ConnectionEvent(this));
                }
                closed = true;
                connection = null;
                return;
            }
            // closed is set before the wrapped connection is closed. If that close throws, this
            // wrapper still counts as closed and no close event fires.
            closed = true;
            if (connection != null) {
                connection.close();
                // Cleared so that no later call can reach the closed connection.
                connection = null;
            }
            // This event carries no SQLException, so fireConnectionEvent routes it to
            // connectionClosed.
            fireConnectionEvent(new ConnectionEvent(this));
        }
    }

    /**
     * The method commit commits the current transaction.
     *
     * @exception SQLException
     *                if a database access error occurs or this Connection
     *                object is in auto-commit mode
     */
    public void commit() throws SQLException {
        try {
            getConnection().commit();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method createStatement returns an object implementing the Statement
     * interface.
     *
     * @return a Statement object
     * @exception SQLException
     *                if a database access error occurs
     */
    public java.sql.Statement createStatement() throws SQLException {
        try {
            return getConnection().createStatement();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method createStatement returns an object implementing the Statement
     * interface.
     *
     * @return a Statement object
     * @exception SQLException
     *                if a database access error occurs
     */
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return getConnection().createStatement(resultSetType, resultSetConcurrency);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method getAutoCommit returns the autoCommit state of the connection.
     * It is used to check if the connection is in autoCommit mode or not.
     * Returns the autoCommit state of the connection.
     *
     * @exception SQLException
     *                if there is an access error
     */
    public boolean getAutoCommit() throws SQLException {
        try {
            return getConnection().getAutoCommit();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method getCatalog returns the current catalog of the database.
     *
     * @returns the name of the current catalog
     * @exception SQLException
     *                if an error occurs
     */
    public String getCatalog() throws SQLException {
        try {
            return getConnection().getCatalog();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * Returns the connection of this PooledConnection object if it is not
     * closed.
     * 
     * @return The connection of this PooledConnection object
     * @throws SQLException
     */
    public Connection getConnection() throws SQLException {
        // This check comes first. After close, connection is null, and without it a closed wrapper
        // would go back to the pool for a new one.
        if (isClosed()) {
            throw new SQLException("Try to use a closed pooledConnection.",
                    "Connection exception", 32768);
        }
        // The connection is taken on first use. Only the pool constructor sets dataSource, so a
        // wrapper built around a given connection can never be refilled.
        if (connection == null) {
            if (dataSource == null) {
                throw new SQLException("Try to use a closed pooledConnection.",
                        "Connection exception", 32768);
            }
            // This call is not wrapped in an error event when made directly. It blocks inside the
            // pool while the pool is full.
            connection = dataSource.getConnection();
        }
        return connection;
    }

    /**
     * The method getMetaData returns the database properties encapsulated
     * in an object implementing the DatabaseMetaData interface.
     *
     * @return a DatabaseMetaData object
     * @exception SQLException
     *                if a database access error occurs
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return getConnection().getMetaData();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method getTransactionIsolation returns this Connection object's
     * current transaction isolation level.
     *
     * @return the current transaction isolation level
     * @exception SQLException
     *                if a database access error occurs
     */
    public int getTransactionIsolation() throws SQLException {
        try {
            return getConnection().getTransactionIsolation();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method getTypeMap returns the type mapping,a Map object.
     *
     * @return a java.util.Map value
     * @exception SQLException
     *                if a database access error occurs
     */
    public java.util.Map getTypeMap() throws SQLException {
        try {
            return getConnection().getTypeMap();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * Returns the first warning reported by calls on this PooledConnection.
     * 
     * @throws SQLException
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            return getConnection().getWarnings();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * Indicates if the connection is closed.
     * 
     * @return true if this PooledConnection object has been closed; false
     *         otherwise.
     */
    public boolean isClosed() {
        // Reports only this wrapper's flag; the wrapped connection is never asked.
        return closed;
    }

    /**
     * The method isReadOnly returns this Connection object's readonly state,
     * that is if it is in read-only mode or not. True if the connection is
     * read-only and false otherwise
     *
     * @exception SQLException
     *                if a database access error occurs
     */
    public boolean isReadOnly() throws SQLException {
        try {
            return getConnection().isReadOnly();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method nativeSQL transforms JDBC escape sequences to the
     * driver-supported native form.
     *
     * @param sql
     *            - the SQL statement to be converted.
     * @return The converted sql statement.
     * @exception SQLException
     *                - if a database access error occurs.
     */
    public String nativeSQL(String sql) throws SQLException {
        try {
            return getConnection().nativeSQL(sql);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    // 工具方法
    private void fireConnectionEvent(ConnectionEvent event) {
        int index;
        // The event's exception decides which callback runs: no exception means closed, any
        // exception means error.
        SQLException se = event.getSQLException();

        // Listeners are called while the list's lock is held, so add and remove from other threads
        // wait until every callback returns.
        synchronized (eventListeners) {
            for (index = 0; index < eventListeners.size(); index++) {
                ConnectionEventListener listener = (ConnectionEventListener) eventListeners.get(index);

                // 关闭事件处理
                if (se == null) {
                    listener.connectionClosed(event);
                } else { // 出错事件处理
                    listener.connectionErrorOccurred(event);
                }
            }
        }
    }

    /**
     * The method prepareCall returns an object implementing the CallableStatement
     * interface.
     *
     * @param sql
     *            - the SQL statement calling the stored procedure.
     * @return CallableStatement object referencing the specified stored
     *         procedure.
     * @exception SQLException
     *                - if a database access error occurs.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return getConnection().prepareCall(sql);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method prepareCall returns an object implementing the CallableStatement
     * interface.
     *
     * @param sql
     *            - the SQL statement calling the stored procedure.
     * @return CallableStatement object referencing the specified stored
     *         procedure.
     * @exception SQLException
     *                - if a database access error occurs.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return getConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method prepareStatement returns an object implementing the
     * PreparedStatement interface for a pre-compiled SQL statement.
     *
     * @param sql
     *            - the SQL statement to be pre-compiled.
     * @return A PreparedStatement object.
     * @exception SQLException
     *                - if a database access error occurs.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            return getConnection().prepareStatement(sql);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method prepareStatement returns an object implementing the
     * PreparedStatement interface for a pre-compiled SQL statement.
     *
     * @param sql
     *            - the SQL statement to be pre-compiled.
     * @return A PreparedStatement object.
     * @exception SQLException
     *                - if a database access error occurs.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * Remove a listener.
     *
     * @param listener
     *            the Listener to be removed
     */
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        synchronized (eventListeners) {
            eventListeners.remove(listener);
        }
    }

    /**
     * The method rollback drops all changes made since the previous commit/rollback
     * and releases any database locks currently held by the Connection. This
     * method should only be used when auto-commit has been disabled.
     *
     * @exception SQLException
     *                - if a database access error occurs or this Connection object
     *                is in auto-commit mode
     * @see commit
     */
    public void rollback() throws SQLException {
        try {
            getConnection().rollback();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method setAutoCommit sets this connection's auto-commit mode. If a
     * connection is in auto-commit mode, then all its SQL statements will be
     * executed and committed as individual transactions. Otherwise its SQL
     * statements are grouped into transactions that are terminated by either
     * commit() or rollback(). By default, new connections are in auto-commit mode
     *
     * @param autoCommit
     *            - true enables auto-commit false disables auto-commit.
     * @exception SQLException
     *                - if a database access error occurs
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            // Settings changed through this wrapper stay on the wrapped connection. The pool's
            // getConnection does not reset them when it hands that connection out again.
            getConnection().setAutoCommit(autoCommit);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method setCatalog sets a catalog name in order to select a subspace
     * of this Connection object in which to work. If the driver does not
     * support a catalog, it will silently ignore this request.
     *
     * @param catalog
     *            - the new catalog name to be set.
     * @exception SQLException
     *                - if a database access error occurs.
     */
    public void setCatalog(String catalog) throws SQLException {
        try {
            getConnection().setCatalog(catalog);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method setReadOnly puts this connection in read-only mode or takes
     * it out of it.
     *
     * @param readOnly
     *            - true enables read-only mode false disables read-only mode.
     * @exception SQLException
     *                - if a database access error occurs
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            getConnection().setReadOnly(readOnly);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method setTransactionIsolation overrides the default transaction
     * isolation level.
     *
     * @param level
     *            - one of the Connection transaction isolation level constants.
     * @exception SQLException
     *                - if a database access error occurs
     */
    public void setTransactionIsolation(int level) throws SQLException {
        try {
            getConnection().setTransactionIsolation(level);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    /**
     * The method setTypeMap installs the given type map for this connection.
     *
     * @param typeTable
     *            - a Map table.
     * @exception SQLException
     *                - if a database access error occurs
     */
    public void setTypeMap(Map typeTable) throws SQLException {
        try {
            getConnection().setTypeMap(typeTable);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        try {
            return getConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        try {
            return getConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, autoGeneratedKeys);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, columnIndexes);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, columnNames);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    // The remaining methods are not supported and do nothing.

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        // These methods return null rather than throwing, so callers must check the result for
        // null.
        return null;
    }

    public Blob createBlob() throws SQLException {
        return null;
    }

    public Clob createClob() throws SQLException {
        return null;
    }

    public NClob createNClob() throws SQLException {
        return null;
    }

    public SQLXML createSQLXML() throws SQLException {
        return null;
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return null;
    }

    public Properties getClientInfo() throws SQLException {
        return null;
    }

    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    public int getHoldability() throws SQLException {
        // Reports the holdability of the wrapped connection.
        try {
            return getConnection().getHoldability();
        } catch (SQLException se) {
            fireConnectionEvent(new ConnectionEvent(this, se));
            throw se;
        }
    }

    public boolean isValid(int timeout) throws SQLException {
        // Always false, whatever the state of the wrapped connection.
        return false;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
    }

    public void setHoldability(int holdability) throws SQLException {
    }

    public Savepoint setSavepoint() throws SQLException {
        // No savepoint is created. Passing the null result to rollback(Savepoint) does nothing.
        return null;
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return null;
    }

    /**
     * Returns null for every interface, matching isWrapperFor, which always reports false.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    public void abort(Executor executor) throws SQLException {
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public String getSchema() throws SQLException {
        return null;
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    }

    public void rollback(Savepoint savepoint) throws SQLException {
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    }

    public void setSchema(String schema) throws SQLException {
    }

    /**
     * Statement event listeners are never stored, so they receive no events.
     */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
