package com.valsalia.sql.remote;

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

/**
 * RMI counterpart of java.sql.ResultSet, as its stub (RMIResultSetServer_Stub) calls it (missing from
 * the first commit, written from the stub). Streams travel as whole byte or char arrays;
 * getCurrentRow and getRows fetch one or many rows in a single call; getObject(row, column) gives
 * a value of a fetched row with its large objects read out.
 */
public interface RemoteResultSet extends Remote {
    public boolean absolute(int row) throws RemoteException, SQLException;

    public void afterLast() throws RemoteException, SQLException;

    public void beforeFirst() throws RemoteException, SQLException;

    public void cancelRowUpdates() throws RemoteException, SQLException;

    public void clearWarnings() throws RemoteException, SQLException;

    public void close() throws RemoteException, SQLException;

    public void deleteRow() throws RemoteException, SQLException;

    public int findColumn(String columnLabel) throws RemoteException, SQLException;

    public boolean first() throws RemoteException, SQLException;

    public Array getArray(int columnIndex) throws RemoteException, SQLException;

    public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException;

    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException;

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException;

    public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException;

    public Blob getBlob(int columnIndex) throws RemoteException, SQLException;

    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException;

    public byte getByte(int columnIndex) throws RemoteException, SQLException;

    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException;

    public char[] getCharacterStream(int columnIndex) throws RemoteException, SQLException;

    public Clob getClob(int columnIndex) throws RemoteException, SQLException;

    public int getConcurrency() throws RemoteException, SQLException;

    public Object[] getCurrentRow() throws RemoteException, SQLException;

    public String getCursorName() throws RemoteException, SQLException;

    public Date getDate(int columnIndex) throws RemoteException, SQLException;

    public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException;

    public double getDouble(int columnIndex) throws RemoteException, SQLException;

    public int getFetchDirection() throws RemoteException, SQLException;

    public int getFetchSize() throws RemoteException, SQLException;

    public float getFloat(int columnIndex) throws RemoteException, SQLException;

    public int getInt(int columnIndex) throws RemoteException, SQLException;

    public long getLong(int columnIndex) throws RemoteException, SQLException;

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;

    public Object getObject(int columnIndex) throws RemoteException, SQLException;

    public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException;

    public Object getObject(Object row, int column) throws RemoteException, SQLException;

    public Ref getRef(int columnIndex) throws RemoteException, SQLException;

    public int getRow() throws RemoteException, SQLException;

    public Object[][] getRows(int offset, int rows) throws RemoteException, SQLException;

    public short getShort(int columnIndex) throws RemoteException, SQLException;

    public String getString(int columnIndex) throws RemoteException, SQLException;

    public Time getTime(int columnIndex) throws RemoteException, SQLException;

    public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException;

    public int getType() throws RemoteException, SQLException;

    public URL getURL(int columnIndex) throws RemoteException, SQLException;

    public SQLWarning getWarnings() throws RemoteException, SQLException;

    public void insertRow() throws RemoteException, SQLException;

    public boolean isAfterLast() throws RemoteException, SQLException;

    public boolean isBeforeFirst() throws RemoteException, SQLException;

    public boolean isFirst() throws RemoteException, SQLException;

    public boolean isLast() throws RemoteException, SQLException;

    public boolean last() throws RemoteException, SQLException;

    public void moveToCurrentRow() throws RemoteException, SQLException;

    public void moveToInsertRow() throws RemoteException, SQLException;

    public boolean next() throws RemoteException, SQLException;

    public boolean previous() throws RemoteException, SQLException;

    public void refreshRow() throws RemoteException, SQLException;

    public boolean relative(int rows) throws RemoteException, SQLException;

    public boolean rowDeleted() throws RemoteException, SQLException;

    public boolean rowInserted() throws RemoteException, SQLException;

    public boolean rowUpdated() throws RemoteException, SQLException;

    public void setFetchDirection(int direction) throws RemoteException, SQLException;

    public void setFetchSize(int rows) throws RemoteException, SQLException;

    public void updateArray(int columnIndex, Array x) throws RemoteException, SQLException;

    public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException;

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException;

    public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException;

    public void updateBlob(int columnIndex, Blob x) throws RemoteException, SQLException;

    public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException;

    public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException;

    public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException;

    public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException, SQLException;

    public void updateClob(int columnIndex, Clob x) throws RemoteException, SQLException;

    public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException;

    public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException;

    public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException;

    public void updateInt(int columnIndex, int x) throws RemoteException, SQLException;

    public void updateLong(int columnIndex, long x) throws RemoteException, SQLException;

    public void updateNull(int columnIndex) throws RemoteException, SQLException;

    public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException;

    public void updateObject(int columnIndex, Object x, int scale) throws RemoteException, SQLException;

    public void updateRef(int columnIndex, Ref x) throws RemoteException, SQLException;

    public void updateRow() throws RemoteException, SQLException;

    public void updateShort(int columnIndex, short x) throws RemoteException, SQLException;

    public void updateString(int columnIndex, String x) throws RemoteException, SQLException;

    public void updateTime(int columnIndex, Time x) throws RemoteException, SQLException;

    public void updateTimestamp(int columnIndex, Timestamp x) throws RemoteException, SQLException;

    public boolean wasNull() throws RemoteException, SQLException;
}
