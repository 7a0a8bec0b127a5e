/*
 * Implements java.sql.Connection in two modes chosen by the constructor. With a host, it looks up
 * an RMI server and forwards calls to the remote connection that server returns. Without one, it
 * keeps autocommit, read-only, catalog, isolation and type-map settings in fields and builds local
 * statements and metadata from itself. In remote mode a RemoteException is rethrown as an
 * SQLException carrying its text and vendor code 655616. Subclasses supply the catalog, table,
 * column and index listings, the driver name, version numbers and HxttSQL object. Client info and
 * network timeout are kept locally in either mode.
 */
package com.valsalia.sql;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class HxttConnection
    implements Connection
{

    /**
     * Reads user, password and charSet from the properties; a charSet written as the text "null"
     * counts as unset. With a non-null host, the registry at host:port must bind HxttDriverServer,
     * and any failure in the lookup or the connect becomes an SQLException. With a null host, port
     * is ignored and no network is used.
     */
    public HxttConnection(String url, String host, int port, String databaseName, Properties properties)
        throws SQLException
    {
        remote = null;
        this.url = null;
        user = null;
        password = null;
        charSet = null;
        autoCommit = true;
        closed = false;
        readOnly = false;
        catalog = null;
        // 1 is Connection.TRANSACTION_READ_UNCOMMITTED.
        transactionIsolation = 1;
        typeMap = null;
        this.url = url;
        user = properties.getProperty("user");
        password = properties.getProperty("password");
        charSet = properties.getProperty("charSet");
        if("null".equals(charSet))
            charSet = null;
        this.properties = properties;
        if(host != null)
            try
            {
                remote = ((HxttDriverInterface)LocateRegistry.getRegistry(host, port).lookup("HxttDriverServer")).connect(url, properties);
            }
            catch(Exception exception)
            {
                throw new SQLException((new StringBuffer("Failed to connect to remote database: ")).append(exception.toString()).toString(), "Remote database access", 655616);
            }
    }

    /**
     * Locally there are no warnings to clear.
     */
    public void clearWarnings()
        throws SQLException
    {
        if(remote == null)
            return;
        try
        {
            remote.clearWarnings();
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    /**
     * Locally, the first call sets closed and later calls return at once. Remotely, every call
     * goes to the server and the local flag is not set, so isClosed asks the server.
     */
    public void close()
        throws SQLException
    {
        if(remote == null)
        {
            if(closed)
                return;
            closed = true;
        } else
        {
            try
            {
                remote.close();
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        }
    }

    /**
     * Locally commit returns without doing anything, whatever the autocommit setting.
     */
    public void commit()
        throws SQLException
    {
        if(remote == null)
            return;
        try
        {
            remote.commit();
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    /**
     * A remote statement is returned as the server gives it, whereas the two-argument overload
     * wraps it in HxttStatement. The closed check is made only on the local path, because remote
     * mode returns first.
     */
    public Statement createStatement()
        throws SQLException
    {
        if(remote != null)
            try
            {
                return remote.createStatement();
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        if(isClosed())
            throw new SQLException("The connection is closed", "Connection has been closed", 32773);
        else
            return new HxttStatement(this);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        if(remote != null)
            try
            {
                return new HxttStatement(remote.createStatement(resultSetType, resultSetConcurrency));
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        if(isClosed())
            throw new SQLException("The connection is closed", "Connection has been closed", 32773);
        else
            return new HxttStatement(this, resultSetType, resultSetConcurrency);
    }

    /**
     * Closes the connection when it is collected, ignoring any SQLException.
     */
    public void finalize()
    {
        try
        {
            close();
        }
        catch(SQLException sqlexception) { }
    }

    /**
     * Always true; setAutoClose does not change it.
     */
    public boolean getAutoClose()
        throws SQLException
    {
        return true;
    }

    public boolean getAutoCommit()
        throws SQLException
    {
        if(remote == null)
            return autoCommit;
        try
        {
            return remote.getAutoCommit();
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    public String getCatalog()
        throws SQLException
    {
        if(remote == null)
            return catalog;
        try
        {
            return remote.getCatalog();
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    protected abstract ArrayList getCatalogs()
        throws SQLException;

    protected String getCharSet()
    {
        return charSet;
    }

    protected abstract ArrayList getColumnPrivileges(String s, String s1, String s2, String s3)
        throws SQLException;

    protected abstract ArrayList getColumns(String s, String s1, String s2, String s3)
        throws SQLException;

    protected abstract int getMajorVersion();

    protected abstract int getMinorVersion();

    protected abstract String getDriverName();

    /**
     * Joins the subclass version numbers with a dot, e.g. major 3 and minor 1 give "3.1".
     */
    protected String getVersionString()
    {
        return (new StringBuffer(String.valueOf(getMajorVersion()))).append(".").append(getMinorVersion()).toString();
    }

    public abstract HxttSQL getHxttSQL()
        throws SQLException;

    protected abstract ArrayList getIndexInfo(String s, String s1, String s2, boolean flag, boolean flag1)
        throws SQLException;

    /**
     * Remote metadata wraps the server's object; local metadata is built on this connection.
     */
    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        if(remote != null)
            try
            {
                return new HxttDatabaseMetaData(remote.getMetaData());
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        else
            return new HxttDatabaseMetaData(this);
    }

    protected abstract ArrayList getTableTypes()
        throws SQLException;

    protected abstract ArrayList getTypeInfo()
        throws SQLException;

    protected abstract ArrayList getTables(String s, String s1, String s2, String as[], String s3)
        throws SQLException;

    public int getTransactionIsolation()
        throws SQLException
    {
        if(remote == null)
            return transactionIsolation;
        try
        {
            return remote.getTransactionIsolation();
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    /**
     * Locally, an empty map is made on the first call and the same object is returned afterwards,
     * so changes to it are kept. setTypeMap may replace it, even with null, which the next call
     * turns back into a new empty map.
     */
    public Map getTypeMap()
        throws SQLException
    {
        if(remote != null)
            try
            {
                return remote.getTypeMap();
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        if(typeMap == null)
            typeMap = new HashMap(0);
        return typeMap;
    }

    protected String getUrl()
    {
        return url;
    }

    protected String getUser()
    {
        return user;
    }

    /**
     * Locally there is never a warning, so null is returned.
     */
    public SQLWarning getWarnings()
        throws SQLException
    {
        if(remote != null)
            try
            {
                return remote.getWarnings();
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        else
            return null;
    }

    public boolean isClosed()
        throws SQLException
    {
        if(remote != null)
            try
            {
                return remote.isClosed();
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        else
            return closed;
    }

    public boolean isReadOnly()
        throws SQLException
    {
        if(remote == null)
            return readOnly;
        try
        {
            return remote.isReadOnly();
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    /**
     * Locally the SQL is returned unchanged.
     */
    public String nativeSQL(String s)
        throws SQLException
    {
        if(remote != null)
            try
            {
                return remote.nativeSQL(s);
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        else
            return s;
    }

    /**
     * Always throws: a closed connection reports that first, otherwise the call is refused as
     * unsupported; the three-argument overload skips the closed check.
     */
    public CallableStatement prepareCall(String s)
        throws SQLException
    {
        if(isClosed())
        {
            throw new SQLException("The connection is closed", "Connection has been closed", 32773);
        } else
        {
            throw new SQLException("Connection.prepareCall isn't supported now", "Data exception", 139264);
        }
    }

    public CallableStatement prepareCall(String s, int i, int j)
        throws SQLException
    {
        throw new SQLException("Connection.prepareCall isn't supported now", "Data exception", 139264);
    }

    /**
     * As with createStatement, only the local path checks for a closed connection.
     */
    public PreparedStatement prepareStatement(String s)
        throws SQLException
    {
        if(remote != null)
            try
            {
                return remote.prepareStatement(s);
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        if(isClosed())
        {
            throw new SQLException("The connection is closed", "Connection has been closed", 32773);
        } else
        {
            return new HxttPreparedStatement(this, s);
        }
    }

    /**
     * The remote statement is wrapped in HxttPreparedStatement here, unlike in the one-argument
     * form.
     */
    public PreparedStatement prepareStatement(String s, int i, int j)
        throws SQLException
    {
        if(remote != null)
            try
            {
                return new HxttPreparedStatement(remote.prepareStatement(s, i, j));
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        if(isClosed())
        {
            throw new SQLException("The connection is closed", "Connection has been closed", 32773);
        } else
        {
            return new HxttPreparedStatement(this, s, i, j);
        }
    }

    public void rollback()
        throws SQLException
    {
        if(remote == null)
            return;
        try
        {
            remote.rollback();
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    public void setAutoClose(boolean flag)
        throws SQLException
    {
    }

    /**
     * Locally only the flag is stored and read back, since commit does nothing either way.
     */
    public void setAutoCommit(boolean flag)
        throws SQLException
    {
        if(remote == null)
        {
            autoCommit = flag;
            return;
        }
        try
        {
            remote.setAutoCommit(flag);
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    public void setCatalog(String s)
        throws SQLException
    {
        if(remote == null)
        {
            catalog = s;
            return;
        }
        try
        {
            remote.setCatalog(s);
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    public void setReadOnly(boolean flag)
        throws SQLException
    {
        if(remote == null)
            readOnly = flag;
        else
            try
            {
                remote.setReadOnly(flag);
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
    }

    /**
     * Locally any int is stored as it is, without a check against the isolation constants.
     */
    public void setTransactionIsolation(int i)
        throws SQLException
    {
        if(remote == null)
        {
            transactionIsolation = i;
            return;
        }
        try
        {
            remote.setTransactionIsolation(i);
        }
        catch(RemoteException remoteexception)
        {
            throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
        }
    }

    /**
     * Remote mode returns after forwarding, so the local field is set only when there is no
     * server.
     */
    public void setTypeMap(Map map)
        throws SQLException
    {
        if(remote != null)
            try
            {
                remote.setTypeMap(map);
                return;
            }
            catch(RemoteException remoteexception)
            {
                throw new SQLException(remoteexception.toString(), "Remote database access", 655616);
            }
        typeMap = map;
    }

    /**
     * Null in local mode; when set, the methods that check it forward their call to it.
     */
    private HxttConnectionInterface remote;
    private String url;
    private String user;
    private String password;
    private String charSet;
    protected Properties properties;
    private boolean autoCommit;
    /**
     * Local closed state only; remote closing is tracked by the server.
     */
    private boolean closed;
    private boolean readOnly;
    private String catalog;
    private int transactionIsolation;
    private Map typeMap;

    /**
     * Kept on this connection in both modes and never sent to a server.
     */
    private Properties clientInfo = new Properties();

    private int networkTimeout = 0;

    /**
     * Commit does nothing to the tables, so result sets stay open across it; no other holdability
     * is offered.
     */
    public void setHoldability(int holdability)
        throws SQLException
    {
        if(holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT)
            throw new SQLFeatureNotSupportedException("Only ResultSet.HOLD_CURSORS_OVER_COMMIT is supported");
    }

    /**
     * Matches the only value setHoldability accepts.
     */
    public int getHoldability()
        throws SQLException
    {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    /**
     * All four savepoint operations throw, so a savepoint is never created.
     */
    public Savepoint setSavepoint()
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Transactions aren't supported");
    }

    public Savepoint setSavepoint(String name)
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Transactions aren't supported");
    }

    public void rollback(Savepoint savepoint)
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Transactions aren't supported");
    }

    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Transactions aren't supported");
    }

    /**
     * Holdability is checked first, so an unsupported value fails before any statement is made.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        setHoldability(resultSetHoldability);
        return createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        setHoldability(resultSetHoldability);
        return prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * Holdability is not checked here; the call ends in the three-argument prepareCall, which
     * always throws.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        return prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * No column takes generated values, so the statement is prepared as it is.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        return prepareStatement(sql);
    }

    /**
     * Column indexes and column names for generated keys are ignored in the same way.
     */
    public PreparedStatement prepareStatement(String sql, int columnIndexes[])
        throws SQLException
    {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, String columnNames[])
        throws SQLException
    {
        return prepareStatement(sql);
    }

    public Clob createClob()
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("The driver has no Clob values");
    }

    public Blob createBlob()
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("The driver has no Blob values");
    }

    public NClob createNClob()
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("The driver has no NClob values");
    }

    public SQLXML createSQLXML()
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("DBF fields hold no XML");
    }

    public Array createArrayOf(String typeName, Object elements[])
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("DBF fields hold no arrays");
    }

    public Struct createStruct(String typeName, Object attributes[])
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException("DBF fields hold no structured types");
    }

    /**
     * The timeout is checked only for its sign. Validity is just whether the connection is open,
     * which in remote mode asks the server and may throw.
     */
    public boolean isValid(int timeout)
        throws SQLException
    {
        if(timeout < 0)
            throw new SQLException("The timeout must not be negative", "Invalid parameter value", 139299);
        return !isClosed();
    }

    /**
     * A null value removes the name instead of storing it, since Properties cannot hold null.
     */
    public void setClientInfo(String name, String value)
        throws SQLClientInfoException
    {
        if(value == null)
            clientInfo.remove(name);
        else
            clientInfo.setProperty(name, value);
    }

    /**
     * Replaces all client info with a copy, so later changes to the argument do not reach this
     * connection.
     */
    public void setClientInfo(Properties properties)
        throws SQLClientInfoException
    {
        clientInfo = new Properties();
        clientInfo.putAll(properties);
    }

    public String getClientInfo(String name)
        throws SQLException
    {
        return clientInfo.getProperty(name);
    }

    /**
     * Returns a copy, so callers cannot change the stored info through it.
     */
    public Properties getClientInfo()
        throws SQLException
    {
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    /**
     * Statements name their tables themselves, so a default schema is ignored.
     */
    public void setSchema(String schema)
        throws SQLException
    {
    }

    /**
     * No default schema is kept, so this is always null.
     */
    public String getSchema()
        throws SQLException
    {
        return null;
    }

    /**
     * Only a null executor is rejected; the connection is then closed at once on the calling
     * thread.
     */
    public void abort(Executor executor)
        throws SQLException
    {
        if(executor == null)
            throw new SQLException("abort needs an Executor", "Invalid parameter value", 139299);
        close();
    }

    /**
     * Kept for callers to read back; local tables are read without a network.
     */
    public void setNetworkTimeout(Executor executor, int milliseconds)
        throws SQLException
    {
        if(milliseconds < 0)
            throw new SQLException("The timeout must not be negative", "Invalid parameter value", 139299);
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout()
        throws SQLException
    {
        return networkTimeout;
    }

    /**
     * True for any interface or class this object is an instance of, Connection included.
     */
    public boolean isWrapperFor(Class iface)
        throws SQLException
    {
        return iface.isInstance(this);
    }

    /**
     * Returns this object itself, never a delegate, even in remote mode.
     */
    public Object unwrap(Class iface)
        throws SQLException
    {
        if(iface.isInstance(this))
            return this;
        throw new SQLException("Not a wrapper for " + iface.getName(), "Data exception", 139264);
    }
}
