package com.valsalia.sql.remote;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A prepared statement on the server, called over RMI.
 */
public interface RemotePreparedStatement extends RemoteStatement {
	public RemoteResultSet executeQuery() throws RemoteException, SQLException;
	public int executeUpdate() throws RemoteException, SQLException;
	public void setNull(int parameterIndex, int sqlType) throws RemoteException, SQLException;
	public void setBoolean(int parameterIndex, boolean x) throws RemoteException, SQLException;
	public void setByte(int parameterIndex, byte x) throws RemoteException, SQLException;
	public void setShort(int parameterIndex, short x) throws RemoteException, SQLException;
	public void setInt(int parameterIndex, int x) throws RemoteException, SQLException;
	public void setLong(int parameterIndex, long x) throws RemoteException, SQLException;
	public void setFloat(int parameterIndex, float x) throws RemoteException, SQLException;
	public void setDouble(int parameterIndex, double x) throws RemoteException, SQLException;
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws RemoteException, SQLException;
	public void setString(int parameterIndex, String x) throws RemoteException, SQLException;
	public void setBytes(int parameterIndex, byte[] x) throws RemoteException, SQLException;
	public void setDate(int parameterIndex, Date x) throws RemoteException, SQLException;
	public void setTime(int parameterIndex, Time x) throws RemoteException, SQLException;
	public void setTimestamp(int parameterIndex, Timestamp x) throws RemoteException, SQLException;
	public void clearParameters() throws RemoteException, SQLException;
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws RemoteException, SQLException;
	public void setObject(int parameterIndex, Object x) throws RemoteException, SQLException;
	public boolean execute() throws RemoteException, SQLException;
	public void addBatch() throws RemoteException, SQLException;
	public void setDate(int parameterIndex, Date x, Calendar cal) throws RemoteException, SQLException;
	public void setTime(int parameterIndex, Time x, Calendar cal) throws RemoteException, SQLException;
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws RemoteException, SQLException;
	public void setNull(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException;
	public void setURL(int parameterIndex, URL x) throws RemoteException, SQLException;
	public void setNString(int parameterIndex, String value) throws RemoteException, SQLException;
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws RemoteException, SQLException;
}
