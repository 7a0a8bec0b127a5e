/*
 * Declares, as an RMI Remote interface, the result-set operations a caller can invoke across the
 * network. Cursor movement, column getters, row updates and fetch settings mirror the same-named
 * java.sql.ResultSet methods, and every method also throws RemoteException as RMI requires of
 * remote methods. Values that a local result set hands out as streams cross as whole byte[] or
 * char[] arrays instead. getCurrentRow and getRows return row data as Object arrays so that a
 * caller can take many values in one call, and metadata comes back as a RemoteResultSetMetaData
 * rather than the JDBC type.
 */
package com.valsalia.sql.remote;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URL;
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

public interface RemoteResultSet2 extends Remote
{
  /**
   * Returns the values of the current row as one array, so a caller can read a whole row in a
   * single remote call instead of one call per column.
   */
  public Object[] getCurrentRow( ) throws RemoteException ,SQLException;
  /**
   * Returns a block of rows as an array of row arrays, chosen by an offset and a count.
   */
  public Object[][] getRows(int off, int cnt) throws RemoteException, SQLException;
  public Object getObject( Object sql, int arraySize) throws RemoteException, SQLException;

  
  public boolean next( ) throws RemoteException, SQLException;
  public void close() throws RemoteException, SQLException;
  /**
   * As in JDBC, this answers for the last column read, so it has to be asked right after the
   * getter, at the cost of another remote call.
   */
  public boolean wasNull() throws RemoteException, SQLException;
  public String getString( int columnIndex ) throws RemoteException, SQLException;
  public boolean getBoolean( int columnIndex ) throws RemoteException, SQLException;
  public byte getByte( int columnIndex ) throws RemoteException, SQLException;
  public short getShort( int columnIndex ) throws RemoteException, SQLException;
  public int getInt( int columnIndex ) throws RemoteException, SQLException;
  public long getLong( int columnIndex ) throws RemoteException, SQLException;
  public float getFloat( int columnIndex ) throws RemoteException, SQLException;
  public double getDouble( int columnIndex ) throws RemoteException, SQLException;
  public byte[] getBytes( int columnIndex ) throws RemoteException, SQLException;
  public BigDecimal getBigDecimal( int columnIndex ) throws RemoteException, SQLException;
  public BigDecimal getBigDecimal( int columnIndex, int scale ) throws RemoteException, SQLException;
  public Date getDate( int columnIndex ) throws RemoteException, SQLException;
  public Time getTime( int columnIndex ) throws RemoteException, SQLException;
  public Timestamp getTimestamp( int columnIndex ) throws RemoteException, SQLException;
  /**
   * The stream getters return the full content as arrays because a java.io stream cannot be an RMI
   * return value, so large columns move in one piece.
   */
  public byte[] getAsciiStream( int columnIndex ) throws RemoteException, SQLException;
  public byte[] getBinaryStream( int columnIndex ) throws RemoteException, SQLException;
  public SQLWarning getWarnings() throws RemoteException, SQLException;
  public void clearWarnings() throws RemoteException, SQLException;
  public String getCursorName() throws RemoteException, SQLException;
  /**
   * Returns the remote metadata type declared alongside this interface, not
   * java.sql.ResultSetMetaData.
   */
  public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;
  public Object getObject( int columnIndex ) throws RemoteException, SQLException ;
  public int findColumn( String columnName ) throws RemoteException, SQLException ;
  public char[] getCharacterStream( int columnIndex ) throws RemoteException, SQLException;
  public Array getArray( int i ) throws RemoteException, SQLException;
  public Blob getBlob( int i ) throws RemoteException, SQLException;
  public Clob getClob( int i ) throws RemoteException, SQLException;
  public Ref getRef( int i ) throws RemoteException, SQLException;
  /**
   * The type map travels as a call argument, so its contents must be serializable for RMI.
   */
  public Object getObject( int i, Map map ) throws RemoteException, SQLException;
  /**
   * The Calendar is sent to the remote side as an argument of the call.
   */
  public Date getDate( int columnIndex, Calendar cal ) throws RemoteException, SQLException;
  public Time getTime( int columnIndex, Calendar cal ) throws RemoteException, SQLException;
  public Timestamp getTimestamp( int columnIndex, Calendar cal ) throws RemoteException, SQLException;
  /**
   * Row positioning and row-changing operations; each is a separate remote call with no return
   * value.
   */
  public void moveToCurrentRow() throws RemoteException, SQLException;
  public void moveToInsertRow() throws RemoteException, SQLException;
  public void cancelRowUpdates() throws RemoteException, SQLException;
  public void refreshRow() throws RemoteException, SQLException;
  public void deleteRow() throws RemoteException, SQLException;
  public void updateRow() throws RemoteException, SQLException;
  public void insertRow() throws RemoteException, SQLException;

  /**
   * Update values are passed as arguments and so must be serializable. The stream updates take
   * whole arrays, whose length gives the data length, in place of a stream and a length.
   */
  public void updateObject( int columnIndex, Object object, int sqlType ) throws RemoteException, SQLException;
  public void updateObject( int columnIndex, Object object ) throws RemoteException, SQLException;
  public void updateCharacterStream( int columnIndex, char[] s ) throws RemoteException, SQLException;
  public void updateBinaryStream( int columnIndex, byte[] s ) throws RemoteException, SQLException;
  public void updateAsciiStream( int columnIndex, byte[] s ) throws RemoteException, SQLException;
  public void updateTimestamp( int columnIndex, Timestamp timestamp ) throws RemoteException, SQLException;
  public void updateTime( int columnIndex, Time time ) throws RemoteException, SQLException;
  public void updateDate( int columnIndex, Date date ) throws RemoteException, SQLException;
  public void updateString( int columnIndex, String str ) throws RemoteException, SQLException;
  public void updateBigDecimal( int columnIndex, BigDecimal decimal ) throws RemoteException, SQLException;
  public void updateDouble( int columnIndex, double d ) throws RemoteException, SQLException;
  public void updateFloat( int columnIndex, float f ) throws RemoteException, SQLException;
  public void updateLong( int columnIndex, long l ) throws RemoteException, SQLException;
  public void updateInt( int columnIndex, int i ) throws RemoteException, SQLException;
  public void updateShort( int columnIndex, short s ) throws RemoteException, SQLException;
  public void updateByte( int columnIndex, byte b ) throws RemoteException, SQLException;
  public void updateBytes( int columnIndex, byte[] b ) throws RemoteException, SQLException;
  public void updateBoolean( int columnIndex, boolean b ) throws RemoteException, SQLException;
  public void updateNull( int columnIndex ) throws RemoteException, SQLException;

  /**
   * These report the state of the current row after the update methods above have run.
   */
  public boolean rowDeleted() throws RemoteException, SQLException;
  public boolean rowInserted() throws RemoteException, SQLException;
  public boolean rowUpdated() throws RemoteException, SQLException;

  /**
   * Fetch and cursor settings are queried and changed remotely, each call being its own round
   * trip.
   */
  public int getConcurrency() throws RemoteException, SQLException;
  public int getType() throws RemoteException, SQLException;
  public int getFetchSize() throws RemoteException, SQLException;
  public void setFetchSize( int rows ) throws RemoteException, SQLException;
  public int getFetchDirection() throws RemoteException, SQLException ;
  public void setFetchDirection( int direction ) throws RemoteException, SQLException ;

  /**
   * Scrolling methods list SQLException before RemoteException; callers must still handle both.
   */
  public boolean previous() throws RemoteException, SQLException;
  public boolean relative( int rows ) throws SQLException, RemoteException;
  public boolean absolute( int row ) throws SQLException, RemoteException;
  public int getRow() throws SQLException, RemoteException;
  public boolean last() throws SQLException, RemoteException;
  public boolean first() throws SQLException, RemoteException;
  public void afterLast() throws SQLException, RemoteException;
  public void beforeFirst() throws SQLException, RemoteException;
  
  public boolean isLast() throws SQLException, RemoteException;
  public boolean isFirst() throws SQLException, RemoteException;
  public boolean isAfterLast() throws SQLException, RemoteException;
  public boolean isBeforeFirst() throws SQLException, RemoteException;
  
  public void readObject(ObjectInputStream ois) throws RemoteException, IOException, ClassNotFoundException;
  public void writeObject(ObjectOutputStream oos) throws RemoteException, IOException;

  /**
   * Returns a java.net.URL, which is serializable, so it crosses by value.
   */
  public URL getURL(int columnIndex) throws RemoteException, SQLException;

  /**
   * The update methods for Ref, Blob, Clob and Array take the value object itself as an argument,
   * so it must be serializable to cross RMI.
   */
  public void updateRef(int columnIndex, Ref x) throws RemoteException, SQLException;

  public void updateBlob(int columnIndex, Blob x) throws RemoteException, SQLException;

  public void updateClob(int columnIndex, Clob x) throws RemoteException, SQLException;

  public void updateArray(int columnIndex, Array x) throws RemoteException, SQLException;
}
