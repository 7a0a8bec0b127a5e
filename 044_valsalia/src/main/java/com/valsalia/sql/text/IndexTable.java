/*
 * Maintains the index files of a text table: one open handle and one array of index definitions
 * per file, plus a flat list of every definition that the insert, update and unique-check calls
 * walk in order. load finds the table's index files, and the constructor opens each one,
 * registering its definitions with the table and with the optional lookup map; close releases the
 * handles. Static helpers build a new index file as a master header followed by one tag header per
 * key, spaced 1536 bytes apart, then have the table reindex to fill it. Row changes load the
 * shared connection row, evaluate each key and filter expression, and move the key in the tree
 * under the entry's own lock.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.concurrent.FileRegion;
import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BaseList;
import com.valsalia.global.BytesDecoder;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectIntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ByteUtil;
import com.valsalia.sql.IndexInfo;
import com.valsalia.sql.RecordStore;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TableRow;

import java.io.File;
import java.sql.SQLException;

public class IndexTable {
   private static final String TNS_PREFIX = "TNS";

   private static final String CNS_PREFIX = "CNS";

   private static final String TNX_PREFIX = "TNX";

   private static final String CNX_PREFIX = "CNX";

   /**
    * Parallel to files: handles[i] is the open access for files[i], and close clears both arrays
    * together.
    */
   protected FileAccessBase[] handles = null;

   protected DbFile[] files = null;

   /**
    * entries[i] holds the definitions read from files[i]; close sets it to null.
    */
   protected transient IndexDefinition[][] entries = (IndexDefinition[][]) null;

   /**
    * Row context that key and filter expressions are evaluated against; it is shared, so it is
    * locked while a row is loaded and evaluated.
    */
   private TableRow connection = null;

   /**
    * Every definition across all files, in open order; the insert, update and unique-check paths
    * iterate this list.
    */
   private BaseList entryList = new ObjectList(20);

   /**
    * Name of the file listing a table's index files: CNS when the table has an index, TNS
    * otherwise.
    */
   protected static DbFile getPrefixedFile(DbFile dir, boolean hasIndex) {
      String prefix = hasIndex ? "CNS" : "TNS";
      return dir.resolveShort(prefix, true);
   }

   private static final String getPrefix(boolean hasIndex) {
      return hasIndex ? "CNX" : "TNX";
   }

   /**
    * Resolves the default index file, CNX or TNX by the same flag, and returns null when it is not
    * on disk.
    */
   protected static final DbFile findIndexFile(DbFile dir, boolean hasIndex, int mode) {
      String prefix = getPrefix(hasIndex);
      DbFile indexFile = dir.resolveShort(prefix, true);
      return indexFile.getFile().exists() ? indexFile : null;
   }

   /**
    * infoType 3 yields 13-slot rows from buildIndexInfoRow for entries whose type is not 3;
    * infoType 4 yields 6-slot rows for type-3 entries only. With uniqueOnly, only types 2 and 3
    * are considered. An unknown infoType throws only when at least one entry passes that filter,
    * so a table with no entries returns an empty list.
    */
   protected ObjectList getIndexInfo(int infoType, boolean uniqueOnly) throws SQLException {
      // This is only the initial capacity; the list grows when a file holds more than four
      // entries.
      ObjectList rows = new ObjectList(this.entries.length * 4);

      for (int fileIndex = 0; fileIndex < this.entries.length; fileIndex++) {
         for (int entryIndex = 0; entryIndex < this.entries[fileIndex].length; entryIndex++) {
            if (!uniqueOnly || this.entries[fileIndex][entryIndex].indexType == 2 || this.entries[fileIndex][entryIndex].indexType == 3) {
               switch (infoType) {
                  case 3:
                     if (this.entries[fileIndex][entryIndex].indexType != 3) {
                        rows.add(buildIndexInfoRow(this.entries[fileIndex][entryIndex]));
                     }
                     break;
                  case 4:
                     if (this.entries[fileIndex][entryIndex].indexType == 3) {
                        // Only slots 3 to 5 are filled; the others stay null for the caller.
                        Object[] row = new Object[6];
                        row[3] = this.entries[fileIndex][entryIndex].compiledExpression.toString();
                        row[4] = new Short((short)this.entries[fileIndex][entryIndex].order);
                        row[5] = this.entries[fileIndex][entryIndex].getIndexName(null);
                        rows.add(row);
                     }
                     break;
                  default:
                     throw SQLState.SQLException("Internal Error in getIndexInfo: " + infoType, 393216);
               }
            }
         }
      }

      return rows;
   }

   private static final Object[] buildIndexInfoRow(IndexDefinition entry) throws SQLException {
      // Slots 0 to 2, 10 and 11 stay null. Slot 3 is true for types other than 2 and 3, slot 4 is
      // the name of the file holding the entry, and slot 9 is D or A by sort direction.
      Object[] row = new Object[13];
      row[3] = ExprUtil.wrapBoolean(entry.indexType != 2 && entry.indexType != 3);
      row[4] = entry.owner.files[entry.fileSlot].toString();
      row[5] = entry.getIndexName(null);
      row[6] = new Short((short)3);
      row[7] = new Short((short)entry.order);
      row[8] = entry.compiledExpression.toString();
      row[9] = entry.descending ? "D" : "A";
      row[12] = entry.filterExpression;
      return row;
   }

   @Override
   protected void finalize() throws SQLException {
      this.close();
   }

   /**
    * Drops the definitions first, then closes and nulls each open handle; files is cleared only
    * when handles existed. A second call does nothing more, because both arrays are already null
    * after the first.
    */
   protected synchronized void close() throws SQLException {
      this.entries = (IndexDefinition[][])null;
      if (this.handles != null) {
         for (int i = 0; i < this.handles.length; i++) {
            if (this.handles[i] != null) {
               this.handles[i].close();
               this.handles[i] = null;
            }
         }

         this.handles = null;
         this.files = null;
      }
   }

   /**
    * Maps a type code to a fixed key width in bytes: 1, 2 (code 1115 only), 4 or 8. Codes that
    * return 0 have no fixed width, and createIndex then asks ExprUtil for a default size. Any
    * unlisted code throws.
    */
   private static final int getKeyLength(int sqlType) throws SQLException {
      switch (sqlType) {
         case -7:
            return 1;
         case -6:
         case 4:
         case 5:
         case 1115:
            return sqlType == 1115 ? 2 : 4;
         case -5:
         case 2:
         case 3:
         case 6:
         case 7:
         case 8:
         case 91:
         case 92:
         case 93:
            return 8;
         case -4:
         case -3:
         case -2:
         case -1:
         case 1:
         case 12:
            return 0;
         default:
            throw SQLState.SQLException("Failed to get key length for data type: " + sqlType + ".", 139264);
      }
   }

   /**
    * Applies the mode to every open handle; the instance must still be open, since close nulls
    * both arrays.
    */
   protected synchronized void commit(int mode) throws SQLException {
      for (int i = 0; i < this.files.length; i++) {
         this.handles[i].setMode(mode);
      }
   }

   /**
    * Minimal owner for a single file and handle, used by buildIndex so an IndexPage can write
    * through it; entries and connection stay null.
    */
   private IndexTable(DbFile file, FileAccessBase handle) {
      this.files = new DbFile[1];
      this.handles = new FileAccessBase[this.files.length];
      this.files[0] = file;
      this.handles[0] = handle;
   }

   protected IndexTable(TextFileTable table, TableRow connection, BaseList indexList, ObjectIntHashtable indexMap, DbFile[] files, int openMode, int accessMode, ConnectionConfig config) throws SQLException {
      this.connection = connection;
      this.files = files;
      this.handles = new FileAccessBase[files.length];
      this.entries = new IndexDefinition[files.length][];

      // If any file fails to open, the handles already opened are closed before the error is
      // rethrown.
      try {
         this.open(table, indexList, indexMap, openMode, accessMode, config);
      } catch (SQLException e) {
         this.close();
         throw e;
      }
   }

   private void open(TextFileTable table, BaseList indexList, ObjectIntHashtable indexMap, int openMode, int accessMode, ConnectionConfig config) throws SQLException {
      for (int fileIndex = 0; fileIndex < this.files.length; fileIndex++) {
         this.handles[fileIndex] = DbFile.openAccess(this.files[fileIndex], openMode, accessMode, config);
         // Reads the definitions stored in this file, which needs the handle opened on the line
         // before.
         this.entries[fileIndex] = IndexPage.openIndexes(this, fileIndex, config.charSet);

         for (int entryIndex = 0; entryIndex < this.entries[fileIndex].length; entryIndex++) {
            this.entryList.add(this.entries[fileIndex][entryIndex]);
            table.addIndex(this.files[fileIndex].toString(), this.entries[fileIndex][entryIndex], this.entries[fileIndex][entryIndex].compiledExpression, this.entries[fileIndex][entryIndex].compiledFilter);
            if (indexMap != null) {
               // The map value is the position the entry takes in indexList, so put must read
               // size() before add runs.
               indexMap.put(ExprUtil.hashKey(this.entries[fileIndex][entryIndex].compiledExpression), indexList.size());
               indexList.add(this.entries[fileIndex][entryIndex]);
            }
         }
      }
   }

   /**
    * Returns null when the table has no index files; otherwise it opens all found files in the
    * order they were collected.
    */
   protected static final IndexTable load(TextFileTable table, TableRow connection, BaseList indexList, ObjectIntHashtable indexMap, int openMode, int accessMode, ConnectionConfig config) throws SQLException {
      BaseList found = new ObjectList(3);
      TextTable.collectTableFiles(found, table.getLockHandle(), table.hasIndex(), accessMode, config, false);
      if (found.size() == 0) {
         return null;
      } else {
         DbFile[] indexFiles = new DbFile[found.size()];
         found.copyInto(indexFiles);
         return new IndexTable(table, connection, indexList, indexMap, indexFiles, openMode, accessMode, config);
      }
   }

   /**
    * Writes a fresh index file. A master header goes at offset 0 with 10-byte keys and an end
    * offset of 1024, then one tag header per key, each recorded in the master tree under the tag
    * name. For two keys, the tags sit at 1536 and 3072 with end offsets 2560 and 4096.
    */
   private static final void buildIndex(DbFile file, FileAccessBase handle, boolean unique, IndexInfo[] keys, String charSet) throws SQLException {
      IndexInfo master = new IndexInfo();
      master.keySize = 10;
      writeHeader(0, handle, unique, master, true, 1024, charSet);
      BTreeNode node = new BTreeNode(new IndexPage(new IndexTable(file, handle), 0, 0, null, null, 0, charSet));
      byte[] nameKey = new byte[master.keySize];
      // Both halves of the entry share nameKey, so refilling it on each pass changes what advance
      // sees.
      byte[][] entry = new byte[][]{nameKey, nameKey};

      for (int i = 0; i < keys.length; i++) {
         byte[] nameBytes = DateUtil.toBytes(keys[i].getIndexName(charSet), charSet);

         // Copy the tag name, truncated or zero-padded to the key size
         int pos;
         for (pos = 0; pos < (nameBytes.length <= master.keySize ? nameBytes.length : master.keySize); pos++) {
            nameKey[pos] = nameBytes[pos];
         }

         // Clears bytes left over from a longer earlier name, since nameKey is reused; when the
         // name is longer than the key, this loop does nothing.
         for (pos = nameBytes.length; pos < master.keySize; pos++) {
            nameKey[pos] = 0;
         }

         // Tag headers follow the master header at 1536-byte intervals
         int offset = 1536 * (i + 1);
         writeHeader(offset, handle, unique, keys[i], false, offset + 1024, charSet);
         node.advance(entry, offset);
      }

      // Runs after the last tag is added; with no keys, only the master header and its empty root
      // are written.
      node.moveNext();
   }

   /**
    * Builds a 1024-byte header followed by a 512-byte empty root page and writes both at offset.
    * Bytes 0 to 3 hold endOffset and bytes 12 to 13 the key size; byte 14 collects flag bits from
    * position, uniqueness, type and filter.
    */
   private static final void writeHeader(int offset, FileAccessBase handle, boolean unique, IndexInfo key, boolean master, int endOffset, String charSet) throws SQLException {
      byte[] header = new byte[1024];
      ByteUtil.writeInt(endOffset, header, 0, 4);
      ByteUtil.writeInt(0, header, 4, 4);
      ByteUtil.writeInt(0, header, 8, 4);
      ByteUtil.writeInt(key.keySize, header, 12, 2);
      if (master) {
         header[14] = -32;
         header[15] = 1;
         header[504] = 1;
         header[506] = 1;
         header[510] = 1;
      } else {
         header[14] = 32;
         // Every tag written by buildIndex sits at a nonzero offset and so gets this bit;
         // refreshEntries passes whatever pageOffset the entry holds.
         if (offset != 0) {
            header[14] |= 64;
         }

         // unique or type 2 takes precedence, so a type-3 key built as unique gets bit 1 and not
         // bit 4.
         if (unique || key.indexType == 2) {
            header[14] |= 1;
         } else if (key.indexType == 3) {
            header[14] |= 4;
         }

         if (key.compiledFilter != null) {
            header[14] |= 8;
         }

         header[15] = 2;
         if (key.indexType == 4) {
            header[15] = 5;
         }

         if (key.descending) {
            header[502] |= 1;
         }

         // The expression text starts at byte 512 and may use at most 511 of the 512 bytes left in
         // the header.
         byte[] keyText = BytesDecoder.toBytes(key.expression, charSet);
         if (keyText.length > 511) {
            throw SQLState.SQLException("the length of " + key.expression + " expression is over 511 bytes limitation.", 139264);
         }

         // The stored length counts one byte past the text, and that byte stays zero in the fresh
         // array.
         int keyTextLength = keyText.length + 1;
         ByteUtil.writeInt(keyTextLength, header, 510, 2);
         ByteUtil.writeInt(keyTextLength, header, 504, 2);
         ArrayUtil.copyInto(keyText, header, 512);
         if (key.compiledFilter != null) {
            byte[] filterText = BytesDecoder.toBytes(key.filterExpression, charSet);
            // The filter follows the key text directly. Example: a 20-byte expression gives
            // keyTextLength 21, so the filter starts at 533 and may be up to 490 bytes, ending at
            // byte 1022 at most.
            if (filterText.length > 511 - keyTextLength) {
               throw SQLState.SQLException("the length of " + key.expression + " for " + key.filterExpression + " expression is over 510 bytes limitation.", 139264);
            }

            ArrayUtil.copyInto(filterText, header, 512 + keyTextLength);
            ByteUtil.writeInt(filterText.length + 1, header, 506, 2);
         } else {
            // With no filter, a length of 1 is stored for the empty text.
            ByteUtil.writeInt(1, header, 506, 2);
         }
      }

      byte[] rootPage = new byte[512];
      // The root page is sized to the key through bitLength; the other values are fixed for a new,
      // empty tree.
      BTreeNode.writeHeader(rootPage, 3, 0, 488, -1, -1, BTreeNode.bitLength(key.keySize), 3);
      handle.writeBoth(offset, header, rootPage);
   }

   /**
    * With fileNames null, every index file is rebuilt. Otherwise each name is matched, ignoring
    * case, against paths in each file's own directory, and an unknown name throws. Returns how
    * many files were selected. A table with no index files yields 0 when no names were given and
    * an error when some were.
    */
   protected static final int reindex(TextFileTable table, String tableName, BaseList fileNames, int mode, int accessMode, ConnectionConfig config) throws SQLException {
      IndexTable indexes = table.getIndexes(config);
      if (indexes != null && indexes.files.length != 0) {
         DbFile[] selected;
         int[] slots;
         if (fileNames == null) {
            slots = new int[indexes.files.length];
            selected = new DbFile[slots.length];

            for (int i = 0; i < slots.length; i++) {
               slots[i] = i;
               selected[i] = indexes.files[i];
            }
         } else {
            slots = new int[fileNames.size()];
            selected = new DbFile[slots.length];

            for (int i = 0; i < fileNames.size(); i++) {
               int fileIndex;
               for (fileIndex = 0; fileIndex < indexes.files.length; fileIndex++) {
                  if (indexes.files[fileIndex].toString().equalsIgnoreCase(new File(indexes.files[fileIndex].parentDir(), (String)fileNames.getRaw(i)).toString())) {
                     slots[i] = fileIndex;
                     selected[i] = indexes.files[fileIndex];
                     break;
                  }
               }

               if (fileIndex >= indexes.files.length) {
                  throw SQLState.SQLException("Failed to reindex " + fileNames.getRaw(i) + " because it isn't an index file of " + tableName + ".", 393216);
               }
            }
         }

         // The table runs in mode 1 during the rebuild; the finally block restores the caller's
         // mode even when reindex fails.
         table.switchMode(mode, 1);
         table.setAccessMode(1);
         try {
            table.reindex(selected, accessMode, config);
         } finally {
            table.switchMode(1, mode);
         }
         return slots.length;
      } else if (fileNames == null) {
         return 0;
      } else {
         throw SQLState.SQLException("Failed to reindex " + tableName + " because it hasn't any index files.", 393216);
      }
   }

   /**
    * For each listed slot that has definitions, truncates the file. When the first definition is
    * an IndexPage, it then rewrites empty headers: all tags through buildIndex if that definition
    * has a name, otherwise a single header at its pageOffset with rowCount as the end offset.
    * Slots with no definitions are left as they are.
    */
   protected final void refreshEntries(String tableName, int[] slots, int mode, String charSet) throws SQLException {
      for (int i = 0; i < slots.length; i++) {
         int slot = slots[i];
         if (this.entries[slot].length > 0) {
            this.handles[slot].setLength(0L);
            if (this.entries[slot][0] instanceof IndexPage) {
               this.handles[slot].setLength(0L);
               if (this.entries[slot][0].getIndexName(charSet) != null) {
                  buildIndex(this.files[slot], this.handles[slot], false, this.entries[slot], charSet);
               } else {
                  writeHeader(this.entries[slot][0].pageOffset, this.handles[slot], false, this.entries[slot][0], false, this.entries[slot][0].rowCount, charSet);
               }
            }
         }
      }
   }

   /**
    * Returns 0 when the file exists and ifNotExists is set; otherwise it returns the number of
    * files written, 1 for the index plus what writeTableList adds. Key widths are settled before
    * any file is written, so a key over 100 bytes fails without creating anything.
    */
   protected static final int createIndex(boolean ifNotExists, TextTable textTable, String fileName, boolean unique, IndexInfo[] keys, int accessMode, ConnectionConfig config) throws SQLException {
      TextFileTable table = textTable.getLayout();
      if (fileName == null) {
         fileName = textTable.getTableName() + "." + getPrefix(table.hasIndex());
      } else if (fileName.lastIndexOf(46) != fileName.length() - 4 || fileName.length() < 5) {
         fileName = fileName + "." + getPrefix(table.hasIndex());
      }

      DbFile indexFile = table.getLockHandle().resolveName(fileName);
      if (DbFile.existsIn(indexFile, accessMode)) {
         if (ifNotExists) {
            return 0;
         } else {
            throw SQLState.SQLException("Failed to create index " + indexFile + " because it exists.", 274193);
         }
      } else {
         for (int i = 0; i < keys.length; i++) {
            if (keys[i].keySize == 0) {
               // Only keys without a given size are sized here: the expression is registered with
               // the table, then its type sets the width.
               table.addIndex(fileName, null, keys[i].compiledExpression, keys[i].compiledFilter);
               int sqlType = ExprUtil.getByteSize(keys[i].compiledExpression);
               keys[i].keySize = getKeyLength(sqlType);
               if (keys[i].keySize == 0) {
                  keys[i].keySize = ExprUtil.defaultSize(keys[i].compiledExpression, 1);
               }
            }

            if (keys[i].keySize > 100) {
               throw SQLState.SQLException(
                  "Failed to create index "
                     + indexFile
                     + " because the length of "
                     + keys[i].compiledExpression
                     + " expression is "
                     + keys[i].keySize
                     + " and beyond 100 bytes limitation.",
                  139264
               );
            }
         }

         // The file is written empty, opened in mode 1 to receive its headers, and closed before
         // the table list is updated and reindex fills the trees.
         DbFile.writeAll(indexFile, null, accessMode, config);
         FileAccessBase handle = DbFile.openAccess(indexFile, 1, accessMode, config);
         try {
            buildIndex(indexFile, handle, unique, keys, config.charSet);
         } finally {
            handle.close();
         }
         int count = 1;
         BaseList created = new ObjectList(10);
         created.add(indexFile);
         // Records the new file in the table's list file and adds that step's count.
         count += TextTable.writeTableList(created, getPrefixedFile(table.getLockHandle(), table.hasIndex()), accessMode, null);
         DbFile[] reindexFiles = new DbFile[1];
         reindexFiles[0] = indexFile;

         // A failed fill is reported as a creation error with the cause chained; the new file is
         // not removed here.
         try {
            table.reindex(reindexFiles, accessMode, config);
         } catch (SQLException e) {
            SQLException wrapped = SQLState.SQLException("Failed to create index " + indexFile + " because " + e.getMessage(), 393216);
            wrapped.setNextException(e);
            throw wrapped;
         }

         return count;
      }
   }

   /**
    * Without a file name and without index names, every index file of the table is deleted; with
    * index names, the first one gives the file name. A named file that is missing returns 0 under
    * ifExists and throws otherwise. Index names together with a file are rejected, because a file
    * is removed only as a whole. Returns the count of files deleted.
    */
   protected static final int dropIndex(boolean ifExists, DbFile dir, boolean hasIndex, String fileName, BaseList indexNames, int accessMode, ConnectionConfig config, String charSet) throws SQLException {
      BaseList toDelete = new ObjectList(5);
      if (fileName == null) {
         if (indexNames == null) {
            TextTable.collectTableFiles(toDelete, dir, hasIndex, accessMode, config, true);
         } else {
            fileName = (String)indexNames.getRaw(0) + "." + getPrefix(hasIndex);
         }
      } else if (fileName.length() < 5 || fileName.charAt(fileName.length() - 4) != '.') {
         fileName = fileName + "." + getPrefix(hasIndex);
      }

      if (fileName != null) {
         DbFile indexFile = dir.resolveName(fileName);
         if (!DbFile.existsIn(indexFile, accessMode)) {
            if (ifExists) {
               return 0;
            }

            throw SQLState.SQLException("Failed to drop index from " + indexFile + " because it doesn't exist.", 393216);
         }

         if (indexNames != null) {
            throw SQLState.SQLException("Now Text can't remove one index name from an index file", 393216);
         }

         toDelete.add(indexFile);
      }

      for (int i = 0; i < toDelete.size(); i++) {
         DbFile.deleteFile((DbFile)toDelete.getRaw(i));
      }

      return toDelete.size();
   }

   /**
    * Sends the row through insertEntryRow (seekKey) for each definition. If one fails, the
    * definitions already done are passed through insertEntry (seekKeyAfter) before the first error
    * is rethrown.
    */
   protected void insertRecord(int recordNo, byte[] rowData, int rowOffset, int lockMode, String charSet) throws SQLException {
      this.insertIntoEntries(recordNo, this.entryList, rowData, rowOffset, lockMode, charSet);
   }

   private synchronized void insertIntoEntries(int recordNo, BaseList list, byte[] rowData, int rowOffset, int lockMode, String charSet) throws SQLException {
      int done = 0;

      try {
         for (done = 0; done < list.size(); done++) {
            this.insertEntryRow((IndexDefinition)list.getRaw(done), recordNo, rowData, rowOffset, lockMode, charSet);
         }
      } catch (SQLException e) {
         // Undo the entries already processed before rethrowing
         SQLException last = e;

         for (int i = 0; i < done; i++) {
            try {
               this.insertEntry((IndexDefinition)list.getRaw(i), recordNo, rowData, rowOffset, lockMode, charSet);
            } catch (SQLException undoError) {
               // Each undo failure is chained after the previous one, so the caller sees the
               // original error first and then every undo error in order.
               last.setNextException(undoError);
               last = undoError;
            }
         }

         throw e;
      }
   }

   /**
    * Mirror of insertRecord: each definition goes through seekKeyAfter, and seekKey undoes the
    * earlier ones on failure.
    */
   protected void insertRow(int recordNo, byte[] rowData, int rowOffset, int lockMode, String charSet) throws SQLException {
      this.insertEach(this.entryList, recordNo, rowData, rowOffset, lockMode, charSet);
   }

   private synchronized void insertEach(BaseList list, int recordNo, byte[] rowData, int rowOffset, int lockMode, String charSet) throws SQLException {
      int done = 0;

      try {
         for (; done < list.size(); done++) {
            this.insertEntry((IndexDefinition)list.getRaw(done), recordNo, rowData, rowOffset, lockMode, charSet);
         }
      } catch (SQLException e) {
         // Undo the entries already processed before rethrowing
         SQLException last = e;

         for (int i = 0; i < done; i++) {
            try {
               this.insertEntryRow((IndexDefinition)list.getRaw(i), recordNo, rowData, rowOffset, lockMode, charSet);
            } catch (SQLException undoError) {
               last.setNextException(undoError);
               last = undoError;
            }
         }

         throw e;
      }
   }

   /**
    * Holds the page region from readPage for the whole key change and releases it even on error.
    */
   private boolean insertEntry(IndexDefinition entry, int recordNo, byte[] rowData, int rowOffset, int lockMode, String charSet) throws SQLException {
      FileRegion region = entry.readPage(false, lockMode);

      try {
         return this.doInsertEntry(entry, recordNo, rowData, rowOffset, charSet);
      } finally {
         FileRegion.release(region);
      }
   }

   /**
    * Returns false without touching the tree when the filter rejects the row. A null rowData
    * evaluates against the row already loaded in the connection. The connection lock covers
    * loading and evaluating, so another thread cannot swap the row in between; the tree step runs
    * under the entry's own lock.
    */
   private boolean doInsertEntry(IndexDefinition entry, int recordNo, byte[] rowData, int rowOffset, String charSet) throws SQLException {
      Object filter = entry.compiledFilter;
      Object keyValue;
      synchronized (this.connection) {
         if (rowData != null) {
            this.connection.setRow(recordNo, rowData, rowOffset);
         }

         if (filter != null && !ExprUtil.evaluateBool(filter, 1, charSet)) {
            return false;
         }

         keyValue = ExprUtil.evaluateValue(entry.compiledExpression, 1, charSet);
      }

      boolean result;
      synchronized (entry) {
         result = entry.seekKeyAfter(keyValue, recordNo, charSet);
         // Moves the entry's cursor on after the seek while the entry lock is still held.
         entry.cursor.moveNext();
         return result;
      }
   }

   private boolean insertEntryRow(IndexDefinition entry, int recordNo, byte[] rowData, int rowOffset, int lockMode, String charSet) throws SQLException {
      FileRegion region = entry.readPage(false, lockMode);

      try {
         return this.writeEntryRow(entry, recordNo, rowData, rowOffset, charSet);
      } finally {
         FileRegion.release(region);
      }
   }

   /**
    * Same steps as doInsertEntry, but uses seekKey instead of seekKeyAfter.
    */
   private boolean writeEntryRow(IndexDefinition entry, int recordNo, byte[] rowData, int rowOffset, String charSet) throws SQLException {
      Object filter = entry.compiledFilter;
      Object keyValue;
      synchronized (this.connection) {
         if (rowData != null) {
            this.connection.setRow(recordNo, rowData, rowOffset);
         }

         if (filter != null && !ExprUtil.evaluateBool(filter, 1, charSet)) {
            return false;
         }

         keyValue = ExprUtil.evaluateValue(entry.compiledExpression, 1, charSet);
      }

      boolean result;
      synchronized (entry) {
         result = entry.seekKey(keyValue, recordNo, charSet);
         entry.cursor.moveNext();
         return result;
      }
   }

   protected void updateRow(int recordNo, byte[] oldData, int oldOffset, byte[] newData, int newOffset, int lockMode, String charSet) throws SQLException {
      this.updateEntries(this.entryList, recordNo, oldData, oldOffset, newData, newOffset, lockMode, charSet);
   }

   /**
    * There is no undo step here; an error from one definition stops the loop.
    */
   protected synchronized void updateEntries(BaseList list, int recordNo, byte[] oldData, int oldOffset, byte[] newData, int newOffset, int lockMode, String charSet) throws SQLException {
      for (int i = 0; i < list.size(); i++) {
         this.updateEntry((IndexDefinition)list.getRaw(i), recordNo, oldData, oldOffset, newData, newOffset, lockMode, charSet);
      }
   }

   /**
    * Applies seekKey with the old row, then seekKeyAfter with the new row, under one page region.
    * Any error becomes a corrupted-index error with the cause chained.
    */
   private void updateEntry(IndexDefinition entry, int recordNo, byte[] oldData, int oldOffset, byte[] newData, int newOffset, int lockMode, String charSet) throws SQLException {
      FileRegion region = entry.readPage(false, lockMode);

      try {
         this.writeEntryRow(entry, recordNo, oldData, oldOffset, charSet);
         this.doInsertEntry(entry, recordNo, newData, newOffset, charSet);
      } catch (SQLException e) {
         SQLException wrapped = SQLState.SQLException(
            "Failed to update Record "
               + recordNo
               + " because of corrupted index file. For more information, please use SQLException.getNextException().",
            143360
         );
         wrapped.setNextException(e);
         throw wrapped;
      } finally {
         FileRegion.release(region);
      }
   }

   protected void checkUniqueKeys(TableCursor cursor, int recordNo, byte[] rowData, int rowOffset, int lockMode, String charSet) throws SQLException {
      for (int i = 0; i < this.entryList.size(); i++) {
         this.checkUniqueKey(cursor, (IndexDefinition)this.entryList.getRaw(i), recordNo, rowData, rowOffset, lockMode, charSet);
      }
   }

   /**
    * Only type-3 definitions are checked, and a row rejected by the filter is skipped. The record
    * found in the tree, refined by the cursor when it is a RecordStore, is a conflict only when it
    * is nonzero and differs from recordNo, so a row may keep its own key on update.
    */
   private void checkUniqueKey(TableCursor cursor, IndexDefinition entry, int recordNo, byte[] rowData, int rowOffset, int lockMode, String charSet) throws SQLException {
      if (entry.indexType == 3) {
         FileRegion region = entry.readPage(false, lockMode);

         try {
            Object filter = entry.compiledFilter;
            Object keyValue;
            synchronized (this.connection) {
               if (rowData != null) {
                  this.connection.setRow(recordNo, rowData, rowOffset);
               }

               if (filter != null && !ExprUtil.evaluateBool(filter, 1, charSet)) {
                  return;
               }

               keyValue = ExprUtil.evaluateValue(entry.compiledExpression, 1, charSet);
            }

            byte[][] key = entry.computeKey(keyValue, charSet);
            int found = ((BTreeNode)entry.cursor).findValue(key);
            if (cursor instanceof RecordStore) {
               found = ((RecordStore)cursor).findMatchingRow(found, key[0], this.connection, entry, 1, charSet);
            }

            if (found != 0 && found != recordNo) {
               throw SQLState.SQLException(
                  "Failed to insert a duplicate key for conflict with record " + found, 143360
               );
            }
         } finally {
            FileRegion.release(region);
         }
      }
   }
}
