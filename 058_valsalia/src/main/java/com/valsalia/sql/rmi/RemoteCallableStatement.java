/*
 * Declares the out-parameter side of a remote callable statement, on top of the methods inherited
 * from RemotePreparedStatement. Every method throws RemoteException for transport failures and
 * SQLException for database errors, so a client adapter has to handle both. Results travel back
 * through RMI, so each returned value has to be serializable or itself a remote object.
 */
package com.valsalia.sql.rmi;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Remote counterpart of a CallableStatement.
 */
public interface RemoteCallableStatement extends RemotePreparedStatement
{
	/**
	 * Declared with two ints named x and y; the next two forms add an int or a String to the same
	 * pair of ints.
	 */
	void registerOutParameter(int x, int y) throws RemoteException, SQLException;


	void registerOutParameter(int i, int j, int k) throws RemoteException, SQLException;


	void registerOutParameter(int i, int j, String s) throws RemoteException, SQLException;


	/**
	 * Refers to the out parameter read last, so it only makes sense right after one of the getters
	 * below, and it costs its own round trip.
	 */
	boolean wasNull() throws RemoteException, SQLException;


	String getString(int parameterIndex) throws RemoteException, SQLException;


	boolean getBoolean(int parameterIndex) throws RemoteException, SQLException;


	byte getByte(int parameterIndex) throws RemoteException, SQLException;


	short getShort(int parameterIndex) throws RemoteException, SQLException;


	int getInt(int parameterIndex) throws RemoteException, SQLException;


	long getLong(int parameterIndex) throws RemoteException, SQLException;


	float getFloat(int parameterIndex) throws RemoteException, SQLException;


	double getDouble(int parameterIndex) throws RemoteException, SQLException;


	/**
	 * Takes a scale, unlike the one-argument getBigDecimal declared further down.
	 */
	BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException, SQLException;


	byte[] getBytes(int parameterIndex) throws RemoteException, SQLException;


	Date getDate(int parameterIndex) throws RemoteException, SQLException;


	Time getTime(int parameterIndex) throws RemoteException, SQLException;


	Timestamp getTimestamp(int parameterIndex) throws RemoteException, SQLException;


	/**
	 * Variant without a type map; the next one sends a Map argument, which RMI copies to the
	 * server.
	 */
	Object getObject(int parameterIndex) throws RemoteException, SQLException;


	Object getObject(int parameterIndex, Map map) throws RemoteException, SQLException;


	BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException;


	Ref getRef(int i) throws RemoteException, SQLException;


	Blob getBlob(int i) throws RemoteException, SQLException;


	Clob getClob(int i) throws RemoteException, SQLException;


	Array getArray(int i) throws RemoteException, SQLException;


	/**
	 * The Calendar variants send the Calendar to the server as an argument, so RMI copies it and
	 * the server works on that copy.
	 */
	Date getDate(int parameterIndex, Calendar cal) throws RemoteException, SQLException;


	Time getTime(int parameterIndex, Calendar cal) throws RemoteException, SQLException;


	Timestamp getTimestamp(int parameterIndex, Calendar cal) throws RemoteException, SQLException;


	int findParameter(String parameterName) throws RemoteException, SQLException;
}
