/*
 * Exposes one JDBC Connection to remote clients over Java RMI. Each remote method forwards to that
 * connection. Statement, prepared-statement, callable-statement and metadata results are wrapped
 * in their own server objects, so the client gets a further remote reference rather than the
 * driver object. Warnings, savepoints and the type map are returned as they are. The connection is
 * closed when the client calls close, when the RMI runtime reports that no client still references
 * this object, or when the object is finalized.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemoteConnection2;
import com.valsalia.sql.remote.RemoteDatabaseMetaData;
import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteStatement;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.Map;

/**
 * Extending UnicastRemoteObject makes each instance an exported remote object. Implementing
 * Unreferenced lets the RMI runtime tell it when its last client reference has gone.
 */
public class RMIConnectionServer
        extends UnicastRemoteObject
        implements RemoteConnection2, Unreferenced {

    /**
     * Every delegating method reads this shared connection. Only finalize sets it to null, which
     * is why the close paths check for null.
     */
    private Connection connection;

    public RMIConnectionServer(Connection connection) throws RemoteException {
        // The UnicastRemoteObject constructor exports the object, so it can take remote calls as
        // soon as construction returns, possibly before the field below is assigned.
        super();
        this.connection = connection;
    }

    /**
     * The RMI runtime calls this once no client holds a live reference, for example after a
     * client's lease runs out. Closing here frees the database connection even when the client
     * never calls close.
     */
    public void unreferenced() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ue) {
            // There is no remote caller to pass the failure to, so it is only printed.
            System.err.println(ue.getMessage());
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Finalization is a further path that closes the connection. Nulling the field makes a later
     * close call skip the driver.
     */
    protected void finalize() throws Exception {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * Each call builds and exports a new RMIStatementServer around a fresh driver statement. The
     * client receives a stub for it, and later statement calls go to that object rather than to
     * this one.
     */
    public RemoteStatement createStatement()
            throws RemoteException, SQLException {
        return new RMIStatementServer(connection.createStatement());
    }

    public RemotePreparedStatement prepareStatement(String sql)
            throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql));
    }

    public RemoteCallableStatement prepareCall(String sql)
            throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(sql));
    }

    public String nativeSQL(String sql)
            throws RemoteException, SQLException {
        return connection.nativeSQL(sql);
    }

    public void setAutoCommit(boolean autoCommit)
            throws RemoteException, SQLException {
        connection.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit()
            throws RemoteException, SQLException {
        return connection.getAutoCommit();
    }

    public void commit()
            throws RemoteException, SQLException {
        connection.commit();
    }

    public void rollback()
            throws RemoteException, SQLException {
        connection.rollback();
    }

    /**
     * The field is kept after closing, so isClosed can still ask the driver afterwards. A repeated
     * close goes to the driver again, and JDBC treats that as having no effect.
     */
    public void close()
            throws RemoteException, SQLException {

        if (connection != null) {
            connection.close();
        }

        Runtime.getRuntime().gc();
    }

    public boolean isClosed()
            throws RemoteException, SQLException {
        return connection.isClosed();
    }

    /**
     * The metadata is wrapped in its own remote server object rather than returned directly.
     */
    public RemoteDatabaseMetaData getMetaData()
            throws RemoteException, SQLException {
        return new RMIDatabaseMetaDataServer(connection.getMetaData());
    }

    public void setReadOnly(boolean readOnly)
            throws RemoteException, SQLException {
        connection.setReadOnly(readOnly);
    }

    public boolean isReadOnly()
            throws RemoteException, SQLException {
        return connection.isReadOnly();
    }

    public void setCatalog(String catalog)
            throws RemoteException, SQLException {
        connection.setCatalog(catalog);
    }

    public String getCatalog()
            throws RemoteException, SQLException {
        return connection.getCatalog();
    }

    public void setTransactionIsolation(int level)
            throws RemoteException, SQLException {
        connection.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws RemoteException, SQLException {
        return connection.getTransactionIsolation();
    }

    public SQLWarning getWarnings()
            throws RemoteException, SQLException {
        return connection.getWarnings();
    }

    public void clearWarnings()
            throws RemoteException, SQLException {
        connection.clearWarnings();
    }

    /**
     * The result-set type and concurrency values are passed to the driver unchanged. Their valid
     * values are the JDBC ResultSet constants, and the driver rejects unsupported combinations
     * with an SQLException.
     */
    public RemoteCallableStatement prepareCall(String sql, int resultSetType,
                                               int resultSetConcurrency)
            throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(sql,
                resultSetType, resultSetConcurrency));
    }

    /**
     * The raw Map from the driver is returned as is. In setTypeMap the client's map is handed
     * straight to the driver.
     */
    public Map getTypeMap()
            throws RemoteException, SQLException {
        return connection.getTypeMap();
    }

    public void setTypeMap(Map map)
            throws RemoteException, SQLException {
        connection.setTypeMap(map);
    }

    public RemotePreparedStatement prepareStatement(String sql,
                                                    int resultSetType,
                                                    int resultSetConcurrency)
            throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql,
                resultSetType,
                resultSetConcurrency));
    }

    public RemoteStatement createStatement(int resultSetType,
                                           int resultSetConcurrency)
            throws RemoteException, SQLException {
        return new RMIStatementServer(connection.createStatement(resultSetType,
                resultSetConcurrency));
    }

    public void setHoldability(int holdability)
            throws RemoteException, SQLException {
        connection.setHoldability(holdability);
    }

    public int getHoldability()
            throws RemoteException, SQLException {
        return connection.getHoldability();
    }

    /**
     * Unlike statements, the savepoint is not wrapped. The driver's object is returned directly
     * and must come back unchanged in rollback or releaseSavepoint.
     */
    public Savepoint setSavepoint()
            throws RemoteException, SQLException {
        return connection.setSavepoint();
    }

    public Savepoint setSavepoint(String name)
            throws RemoteException, SQLException {
        return connection.setSavepoint(name);
    }

    public void rollback(Savepoint savepoint)
            throws RemoteException, SQLException {
        connection.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint)
            throws RemoteException, SQLException {
        connection.releaseSavepoint(savepoint);
    }

    /**
     * The holdability overloads add a third ResultSet constant. It is forwarded the same way as
     * type and concurrency.
     */
    public RemoteStatement createStatement(int resultSetType,
                                           int resultSetConcurrency, int resultSetHoldability)
            throws RemoteException, SQLException {
        return new RMIStatementServer(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public RemotePreparedStatement prepareStatement(String sql,
                                                    int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public RemoteCallableStatement prepareCall(String sql, int resultSetType,
                                               int resultSetConcurrency, int resultSetHoldability)
            throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(sql,
                resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public RemotePreparedStatement prepareStatement(String sql,
                                                    int autoGeneratedKeys)
            throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql, autoGeneratedKeys));
    }

    public RemotePreparedStatement prepareStatement(String sql,
                                                    int[] columnIndexes)
            throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql,
                columnIndexes));
    }

    public RemotePreparedStatement prepareStatement(String sql,
                                                    String[] columnNames)
            throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql,
                columnNames));
    }
}
