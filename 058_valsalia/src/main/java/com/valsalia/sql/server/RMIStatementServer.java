/*
 * Exposes one server-side JDBC Statement to remote clients over RMI, forwarding each call to the
 * wrapped statement. Results that are themselves JDBC objects come back as new remote wrappers.
 * Queries and getResultSet yield RMIResultSetServer objects, and getConnection yields an
 * RMIConnectionServer. The statement is closed by close, by finalize, or by unreferenced once no
 * client holds this object.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteStatement;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class RMIStatementServer extends UnicastRemoteObject implements RemoteStatement, Unreferenced {
    /**
     * Package-private, and close never clears it, so finalize and unreferenced call close on it
     * again. JDBC defines closing an already closed statement as having no effect.
     */
    Statement statement;

    public RMIStatementServer(Statement statement) throws RemoteException {
        this.statement = statement;
    }

    public void addBatch(String sql) throws RemoteException, SQLException {
        this.statement.addBatch(sql);
    }

    public void cancel() throws RemoteException, SQLException {
        this.statement.cancel();
    }

    public void clearBatch() throws RemoteException, SQLException {
        this.statement.clearBatch();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        this.statement.clearWarnings();
    }

    public void close() throws RemoteException, SQLException {
        if (this.statement != null) {
            this.statement.close();
        }
    }

    public boolean execute(String sql) throws RemoteException, SQLException {
        return this.statement.execute(sql);
    }

    public int[] executeBatch() throws RemoteException, SQLException {
        return this.statement.executeBatch();
    }

    /**
     * Each query exports a new RMIResultSetServer for the driver result set, and the client then
     * talks to that object to read the rows.
     */
    public RemoteResultSet executeQuery(String sql) throws RemoteException, SQLException {
        return new RMIResultSetServer(this.statement.executeQuery(sql));
    }

    public int executeUpdate(String sql) throws RemoteException, SQLException {
        return this.statement.executeUpdate(sql);
    }

    /**
     * Closes the statement when the garbage collector reclaims this wrapper, provided a statement
     * was set.
     */
    public void finalize() throws Exception {
        if (this.statement != null) {
            this.statement.close();
        }
    }

    /**
     * Wraps the driver connection in a new RMIConnectionServer on every call rather than returning
     * a shared one.
     */
    public RemoteConnection getConnection() throws RemoteException, SQLException {
        return new RMIConnectionServer(this.statement.getConnection());
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return this.statement.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return this.statement.getFetchSize();
    }

    public int getMaxFieldSize() throws RemoteException, SQLException {
        return this.statement.getMaxFieldSize();
    }

    public int getMaxRows() throws RemoteException, SQLException {
        return this.statement.getMaxRows();
    }

    public boolean getMoreResults() throws RemoteException, SQLException {
        return this.statement.getMoreResults();
    }

    public int getQueryTimeout() throws RemoteException, SQLException {
        return this.statement.getQueryTimeout();
    }

    /**
     * The driver returns null when the current result is an update count or there are no more
     * results; null is passed through instead of being wrapped.
     */
    public RemoteResultSet getResultSet() throws RemoteException, SQLException {
        ResultSet resultSet = this.statement.getResultSet();
        return resultSet == null ? null : new RMIResultSetServer(resultSet);
    }

    public int getResultSetConcurrency() throws RemoteException, SQLException {
        return this.statement.getResultSetConcurrency();
    }

    public int getResultSetType() throws RemoteException, SQLException {
        return this.statement.getResultSetType();
    }

    public int getUpdateCount() throws RemoteException, SQLException {
        return this.statement.getUpdateCount();
    }

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        return this.statement.getWarnings();
    }

    public void setCursorName(String name) throws RemoteException, SQLException {
        this.statement.setCursorName(name);
    }

    public void setEscapeProcessing(boolean enable) throws RemoteException, SQLException {
        this.statement.setEscapeProcessing(enable);
    }

    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        this.statement.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws RemoteException, SQLException {
        this.statement.setFetchSize(rows);
    }

    public void setMaxFieldSize(int max) throws RemoteException, SQLException {
        this.statement.setMaxFieldSize(max);
    }

    public void setMaxRows(int max) throws RemoteException, SQLException {
        this.statement.setMaxRows(max);
    }

    public void setQueryTimeout(int seconds) throws RemoteException, SQLException {
        this.statement.setQueryTimeout(seconds);
    }

    /**
     * Invoked by the RMI runtime when the last client reference is dropped. It closes the
     * statement if one is present, swallows any SQLException since there is no caller to report it
     * to, then asks for garbage collection.
     */
    public void unreferenced() {
        if (this.statement != null) {
            try {
                this.statement.close();
            } catch (SQLException e) {
            }
        }
        Runtime.getRuntime().gc();
    }
}
