package com.valsalia.sql.rmi;

import com.valsalia.global.SQLState;

import java.rmi.RemoteException;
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
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Client-side Connection that RemoteAccessDriver hands out: every call goes to the server's
 * RemoteConnection, statements and metadata come back wrapped in their client classes. A
 * RemoteException becomes a SQLException with the code the other client classes use.
 */
public class ClientConnection implements Connection {

    private RemoteConnection remoteConnection = null;

    private Properties clientInfo = new Properties();

    public ClientConnection(RemoteConnection connection) {
        remoteConnection = connection;
    }

    public Statement createStatement() throws SQLException {
        try {
            return new StatementProxy(remoteConnection.createStatement());
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            return new ClientPreparedStatement(remoteConnection.prepareStatement(sql));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return new RemoteCallableStatement(remoteConnection.prepareCall(sql));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        try {
            return remoteConnection.nativeSQL(sql);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setAutoCommit(boolean flag) throws SQLException {
        try {
            remoteConnection.setAutoCommit(flag);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            return remoteConnection.getAutoCommit();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void commit() throws SQLException {
        try {
            remoteConnection.commit();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void rollback() throws SQLException {
        try {
            remoteConnection.rollback();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void close() throws SQLException {
        try {
            remoteConnection.close();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            return remoteConnection.isClosed();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return new RemoteDatabaseMetaData(remoteConnection.getMetaData());
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setReadOnly(boolean flag) throws SQLException {
        try {
            remoteConnection.setReadOnly(flag);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return remoteConnection.isReadOnly();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            remoteConnection.setCatalog(catalog);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return remoteConnection.getCatalog();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            remoteConnection.setTransactionIsolation(level);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return remoteConnection.getTransactionIsolation();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return remoteConnection.getWarnings();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            remoteConnection.clearWarnings();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return new RemoteCallableStatement(remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        try {
            remoteConnection.setTypeMap(map);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public Map getTypeMap() throws SQLException {
        try {
            return remoteConnection.getTypeMap();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return new ClientPreparedStatement(remoteConnection.prepareStatement(sql, resultSetType, resultSetConcurrency));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return new StatementProxy(remoteConnection.createStatement(resultSetType, resultSetConcurrency));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        try {
            remoteConnection.setHoldability(holdability);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return remoteConnection.getHoldability();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public Savepoint setSavepoint() throws SQLException {
        try {
            return remoteConnection.setSavepoint();
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return remoteConnection.setSavepoint(name);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            remoteConnection.rollback(savepoint);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            remoteConnection.releaseSavepoint(savepoint);
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return new StatementProxy(remoteConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return new ClientPreparedStatement(remoteConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return new RemoteCallableStatement(remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return new ClientPreparedStatement(remoteConnection.prepareStatement(sql, autoGeneratedKeys));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, int ai[]) throws SQLException {
        try {
            return new ClientPreparedStatement(remoteConnection.prepareStatement(sql, ai));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public PreparedStatement prepareStatement(String sql, String as[]) throws SQLException {
        try {
            return new ClientPreparedStatement(remoteConnection.prepareStatement(sql, as));
        } catch (RemoteException rme) {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createClob");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createBlob");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createNClob");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("createSQLXML");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("createArrayOf");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("createStruct");
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0)
            throw SQLState.SQLException("Invalid timeout: " + timeout, 655616);
        try {
            return !remoteConnection.isClosed();
        } catch (RemoteException rme) {
            return false;
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (value == null)
            clientInfo.remove(name);
        else
            clientInfo.setProperty(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo = new Properties();
        if (properties != null)
            clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    /** The remote connection has no schemas; the request is ignored, as the interface allows. */
    public void setSchema(String schema) throws SQLException {
    }

    public String getSchema() throws SQLException {
        return null;
    }

    public void abort(Executor executor) throws SQLException {
        close();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNetworkTimeout");
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 655616);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
