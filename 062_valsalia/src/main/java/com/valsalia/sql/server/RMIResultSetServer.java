package com.valsalia.sql.server;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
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
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The server side of a remote result set: each call runs on the server's own result set. Streams
 * go back as their whole content, and rows can be fetched a block at a time.
 */
public class RMIResultSetServer extends UnicastRemoteObject implements RemoteResultSet2, Unreferenced {
    private final ResultSet resultSet;

    public RMIResultSetServer(ResultSet resultSet) throws RemoteException {
        this.resultSet = resultSet;
    }

    public void unreferenced() {
        try {
            resultSet.close();
        } catch (SQLException e) {
            // nothing more can be done once the client is gone
        }
        Runtime.getRuntime().gc();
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
            throw new SQLException("Failed to read a stream value: " + e.getMessage(), e);
        }
    }

    public Object[] getCurrentRow() throws RemoteException ,SQLException {
        Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
        for (int i = 0; i < row.length; i++)
            row[i] = resultSet.getObject(i + 1);
        return row;
    }

    public Object[][] getRows(int off, int cnt) throws RemoteException, SQLException {
        // Skips off rows, then reads up to cnt rows; fewer come back at the end of the result set.
        for (int i = 0; i < off; i++)
            if (!resultSet.next())
                return new Object[0][];
        ObjectArrayList rows = new ObjectArrayList();
        while (rows.size() < cnt && resultSet.next())
            rows.add(getCurrentRow());
        Object[][] result = new Object[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    public Object getObject(Object sql, int arraySize) throws RemoteException, SQLException {
        throw new SQLFeatureNotSupportedException("getObject(Object, int) is not served remotely.");
    }

    public boolean next() throws RemoteException, SQLException {
        return resultSet.next();
    }

    public void close() throws RemoteException, SQLException {
        resultSet.close();
    }

    public boolean wasNull() throws RemoteException, SQLException {
        return resultSet.wasNull();
    }

    public String getString(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getString(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getBoolean(columnIndex);
    }

    public byte getByte(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getByte(columnIndex);
    }

    public short getShort(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getShort(columnIndex);
    }

    public int getInt(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getLong(columnIndex);
    }

    public float getFloat(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getFloat(columnIndex);
    }

    public double getDouble(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getDouble(columnIndex);
    }

    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getBytes(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getBigDecimal(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
        return resultSet.getBigDecimal(columnIndex, scale);
    }

    public Date getDate(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getDate(columnIndex);
    }

    public Time getTime(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getTime(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getTimestamp(columnIndex);
    }

    public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException {
        return readAll(resultSet.getAsciiStream(columnIndex));
    }

    public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException {
        return readAll(resultSet.getBinaryStream(columnIndex));
    }

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        return resultSet.getWarnings();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        resultSet.clearWarnings();
    }

    public String getCursorName() throws RemoteException, SQLException {
        return resultSet.getCursorName();
    }

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        return new RMIResultSetMetaDataServer(resultSet.getMetaData());
    }

    public Object getObject(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getObject(columnIndex);
    }

    public int findColumn(String columnName) throws RemoteException, SQLException {
        return resultSet.findColumn(columnName);
    }

    public char[] getCharacterStream(int columnIndex) throws RemoteException, SQLException {
        Reader in = resultSet.getCharacterStream(columnIndex);
        if (in == null)
            return null;
        try {
            CharArrayWriter out = new CharArrayWriter();
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            return out.toCharArray();
        } catch (IOException e) {
            throw new SQLException("Failed to read a stream value: " + e.getMessage(), e);
        }
    }

    public Array getArray(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getArray(columnIndex);
    }

    public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getBlob(columnIndex);
    }

    public Clob getClob(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getClob(columnIndex);
    }

    public Ref getRef(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getRef(columnIndex);
    }

    public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
        return resultSet.getObject(columnIndex, map);
    }

    public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        return resultSet.getDate(columnIndex, cal);
    }

    public Time getTime(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        return resultSet.getTime(columnIndex, cal);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        return resultSet.getTimestamp(columnIndex, cal);
    }

    public void moveToCurrentRow() throws RemoteException, SQLException {
        resultSet.moveToCurrentRow();
    }

    public void moveToInsertRow() throws RemoteException, SQLException {
        resultSet.moveToInsertRow();
    }

    public void cancelRowUpdates() throws RemoteException, SQLException {
        resultSet.cancelRowUpdates();
    }

    public void refreshRow() throws RemoteException, SQLException {
        resultSet.refreshRow();
    }

    public void deleteRow() throws RemoteException, SQLException {
        resultSet.deleteRow();
    }

    public void updateRow() throws RemoteException, SQLException {
        resultSet.updateRow();
    }

    public void insertRow() throws RemoteException, SQLException {
        resultSet.insertRow();
    }

    public void updateObject(int columnIndex, Object object, int sqlType) throws RemoteException, SQLException {
        resultSet.updateObject(columnIndex, object, sqlType);
    }

    public void updateObject(int columnIndex, Object object) throws RemoteException, SQLException {
        resultSet.updateObject(columnIndex, object);
    }

    public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException, SQLException {
        resultSet.updateCharacterStream(columnIndex, new CharArrayReader(x), x.length);
    }

    public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
        resultSet.updateBinaryStream(columnIndex, new ByteArrayInputStream(x), x.length);
    }

    public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
        resultSet.updateAsciiStream(columnIndex, new ByteArrayInputStream(x), x.length);
    }

    public void updateTimestamp(int columnIndex, Timestamp timestamp) throws RemoteException, SQLException {
        resultSet.updateTimestamp(columnIndex, timestamp);
    }

    public void updateTime(int columnIndex, Time time) throws RemoteException, SQLException {
        resultSet.updateTime(columnIndex, time);
    }

    public void updateDate(int columnIndex, Date date) throws RemoteException, SQLException {
        resultSet.updateDate(columnIndex, date);
    }

    public void updateString(int columnIndex, String str) throws RemoteException, SQLException {
        resultSet.updateString(columnIndex, str);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal decimal) throws RemoteException, SQLException {
        resultSet.updateBigDecimal(columnIndex, decimal);
    }

    public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException {
        resultSet.updateDouble(columnIndex, x);
    }

    public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
        resultSet.updateFloat(columnIndex, x);
    }

    public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
        resultSet.updateLong(columnIndex, x);
    }

    public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
        resultSet.updateInt(columnIndex, x);
    }

    public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
        resultSet.updateShort(columnIndex, x);
    }

    public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
        resultSet.updateByte(columnIndex, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
        resultSet.updateBytes(columnIndex, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
        resultSet.updateBoolean(columnIndex, x);
    }

    public void updateNull(int columnIndex) throws RemoteException, SQLException {
        resultSet.updateNull(columnIndex);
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

    public int getConcurrency() throws RemoteException, SQLException {
        return resultSet.getConcurrency();
    }

    public int getType() throws RemoteException, SQLException {
        return resultSet.getType();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return resultSet.getFetchSize();
    }

    public void setFetchSize(int rows) throws RemoteException, SQLException {
        resultSet.setFetchSize(rows);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return resultSet.getFetchDirection();
    }

    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        resultSet.setFetchDirection(direction);
    }

    public boolean previous() throws RemoteException, SQLException {
        return resultSet.previous();
    }

    public boolean relative(int rows) throws SQLException, RemoteException {
        return resultSet.relative(rows);
    }

    public boolean absolute(int row) throws SQLException, RemoteException {
        return resultSet.absolute(row);
    }

    public int getRow() throws SQLException, RemoteException {
        return resultSet.getRow();
    }

    public boolean last() throws SQLException, RemoteException {
        return resultSet.last();
    }

    public boolean first() throws SQLException, RemoteException {
        return resultSet.first();
    }

    public void afterLast() throws SQLException, RemoteException {
        resultSet.afterLast();
    }

    public void beforeFirst() throws SQLException, RemoteException {
        resultSet.beforeFirst();
    }

    public boolean isLast() throws SQLException, RemoteException {
        return resultSet.isLast();
    }

    public boolean isFirst() throws SQLException, RemoteException {
        return resultSet.isFirst();
    }

    public boolean isAfterLast() throws SQLException, RemoteException {
        return resultSet.isAfterLast();
    }

    public boolean isBeforeFirst() throws SQLException, RemoteException {
        return resultSet.isBeforeFirst();
    }

    public void readObject(ObjectInputStream ois) throws RemoteException, IOException, ClassNotFoundException {
        throw new IOException("A remote result set is not serialized.");
    }

    public void writeObject(ObjectOutputStream oos) throws RemoteException, IOException {
        throw new IOException("A remote result set is not serialized.");
    }

    public URL getURL(int columnIndex) throws RemoteException, SQLException {
        return resultSet.getURL(columnIndex);
    }

    public void updateRef(int columnIndex, Ref x) throws RemoteException, SQLException {
        resultSet.updateRef(columnIndex, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws RemoteException, SQLException {
        resultSet.updateBlob(columnIndex, x);
    }

    public void updateClob(int columnIndex, Clob x) throws RemoteException, SQLException {
        resultSet.updateClob(columnIndex, x);
    }

    public void updateArray(int columnIndex, Array x) throws RemoteException, SQLException {
        resultSet.updateArray(columnIndex, x);
    }
}
