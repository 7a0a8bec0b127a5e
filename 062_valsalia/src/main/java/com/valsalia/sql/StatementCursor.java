/*
 * Cursor over a parent RecordSet that keeps its position in a CursorBuffer. Seeking, byte
 * matching, encoding, updating, deleting and value fetching are all delegated to the parent, which
 * is passed that buffer. The current row is rowState.rows[rowState.position]. rowState starts null
 * and must be set before any row access.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StatementCursor extends AbstractRowSet
{
    protected transient CursorBuffer rowState = null;

    protected StatementCursor(RecordSet rowset, String pathname)
    {
        super(rowset, pathname);
    }

    protected ResultGrid getRowSource()
    {
        return rowState;
    }

    protected int getDefaultType()
    {
        return -2;
    }

    public byte[] getCurrentRowData()
    {
        // Reads straight from the buffer; a null rowState or a position out of range throws.
        return rowState.rows[rowState.position];
    }

    public int getRecordCount() throws SQLException
    {
        // The record number is looked up by the parent from the current row bytes, not tracked
        // here.
        return ( (RecordSet) parent).findRecordNumber(getCurrentRowData());
    }

    public void fetchNext() throws SQLException
    {
        ( (RecordSet) parent).resetToHeader(rowState);
    }

    public void releaseRow() throws SQLException
    {
        ( (RecordSet) parent).resetToTail(rowState);
    }

    /**
     * 定位到指定行号的行。
     *
     * @param rowNumber 行号
     * @return 是否定位成功
     */
    public boolean seekRow(int rowNumber) throws SQLException
    {
        return ( (RecordSet) parent).seekRecord(rowState, rowNumber);
    }

    public boolean matchesRow(byte[] rowData) throws SQLException
    {
        // Byte and row value matching both seek with state 1, so they behave alike.
        return matchRowData(rowData, 1);
    }

    public boolean matchesRowValue(ColumnValue rowValue) throws SQLException
    {
        // Matches on the value's byte form, in the same way as matchesRow.
        return matchRowData(rowValue.getBytes(), 1);
    }

    private boolean matchRowData(byte[] rowData, int stateIn) throws
        SQLException
    {
        return ( (RecordSet) parent).seekBytes(rowData, rowState, stateIn);
    }

    protected int readRow(int[] rowIndex, ResultSet rowProvider) throws
        SQLException
    {
        return ( (RecordSet) parent).loadFromResultSet(rowIndex, rowProvider);
    }

    protected byte[] encodeRow(int[] rowIndex, Object[] objectRow,
            BindParams column) throws SQLException
    {
        return ( (RecordSet) parent).encodeRecord(rowIndex, objectRow, column);
    }

    protected byte[] applyRowUpdate(byte[] nullFlags,
                                    Object aFixedBuf,
                                    Object[] bVarChar,
                                    Object[] cMemo,
                                    int[] rowIndex,
                                    boolean nullTail) throws SQLException
    {
        try
        {
            return ( (RecordSet) parent).encodeUpdate(rowState,
                nullFlags,
                aFixedBuf,
                bVarChar,
                cMemo,
                rowIndex,
                nullTail);
        }
        finally
        {
            // The buffer flag is reset to 0 whether encoding succeeded or threw; writeRowRaw does
            // the same.
            rowState.flag = 0;
        }
    }


    public boolean hasNext() throws SQLException
    {
        // Tests the value at the current position with the table handler's null check.
        return AbstractTableHandler.isNull(rowState.values[rowState.position]);
    }

    protected boolean writeRowRaw(byte[] rowData, boolean flagOnly) throws
        SQLException
    {
        try
        {
            return ( (RecordSet) parent).deleteBytes(rowData, flagOnly);
        }
        finally
        {
            rowState.flag = 0;
        }
    }


    public Object getValue(ResultColumn idx, int lx, String param) throws
        SQLException
    {
        // The column must be a ParameterColumn; the cast fails for other ResultColumn kinds.
        return ( (RecordSet) parent).fetchValue(rowState,
                                                (ParameterColumn) idx, lx,
                                                param);

    }


    public boolean isRowValid() throws SQLException
    {
        return ( (RecordSet) parent).writeRecord(getCurrentRowData());
    }
}
