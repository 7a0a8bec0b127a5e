/*
 * Gives a table reference row access, locking, inserts and cursor movement by delegating to its
 * handle cast to AbstractDbTable. It adds a per-reference cache of single-row buffers keyed by
 * record number. Cursor state lives in the RowBuffer cast to RangeHolder: recordNumber is the
 * absolute 1-based position, cursor is the index within the buffered block, and count is the block
 * size. moveRows slides inside the current block when it can and otherwise falls back to moveTo,
 * which fetches from the table. The cache is consulted only when cacheMode is 0x1000; checkVersion
 * clears it when the handle version changes, and updateRow and setFlag drop the entry for their
 * row key first.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.util.DateConverter;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.RecordNumbers;
import com.valsalia.util.SqlErrors;
import com.valsalia.sql.common.NamedTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CachedTableReference extends TableReference
{
    protected CachedTableReference(DbConnection connection, String tableName, NamedTable configuration, int openMode, StatementOptions settings)
    {
        super(connection, tableName, configuration, openMode, settings);
    }

    protected AbstractDbTable getTable() throws SQLException
    {
        return (AbstractDbTable)getHandle();
    }

    /**
     * A negative index returns false without touching the table; any other index reports the
     * table's lock state for that row.
     */
    protected boolean hasRow(int rowIndex) throws SQLException
    {
        if(rowIndex < 0)
        {
            return false;
        }

        return getTable().hasLock(rowIndex);
    }

    /**
     * Returns null both when the decoded record hash is not supported and when acquiring the lock
     * throws, so callers cannot tell the two cases apart.
     */
    protected LockHandle fetchRow(Object field, byte[] recordData) throws SQLException
    {
        int recordHash = RecordNumbers.decode(recordData);

        if(isSupported(recordHash))
        {
            try
            {
                return getTable().acquireLock(field, recordHash, false, super.settings.lockTimeout);
            }
            catch(SQLException expt)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    protected boolean updateBlob(Object field, byte[] data) throws SQLException
    {
        return getTable().releaseLockByKey(field, data);
    }

    /**
     * Adds nothing to keys unless the reference is open.
     */
    public void loadRows(Vector keys) throws SQLException
    {
        if(!isClosed())
        {
            getTable().buildLockRows(keys);
        }
    }

    public ResultSet executeQuery() throws SQLException
    {
    	Vector v=new Vector();
    	loadRows(v);
        return getTable().createResultSet(v, super.description);
    }

    /**
     * Stepping forward by one from the last counted row first recounts with a strict scan, so rows
     * added since the last count become reachable; error code 721152 from that recount is ignored
     * and any other error is rethrown.
     */
    protected boolean moveRows(RowBuffer rb, int skip) throws SQLException
    {
        if(skip == 1 && getPosition(rb) + 1 == fetchCount(false))
        {
            try
            {
                fetchCount(true);
            }
            catch(SQLException expt)
            {
                if(expt.getErrorCode() != 721152)
                {
                    throw expt;
                }
            }
        }

        int newPos = ((RangeHolder)rb).recordNumber + skip;
        ((RangeHolder)rb).recordNumber -= rb.cursor;

        if(newPos < ((RangeHolder)rb).recordNumber + rb.count && ((RangeHolder)rb).recordNumber <= newPos)
        {
            rb.cursor = newPos - ((RangeHolder)rb).recordNumber;
            ((RangeHolder)rb).recordNumber = newPos;
        }
        else
        {
            return moveTo(newPos, rb, rb.direction);
        }
        return true;
    }

    protected boolean moveTo(int position, RowBuffer rb, int direction) throws SQLException
    {
        // A position below 1 leaves the cursor before the first row and reports no row.
        if(position < 1)
        {
            resetCursor(rb);
            return false;
        }

        boolean found = false;

        // the row cache is only used in this cache mode
        if(super.settings.cacheMode == 0x1000)
        {
            // Drops stale cached rows before the lookup if the handle version moved on.
            checkVersion();
            RowBuffer rf = (RowBuffer)rowCache.get(position);

            if(rf != null)
            {
                rb.copyFrom(rf);
                found = true;
            }
            else if(direction == 1)
            {
                found = getTable().fetchRows(super.connection, position, rb, direction, super.settings.lockTimeout);

                // Only forward fetches that return exactly one row are cached, and they are copied
                // into a buffer from the table so the caller's rb stays free for reuse.
                if(rb.count == 1)
                {
                    RowBuffer rc = getTable().getRowBuffer(this, 1);
                    rc.copyFrom(rb);

                    // Past the fetch size (2000 by default) the whole cache is emptied instead of
                    // evicting single entries.
                    if(rowCache.size() > getFetchSize())
                    {
                        rowCache.clear();
                    }

                    rowCache.put(rc.recordNumberAt(0), rc);
                }
            }
            else
            {
                found = getTable().fetchRows(super.connection, position, rb, direction, super.settings.lockTimeout);
            }
        }
        else
        {
            found = getTable().fetchRows(super.connection, position, rb, direction, super.settings.lockTimeout);
        }

        return found;
    }

    /**
     * Locks the table for writing, then inserts one row per result row, using the first
     * fields.length columns, and returns the number of rows read. recordData is refilled for every
     * row.
     */
    protected int loadResultSet(int[] fields, ResultSet result) throws SQLException
    {
        AbstractDbTable table = getTable();
        table.lockTableForWrite(this);
        int total = 0;
        Object[] recordData = new Object[fields.length];
        boolean strict = false;
        Calendar calendar = super.settings.calendar;

        while(result.next())
        {
            for(int i = 0; i < fields.length; i++)
            {
                Object value = result.getObject(i + 1);

                if(value instanceof Date && calendar != null)
                {
                	// java.sql.Date and Time are tested before the generic branch because both
                	// extend java.util.Date; anything else, such as a Timestamp, goes to
                	// convertTimestamp.
                	if(value instanceof java.sql.Date)
                	{
                		value = DateConverter.convertDate((java.sql.Date)value, calendar, strict);
                	}
                	else if(value instanceof Time)
                	{
                		value = DateConverter.convertTime((Time)value, calendar, strict);
                	}
                	else
                	{
                		value = DateConverter.convertTimestamp((Date)value, calendar, strict);
                	}
                }

                recordData[i] = value;
            }

            table.insertRows(this, fields, recordData, null, super.settings, super.description);
            total++;
        }

        return total;
    }

    protected int updateRows(int[] columns, Object[] stickers, Object[] data) throws SQLException
    {
        AbstractDbTable table = getTable();
        table.lockTableForWrite(this);
        return table.insertRows(this, columns, stickers, data, super.settings, super.description);
    }

    protected int updateRow(RowBuffer rb, int rowKey, Object rowIdentifier, Object[] rowData, Object[] blobData, int[] columns, boolean insert) throws SQLException
    {
        // Removes the cached copy under rowKey so a later moveTo does not serve the old row.
        trimCache(rowKey);
        return getTable().insertRow(this, rowKey, rb, rowIdentifier, rowData, blobData, columns, insert, super.settings, super.description);
    }

    protected boolean setFlag(int rowKey, boolean flag) throws SQLException
    {
        trimCache(rowKey);
        return getTable().lockRow(this, rowKey, flag, super.settings, super.description);
    }

    protected Object getCell(RowBuffer rb, ColumnInfo column, int start, String fetchOrder) throws SQLException
    {
        // Position 0 means the cursor is before the first row, so there is no current row to read.
        if(getPosition(rb) == 0)
        {
            return null;
        }

        try
        {
            // Values are decoded lazily, once per buffered row and column, and the decoded flag
            // marks the cached value as usable.
            if(!rb.decoded[rb.cursor][column.index])
            {
                rb.values[rb.cursor][column.index] = getTable().fetchRowValue(rb.rows[rb.cursor], column, start, fetchOrder);
                rb.decoded[rb.cursor][column.index] = true;
            }

            return rb.values[rb.cursor][column.index];
        }
        catch(NullPointerException e)
        {
            // A NullPointerException while reading the buffers is reported with the same error
            // code getHandle uses for a closed table.
            throw SqlErrors.create("Maybe you are trying to access a closed table " + getName(), 393216);
        }
    }

    protected int getPosition(RowBuffer rb) throws SQLException
    {
        return ((RangeHolder)rb).recordNumber;
    }

    protected void resetCursor(RowBuffer rb) throws SQLException
    {
        ((RangeHolder)rb).recordNumber = 0;
        rb.cursor = 0;
        rb.count = 0;
    }

    protected void rewindCursor(RowBuffer rb) throws SQLException
    {
        ((RangeHolder)rb).recordNumber = fetchCount(false) + 1;
        rb.cursor = 0;
        rb.count = 0;
    }

    protected void unregister(Callback callback)
    {
        try
        {
            // Any SQLException from returning the buffer is swallowed, so unregister never fails.
            getTable().returnRowBuffer(callback);
        }
        catch(SQLException expt)
        {
            //do nothing!
        }
    }

    protected void trimCache(int newSize)
    {
        rowCache.remove(newSize);
    }

    protected void clearRowCache()
    {
        rowCache.clear();
    }

    /**
     * Maps record number to a one-row RowBuffer copy, filled only by moveTo in cache mode 0x1000.
     */
    private IntObjectMap rowCache = new IntObjectMap();
}
