package com.valsalia.sql.remote;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.NClob;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.SqlErrors;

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
 * <p> Title: RemoteResultSet </p>
 * <p> Description:
 * used a "hold the position" model, the result set would fetch fetchSize
 * rows each time.
 * </p>
 */
public class RemoteResultSet implements ResultSet, Serializable
{
	/**
	 * Number of rows requested per forward fetch. It is always positive and is 1 for updatable
	 * result sets.
	 */
	private transient int fetchSize;
	/**
	 * Cached block of rows. It is null until the first move or fetch, and while null the getters
	 * go to the remote side column by column. An empty array means the cursor is on no data row.
	 */
	private transient Object[][] rows = null;
	// Zero-based absolute position of the cursor.
	private transient int currentRow = -1;
	// Index of the current row within the cached rows block.
	private transient int blockIndex = 0;
	/**
	 * Last value read from the cache. It is the only field not marked transient.
	 */
	private Object lastValue = null;
	
	/**
	 * Returned by getStatement. It is null when the single-argument constructor is used.
	 */
	private transient Statement statement = null;
	private transient RemoteResultSetStub remoteResult = null;

	/**
	 * Reads a column of the current row from the cached block. It records the value in lastValue,
	 * which wasNull reads. lastValue is set only here, so reads that go to the remote side do not
	 * change it.
	 */
	private Object readCachedValue(int columnIndex) throws SQLException
	{
		try
		{
			lastValue = rows[blockIndex][columnIndex - 1];
			return lastValue;
		}
		catch(NullPointerException e)
		{
			// Code 139264 is also used for wrong-type and stream read failures.
			throw SqlErrors.createSqlException(
					"Please move the cursor to a data row first!",
					139264);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// An out-of-range index is reported one of two ways. If the block index is out of
			// range, the cursor is off a row. Otherwise the column index is out of range, counted
			// from 1.
			if(blockIndex<0 || blockIndex>=rows.length)
			{
				throw SqlErrors.createSqlException(
						"Please move the cursor to a data row first!",
						139264);
			}
			// Code 217346 is used only for a bad column index.
			throw SqlErrors.createSqlException("Invalid column index: "
					+ columnIndex, 217346);
		}
	}
	
	/**
	 * Moves the cursor by step rows, serving from the cached block when possible. It is
	 * synchronized with moveTo so the block, blockIndex and currentRow change together.
	 */
	private synchronized boolean advance(int step) throws SQLException
	{
		// The step is applied to the block index first. Only when the new index leaves the cached
		// block does the method go back to the remote side. A relative move that lands inside the
		// block costs no remote call.
		blockIndex += step;
		if(rows == null || blockIndex<0 || blockIndex>=rows.length)
		{
			try
			{
				// Correction for the size of the cached block.
				int relStart = 0;
				if (rows!=null && rows.length>1)
				{
					if (blockIndex>=0)
					{
						relStart = rows.length-1;
					}
					else
					{
						relStart = rows.length-1;
					}
				}
				// Worked numbers for a 10-row block. Stepping forward from block index 9 gives
				// blockIndex 10 and relStart 9, so the offset sent is 1. Stepping back from index
				// 0 gives blockIndex -1 and relStart 9, so the offset sent is -10. A null block, or
				// one of zero or one row, sends blockIndex unchanged. Forward moves request
				// fetchSize rows and backward moves request one row.
				rows = remoteResult.getRows( blockIndex - relStart,
						blockIndex>=0 ? fetchSize : 1);
				// The new block starts at the cursor row, so the index restarts at 0. If getRows
				// throws, blockIndex keeps the stepped value while currentRow stays where it was.
				blockIndex = 0;
			}
			catch(RemoteException e)
			{
				throw SqlErrors.createSqlExceptionFromCause(e,
						655616);
			}
		}
		// currentRow moves by the step even when the fetched block is empty. getRow therefore
		// counts past the end after a failed next().
		currentRow += step;
		// An empty block means no row at the new position. It also makes later getters report that
		// the cursor is not on a data row.
		return rows.length > 0;
	}
	
	/**
	 * Positions the remote cursor absolutely and replaces the cache with the single row found
	 * there, or with an empty block. Row 0 means before the first row and always returns false.
	 */
	private synchronized boolean moveTo(int rowNum) throws SQLException
	{
		try
		{
			boolean ret;
			if (rowNum==0)
			{
				ret = false;
				remoteResult.beforeFirst();
				currentRow = -1;
			}
			else
			{
				ret = remoteResult.absolute(rowNum);
				if (ret)
				{
					currentRow = rowNum>0 ? rowNum-1 : fetchRowNumber()-1;
				}
				else
				{
					// When absolute() fails, the local row number comes from the remote cursor.
					// For afterLast, which passes Integer.MAX_VALUE, this picks up wherever the
					// remote side left its cursor.
					currentRow = fetchRowNumber()-1;
				}
			}
			blockIndex = 0;
			if (ret)
			{
				// A one-element array is reused when present; otherwise a new one is allocated.
				if (rows==null || rows.length != 1)
				{
					rows = new Object[1][];
				}
				rows[0] = remoteResult.getCurrentRow();
			}
			else
			{
				// An empty block, rather than null, keeps getters on the cached path. There
				// blockIndex 0 is out of range and reports "move the cursor to a data row".
				rows = new Object[0][];
			}
			return ret;
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * After a bulk fetch the remote cursor need not sit on the row the caller sees. A null block,
	 * or one with more than one row, is therefore re-positioned to getRow(). Blocks of zero or one
	 * row come from moveTo or a one-row fetch and are taken as already matching. Any call that
	 * reads or changes remote row state must run this first.
	 */
	private void syncCursor() throws SQLException
	{
		if (rows==null || rows.length>1)
		{
			// Re-position the remote cursor on the current row.
			moveTo(getRow());
		}
	}
	
	private int fetchRowNumber() throws SQLException
	{
		try
		{
			return remoteResult.getRow();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	RemoteResultSet(Statement statement, RemoteResultSetStub remote)
			throws SQLException
	{
		this(remote);
		this.statement = statement;
	}


	RemoteResultSet(RemoteResultSetStub remote) throws SQLException
	{
		remoteResult = remote;
		// The remote fetch size is read first. Zero or a negative value falls back to 10 rows per
		// block.
		fetchSize = getFetchSize();
		if(fetchSize <= 0)
		{
			fetchSize = 10;
		}
		// Updatable result sets fetch one row at a time.
		if (getConcurrency()==ResultSet.CONCUR_UPDATABLE)
		{
			// A one-row block keeps the cached row and the remote cursor on the same row.
			// syncCursor can then skip re-positioning before updates.
			fetchSize = 1;
		}
	}

	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException
	{
		return getBigDecimal(findColumn(columnName), scale);
	}
	
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				// The value is taken from the cache when a block exists. Values of another type
				// are converted by the remote side as NUMERIC. SQL NULL returns null.
				Object ret = readCachedValue(columnIndex);
				if (ret!=null && !(ret instanceof BigDecimal))
				{
					return (BigDecimal)remoteResult.getObject(ret,
							Types.NUMERIC);
				}
				return (BigDecimal)ret;
			}
			// No block fetched yet, so the value is read from the remote cursor directly.
			return remoteResult.getBigDecimal(columnIndex, scale);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		// Unicode streams are served as the same bytes as the ASCII stream.
		return getAsciiStream(columnIndex);
	}
	
	public InputStream getUnicodeStream(String columnName) throws SQLException
	{
		return getUnicodeStream(findColumn(columnName));
	}
	
	public ResultSetMetaData getMetaData() throws SQLException
	{
		try
		{
			return new ResultSetMetaDataWrapper(remoteResult.getMetaData());
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	public int findColumn(String name) throws SQLException
	{
		try
		{
			return remoteResult.findColumn(name);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	public InputStream getAsciiStream(int i) throws SQLException
	{
		try
		{
			final byte[] bytes;
			if (rows!=null)
			{
				Object ret = readCachedValue(i);
				if (ret==null || ret instanceof byte[])
				{
					bytes = (byte[])ret;
				}
				else
				{
					bytes = (byte[])remoteResult.getObject(ret,
							Types.BINARY);
				}
				// A null cell yields a null stream rather than an empty one. Non-byte values are
				// first converted remotely as BINARY.
				if (ret==null)
				{
					return null;
				}
			}
			else
			{
				bytes = remoteResult.getAsciiStream(i);
				if (bytes==null)
				{
					return null;
				}
			}
			// The stream wraps the whole value held in memory.
			return new ByteArrayInputStream(bytes);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	public InputStream getAsciiStream(String columnName) throws SQLException
	{
		return getAsciiStream(findColumn(columnName));
	}
	
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				if (ret!=null && !(ret instanceof BigDecimal))
				{
					return (BigDecimal)remoteResult.getObject(ret,
							Types.NUMERIC);
				}
				return (BigDecimal)ret;
			}
			return remoteResult.getBigDecimal(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel));
	}

	/**
	 * Gets a Binary Large Object (BLOB)-valued column as a stream.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>InputStream</code>
	 * @see java.sql.ResultSet#getBinaryStream(int)
	 */
	public java.io.InputStream getBinaryStream(int columnIndex) throws java.sql.SQLException 
	{
		try {
			final byte[] bytes;
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				if (ret==null || ret instanceof byte[])
				{
					bytes = (byte[])ret;
				}
				else
				{
					bytes = (byte[])remoteResult.getObject(ret,
							Types.BINARY);
				}
				// Same null handling as getAsciiStream: SQL NULL gives a null stream.
				if (ret==null)
				{
					return null;
				}
			}
			else
			{
				bytes = remoteResult.getBinaryStream(columnIndex);
				if (bytes==null)
				{
					return null;
				}
			}
			return new ByteArrayInputStream(bytes);
		} catch(RemoteException e){
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets a Binary Large Object (BLOB)-valued column as a stream.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>InputStream</code>
	 * @see java.sql.ResultSet#getBinaryStream(String)
	 */
	public InputStream getBinaryStream(String columnLabel) throws java.sql.SQLException
	{
		return getBinaryStream(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>boolean</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>boolean</code>
	 * @see java.sql.ResultSet#getBoolean(int)
	 */
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// SQL NULL reads as false. wasNull tells it apart from a stored false.
				if (ret==null)
				{
					return false;
				}
				else if (ret instanceof Boolean)
				{
					return (Boolean)ret;
				}
				else 
				{
					// Non-Boolean values are converted remotely as BIT.
					return (Boolean)remoteResult.getObject(ret,
							Types.BIT);
				}
			}
			return remoteResult.getBoolean(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>boolean</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>boolean</code>
	 * @see java.sql.ResultSet#getBoolean(String)
	 */
	public boolean getBoolean(String columnLabel) throws SQLException
	{
		return getBoolean(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>byte</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>byte</code>
	 * @see java.sql.ResultSet#getByte(int)
	 */
	public byte getByte(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// SQL NULL reads as 0. Any Number is narrowed with byteValue, so out-of-range
				// values wrap.
				if (ret==null)
				{
					return 0;
				}
				else if (ret instanceof Number)
				{
					return ((Number)ret).byteValue();
				}
				else
				{
					return ((Number)remoteResult.getObject(ret,
								Types.TINYINT)).byteValue();
				}
			}
			return remoteResult.getByte(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>byte</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>byte</code>
	 * @see java.sql.ResultSet#getByte(String)
	 */
	public byte getByte(String columnLabel) throws SQLException
	{
		return getByte(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>byte</code> array.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>byte[]</code>
	 * @see java.sql.ResultSet#getBytes(int)
	 */
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				if (ret==null || ret instanceof byte[])
				{
					return (byte[])ret;
				}
				// Non-byte-array values are converted remotely as BINARY.
				return (byte[])remoteResult.getObject(ret, Types.BINARY);
			}
			return remoteResult.getBytes(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>byte</code> array.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>byte[]</code>
	 * @see java.sql.ResultSet#getBytes(String)
	 */
	public byte[] getBytes(String columnLabel) throws SQLException
	{
		return getBytes(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>java.sql.Date</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>java.sql.Date</code>
	 * @see java.sql.ResultSet#getDate(int)
	 */
	public Date getDate(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// Non-Date values are converted remotely as DATE.
				if (ret!=null && !(ret instanceof java.sql.Date))
				{
					return (java.sql.Date)remoteResult.getObject(ret, Types.DATE);
				}
				return (java.sql.Date)ret;
			}
			return remoteResult.getDate(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>java.sql.Date</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>java.sql.Date</code>
	 * @see java.sql.ResultSet#getDate(String)
	 */
	public Date getDate(String columnLabel) throws SQLException
	{
		return getDate(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>double</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>double</code>
	 * @see java.sql.ResultSet#getDouble(int)
	 */
	public double getDouble(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// SQL NULL reads as 0. Non-numeric values are converted remotely as DOUBLE.
				if (ret==null)
				{
					return 0;
				}
				else if (ret instanceof Number)
				{
					return ((Number)ret).doubleValue();
				}
				else
				{
					return ((Number)remoteResult.getObject(ret,
							Types.DOUBLE)).doubleValue();
				}
			}
			return remoteResult.getDouble(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>double</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>double</code>
	 * @see java.sql.ResultSet#getDouble(String)
	 */
	public double getDouble(String columnLabel) throws SQLException
	{
		return getDouble(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>float</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>float</code>
	 * @see java.sql.ResultSet#getFloat(int)
	 */
	public float getFloat(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// SQL NULL reads as 0. Non-numeric values are converted remotely as REAL.
				if (ret==null)
				{
					return 0;
				}
				else if (ret instanceof Number)
				{
					return ((Number)ret).floatValue();
				}
				else
				{
					return ((Number)remoteResult.getObject(ret,
							Types.REAL)).floatValue();
				}
			}
			return remoteResult.getFloat(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>float</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>float</code>
	 * @see java.sql.ResultSet#getFloat(String)
	 */
	public float getFloat(String columnLabel) throws SQLException
	{
		return getFloat(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>int</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>int</code>
	 * @see java.sql.ResultSet#getInt(int)
	 */
	public int getInt(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// SQL NULL reads as 0. Any Number is narrowed with intValue, so a long or decimal
				// is truncated.
				if (ret==null)
				{
					return 0;
				}
				else if (ret instanceof Number)
				{
					return ((Number)ret).intValue();
				}
				else
				{
					return ((Number)remoteResult.getObject(ret, 
							Types.INTEGER)).intValue();
				}
			}
			return remoteResult.getInt(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>int</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>int</code>
	 * @see java.sql.ResultSet#getInt(String)
	 */
	public int getInt(String columnLabel) throws SQLException
	{
		return getInt(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>long</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>long</code>
	 * @see java.sql.ResultSet#getLong(int)
	 */
	public long getLong(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// SQL NULL reads as 0. Non-numeric values are converted remotely as BIGINT.
				if (ret==null)
				{
					return 0;
				}
				else if (ret instanceof Number)
				{
					return ((Number)ret).longValue();
				}
				else
				{
					return ((Number)remoteResult.getObject(
							ret, Types.BIGINT)).longValue();
				}
			}
			return remoteResult.getLong(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>long</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>long</code>
	 * @see java.sql.ResultSet#getLong(String)
	 */
	public long getLong(String columnLabel) throws SQLException
	{
		return getLong(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>Object</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>Object</code>
	 * @see java.sql.ResultSet#getObject(int)
	 */
	public Object getObject(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				// The cached value is returned as stored, without conversion.
				return readCachedValue(columnIndex);
			}
			return remoteResult.getObject(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>Object</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>Object</code>
	 * @see java.sql.ResultSet#getObject(String)
	 */
	public Object getObject(String columnLabel) throws SQLException
	{
		return getObject(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>short</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>short</code>
	 * @see java.sql.ResultSet#getShort(int)
	 */
	public short getShort(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// SQL NULL reads as 0. Any Number is narrowed with shortValue.
				if (ret==null)
				{
					return 0;
				}
				else if (ret instanceof Number)
				{
					return ((Number)ret).shortValue();
				}
				else
				{
					return ((Number)remoteResult.getObject(ret, 
							Types.SMALLINT)).shortValue();
				}
			}
			return remoteResult.getShort(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>short</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>short</code>
	 * @see java.sql.ResultSet#getShort(String)
	 */
	public short getShort(String columnLabel) throws SQLException
	{
		return getShort(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a Java
	 * <code>String</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>String</code>
	 * @see java.sql.ResultSet#getString(int)
	 */
	public String getString(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				if (ret==null || ret instanceof String)
				{
					return (String)ret;
				}
				// Objects of other types are converted by the remote side.
				return (String)remoteResult.getObject(ret, Types.VARCHAR);
			}
			return remoteResult.getString(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a Java
	 * <code>String</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>String</code>
	 * @see java.sql.ResultSet#getString(String)
	 */
	public String getString(String columnLabel) throws SQLException
	{
		return getString(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>java.sql.Time</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>java.sql.Time</code>
	 * @see java.sql.ResultSet#getTime(int)
	 */
	public Time getTime(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// Non-Time values are converted remotely as TIME.
				if (ret!=null && !(ret instanceof java.sql.Time))
				{
					return (java.sql.Time)remoteResult.getObject(ret, Types.TIME);
				}
				return (java.sql.Time)ret;
			}
			return remoteResult.getTime(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>java.sql.Time</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>java.sql.Time</code>
	 * @see java.sql.ResultSet#getTime(String)
	 */
	public Time getTime(String columnLabel) throws SQLException
	{
		return getTime(findColumn(columnLabel));
	}
	
	/**
	 * Gets the value of a column in the current row as a
	 * <code>java.sql.Timestamp</code>.
	 * 
	 * @param columnIndex
	 *            <code>int</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>java.sql.Timestamp</code>
	 * @see java.sql.ResultSet#getTimestamp(int)
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// Non-Timestamp values are converted remotely as TIMESTAMP.
				if (ret!=null && !(ret instanceof Timestamp))
				{
					return (Timestamp)remoteResult.getObject(ret,
							Types.TIMESTAMP);
				}
				return (Timestamp)ret;
			}
			return remoteResult.getTimestamp(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Gets the value of a column in the current row as a
	 * <code>java.sql.Timestamp</code>.
	 * 
	 * @param columnLabel
	 *            <code>String</code>
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>java.sql.Timestamp</code>
	 * @see java.sql.ResultSet#getTimestamp(String)
	 */
	public Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel));
	}

	public void close() throws SQLException
	{
		try
		{
			// Only the remote side is closed. The cached block stays in memory.
			remoteResult.close();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets whether the last column read had a value of SQL
	 * <code>NULL</code>. Note that you must first call one of the
	 * getXXX methods before calling this method to see if the value was SQL
	 * <code>NULL</code>.
	 * 
	 * @return <code>boolean</code>
	 * @see java.sql.ResultSet#wasNull()
	 */
	public boolean wasNull() throws SQLException
	{
		// True only if the last cached read found SQL NULL.
		return lastValue==null;
	}
	
	/**
	 * Gets a cursor name for this <code>ResultSet</code> object.
	 * 
	 * @throws SQLException
	 *             <code>SQLException</code>
	 * @return <code>String</code>
	 * @see java.sql.ResultSet#getCursorName()
	 */
	public String getCursorName() throws SQLException
	{
		try
		{
			return remoteResult.getCursorName();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets the warnings reported for this result set.
	 * 
	 * @return the first warning, or <code>null</code>
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		try
		{
			return remoteResult.getWarnings();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Clears all warnings on this result set.
	 */
	public void clearWarnings() throws SQLException
	{
		try
		{
			remoteResult.clearWarnings();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * One forward step through the block cache; a new block is fetched only at its end.
	 */
	public synchronized boolean next() throws SQLException
	{
		return advance(1);
	}
	
	public Date getDate(String columnLabel, Calendar cal) throws SQLException
	{
		return getDate(findColumn(columnLabel), cal);
	}
	
	/**
	 * Gets a column as a date, using a Calendar when read remotely.
	 *
	 * @param columnIndex
	 *            column index
	 * @param cal
	 *            Calendar object.
	 * @return the date value
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// On the cached path the Calendar plays no part. It is passed on only when reading
				// from the remote side.
				if (ret!=null && !(ret instanceof java.sql.Date))
				{
					return (java.sql.Date)remoteResult.getObject(ret, Types.DATE);
				}
				return (java.sql.Date)ret;
			}
			return remoteResult.getDate(columnIndex, cal);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	/**
	 * Gets a column as a time, using a Calendar when read remotely.
	 *
	 * @param s
	 *            column name
	 * @param cal
	 *            calendar instance
	 * @return the time value
	 */
	public Time getTime(String columnLabel, Calendar cal) throws SQLException
	{
		return getTime(findColumn(columnLabel), cal);
	}
	
	/**
	 * Gets a column as a time, using a Calendar when read remotely.
	 *
	 * @param columnIndex
	 *            column index
	 * @param cal
	 *            Calendar object.
	 * @return the time value
	 */
	public Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// On the cached path the Calendar plays no part; non-Time values are converted
				// remotely as TIME.
				if (ret!=null && !(ret instanceof java.sql.Time))
				{
					return (java.sql.Time)remoteResult.getObject(ret, Types.TIME);
				}
				return (java.sql.Time)ret;
			}
			return remoteResult.getTime(columnIndex, cal);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Gets a column as a timestamp, using a Calendar when read remotely.
	 *
	 * @param columnIndex
	 *            column index
	 * @param cal
	 *            Calendar object.
	 * @return a timestamp value.
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// On the cached path the Calendar plays no part; other values are converted
				// remotely as TIMESTAMP.
				if (ret!=null && !(ret instanceof java.sql.Timestamp))
				{
					return (java.sql.Timestamp)remoteResult.getObject(ret,
							Types.TIMESTAMP);
				}
				return (java.sql.Timestamp)ret;
			}
			return remoteResult.getTimestamp(columnIndex, cal);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Gets a column as a timestamp, using a Calendar when read remotely.
	 * 
	 * @param s
	 *            column name
	 * @param cal
	 *            Calendar object.
	 * @return a timestamp value.
	 */
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel), cal);
	}

	/**
	 * Gets a column as a character stream.
	 * 
	 * @param columnIndex
	 *            column index
	 * @return a Reader object
	 */
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		try
		{
			final char[] chars;
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				if (ret==null || ret instanceof char[])
				{
					chars = (char[])ret;
				}
				else
				{
					// Non-char-array values are converted remotely as LONGVARCHAR. A null cell
					// yields a null Reader.
					chars = (char[])remoteResult.getObject(ret, Types.LONGVARCHAR);
				}
				if (ret==null)
				{
					return null;
				}
			}
			else
			{
				chars = remoteResult.getCharacterStream(columnIndex);
				if (chars==null)
				{
					return null;
				}
			}
			return new CharArrayReader(chars);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Gets a column as a character stream.
	 * 
	 * @param columnName
	 *            column name
	 * @return a Reader object
	 */
	public Reader getCharacterStream(String columnName) throws SQLException
	{
		return getCharacterStream(findColumn(columnName));
	}

	/**
	 * Gets a column as an Array.
	 * 
	 * @param columnIndex
	 *            column index
	 * @return an Array object.
	 */
	public Array getArray(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// Array values are never converted. Any other non-null type fails with code
				// 139264.
				if (ret!=null && !(ret instanceof Array))
				{
					throw SqlErrors.createSqlException("Failed to get a "
						+ "java.sql.Array object from "
						+ ret.getClass().getName() + ": " + ret,
						139264);
				}
				return (Array)ret;
			}
			return remoteResult.getArray(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Gets a column as an Array.
	 * 
	 * @param columnName
	 *            column name
	 * @return an Array object.
	 */
	public Array getArray(String columnName) throws SQLException
	{
		return getArray(findColumn(columnName));
	}

	/**
	 * Gets a column as a Blob.
	 * 
	 * @param columnIndex
	 *            column index
	 * @return a Blob object.
	 */
	public Blob getBlob(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// Non-Blob values are converted remotely as BLOB.
				if (ret==null || ret instanceof Blob)
				{
					return (Blob)ret;
				}
				return (Blob)remoteResult.getObject(ret, Types.BLOB);
			}
			return remoteResult.getBlob(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Gets a column as a Blob.
	 * 
	 * @param columnName
	 *            column name
	 * @return a Blob object.
	 */
	public Blob getBlob(String columnName) throws SQLException
	{
		return getBlob(findColumn(columnName));
	}

	/**
	 * Gets a column as a Clob.
	 * 
	 * @param columnIndex
	 *            column index
	 * @return a Clob object.
	 */
	public Clob getClob(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// Non-Clob values are converted remotely as CLOB.
				if (ret==null || ret instanceof Clob)
				{
					return (Clob)ret;
				}
				return (Clob)remoteResult.getObject(ret, Types.CLOB);
			}
			return remoteResult.getClob(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Gets a column as a Clob.
	 * 
	 * @param columnName
	 *            column name
	 * @return a Clob object.
	 */
	public Clob getClob(String columnName) throws SQLException
	{
		return getClob(findColumn(columnName));
	}

	/**
	 * Gets a column as a Ref.
	 * 
	 * @param columnIndex
	 *            column index
	 * @return a Ref object
	 */
	public Ref getRef(int columnIndex) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				Object ret = readCachedValue(columnIndex);
				// Ref values are never converted. Any other non-null type fails with code 139264.
				if (ret!=null && !(ret instanceof Ref))
				{
					throw SqlErrors.createSqlException("Failed to get a "
							+ "java.sql.Ref value "
							+ " from " + ret.getClass().getName() + ": " + ret,
							139264);
				}
				return (Ref)ret;
			}
			return remoteResult.getRef(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Gets a column as a Ref.
	 * 
	 * @param columnName
	 *            column name
	 * @return a Ref object
	 */
	public Ref getRef(String columnName) throws SQLException
	{
		return getRef(findColumn(columnName));
	}

	/**
	 * Get a column value using a type map.
	 *
	 * @param columnIndex
	 *            the column id (1,2,etc)
	 * @param map
	 *            the type map
	 * @return the object pointed to by the column
	 */
	public Object getObject(int columnIndex, Map map) throws SQLException
	{
		try
		{
			if (rows!=null)
			{
				// The cached value is returned as stored.
				return readCachedValue(columnIndex);
			}
			return remoteResult.getObject(columnIndex, map);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	/**
	 * Get a column value using a type map.
	 *
	 * @param columnName
	 *            the column name
	 * @param map
	 *            the type map
	 * @return the object pointed to by the column
	 */
	public Object getObject(String columnName, Map map) throws SQLException
	{
		return getObject(findColumn(columnName), map);
	}
	
	public void setFetchDirection(int direction) throws SQLException
	{
		try
		{
			remoteResult.setFetchDirection(direction);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	public int getFetchDirection() throws SQLException
	{
		try
		{
			return remoteResult.getFetchDirection();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	public void setFetchSize(int rows) throws SQLException
	{
		try
		{
			remoteResult.setFetchSize(rows);
			// The remote side always receives the requested value. The local block size changes
			// only for a positive value and takes effect at the next block fetch.
			if (rows>0)
			{
				fetchSize = rows;
				// Updatable result sets fetch one row at a time.
				if (getConcurrency()==ResultSet.CONCUR_UPDATABLE)
				{
					// Updatable result sets stay at one row per block so the cache and the remote
					// cursor do not drift apart.
					fetchSize = 1;
				}
			}
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public int getFetchSize() throws SQLException
	{
		try
		{
			return remoteResult.getFetchSize();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void insertRow() throws SQLException
	{
		try
		{
			remoteResult.insertRow();
			// The insert goes through the remote insert row. The cursor is then re-aligned with
			// the local row number.
			syncCursor();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void deleteRow() throws SQLException
	{
		try
		{
			// The remote delete must act on the row the caller sees. The later moveTo reloads the
			// cache so getters do not return the deleted row's old values.
			syncCursor();
			remoteResult.deleteRow();
			moveTo(getRow());
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void refreshRow() throws SQLException
	{
		try
		{
			// Syncing first makes the remote refresh target the visible row. Reloading afterwards
			// puts the refreshed values into the cache.
			syncCursor();
			remoteResult.refreshRow();
			moveTo(getRow());
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void updateRow() throws SQLException
	{
		try
		{
			// The remote update applies to the visible row. Reloading the row afterwards makes
			// cached getters return the new values.
			syncCursor();
			remoteResult.updateRow();
			moveTo(getRow());
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void cancelRowUpdates() throws SQLException
	{
		try
		{
			// Cancelling happens remotely first; the cursor is re-aligned afterwards.
			remoteResult.cancelRowUpdates();
			syncCursor();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void moveToInsertRow() throws SQLException
	{
		try
		{
			// The remote side must be on the visible row before it moves to the insert row, so
			// that row is the one it returns to later.
			syncCursor();
			remoteResult.moveToInsertRow();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void moveToCurrentRow() throws SQLException
	{
		// Returning from the insert row is done by moving the remote cursor to the local row
		// number, whatever block is cached.
		moveTo(getRow());
	}

	public Statement getStatement() throws SQLException
	{
		// The result is whatever handle was given at construction, possibly null.
		return statement;
	}

	public boolean isBeforeFirst() throws SQLException
	{
		try
		{
			// The remote cursor may sit at the end of a cached block, so it is re-aligned before
			// the position is asked.
			syncCursor();
			return remoteResult.isBeforeFirst();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public boolean isAfterLast() throws SQLException
	{
		try
		{
			// Re-aligned first for the same reason as isBeforeFirst.
			syncCursor();
			return remoteResult.isAfterLast();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public boolean isFirst() throws SQLException
	{
		try
		{
			// Re-aligned first for the same reason as isBeforeFirst.
			syncCursor();
			return remoteResult.isFirst();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public boolean isLast() throws SQLException
	{
		try
		{
			// Re-aligned first for the same reason as isBeforeFirst.
			syncCursor();
			return remoteResult.isLast();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void beforeFirst() throws SQLException
	{
		// Row 0 puts the remote cursor before the first row and leaves an empty cache.
		moveTo(0);
	}

	public void afterLast() throws SQLException
	{
		// An absolute move to Integer.MAX_VALUE is expected to fail. This lands the cursor after
		// the last row with an empty block.
		moveTo(Integer.MAX_VALUE);
	}

	public boolean first() throws SQLException
	{
		// Loads row 1 as a one-row block.
		return moveTo(1);
	}

	public int getRow() throws SQLException
	{
		// This is computed locally without a remote call. 0 means before the first row.
		return currentRow + 1;
	}

	public boolean last() throws SQLException
	{
		return moveTo(-1);
	}

	public boolean absolute(int row) throws SQLException
	{
		// Row 0 is handled as beforeFirst. Any other value goes to the remote absolute move.
		return moveTo(row);
	}

	public boolean previous() throws SQLException
	{
		// A step back past the block start fetches a single row, not a full block.
		return advance(-1);
	}

	/**
	 * Uses the same block-relative movement as next and previous, so a jump may be served from the
	 * cache.
	 */
	public boolean relative(int rows) throws SQLException
	{
		return advance(rows);
	}
	
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length)
			throws java.sql.SQLException
	{
		syncCursor();
		// The stream is read until length bytes are in or it ends. Bytes the stream does not
		// supply stay zero. A negative length fails with NegativeArraySizeException before any
		// remote call.
		byte[] bytes = new byte[length];
		try
		{
			int off = 0;
			for (int n; off < length && (n = x.read(bytes, off, length - off)) > 0;) off += n;
		}
		catch(IOException e1)
		{
			// Read failures are reported with code 139264, separate from remote failures.
			throw SqlErrors.createSqlExceptionFromCause(e1, 
					139264);
		}
		try
		{
			remoteResult.updateAsciiStream(columnIndex, bytes);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length)
			throws java.sql.SQLException
	{
		updateAsciiStream(findColumn(columnLabel), x, length);
	}
	
	
	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x)
			throws java.sql.SQLException
	{
		// Each updater syncs first so the remote update lands on the row the caller sees.
		syncCursor();
		try
		{
			remoteResult.updateBigDecimal( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x)
			throws java.sql.SQLException
	{
		updateBigDecimal(findColumn(columnLabel), x);
	}
	
	
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length)
			throws java.sql.SQLException
	{
		syncCursor();
		// Same reading into a length-sized array as updateAsciiStream.
		byte[] bytes = new byte[length];
		try
		{
			int off = 0;
			for (int n; off < length && (n = x.read(bytes, off, length - off)) > 0;) off += n;
		}
		catch(IOException e1)
		{
			throw SqlErrors.createSqlExceptionFromCause(e1, 
					139264);
		}
		try
		{
			remoteResult.updateBinaryStream(columnIndex, bytes );
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length)
			throws java.sql.SQLException
	{
		updateBinaryStream(findColumn(columnLabel), x, length);
	}
	
	
	public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateBoolean( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateBoolean(String columnLabel, boolean x) throws java.sql.SQLException
	{
		updateBoolean(findColumn(columnLabel), x);
	}
	
	
	public void updateByte(int columnIndex, byte x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateByte( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateByte(String columnLabel, byte x) throws java.sql.SQLException
	{
		updateByte(findColumn(columnLabel), x);
	}
	
	
	public void updateBytes(int columnIndex, byte[] x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateBytes(columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateBytes(String columnLabel, byte[] x) throws java.sql.SQLException
	{
		updateBytes(findColumn(columnLabel), x);
	}
	
	
	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length)
			throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			// The char array is read until full or the reader ends. Characters not supplied stay
			// zero.
			char[] chars = new char[length];
			try
			{
				int off = 0;
				for (int n; off < length && (n = x.read(chars, off, length - off)) > 0;) off += n;
			}
			catch(IOException e1)
			{
				// A read failure is raised inside the outer try. It is not a RemoteException, so
				// it passes through with code 139264.
				throw SqlErrors.createSqlExceptionFromCause(e1, 
						139264);
			}
			remoteResult.updateCharacterStream(columnIndex, chars);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length)
			throws java.sql.SQLException
	{
		updateCharacterStream(findColumn(columnLabel), reader, length);
	}
	
	
	public void updateDate(int columnIndex, java.sql.Date x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateDate(columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateDate(String columnLabel, java.sql.Date x) throws java.sql.SQLException
	{
		updateDate(findColumn(columnLabel), x);
	}
	
	
	public void updateDouble(int columnIndex, double x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateDouble( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateDouble(String columnLabel, double x) throws java.sql.SQLException
	{
		updateDouble(findColumn(columnLabel), x);
	}
	
	
	public void updateFloat(int columnIndex, float x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateFloat( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateFloat(String columnLabel, float x) throws java.sql.SQLException
	{
		updateFloat(findColumn(columnLabel), x);
	}
	
	
	public void updateInt(int columnIndex, int x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateInt( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateInt(String columnLabel, int x) throws java.sql.SQLException
	{
		updateInt(findColumn(columnLabel), x);
	}
	
	
	public void updateLong(int columnIndex, long x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateLong(columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateLong(String columnLabel, long x) throws java.sql.SQLException
	{
		updateLong(findColumn(columnLabel), x);
	}
	
	
	public void updateNull(int columnIndex) throws java.sql.SQLException
	{
		// Synced first so setting NULL targets the visible row.
		syncCursor();
		try
		{
			remoteResult.updateNull(columnIndex);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateNull(String columnLabel) throws java.sql.SQLException
	{
		updateNull(findColumn(columnLabel));
	}
	
	
	public void updateObject(int columnIndex, java.lang.Object x) throws java.sql.SQLException
	{
		// Synced first so the remote update lands on the visible row.
		syncCursor();
		try
		{
			remoteResult.updateObject( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateObject(int columnIndex, java.lang.Object x, int scaleOrLength)
			throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateObject( columnIndex, x, scaleOrLength);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateObject(String columnLabel, java.lang.Object x) throws java.sql.SQLException
	{
		updateObject(findColumn(columnLabel), x);
	}
	
	
	public void updateObject(String columnLabel, java.lang.Object x, int scaleOrLength)
			throws java.sql.SQLException
	{
		updateObject(findColumn(columnLabel), x, scaleOrLength);
	}
	
	
	public void updateShort(int columnIndex, short x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateShort( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateShort(String columnLabel, short x) throws java.sql.SQLException
	{
		updateShort(findColumn(columnLabel), x);
	}
	
	
	public void updateString(int columnIndex, String x) throws java.sql.SQLException
	{
		// Synced first so the remote update lands on the visible row.
		syncCursor();
		try
		{
			remoteResult.updateString( columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateString(String columnLabel, String x) throws java.sql.SQLException
	{
		updateString(findColumn(columnLabel), x);
	}
	
	
	public void updateTime(int columnIndex, java.sql.Time x) throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateTime(columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateTime(String columnLabel, java.sql.Time x) throws java.sql.SQLException
	{
		updateTime(findColumn(columnLabel), x);
	}
	
	
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
			throws java.sql.SQLException
	{
		syncCursor();
		try
		{
			remoteResult.updateTimestamp(columnIndex, x);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public void updateTimestamp(String columnLabel, java.sql.Timestamp x)
			throws java.sql.SQLException
	{
		updateTimestamp(findColumn(columnLabel), x);
	}

	public int getConcurrency() throws SQLException
	{
		try
		{
			return remoteResult.getConcurrency();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public int getType() throws SQLException
	{
		try
		{
			return remoteResult.getType();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public boolean rowUpdated() throws SQLException
	{
		try
		{
			// The remote cursor is re-aligned before the row status is asked, as in isBeforeFirst.
			syncCursor();
			return remoteResult.rowUpdated();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public boolean rowInserted() throws SQLException
	{
		try
		{
			// The remote cursor is re-aligned before the row status is asked.
			syncCursor();
			return remoteResult.rowInserted();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	
	public boolean rowDeleted() throws SQLException
	{
		try
		{
			// The remote cursor is re-aligned before the row status is asked.
			syncCursor();
			return remoteResult.rowDeleted();
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	private void readFromStream(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		try
		{
			remoteResult.readObject(in);
		}
		catch(RemoteException e)
		{
			// The remote failure is passed on as an IOException carrying only its message text.
			throw new IOException(e.toString());
		}
	}
	
	private void writeToStream(ObjectOutputStream out) throws IOException
	{
		try
		{
			remoteResult.writeObject(out);
		}
		catch(RemoteException e)
		{
			// As in readFromStream, only the failure text is kept.
			throw new IOException(e.toString());
		}
	}
	
	public URL getURL(int column) throws SQLException
	{
		try
		{
			if (rows==null)
			{
				return remoteResult.getURL(column);
			}
			Object ret = readCachedValue(column);
			// A cached URL or null is returned as is. Anything else is converted to a string
			// remotely and then parsed.
			if (ret==null || ret instanceof URL)
			{
				return (URL)ret;
			}
			try
			{
				return new URL((String)remoteResult.getObject(ret,
						Types.VARCHAR));
			}
			catch(MalformedURLException e)
			{
				// Text that does not parse as a URL is reported through PlatformInfo.buildFailure.
				throw PlatformInfo.buildFailure(ret, "a java.net.URL object");
			}
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}
	
	public URL getURL(String colName) throws SQLException
	{
		return getURL(findColumn(colName));
	}
	
	public void updateRef(int i, Ref r) throws SQLException
	{
		// Synced first so the remote update lands on the visible row.
		syncCursor();
		try
		{
			remoteResult.updateRef(i, r);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void updateRef(String c, Ref r) throws SQLException
	{
		updateRef(findColumn(c), r);
	}

	public void updateBlob(int i, Blob b) throws SQLException
	{
		// Synced first so the remote update lands on the visible row.
		syncCursor();
		try
		{
			remoteResult.updateBlob( i, b);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException
	{
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateClob(int i, Clob c) throws SQLException
	{
		// Synced first so the remote update lands on the visible row.
		syncCursor();
		try
		{
			remoteResult.updateClob( i, c);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException
	{
		updateClob(findColumn(columnLabel), x);
	}

	public void updateArray(int i, Array a) throws SQLException
	{
		// Synced first so the remote update lands on the visible row.
		syncCursor();
		try
		{
			remoteResult.updateArray( i, a);
		}
		catch(RemoteException e)
		{
			throw SqlErrors.createSqlExceptionFromCause(e,
					655616);
		}
	}

	public void updateArray(String columnLabel, Array x) throws SQLException
	{
		updateArray(findColumn(columnLabel), x);
	}


  // ---- JDBC 4 members ----

  public int getHoldability() throws SQLException {
    try {
      return remoteResult.getHoldability();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(columnLabel);
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public String getNString(String columnLabel) throws SQLException {
    return getString(columnLabel);
  }

  public String getNString(int columnIndex) throws SQLException {
    return getString(columnIndex);
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    Object value = getObject(columnLabel);
    if (value == null || type.isInstance(value)) {
      return type.cast(value);
    }
    throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    Object value = getObject(columnIndex);
    if (value == null || type.isInstance(value)) {
      return type.cast(value);
    }
    throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  public boolean isClosed() throws SQLException {
    try {
      return remoteResult.isClosed();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public boolean isWrapperFor(Class<?> type) throws SQLException {
    return type.isInstance(this);
  }

  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw new SQLException("Not a wrapper for " + type.getName());
  }

  public void updateAsciiStream(String columnLabel, InputStream inputStream, long length) throws SQLException {
    updateAsciiStream(columnLabel, inputStream, (int) length);
  }

  public void updateAsciiStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
    updateAsciiStream(columnIndex, inputStream, (int) length);
  }

  public void updateAsciiStream(int columnIndex, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  public void updateAsciiStream(String columnLabel, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  public void updateBinaryStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
    updateBinaryStream(columnIndex, inputStream, (int) length);
  }

  public void updateBinaryStream(String columnLabel, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  public void updateBinaryStream(String columnLabel, InputStream inputStream, long length) throws SQLException {
    updateBinaryStream(columnLabel, inputStream, (int) length);
  }

  public void updateBinaryStream(int columnIndex, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnIndex, reader, (int) length);
  }

  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnLabel, reader, (int) length);
  }

  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
    updateCharacterStream(columnIndex, reader);
  }

  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    updateCharacterStream(columnLabel, reader);
  }

  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnLabel, reader, length);
  }

  public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnIndex, reader, length);
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  public void updateNString(String columnLabel, String string) throws SQLException {
    updateString(columnLabel, string);
  }

  public void updateNString(int columnIndex, String string) throws SQLException {
    updateString(columnIndex, string);
  }

  public void updateRowId(int columnIndex, RowId rowId) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }

  public void updateRowId(String columnLabel, RowId rowId) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }

  public void updateSQLXML(String columnLabel, SQLXML sQLXML) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }

  public void updateSQLXML(int columnIndex, SQLXML sQLXML) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }

}
