/*
 * Positions a cursor over the rows of a MappedTextTable and hands out per-column TextCell
 * accessors, built lazily, whose values the table reads at the current row. Rows are numbered from
 * 1: position 0 means before the first row and the row count plus one means after the last. Every
 * absolute or relative move goes through setRowPosition, which sends out-of-range targets to one
 * of those two positions. The constructor snapshots the table's metadata, column cache and row
 * values, and releaseResources writes them back before handing the handle back to the table.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.NameMap;
import com.valsalia.global.StringUtil;
import com.valsalia.index.IndexKey;
import com.valsalia.sql.ColumnAccessor;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.common.TableName;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class MappedTextResultSet extends TableCursor
{

    protected MappedTextResultSet(TableName context, MappedTextTable table, int handle, ConnectionInfo options)
        throws SQLException
    {
        super(context.getSession(), options);
        rowIndex = 0;
        columnCache = null;
        setOptions(context.getOptions());
        this.table = table;
        this.handle = handle;
        charset = options.charset;
        // getColumnCount reads table.format, so this cache can only be sized after the table field
        // is assigned above.
        columnCache = new TextCell[getColumnCount()];
        tableMetaData = table.metaData;
        tableColumnCache = table.columnCache;
        tableRowValues = table.rowValues;
    }

    @Override
    protected ColumnAccessor getCachedColumn(int i)
    {
        try
        {
            // A cell is created on first request and then reused; an index outside the cache or a
            // failure in createRow yields null instead of an exception.
            if(columnCache[i] == null)
                columnCache[i] = table.createRow(this, i, charset);
            return columnCache[i];
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            return null;
        }
        catch(SQLException e)
        {
            return null;
        }
    }

    @Override
    protected ColumnAccessor getColumnByName(String s)
        throws SQLException
    {
        // Lookup order: the exact name; then "_rowid_" in any case; then the name re-encoded and
        // decoded in the table's charset, first from the default encoding and, if the charsets
        // differ, from the cursor's charset; finally a name with an edge space is retried trimmed,
        // so " price " becomes "price", which ends the recursion.
        int i = table.findColumn(s);
        if(i < 0)
        {
            if(s.equalsIgnoreCase("_rowid_"))
                return getRowIdColumn();
            if(charset != null)
                i = table.findColumn(StringUtil.decode(StringUtil.encode(s, null), table.charset));
            if(i < 0 && !StringUtil.isEqual((Object)table.charset, (Object)charset))
                i = table.findColumn(StringUtil.decode(StringUtil.encode(s, charset), table.charset));
        }
        if(i >= 0)
            return getCachedColumn(i);
        if(s != null && s.length() > 0 && (s.charAt(0) == ' ' || s.charAt(s.length() - 1) == ' '))
            return getColumnByName(s.trim());
        else
            return null;
    }

    @Override
    protected int getColumnCount()
        throws SQLException
    {
        return table.format.columnCount;
    }

    @Override
    public int getRowCount()
    {
        // Passing true waits until background indexing has finished, so the count is final.
        return table.rowCount(true);
    }

    @Override
    public int getRowCountWait(boolean flag)
        throws SQLException
    {
        return getRowCount();
    }

    @Override
    public void moveAfterLast()
        throws SQLException
    {
        // With 10 rows this is 11, one past the last valid row.
        rowIndex = getRowCount() + 1;
    }

    @Override
    public void moveBeforeFirst()
        throws SQLException
    {
        rowIndex = 0;
    }

    @Override
    public byte[] getRowIdBytes()
        throws SQLException
    {
        // The row id is just the 1-based row number; moveToBytes decodes the first four bytes back
        // into that number.
        return ByteCodec.encodeInt(getRowNumber());
    }

    @Override
    public int getRowNumber()
        throws SQLException
    {
        return rowIndex;
    }

    @Override
    public boolean moveToBytes(byte bytes[])
        throws SQLException
    {
        return setRowPosition(ByteCodec.getInt(bytes, 0, 4));
    }

    @Override
    public boolean moveToKey(IndexKey key)
        throws SQLException
    {
        return setRowPosition(key.getRecordNumber());
    }

    @Override
    public boolean moveRelative(int i)
        throws SQLException
    {
        return setRowPosition(rowIndex + i);
    }

    protected boolean setRowPosition(int i)
        throws SQLException
    {
        if(i < 1)
        {
            moveBeforeFirst();
            return false;
        }
        // The count indexed so far is checked first without waiting. Only a target beyond it waits
        // for the full count. With 10 rows indexed during a scan, moving to 5 succeeds at once,
        // while moving to 50 waits for the scan to end.
        if(i > table.rowCount(false) && i > getRowCount())
        {
            moveAfterLast();
            return false;
        } else
        {
            rowIndex = i;
            return true;
        }
    }

    @Override
    public Object getValue(ColumnAccessor accessor, int i, String s)
        throws SQLException
    {
        // The accessor must be a TextCell built by this cursor; its column is read at the current
        // row number.
        return table.readColumnValue(rowIndex, ((TextCell)accessor).column, s);
    }

    @Override
    protected void releaseResources(int i)
        throws SQLException
    {
        MappedTextTable owner = null;
        // The table is detached under the lock, so concurrent calls restore and release it only
        // once; the release itself runs outside the lock.
        synchronized(this)
        {
            if(table != null)
            {
                table.metaData = tableMetaData;
                table.columnCache = tableColumnCache;
                table.rowValues = tableRowValues;
                owner = table;
                table = null;
            }
        }
        if(owner != null)
            owner.release(handle, i);
    }

    private MappedTextTable table;
    private int rowIndex;
    private ColumnAccessor columnCache[];
    private int handle;
    private String charset;
    private ResultSetMetaData tableMetaData;
    private NameMap tableColumnCache;
    private Object tableRowValues[];
}
