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

	public int findParameter(String parameterName) throws RemoteException, SQLException
	{
		// java.sql.CallableStatement gives no index for a parameter name.
		throw new SQLFeatureNotSupportedException("Named parameters: " + parameterName);
	}

	public Array getArray(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getArray(parameterIndex);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getBigDecimal(parameterIndex);
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException, SQLException
	{
		return callableStatement.getBigDecimal(parameterIndex, scale);
	}

	public Blob getBlob(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getBlob(parameterIndex);
	}

	public boolean getBoolean(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getBoolean(parameterIndex);
	}

	public byte getByte(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getByte(parameterIndex);
	}

	public byte[] getBytes(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getBytes(parameterIndex);
	}

	public Clob getClob(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getClob(parameterIndex);
	}

	public Date getDate(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getDate(parameterIndex);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws RemoteException, SQLException
	{
		return callableStatement.getDate(parameterIndex, cal);
	}

	public double getDouble(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getDouble(parameterIndex);
	}

	public float getFloat(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getFloat(parameterIndex);
	}

	public int getInt(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getInt(parameterIndex);
	}

	public long getLong(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getLong(parameterIndex);
	}

	public Object getObject(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getObject(parameterIndex);
	}

	public Object getObject(int parameterIndex, Map map) throws RemoteException, SQLException
	{
		return callableStatement.getObject(parameterIndex, map);
	}

	public Ref getRef(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getRef(parameterIndex);
	}

	public short getShort(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getShort(parameterIndex);
	}

	public String getString(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getString(parameterIndex);
	}

	public Time getTime(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getTime(parameterIndex);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws RemoteException, SQLException
	{
		return callableStatement.getTime(parameterIndex, cal);
	}

	public Timestamp getTimestamp(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getTimestamp(parameterIndex);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws RemoteException, SQLException
	{
		return callableStatement.getTimestamp(parameterIndex, cal);
	}

	public URL getURL(int parameterIndex) throws RemoteException, SQLException
	{
		return callableStatement.getURL(parameterIndex);
	}

	public void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException, SQLException
	{
		callableStatement.registerOutParameter(parameterIndex, sqlType);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException, SQLException
	{
		callableStatement.registerOutParameter(parameterIndex, sqlType, scale);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException
	{
		callableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	public void setArray(int parameterIndex, Array x) throws RemoteException, SQLException
	{
		callableStatement.setArray(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws RemoteException, SQLException
	{
		callableStatement.setBigDecimal(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, Blob x) throws RemoteException, SQLException
	{
		callableStatement.setBlob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x) throws RemoteException, SQLException
	{
		callableStatement.setClob(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws RemoteException, SQLException
	{
		callableStatement.setDate(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws RemoteException, SQLException
	{
		callableStatement.setDate(parameterIndex, x, cal);
	}

	public void setRef(int parameterIndex, Ref x) throws RemoteException, SQLException
	{
		callableStatement.setRef(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws RemoteException, SQLException
	{
		callableStatement.setTime(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws RemoteException, SQLException
	{
		callableStatement.setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws RemoteException, SQLException
	{
		callableStatement.setTimestamp(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws RemoteException, SQLException
	{
		callableStatement.setTimestamp(parameterIndex, x, cal);
	}

	public boolean wasNull() throws RemoteException, SQLException
	{
		return callableStatement.wasNull();
	}
}
