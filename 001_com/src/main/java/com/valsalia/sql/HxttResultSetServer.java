/*
 * Exposes a server-side JDBC ResultSet over RMI by forwarding each remote call to the wrapped
 * result set, so cursor moves and row updates act on the server's copy. Streams cannot be sent as
 * streams, so the stream getters read a whole column into one byte or char array. The matching
 * update methods wrap a received array back into a stream whose length is the array length.
 * Metadata goes back wrapped in a new HxttResultSetMetaDataServer, and other values are returned
 * as they are, so RMI must be able to send them. The wrapped result set is closed by close(), or
 * by finalize if close() was never called.
 */
package com.valsalia.sql;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class HxttResultSetServer extends UnicastRemoteObject implements HxttResultSetInterface,
		Unreferenced {
	/**
	 * Set once by the constructor and cleared only by close(); every other method uses it
	 * directly, so none of them may be called after close().
	 */
	private ResultSet resultSet;

	/**
	 * The UnicastRemoteObject constructor runs first and exports this object for remote calls; rs
	 * is held as given and is closed later through close() or finalize.
	 */
	public HxttResultSetServer(ResultSet rs) throws RemoteException {
		resultSet = rs;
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

	/**
	 * A second close() finds the field null and does nothing, and finalize then skips the result
	 * set too.
	 */
	public void close() throws RemoteException, SQLException {
		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
		}
	}

	public void deleteRow() throws RemoteException, SQLException {
		resultSet.deleteRow();
	}

	/**
	 * Cleanup for a result set whose client never called close(); one that was closed has a null
	 * field here and is skipped.
	 */
	public void finalize() throws Exception {
		if (resultSet != null) {
			resultSet.close();
		}
	}

	public int findColumn(String columnName) throws RemoteException, SQLException {
		return resultSet.findColumn(columnName);
	}

	public boolean first() throws RemoteException, SQLException {
		return resultSet.first();
	}

	public Array getArray(int i) throws RemoteException, SQLException {
		return resultSet.getArray(i);
	}

	/**
	 * Returns null when the driver gives no stream, otherwise the whole column as one array.
	 */
	public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException {
		try {
			InputStream is = resultSet.getAsciiStream(columnIndex);
			if (is == null) {
				return null;
			}
			StringBuffer ret = new StringBuffer();
			// Characters are decoded with the platform default charset and encoded again with it
			// at s.getBytes(), so the bytes returned equal the stream's bytes only where that
			// charset maps them back unchanged.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			int len;
			char[] buffer = new char[256];
			// Each call asks for at most 255 chars, and a read may return fewer; 0 adds nothing
			// and -1 ends the loop, so 600 chars take at least three reads.
			while ((len = br.read(buffer, 0, 255)) >= 0) {
				if (len > 0) {
					ret.append(buffer, 0, len);
				}
			}
			br.close();
			String s = ret.toString();
			return s.getBytes();
		} catch (IOException ioexp) {
			// Only the message is sent back; the IOException's type and stack trace are lost.
			throw new RemoteException(ioexp.getMessage());
		}
	}

	public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
		return resultSet.getBigDecimal(columnIndex);
	}

	/**
	 * Reads the whole column into memory and returns the stream's bytes unchanged.
	 */
	public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException {
		try {
			InputStream is = resultSet.getBinaryStream(columnIndex);
			if (is == null) {
				return null;
			}
			ByteArrayOutputStream ret = new ByteArrayOutputStream();
			int len;
			byte[] buffer = new byte[256];
			// Same loop as for the ASCII stream, but on raw bytes: at most 255 per read, stopping
			// at -1, with no charset step.
			while ((len = is.read(buffer, 0, 255)) >= 0) {
				if (len > 0) {
					ret.write(buffer, 0, len);
				}
			}
			is.close();
			return ret.toByteArray();
		} catch (IOException ioexp) {
			throw new RemoteException(ioexp.getMessage());
		}
	}

	public Blob getBlob(int i) throws RemoteException, SQLException {
		return resultSet.getBlob(i);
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

	/**
	 * Reads the reader to its end in chunks, then joins them into one array of the exact total
	 * length; returns null only when the driver gives no reader.
	 */
	public char[] getCharacterStream(int columnIndex) throws RemoteException, SQLException {
		try {
			Reader reader = resultSet.getCharacterStream(columnIndex);
			if (reader == null) {
				return null;
			}
			// Chunks are kept in arrival order so that the final copy keeps the text in order, and
			// sumlen sizes the result exactly.
			ArrayList rv = new ArrayList(10);
			int len;
			int sumlen = 0;
			char[] buffer = new char[256];
			while ((len = reader.read(buffer)) >= 0) {
				if (len > 0) {
					sumlen += len;
					// A full buffer is stored as it is, and a shorter read is copied into an array
					// of exactly len chars, so each stored array's length is the number of chars
					// it holds and the join loop can use a.length.
					if (len == 256) {
						rv.add(buffer);
					} else {
						char[] a = new char[len];
						System.arraycopy(buffer, 0, a, 0, len);
						rv.add(a);
					}
					// A fresh buffer after each stored chunk keeps the next read from overwriting
					// a chunk already in rv.
					buffer = new char[256];
				}
			}
			reader.close();
			// Example: 600 chars read as 256, 256 and 88 give sumlen 600, and the loop copies them
			// at offsets 0, 256 and 512; an empty column gives an empty array, not null.
			char[] ret = new char[sumlen];
			int offset = 0;
			for (int i = 0; i < rv.size(); i++) {
				char[] a = (char[]) rv.get(i);
				System.arraycopy(a, 0, ret, offset, a.length);
				offset += a.length;
			}
			return ret;
		} catch (IOException ioexp) {
			throw new RemoteException(ioexp.getMessage());
		}
	}

	public Clob getClob(int i) throws RemoteException, SQLException {
		return resultSet.getClob(i);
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

	public HxttResultSetMetaDataInterface getMetaData() throws RemoteException, SQLException {
		// The cast requires the wrapped result set's metadata to be an HxttResultSetMetaData,
		// otherwise it throws ClassCastException; each call builds a new server object.
		return new HxttResultSetMetaDataServer((HxttResultSetMetaData) resultSet.getMetaData());
	}

	public Object getObject(int columnIndex) throws RemoteException, SQLException {
		return resultSet.getObject(columnIndex);
	}

	public Object getObject(int i, Map map) throws RemoteException, SQLException {
		return resultSet.getObject(i, map);
	}

	public Ref getRef(int i) throws RemoteException, SQLException {
		return resultSet.getRef(i);
	}

	public int getRow() throws RemoteException, SQLException {
		return resultSet.getRow();
	}

	public short getShort(int columnIndex) throws RemoteException, SQLException {
		return resultSet.getShort(columnIndex);
	}

	public Statement getStatement() throws RemoteException, SQLException {
		return resultSet.getStatement();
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

	/**
	 * The RMI runtime calls this once no client holds a reference; it only asks for a garbage
	 * collection and does not close the result set, so collecting this object may run finalize.
	 */
	public void unreferenced() {
		Runtime.getRuntime().gc();
	}

	/**
	 * A null array becomes a null stream of length 0; otherwise the stream covers exactly x.length
	 * bytes, which is the reverse of getAsciiStream.
	 */
	public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
		if (x == null) {
			resultSet.updateAsciiStream(columnIndex, null, 0);
		} else {
			resultSet.updateAsciiStream(columnIndex, new ByteArrayInputStream(x), x.length);
		}
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException,
			SQLException {
		resultSet.updateBigDecimal(columnIndex, x);
	}

	/**
	 * Same rule as updateAsciiStream: a null array gives a null stream and length 0, otherwise the
	 * length is the byte count.
	 */
	public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
		if (x == null) {
			resultSet.updateBinaryStream(columnIndex, null, 0);
		} else {
			resultSet.updateBinaryStream(columnIndex, new ByteArrayInputStream(x), x.length);
		}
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

	/**
	 * For characters the length given is the char count, x.length, and a null array gives a null
	 * reader with length 0.
	 */
	public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException,
			SQLException {
		if (x == null) {
			resultSet.updateCharacterStream(columnIndex, null, 0);
		} else {
			resultSet.updateCharacterStream(columnIndex, new CharArrayReader(x), x.length);
		}
	}

	public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException {
		resultSet.updateDate(columnIndex, x);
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

	public void updateObject(int columnIndex, Object x, int scale) throws RemoteException,
			SQLException {
		resultSet.updateObject(columnIndex, x, scale);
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
