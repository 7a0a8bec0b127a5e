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
	public void setNull(int arg0, int arg1) throws RemoteException, SQLException;
	public void setBoolean(int arg0, boolean arg1) throws RemoteException, SQLException;
	public void setByte(int arg0, byte arg1) throws RemoteException, SQLException;
	public void setShort(int arg0, short arg1) throws RemoteException, SQLException;
	public void setInt(int arg0, int arg1) throws RemoteException, SQLException;
	public void setLong(int arg0, long arg1) throws RemoteException, SQLException;
	public void setFloat(int arg0, float arg1) throws RemoteException, SQLException;
	public void setDouble(int arg0, double arg1) throws RemoteException, SQLException;
	public void setBigDecimal(int arg0, BigDecimal arg1) throws RemoteException, SQLException;
	public void setString(int arg0, String arg1) throws RemoteException, SQLException;
	public void setBytes(int arg0, byte[] arg1) throws RemoteException, SQLException;
	public void setDate(int arg0, Date arg1) throws RemoteException, SQLException;
	public void setTime(int arg0, Time arg1) throws RemoteException, SQLException;
	public void setTimestamp(int arg0, Timestamp arg1) throws RemoteException, SQLException;
	public void clearParameters() throws RemoteException, SQLException;
	public void setObject(int arg0, Object arg1, int arg2) throws RemoteException, SQLException;
	public void setObject(int arg0, Object arg1) throws RemoteException, SQLException;
	public boolean execute() throws RemoteException, SQLException;
	public void addBatch() throws RemoteException, SQLException;
	public void setDate(int arg0, Date arg1, Calendar arg2) throws RemoteException, SQLException;
	public void setTime(int arg0, Time arg1, Calendar arg2) throws RemoteException, SQLException;
	public void setTimestamp(int arg0, Timestamp arg1, Calendar arg2) throws RemoteException, SQLException;
	public void setNull(int arg0, int arg1, String arg2) throws RemoteException, SQLException;
	public void setURL(int arg0, URL arg1) throws RemoteException, SQLException;
	public void setNString(int arg0, String arg1) throws RemoteException, SQLException;
	public void setObject(int arg0, Object arg1, int arg2, int arg3) throws RemoteException, SQLException;
}
