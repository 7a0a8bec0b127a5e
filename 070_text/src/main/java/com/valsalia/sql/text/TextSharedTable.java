/*
 * Serves a text table as fixed-length byte records that follow a header of tableDef.currentColumn
 * bytes, with one record every tableDef.currentRow bytes. One instance per file and access mode is
 * shared through a static TablePool, and its files are opened lazily by ensureLoaded. Long column
 * values are kept in a LobFile, while files with settings are read through a TextDataFile wrapper.
 * Inserts, updates, deletes, commits and rollbacks keep the data file, the on-disk IndexSet and
 * the memoryIndexes in step under per-record byte-range locks. Buffered transaction modes defer
 * file writes to pending changes. Pack, zap and reindex rebuild the files and indexes as a whole.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.LobFile;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.RecordLock;
import com.valsalia.concurrent.TablePool;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.engine.KeySorter;
import com.valsalia.expression.Evaluator;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BitRowSet;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.Collations;
import com.valsalia.global.Converter;
import com.valsalia.global.IntList;
import com.valsalia.global.IntMap;
import com.valsalia.global.LruCache;
import com.valsalia.global.NameMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RowCollector;
import com.valsalia.global.SQLState;
import com.valsalia.sql.BitRowResult;
import com.valsalia.sql.BufferedUpdatable;
import com.valsalia.sql.Change;
import com.valsalia.sql.DefaultValues;
import com.valsalia.sql.FileIndexEntry;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.IndexResult;
import com.valsalia.sql.LockingTransaction;
import com.valsalia.sql.MemoryIndexEntry;
import com.valsalia.sql.Operator;
import com.valsalia.sql.PendingChange;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.RecordContext;
import com.valsalia.sql.RecordListResult;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.TransactionItem;
import com.valsalia.sql.Updatable;
import com.valsalia.sql.ColumnAccessor;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.common.TableContext;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;

class TextSharedTable extends TableBase {
   /**
    * Built once in the static initializer with a TextCursorFactory, and handed out by
    * newMetaFactory, so every instance of this class acquires and releases through the same pool.
    */
   private static transient TablePool sharedPool;
   /**
    * Opened by load, then wrapped in a TextDataFile when a memo file is used or a
    * VariableLengthTextTable when a header is present; set to null by closeFiles and during
    * packTable until load runs again.
    */
   private RandomFile dataFile;
   private CsvTableInfo tableDef;
   /**
    * Created once by load and registered with DefaultValues for each default expression, so
    * writeRecord points it at the row being built before those defaults are copied in.
    */
   private RecordContext rowBuffer;
   /**
    * Scratch copy of a record before a change; shared by calls made in transaction mode 0, so it
    * is only used inside synchronized methods, while other modes allocate fresh arrays.
    */
   private byte[] oldRecord;
   /**
    * Second scratch record, used for the new row image in mode 0 and by commitChange and
    * rollbackChange to reread the stored row.
    */
   private byte[] tempRecord;
   /**
    * Column positions whose default is an expression registered in load; null when no column has
    * one, which makes writeRecord do nothing.
    */
   private int[] reindexColumns;
   /**
    * One flag per column; a set flag makes writeRecord skip that column once and clear the flag.
    */
   private boolean[] skipColumn;
   /**
    * Maps a column name to that column's digits value; rebuilt by load, read by indexOfName and
    * cleared on close.
    */
   private volatile NameMap columnIndex;
   /**
    * Maps a column's array position to its visible number, counting only columns not named
    * _StuffedColumn; findColumn reads it forward and getValueCell reads it backward with keyOf.
    */
   private IntMap columnMap;
   // marks the record count as unknown, so that it is recomputed from the file length
   private static final int UNKNOWN_RECORD_COUNT = 1073741823;
   /**
    * Cached count of records; countRecords recomputes it from the file length when asked to or
    * when it holds UNKNOWN_RECORD_COUNT.
    */
   private int recordCount;
   private int loadState;
   /**
    * Store for values of large columns; only created by load when the table definition has
    * quotedRecord or headerPresent set.
    */
   private LobFile lobFile;

   @Override
   protected TablePool newMetaFactory() {
      // Returns the shared pool rather than a new one, so every table instance is tracked by the
      // same TablePool.
      return sharedPool;
   }

   protected static TablePool getSharedPool() {
      return sharedPool;
   }

   protected static final void resetSharedPool() {
      sharedPool.clear();
   }

   /**
    * Builds the pool key from the file and the first int argument, then asks the shared pool for
    * an instance, passing the file, settings and metadata used to construct one. A TextSharedTable
    * or MappedTextTable is returned as is; any other non-null object is reported as a timeout
    * naming memoEncoding.lockTimeout, and null means the pool knows no structure for the file,
    * which is reported as needing CREATE TABLE.
    */
   protected static final Object openTable(int timeout, VirtualFile mode, CsvSettings location, TextDatabaseMetaData csvinfo, int meta, ConnectionInfo memoEncoding) throws SQLException {
      String factory = tableKey(mode, timeout);
      Object settingsName = sharedPool.acquire(factory, timeout, new Object[]{mode, location, csvinfo}, meta, memoEncoding);
      if(settingsName instanceof TextSharedTable) {
         return (TextSharedTable)settingsName;
      } else if(settingsName instanceof MappedTextTable) {
         return (MappedTextTable)settingsName;
      } else if(settingsName != null) {
         throw SQLState.SQLException(
            "Timeout Interrupted Exception: beyond " + memoEncoding.lockTimeout + " msecs to open a table of " + mode.getName() + ".", 721152);
      } else {
         throw SQLState.SQLException("The table structure of Text Table " + mode + " is unknown. Please use CREATE TABLE to define a table structure once.", 212992);
      }
   }

   @Override
   public void close() throws SQLException {
      // Base class close runs first, then the files; the finally block drops the file and name map
      // references even when either step throws.
      try {
         super.close();
         this.closeFiles();
      } finally {
         this.tableFile = null;
         this.columnIndex = null;
         this.indexNames = null;
      }

   }

   /**
    * loadState 4 makes a concurrent ensureLoaded poll instead of starting a load, and the finally
    * block returns it to 1 so the next ensureLoaded reopens everything.
    */
   private synchronized void closeFiles() throws SQLException {
      try {
         this.loadState = 4;
         if(this.dataFile != null) {
            try {
               this.dataFile.close();
            } finally {
               this.dataFile = null;
            }
         }

         // Errors from closing or deleting the lob file are swallowed and the field is cleared
         // regardless, so index closing below still runs.
         if(this.lobFile != null) {
            try {
               VirtualFile lobEntry = this.lobFile.getFile();
               this.lobFile.close();
               // The lob file is deleted when the table uses a memo file, or when a header is
               // present and the lob file has the vll extension; in load both the memo-file case
               // and the header-only case open a temporary lob file.
               if(this.tableDef != null && (this.hasMemoFile() || this.tableDef.headerPresent && "vll".equals(lobEntry.getExtension()))) {
                  lobEntry.delete();
               }
            } catch (Exception ignored) {
            } finally {
               this.lobFile = null;
            }
         }

         this.closeIndexes();
      } finally {
         this.loadState = 1;
      }

   }

   /**
    * True when the table definition carries settings; this choice selects the TextDataFile wrapper
    * in load and packTable and the column-by-column blank tests in isRowDeleted and isEmptyRecord.
    */
   protected boolean hasMemoFile() {
      return this.tableDef.settings != null;
   }

   /**
    * Fills the default-expression columns of a new row: rowBuffer is pointed at the row under its
    * own lock, then each listed column not flagged in skipColumn is filled through
    * ColumnValue.copyFrom with space as the pad byte. Nothing happens when reindexColumns is null.
    */
   private void writeRecord(int record, byte[] recordNo, String existed) throws SQLException {
      if(this.reindexColumns != null) {
         synchronized(this.rowBuffer) {
            this.rowBuffer.setRecord(record, recordNo, 0, this.getRecordLength());

            for(int m = 0; m < this.reindexColumns.length; ++m) {
               int i = this.reindexColumns[m];
               if(this.skipColumn[i]) {
                  this.skipColumn[i] = false;
               } else {
                  ColumnValue dest = this.tableDef.columns[i];
                  ColumnValue.copyFrom(recordNo, dest.scale, dest.getLength(), dest, 32, existed);
               }
            }
         }
      }

   }

   @Override
   protected int findColumn(TableCursor connection, String fields) throws SQLException {
      // A name resolves to its digits value, which columnMap turns into the visible column number;
      // a negative result for an unknown name passes through unchanged.
      int index = this.indexOfName(fields);
      return index >= 0?this.columnMap.get(index):index;
   }

   @Override
   protected ColumnAccessor getValueCell(TableCursor connection, int index, String field) throws SQLException {
      // columnMap.keyOf turns the visible number back into the array position that createValueCell
      // uses to pick the column definition.
      return this.createValueCell(connection, index, connection, this.columnMap.keyOf(index), field);
   }

   @Override
   protected int indexOfName(String field) {
      // An unknown name with a leading or trailing space is looked up again trimmed, for example "
      // CITY " is retried as "CITY"; the recursion stops because the trimmed name has no edge
      // spaces, and an empty name skips the retry.
      int found = this.columnIndex.get(field);
      return found < 0 && field != null && field.length() > 0 && (field.charAt(0) == 32 || field.charAt(field.length() - 1) == 32)?this.indexOfName(field.trim()):found;
   }

   @Override
   protected Object readValue(byte[] data, int _recNo, int offset, ColumnDefinition col, int _recordNo, String meta) throws SQLException {
      // A TextCell wraps the real column, so it is unwrapped before the cast in readColumn; the
      // offset argument is not used, and _recNo is passed on as the record's base offset in data.
      if(col instanceof TextCell) {
         col = ((TextCell)col).column;
      }

      return this.readColumn(data, _recNo, (ColumnValue)col, _recordNo, meta);
   }

   // The first byte tells where the value is: 0 null, 1..19 inline length, negative a memo reference, else a lob id.
   private byte[] readColumnBytes(byte[] data, int offset) throws SQLException {
      byte len = data[offset];
      byte[] recordLen;
      if(len == 0) {
         recordLen = null;
      } else if(len < 20 && len > 0) {
         recordLen = ArrayUtil.copyOf(data, offset + 1, len);
      } else if(len < 0) {
         // A negative flag is a memo reference: an 8-byte position at offset + 1 and a 3-byte
         // length at offset + 9, 12 bytes after the flag. Only a TextDataFile data file can resolve
         // it.
         long position = ByteCodec.getLong(data, offset + 1, 8);
         int length = ByteCodec.getInt(data, offset + 9, 3);
         recordLen = ((TextDataFile)this.dataFile).readRaw(position, length);
      } else {
         // Flags of 20 and above mean a lob id: the 4 bytes after the flag are the id that
         // writeLobColumn stored, loaded back from lobFile.
         recordLen = this.lobFile.load(ByteCodec.getInt(data, offset + 1, 4));
      }

      return recordLen;
   }

   private Object readColumn(byte[] data, int recordLen, ColumnValue col, int _recordNo, String meta) throws SQLException {
      this.checkOpen();
      // The second argument is the record's start in data and col.scale is the column's byte
      // offset inside a record.
      int offset = recordLen + col.scale;
      // Large columns hold a flag and inline bytes or a reference; the listed types return those
      // bytes raw, any other large type is converted to text with a null encoding, and null bytes
      // come back for a null flag.
      if(col.large) {
         byte[] v = this.readColumnBytes(data, offset);
         switch(col.getType()) {
         case -4:
         case -1:
         case 2004:
         case 2005:
            return v;
         default:
            return Converter.toText(v, null);
         }
      } else {
         // Fixed-width columns are decoded in place from their col.getLength() bytes.
         return ColumnValue.toObject(data, offset, col.getLength(), col, _recordNo, meta);
      }
   }

   protected TextSharedTable(String url, VirtualFile file, CsvTableInfo info, int mode, int lockLength, int lockingPolicy, int blockSize, int accessMode) throws SQLException {
      // Only the fields are set here; no file is opened until ensureLoaded runs load, which starts
      // from loadState 1.
      super(url, file, mode, lockLength, lockingPolicy, blockSize, accessMode);
      this.tableDef = null;
      this.rowBuffer = null;
      this.reindexColumns = null;
      this.skipColumn = null;
      this.columnIndex = null;
      this.columnMap = null;
      this.recordCount = 0;
      this.loadState = 1;
      this.lobFile = null;
      this.tableDef = info;
   }

   protected synchronized void ensureLoaded(ConnectionInfo memoEncoding) throws SQLException {
      this.checkOpen();
      int timeout = 0;

      // loadState is 1 before load, 2 while loading, 3 once loaded and 4 while closeFiles runs.
      // Any other state is polled every 20 ms until memoEncoding.lockTimeout milliseconds of sleep
      // have passed. An interrupt does not end the wait.
      while(this.loadState != 3) {
         if(this.loadState == 1) {
            this.loadState = 2;
            try {
               // load opens the data and lob files and builds the name maps, so loadState becomes
               // 3 only after it returns without throwing.
               this.load(memoEncoding);
               this.loadState = 3;
            } finally {
               // A failed load returns to state 1, so the next call loads again.
               if(this.loadState == 2) {
                  this.loadState = 1;
               }
            }
            // A successful load ends the loop at once; a thrown exception leaves through the
            // finally block above with the state reset.
            break;
         }

         try {
            Thread.sleep(20L);
            timeout += 20;
         } catch (InterruptedException ignored) {
         }

         // Example: with lockTimeout 100 the sixth sleep brings timeout to 120, which is over 100
         // and throws; timeout exactly 100 does not.
         if(timeout > memoEncoding.lockTimeout) {
            throw SQLState.SQLException(
               "Timeout Interrupted Exception: beyond " + memoEncoding.lockTimeout + " msecs to initialize a table of " + this.getTableName() + ".", 721152);
         }
      }

   }

   @Override
   public synchronized boolean setAccessMode(int accessMode) throws SQLException {
      try {
         if(this.accessMode == accessMode) {
            return true;
         } else if(!this.dataFile.upgradeAccess(accessMode)) {
            return false;
         } else {
            this.checkOpen();
            this.accessMode = accessMode;
            if(this.lobFile != null) {
               this.lobFile.setAccessMode(this.accessMode);
            }

            if(this.indexSet != null) {
               ((IndexSet)this.indexSet).setAccessMode(this.accessMode);
            }

            return true;
         }
      } catch (SQLException cause) {
         SQLException ex = SQLState.SQLException("Failed to upgrade the access mode of " + this.getTableName() + " table from \"r\" to \"rw\"", 393216);
         ex.setNextException(cause);
         throw ex;
      }
   }

   private void setRecordCount(int aCount) {
      this.recordCount = aCount;
   }

   @Override
   protected int getRecordLength() {
      // The byte length of one record; with eolSeen its last byte is the deletion marker checked
      // by isRowDeleted.
      return this.tableDef.currentRow;
   }

   @Override
   public int getColumnCount() {
      // Counts only visible columns, since load skips columns named _StuffedColumn when it
      // rebuilds this value.
      return this.tableDef.columnCount;
   }

   /**
    * Steps run in a fixed order: the lob file first, because the data file wrappers are built with
    * it; then the data file and record count; then blankRecord and defaults, which need
    * currentRow; then the name maps; and last the scratch buffers. Any SQLException is rethrown
    * wrapped with the table name.
    */
   private void load(ConnectionInfo memoEncoding) throws SQLException {
      try {
         if(this.tableDef.quotedRecord || this.tableDef.headerPresent) {
            VirtualFile lobEntry;
            // Without a memo file, a quoted-record table keeps its lob file as a sibling with the
            // lob extension in the table's access mode; the other cases get a temporary file
            // seeded with an empty LobFile header and opened in mode 3.
            if(!this.hasMemoFile() && this.tableDef.quotedRecord) {
               lobEntry = this.getTableFile().withExtension("lob");
               this.lobFile = new LobFile(lobEntry, this.accessMode, this.lockType, memoEncoding);
            } else {
               lobEntry = FileAccess.createTempFile("HXTT", memoEncoding);
               FileAccess.createFile(lobEntry, LobFile.header(0), this.lockType, memoEncoding);
               this.lobFile = new LobFile(lobEntry, 3, this.lockType, memoEncoding);
            }
         }

         this.encoding = memoEncoding.charset;
         this.dataFile = FileAccess.open(this.tableFile, this.accessMode, this.lockType, memoEncoding);
         // Wrapped files report the count as UNKNOWN_RECORD_COUNT so the first countRecords
         // derives it from the length; the plain file is counted immediately.
         if(this.hasMemoFile()) {
            this.dataFile = new TextDataFile(this.dataFile, this.tableFile, this.tableDef, this.lobFile, this.accessMode, this.lockType, memoEncoding);
            this.setRecordCount(UNKNOWN_RECORD_COUNT);
         } else if(this.tableDef.headerPresent) {
            this.dataFile = new VariableLengthTextTable(this.dataFile, this.tableFile, this.tableDef, this.lobFile, this.accessMode, this.lockType, memoEncoding);
            this.setRecordCount(UNKNOWN_RECORD_COUNT);
         } else {
            this.countRecords(true, memoEncoding.lockTimeout);
         }

         // Template for a new or cleared record: zero bytes, with a space in the marker byte when
         // eolSeen, plus fixed default values copied in below; rollback of inserts and deletion
         // without eolSeen write it back over a row.
         this.blankRecord = new byte[this.tableDef.currentRow];
         if(this.tableDef.eolSeen) {
            this.blankRecord[this.tableDef.currentRow - 1] = 32;
         }

         if(this.rowBuffer == null) {
            this.rowBuffer = new RecordContext(this);
         }

         IntList defaultColumns = new IntList(this.tableDef.columns.length);
         TableContext context = new TableContext(this.getTableName());

         int i;
         ColumnValue col;
         for(i = 0; i < this.tableDef.columns.length; ++i) {
            col = this.tableDef.columns[i];
            if(!col.lobFlag) {
               // The comparison is by reference: a column whose value is the very default object
               // is treated as a default expression, while any other non-null value is copied as
               // fixed bytes into blankRecord at the column's offset.
               if(col.getDefaultValue() != null && col.getDefaultValue() == col.value) {
                  defaultColumns.add(i);
                  DefaultValues.register(col.getDefaultValue(), this.rowBuffer, this, context);
               } else if(col.value != null) {
                  System.arraycopy(col.value, 0, this.blankRecord, this.tableDef.columns[i].scale, this.tableDef.columns[i].getLength());
               }
            }
         }

         if(defaultColumns.size() > 0) {
            this.reindexColumns = defaultColumns.toArray();
         }

         // The name map is sized at four times the column count.
         this.skipColumn = new boolean[this.tableDef.columns.length];
         this.columnIndex = new NameMap(this.tableDef.columns.length << 2, true);
         this.columnMap = new IntMap(this.tableDef.columns.length);
         this.tableDef.columnCount = 0;

         for(i = 0; i < this.tableDef.columns.length; ++i) {
            // The name is reset to the literal itself so the reference comparisons with that
            // literal in isRowDeleted and isEmptyRecord match in any letter case.
            if("_StuffedColumn".equalsIgnoreCase(this.tableDef.columns[i].columnName)) {
               this.tableDef.columns[i].columnName = "_StuffedColumn";
            } else {
               this.columnIndex.put(this.tableDef.columns[i].columnName, this.tableDef.columns[i].digits);
               this.columnMap.put(i, this.tableDef.columnCount);
               ++this.tableDef.columnCount;
            }
         }

         // Sized only now, because getRecordLength depends on the loaded table definition.
         this.oldRecord = new byte[this.getRecordLength()];
         this.tempRecord = new byte[this.getRecordLength()];
      } catch (SQLException cause) {
         SQLException ex = SQLState.SQLException("Failed to load table " + this.getTableName() + ":" + cause.getMessage(), 393216);
         ex.setNextException(cause);
         throw ex;
      }
   }

   /**
    * The record count is taken before truncation, then the data file is cut back to its header
    * bytes, the lob file is cleared, every index file is reset by position and memory indexes are
    * emptied. Any failure is rethrown wrapped with the table name.
    */
   protected int zapTable(String tableTypes) throws SQLException {
      this.checkOpen();

      try {
         int previousCount = this.countRecords(false, 0);
         this.dataFile.truncate(this.tableDef.currentColumn);
         this.setRecordCount(0);
         if(this.lobFile != null) {
            this.lobFile.clear();
         }

         if(this.indexSet != null) {
            int[] all = new int[((IndexSet)this.indexSet).indexFiles.length];

            for(int i = 0; i < all.length; ++i) {
               all[i] = i;
            }

            ((IndexSet)this.indexSet).reset(all, this.lockType, tableTypes);
         }

         if(this.memoryIndexes != null) {
            this.memoryIndexes.clear();
         }

         // Returns the count before truncation.
         return previousCount;
      } catch (SQLException cause) {
         SQLException ex = SQLState.SQLException("Failed to zap table " + this.getTableName() + ":" + cause.getMessage(), 393216);
         ex.setNextException(cause);
         throw ex;
      }
   }

   /**
    * A missing file returns 0 when mode is true and fails otherwise, and a directory fails. A file
    * with no cached schema returns 0 without being opened; otherwise the table is acquired,
    * loaded, given its indexes and zapped, and the finally block releases it whether or not
    * zapping succeeds.
    */
   protected static final int truncateTable(boolean mode, VirtualFile file, CsvSettings location, TextDatabaseMetaData csvinfo, int accessMode, ConnectionInfo memoEncoding, String clockOptions) throws SQLException {
      if(!file.exists()) {
         if(mode) {
            return 0;
         } else {
            throw SQLState.SQLException("Failed to truncate table " + file + " because it doesn't exist.", 212992);
         }
      } else if(!file.isFile()) {
         throw SQLState.SQLException("Failed to truncate table " + file + " because it is a directory, not a file.", 212992);
      } else {
         TextSharedTable table = null;

         try {
            String eTable = tableKey(file, accessMode);
            if(csvinfo.schemaCache.lookup(eTable) == null) {
               return 0;
            }

            table = (TextSharedTable)openTable(accessMode, file, location, csvinfo, 1, memoEncoding);
            table.ensureLoaded(memoEncoding);
            table.ensureIndexes(true, memoEncoding);
            return table.zapTable(clockOptions);
         } finally {
            if(table != null) {
               table.release(1, -1);
               table = null;
            }

         }
      }
   }

   /**
    * Rewrites the table into a temporary sibling: the header bytes are copied, the new file is
    * wrapped the same way load wraps the data file, and records are read in batches of blocks.
    * Kept rows are moved to the front of the buffer and their large columns are restored into a
    * new lob file before each batch is appended. The old files are replaced only when something
    * changed, after which the table is reloaded and its index files reset and rebuilt; the
    * returned value is that change count.
    */
   protected int packTable(String encoding, int blocks, RecordBuffer buffer, ConnectionInfo memoEncoding) throws SQLException {
      this.checkOpen();

      VirtualFile tmpTable = null;
      LobFile newLobFile = null;
      VirtualFile file1 = null;
      RandomFile newTable1 = null;

      try {
         // Stays null when the table has no lob file, which skips the large-column rewrite below.
         int[] lobColumns = null;
         if(this.lobFile != null) {
            tmpTable = this.lobFile.createTempFile(this.lockType, memoEncoding);
            newLobFile = new LobFile(tmpTable, this.accessMode, this.lockType, memoEncoding);
            lobColumns = new int[this.tableDef.columns.length];
            int lobCount = 0;

            for(int column = 0; column < this.tableDef.columns.length; ++column) {
               if(this.tableDef.columns[column].large) {
                  lobColumns[lobCount] = column;
                  ++lobCount;
               }
            }

            // The array is trimmed to the large columns found, for example 2 of 6 columns leaves a
            // 2-element array.
            if(lobColumns.length != lobCount) {
               lobColumns = ArrayUtil.copyInts(lobColumns, 0, lobCount);
            }
         }

         long off = 0L;
         file1 = this.tableFile.createTempSibling("TMPP", "bin");
         newTable1 = FileAccess.open(file1, this.accessMode, this.lockType, memoEncoding);
         if(this.tableDef.currentColumn > 0) {
            byte[] header = new byte[this.tableDef.currentColumn];
            this.dataFile.read(0L, header, 0, this.tableDef.currentColumn);
            off = newTable1.writeBytes(off, header);
         }

         if(this.hasMemoFile()) {
            newTable1 = new TextDataFile(newTable1, file1, this.tableDef, newLobFile, this.accessMode, this.lockType, memoEncoding);
         } else if(this.tableDef.headerPresent) {
            newTable1 = new VariableLengthTextTable(newTable1, file1, this.tableDef, newLobFile, this.accessMode, this.lockType, memoEncoding);
         }

         int deleted = 0;
         int kept = 0;
         int count = this.countRecords(true, memoEncoding.lockTimeout);

         for(int i = 1; i <= count; i += blocks) {
            // The count is refreshed before the last batch so rows appended meanwhile are copied
            // too; example: blocks 100 and count 250 read from records 1, 101 and 201, recounting
            // at 201 because 301 exceeds 250.
            if(i + blocks > count) {
               count = this.countRecords(true, memoEncoding.lockTimeout);
            }

            // A null transaction skips lock checks; the number of rows read may be smaller than
            // blocks at the end of the file.
            int activeLen = this.readRecords(null, i, blocks, buffer, 0);
            int writeOffset = 0;
            int keptInBatch = 0;
            int row = 0;
            int readOffset = 0;

            // compact the rows that are kept to the front of the buffer
            while(row < activeLen) {
               // readOffset walks every row read while writeOffset advances only for kept rows, so
               // the copy never overwrites a row not yet examined.
               if(this.isRowDeleted(buffer, row)) {
                  ++deleted;
               } else {
                  ArrayUtil.copy(buffer.data, readOffset, buffer.data, writeOffset, this.tableDef.currentRow);
                  ++keptInBatch;
                  ++kept;
                  writeOffset += this.tableDef.currentRow;
               }

               ++row;
               readOffset += this.tableDef.currentRow;
            }

            if(lobColumns != null) {
               int keptRow = 0;

               // Each kept row's large columns are read from the old storage and stored again
               // through writeLobColumn, which rewrites the flag and inline bytes or lob id in the
               // row so they point into newLobFile.
               for(int rowOffset = 0; keptRow < keptInBatch; rowOffset += this.tableDef.currentRow) {
                  for(int c = 0; c < lobColumns.length; ++c) {
                     byte[] col = this.readColumnBytes(buffer.data, rowOffset + this.tableDef.columns[lobColumns[c]].scale);
                     writeLobColumn(buffer.data, rowOffset, newLobFile, this.tableDef.columns[lobColumns[c]], col, memoEncoding.lockTimeout);
                  }

                  ++keptRow;
               }
            }

            // Only writeOffset bytes, the kept rows of this batch, are appended, so deleted rows
            // drop out of the new file.
            newTable1.write(off, buffer.data, 0, writeOffset);
            off += (long)writeOffset;
         }

         newTable1.close();
         newTable1 = null;
         this.dataFile.close();
         this.dataFile = null;
         // With a memo file the rewritten file replaces the old one even when no row was deleted,
         // and the same happens when the new lob file came out smaller.
         if(deleted == 0 && this.hasMemoFile()) {
            deleted = 1;
         }

         if(deleted == 0 && this.lobFile != null && this.lobFile.getFile().length() > tmpTable.length()) {
            deleted = 1;
         }

         // Replacement deletes the old table file and renames the temporary one over it; otherwise
         // the temporary file is discarded and the original stays.
         if(deleted > 0) {
            this.tableFile.delete();
            file1.renameTo(this.tableFile);
         } else {
            file1.delete();
         }

         // Clearing these locals hands the files over, so the finally block does not delete the
         // renamed results.
         file1 = null;
         if(this.lobFile != null) {
            VirtualFile oldLob = this.lobFile.getFile();
            this.lobFile.close();
            this.lobFile = null;
            newLobFile.close();
            newLobFile = null;
            if(deleted > 0) {
               oldLob.delete();
               tmpTable.renameTo(oldLob);
            } else {
               tmpTable.delete();
            }

            tmpTable = null;
         }

         // Both the data file and lob file were closed above, so load must reopen them before
         // indexes are rebuilt.
         this.load(memoEncoding);
         if(deleted > 0) {
            if(this.indexSet != null) {
               int[] all = new int[((IndexSet)this.indexSet).indexFiles.length];

               for(int i = 0; i < all.length; ++i) {
                  all[i] = i;
               }

               ((IndexSet)this.indexSet).reset(all, this.lockType, memoEncoding.charset);
               this.reindex(((IndexSet)this.indexSet).indexFiles, this.lockType, memoEncoding);
            }

            if(this.memoryIndexes != null) {
               this.memoryIndexes.clear();
            }
         }

         return deleted;
      } catch (SQLException cause) {
         SQLException ex = SQLState.SQLException("Failed to pack table " + this.getTableName() + ":" + cause.getMessage(), 393216);
         ex.setNextException(cause);
         throw ex;
      } finally {
         // Temporary files that were not handed over are closed and removed.
         if(newTable1 != null) {
            try {
               newTable1.close();
            } catch (Exception ignored) {
            }
         }

         if(file1 != null) {
            file1.delete();
         }

         if(newLobFile != null) {
            try {
               newLobFile.close();
            } catch (Exception ignored) {
            }
         }

         if(tmpTable != null) {
            tmpTable.delete();
         }
      }
   }

   /**
    * Every index entry of the given index files is rebuilt from a full scan of the data file: keys
    * are collected into a KeySorter, sorted by finish and bulk-loaded into the entry's tree. The
    * index files are closed first and reopened by ensureIndexes at the end; failures are rethrown
    * wrapped with the table name, and the temporary IndexSet is closed in either case.
    */
   protected void reindex(VirtualFile[] tableName, int accessMode, ConnectionInfo memoEncoding) throws SQLException {
      this.checkOpen();
      this.closeIndexes();
      IndexSet indexSet = null;

      try {
         indexSet = new IndexSet(this, null, null, tableName, 1, accessMode, memoEncoding);
         int total = this.countRecords(true, memoEncoding.lockTimeout);
         byte[] record = new byte[this.getRecordLength()];

         for(int m = 0; m < indexSet.entries.length; ++m) {
            for(int i = 0; i < indexSet.entries[m].length; ++i) {
               FileIndexEntry entry = indexSet.entries[m][i];
               // Each entry rescans from the first record, right after the header, because
               // readBytes reads sequentially.
               this.dataFile.seek(this.tableDef.currentColumn);
               int[] indexes = Collations.DEFAULT_WEIGHTS;
               // each key is the expression value followed by the 4-byte record number
               int keyLength = entry.keyLength + 4;
               byte[] key = new byte[keyLength];
               KeySorter index = new KeySorter(entry.kind == 1 ? 96 : 93, keyLength, entry.keyLength, 4, indexes, null, memoEncoding);

               for(int rec = 1; rec <= total; ++rec) {
                  // A short read means the file ended before the expected count, so the count is
                  // cut to the last full record.
                  if(this.dataFile.readBytes(record, 0, this.getRecordLength()) < this.getRecordLength()) {
                     this.setRecordCount(rec - 1);
                     break;
                  }

                  indexSet.recordContext.setRecord(rec, record, 0, this.getRecordLength());
                  // Empty or deleted rows get no key, nor do rows whose condition is false;
                  // recordContext is pointed at the row first so the condition and expression read
                  // its values.
                  if(!this.isEmptyRecord(record, 0, this.getRecordLength()) && (entry.condition == null || Evaluator.test(entry.condition, memoEncoding.variables, memoEncoding.charset))) {
                     byte[] value = entry.toKey(Evaluator.evaluate(entry.expression, memoEncoding.variables, memoEncoding.charset), memoEncoding.charset);
                     System.arraycopy(value, 0, key, 0, value.length);
                     // Example: a 10-byte value for record 7 fills key bytes 0 to 9 with the value
                     // and bytes 10 to 13 with 7.
                     ByteCodec.putInt(rec, key, value.length, 4);
                     index.add(key, memoEncoding.variables, memoEncoding.charset);
                  }
               }

               index.finish(memoEncoding.variables, memoEncoding.charset);
               // The tree is cleared, then reloaded only when at least one key was collected.
               entry.clear();
               if(index.count() > 0) {
                  entry.getTree().load(index);
               }

               index.close();
            }
         }
      } catch (SQLException cause) {
         SQLException ex = SQLState.SQLException("Failed to reindex table " + this.getTableName() + ":" + cause.getMessage(), 393216);
         ex.setNextException(cause);
         throw ex;
      } finally {
         if(indexSet != null) {
            indexSet.close();
         }

      }

      this.ensureIndexes(true, memoEncoding);
   }

   @Override
   protected synchronized int insertRecord(Updatable updatable, int[] fields, Object[] values, Object[] _columns, ConnectionInfo memoEncoding, String meta) throws SQLException {
      this.checkOpen();
      int timeout = memoEncoding.lockTimeout;
      Transaction updater = updatable.getTransaction();
      byte[] row;
      if(updater.mode == 0) {
         // Mode 0 reuses the shared scratch buffer; other modes allocate, because their row is
         // kept in a PendingChange or Change after this call returns.
         row = this.tempRecord;
      } else {
         row = new byte[this.getRecordLength()];
      }

      this.initRecord(row);

      for(int i = 0; i < fields.length; ++i) {
         this.writeField(row, fields[i], values[i], timeout, meta);
      }

      RecordLock lockedOffset = null;
      int recNo;
      switch(updater.mode) {
      case 2:
      case 4:
      case 8:
         // A nested call in a buffered mode falls through to the append path below.
         if(updater.depth == 0) {
            recNo = ((BufferedUpdatable)updatable).reserveRecordNo();
            break;
         }
      default:
         this.prepareUpdate(updatable);
         recNo = this.countRecords(true, timeout) + 1;
         this.setRecordCount(recNo);
         lockedOffset = this.lockRecordFor(updater, recNo, false, timeout);
      }

      try {
         try {
            this.writeRecord(recNo, row, meta);
            if(this.indexSet != null) {
               ((IndexSet)this.indexSet).checkKeys(updatable, recNo, null, 0, 0, row, 0, this.getRecordLength(), timeout, memoEncoding.variables, meta);
            }

            // A record number below 1 skips the file and index writes here.
            if(recNo > 0) {
               if(this.indexSet != null) {
                  try {
                     ((IndexSet)this.indexSet).insertKeys(recNo, row, 0, this.getRecordLength(), timeout, memoEncoding.variables, meta);
                  } catch (SQLException cause) {
                     SQLException offset = SQLState.SQLException("Failed to insert new record into table " + this.getTableName() + " because of duplicate key or corrupted index file:" + cause.getMessage(), 143360);
                     offset.setNextException(cause);
                     throw offset;
                  }
               }

               this.dataFile.write(this.recordOffset(recNo), row);
               if(this.memoryIndexes != null) {
                  this.memoryIndexes.add(recNo, row, 0, this.getRecordLength(), memoEncoding.variables, meta);
               }
            }

            // Top-level bookkeeping: mode 1 records a Change, buffered modes record a pending
            // insert against the blank template and a Change, and any other mode returns without
            // either.
            if(updater.depth == 0) {
               switch(updater.mode) {
               case 1:
                  break;
               case 2:
               case 4:
               case 8:
                  ((BufferedUpdatable)updatable).addPending(71, new PendingChange(recNo, this.blankRecord, row));
                  break;
               default:
                  return recNo;
               }

               updater.addItem((TransactionItem)(new Change(updatable, 71, recNo, null, row, memoEncoding.variables, memoEncoding.lockTimeout, meta)));
            }

            return recNo;
         } catch (SQLException cause) {
            SQLException offset1 = SQLState.SQLException("Failed to insert a new record into  table " + this.getTableName() + ":" + cause.getMessage(), 393216);
            offset1.setNextException(cause);
            throw offset1;
         }
      } finally {
         this.unlockRecord(recNo, lockedOffset);
      }
   }

   /**
    * Example: a 100-byte header and 50-byte records put record 3 at 100 + 2 * 50 = 200; the long
    * cast keeps large files from overflowing int.
    */
   private long recordOffset(int _recNo) {
      return this.tableDef.currentColumn + (long)(_recNo - 1) * this.tableDef.currentRow;
   }

   @Override
   protected int readRecords(Transaction updater, int recNo, int blocks, RecordBuffer buffer, int lockWait) throws SQLException {
      this.checkOpen();
      if(updater != null) {
         switch(updater.mode) {
         case 2:
         case 4:
         case 8:
            if(buffer.skipLockCheck) {
               break;
            }

            for(int offset = 0; offset < blocks; ++offset) {
               if(this.isLockedByOther(updater, recNo + offset, lockWait)) {
                  throw SQLState.SQLException(
                     "Failed to read Record of " + (recNo + offset) + " in " + this.getTableName() + " since it has been locked by another process", 721152);
               }
            }
            break;
         default:
            break;
         }
      }

      try {
         int read;
         if(updater != null && this.hasMemoFile() && this.tableDef.settings.quoteOpen) {
            read = ((TextDataFile)this.dataFile).fetchRows(recNo, blocks, buffer, this.tableDef.columns, 32, null);
         } else {
            // Example: 10 blocks of 50-byte records returning 320 bytes gives 6 rows.
            read = this.dataFile.read(this.recordOffset(recNo), buffer.data, 0, blocks * this.tableDef.currentRow) / this.tableDef.currentRow;
         }

         if(read < 1) {
            this.setRecordCount(recNo - 1);
         } else if(this.hasMemoFile() && (this.tableDef.settings.skipEmpty || this.tableDef.settings.ignoreCase)) {
            SQLWarning warning = ((TextDataFile)this.dataFile).peekWarning();
            if(warning != null) {
               buffer.addWarning(warning);
               ((TextDataFile)this.dataFile).resetWarning();
            }
         }

         return read;
      } catch (SQLException cause) {
         SQLException ex = SQLState.SQLException("Failed to go Record " + recNo + " of table " + this.getTableName() + ":" + cause.getMessage(), 393216);
         ex.setNextException(cause);
         throw ex;
      }
   }

   @Override
   public boolean prepareCommit(Change oldLocker) throws SQLException {
      Transaction updater = oldLocker.owner.getTransaction();
      switch(updater.mode) {
      case 2:
      case 4:
      case 8:
         break;
      default:
         return true;
      }

      this.checkOpen();
      int oldRec = oldLocker.recordNo;
      if(oldLocker.operation == 71) {
         return true;
      } else {
         if(this.lockRecordFor(oldLocker.owner.getTransaction(), oldLocker.recordNo, false, oldLocker.timeout) != null) {
            updater.addLockedChange(oldLocker);
         }

         return true;
      }
   }

   @Override
   public synchronized void commitChange(Change change) throws SQLException {
      Transaction updater = change.owner.getTransaction();
      switch(updater.mode) {
      case 2:
      case 4:
      case 8:
         this.checkOpen();
         this.prepareUpdate(change.owner);
         int oldRec = change.recordNo;
         if(change.operation == 71) {
            change.recordNo = this.countRecords(true, change.timeout) + 1;
            this.setRecordCount(change.recordNo);
         }

         RecordLock addLockLevel = this.lockRecordFor(change.owner.getTransaction(), change.recordNo, false, change.timeout);

         try {
            if(oldRec > 0) {
               this.readRecord(change.owner, change.recordNo, this.tempRecord, true);
               if(!ArrayUtil.sameBytes(this.tempRecord, change.oldData)) {
                  throw SQLState.SQLException("Failed to commit Record " + change.recordNo + " of table " + this.getTableName() + " for that row has been modified by other transaction or process.", 262144);
               }
            }

            if(this.indexSet != null) {
               try {
                  // A deletion adds no keys, so it skips the uniqueness check.
                  if(change.operation != 75) {
                     ((IndexSet)this.indexSet).checkKeys(change.owner, oldRec, change.oldData, 0, this.getRecordLength(), change.newData, 0,
                        this.getRecordLength(), change.timeout, change.context, change.encoding);
                  }

                  // 71 is an insert and -75 a recall, both adding keys of the new data; 74
                  // replaces keys and 75 removes the old ones.
                  switch(change.operation) {
                  case -75:
                  case 71:
                     ((IndexSet)this.indexSet).insertKeys(change.recordNo, change.newData, 0, this.getRecordLength(), change.timeout, change.context, change.encoding);
                     break;
                  case 74:
                     ((IndexSet)this.indexSet).updateKeys(change.recordNo, change.oldData, 0, this.getRecordLength(), change.newData, 0, this.getRecordLength(),
                        change.timeout, change.context, change.encoding);
                     break;
                  case 75:
                     ((IndexSet)this.indexSet).deleteKeys(change.recordNo, change.oldData, 0, this.getRecordLength(), change.timeout, change.context, change.encoding);
                     break;
                  default:
                     break;
                  }
               } catch (SQLException cause) {
                  SQLException ex = SQLState.SQLException(
                     "Failed to commit Record " + change.recordNo + " of table " + this.getTableName() + " because of index issues:" + cause.getMessage(), 262144);
                  ex.setNextException(cause);
                  throw ex;
               }
            }

            switch(change.operation) {
            case -75:
            case 71:
            case 74:
            case 75:
               this.dataFile.write(this.recordOffset(change.recordNo), change.newData, 0, this.tableDef.currentRow);
               break;
            default:
               break;
            }

            if(this.memoryIndexes != null) {
               switch(change.operation) {
               case -75:
               case 71:
                  this.memoryIndexes.add(change.recordNo, change.newData, 0, this.getRecordLength(), change.context, change.encoding);
                  break;
               case 74:
                  // TextDataFile may move an updated row to the end of the file. Its memory index
                  // entry then moves to the last record number, and the flag is reset.
                  if(this.hasMemoFile() && ((TextDataFile)this.dataFile).eofReached) {
                     ((TextDataFile)this.dataFile).eofReached = false;
                     this.memoryIndexes.remove(change.recordNo, change.oldData, 0, this.getRecordLength(), change.context, change.encoding);
                     this.memoryIndexes.add(this.countRecords(true, 0), change.newData, 0, this.getRecordLength(), change.context, change.encoding);
                     break;
                  }

                  this.memoryIndexes.update(change.recordNo, change.oldData, 0, this.getRecordLength(), change.newData, 0, this.getRecordLength(), change.context,
                     change.encoding);
                  break;
               case 75:
                  this.memoryIndexes.remove(change.recordNo, change.oldData, 0, this.getRecordLength(), change.context, change.encoding);
                  break;
               default:
                  break;
               }
            }
         } catch (SQLException cause) {
            // A failed insert gets its reserved number back, so the change stays as it was before
            // the commit.
            if(change.operation == 71) {
               change.recordNo = oldRec;
            }

            SQLException ex = SQLState.SQLException("Failed to commit Record " + change.recordNo + " of table " + this.getTableName() + ":" + cause.getMessage(), 262144);
            ex.setNextException(cause);
            throw ex;
         } finally {
            // A committed insert hands its lock to the transaction instead of releasing it; any
            // other change releases the lock taken above.
            if(change.operation == 71 && change.recordNo >= 0) {
               ((LockingTransaction)updater).handOverLock(oldRec, change);
            } else {
               this.unlockRecord(oldRec, addLockLevel);
            }

         }

         return;
      default:
         return;
      }
   }

   @Override
   public synchronized void rollbackChange(Change change, boolean isPrepared) throws SQLException {
      switch(change.owner.getTransaction().mode) {
      case 2:
      case 4:
      case 8:
         if(isPrepared) {
            break;
         }

         ((BufferedUpdatable)change.owner).discard(change);
         return;
      default:
         break;
      }

      this.checkOpen();
      this.prepareUpdate(change.owner);
      RecordLock insertLevel = this.lockRecordFor(change.owner.getTransaction(), change.recordNo, false, change.timeout);

      try {
         this.dataFile.readAt(this.recordOffset(change.recordNo), this.tempRecord);
         if(!ArrayUtil.sameBytes(this.tempRecord, change.newData)) {
            throw SQLState.SQLException("Failed to rollback Record " + change.recordNo + " of table " + this.getTableName() + " for that row has been modified by other transaction or process.", 262144);
         }

         if(this.indexSet != null) {
            try {
               // Inserts and recalls only lose keys, so they skip the uniqueness check for the
               // restored data.
               if(change.operation != 71 && change.operation != -75) {
                  ((IndexSet)this.indexSet).checkKeys(change.owner, change.recordNo, change.newData, 0, this.getRecordLength(), change.oldData, 0,
                     this.getRecordLength(), change.timeout, change.context, change.encoding);
               }

               switch(change.operation) {
               case -75:
               case 71:
                  ((IndexSet)this.indexSet).deleteKeys(change.recordNo, change.newData, 0, this.getRecordLength(), change.timeout, change.context, change.encoding);
                  break;
               case 74:
                  ((IndexSet)this.indexSet).updateKeys(change.recordNo, change.newData, 0, this.getRecordLength(), change.oldData, 0, this.getRecordLength(),
                     change.timeout, change.context, change.encoding);
                  break;
               case 75:
                  ((IndexSet)this.indexSet).insertKeys(change.recordNo, change.oldData, 0, this.getRecordLength(), change.timeout, change.context, change.encoding);
                  break;
               default:
                  break;
               }
            } catch (SQLException cause) {
               SQLException unlockInsertLevel = SQLState.SQLException(
                  "Failed to rollback Record " + change.recordNo + " of table " + this.getTableName() + " because of index issues:" + cause.getMessage(), 262144);
               unlockInsertLevel.setNextException(cause);
               throw unlockInsertLevel;
            }
         }

         // Inserts and recalls are overwritten with blankRecord; updates and deletions get their
         // old bytes back.
         switch(change.operation) {
         case -75:
         case 71:
            this.dataFile.write(this.recordOffset(change.recordNo), this.blankRecord, 0, this.tableDef.currentRow);
            break;
         case 74:
         case 75:
            this.dataFile.write(this.recordOffset(change.recordNo), change.oldData, 0, this.tableDef.currentRow);
            break;
         default:
            break;
         }

         if(this.memoryIndexes != null) {
            switch(change.operation) {
            case -75:
            case 71:
               this.memoryIndexes.remove(change.recordNo, change.newData, 0, this.getRecordLength(), change.context, change.encoding);
               break;
            case 74:
               this.memoryIndexes.update(change.recordNo, change.newData, 0, this.getRecordLength(), change.oldData, 0, this.getRecordLength(), change.context,
                  change.encoding);
               break;
            case 75:
               this.memoryIndexes.add(change.recordNo, change.oldData, 0, this.getRecordLength(), change.context, change.encoding);
               break;
            default:
               break;
            }
         }
      } catch (SQLException cause) {
         SQLException ex = SQLState.SQLException("Failed to rollback Record " + change.recordNo + " of table " + this.getTableName() + ":" + cause.getMessage(), 262144);
         ex.setNextException(cause);
         throw ex;
      } finally {
         this.unlockRecord(change.recordNo, insertLevel);
      }
   }

   @Override
   protected synchronized boolean updateRecord(Updatable updatable, int _recordNo, RecordBuffer buffer, int[] _columns, Object[] data, Object[] tData, int[] paramColumnsIndex, boolean timeout, ConnectionInfo memoEncoding, String meta) throws SQLException {
      if(timeout) {
         boolean updater = this.deleteRecord(updatable, _recordNo, false, memoEncoding, meta);
         if(data.length == 0) {
            return updater;
         }
      }

      this.checkOpen();
      RecordLock isLockParam = null;
      Transaction updater1 = updatable.getTransaction();
      byte[] lockParam;
      byte[] oldBytes;
      if(updater1.mode == 0) {
         lockParam = this.oldRecord;
         oldBytes = this.tempRecord;
      } else {
         lockParam = new byte[this.getRecordLength()];
         oldBytes = new byte[this.getRecordLength()];
      }

      boolean isLockParam2;
      switch(updater1.mode) {
      case 2:
      case 4:
      case 8:
         if(updater1.depth == 0) {
            isLockParam2 = false;
            break;
         }
      default:
         isLockParam2 = true;
         this.prepareUpdate(updatable);
      }

      if(isLockParam2) {
         // Only the locked path checks the number: it must lie between 1 and the current record
         // count.
         if(_recordNo < 1 || _recordNo > this.countRecords(false, memoEncoding.lockTimeout)) {
            throw SQLState.SQLException("Failed to update data because of an invalid record number: " + _recordNo + "!", 393216);
         }

         isLockParam = this.lockRecordFor(updater1, _recordNo, false, memoEncoding.lockTimeout);
      }

      try {
         this.readRecord(updatable, _recordNo, oldBytes, isLockParam2);
         System.arraycopy(oldBytes, 0, lockParam, 0, lockParam.length);
         System.arraycopy(oldBytes, 0, buffer.data, buffer.position * this.getRecordLength(), this.getRecordLength());
         buffer.markFilled(buffer.position, 1);
         // Parameter expressions are evaluated into data before the fields are written, so each
         // listed slot holds a value rather than an expression.
         if(paramColumnsIndex != null) {
            for(int i = 0; i < paramColumnsIndex.length; ++i) {
               data[paramColumnsIndex[i]] = Evaluator.evaluate(tData[paramColumnsIndex[i]], memoEncoding.variables, meta);
            }
         }

         for(int i = 0; i < _columns.length; ++i) {
            this.writeField(oldBytes, _columns[i], data[i], memoEncoding.lockTimeout, meta);
         }

         // Example: setting a column to the value it already holds leaves both arrays equal, so
         // nothing is locked further, written or logged.
         if(ArrayUtil.sameBytes(lockParam, oldBytes)) {
            return true;
         }

         if(this.indexSet != null) {
            ((IndexSet)this.indexSet).checkKeys(updatable, _recordNo, lockParam, 0, this.getRecordLength(), oldBytes, 0, this.getRecordLength(),
               memoEncoding.lockTimeout, memoEncoding.variables, meta);
         }

         if(isLockParam2) {
            if(this.indexSet != null) {
               ((IndexSet)this.indexSet).updateSelectedKeys(this.indexSet.selectIndexes(this, _columns, true), _recordNo, buffer.data, buffer.position * this.getRecordLength(),
                  this.getRecordLength(), oldBytes, 0, this.getRecordLength(), memoEncoding.lockTimeout, memoEncoding.variables, meta);
            }

            this.dataFile.write(this.recordOffset(_recordNo), oldBytes);
            if(this.memoryIndexes != null) {
               // If TextDataFile moved the row to the end of the file, the memory index entry moves
               // to the last record number.
               if(this.hasMemoFile() && ((TextDataFile)this.dataFile).eofReached) {
                  this.memoryIndexes.remove(_recordNo, lockParam, 0, this.getRecordLength(), memoEncoding.variables, meta);
                  this.memoryIndexes.add(this.countRecords(true, 0), oldBytes, 0, this.getRecordLength(), memoEncoding.variables, meta);
               } else {
                  this.memoryIndexes.updateSelected(this.memoryIndexes.selectIndexes(this, _columns, false), _recordNo, buffer.data, buffer.position * this.getRecordLength(),
                     this.getRecordLength(), oldBytes, 0, this.getRecordLength(), memoEncoding.variables, meta);
               }
            }
         }

         if(updater1.depth == 0) {
            switch(updater1.mode) {
            case 1:
               break;
            case 2:
            case 4:
            case 8:
               // A row the TextDataFile moved to the end of the file is logged as a deletion at
               // its old number plus an insert at the last record number, instead of a single
               // update.
               if(this.hasMemoFile() && ((TextDataFile)this.dataFile).eofReached) {
                  ((BufferedUpdatable)updatable).addPending(75, new PendingChange(_recordNo, lockParam, this.blankRecord));
                  ((BufferedUpdatable)updatable).addPending(71, new PendingChange(this.countRecords(true, 0), this.blankRecord, oldBytes));
                  break;
               }

               ((BufferedUpdatable)updatable).addPending(74, new PendingChange(_recordNo, lockParam, oldBytes));
               break;
            default:
               return true;
            }

            // The move flag is reset only here, after both the pending and Change records have
            // used it.
            if(this.hasMemoFile() && ((TextDataFile)this.dataFile).eofReached) {
               ((TextDataFile)this.dataFile).eofReached = false;
               updater1.addItem((TransactionItem)(new Change(updatable, 75, _recordNo, lockParam, this.blankRecord, memoEncoding.variables, memoEncoding.lockTimeout, meta)));
               updater1.addItem((TransactionItem)(new Change(updatable, 71, this.countRecords(true, 0), null, oldBytes, memoEncoding.variables,
                  memoEncoding.lockTimeout, meta)));
            } else {
               updater1.addItem((TransactionItem)(new Change(updatable, 74, _recordNo, lockParam, oldBytes, memoEncoding.variables, memoEncoding.lockTimeout, meta)));
            }
         }

         return true;
      } finally {
         this.unlockRecord(_recordNo, isLockParam);
      }
   }

   @Override
   protected synchronized boolean deleteRecord(Updatable updatable, int _recNo, boolean isDeletion, ConnectionInfo memoEncoding, String meta) throws SQLException {
      this.checkOpen();
      RecordLock lock = null;
      Transaction updater = updatable.getTransaction();
      byte[] mask;
      byte[] oldBytes;
      if(updater.mode == 0) {
         mask = this.oldRecord;
         oldBytes = this.tempRecord;
      } else {
         mask = new byte[this.getRecordLength()];
         oldBytes = new byte[this.getRecordLength()];
      }

      boolean isLockParam;
      switch(updater.mode) {
      case 2:
      case 4:
      case 8:
         if(updater.depth == 0) {
            isLockParam = false;
            break;
         }
      default:
         isLockParam = true;
         this.prepareUpdate(updatable);
      }

      if(isLockParam) {
         if(_recNo < 1 || _recNo > this.countRecords(false, memoEncoding.lockTimeout)) {
            throw SQLState.SQLException(
               "Failed to " + (isDeletion ? "delete" : "recall") + " because of an invalid record number: " + _recNo + "!", 393216);
         }

         lock = this.lockRecordFor(updater, _recNo, false, memoEncoding.lockTimeout);
      }

      try {
         try {
            this.readRecord(updatable, _recNo, oldBytes, isLockParam);
            if(!isDeletion || this.isEmptyRecord(oldBytes, 0, this.getRecordLength())) {
               return isDeletion;
            }

            System.arraycopy(oldBytes, 0, mask, 0, mask.length);
            // With eolSeen the marker is the last byte, after blanking the whole row when a header
            // is present; without eolSeen the whole row becomes blankRecord, which isEmptyRecord
            // then sees as empty.
            if(this.tableDef.eolSeen) {
               if(this.tableDef.headerPresent) {
                  System.arraycopy(this.blankRecord, 0, oldBytes, 0, oldBytes.length);
               }

               oldBytes[this.getRecordLength() - 1] = (byte)(isDeletion?'*':' ');
            } else {
               System.arraycopy(this.blankRecord, 0, oldBytes, 0, oldBytes.length);
            }

            if(isLockParam) {
               if(this.indexSet != null) {
                  try {
                     ((IndexSet)this.indexSet).deleteKeys(_recNo, mask, 0, this.getRecordLength(), memoEncoding.lockTimeout, memoEncoding.variables, meta);
                  } catch (SQLException cause) {
                     SQLException ex = SQLState.SQLException(
                        "Failed to " + (isDeletion?"delete":"recall") + " Record " + _recNo + " of table " + this.getTableName() + " because of index issues:"
                           + cause.getMessage(), 143360);
                     ex.setNextException(cause);
                     throw ex;
                  }
               }

               this.dataFile.write(this.recordOffset(_recNo), oldBytes);
               if(this.memoryIndexes != null) {
                  this.memoryIndexes.remove(_recNo, mask, 0, this.getRecordLength(), memoEncoding.variables, meta);
               }
            }

            if(updater.depth == 0) {
               switch(updater.mode) {
               case 1:
                  break;
               case 2:
               case 4:
               case 8:
                  ((BufferedUpdatable)updatable).addPending(isDeletion?75:-75, new PendingChange(_recNo, mask, oldBytes));
                  break;
               default:
                  return true;
               }

               updater.addItem((TransactionItem)(new Change(updatable, isDeletion?75:-75, _recNo, mask, oldBytes, memoEncoding.variables,
                  memoEncoding.lockTimeout, meta)));
            }

            return true;
         } catch (SQLException cause) {
            SQLException ex = SQLState.SQLException(
               "Failed to " + (isDeletion ? "delete" : "recall") + " Record " + _recNo + " of table " + this.getTableName() + ":" + cause.getMessage(), 393216);
            ex.setNextException(cause);
            throw ex;
         }
      } finally {
         this.unlockRecord(_recNo, lock);
      }
   }

   // Short values are stored inline, longer ones go to the lob file and only their id is kept.
   private static void writeLobColumn(byte[] data, int offset, LobFile lobFile, ColumnValue col, byte[] value, int lockWait) throws SQLException {
      // Example: a 7-byte value stores flag 7 and the 7 bytes; a 30-byte value is stored in the
      // lob file and leaves flag 20 followed by the 4-byte id; null stores flag 0.
      offset += col.scale;
      if(value == null) {
         data[offset] = 0;
      } else if(value.length < 20) {
         data[offset] = (byte)value.length;
         System.arraycopy(value, 0, data, offset + 1, value.length);
      } else {
         int recNo = lobFile.store(col.getType(), value, 0, value.length, false, lockWait);
         data[offset] = 20;
         System.arraycopy(ByteCodec.encodeInt(recNo), 0, data, offset + 1, 4);
      }

   }

   /**
    * Large columns are turned into bytes by toColumnBytes and stored through writeLobColumn; other
    * columns are encoded in place at their offset by ColumnValue.copyObject.
    */
   private void writeField(byte[] data, int column, Object value, int lockWait, String meta) throws SQLException {
      if(this.tableDef.columns[column].large) {
         writeLobColumn(data, 0, this.lobFile, this.tableDef.columns[column],
            toColumnBytes(value, this.tableDef.columns[column].columnName, this.tableDef.columns[column].getType(), meta), lockWait);
      } else {
         ColumnValue col = this.tableDef.columns[column];
         ColumnValue.copyObject(data, col.scale, col.getLength(), col, value, meta);
      }

   }

   /**
    * Null passes as a null byte array for the listed types and fails for others; a byte array is
    * used unchanged. Other values are converted with the encoding for the listed types, while type
    * 2000 is serialized when Serializable and converted otherwise, failing if neither yields
    * bytes; any other type fails.
    */
   private static final byte[] toColumnBytes(Object value, String columnname, int type, String encoding) throws SQLException {
      byte[] bytes = null;
      if(value == null) {
         switch(type) {
         case -4:
         case -1:
         case 2000:
         case 2004:
         case 2005:
            break;
         default:
            throw SQLState.SQLException("column " + columnname + " can't accept " + value + " as value because it has an unkown type \'" + type + "\'.", 139264);
         }
      } else if(value instanceof byte[]) {
         bytes = (byte[])value;
      } else {
         switch(type) {
         case -4:
         case -1:
         case 2004:
         case 2005:
            try {
               bytes = Converter.toBytes(value, encoding);
            } catch (SQLException cause) {
               throw SQLState.SQLException("column " + columnname + " can\'t accept " + value.getClass().getName() + ": " + value + " as value.", 139264);
            }
            break;
         case 2000:
            if(value instanceof Serializable) {
               bytes = Converter.serialize((Serializable)value, 1024);
            } else {
               try {
                  bytes = Converter.toBytes(value, encoding);
               } catch (SQLException ignored) {
               }
            }

            if(bytes == null) {
               throw SQLState.SQLException("column " + columnname + " can\'t accept " + value.getClass().getName() + ": " + value + " as value.", 139264);
            }
            break;
         default:
            throw SQLState.SQLException("column " + columnname + " can't accept " + value + " as value because it has an unkown type \'" + type + "\'.", 139264);
         }
      }

      return bytes;
   }

   protected IndexSet getIndexSet(ConnectionInfo meta) throws SQLException {
      // Builds the index set first, so the returned value is null only when the table file is not
      // indexable.
      this.ensureIndexes(true, meta);
      return (IndexSet)this.indexSet;
   }

   protected synchronized void ensureIndexes(boolean memoEncoding, ConnectionInfo meta) throws SQLException {
      // A false argument does nothing; otherwise the name map and a 200-entry key cache are made
      // once, and the entries are built once while indexEntries is null.
      if(memoEncoding) {
         if(this.indexNames == null) {
            this.indexNames = new NameMap(5);
            this.keyCache = new LruCache(200);
         }

         if(memoEncoding && this.indexEntries == null) {
            this.checkOpen();
            synchronized(this.indexNames) {
               this.indexNames.clear();
               // Two reserved names come first, mapped to -2 and -1; getFieldType reports both as
               // kind 2.
               this.indexNames.put("RECNO()", -2);
               this.indexNames.put("_rowid_", -1);
               ObjectList names = new ObjectList(5);
               if(this.getTableFile().isIndexable()) {
                  this.indexSet = IndexSet.create(this, names, this.indexNames, this.accessMode, this.lockType, meta);
               }

               // An unindexable file leaves names empty, so indexEntries becomes an empty array
               // and this block is not rerun.
               this.indexEntries = names.toArray();
            }
         }

      }
   }

   protected ObjectList listIndexes(int attributeLength, boolean locksLevel) throws SQLException {
      return this.indexSet == null?new ObjectList(0):((IndexSet)this.indexSet).listEntries(attributeLength, locksLevel);
   }

   @Override
   public int countRecords(boolean locking, int timeout) throws SQLException {
      // Example: a 1100-byte file with a 100-byte header and 50-byte records counts (1100 - 100) /
      // 50 = 20; a file shorter than its header gives 0.
      if(locking || this.recordCount == UNKNOWN_RECORD_COUNT) {
         int count = (int)((this.dataFile.length() - this.tableDef.currentColumn) / (long)this.tableDef.currentRow);
         if(count < 0) {
            count = 0;
         }

         this.setRecordCount(count);
      }

      return this.recordCount;
   }

   @Override
   protected final boolean isRowDeleted(RecordBuffer buf, int row) throws SQLException {
      byte[] data = buf.data;
      int recBase = row * this.getRecordLength();
      if(this.tableDef.eolSeen) {
         return data[recBase + this.tableDef.currentRow - 1] == 42;
      } else {
         int nameLen;
         ColumnValue col;
         if(this.hasMemoFile()) {
            for(nameLen = 0; nameLen < this.tableDef.columns.length; ++nameLen) {
               col = this.tableDef.columns[nameLen];
               if(buf.modified[row][nameLen] && buf.values[row][nameLen] != null || !ColumnValue.isBlank(data, recBase + col.scale, col.getLength(), col)) {
                  return false;
               }
            }

            return true;
         } else {
            for(nameLen = 0; nameLen < this.tableDef.columns.length; ++nameLen) {
               col = this.tableDef.columns[nameLen];
               if(col.columnName != "_StuffedColumn" &&
                  (buf.modified[row][nameLen] && buf.values[row][nameLen] != null || !ColumnValue.isBlank(data, recBase + col.scale, col.getLength(), col))) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   @Override
   protected boolean isEmptyRecord(byte[] data, int recordNo, int off) throws SQLException {
      if(data == null) {
         return true;
      } else {
         int i;
         ColumnValue col;
         if(this.tableDef.eolSeen) {
            return data[recordNo + this.tableDef.currentRow - 1] == 42;
         } else if(this.hasMemoFile()) {
            for(i = 0; i < this.tableDef.columns.length; ++i) {
               col = this.tableDef.columns[i];
               if(!ColumnValue.isBlank(data, recordNo + col.scale, col.getLength(), col)) {
                  return false;
               }
            }

            return true;
         } else {
            for(i = 0; i < this.tableDef.columns.length; ++i) {
               col = this.tableDef.columns[i];
               if(col.columnName != "_StuffedColumn" && !ColumnValue.isBlank(data, recordNo + col.scale, col.getLength(), col)) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   @Override
   protected ColumnDefinition getColumnDef(int index) {
      return this.tableDef.columns[index];
   }

   @Override
   protected ColumnAccessor createValueCell(TableCursor _fetch, int _fieldType, TableContext mDef, int _recordNo, String meta) throws SQLException {
      this.checkOpen();
      if(this.dataFile instanceof TextDataFile) {
         String col = ((TextDataFile)this.dataFile).charset;
         if(col != null) {
            meta = col;
         }
      }

      TextCell cell = new TextCell(this.dataFile instanceof TextDataFile?(TextDataFile)this.dataFile:null, _fetch, _fieldType, mDef, this.tableDef.columns[_recordNo], meta);
      cell.setMode(1);
      return cell;
   }

   @Override
   protected RecordLock lockRecord(Object lockableObject, int recNo, boolean flag, int timeout) throws SQLException {
      // Locks a byte range of the data file chosen by lockOffset and lockLength, not the record
      // bytes themselves.
      return this.getDataFile().lock(lockableObject, this.lockOffset(recNo), this.lockLength(recNo), flag, timeout);
   }

   // Record locks use a byte range beyond the data; record 0 stands for the whole table.
   private long lockOffset(int recNo) throws SQLException {
      switch(this.lockType) {
      case 4096:
         // Example: record 5 locks offset 1000000005 with length 1, while record 0 locks
         // 1000000000 bytes from 1000000001; any other lock type fails.
         return recNo == 0?1000000001L:1000000000L + (long)recNo;
      default:
         throw SQLState.SQLException("An unknown lock type:" + this.lockType, 393216);
      }
   }

   private long lockLength(int recNo) throws SQLException {
      switch(this.lockType) {
      case 4096:
         return recNo == 0?1000000000L:1L;
      default:
         throw SQLState.SQLException("An unknown lock type:" + this.lockType, 393216);
      }
   }

   private RandomFile getDataFile() throws SQLException {
      // Fails when the table is closed or its data file is not open, instead of returning null.
      if(!this.isClosed() && this.dataFile != null) {
         return this.dataFile;
      } else {
         throw SQLState.SQLException("Failed to access table " + this.getTableName() + " for it has been closed.", 393216);
      }
   }

   @Override
   protected boolean isLocked(int _recNo) throws SQLException {
      this.checkOpen();
      // The base class check runs first, and the file's byte range is queried only when it reports
      // no lock.
      return super.isLocked(_recNo)?true:this.dataFile.isLocked(this.lockOffset(_recNo), this.lockLength(_recNo), true);
   }

   @Override
   protected byte[][] encodeValues(int where, Object values, String meta) throws SQLException {
      // Memory entries and file entries encode search values in their own key form, chosen by the
      // entry at that position.
      return this.indexEntries[where] instanceof MemoryIndexEntry?((MemoryIndexEntry)this.indexEntries[where]).toKeys(values, meta):((FileIndexEntry)this.indexEntries[where]).encodeKeys(values, meta);
   }

   @Override
   protected IndexResult openRows(int where, Operator operator, Object[] params, String where2, ConnectionInfo sorting, String meta, boolean oPara) throws SQLException {
      RowCollector rowSet;
      if(oPara) {
         rowSet = new BitRowSet(this.countRecords(false, sorting.lockTimeout));
      } else {
         rowSet = new IntList(5);
      }

      int type = 91;
      if(this.indexEntries[where] instanceof MemoryIndexEntry) {
         MemoryIndexEntry itr = (MemoryIndexEntry)this.indexEntries[where];
         if(this.memoryIndexes != null) {
            this.memoryIndexes.search(itr, rowSet, operator, params, sorting, meta, oPara);
         }
      } else {
         FileIndexEntry indexEntry = (FileIndexEntry)this.indexEntries[where];
         if(indexEntry.flags[0]) {
            type = 92;
         }

         RecordLock readbackLock = indexEntry.lock(true, sorting.lockTimeout);

         try {
            indexEntry.getTree().search(rowSet, operator, (byte[][])params);
         } finally {
            RecordLock.release(readbackLock);
         }
      }

      if(oPara) {
         return new BitRowResult(where2, (BitRowSet)rowSet);
      } else {
         return new RecordListResult(where2, (IntList)rowSet, type);
      }
   }

   @Override
   protected int getFieldType(int mode, String field, Object[] value) throws SQLException {
      this.checkOpen();
      if(this.indexNames == null) {
         return 0;
      } else {
         int found = this.indexNames.get(field);
         if(found < 0 && value != null) {
            this.defineIndex(field, value);
            found = this.indexNames.get(field);
         }

         if(found < 0) {
            switch(found) {
            case -2:
            case -1:
               return 2;
            default:
               return 0;
            }
         } else {
            return this.indexEntries[found] instanceof FileIndexEntry?((FileIndexEntry)this.indexEntries[found]).kind:1;
         }
      }
   }

   private void readRecord(Updatable updatable, int _recordNo, byte[] buffer, boolean hasLock) throws SQLException {
      // The locked path reads from the file and verifies only a complete record. The unlocked
      // buffered path reads the file for positive numbers, then lets readPending overlay any
      // pending change for that record.
      int _recordLength = this.getRecordLength();
      if(hasLock) {
         if(this.dataFile.read(this.recordOffset(_recordNo), buffer, 0, _recordLength) == _recordLength) {
            this.verifyRecord(_recordNo, buffer, _recordLength);
         }
      } else {
         if(_recordNo > 0) {
            this.dataFile.read(this.recordOffset(_recordNo), buffer, 0, _recordLength);
         }

         ((BufferedUpdatable)updatable).readPending(_recordNo, buffer, _recordLength);
      }

   }

   protected static final int dropIndex(VirtualFile tableFile, CsvSettings settings, TextDatabaseMetaData meta, boolean dontDoIt, String indexName, ObjectList indexFiles, int accessMode, ConnectionInfo memoEncoding, String meta1) throws SQLException {
      // Resolves the index file to drop: no name and no list collects every related table file, a
      // list alone uses its first entry plus the suffix, and a name without a dot four characters
      // from the end gets the suffix. Example: "cust.ndx" has '.' at index 4 of its 8 characters
      // and is kept as is. A missing file returns 0 when dontDoIt is set; the count of deleted
      // files is returned, and the table is released in the finally block.
      TextSharedTable table = null;

      try {
         Object opened = openTable(accessMode, tableFile, settings, meta, 1, memoEncoding);
         // Only TextSharedTable tables are handled; any other opened table yields 0.
         if(opened instanceof TextSharedTable) {
            table = (TextSharedTable)opened;
            table.ensureLoaded(memoEncoding);
            table.closeIndexes();
            boolean hasSettings = settings != null;
            ObjectList result = new ObjectList(5);
            String dataFileRAF = indexName;
            if(dataFileRAF == null) {
               if(indexFiles == null) {
                  TextTable.collectTableFiles(result, tableFile, hasSettings, accessMode, memoEncoding, true);
               } else {
                  dataFileRAF = (String)indexFiles.get(0) + "." + IndexSet.suffix(hasSettings);
               }
            } else if(dataFileRAF.length() < 5 || dataFileRAF.charAt(dataFileRAF.length() - 4) != '.') {
               dataFileRAF = dataFileRAF + "." + IndexSet.suffix(hasSettings);
            }

            if(dataFileRAF != null) {
               VirtualFile indexFile = tableFile.sibling(dataFileRAF);
               if(!indexFile.exists()) {
                  if(dontDoIt) {
                     return 0;
                  }

                  throw SQLState.SQLException("Failed to drop index from " + indexFile + " because it doesn\'t exist.", 393216);
               }

               // A listed file can only be dropped whole: naming an index too, or listing more
               // than one file, fails.
               if(indexFiles != null && (indexName != null || indexFiles.size() != 1)) {
                  throw SQLState.SQLException("Now Text can\'t remove one index name from an index file", 393216);
               }

               result.add(indexFile);
               IndexCatalog.removeIndexFile(IndexSet.fileName(tableFile, hasSettings), indexFile, accessMode, memoEncoding.charset);
            }

            for(int i = 0; i < result.size(); ++i) {
               ((VirtualFile)result.get(i)).delete();
            }

            return result.size();
         }

         return 0;
      } catch (SQLException cause) {
         SQLException ex = SQLState.SQLException("Failed to drop index file for " + cause.getMessage(), 393216);
         ex.setNextException(cause);
         throw ex;
      } finally {
         if(table != null) {
            table.release(1, -1);
            table = null;
         }

      }
   }

   static {
      // Runs when the class is initialized, before any static method can reach the pool.
      sharedPool = new TablePool(new TextCursorFactory());
   }
}
