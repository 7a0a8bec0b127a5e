/*
 * Exposes one server-side JDBC ResultSet to remote clients over RMI. Each remote call is forwarded
 * to the wrapped result set, and its value or SQLException goes back to the caller. Column values
 * that the driver hands out as streams are read fully into byte or char arrays before returning.
 * The update methods do the reverse: they take arrays and wrap them back into streams for the
 * driver. Metadata and the owning statement are returned as fresh remote wrappers. The wrapped
 * result set is closed by close, by finalize, or by unreferenced once the RMI runtime sees no
 * client holding this object.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteResultSetMetaData;
import com.valsalia.sql.rmi.RemoteStatement;
import com.valsalia.util.CharBuilder;
import com.valsalia.util.ObjectList;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.math.BigDecimal;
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
 * As a UnicastRemoteObject the instance is exported when it is constructed, so clients receive a
 * stub that routes their calls here. Implementing Unreferenced lets the RMI runtime report when
 * the last client reference is gone.
 */
public class RMIResultSetServer extends UnicastRemoteObject implements RemoteResultSet, Unreferenced {
    /**
     * The driver result set that every call goes to; close sets it to null so that a second close,
     * or finalize, does not close it again.
     */
    private ResultSet resultSet;

    /**
     * Only stores the driver result set; the superclass constructor exports this object, which is
     * why the constructor can throw RemoteException.
     */
    public RMIResultSetServer(ResultSet resultSet) throws RemoteException {
        this.resultSet = resultSet;
    }

    public boolean absolute(int row) throws RemoteException, SQLException {
        return this.resultSet.absolute(row);
    }

    public void afterLast() throws RemoteException, SQLException {
        this.resultSet.afterLast();
    }

    public void beforeFirst() throws RemoteException, SQLException {
        this.resultSet.beforeFirst();
    }

    public void cancelRowUpdates() throws RemoteException, SQLException {
        this.resultSet.cancelRowUpdates();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        this.resultSet.clearWarnings();
    }

    /**
     * The null check makes repeated close calls harmless: the first one closes the driver result
     * set and clears the field, and later ones do nothing.
     */
    public void close() throws RemoteException, SQLException {
        if (this.resultSet != null) {
            this.resultSet.close();
            this.resultSet = null;
        }
    }

    public void deleteRow() throws RemoteException, SQLException {
        this.resultSet.deleteRow();
    }

    /**
     * Last-chance cleanup when the garbage collector reclaims this object; it closes the result
     * set only if close has not already cleared the field.
     */
    public void finalize() throws Exception {
        if (this.resultSet != null) {
            this.resultSet.close();
        }
    }

    public int findColumn(String columnName) throws RemoteException, SQLException {
        return this.resultSet.findColumn(columnName);
    }

    public boolean first() throws RemoteException, SQLException {
        return this.resultSet.first();
    }

    public Array getArray(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getArray(columnIndex);
    }

    /**
     * Reads the whole ASCII stream of a column into memory and returns it as bytes, because an
     * InputStream is not serializable. A null stream from the driver, as for an SQL NULL, returns
     * null.
     */
    public byte[] getAsciiStream(int column) throws RemoteException, SQLException {
        try {
            InputStream in = this.resultSet.getAsciiStream(column);
            if (in == null) {
                return null;
            }
            CharBuilder buffer = new CharBuilder();
            // Bytes are decoded to chars with the platform default charset, and getBytes at the
            // end encodes them back with the default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            char[] chars = new char[256];
            while (true) {
                // Reads up to 255 chars per call into the 256-char buffer. A negative count means
                // end of stream, and each chunk is appended by its actual length n, so short reads
                // are handled.
                int n = reader.read(chars, 0, 255);
                if (n < 0) {
                    break;
                }
                buffer.appendCharRange(chars, 0, n);
            }
            // Closing the BufferedReader also closes the InputStreamReader and the driver's stream
            // beneath it.
            reader.close();
            return buffer.toString().getBytes();
        } catch (IOException e) {
            // Any IOException from reading or closing reaches the client as a RemoteException that
            // carries only the message text.
            throw new RemoteException(e.getMessage());
        }
    }

    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getBigDecimal(columnIndex);
    }

    /**
     * Drains the binary stream of a column into a byte array. A null stream yields null, while an
     * empty stream yields an empty array.
     */
    public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException {
        try {
            InputStream in = this.resultSet.getBinaryStream(columnIndex);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[256];
            while (true) {
                // Reads up to 256 bytes per call; when read returns -1 the stream is closed and
                // everything collected is returned. For example, 300 bytes arriving as chunks of
                // 256 and 44 give a 300-byte array.
                int n = in.read(bytes, 0, 256);
                if (n < 0) {
                    in.close();
                    return buffer.toByteArray();
                }
                buffer.write(bytes, 0, n);
            }
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getBlob(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getBoolean(columnIndex);
    }

    public byte getByte(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getByte(columnIndex);
    }

    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getBytes(columnIndex);
    }

    /**
     * Reads a column's character stream into one char array. Chunks are kept in a list while the
     * total length is counted, then copied into an array of exactly that size.
     */
    public char[] getCharacterStream(int columnIndex) throws RemoteException, SQLException {
        char[] result;
        try {
            Reader reader = this.resultSet.getCharacterStream(columnIndex);
            if (reader == null) {
                return null;
            }
            ObjectList lst = ObjectList.createList(10);
            char[] chars = new char[256];
            int length = 0;
            while (true) {
                // read fills as many chars as are ready; a count of zero adds nothing and is
                // skipped, and a negative count ends the loop.
                int n = reader.read(chars);
                if (n < 0) {
                    break;
                } else if (n > 0) {
                    length += n;
                    // A full buffer is stored as is and replaced by a new one, so the next read
                    // cannot overwrite the stored chunk. A short read is copied into an array of
                    // length n, so each stored chunk's length equals the chars it holds.
                    if (n == 256) {
                        lst.append(chars);
                        chars = new char[256];
                    } else {
                        char[] part = new char[n];
                        System.arraycopy(chars, 0, part, 0, n);
                        lst.append(part);
                    }
                }
            }
            // Closes the driver's reader once it is fully read; an IOException from any read or
            // from close becomes a RemoteException carrying only the message.
            reader.close();
            // Example: reads of 256, 256 and 88 chars give a length of 600 and three chunks, which
            // are copied in order at offsets 0, 256 and 512.
            result = new char[length];
            int offset = 0;
            for (int i = 0; i < lst.size(); i++) {
                char[] tmpBuffer = (char[]) lst.get(i);
                System.arraycopy(tmpBuffer, 0, result, offset, tmpBuffer.length);
                offset += tmpBuffer.length;
            }
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
        return result;
    }

    public Clob getClob(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getClob(columnIndex);
    }

    public int getConcurrency() throws RemoteException, SQLException {
        return this.resultSet.getConcurrency();
    }

    public String getCursorName() throws RemoteException, SQLException {
        return this.resultSet.getCursorName();
    }

    public Date getDate(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getDate(columnIndex);
    }

    public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        return this.resultSet.getDate(columnIndex, cal);
    }

    public double getDouble(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getDouble(columnIndex);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return this.resultSet.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return this.resultSet.getFetchSize();
    }

    public float getFloat(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getFloat(columnIndex);
    }

    public int getInt(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getLong(columnIndex);
    }

    /**
     * Each call wraps the driver metadata in a new exported RMIResultSetMetaDataServer, so
     * repeated calls create separate remote objects.
     */
    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        return new RMIResultSetMetaDataServer(this.resultSet.getMetaData());
    }

    public Object getObject(int column) throws RemoteException, SQLException {
        return this.resultSet.getObject(column);
    }

    public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
        return this.resultSet.getObject(columnIndex, map);
    }

    public Ref getRef(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getRef(columnIndex);
    }

    public int getRow() throws RemoteException, SQLException {
        return this.resultSet.getRow();
    }

    public short getShort(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getShort(columnIndex);
    }

    /**
     * On each call, wraps the statement that produced this result set in a new RMIStatementServer.
     */
    public RemoteStatement getStatement() throws RemoteException, SQLException {
        return new RMIStatementServer(this.resultSet.getStatement());
    }

    public String getString(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getString(columnIndex);
    }

    public Time getTime(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getTime(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
        return this.resultSet.getTimestamp(columnIndex);
    }

    public int getType() throws RemoteException, SQLException {
        return this.resultSet.getType();
    }

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        return this.resultSet.getWarnings();
    }

    public void insertRow() throws RemoteException, SQLException {
        this.resultSet.insertRow();
    }

    public boolean isAfterLast() throws RemoteException, SQLException {
        return this.resultSet.isAfterLast();
    }

    public boolean isBeforeFirst() throws RemoteException, SQLException {
        return this.resultSet.isBeforeFirst();
    }

    public boolean isFirst() throws RemoteException, SQLException {
        return this.resultSet.isFirst();
    }

    public boolean isLast() throws RemoteException, SQLException {
        return this.resultSet.isLast();
    }

    public boolean last() throws RemoteException, SQLException {
        return this.resultSet.last();
    }

    public void moveToCurrentRow() throws RemoteException, SQLException {
        this.resultSet.moveToCurrentRow();
    }

    public void moveToInsertRow() throws RemoteException, SQLException {
        this.resultSet.moveToInsertRow();
    }

    public boolean next() throws RemoteException, SQLException {
        return this.resultSet.next();
    }

    public boolean previous() throws RemoteException, SQLException {
        return this.resultSet.previous();
    }

    /**
     * Replaces the wrapped result set with the next object read from the stream; that object must
     * be a ResultSet, or the cast throws ClassCastException.
     */
    public void readObject(ObjectInputStream s) throws RemoteException, IOException, ClassNotFoundException {
        this.resultSet = (ResultSet) s.readObject();
    }

    public void refreshRow() throws RemoteException, SQLException {
        this.resultSet.refreshRow();
    }

    public boolean relative(int rows) throws RemoteException, SQLException {
        return this.resultSet.relative(rows);
    }

    public boolean rowDeleted() throws RemoteException, SQLException {
        return this.resultSet.rowDeleted();
    }

    public boolean rowInserted() throws RemoteException, SQLException {
        return this.resultSet.rowInserted();
    }

    public boolean rowUpdated() throws RemoteException, SQLException {
        return this.resultSet.rowUpdated();
    }

    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        this.resultSet.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws RemoteException, SQLException {
        this.resultSet.setFetchSize(rows);
    }

    /**
     * Called by the RMI runtime once no client holds a reference to this object. It closes the
     * result set, ignores any SQLException since no caller remains to receive it, and then asks
     * the JVM to run garbage collection.
     */
    public void unreferenced() {
        try {
            this.resultSet.close();
        } catch (SQLException e) {
            // nothing more can be done once the client is gone
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Stream updates receive the whole value from the client as an array. The array is wrapped in
     * an in-memory stream whose declared length is the array length, and a null array reaches the
     * driver as a null stream of length 0.
     */
    public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
        if (x == null) {
            this.resultSet.updateAsciiStream(columnIndex, null, 0);
        } else {
            this.resultSet.updateAsciiStream(columnIndex, new ByteArrayInputStream(x), x.length);
        }
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException {
        this.resultSet.updateBigDecimal(columnIndex, x);
    }

    /**
     * Same pattern for binary data: for example, a 1,000-byte array becomes a ByteArrayInputStream
     * passed with length 1000.
     */
    public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
        if (x == null) {
            this.resultSet.updateBinaryStream(columnIndex, null, 0);
        } else {
            this.resultSet.updateBinaryStream(columnIndex, new ByteArrayInputStream(x), x.length);
        }
    }

    public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
        this.resultSet.updateBoolean(columnIndex, x);
    }

    public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
        this.resultSet.updateByte(columnIndex, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
        this.resultSet.updateBytes(columnIndex, x);
    }

    /**
     * Same pattern for characters: the array is wrapped in a CharArrayReader with length x.length,
     * and null becomes a null reader of length 0.
     */
    public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException, SQLException {
        if (x == null) {
            this.resultSet.updateCharacterStream(columnIndex, null, 0);
        } else {
            this.resultSet.updateCharacterStream(columnIndex, new CharArrayReader(x), x.length);
        }
    }

    public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException {
        this.resultSet.updateDate(columnIndex, x);
    }

    public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
        this.resultSet.updateFloat(columnIndex, x);
    }

    public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
        this.resultSet.updateInt(columnIndex, x);
    }

    public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
        this.resultSet.updateLong(columnIndex, x);
    }

    public void updateNull(int columnIndex) throws RemoteException, SQLException {
        this.resultSet.updateNull(columnIndex);
    }

    public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException {
        this.resultSet.updateObject(columnIndex, x);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws RemoteException, SQLException {
        this.resultSet.updateObject(columnIndex, x, scaleOrLength);
    }

    public void updateRow() throws RemoteException, SQLException {
        this.resultSet.updateRow();
    }

    public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
        this.resultSet.updateShort(columnIndex, x);
    }

    public void updateString(int columnIndex, String x) throws RemoteException, SQLException {
        this.resultSet.updateString(columnIndex, x);
    }

    public void updateTime(int columnIndex, Time x) throws RemoteException, SQLException {
        this.resultSet.updateTime(columnIndex, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws RemoteException, SQLException {
        this.resultSet.updateTimestamp(columnIndex, x);
    }

    public boolean wasNull() throws RemoteException, SQLException {
        return this.resultSet.wasNull();
    }

    /**
     * Writes the wrapped result set to the given stream; after close, the value written is null.
     */
    public void writeObject(ObjectOutputStream s) throws RemoteException, IOException {
        s.writeObject(this.resultSet);
    }
}
