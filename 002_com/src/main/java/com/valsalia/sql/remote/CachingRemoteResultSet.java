/*
 * Answers JDBC ResultSet calls for a remote result held by a RemoteResultSetStub, keeping fetched
 * rows in cachedRows and reading columns from that array once it has been set. next, previous and
 * relative go through moveCursor, which calls the stub only when the cursor steps outside the
 * cached block. absolute, first, last, beforeFirst and afterLast go through seekAbsolute, which
 * leaves a cache of one row or none. rowIndex is the client-side row number that getRow reports
 * and that syncCurrentRow uses to put the stub's cursor back before updates, row-state checks and
 * insert-row moves. Until cachedRows is first set, every getter asks the stub directly, and
 * column, cursor and update methods turn a RemoteException into an SQLException through
 * ErrorFactory.
 */
package com.valsalia.sql.remote;

import com.valsalia.collect.ErrorFactory;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * A ResultSet over a RemoteResultSetStub that keeps a block of rows locally. Reads use the block;
 * updates and position checks first move the remote cursor back to the current row.
 */
public class CachingRemoteResultSet implements ResultSet, Serializable {

	/**
	 * Rows requested per forward fetch in moveCursor. The constructor takes it from the stub, uses
	 * 10 when that is zero or negative, and uses 1 for a CONCUR_UPDATABLE set, so forward fetches
	 * then ask for a single row.
	 */
	private transient int fetchSize;

	/**
	 * Current block of rows, each an array of column values indexed from 0. It is null until the
	 * first cursor move or seek, and that null is what sends getters straight to the stub. An
	 * empty array marks a position with no row, such as before the first row or after a failed
	 * seek.
	 */
	private transient Object[][] cachedRows = null;

	/**
	 * Zero-based client-side number of the current row, -1 before the first row. moveCursor adds
	 * each relative step to it, seekAbsolute sets it, and getRow returns it plus one.
	 */
	private transient int rowIndex = -1;

	/**
	 * Index into cachedRows of the current row. Inside moveCursor it can briefly fall outside 0 to
	 * length-1, which triggers a fetch and a reset to 0.
	 */
	private transient int cacheOffset = 0;

	/**
	 * Last value read through getCachedValue, compared with null by wasNull. It is the only field
	 * not marked transient, so default serialization writes only this field.
	 */
	private Object lastValue = null;

	/**
	 * Owning statement, set only by the two-argument constructor. When it stays null, getStatement
	 * returns null and getHoldability falls back to HOLD_CURSORS_OVER_COMMIT.
	 */
	private transient RemoteStatement2 statement = null;

	/**
	 * Stub that receives every uncached call; getRows fills a block and getCurrentRow reloads the
	 * single row a seek lands on.
	 */
	private transient RemoteResultSetStub remoteResultSet = null;

	/**
	 * Set by close and read by isClosed; no other method checks it.
	 */
	private transient boolean closed;


	// reads a column of the current cached row and remembers it for wasNull()
	private Object getCachedValue(int columnIndex) throws SQLException {
		try {
			// Column indexes are 1-based, so column 1 reads slot 0 of the row at cacheOffset.
			lastValue = cachedRows[cacheOffset][columnIndex - 1];
		} catch (NullPointerException ex) {
			// Reached when the cache is null or the row slot at cacheOffset is itself null.
			throw ErrorFactory.createError("Please move the cursor to a data row first!",139264);
		}catch (ArrayIndexOutOfBoundsException ex) {
			// An index error means either the row or the column is out of range, and checking
			// cacheOffset tells them apart. With 3 columns and a valid row, columnIndex 4 reads
			// slot 3 and columnIndex 0 reads slot -1, and both report an invalid column index.
			// With an empty cache, as after beforeFirst, slot 0 does not exist and the cursor
			// message is used instead.
			if (cacheOffset < 0 || cacheOffset >= cachedRows.length)
				throw ErrorFactory.createError("Please move the cursor to a data row first!",139264);
			throw ErrorFactory.createError("Invalid column index: " + columnIndex,217346);
		}
		return lastValue;
	}

	// moves within the cache and fetches a new block of rows from the remote side when leaving it
	private synchronized boolean moveCursor(int relative) throws SQLException {
		// The step is applied to cacheOffset first, so a move that stays inside the block needs no
		// remote call. On the first next, cachedRows is null, cacheOffset becomes 1, getRows(1,
		// fetchSize) is sent, cacheOffset is reset to 0, and rowIndex goes from -1 to 0, so getRow
		// returns 1.
		cacheOffset += relative;

		// A null cache counts as having left the block, so the very first move always fetches.
		if (cachedRows == null || cacheOffset < 0
				|| cacheOffset >= cachedRows.length) {
			try {
				int startRow = 0;
				// The remote offset is measured from an edge of the cache. Going forward with 10
				// cached rows, cacheOffset moves from 9 to 10, startRow is 9, and getRows is asked
				// for offset 1. Going backward with 10 rows and cacheOffset -1, startRow is 9 and
				// the offset sent is -10. A block shorter than fetchSize ended at the end of the data,
				// where the remote cursor stands after its last row, so going backward startRow is
				// one more. With no cache or a single cached row, startRow stays 0 and cacheOffset is
				// sent as it is.
				if (cachedRows != null && cachedRows.length > 1) {
					if (cacheOffset >= 0) {
						startRow = cachedRows.length - 1;
					} else {
						startRow = cachedRows.length < fetchSize ? cachedRows.length : cachedRows.length - 1;
					}
				}
				// A forward move asks for a full block of fetchSize rows, a backward move for just
				// one. From a one-row cache, next sends offset 1 and gets a full block back, while
				// previous sends offset -1 with a count of 1.
				cachedRows = remoteResultSet.getRows(cacheOffset - startRow,
						(cacheOffset >= 0) ? fetchSize : 1);
				// The code treats the first fetched row as the new current row, so the offset is 0
				// whatever offset and count were sent.
				cacheOffset = 0;
			} catch (RemoteException ex) {
				throw ErrorFactory.wrap(ex,655616);
			}
		}
		// rowIndex moves by the same step whether the move stayed in the block, fetched rows, or
		// fetched an empty block.
		rowIndex += relative;
		// A step that stays inside the block always lands on a row and returns true, so only a
		// fetched empty block gives false.
		return cachedRows.length > 0;
	}

	// positions the remote cursor and caches only that single row; row 0 means before the first row
	private synchronized boolean seekAbsolute(int destinatedRow)
			throws SQLException {
		try {
			boolean result = false;
			// Row 0 is sent to the stub as beforeFirst rather than as absolute. result stays
			// false, so the cache below becomes empty and rowIndex is -1.
			if (destinatedRow == 0) {
				remoteResultSet.beforeFirst();
				rowIndex = -1;
			} else {
				// On success the requested number sets rowIndex directly, so first, which passes
				// 1, leaves rowIndex at 0.
				if (result = remoteResultSet.absolute(destinatedRow)) {
					rowIndex = destinatedRow - 1;
				} else {
					// On failure rowIndex follows the stub's own getRow, which costs one more
					// remote call.
					rowIndex = getRemoteRow() - 1;
				}
			}
			// After any seek the cache holds at most the one current row, so the next call to next
			// leaves the block at once and fetches a fresh one.
			cacheOffset = 0;
			if (result) {
				// A one-slot array is reused across seeks, and only its row is replaced with the
				// stub's current row.
				if (cachedRows == null || cachedRows.length != 1) {
					cachedRows = new Object[1][];
				}
				cachedRows[0] = remoteResultSet.getCurrentRow();
			} else {
				// An empty array rather than null keeps getters on the cached path, where
				// getCachedValue reports that no data row is selected.
				cachedRows = new Object[0][];
			}
			return result;
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	// brings the remote cursor to the current row unless only that row is cached
	private void syncCurrentRow() throws SQLException {
		// A cache of zero or one row is left alone, because it came from a seek or a one-row fetch
		// and the stub's cursor is taken to stand on it. With a multi-row block the stub's cursor
		// need not be on the current row, so it is reseeked. A null cache gives getRow 0, which
		// makes the seek a beforeFirst.
		if (cachedRows == null || cachedRows.length > 1)
			seekAbsolute(getRow());
	}

	private int getRemoteRow() throws SQLException {
		try {
			// Position of the stub's cursor, used when absolute fails so that rowIndex follows
			// wherever the stub stopped.
			return remoteResultSet.getRow();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	/** internal use only */
	CachingRemoteResultSet(RemoteStatement2 statement,
			RemoteResultSetStub remoteResultSet) throws SQLException {
		// The one-argument constructor already talks to the stub; the statement is recorded only
		// after it returns.
		this(remoteResultSet);
		this.statement = statement;
	}

	/** internal use only */
	CachingRemoteResultSet(RemoteResultSetStub remoteResultSet)
			throws SQLException {
		this.remoteResultSet = remoteResultSet;
		// getFetchSize and getConcurrency are remote calls, so the stub must be assigned before
		// either runs.
		fetchSize = this.getFetchSize();
		// A zero or negative answer from the stub falls back to blocks of 10 rows.
		if (fetchSize <= 0)
			fetchSize = 10;
		// An updatable set fetches one row at a time, so syncCurrentRow seldom finds a multi-row
		// block it must seek away from.
		if (this.getConcurrency() == ResultSet.CONCUR_UPDATABLE)
			fetchSize = 1;
	}

	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		return getBigDecimal(findColumn(columnName), scale);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		try {
			// Most getters follow this shape: the stub answers directly until the cache is set,
			// and afterwards the cached value is used. A non-null value of another Java type is
			// sent back to the stub's getObject(value, sqlType) for conversion.
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				BigDecimal value = (obj != null && !(obj instanceof BigDecimal)) ? (BigDecimal) remoteResultSet
						.getObject(obj, Types.NUMERIC)
						: (BigDecimal) obj;
				// Rounding to the requested scale is done locally with HALF_EVEN, so 2.345 at
				// scale 2 becomes 2.34 and 2.355 becomes 2.36. A null column stays null.
				return value == null ? null : value.setScale(scale, RoundingMode.HALF_EVEN);
			} else {
				// Without a cache the scale is passed on to the stub.
				return remoteResultSet.getBigDecimal(columnIndex, scale);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	/**
	 * Please use getAsciiStream()/getBinaryStream() instead
	 * @deprecated
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		// Returns the same bytes as getAsciiStream, with no character decoding done here.
		return this.getAsciiStream(columnIndex);
	}

	/** Please use getAsciiStream()/getBinaryStream() instead */
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			// Every call makes a remote call and builds a new wrapper, and nothing is kept between
			// calls.
			return new RemoteResultSetMetaData2(remoteResultSet.getMetaData());
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public int findColumn(String columnName) throws SQLException {
		try {
			// Always remote, so every name-based getter or updater costs one round trip before its
			// own work, even when the value itself comes from the cache.
			return remoteResultSet.findColumn(columnName);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Values that are not byte arrays are converted by the stub as BINARY and wrapped
				// in an in-memory stream. A null column gives null, not an empty stream.
				byte[] bytes = (obj != null && !(obj instanceof byte[])) ? (byte[]) remoteResultSet
						.getObject(obj, Types.BINARY)
						: (byte[]) obj;
				return obj == null ? null : (InputStream)new ByteArrayInputStream(bytes);
			} else {
				// The stub returns the whole column as a byte array, and the stream is built
				// locally over it.
				byte[] data = remoteResultSet.getAsciiStream(columnIndex);
				if(data==null)return null;
				return new ByteArrayInputStream(data);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(findColumn(columnName));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				return (obj != null && !(obj instanceof BigDecimal)) ? (BigDecimal) remoteResultSet
						.getObject(obj, Types.NUMERIC)
						: (BigDecimal) obj;
			} else {
				return remoteResultSet.getBigDecimal(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Same conversion and null handling as getAsciiStream.
				byte[] bytes = (obj != null && !(obj instanceof byte[])) ? (byte[]) remoteResultSet
						.getObject(obj, Types.BINARY)
						: (byte[]) obj;
				return obj == null ? null : (InputStream)new ByteArrayInputStream(bytes);
			} else {
				byte[] data = remoteResultSet.getBinaryStream(columnIndex);
				if(data==null)return null;
				return new ByteArrayInputStream(data);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// SQL NULL maps to false. A Boolean is returned as it is, and anything else is
				// converted by the stub as BIT.
				return obj == null ? false
						: (obj instanceof Boolean) ? (Boolean) obj
								: (Boolean) remoteResultSet.getObject(obj,
										Types.BIT);
			} else {
				return remoteResultSet.getBoolean(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));
	}

	public byte getByte(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Null gives 0. Numbers are narrowed by Number.byteValue, so an Integer 300 reads
				// as 44 rather than raising an error.
				return obj == null ? (byte) 0
						: (obj instanceof Number) ? ((Number) obj).byteValue()
								: ((Number) remoteResultSet.getObject(obj,
										Types.TINYINT)).byteValue();
			} else {
				return remoteResultSet.getByte(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Byte arrays are returned as cached; other types are converted by the stub as
				// BINARY.
				return (obj != null && !(obj instanceof byte[])) ? (byte[]) remoteResultSet
						.getObject(obj, Types.BINARY)
						: (byte[]) obj;
			} else {
				return remoteResultSet.getBytes(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	public Date getDate(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// A cached Date is returned as it is; other types are converted by the stub as
				// DATE.
				return (obj != null && !(obj instanceof Date)) ? (Date) remoteResultSet
						.getObject(obj, Types.DATE)
						: (Date) obj;
			} else {
				return remoteResultSet.getDate(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}

	public double getDouble(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Null maps to 0.0, and only values that are not a Number are converted by the
				// stub as DOUBLE.
				return obj == null ? 0.0
						: (obj instanceof Number) ? ((Number) obj)
								.doubleValue() : ((Number) remoteResultSet
								.getObject(obj, Types.DOUBLE)).doubleValue();
			} else {
				return remoteResultSet.getDouble(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	public float getFloat(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Number.floatValue can lose precision, so a cached Double 0.1 reads as the
				// nearest float.
				return obj == null ? 0.0f
						: (obj instanceof Number) ? ((Number) obj)
								.floatValue() : ((Number) remoteResultSet
								.getObject(obj, Types.REAL)).floatValue();
			} else {
				return remoteResultSet.getFloat(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	public int getInt(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Number.intValue truncates, so a cached Double 3.9 reads as 3 and a Long above
				// Integer.MAX_VALUE wraps around.
				return obj == null ? 0 : (obj instanceof Number) ? ((Number) obj)
						.intValue()
						: ((Number) remoteResultSet.getObject(obj,
								Types.INTEGER)).intValue();
			} else {
				return remoteResultSet.getInt(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	public long getLong(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Null maps to 0L; a cached Double 2.7 reads as 2 through longValue.
				return obj == null ? 0L : (obj instanceof Number) ? ((Number) obj)
						.longValue()
						: ((Number) remoteResultSet.getObject(obj,
								Types.BIGINT)).longValue();
			} else {
				return remoteResultSet.getLong(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	public Object getObject(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				// Returns the cached value exactly as stored, with no type conversion.
				return getCachedValue(columnIndex);
			} else {
				return remoteResultSet.getObject(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));
	}

	public short getShort(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Null maps to 0; shortValue narrowing makes an Integer 70000 read as 4464.
				return obj == null ? (short) 0
						: (obj instanceof Number) ? ((Number) obj)
								.shortValue() : ((Number) remoteResultSet
								.getObject(obj, Types.SMALLINT)).shortValue();
			} else {
				return remoteResultSet.getShort(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	public String getString(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Values that are not strings, numbers included, are converted by the stub as
				// VARCHAR. Null stays null.
				return (obj != null && !(obj instanceof String)) ? (String) remoteResultSet
						.getObject(obj, Types.VARCHAR)
						: (String) obj;
			} else {
				return remoteResultSet.getString(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public String getString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}

	public Time getTime(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				return (obj != null && !(obj instanceof Time)) ? (Time) remoteResultSet
						.getObject(obj, Types.TIME)
						: (Time) obj;
			} else {
				return remoteResultSet.getTime(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// A cached Timestamp is returned as it is; other types are converted by the stub
				// as TIMESTAMP.
				return (obj != null && !(obj instanceof Timestamp)) ? (Timestamp) remoteResultSet
						.getObject(obj, Types.TIMESTAMP)
						: (Timestamp) obj;
			} else {
				return remoteResultSet.getTimestamp(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	public void close() throws SQLException {
		// The flag is set before the remote call, so isClosed reports true even when the stub's
		// close throws.
		closed = true;
		try {
			remoteResultSet.close();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public boolean wasNull() throws SQLException {
		// Only getCachedValue sets lastValue, so this answers for the latest read from the cache.
		// A read made while cachedRows is null leaves it unchanged.
		return lastValue == null;
	}

	public String getCursorName() throws SQLException {
		try {
			return remoteResultSet.getCursorName();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return remoteResultSet.getWarnings();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			remoteResultSet.clearWarnings();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public synchronized boolean next() throws SQLException {
		// Steps one row forward, fetching a new block only when the current one is used up.
		return this.moveCursor(1);
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return getDate(findColumn(columnName), cal);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				return (obj != null && !(obj instanceof Date)) ? (Date) remoteResultSet
						.getObject(obj, Types.DATE)
						: (Date) obj;
			} else {
				return remoteResultSet.getDate(columnIndex, cal);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return getTime(findColumn(columnName), cal);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				return (obj != null && !(obj instanceof Time)) ? (Time) remoteResultSet
						.getObject(obj, Types.TIME)
						: (Time) obj;
			} else {
				return remoteResultSet.getTime(columnIndex, cal);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				return (obj != null && !(obj instanceof Timestamp)) ? (Timestamp) remoteResultSet
						.getObject(obj, Types.TIMESTAMP)
						: (Timestamp) obj;
			} else {
				return remoteResultSet.getTimestamp(columnIndex, cal);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return getTimestamp(findColumn(columnName), cal);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);

				// Character data is held as char arrays. Other values are converted by the stub as
				// LONGVARCHAR and then read through a CharArrayReader.
				char[] chars = (obj != null && !(obj instanceof char[])) ? (char[]) remoteResultSet
						.getObject(obj, Types.LONGVARCHAR)
						: (char[]) obj;
				return obj == null ? null : (Reader)new CharArrayReader(chars);
			} else {
				char[] data = remoteResultSet.getCharacterStream(columnIndex);
				if(data==null)return null;
				return new CharArrayReader(data);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	public Array getArray(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// No conversion is tried for arrays, and a cached value of any other type raises
				// an error naming its class.
				if (obj != null && !(obj instanceof Array)) {
					throw ErrorFactory.createError("Failed to get a java.sql.Array object from " + obj.getClass().getName() +  ": " + obj,139264);
				}
				return (Array) obj;
			} else {
				return remoteResultSet.getArray(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Array getArray(String columnName) throws SQLException {
		return getArray(findColumn(columnName));
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Blob values pass through, and other types are converted by the stub as BLOB.
				return (obj != null && !(obj instanceof Blob)) ? (Blob) remoteResultSet.getObject(obj, Types.BLOB) : (Blob) obj;
			} else {
				return remoteResultSet.getBlob(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Blob getBlob(String columnName) throws SQLException {
		return getBlob(findColumn(columnName));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// Clob values pass through, and other types are converted by the stub as CLOB.
				return (obj != null && !(obj instanceof Clob)) ? (Clob) remoteResultSet.getObject(obj, Types.CLOB) : (Clob) obj;
			} else
				return remoteResultSet.getClob(columnIndex);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Clob getClob(String columnName) throws SQLException {
		return getClob(findColumn(columnName));
	}

	public Ref getRef(int columnIndex) throws SQLException {
		try {
			if (this.cachedRows != null) {
				Object obj = getCachedValue(columnIndex);
				// As in getArray, a value that is not a Ref is reported with its class name
				// instead of being converted.
				if (obj != null && !(obj instanceof Ref)) {
					throw ErrorFactory.createError("Failed to get a java.sql.Ref value  from " + obj.getClass().getName() + ": " + obj,139264);
				}
				return (Ref) obj;
			} else {
				return remoteResultSet.getRef(columnIndex);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Ref getRef(String columnName) throws SQLException {
		return getRef(findColumn(columnName));
	}

	public Object getObject(int columnIndex, Map map) throws SQLException {
		try {
			if (this.cachedRows != null) {
				return getCachedValue(columnIndex);
			} else {
				return remoteResultSet.getObject(columnIndex, map);
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public Object getObject(String columnName, Map map) throws SQLException {
		return getObject(findColumn(columnName), map);
	}

	public void setFetchDirection(int fetchDirection) throws SQLException {
		try {
			remoteResultSet.setFetchDirection(fetchDirection);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return remoteResultSet.getFetchDirection();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void setFetchSize(int fetchSize) throws SQLException {
		try {
			// The stub always receives the new size, even zero or negative. The local block size
			// changes only for a positive value and takes effect at the next block fetch.
			remoteResultSet.setFetchSize(fetchSize);
			if (fetchSize > 0) {
				this.fetchSize = fetchSize;
				// Updatable sets keep fetching one row whatever size was asked for, and the check
				// costs one more remote call.
				if (this.getConcurrency() == ResultSet.CONCUR_UPDATABLE)
					this.fetchSize = 1;
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return remoteResultSet.getFetchSize();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	// inserts first, then goes back to the current row
	public void insertRow() throws SQLException {
		try {
			remoteResultSet.insertRow();
			this.syncCurrentRow();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	// implements this by going back to the current row before doing delete
	public void deleteRow() throws SQLException {
		try {
			// The stub must stand on the current row before the delete acts on it.
			this.syncCurrentRow();
			remoteResultSet.deleteRow();
			// Reseeks by row number afterwards, so the cache holds whatever row the stub's
			// absolute lands on for this number, or is empty when it finds none.
			this.seekAbsolute(this.getRow());
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	// implements this by going back to the current row before doing refresh
	public void refreshRow() throws SQLException {
		try {
			this.syncCurrentRow();
			remoteResultSet.refreshRow();
			// The reseek reloads the one-row cache, so later cached reads return the refreshed
			// values.
			this.seekAbsolute(this.getRow());
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	// implements this by going back to the current row before doing update
	public void updateRow() throws SQLException {
		try {
			this.syncCurrentRow();
			remoteResultSet.updateRow();
			// Reloads the row after the update, so later cached reads come from the stub instead
			// of the values cached before.
			this.seekAbsolute(this.getRow());
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void cancelRowUpdates() throws SQLException {
		try {
			// Pending column changes are dropped on the stub first, and only then is the cursor
			// realigned.
			remoteResultSet.cancelRowUpdates();// discard changes to all
												// columns
			this.syncCurrentRow();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	// implements this by going back to the current row before moving to the
	// insert row.
	public void moveToInsertRow() throws SQLException {
		try {
			// The stub is aligned with the current row before it leaves that row for the insert
			// row.
			this.syncCurrentRow();
			remoteResultSet.moveToInsertRow();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	// implements this by going back to the current row
	public void moveToCurrentRow() throws SQLException {
		// Repositions the remote cursor on the current row and reloads it into a one-row cache.
		this.seekAbsolute(this.getRow());
	}

	public Statement getStatement() throws SQLException {
		// Null when the object was built with the one-argument constructor.
		return this.statement;
	}

	/** Are you before the first row? */
	public boolean isBeforeFirst() throws SQLException {
		try {
			// The answer comes from the stub's cursor, not from rowIndex. The sync can replace a
			// multi-row block with a one-row cache, so the next call to next fetches a fresh
			// block.
			this.syncCurrentRow();
			return remoteResultSet.isBeforeFirst();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	/** Are you after the last row? */
	public boolean isAfterLast() throws SQLException {
		try {
			this.syncCurrentRow();
			return remoteResultSet.isAfterLast();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	/** Are you the first row? */
	public boolean isFirst() throws SQLException {
		try {
			this.syncCurrentRow();
			return remoteResultSet.isFirst();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	/** Are you the last row? */
	public boolean isLast() throws SQLException {
		try {
			this.syncCurrentRow();
			// Same sync as isBeforeFirst, so calling this on every row of a loop makes each next
			// fetch from the stub.
			return remoteResultSet.isLast();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void beforeFirst() throws SQLException {
		// Row 0 is the before-first position in seekAbsolute, after which the cache is empty and
		// getRow returns 0.
		this.seekAbsolute(0);
	}

	public void afterLast() throws SQLException {
		// Asks the stub for row Integer.MAX_VALUE. If it reports no row there, rowIndex comes from
		// the stub's getRow and the cache is empty.
		this.seekAbsolute(Integer.MAX_VALUE);
	}

	public boolean first() throws SQLException {
		// On success rowIndex is 0 and the first row is cached alone.
		return this.seekAbsolute(1);
	}

	public int getRow() throws SQLException {
		// Computed locally from rowIndex with no remote call, and 0 before the first row.
		return rowIndex + 1;
	}

	public boolean last() throws SQLException {
		// Passes -1, which asks the stub for the last row by counting from the end, as JDBC
		// absolute does.
		return this.seekAbsolute(-1);
	}

	public boolean absolute(int row) throws SQLException {
		return this.seekAbsolute(row);
	}

	public boolean previous() throws SQLException {
		// Moves back within the block for free. Once the cursor leaves a block each backward step
		// fetches one row, so a long backward scan calls the stub once per row.
		return this.moveCursor(-1);
	}

	public boolean relative(int rows) throws SQLException {
		// Any step size goes through moveCursor. A step of 0 makes no remote call when the current
		// position is inside a non-empty cache.
		return this.moveCursor(rows);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		// The cursor is synced before the stream is read, so the seek happens even if reading
		// later fails.
		this.syncCurrentRow();
		// The buffer holds exactly length bytes and is read into until full or end of stream. A negative
		// length throws NegativeArraySizeException after the seek but before the stream is
		// touched.
		byte[] data = new byte[length];
		try {
			int read = 0, n;
			while (read < length && (n = x.read(data, read, length - read)) > 0)
				read += n;
		} catch (java.io.IOException ex) {
			// Read failures are wrapped with a different error code from remote failures.
			throw ErrorFactory.wrap(ex,139264);
		}

		try {
			// The whole buffer goes to the stub in one call.
			remoteResultSet.updateAsciiStream(columnIndex, data);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		// Each updater realigns the stub and then forwards the value. The local cache is not
		// changed, so cached getters show the old values until updateRow or refreshRow reloads the
		// row.
		this.syncCurrentRow();
		try {
			remoteResultSet.updateBigDecimal(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		updateBigDecimal(findColumn(columnName), x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		this.syncCurrentRow();
		// The same reads into a length-sized buffer as updateAsciiStream.
		byte[] data = new byte[length];
		try {
			int read = 0, n;
			while (read < length && (n = x.read(data, read, length - read)) > 0)
				read += n;
		} catch (java.io.IOException ex) {
			throw ErrorFactory.wrap(ex,139264);
		}

		try {
			remoteResultSet.updateBinaryStream(columnIndex, data);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateBoolean(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		updateBoolean(findColumn(columnName), x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateByte(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		updateByte(findColumn(columnName), x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateBytes(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		updateBytes(findColumn(columnName), x);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		this.syncCurrentRow();
		try {
			// Same fixed-size read as updateAsciiStream, into a char buffer.
			char[] data = new char[length];
			try {
				int read = 0, n;
				while (read < length && (n = x.read(data, read, length - read)) > 0)
					read += n;
			} catch (java.io.IOException ex) {
				// The IOException is wrapped inside the outer try, which catches only
				// RemoteException.
				throw ErrorFactory.wrap(ex,139264);
			}
			remoteResultSet.updateCharacterStream(columnIndex, data);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateCharacterStream(String columnName, Reader x, int length)
			throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateDate(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		updateDate(findColumn(columnName), x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateDouble(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		updateDouble(findColumn(columnName), x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateFloat(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		updateFloat(findColumn(columnName), x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateInt(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateInt(String columnName, int x) throws SQLException {
		updateInt(findColumn(columnName), x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateLong(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateLong(String columnName, long x) throws SQLException {
		updateLong(findColumn(columnName), x);
	}

	public void updateNull(int columnIndex) throws SQLException {
		this.syncCurrentRow();
		try {
			// Marks the column as SQL NULL on the stub; the cached row keeps its old value.
			remoteResultSet.updateNull(columnIndex);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateNull(String columnName) throws SQLException {
		updateNull(findColumn(columnName));
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateObject(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		this.syncCurrentRow();
		try {
			// The scale is passed on to the stub together with the value.
			remoteResultSet.updateObject(columnIndex, x, scale);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(findColumn(columnName), x);
	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		updateObject(findColumn(columnName), x, scale);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateShort(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateShort(String columnName, short x) throws SQLException {
		updateShort(findColumn(columnName), x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateString(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateString(String columnName, String x) throws SQLException {
		updateString(findColumn(columnName), x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateTime(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		updateTime(findColumn(columnName), x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateTimestamp(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		updateTimestamp(findColumn(columnName), x);
	}

	public int getConcurrency() throws SQLException {
		try {
			// Remote on every call. The constructor and setFetchSize use it to force one-row
			// fetches for updatable sets.
			return remoteResultSet.getConcurrency();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public int getType() throws SQLException {
		try {
			return remoteResultSet.getType();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public boolean rowUpdated() throws SQLException {
		try {
			this.syncCurrentRow();
			return remoteResultSet.rowUpdated();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public boolean rowInserted() throws SQLException {
		try {
			this.syncCurrentRow();
			return remoteResultSet.rowInserted();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public boolean rowDeleted() throws SQLException {
		try {
			this.syncCurrentRow();
			return remoteResultSet.rowDeleted();
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	private void readState(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			// Hands the stream to the stub, and a RemoteException becomes an IOException that
			// carries only its text.
			remoteResultSet.readObject(in);
		} catch (RemoteException ex) {
			throw new IOException(ex.toString());
		}
	}

	private void writeState(ObjectOutputStream out) throws IOException {
		try {
			// Same delegation and error mapping as readState, for writing.
			remoteResultSet.writeObject(out);
		} catch (RemoteException ex) {
			throw new IOException(ex.toString());
		}
	}

	public URL getURL(int columnIndex) throws SQLException {
		try {
			// Until the cache is set, the stub resolves the URL itself.
			if (this.cachedRows == null) {
				return remoteResultSet.getURL(columnIndex);
			}
			Object obj = getCachedValue(columnIndex);
			if (obj == null || obj instanceof URL) {
				return (URL) obj;
			}
			try {
				// Other values are converted by the stub as VARCHAR and parsed. Text that does not
				// parse becomes a conversion error naming the original value.
				return new URL((String) remoteResultSet
						.getObject(obj, Types.VARCHAR));
			} catch (MalformedURLException ex) {
				throw ErrorFactory.conversionError(obj, "a java.net.URL object");
			}
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public URL getURL(String columnName) throws SQLException {
		return getURL(findColumn(columnName));
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateRef(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		updateRef(findColumn(columnName), x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateBlob(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		updateBlob(findColumn(columnName), x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateClob(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		updateClob(findColumn(columnName), x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		this.syncCurrentRow();
		try {
			remoteResultSet.updateArray(columnIndex, x);
		} catch (RemoteException ex) {
			throw ErrorFactory.wrap(ex,655616);
		}
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		updateArray(findColumn(columnName), x);
	}

    // JDBC 4 members

    public <T> T getObject(String columnLabel, Class<T> type) throws java.sql.SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws java.sql.SQLException {
        // Reads through the untyped getObject, so cached values come back raw and
        // JdbcValues.convert does any mapping to the requested class.
        return com.valsalia.sql.common.JdbcValues.convert(getObject(columnIndex), type);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        // The long-length form reads the stream into text with JdbcValues.readAscii and sends it
        // through updateString. The int-length form instead sends the raw bytes through the stub's
        // updateAsciiStream.
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readAscii(x, length));
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
        // -1 is passed where no length is given.
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readAscii(x, -1));
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        // Binary streams are read into a byte array and sent through updateBytes, which syncs the
        // cursor first.
        updateBytes(columnIndex, com.valsalia.sql.common.JdbcValues.readBytes(x, length));
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
        updateBytes(columnIndex, com.valsalia.sql.common.JdbcValues.readBytes(x, -1));
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
        // Character streams are read into a String with JdbcValues.readText and stored through
        // updateString.
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readText(x, length));
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        updateCharacterStream(findColumn(columnLabel), reader);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readText(x, -1));
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        updateBlob(findColumn(columnLabel), inputStream, length);
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws java.sql.SQLException {
        updateBlob(findColumn(columnLabel), inputStream);
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws java.sql.SQLException {
        // A Blob stream is stored as plain bytes through updateBytes, and no Blob object is built.
        updateBytes(columnIndex, com.valsalia.sql.common.JdbcValues.readBytes(inputStream, -1));
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        updateBytes(columnIndex, com.valsalia.sql.common.JdbcValues.readBytes(inputStream, length));
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        // Clob readers are stored as text through updateString; no Clob object is created.
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readText(reader, length));
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readText(reader, -1));
    }

    public void updateClob(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        updateClob(findColumn(columnLabel), reader);
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateClob(findColumn(columnLabel), reader, length);
    }

    public java.sql.RowId getRowId(String columnLabel) throws java.sql.SQLException {
        // findColumn runs first, so an unknown label fails there before the not-supported error is
        // raised.
        return getRowId(findColumn(columnLabel));
    }

    public java.sql.RowId getRowId(int columnIndex) throws java.sql.SQLException {
        // Always throws; no row id is read from the cache or from the stub.
        throw new java.sql.SQLFeatureNotSupportedException("getRowId is not supported by this driver.");
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateRowId is not supported by this driver.");
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws java.sql.SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    public int getHoldability() throws java.sql.SQLException {
        // Taken from the statement when one was given, and otherwise HOLD_CURSORS_OVER_COMMIT.
        return statement != null ? statement.getResultSetHoldability() : HOLD_CURSORS_OVER_COMMIT;
    }

    public boolean isClosed() throws java.sql.SQLException {
        // A local flag only; the stub is not asked.
        return closed;
    }

    public void updateNString(String columnLabel, String nString) throws java.sql.SQLException {
        updateNString(findColumn(columnLabel), nString);
    }

    public void updateNString(int columnIndex, String nString) throws java.sql.SQLException {
        // National strings are sent as ordinary strings.
        updateString(columnIndex, nString);
    }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        updateNClob(findColumn(columnLabel), reader);
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readText(reader, -1));
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws java.sql.SQLException {
        // The NClob is passed on as a plain Clob to updateClob.
        updateClob(columnIndex, (java.sql.Clob) nClob);
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateNClob(findColumn(columnLabel), reader, length);
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws java.sql.SQLException {
        updateNClob(findColumn(columnLabel), nClob);
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readText(reader, length));
    }

    public java.sql.NClob getNClob(int columnIndex) throws java.sql.SQLException {
        // Always throws, even though getClob can read the same column.
        throw new java.sql.SQLFeatureNotSupportedException("getNClob is not supported by this driver.");
    }

    public java.sql.NClob getNClob(String columnLabel) throws java.sql.SQLException {
        return getNClob(findColumn(columnLabel));
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws java.sql.SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML is not supported by this driver.");
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        updateSQLXML(findColumn(columnLabel), xmlObject);
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateSQLXML is not supported by this driver.");
    }

    public String getNString(String columnLabel) throws java.sql.SQLException {
        return getNString(findColumn(columnLabel));
    }

    public String getNString(int columnIndex) throws java.sql.SQLException {
        // Reads the same value as getString, with no separate national-character handling.
        return getString(columnIndex);
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws java.sql.SQLException {
        return getCharacterStream(columnIndex);
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws java.sql.SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readText(x, -1));
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
        updateString(columnIndex, com.valsalia.sql.common.JdbcValues.readText(x, length));
    }

    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        // Only this object itself can be unwrapped. Any interface it does not implement raises
        // SQLFeatureNotSupportedException.
        if (iface.isInstance(this)) return iface.cast(this);
        throw new java.sql.SQLFeatureNotSupportedException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        // Uses the same test as unwrap, so it is true exactly when unwrap would succeed.
        return iface.isInstance(this);
    }
}
