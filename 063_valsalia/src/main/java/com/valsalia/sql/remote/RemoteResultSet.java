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
    public boolean absolute(int paramInt) throws RemoteException, SQLException;

    public void afterLast() throws RemoteException, SQLException;

    public void beforeFirst() throws RemoteException, SQLException;

    public void cancelRowUpdates() throws RemoteException, SQLException;

    public void clearWarnings() throws RemoteException, SQLException;

    public void close() throws RemoteException, SQLException;

    public void deleteRow() throws RemoteException, SQLException;

    public int findColumn(String paramString) throws RemoteException, SQLException;

    public boolean first() throws RemoteException, SQLException;

    public Array getArray(int paramInt) throws RemoteException, SQLException;

    public byte[] getAsciiStream(int paramInt) throws RemoteException, SQLException;

    public BigDecimal getBigDecimal(int paramInt) throws RemoteException, SQLException;

    public BigDecimal getBigDecimal(int paramInt1, int paramInt2) throws RemoteException, SQLException;

    public byte[] getBinaryStream(int paramInt) throws RemoteException, SQLException;

    public Blob getBlob(int paramInt) throws RemoteException, SQLException;

    public boolean getBoolean(int paramInt) throws RemoteException, SQLException;

    public byte getByte(int paramInt) throws RemoteException, SQLException;

    public byte[] getBytes(int paramInt) throws RemoteException, SQLException;

    public char[] getCharacterStream(int paramInt) throws RemoteException, SQLException;

    public Clob getClob(int paramInt) throws RemoteException, SQLException;

    public int getConcurrency() throws RemoteException, SQLException;

    public Object[] getCurrentRow() throws RemoteException, SQLException;

    public String getCursorName() throws RemoteException, SQLException;

    public Date getDate(int paramInt) throws RemoteException, SQLException;

    public Date getDate(int paramInt, Calendar paramCalendar) throws RemoteException, SQLException;

    public double getDouble(int paramInt) throws RemoteException, SQLException;

    public int getFetchDirection() throws RemoteException, SQLException;

    public int getFetchSize() throws RemoteException, SQLException;

    public float getFloat(int paramInt) throws RemoteException, SQLException;

    public int getInt(int paramInt) throws RemoteException, SQLException;

    public long getLong(int paramInt) throws RemoteException, SQLException;

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;

    public Object getObject(int paramInt) throws RemoteException, SQLException;

    public Object getObject(int paramInt, Map paramMap) throws RemoteException, SQLException;

    public Object getObject(Object paramObject, int paramInt) throws RemoteException, SQLException;

    public Ref getRef(int paramInt) throws RemoteException, SQLException;

    public int getRow() throws RemoteException, SQLException;

    public Object[][] getRows(int paramInt1, int paramInt2) throws RemoteException, SQLException;

    public short getShort(int paramInt) throws RemoteException, SQLException;

    public String getString(int paramInt) throws RemoteException, SQLException;

    public Time getTime(int paramInt) throws RemoteException, SQLException;

    public Timestamp getTimestamp(int paramInt) throws RemoteException, SQLException;

    public int getType() throws RemoteException, SQLException;

    public URL getURL(int paramInt) throws RemoteException, SQLException;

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

    public boolean relative(int paramInt) throws RemoteException, SQLException;

    public boolean rowDeleted() throws RemoteException, SQLException;

    public boolean rowInserted() throws RemoteException, SQLException;

    public boolean rowUpdated() throws RemoteException, SQLException;

    public void setFetchDirection(int paramInt) throws RemoteException, SQLException;

    public void setFetchSize(int paramInt) throws RemoteException, SQLException;

    public void updateArray(int paramInt, Array paramArray) throws RemoteException, SQLException;

    public void updateAsciiStream(int paramInt, byte[] paramArrayOfByte) throws RemoteException, SQLException;

    public void updateBigDecimal(int paramInt, BigDecimal paramBigDecimal) throws RemoteException, SQLException;

    public void updateBinaryStream(int paramInt, byte[] paramArrayOfByte) throws RemoteException, SQLException;

    public void updateBlob(int paramInt, Blob paramBlob) throws RemoteException, SQLException;

    public void updateBoolean(int paramInt, boolean paramBoolean) throws RemoteException, SQLException;

    public void updateByte(int paramInt, byte paramByte) throws RemoteException, SQLException;

    public void updateBytes(int paramInt, byte[] paramArrayOfByte) throws RemoteException, SQLException;

    public void updateCharacterStream(int paramInt, char[] paramArrayOfChar) throws RemoteException, SQLException;

    public void updateClob(int paramInt, Clob paramClob) throws RemoteException, SQLException;

    public void updateDate(int paramInt, Date paramDate) throws RemoteException, SQLException;

    public void updateDouble(int paramInt, double paramDouble) throws RemoteException, SQLException;

    public void updateFloat(int paramInt, float paramFloat) throws RemoteException, SQLException;

    public void updateInt(int paramInt1, int paramInt2) throws RemoteException, SQLException;

    public void updateLong(int paramInt, long paramLong) throws RemoteException, SQLException;

    public void updateNull(int paramInt) throws RemoteException, SQLException;

    public void updateObject(int paramInt, Object paramObject) throws RemoteException, SQLException;

    public void updateObject(int paramInt1, Object paramObject, int paramInt2) throws RemoteException, SQLException;

    public void updateRef(int paramInt, Ref paramRef) throws RemoteException, SQLException;

    public void updateRow() throws RemoteException, SQLException;

    public void updateShort(int paramInt, short paramShort) throws RemoteException, SQLException;

    public void updateString(int paramInt, String paramString) throws RemoteException, SQLException;

    public void updateTime(int paramInt, Time paramTime) throws RemoteException, SQLException;

    public void updateTimestamp(int paramInt, Timestamp paramTimestamp) throws RemoteException, SQLException;

    public boolean wasNull() throws RemoteException, SQLException;
}
