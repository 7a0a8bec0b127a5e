package com.valsalia.sql.remote;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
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
 * A callable statement on the server, called over RMI.
 */
public interface RemoteCallableStatement extends RemotePreparedStatement {
	public void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException, SQLException;
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException, SQLException;
	public boolean wasNull() throws RemoteException, SQLException;
	public String getString(int parameterIndex) throws RemoteException, SQLException;
	public boolean getBoolean(int parameterIndex) throws RemoteException, SQLException;
	public byte getByte(int parameterIndex) throws RemoteException, SQLException;
	public short getShort(int parameterIndex) throws RemoteException, SQLException;
	public int getInt(int parameterIndex) throws RemoteException, SQLException;
	public long getLong(int parameterIndex) throws RemoteException, SQLException;
	public float getFloat(int parameterIndex) throws RemoteException, SQLException;
	public double getDouble(int parameterIndex) throws RemoteException, SQLException;
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException, SQLException;
	public byte[] getBytes(int parameterIndex) throws RemoteException, SQLException;
	public Date getDate(int parameterIndex) throws RemoteException, SQLException;
	public Time getTime(int parameterIndex) throws RemoteException, SQLException;
	public Timestamp getTimestamp(int parameterIndex) throws RemoteException, SQLException;
	public Object getObject(int parameterIndex) throws RemoteException, SQLException;
	public int findParameter(String strName) throws RemoteException, SQLException;
	public Timestamp getTimestamp(int parameterIndex,Calendar cal) throws RemoteException, SQLException;
	public Date getDate(int parameterIndex,Calendar cal) throws RemoteException, SQLException;
	public Time getTime(int parameterIndex,Calendar cal) throws RemoteException, SQLException;
	public BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException;
	public Array getArray(int parameterIndex) throws RemoteException, SQLException;
	public Clob getClob(int parameterIndex) throws RemoteException, SQLException;
	public Blob getBlob(int parameterIndex) throws RemoteException, SQLException;
	public Ref getRef(int parameterIndex) throws RemoteException, SQLException;
	public Object getObject(int parameterIndex,java.util.Map map) throws RemoteException, SQLException;
	public void registerOutParameter(int parameterIndex, int sqlType,String typeName) throws RemoteException, SQLException;
	public URL getURL(int parameterIndex) throws RemoteException, SQLException;
}
