/*
 * Implements the JDBC ResultSet interface on the client by forwarding work to a
 * RemoteStatementHandle and turning each RemoteException into an SQLException. Navigation fills a
 * local row cache. Relative moves pull blocks of up to fetchSize rows through fetchRows, and
 * absolute moves load at most one row through fetchRow. Typed getters read columns from that cache
 * and ask the handle's callFunction to convert values whose Java type does not match; before any
 * navigation the cache is null and getters query the handle per column. Update, delete and
 * row-state calls first re-seek through moveAbsolute when a multi-row block is cached, so the
 * cache holds at most the current row before the handle is called.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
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
 * Cursor state is split across rows, blockOffset and rowIndex, and getRow() reports rowIndex+1, so
 * a fresh instance is at row 0. The handle and statement fields are set only by the constructors;
 * every field except lastValue is transient.
 */
public class RemoteResultSet implements ResultSet, java.io.Serializable {
	/**
	 * Cached block of rows, each an Object[] of column values indexed from 0. Null means no
	 * navigation has happened yet, which sends getters to the handle. An empty array, as
	 * moveAbsolute leaves it, means the cursor is not on a row.
	 */
	private transient Object[][] 	rows          = null;
	private transient int                rowIndex      = -1;  // zero-based row number of the cursor
	private transient int                blockOffset   = 0;   // point to relative index of current rows
	private transient int                fetchSize;           // rows obtain at one time
	/**
	 * Every operation is delegated to this handle, and the constructor already reads from it, so
	 * it must be non-null.
	 */
	private transient RemoteStatementHandle remoteCursor  = null;
	/**
	 * Returned by getStatement and used by getHoldability; it stays null when the one-argument
	 * constructor is used.
	 */
	private transient RemoteStatementStub   statement     = null;
	private          Object              lastValue     = null;// last column value read, checked by wasNull()



	/**
	 * Reads a column from the cached row at blockOffset, turning the 1-based JDBC index into a
	 * 0-based array index, and records the value for wasNull(). Callers check rows for null first.
	 * If the read fails, lastValue keeps its earlier value because the assignment never completes.
	 */
	private Object fetchValue(int columnIndex) throws SQLException {
		try {
			lastValue = rows[blockOffset][columnIndex-1];
			return lastValue;
		} catch (NullPointerException e) {
			// Raised when the slot at blockOffset holds no row array.
			throw SQLState.SQLException("Please move the cursor to a data row first!",139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Tells apart the two ways the indexing can fail. With blockOffset inside the block,
			// the column index was out of range, for example 0, or 4 on a 3-column row. Otherwise
			// the block has no row at that offset, as with the empty array moveAbsolute leaves for
			// position 0.
			if( blockOffset>=0 && blockOffset<rows.length ) {
				throw SQLState.SQLException("Invalid column index: "+columnIndex,217346);
			}
			throw SQLState.SQLException("Please move the cursor to a data row first!",139264);
		}
	}

	/**
	 * Moves the cursor by delta rows. It stays inside the cached block when it can and fetches a
	 * new block from the handle when the new offset falls outside it or no block is cached. It
	 * returns false only when the handle hands back an empty block; a move that stays inside a
	 * block returns true.
	 */
	private synchronized boolean moveRelative(int delta) throws SQLException {
		blockOffset += delta;
		if( rows==null || blockOffset<0 || blockOffset>=rows.length ) {
			try {
				int preBlockSize = 0;
				// Rebases the fetch start on the far edge of the old block. With a 10-row block
				// and next() from offset 9, the offset becomes 10, preBlockSize is 9, and the
				// request is fetchRows(1,10). With previous() from offset 0, the offset becomes
				// -1, preBlockSize is 9, and the request is fetchRows(-10,1). A block of 0 or 1
				// rows, such as one left by moveAbsolute, uses the offset as it stands: next()
				// from it requests fetchRows(1,fetchSize).
				if( rows!=null && rows.length>1 ) {
					if( blockOffset>=0 ) {
						preBlockSize = rows.length-1;
					} else {
						preBlockSize = rows.length-1;
					}
				}
				// Forward moves ask for fetchSize rows starting at the computed position, and
				// backward moves ask for a single row. The first next() on a fresh cursor has
				// blockOffset 1 and preBlockSize 0, so it requests fetchRows(1,10) with the
				// default size.
				rows = remoteCursor.fetchRows(blockOffset-preBlockSize,blockOffset>=0 ? fetchSize : 1);
				// The fetched block starts at the new cursor position, so the offset resets to its
				// first entry.
				blockOffset = 0;
			} catch( RemoteException e ) {
				throw SQLState.SQLException(e.toString(),655616);
			}
		}
		// rowIndex advances by delta whether or not the fetch found rows, so getRow() reports the
		// requested position even past the end: from row 10, a next() that gets an empty block
		// leaves getRow() at 11.
		rowIndex += delta;
		return rows.length>0;
	}

	/**
	 * Puts the cursor on one row number and replaces the cache with that single row, or with an
	 * empty array when there is no row there. Position 0 means before the first row and positive
	 * values count from the start. For negative values and for positions without a row, the row
	 * number comes from getRemoteRow(). Returns whether a row was loaded.
	 */
	private synchronized boolean moveAbsolute(int absIndex) throws SQLException {
		try {
			boolean isNormalRow;
			// Position 0 needs no lookup: the handle is flushed, the cursor goes to row 0 and the
			// cache becomes empty, so beforeFirst() returns with no current row.
			if( absIndex==0 ) {
				isNormalRow = false;
				remoteCursor.flush();
				rowIndex = -1;
			} else {
				// The handle decides whether the requested position holds a row; afterLast()
				// passes Integer.MAX_VALUE here and last() passes -1.
				isNormalRow = remoteCursor.isEnabled(absIndex);
				if( isNormalRow ) {
					// A positive index maps directly, so absolute(5) gives rowIndex 4 and getRow()
					// 5. A negative index takes its row number from getRemoteRow().
					rowIndex = absIndex>0 ? absIndex - 1 : this.getRemoteRow() - 1;
				} else {
					rowIndex = this.getRemoteRow() - 1;
				}
			}
			blockOffset = 0;
			if( isNormalRow ) {
				// A one-slot array already in place is reused and its slot overwritten, so
				// repeated absolute moves do not allocate.
				if( rows==null || rows.length!=1 ) {
					rows = new Object[1][];
				}
				rows[0] = remoteCursor.fetchRow();
			} else {
				// An empty but non-null cache keeps getters on the cached path, where fetchValue
				// reports that the cursor is not on a data row.
				rows = new Object[0][];
			}
			return isNormalRow;
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}

	/** if current rows are not from a moveAbsolute call, seek to current rows again
	**/
	private void reloadCurrentRow() throws SQLException {
		// Example: after next() has loaded a 10-row block and moved to row 3, this calls
		// moveAbsolute(3). Before any navigation getRow() is 0, so this calls moveAbsolute(0),
		// which flushes the handle and leaves an empty cache. Caches of zero or one row are left
		// alone.
		if( rows==null || rows.length>1 ) {
			moveAbsolute(this.getRow());
		}
	}

	/**
	 * Supplies the 1-based row number that moveAbsolute uses for negative positions and for
	 * positions without a row.
	 */
	private int getRemoteRow() throws SQLException {
		try {
			return remoteCursor.getColumnCount();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}

	/**
	 * Sets the statement after the one-argument constructor has set up the handle and fetch size,
	 * so getStatement and getHoldability have a statement to use.
	 */
	RemoteResultSet(RemoteStatementStub statement,RemoteStatementHandle remoteCursor) throws SQLException {
		this(remoteCursor);
		this.statement = statement;
	}

	RemoteResultSet(RemoteStatementHandle remoteCursor) throws SQLException {
		this.remoteCursor = remoteCursor;
		// remoteCursor must already be assigned, because getFetchSize reads from it.
		this.fetchSize    = this.getFetchSize();
		// A non-positive size falls back to 10 rows per block.
		if( fetchSize<=0 ) {
			fetchSize = 10;
		}
		// For updatable concurrency the block size is forced to 1, overriding both the handle's
		// value and the default, so every relative move fetches one row.
		if( this.getConcurrency()==ResultSet.CONCUR_UPDATABLE ) {
			fetchSize = 1;
		}
	}

	/**
	 * The scale reaches the handle only on the uncached path; a cached BigDecimal is returned with
	 * its stored scale.
	 */
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return this.getBigDecimal(this.findColumn(columnName),scale);
	}
	public BigDecimal getBigDecimal(int columnIndex,int scale) throws SQLException {
		try {
			// The typed getters share this pattern. With a cache, a null or already matching value
			// is returned as it is, and anything else is converted by the handle's callFunction
			// with the target SQL type code. Without a cache, the handle reads the column itself.
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof BigDecimal ) {
					return (BigDecimal)value;
				}
				return (BigDecimal)remoteCursor.callFunction(value,Types.NUMERIC);
			}
			return remoteCursor.getBigDecimalScaled(columnIndex,scale);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * Returns the same byte stream as getAsciiStream; this class does no character re-encoding.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return getAsciiStream(columnIndex);
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(this.findColumn(columnName));
	}
	/**
	 * Each call wraps fresh metadata from the handle in a new adapter.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			return new ResultSetMetaDataAdapter(remoteCursor.getResultMetaData());
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * The handle looks up the name on each call. Every by-name accessor and updater in this class
	 * goes through here first, so a failed lookup surfaces before any value is read, any stream is
	 * drained or anything is sent.
	 */
	public int findColumn(String columnName) throws SQLException {
		try {
			return remoteCursor.findColumnIndex(columnName);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * A cached value is served as a ByteArrayInputStream over the stored or converted byte[], and
	 * SQL NULL gives null rather than an empty stream. Without a cache the bytes come from the
	 * handle's getStreamBytes.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				byte[] bytes;
				if( value==null || value instanceof byte[] ) {
					bytes = (byte[])value;
				} else {
					bytes = (byte[])remoteCursor.callFunction(value,Types.BINARY);
				}
				if( value==null ) {
					return null;
				}
				return new ByteArrayInputStream(bytes);
			}
			byte[] bytes = remoteCursor.getStreamBytes(columnIndex);
			if( bytes==null ) {
				return null;
			}
			return new ByteArrayInputStream(bytes);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(this.findColumn(columnName));
	}
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof BigDecimal ) {
					return (BigDecimal)value;
				}
				return (BigDecimal)remoteCursor.callFunction(value,Types.NUMERIC);
			}
			return remoteCursor.getBigDecimalAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(this.findColumn(columnName));
	}
	/**
	 * Follows the same logic as getAsciiStream on the cached path; the uncached path reads through
	 * the handle's getRawBytes instead.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				byte[] bytes;
				if( value==null || value instanceof byte[] ) {
					bytes = (byte[])value;
				} else {
					bytes = (byte[])remoteCursor.callFunction(value,Types.BINARY);
				}
				if( value==null ) {
					return null;
				}
				return new ByteArrayInputStream(bytes);
			}
			byte[] bytes = remoteCursor.getRawBytes(columnIndex);
			if( bytes==null ) {
				return null;
			}
			return new ByteArrayInputStream(bytes);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return this.getBinaryStream(this.findColumn(columnName));
	}
	/**
	 * SQL NULL reads as false. Boolean values are unboxed, and other types are converted with
	 * Types.BIT.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null ) {
					return false;
				}
				if( value instanceof Boolean ) {
					return ((Boolean)value).booleanValue();
				}
				return ((Boolean)remoteCursor.callFunction(value,Types.BIT)).booleanValue();
			}
			return remoteCursor.isNullColumn(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public boolean getBoolean(String columnName) throws SQLException {
		return this.getBoolean(this.findColumn(columnName));
	}
	/**
	 * The numeric getters narrow a cached Number with the standard Number conversions, so a Long
	 * of 300 read with getByte gives 44 (300 - 256). Non-Number values are converted by the handle
	 * first, here with Types.TINYINT.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				// SQL NULL reads as 0; wasNull() tells it apart from a stored zero.
				if( value==null ) {
					return 0;
				}
				if( value instanceof Number ) {
					return ((Number)value).byteValue();
				}
				return ((Number)remoteCursor.callFunction(value,Types.TINYINT)).byteValue();
			}
			return remoteCursor.getByteAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public byte getByte(String columnName) throws SQLException {
		return this.getByte(this.findColumn(columnName));
	}
	/**
	 * A cached byte[] is returned as the same array reference, not a copy.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof byte[] ) {
					return (byte[])value;
				}
				return (byte[])remoteCursor.callFunction(value,Types.BINARY);
			}
			return remoteCursor.getBytesAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public byte[] getBytes(String columnName) throws SQLException {
		return this.getBytes(this.findColumn(columnName));
	}
	/**
	 * java.sql.Date values pass through unchanged. A cached Timestamp or String is not a
	 * java.sql.Date, so the handle converts it with Types.DATE.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Date ) {
					return (Date)value;
				}
				return (Date)remoteCursor.callFunction(value,Types.DATE);
			}
			return remoteCursor.getDateAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Date getDate(String columnName) throws SQLException {
		return this.getDate(this.findColumn(columnName));
	}
	/**
	 * A cached Integer 7 returns 7.0 through doubleValue(); strings and other non-Number values go
	 * through callFunction with Types.DOUBLE.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null ) {
					return 0;
				}
				if( value instanceof Number ) {
					return ((Number)value).doubleValue();
				}
				return ((Number)remoteCursor.callFunction(value,Types.DOUBLE)).doubleValue();
			}
			return remoteCursor.getDoubleAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public double getDouble(String columnName) throws SQLException {
		return this.getDouble(this.findColumn(columnName));
	}
	/**
	 * floatValue() can lose precision for a cached Double or Long.
	 */
	public float getFloat(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null ) {
					return 0;
				}
				if( value instanceof Number ) {
					return ((Number)value).floatValue();
				}
				return ((Number)remoteCursor.callFunction(value,Types.REAL)).floatValue();
			}
			return remoteCursor.getFloatAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public float getFloat(String columnName) throws SQLException {
		return this.getFloat(this.findColumn(columnName));
	}
	/**
	 * intValue() drops the fraction of a cached decimal, so a BigDecimal 2.9 reads as 2.
	 */
	public int getInt(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null ) {
					return 0;
				}
				if( value instanceof Number ) {
					return ((Number)value).intValue();
				}
				return ((Number)remoteCursor.callFunction(value,Types.INTEGER)).intValue();
			}
			return remoteCursor.getIntAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public int getInt(String columnName) throws SQLException {
		return this.getInt(this.findColumn(columnName));
	}
	/**
	 * A cached Number goes through longValue(), which drops any fraction; other types are
	 * converted with Types.BIGINT.
	 */
	public long getLong(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null ) {
					return 0;
				}
				if( value instanceof Number ) {
					return ((Number)value).longValue();
				}
				return ((Number)remoteCursor.callFunction(value,Types.BIGINT)).longValue();
			}
			return remoteCursor.getLongAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public long getLong(String columnName) throws SQLException {
		return this.getLong(this.findColumn(columnName));
	}
	/**
	 * Returns the cached value with no conversion, or asks the handle for the column's object when
	 * nothing is cached.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				return fetchValue(columnIndex);
			}
			return remoteCursor.getObjectAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Object getObject(String columnName) throws SQLException {
		return this.getObject(this.findColumn(columnName));
	}
	/**
	 * Narrowing follows Number.shortValue(), so an Integer 70000 reads as 4464.
	 */
	public short getShort(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null ) {
					return 0;
				}
				if( value instanceof Number ) {
					return ((Number)value).shortValue();
				}
				return ((Number)remoteCursor.callFunction(value,Types.SMALLINT)).shortValue();
			}
			return remoteCursor.getShortAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public short getShort(String columnName) throws SQLException {
		return this.getShort(this.findColumn(columnName));
	}
	/**
	 * A cached String is returned directly, and anything else, such as a Number, is converted by
	 * the handle with Types.VARCHAR.
	 */
	public String getString(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof String ) {
					return (String)value;
				}
				return (String)remoteCursor.callFunction(value,Types.VARCHAR);
			}
			return remoteCursor.getColumnName(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public String getString(String columnName) throws SQLException {
		return this.getString(this.findColumn(columnName));
	}
	/**
	 * A cached Time is returned as it is; other types, such as a Timestamp, go through
	 * callFunction with Types.TIME.
	 */
	public Time getTime(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Time ) {
					return (Time)value;
				}
				return (Time)remoteCursor.callFunction(value,Types.TIME);
			}
			return remoteCursor.getTimeAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Time getTime(String columnName) throws SQLException {
		return this.getTime(this.findColumn(columnName));
	}
	/**
	 * The calendar is not passed on, so the result is the same as getTime(columnName).
	 */
	public Time getTime(String columnName, Calendar calendar) throws SQLException {
		return this.getTime(columnName);
	}
	/**
	 * The calendar argument plays no part on either path, so this returns what
	 * getTime(columnIndex) would.
	 */
	public Time getTime(int columnIndex, Calendar calendar) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Time ) {
					return (Time)value;
				}
				return (Time)remoteCursor.callFunction(value,Types.TIME);
			}
			return remoteCursor.getTimeAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * A cached Timestamp passes through; other cached values are converted with Types.TIMESTAMP.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Timestamp ) {
					return (Timestamp)value;
				}
				return (Timestamp)remoteCursor.callFunction(value,Types.TIMESTAMP);
			}
			return remoteCursor.getTimestampAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return this.getTimestamp(this.findColumn(columnName));
	}
	/**
	 * As with getTime, the calendar is not used on either path.
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Timestamp ) {
					return (Timestamp)value;
				}
				return (Timestamp)remoteCursor.callFunction(value,Types.TIMESTAMP);
			}
			return remoteCursor.getTimestampAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Timestamp getTimestamp(String columnName, Calendar calendar) throws SQLException {
		return this.getTimestamp(columnName);
	}
	/**
	 * Closing only asks the handle to release its resources; the local cache and cursor fields are
	 * left as they are.
	 */
	public void close() throws SQLException {
		try {
			remoteCursor.closeResources();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}

	public boolean wasNull() throws SQLException {
		// Only fetchValue updates lastValue, so reads served by the handle on the uncached path
		// leave it unchanged. A fresh result set reports true because lastValue starts null.
		return lastValue==null;
	}
	public String getCursorName() throws SQLException {
		try {
			return remoteCursor.getCursorName();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public SQLWarning getWarnings() throws SQLException {
		try {
			return remoteCursor.getWarnings();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void clearWarnings() throws SQLException {
		try {
			remoteCursor.clearWarnings();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * Both this method and moveRelative lock this object, and the re-entrant monitor lets the
	 * nested call go ahead.
	 */
	public synchronized boolean next() throws SQLException {
		return this.moveRelative(1);
	}

	///////////////////////////////////////////////////////////////////////////
	// JDBC 2.0 methods

	public Date getDate(String columnName, Calendar calendar) throws SQLException {
		// Passes the calendar on to the index overload, which does not use it.
		return this.getDate(this.findColumn(columnName),calendar);
	}
	/**
	 * Behaves the same as getDate(columnIndex); the calendar does not affect the value returned.
	 */
	public Date getDate(int columnIndex, Calendar calendar) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Date ) {
					return (Date)value;
				}
				return (Date)remoteCursor.callFunction(value,Types.DATE);
			}
			return remoteCursor.getDateAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * A cached char[] is served through a CharArrayReader. Other types are converted with
	 * Types.LONGVARCHAR and the result is cast to char[]. SQL NULL gives a null reader.
	 */
	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				char[] chars;
				if( value==null || value instanceof char[]) {
					chars = (char[])value;
				} else {
					chars = (char[])remoteCursor.callFunction(value,Types.LONGVARCHAR);
				}
				if( value==null ) {
					return null;
				}
				return new CharArrayReader(chars);
			}
			char[] chars = remoteCursor.getCharsAt(columnIndex);
			if( chars==null ) {
				return null;
			}
			return new CharArrayReader(chars);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public java.io.Reader getCharacterStream(String columnName) throws SQLException {
		return this.getCharacterStream(this.findColumn(columnName));
	}
	/**
	 * Arrays get no conversion: a cached value that is neither null nor an Array fails with an
	 * SQLException naming its class and value.
	 */
	public Array getArray(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Array ) {
					return (Array)value;
				} else {
					throw SQLState.SQLException("Failed to get a java.sql.Array object from "+value.getClass().getName()+": "+value,139264);
				}
			}
			return remoteCursor.getArrayAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Array getArray(String columnName) throws SQLException {
		return this.getArray(this.findColumn(columnName));
	}
	/**
	 * A cached value that is not a Blob, such as a byte[], is turned into a Blob by the handle
	 * with Types.BLOB.
	 */
	public Blob getBlob(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Blob ) {
					return (Blob)value;
				}
				return (Blob)remoteCursor.callFunction(value,Types.BLOB);
			}
			return remoteCursor.getBlobAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Blob getBlob(String columnName) throws SQLException {
		return this.getBlob(this.findColumn(columnName));
	}
	/**
	 * A cached value that is not a Clob, such as a String, is converted by the handle with
	 * Types.CLOB.
	 */
	public Clob getClob(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Clob ) {
					return (Clob)value;
				}
				return (Clob)remoteCursor.callFunction(value,Types.CLOB);
			}
			return remoteCursor.getClobAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Clob getClob(String columnName) throws SQLException {
		return this.getClob(this.findColumn(columnName));
	}
	/**
	 * Like getArray, this converts nothing, and a cached value of another type fails with an
	 * SQLException.
	 */
	public Ref getRef(int columnIndex) throws SQLException {
		try {
			if( rows!=null ) {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof Ref ) {
					return (Ref)value;
				} else {
					throw SQLState.SQLException("Failed to get a java.sql.Ref value  from "+value.getClass().getName()+": "+value,139264);
				}
			}
			return remoteCursor.getRefAt(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Ref getRef(String columnName) throws SQLException {
		return this.getRef(this.findColumn(columnName));
	}
	/**
	 * The type map is used only on the uncached path, by the handle; a cached value is returned
	 * unchanged whatever the map holds.
	 */
	public Object getObject(int columnIndex, java.util.Map map) throws SQLException {
		try {
			if( rows!=null ) {
				return fetchValue(columnIndex);
			}
			return remoteCursor.getObjectMapped(columnIndex,map);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public Object getObject(String columnName, java.util.Map map) throws SQLException {
		return this.getObject(this.findColumn(columnName),map);
	}

	/////////////////////////////////////////////////////
	// result set properties

	public void setFetchDirection(int fetchDirection) throws SQLException {
		try {
			remoteCursor.setMaxRows(fetchDirection);
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/** Get the direction for fetching rows from database tables
	*/
	public int getFetchDirection() throws SQLException  {
		try {
			return remoteCursor.getFetchSize();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * The handle always receives the new size. The local block size changes only for positive
	 * values, and updatable concurrency still pins it at 1. setFetchSize(0) leaves blocks at their
	 * earlier size, while setFetchSize(50) takes effect at the next block fetch, not on the block
	 * already cached.
	 */
	public void setFetchSize(int rows) throws SQLException {
		try {
			remoteCursor.setFetchSize(rows);
			if( rows>0 ) {
				this.fetchSize = rows;
				if( this.getConcurrency()==ResultSet.CONCUR_UPDATABLE ) {
					this.fetchSize = 1;
				}
			}
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * The constructor takes its initial block size from this value.
	 */
	public int getFetchSize() throws SQLException {
		try {
			return remoteCursor.getParameterCount();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// update & insert & delete

	public void insertRow() throws SQLException {
		// The handle's cancelExecution runs before the cache is re-seeked to the current row
		// number.
		try {
			remoteCursor.cancelExecution();
			this.reloadCurrentRow();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * A block cache is first cut down to the current row. Then the handle's flushBuffer runs, and
	 * the row at the same number is loaded again through moveAbsolute so the cache reflects the
	 * handle afterwards.
	 */
	public void deleteRow() throws SQLException {
		try {
			this.reloadCurrentRow();
			remoteCursor.flushBuffer();
			this.moveAbsolute(this.getRow());
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * Uses the same order as deleteRow, with resetState as the handle call; the final moveAbsolute
	 * reloads the row through fetchRow.
	 */
	public void refreshRow() throws SQLException  {
		try {
			this.reloadCurrentRow();
			remoteCursor.resetState();
			this.moveAbsolute(this.getRow());
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * Uses the same order as deleteRow, with closeStream as the handle call in the middle.
	 */
	public void updateRow() throws SQLException  {
		try {
			this.reloadCurrentRow();
			remoteCursor.closeStream();
			this.moveAbsolute(this.getRow());
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * Here the handle call comes before the re-seek, so rollbackWork runs while a multi-row block
	 * may still be cached.
	 */
	public void cancelRowUpdates() throws SQLException  {
		try {
			remoteCursor.rollbackWork();
			this.reloadCurrentRow();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * The cache is re-seeked first and the handle's commitWork runs next; the cache is not touched
	 * afterwards.
	 */
	public void moveToInsertRow() throws SQLException  {
		try {
			this.reloadCurrentRow();
			remoteCursor.commitWork();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * Re-seeks only when a multi-row block or no cache at all is held; a single-row or empty cache
	 * is kept.
	 */
	public void moveToCurrentRow() throws SQLException {
		this.reloadCurrentRow();
	}
	/**
	 * Null when the result set was built with the one-argument constructor.
	 */
	public Statement getStatement() throws SQLException {
		return statement;
	}

	///////////////////////////////////////////////////////////////////////////////
	// row and column info

	/** Determine if current position is before first row
	 @return true if before first row of result set; false otherwise.
	**/
	public boolean isBeforeFirst() throws SQLException {
		try {
			// Reloading replaces a block cache with the current row. When nothing is cached yet it
			// calls moveAbsolute(0), so asking this on a fresh result set flushes the handle.
			this.reloadCurrentRow();
			return remoteCursor.isBeforeFirst();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * Each position check re-seeks before it asks the handle.
	 */
	public boolean isAfterLast() throws SQLException {
		try {
			this.reloadCurrentRow();
			return remoteCursor.isLast();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public boolean isFirst() throws SQLException {
		try {
			this.reloadCurrentRow();
			return remoteCursor.isFirst();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public boolean isLast() throws SQLException {
		try {
			this.reloadCurrentRow();
			return remoteCursor.isEof();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}

	// positioning

	public void beforeFirst() throws SQLException {
		// Position 0 makes moveAbsolute flush the handle and empty the cache.
		this.moveAbsolute(0);
	}
	/**
	 * Integer.MAX_VALUE goes in as the position. The handle's isEnabled decides whether a row
	 * loads, and when none does the row number comes from getRemoteRow().
	 */
	public void afterLast() throws SQLException {
		this.moveAbsolute(Integer.MAX_VALUE);
	}
	public boolean first() throws SQLException {
		return this.moveAbsolute(1);
	}
	/**
	 * Derived from rowIndex, so 0 means before the first row; relative moves past the end keep
	 * counting upward.
	 */
	public int getRow() throws SQLException {
		return rowIndex+1;
	}
	/**
	 * -1 is handed to moveAbsolute, which takes the row number from getRemoteRow().
	 */
	public boolean last() throws SQLException {
		return this.moveAbsolute(-1);
	}
	public boolean absolute(int idx) throws SQLException {
		return this.moveAbsolute(idx);
	}
	/**
	 * Steps back one row; leaving the cached block fetches a single row from the handle rather
	 * than a full block.
	 */
	public boolean previous() throws SQLException {
		return this.moveRelative(-1);
	}
	/**
	 * With a block cached, relative(0) stays inside it and returns true. A jump beyond the block
	 * fetches from the new position.
	 */
	public boolean relative(int idx) throws SQLException {
		return this.moveRelative(idx);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// the update methods

	public void updateAsciiStream(int columnIndex, java.io.InputStream inputStream, int length) throws SQLException {
		// The re-seek happens before the stream is read, so a block cache is dropped even if the
		// read then fails.
		this.reloadCurrentRow();
		// The buffer holds exactly length bytes. A negative length throws
		// NegativeArraySizeException, and a stream shorter than length leaves the tail
		// zero-filled: length 8 with a 5-byte stream sends 3 trailing zero bytes.
		byte[] bytes = new byte[length];
		try {
			int off = 0, n;
			// Reads until the buffer is full or read() returns 0 or -1; a short read in the middle
			// of the stream just loops for more.
			while( off<length && (n = inputStream.read(bytes,off,length-off))>0 ) {
				off += n;
			}
		} catch( IOException e ) {
			// I/O failures from the caller's stream are reported with the same SQL code as
			// cursor-position errors, not the remote-failure code.
			throw SQLState.SQLException(e.toString(),139264);
		}
		try {
			remoteCursor.setBytesValue(columnIndex,bytes);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateAsciiStream(String columnName, java.io.InputStream inputStream, int length) throws SQLException {
		this.updateAsciiStream(this.findColumn(columnName),inputStream,length);
	}
	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setBigDecimalValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateBigDecimal(String columnName, java.math.BigDecimal x) throws SQLException {
		this.updateBigDecimal(this.findColumn(columnName),x);
	}
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		this.reloadCurrentRow();
		// Uses the same fixed-length read as updateAsciiStream, but the bytes go to the handle's
		// setRawBytes.
		byte[] bytes = new byte[length];
		try {
			int off = 0, n;
			while( off<length && (n = x.read(bytes,off,length-off))>0 ) {
				off += n;
			}
		} catch( IOException e ) {
			throw SQLState.SQLException(e.toString(),139264);
		}
		try {
			remoteCursor.setRawBytes(columnIndex,bytes);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateBinaryStream(String columnName, java.io.InputStream x, int length) throws SQLException {
		this.updateBinaryStream(this.findColumn(columnName),x,length);
	}
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setBooleanValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		this.updateBoolean(this.findColumn(columnName),x);
	}
	public void updateByte(int columnIndex, byte x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setByteValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateByte(String columnName, byte x) throws SQLException {
		this.updateByte(this.findColumn(columnName),x);
	}
	/**
	 * The caller's array goes to setBytesCopy as given; this method makes no copy of its own.
	 */
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setBytesCopy(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		this.updateBytes(this.findColumn(columnName),x);
	}
	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
		this.reloadCurrentRow();
		try {
			// Uses the same fixed-length read as the byte-stream updaters, into a char buffer, so
			// a short reader leaves trailing zero characters.
			char[] chars = new char[length];
			try {
				int off = 0, n;
				while( off<length && (n = x.read(chars,off,length-off))>0 ) {
					off += n;
				}
			} catch( IOException e ) {
				// This SQLException is thrown inside the outer try but is not a RemoteException,
				// so it passes through unchanged.
				throw SQLState.SQLException(e.toString(),139264);
			}
			remoteCursor.setCharArray(columnIndex,chars);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateCharacterStream(String columnName, java.io.Reader reader,int length) throws SQLException {
		this.updateCharacterStream(this.findColumn(columnName),reader,length);
	}
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setDateValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateDate(String columnName, java.sql.Date x) throws SQLException {
		this.updateDate(this.findColumn(columnName),x);
	}
		public void updateDouble(int columnIndex, double x) throws SQLException {
			this.reloadCurrentRow();
			try {
				remoteCursor.setDoubleValue(columnIndex,x);
			} catch( RemoteException e ) {
				throw SQLState.SQLException(e.toString(),655616);
			}
		}
		public void updateDouble(String columnName, double x) throws SQLException {
			this.updateDouble(this.findColumn(columnName),x);
		}
	public void updateFloat(int columnIndex, float x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setFloatValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateFloat(String columnName, float x) throws SQLException {
		this.updateFloat(this.findColumn(columnName),x);
	}
	public void updateInt(int columnIndex, int x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setIntValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateInt(String columnName, int x) throws SQLException {
		this.updateInt(this.findColumn(columnName),x);
	}
	public void updateLong(int columnIndex, long x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setLongValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateLong(String columnName, long x) throws SQLException {
		this.updateLong(this.findColumn(columnName),x);
	}
	public void updateNull(int columnIndex) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.newRow(columnIndex);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateNull(String columnName) throws SQLException {
		this.updateNull(this.findColumn(columnName));
	}
	public void updateObject(int columnIndex, Object x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setObjectValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * The scale goes to the handle's setObjectScaled along with the value.
	 */
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setObjectScaled(columnIndex,x,scale);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateObject(String columnName, Object x) throws SQLException {
		this.updateObject(this.findColumn(columnName),x);
	}
	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		this.updateObject(this.findColumn(columnName),x,scale);
	}
	public void updateShort(int columnIndex, short x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setShortValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateShort(String columnName, short x) throws SQLException {
		this.updateShort(this.findColumn(columnName),x);
	}
	public void updateString(int columnIndex, String x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setStringValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateString(String columnName, String x) throws SQLException {
		this.updateString(this.findColumn(columnName),x);
	}
	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setTimeValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateTime(String columnName, java.sql.Time x) throws SQLException {
		this.updateTime(this.findColumn(columnName),x);
	}
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setTimestampValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateTimestamp(String columnName, java.sql.Timestamp x) throws SQLException {
		this.updateTimestamp(this.findColumn(columnName),x);
	}

	/**
	 * The constructor and setFetchSize compare this value with CONCUR_UPDATABLE to pin the block
	 * size at 1.
	 */
	public int getConcurrency() throws SQLException {
		try {
			return remoteCursor.getUpdateCount();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public int getType() throws SQLException {
		try {
			return remoteCursor.getRowCount();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	/**
	 * Like the position checks, each row-state query re-seeks a block cache before asking the
	 * handle.
	 */
	public boolean rowUpdated() throws SQLException {
		try {
			this.reloadCurrentRow();
			return remoteCursor.isReady();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public boolean rowInserted() throws SQLException {
		try {
			this.reloadCurrentRow();
			return remoteCursor.isClosedFlag();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public boolean rowDeleted() throws SQLException {
		try {
			this.reloadCurrentRow();
			return remoteCursor.isActive();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}

	/**
	 * Hands an object stream to the handle's readExternalState and maps a RemoteException to an
	 * IOException to match the stream-reading signature.
	 */
	private void readCursorState(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			remoteCursor.readExternalState(in);
		} catch( RemoteException e ) {
			throw new IOException(e.toString());
		}
	}
	/**
	 * The writing counterpart: the handle writes its state to the stream, and a RemoteException
	 * becomes an IOException.
	 */
	private void writeCursorState(java.io.ObjectOutputStream out) throws IOException{
		try {
			remoteCursor.writeExternalState(out);
		} catch( RemoteException e ) {
			throw new IOException(e.toString());
		}
	}
	/**
	 * A cached URL is returned directly. Anything else is converted to a String with Types.VARCHAR
	 * and parsed as a URL, and a parse failure becomes transferValueException carrying the
	 * original value.
	 */
	public URL getURL(int columnIndex) throws SQLException {
		try {
			if( rows==null ) {
				return remoteCursor.getURLAt(columnIndex);
			} else {
				Object value = fetchValue(columnIndex);
				if( value==null || value instanceof URL ) {
					return (URL)value;
				} else {
					try {
						return new URL((String)remoteCursor.callFunction(value,Types.VARCHAR));
					} catch( MalformedURLException invalid ) {
						throw SQLState.transferValueException(value,"a java.net.URL object");
					}
				}
			}
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public URL getURL(String columnName) throws SQLException {
		return this.getURL(this.findColumn(columnName));
	}
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setRefValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateRef(String columnName, Ref x) throws SQLException {
		this.updateRef(this.findColumn(columnName),x);
	}
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setBlobValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateBlob(String columnName, Blob x) throws SQLException {
		this.updateBlob(this.findColumn(columnName),x);
	}
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setClobValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateClob(String columnName, Clob x) throws SQLException {
		this.updateClob(this.findColumn(columnName),x);
	}
	public void updateArray(int columnIndex, Array x) throws SQLException {
		this.reloadCurrentRow();
		try {
			remoteCursor.setArrayValue(columnIndex,x);
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}
	public void updateArray(String columnName, Array x) throws SQLException {
		this.updateArray(this.findColumn(columnName),x);
	}

	// ------------------------------ JDBC 4 ------------------------------

	public boolean isClosed() throws SQLException {
		// Asks the handle directly, without touching the local cache or re-seeking.
		try {
			return remoteCursor.isClosedFlag();
		} catch( RemoteException e ) {
			throw SQLState.SQLException(e.toString(),655616);
		}
	}

	/**
	 * Needs the statement that only the two-argument constructor sets.
	 */
	public int getHoldability() throws SQLException {
		return statement.getResultSetHoldability();
	}

	/**
	 * Picks the typed getter that matches the requested class and then checks the result. For
	 * classes without a branch, such as Short.class, it falls back to getObject(columnIndex), and
	 * the stored value must already be of that class.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value;
		if( type==String.class ) {
			value = getString(columnIndex);
		} else if( type==Integer.class ) {
			value = Integer.valueOf(getInt(columnIndex));
		} else if( type==Long.class ) {
			value = Long.valueOf(getLong(columnIndex));
		} else if( type==Double.class ) {
			value = Double.valueOf(getDouble(columnIndex));
		} else if( type==Boolean.class ) {
			value = Boolean.valueOf(getBoolean(columnIndex));
		} else if( type==BigDecimal.class ) {
			value = getBigDecimal(columnIndex);
		} else if( type==Date.class ) {
			value = getDate(columnIndex);
		} else if( type==Time.class ) {
			value = getTime(columnIndex);
		} else if( type==Timestamp.class ) {
			value = getTimestamp(columnIndex);
		} else if( type==byte[].class ) {
			value = getBytes(columnIndex);
		} else {
			value = getObject(columnIndex);
		}
		// Primitive getters return 0 or false for SQL NULL, so this check comes before the type
		// test: getObject(1, Integer.class) on a NULL cached column returns null rather than 0.
		if( wasNull() ) {
			return null;
		}
		// A value of another class, for example a Long when Short.class was requested, fails with
		// transferValueException naming the requested class.
		if( value!=null && !type.isInstance(value) ) {
			throw SQLState.transferValueException(value,type.getName());
		}
		return type.cast(value);
	}
	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		return getObject(findColumn(columnName),type);
	}

	/**
	 * The national-character variants share the plain string and reader paths, with no separate
	 * handling in this class.
	 */
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}
	public String getNString(String columnName) throws SQLException {
		return getString(columnName);
	}
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}
	public Reader getNCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(columnName);
	}
	public void updateNString(int columnIndex, String x) throws SQLException {
		updateString(columnIndex,x);
	}
	public void updateNString(String columnName, String x) throws SQLException {
		updateString(columnName,x);
	}

	/**
	 * Reads up to length bytes in chunks of at most 4096, or to end of stream when length is
	 * negative. For length 10000 the requests are 4096, 4096 and 1808 bytes, and a stream that
	 * ends early yields a shorter array.
	 */
	private static byte[] readAll(InputStream in, long length) throws SQLException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Long.MAX_VALUE stands for no limit; the min() keeps each request within the buffer,
			// and so within int range, before the cast.
			long left = length<0 ? Long.MAX_VALUE : length;
			int n;
			while( left>0 && (n = in.read(buf,0,(int)Math.min(buf.length,left)))>0 ) {
				out.write(buf,0,n);
				left -= n;
			}
			return out.toByteArray();
		} catch( IOException e ) {
			throw SQLState.SQLException(e.toString(),139264);
		}
	}
	/**
	 * Runs the same chunked loop as the byte version, for readers.
	 */
	private static char[] readAll(Reader in, long length) throws SQLException {
		try {
			java.io.CharArrayWriter out = new java.io.CharArrayWriter();
			char[] buf = new char[4096];
			long left = length<0 ? Long.MAX_VALUE : length;
			int n;
			while( left>0 && (n = in.read(buf,0,(int)Math.min(buf.length,left)))>0 ) {
				out.write(buf,0,n);
				left -= n;
			}
			return out.toCharArray();
		} catch( IOException e ) {
			throw SQLState.SQLException(e.toString(),139264);
		}
	}

	/**
	 * Drains the stream into memory first so the int-length overload gets an exact count and adds
	 * no zero padding; the row re-seek happens only after reading.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		byte[] b = readAll(x,length);
		updateAsciiStream(columnIndex,new ByteArrayInputStream(b),b.length);
	}
	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnName),x,length);
	}
	/**
	 * Passing -1 as the length means read to the end of the stream.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		updateAsciiStream(columnIndex,x,-1L);
	}
	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnName),x,-1L);
	}
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		byte[] b = readAll(x,length);
		updateBinaryStream(columnIndex,new ByteArrayInputStream(b),b.length);
	}
	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnName),x,length);
	}
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex,x,-1L);
	}
	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnName),x,-1L);
	}
	/**
	 * Reads the whole reader first, then hands an exact-size CharArrayReader to the int-length
	 * overload.
	 */
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		char[] c = readAll(x,length);
		updateCharacterStream(columnIndex,new CharArrayReader(c),c.length);
	}
	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName),x,length);
	}
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex,x,-1L);
	}
	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName),x,-1L);
	}
	/**
	 * The national-character, CLOB and NCLOB stream updaters all reuse the character-stream path,
	 * and the BLOB stream updaters reuse the binary path.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex,x,length);
	}
	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(columnName,x,length);
	}
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex,x);
	}
	public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
		updateCharacterStream(columnName,x);
	}
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex,x,length);
	}
	public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnName,x,length);
	}
	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex,x);
	}
	public void updateBlob(String columnName, InputStream x) throws SQLException {
		updateBinaryStream(columnName,x);
	}
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex,x,length);
	}
	public void updateClob(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(columnName,x,length);
	}
	public void updateClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex,x);
	}
	public void updateClob(String columnName, Reader x) throws SQLException {
		updateCharacterStream(columnName,x);
	}
	/**
	 * NClob extends Clob, so this resolves to updateClob(int, Clob) and the handle's setClobValue.
	 */
	public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
		updateClob(columnIndex,x);
	}
	public void updateNClob(String columnName, java.sql.NClob x) throws SQLException {
		updateClob(columnName,x);
	}
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex,x,length);
	}
	public void updateNClob(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(columnName,x,length);
	}
	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex,x);
	}
	public void updateNClob(String columnName, Reader x) throws SQLException {
		updateCharacterStream(columnName,x);
	}

	/**
	 * Unsupported types fail with SQLFeatureNotSupportedException on every call.
	 */
	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NClob values are not supported");
	}
	/**
	 * By-name variants look up the column first, so an unknown name fails with findColumn's error
	 * rather than the unsupported-feature one.
	 */
	public java.sql.NClob getNClob(String columnName) throws SQLException {
		return getNClob(findColumn(columnName));
	}
	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
	}
	public java.sql.RowId getRowId(String columnName) throws SQLException {
		return getRowId(findColumn(columnName));
	}
	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
	}
	public void updateRowId(String columnName, java.sql.RowId x) throws SQLException {
		updateRowId(findColumn(columnName),x);
	}
	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
	}
	public java.sql.SQLXML getSQLXML(String columnName) throws SQLException {
		return getSQLXML(findColumn(columnName));
	}
	public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
	}
	public void updateSQLXML(String columnName, java.sql.SQLXML x) throws SQLException {
		updateSQLXML(findColumn(columnName),x);
	}

	/**
	 * Only this object itself can be unwrapped; any interface it does not implement raises an
	 * SQLException.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if( iface.isInstance(this) ) {
			return iface.cast(this);
		}
		throw SQLState.SQLException("Not a wrapper for "+iface.getName(),655616);
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
