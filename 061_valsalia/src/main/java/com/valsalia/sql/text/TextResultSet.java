/*
 * Walks the rows of a MappedTextTable as a result set with a 1-based row number, where 0 is before
 * the first row and count + 1 is after the last. Column cells are created on first use and kept
 * per visible column, and values are read from the table at the current row. The temp index
 * manager, cache and row buffer are taken from the table at construction and handed back by
 * release.
 */
package com.valsalia.sql.text;

import com.valsalia.data.Bookmark;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ValueUtils;
import com.valsalia.sql.ColumnDef;
import com.valsalia.sql.ResultTable;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.storage.DatabaseConfig;

import java.sql.SQLException;

class TextResultSet extends ResultTable
{

    private MappedTextTable table;
    private int rowNumber = 0;
    /**
     * One cell per visible column, created on first use by getCachedCell.
     */
    private ColumnDef cells[] = null;
    private int handle;
    private String encoding;

    protected TextResultSet(ConnectionInfo connectioninfo, MappedTextTable mappedTable, int i, DatabaseConfig databaseconfig)
        throws SQLException
    {
        super(connectioninfo.getSource(), databaseconfig);
        setLayout(connectioninfo.getLayout());
        table = mappedTable;
        handle = i;
        encoding = databaseconfig.charset;
        cells = new IndexCursor[getColumnCount()];
        tempIndexManager = mappedTable.connection;
        cache = mappedTable.cache;
        rowBuffer = mappedTable.rowBuffer;
    }

    /**
     * An out-of-range column, or a failure creating the cell, yields null.
     */
    protected ColumnDef getCachedCell(int column)
    {
        try
        {
            if(cells[column] == null)
                cells[column] = table.createCell(this, column, encoding);
            return cells[column];
        }
        catch(ArrayIndexOutOfBoundsException _ex) { }
        catch(SQLException _ex)
        {
            return null;
        }
        return null;
    }

    /**
     * _rowid_ maps to the row cursor. Any other name that is not found as given is tried again
     * after re-encoding: first decoded with the table's charset, then, when the two charsets
     * differ, encoded with this result set's charset and decoded with the table's.
     */
    protected ColumnDef getColumnByName(String name)
        throws SQLException
    {
        int i = table.findColumnIndex(name);
        if(i < 0)
            if(name.equalsIgnoreCase("_rowid_"))
                return newCursorInfo();
            else
            {
                if(encoding != null)
                    i = table.findColumnIndex(StringUtil.decode(ValueUtils.toBytes(name, null), table.encoding));
                if(i < 0 && !ValueUtils.isEqual((Object) table.encoding, (Object) encoding))
                    i = table.findColumnIndex(StringUtil.decode(ValueUtils.toBytes(name, encoding), table.encoding));
            }
        if(i >= 0)
            return getCachedCell(i);
        else
            return null;
    }

    protected int getColumnCount()
        throws SQLException
    {
        return table.tableInfo.columnCount;
    }

    public int getRowCount()
    {
        return table.getRowCount(true);
    }

    public int getRowCountChecked(boolean flag)
        throws SQLException
    {
        return getRowCount();
    }

    public void moveAfterLast()
        throws SQLException
    {
        rowNumber = getRowCount() + 1;
    }

    public void moveBeforeFirst()
        throws SQLException
    {
        rowNumber = 0;
    }

    public byte[] getRowBytes()
        throws SQLException
    {
        // The row number is the whole position; moveToRowBytes reads it back.
        return ByteUtil.intToBytes(getRowNumber());
    }

    public int getRowNumber()
        throws SQLException
    {
        return rowNumber;
    }

    public boolean moveToRowBytes(byte rowBytes[])
        throws SQLException
    {
        return moveTo(ByteUtil.readInt(rowBytes));
    }

    public boolean moveToBookmark(Bookmark bookmark)
        throws SQLException
    {
        return moveTo(bookmark.getRow());
    }

    public boolean moveRelative(int rows)
        throws SQLException
    {
        return moveTo(rowNumber + rows);
    }

    /**
     * A row up to the count indexed so far is accepted without waiting; only a larger row waits
     * for indexing to finish before it is judged to be past the end.
     */
    protected boolean moveTo(int row)
        throws SQLException
    {
        if(row < 1)
        {
            moveBeforeFirst();
            return false;
        }
        if(row > table.getRowCount(false) && row > getRowCount())
        {
            moveAfterLast();
            return false;
        } else
        {
            rowNumber = row;
            return true;
        }
    }

    public Object getValue(ColumnDef columndef, int i, String s)
        throws SQLException
    {
        // Reads the field at the current row for the column held by the cursor.
        return table.readValue(rowNumber, ((IndexCursor)columndef).table, s);
    }

    protected void release(int reason)
        throws SQLException
    {
        // Detaching under the lock makes a second release do nothing; release runs outside
        // the lock.
        MappedTextTable detached = null;
        synchronized(this)
        {
            if(table != null)
            {
                table.connection = tempIndexManager;
                table.cache = cache;
                table.rowBuffer = rowBuffer;
                detached = table;
                table = null;
            }
        }
        if(detached != null)
            detached.release(handle, reason);
    }
}
