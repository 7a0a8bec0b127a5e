/*
 * Presents a BaseFileReader's indexed rows as a cursor over 1-based row numbers. 0 is the position
 * before the first row and count + 1 the position after the last. Column objects are created
 * through the reader on first use and cached. Values come from the reader at the current row.
 * Closing the cursor detaches the reader exactly once and hands it back through setRange.
 */
package com.valsalia.sql.text;

import com.valsalia.global.Charsets;
import com.valsalia.global.ByteUtil;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.ColumnMeta2;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.util.LobAccess;

import java.sql.SQLException;

class CachedTable extends AbstractRowSet
{
    private BaseFileReader reader; //if null, means released
    private int rowIndex = 0;
    private ColumnMeta2[] columns = null;
    private int rangeStart;
    private String alias;
    protected CachedTable(QualifiedName name, BaseFileReader reader, int rangeStart, String alias) throws SQLException
    {
        super(name.getName());
        setAlias(name.getAlias());
        this.reader = reader;
        this.rangeStart = rangeStart;
        this.alias = alias;
        columns = new TextIndexRow[getColumnCount()];
    }
    /**
     * Returns null for an out-of-range index or when the reader cannot build the column.
     */
    protected ColumnMeta2 getColumn(int index)
    {
        try {
            if (columns[index] == null) {
                columns[index] = reader.columnOf(this, index, alias);
            }
            return columns[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        } catch (SQLException e) {
            return null;
        }
    }
    /**
     * Looks the name up as given first, then treats "_rowid_" as a row iterator. It then retries
     * with the name re-encoded into the reader's charset, from the default charset when alias is
     * set and from alias when it differs from that charset.
     */
    protected ColumnMeta2 findColumn(String name) throws SQLException
    {
        int index = reader.indexOfColumn(name);
        if (index < 0) {
            if (name.equalsIgnoreCase("_rowid_")) {
                return createIterator();
            }
            if (alias != null) {
                index = reader.indexOfColumn(
                    Charsets.toStringValue(
                        Charsets.toBytes(name, null), 
                        reader.charsetName
                        ));
            }
            if (index < 0 && !java.util.Objects.deepEquals((Object) reader.charsetName, (Object) alias)) {
                index = reader.indexOfColumn(
                    Charsets.toStringValue(
                        Charsets.toBytes(name, alias), 
                        reader.charsetName
                        ));
            }
        }
        if (index >= 0) {
            return getColumn(index);
        }
        return null;
    }
    
    protected int getColumnCount() throws SQLException
    {
        return reader.options.columnCount;
    }
    
    public int getRowNumber()
    {
        return reader.getRowCount(true);
    }

    public int fetchRows(boolean force) throws SQLException
    {
        return getRowNumber();
    }

    public void moveToEnd() throws SQLException
    {
        rowIndex = getRowNumber() + 1;
    }

    public void moveToStart() throws SQLException
    {
        rowIndex = 0;
    }

    public byte[] getBookmark() throws SQLException
    {
        return ByteUtil.toBytes(getRowCount());
    }

    public int getRowCount() throws SQLException
    {
        return rowIndex;
    }

    public boolean seekBookmark(byte[] pos) throws SQLException
    {
        return seekRow(ByteUtil.toInt(pos));
    }

    public boolean seekTo(LobAccess offset) throws SQLException
    {
        return seekRow(offset.getLength());
    }

    public boolean moveToRow(int offset) throws SQLException
    {
        return seekRow(rowIndex + offset);
    }
    
    /**
     * Rows up to the count already indexed are accepted without waiting. Only a row past that
     * count waits for the full build through getRowNumber before it is judged past the end.
     */
    protected boolean seekRow(int row) throws SQLException
    {
        if (row < 1) {
            moveToStart();
            return false; // BOF
        }
        else if (row > reader.getRowCount(false)
            && row > getRowNumber()) {
            moveToEnd();
            return false; // EOF
        }
        this.rowIndex = row;
        return true;
    }

    public Object getValue(ColumnMeta2 column, int index, String encoding) throws SQLException
    {
        return reader.readValue(rowIndex, ((TextIndexRow)column).handle, encoding);
    }

    /**
     * The reader is swapped to null under the lock so that a second close finds nothing to hand
     * back. setRange runs outside the lock.
     */
    protected void closeCursor(int id) throws SQLException
    {
        BaseFileReader released = null;
        synchronized(this) {
            if (reader != null) {
                released = reader;
                reader = null;
            }
        }
        if (released != null)  {
            released.setRange(rangeStart, id);
        }
    }
}
