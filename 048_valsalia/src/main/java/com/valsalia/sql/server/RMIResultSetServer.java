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
 * Server side of a remote result set: each call goes to the wrapped result set; streams cross as arrays.
 */
public class RMIResultSetServer extends UnicastRemoteObject implements RemoteResultSet, Unreferenced
{
	private ResultSet resultSet;

	public RMIResultSetServer(ResultSet resultSet) throws RemoteException
	{
		this.resultSet = resultSet;
	}

	/**
	 * The RMI runtime calls this once no client holds a reference; the wrapped object is closed.
	 */
	public void unreferenced()
	{
		try {
			resultSet.close();
		} catch (SQLException e) {
		}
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

	public boolean absolute(int row) throws RemoteException, SQLException
	{
		return resultSet.absolute(row);
	}

	public void afterLast() throws RemoteException, SQLException
	{
		resultSet.afterLast();
	}

	public void beforeFirst() throws RemoteException, SQLException
	{
		resultSet.beforeFirst();
	}

	public void cancelRowUpdates() throws RemoteException, SQLException
	{
		resultSet.cancelRowUpdates();
	}

	public void clearWarnings() throws RemoteException, SQLException
	{
		resultSet.clearWarnings();
	}

	public void close() throws RemoteException, SQLException
	{
		resultSet.close();
	}

	public void deleteRow() throws RemoteException, SQLException
	{
		resultSet.deleteRow();
	}

	public int findColumn(String columnName) throws RemoteException, SQLException
	{
		return resultSet.findColumn(columnName);
	}

	public boolean first() throws RemoteException, SQLException
	{
		return resultSet.first();
	}

	public Array getArray(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getArray(columnIndex);
	}

	public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException
	{
		return toBytes(resultSet.getAsciiStream(columnIndex));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getBigDecimal(columnIndex);
	}

	public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException
	{
		return toBytes(resultSet.getBinaryStream(columnIndex));
	}

	public Blob getBlob(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getBlob(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getBoolean(columnIndex);
	}

	public byte getByte(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getByte(columnIndex);
	}

	public byte[] getBytes(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getBytes(columnIndex);
	}

	public char[] getCharacterStream(int columnIndex) throws RemoteException, SQLException
	{
		return toChars(resultSet.getCharacterStream(columnIndex));
	}

	public Clob getClob(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getClob(columnIndex);
	}

	public int getConcurrency() throws RemoteException, SQLException
	{
		return resultSet.getConcurrency();
	}

	public String getCursorName() throws RemoteException, SQLException
	{
		return resultSet.getCursorName();
	}

	public Date getDate(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getDate(columnIndex);
	}

	public Date getDate(int columnIndex, Calendar calendar) throws RemoteException, SQLException
	{
		return resultSet.getDate(columnIndex, calendar);
	}

	public double getDouble(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getDouble(columnIndex);
	}

	public int getFetchDirection() throws RemoteException, SQLException
	{
		return resultSet.getFetchDirection();
	}

	public int getFetchSize() throws RemoteException, SQLException
	{
		return resultSet.getFetchSize();
	}

	public float getFloat(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getFloat(columnIndex);
	}

	public int getInt(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getLong(columnIndex);
	}

	public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException
	{
		java.sql.ResultSetMetaData result = resultSet.getMetaData();
		return result == null ? null : new RMIResultSetMetaDataServer(result);
	}

	public Object getObject(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getObject(columnIndex);
	}

	public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException
	{
		return resultSet.getObject(columnIndex, map);
	}

	public Ref getRef(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getRef(columnIndex);
	}

	public int getRow() throws RemoteException, SQLException
	{
		return resultSet.getRow();
	}

	public short getShort(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getShort(columnIndex);
	}

	public RemoteStatement getStatement() throws RemoteException, SQLException
	{
		java.sql.Statement result = resultSet.getStatement();
		return result == null ? null : new RMIStatementServer(result);
	}

	public String getString(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getString(columnIndex);
	}

	public Time getTime(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getTime(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getTimestamp(columnIndex);
	}

	public int getType() throws RemoteException, SQLException
	{
		return resultSet.getType();
	}

	public URL getURL(int columnIndex) throws RemoteException, SQLException
	{
		return resultSet.getURL(columnIndex);
	}

	public SQLWarning getWarnings() throws RemoteException, SQLException
	{
		return resultSet.getWarnings();
	}

	public void insertRow() throws RemoteException, SQLException
	{
		resultSet.insertRow();
	}

	public boolean isAfterLast() throws RemoteException, SQLException
	{
		return resultSet.isAfterLast();
	}

	public boolean isBeforeFirst() throws RemoteException, SQLException
	{
		return resultSet.isBeforeFirst();
	}

	public boolean isFirst() throws RemoteException, SQLException
	{
		return resultSet.isFirst();
	}

	public boolean isLast() throws RemoteException, SQLException
	{
		return resultSet.isLast();
	}

	public boolean last() throws RemoteException, SQLException
	{
		return resultSet.last();
	}

	public void moveToCurrentRow() throws RemoteException, SQLException
	{
		resultSet.moveToCurrentRow();
	}

	public void moveToInsertRow() throws RemoteException, SQLException
	{
		resultSet.moveToInsertRow();
	}

	public boolean next() throws RemoteException, SQLException
	{
		return resultSet.next();
	}

	public boolean previous() throws RemoteException, SQLException
	{
		return resultSet.previous();
	}

	public void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException, RemoteException
	{
		throw new IOException("A result set is not serialized over RMI");
	}

	public void refreshRow() throws RemoteException, SQLException
	{
		resultSet.refreshRow();
	}

	public boolean relative(int rows) throws RemoteException, SQLException
	{
		return resultSet.relative(rows);
	}

	public boolean rowDeleted() throws RemoteException, SQLException
	{
		return resultSet.rowDeleted();
	}

	public boolean rowInserted() throws RemoteException, SQLException
	{
		return resultSet.rowInserted();
	}

	public boolean rowUpdated() throws RemoteException, SQLException
	{
		return resultSet.rowUpdated();
	}

	public void setFetchDirection(int direction) throws RemoteException, SQLException
	{
		resultSet.setFetchDirection(direction);
	}

	public void setFetchSize(int rows) throws RemoteException, SQLException
	{
		resultSet.setFetchSize(rows);
	}

	public void updateArray(int columnIndex, Array value) throws RemoteException, SQLException
	{
		resultSet.updateArray(columnIndex, value);
	}

	public void updateAsciiStream(int columnIndex, byte[] value) throws RemoteException, SQLException
	{
		if (value == null)
			resultSet.updateNull(columnIndex);
		else
			resultSet.updateAsciiStream(columnIndex, new ByteArrayInputStream(value));
	}

	public void updateBigDecimal(int columnIndex, BigDecimal value) throws RemoteException, SQLException
	{
		resultSet.updateBigDecimal(columnIndex, value);
	}

	public void updateBinaryStream(int columnIndex, byte[] value) throws RemoteException, SQLException
	{
		if (value == null)
			resultSet.updateNull(columnIndex);
		else
			resultSet.updateBinaryStream(columnIndex, new ByteArrayInputStream(value));
	}

	public void updateBlob(int columnIndex, Blob value) throws RemoteException, SQLException
	{
		resultSet.updateBlob(columnIndex, value);
	}

	public void updateBoolean(int columnIndex, boolean value) throws RemoteException, SQLException
	{
		resultSet.updateBoolean(columnIndex, value);
	}

	public void updateByte(int columnIndex, byte value) throws RemoteException, SQLException
	{
		resultSet.updateByte(columnIndex, value);
	}

	public void updateBytes(int columnIndex, byte[] value) throws RemoteException, SQLException
	{
		resultSet.updateBytes(columnIndex, value);
	}

	public void updateCharacterStream(int columnIndex, char[] value) throws RemoteException, SQLException
	{
		if (value == null)
			resultSet.updateNull(columnIndex);
		else
			resultSet.updateCharacterStream(columnIndex, new CharArrayReader(value));
	}

	public void updateClob(int columnIndex, Clob value) throws RemoteException, SQLException
	{
		resultSet.updateClob(columnIndex, value);
	}

	public void updateDate(int columnIndex, Date value) throws RemoteException, SQLException
	{
		resultSet.updateDate(columnIndex, value);
	}

	public void updateFloat(int columnIndex, float value) throws RemoteException, SQLException
	{
		resultSet.updateFloat(columnIndex, value);
	}

	public void updateInt(int columnIndex, int value) throws RemoteException, SQLException
	{
		resultSet.updateInt(columnIndex, value);
	}

	public void updateLong(int columnIndex, long value) throws RemoteException, SQLException
	{
		resultSet.updateLong(columnIndex, value);
	}

	public void updateNull(int columnIndex) throws RemoteException, SQLException
	{
		resultSet.updateNull(columnIndex);
	}

	public void updateObject(int columnIndex, Object value) throws RemoteException, SQLException
	{
		resultSet.updateObject(columnIndex, value);
	}

	public void updateObject(int columnIndex, Object value, int scale) throws RemoteException, SQLException
	{
		resultSet.updateObject(columnIndex, value, scale);
	}

	public void updateRef(int columnIndex, Ref value) throws RemoteException, SQLException
	{
		resultSet.updateRef(columnIndex, value);
	}

	public void updateRow() throws RemoteException, SQLException
	{
		resultSet.updateRow();
	}

	public void updateShort(int columnIndex, short value) throws RemoteException, SQLException
	{
		resultSet.updateShort(columnIndex, value);
	}

	public void updateString(int columnIndex, String value) throws RemoteException, SQLException
	{
		resultSet.updateString(columnIndex, value);
	}

	public void updateTime(int columnIndex, Time value) throws RemoteException, SQLException
	{
		resultSet.updateTime(columnIndex, value);
	}

	public void updateTimestamp(int columnIndex, Timestamp value) throws RemoteException, SQLException
	{
		resultSet.updateTimestamp(columnIndex, value);
	}

	public boolean wasNull() throws RemoteException, SQLException
	{
		return resultSet.wasNull();
	}

	public void writeObject(ObjectOutputStream stream) throws IOException, RemoteException
	{
		throw new IOException("A result set is not serialized over RMI");
	}
}
