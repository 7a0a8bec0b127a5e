/*
 * Opens and tracks the index files of one table and keeps every key of those files in step with
 * record changes. The constructor opens each file, loads its keys and sorts them into two lists:
 * one with every key, and one with the primary and unique keys that are checked before a record is
 * added. The record methods open the needed index stores, clear their caches and, under the
 * table's sync lock, load the record and apply each key. If a key fails part-way, the delete and
 * insert paths undo the keys already done. Release closes every store except the table's own data
 * file.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExpressionOps;

import java.sql.SQLException;
import java.sql.Types;

public class IndexManager extends ItemCollector {
   /**
    * Starts at 4096, is replaced by the constructor's pageSize, and is passed to openIndex and
    * acquireLock.
    */
   protected int blockSize = 4096;

   /**
    * Parallel to indexes; the slot for the table's own file holds the table's data store rather
    * than a separately opened one.
    */
   protected AbstractByteStore[] files = null;

   public ResourcePath[] indexes = null;

   /**
    * Parallel to indexes: one key array for each index file.
    */
   public transient AbstractIndexKey[][] indexFields = null;
   /** Every key of the open index files. */
   protected ObjectList rowIndexes = new ObjectList();
   /** Primary (flag 4, first) and unique (flag 2) keys, checked before a record is added. */
   protected ObjectList allIndexes = new ObjectList();

   /**
    * The entry of indexes that is the table's own file, matched by reference; its store is never
    * closed or resized here.
    */
   private transient ResourcePath primaryIndex;

   public final static int FLAG_NONE = 0;

   public final static int FLAG_MIN = Integer.MIN_VALUE;

   public final static int TYPE_BYTE = 'e';

   public final static int TYPE_SHORT = 'f';

   public final static int TYPE_INT = 'g';

   public final static int TYPE_LONG = 'h';

   public final static int TYPE_FLOAT = 'i';

   public final static int FLAG_DATA = 201;

   public final static int VERSION_2021 = 0x7e5;

   /**
    * 将索引文件集合添加到对象数组中。
    */
   public void appendIndexes(ObjectList array) {
      // Adds two entries per file, the path and then a list of its keys, so readers must step
      // through the result in pairs.
      for (int l = 0; l < indexes.length; l++) {
         array.add(indexes[l]);
         array.add(new ObjectList(indexFields[l]));
      }
   }

   public final ObjectList getIndexInfo(int type, boolean unique) throws SQLException {
      return getIndexInfoAll(indexFields, type, unique);
   }

   protected static ObjectList getIndexInfoAll(AbstractIndexKey[][] fields, int type, boolean unique) throws SQLException {
      ObjectList list = new ObjectList(fields.length * 4);
      for (int ptr = 0; ptr < fields.length; ptr++) {
         addIndexInfo(list, fields[ptr], type, unique);
      }
      return list;
   }

   protected static ObjectList getIndexInfoFor(AbstractIndexKey[] fields, int type, boolean unique) throws SQLException {
      ObjectList list = new ObjectList(fields.length * 4);
      addIndexInfo(list, fields, type, unique);
      return list;
   }

   private static void addIndexInfo(ObjectList list, AbstractIndexKey[] fields, int type, boolean unique) throws SQLException {
      // With unique set, keys that carry neither flag 2 nor flag 4 are skipped before the type is
      // looked at.
      for (int ptr = 0; ptr < fields.length; ptr++) {
         if (unique && ((fields[ptr].getFlags() & 2) == 0)
            && (fields[ptr].getFlags() & 4) == 0) {
            continue;
         }
         switch (type) {
            // Type 51 lists non-primary keys as 13-column rows; type 52 lists primary keys, and
            // only those with a sourceName, as 6-column rows.
            case 51:
               if ((fields[ptr].getFlags() & 4) == 0) {
                  list.add(buildIndexRow(fields[ptr]));
               }
               break;

            case 52:
               if ((fields[ptr].getFlags() & 4) != 0) {
                  Object[] row = new Object[6];
                  if (fields[ptr].sourceName != null) {
                     row[3] = fields[ptr].getData().toString();
                     row[4] = new Short((short) fields[ptr].indexCount);
                     row[5] = fields[ptr].getIndexName((String) null);
                     list.add(row);
                  }
               }
               break;

            default:
               // Any other type is rejected, even when the unique filter would have skipped every
               // key.
               throw SqlErrors.createSqlException("Internal Error in getIndexInfo: " + type, 393216);
         }
      }
   }

   private final static Object[] buildIndexRow(AbstractIndexKey key) throws SQLException {
      // Only slots 3 to 9 and 12 are filled; the other slots stay null for the caller to fill.
      Object[] row = new Object[13];
      row[3] = key.isDistinctKey() ? Boolean.FALSE : Boolean.TRUE;
      row[4] = key.getCurrentIndex() + "";
      row[5] = key.getIndexName((String) null);
      row[6] = new Short((short) 3);
      row[7] = new Short((short) key.indexCount);
      row[8] = key.getData().toString();
      // The first entry of the key's flag array chooses "D" when true and "A" otherwise.
      row[9] = key.flagArray[0] ? "D" : "A";
      row[12] = key.sourceName;
      return row;
   }

   public final static int getKeyLength(int type) throws SQLException {
      // Returns a fixed key width per JDBC type, for example 4 for SMALLINT and 8 for DATE;
      // variable-length character and binary types give 0, and an unlisted type throws.
      switch (type) {
         case Types.BIT:
         case Types.BOOLEAN:
            return 1;

         case Types.TINYINT:
         case Types.INTEGER:
         case Types.SMALLINT:
            return 4;

         case Types.BIGINT:
         case 1112:
            return 8;

         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         case Types.LONGVARCHAR:
         case Types.CHAR:
         case Types.VARCHAR:
            return 0;

         case Types.NUMERIC:
         case Types.DECIMAL:
         case Types.FLOAT:
         case Types.REAL:
         case Types.DOUBLE:
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            return 8;

         case 1115:
            return 2;
      }
      throw SqlErrors.createSqlException("Failed to get key length for data type: " + type + ".", 139264);
   }

   protected final LockHandle[] openIndexes(ObjectList indexSet, int mode) throws SQLException {
      // Opens each distinct underlying store only once. For keys A and B on store X and key C on
      // store Y, the result is an open handle for X, null for B and an open handle for Y.
      LockHandle[] locks = new LockHandle[indexSet.length()];
      for (int ptr = 0; ptr < indexSet.length(); ptr++) {
         AbstractIndexKey key = ((AbstractIndexKey) indexSet.get3(ptr));
         AbstractByteStore index = key.getCurrentIndex();
         int k;
         for (k = 0; k < ptr; k++) {
            // The locks[k] != null test means a store counts as already open only if an earlier
            // key really opened it.
            if ((locks[k] != null) && (index == ((AbstractIndexKey) indexSet.get3(k)).getCurrentIndex())) {
               break;
            }
         }
         if (k == ptr) {
            try {
               locks[ptr] = key.openIndex(blockSize, false, mode);
            } catch (SQLException e) {
               // On failure the handles opened so far are closed before the error is raised, so no
               // lock is left behind.
               LockHandle.closeHandles(locks);
               throw SqlErrors.createSqlException("Index file " + index + " has been locked by another process", 721152);
            }
         }
      }
      return locks;
   }

   public IndexManager(AbstractTable table, NamedObjectList values, ResourcePath[] indexes, int mode, int pageSize, StorageConfig context) throws SQLException {
      blockSize = pageSize;
      this.indexes = indexes;
      files = new AbstractByteStore[indexes.length];
      try {
         initIndexes(table, values, mode, pageSize, context);
      } catch (SQLException e) {
         release();
         throw (e);
      }
   }

   protected void initIndexes(AbstractTable table, NamedObjectList values, int mode, int pageSize, StorageConfig context) throws SQLException {
      indexFields = new AbstractIndexKey[indexes.length][];
      ObjectList recursive = new ObjectList();
      for (int ptr = 0; ptr < indexes.length; ptr++) {
         // The table's own file is matched by reference and reuses the table's data store instead
         // of opening a second one.
         if (indexes[ptr] == table.getFile()) {
            primaryIndex = indexes[ptr];
            files[ptr] = table.openDataFile();
         } else {
            files[ptr] = FileFactory.openWithBuffer(indexes[ptr], mode, pageSize, context, 4096);
         }
         indexFields[ptr] = table.loadIndexKeys(table.getFileFormat(indexes[ptr], context), files, ptr, context);
         // A file with no keys is dropped from indexes and indexFields, and ptr steps back so the
         // entry that moved into this slot is handled next.
         if (indexFields[ptr] == null) {
            indexes = (ResourcePath[]) ArrayUtil.removeAt(indexes, ptr);
            indexFields = (AbstractIndexKey[][]) ArrayUtil.removeAt(indexFields, ptr);
            --ptr;
         } else {
            for (int id = 0; id < indexFields[ptr].length; id++) {
               AbstractIndexKey key = indexFields[ptr][id];
               rowIndexes.add(key);
               // Flag 4 keys go to the front of allIndexes so they are checked before the unique
               // ones; flag 2 keys are added only while active if they are IndexedCommands.
               if ((key.getFlags() & 4) != 0) {
                  allIndexes.insert(0, key);
               } else if ((key.getFlags() & 2) != 0 && (!(key instanceof IndexedCommand) || ((IndexedCommand) key).isActive())) {
                  allIndexes.add(key);
               }
               if (key instanceof IndexedCommand) {
                  IndexedCommand index = (IndexedCommand) key;
                  CacheUtil.resolveIndexExpr(null, table, indexes[ptr].toString(), this, index, index.getData(), index.getMeta(), context);
                  if (index instanceof TableNode) {
                     ((TableNode) index).initPadding(pageSize);
                  }
                  // When a value map is given, each qualifying IndexedCommand gets its key text,
                  // the data expression joined to any meta expression with " AND ", and is
                  // registered under its table name.
                  if ((values != null) && (((index.getFlags() & 2) == 0) || (index instanceof IndexedCommand) && index.isActive())) {
                     index.prepareValues(recursive, context);
                     StringBuffer sql = ExpressionOps.appendValue(new StringBuffer(), index.getData());
                     if (index.getMeta() != null) {
                        StringBuffer where = ExpressionOps.appendValue(new StringBuffer(), index.getMeta());
                        sql.append(" AND ");
                        sql.append(where);
                     }
                     index.setExpression(sql.toString());
                     values.put(index.getTableName(), index);
                  }
               }
            }
         }
      }
      // Bindings gathered by prepareValues are added after all files are loaded, and only under
      // names not already present, so entries added above keep precedence.
      if ((values != null) && (recursive.length() > 0)) {
         for (int i = 0; i < recursive.length(); i++) {
            BoundQueryPlan binding = (BoundQueryPlan) recursive.get3(i);
            if (values.indexOfKey(binding.getText()) < 0) {
               values.put(binding.getText(), binding);
            }
         }
      }
   }

   public synchronized final void release() throws SQLException {
      // Setting files to null makes repeated calls do nothing; the primary store is only unlinked
      // here, since the table owns it.
      if (files != null) {
         for (int index = 0; index < files.length; index++) {
            if (files[index] == null) {
               continue;
            }
            if (indexes[index] != primaryIndex) {
               files[index].close();
            }
            files[index] = null;
         }
         files = null;
      }
   }

   public synchronized void updateIndexes(int length, LockHandle lock) throws SQLException {
      // Every index store except the table's own file is set to the new length.
      for (int j = 0; j < indexes.length; j++) {
         if (indexes[j] != primaryIndex) {
            files[j].setSize(length);
         }
      }
      // With a lock, each IndexedCommand key is told the new length, the block size and the lock's
      // offset.
      if (lock != null) {
         for (int j = 0; j < indexes.length; j++) {
            for (int i = 0; i < indexFields[j].length; i++) {
               if (indexFields[j][i] instanceof IndexedCommand) {
                  ((IndexedCommand) indexFields[j][i]).acquireLock(length, blockSize, lock.getOffset());
               }
            }
         }
      }
   }

   /**
    * Maps each name to the index file it resolves to, keeping the order of the names and each file
    * once; an unknown name throws, and a null list returns the indexes array itself.
    */
   public ResourcePath[] filterIndexes(String tableName, ObjectList values) throws SQLException {
      if (values != null) {
         boolean[] found = new boolean[indexes.length];
         ObjectList result = new ObjectList(values.length());
         for (int ptr = 0; ptr < values.length(); ptr++) {
            int sub;
            for (sub = 0; sub < indexes.length; sub++) {
               // A name matches a file when resolving it as a sibling of that file yields the same
               // path.
               if (!indexes[sub].equals(indexes[sub].resolveSibling((String) values.get3(ptr)))) {
                  continue;
               }
               if (!found[sub]) {
                  found[sub] = true;
                  result.add(indexes[sub]);
               }
               break;
            }
            if (sub >= indexes.length) {
               throw SqlErrors.createSqlException(values.get3(ptr) + " isn't an index file of " + tableName + ".", 213252);
            }
         }
         ResourcePath[] ext = new ResourcePath[result.length()];
         result.setElements(ext);
         return ext;
      }
      return indexes;
   }

   public boolean[] checkIndexes(String tableName, ObjectList values) throws SQLException {
      // The flag array is created only when the first name is read, so both a null and an empty
      // list return null.
      boolean[] found = null;
      if (values != null) {
         for (int ptr = 0; ptr < values.length(); ptr++) {
            if (found == null) {
               found = new boolean[indexes.length];
            }
            int index;
            for (index = 0; index < indexes.length; index++) {
               if (indexes[index].equals(indexes[index].resolveSibling((String) values.get3(ptr)))) {
                  found[index] = true;
                  break;
               }
            }
            if (index >= indexes.length) {
               throw SqlErrors.createSqlException(values.get3(ptr) + " isn't an index file of " + tableName + ".", 213252);
            }
         }
      }
      return found;
   }

   public final void dropIndexes(String tableName, ObjectList values, AbstractTable table) throws SQLException {
      // A null result selects every file, so an empty name list rebuilds all of them.
      boolean[] found = checkIndexes(tableName, values);
      for (int i = 0; i < indexes.length; i++) {
         if ((found == null) || found[i]) {
            // The first key of a file runs build for the whole file, with all of that file's keys;
            // files with no keys are skipped.
            if (indexFields[i].length > 0) {
               indexFields[i][0].build(indexes[i], files[i], indexFields[i], tableName, table);
            }
         }
      }
   }

   public int closeAll() throws SQLException {
      // Stores are released before their files are deleted; the result is the number of files
      // deleted.
      release();
      for (int i = 0; i < indexes.length; i++) {
         indexes[i].delete();
      }
      return indexes.length;
   }

   public void addRecord(AbstractTableQuery table, AbstractTable iterator, Object key, Object values, Object indexes, int mode, String tableName) throws SQLException {
      // The key is converted to a long record number before the checks run.
      addRecordAt(table, iterator, NumericBytes.toLong(key), values, indexes, mode, tableName);
   }

   public void addRecordAt(AbstractTableQuery table, AbstractTable iterator, long key, Object values, Object indexes, int mode, String tableName) throws SQLException {
      // Each primary and unique key is checked in allIndexes order, so primary keys are checked
      // first.
      for (int j = 0; j < allIndexes.length(); j++) {
         iterator.checkUniqueKey(table, (IndexedCommand) allIndexes.get3(j), key, values, indexes, mode, tableName);
      }
   }

   public final void deleteRecord(AbstractTable iterator, long block, Object data, int keyLength, String serverEncoding) throws SQLException {
      deleteFromIndexes(iterator, rowIndexes, block, data, keyLength, serverEncoding);
   }

   public boolean deleteFromIndex(AbstractIndexKey key, long index, String clientEncoding) throws SQLException {
      // The meta expression acts as a filter: when it is present and evaluates false, the key is
      // left alone and false is returned.
      Object row = key.getMeta();
      if (row != null) {
         if (!ExpressionOps.asBoolean(row, key.getValueFlags(), clientEncoding)) {
            return false;
         }
      }
      // The key value is computed from the key's data expression and passed with the record number
      // to the key's seek.
      return key.seek(ExpressionOps.convertValue(key.getData(), key.getValueFlags(), clientEncoding), index, clientEncoding);
   }

   /**
    * Clears the caches of the opened indexes; if that fails, their locks are closed before the
    * error goes on.
    */
   private static void clearCaches(ObjectList indexes, LockHandle[] locks) throws SQLException {
      boolean cleared = false;
      try {
         AbstractCachedQuery.clearCaches(indexes);
         cleared = true;
      } finally {
         // A flag and finally are used instead of a catch, so the locks are closed whatever kind
         // of error escapes.
         if (!cleared) {
            LockHandle.closeHandles(locks);
         }
      }
   }

   private synchronized void deleteFromIndexes(AbstractTable iterator, ObjectList indexes, long index, Object data, int keyLength, String serverEncoding) throws SQLException {
      // The open handles are passed to clearCaches so they are closed if clearing fails before the
      // try below is reached.
      LockHandle[] locks = openIndexes(indexes, keyLength);
      clearCaches(indexes, locks);
      synchronized (iterator.getSyncLock()) {
         // ptr is declared outside the try so the catch knows how many keys were done.
         int ptr = 0;
         try {
            iterator.loadRecord(index, data);
            for (; ptr < indexes.length(); ptr++) {
               deleteFromIndex((AbstractIndexKey) indexes.get3(ptr), index, serverEncoding);
            }
         } catch (SQLException e) {
            SQLException prev = e;
            // Only keys 0 to ptr-1 are undone; a failure at the third key undoes the first two,
            // and a failure in loadRecord undoes none.
            for (int k = 0; k < ptr; k++) {
               try {
                  insertIntoIndex((AbstractIndexKey) indexes.get3(k), index, serverEncoding);
               } catch (SQLException ex) {
                  // Errors raised while undoing are chained after the original, which is the one
                  // rethrown.
                  prev.setNextException(ex);
                  prev = ex;
               }
            }
            throw e;
         } finally {
            // The handles are closed on success and on failure alike.
            LockHandle.closeHandles(locks);
         }
      }
   }

   public final void removeRecord(AbstractTable iterator, long blockIndex, Object data, int keyLength, String serverEncoding) throws SQLException {
      insertIntoIndexes(iterator, rowIndexes, blockIndex, data, keyLength, serverEncoding);
   }

   private synchronized void insertIntoIndexes(AbstractTable iterator, ObjectList indexes, long index, Object data, int keyLength, String serverEncoding) throws SQLException {
      // Same steps as deleteFromIndexes with the roles swapped: each key gets insertIntoIndex, and
      // on failure the keys already done get deleteFromIndex.
      LockHandle[] locks = openIndexes(indexes, keyLength);
      clearCaches(indexes, locks);
      synchronized (iterator.getSyncLock()) {
         int ptr = 0;
         try {
            iterator.loadRecord(index, data);
            for (ptr = 0; ptr < indexes.length(); ptr++) {
               insertIntoIndex((AbstractIndexKey) indexes.get3(ptr), index, serverEncoding);
            }
         } catch (SQLException e) {
            SQLException prev = e;
            for (int k = 0; k < ptr; k++) {
               try {
                  deleteFromIndex((AbstractIndexKey) indexes.get3(k), index, serverEncoding);
               } catch (SQLException ex) {
                  prev.setNextException(ex);
                  prev = ex;
               }
            }
            throw e;
         } finally {
            LockHandle.closeHandles(locks);
         }
      }
   }

   private boolean insertIntoIndex(AbstractIndexKey key, long index, String clientEncoding) throws SQLException {
      // Keys whose meta filter evaluates false are skipped and report false, matching
      // deleteFromIndex.
      Object row = key.getMeta();
      if (row != null) {
         if (!ExpressionOps.asBoolean(row, key.getValueFlags(), clientEncoding)) {
            return false;
         }
      }
      return key.insert(ExpressionOps.convertValue(key.getData(), key.getValueFlags(), clientEncoding), index, clientEncoding);
   }

   public void updateRecord(AbstractTable iterator, long block, Object data, Object newRow, int keyLength, String serverEncoding) throws SQLException {
      updateInIndexes(iterator, rowIndexes, block, data, newRow, keyLength, serverEncoding);
   }

   public final synchronized void updateInIndexes(AbstractTable iterator, ObjectList indexes, long index, Object data, Object newRow, int keyLength, String serverEncoding) throws SQLException {
      // Unlike the delete and insert paths there is no per-key undo; any failure is wrapped in one
      // error with the cause chained.
      LockHandle[] locks = openIndexes(indexes, keyLength);
      clearCaches(indexes, locks);
      synchronized (iterator.getSyncLock()) {
         try {
            for (int j = 0; j < indexes.length(); j++) {
               AbstractIndexKey key = (AbstractIndexKey) indexes.get3(j);
               // For each key the old contents are loaded before insertIntoIndex and the new
               // contents before deleteFromIndex, so the loaded record changes twice per key.
               iterator.loadRecord(index, data);
               insertIntoIndex(key, index, serverEncoding);
               iterator.loadRecord(index, newRow);
               deleteFromIndex(key, index, serverEncoding);
            }
         } catch (SQLException ex) {
            SQLException e = SqlErrors.createSqlException("Failed to update Record " + index + " because of corrupted index file:" + ex.getMessage(), 143360);
            e.setNextException(ex);
            throw e;
         } finally {
            LockHandle.closeHandles(locks);
         }
      }
   }
}
