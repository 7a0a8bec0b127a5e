package com.valsalia.sql.server;

import com.valsalia.sql.rmi.*;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * Server side of a remote connection: each call goes to the wrapped driver connection, statements and metadata go back as remote objects.
 */
public class RMIConnectionServer extends UnicastRemoteObject implements RemoteConnection, Unreferenced
{
	private Connection connection;

	public RMIConnectionServer(Connection connection) throws RemoteException
	{
		this.connection = connection;
	}

	/**
	 * The RMI runtime calls this once no client holds a reference; the wrapped object is closed.
	 */
	public void unreferenced()
	{
		try {
			connection.close();
		} catch (SQLException e) {
		}
	}

	public RemoteStatement createStatement() throws RemoteException, SQLException
	{
		java.sql.Statement result = connection.createStatement();
		return result == null ? null : new RMIStatementServer(result);
	}

	public RemotePreparedStatement prepareStatement(String s) throws RemoteException, SQLException
	{
		java.sql.PreparedStatement result = connection.prepareStatement(s);
		return result == null ? null : new RMIPreparedStatementServer(result);
	}

	public RemoteCallableParameters prepareCall(String s) throws RemoteException, SQLException
	{
		java.sql.CallableStatement result = connection.prepareCall(s);
		return result == null ? null : new RMICallableStatementServer(result);
	}

	public String nativeSQL(String s) throws RemoteException, SQLException
	{
		return connection.nativeSQL(s);
	}

	public void setAutoCommit(boolean flag) throws RemoteException, SQLException
	{
		connection.setAutoCommit(flag);
	}

	public boolean getAutoCommit() throws RemoteException, SQLException
	{
		return connection.getAutoCommit();
	}

	public void commit() throws RemoteException, SQLException
	{
		connection.commit();
	}

	public void rollback() throws RemoteException, SQLException
	{
		connection.rollback();
	}

	public void close() throws RemoteException, SQLException
	{
		connection.close();
	}

	public boolean isClosed() throws RemoteException, SQLException
	{
		return connection.isClosed();
	}

	public RemoteDatabaseMetaData2 getMetaData() throws RemoteException, SQLException
	{
		java.sql.DatabaseMetaData result = connection.getMetaData();
		return result == null ? null : new RMIDatabaseMetaDataServer(result);
	}

	public void setReadOnly(boolean flag) throws RemoteException, SQLException
	{
		connection.setReadOnly(flag);
	}

	public boolean isReadOnly() throws RemoteException, SQLException
	{
		return connection.isReadOnly();
	}

	public void setCatalog(String s) throws RemoteException, SQLException
	{
		connection.setCatalog(s);
	}

	public String getCatalog() throws RemoteException, SQLException
	{
		return connection.getCatalog();
	}

	public void setTransactionIsolation(int i) throws RemoteException, SQLException
	{
		connection.setTransactionIsolation(i);
	}

	public int getTransactionIsolation() throws RemoteException, SQLException
	{
		return connection.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws RemoteException, SQLException
	{
		return connection.getWarnings();
	}

	public void clearWarnings() throws RemoteException, SQLException
	{
		connection.clearWarnings();
	}

	public RemoteCallableParameters prepareCall(String s, int i, int j) throws RemoteException, SQLException
	{
		java.sql.CallableStatement result = connection.prepareCall(s, i, j);
		return result == null ? null : new RMICallableStatementServer(result);
	}

	public void setTypeMap(Map map) throws RemoteException, SQLException
	{
		connection.setTypeMap(map);
	}

	public Map getTypeMap() throws RemoteException, SQLException
	{
		return connection.getTypeMap();
	}

	public RemotePreparedStatement prepareStatement(String s, int i, int j) throws RemoteException, SQLException
	{
		java.sql.PreparedStatement result = connection.prepareStatement(s, i, j);
		return result == null ? null : new RMIPreparedStatementServer(result);
	}

	public RemoteStatement createStatement(int i, int j) throws RemoteException, SQLException
	{
		java.sql.Statement result = connection.createStatement(i, j);
		return result == null ? null : new RMIStatementServer(result);
	}

	public void setHoldability(int i) throws RemoteException, SQLException
	{
		connection.setHoldability(i);
	}

	public int getHoldability() throws RemoteException, SQLException
	{
		return connection.getHoldability();
	}

	public Savepoint setSavepoint() throws RemoteException, SQLException
	{
		return connection.setSavepoint();
	}

	public Savepoint setSavepoint(String s) throws RemoteException, SQLException
	{
		return connection.setSavepoint(s);
	}

	public void rollback(Savepoint savepoint) throws RemoteException, SQLException
	{
		connection.rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws RemoteException, SQLException
	{
		connection.releaseSavepoint(savepoint);
	}

	public RemoteStatement createStatement(int i, int j, int k) throws RemoteException, SQLException
	{
		java.sql.Statement result = connection.createStatement(i, j, k);
		return result == null ? null : new RMIStatementServer(result);
	}

	public RemotePreparedStatement prepareStatement(String s, int i, int j, int k) throws RemoteException, SQLException
	{
		java.sql.PreparedStatement result = connection.prepareStatement(s, i, j, k);
		return result == null ? null : new RMIPreparedStatementServer(result);
	}

	public RemoteCallableParameters prepareCall(String s, int i, int j, int k) throws RemoteException, SQLException
	{
		java.sql.CallableStatement result = connection.prepareCall(s, i, j, k);
		return result == null ? null : new RMICallableStatementServer(result);
	}

	public RemotePreparedStatement prepareStatement(String s, int i) throws RemoteException, SQLException
	{
		java.sql.PreparedStatement result = connection.prepareStatement(s, i);
		return result == null ? null : new RMIPreparedStatementServer(result);
	}

	public RemotePreparedStatement prepareStatement(String s, int[] ai) throws RemoteException, SQLException
	{
		java.sql.PreparedStatement result = connection.prepareStatement(s, ai);
		return result == null ? null : new RMIPreparedStatementServer(result);
	}

	public RemotePreparedStatement prepareStatement(String s, String[] as) throws RemoteException, SQLException
	{
		java.sql.PreparedStatement result = connection.prepareStatement(s, as);
		return result == null ? null : new RMIPreparedStatementServer(result);
	}
}
