/*
 * Declares the RMI side of a callable statement. Each method matches one of
 * java.sql.CallableStatement's out-parameter calls and declares java.rmi.RemoteException beside
 * SQLException, so a caller has to handle transport failures and database failures separately.
 * Everything else a statement needs comes from RemoteDataAccess.
 */
package com.valsalia.sql.remote;

import java.sql.SQLException;

public interface RemoteCallableStatement extends RemoteDataAccess {	
	/**
	 * Turns a parameter name into an int on the remote side. Both exceptions are declared, so a
	 * failed lookup and a failed transport reach the caller as different types.
	 */
	public int findParameter(String name)
			throws java.rmi.RemoteException, SQLException;
	/**
	 * Under the JDBC contract this reports on the value read most recently, so call it right after
	 * one of the getters below on the same remote statement.
	 */
	public boolean wasNull()
			throws java.rmi.RemoteException, SQLException;
	public boolean getBoolean(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public byte getByte(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public String getString(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;	
	/**
	 * Out parameters are registered by index with a java.sql.Types code. Under JDBC this must
	 * happen before the statement runs and before any getter below reads that index.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws java.rmi.RemoteException, SQLException;
	/**
	 * Variant with a scale, the number of digits after the decimal point, for numeric and decimal
	 * out parameters.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType,
			int scale) throws java.rmi.RemoteException,
			SQLException;
	public short getShort(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public int getInt(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public long getLong(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public float getFloat(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public double getDouble(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	/**
	 * Scale-taking form, kept alongside the plain getBigDecimal further down so that both
	 * java.sql.CallableStatement overloads have a remote counterpart.
	 */
	public java.math.BigDecimal getBigDecimal(int parameterIndex,
			int scale) throws java.rmi.RemoteException,
			SQLException;
	public byte[] getBytes(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public java.sql.Date getDate(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public java.sql.Time getTime(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public java.sql.Timestamp getTimestamp(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public Object getObject(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	/**
	 * The Calendar variants let the caller fix the time zone used to build the value. The Calendar
	 * is sent as an RMI argument.
	 */
	public java.sql.Timestamp getTimestamp(int parameterIndex,
			java.util.Calendar cal) throws java.rmi.RemoteException,
			SQLException;
	public java.sql.Date getDate(int parameterIndex,
			java.util.Calendar cal) throws java.rmi.RemoteException,
			SQLException;
	public java.sql.Time getTime(int parameterIndex,
			java.util.Calendar cal) throws java.rmi.RemoteException,
			SQLException;
	public java.math.BigDecimal getBigDecimal(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public java.sql.Array getArray(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public java.sql.Clob getClob(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public java.sql.Blob getBlob(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	public java.sql.Ref getRef(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
	/**
	 * The map travels as an RMI argument, so its entries must be serializable for the call to go
	 * through.
	 */
	public Object getObject(int parameterIndex, java.util.Map map)
			throws java.rmi.RemoteException, SQLException;
	/**
	 * Variant that names a user-defined or REF type by its SQL type name rather than by scale.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType,
			String TypeName) throws java.rmi.RemoteException,
			SQLException;
	public java.net.URL getURL(int parameterIndex)
			throws java.rmi.RemoteException, SQLException;
}
