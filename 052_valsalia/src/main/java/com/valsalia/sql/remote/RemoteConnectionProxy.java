/*
 * Presents a remote database connection, reached through the RemoteConnection RMI interface, as a
 * local java.sql.Connection. Most methods forward the call to the remote object and rethrow any
 * RemoteException as an SQLException built by SQLState.SQLException from the exception text and
 * the code 655616. Statement, prepared statement, callable statement and metadata results come
 * back as remote handles, which are wrapped in local classes that are each given this proxy. A
 * local closed flag and the inherited parent handler tie closing to an event 201 notice, while
 * client info and the network timeout are kept only in this object.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.Context;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConfiguredBase;
import com.valsalia.sql.common.ResultHandler;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * A proxy implementing java.sql.Connection on the local client by forwarding calls to a remote connection.
 */
public class RemoteConnectionProxy extends ConfiguredBase implements Connection {
    /**
     * Remote stub that every forwarding method dereferences; the constructor sets it and only
     * finalize clears it.
     */
    private RemoteConnection remote = null;
    /**
     * Local record of closure; the shown code only ever moves it from false to true, so once it is
     * set, close does nothing and isClosed answers without a remote call.
     */
    private boolean closed = false;
    private int holdability = 1;

    public void collectAll(Vector vector) {}

    /**
     * The context must be non-null, because its config field is read while the superclass is
     * built.
     */
    public RemoteConnectionProxy(RemoteConnection remote, Context context, ResultHandler eventHandler) {
        super(context, context.config, eventHandler);
        this.remote = remote;
    }

    // The method used to create a statement
    public Statement createStatement() throws SQLException {
        try {
            // The handle returned by the remote side is wrapped so the caller sees a
            // java.sql.Statement that refers back to this proxy.
            return new RemoteStatementStub(this, remote.createStatement());
        } catch (RemoteException errRMI) {
            // A network failure becomes an SQLException whose message is the RemoteException text
            // and whose code is 655616; every forwarding method in this class uses the same
            // translation, so callers only need to handle SQLException.
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    // The method used to create a prepared statement
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            // The SQL string goes to the remote side unchanged, and the returned handle is wrapped
            // as a RemotePreparedStatement2 tied to this proxy.
            return new RemotePreparedStatement2(this, remote.prepareStatement(sql));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            // Callable statements take the same path and are wrapped as RemoteCallableStatement2.
            return new RemoteCallableStatement2(this, remote.prepareCall(sql));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    // The next group of methods merely passes commands thru to RMI
    public String nativeSQL(String sql) throws SQLException {
        try {
            return remote.nativeSQL(sql);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            // Autocommit and transaction calls change state only on the remote connection; nothing
            // is cached here, so getAutoCommit always asks the remote side.
            remote.setAutoCommit(autoCommit);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            return remote.getAutoCommit();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void commit() throws SQLException {
        try {
            remote.commit();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void rollback() throws SQLException {
        try {
            remote.rollback();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    // CLOSE THE REMOTE CONNECTION AND NOTIFY THE PARENT
    public void close() throws SQLException {
        // The flag is checked and set before the remote call, so a second close, or a close after
        // a failed one, returns at once without contacting the remote side again.
        if (!closed) {
            closed = true;

            try {
                // If this remote call throws, the flag stays set and the SQLException still
                // propagates once the finally block has run.
                remote.closeConnection();
            } catch (RemoteException errRMI) {
                throw SQLState.SQLException(errRMI.toString(), 655616);
            } finally {
                // The parent receives event 201 whether or not the remote close succeeded; because
                // the flag guards this path, close sends it at most once per proxy.
                if (null != parent)
                    parent.handleEvent(201, this);
            }
        }
    }

    protected void finalize() {
        try {
            // Any SQLException is discarded here because the finalizer has no caller to report it
            // to; the remote reference is dropped afterwards.
            close();
        } catch (SQLException ex) {
        }

        remote = null;
    }

    public boolean isClosed() throws SQLException {
        try {
            // The remote side is asked only while the local flag is still false; once it reports
            // closed, the flag is set and the parent gets event 201, so a later close sends
            // nothing further.
            if (!closed) {
                closed = remote.isClosed();
                if (closed) {
                    if (parent !=null) parent.handleEvent(201,this);
                }
            }
            return closed;
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            // The remote metadata handle is wrapped in RemoteDatabaseMetaData together with this
            // proxy, so metadata lookups also travel over RMI.
            return new RemoteDatabaseMetaData(this, remote.getMetaData());
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            remote.setReadOnly(readOnly);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return remote.isReadOnly();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            remote.setCatalog(catalog);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return remote.getCatalog();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            remote.setTransactionIsolation(level);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return remote.getTransactionIsolation();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            // The SQLWarning chain is whatever the remote call returns; no warnings are gathered
            // locally.
            return remote.getWarnings();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            remote.clearWarnings();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public Map getTypeMap() throws SQLException {
        try {
            // The type map crosses RMI in both directions, so for getTypeMap and setTypeMap to
            // work its contents must be something RMI can transfer.
            return remote.getTypeMap();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        try {
            remote.setTypeMap(map);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            // Each JDBC overload maps to a separately named remote method, here
            // prepareStatementScroll, which carries the result set type and concurrency along with
            // the SQL.
            return new RemotePreparedStatement2(this, remote.prepareStatementScroll(sql, resultSetType, resultSetConcurrency));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return new RemoteStatementStub(this, remote.createStatementScroll(resultSetType, resultSetConcurrency));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return new RemoteCallableStatement2(this, remote.prepareCallScroll(sql, resultSetType, resultSetConcurrency));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        try {
            // Holdability is set and read only on the remote connection.
            remote.setHoldability(holdability);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return remote.getHoldability();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public Savepoint setSavepoint() throws SQLException {
        try {
            // Savepoints are created on the remote side and handed to the caller as the remote
            // call delivers them; the named form goes through setSavepointNamed.
            return remote.setSavepoint();
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return remote.setSavepointNamed(name);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }

    }

    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            remote.releaseSavepoint(savepoint);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            remote.rollbackSavepoint(savepoint);
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        try {
            // The three-argument overloads add holdability, go to the WithHoldability remote
            // methods, and are wrapped the same way as the shorter forms.
            return new RemoteStatementStub(this, remote.createStatementWithHoldability(resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException {
        try {
            return new RemotePreparedStatement2(this, remote.prepareStatementWithHoldability(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException {
        try {
            return new RemoteCallableStatement2(this, remote.prepareCallWithHoldability(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException {
        try {
            // The generated-key forms send the key flag, the column indexes or the column names to
            // the remote side unchanged and wrap the result as RemotePreparedStatement2.
            return new RemotePreparedStatement2(this, remote.prepareStatementAutoKeys(sql, autoGeneratedKeys));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        try {
            return new RemotePreparedStatement2(this, remote.prepareStatementColumnIndexes(sql, columnIndexes));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        try {
            return new RemotePreparedStatement2(this, remote.prepareStatementColumnNames(sql, columnNames));
        } catch (RemoteException errRMI) {
            throw SQLState.SQLException(errRMI.toString(), 655616);
        }
    }

    // ------------------------------ JDBC 4 ------------------------------

    private final Properties clientInfo = new Properties();

    /**
     * Set only by setNetworkTimeout and reported back by getNetworkTimeout; the default 0 is the
     * JDBC value for no timeout.
     */
    private int networkTimeout = 0;

    public java.sql.Clob createClob() throws SQLException {
        // Each of these JDBC 4 factories throws SQLFeatureNotSupportedException without contacting
        // the remote side.
        throw new java.sql.SQLFeatureNotSupportedException("createClob is not supported");
    }

    public java.sql.Blob createBlob() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createBlob is not supported");
    }

    public java.sql.NClob createNClob() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createNClob is not supported");
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createSQLXML is not supported");
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createArrayOf is not supported");
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createStruct is not supported");
    }

    /**
     * Valid while the remote connection reports it open.
     */
    public boolean isValid(int timeout) throws SQLException {
        // A negative timeout is rejected; any other value is not used, and validity is simply the
        // negation of isClosed, which may make one remote call.
        if (timeout < 0) {
            throw SQLState.SQLException("timeout can not be < 0", 655616);
        }
        return !isClosed();
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        // Properties is a Hashtable and rejects null values, so a null value removes the entry
        // instead; a null name still throws NullPointerException in either branch.
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
        // The whole local set is replaced, and passing null leaves it empty.
        clientInfo.clear();
        if (properties != null) {
            clientInfo.putAll(properties);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        // A copy is returned so callers cannot change the stored client info through it.
        return (Properties) clientInfo.clone();
    }

    /**
     * The remote connection has no schemas: the request is ignored, as JDBC allows.
     */
    public void setSchema(String schema) throws SQLException {
    }

    public String getSchema() throws SQLException {
        // Always returns null, in line with setSchema, which keeps no schema.
        return null;
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // The executor is not used; abort closes synchronously on the calling thread through the
        // normal close path.
        close();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this proxy itself can be unwrapped, not the remote stub: unwrap(Connection.class)
        // returns this, while unwrap(String.class) throws an SQLException with code 655616.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 655616);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Agrees with unwrap: it is true exactly when unwrap would return instead of throwing.
        return iface.isInstance(this);
    }
}
