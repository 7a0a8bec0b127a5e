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

    public boolean absolute(int index) throws RemoteException, SQLException {
        return target.absolute(index);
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

    public int findColumn(String name) throws RemoteException, SQLException {
        return target.findColumn(name);
    }

    public Array getArray(int index) throws RemoteException, SQLException {
        return (Array) toSerial(target.getArray(index));
    }

    public BigDecimal getBigDecimal(int index) throws RemoteException, SQLException {
        return target.getBigDecimal(index);
    }

    public BigDecimal getBigDecimal(int index1, int index2) throws RemoteException, SQLException {
        return target.getBigDecimal(index1, index2);
    }

    public Blob getBlob(int index) throws RemoteException, SQLException {
        return (Blob) toSerial(target.getBlob(index));
    }

    public boolean getBoolean(int index) throws RemoteException, SQLException {
        return target.getBoolean(index);
    }

    public byte getByte(int index) throws RemoteException, SQLException {
        return target.getByte(index);
    }

    public byte[] getBytes(int index) throws RemoteException, SQLException {
        return target.getBytes(index);
    }

    public Clob getClob(int index) throws RemoteException, SQLException {
        return (Clob) toSerial(target.getClob(index));
    }

    public int getConcurrency() throws RemoteException, SQLException {
        return target.getConcurrency();
    }

    public String getCursorName() throws RemoteException, SQLException {
        return target.getCursorName();
    }

    public Date getDate(int index) throws RemoteException, SQLException {
        return target.getDate(index);
    }

    public Date getDate(int index, Calendar calendar) throws RemoteException, SQLException {
        return target.getDate(index, calendar);
    }

    public double getDouble(int index) throws RemoteException, SQLException {
        return target.getDouble(index);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return target.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return target.getFetchSize();
    }

    public float getFloat(int index) throws RemoteException, SQLException {
        return target.getFloat(index);
    }

    public int getHoldability() throws RemoteException, SQLException {
        return target.getHoldability();
    }

    public int getInt(int index) throws RemoteException, SQLException {
        return target.getInt(index);
    }

    public long getLong(int index) throws RemoteException, SQLException {
        return target.getLong(index);
    }

    public RemoteMetaData getMetaData() throws RemoteException, SQLException {
        return ResultSetMetaDataServer.wrap(target.getMetaData());
    }

    public Object getObject(int index) throws RemoteException, SQLException {
        return toSerial(target.getObject(index));
    }

    public Object getObject(int index, Map map) throws RemoteException, SQLException {
        return toSerial(target.getObject(index, map));
    }

    public Ref getRef(int index) throws RemoteException, SQLException {
        return (Ref) toSerial(target.getRef(index));
    }

    public int getRow() throws RemoteException, SQLException {
        return target.getRow();
    }

    public short getShort(int index) throws RemoteException, SQLException {
        return target.getShort(index);
    }

    public String getString(int index) throws RemoteException, SQLException {
        return target.getString(index);
    }

    public Time getTime(int index) throws RemoteException, SQLException {
        return target.getTime(index);
    }

    public Time getTime(int index, Calendar calendar) throws RemoteException, SQLException {
        return target.getTime(index, calendar);
    }

    public Timestamp getTimestamp(int index) throws RemoteException, SQLException {
        return target.getTimestamp(index);
    }

    public Timestamp getTimestamp(int index, Calendar calendar) throws RemoteException, SQLException {
        return target.getTimestamp(index, calendar);
    }

    public int getType() throws RemoteException, SQLException {
        return target.getType();
    }

    public URL getURL(int index) throws RemoteException, SQLException {
        return target.getURL(index);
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

    public void setFetchDirection(int index) throws RemoteException, SQLException {
        target.setFetchDirection(index);
    }

    public void setFetchSize(int index) throws RemoteException, SQLException {
        target.setFetchSize(index);
    }

    public void updateArray(int index, Array array) throws RemoteException, SQLException {
        target.updateArray(index, array);
    }

    public void updateBigDecimal(int index, BigDecimal bigDecimal) throws RemoteException, SQLException {
        target.updateBigDecimal(index, bigDecimal);
    }

    public void updateBlob(int index, Blob blob) throws RemoteException, SQLException {
        target.updateBlob(index, blob);
    }

    public void updateBoolean(int index, boolean value) throws RemoteException, SQLException {
        target.updateBoolean(index, value);
    }

    public void updateByte(int index, byte value) throws RemoteException, SQLException {
        target.updateByte(index, value);
    }

    public void updateBytes(int index, byte[] bytes) throws RemoteException, SQLException {
        target.updateBytes(index, bytes);
    }

    public void updateClob(int index, Clob clob) throws RemoteException, SQLException {
        target.updateClob(index, clob);
    }

    public void updateDate(int index, Date date) throws RemoteException, SQLException {
        target.updateDate(index, date);
    }

    public void updateDouble(int index, double value) throws RemoteException, SQLException {
        target.updateDouble(index, value);
    }

    public void updateFloat(int index, float value) throws RemoteException, SQLException {
        target.updateFloat(index, value);
    }

    public void updateInt(int index1, int index2) throws RemoteException, SQLException {
        target.updateInt(index1, index2);
    }

    public void updateLong(int index, long length) throws RemoteException, SQLException {
        target.updateLong(index, length);
    }

    public void updateNull(int index) throws RemoteException, SQLException {
        target.updateNull(index);
    }

    public void updateObject(int index, Object value) throws RemoteException, SQLException {
        target.updateObject(index, value);
    }

    public void updateObject(int index1, Object value, int index2) throws RemoteException, SQLException {
        target.updateObject(index1, value, index2);
    }

    public void updateRef(int index, Ref ref) throws RemoteException, SQLException {
        target.updateRef(index, ref);
    }

    public void updateRow() throws RemoteException, SQLException {
        target.updateRow();
    }

    public void updateShort(int index, short value) throws RemoteException, SQLException {
        target.updateShort(index, value);
    }

    public void updateString(int index, String name) throws RemoteException, SQLException {
        target.updateString(index, name);
    }

    public void updateTime(int index, Time time) throws RemoteException, SQLException {
        target.updateTime(index, time);
    }

    public void updateTimestamp(int index, Timestamp timestamp) throws RemoteException, SQLException {
        target.updateTimestamp(index, timestamp);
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

    public byte[] getAsciiStream(int index) throws RemoteException, SQLException {
        return readBytes(target.getAsciiStream(index));
    }

    public byte[] getBinaryStream(int index) throws RemoteException, SQLException {
        return readBytes(target.getBinaryStream(index));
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

    public void updateAsciiStream(int index, byte[] bytes) throws RemoteException, SQLException {
        target.updateAsciiStream(index, new ByteArrayInputStream(bytes), bytes.length);
    }

    public void updateBinaryStream(int index, byte[] bytes) throws RemoteException, SQLException {
        target.updateBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
    }

    public void updateCharacterStream(int index, char[] chars) throws RemoteException, SQLException {
        target.updateCharacterStream(index, new CharArrayReader(chars), chars.length);
    }

    /** A stream can't cross the RMI link, so the client's serialization hooks are refused. */
    public void readObject(ObjectInputStream in) throws RemoteException, IOException {
        throw new NotSerializableException(getClass().getName());
    }

    public void writeObject(ObjectOutputStream out) throws RemoteException, IOException {
        throw new NotSerializableException(getClass().getName());
    }
}
