package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSet;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Remote wrapper around one JDBC ResultSet.
 */
public class RMIResultSetServer extends UnicastRemoteObject implements RemoteResultSet
{
	private ResultSet resultSet;

	public RMIResultSetServer(ResultSet resultSet) throws RemoteException
	{
		this.resultSet = resultSet;
	}

	public boolean next() throws RemoteException, SQLException
	{
		return resultSet.next();
	}

	public void close() throws RemoteException, SQLException
	{
		resultSet.close();
	}

	public boolean wasNull() throws RemoteException, SQLException
	{
		return resultSet.wasNull();
	}

	public String getString(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getString(arg0);
	}

	public boolean getBoolean(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getBoolean(arg0);
	}

	public byte getByte(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getByte(arg0);
	}

	public short getShort(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getShort(arg0);
	}

	public int getInt(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getInt(arg0);
	}

	public long getLong(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getLong(arg0);
	}

	public float getFloat(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getFloat(arg0);
	}

	public double getDouble(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getDouble(arg0);
	}

	public BigDecimal getBigDecimal(int arg0, int arg1) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(arg0, arg1);
	}

	public byte[] getBytes(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getBytes(arg0);
	}

	public Date getDate(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getDate(arg0);
	}

	public Time getTime(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getTime(arg0);
	}

	public Timestamp getTimestamp(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(arg0);
	}

	public String getString(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getString(arg0);
	}

	public boolean getBoolean(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getBoolean(arg0);
	}

	public byte getByte(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getByte(arg0);
	}

	public short getShort(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getShort(arg0);
	}

	public int getInt(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getInt(arg0);
	}

	public long getLong(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getLong(arg0);
	}

	public float getFloat(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getFloat(arg0);
	}

	public double getDouble(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getDouble(arg0);
	}

	public BigDecimal getBigDecimal(String arg0, int arg1) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(arg0, arg1);
	}

	public byte[] getBytes(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getBytes(arg0);
	}

	public Date getDate(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getDate(arg0);
	}

	public Time getTime(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getTime(arg0);
	}

	public Timestamp getTimestamp(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(arg0);
	}

	public SQLWarning getWarnings() throws RemoteException, SQLException
	{
		return resultSet.getWarnings();
	}

	public void clearWarnings() throws RemoteException, SQLException
	{
		resultSet.clearWarnings();
	}

	public String getCursorName() throws RemoteException, SQLException
	{
		return resultSet.getCursorName();
	}

	public Object getObject(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getObject(arg0);
	}

	public Object getObject(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getObject(arg0);
	}

	public int findColumn(String arg0) throws RemoteException, SQLException
	{
		return resultSet.findColumn(arg0);
	}

	public BigDecimal getBigDecimal(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(arg0);
	}

	public BigDecimal getBigDecimal(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(arg0);
	}

	public boolean isBeforeFirst() throws RemoteException, SQLException
	{
		return resultSet.isBeforeFirst();
	}

	public boolean isAfterLast() throws RemoteException, SQLException
	{
		return resultSet.isAfterLast();
	}

	public boolean isFirst() throws RemoteException, SQLException
	{
		return resultSet.isFirst();
	}

	public boolean isLast() throws RemoteException, SQLException
	{
		return resultSet.isLast();
	}

	public void beforeFirst() throws RemoteException, SQLException
	{
		resultSet.beforeFirst();
	}

	public void afterLast() throws RemoteException, SQLException
	{
		resultSet.afterLast();
	}

	public boolean first() throws RemoteException, SQLException
	{
		return resultSet.first();
	}

	public boolean last() throws RemoteException, SQLException
	{
		return resultSet.last();
	}

	public int getRow() throws RemoteException, SQLException
	{
		return resultSet.getRow();
	}

	public boolean absolute(int arg0) throws RemoteException, SQLException
	{
		return resultSet.absolute(arg0);
	}

	public boolean relative(int arg0) throws RemoteException, SQLException
	{
		return resultSet.relative(arg0);
	}

	public boolean previous() throws RemoteException, SQLException
	{
		return resultSet.previous();
	}

	public void setFetchDirection(int arg0) throws RemoteException, SQLException
	{
		resultSet.setFetchDirection(arg0);
	}

	public int getFetchDirection() throws RemoteException, SQLException
	{
		return resultSet.getFetchDirection();
	}

	public void setFetchSize(int arg0) throws RemoteException, SQLException
	{
		resultSet.setFetchSize(arg0);
	}

	public int getFetchSize() throws RemoteException, SQLException
	{
		return resultSet.getFetchSize();
	}

	public int getType() throws RemoteException, SQLException
	{
		return resultSet.getType();
	}

	public int getConcurrency() throws RemoteException, SQLException
	{
		return resultSet.getConcurrency();
	}

	public boolean rowUpdated() throws RemoteException, SQLException
	{
		return resultSet.rowUpdated();
	}

	public boolean rowInserted() throws RemoteException, SQLException
	{
		return resultSet.rowInserted();
	}

	public boolean rowDeleted() throws RemoteException, SQLException
	{
		return resultSet.rowDeleted();
	}

	public void updateNull(int arg0) throws RemoteException, SQLException
	{
		resultSet.updateNull(arg0);
	}

	public void updateBoolean(int arg0, boolean arg1) throws RemoteException, SQLException
	{
		resultSet.updateBoolean(arg0, arg1);
	}

	public void updateByte(int arg0, byte arg1) throws RemoteException, SQLException
	{
		resultSet.updateByte(arg0, arg1);
	}

	public void updateShort(int arg0, short arg1) throws RemoteException, SQLException
	{
		resultSet.updateShort(arg0, arg1);
	}

	public void updateInt(int arg0, int arg1) throws RemoteException, SQLException
	{
		resultSet.updateInt(arg0, arg1);
	}

	public void updateLong(int arg0, long arg1) throws RemoteException, SQLException
	{
		resultSet.updateLong(arg0, arg1);
	}

	public void updateFloat(int arg0, float arg1) throws RemoteException, SQLException
	{
		resultSet.updateFloat(arg0, arg1);
	}

	public void updateDouble(int arg0, double arg1) throws RemoteException, SQLException
	{
		resultSet.updateDouble(arg0, arg1);
	}

	public void updateBigDecimal(int arg0, BigDecimal arg1) throws RemoteException, SQLException
	{
		resultSet.updateBigDecimal(arg0, arg1);
	}

	public void updateString(int arg0, String arg1) throws RemoteException, SQLException
	{
		resultSet.updateString(arg0, arg1);
	}

	public void updateBytes(int arg0, byte[] arg1) throws RemoteException, SQLException
	{
		resultSet.updateBytes(arg0, arg1);
	}

	public void updateDate(int arg0, Date arg1) throws RemoteException, SQLException
	{
		resultSet.updateDate(arg0, arg1);
	}

	public void updateTime(int arg0, Time arg1) throws RemoteException, SQLException
	{
		resultSet.updateTime(arg0, arg1);
	}

	public void updateTimestamp(int arg0, Timestamp arg1) throws RemoteException, SQLException
	{
		resultSet.updateTimestamp(arg0, arg1);
	}

	public void updateObject(int arg0, Object arg1, int arg2) throws RemoteException, SQLException
	{
		resultSet.updateObject(arg0, arg1, arg2);
	}

	public void updateObject(int arg0, Object arg1) throws RemoteException, SQLException
	{
		resultSet.updateObject(arg0, arg1);
	}

	public void updateNull(String arg0) throws RemoteException, SQLException
	{
		resultSet.updateNull(arg0);
	}

	public void updateBoolean(String arg0, boolean arg1) throws RemoteException, SQLException
	{
		resultSet.updateBoolean(arg0, arg1);
	}

	public void updateByte(String arg0, byte arg1) throws RemoteException, SQLException
	{
		resultSet.updateByte(arg0, arg1);
	}

	public void updateShort(String arg0, short arg1) throws RemoteException, SQLException
	{
		resultSet.updateShort(arg0, arg1);
	}

	public void updateInt(String arg0, int arg1) throws RemoteException, SQLException
	{
		resultSet.updateInt(arg0, arg1);
	}

	public void updateLong(String arg0, long arg1) throws RemoteException, SQLException
	{
		resultSet.updateLong(arg0, arg1);
	}

	public void updateFloat(String arg0, float arg1) throws RemoteException, SQLException
	{
		resultSet.updateFloat(arg0, arg1);
	}

	public void updateDouble(String arg0, double arg1) throws RemoteException, SQLException
	{
		resultSet.updateDouble(arg0, arg1);
	}

	public void updateBigDecimal(String arg0, BigDecimal arg1) throws RemoteException, SQLException
	{
		resultSet.updateBigDecimal(arg0, arg1);
	}

	public void updateString(String arg0, String arg1) throws RemoteException, SQLException
	{
		resultSet.updateString(arg0, arg1);
	}

	public void updateBytes(String arg0, byte[] arg1) throws RemoteException, SQLException
	{
		resultSet.updateBytes(arg0, arg1);
	}

	public void updateDate(String arg0, Date arg1) throws RemoteException, SQLException
	{
		resultSet.updateDate(arg0, arg1);
	}

	public void updateTime(String arg0, Time arg1) throws RemoteException, SQLException
	{
		resultSet.updateTime(arg0, arg1);
	}

	public void updateTimestamp(String arg0, Timestamp arg1) throws RemoteException, SQLException
	{
		resultSet.updateTimestamp(arg0, arg1);
	}

	public void updateObject(String arg0, Object arg1, int arg2) throws RemoteException, SQLException
	{
		resultSet.updateObject(arg0, arg1, arg2);
	}

	public void updateObject(String arg0, Object arg1) throws RemoteException, SQLException
	{
		resultSet.updateObject(arg0, arg1);
	}

	public void insertRow() throws RemoteException, SQLException
	{
		resultSet.insertRow();
	}

	public void updateRow() throws RemoteException, SQLException
	{
		resultSet.updateRow();
	}

	public void deleteRow() throws RemoteException, SQLException
	{
		resultSet.deleteRow();
	}

	public void refreshRow() throws RemoteException, SQLException
	{
		resultSet.refreshRow();
	}

	public void cancelRowUpdates() throws RemoteException, SQLException
	{
		resultSet.cancelRowUpdates();
	}

	public void moveToInsertRow() throws RemoteException, SQLException
	{
		resultSet.moveToInsertRow();
	}

	public void moveToCurrentRow() throws RemoteException, SQLException
	{
		resultSet.moveToCurrentRow();
	}

	public Object getObject(int arg0, Map<String, Class<?>> arg1) throws RemoteException, SQLException
	{
		return resultSet.getObject(arg0, arg1);
	}

	public Object getObject(String arg0, Map<String, Class<?>> arg1) throws RemoteException, SQLException
	{
		return resultSet.getObject(arg0, arg1);
	}

	public Date getDate(int arg0, Calendar arg1) throws RemoteException, SQLException
	{
		return resultSet.getDate(arg0, arg1);
	}

	public Date getDate(String arg0, Calendar arg1) throws RemoteException, SQLException
	{
		return resultSet.getDate(arg0, arg1);
	}

	public Time getTime(int arg0, Calendar arg1) throws RemoteException, SQLException
	{
		return resultSet.getTime(arg0, arg1);
	}

	public Time getTime(String arg0, Calendar arg1) throws RemoteException, SQLException
	{
		return resultSet.getTime(arg0, arg1);
	}

	public Timestamp getTimestamp(int arg0, Calendar arg1) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(arg0, arg1);
	}

	public Timestamp getTimestamp(String arg0, Calendar arg1) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(arg0, arg1);
	}

	public URL getURL(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getURL(arg0);
	}

	public URL getURL(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getURL(arg0);
	}

	public int getHoldability() throws RemoteException, SQLException
	{
		return resultSet.getHoldability();
	}

	public boolean isClosed() throws RemoteException, SQLException
	{
		return resultSet.isClosed();
	}

	public void updateNString(int arg0, String arg1) throws RemoteException, SQLException
	{
		resultSet.updateNString(arg0, arg1);
	}

	public void updateNString(String arg0, String arg1) throws RemoteException, SQLException
	{
		resultSet.updateNString(arg0, arg1);
	}

	public String getNString(int arg0) throws RemoteException, SQLException
	{
		return resultSet.getNString(arg0);
	}

	public String getNString(String arg0) throws RemoteException, SQLException
	{
		return resultSet.getNString(arg0);
	}
}
