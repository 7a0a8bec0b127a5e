/*
 * Opens a result over an ExcelTable through one of two constructors. One gets its session from
 * ExcelDatabase for a query and puts the table on the row source; the other reuses a session whose
 * source already holds the table. Both then run setUp, which prepares the table and opens the
 * cursor, and each releases the result before rethrowing if any step fails. When rowLimited is
 * set, prepareRead caps reading at one row after the parent has prepared.
 */
package com.valsalia.sql.excel;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.sql.ConnectionContext;
import com.valsalia.sql.QueryExecutor;

import java.sql.SQLException;

public class ExcelResult extends com.valsalia.sql.BaseResult {
   protected boolean rowLimited = false;

   public void prepareRead() throws SQLException {
      super.prepareRead();
      if(this.rowLimited) {
         super.limitRows(1);
      }

   }

   private void setRowLimited(boolean rowLimited) throws SQLException {
      this.rowLimited = rowLimited;
   }

   protected ExcelResult(ConnectionContext connection, ExcelTable table, com.valsalia.sql.common.QuerySource query, boolean rowLimited, int accessMode, int flags, ConnectionUrl context, int cursorMode, boolean refresh) throws SQLException {
      super(ExcelDatabase.getSession(connection, query.getTarget(), query, accessMode, context), query.getName());
      this.setRowLimited(rowLimited);

      try {
         source.setTable(table);
         setUp(this, table, cursorMode, accessMode, flags, context, refresh);
      } catch (SQLException e) {
         QueryExecutor.release(this, -1);
         throw e;
      }
   }

   protected ExcelResult(com.valsalia.sql.StatementContext session, String name, boolean rowLimited, int accessMode, int flags, ConnectionUrl context, int cursorMode, boolean refresh) throws SQLException {
      super(session, name);
      this.setRowLimited(rowLimited);

      try {
         // createWorkbook reads the table back from source, so this path needs a source that
         // already holds an ExcelTable; another type fails the cast inside the try, and the result
         // is released.
         setUp(this, this.createWorkbook(), cursorMode, accessMode, flags, context, refresh);
      } catch (SQLException e) {
         QueryExecutor.release(this, -1);
         throw e;
      }
   }

   protected ExcelTable createWorkbook() throws SQLException {
      return (ExcelTable)source.getTable();
   }

   protected int getHeaderSize() throws SQLException {
      return 4;
   }

   protected int getRecordSize() {
      return 4;
   }

   private static final void setUp(ExcelResult result, ExcelTable table, int cursorMode, int accessMode, int flags, ConnectionUrl context, boolean refresh) throws SQLException {
      // Timestamp and access mode are applied before ensureInitialized, so initialization runs
      // with both in place. The columns array is then sized from getRowCount of the initialized
      // table, before the cursor opens on the result's source.
      table.setTimestamp(context);
      table.setAccessMode(accessMode);
      table.ensureInitialized(refresh, context);
      result.columns = new ExcelCell[table.getRowCount()];
      result.cursor = table.openCursor(result.source, cursorMode);
   }

   /**
    * Ignores its arguments and returns a new empty list each time.
    */
   protected com.valsalia.global.ObjectList newEmptyResult(int mode, boolean flag, String name) throws SQLException {
      return new com.valsalia.global.ObjectList(0);
   }
}
