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

    public boolean absolute(int row) throws RemoteException, SQLException {
        return resultSet.absolute(row);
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

    public int findColumn(String columnLabel) throws RemoteException, SQLException {
        return resultSet.findColumn(columnLabel);
    }

    public boolean first() throws RemoteException, SQLException {
        return resultSet.first();
    }

    public Array getArray(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getArray(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getBigDecimal(columnIndex);
    }

    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
        return resultSet.getBigDecimal(columnIndex, scale);
    }

    public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getBlob(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getBoolean(columnIndex);
    }

    public byte getByte(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getByte(columnIndex);
    }

    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getBytes(columnIndex);
    }

    public Clob getClob(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getClob(columnIndex);
    }

    public int getConcurrency() throws RemoteException, SQLException {
        return resultSet.getConcurrency();
    }

    public String getCursorName() throws RemoteException, SQLException {
        return resultSet.getCursorName();
    }

    public Date getDate(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getDate(columnIndex);
    }

    public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        return resultSet.getDate(columnIndex, cal);
    }

    public double getDouble(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getDouble(columnIndex);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return resultSet.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return resultSet.getFetchSize();
    }

    public float getFloat(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getFloat(columnIndex);
    }

    public int getInt(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getLong(columnIndex);
    }

    public Object getObject(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getObject(columnIndex);
    }

    public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
        return resultSet.getObject(columnIndex, map);
    }

    public Ref getRef(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getRef(columnIndex);
    }

    public int getRow() throws RemoteException, SQLException {
        return resultSet.getRow();
    }

    public short getShort(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getShort(columnIndex);
    }

    public String getString(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getString(columnIndex);
    }

    public Time getTime(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getTime(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getTimestamp(columnIndex);
    }

    public int getType() throws RemoteException, SQLException {
        return resultSet.getType();
    }

    public URL getURL(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getURL(columnIndex);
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

    public boolean relative(int rows) throws RemoteException, SQLException {
        return resultSet.relative(rows);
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

    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        resultSet.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws RemoteException, SQLException {
        resultSet.setFetchSize(rows);
    }

    public void updateArray(int columnIndex, Array x) throws RemoteException, SQLException {
        resultSet.updateArray(columnIndex, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException {
        resultSet.updateBigDecimal(columnIndex, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws RemoteException, SQLException {
        resultSet.updateBlob(columnIndex, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
        resultSet.updateBoolean(columnIndex, x);
    }

    public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
        resultSet.updateByte(columnIndex, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
        resultSet.updateBytes(columnIndex, x);
    }

    public void updateClob(int columnIndex, Clob x) throws RemoteException, SQLException {
        resultSet.updateClob(columnIndex, x);
    }

    public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException {
        resultSet.updateDate(columnIndex, x);
    }

    public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException {
        resultSet.updateDouble(columnIndex, x);
    }

    public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
        resultSet.updateFloat(columnIndex, x);
    }

    public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
        resultSet.updateInt(columnIndex, x);
    }

    public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
        resultSet.updateLong(columnIndex, x);
    }

    public void updateNull(int columnIndex) throws RemoteException, SQLException {
        resultSet.updateNull(columnIndex);
    }

    public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException {
        resultSet.updateObject(columnIndex, x);
    }

    public void updateObject(int columnIndex, Object x, int scale) throws RemoteException, SQLException {
        resultSet.updateObject(columnIndex, x, scale);
    }

    public void updateRef(int columnIndex, Ref x) throws RemoteException, SQLException {
        resultSet.updateRef(columnIndex, x);
    }

    public void updateRow() throws RemoteException, SQLException {
        resultSet.updateRow();
    }

    public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
        resultSet.updateShort(columnIndex, x);
    }

    public void updateString(int columnIndex, String x) throws RemoteException, SQLException {
        resultSet.updateString(columnIndex, x);
    }

    public void updateTime(int columnIndex, Time x) throws RemoteException, SQLException {
        resultSet.updateTime(columnIndex, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws RemoteException, SQLException {
        resultSet.updateTimestamp(columnIndex, x);
    }

    public boolean wasNull() throws RemoteException, SQLException {
        return resultSet.wasNull();
    }
}
