package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteStatement;
import com.valsalia.sql.remote.RemoteResultSet;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Date;
import java.sql.Statement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Remote wrapper around one JDBC Statement; result sets it returns are exported as their own remote objects.
 */
public class RMIStatementServer extends UnicastRemoteObject implements RemoteStatement
{
	private Statement statement;

	public RMIStatementServer(Statement statement) throws RemoteException
	{
		this.statement = statement;
	}

	public RemoteResultSet executeQuery(String arg0) throws RemoteException, SQLException
	{
		ResultSet rs = statement.executeQuery(arg0);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public int executeUpdate(String arg0) throws RemoteException, SQLException
	{
		return statement.executeUpdate(arg0);
	}

	public void close() throws RemoteException, SQLException
	{
		statement.close();
	}

	public int getMaxFieldSize() throws RemoteException, SQLException
	{
		return statement.getMaxFieldSize();
	}

	public void setMaxFieldSize(int arg0) throws RemoteException, SQLException
	{
		statement.setMaxFieldSize(arg0);
	}

	public int getMaxRows() throws RemoteException, SQLException
	{
		return statement.getMaxRows();
	}

	public void setMaxRows(int arg0) throws RemoteException, SQLException
	{
		statement.setMaxRows(arg0);
	}

	public void setEscapeProcessing(boolean arg0) throws RemoteException, SQLException
	{
		statement.setEscapeProcessing(arg0);
	}

	public int getQueryTimeout() throws RemoteException, SQLException
	{
		return statement.getQueryTimeout();
	}

	public void setQueryTimeout(int arg0) throws RemoteException, SQLException
	{
		statement.setQueryTimeout(arg0);
	}

	public void cancel() throws RemoteException, SQLException
	{
		statement.cancel();
	}

	public SQLWarning getWarnings() throws RemoteException, SQLException
	{
		return statement.getWarnings();
	}

	public void clearWarnings() throws RemoteException, SQLException
	{
		statement.clearWarnings();
	}

	public void setCursorName(String arg0) throws RemoteException, SQLException
	{
		statement.setCursorName(arg0);
	}

	public boolean execute(String arg0) throws RemoteException, SQLException
	{
		return statement.execute(arg0);
	}

	public RemoteResultSet getResultSet() throws RemoteException, SQLException
	{
		ResultSet rs = statement.getResultSet();
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public int getUpdateCount() throws RemoteException, SQLException
	{
		return statement.getUpdateCount();
	}

	public boolean getMoreResults() throws RemoteException, SQLException
	{
		return statement.getMoreResults();
	}

	public void setFetchDirection(int arg0) throws RemoteException, SQLException
	{
		statement.setFetchDirection(arg0);
	}

	public int getFetchDirection() throws RemoteException, SQLException
	{
		return statement.getFetchDirection();
	}

	public void setFetchSize(int arg0) throws RemoteException, SQLException
	{
		statement.setFetchSize(arg0);
	}

	public int getFetchSize() throws RemoteException, SQLException
	{
		return statement.getFetchSize();
	}

	public int getResultSetConcurrency() throws RemoteException, SQLException
	{
		return statement.getResultSetConcurrency();
	}

	public int getResultSetType() throws RemoteException, SQLException
	{
		return statement.getResultSetType();
	}

	public void addBatch(String arg0) throws RemoteException, SQLException
	{
		statement.addBatch(arg0);
	}

	public void clearBatch() throws RemoteException, SQLException
	{
		statement.clearBatch();
	}

	public int[] executeBatch() throws RemoteException, SQLException
	{
		return statement.executeBatch();
	}

	public boolean getMoreResults(int arg0) throws RemoteException, SQLException
	{
		return statement.getMoreResults(arg0);
	}

	public RemoteResultSet getGeneratedKeys() throws RemoteException, SQLException
	{
		ResultSet rs = statement.getGeneratedKeys();
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public int executeUpdate(String arg0, int arg1) throws RemoteException, SQLException
	{
		return statement.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0, int[] arg1) throws RemoteException, SQLException
	{
		return statement.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0, String[] arg1) throws RemoteException, SQLException
	{
		return statement.executeUpdate(arg0, arg1);
	}

	public boolean execute(String arg0, int arg1) throws RemoteException, SQLException
	{
		return statement.execute(arg0, arg1);
	}

	public boolean execute(String arg0, int[] arg1) throws RemoteException, SQLException
	{
		return statement.execute(arg0, arg1);
	}

	public boolean execute(String arg0, String[] arg1) throws RemoteException, SQLException
	{
		return statement.execute(arg0, arg1);
	}

	public int getResultSetHoldability() throws RemoteException, SQLException
	{
		return statement.getResultSetHoldability();
	}

	public boolean isClosed() throws RemoteException, SQLException
	{
		return statement.isClosed();
	}

	public void setPoolable(boolean arg0) throws RemoteException, SQLException
	{
		statement.setPoolable(arg0);
	}

	public boolean isPoolable() throws RemoteException, SQLException
	{
		return statement.isPoolable();
	}

	public void closeOnCompletion() throws RemoteException, SQLException
	{
		statement.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws RemoteException, SQLException
	{
		return statement.isCloseOnCompletion();
	}
}
