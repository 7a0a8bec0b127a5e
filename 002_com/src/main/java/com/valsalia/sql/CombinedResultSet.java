/*
 * Presents two result sets as one list of rows and takes its columns and table name from the first
 * set. The constructor sets both inner sets to type 1004 and, where they are CursorResultSet, to
 * concurrency 1007. rowIndex counts from 0 across both sets. moveRelative maps it onto one inner
 * set with absolute and copies that set's current row. close shuts both sets, and writeObject and
 * readObject store the type, the columns and both sets.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class CombinedResultSet extends com.valsalia.sql.common.ResultSetBase {
   protected com.valsalia.sql.common.AbstractResultSet firstSet;
   protected com.valsalia.sql.common.AbstractResultSet secondSet;

   public String getTableName() {
      return this.firstSet.getTableName();
   }

   public CombinedResultSet(com.valsalia.sql.common.AbstractResultSet first, com.valsalia.sql.common.AbstractResultSet second) {
      this.firstSet = first;
      this.secondSet = second;
      this.firstSet.setType(1004);
      if (this.firstSet instanceof CursorResultSet) {
         ((CursorResultSet)this.firstSet).setConcurrency(1007);
      }

      this.secondSet.setType(1004);
      if (this.secondSet instanceof CursorResultSet) {
         ((CursorResultSet)this.secondSet).setConcurrency(1007);
      }

      // Only the first set's row values and columns are used, so rows taken from the second set
      // are read through the first set's layout.
      this.rowValues = first.getRowValues();
      this.columns = first.getColumnInfos();
      // -1 means the position is before the first row.
      this.rowIndex = -1;
      this.columnIndex = com.valsalia.sql.common.ColumnInfo.buildIndex(this.columns);
   }

   /**
    * The finally block closes the second set even when closing the first throws. Each field is set
    * to null only after its close succeeds, so a repeated call skips the sets that are already
    * closed.
    */
   public void close() throws SQLException {
      this.closed = true;
      try {
         if (this.firstSet != null) {
            this.firstSet.close();
            this.firstSet = null;
         }
      } finally {
         if (this.secondSet != null) {
            this.secondSet.close();
            this.secondSet = null;
         }
      }
   }

   /**
    * Returns the sum of both sets' results. moveRelative uses fetchBlock(true) as the total row
    * count, so sets of 3 and 4 rows give valid positions 0 to 6.
    */
   public int fetchBlock(boolean param) throws SQLException {
      return this.firstSet.fetchBlock(param) + this.secondSet.fetchBlock(param);
   }

   /**
    * Puts the position one past the last row, equal to the total count, with no current row.
    */
   protected void resetToEnd() throws SQLException {
      this.rowIndex = this.fetchBlock(true);
      this.currentRow = null;
   }

   protected void resetToStart() throws SQLException {
      this.rowIndex = -1;
      this.currentRow = null;
   }

   /**
    * Type 1005 is stored as 1004. The column count, each column and then the two sets follow,
    * which is the order readObject reads them in.
    */
   private void writeObject(ObjectOutputStream stream) throws IOException {
      try {
         switch(this.getType()) {
         case 1005:
            stream.writeInt(1004);
            break;
         default:
            stream.writeInt(this.getType());
         }

         int count = this.columns.length;
         stream.writeInt(count);

         for(int i = 0; i < count; ++i) {
            stream.writeObject(this.columns[i]);
         }

         stream.writeObject(this.firstSet);
         stream.writeObject(this.secondSet);
      } catch (SQLException e) {
         throw new IOException(e.getMessage());
      }
   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.setType(stream.readInt());
      this.setType(1004);
      int count = stream.readInt();
      this.columns = new com.valsalia.sql.common.ColumnInfo[count];
      this.rowValues = this.columns;

      for(int i = 0; i < count; ++i) {
         this.columns[i] = (com.valsalia.sql.common.ColumnInfo)stream.readObject();
      }

      this.firstSet = (com.valsalia.sql.common.AbstractResultSet)stream.readObject();
      this.secondSet = (com.valsalia.sql.common.AbstractResultSet)stream.readObject();
      // Rebuilds the position state that is not stored: fetch direction 1000, a position before
      // the first row, and a fresh column lookup index.
      this.fetchDirection = 1000;
      this.rowIndex = -1;
      this.columnIndex = com.valsalia.sql.common.ColumnInfo.buildIndex(this.columns);
   }

   // Rows of the first set come before the rows of the second set.
   protected boolean moveRelative(int offset) throws SQLException {
      this.checkOpen();
      // The offset is applied before the bounds check, so a move past either end changes rowIndex
      // until the reset below clamps it.
      this.rowIndex += offset;
      if (this.rowIndex >= 0 && this.rowIndex < this.fetchBlock(true)) {
         // Example: the first set has 3 rows and the second has 4. rowIndex 4 is not below 3, so
         // the second set moves to absolute(4 + 1 - 3) = 2, its second row. rowIndex 2 moves the
         // first set to absolute(3).
         if (this.rowIndex < this.firstSet.fetchBlock(true)) {
            this.firstSet.absolute(this.rowIndex + 1);
            this.currentRow = this.firstSet.getCurrentRow();
         } else {
            this.secondSet.absolute(this.rowIndex + 1 - this.firstSet.fetchBlock(true));
            this.currentRow = this.secondSet.getCurrentRow();
         }

         return true;
      } else {
         // Moving off the start clamps the position to -1, and moving off the end clamps it to the
         // total count; both clear the current row.
         if (this.rowIndex < 0) {
            this.resetToStart();
         } else {
            this.resetToEnd();
         }

         return false;
      }
   }
}
