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
 * Server side of a remote callable statement: the OUT-parameter calls go to the wrapped callable statement, the rest to the prepared statement it extends.
 */
public class RMICallableStatementServer extends RMIPreparedStatementServer implements RemoteCallableParameters, Unreferenced
{
	private CallableStatement callableStatement;

	public RMICallableStatementServer(CallableStatement callableStatement) throws RemoteException
	{
		super(callableStatement);
		this.callableStatement = callableStatement;
	}

	/** Reads a stream whole, so that its contents cross RMI as an array; null stays null. */
	private static byte[] toBytes(InputStream in) throws SQLException
	{
		if (in == null)
			return null;
		try {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new SQLException(e.toString(), e);
		}
	}

	private static char[] toChars(Reader in) throws SQLException
	{
		if (in == null)
			return null;
		try {
			java.io.CharArrayWriter out = new java.io.CharArrayWriter();
			in.transferTo(out);
			return out.toCharArray();
		} catch (IOException e) {
			throw new SQLException(e.toString(), e);
		}
	}

	public int findParameter(String paramString) throws RemoteException, SQLException
	{
		// java.sql.CallableStatement gives no index for a parameter name.
		throw new SQLFeatureNotSupportedException("Named parameters: " + paramString);
	}

	public Array getArray(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getArray(paramInt);
	}

	public BigDecimal getBigDecimal(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getBigDecimal(paramInt);
	}

	public BigDecimal getBigDecimal(int paramInt1, int paramInt2) throws RemoteException, SQLException
	{
		return callableStatement.getBigDecimal(paramInt1, paramInt2);
	}

	public Blob getBlob(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getBlob(paramInt);
	}

	public boolean getBoolean(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getBoolean(paramInt);
	}

	public byte getByte(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getByte(paramInt);
	}

	public byte[] getBytes(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getBytes(paramInt);
	}

	public Clob getClob(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getClob(paramInt);
	}

	public Date getDate(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getDate(paramInt);
	}

	public Date getDate(int paramInt, Calendar paramCalendar) throws RemoteException, SQLException
	{
		return callableStatement.getDate(paramInt, paramCalendar);
	}

	public double getDouble(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getDouble(paramInt);
	}

	public float getFloat(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getFloat(paramInt);
	}

	public int getInt(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getInt(paramInt);
	}

	public long getLong(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getLong(paramInt);
	}

	public Object getObject(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getObject(paramInt);
	}

	public Object getObject(int paramInt, Map paramMap) throws RemoteException, SQLException
	{
		return callableStatement.getObject(paramInt, paramMap);
	}

	public Ref getRef(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getRef(paramInt);
	}

	public short getShort(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getShort(paramInt);
	}

	public String getString(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getString(paramInt);
	}

	public Time getTime(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getTime(paramInt);
	}

	public Time getTime(int paramInt, Calendar paramCalendar) throws RemoteException, SQLException
	{
		return callableStatement.getTime(paramInt, paramCalendar);
	}

	public Timestamp getTimestamp(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getTimestamp(paramInt);
	}

	public Timestamp getTimestamp(int paramInt, Calendar paramCalendar) throws RemoteException, SQLException
	{
		return callableStatement.getTimestamp(paramInt, paramCalendar);
	}

	public URL getURL(int paramInt) throws RemoteException, SQLException
	{
		return callableStatement.getURL(paramInt);
	}

	public void registerOutParameter(int paramInt1, int paramInt2) throws RemoteException, SQLException
	{
		callableStatement.registerOutParameter(paramInt1, paramInt2);
	}

	public void registerOutParameter(int paramInt1, int paramInt2, int paramInt3) throws RemoteException, SQLException
	{
		callableStatement.registerOutParameter(paramInt1, paramInt2, paramInt3);
	}

	public void registerOutParameter(int paramInt1, int paramInt2, String paramString) throws RemoteException, SQLException
	{
		callableStatement.registerOutParameter(paramInt1, paramInt2, paramString);
	}

	public void setArray(int paramInt, Array paramArray) throws RemoteException, SQLException
	{
		callableStatement.setArray(paramInt, paramArray);
	}

	public void setBigDecimal(int paramInt, BigDecimal paramBigDecimal) throws RemoteException, SQLException
	{
		callableStatement.setBigDecimal(paramInt, paramBigDecimal);
	}

	public void setBlob(int paramInt, Blob paramBlob) throws RemoteException, SQLException
	{
		callableStatement.setBlob(paramInt, paramBlob);
	}

	public void setClob(int paramInt, Clob paramClob) throws RemoteException, SQLException
	{
		callableStatement.setClob(paramInt, paramClob);
	}

	public void setDate(int paramInt, Date paramDate) throws RemoteException, SQLException
	{
		callableStatement.setDate(paramInt, paramDate);
	}

	public void setDate(int paramInt, Date paramDate, Calendar paramCalendar) throws RemoteException, SQLException
	{
		callableStatement.setDate(paramInt, paramDate, paramCalendar);
	}

	public void setRef(int paramInt, Ref paramRef) throws RemoteException, SQLException
	{
		callableStatement.setRef(paramInt, paramRef);
	}

	public void setTime(int paramInt, Time paramTime) throws RemoteException, SQLException
	{
		callableStatement.setTime(paramInt, paramTime);
	}

	public void setTime(int paramInt, Time paramTime, Calendar paramCalendar) throws RemoteException, SQLException
	{
		callableStatement.setTime(paramInt, paramTime, paramCalendar);
	}

	public void setTimestamp(int paramInt, Timestamp paramTimestamp) throws RemoteException, SQLException
	{
		callableStatement.setTimestamp(paramInt, paramTimestamp);
	}

	public void setTimestamp(int paramInt, Timestamp paramTimestamp, Calendar paramCalendar) throws RemoteException, SQLException
	{
		callableStatement.setTimestamp(paramInt, paramTimestamp, paramCalendar);
	}

	public boolean wasNull() throws RemoteException, SQLException
	{
		return callableStatement.wasNull();
	}
}
