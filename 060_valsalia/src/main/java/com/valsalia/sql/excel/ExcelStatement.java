/*
 * Runs a statement over a sheet table. Each constructor sets up the base statement, records
 * whether the result closes when finished, and then calls initialize to prepare the table and the
 * statement's record and row buffers. If that preparation throws, StatementBinder.ensureBit is
 * called with -1 on the partly built statement before the exception is rethrown.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.global.RecordList;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.ConnectionState;
import com.valsalia.sql.CursorResultSet;
import com.valsalia.sql.StatementBinder;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class ExcelStatement extends BaseStatement
{
    protected boolean closeOnDone = false;

    /**
     * After the base finish, closeResult(1) runs only when the statement was created with
     * closeOnDone set.
     */
    public void finish() throws SQLException
    {
        super.finish();
        if(closeOnDone)
            super.closeResult(1);
    }

    private void setCloseOnDone(boolean b) throws SQLException
    {
        closeOnDone = b;
    }

    protected ExcelStatement(ConnectionState connection, ExcelTable table, QualifiedName fullName, boolean closeOnDone, int statementId, int accessMode, FileConfig lockContext, int mode,
                             boolean bufferAll) throws SQLException
    {
        super(ExcelConnection.createUpdateHandler(connection, fullName.getTable(), fullName, statementId, lockContext), fullName.getAlias());
        setCloseOnDone(closeOnDone);
        try
        {
            // The table goes onto the cursor first, so getWorkbook, which reads it back from the
            // cursor, returns this table.
            cursor.setTable(table);
            initialize(this, table, mode, statementId, accessMode, lockContext, bufferAll);
        }
        catch(SQLException e)
        {
            StatementBinder.ensureBit(this, -1);
            throw e;
        }
    }

    protected ExcelStatement(CursorResultSet result, String alias, boolean closeOnDone, int id, int accessMode, FileConfig lockContext, int mode, boolean b) throws SQLException
    {
        super(result, alias);
        setCloseOnDone(closeOnDone);
        try
        {
            // Here the table comes from the cursor of the given result, so that cursor must
            // already hold an ExcelTable or the cast in getWorkbook fails.
            initialize(this, getWorkbook(), mode, id, accessMode, lockContext, b);
        }
        catch(SQLException e)
        {
            StatementBinder.ensureBit(this, -1);
            throw e;
        }
    }

    protected ExcelTable getWorkbook() throws SQLException
    {
        return (ExcelTable)cursor.getTable();
    }

    protected int getCursorType() throws SQLException
    {
        return 4;
    }

    protected int getCursorHoldability()
    {
        return 4;
    }

    private static final void initialize(ExcelStatement stmt, ExcelTable table, int mode, int id, int accessMode, FileConfig lockContext, boolean bufferAll) throws SQLException
    {
        table.setLockTimeout(lockContext);
        table.setAccessMode(id);
        table.initRowidState(bufferAll, lockContext);
        int recordCount = table.getRecordCount();
        // One record slot per table record, sized from the count read after the row-id state is
        // set up.
        stmt.records = new SharedRecord[recordCount];
        stmt.rowIndex = table.obtainRowBuffer(stmt.cursor, mode);
    }

    /**
     * Ignores all its arguments and returns a new list built with size 0.
     */
    protected RecordList newEmptyList(int size, boolean sortDescending, String fieldName) throws SQLException
    {
         return new RecordList(0);
    }
}
