/*
 * Walks a TextFileTable as a scrollable cursor whose position is a 1-based row number: 0 before
 * the first row and count+1 after the last. Cells are created lazily, one per used column, and
 * each reads its value from the table at the current row, so moving the cursor changes what every
 * cell returns. Row counts come from the table and may wait for its background indexing to finish.
 */
package com.valsalia.sql.text;

import com.valsalia.buffer.StreamRowCursor;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.NameUtil;
import com.valsalia.sql.BaseResultSet;
import com.valsalia.sql.Column;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

class TextResultSet extends BaseResultSet
{
    private TextFileTable table;
    private int currentRow = 0;
    private Column[] cells = null;
    private int id;
    private String alias;

    protected TextResultSet(QualifiedName qn, TextFileTable t, int id, String alias) throws SQLException
    {
        super(qn.getTable());
        setAlias(qn.getAlias());
        this.table = t;
        this.id = id;
        this.alias = alias;
        // One slot per used column, filled on first access by getCell.
        this.cells = new CellValue[getColumnCount()];
    }

    protected Column getCell(int index)
    {
        try
        {
            // An out-of-range index and a creation failure both give null instead of an exception.
            if (this.cells[index] == null)
            {
                this.cells[index] = this.table.createCursor(this, index, this.alias);
            }
            return this.cells[index];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }
        catch (SQLException s)
        {
        }
        return null;
    }

    protected Column getCellByName(String name) throws SQLException
    {
        int pos = this.table.findColumn(name);
        // When the plain name is unknown, tries the _rowid_ pseudo-column, then the name with its
        // qualifier stripped, then, if the table's charset differs from the alias, the name
        // stripped against the alias; each is converted with the table's charset.
        if (pos < 0)
        {
            if (name.equalsIgnoreCase("_rowid_"))
            {
                return getRowIdColumn();
            }
            if (this.alias != null)
            {
                pos = this.table.findColumn(NameUtil.convert(NameUtil.stripQualifier(name, null), this.table.charset));
            }
            if ((pos < 0) && (!NameUtil.isEqual((Object) this.table.charset, (Object) this.alias)))
            {
                pos = this.table.findColumn(NameUtil.convert(NameUtil.stripQualifier(name, this.alias), this.table.charset));
            }
        }
        if (pos >= 0)
        {
            return getCell(pos);
        }
        return null;
    }

    protected int getColumnCount()
            throws SQLException
    {
        return this.table.info.usedColumns;
    }

    /**
     * Waits for full indexing, so the count covers the whole file.
     */
    public int getRowCount()
    {
        return this.table.getRowCount(true);
    }

    public int getRowCountSync(boolean sync) throws SQLException
    {
        return getRowCount();
    }

    /**
     * After the last row means row count + 1, which waits for indexing.
     */
    public void moveAfterLast() throws SQLException
    {
        this.currentRow = (getRowCount() + 1);
    }

    public void moveBeforeFirst() throws SQLException
    {
        this.currentRow = 0;
    }

    /**
     * The position is stored as the row number, and moveToRowBytes reads it back.
     */
    public byte[] getRowBytes() throws SQLException
    {
        return ByteConverter.toBytes(getRow());
    }

    public int getRow() throws SQLException
    {
        return this.currentRow;
    }

    public boolean moveToRowBytes(byte[] rowBytes) throws SQLException
    {
        return moveTo(ByteConverter.toInt(rowBytes));
    }

    public boolean moveToPosition(StreamRowCursor scursor) throws SQLException
    {
        return moveTo(scursor.getLength());
    }

    public boolean moveRelative(int rows) throws SQLException
    {
        return moveTo(this.currentRow + rows);
    }

    protected boolean moveTo(int row) throws SQLException
    {
        if (row < 1)
        {
            moveBeforeFirst();
            return false;
        }
        // The non-waiting count is checked first, so moving within rows already indexed does not
        // block; only a row beyond them waits for the full count.
        if ((row > this.table.getRowCount(false)) && (row > getRowCount()))
        {
            moveAfterLast();
            return false;
        }
        this.currentRow = row;
        return true;
    }

    /**
     * column must be a CellValue; its ColumnInfo and the current row pick the field.
     */
    public Object getCellValue(Column column, int type, String charset) throws SQLException
    {
        return this.table.readCellValue(this.currentRow, ((CellValue)column).column, charset);
    }

    protected void release(int sr) throws SQLException
    {
        TextFileTable t = null;
        synchronized (this)
        {
            // Taking and clearing table under the lock lets only one caller release it, and the
            // release itself runs outside the lock.
            if (this.table != null)
            {
                t = this.table;
                this.table = null;
            }
        }
        if (t != null)
        {
            t.release(this.id, sr);
        }
    }
}
