/*
 * Provides a table statement whose storage work is passed to an IndexCursorHandle, the table from
 * getTable() cast to that type. It takes and tests row locks, moves a ResultStore cursor by an
 * offset, and reads rows, consulting a key-to-ResultStore row cache first when settings flag
 * 0x1000 is set. It bulk-loads rows from a JDBC ResultSet with calendar-aware date conversion and
 * inserts, updates and deletes rows. Update and delete evict the row's cache entry before calling
 * the handle. Row keys are turned into bytes through RowKeyUtil before they reach the handle.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

public class DataTable extends TableStatementBase
{
	private com.dorlafen.global.ObjectMap rowCache;

	protected DataTable (TransactionManager f, String tableName, com.dorlafen.global.Expression where, int timeout, com.dorlafen.concurrent.ConnectOptions P)
	{
		super (f, tableName, where, timeout, P);

		rowCache = new com.dorlafen.global.ObjectMap ();
	}

	protected IndexCursorHandle getHandle () throws SQLException {
		return (IndexCursorHandle) getTable ();
	}

	protected com.dorlafen.concurrent.LockHandle executeQuery (Object index, Object key) throws SQLException
	{
		byte[] row = RowKeyUtil.toBytes (key);
		// A lock is attempted only when the row is not already locked; a failed acquisition is
		// swallowed, so null means either already locked or could not lock.
		if (! getHandle().isLocked (row))
		{
			try {
				return getHandle().acquireLock (index, row, false, getSettings().lockTimeout);
			} catch (SQLException e) {
				return null;
			}
		}
		return null;
	}

	protected boolean matchKeys (Object index, Object key) throws SQLException
	{
		return getHandle().tryLock (index, RowKeyUtil.toBytes (key));
	}

	protected boolean moveCursor (ResultStore buf, long offset) throws SQLException
	{
		// Example: with 10 buffered slots, current position 8 and offset 5, loc is 13, so slot 9
		// becomes the base and loc becomes 4 before offsetRow is asked for the row.
		long loc = buf.getCount () + offset;
		if (loc >= 0  &&  loc < buf.getMode ())
		{
			buf.setIndex ((int) loc);
			return true;
		}
		Object key;
		// A negative loc or an empty buffer falls to slot 0 with loc unchanged.
		if (loc >= buf.getMode ()  &&  buf.getMode () > 0) {
			key = buf.getSlot (buf.getMode () - 1);
			loc -= (buf.getMode () - 1);
		} else
			key = buf.getSlot (0);
		return loadRow (encodeRow (key, loc), buf, buf.getState ());
	}

	/** Loads the row for key into buf; clears buf and returns false when key is null.
	 */
	protected boolean loadRow (Object key, ResultStore buf, int state) throws SQLException
	{
		if (key == null)
		{
			clearBuffer (buf);
			return false;
		}

		if ((getSettings().flags & 0x1000) != 0)
		{
			// refresh() runs before the cache is read so the cached copy is checked against
			// current state; on a miss the handle reads the row.
			refresh ();
			ResultStore cache = (ResultStore) rowCache.get (key);
			if (cache != null)
			{
				buf.copyFrom (cache);
				return true;
			}
		}
		return getHandle().readRow (this, key, buf, state, getSettings());
	}

	protected byte[] encodeRow (Object row, long loc) throws SQLException
	{
		return getHandle().offsetRow (this, row, loc);
	}

	protected int loadFromResultSet (com.dorlafen.sql.Column[] columns, ResultSet result) throws SQLException
	{
		// prepareWrite is called once for the whole load, then each ResultSet row is inserted and
		// counted, so the return value is the number of rows inserted.
		IndexCursorHandle table = getHandle();
		table.prepareWrite ();
		int rowCount = 0;
		// The same array is reused and overwritten for every row passed to insertRow.
		Object[] remoteRow = new Object [columns.length];
		boolean unicodeString = false;
		Calendar cal = getSettings().calendar;
		while (result.next ())
		{
			for (int i = 0;  i < columns.length;  i++)
			{
				// JDBC columns are 1-based, so array slot i comes from column i+1.
				remoteRow[i] = result.getObject (i+1);
				// Conversion happens only when a calendar is configured; java.sql.Date and Time
				// are checked first so that other Date values, including java.sql.Timestamp, go to
				// convertTimestamp.
				if (remoteRow[i] instanceof Date  &&  cal != null)
				{
					if (remoteRow[i] instanceof java.sql.Date)
					{
						Object o = remoteRow[i];
						remoteRow[i] = com.dorlafen.global.DateUtil.convertDate ((java.sql.Date) o, cal, unicodeString);
					}
					else if (remoteRow[i] instanceof Time)
						remoteRow[i] = com.dorlafen.global.DateUtil.convertTime ((Time) remoteRow[i], cal, unicodeString);
					else
						remoteRow[i] = com.dorlafen.global.DateUtil.convertTimestamp ((Date) remoteRow[i], cal, unicodeString);
				}
			}
			table.insertRow (this, columns, remoteRow, null, getSettings(), tableName);
			rowCount++;
		}
		return rowCount;
	}

	protected byte[] encodeValues (com.dorlafen.sql.Column[] columns, Object[] data, ResultHolder buf) throws SQLException
	{
		IndexCursorHandle table = getHandle();
		table.prepareWrite ();
		return table.insertRow (this, columns, data, buf, getSettings(), tableName);
	}

	protected Object fetchRows (Object index, Object index_valu, Object[] by, Object[] from_, int[] modify, boolean true_only) throws SQLException
	{
		// The cache entry is dropped before the update so a later cached read does not return the
		// old row.
		removeCached (index);
		return getHandle().updateRow (this, RowKeyUtil.toBytes (index), index_valu, by, from_, modify, true_only, getSettings(), tableName);
	}

	protected boolean executeWith (ResultStore buf, boolean enforce) throws SQLException
	{
		boolean b = false;
		try {
			b = removeEncoded (buf.getBuffer (), enforce);
		} finally {
			// The buffer is emptied in finally, so it is reset even when the delete throws.
			buf.setMode (0);
		}
		return b;
	}

	protected boolean processFlag (Object key, boolean uniquical) throws SQLException
	{
		return removeEncoded (RowKeyUtil.toBytes (key), uniquical);
	}

	protected boolean removeEncoded (byte[] row, boolean uniquical) throws SQLException
	{
		removeCached (row);
		return getHandle().deleteRow (this, row, uniquical, getSettings(), tableName);
	}

	protected Object readValue (ResultStore buf, WrappedColumn col, int flag, String snap) throws SQLException
	{
		IndexCursorHandle table = getHandle();
		// A row the handle reports as deleted reads as null for every column.
		if (table.isDeleted (buf.getSlot (buf.getCount ())))
			return null;
		try
		{
			// With && binding tighter than ||, the direct uncached read happens when the column
			// lies past the buffer limit, or when flag is not 7, has bit 1 set and the SQL type is
			// 12 or 1.
			if (col.getIndex () >= buf.getLimit ()  ||  flag != 7
				&& ((flag & 1) != 0)
				&& ((col.getSqlType () == 12)
					|| (col.getSqlType () == 1)))
			{
				return table.readColumn (buf, col, flag, snap);
			}
			else
			{
				// Other values are read once per row position and column and then served from the
				// buffer's pair storage.
				if (! buf.contains (buf.getCount (), col.getIndex ()))
					buf.setPair (buf.getCount (), col.getIndex (), table.readColumn (buf, col, flag, snap));
				return buf.getPair (buf.getCount (), col.getIndex ());
			}
		}
		catch (NullPointerException e)
		{
			// A NullPointerException during the read is reported as an access to a closed table.
			throw com.dorlafen.global.ExceptionFactory.create ("You are trying to access a closed table "+getName(), 393216);
		}
	}

	protected void clearBuffer (ResultStore buf) throws SQLException
	{
		// Reset to one empty row at position 0 with mode 0; setDefaultRow does the same with the
		// handle's default row.
		buf.setValue (0, getEmptyRow ());
		buf.setIndex (0);
		buf.setMode (0);
	}

	protected void setDefaultRow (ResultStore buf) throws SQLException
	{
		buf.setValue (0, getDefaultRow ());
		buf.setIndex (0);
		buf.setMode (0);
	}

	protected byte[] getEmptyRow () throws SQLException {
		return getHandle().emptyRow ();
	}

	protected byte[] getDefaultRow () throws SQLException {
		return getHandle().defaultRow ();
	}

	protected void executeStatement (ResultStore buf)
	{
		try {
			// Exceptions from releaseFetcher are discarded.
			getHandle().releaseFetcher (buf);
		} catch (SQLException neverOccurs) { }
	}

	protected void removeCached (Object key)
	{
		rowCache.remove (key);
	}

	protected void clearCache ()
	{
		rowCache.clear ();
	}
}
