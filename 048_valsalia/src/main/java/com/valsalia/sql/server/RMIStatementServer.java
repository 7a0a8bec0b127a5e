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
 * Server side of a remote statement: each call goes to the wrapped driver statement, result sets and the connection go back as remote objects.
 */
public class RMIStatementServer extends UnicastRemoteObject implements RemoteStatement, Unreferenced
{
	private Statement statement;

	public RMIStatementServer(Statement statement) throws RemoteException
	{
		this.statement = statement;
	}

	/**
	 * The RMI runtime calls this once no client holds a reference; the wrapped object is closed.
	 */
	public void unreferenced()
	{
		try {
			statement.close();
		} catch (SQLException e) {
		}
	}

	public RemoteResultSet executeQuery(String sql) throws  java.rmi.RemoteException,SQLException
	{
		java.sql.ResultSet result = statement.executeQuery(sql);
		return result == null ? null : new RMIResultSetServer(result);
	}

	public int executeUpdate(String sql) throws java.rmi.RemoteException,SQLException
	{
		return statement.executeUpdate(sql);
	}

	public void close() throws java.rmi.RemoteException,SQLException
	{
		statement.close();
	}

	public int getMaxFieldSize() throws java.rmi.RemoteException,SQLException
	{
		return statement.getMaxFieldSize();
	}

	public void setMaxFieldSize(int max) throws java.rmi.RemoteException,SQLException
	{
		statement.setMaxFieldSize(max);
	}

	public int getMaxRows() throws java.rmi.RemoteException,SQLException
	{
		return statement.getMaxRows();
	}

	public void setMaxRows(int max) throws java.rmi.RemoteException,SQLException
	{
		statement.setMaxRows(max);
	}

	public void setEscapeProcessing(boolean enable) throws java.rmi.RemoteException,SQLException
	{
		statement.setEscapeProcessing(enable);
	}

	public int getQueryTimeout() throws java.rmi.RemoteException,SQLException
	{
		return statement.getQueryTimeout();
	}

	public void setQueryTimeout(int seconds) throws java.rmi.RemoteException,SQLException
	{
		statement.setQueryTimeout(seconds);
	}

	public void cancel() throws java.rmi.RemoteException,SQLException
	{
		statement.cancel();
	}

	public SQLWarning getWarnings() throws java.rmi.RemoteException,SQLException
	{
		return statement.getWarnings();
	}

	public void clearWarnings() throws java.rmi.RemoteException,SQLException
	{
		statement.clearWarnings();
	}

	public void setCursorName(String name) throws java.rmi.RemoteException,SQLException
	{
		statement.setCursorName(name);
	}

	public boolean execute(String sql) throws java.rmi.RemoteException,SQLException
	{
		return statement.execute(sql);
	}

	public RemoteResultSet getResultSet() throws java.rmi.RemoteException,SQLException
	{
		java.sql.ResultSet result = statement.getResultSet();
		return result == null ? null : new RMIResultSetServer(result);
	}

	public int getUpdateCount() throws java.rmi.RemoteException,SQLException
	{
		return statement.getUpdateCount();
	}

	public boolean getMoreResults() throws java.rmi.RemoteException,SQLException
	{
		return statement.getMoreResults();
	}

	public int[] executeBatch() throws java.rmi.RemoteException,SQLException
	{
		return statement.executeBatch();
	}

	public void clearBatch() throws java.rmi.RemoteException,SQLException
	{
		statement.clearBatch();
	}

	public void addBatch(String sql) throws java.rmi.RemoteException,SQLException
	{
		statement.addBatch(sql);
	}

	public int getResultSetType() throws java.rmi.RemoteException,SQLException
	{
		return statement.getResultSetType();
	}

	public int getResultSetConcurrency() throws java.rmi.RemoteException,SQLException
	{
		return statement.getResultSetConcurrency();
	}

	public int getFetchSize() throws java.rmi.RemoteException,SQLException
	{
		return statement.getFetchSize();
	}

	public int getFetchDirection() throws java.rmi.RemoteException,SQLException
	{
		return statement.getFetchDirection();
	}

	public void setFetchDirection(int direction) throws java.rmi.RemoteException,SQLException
	{
		statement.setFetchDirection(direction);
	}

	public void setFetchSize(int rows) throws java.rmi.RemoteException,SQLException
	{
		statement.setFetchSize(rows);
	}

	public RemoteConnection getConnection() throws java.rmi.RemoteException,SQLException
	{
		java.sql.Connection result = statement.getConnection();
		return result == null ? null : new RMIConnectionServer(result);
	}

	public boolean getMoreResults(int current) throws java.rmi.RemoteException,SQLException
	{
		return statement.getMoreResults(current);
	}

	public RemoteResultSet getGeneratedKeys() throws java.rmi.RemoteException,SQLException
	{
		java.sql.ResultSet result = statement.getGeneratedKeys();
		return result == null ? null : new RMIResultSetServer(result);
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws java.rmi.RemoteException,SQLException
	{
		return statement.executeUpdate(sql, autoGeneratedKeys);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws java.rmi.RemoteException,SQLException
	{
		return statement.executeUpdate(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws java.rmi.RemoteException,SQLException
	{
		return statement.executeUpdate(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws java.rmi.RemoteException,SQLException
	{
		return statement.execute(sql, autoGeneratedKeys);
	}

	public boolean execute(String sql, int[] columnIndexes) throws java.rmi.RemoteException,SQLException
	{
		return statement.execute(sql, columnIndexes);
	}

	public boolean execute(String sql, String[] columnNames) throws java.rmi.RemoteException,SQLException
	{
		return statement.execute(sql, columnNames);
	}

	public int getResultSetHoldability() throws java.rmi.RemoteException,SQLException
	{
		return statement.getResultSetHoldability();
	}
}
