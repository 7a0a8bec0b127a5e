package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteResultSet;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Remote wrapper around one JDBC PreparedStatement.
 */
public class RMIPreparedStatementServer extends RMIStatementServer implements RemotePreparedStatement
{
	private PreparedStatement preparedStatement;

	public RMIPreparedStatementServer(PreparedStatement preparedStatement) throws RemoteException
	{
		super(preparedStatement);
		this.preparedStatement = preparedStatement;
	}

	public RemoteResultSet executeQuery() throws RemoteException, SQLException
	{
		ResultSet rs = preparedStatement.executeQuery();
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public int executeUpdate() throws RemoteException, SQLException
	{
		return preparedStatement.executeUpdate();
	}

	public void setNull(int arg0, int arg1) throws RemoteException, SQLException
	{
		preparedStatement.setNull(arg0, arg1);
	}

	public void setBoolean(int arg0, boolean arg1) throws RemoteException, SQLException
	{
		preparedStatement.setBoolean(arg0, arg1);
	}

	public void setByte(int arg0, byte arg1) throws RemoteException, SQLException
	{
		preparedStatement.setByte(arg0, arg1);
	}

	public void setShort(int arg0, short arg1) throws RemoteException, SQLException
	{
		preparedStatement.setShort(arg0, arg1);
	}

	public void setInt(int arg0, int arg1) throws RemoteException, SQLException
	{
		preparedStatement.setInt(arg0, arg1);
	}

	public void setLong(int arg0, long arg1) throws RemoteException, SQLException
	{
		preparedStatement.setLong(arg0, arg1);
	}

	public void setFloat(int arg0, float arg1) throws RemoteException, SQLException
	{
		preparedStatement.setFloat(arg0, arg1);
	}

	public void setDouble(int arg0, double arg1) throws RemoteException, SQLException
	{
		preparedStatement.setDouble(arg0, arg1);
	}

	public void setBigDecimal(int arg0, BigDecimal arg1) throws RemoteException, SQLException
	{
		preparedStatement.setBigDecimal(arg0, arg1);
	}

	public void setString(int arg0, String arg1) throws RemoteException, SQLException
	{
		preparedStatement.setString(arg0, arg1);
	}

	public void setBytes(int arg0, byte[] arg1) throws RemoteException, SQLException
	{
		preparedStatement.setBytes(arg0, arg1);
	}

	public void setDate(int arg0, Date arg1) throws RemoteException, SQLException
	{
		preparedStatement.setDate(arg0, arg1);
	}

	public void setTime(int arg0, Time arg1) throws RemoteException, SQLException
	{
		preparedStatement.setTime(arg0, arg1);
	}

	public void setTimestamp(int arg0, Timestamp arg1) throws RemoteException, SQLException
	{
		preparedStatement.setTimestamp(arg0, arg1);
	}

	public void clearParameters() throws RemoteException, SQLException
	{
		preparedStatement.clearParameters();
	}

	public void setObject(int arg0, Object arg1, int arg2) throws RemoteException, SQLException
	{
		preparedStatement.setObject(arg0, arg1, arg2);
	}

	public void setObject(int arg0, Object arg1) throws RemoteException, SQLException
	{
		preparedStatement.setObject(arg0, arg1);
	}

	public boolean execute() throws RemoteException, SQLException
	{
		return preparedStatement.execute();
	}

	public void addBatch() throws RemoteException, SQLException
	{
		preparedStatement.addBatch();
	}

	public void setDate(int arg0, Date arg1, Calendar arg2) throws RemoteException, SQLException
	{
		preparedStatement.setDate(arg0, arg1, arg2);
	}

	public void setTime(int arg0, Time arg1, Calendar arg2) throws RemoteException, SQLException
	{
		preparedStatement.setTime(arg0, arg1, arg2);
	}

	public void setTimestamp(int arg0, Timestamp arg1, Calendar arg2) throws RemoteException, SQLException
	{
		preparedStatement.setTimestamp(arg0, arg1, arg2);
	}

	public void setNull(int arg0, int arg1, String arg2) throws RemoteException, SQLException
	{
		preparedStatement.setNull(arg0, arg1, arg2);
	}

	public void setURL(int arg0, URL arg1) throws RemoteException, SQLException
	{
		preparedStatement.setURL(arg0, arg1);
	}

	public void setNString(int arg0, String arg1) throws RemoteException, SQLException
	{
		preparedStatement.setNString(arg0, arg1);
	}

	public void setObject(int arg0, Object arg1, int arg2, int arg3) throws RemoteException, SQLException
	{
		preparedStatement.setObject(arg0, arg1, arg2, arg3);
	}
}
