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

	public void setNull(int parameterIndex, int sqlType) throws RemoteException, SQLException
	{
		preparedStatement.setNull(parameterIndex, sqlType);
	}

	public void setBoolean(int parameterIndex, boolean x) throws RemoteException, SQLException
	{
		preparedStatement.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws RemoteException, SQLException
	{
		preparedStatement.setByte(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws RemoteException, SQLException
	{
		preparedStatement.setShort(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws RemoteException, SQLException
	{
		preparedStatement.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws RemoteException, SQLException
	{
		preparedStatement.setLong(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws RemoteException, SQLException
	{
		preparedStatement.setFloat(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws RemoteException, SQLException
	{
		preparedStatement.setDouble(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws RemoteException, SQLException
	{
		preparedStatement.setBigDecimal(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws RemoteException, SQLException
	{
		preparedStatement.setString(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws RemoteException, SQLException
	{
		preparedStatement.setBytes(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws RemoteException, SQLException
	{
		preparedStatement.setDate(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws RemoteException, SQLException
	{
		preparedStatement.setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws RemoteException, SQLException
	{
		preparedStatement.setTimestamp(parameterIndex, x);
	}

	public void clearParameters() throws RemoteException, SQLException
	{
		preparedStatement.clearParameters();
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws RemoteException, SQLException
	{
		preparedStatement.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x) throws RemoteException, SQLException
	{
		preparedStatement.setObject(parameterIndex, x);
	}

	public boolean execute() throws RemoteException, SQLException
	{
		return preparedStatement.execute();
	}

	public void addBatch() throws RemoteException, SQLException
	{
		preparedStatement.addBatch();
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws RemoteException, SQLException
	{
		preparedStatement.setDate(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws RemoteException, SQLException
	{
		preparedStatement.setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws RemoteException, SQLException
	{
		preparedStatement.setTimestamp(parameterIndex, x, cal);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException
	{
		preparedStatement.setNull(parameterIndex, sqlType, typeName);
	}

	public void setURL(int parameterIndex, URL x) throws RemoteException, SQLException
	{
		preparedStatement.setURL(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String value) throws RemoteException, SQLException
	{
		preparedStatement.setNString(parameterIndex, value);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws RemoteException, SQLException
	{
		preparedStatement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}
}
