/*
 * Table access that reads rows in byte-keyed blocks from a cached table engine, reached by casting
 * the table handle. Moves step within the current block, and past its ends ask the engine for a
 * block at an offset from the last or first loaded key. A per-instance map is consulted for a
 * block by key only when the page size is 4096. Updating or removing a row evicts that key from
 * the map, and invalidateCache empties it. Column reads are memoized per row and column in the row
 * table's value and dirty arrays.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

public class QueryTable extends AbstractTableAccess {

    private com.dorlafen.global.EncodingMap rowCache;

    protected QueryTable(Transaction transaction, String s, com.valsalia.sql.StatementInfo context, int i, com.valsalia.storage.StorageConfig StorageConfig)
    {
        super(transaction, s, context, i, StorageConfig);
        rowCache = new com.dorlafen.global.EncodingMap();
    }

    protected AbstractCachedTable getEngine() throws SQLException
    {
        return (AbstractCachedTable)getTableHandle();
    }

    @Override
    protected com.valsalia.storage.RangeLock findEntry(Object table, Object bookmark)
        throws SQLException
    {
        // A key after the last row and a failed lock both yield null rather than an exception.
        byte p[] = ValueUtil.toByteArray(bookmark);
        if(!getEngine().isAfterLast(p))
            try
            {
                return getEngine().acquireLock(table, p, false, options.lockTimeout);
            }
            catch(SQLException ec)
            {
                return null;
            }
        else
            return null;
    }

    @Override
    protected boolean matches(Object table, Object bookmark)
        throws SQLException
    {
        return getEngine().tryReleaseLock(table, ValueUtil.toByteArray(bookmark));
    }

    protected boolean advanceBy(BytesResultTable ril, long step)
        throws SQLException
    {
        // Inside the loaded block only currentRow changes; for example, currentRow 2 with step 3
        // and state 8 lands on row 5.
        long cursor = (long)ril.currentRow + step;
        if(cursor >= 0L && cursor < (long)ril.state)
        {
            ril.currentRow = (int)cursor;
            return true;
        }
        byte p[];
        // Past the end, the offset counts from the block's last key: with state 8 and cursor 10,
        // reading starts at rowBytes[7] with step 3. Before the start, or with an empty block, it
        // counts from rowBytes[0] with the raw cursor.
        if(cursor >= (long)ril.state && ril.state > 0)
        {
            p = ril.rowBytes[ril.state - 1];
            cursor -= (ril.state - 1);
        } else
        {
            p = ril.rowBytes[0];
        }
        return loadBlock(readBlockAt(p, cursor), ril, ril.rowCount);
    }

    protected boolean loadBlock(byte p[], BytesResultTable ril, int len)
        throws SQLException
    {
        // A null key means the move ran off the data, so the row table is reset to the first block
        // and false is returned.
        if(p == null)
        {
            resetToFirstBlock(ril);
            return false;
        }
        if(options.pageSize == 4096)
        {
            checkVersion();
            BytesResultTable rwis = (BytesResultTable)rowCache.get(p);
            if(rwis != null)
            {
                ril.copyFrom(rwis);
                return true;
            }
        }
        return getEngine().fetchRow((AbstractTableAccess)this, (Object)p, (ResultTable)ril, len, options);
    }

    protected byte[] readBlockAt(byte row[], long step)
        throws SQLException
    {
        return getEngine().readBlock(this, row, step);
    }

    protected int loadFromResultSet(Column columns[], ResultSet rs)
        throws SQLException
    {
        AbstractCachedTable engine = getEngine();
        engine.begin();
        int size = 0;
        Object row[] = new Object[columns.length];
        boolean dst = false;
        Calendar cal = options.calendar;
        // The loop's update step builds the key bytes after each row's values are read, so there
        // is one key build per result-set row; the row array is reused across rows.
        for(; rs.next(); engine.buildKeyBytes(this, columns, row, null, options, tableName))
        {
            size++;
            for(int i = 0; i < columns.length; i++)
            {
                Object val = rs.getObject(i + 1);
                // Date values, including Time and Timestamp subclasses, are converted only when
                // the options carry a calendar, and the runtime subclass picks the conversion.
                if(val instanceof Date)
                    if(cal != null)
                        if(val instanceof java.sql.Date)
                            val = com.dorlafen.global.DateUtil.convertDate((java.sql.Date)val, cal, dst);
                        else
                        if(val instanceof Time)
                            val = com.dorlafen.global.DateUtil.convertTime((Time)val, cal, dst);
                        else
                            val = com.dorlafen.global.DateUtil.convertTimestamp((Date)val, cal, dst);
                row[i] = val;
            }

        }
        return size;
    }

    protected byte[] encodeRow(Column columns[], Object row[], ResultHolder keyHolder)
        throws SQLException
    {
        AbstractCachedTable engine = getEngine();
        engine.begin();
        return engine.buildKeyBytes(this, columns, row, keyHolder, options, tableName);
    }

    protected byte[] updateRow(byte row[], Object obj, Object oldRow[], Object newRow[], int mask[], boolean writeLine)
        throws SQLException
    {
        // Evicts the cached block for this key before the engine rewrites the row.
        cacheBlock(row);
        return getEngine().buildRowBytes(this, row, obj, oldRow, newRow, mask, writeLine, options, tableName);
    }

    @Override
    protected boolean advanceTo(ResultTable ril, boolean changed)
        throws SQLException
    {
        boolean flag;
        try
        {
            flag = removeBlock(ril.currentBytes(), changed);
        }
        finally
        {
            // State is cleared even if removal throws, so the row table is left empty either way.
            ril.state = 0;
        }
        return flag;
    }

    @Override
    protected boolean applyFilter(Object table, boolean changed)
        throws SQLException
    {
        return removeBlock(ValueUtil.toByteArray(table), changed);
    }

    protected boolean removeBlock(byte p[], boolean changed)
        throws SQLException
    {
        cacheBlock(p);
        return getEngine().checkRow(this, p, changed, options, tableName);
    }

    protected Object fetchValue(BytesResultTable ril, HandledElement cf, int state, String context)
        throws SQLException
    {
        AbstractCachedTable engine = getEngine();
        if(engine.isBeforeFirst(ril.rowBytes[ril.currentRow]))
            return null;
        try
        {
            // Columns at or past the per-row flag width skip memoization and are read from the
            // engine every time. So are VARCHAR or CHAR columns (SQL types 12 and 1) when state
            // has its low bit set and is not 7.
            if(cf.getLength() >= ril.cellDirty[0].length || state != 7 && (state & 1) != 0 && (cf.getSqlType() == 12 || cf.getSqlType() == 1))
                return engine.readColumnFromRow(ril, cf, state, context);
            // Otherwise the first read of a cell stores its value and sets its flag, and later
            // reads return the stored value.
            if(!ril.cellDirty[ril.currentRow][cf.getLength()])
            {
                ril.cellValues[ril.currentRow][cf.getLength()] = engine.readColumnFromRow(ril, cf, state, context);
                ril.cellDirty[ril.currentRow][cf.getLength()] = true;
            }
            return ril.cellValues[ril.currentRow][cf.getLength()];
        }
        catch(NullPointerException exception)
        {
            // A null pointer during the read is reported as an SQL error naming the table as
            // closed.
            throw com.dorlafen.global.ErrorFactory.createException((new StringBuffer()).append("You are trying to access a closed table ").append(getTableName()).toString(), 0x60000);
        }
    }

    protected void resetToFirstBlock(BytesResultTable ril)
        throws SQLException
    {
        // Leaves the first key in slot 0 with row index and state zeroed, so no rows count as
        // loaded.
        ril.rowBytes[0] = getFirstBlock();
        ril.currentRow = 0;
        ril.state = 0;
    }

    protected void resetToLastBlock(BytesResultTable ril)
        throws SQLException
    {
        ril.rowBytes[0] = getLastBlock();
        ril.currentRow = 0;
        ril.state = 0;
    }

    protected byte[] getFirstBlock()
        throws SQLException
    {
        return getEngine().firstRowKey();
    }

    protected byte[] getLastBlock()
        throws SQLException
    {
        return getEngine().lastRowKey();
    }

    @Override
    protected void bindRow(ResultTable ril)
    {
        try
        {
            getEngine().releaseCursor(ril);
        }
        catch(SQLException exception) { }
    }

    protected void cacheBlock(Object table)
    {
        rowCache.remove(table);
    }

    @Override
    protected void invalidateCache()
    {
        rowCache.clear();
    }
}
