/*
 * Presents one table of a shared database file to the SQL layer as a row-id table, where each row
 * id carries a page number and a row number. Reads fetch rows from the data file under a table
 * lock and decode column values, computing defaulted expression columns through a shared row
 * context. Inserts, updates and deletes either write at once or, under isolation levels 2, 4 or 8
 * with commit mode 0, leave the change with the statement, to be written by commitChange or undone
 * by rollbackChange. getState asks the database for the table definition on every call and rebinds
 * columns and indexes when the catalog entry has been flagged deleted. Referential rules come from
 * JDBC metadata and are enforced by running SQL on the statement's own connection.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.ChangeRecord;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.ExpressionBinder;
import com.valsalia.sql.IndexStatistic;
import com.valsalia.sql.LobTarget;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.RecordMatcher;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.RowChange;
import com.valsalia.sql.RowContext;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.IndexRange;
import com.valsalia.sql.StatementContext;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.TransactionalStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table over an SharedAccessDatabase file. Reads go straight through the database's data file. A
 * write is either applied at once or deferred into the transaction, depending on isolation level
 * and commit mode. Referential rules are enforced by running SQL on the statement's own
 * connection.
 */
public class AccessTable extends com.valsalia.sql.RowIdTable
{
   /**
    * The open database this table belongs to. close sets it to null, after which getLockManager
    * and getStorage return null and getCatalog and getAccessor throw.
    */
   SharedAccessDatabase database = null;
   /**
    * Catalog entry for the table. getState swaps it for a freshly found entry when its deleted
    * flag is set, and close clears it as its last step.
    */
   TableMetadata tableInfo = null;

   @Override
   protected com.valsalia.concurrent.LockManager getLockManager()
   {
      return this.database != null?this.database.getLockManager() : null;
   }

   /**
    * Returns the current table definition, loading it from the database with the session options
    * on every call. When the catalog entry is flagged deleted, it first looks the table up again
    * by name under the catalog lock. After loading, it rebinds defaults and indexes and rebuilds
    * the index-name map so they match the new definition.
    */
   protected TableDefinition getState() throws SQLException
   {
      // The flag is read once, so the lookup and the rebinding below either both run or both are
      // skipped, even if the entry changes in between.
      boolean changed = this.tableInfo.deleted;
      if(changed) {
         synchronized(this.database.catalog) {
            this.tableInfo = this.database.catalog.findEntry(this.getTableName(), this.options.charset, true);
         }
      }

      TableDefinition definition = this.database.loadTableData(this.tableInfo, false, (com.valsalia.concurrent.ConnectionInfo) this.options);
      if(changed) {
         synchronized(this.database.catalog) {
            this.initColumns(definition);
            // loadRowIndex calls getState itself; that nested call repeats the reload only if the
            // freshly found entry is also flagged deleted.
            this.loadRowIndex(true, true, this.options);
         }
      }

      return definition;
   }

   /**
    * Session options given at construction. getState casts them to ConnectionInfo, so they must be
    * of that type.
    */
   com.valsalia.concurrent.SessionOptions options;
   /** The charset of the session that last opened the table (reopen), for index names and columns. */
   private String charset;

   /**
    * The key an open table is cached under (SharedAccessDatabase.lookupTable): its database file's key,
    * the token and the table's name.
    */
   static String makeTableKey(com.valsalia.concurrent.AbstractFile location, int token, String tableName) {
      // Example: key prefix K, token 65 and table T give K followed by "A&T", because the token is
      // cast to a single char.
      return location.getKeyPrefix() + (char) token + "&" + tableName;
   }

   protected AccessTable(String tableName, SharedAccessDatabase database, TableMetadata tableInfo, String alias, int mode, int flags, com.valsalia.concurrent.SessionOptions options) throws SQLException
   {
      // The session's timeout, share mode and lock mode are fixed for the table at construction.
      super(tableName, alias, mode, flags, options.timeoutMillis, options.shareMode, options.lockMode);
      // Takes a hold of kind 6 on the database before anything else; close releases the same kind
      // with release(6, 0).
      database.acquire(6);
      lifecycle.attach(database);
      this.database = database;
      // Opening in a writable mode raises the database to access mode 3, the same step
      // upgradeAccessMode takes when a mode becomes writable later.
      if(com.valsalia.concurrent.AccessModes.isWritable(mode)) {
         this.database.setAccessMode(3);
      }

      this.tableInfo = tableInfo;
      this.options = options;
   }


   @Override
   protected void reopen(int mode, com.valsalia.concurrent.SessionOptions sessionOptions) throws SQLException
   {
      // The charset must be stored before initColumns runs, because it binds the index set and
      // later builds index names with this.charset.
      this.charset = sessionOptions.charset;
      TableDefinition definition = this.database.loadTableData(this.tableInfo, false, (com.valsalia.concurrent.ConnectionInfo) sessionOptions);
      this.initColumns(definition);
   }

   /**
    * Row context shared by every default and computed-column expression of this table. initColumns
    * creates it as soon as a column needs binding. Each use holds its monitor, because setRow and
    * the evaluation that reads the row must not interleave with another thread's.
    */
   private RowContext helper = null;

   /**
    * Prepares each column's defaults for evaluation, binding the indexes first. A NameReference
    * default whose text is YES or NO, in any case, becomes a Boolean constant, and NOW becomes a
    * call to the now function. Any other ValueSource default, and any non-null defaultValue field,
    * is bound against helper with the table name as qualifier.
    */
   private void initColumns(TableDefinition definition) throws SQLException {
      if(definition.indexSet != null) {
         definition.indexSet.bind(this,this.charset);
      }

      com.valsalia.sql.common.QualifiedName resolver = null;

      for(int i = 0; i < definition.columns.length; ++i) {
         AccessColumn column = definition.columns[i];
         Object defaultValue = column.getDefaultValue();
         if(defaultValue instanceof com.valsalia.global.ValueSource) {
            String text;
            if(defaultValue instanceof com.valsalia.aggregate.NameReference) {
               com.valsalia.aggregate.NameReference reference = (com.valsalia.aggregate.NameReference)defaultValue;
               text = reference.getValue().stringValue();
               if("YES".equalsIgnoreCase(text)) {
                  reference.setValue(Boolean.TRUE);
                  // continue skips the rest of the loop body, so neither binding below runs for
                  // this column.
                  continue;
               }

               if("NO".equalsIgnoreCase(text)) {
                  reference.setValue(Boolean.FALSE);
                  continue;
               }

               if("NOW".equalsIgnoreCase(text)) {
                  // The replacement function object is not bound here, since continue follows.
                  column.setDefaultValue(com.valsalia.aggregate.ExpressionUtil.createFunction("now"));
                  continue;
               }
            }

            // helper and resolver are created together, on the first column that needs binding.
            if(this.helper == null) {
               this.helper = new RowContext(this);
               resolver = new com.valsalia.sql.common.QualifiedName(this.getTableName());
            }

            ExpressionBinder.bind(defaultValue, this.helper, this, resolver);
         }

         if(column.defaultValue != null) {
            if(this.helper == null) {
               this.helper = new RowContext(this);
               resolver = new com.valsalia.sql.common.QualifiedName(this.getTableName());
            }

            ExpressionBinder.bind(column.defaultValue, this.helper, this, resolver);
         }
      }

   }

   /**
    * Fills objectTable with each index, keyed by its name in this.charset, and builds each index's
    * key structure on the way. Without rebuild it only fills an empty map. With rebuild it fills a
    * new map, then clears the cache and swaps the new map in. The map and the cache are created on
    * first use, even when the table has no indexes.
    */
   protected void loadRowIndex(boolean load, boolean rebuild, com.valsalia.concurrent.SessionOptions sessionOptions) throws SQLException {
      if(!load) {
         return;
      }
      else{
         if(this.objectTable == null) {
            this.objectTable = new com.valsalia.global.ObjectTable();
            this.cache = new com.valsalia.global.HashBucketBase(200);
         }

         TableDefinition definition = this.getState();
         // Nothing is done when the table has no index set, or when the map is already filled and
         // no rebuild was asked for.
         if(!load || definition.indexSet == null || this.objectTable.size() != 0 && !rebuild) {
         }else{
            // On a rebuild the current map is never cleared; readers of objectTable keep seeing
            // the old, full map until the new one replaces it below.
            com.valsalia.global.ObjectTable map = rebuild?new com.valsalia.global.ObjectTable():this.objectTable;
            synchronized(map) {
               map.clear();

               int i;
               for(i = 0; i < definition.indexSet.indexes.length; ++i) {
                  definition.indexSet.indexes[i].buildKeyIndex(this.getTableName());
                  map.put(definition.indexSet.indexes[i].getName(this.charset), definition.indexSet.indexes[i]);
               }

               // The cache is cleared at the same moment the new map is installed.
               if(rebuild) {
                  this.cache.clear();
                  this.objectTable = map;
               }
            }
         }
      }
   }

   @Override
   protected int locateColumn(com.valsalia.sql.BaseLob scope, com.valsalia.global.ComparableValue name) throws SQLException {
      // indexOfKey returns a negative value for an unknown name or a failed load, and that value
      // is passed through unchanged. Otherwise the column's sqlType is returned.
      int index = this.indexOfKey(name);
      if(index >= 0) {
         return (this.getState()).columns[index].sqlType;
      } else {
         return index;
      }
   }

   @Override
   protected LobTarget buildBinding(com.valsalia.sql.BaseLob scope, int column, String charsetName) throws SQLException {
      // scope serves as both the row source and the name resolver. The definition's ordinalMap
      // turns the column number into the position in the columns array that buildStream expects.
      return this.buildStream(scope, column, scope, this.getState().ordinalMap.findKey(column), charsetName);
   }

   @Override
   protected int indexOfKey(com.valsalia.global.ComparableValue name) {
      // The lookup uses the charset stored by the last reopen.
      try {
         return (this.getState()).findColumnIndex(name.toString(), this.charset);
      } catch (SQLException e) {
         // A failed load is reported as Integer.MIN_VALUE instead of being thrown, so callers
         // treat it like any other negative, not-found result.
         return -2147483648;
      }
   }

   /** The table's column count, the width AccessResultSet gives its columns and row buffer. */
   @Override
   public int getRowCount() throws SQLException {
      return this.getState().columns.length;
   }

   @Override
   protected com.valsalia.sql.common.Column describeColumn(int index) throws SQLException {
      // index is a position in the columns array and is not range checked here.
      return (this.getState()).columns[index];
   }

   @Override
   protected LobTarget buildStream(RowSource source, int column, com.valsalia.sql.common.QualifiedName resolver, int index, String charsetName) throws SQLException {
      this.checkOpen();
      TableDefinition definition = this.getState();
      // getColumnValue later casts info back to this ColumnMeta to reach the column; the meta also
      // carries the table's option flags.
      ColumnMeta meta = new ColumnMeta(source, column, resolver, definition.columns[index], charsetName);
      meta.columnFlags = definition.options;
      return meta;
   }

   @Override
   protected int getRecordsPerBlock() throws SQLException {
      TableDefinition definition = this.getState();
      if(definition.fixedDataLength > 0) {
         // Worked example: page size 4096 and a fixed row part of 120 bytes give 4096 / 128 / 2 =
         // 16 records per block. An unknown record length or a result of 0 falls back to 8.
         int count = definition.pageSize / (definition.fixedDataLength + 8) / 2;
         if(count > 0) {
            return count;
         }
      }

      return 8;
   }

   @Override
   public int getRecordCount() throws SQLException {
       // Returns the count stored in the definition without reading the data file, unlike
       // computeRowCount.
       TableDefinition definition = this.getState();
       return definition.recordCount;
   }

   @Override
   protected int getReservedCount() {
      return 0;
   }

   @Override
   protected com.valsalia.concurrent.DataLock lockRecord(final Object owner, final byte[] rowId, final boolean exclusive, final int timeout) throws SQLException {
      // There are three lock paths. With a lock file, the whole page holding the row is locked
      // through the database. Without one, database mode 2 takes no lock and returns null.
      // Otherwise a one-byte region of the data file is locked at lockOffset, shared unless
      // exclusive is set.
      return this.database.lockFile == null ? (this.database.getMode() == 2?null
              : this.getAccessor().lockRegion(owner, this.lockOffset(rowId), lockLength(), !exclusive, timeout)) : this.database.lockPage(this, pageNumber(rowId), exclusive);
   }

   private long lockOffset(byte[] rowId) throws SQLException {
      // Example: page 3, row 5 give the base plus 3 * 65536 + 5, that is base + 196613. Each page
      // owns a 65536-byte window, so row numbers must stay below 65536 for no two rows to share a
      // lock byte.
      return 72057594037927936L + (((long)this.pageNumber(rowId) << 16) + (long)this.rowNumber(rowId));
   }

   private long lockLength() throws SQLException {
      return 1L;
   }

   @Override
   public void close() throws SQLException {
      // super.close runs first. The database hold is released, and the fields are cleared even if
      // the release throws; tableInfo is cleared even if any earlier step throws.
      try {
         super.close();
         synchronized(this) {
            try {
               if(this.database != null) {
                  this.database.release(6, 0);
               }
            } finally {
               // Clearing database turns every later getCatalog or getAccessor call into the
               // closed-table error.
               this.database = null;
               this.objectTable = null;
            }
         }

         super.releaseResources();
      } finally {
         this.tableInfo = null;
      }

   }

   protected AccessDatabase getCatalog() throws SQLException {
      // A closed lifecycle and a cleared database both count as closed, with the same error code
      // that getAccessor uses.
      if(!this.lifecycle.isClosed() && this.database != null) {
         return this.database.catalog;
      } else {
         throw com.valsalia.global.ConversionErrors.create("Failed to access table " + this.getTableName() + " for it has been closed.", 393216);
      }
   }

   @Override
   public com.valsalia.concurrent.ConcurrentFile getStorage() {
      return this.database == null?null:this.database.getStorage();
   }

   protected com.valsalia.concurrent.ConcurrentFile getAccessor() throws SQLException {
      if(!this.lifecycle.isClosed() && this.database != null) {
         // The row reads, writes and region locks in this class all go through this data file.
         return this.database.getDataFile();
      } else {
         throw com.valsalia.global.ConversionErrors.create("Failed to access table " + this.getTableName() + " for it has been closed.", 393216);
      }
   }

   @Override
   protected Cursor createCursor(int index, RecordMatcher matcher, int option, String charsetName) throws SQLException {
      // The slot at index must be a ParameterSet; the cursor is built from the matcher's operator
      // and operand.
      return IndexPage.buildCursor(matcher.operator, (ParameterSet)this.getFieldSlot(index), matcher.operand, charsetName);
   }

   @Override
   protected boolean matchesCursor(int index, Cursor cursor, int option, String charsetName) throws SQLException {
      // Tests the cursor against the current definition and the same index slot that createCursor
      // used.
      return PageMatcher.matches(cursor, this.getState(), (ParameterSet)this.getFieldSlot(index), charsetName);
   }

   @Override
   protected IndexRange openScan(int index, RecordMatcher matcher, Cursor cursor, String condition, int limit, String charsetName) throws SQLException {
      // The header is refreshed first, so createIndexRange works from what the file holds now.
      this.database.refreshHeader(false);
      return this.getState().createIndexRange(index, matcher, cursor, condition, this.getAccessor(), limit);
   }

   @Override
   public int computeRowCount(boolean exact, int option) throws SQLException {
      // exact is passed on to the count; getRecordCount instead returns the definition's stored
      // count.
      return this.getState().countRows(this.getAccessor(), exact);
   }

   @Override
   protected Object getColumnValue(Object row, LobTarget info, int mode, String charsetName) throws SQLException {
      // A null row yields null for every column.
      if (row == null) {
         return null;
      } else {
         // Columns with a defaultValue expression are computed: helper is bound to the row and the
         // expression is evaluated under helper's lock, and nothing is decoded from the row bytes.
         // Other columns are decoded from the row. Attachment columns are then expanded, and in
         // mode 32 the character values of types 1 and 12 are passed with a space to padBytes,
         // trimTrailing or padChars.
         AccessColumn column = ((ColumnMeta)info).column;
         if(column.defaultValue != null) {
            synchronized(this.helper) {
               this.helper.setRow(this.firstRowId(), row);
               return com.valsalia.aggregate.ExpressionUtil.evaluate(column.defaultValue, mode, charsetName);
            }
         }else{
            TableDefinition definition = (this.getState());
            Object value;
            // A RowBuffer row must be a RecordBuffer whose snapshots were set up by
            // createRowBuffer; the slot at buffer.position is the one used.
            if(row instanceof RowBuffer) {
               RecordBuffer buffer = (RecordBuffer)row;
               CursorSnapshot snapshot = (CursorSnapshot)buffer.snapshots[buffer.position];
               // ended marks a snapshot not yet parsed for the row now at this position. The
               // layout is parsed once and the flag cleared, so other columns of the same row
               // reuse the offsets and lengths.
               if(snapshot.ended) {
                  DataPage.parseRowLayout(snapshot, definition, buffer.rows[buffer.position], 0, buffer.rows[buffer.position].length);
                  snapshot.ended = false;
               }

               // The column's precision field is the index into the snapshot's per-column arrays.
               value = DataPage.decodeFieldValue(column, snapshot.deleted[column.precision], snapshot.data, snapshot.offsets[column.precision], snapshot.lengths[column.precision], definition, definition, this.getAccessor());
            } else {
               byte[] bytes = (byte[])row;
               // A plain byte array is decoded directly, without a snapshot.
               value = DataPage.readColumnValue(column.precision, bytes, 0, bytes.length, definition, this.getAccessor());
            }

            // For a column with a table set and complex values enabled, the stored value is
            // converted to an int and used to read the attached values, which replace it.
            if(column.table != null && !column.complexDisabled && value != null) {
               SharedAccessDatabase database = this.database;
               value = SharedAccessDatabase.readAttachmentValues(this.getTableName(), column, com.valsalia.global.ValueConverter.toInt(value, charsetName), this.database);
            }

            if(mode == 32) {
               switch(column.getSqlType()) {
               case 1:
               case 12:
                  // isZero on the option flags selects the byte form of the value.
                  if(AccessPage.isZero(definition.options)) {
                     value = com.valsalia.global.ArrayUtil.padBytes((byte[])value, (byte)32);
                     // This is an identity check: padBytes is expected to return the shared
                     // empty-array constant when nothing is left.
                     if(value == com.valsalia.global.EmptyArrays.EMPTY_BYTES) {
                        value = null;
                     }
                  } else if(value instanceof String) {
                     value = com.valsalia.util.StringUtil.trimTrailing((String)value, ' ');
                  } else {
                     value = com.valsalia.global.ArrayUtil.padChars((char[])value, ' ');
                     // The char form follows the same rule: the shared empty char array becomes
                     // null.
                     if(value == com.valsalia.global.EmptyArrays.EMPTY_CHARS) {
                        value = null;
                     }
                  }
                  break;
               default:
                  break;
               }
            }
            return value;
         }
      }
   }

   @Override
   protected boolean isFirstRowId(byte[] rowId) {
      // zeroBytes is compared by identity, so firstRowId must keep returning that same array.
      return rowId == TableDefinition.zeroBytes || this.pageNumber(rowId) == 0;
   }

   @Override
   protected boolean isLastRowId(byte[] rowId) {
      // Page 8388607 counts as last, just like the maxBoundBytes array, which is matched by
      // identity.
      return rowId == TableDefinition.maxBoundBytes || this.pageNumber(rowId) == 8388607;
   }

   @Override
   protected byte[] firstRowId() {
      return TableDefinition.zeroBytes;
   }

   @Override
   protected byte[] lastRowId() {
      return TableDefinition.maxBoundBytes;
   }

   @Override
   protected byte[] getRowIdAt(StatementContext context, byte[] rowId, int offset) throws SQLException {
      // Moves from rowId by offset rows through the definition; context is not used here.
      return (this.getState()).moveRowPointer(rowId, offset, this.getAccessor());
   }

   private int pageNumber(byte[] rowId) {
      return TableDefinition.getPageNumber(rowId);
   }

   private int rowNumber(byte[] rowId) {
      return TableDefinition.getRowNumber(rowId);
   }

   @Override
   protected int getRowPosition(byte[] rowId) throws SQLException {
      // insertRecord uses this as the generated key when no identity column applies.
      return (this.getState()).getRowPosition(rowId, this.getAccessor());
   }

   @Override
   public RowBuffer createRowBuffer(int size) throws SQLException {
      // The snapshot array is made only once per buffer, with one snapshot per slot of its
      // capacity, each built from the definition current at that moment. getColumnValue relies on
      // it for RowBuffer rows.
      RecordBuffer buffer = (RecordBuffer)super.createRowBuffer(size);
      if(buffer.snapshots == null) {
         CursorSnapshot[] snapshots = new CursorSnapshot[buffer.capacity];
         TableDefinition definition = this.getState();

         int i;
         for(i = 0; i < snapshots.length; ++i) {
            snapshots[i] = new CursorSnapshot(definition);
         }

         buffer.snapshots = snapshots;
      }

      return buffer;
   }

   @Override
   protected int fetchRecords(StatementContext context, byte[] rowId, int count, byte[][] rowIds, RowBuffer buffer, int option) throws SQLException {
      this.checkOpen();
      // context may be null; then no read lock is taken.
      Transaction transaction = context == null?null:context.getTransaction();
      if (transaction != null) {
         // Levels 2, 4 and 8 lock the starting row for reading with a timeout of 100, unless the
         // buffer asks for no lock. Other levels read without a row lock.
         switch(transaction.isolationLevel) {
            case 2:
            case 4:
            case 8:
               if(buffer.noLock) {
                  break;
               }

               this.acquireReadLock(transaction, rowId, 100);
               break;
            default:
               break;
         }
      }

      // false asks for the table lock used for reads, while every write path here passes true. The
      // locks are released in finally even if the read fails.
      com.valsalia.concurrent.DataLock[] locks = this.database.lockTable(this, false);

      int fetched;
      try {
          synchronized(this) {
             // The read runs under this object's monitor, so two fetches on the same table object
             // do not interleave.
             fetched = (this.getState()).readRows(rowId, rowIds, count, (RecordBuffer)buffer, this.getAccessor());
          }
      } catch (SQLException e) {
         // The error is rethrown with the row id in hex and the table name added.
         throw com.valsalia.global.ConversionErrors.create("Failed to go Rowid " + com.valsalia.global.ArrayUtil.toHexString(rowId) + " of table " + this.getTableName() + ":" + e.getMessage(), e);
      } finally {
         this.database.unlockAll(locks);
      }

      return fetched;
   }

   @Override
   protected boolean deleteRecord(StatementContext context, byte[] rowId, boolean delete, com.valsalia.concurrent.SessionOptions sessionOptions, String charsetName) throws SQLException {
      // With delete false, nothing is done and false is returned.
      if(!delete) {
         return false;
      }
      this.checkOpen();
      Transaction transaction = context.getTransaction();
      boolean immediate;
      // Levels 2, 4 and 8 with commit mode 0 defer the delete. With any other commit mode they
      // fall through into default, like every other level, and write at once after prepareWrite.
      switch(context.getIsolationLevel()) {
      case 2:
      case 4:
      case 8:
         if(transaction.commitMode == 0) {
            immediate = false;
            break;
         }
      default:
         immediate = true;
         this.prepareWrite(context);
         break;
      }

      com.valsalia.concurrent.DataLock[] locks = null;
      com.valsalia.concurrent.DataLock lock = null;
      try {
         // An exclusive table lock is held for the whole delete and released in finally.
         locks = this.database.lockTable(this, true);
         TableDefinition definition = (this.getState());
         // A row id on page 0 or below is invalid for an immediate delete. A deferred delete goes
         // on without a row lock, and getCurrentRow can then find the row only through the
         // statement's resolveRow.
         if(this.pageNumber(rowId) < 1) {
            if(immediate) {
               throw com.valsalia.global.ConversionErrors.create("Failed to delete because of an invalid record number: " + com.valsalia.global.ArrayUtil.toHexString(rowId) + "!", 393216);
            }
         } else {
            lock = this.lockRow(transaction, rowId, false, sessionOptions.timeoutMillis);
         }

         // A row that is not found, or is already gone for this statement, gives false; the
         // finally block still unlocks and writes the commit tag.
         byte[] oldRow = this.getCurrentRow(context, rowId, immediate);
         if(oldRow == null) {
            return false;
         }

         // Cascading deletes in child tables run before the restrict check, using the old row's
         // key values.
         if(definition.cascadeDeleteKeys != null) {
            checkChildKeys(context, definition, oldRow, true, this.getAccessor());
         }

         if(definition.restrictKeys != null && !checkChildKeys(context, definition, oldRow, false, this.getAccessor())) {
            throw com.valsalia.global.ConversionErrors.create("Failed to delete record from table  " + this.getTableName() + " because primary key referential integrity.", 143360);
         }

         if(immediate) {
            // A null result from deleteRow means nothing was deleted, so false is returned and the
            // listener is not told.
            byte[] deleted = definition.deleteRow(rowId, this.getAccessor(), charsetName);
            if(deleted == null) {
               return false;
            }

            if(rowListener != null) {
               rowListener.rowDeleted(rowNumberOf(rowId), deleted, 0, deleted.length, sessionOptions.conversionMode, charsetName);
            }
         }

         // With commit mode 0, levels 2, 4 and 8 record the change in the statement and then fall
         // through into case 1, which adds a ChangeRecord to the transaction; other levels record
         // nothing. Setting lock to null hands the row lock to that record, so finally does not
         // release it; rollbackChange later releases change.lock.
         if(transaction.commitMode == 0) {
            switch(context.getIsolationLevel()) {
               case 2:
               case 4:
               case 8:
                  ((TransactionalStatement)context).recordChange(66, new RowChange(rowId, oldRow, (byte[])null));
               case 1:
                  transaction.addChange(new ChangeRecord(context, lock, 66, rowId, oldRow, (byte[])null, sessionOptions.conversionMode, sessionOptions.timeoutMillis, charsetName));
                  lock = null;
                  break;
               default:
                  break;
            }

            if(immediate) {
               // finishWrite pairs with the prepareWrite done when immediate was chosen.
               this.finishWrite(context);
            }
         }

         return true;
      } catch (SQLException e) {
         throw com.valsalia.global.ConversionErrors.create("Failed to " + (delete?"delete":"recall") + " Record " + com.valsalia.global.ArrayUtil.toHexString(rowId) + " of table " + this.getTableName() + ":" + e.getMessage(), e);
      } finally {
         this.unlockRow(rowId, lock);
         this.database.unlockAll(locks);
         // The commit tag is written on every exit, including the early false returns and exceptions.
         this.database.writeCommitTag();
      }
   }

   @Override
   protected byte[] insertRecord(StatementContext context, int[] columnIndexes, Object[] values, com.valsalia.sql.GeneratedKeys generatedKeys, com.valsalia.concurrent.SessionOptions sessionOptions, String charsetName) throws SQLException {
      this.checkOpen();
      Transaction transaction = context.getTransaction();
      boolean immediate;
      byte[] rowId;
      // Deferred inserts, under levels 2, 4 and 8 with commit mode 0, take a provisional row id
      // from the statement. Immediate inserts get theirs from insertRow below, and rowId stays
      // null until then.
      switch(context.getIsolationLevel()) {
      case 2:
      case 4:
      case 8:
         if(transaction.commitMode == 0) {
            immediate = false;
            rowId = ((TransactionalStatement)context).nextRowId();
            break;
         }
      default:
         immediate = true;
         this.prepareWrite(context);
         rowId = null;
         break;
      }

      // The exclusive table lock is taken before the try, so a failure to get it skips the finally
      // block.
      com.valsalia.concurrent.DataLock[] locks = this.database.lockTable(this, true);
      com.valsalia.concurrent.DataLock lock = null;

      try {
         TableDefinition definition = (this.getState());
         // The record is built from the given values first, so computed columns can read them
         // through helper.
         byte[] row = definition.buildRecord(columnIndexes, values, null, this, sessionOptions.conversionMode, charsetName);
         // Computed columns are evaluated in columnOrder, and the record is rebuilt after each
         // one, so a later column sees earlier results. Example: columnIndexes [0, 1] and
         // columnOrder [3] give columnIndexes [0, 1, 3], values grown to length 3, and the result
         // stored at position 2.
         if(definition.columnOrder != null) {
            for(int i = 0; i < definition.columnOrder.length; ++i) {
               AccessColumn column = definition.columns[definition.columnOrder[i]];
               int position = com.valsalia.global.ArrayUtil.indexOf(columnIndexes, definition.columnOrder[i]);
               if(position < 0) {
                  columnIndexes = com.valsalia.global.ArrayUtil.append(columnIndexes, definition.columnOrder[i]);
                  values = com.valsalia.global.ArrayUtil.resize(values, 0, values.length, values.length + 1);
                  position = values.length - 1;
               }

               // Holding helper's lock keeps setRow and the evaluation together against other
               // threads that use the same context.
               synchronized(this.helper) {
                  this.helper.setRow(firstRowId(), row);
                  values[position] = com.valsalia.aggregate.ExpressionUtil.evaluate(column.defaultValue, sessionOptions.conversionMode, charsetName);
                  row = definition.buildRecord(columnIndexes, values, null, this, sessionOptions.conversionMode, charsetName);
               }
            }
         }

         // keyName keeps this literal unless an identity column is chosen below; the later check
         // compares by reference.
         String keyName = "_rowid_";
         int keyValue = 0;
         // With an identity column, lastInsertId takes the definition's dataPageNumber, read
         // before the row is stored. That value becomes the generated key, named after the
         // identity column, when the requested list is empty or names that column.
         if(definition.autoIncrementColumn >= 0) {
            sessionOptions.lastInsertId = definition.dataPageNumber;
            if(com.valsalia.sql.GeneratedKeys.isRequested(generatedKeys)) {
               int[] requested = (int[])generatedKeys.columnIndexes;
               if(requested.length == 0 || com.valsalia.global.ArrayUtil.indexOf(requested, definition.autoIncrementColumn) >= 0) {
                  keyName = definition.columns[definition.autoIncrementColumn].getName(charsetName);
                  keyValue = definition.dataPageNumber;
               }
            }
         }

         if(definition.indexSet != null && !immediate) {
            // For a deferred insert, index entries are added before the foreign key check with the
            // provisional row id. An immediate insert's entries are added as the row is stored
            // (TableDefinition.storeRow).
            definition.indexSet.updateEntries(context, rowId, null, row, this, sessionOptions.conversionMode, charsetName);
         }

         // checkUniqueKeys sets skipReferentialCheck while its cascaded SQL runs, so writes
         // reached through those options skip this check.
         if(definition.importedKeys != null && !sessionOptions.skipReferentialCheck && !checkForeignKeys(context, definition, columnIndexes, values)) {
            throw com.valsalia.global.ConversionErrors.create("Failed to insert a new record into table  " + this.getTableName() + " because foreign key referential integrity.", 143360);
         }

         if(immediate) {
            // insertRow assigns the real row id; the new row is locked and noted before listeners
            // hear of it.
            rowId = definition.insertRow(row, this, this.getAccessor(), charsetName);
            lock = this.lockRow(transaction, rowId, false, sessionOptions.timeoutMillis);
            this.noteNewRow(rowId);
            if(rowListener != null) {
               rowListener.rowInserted(rowNumberOf(rowId), row, sessionOptions.conversionMode, charsetName);
            }
         }

         // When no identity column was chosen, an empty requested list makes the key the row
         // position of rowId. A non-empty list clears columnIndexes instead, and the second
         // isRequested check then decides whether a key row is still added.
         if(com.valsalia.sql.GeneratedKeys.isRequested(generatedKeys)) {
            // identity comparison: the name is still the default literal when no identity column was chosen
            if(keyName == "_rowid_") {
               if(((int[])generatedKeys.columnIndexes).length == 0) {
                  keyValue = this.getRowPosition(rowId);
               }else{
                  generatedKeys.columnIndexes = null;
               }
            }

            if(com.valsalia.sql.GeneratedKeys.isRequested(generatedKeys)) {
               // The key column and a list of capacity 1 are created on the first key; later
               // inserts with the same GeneratedKeys add one row each.
               if(generatedKeys.rows == null) {
                  generatedKeys.column = new com.valsalia.sql.common.ColumnInfo(null, 0, keyName, 4, 0, 11, 0, 0, null);
                  generatedKeys.rows = new com.valsalia.global.ObjectArrayList(1);
               }

               generatedKeys.rows.add(new Object[] {
                  com.valsalia.global.ValueConverter.boxInt(keyValue)
               });
            }
         }

         // This is the same fall-through as in deleteRecord, with operation 62: the change record
         // takes the row lock and its old-row slot is null.
         if(transaction.commitMode == 0) {
            switch(context.getIsolationLevel()) {
            case 2:
            case 4:
            case 8:
               ((TransactionalStatement)context).recordChange(62, new RowChange(rowId, (byte[])null, row));
            case 1:
               transaction.addChange(new ChangeRecord(context, lock, 62, rowId, (byte[])null, row, sessionOptions.conversionMode, sessionOptions.timeoutMillis, charsetName));
               lock = null;
               break;
            default:
               break;
            }

            if(immediate) {
               this.finishWrite(context);
            }
         }

         return rowId;
      } catch (SQLException e) {
         throw com.valsalia.global.ConversionErrors.create("Failed to insert a new record into table  " + this.getTableName() + ":" + e.getMessage(), e);
      } finally {
         this.unlockRow(rowId, lock);
         this.database.unlockAll(locks);
         this.database.writeCommitTag();
      }
   }

   @Override
   public void commitChange(ChangeRecord change) throws SQLException {
      // Only changes deferred under levels 2, 4 and 8 are written here; at other levels the write
      // already happened, so nothing is done. The pending change is written to the file, and
      // listener events fire after finishWrite.
      switch(change.statement.getIsolationLevel()) {
      case 2:
      case 4:
      case 8:
         this.checkOpen();
         // prepareWrite and finishWrite bracket the file write, as they do on the immediate paths.
         this.prepareWrite(change.statement);
         byte[] originalRowId = change.rowId;
         try {
            TableDefinition definition = (this.getState());
            if(definition.indexSet != null) {
               try {
                  // Insert and update entries were made when the change was recorded; they are
                  // undone here, as in rollbackChange, since the write below makes the row's own.
                  if(change.operation != 66) {
                     definition.indexSet.updateEntries(change.statement, change.rowId, (byte[])change.newRow, (byte[])change.oldRow, this, change.conversionMode, change.charset);
                  }
               } catch (SQLException e) {
                  SQLException failure = com.valsalia.global.ConversionErrors.create("Failed to commit Record " + com.valsalia.global.ArrayUtil.toHexString(change.rowId) + " of table " + this.getTableName() + " because of index issues:" + e.getMessage(), 262144);
                  failure.setNextException(e);
                  throw failure;
               }
            }

            // Operations 62 and -66 insert the new row, replace the provisional rowId with the one
            // insertRow assigns, and lock it. Operation 65 rewrites the old row as the new one,
            // and 66 deletes the row. Any other code writes nothing but still reaches finishWrite.
            switch(change.operation) {
            case -66:
            case 62:
               change.rowId = definition.insertRow((byte[])change.newRow, this, this.getAccessor(), change.charset);
               change.lock = this.lockRow(change.statement.getTransaction(), change.rowId, false, change.lockTimeout);
               this.noteNewRow(change.rowId);
               break;
            case 65:
               definition.updateRow(change.rowId, (byte[])change.oldRow, (byte[])change.newRow, this, this.getAccessor(), change.charset);
               break;
            case 66:
               definition.deleteRow(change.rowId, this.getAccessor(), change.charset);
               break;
            default:
               break;
            }

            this.finishWrite(change.statement);
            // The listener is told after finishWrite, with the row id that the write produced.
            if(this.rowListener != null) {
               switch(change.operation) {
               case -66:
               case 62:
                  this.rowListener.rowInserted(rowNumberOf(change.rowId), (byte[])change.newRow, change.conversionMode, change.charset);
                  break;
               case 65:
                  this.rowListener.rowUpdated(rowNumberOf(change.rowId), (byte[])change.oldRow, (byte[])change.newRow, change.conversionMode, change.charset);
                  break;
               case 66:
                  this.rowListener.rowRemoved(rowNumberOf(change.rowId), (byte[])change.oldRow, change.conversionMode, change.charset);
                  break;
               default:
                  break;
               }
            }

            return;
         } catch (SQLException e) {
            // Only operation 62 releases the lock on the newly assigned row and restores the
            // provisional id before the error is rethrown.
            if(change.operation == 62) {
               this.unlockRow(change.rowId, change.lock);
               change.lock = null;
               change.rowId = originalRowId;
            }

            SQLException failure = com.valsalia.global.ConversionErrors.create("Failed to commit Record " + com.valsalia.global.ArrayUtil.toHexString(change.rowId) + " of table " + this.getTableName() + ":" + e.getMessage(), 262144);
            failure.setNextException(e);
            throw failure;
         }
      default:
         return;
      }
   }

   @Override
   public void rollbackChange(ChangeRecord change, boolean applied) throws SQLException {
      change.statement.getTransaction();
      // A change under levels 2, 4 or 8 that was never applied to the file is only dropped from
      // the statement and its row lock released. An applied change, or one at any other level, is
      // reversed on disk below.
      switch(change.statement.getIsolationLevel()) {
      case 2:
      case 4:
      case 8:
         if(!applied) {
            ((TransactionalStatement)change.statement).discardChange(change);
            this.unlockRow(change.rowId, change.lock);
            change.lock = null;
            return;
         }
      }

      this.checkOpen();
      this.prepareWrite(change.statement);
      com.valsalia.concurrent.DataLock[] locks = null;

      try {
         // The reversal holds an exclusive table lock; finally releases it and the row lock, then
         // writes the commit tag.
         locks = this.database.lockTable(this, true);
         TableDefinition definition = (this.getState());
         if(definition.indexSet != null) {
            try {
               // Index entries are swapped back from the new row to the old one for updates and
               // deletes; inserts, 62 and -66, skip this step.
               if(change.operation != 62 && change.operation != -66) {
                  definition.indexSet.updateEntries(change.statement, change.rowId, (byte[])change.newRow, (byte[])change.oldRow, this, change.conversionMode, change.charset);
               }
            } catch (SQLException e) {
               SQLException failure = com.valsalia.global.ConversionErrors.create("Failed to rollback Record " + com.valsalia.global.ArrayUtil.toHexString(change.rowId) + " of table " + this.getTableName() + " because of index issues:" + e.getMessage(), 262144);
               failure.setNextException(e);
               throw failure;
            }
         }

         // Each operation is undone by its inverse. An insert is deleted, an update is rewritten
         // from newRow back to oldRow, and a delete is undone by writing oldRow at the same row id
         // with no current row.
         switch(change.operation) {
         case -66:
         case 62:
            definition.deleteRow(change.rowId, this.getAccessor(), change.charset);
            break;
         case 65:
            definition.updateRow(change.rowId, (byte[])change.newRow, (byte[])change.oldRow, this, this.getAccessor(), change.charset);
            break;
         case 66:
            definition.updateRow(change.rowId,(byte[])null, (byte[])change.oldRow,this, this.getAccessor(), change.charset);
            break;
         default:
            break;
         }

         this.finishWrite(change.statement);
         // Listeners receive the inverse events: removed for an insert, updated from new to old
         // for an update, and inserted for a delete.
         if(this.rowListener != null) {
            switch(change.operation) {
            case -66:
            case 62:
               this.rowListener.rowRemoved(rowNumberOf(change.rowId), (byte[])change.newRow, change.conversionMode, change.charset);
               break;
            case 65:
               this.rowListener.rowUpdated(rowNumberOf(change.rowId), (byte[])change.newRow, (byte[])change.oldRow, change.conversionMode, change.charset);
               break;
            case 66:
               this.rowListener.rowInserted(rowNumberOf(change.rowId), (byte[])change.oldRow, change.conversionMode, change.charset);
               break;
            default:
               break;
            }
         }
      } catch (SQLException e) {
         SQLException failure = com.valsalia.global.ConversionErrors.create("Failed to rollback Record " + com.valsalia.global.ArrayUtil.toHexString(change.rowId) + " of table " + this.getTableName() + ":" + e.getMessage(), 262144);
         failure.setNextException(e);
         throw failure;
      } finally {
         this.unlockRow(change.rowId, change.lock);
         change.lock = null;
         this.database.unlockAll(locks);
         this.database.writeCommitTag();
      }

   }

   @Override
   protected byte[] updateRecord(StatementContext context, byte[] rowId, Object columnSpec, Object[] values, Object[] expressions, int[] expressionColumns, boolean verifyFirst, com.valsalia.concurrent.SessionOptions sessionOptions, String charsetName) throws SQLException {
      // With verifyFirst, an invalid row id or an empty value list returns null before anything is
      // locked.
      if(verifyFirst && (!this.isRowValid(rowId) || values.length == 0)) {
         return null;
      }
      this.checkOpen();
      Transaction transaction = context.getTransaction();
      boolean immediate;
      // The choice is the same as in deleteRecord: the update is deferred only for levels 2, 4 and
      // 8 with commit mode 0.
      switch(context.getIsolationLevel()) {
      case 2:
      case 4:
      case 8:
         if(transaction.commitMode == 0) {
            immediate = false;
            break;
         }
      default:
         immediate = true;
         this.prepareWrite(context);
         break;
      }

      com.valsalia.concurrent.DataLock[] locks = null;
      com.valsalia.concurrent.DataLock lock = null;

      try {
         locks = this.database.lockTable(this, true);
         TableDefinition definition = (this.getState());
         // As in deleteRecord, a page of 0 or below throws only when the update is immediate; a
         // deferred update goes on without a row lock.
         if(this.pageNumber(rowId) < 1) {
            if(immediate) {
               throw com.valsalia.global.ConversionErrors.create("Failed to update data because of an invalid record number: " + com.valsalia.global.ArrayUtil.toHexString(rowId) + "!", 393216);
            }
         } else {
            lock = this.lockRow(transaction, rowId, false, sessionOptions.timeoutMillis);
         }

         // A missing row gives null rather than an exception. Unlike insert and delete, errors in
         // this method are thrown without the row-id wrapper.
         byte[] oldRow = this.getCurrentRow(context, rowId, immediate);
         if(oldRow == null) {
            return null;
         }

         int[] columns;
         // An int[] spec lists one column per value; expression values are evaluated in place at
         // the positions given in expressionColumns.
         if(columnSpec instanceof int[]) {
            columns = (int[])columnSpec;
            if(expressionColumns != null) {
               for(int i = 0; i < expressionColumns.length; ++i) {
                  values[expressionColumns[i]] = com.valsalia.aggregate.ExpressionUtil.evaluate(expressions[expressionColumns[i]], sessionOptions.conversionMode, charsetName);
               }
            }
         } else {
            // An int[][] spec gives one column group per value. Subquery expressions produce one
            // value per column of their group, and other expressions produce a single value.
            int[][] columnGroups = (int[][])columnSpec;
            if(expressionColumns != null) {
               for(int i = 0; i < expressionColumns.length; ++i) {
                  if(expressions[expressionColumns[i]] instanceof com.valsalia.sql.Subquery) {
                     com.valsalia.sql.Subquery expression = (com.valsalia.sql.Subquery)expressions[expressionColumns[i]];
                     values[expressionColumns[i]] = expression.getRowValues(columnGroups[expressionColumns[i]].length, sessionOptions.conversionMode, charsetName);
                  } else {
                     values[expressionColumns[i]] = com.valsalia.aggregate.ExpressionUtil.evaluate(expressions[expressionColumns[i]], sessionOptions.conversionMode, charsetName);
                  }
               }
            }

            // The capacities are estimated from the size of the first group.
            com.valsalia.global.IntList columnList = new com.valsalia.global.IntList(columnGroups.length * columnGroups[0].length);
            com.valsalia.global.ObjectArrayList valueList = new com.valsalia.global.ObjectArrayList(columnGroups.length * columnGroups[0].length);
            // Groups are flattened into parallel column and value lists. Example: groups [[2], [4,
            // 5]] with values [x, [y, z]] become columns [2, 4, 5] and values [x, y, z]. A
            // multi-column group needs an Object[] of exactly its size, or error 139299 is raised.
            for(int i = 0; i < columnGroups.length; ++i) {
               if(columnGroups[i].length == 1) {
                  columnList.add(columnGroups[i][0]);
                  valueList.add(values[i]);
               } else {
                  if(!(values[i] instanceof Object[])) {
                     throw com.valsalia.global.ConversionErrors.create("Update batch column list need " + columnGroups[i].length + " values", 139299);
                  }

                  Object[] groupValues = (Object[])values[i];
                  if(groupValues.length != columnGroups[i].length) {
                     throw com.valsalia.global.ConversionErrors.create("The value count of update batch column list should be " + columnGroups[i].length + ", not " + groupValues.length, 139299);
                  }

                  for(int j = 0; j < columnGroups[i].length; ++j) {
                     columnList.add(columnGroups[i][j]);
                     valueList.add(groupValues[j]);
                  }
               }
            }

            columns = columnList.toArray();
            values = valueList.toArray();
         }

         // The old row's layout is parsed once into a snapshot, which buildRecord uses to keep the
         // columns that are not being set.
         CursorSnapshot snapshot = new CursorSnapshot(definition);
         DataPage.parseRowLayout(snapshot, definition, oldRow, 0, oldRow.length);

         // Columns whose new value equals the stored one are dropped, and i steps back to recheck
         // the shifted slot. Example: columns [1, 2] where column 1 is unchanged become [2], and
         // index 0 is checked again.
         for(int i = 0; i < columns.length; ++i) {
            if(com.valsalia.global.ValueConverter.valuesEqual(DataPage.readColumnValue(columns[i], oldRow, 0, oldRow.length, definition, this.getAccessor()), values[i], false, charsetName)) {
               columns = com.valsalia.global.ArrayUtil.removeAt(columns, i);
               values = com.valsalia.global.ArrayUtil.removeItem(values, i);
               --i;
            }
         }

         // When nothing changed, the row id is returned with no write, index change or key check.
         if(columns.length == 0) {
            return rowId;
         }

         byte[] newRow = definition.buildRecord(columns, values, snapshot, this, sessionOptions.conversionMode, charsetName);
         // Computed columns are evaluated as in insertRecord, this time against the new row bytes.
         if(definition.columnOrder != null) {
            for(int i = 0; i < definition.columnOrder.length; ++i) {
               AccessColumn column = definition.columns[definition.columnOrder[i]];
               int position = com.valsalia.global.ArrayUtil.indexOf(columns, definition.columnOrder[i]);
               if(position < 0) {
                  columns = com.valsalia.global.ArrayUtil.append(columns, definition.columnOrder[i]);
                  values = com.valsalia.global.ArrayUtil.resize(values, 0, values.length, values.length + 1);
                  position = values.length - 1;
               }

               synchronized(this.helper) {
                  this.helper.setRow(firstRowId(),newRow);
                  values[position] = com.valsalia.aggregate.ExpressionUtil.evaluate(column.defaultValue, sessionOptions.conversionMode, charsetName);
                  newRow = definition.buildRecord(columns, values, snapshot, this, sessionOptions.conversionMode, charsetName);
               }
            }
         }

         // If the rebuilt bytes match the old row byte for byte, nothing is written.
         if(com.valsalia.global.ArrayUtil.sameBytes(oldRow, newRow)) {
            return rowId;
         }

         // Index entries move from the old row to the new one in both immediate and deferred mode.
         if(definition.indexSet != null) {
            definition.indexSet.updateEntries(context, rowId, oldRow, newRow, this, sessionOptions.conversionMode, charsetName);
         }

         if(definition.importedKeys != null && !sessionOptions.skipReferentialCheck && !checkForeignKeys(context, definition, columns, values)) {
            throw com.valsalia.global.ConversionErrors.create("Failed to update table  " + this.getTableName() + " because foreign key referential integrity.", 143360);
         }

         // Cascaded updates to child tables run before the restrict check.
         if(definition.cascadeUpdateKeys != null) {
            checkUniqueKeys(context, definition, oldRow, columns, values, this.getAccessor(), sessionOptions, charsetName, true);
         }

         if(definition.restrictKeys != null && !checkUniqueKeys(context, definition, oldRow, columns, values, this.getAccessor(), sessionOptions, charsetName, false)) {
            throw com.valsalia.global.ConversionErrors.create("Failed to update record from table  " + this.getTableName() + " because primary key referential integrity.", 143360);
         }

         if(immediate) {
            // When updateRow returns false, the method returns null with no listener call and no
            // change record.
            if(!definition.updateRow(rowId, oldRow, newRow, this, this.getAccessor(),charsetName)) {
               return null;
            }

            if(rowListener != null) {
               rowListener.rowUpdated(rowNumberOf(rowId), oldRow,0, oldRow.length,newRow,0, newRow.length, sessionOptions.conversionMode,sessionOptions.charset);
            }
         }

         // Changes are recorded as in deleteRecord, with operation 65 and both rows.
         if(transaction.commitMode == 0) {
            switch(context.getIsolationLevel()) {
            case 2:
            case 4:
            case 8:
               ((TransactionalStatement)context).recordChange(65, new RowChange(rowId, oldRow, newRow));
            case 1:
               transaction.addChange(new ChangeRecord(context, lock, 65, rowId, oldRow, newRow, sessionOptions.conversionMode, sessionOptions.timeoutMillis, charsetName));
               lock = null;
               break;
            default:
               break;
            }

            if(immediate) {
               this.finishWrite(context);
            }
         }

         return rowId;
      } finally {
         this.unlockRow(rowId, lock);
         this.database.unlockAll(locks);
         this.database.writeCommitTag();
      }
   }

   @Override
   protected boolean isRowValid(byte[] rowId) throws SQLException {
      this.checkOpen();
      // checkOpen runs first, so a closed table fails before the base-class check.
      if(super.isRowValid(rowId)) {
         return true;
      }

      return false;
   }

   @Override
   protected int getIndexType(int option, String indexName, Object[] keys) throws SQLException {
      // Returns 0 when no index map has been built. A name missing from the map is looked up with
      // findIndex, and an ordinal that is a multiple of 1000, 0 included, gives 1. Example:
      // ordinal 2000 gives 1, while ordinal 1 does not.
      this.checkOpen();
      if(this.objectTable == null) {
         return 0;
      } else {
         int position = this.objectTable.indexOf(indexName);
         TableDefinition definition = this.getState();
         if(position < 0) {
            int ordinal = -1;
            if(definition.indexSet != null) {
               ordinal = this.findIndex(indexName);
               if(ordinal >= 0 && ordinal % 1000 == 0) {
                  return 1;
               }
            }

            // When keys are given and the name is not a known index, executeCall decides the
            // result.
            if(keys != null && (definition.indexSet == null || ordinal < 0)) {
               return this.executeCall(option, indexName, keys, 0);
            }
         }

         if(position < 0) {
            return 0;
         } else if(definition.indexSet != null && position < definition.indexSet.indexes.length) {
            return definition.indexSet.indexes[position].kind;
         } else {
            Object statistic = this.objectTable.get(position);
            return ((IndexStatistic)statistic).getIndexType();
         }
      }
   }

   @Override
   protected int getColumnCount() throws SQLException {
      TableDefinition definition = this.getState();
      // Counts indexes, not table columns, and returns 0 when the table has no index set.
      return definition.indexSet == null?0:definition.indexSet.indexes.length;
   }

   @Override
   protected com.valsalia.sql.IndexKey getFieldSlot(int index) throws SQLException {
      // index must be below getColumnCount; the index set is not checked for null here.
      return this.getState().indexSet.indexes[index];
   }

   /** Switches the table's hold from one mode to another (reindex holds it in mode 1 while it rebuilds): takes the new one, then lets go of the old. */
   public void setStateFlag(int oldMode, int newMode) throws SQLException {
      this.acquire(newMode);
      this.release(oldMode, -1);
   }

   @Override
   public void upgradeAccessMode(int mode) throws SQLException {
      try {
         this.checkOpen();
         // Only a writable mode changes anything. Any failure, a closed table included, is
         // rethrown with the r-to-rw message and the cause.
         if(com.valsalia.concurrent.AccessModes.isWritable(mode)) {
            this.database.setAccessMode(3);
         }

      } catch (SQLException e) {
         throw com.valsalia.global.ConversionErrors.create("Failed to upgrade the access mode of " + this.getTableName() + " table from \"r\" to \"rw\"", e);
      }
   }

   private byte[] getCurrentRow(StatementContext context, byte[] rowId, boolean immediate) throws SQLException {
      // A page of 0 or below means the row is not in the file, so row stays null.
      int page = this.pageNumber(rowId);
      byte[] row = null;
      if(page > 0) {
         row = DataPage.fetchPage(page, this.rowNumber(rowId), this.database.catalog, this.getAccessor());
      }

      // A deferred statement passes the stored row, which may be null, to resolveRow, and gets
      // back the row as this statement currently sees it.
      if(!immediate) {
         row = (byte[])((TransactionalStatement)context).resolveRow(rowId, row);
      }

      return row;
   }

   protected void loadForeignKeys(StatementContext context) throws SQLException {
      TableDefinition definition = this.getState();

      // Referential rules are read through JDBC metadata on the statement's connection, once per
      // definition and only when a connection is present; keysLoaded is set before the metadata is
      // read.
      if(!definition.keysLoaded && context.getConnection() != null) {
         definition.keysLoaded = true;
         definition.cascadeUpdateKeys = null;
         definition.cascadeDeleteKeys = null;
         // Rules for child tables are read only when the table has a primary index. Rows are
         // grouped by FK_NAME, and each entry holds the key column's position, the child table and
         // the child column.
         if(definition.indexSet != null && definition.indexSet.primaryIndex != null) {
            Connection connection = (Connection)context.getConnection();
            ResultSet exportedKeys = connection.getMetaData().getExportedKeys(com.valsalia.sql.common.QualifiedName.resolveCatalog(connection.getCatalog(), context.getCatalogName()), (String)null, this.getTableName());
            com.valsalia.global.HashBucketBase restrictGroups = new com.valsalia.global.HashBucketBase(11, 0.75F, true);
            com.valsalia.global.HashBucketBase updateGroups = new com.valsalia.global.HashBucketBase(11, 0.75F, true);
            com.valsalia.global.HashBucketBase deleteGroups = new com.valsalia.global.HashBucketBase(11, 0.75F, true);

            try {
            while(exportedKeys.next()) {
               int column = definition.findColumnIndex(exportedKeys.getString("PKCOLUMN_NAME"), this.charset);
               String childTable = exportedKeys.getString("FKTABLE_NAME");
               // Rows that name an unknown column, or this table itself as the child, are ignored.
               if(column >= 0 && !this.getTableName().equalsIgnoreCase(childTable)) {
                  // UPDATE_RULE 0, the JDBC cascade code, adds the entry to the cascade-update
                  // group. Code 4, set default, skips the row entirely, so it joins no delete or
                  // restrict group either.
                  switch(exportedKeys.getInt("UPDATE_RULE")) {
                  case 0:
                     com.valsalia.global.ObjectArrayList updateGroup = (com.valsalia.global.ObjectArrayList)updateGroups.get(exportedKeys.getString("FK_NAME"));
                     if(updateGroup == null) {
                        updateGroup = new com.valsalia.global.ObjectArrayList();
                        updateGroups.put(exportedKeys.getString("FK_NAME"), updateGroup);
                     }

                     updateGroup.add(new Object[]{new Integer(column), childTable, exportedKeys.getString("FKCOLUMN_NAME")});
                     break;
                  case 4:
                     continue;
                  default:
                     break;
                  }

                  // DELETE_RULE 0 marks a cascading delete.
                  if(exportedKeys.getInt("DELETE_RULE") == 0) {
                     com.valsalia.global.ObjectArrayList deleteGroup = (com.valsalia.global.ObjectArrayList)deleteGroups.get(exportedKeys.getString("FK_NAME"));
                     if(deleteGroup == null) {
                        deleteGroup = new com.valsalia.global.ObjectArrayList();
                        deleteGroups.put(exportedKeys.getString("FK_NAME"), deleteGroup);
                     }

                     deleteGroup.add(new Object[]{new Integer(column), childTable, exportedKeys.getString("FKCOLUMN_NAME")});
                  }

                  // DEFERRABILITY 6, initially immediate in JDBC, puts the entry in the restrict
                  // group, which is checked before deletes and key updates.
                  if(exportedKeys.getInt("DEFERRABILITY") == 6) {
                     com.valsalia.global.ObjectArrayList restrictGroup = (com.valsalia.global.ObjectArrayList)restrictGroups.get(exportedKeys.getString("FK_NAME"));
                     if(restrictGroup == null) {
                        restrictGroup = new com.valsalia.global.ObjectArrayList();
                        restrictGroups.put(exportedKeys.getString("FK_NAME"), restrictGroup);
                     }

                     restrictGroup.add(new Object[]{new Integer(column), childTable, exportedKeys.getString("FKCOLUMN_NAME")});
                  }
               }
            }

            } finally {
               exportedKeys.close();
            }

            // Each field is set only when at least one group was found.
            if(restrictGroups.size() > 0) {
               definition.restrictKeys = restrictGroups.values();
            }

            if(updateGroups.size() > 0) {
               definition.cascadeUpdateKeys = updateGroups.values();
            }

            if(deleteGroups.size() > 0) {
               definition.cascadeDeleteKeys = deleteGroups.values();
            }
         }

         // Parent tables are read for every table with a connection, whether or not it has a
         // primary index. Entries are grouped by PK_NAME and hold the column position, the parent
         // table and the parent column. UPDATE_RULE 4 rows and references to this table itself are
         // skipped.
         Connection connection = (Connection)context.getConnection();
         ResultSet importedKeys = connection.getMetaData().getImportedKeys(com.valsalia.sql.common.QualifiedName.resolveCatalog(connection.getCatalog(), context.getCatalogName()), (String)null, this.getTableName());
         com.valsalia.global.HashBucketBase parentGroups = new com.valsalia.global.HashBucketBase(11, 0.75F, true);

         while(true) {
            try {
            while(importedKeys.next()) {
               switch(importedKeys.getInt("UPDATE_RULE")) {
               case 4:
                  break;
               default:
                  int column = definition.findColumnIndex(importedKeys.getString("FKCOLUMN_NAME"), this.charset);
                  String parentTable = importedKeys.getString("PKTABLE_NAME");
                  if(column >= 0 && !this.getTableName().equalsIgnoreCase(parentTable)) {
                     com.valsalia.global.ObjectArrayList parentGroup = (com.valsalia.global.ObjectArrayList)parentGroups.get(importedKeys.getString("PK_NAME"));
                     if(parentGroup == null) {
                        parentGroup = new com.valsalia.global.ObjectArrayList();
                        parentGroups.put(importedKeys.getString("PK_NAME"), parentGroup);
                     }

                     parentGroup.add(new Object[]{new Integer(column), parentTable, importedKeys.getString("PKCOLUMN_NAME")});
                  }
               }
            }

            } finally {
               importedKeys.close();
            }

            if(parentGroups.size() > 0) {
               definition.importedKeys = parentGroups.values();
            }

            return;
         }
      } else {
         return;
      }
   }

   private static boolean checkChildKeys(StatementContext context, TableDefinition definition, byte[] row, boolean cascade, com.valsalia.concurrent.ConcurrentFile accessor) throws SQLException {
      // Checks or removes child rows that reference the row about to be deleted. For each group,
      // one statement is built and bound with the row's values for the group's columns. In
      // restrict mode any hit returns false at once; in cascade mode each group's delete runs and
      // true is returned.
      if(cascade && definition.cascadeDeleteKeys != null || !cascade && definition.restrictKeys != null) {
         Connection connection = (Connection)context.getConnection();
         Object[] groups = cascade?definition.cascadeDeleteKeys:definition.restrictKeys;

         for(int i = 0; i < groups.length; ++i) {
            com.valsalia.global.ObjectArrayList group = (com.valsalia.global.ObjectArrayList)groups[i];
            Object[] keyValues = new Object[group.size()];
            String sql = null;

            // Example: a group with entries for columns A and B of child C builds "select 1 from
            // ", the quoted C, then " where [A]=? and [B]=?". In cascade mode the statement starts
            // with "delete from" instead.
            for(int j = 0; j < group.size(); ++j) {
               Object[] entry = (Object[])group.getElement(j);
               keyValues[j] = DataPage.readColumnValue(((Number)entry[0]).intValue(), row, 0, row.length, definition, accessor);
               String prefix;
               if(j == 0) {
                  String verb = cascade?"delete ":"select 1 ";
                  prefix = verb + "from " + com.valsalia.sql.common.QualifiedName.quoteTable(context, (String)entry[1]) + " where ";
               } else{
                  prefix = sql + " and ";
               }

               sql = prefix + "[" + entry[2] + "]=?";
            }

            // A terminating semicolon is appended, and parameters are bound in group order.
            PreparedStatement statement = connection.prepareStatement(sql + ";");

            try {
               for(int j = 0; j < keyValues.length; ++j) {
                  statement.setObject(j + 1, keyValues[j]);
               }

               if(cascade) {
                  statement.executeUpdate();
               } else {
                  ResultSet resultSet = null;

                  try {
                     resultSet = statement.executeQuery();
                     if(resultSet.next()) {
                        return false;
                     }
                  } finally {
                     if(resultSet != null) {
                        resultSet.close();
                     }

                  }
               }
            } finally {
               statement.close();
            }
         }
      }

      return true;
   }

   private static boolean checkUniqueKeys(StatementContext context, TableDefinition definition, byte[] oldRow, int[] columns, Object[] values, com.valsalia.concurrent.ConcurrentFile accessor, com.valsalia.concurrent.SessionOptions sessionOptions, String charsetName, boolean cascade) throws SQLException {
      // Handles child rows when key columns of a parent row change. Only group columns being set
      // to a value different from the old one take part, and a group with none is skipped. Cascade
      // mode updates child rows from the old values to the new ones; restrict mode returns false
      // if any child row still holds an old value.
      if(cascade && definition.cascadeUpdateKeys != null || !cascade && definition.restrictKeys != null) {
         Connection connection = (Connection)context.getConnection();
         boolean skipCheck = sessionOptions.skipReferentialCheck;
         // skipReferentialCheck is turned on while the child SQL runs and restored in finally, so
         // insertRecord and updateRecord calls reached through these options skip their foreign
         // key check.
         sessionOptions.skipReferentialCheck = true;

         try {
            Object[] groups = cascade?definition.cascadeUpdateKeys:definition.restrictKeys;

            for(int i = 0; i < groups.length; ++i) {
               com.valsalia.global.ObjectArrayList group = (com.valsalia.global.ObjectArrayList)groups[i];
               // oldValues is indexed like values, by position in columns, not by group entry.
               Object[] oldValues = new Object[columns.length];
               com.valsalia.global.IntList changed = new com.valsalia.global.IntList();
               String head = null;
               String setClause = null;
               String whereClause = null;

               for(int j = 0; j < group.size(); ++j) {
                  Object[] entry = (Object[])group.getElement(j);
                  int column = ((Number)entry[0]).intValue();
                  int position = com.valsalia.global.ArrayUtil.indexOf(columns, column);
                  if(position >= 0) {
                     Object oldValue = DataPage.readColumnValue(column, oldRow, 0, oldRow.length, definition, accessor);
                     if(!com.valsalia.global.ValueConverter.valuesEqual(oldValue, values[position], false, charsetName)) {
                        changed.add(position);
                        oldValues[position] = oldValue;
                        String setPrefix;
                        String wherePrefix;
                        // The first changed column starts the statement, and later ones extend
                        // both clauses. Example: one changed column P in child C gives "update ",
                        // the quoted C, then " set [P]=? where [P]=?".
                        if(changed.size() == 1) {
                           String verb = cascade?"update ":"select 1 from ";
                           head = verb + com.valsalia.sql.common.QualifiedName.quoteTable(context, (String)entry[1]);
                           setPrefix = " set ";
                           wherePrefix = " where ";
                        } else {
                           setPrefix = setClause + ",";
                           wherePrefix = whereClause + " and ";
                        }

                        setClause = setPrefix + "[" + entry[2] + "]=?";
                        whereClause = wherePrefix + "[" + entry[2] + "]=?";
                     }
                  }
               }

               if(changed.size() > 0) {
                  // Restrict mode drops the set clause, leaving "select 1 from", the quoted table
                  // and the where clause.
                  PreparedStatement statement = connection.prepareStatement(head + (cascade?setClause:"") + whereClause + ";");

                  try {
                     for(int j = 0; j < changed.size(); ++j) {
                        // Cascade binds the new values first and the old ones after them: with two
                        // changed columns, parameters 1 and 2 get the new values and 3 and 4 the
                        // old ones.
                        if(cascade) {
                           statement.setObject(1 + j, values[changed.get(j)]);
                           statement.setObject(1 + j + changed.size(), oldValues[changed.get(j)]);
                        } else {
                           statement.setObject(1 + j, oldValues[changed.get(j)]);
                        }
                     }

                     if(cascade) {
                        statement.executeUpdate();
                     } else {
                        ResultSet resultSet = null;

                        try {
                           resultSet = statement.executeQuery();
                           if(resultSet.next()) {
                              return false;
                           }
                        } finally {
                           if(resultSet != null) {
                              resultSet.close();
                           }

                        }
                     }
                  } finally {
                     statement.close();
                  }
               }
            }
         } finally {
            sessionOptions.skipReferentialCheck = skipCheck;
         }
      }

      return true;
   }

   private static boolean checkForeignKeys(StatementContext context, TableDefinition definition, int[] columns, Object[] values) throws SQLException {
      // Checks that each parent group referenced by the written columns has a matching parent row.
      // Only columns present in columns take part, and a group with none of them, or whose present
      // values are all null, is skipped. A group whose query finds no row makes the method return
      // false.
      if(definition.importedKeys != null) {
         Connection connection = (Connection)context.getConnection();

         for(int i = 0; i < definition.importedKeys.length; ++i) {
            com.valsalia.global.ObjectArrayList group = (com.valsalia.global.ObjectArrayList)definition.importedKeys[i];
            com.valsalia.global.IntList positions = new com.valsalia.global.IntList();
            String sql = null;
            int nonNullCount = 0;

            for(int j = 0; j < group.size(); ++j) {
               Object[] entry = (Object[])group.getElement(j);
               int position = com.valsalia.global.ArrayUtil.indexOf(columns, ((Number)entry[0]).intValue());
               if(position >= 0) {
                  positions.add(position);
                  String prefix;
                  if(sql == null) {
                     prefix = "select 1 from " + com.valsalia.sql.common.QualifiedName.quoteTable(context, (String)entry[1]) + " where ";
                  } else {
                     prefix = sql + " and ";
                  }

                  sql = prefix + "[" + entry[2] + "]=?";
                  // Null values are still bound into the query when another column of the group is
                  // non-null; only the all-null case skips the check.
                  if(values[position] != null) {
                     ++nonNullCount;
                  }
               }
            }

            if(sql != null && nonNullCount > 0) {
               PreparedStatement statement = connection.prepareStatement(sql + ";");
               ResultSet resultSet = null;

               try {
                  for(int j = 0; j < positions.size(); ++j) {
                     statement.setObject(j + 1, values[positions.get(j)]);
                  }

                  resultSet = statement.executeQuery();
                  if(resultSet.next()) {
                     // A match moves on to the next group; the finally block still closes both the
                     // result set and the statement before continuing.
                     continue;
                  }

                  return false;
               } finally {
                  if(resultSet != null) {
                     resultSet.close();
                  }
                  statement.close();
               }
            }
         }
      }

      return true;
   }
}
