package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.sql.common.NamedTable;
import com.valsalia.util.DateConverter;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.RecordNumbers;
import com.valsalia.util.SqlErrors;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * A statement working on the records of a physical table, with a cache of
 * single records for UPDATE/DELETE ...
 */
public class TableStatement extends TableReference
{
	
	// cached copies of single records, keyed by record number
	private IntObjectMap recordMarks = new IntObjectMap();
	
	protected TableStatement(DbConnection connection, String q, NamedTable description,
	                         int fetchCount, StatementOptions option)
	{
		super(connection, q, description, fetchCount, option);
	}
	
	/**
	 * get the underlying table
	 */
	protected CachedTable getTable() throws SQLException
	{
		return (CachedTable) getHandle();
	}
	
	/**
	 * check whether record is locked in table
	 */
	protected boolean hasLock(int recno) throws SQLException
	{
		// Negative record numbers are never locked.
		if (recno < 0)
			return false;
		else
			return getTable().isLocked(recno);
	}
	
	/**
	 * exclusively lock header or record
	 * 
	 * @return the lock, or null when it can't be acquired
	 */
	protected LockHandle fetchRow(Object sqlconnection, byte[] dbf) throws SQLException
	{
		int recordNo = RecordNumbers.decode(dbf);
		// Null covers invalid numbers, lock failures, and a lock this connection already holds.
		// The lock is tried without waiting.
		if (recordNo < 0 || !isSupported(recordNo))
			return null; // invalid record no
		try
		{
			return getTable().acquireLock(sqlconnection, recordNo, false,
				settings.lockTimeout);
		}
		catch (SQLException e)
		{
			return null;
		}
	}
	
	/**
	 * release the lock of the record given by its encoded number
	 */
	protected boolean updateBlob(Object sqlconnection, byte[] dbf) throws SQLException
	{
		// Releases the lock; only the owning connection's lock is removed.
		return getTable().unlockRecord(sqlconnection, RecordNumbers.decode(dbf));
	}
	
	/**
	 * get all locked records with header
	 */
	public void fillLocks(Vector lockedRows) throws SQLException
	{
		if (!isClosed())
		{
			getTable().collectLocks(lockedRows);
		}
	}
	
	/**
	 * get all locked records with header
	 */
	public ResultSet getLockedRecords() throws SQLException
	{
		Vector vec = new Vector();
		fillLocks(vec);
		return getTable().buildResultSet(vec, description);
	}
	
	/**
	 * @return 0 for before first, > record count after last, positive currentRecord
	 *         no
	 */
	protected int getRecordPosition(RowBuffer holder) throws SQLException
	{
		// Only valid for RangeHolder; any other holder throws ClassCastException.
		return ((RangeHolder) holder).recordNumber;
	}
	
	/**
	 * before first
	 */
	protected void resetPosition(RowBuffer holder)
	{
		((RangeHolder) holder).recordNumber = 0;
		holder.cursor = 0;
		holder.count = 0;
	}
	
	/**
	 * after last
	 */
	protected void moveToEnd(RowBuffer holder) throws SQLException
	{
		((RangeHolder) holder).recordNumber = fetchCount(false) + 1;
		holder.cursor = 0;
		holder.count = 0;
	}
	
	/**
	 * @return false at the begin or end
	 */
	protected boolean advance(RowBuffer holder, int relative) throws SQLException
	{
		// Stepping onto the last known record refreshes the count so appended records become
		// reachable. A lock timeout (721152) during the refresh keeps the old count.
		if (relative == 1 && getRecordPosition(holder) + 1 == fetchCount(false))
		{
			try
			{
				fetchCount(true);
			}
			catch (SQLException e)
			{
				if (e.getErrorCode() != 721152)
				{
					throw e;
				}
			}
		}
		// The cached window starts at recordNumber - cursor. With recordNumber 12, cursor 2 and
		// count 5 it spans 10..14, so a step of 3 to 15 misses and seeks.
		int newRecordNo = ((RangeHolder) holder).recordNumber + relative;
		((RangeHolder) holder).recordNumber = ((RangeHolder) holder).recordNumber - holder.cursor;
		// ((RangeHolder)holder).recordNumber is begin of cached
		// records, newRecordNo is requested
		if (newRecordNo < ((RangeHolder) holder).recordNumber + holder.count
		    && ((RangeHolder) holder).recordNumber <= newRecordNo)
		{ // hit cache
			holder.cursor = newRecordNo - ((RangeHolder) holder).recordNumber;
			((RangeHolder) holder).recordNumber = newRecordNo;
			return true;
		}
		else
		{ // miss, flush cache
			return seekRecord(newRecordNo, holder, holder.capacity);
		}
	}
	
	/**
	 * jump to specific position
	 */
	protected boolean seekRecord(int recordNo, RowBuffer holder, int options) throws SQLException
	{
		// Any number below 1 means before first.
		if (recordNo < 1)
		{
			resetPosition(holder);
			return false;
		}
		if (!isSupported(recordNo) && recordNo > fetchCount(true))
		{
			moveToEnd(holder);
			return false;
		}
		// Mode 4096 keeps copies of single records, cleared once their number exceeds the fetch
		// size.
		if (settings.cacheMode == 4096)
		{
			checkVersion();
			
			RowBuffer cachedData = (RowBuffer) recordMarks.get(recordNo);
			if (cachedData != null)
			{
				holder.copyFrom(cachedData);
				return true;
			}
			
			if (options == 1)
			{
				boolean comeback = getTable().fetchRecord(connection, recordNo, holder,
					options, settings.lockTimeout);
				// Only single-record fetches are copied, into a pooled holder keyed by its own
				// record number.
				if (holder.count == 1)
				{ // cache single record only
					RowBuffer keptData = getTable().obtainRecord(this, 1);
					keptData.copyFrom(holder);
					if (recordMarks.size() > getFetchSize())
					{
						recordMarks.clear();
					}
					recordMarks.put(keptData.recordNumberAt(0), keptData);
				}
				return comeback;
			}
		}
		return getTable().fetchRecord(connection, recordNo, holder, options,
			settings.lockTimeout);
	}
	
	/**
	 * insert local
	 */
	protected int insertFromResultSet(int[] indexColId, ResultSet rset) throws SQLException
	{
		CachedTable fm = getTable();
		fm.checkOpen();
		int n = 0;
		Object[] recordData = new Object[indexColId.length];
		// Never set to true here.
		boolean useZeroYear = false;
		Calendar c = settings.calendar;
		while (rset.next())
		{
			for (int j = 0; j < recordData.length; j++)
			{
				Object obj = rset.getObject(j + 1);
				// Converts only when a calendar is set. Date and Time subclasses are tested before
				// the generic branch, which also takes Timestamp.
				if (obj instanceof Date && c != null)
				{ // time zone conversions
					if (obj instanceof java.sql.Date)
					{
						obj = DateConverter.convertDate((java.sql.Date) obj, c,
							useZeroYear);
					}
					else if (obj instanceof Time)
					{
						obj = DateConverter.convertTime((Time) obj, c, useZeroYear);
					}
					else
					{
						obj = DateConverter.convertTimestamp((Date) obj, c, useZeroYear);
					}
				}
				recordData[j] = obj;
			}
			// Rows are inserted one at a time. n counts result rows, not the affected count
			// returned.
			fm.insertRecords(this, indexColId, recordData, null, settings,
				description);
			n++;
		}
		return n;
	}
	
	/**
	 * insert remote
	 */
	protected int insertRecords(int[] indexColId, Object[] recordData, Object[] selectRow)
		throws SQLException
	{
		return getTable().insertRecords(this, indexColId, recordData, selectRow,
			settings, description);
	}
	
	/**
	 * update data
	 * 
	 * @param rs buffer from current resultset
	 * @param recNo record no associated to ResultSet
	 * @param modifiedData modified data associated to table columns
	 * @param savedColumnsIndex columns associated to modification
	 * 
	 * @return true if all updated
	 */
	protected boolean updateRecord(RowBuffer rs, int recNo, Object m, Object[] oldData,
	                               Object[] modifiedData, int[] savedColumnsIndex, boolean fullColumns)
		throws SQLException
	{
		// The cached copy is dropped first, so later seeks reread the changed record.
		markRecord(recNo);
		return getTable().updateRecord(this, recNo, rs, m, oldData, modifiedData,
			savedColumnsIndex, fullColumns, settings, description);
	}
	
	/**
	 * delete a record
	 */
	protected boolean deleteRecord(int recordNo, boolean fullColumns) throws SQLException
	{
		// Same rule as updateRecord: drop the cached copy before deleting.
		markRecord(recordNo);
		return getTable().deleteRecord(this, recordNo, fullColumns,
			settings, description);
	}
	
	/**
	 * read and decode a column of the current record
	 */
	protected Object readField(RowBuffer holder, ColumnInfo fi, int option,
	                                 String description) throws SQLException
	{
		// Position 0 is before first, which has no values.
		if (getRecordPosition(holder) == 0)
			return null;
		try
		{
			// Character columns read with option bit 1 in read mode 2 are decoded each time and
			// never cached.
			if ((option & 0x0001) != 0
			    && (fi.getSqlType() == Types.VARCHAR || fi.getSqlType() == Types.CHAR)
			    && settings.readMode == 2)
			{ // no caching
				return getTable().decodeField(holder.buffer,
					holder.cursor * holder.recordLength, holder.lengths[holder.cursor],
					fi, option, description);
			}
			else
			{
				// Values are cached per slot and column. The decoded flag tells a cached null from
				// one not decoded yet.
				if (holder.decoded[holder.cursor][fi.index])
				{ // cached
					return holder.values[holder.cursor][fi.index];
				}
				else
				{
					holder.values[holder.cursor][fi.index] = getTable().decodeField(
						holder.buffer, holder.cursor * holder.recordLength,
						holder.lengths[holder.cursor], fi, option, description);
					holder.decoded[holder.cursor][fi.index] = true;
					return holder.values[holder.cursor][fi.index];
				}
			}
		}
		catch (NullPointerException npe)
		{
			throw SqlErrors.create("You are trying to access a closed table " + getName(),
				393216);
		}
	}
	
	/**
	 * return an unused record holder to the table's cache
	 */
	protected void unregister(Callback holder)
	{
		// If the table can't be reached, the holder is simply dropped.
		try
		{
			getTable().cacheRecord(holder);
		}
		catch (SQLException ex)
		{
		}
	}
	
	/**
	 * drop the cached copy of a record
	 */
	protected void markRecord(int recNo)
	{
		recordMarks.remove(recNo);
	}
	
	protected void clearRowCache()
	{
		recordMarks.clear();
	}
}
