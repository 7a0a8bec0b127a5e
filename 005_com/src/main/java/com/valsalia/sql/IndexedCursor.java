/*
 * Cursor over a single index that is either a hashed TableNode or a HeaderedTable, chosen once by
 * the hashed flag. execute asks the owner to prepare the index the first time, then delegates the
 * scan to it; insertValue and updateValue forward to the index only while it is marked open.
 * buildIndex creates a temporary index store on first use, sized from the temporary key, and on
 * every call refreshes it and copies the temporary key's settings and data into it. flushState
 * closes the index and clears the open flag.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlTypes;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExpressionOps;

import java.sql.SQLException;

class IndexedCursor extends AbstractIndexCursor {
   protected StorageConfig context;

   protected boolean hashed;

   protected IndexedCommand index;

   protected IndexedCursor(boolean isHash, ScanCursor c, int duplicateFilter, String j, Object textFilter, StorageConfig filter2) throws SQLException {
      super(c, duplicateFilter, j, textFilter);
      hashed = isHash;
      context = filter2;
   }

   /**
    * Close current index.
    */
   protected synchronized void flushState() {
      if (isUnique) {
         // The flag is cleared before the close, so a failed close still leaves the cursor marked
         // closed; close errors are ignored.
         isUnique = false;
         try {
            index.getCurrentIndex().close();
         } catch (SQLException e) {
            /* Ignore */
         }
      }
   }

   protected synchronized void insertValue(Object serverEncoding, long postponed, String line) throws SQLException {
      if (isUnique) {
         index.seek(serverEncoding, postponed, line);
      }
   }

   protected synchronized void updateValue(Object row, long vals, String keyLength) throws SQLException {
      if (isUnique) {
         index.insert(row, vals, keyLength);
      }
   }

   public AbstractCursor execute(RowSource cursor, Condition readOnly, Object transaction, String child, StorageConfig filter, String header) throws SQLException {
      if (!isUnique) {
         // Preparation runs under the cursor's lock, but the delegated execute below does not.
         synchronized (this) {
            owner.prepareIndex(this, filter, header);
         }
      }
      return index.execute(cursor, readOnly, transaction, child, filter, header);
   }

   protected long lookup(Object key, String serverEncoding) throws SQLException {
      // The cast pair must match how buildIndex created the index: TableNode with IndexNode when
      // hashed, otherwise HeaderedTable with IndexNode2.
      if (hashed) {
         return ((IndexNode) ((TableNode) index).getIndexHandler()).compareKey(index.readBlock(key, serverEncoding));
      }
      return ((IndexNode2) ((HeaderedTable) index).getIndexHandler()).compareKey(index.readBlock(key, serverEncoding));
   }

   protected void buildIndex(String serverEncoding) throws SQLException {
      if (index == null) {
         Object key = getTempKey();
         // For a multi-part key each part gets its own length and a false flag, and position is
         // their sum; a single key gets one entry.
         if (key instanceof Object[]) {
            Object[] keys = (Object[]) key;
            tempIndex.flagArray = new boolean[keys.length];
            tempIndex.intArray = new int[keys.length];
            tempIndex.position = 0;
            for (int i = 0; i < keys.length; i++) {
               int version = SqlValues.getSqlType(keys[i]);
               tempIndex.intArray[i] = ExpressionOps.valueLength(keys[i], version, context.prefetchCount);
               tempIndex.position += tempIndex.intArray[i];
            }
         } else {
            int version = SqlValues.getSqlType(key);
            tempIndex.flagArray = new boolean[]{false};
            tempIndex.intArray = new int[]{ExpressionOps.valueLength(key, version, context.prefetchCount)};
            tempIndex.position = tempIndex.intArray[0];
         }
         /* Create a temporay index */
         AbstractByteStore file = FileFactory.openTempStream("TIDX", context);
         // sourceName is set to "1" only while the file is written and is restored in finally,
         // even if creation fails.
         String mode = tempIndex.sourceName;
         tempIndex.sourceName = "1";
         try {
            if (hashed) {
               int pageSize = TableNode.pageSizeFor(tempIndex.position);
               int rootSize = 1024;
               // A root size of 1024 is kept when it divides evenly by the page size; for a page
               // size of 96 it becomes 1024 / 96 + 96 = 106.
               if ((rootSize % pageSize) != 0) {
                  rootSize = rootSize / pageSize + pageSize;
               }
               TableNode.writePage(1, 0L, file, rootSize, false, tempIndex, false, pageSize, 1, serverEncoding);
               index = new TableNode(new AbstractByteStore[]{file}, 0, 0L, null,
                  new byte[0], 1, context, serverEncoding);
            } else {
               HeaderedTable.createFile(false, file, false, tempIndex, serverEncoding);
               index = new HeaderedTable(new AbstractByteStore[]{file}, 0, 0,
                  new byte[0], 1, (short) 48, context, serverEncoding);
            }
         } finally {
            tempIndex.sourceName = mode;
         }
      }
      /* Copy into temporary index */
      index.refresh();
      // Runs on every call, not only the first, so later calls reuse the temporary store with the
      // current key settings and a fresh handler.
      index.sourceName = tempIndex.sourceName;
      index.setData(tempIndex.getData());
      index.flagArray = tempIndex.flagArray;
      index.intArray = tempIndex.intArray;
      index.position = tempIndex.position;
      if (hashed) {
         ((TableNode) index).indexHandler = new IndexNode((TableNode) index);
      } else {
         ((HeaderedTable) index).indexHandler = new IndexNode2((HeaderedTable) index);
      }
   }
}
