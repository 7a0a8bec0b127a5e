/*
 * A row set over an Excel table that hides a given number of leading title rows. Both constructors
 * record rowOffset and then call initialize. initialize applies the connection info to the table,
 * raises its access mode, sets up rowid columns, sizes a column cache to the table's column count
 * and creates the row buffer that getRowSource returns. resetPosition skips rowOffset rows after
 * the base reset, and getRowPosition subtracts the same offset, so reported positions begin after
 * the title rows. If setup throws, resources are released with -1 and the exception is rethrown.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.TableHandle;
import com.valsalia.sql.common.ObjectName;

import java.sql.SQLException;

public class ExcelResultSet extends AbstractRowSet
{
    /**
     * Number of leading rows, such as a title row, hidden from callers; 0 shows every row.
     */
    protected int rowOffset = 0;

    /** The buffer the table's rows are read into. */
    protected transient com.valsalia.sql.RowResultBuffer rowBuffers;

    protected com.valsalia.sql.ResultGrid getRowSource()
    {
        return rowBuffers;
    }

    public void resetPosition() throws SQLException
    {
        // The base reset has to come first so the skip starts from the top; with rowOffset 1, one
        // row is skipped after the reset.
        super.resetPosition();
        //if first row is title, than position to  next row.
        if (rowOffset > 0)
            super.skipRows(rowOffset);
    }

    /**
     * Inserts the rows of a result set into the sheet, result column i + 1 into column cols[i],
     * through its table's result set; the number inserted is returned.
     */
    protected int readRow(int[] cols, java.sql.ResultSet rows) throws SQLException
    {
        return ((com.valsalia.sql.TableResultSet) parent).loadRows(cols, rows);
    }

    private void setRowOffset(int offset) throws SQLException
    {
        rowOffset = offset;
    }

    public int getRowPosition(boolean absolute) throws SQLException
    {
        // With rowOffset 1, a base position of 3 is reported as 2.
        return super.getRowPosition(absolute) - rowOffset;
    }

    protected ExcelResultSet(TableHandle srcCursor, ExcelTable tab, ObjectName name, int titleRow, int held, int type, ConnectionInfo info, int defaultSorterThreshold, boolean isRowid) throws SQLException
    {
        super(ExcelDatabase.createTableResultSet(srcCursor, name.asText(), name, held, info), name.getAlias());
        setRowOffset(titleRow);
        try
        {
            // The table becomes the parent's cursor before initialize runs, which is what the
            // other constructor reads back through createSource.
            parent.setCursor(tab);
            initialize(this, tab, defaultSorterThreshold, held, type, info, isRowid);
        }
        catch (SQLException x)
        {
            // Releases what the parent acquired before the failure, so a half-built row set does
            // not keep resources.
            releaseResources(-1);
            throw x;
        }
    }

    protected ExcelResultSet(com.valsalia.sql.TableResultSet csrc, String name, int titleRow, int held, int type, ConnectionInfo info, int defaultSorterThreshold, boolean isRowid) throws SQLException
    {
        super(csrc, name);
        setRowOffset(titleRow);

        try
        {
            // This path reuses the table that the given table result set already has as its
            // cursor.
            initialize(this, createSource(), defaultSorterThreshold, held, type, info, isRowid);
        }
        catch (SQLException x)
        {
            releaseResources(-1);
            throw x;
        }
    }

    protected ExcelTable createSource() throws SQLException
    {
        return (ExcelTable) parent.getCursor();
    }

    protected int getCursorMode() throws SQLException
    {
        return 4;
    }

    protected int getFetchMode()
    {
        return 4;
    }

    /**
     * The eof argument is the sorter threshold that the constructors pass in, and it is handed on
     * to createBuffer.
     */
    private final static void initialize(ExcelResultSet r, ExcelTable tab, int eof, int held, int type, ConnectionInfo info, boolean isRowid) throws SQLException
    {
        tab.applyInfo(info);
        tab.upgradeAccessMode(held);
        tab.initRowIdColumns(isRowid, info);
        r.columnCache = new ExcelColumn2[tab.getColumnCount()];
        r.rowBuffers = tab.createBuffer(r.parent, eof);
    }

    protected ObjectArrayList getColumnList(int col, boolean isupdate, String xsql) throws SQLException
    {
        // Always returns an empty list, whatever the column, update flag or statement text.
        return new ObjectArrayList(0);
    }

}
