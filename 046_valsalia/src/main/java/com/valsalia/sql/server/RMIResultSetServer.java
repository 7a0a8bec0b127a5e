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

	public String getString(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getString(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getBoolean(columnIndex);
	}

	public byte getByte(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getByte(columnIndex);
	}

	public short getShort(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getShort(columnIndex);
	}

	public int getInt(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getLong(columnIndex);
	}

	public float getFloat(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getFloat(columnIndex);
	}

	public double getDouble(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getDouble(columnIndex);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(columnIndex, scale);
	}

	public byte[] getBytes(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getBytes(columnIndex);
	}

	public Date getDate(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getDate(columnIndex);
	}

	public Time getTime(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getTime(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(columnIndex);
	}

	public String getString(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getString(columnLabel);
	}

	public boolean getBoolean(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getBoolean(columnLabel);
	}

	public byte getByte(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getByte(columnLabel);
	}

	public short getShort(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getShort(columnLabel);
	}

	public int getInt(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getInt(columnLabel);
	}

	public long getLong(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getLong(columnLabel);
	}

	public float getFloat(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getFloat(columnLabel);
	}

	public double getDouble(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getDouble(columnLabel);
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(columnLabel, scale);
	}

	public byte[] getBytes(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getBytes(columnLabel);
	}

	public Date getDate(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getDate(columnLabel);
	}

	public Time getTime(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getTime(columnLabel);
	}

	public Timestamp getTimestamp(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(columnLabel);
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

	public Object getObject(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getObject(columnIndex);
	}

	public Object getObject(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getObject(columnLabel);
	}

	public int findColumn(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.findColumn(columnLabel);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(columnIndex);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(columnLabel);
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

	public boolean absolute(int row) throws RemoteException, SQLException
	{
		return resultSet.absolute(row);
	}

	public boolean relative(int rows) throws RemoteException, SQLException
	{
		return resultSet.relative(rows);
	}

	public boolean previous() throws RemoteException, SQLException
	{
		return resultSet.previous();
	}

	public void setFetchDirection(int direction) throws RemoteException, SQLException
	{
		resultSet.setFetchDirection(direction);
	}

	public int getFetchDirection() throws RemoteException, SQLException
	{
		return resultSet.getFetchDirection();
	}

	public void setFetchSize(int rows) throws RemoteException, SQLException
	{
		resultSet.setFetchSize(rows);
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

	public void updateNull(int columnIndex) throws RemoteException, SQLException
	{
		resultSet.updateNull(columnIndex);
	}

	public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException
	{
		resultSet.updateBoolean(columnIndex, x);
	}

	public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException
	{
		resultSet.updateByte(columnIndex, x);
	}

	public void updateShort(int columnIndex, short x) throws RemoteException, SQLException
	{
		resultSet.updateShort(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws RemoteException, SQLException
	{
		resultSet.updateInt(columnIndex, x);
	}

	public void updateLong(int columnIndex, long x) throws RemoteException, SQLException
	{
		resultSet.updateLong(columnIndex, x);
	}

	public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException
	{
		resultSet.updateFloat(columnIndex, x);
	}

	public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException
	{
		resultSet.updateDouble(columnIndex, x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException
	{
		resultSet.updateBigDecimal(columnIndex, x);
	}

	public void updateString(int columnIndex, String x) throws RemoteException, SQLException
	{
		resultSet.updateString(columnIndex, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException
	{
		resultSet.updateBytes(columnIndex, x);
	}

	public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException
	{
		resultSet.updateDate(columnIndex, x);
	}

	public void updateTime(int columnIndex, Time x) throws RemoteException, SQLException
	{
		resultSet.updateTime(columnIndex, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws RemoteException, SQLException
	{
		resultSet.updateTimestamp(columnIndex, x);
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws RemoteException, SQLException
	{
		resultSet.updateObject(columnIndex, x, scaleOrLength);
	}

	public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException
	{
		resultSet.updateObject(columnIndex, x);
	}

	public void updateNull(String columnLabel) throws RemoteException, SQLException
	{
		resultSet.updateNull(columnLabel);
	}

	public void updateBoolean(String columnLabel, boolean x) throws RemoteException, SQLException
	{
		resultSet.updateBoolean(columnLabel, x);
	}

	public void updateByte(String columnLabel, byte x) throws RemoteException, SQLException
	{
		resultSet.updateByte(columnLabel, x);
	}

	public void updateShort(String columnLabel, short x) throws RemoteException, SQLException
	{
		resultSet.updateShort(columnLabel, x);
	}

	public void updateInt(String columnLabel, int x) throws RemoteException, SQLException
	{
		resultSet.updateInt(columnLabel, x);
	}

	public void updateLong(String columnLabel, long x) throws RemoteException, SQLException
	{
		resultSet.updateLong(columnLabel, x);
	}

	public void updateFloat(String columnLabel, float x) throws RemoteException, SQLException
	{
		resultSet.updateFloat(columnLabel, x);
	}

	public void updateDouble(String columnLabel, double x) throws RemoteException, SQLException
	{
		resultSet.updateDouble(columnLabel, x);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws RemoteException, SQLException
	{
		resultSet.updateBigDecimal(columnLabel, x);
	}

	public void updateString(String columnLabel, String x) throws RemoteException, SQLException
	{
		resultSet.updateString(columnLabel, x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws RemoteException, SQLException
	{
		resultSet.updateBytes(columnLabel, x);
	}

	public void updateDate(String columnLabel, Date x) throws RemoteException, SQLException
	{
		resultSet.updateDate(columnLabel, x);
	}

	public void updateTime(String columnLabel, Time x) throws RemoteException, SQLException
	{
		resultSet.updateTime(columnLabel, x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws RemoteException, SQLException
	{
		resultSet.updateTimestamp(columnLabel, x);
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws RemoteException, SQLException
	{
		resultSet.updateObject(columnLabel, x, scaleOrLength);
	}

	public void updateObject(String columnLabel, Object x) throws RemoteException, SQLException
	{
		resultSet.updateObject(columnLabel, x);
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

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws RemoteException, SQLException
	{
		return resultSet.getObject(columnIndex, map);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws RemoteException, SQLException
	{
		return resultSet.getObject(columnLabel, map);
	}

	public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException
	{
		return resultSet.getDate(columnIndex, cal);
	}

	public Date getDate(String columnLabel, Calendar cal) throws RemoteException, SQLException
	{
		return resultSet.getDate(columnLabel, cal);
	}

	public Time getTime(int columnIndex, Calendar cal) throws RemoteException, SQLException
	{
		return resultSet.getTime(columnIndex, cal);
	}

	public Time getTime(String columnLabel, Calendar cal) throws RemoteException, SQLException
	{
		return resultSet.getTime(columnLabel, cal);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(columnIndex, cal);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(columnLabel, cal);
	}

	public URL getURL(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getURL(columnIndex);
	}

	public URL getURL(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getURL(columnLabel);
	}

	public int getHoldability() throws RemoteException, SQLException
	{
		return resultSet.getHoldability();
	}

	public boolean isClosed() throws RemoteException, SQLException
	{
		return resultSet.isClosed();
	}

	public void updateNString(int columnIndex, String nString) throws RemoteException, SQLException
	{
		resultSet.updateNString(columnIndex, nString);
	}

	public void updateNString(String columnLabel, String nString) throws RemoteException, SQLException
	{
		resultSet.updateNString(columnLabel, nString);
	}

	public String getNString(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getNString(columnIndex);
	}

	public String getNString(String columnLabel) throws RemoteException, SQLException
	{
		return resultSet.getNString(columnLabel);
	}
}
