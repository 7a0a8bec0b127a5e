/*
 * Holds a record lock taken through a BaseTable2: the constructor calls writeValue with the key
 * and row bytes and throws a lock-conflict SQLException when it returns false. release hands the
 * same key and a copy of the row bytes to readValue once, then nulls the table, so later calls,
 * including finalize's, do nothing.
 */
package com.valsalia.sql;

import com.valsalia.global.BinarySearch;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class RecordLock {
   protected RecordLock(BaseTable2 table, Object key, byte[] rowBytes) throws SQLException {
      if (!table.writeValue(key, rowBytes)) {
         throw SQLState.SQLException("Failed to lock record " + BinarySearch.toDisplayString(rowBytes) + " because it has been locked by another process", 721152);
      } else {
         this.lockManager = table;
         this.key = key;
         this.rowId = BinarySearch.copyOf(rowBytes);
      }
   }

   protected void release() throws SQLException {
      if (this.lockManager != null) {
         this.lockManager.readValue(this.key, this.rowId);
         this.lockManager = null;
      }

   }

   @Override
   protected void finalize() {
      try {
         this.release();
      } catch (SQLException e) {
      }

   }

   private BaseTable2 lockManager;
   private Object key;
   private byte[] rowId;
}
