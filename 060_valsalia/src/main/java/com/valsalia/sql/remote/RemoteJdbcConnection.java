/*
 * Implements java.sql.Connection on top of a RemoteConnectionHandle by forwarding each call to the
 * handle. Statements, prepared and callable statements, and metadata come back wrapped in Remote*
 * objects bound to this connection. Warnings, type maps and savepoints are returned as the handle
 * gives them. Every RemoteException becomes an SQLException carrying its text and the code 655616.
 * A closed flag is set either by close or by isClosed once the handle reports closure. That flag
 * stops later close calls and limits the transactionHandler notice with 201 to at most one across
 * both paths.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.ConnectionContext;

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
import java.util.Vector;

/**
 *  Remote connection
 */
public class RemoteJdbcConnection extends ConnectionBase implements Connection {
    /**
     * The handle every call goes to; finalize sets it to null after closing.
     */
    private RemoteConnectionHandle remoteConnection = null;
    /**
     * Once true, close does nothing and isClosed stops asking the handle.
     */
    private boolean closed = false;
    private int refCount = 1;

    public RemoteJdbcConnection(RemoteConnectionHandle remoteConnection, ConnectionInfo rtci, ConnectionContext location) {
        // Passes rtci, its properties and the location on to ConnectionBase.
        super(rtci, rtci.properties, location);
        this.remoteConnection = remoteConnection;
    }

    public Statement createStatement() throws SQLException {
        try {
            // The handle creates the statement, and RemoteStatement wraps it with this connection
            // as its owner.
            return new RemoteStatement(this, remoteConnection.createStatement());
        } catch (RemoteException e) {
            // Remote failures surface as an SQLException with code 655616 and the
            // RemoteException's text; every method below maps them the same way.
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            // The handle prepares the SQL; nothing is parsed here.
            return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return new RemoteCallableStatement(this, remoteConnection.prepareCall(sql));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        try {
            // The translated SQL is whatever the handle returns, unchanged.
            return remoteConnection.nativeSQL(sql);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            // Auto-commit state lives on the handle side only, and getAutoCommit asks the handle
            // each time.
            remoteConnection.setAutoCommit(autoCommit);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            return remoteConnection.getAutoCommit();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void commit() throws SQLException {
        try {
            // Commit and rollback act through the handle alone; no state here changes.
            remoteConnection.commit();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void rollback() throws SQLException {
        try {
            remoteConnection.rollback();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void close() throws SQLException {
        if (!closed) {
            // The flag is set before the remote call, so a failing remote close is not retried by
            // a later close.
            closed = true;
            try {
                remoteConnection.close();
            } catch (RemoteException e) {
                throw SQLState.SQLException(e.toString(), 655616);
            } finally {
                // Runs even when the remote close throws, so the handler is told of the closing in
                // both cases.
                if (transactionHandler != null)
                    transactionHandler.doTransaction(201, this);
            }
        }
    }

    protected void finalize() {
        try {
            // Close errors are dropped here, and then the handle is released.
            close();
        } catch (SQLException e) {
            // ignore;
        }
        remoteConnection = null;
    }

    public boolean isClosed() throws SQLException {
        try {
            if (!closed) {
                // Once the handle reports closed, the result sticks, so later calls answer from
                // the flag without asking the handle.
                closed = remoteConnection.isClosed();
                // Only the call that first sees closure notifies; a later close finds the flag set
                // and does not notify again.
                if (closed && transactionHandler != null)
                    transactionHandler.doTransaction(201, this);
            }
            return closed;
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            // Metadata is wrapped with this connection as its owner.
            return new RemoteDatabaseMetaData(this, remoteConnection.getMetaData());
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            // Read-only, catalog and isolation settings are kept by the handle, and each getter
            // asks it.
            remoteConnection.setReadOnly(readOnly);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return remoteConnection.isReadOnly();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            remoteConnection.setCatalog(catalog);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return remoteConnection.getCatalog();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            remoteConnection.setTransactionIsolation(level);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return remoteConnection.getTransactionIsolation();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            // Warnings come straight from the handle, not wrapped.
            return remoteConnection.getWarnings();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            remoteConnection.clearWarnings();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Map getTypeMap() throws SQLException {
        try {
            // The type map passes through in both directions as is.
            return remoteConnection.getTypeMap();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        try {
            remoteConnection.setTypeMap(map);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            // Result set type and concurrency are forwarded unchanged.
            return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, resultSetType, resultSetConcurrency));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return new RemoteStatement(this, remoteConnection.createStatement(resultSetType, resultSetConcurrency));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            // This overload has no holdability argument, so it first asks the handle for the
            // current holdability and passes that on. A RemoteException from either call is mapped
            // alike.
            return new RemoteCallableStatement(this, remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency, remoteConnection.getHoldability()));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setHoldability(int addr) throws SQLException {
        try {
            // The holdability set here is what getHoldability and the three-argument prepareCall
            // read back from the handle.
            remoteConnection.setHoldability(addr);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return remoteConnection.getHoldability();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Savepoint setSavepoint() throws SQLException {
        try {
            // Savepoint objects come from the handle and are passed back to it as is by rollback
            // and releaseSavepoint.
            return remoteConnection.setSavepoint();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return remoteConnection.setSavepoint(name);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            remoteConnection.rollback(savepoint);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            remoteConnection.releaseSavepoint(savepoint);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            // Type, concurrency and holdability are all forwarded unchanged.
            return new RemoteStatement(this, remoteConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return new RemoteCallableStatement(this, remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, autoGeneratedKeys));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, columnIndexes));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, columnNames));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void handleVector(Vector vector) {
    }
}
