/*
 * Declares the remote side of a result set: cursor movement, column reads by index, row inserts,
 * updates and deletes, and warnings. Each method throws RemoteException for transport failures and
 * SQLException for database errors. Every call is a separate remote call, including each next and
 * each column read, so reading a row of n columns costs n+1 round trips.
 */
package com.valsalia.sql.rmi;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Remote counterpart of a ResultSet; streams are transferred as arrays.
 */
public interface RemoteResultSet extends Remote
{
	/**
	 * Positioning calls carry only ints and booleans, so their cost is the round trip itself.
	 */
	boolean absolute(int row) throws RemoteException, SQLException;


	void afterLast() throws RemoteException, SQLException;


	void beforeFirst() throws RemoteException, SQLException;


	void cancelRowUpdates() throws RemoteException, SQLException;


	/**
	 * Warnings come back as an SQLWarning value, not a remote object.
	 */
	void clearWarnings() throws RemoteException , RemoteException , SQLException;


	void close() throws RemoteException , RemoteException , SQLException;


	void deleteRow() throws RemoteException, SQLException;


	int findColumn(String columnName) throws RemoteException , RemoteException , SQLException;


	boolean first() throws RemoteException, SQLException;


	public Array getArray(int columnIndex) throws RemoteException, SQLException;


	/**
	 * The whole column arrives as one byte array, so a large value is held in memory in full on
	 * both sides.
	 */
	public byte[] getAsciiStream(int columnIndex) throws RemoteException , RemoteException , SQLException;

	public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException;

	public byte[] getBinaryStream(int columnIndex) throws RemoteException , RemoteException , SQLException;


	public Blob getBlob(int columnIndex) throws RemoteException, SQLException;


	public boolean getBoolean(int columnIndex) throws RemoteException , RemoteException , SQLException;


	public byte getByte(int columnIndex) throws RemoteException , RemoteException , SQLException;


	public byte[] getBytes(int columnIndex) throws RemoteException , RemoteException , SQLException;


	/**
	 * Character data comes back as char[] because a Reader is not Serializable and could not be
	 * returned by value.
	 */
	public char[] getCharacterStream(int columnIndex) throws RemoteException , RemoteException , SQLException;


	public Clob getClob(int columnIndex) throws RemoteException, SQLException;


	int getConcurrency() throws RemoteException, SQLException;


	String getCursorName() throws RemoteException , RemoteException , SQLException;


	public Date getDate(int columnIndex) throws RemoteException , RemoteException , SQLException;


	Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException;


	public double getDouble(int columnIndex) throws RemoteException , RemoteException , SQLException;


	int getFetchDirection() throws RemoteException, SQLException;


	int getFetchSize() throws RemoteException, SQLException;


	public float getFloat(int columnIndex) throws RemoteException , RemoteException , SQLException;


	public int getInt(int columnIndex) throws RemoteException , RemoteException , SQLException;


	public long getLong(int columnIndex) throws RemoteException , RemoteException , SQLException;


	/**
	 * Returns another remote object; the shown ResultSetMetaDataWrapper accepts this type and
	 * adapts it to ResultSetMetaData.
	 */
	RemoteResultSetMetaData getMetaData() throws RemoteException , RemoteException , SQLException;


	public Object getObject(int columnIndex) throws RemoteException , RemoteException , SQLException;


	/**
	 * The type map is an argument, so RMI copies it to the server and later client-side edits are
	 * not seen there.
	 */
	Object getObject(int i, Map map) throws RemoteException, SQLException;


	public Ref getRef(int columnIndex) throws RemoteException, SQLException;


	int getRow() throws RemoteException, SQLException;


	public short getShort(int columnIndex) throws RemoteException , RemoteException , SQLException;


	/**
	 * Returns the remote statement itself, not a client adapter, so wrapping is left to the
	 * caller.
	 */
	RemoteStatement getStatement() throws RemoteException, SQLException;


	public String getString(int columnIndex) throws RemoteException , RemoteException , SQLException;

	public Time getTime(int columnIndex) throws RemoteException , RemoteException , SQLException;

	public Timestamp getTimestamp(int columnIndex) throws RemoteException , RemoteException , SQLException;

	int getType() throws RemoteException, SQLException;


	SQLWarning getWarnings() throws RemoteException , RemoteException , SQLException;


	/**
	 * insertRow works with moveToInsertRow and moveToCurrentRow below, each one a separate remote
	 * call.
	 */
	void insertRow() throws RemoteException, SQLException;


	boolean isAfterLast() throws RemoteException, SQLException;


	boolean isBeforeFirst() throws RemoteException, SQLException;


	boolean isFirst() throws RemoteException, SQLException;


	boolean isLast() throws RemoteException, SQLException;


	boolean last() throws RemoteException, SQLException;


	void moveToCurrentRow() throws RemoteException, SQLException;


	void moveToInsertRow() throws RemoteException, SQLException;


	boolean next() throws RemoteException , RemoteException , SQLException;


	boolean previous() throws RemoteException, SQLException;


	/**
	 * readObject and writeObject take object streams and declare IOException instead of
	 * SQLException, unlike the JDBC-style methods.
	 */
	void readObject(ObjectInputStream in) throws RemoteException , java.io.IOException , java.lang.ClassNotFoundException;


	void refreshRow() throws RemoteException, SQLException;


	boolean relative(int rows) throws RemoteException, SQLException;


	public boolean rowDeleted() throws RemoteException, SQLException;


	boolean rowInserted() throws RemoteException, SQLException;


	public boolean rowUpdated() throws RemoteException, SQLException;


	public void setFetchDirection(int direction) throws RemoteException, SQLException;


	public void setFetchSize(int rows) throws RemoteException, SQLException;

	/**
	 * Updates mirror the stream getters: whole arrays are sent instead of streams, so no length
	 * argument is needed.
	 */
	public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException;


	public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException;

	public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException;


	public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException;


	public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException;


	public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException;

	public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException, SQLException;


	void updateDate(int columnIndex, Date x) throws RemoteException, SQLException;


	void updateFloat(int columnIndex, float x) throws RemoteException, SQLException;


	void updateInt(int columnIndex, int x) throws RemoteException, SQLException;


	void updateLong(int columnIndex, long x) throws RemoteException, SQLException;


	void updateNull(int columnIndex) throws RemoteException, SQLException;


	public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException;


	/**
	 * The extra int is passed as the scale, next to the two-argument form that has none.
	 */
	void updateObject(int columnIndex, Object x, int scale) throws RemoteException, SQLException;


	void updateRow() throws RemoteException, SQLException;


	void updateShort(int columnIndex, short x) throws RemoteException, SQLException;


	public void updateString(int columnIndex, String x) throws RemoteException, SQLException;


	void updateTime(int columnIndex, Time x) throws RemoteException, SQLException;


	void updateTimestamp(int columnIndex, Timestamp x) throws RemoteException, SQLException;


	/**
	 * Answers for the column read last, so checking it adds one more round trip after each getter.
	 */
	boolean wasNull() throws RemoteException , RemoteException , SQLException;


	void writeObject(ObjectOutputStream out) throws RemoteException, java.io.IOException;

}
