/*
 * Tracks the FilteredSelect commands that use this buffer and a set of ColumnKey items indexed by
 * their kind. removePending hands the buffer back to the connection through releaseBuffer once the
 * last pending command is removed. pendingQueue is locked for the commands, and items is locked
 * for both items and itemIndex.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayObjectList;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import java.sql.SQLException;

public class TransactionBuffer {
   private DatabaseConnection connection;
   protected int capacity;
   private ArrayObjectList pendingQueue = new ArrayObjectList();
   protected ObjectList items = new ObjectList();
   protected IntObjectMap itemIndex = new IntObjectMap();

   public TransactionBuffer(DatabaseConnection connection) throws SQLException {
      this.connection = connection;
      // capacity is the highest key kind that registerItem accepts.
      this.capacity = connection.getIntSetting(true, 3000);
   }

   protected int getCapacity() {
      return this.capacity;
   }

   protected void addPending(FilteredSelect command) {
      synchronized(this.pendingQueue) {
         this.pendingQueue.add(command);
      }
   }

   protected void removePending(FilteredSelect command) {
      synchronized(this.pendingQueue) {
         this.pendingQueue.removeElement(command);
         if (this.pendingQueue.getCount() == 0) {
            this.connection.releaseBuffer(this);
         }

      }
   }

   protected boolean isEmpty() {
      synchronized(this.items) {
         return this.items.getCount() == 0;
      }
   }

   protected void registerItem(ColumnKey key) {
      synchronized(this.items) {
         // A key is added only when its kind is between 1 and capacity and not yet registered;
         // with capacity 3000, kind 0, kind 3001 and a repeated kind are ignored.
         if (key.kind <= this.capacity && key.kind > 0 && this.itemIndex.get(key.kind) == null) {
            this.items.add(key);
            this.itemIndex.put(key.kind, key);
         }

      }
   }
}
