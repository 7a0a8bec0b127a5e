package com.valsalia.sql.rmi;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

/**
 * Client side Connection that forwards every call to a remote connection.
 */
public class ConnectionWrapper implements Connection
{

	/**
	 * Set only by the constructor and not checked for null. With a null value, every call throws
	 * NullPointerException.
	 */
	private RemoteConnection remoteConnection = null;
	private boolean closed = false;
	private int mode = 1;

	public ConnectionWrapper(RemoteConnection remotecon)
	{
		remoteConnection = remotecon;
	}


	public void clearWarnings() throws SQLException
	{
		try
		{
			remoteConnection.clearWarnings();
		}
		catch (RemoteException e)
		{
			// Every RemoteException becomes an SQLException with SQLState "Remote database access"
			// and vendor code 655616. Callers cannot tell a network failure from a database error
			// by exception type.
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	/**
	 * Close only forwards the call to the server. No local state changes.
	 */
	public void close() throws SQLException
	{
		try
		{
			remoteConnection.close();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void commit() throws SQLException
	{
		try
		{
			remoteConnection.commit();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public Statement createStatement() throws SQLException
	{
		try
		{
			RemoteStatement remoteStatement = remoteConnection.createStatement();
			// The remote statement is wrapped so callers get a java.sql.Statement and never see
			// RemoteException.
			return new RemoteStatementClient(remoteStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		try
		{
			RemoteStatement remoteStatement = remoteConnection.createStatement(resultSetType, resultSetConcurrency);
			return new RemoteStatementClient(remoteStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	/**
	 * Runs when the object is garbage collected and calls close again, even if the connection was
	 * already closed. Any SQLException is ignored, including one from an unreachable server.
	 */
	public void finalize()
	{
		try
		{
			close();
		}
		catch (SQLException ex)
		{
		}
	}

	public boolean getAutoCommit() throws SQLException
	{
		try
		{
			return remoteConnection.getAutoCommit();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String getCatalog() throws SQLException
	{
		try
		{
			return remoteConnection.getCatalog();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		try
		{
			RemoteDatabaseMetaData remoteMetaData = remoteConnection.getMetaData();
			// The remote meta data is wrapped so callers receive a java.sql.DatabaseMetaData.
			return new RmiDatabaseMetaData(remoteMetaData);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getTransactionIsolation() throws SQLException
	{
		try
		{
			return remoteConnection.getTransactionIsolation();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public Map getTypeMap() throws SQLException
	{
		try
		{
			return remoteConnection.getTypeMap();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public SQLWarning getWarnings() throws SQLException
	{
		try
		{
			return remoteConnection.getWarnings();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	/**
	 * Each call asks the server. If the server cannot be reached, this throws SQLException and
	 * does not return true.
	 */
	public boolean isClosed() throws SQLException
	{
		try
		{
			return remoteConnection.isClosed();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isReadOnly() throws SQLException
	{
		try
		{
			return remoteConnection.isReadOnly();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String nativeSQL(String sql) throws SQLException
	{
		try
		{
			return remoteConnection.nativeSQL(sql);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		try
		{
			RemoteCallableStatement remoteStatement = remoteConnection.prepareCall(sql);
			// Callable statements are wrapped by CallableStatementProxy, not by a class named like
			// the other statement wrappers.
			return new CallableStatementProxy(remoteStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		try
		{
			RemoteCallableStatement remoteStatement = remoteConnection.prepareCall(sql);
			return new CallableStatementProxy(remoteStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		try
		{
			RemotePreparedStatement remotePrepareStatement = remoteConnection.prepareStatement(sql);
			return new RemotePreparedStatementClient(remotePrepareStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		try
		{
			RemotePreparedStatement remotePrepareStatement = remoteConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
			return new RemotePreparedStatementClient(remotePrepareStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void rollback() throws SQLException
	{
		try
		{
			remoteConnection.rollback();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		try
		{
			remoteConnection.setAutoCommit(autoCommit);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setCatalog(String catalog) throws SQLException
	{
		try
		{
			remoteConnection.setCatalog(catalog);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		try
		{
			remoteConnection.setReadOnly(readOnly);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setTransactionIsolation(int transactionIsolation) throws SQLException
	{
		try
		{
			remoteConnection.setTransactionIsolation(transactionIsolation);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	/**
	 * The map crosses RMI, so its keys and values must be Serializable.
	 */
	public void setTypeMap(Map map) throws SQLException
	{
		try
		{
			remoteConnection.setTypeMap(map);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}
}
