/*
 * Exposes one TextTable as a read-only, scrollable cursor. The cursor keeps a 1-based row
 * position, asks the table whether rows exist, and reads field values and whole rows from the
 * table at that position. Column readers are built by the table on first use and cached per
 * column. On close the cursor hands its connection and buffer back to the table and releases the
 * table's handle.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.StringUtil;
import com.valsalia.sql.ByteCursor;
import com.valsalia.sql.ReadOnlyTable;
import com.valsalia.sql.ResultValue;
import com.valsalia.sql.RowKeyUtil;
import com.valsalia.sql.ValuesTable;
import com.valsalia.sql.WrappedColumn;

import java.sql.SQLException;

class TextCursor extends ReadOnlyTable
{
    /**
     * Set in the constructor and cleared by closeWithState; every other method dereferences it, so
     * none may be called after close.
     */
    private TextTable table;

    /**
     * 0 means before the first row and row count plus one means after the last; rows in between
     * are 1-based, matching the row - 1 lookups in TextTable.
     */
    private long rowPosition = 0;
    /**
     * Maps each column object to the ResultValue reader created for it, so repeated lookups return
     * the same reader.
     */
    private ObjectMap valueMap = new ObjectMap();
    private int slot;
	private String charset;

    protected int getColumnCount() throws SQLException
    {
        // The table stores its column count in this field, set from its column index at the end of
        // construction, so the value counts columns, not rows.
        return table.metadata.rowCount;
    }

    /**
     * Readers are cached per com.dorlafen.sql.Column. An index of Integer.MIN_VALUE means unknown and is looked
     * up. Lookup failures return null instead of throwing.
     */
    protected ResultValue getColumn(int index, com.dorlafen.sql.Column columnIndex)
    {
        ResultValue column = null;
        try
        {
            if (columnIndex == null)
                columnIndex = table.getColumnByIndex(index);
            if (columnIndex != null)
            {
            	column  = (ResultValue)valueMap.get(columnIndex);
                if (column == null)
                {
                    // The unknown index is resolved only when a new reader must be built; a cached
                    // reader is returned without it.
                    if (index == Integer.MIN_VALUE)
                        index = table.indexOfColumn(columnIndex);
                    column = table.createReader(
                        this, this, index, columnIndex, charset, getOptions());
                    valueMap.put(columnIndex, column);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
        }
        catch (SQLException ex)
        {
        }
        // Stays null when the column can't be resolved or reader creation threw, since both
        // exception types are swallowed above.
        return column;
    }

    protected ResultValue findColumn(ColumnRef columnLabel) throws SQLException
    {
        com.dorlafen.sql.Column columnIndex = table.findColumn(columnLabel, getOptions());
        // Before giving up, the label is tried as the row id column, then as the _values_ pseudo
        // column, then recoded between the cursor charset and the table charset.
        if (columnIndex == null)
        {
            if (com.dorlafen.sql.Column.isSpecialColumn(columnLabel))
                return createRowIdColumn();
            if (columnLabel.matches("_values_", true))
                return new ValuesTable(this);
            /* Fallback to adapted name strategy */
            if (charset != null)
                columnIndex = table.findColumn(new ColumnRef(columnLabel.recode(null, table.charset)), getOptions());
            // Runs when the first recoding found nothing or was skipped for a null charset, and
            // only if the two charsets differ ignoring case.
            if (columnIndex == null && ! StringUtil.isSame(table.charset, charset, true))
                columnIndex = table.findColumn(new ColumnRef(columnLabel.recode(charset, table.charset)), getOptions());
        }

        // A single-part name with a leading or trailing blank is retried trimmed through
        // getColumnByName, so ' name ' is looked up as 'name'.
        if (columnIndex == null)
        {
            // Leading or trailing spaces in column name.
            if (columnLabel.getPartCount() == 1 && columnLabel.getSimpleName().length() > 0
                && (columnLabel.getSimpleName().charAt(0) == ' ' || columnLabel.getSimpleName().charAt(columnLabel.getSimpleName().length() - 1) == ' '))
                return getColumnByName(columnLabel.getSimpleName().trim());
            return null;
        }
        // MIN_VALUE makes getColumn look the index up itself if it has to build a new reader.
        return getColumn(Integer.MIN_VALUE, columnIndex);
    }

    protected TextCursor(Expression expression, TextTable table, int slot, ConnectOptions options)
        throws SQLException
    {
        super(expression.getName(), options);
        setAlias(expression.getAlias());
        this.table = table;
        this.slot = slot;
        // The connect encoding becomes the default charset for column readers and value reads; the
        // table overrides it when the file has a BOM.
        charset = options.encoding;
        // Borrows the table's connection and cache; closeWithState writes them back to the table.
        setCursor(table.connection);
        setBuffer(table.cache);
    }

    public long getRowCount()
    {
        return table.getRowCount();
    }
    
    public long getMaxBytes(boolean takeRoot) throws SQLException
    {
        return getRowCount();
    }

    protected boolean isRowAvailable(long rowNum) throws SQLException
    {
        return table.isRowAvailable(rowNum);
    }

    public void afterLast() throws SQLException
    {
        // One past the last row, so moveRelative(-1) from here lands on the last row.
        rowPosition = getRowCount() + 1;
    }

    public void beforeFirst() throws SQLException
    {
        rowPosition = 0;
    }

    public long getPosition() throws SQLException
    {
        return rowPosition;
    }

    public boolean acceptValue(Object pos) throws SQLException
    {
        // RowKeyUtil turns the key into a row number; an out-of-range result parks the cursor as
        // moveToRow does.
        return moveToRow(RowKeyUtil.toRow(pos));
    }

    public boolean applyFilter(ByteCursor pos) throws SQLException
    {
        return moveToRow(pos.getCurrentValue());
    }

    public boolean moveRelative(long iDeltaRows) throws SQLException
    {
        return moveToRow(rowPosition + iDeltaRows);
    }

    protected boolean moveToRow(long row) throws SQLException
	{
		// Below 1 parks before the first row; a row the table lacks, after waiting on background
		// loading, parks after the last. With 5 rows, moveToRow(7) sets position 6 and returns
		// false.
		if (row < 1) {
			beforeFirst();
			return false;
		}
		if (table.isRowAvailable(row) == false) {
			afterLast();
			return false;
		}
		rowPosition = row;
		return true;
	}

    public Object fetchValue(ResultValue column, int iSqlType, String charset) throws SQLException
    {
        // The ResultValue must be a WrappedColumn; its wrapped column names the field read at the
        // current row.
        return table.getValue(rowPosition, ((WrappedColumn)column).getWrapped(), charset);
    }

    protected void closeWithState(int status) throws SQLException
    {
        TextTable tmp = null;
        // The swap happens under the lock so only one caller gets the table; releaseHandle then
        // runs outside it.
        synchronized (this)
        {
            if (table != null)
            {
                table.connection = getCursor();
                table.cache = getBuffer();
                tmp = table;
                table = null;
            }
        }
        if (tmp != null)
            tmp.releaseHandle();
    }

    public Object[] getRow(int iSqlType, String charset) throws SQLException
    {
        // Returns every field of the current row as text, or null when the row has fewer than two
        // bounds.
        return table.getRowValues(rowPosition, iSqlType, charset);
    }
}
