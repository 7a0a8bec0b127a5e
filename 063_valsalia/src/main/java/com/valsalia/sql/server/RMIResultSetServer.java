package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The server side of a remote result set (missing from the first commit, written from its stub
 * RMIResultSetServer_Stub and RemoteResultSet): each call runs on the server's result set;
 * streams go out read whole and come in as arrays; rows can be fetched many at a time.
 */
public class RMIResultSetServer
        extends UnicastRemoteObject
        implements RemoteResultSet, Unreferenced {

    private ResultSet resultSet;
    private int columnCount;

    public RMIResultSetServer(ResultSet resultSet) throws RemoteException, SQLException {
        super();
        this.resultSet = resultSet;
        this.columnCount = resultSet.getMetaData().getColumnCount();
    }

    public void unreferenced() {
        try {
            close();
        } catch (SQLException e) {
            System.err.println(e.getMessage());
        }
    }

    public void close() throws SQLException {
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
    }

    /** The values of the current row, column 1 first. */
    public Object[] getCurrentRow() throws RemoteException, SQLException {
        Object[] row = new Object[columnCount];
        for (int i = 0; i < columnCount; i++)
            row[i] = resultSet.getObject(i + 1);
        return row;
    }

    /**
     * Up to rows rows, the first where the cursor lands: offset 0 keeps the current row, 1 moves to
     * the next, any other value moves relatively. Fewer come back at the end of the rows.
     */
    public Object[][] getRows(int offset, int rows) throws RemoteException, SQLException {
        if (rows < 0)
            throw new SQLException("Invalid row count: " + rows);
        boolean on;
        if (offset == 0)
            on = true;
        else if (offset == 1)
            on = resultSet.next();
        else if (offset > 1 && resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
            do {
                on = resultSet.next();
            } while (on && --offset > 0);
        } else
            on = resultSet.relative(offset);
        java.util.ArrayList fetched = new java.util.ArrayList();
        while (on && fetched.size() < rows) {
            fetched.add(getCurrentRow());
            on = fetched.size() < rows && resultSet.next();
        }
        return (Object[][]) fetched.toArray(new Object[fetched.size()][]);
    }

    /**
     * A value of a fetched row (row is the row's values, or the value itself), with a blob or
     * clob read out, so that large fields reach the client whole.
     */
    public Object getObject(Object row, int column) throws RemoteException, SQLException {
        Object value = row instanceof Object[] ? ((Object[]) row)[column] : row;
        if (value instanceof Blob)
            return ((Blob) value).getBytes(1, (int) ((Blob) value).length());
        if (value instanceof Clob)
            return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
        return value;
    }

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        return new RMIResultSetMetaDataServer(resultSet.getMetaData());
    }

    private static byte[] readAll(InputStream in) throws SQLException {
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new SQLException(e.toString(), e);
        }
    }

    public byte[] getAsciiStream(int column) throws RemoteException, SQLException {
        return readAll(resultSet.getAsciiStream(column));
    }

    public byte[] getBinaryStream(int column) throws RemoteException, SQLException {
        return readAll(resultSet.getBinaryStream(column));
    }

    public char[] getCharacterStream(int column) throws RemoteException, SQLException {
        Reader in = resultSet.getCharacterStream(column);
        if (in == null)
            return null;
        try {
            CharArrayWriter out = new CharArrayWriter();
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            return out.toCharArray();
        } catch (IOException e) {
            throw new SQLException(e.toString(), e);
        }
    }

    public void updateAsciiStream(int column, byte[] value) throws RemoteException, SQLException {
        resultSet.updateAsciiStream(column, value == null ? null : new ByteArrayInputStream(value), value == null ? 0 : value.length);
    }

    public void updateBinaryStream(int column, byte[] value) throws RemoteException, SQLException {
        resultSet.updateBinaryStream(column, value == null ? null : new ByteArrayInputStream(value), value == null ? 0 : value.length);
    }

    public void updateCharacterStream(int column, char[] value) throws RemoteException, SQLException {
        resultSet.updateCharacterStream(column, value == null ? null : new CharArrayReader(value), value == null ? 0 : value.length);
    }

    public boolean absolute(int paramInt) throws RemoteException, SQLException {
        return resultSet.absolute(paramInt);
    }

    public void afterLast() throws RemoteException, SQLException {
        resultSet.afterLast();
    }

    public void beforeFirst() throws RemoteException, SQLException {
        resultSet.beforeFirst();
    }

    public void cancelRowUpdates() throws RemoteException, SQLException {
        resultSet.cancelRowUpdates();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        resultSet.clearWarnings();
    }

    public void deleteRow() throws RemoteException, SQLException {
        resultSet.deleteRow();
    }

    public int findColumn(String paramString) throws RemoteException, SQLException {
        return resultSet.findColumn(paramString);
    }

    public boolean first() throws RemoteException, SQLException {
        return resultSet.first();
    }

    public Array getArray(int paramInt) throws RemoteException, SQLException {
        return resultSet.getArray(paramInt);
    }

    public BigDecimal getBigDecimal(int paramInt) throws RemoteException, SQLException {
        return resultSet.getBigDecimal(paramInt);
    }

    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(int paramInt1, int paramInt2) throws RemoteException, SQLException {
        return resultSet.getBigDecimal(paramInt1, paramInt2);
    }

    public Blob getBlob(int paramInt) throws RemoteException, SQLException {
        return resultSet.getBlob(paramInt);
    }

    public boolean getBoolean(int paramInt) throws RemoteException, SQLException {
        return resultSet.getBoolean(paramInt);
    }

    public byte getByte(int paramInt) throws RemoteException, SQLException {
        return resultSet.getByte(paramInt);
    }

    public byte[] getBytes(int paramInt) throws RemoteException, SQLException {
        return resultSet.getBytes(paramInt);
    }

    public Clob getClob(int paramInt) throws RemoteException, SQLException {
        return resultSet.getClob(paramInt);
    }

    public int getConcurrency() throws RemoteException, SQLException {
        return resultSet.getConcurrency();
    }

    public String getCursorName() throws RemoteException, SQLException {
        return resultSet.getCursorName();
    }

    public Date getDate(int paramInt) throws RemoteException, SQLException {
        return resultSet.getDate(paramInt);
    }

    public Date getDate(int paramInt, Calendar paramCalendar) throws RemoteException, SQLException {
        return resultSet.getDate(paramInt, paramCalendar);
    }

    public double getDouble(int paramInt) throws RemoteException, SQLException {
        return resultSet.getDouble(paramInt);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return resultSet.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return resultSet.getFetchSize();
    }

    public float getFloat(int paramInt) throws RemoteException, SQLException {
        return resultSet.getFloat(paramInt);
    }

    public int getInt(int paramInt) throws RemoteException, SQLException {
        return resultSet.getInt(paramInt);
    }

    public long getLong(int paramInt) throws RemoteException, SQLException {
        return resultSet.getLong(paramInt);
    }

    public Object getObject(int paramInt) throws RemoteException, SQLException {
        return resultSet.getObject(paramInt);
    }

    public Object getObject(int paramInt, Map paramMap) throws RemoteException, SQLException {
        return resultSet.getObject(paramInt, paramMap);
    }

    public Ref getRef(int paramInt) throws RemoteException, SQLException {
        return resultSet.getRef(paramInt);
    }

    public int getRow() throws RemoteException, SQLException {
        return resultSet.getRow();
    }

    public short getShort(int paramInt) throws RemoteException, SQLException {
        return resultSet.getShort(paramInt);
    }

    public String getString(int paramInt) throws RemoteException, SQLException {
        return resultSet.getString(paramInt);
    }

    public Time getTime(int paramInt) throws RemoteException, SQLException {
        return resultSet.getTime(paramInt);
    }

    public Timestamp getTimestamp(int paramInt) throws RemoteException, SQLException {
        return resultSet.getTimestamp(paramInt);
    }

    public int getType() throws RemoteException, SQLException {
        return resultSet.getType();
    }

    public URL getURL(int paramInt) throws RemoteException, SQLException {
        return resultSet.getURL(paramInt);
    }

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        return resultSet.getWarnings();
    }

    public void insertRow() throws RemoteException, SQLException {
        resultSet.insertRow();
    }

    public boolean isAfterLast() throws RemoteException, SQLException {
        return resultSet.isAfterLast();
    }

    public boolean isBeforeFirst() throws RemoteException, SQLException {
        return resultSet.isBeforeFirst();
    }

    public boolean isFirst() throws RemoteException, SQLException {
        return resultSet.isFirst();
    }

    public boolean isLast() throws RemoteException, SQLException {
        return resultSet.isLast();
    }

    public boolean last() throws RemoteException, SQLException {
        return resultSet.last();
    }

    public void moveToCurrentRow() throws RemoteException, SQLException {
        resultSet.moveToCurrentRow();
    }

    public void moveToInsertRow() throws RemoteException, SQLException {
        resultSet.moveToInsertRow();
    }

    public boolean next() throws RemoteException, SQLException {
        return resultSet.next();
    }

    public boolean previous() throws RemoteException, SQLException {
        return resultSet.previous();
    }

    public void refreshRow() throws RemoteException, SQLException {
        resultSet.refreshRow();
    }

    public boolean relative(int paramInt) throws RemoteException, SQLException {
        return resultSet.relative(paramInt);
    }

    public boolean rowDeleted() throws RemoteException, SQLException {
        return resultSet.rowDeleted();
    }

    public boolean rowInserted() throws RemoteException, SQLException {
        return resultSet.rowInserted();
    }

    public boolean rowUpdated() throws RemoteException, SQLException {
        return resultSet.rowUpdated();
    }

    public void setFetchDirection(int paramInt) throws RemoteException, SQLException {
        resultSet.setFetchDirection(paramInt);
    }

    public void setFetchSize(int paramInt) throws RemoteException, SQLException {
        resultSet.setFetchSize(paramInt);
    }

    public void updateArray(int paramInt, Array paramArray) throws RemoteException, SQLException {
        resultSet.updateArray(paramInt, paramArray);
    }

    public void updateBigDecimal(int paramInt, BigDecimal paramBigDecimal) throws RemoteException, SQLException {
        resultSet.updateBigDecimal(paramInt, paramBigDecimal);
    }

    public void updateBlob(int paramInt, Blob paramBlob) throws RemoteException, SQLException {
        resultSet.updateBlob(paramInt, paramBlob);
    }

    public void updateBoolean(int paramInt, boolean paramBoolean) throws RemoteException, SQLException {
        resultSet.updateBoolean(paramInt, paramBoolean);
    }

    public void updateByte(int paramInt, byte paramByte) throws RemoteException, SQLException {
        resultSet.updateByte(paramInt, paramByte);
    }

    public void updateBytes(int paramInt, byte[] paramArrayOfByte) throws RemoteException, SQLException {
        resultSet.updateBytes(paramInt, paramArrayOfByte);
    }

    public void updateClob(int paramInt, Clob paramClob) throws RemoteException, SQLException {
        resultSet.updateClob(paramInt, paramClob);
    }

    public void updateDate(int paramInt, Date paramDate) throws RemoteException, SQLException {
        resultSet.updateDate(paramInt, paramDate);
    }

    public void updateDouble(int paramInt, double paramDouble) throws RemoteException, SQLException {
        resultSet.updateDouble(paramInt, paramDouble);
    }

    public void updateFloat(int paramInt, float paramFloat) throws RemoteException, SQLException {
        resultSet.updateFloat(paramInt, paramFloat);
    }

    public void updateInt(int paramInt1, int paramInt2) throws RemoteException, SQLException {
        resultSet.updateInt(paramInt1, paramInt2);
    }

    public void updateLong(int paramInt, long paramLong) throws RemoteException, SQLException {
        resultSet.updateLong(paramInt, paramLong);
    }

    public void updateNull(int paramInt) throws RemoteException, SQLException {
        resultSet.updateNull(paramInt);
    }

    public void updateObject(int paramInt, Object paramObject) throws RemoteException, SQLException {
        resultSet.updateObject(paramInt, paramObject);
    }

    public void updateObject(int paramInt1, Object paramObject, int paramInt2) throws RemoteException, SQLException {
        resultSet.updateObject(paramInt1, paramObject, paramInt2);
    }

    public void updateRef(int paramInt, Ref paramRef) throws RemoteException, SQLException {
        resultSet.updateRef(paramInt, paramRef);
    }

    public void updateRow() throws RemoteException, SQLException {
        resultSet.updateRow();
    }

    public void updateShort(int paramInt, short paramShort) throws RemoteException, SQLException {
        resultSet.updateShort(paramInt, paramShort);
    }

    public void updateString(int paramInt, String paramString) throws RemoteException, SQLException {
        resultSet.updateString(paramInt, paramString);
    }

    public void updateTime(int paramInt, Time paramTime) throws RemoteException, SQLException {
        resultSet.updateTime(paramInt, paramTime);
    }

    public void updateTimestamp(int paramInt, Timestamp paramTimestamp) throws RemoteException, SQLException {
        resultSet.updateTimestamp(paramInt, paramTimestamp);
    }

    public boolean wasNull() throws RemoteException, SQLException {
        return resultSet.wasNull();
    }
}
