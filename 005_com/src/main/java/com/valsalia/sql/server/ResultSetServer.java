package com.valsalia.sql.server;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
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
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.SqlValues;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import com.valsalia.sql.remote.RemoteResultSetStub;
import com.valsalia.sql.remote.RemoteMetaData;
import javax.sql.rowset.serial.SerialArray;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialRef;

/**
 * Server object of a RemoteResultSet: each call runs on the result set it holds.
 */
public class ResultSetServer extends UnicastRemoteObject implements RemoteResultSetStub {
    protected final ResultSet target;

    protected ResultSetServer(ResultSet target) throws RemoteException {
        this.target = target;
    }

    /** The exported server object for the given JDBC object, or null for null. */
    static ResultSetServer wrap(ResultSet target) throws RemoteException {
        return target == null ? null : new ResultSetServer(target);
    }

    public boolean absolute(int row) throws RemoteException, SQLException {
        return target.absolute(row);
    }

    public void beforeFirst() throws RemoteException, SQLException {
        target.beforeFirst();
    }

    public void cancelRowUpdates() throws RemoteException, SQLException {
        target.cancelRowUpdates();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        target.clearWarnings();
    }

    public void close() throws RemoteException, SQLException {
        target.close();
    }

    public void deleteRow() throws RemoteException, SQLException {
        target.deleteRow();
    }

    public int findColumn(String columnLabel) throws RemoteException, SQLException {
        return target.findColumn(columnLabel);
    }

    public Array getArray(int columnIndex) throws RemoteException, SQLException {
        return (Array) toSerial(target.getArray(columnIndex));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
        return target.getBigDecimal(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
        return target.getBigDecimal(columnIndex, scale);
    }

    public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        return (Blob) toSerial(target.getBlob(columnIndex));
    }

    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        return target.getBoolean(columnIndex);
    }

    public byte getByte(int columnIndex) throws RemoteException, SQLException {
        return target.getByte(columnIndex);
    }

    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        return target.getBytes(columnIndex);
    }

    public Clob getClob(int columnIndex) throws RemoteException, SQLException {
        return (Clob) toSerial(target.getClob(columnIndex));
    }

    public int getConcurrency() throws RemoteException, SQLException {
        return target.getConcurrency();
    }

    public String getCursorName() throws RemoteException, SQLException {
        return target.getCursorName();
    }

    public Date getDate(int columnIndex) throws RemoteException, SQLException {
        return target.getDate(columnIndex);
    }

    public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        return target.getDate(columnIndex, cal);
    }

    public double getDouble(int columnIndex) throws RemoteException, SQLException {
        return target.getDouble(columnIndex);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return target.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return target.getFetchSize();
    }

    public float getFloat(int columnIndex) throws RemoteException, SQLException {
        return target.getFloat(columnIndex);
    }

    public int getHoldability() throws RemoteException, SQLException {
        return target.getHoldability();
    }

    public int getInt(int columnIndex) throws RemoteException, SQLException {
        return target.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws RemoteException, SQLException {
        return target.getLong(columnIndex);
    }

    public RemoteMetaData getMetaData() throws RemoteException, SQLException {
        return ResultSetMetaDataServer.wrap(target.getMetaData());
    }

    public Object getObject(int columnIndex) throws RemoteException, SQLException {
        return toSerial(target.getObject(columnIndex));
    }

    public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
        return toSerial(target.getObject(columnIndex, map));
    }

    public Ref getRef(int columnIndex) throws RemoteException, SQLException {
        return (Ref) toSerial(target.getRef(columnIndex));
    }

    public int getRow() throws RemoteException, SQLException {
        return target.getRow();
    }

    public short getShort(int columnIndex) throws RemoteException, SQLException {
        return target.getShort(columnIndex);
    }

    public String getString(int columnIndex) throws RemoteException, SQLException {
        return target.getString(columnIndex);
    }

    public Time getTime(int columnIndex) throws RemoteException, SQLException {
        return target.getTime(columnIndex);
    }

    public Time getTime(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        return target.getTime(columnIndex, cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
        return target.getTimestamp(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        return target.getTimestamp(columnIndex, cal);
    }

    public int getType() throws RemoteException, SQLException {
        return target.getType();
    }

    public URL getURL(int columnIndex) throws RemoteException, SQLException {
        return target.getURL(columnIndex);
    }

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        return target.getWarnings();
    }

    public void insertRow() throws RemoteException, SQLException {
        target.insertRow();
    }

    public boolean isAfterLast() throws RemoteException, SQLException {
        return target.isAfterLast();
    }

    public boolean isBeforeFirst() throws RemoteException, SQLException {
        return target.isBeforeFirst();
    }

    public boolean isClosed() throws RemoteException, SQLException {
        return target.isClosed();
    }

    public boolean isFirst() throws RemoteException, SQLException {
        return target.isFirst();
    }

    public boolean isLast() throws RemoteException, SQLException {
        return target.isLast();
    }

    public void moveToInsertRow() throws RemoteException, SQLException {
        target.moveToInsertRow();
    }

    public void refreshRow() throws RemoteException, SQLException {
        target.refreshRow();
    }

    public boolean rowDeleted() throws RemoteException, SQLException {
        return target.rowDeleted();
    }

    public boolean rowInserted() throws RemoteException, SQLException {
        return target.rowInserted();
    }

    public boolean rowUpdated() throws RemoteException, SQLException {
        return target.rowUpdated();
    }

    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        target.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws RemoteException, SQLException {
        target.setFetchSize(rows);
    }

    public void updateArray(int columnIndex, Array x) throws RemoteException, SQLException {
        target.updateArray(columnIndex, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException {
        target.updateBigDecimal(columnIndex, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws RemoteException, SQLException {
        target.updateBlob(columnIndex, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
        target.updateBoolean(columnIndex, x);
    }

    public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
        target.updateByte(columnIndex, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
        target.updateBytes(columnIndex, x);
    }

    public void updateClob(int columnIndex, Clob x) throws RemoteException, SQLException {
        target.updateClob(columnIndex, x);
    }

    public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException {
        target.updateDate(columnIndex, x);
    }

    public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException {
        target.updateDouble(columnIndex, x);
    }

    public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
        target.updateFloat(columnIndex, x);
    }

    public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
        target.updateInt(columnIndex, x);
    }

    public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
        target.updateLong(columnIndex, x);
    }

    public void updateNull(int columnIndex) throws RemoteException, SQLException {
        target.updateNull(columnIndex);
    }

    public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException {
        target.updateObject(columnIndex, x);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws RemoteException, SQLException {
        target.updateObject(columnIndex, x, scaleOrLength);
    }

    public void updateRef(int columnIndex, Ref x) throws RemoteException, SQLException {
        target.updateRef(columnIndex, x);
    }

    public void updateRow() throws RemoteException, SQLException {
        target.updateRow();
    }

    public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
        target.updateShort(columnIndex, x);
    }

    public void updateString(int columnIndex, String x) throws RemoteException, SQLException {
        target.updateString(columnIndex, x);
    }

    public void updateTime(int columnIndex, Time x) throws RemoteException, SQLException {
        target.updateTime(columnIndex, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws RemoteException, SQLException {
        target.updateTimestamp(columnIndex, x);
    }

    public Object[][] getRows(int offset, int count) throws RemoteException, SQLException {
        // The block starts offset rows from the current row; the cursor stays on the last row read.
        boolean found = offset == 0 || target.relative(offset);
        ObjectList rows = new ObjectList();
        while (found) {
            rows.add(getCurrentRow());
            if (rows.size() >= count) {
                break;
            }
            found = target.next();
        }
        Object[][] block = new Object[rows.size()][];
        for (int i = 0; i < block.length; i++) {
            block[i] = (Object[]) rows.get(i);
        }
        return block;
    }

    public Object[] getCurrentRow() throws RemoteException, SQLException {
        Object[] row = new Object[target.getMetaData().getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = toSerial(target.getObject(i + 1));
        }
        return row;
    }

    /** A driver's Blob, Clob, Array or Ref goes over RMI as its serial copy. */
    static Object toSerial(Object value) throws SQLException {
        if (value instanceof Blob) return new SerialBlob((Blob) value);
        if (value instanceof Clob) return new SerialClob((Clob) value);
        if (value instanceof Array) return new SerialArray((Array) value);
        if (value instanceof Ref) return new SerialRef((Ref) value);
        return value;
    }

    /** Converts a value the client holds in its row cache to the Java type of the SQL type. */
    public Object getObject(Object value, int sqlType) throws RemoteException, SQLException {
        return SqlValues.convertObject(value, sqlType, null);
    }

    public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException {
        return readBytes(target.getAsciiStream(columnIndex));
    }

    public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException {
        return readBytes(target.getBinaryStream(columnIndex));
    }

    public char[] getCharacterStream(int index) throws RemoteException, SQLException {
        Reader reader = target.getCharacterStream(index);
        if (reader == null) {
            return null;
        }
        try {
            CharArrayWriter out = new CharArrayWriter();
            char[] buffer = new char[1024];
            for (int n; (n = reader.read(buffer)) >= 0;) {
                out.write(buffer, 0, n);
            }
            return out.toCharArray();
        } catch (IOException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        }
    }

    static byte[] readBytes(InputStream in) throws SQLException {
        if (in == null) {
            return null;
        }
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        }
    }

    public void updateAsciiStream(int columnIndex, byte[] bytes) throws RemoteException, SQLException {
        target.updateAsciiStream(columnIndex, new ByteArrayInputStream(bytes), bytes.length);
    }

    public void updateBinaryStream(int columnIndex, byte[] bytes) throws RemoteException, SQLException {
        target.updateBinaryStream(columnIndex, new ByteArrayInputStream(bytes), bytes.length);
    }

    public void updateCharacterStream(int columnIndex, char[] chars) throws RemoteException, SQLException {
        target.updateCharacterStream(columnIndex, new CharArrayReader(chars), chars.length);
    }

    /** A stream can't cross the RMI link, so the client's serialization hooks are refused. */
    public void readObject(ObjectInputStream in) throws RemoteException, IOException {
        throw new NotSerializableException(getClass().getName());
    }

    public void writeObject(ObjectOutputStream out) throws RemoteException, IOException {
        throw new NotSerializableException(getClass().getName());
    }
}
