/*
 * Turns a table definition, stored as a chain of pages, into column and index metadata, and then
 * stores, removes, updates, counts and steps through rows on the table's data pages. openTable
 * calls readTableDefinition, which appends continuation pages to pageData and parses columns,
 * indexes and two usage maps; every other member relies on that having run first. Inserts go
 * through prepareRow (auto numbers, lookups, defaults, null checks), then encodeRow, then
 * writeRecord, which finds space with allocatePage and keeps the indexes and row count current.
 * The row count and auto number live both in fields and at fixed offsets of pageData, and each
 * change is written back to the file through writePageRange.
 */
package com.valsalia.sql.access;

import com.dorlafen.expr.Evaluable;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ByteWriter;
import com.dorlafen.global.HashTableBase;
import com.dorlafen.global.IntHashTable;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;
import com.valsalia.c.SqlUtil;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.sql.ColumnIndexMap;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.RowBuffer;

import java.sql.SQLException;

/**
 * Relies on AccessPage for pageData, pageNumber, pageSize, fileFlags, the isZero/isNonZero tests
 * and the text codecs. Every byte layout below has two forms: one for fileFlags zero and one for
 * any other value.
 */
class AccessTable extends AccessPage {
   /**
    * Assigned by readTableDefinition; every page read, write and allocation goes through it
    * afterwards.
    */
   protected AccessDatabaseFile database;
   /**
    * Set only by openTable, from the catalog entry's object type and flag bits.
    */
   boolean flagged;
   /**
    * Set only for fileFlags 1, 2, 3 and 5: the signed 16-bit value at bytes 2-3 plus 8.
    */
   int offset;
   /**
    * Continuation pages in chain order. readTableDefinition uses it to catch a chain that loops
    * back on itself, and writeOwnedPages reuses its page numbers before it allocates new ones.
    */
   IntList visitedPages;
   /**
    * Read from offset 8, where writeOwnedPages stores the definition length minus 8.
    * readFixedColumnsValue measures backwards from this value.
    */
   int usageMapPage;
   /**
    * Read from offset 12 (fileFlags zero) or 16 (otherwise). Each change is written back to the
    * same offset.
    */
   private int rowCount;
   /**
    * Lets countRows do its page walk only once. Being volatile allows the check outside the lock.
    */
   private volatile boolean rowCountKnown = false;
   /**
    * Last auto number handed out. It is stored at offset 16 (fileFlags zero) or 20, and the
    * auto-number column and lookup keys share it.
    */
   int autoNumber;
   Column autoNumberColumn;
   Column[] spareColumns = null;
   /**
    * Only 78 and 83 are accepted by readTableDefinition; any other value raises an error.
    */
   int tableType;
   /**
    * Width of a row's null mask in bits. It must be at least varColumnCount and columnCount, and
    * encodeRow writes it at the start of each row.
    */
   int columnBits;
   int varColumnCount;
   int columnCount;
   /**
    * After reading, sorted by column number (getIndex). findPageIndex turns a column number into a
    * position in this array.
    */
   Column[] columns = null;
   IndexSet indexSet;
   /**
    * Number of index entry slots. It may exceed indexCount because several slots can point at the
    * same index, but it may never be smaller.
    */
   int indexColumnCount;
   /**
    * For each slot, the number of the index it refers to. writeDefinition uses it to write the
    * slots back in their original order.
    */
   int[] indexSlotMap;
   int indexCount;
   /**
    * Marks every data page the table owns. Row walks use findNext and findPrevious on it, with
    * endPage meaning there is no further page.
    */
   UsageMap usageMap;
   /**
    * Marks pages that still have room. pageLookup records the free space last seen on each page,
    * so allocatePage can skip a page without loading it.
    */
   CachedUsageMap cachedUsageMap;
   /**
    * Sum of the widths of all fixed-width columns.
    */
   int fixedDataSize;
   /**
    * Pairs of {byte width, value} passed to AccessCodec.encodeRecords. buildHeaderTemplate
    * overwrites the five entries from index 9 onward in place.
    */
   private static int[][] jet3Header = new int[][] { { 1, 2 }, { 1, 1 }, { 1, 86 }, { 1, 67 }, { 4, 0 }, { 4, 43 }, { 4, 0 }, { 4, 0 }, { 1, 78 },
         { 2, 0 }, { 2, 0 }, { 2, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 } };
   /**
    * Written as a 4-byte value in the header and in each column descriptor when fileFlags is
    * non-zero.
    */
   protected static final int codePage = 1625;
   /**
    * The same pair layout as jet3Header, with two more leading entries, so buildHeaderTemplate
    * starts patching at index 11.
    */
   private static int[][] jet4Header = new int[][] { { 1, 2 }, { 1, 1 }, { 2, 4025 }, { 4, 0 }, { 4, 63 }, { 4, 1625 }, { 4, 0 }, { 4, 0 }, { 4, 1 }, { 12, 0 },
         { 1, 78 }, { 2, 0 }, { 2, 0 }, { 2, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 } };
   /**
    * Column lookup by name, rebuilt when the definition is read.
    */
   private volatile ColumnIndexMap nameMap;
   /**
    * Charset that nameIndex was last built for. findColumnByName compares it case-insensitively
    * and rebuilds when it differs.
    */
   private volatile String cachedNameKey;
   private volatile HashTableBase nameIndex;
   protected static final int FIRST_INDEX = 0;
   /**
    * Equals packRowId(endPage, 0): 8388607 shifted left by 8 is 2147483392. Row lookups return it
    * to mean "past the last row".
    */
   protected static final int END_OF_DATA = 2147483392;
   protected static final int noIndex = 0;
   /**
    * Largest value a 3-byte page field can hold while its top bit stays clear. UsageMap.findNext
    * returns it when no later page is set.
    */
   protected static final int endPage = 8388607;
   /**
    * setPageLinks writes its 4-byte value at linkOffset and its 2-byte free-space value at
    * freeSpaceOffset.
    */
   private static int linkOffset = 8;
   private static int freeSpaceOffset = 2;
   protected boolean dirty = false;
   protected Object[] rowValues = null;
   protected Object[] previousValues = null;
   protected Object[] pendingValues = null;
   protected Object[] lastValues = null;
   protected Object[] defaultValues = null;
   /**
    * Set while reading when any column has data type 1118, and checked only for fileFlags other
    * than zero.
    */
   protected boolean hasExtraTypeColumn = false;
   /**
    * prepareRow handles each column listed here through AccessCodec.saveLookupValue and replaces
    * the caller's value with a key.
    */
   protected Column[] lookupColumns;

   /**
    * Fixed header length before the per-index counts: 43 bytes for fileFlags zero, otherwise 63.
    * These match where readTableDefinition finishes reading the header.
    */
   protected static int getHeaderLength(AccessTable table) {
      return isZero(table.fileFlags) ? 43 : 63;
   }

   /**
    * Each index contributes two 4-byte counts, plus 4 more bytes when fileFlags is non-zero,
    * giving 8 or 12.
    */
   protected static int getIndexBlockSize(AccessTable table) {
      return table.indexCount * (isZero(table.fileFlags) ? 8 : 12);
   }

   /**
    * Finds column descriptor pageIndex after the header and index counts, then reads one byte at
    * offset 1 or 5 inside it. Example with fileFlags non-zero, 2 indexes and pageIndex 3: 63 + 24
    * + 3 * 25 = 162, so the byte at 167 is read.
    */
   protected static int readColumnSize(AccessTable table, int pageIndex) {
      int offset = getHeaderLength(table) + getIndexBlockSize(table) + pageIndex * (isZero(table.fileFlags) ? 18 : 25);
      int sizeOffset = isZero(table.fileFlags) ? 1 : 5;
      return ByteCodec.readUnsignedByte(table.pageData[offset + sizeOffset]);
   }

   /**
    * Column descriptors are 18 bytes for fileFlags zero, otherwise 25, as read by
    * readTableDefinition.
    */
   protected static int getColumnDefinitionsSize(AccessTable table) {
      return table.columnCount * (isZero(table.fileFlags) ? 18 : 25);
   }

   /**
    * Walks columnCount length-prefixed names starting at pageIndex and returns how many bytes they
    * take up. Example with fileFlags non-zero and names of 3 and 5 bytes: 2 + 3 + 2 + 5 = 12.
    */
   protected static int sizeOfColumnNames(AccessTable table, int pageIndex) {
      int size = pageIndex;
      for (int i = 0; i < table.columnCount; i++) {
         int length;
         if (isZero(table.fileFlags)) {
            length = ByteCodec.readUnsignedByte(table.pageData[size]);
            size++;
         } else {
            length = ByteCodec.readLe(table.pageData, size, 2);
            size += 2;
         }
         size += length;
      }
      return size - pageIndex;
   }

   /**
    * One index definition is 39 bytes (fileFlags zero) or 52: an optional 4-byte lead, a 30-byte
    * column block, two 4-byte fields and the flag bytes.
    */
   protected static int getIndexEntriesSize(AccessTable table) {
      return table.indexCount * (isZero(table.fileFlags) ? 39 : 52);
   }

   /**
    * One index slot is 20 bytes (fileFlags zero) or 28, matching the slot loop in
    * readTableDefinition.
    */
   protected static int getIndexColumnsSize(AccessTable table) {
      return table.indexColumnCount * (isZero(table.fileFlags) ? 20 : 28);
   }

   /**
    * Same walk as sizeOfColumnNames, but over the indexColumnCount index names.
    */
   protected static int sizeOfIndexNames(AccessTable table, int pageIndex) {
      int size = pageIndex;
      for (int i = 0; i < table.indexColumnCount; i++) {
         int length;
         if (isZero(table.fileFlags)) {
            length = ByteCodec.readUnsignedByte(table.pageData[size]);
            size++;
         } else {
            length = ByteCodec.readLe(table.pageData, size, 2);
            size += 2;
         }
         size += length;
      }
      return size - pageIndex;
   }

   /**
    * Size of the list that ends the definition: each long-value column adds a 2-byte column number
    * and two 4-byte row pointers (10 bytes), and a 2-byte terminator closes the list. Example: 3
    * long-value columns give 32.
    */
   protected static int getFixedColumnsSize(AccessTable table) {
      int count = 0;
      for (int i = 0; i < table.columns.length; i++) {
         if (table.columns[i].isLongValue()) {
            count++;
         }
      }
      return count * 10 + 2;
   }

   /**
    * Reads the 2-byte column number of entry pageIndex in that trailing list, counting back from
    * usageMapPage.
    */
   protected static int readFixedColumnsValue(AccessTable table, int pageIndex) {
      int position = table.usageMapPage - getFixedColumnsSize(table) + pageIndex * 10;
      return ByteCodec.readLe(table.pageData, position, 2);
   }

   /**
    * Appends, once each, the prefixed name of every index that includes the column at position
    * pageIndex. Nothing happens when the table has no indexes.
    */
   protected static void addIndexNames(ObjectList names, AccessTable table, int pageIndex, String prefix) {
      if (table.indexSet != null) {
         for (int i = 0; i < table.indexSet.indexes.length; i++) {
            Index index = table.indexSet.indexes[i];
            String name = index.buildName(prefix);
            if (names.indexOf(name) < 0) {
               for (int c = 0; c < index.columnIndexes.length; c++) {
                  if (pageIndex == index.columnIndexes[c]) {
                     names.add(name);
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * These four getters return database fields unchanged.
    */
   protected int getCatalogPage() {
      return this.database.codePageId;
   }

   protected int getSystemPage() {
      return this.database.sortOrder;
   }

   protected int getColumnPage() {
      return this.database.localeId;
   }

   protected int getMapPage() {
      return this.database.headerExtra;
   }

   /**
    * Without accurate, or once the count is known, returns the stored count. Otherwise it takes
    * the table lock, checks again, and adds up the live rows of every page in the usage map from
    * page 0 until endPage. After that, only incrementRowCount and decrementRowCount change the
    * value.
    */
   protected int countRows(SharedFile ctx, boolean accurate) throws SQLException {
      if (accurate && !this.rowCountKnown) {
         synchronized (this) {
            if (!this.rowCountKnown) {
               int pageNumber = 0;
               int count = 0;
               while (true) {
                  pageNumber = this.usageMap.findNext(pageNumber, this.database, ctx);
                  if (pageNumber == endPage) {
                     this.rowCount = count;
                     this.rowCountKnown = true;
                     break;
                  }
                  count += loadPage(pageNumber, ctx).countLiveRows();
               }
            }
         }
      }
      return this.rowCount;
   }

   /**
    * Linear search for the position of the column with this column number. An unknown number means
    * the definition is corrupt, so it throws.
    */
   protected int findPageIndex(int pageNumber) throws SQLException {
      for (int i = 0; i < this.columns.length; i++) {
         if (this.columns[i].getIndex() == pageNumber) {
            return i;
         }
      }
      throw SqlException.create((new StringBuffer()).append("An invalid Access table definition page ").append(
            this.pageNumber).toString(), 139264);
   }

   protected AccessTable(AccessPage tableEntry, int lineNumber, byte[] lineColumnName) throws SQLException {
      super(tableEntry, lineNumber, lineColumnName);
   }

   /**
    * Parsing follows the on-page order exactly, and every step advances i by a fixed amount that
    * depends on fileFlags, so any change in size must be matched by the size helpers above and by
    * writeDefinition.
    */
   protected void readTableDefinition(AccessDatabaseFile database, SharedFile ctx) throws SQLException {
      this.database = database;
      // A table definition page must report page type 2. Continuation pages are checked the same
      // way further down.
      if (getPageType() != 2) {
         throw SqlException.create((new StringBuffer()).append("An invalid Access table definition page ").append(
               this.pageNumber).toString(), 139264);
      }

      switch (this.fileFlags) {
         case 0:
            // Format zero additionally needs bytes 2 and 3 to hold 86 and 67.
            if (this.pageData[2] == 86 && this.pageData[3] == 67) {
               break;
            }
            throw SqlException.create((new StringBuffer()).append(
                  "An invalid Access table definition page at ").append(this.pageNumber).toString(), 139264);
         case 1:
         case 2:
         case 3:
         case 5:
            this.offset = (short) ByteCodec.readLe(this.pageData, 2, 2) + 8;
            break;
         default:
            break;
      }

      // Bytes 4-7 hold the next continuation page, and 0 ends the chain.
      int nextPage = ByteCodec.readLe(this.pageData, 4, 4);
      this.visitedPages = new IntList(5);

      // follow the chain of continuation pages and append their payload
      while (nextPage != 0) {
         // A page seen twice means the chain loops, and following it would never end.
         if (this.visitedPages.contains(nextPage)) {
            throw SqlException.create((new StringBuffer()).append("An invalid Access table definition page ").append(
                  nextPage).toString(), 139264);
         }
         this.visitedPages.add(nextPage);
         // Reads the continuation page into a fresh buffer before checking its type byte.
         byte[] page = new byte[this.pageSize];
         database.writePageBytes(nextPage, page, ctx);
         if (page[0] != 2) {
            throw SqlException.create((new StringBuffer()).append("Failed to find table definition page ").append(
                  nextPage).toString(), 139264);
         }
         nextPage = ByteCodec.readLe(page, 4, 4);
         // Each continuation adds its payload after the 8-byte page header. With 4096-byte pages,
         // a definition of one page plus one continuation becomes 4096 + 4088 = 8184 bytes.
         this.pageData = PrimitiveArrays.resize(this.pageData, 0, this.pageData.length, this.pageData.length + this.pageSize - 8);
         PrimitiveArrays.copyBytes(page, 8, this.pageData, this.pageData.length - this.pageSize + 8, this.pageSize - 8);
      }

      // Header: offset 8 usageMapPage, then the row count at 12 or 16 and the auto number at 16 or
      // 20. The table type byte follows at 20 (fileFlags zero) or 40.
      int i = 8;
      this.usageMapPage = ByteCodec.readLe(this.pageData, i, 4);
      i += 4;
      if (isNonZero(this.fileFlags)) {
         i += 4;
      }
      this.rowCount = ByteCodec.readLe(this.pageData, i, 4);
      i += 4;
      this.autoNumber = ByteCodec.readLe(this.pageData, i, 4);
      i += 4;
      if (isNonZero(this.fileFlags)) {
         i += 16;
      }
      this.tableType = this.pageData[i];

      switch (this.tableType) {
         case 78:
         case 83:
            i++;
            this.columnBits = ByteCodec.readLe(this.pageData, i, 2);
            i += 2;
            this.varColumnCount = ByteCodec.readLe(this.pageData, i, 2);
            i += 2;
            this.columnCount = ByteCodec.readLe(this.pageData, i, 2);
            i += 2;
            this.indexColumnCount = ByteCodec.readLe(this.pageData, i, 4);
            i += 4;
            this.indexCount = ByteCodec.readLe(this.pageData, i, 4);
            i += 4;
            // Rejects counts that cannot fit together: null-mask bits below the column counts,
            // fewer slots than indexes, no columns, or a negative index count.
            if (this.columnBits < this.varColumnCount || this.columnBits < this.columnCount || this.indexColumnCount < this.indexCount ||
                  this.columnCount < 1 || this.indexCount < 0) {
               throw SqlException.create((new StringBuffer()).append("An invalid Access table definition page ").append(
                     this.pageNumber).toString(), 139264);
            }

            // Usage map pointers sit at 35 and 39 (fileFlags zero) or 55 and 59. These are the
            // same positions where writeDefinition stores the two row pointers.
            this.usageMap = new UsageMap(this.pageData, i, this.database, ctx);
            i += 4;
            this.cachedUsageMap = new CachedUsageMap(this.pageData, i, this.database, ctx);
            i += 4;

            // Per-index counts. A negative value means the definition is corrupt.
            Index[] indexes = new Index[this.indexCount];
            for (int n = 0; n < this.indexCount; n++) {
               indexes[n] = new Index(this);
               indexes[n].headerOffset = i;
               indexes[n].ownCount = ByteCodec.readLe(this.pageData, i, 4);
               i += 4;
               indexes[n].rowCount = ByteCodec.readLe(this.pageData, i, 4);
               if (indexes[n].ownCount < 0 || indexes[n].rowCount < 0) {
                  throw SqlException.create((new StringBuffer()).append(
                        "An invalid Access table definition page ").append(this.pageNumber).toString(), 139264);
               }
               i += 4;
               if (isNonZero(this.fileFlags)) {
                  i += 4;
               }
            }

            // Column descriptors. In formats other than zero, a column of data type 1118 also sets
            // hasExtraTypeColumn.
            this.columns = new Column[this.columnCount];
            for (int n = 0; n < this.columnCount; n++) {
               this.columns[n] = new Column();
               AccessColumn.readColumnDef(this.fileFlags, this.columns[n], this.pageData, i);
               if (isZero(this.fileFlags)) {
                  i += 18;
               } else {
                  i += 25;
                  if (!this.hasExtraTypeColumn && this.columns[n].getDataType() == 1118) {
                     this.hasExtraTypeColumn = true;
                  }
               }
            }

            // Names use a 1-byte length and raw bytes for fileFlags zero, otherwise a 2-byte
            // length decoded as text.
            for (int n = 0; n < this.columnCount; n++) {
               int length;
               if (isZero(this.fileFlags)) {
                  length = ByteCodec.readUnsignedByte(this.pageData[i]);
                  i++;
               } else {
                  length = ByteCodec.readLe(this.pageData, i, 2);
                  i += 2;
               }
               if (isZero(this.fileFlags)) {
                  this.columns[n].setName(PrimitiveArrays.copyRange(this.pageData, i, length));
               } else {
                  this.columns[n].setName(decodeText(this.pageData, i, length, false));
               }
               i += length;
            }

            // Sorting by column number makes array order match column numbers. keys is reused as
            // scratch space at the end of the method.
            int[] keys = new int[this.columnCount];
            for (int n = 0; n < this.columnCount; n++) {
               keys[n] = this.columns[n].getIndex();
            }
            PrimitiveArrays.sortByKeys(keys, this.columns, 0, this.columnCount);

            // The last auto-increment column of data type 4 wins if there are several.
            this.autoNumberColumn = null;
            for (int n = 0; n < this.columnCount; n++) {
               Column column = this.columns[n];
               if (column.isAutoIncrement() && column.getDataType() == 4) {
                  this.autoNumberColumn = column;
               }
            }

            // A stored offset of 0 is replaced by a running total over such columns. Columns with
            // a non-zero offset keep it, but their width still counts towards fixedDataSize.
            int fixedOffset = 0;
            this.fixedDataSize = 0;
            int fixedIndex = 0;
            for (int n = 0; n < this.columnCount; n++) {
               if (this.columns[n].fixedWidth) {
                  if (this.columns[n].fixedOffset == 0) {
                     this.columns[n].fixedOffset = fixedOffset;
                     fixedOffset += this.columns[n].getLength();
                  }
                  this.fixedDataSize += this.columns[n].getLength();
                  this.columns[n].fixedIndex = fixedIndex++;
               }
            }

            // Each index block has up to ten 3-byte entries (column number, flag byte) in a fixed
            // 30 bytes. A column number of 65535 ends the list early, but i still advances by 30.
            for (int n = 0; n < this.indexCount; n++) {
               if (isNonZero(this.fileFlags)) {
                  i += 4;
               }
               IntList columnList = new IntList();
               boolean[] descending = new boolean[10];
               for (int c = 0; c < 10; c++) {
                  int columnNumber = ByteCodec.readLe(this.pageData, i + c * 3, 2);
                  if (columnNumber == 65535) {
                     break;
                  }
                  columnList.add(findPageIndex(columnNumber));
                  // A clear bit 0 in the flag byte marks the column descending and makes the whole
                  // index ignore nulls.
                  if ((ByteCodec.readUnsignedByte(this.pageData[i + c * 3 + 2]) & 1) == 0) {
                     indexes[n].ignoreNulls = true;
                     descending[c] = true;
                  }
               }
               i += 30;
               indexes[n].columnIndexes = columnList.toArray();
               indexes[n].descending = new boolean[indexes[n].columnIndexes.length];
               indexes[n].columnSizes = new int[indexes[n].columnIndexes.length];
               indexes[n].totalKeySize = 0;
               for (int c = 0; c < indexes[n].columnIndexes.length; c++) {
                  indexes[n].descending[c] = descending[c];
                  // Each key part's size comes from its column's storage size, and totalKeySize is
                  // their sum.
                  indexes[n].columnSizes[c] = this.columns[indexes[n].columnIndexes[c]].getStorageSize();
                  indexes[n].totalKeySize += indexes[n].columnSizes[c];
               }
               // For an index on a single column, type 2 makes that column unique and type 4 makes
               // it the primary key.
               if (indexes[n].columnIndexes.length == 1) {
                  switch (indexes[n].getType()) {
                     case 2:
                        this.columns[indexes[n].columnIndexes[0]].setUnique(true);
                        break;
                     case 4:
                        this.columns[indexes[n].columnIndexes[0]].setPrimaryKey(true);
                        break;
                     default:
                        break;
                  }
               }
               // Then come the index's usage map pointer and root page number, followed by one
               // flag byte (fileFlags zero) or 4 skipped bytes, the flag byte and 5 skipped bytes.
               indexes[n].usageMap = new UsageMap(this.pageData, i, this.database, ctx);
               i += 4;
               indexes[n].rootPageNumber = ByteCodec.readLe(this.pageData, i, 4);
               i += 4;
               if (isZero(this.fileFlags)) {
                  indexes[n].indexFlags = this.pageData[i];
                  i++;
               } else {
                  i += 4;
                  indexes[n].indexFlags = this.pageData[i];
                  i++;
                  i += 5;
               }
            }

            // maps each index entry slot to the index whose name it carries
            IntHashTable nameSlots = new IntHashTable(this.indexColumnCount);
            // Each slot names an index number, which must be below indexCount. That number selects
            // the Index that receives the slot's ordinal, key length, link page and flags.
            this.indexSlotMap = new int[this.indexColumnCount];
            for (int n = 0; n < this.indexColumnCount; n++) {
               if (isNonZero(this.fileFlags)) {
                  i += 4;
               }
               i += 4;
               int indexNumber = ByteCodec.readLe(this.pageData, i, 4);
               if (indexNumber < 0 || indexNumber >= this.indexCount) {
                  throw SqlException.create((new StringBuffer()).append(
                        "An invalid Access table definition page ").append(this.pageNumber).toString(), 139264);
               }
               this.indexSlotMap[n] = indexNumber;
               i += 4;
               indexes[indexNumber].ordinalNumber = this.pageData[i];
               boolean shared = indexes[indexNumber].ordinalNumber != 0;
               i++;
               // A slot counts as first unless its ordinal is non-zero and nameSlots already
               // reports the index. Only first slots record their slot number for naming and
               // decide the index type.
               boolean first = !(shared && nameSlots.findKey(indexNumber) >= 0);
               if (first) {
                  nameSlots.put(n, indexNumber);
               }
               indexes[indexNumber].keyLength = ByteCodec.readLe(this.pageData, i, 4);
               i += 4;
               indexes[indexNumber].linkPage = ByteCodec.readLe(this.pageData, i, 4);
               i += 4;
               indexes[indexNumber].relationFlags = (short) ByteCodec.readLe(this.pageData, i, 2);
               i += 2;
               indexes[indexNumber].fieldFlags = this.pageData[i];
               if (first) {
                  // Bit 0 of the slot's field flags makes type 4. Otherwise bit 0 of the index
                  // flags makes type 2, and failing both the type is 1.
                  if ((this.pageData[i] & 1) != 0) {
                     indexes[indexNumber].setType(4);
                  } else if ((indexes[indexNumber].indexFlags & 1) != 0) {
                     indexes[indexNumber].setType(2);
                  } else {
                     indexes[indexNumber].setType(1);
                  }
               }
               i++;
               if (isNonZero(this.fileFlags)) {
                  i += 4;
               }
            }

            // Every slot has a name, but only slots recorded in nameSlots (a non-negative result)
            // name their index. The lengths of the other names are still skipped so i stays
            // aligned.
            for (int n = 0; n < this.indexColumnCount; n++) {
               int length;
               if (isZero(this.fileFlags)) {
                  length = ByteCodec.readUnsignedByte(this.pageData[i]);
                  i++;
               } else {
                  length = ByteCodec.readLe(this.pageData, i, 2);
                  i += 2;
               }
               int indexNumber = nameSlots.get(n);
               if (indexNumber >= 0) {
                  if (isZero(this.fileFlags)) {
                     indexes[indexNumber].setName(PrimitiveArrays.copyRange(this.pageData, i, length));
                  } else {
                     indexes[indexNumber].setName(decodeText(this.pageData, i, length, false));
                  }
               }
               i += length;
            }

            // indexSet stays null for a table with no indexes, and every index operation checks
            // for that.
            if (indexes.length != 0) {
               this.indexSet = new IndexSet(indexes, this, ctx);
            }

            // long value columns carry their own usage maps; the list ends with 0xFFFF
            while (true) {
               // Each entry holds a 2-byte column number, then that column's usage map and cached
               // map pointers (10 bytes, as getFixedColumnsSize counts).
               int columnNumber = ByteCodec.readLe(this.pageData, i, 2);
               i += 2;
               // At the terminator, columns are renumbered by their stored position and the name
               // map is rebuilt in that order. This is the only normal way out of the loop.
               if (columnNumber == 65535) {
                  Integer[] order = new Integer[this.columnCount];
                  for (int n = 0; n < this.columnCount; n++) {
                     keys[n] = this.columns[n].position;
                     order[n] = new Integer(n);
                  }
                  PrimitiveArrays.sortByKeys(keys, order, 0, this.columnCount);
                  this.nameMap = new ColumnIndexMap();
                  this.cachedNameKey = null;
                  this.nameIndex = null;
                  this.nameMap.initialize(this.columnCount);
                  for (int n = 0; n < this.columnCount; n++) {
                     this.columns[order[n].intValue()].index = n;
                     this.nameMap.put(this.columns[order[n].intValue()], null);
                  }
                  return;
               }
               // Only long-value columns may appear in this list.
               int c = findPageIndex(columnNumber);
               if (!this.columns[c].isLongValue()) {
                  throw SqlException.create((new StringBuffer()).append(
                        "An invalid Access table definition page ").append(this.pageNumber).toString(), 139264);
               }
               this.columns[c].memoUsageMap = new UsageMap(this.pageData, i, this.database, ctx);
               i += 4;
               this.columns[c].memoCachedMap = new CachedUsageMap(this.pageData, i, this.database, ctx);
               i += 4;
            }
         // Reached only for table types other than 78 and 83. Those two types leave by the return
         // above or by an exception.
         default:
            throw SqlException.create((new StringBuffer()).append("An unknown Access database page ").append(
                  this.pageNumber).toString(), 139264);
      }
   }

   /**
    * Builds a new definition in memory using the read layout, and creates empty rows to serve as
    * the table's and each long-value column's usage maps. It gives each index a new index page and
    * writes the result with writeOwnedPages. References to link pages are recorded in links as
    * absolute file positions.
    */
   protected void writeDefinition(int definitionPage, AccessDatabaseFile database, SharedFile ctx, ConnectionConfig session, RowIdBuffer links, boolean shared) throws SQLException {
      ByteWriter writer = new ByteWriter(database.pageSize);
      writer.writeByte(this.pageData[0]);
      // Byte 1 is always written as 1, while byte 0 keeps the current page's type.
      writer.writeByte((byte) 1);
      switch (database.fileFlags) {
         case 0:
            writer.writeByte((byte) 86);
            writer.writeByte((byte) 67);
            break;
         case 1:
         case 2:
         case 3:
         case 5:
            writer.writeShort(4025);
            break;
         default:
            break;
      }
      writer.writeByteValue(0);
      switch (database.fileFlags) {
         case 0:
            writer.writeByteValue(43);
            break;
         case 1:
         case 2:
         case 3:
         case 5:
            writer.writeByteValue(63);
            break;
         default:
            break;
      }
      if (isNonZero(database.fileFlags)) {
         writer.writeByteValue(codePage);
      }
      writer.writeByteValue(0);
      // The row count is written as 0. The auto number is kept unless shared is set.
      writer.writeByteValue(shared ? 0 : this.autoNumber);
      if (isNonZero(database.fileFlags)) {
         writer.writeByteValue(1);
         writer.writeByteValue(0);
         writer.writeByteValue(0);
         writer.writeByteValue(0);
      }
      writer.writeByte((byte) this.tableType);
      writer.writeShort(this.columnBits);
      writer.writeShort(this.varColumnCount);
      writer.writeShort(this.columnCount);
      writer.writeByteValue(this.indexColumnCount);
      writer.writeByteValue(this.indexCount);
      // Two zero placeholders are reserved here. The first and second empty rows' 4-byte pointers
      // then overwrite them at 35/39 or 55/59, where readTableDefinition expects the usage map
      // pointers.
      writer.writeByteValue(0);

      // Pointer format: byte 0 is the slot in the page and bytes 1-3 are the page number.
      byte[] emptyRow = new byte[isZero(database.fileFlags) ? 133 : 69];
      DataPage firstPage = findFreePage(emptyRow.length, null, null, database, ctx);
      long firstRowId = firstPage.insertRow(emptyRow, false, database, ctx);
      byte[] pointer = new byte[4];
      ByteCodec.writeLe(getRowIndex(firstRowId), pointer, 0, 1);
      ByteCodec.writeLe(getPageNumber(firstRowId), pointer, 1, 3);
      PrimitiveArrays.copyInto(pointer, writer.getBuffer(), isZero(database.fileFlags) ? 35 : 55);
      writer.writeByteValue(0);
      // Passing firstPage lets findFreePage put the second row on the same page when it has room.
      DataPage secondPage = findFreePage(emptyRow.length, firstPage, null, database, ctx);
      long secondRowId = secondPage.insertRow(emptyRow, false, database, ctx);
      ByteCodec.writeLe(getRowIndex(secondRowId), pointer, 0, 1);
      ByteCodec.writeLe(getPageNumber(secondRowId), pointer, 1, 3);
      PrimitiveArrays.copyInto(pointer, writer.getBuffer(), isZero(database.fileFlags) ? 39 : 59);

      // All index counts start at zero.
      for (int i = 0; i < this.indexCount; i++) {
         writer.writeByteValue(0);
         writer.writeByteValue(0);
         if (isNonZero(database.fileFlags)) {
            writer.writeByteValue(0);
         }
      }

      // Column descriptors in the same order and widths that readTableDefinition reads. Types
      // other than 2 and 3 always get the fixed bytes 4 and 8.
      for (int i = 0; i < this.columnCount; i++) {
         Column column = this.columns[i];
         writer.writeByte(column.flags);
         if (isNonZero(database.fileFlags)) {
            writer.writeByteValue(codePage);
         }
         writer.writeShort(column.getIndex());
         writer.writeShort(column.varIndex);
         writer.writeShort(column.position);
         if (isZero(database.fileFlags)) {
            writer.writeShort(0);
            writer.writeByte((byte) (column.getDataType() != 2 && column.getDataType() != 3 ? 4 : column.getByteWidth()));
            writer.writeByte((byte) (column.getDataType() != 2 && column.getDataType() != 3 ? 8 : column.getLongWidth()));
            writer.writeShort(43011);
         } else {
            writer.writeByte((byte) (column.getDataType() != 2 && column.getDataType() != 3 ? 4 : column.getByteWidth()));
            writer.writeByte((byte) (column.getDataType() != 2 && column.getDataType() != 3 ? 8 : column.getLongWidth()));
            writer.writeShort(0);
         }
         writer.writeByte(column.flags2);
         if (isNonZero(database.fileFlags)) {
            // Bit 0 marks a read-only column and bit 5 (0x20) a deleted one.
            byte flags = 0;
            if (column.readOnly) {
               flags |= 1;
            }
            if (column.deleted) {
               flags |= 0x20;
            }
            writer.writeByte(flags);
            writer.writeByteValue(0);
         }
         writer.writeShort(column.fixedOffset);
         writer.writeShort(column.getLength());
      }

      // Column names are written with the 1-byte or 2-byte length prefix that the reader expects.
      for (int i = 0; i < this.columnCount; i++) {
         String columnName = this.columns[i].getName();
         Object value = null;
         byte[] nameBytes;
         if (isZero(database.fileFlags)) {
            nameBytes = ValueParser.getBytes(columnName, session.encoding);
            writer.writeByte((byte) nameBytes.length);
         } else {
            nameBytes = encodeString(columnName);
            writer.writeShort((short) nameBytes.length);
         }
         writer.write(nameBytes);
      }

      DataPage rootPage = null;
      // For each index: the 30-byte column block padded to ten entries with -1, a fresh index
      // page, and an empty row pointing at that page. rootPage is found once and reused for every
      // index's row.
      for (int i = 0; i < this.indexCount; i++) {
         if (isNonZero(database.fileFlags)) {
            writer.writeByteValue(1923);
         }
         for (int j = 0; j < this.indexSet.indexes[i].columnIndexes.length; j++) {
            writer.writeShort(this.columns[this.indexSet.indexes[i].columnIndexes[j]].getIndex());
            writer.writeByte((byte) (this.indexSet.indexes[i].descending[j] ? 0 : 1));
         }
         for (int j = this.indexSet.indexes[i].columnIndexes.length; j < 10; j++) {
            writer.writeShort(-1);
            writer.writeByte((byte) 0);
         }
         byte[] indexPage = AccessIndexPage.newPageBytes(database, (byte) 4, 0, 0, 0, 0, (short) 0);
         int indexPageNumber = database.allocatePage(ctx);
         database.writePageData(indexPageNumber, indexPage, ctx);
         byte[] rowBytes = createEmptyPage(database, indexPageNumber);
         if (rootPage == null) {
            rootPage = findFreePage(rowBytes.length, rootPage, null, database, ctx);
         }
         long rowId = rootPage.insertRow(rowBytes, false, database, ctx);
         int rowIndex = getRowIndex(rowId);
         int pageNumber = getPageNumber(rowId);
         byte[] entry = new byte[4];
         entry[0] = (byte) rowIndex;
         ByteCodec.writeLe(pageNumber, entry, 1, 3);
         writer.write(entry);
         writer.writeByteValue(indexPageNumber);
         if (isNonZero(database.fileFlags)) {
            writer.writeByteValue(0);
         }
         writer.writeByte(this.indexSet.indexes[i].indexFlags);
         if (isNonZero(database.fileFlags)) {
            writer.writeByte((byte) 0);
            writer.writeByteValue(0);
         }
      }

      // positions of link page references, patched once the definition page number is known
      ObjectMap pendingLinks = new ObjectMap(32);
      // A slot with a link page records the writer position of that 4-byte field under the page
      // number, so it can be turned into a file position once the page is known.
      for (int i = 0; i < this.indexColumnCount; i++) {
         if (isNonZero(database.fileFlags)) {
            writer.writeByteValue(1923);
         }
         writer.writeByteValue(i);
         writer.writeByteValue(this.indexSlotMap[i]);
         Index index = this.indexSet.indexes[this.indexSlotMap[i]];
         writer.writeByte(index.ordinalNumber);
         writer.writeByteValue(index.keyLength);
         if (index.linkPage != 0) {
            RowIdBuffer.addPendingEntry(pendingLinks, index.linkPage, writer.position());
         }
         writer.writeByteValue(index.linkPage);
         writer.writeShort(index.relationFlags);
         writer.writeByte(index.fieldFlags);
         if (isNonZero(database.fileFlags)) {
            writer.writeByteValue(0);
         }
      }

      // Index names are cut to at most 128 bytes in either format.
      for (int i = 0; i < this.indexColumnCount; i++) {
         Index index = this.indexSet.indexes[this.indexSlotMap[i]];
         Object value = null;
         byte[] nameBytes;
         if (isZero(database.fileFlags)) {
            nameBytes = ValueParser.getBytes(index.buildName(session.encoding), session.encoding);
            if (nameBytes.length > 128) {
               nameBytes = PrimitiveArrays.copyRange(nameBytes, 0, 128);
            }
            writer.writeByte((byte) nameBytes.length);
         } else {
            nameBytes = encodeString(index.buildName(session.encoding));
            if (nameBytes.length > 128) {
               nameBytes = PrimitiveArrays.copyRange(nameBytes, 0, 128);
            }
            writer.writeShort((short) nameBytes.length);
         }
         writer.write(nameBytes);
      }

      // The long-value column list, then the 0xFFFF terminator.
      writeColumnPages(writer, secondPage, database, this.columns, ctx, session);
      writer.writeShort(-1);
      writer.append(0);
      writer.append(0);

      // The definition goes to fresh pages, because table and page number are null and -1. Each
      // recorded position becomes newPage * pageSize + position. Example: page 10, 4096-byte
      // pages, position 1200 gives 42160.
      int newPage = writeOwnedPages(null, -1, writer.toByteArray(), database, ctx, session.encoding);
      if (pendingLinks.size() != 0) {
         int[] keys = pendingLinks.keys();
         for (int i = 0; i < keys.length; i++) {
            LongList positions = (LongList) pendingLinks.get(keys[i]);
            for (int j = 0; j < positions.size(); j++) {
               links.addValue(newPage * database.pageSize + positions.get(j), keys[i], ctx);
            }
         }
      }
      // The replacement keeps the top byte of definitionPage and puts newPage in the low 24 bits.
      // Example: 0x05000123 with newPage 0x40 gives 0x05000040.
      links.flushPending(definitionPage, definitionPage & ~0xffffff | newPage, ctx);
   }

   protected String[] getIndexColumnNames(Index index, String defaultName) {
      String[] result = new String[index.columnIndexes.length];
      for (int i = 0; i < result.length; i++) {
         result[i] = this.columns[index.columnIndexes[i]].getNameFor(defaultName);
      }
      return result;
   }

   /**
    * Returns the next data page after pageNumber in the usage map, or null once endPage is
    * reached.
    */
   protected DataPage getNextDataPage(int pageNumber, SharedFile ctx) throws SQLException {
      int next = this.usageMap.findNext(pageNumber, this.database, ctx);
      if (next == endPage) {
         return null;
      }
      return loadPage(next, ctx);
   }

   protected synchronized DataPage loadPage(int pageNumber, SharedFile ctx) throws SQLException {
      return AccessDatabaseFile.loadDataPage(pageNumber, this, this.database, ctx);
   }

   /**
    * Patches page size, page size minus endOfTags, page size again, and flags twice into the five
    * entries from index 9 or 11. Example: 4096 and 100 give 4096, 3996, 4096. The static template
    * keeps these values after the call.
    */
   protected static byte[] buildHeaderTemplate(AccessDatabaseFile database, int pageSize, int endOfTags, int flags) {
      int[][] template = isZero(database.fileFlags) ? jet3Header : jet4Header;
      int page = 9;
      if (isNonZero(database.fileFlags)) {
         page = 11;
      }
      template[page++][1] = pageSize;
      template[page++][1] = pageSize - endOfTags;
      template[page++][1] = pageSize;
      template[page++][1] = flags;
      template[page++][1] = flags;
      return AccessCodec.encodeRecords(template);
   }

   /**
    * An empty row of 133 bytes (fileFlags zero) or 69 bytes, holding the page number in bytes 1-4
    * and 1 in byte 5.
    */
   protected static byte[] createEmptyPage(AccessPage sql, int pageNumber) {
      byte[] page = new byte[isZero(sql.fileFlags) ? 133 : 69];
      ByteCodec.writeLe(pageNumber, page, 1, 4);
      page[5] = 1;
      return page;
   }

   /**
    * For each long-value column, writes its 2-byte number and then pointers to two new empty rows,
    * which become its usage map and cached map. nextPage carries the last page used, so the
    * following rows can share it.
    */
   protected static void writeColumnPages(ByteWriter writer, DataPage nextPage, AccessDatabaseFile database, Column[] columns, SharedFile ctx, ConnectionConfig session) throws SQLException {
      for (int i = 0; i < columns.length; i++) {
         Column column = columns[i];
         if (column.isLongValue()) {
            byte[] entry = new byte[4];
            byte[] temp = new byte[isZero(database.fileFlags) ? 133 : 69];
            writer.writeShort((short) column.getIndex());
            DataPage usagePage = findFreePage(temp.length, nextPage, null, database, ctx);
            long rowId = usagePage.insertRow(temp, false, database, ctx);
            ByteCodec.writeLe(getRowIndex(rowId), entry, 0, 1);
            ByteCodec.writeLe(getPageNumber(rowId), entry, 1, 3);
            writer.write(entry);
            nextPage = findFreePage(temp.length, usagePage, null, database, ctx);
            long cachedRowId = nextPage.insertRow(temp, false, database, ctx);
            ByteCodec.writeLe(getRowIndex(cachedRowId), entry, 0, 1);
            ByteCodec.writeLe(getPageNumber(cachedRowId), entry, 1, 3);
            writer.write(entry);
         }
      }
   }

   /**
    * Allowed calls: a table whose own page number is passed (rewrite in place), or no table with
    * -1 (new page). Other combinations with a positive number, or a table with a negative number,
    * throw.
    */
   protected static int writeOwnedPages(AccessTable table, int pageNumber, byte[] pageData, AccessDatabaseFile database, SharedFile ctx, String charset) throws SQLException {
      if (pageNumber < 0 && table != null || pageNumber > 0 && table == null || pageNumber > 0 && pageNumber != table.pageNumber) {
         throw SqlException.create("call parameter error ", 217353);
      }
      int written = 0;
      int nextPage = 0;
      int payloadSize = database.pageSize - 8;
      boolean first = true;
      int pageDataSize = pageData.length - 8;
      int reused = 0;
      IntList pages = null;
      // Bytes beyond one page are cut from the tail in whole payload steps. Example with 4096-byte
      // pages and 10000 bytes: 8184-9999 go first, then 4096-8183. Each page's next pointer names
      // the page written before it, so the chain reads back in order.
      if (table != null) {
         pages = table.visitedPages;
      }
      // data beyond one page goes to continuation pages, filled from the tail backwards
      while (pageData.length > database.pageSize) {
         int pageFormat = 1;
         byte[] thisPage = new byte[database.pageSize];
         thisPage[0] = 2;
         thisPage[1] = 1;
         int lastIndex = pageData.length - 1;
         int tailOffset = 0;
         int size = database.pageSize + (lastIndex - database.pageSize) / payloadSize * payloadSize;
         int partSize = lastIndex - size + 1;
         PrimitiveArrays.copyBytes(pageData, size, thisPage, 8, partSize);
         ByteCodec.writeLe(nextPage, thisPage, 4, 4);
         if (first) {
            // Only the tail page, which is written first, records pageSize minus its part size at
            // bytes 2-3. Example: 4096 - 1816 = 2280.
            ByteCodec.writeLe(database.pageSize - partSize, thisPage, 2, 2);
            first = false;
         }
         // When a table is given, its old continuation pages are reused in list order before new
         // ones are allocated.
         if (pageNumber >= 0 && pages.size() > reused) {
            nextPage = pages.get(reused);
         } else {
            nextPage = database.allocatePage(ctx);
         }
         database.writePageData(nextPage, thisPage, ctx);
         pageData = PrimitiveArrays.copyRange(pageData, 0, size);
         reused++;
      }
      // The head page takes the remaining bytes and the pointer to the first continuation. It also
      // gets its free space (for fileFlags other than zero) and the full length minus 8 at bytes
      // 8-11, the value readTableDefinition reads into usageMapPage.
      byte[] thisPage = new byte[database.pageSize];
      PrimitiveArrays.copyInto(pageData, thisPage, 0);
      ByteCodec.writeLe(nextPage, thisPage, 4, 4);
      if (isNonZero(database.fileFlags)) {
         ByteCodec.writeLe(database.pageSize - pageData.length, thisPage, 2, 2);
      }
      ByteCodec.writeLe(pageDataSize, thisPage, 8, 4);
      if (pageNumber == -1) {
         pageNumber = database.allocatePage(ctx);
      }
      database.writePageData(pageNumber, thisPage, ctx);
      return pageNumber;
   }

   /**
    * The two extra bytes are added to the record size for every check. A page qualifies only with
    * that much free space and fewer than 255 records. Pages are tried in order: current, each
    * index's usage map page (each page once), the table's usage map page and its cached map page.
    * Failing those, a new page is formatted.
    */
   protected static DataPage findFreePage(int recordSize, DataPage current, AccessTable table, AccessDatabaseFile database, SharedFile ctx) throws SQLException {
      recordSize += 2;
      if (current != null && current.freeSpace >= recordSize && current.recordCount < 255) {
         return current;
      }
      IndexSet indexSet = null;
      if (table != null) {
         indexSet = table.indexSet;
      }
      Object value = null;
      IntList pageNumbers = new IntList(5);
      byte[] pageData = new byte[database.pageSize];
      for (int i = 0; indexSet != null && i < indexSet.indexes.length; i++) {
         int freePageNumber = indexSet.indexes[i].usageMap.dataPage;
         if (!pageNumbers.contains(freePageNumber)) {
            pageNumbers.add(freePageNumber);
            DataPage dataPage = AccessDatabaseFile.loadDataPage(freePageNumber, table, database, ctx);
            if (dataPage.freeSpace >= recordSize && dataPage.recordCount < 255) {
               return dataPage;
            }
         }
      }
      if (table != null) {
         DataPage dataPage = AccessDatabaseFile.loadDataPage(table.usageMap.dataPage, table, database, ctx);
         if (dataPage.freeSpace >= recordSize && dataPage.recordCount < 255) {
            return dataPage;
         }
         if (table.cachedUsageMap.dataPage != table.usageMap.dataPage) {
            DataPage cachedPage = AccessDatabaseFile.loadDataPage(table.cachedUsageMap.dataPage, table, database, ctx);
            if (cachedPage.freeSpace >= recordSize && cachedPage.recordCount < 255) {
               return cachedPage;
            }
         }
      }
      // A new data page has bytes 0 and 1 set to 1, with free space pageSize - 10 (fileFlags zero)
      // or pageSize - 14. For 4096-byte pages that gives 4086 or 4082.
      pageData[0] = 1;
      pageData[1] = 1;
      ByteCodec.writeLe(isZero(database.fileFlags) ? database.pageSize - 10 : database.pageSize - 14, pageData, 2, 2);
      int freePageNumber = database.allocatePage(ctx);
      database.writePageData(freePageNumber, pageData, ctx);
      return AccessDatabaseFile.loadDataPage(freePageNumber, database, database, ctx);
   }

   /**
    * Picks a page with room for length plus 2 bytes, using the column's long-value maps or the
    * table's maps. The page chosen is remembered in lastPage, so the next table insert checks it
    * first.
    */
   private static int allocatePage(int length, Column column, AccessTable table, SharedFile ctx) throws SQLException {
      length += 2;
      boolean forColumn = column != null;
      UsageMap usageMap;
      CachedUsageMap cacheMap;
      if (forColumn) {
         usageMap = column.memoUsageMap;
         cacheMap = column.memoCachedMap;
      } else {
         usageMap = table.usageMap;
         cacheMap = table.cachedUsageMap;
      }
      int page = cacheMap.lastPage;
      if (forColumn) {
         // Long values start the search at page 0 when they fit one page (2032 or 4076 bytes),
         // otherwise at endPage.
         page = length <= (isZero(table.fileFlags) ? 2032 : 4076) ? 0 : endPage;
      } else if (page > 0) {
         DataPage dataPage = table.loadPage(page, ctx);
         // The remembered page is kept while it has fewer than 255 records and at least 6 free
         // bytes. Otherwise it is cleared from the cached map, and its recorded free space becomes
         // 0.
         if (dataPage.recordCount != 255 && dataPage.freeSpace >= 6) {
            cacheMap.pageLookup.put(page, dataPage.freeSpace);
            if (dataPage.freeSpace >= length) {
               return page;
            }
         } else {
            UsageMap.setBit(page, false, cacheMap, table.database, ctx);
            cacheMap.pageLookup.put(page, 0);
         }
      }
      while (true) {
         page = cacheMap.findNext(page, table.database, ctx);
         // With no usable page left, a new empty page is allocated and set in both maps, and it
         // becomes the result.
         if (page == endPage) {
            page = table.database.allocatePage(ctx);
            table.database.writePageData(page, DataPage.buildEmptyPage(table, forColumn), ctx);
            UsageMap.setBit(page, true, usageMap, table.database, ctx);
            UsageMap.setBit(page, true, cacheMap, table.database, ctx);
            break;
         }
         // The recorded free space is trusted to skip a page only when refreshCommitState(true)
         // returns false. Otherwise every page is loaded and checked.
         if (!table.database.database.refreshCommitState(true)) {
            int availableLength = cacheMap.pageLookup.get(page);
            if (availableLength >= 0 && availableLength < length) {
               continue;
            }
         }
         DataPage dataPage = table.loadPage(page, ctx);
         // Full pages are removed from the cached map as they are found, so later searches skip
         // them.
         if (dataPage.recordCount == 255 || dataPage.freeSpace < 6) {
            UsageMap.setBit(page, false, cacheMap, table.database, ctx);
            cacheMap.pageLookup.put(page, 0);
            continue;
         }
         cacheMap.pageLookup.put(page, dataPage.freeSpace);
         if (dataPage.freeSpace >= length) {
            break;
         }
      }
      cacheMap.lastPage = page;
      return page;
   }

   protected ColumnIndexMap getColumnMap() throws SQLException {
      return this.nameMap;
   }

   /**
    * Exact lookup first. For fileFlags zero with a charset, it falls back to names re-encoded in
    * that charset, and rebuilds that table under the nameMap lock only when the charset changes
    * (ignoring case).
    */
   protected ColumnRef findColumnByName(String name, String charset) {
      ColumnRef entry = this.nameMap.get(name);
      if (entry == null && isZero(this.fileFlags) && charset != null) {
         if (!charset.equalsIgnoreCase(this.cachedNameKey)) {
            synchronized (this.nameMap) {
               if (!charset.equalsIgnoreCase(this.cachedNameKey)) {
                  HashTableBase table = new HashTableBase(this.columns.length, true);
                  for (int i = 0; i < this.columns.length; i++) {
                     table.put(this.columns[i].getNameFor(charset), this.columns[i]);
                  }
                  this.nameIndex = table;
                  this.cachedNameKey = charset;
               }
            }
         }
         entry = (ColumnRef) this.nameIndex.get(name);
      }
      return entry;
   }

   /**
    * A row id holds the page in the bits above 8 and the slot in the low 8 bits. Example: 76805
    * gives page 300 and slot 5. Values above endPage come back negated.
    */
   protected static int getPageNumber(long rowId) {
      int index = (int) (rowId >>> 8);
      if (index > endPage) {
         index = -index;
      }
      return index;
   }

   protected static int getRowIndex(long value) {
      return (int) (value & 0xFFL);
   }

   /**
    * Computed in int, so page numbers must stay at or below endPage to avoid overflow;
    * packRowId(endPage, 0) equals END_OF_DATA.
    */
   protected static long packRowId(int pageNumber, int slotIndex) {
      return pageNumber << 8 | slotIndex;
   }

   /**
    * Moves delta live rows from rowId. Ids at or before page 0 mean "before the first row" and ids
    * at endPage or beyond mean "after the last row". Starting before the first row, landing on the
    * first row already uses one step, hence delta - 1.
    */
   protected long seekNext(long rowId, long delta, SharedFile ctx) throws SQLException {
      int pageNumber = getPageNumber(rowId);
      int slotIndex = getRowIndex(rowId);
      if (pageNumber <= 0) {
         if (delta <= 0L) {
            return 0L;
         }
         return seekForward(0, -1, delta - 1L, ctx);
      }
      if (pageNumber >= endPage) {
         if (delta >= 0L) {
            return END_OF_DATA;
         }
         return seekBackward(endPage, Integer.MAX_VALUE, delta, ctx);
      }
      return delta >= 0L ? seekForward(pageNumber, slotIndex, delta, ctx) : seekBackward(pageNumber, slotIndex, delta, ctx);
   }

   /**
    * The page number is decremented before the search starts, and seekBackward increments it the
    * same way. Example: delta 2 from before the first row, with page A holding 5 live rows, gives
    * slot -1 then 0. Live rows 0, 1 and 2 take delta to 1, 0 and -1, so it returns (A, 2), the
    * third row.
    */
   private long seekForward(int pageNumber, int slotIndex, long delta, SharedFile ctx) throws SQLException {
      if (pageNumber > 0) {
         pageNumber--;
      }
      while (true) {
         pageNumber = this.usageMap.findNext(pageNumber, this.database, ctx);
         if (pageNumber == endPage) {
            return END_OF_DATA;
         }
         DataPage dataPage = loadPage(pageNumber, ctx);
         if (slotIndex < 0) {
            slotIndex = 0;
         } else {
            // Only on the starting page: a zero delta returns the current row, otherwise the walk
            // moves past it.
            if (delta == 0L) {
               return packRowId(pageNumber, slotIndex);
            }
            slotIndex++;
            delta -= 1L;
         }
         // A page scanned from its start is skipped whole when delta is at least its record count,
         // by subtracting its live rows instead of visiting each slot.
         if (slotIndex == 0 && delta >= dataPage.recordCount) {
            delta -= (long) dataPage.countLiveRows();
         } else {
            for (int index = slotIndex; index < dataPage.recordCount; index++) {
               if (dataPage.isRowActive(index)) {
                  delta -= 1L;
                  if (delta < 0L) {
                     return packRowId(pageNumber, index);
                  }
               }
            }
         }
         slotIndex = -1;
      }
   }

   /**
    * Mirror of seekForward with negative delta. findPrevious returning 0 means there is no earlier
    * page, and the result is 0, before the first row.
    */
   private long seekBackward(int pageNumber, int slotIndex, long delta, SharedFile ctx) throws SQLException {
      if (pageNumber < endPage) {
         pageNumber++;
      }
      while (true) {
         pageNumber = this.usageMap.findPrevious(pageNumber, this.database, ctx);
         if (pageNumber == 0) {
            return 0L;
         }
         DataPage dataPage = loadPage(pageNumber, ctx);
         // Integer.MAX_VALUE, or any slot past the end, starts the scan at the page's last record.
         if (slotIndex >= dataPage.recordCount) {
            slotIndex = dataPage.recordCount - 1;
         } else {
            if (delta == 0L) {
               return packRowId(pageNumber, slotIndex);
            }
            slotIndex--;
         }
         if (slotIndex == dataPage.recordCount - 1 && delta + dataPage.recordCount < 0L) {
            delta += (long) dataPage.countLiveRows();
         } else {
            for (int index = slotIndex; index >= 0; index--) {
               if (dataPage.isRowActive(index)) {
                  delta += 1L;
                  if (delta >= 0L) {
                     return packRowId(pageNumber, index);
                  }
               }
            }
         }
         slotIndex = Integer.MAX_VALUE;
      }
   }

   /**
    * Returns 0 or END_OF_DATA for ids outside the table. A slot within its page returns unchanged,
    * and a slot past the page's records moves on to later pages.
    */
   private long resolveRowId(long value, SharedFile ctx) throws SQLException {
      int pageNumber = getPageNumber(value);
      if (pageNumber <= 0) {
         return 0L;
      }
      if (pageNumber >= endPage) {
         return END_OF_DATA;
      }
      int slotIndex = getRowIndex(value);
      DataPage dataPage = loadPage(pageNumber, ctx);
      // Example: a page with 4 records and slot 6 becomes slot 2 on the next page, if that page
      // has more than 2 records. Running out of pages gives END_OF_DATA.
      if (dataPage.recordCount > slotIndex) {
         return value;
      }
      // a slot beyond the end of its page continues on the following pages
      for (; dataPage.recordCount <= slotIndex;) {
         slotIndex -= dataPage.recordCount;
         dataPage = getNextDataPage(pageNumber, ctx);
         if (dataPage == null) {
            break;
         }
         pageNumber = dataPage.pageNumber;
         if (slotIndex < dataPage.recordCount) {
            break;
         }
      }
      if (dataPage == null) {
         return END_OF_DATA;
      }
      return packRowId(pageNumber, slotIndex);
   }

   /**
    * Position of a row among live rows, from a walk of every page up to the row's page: 0 before
    * the first row, countRows + 1 after the last.
    */
   protected int getRowNumber(long rowId, SharedFile ctx) throws SQLException {
      long resolved = resolveRowId(rowId, ctx);
      if (resolved == 0L) {
         return 0;
      }
      if (resolved == END_OF_DATA) {
         return countRows(ctx, true) + 1;
      }
      int pageNumber = getPageNumber(resolved);
      int slotIndex = getRowIndex(resolved);
      int currentPage = 0;
      int counter = 0;
      while (true) {
         currentPage = this.usageMap.findNext(currentPage, this.database, ctx);
         if (currentPage == endPage) {
            return countRows(ctx, true) + 1;
         }
         DataPage dataPage = loadPage(currentPage, ctx);
         if (currentPage == pageNumber) {
            return counter + dataPage.countLiveRowsUpTo(slotIndex);
         }
         counter += dataPage.countLiveRows();
      }
   }

   /**
    * Fills up to max cursor states from source with rows starting at rowId, across pages, counting
    * only rows that loadRowLayout accepts. The cursor for a row it rejects is used again for the
    * next slot.
    */
   protected int findMatchingRows(long rowId, long[] rowIds, int max, RowBuffer source, SharedFile ctx) throws SQLException {
      long resolved = resolveRowId(rowId, ctx);
      if (resolved != 0L && resolved != END_OF_DATA) {
         int pageNumber = getPageNumber(resolved);
         int slotIndex = getRowIndex(resolved);
         DataPage dataPage = loadPage(pageNumber, ctx);
         int count = 0;
         while (true) {
            for (int index = slotIndex; index < dataPage.recordCount && count < max; index++) {
               if (dataPage.loadRowLayout((CursorState) source.get(count), index, this, ctx)) {
                  if (rowIds != null) {
                     rowIds[count] = packRowId(pageNumber, index);
                  }
                  count++;
               }
            }
            if (count >= max || (dataPage = getNextDataPage(pageNumber, ctx)) == null) {
               break;
            }
            pageNumber = dataPage.pageNumber;
            slotIndex = 0;
         }
         // When nothing matches, rowIds[0] gets END_OF_DATA. For a start outside the table,
         // rowIds[0] gets the resolved 0 or END_OF_DATA.
         if (count == 0 && rowIds != null) {
            rowIds[0] = END_OF_DATA;
         }
         return count;
      }
      if (rowIds != null) {
         rowIds[0] = resolved;
      }
      return 0;
   }

   /**
    * Deletes the row at rowId and returns its bytes, or null when there was no row or the id lies
    * outside the table. On success it also removes the row's index entries and lowers the row
    * count. A page with room left (up to 254 records and more than 5 free bytes) goes back into
    * the cached map.
    */
   protected synchronized byte[] readRecord(long rowId, SharedFile ctx, String charsetName) throws SQLException {
      int pageNumber = getPageNumber(rowId);
      if (pageNumber <= 0) {
         return null;
      }
      if (pageNumber >= endPage) {
         return null;
      }
      int slotIndex = getRowIndex(rowId);
      DataPage dataPage = loadPage(pageNumber, ctx);
      byte[] result = dataPage.removeRow(slotIndex, this, ctx);
      if (result != null) {
         if (this.indexSet != null) {
            try {
               this.indexSet.deleteRow(rowId, result, this, ctx, charsetName);
            } catch (SQLException ex) {
               throw ex;
            }
         }
         decrementRowCount(ctx);
         if (dataPage.recordCount <= 254 & dataPage.freeSpace > 5) {
            UsageMap.setBit(pageNumber, true, this.cachedUsageMap, this.database, ctx);
            this.cachedUsageMap.pageLookup.put(pageNumber, dataPage.freeSpace);
         }
      }
      return result;
   }

   /**
    * Never takes the count below zero. Only the 4 changed bytes of the definition page are
    * written.
    */
   private void decrementRowCount(SharedFile ctx) throws SQLException {
      if (this.rowCount > 0) {
         this.rowCount--;
         int position = isZero(this.fileFlags) ? 12 : 16;
         ByteCodec.writeLe(this.rowCount, this.pageData, position, 4);
         this.database.writePageRange(this, position, 4, ctx);
      }
   }

   /**
    * A negative stored count is left as it is.
    */
   private void incrementRowCount(SharedFile ctx) throws SQLException {
      if (this.rowCount >= 0) {
         this.rowCount++;
         int position = isZero(this.fileFlags) ? 12 : 16;
         ByteCodec.writeLe(this.rowCount, this.pageData, position, 4);
         this.database.writePageRange(this, position, 4, ctx);
      }
   }

   protected long insertRecord(byte[] row, AccessTableHandle context, SharedFile ctx, String charset) throws SQLException {
      return writeRecord(row, false, context, ctx, charset);
   }

   /**
    * Writes value at offset 8. For 4096-byte pages it also writes the free space 4096 - value - 8
    * at offset 2. Example: 100 gives 3988.
    */
   protected static void setPageLinks(byte[] page, int value) {
      ByteCodec.writeLe(value, page, linkOffset, 4);
      if (page.length == 4096) {
         ByteCodec.writeLe(4096 - value - 8, page, freeSpaceOffset, 2);
      }
   }

   /**
    * Stores one encoded row under the page lock (when context is given). The lock is released in
    * finally, even when an index insert fails. Overflow rows are copies moved by updateRecord;
    * they keep the original row id, so they skip the index insert and the count.
    */
   protected synchronized long writeRecord(byte[] row, boolean overflow, AccessTableHandle context, SharedFile ctx, String charset) throws SQLException {
      int freePageNumber = allocatePage(row.length, null, this, ctx);
      LockHandle lock = null;
      if (context != null) {
         lock = this.database.database.lockRow(context, freePageNumber, false);
      }
      try {
         DataPage dataPage = loadPage(freePageNumber, ctx);
         long rowId = dataPage.insertRow(row, overflow, this.database, ctx);
         // A row id of 0 from insertRow leaves indexes, count and maps unchanged.
         if (rowId != 0L) {
            if (!overflow) {
               if (this.indexSet != null) {
                  try {
                     this.indexSet.insertRow(rowId, row, this, ctx, charset);
                  } catch (SQLException ex) {
                     // If the index insert fails, the new row is removed, so page and indexes stay
                     // consistent.
                     dataPage.removeRow(getRowIndex(rowId), this, ctx);
                     throw ex;
                  }
               }
               incrementRowCount(ctx);
            }
            // A page that is now full leaves the cached map.
            if (dataPage.recordCount == 255 || dataPage.freeSpace < 6) {
               UsageMap.setBit(freePageNumber, false, this.cachedUsageMap, this.database, ctx);
            }
         }
         return rowId;
      } finally {
         LockHandle.release(lock);
      }
   }

   /**
    * Tries, in order: rewriting the slot in place, rewriting the row's overflow copy, and moving
    * the row to a new slot. A negative result from either rewrite returns false.
    */
   protected synchronized boolean updateRecord(long rowId, byte[] oldRow, byte[] newRow, AccessTableHandle context, SharedFile ctx, String charset) throws SQLException {
      int pageNumber = getPageNumber(rowId);
      int slotIndex = getRowIndex(rowId);
      DataPage dataPage = loadPage(pageNumber, ctx);
      int result = 0;
      // In-place rewrite is tried only when the growth (new length minus old length) is less than
      // the page's free space.
      if (newRow.length - dataPage.getRowLength(slotIndex) < dataPage.freeSpace) {
         result = dataPage.updateRowInPlace(slotIndex, newRow, false, false, oldRow == null, this.database, ctx);
      }
      if (result < 0) {
         return false;
      }
      if (result == 0) {
         int[] overflowPointer = dataPage.getOverflowPointers(slotIndex);
         if (overflowPointer != null) {
            result = AccessDatabaseFile.loadDataPage(overflowPointer[0], this, this.database, ctx).updateRowInPlace(overflowPointer[1], newRow, true, false, false, this.database, ctx);
         }
         if (result < 0) {
            return false;
         }
         if (result == 0) {
            // the row no longer fits: store it elsewhere and leave a pointer in place
            long movedRowId = writeRecord(newRow, true, context, ctx, charset);
            // The pointer uses the usual format, with the slot in byte 0 and the page in bytes
            // 1-3. The original row id stays valid for indexes and cursors.
            byte[] pointer = new byte[4];
            pointer[0] = (byte) getRowIndex(movedRowId);
            ByteCodec.writeLe(getPageNumber(movedRowId), pointer, 1, 3);
            result = dataPage.updateRowInPlace(slotIndex, pointer, false, true, false, this.database, ctx);
         }
      }
      // A null oldRow has no index entries yet, so the row is inserted into the indexes rather
      // than updated.
      if (result > 0 && this.indexSet != null) {
         if (oldRow == null) {
            this.indexSet.insertRow(rowId, newRow, this, ctx, charset);
         } else {
            this.indexSet.updateRow(rowId, oldRow, newRow, this, ctx, charset);
         }
      }
      return true;
   }

   /**
    * Completes the columns and values of a row before encoding. For inserts (current null) it adds
    * the auto number and defaults. For both inserts and updates it resolves lookup columns, checks
    * nullability on inserts, and returns the encoded row.
    */
   protected byte[] prepareRow(ColumnRef[] record, Object[] value, CursorState current, AccessTableHandle context, int mode, String charset) throws SQLException {
      if (this.autoNumberColumn != null) {
         // With a row lock table, the counter is re-read from the file so it follows the stored value
         // rather than the copy in pageData.
         if (this.database.database.rowLockTable != null) {
            int position = isNonZero(this.fileFlags) ? 20 : 16;
            context.getIoContext().readBytes(this.pageNumber * this.pageSize + position, this.pageData, position, 4);
            this.autoNumber = ByteCodec.readLe(this.pageData, position, 4);
         }
         int oldAutoNumber = this.autoNumber;
         int found = ColumnRef.indexOf(record, this.autoNumberColumn);
         // Inserts only. A missing auto-number column is appended and a null value is filled with
         // the next number. A supplied larger value moves the counter up. Example: counter 10 and
         // supplied 25 give counter 25, and the next generated value is 26.
         if (current == null) {
            if (found < 0) {
               record = (ColumnRef[]) PrimitiveArrays.appendElement(record, this.autoNumberColumn);
               value = PrimitiveArrays.resizeArray(value, 0, value.length, value.length + 1);
               value[value.length - 1] = new Integer(++this.autoNumber);
            } else if (value[found] == null) {
               value[found] = new Integer(++this.autoNumber);
            } else if (this.autoNumber < ((Number) value[found]).intValue()) {
               this.autoNumber = ((Number) value[found]).intValue();
            }
            // The counter is written back to the page only when it changed.
            if (oldAutoNumber != this.autoNumber) {
               int position = isNonZero(this.fileFlags) ? 20 : 16;
               ByteCodec.writeLe(this.autoNumber, this.pageData, position, 4);
               this.database.writePageRange(this, position, 4, context.getIoContext());
            }
         }
      }

      if (this.lookupColumns != null) {
         int oldAutoNumber = this.autoNumber;
         // true while value is still the caller's array
         boolean valuesShared = true;
         // One pass per lookup column that has a non-null value in this row.
         for (int i = 0; i < this.lookupColumns.length; i++) {
            int found = ColumnRef.indexOf(record, this.lookupColumns[i]);
            if (found >= 0 && value[found] != null) {
               Column column = this.lookupColumns[i];
               // Indexed lookups take their key from the target column of the current row. Without
               // one, a new key is appended as the target column's value.
               if (column.isIndexedValue) {
                  Column target = (Column) findColumnByName(column.extraInfo.viewName, charset);
                  int targetIndex = target.getIndex();
                  int key;
                  if (current != null && !current.nullFlags[targetIndex]) {
                     key = ValueParser.toInt(DataPage.decodeValue(target, current.nullFlags[targetIndex], current.data, current.offsets[targetIndex], current.sizes[targetIndex], this,
                           this, context.getIoContext()), charset);
                  } else {
                     record = (ColumnRef[]) PrimitiveArrays.appendElement(record, target);
                     value = PrimitiveArrays.resizeArray(value, 0, value.length, value.length + 1);
                     key = ++this.autoNumber;
                     value[value.length - 1] = new Integer(key);
                     valuesShared = false;
                  }
                  AccessCodec.saveLookupValue(column, key, value[found], context.database, true);
               } else if (column.extraInfo.typeName != null) {
                  int columnIndex = column.getIndex();
                  if (current != null && !current.nullFlags[columnIndex]) {
                     value[found] = DataPage.decodeValue(column, current.nullFlags[columnIndex], current.data, current.offsets[columnIndex], current.sizes[columnIndex], this, this, context.getIoContext());
                  } else {
                     value[found] = null;
                  }
               } else {
                  // Other lookups reuse the row's stored key or generate a new one, save the value
                  // under that key, and put the key in place of the value.
                  boolean generated = false;
                  int columnIndex = column.getIndex();
                  int key;
                  if (current != null && !current.nullFlags[columnIndex]) {
                     key = ValueParser.toInt(DataPage.decodeValue(column, current.nullFlags[columnIndex], current.data, current.offsets[columnIndex], current.sizes[columnIndex], this,
                           this, context.getIoContext()), charset);
                  } else {
                     generated = true;
                     key = ++this.autoNumber;
                  }
                  AccessCodec.saveLookupValue(column, key, value[found], context.database, generated);
                  if (valuesShared) {
                     value = PrimitiveArrays.growArray(value);
                     valuesShared = false;
                  }
                  value[found] = new Integer(key);
               }
            }
         }
         // Lookup keys come from the same counter as the auto number, so it is saved again if any
         // key was generated.
         if (oldAutoNumber != this.autoNumber) {
            int position = isNonZero(this.fileFlags) ? 20 : 16;
            ByteCodec.writeLe(this.autoNumber, this.pageData, position, 4);
            this.database.writePageRange(this, position, 4, context.getIoContext());
         }
      }

      if (current == null) {
         for (int i = 0; i < this.columnCount; i++) {
            Column column = this.columns[i];
            // -80298029 marks a column whose position in record has not been looked up yet
            int idx = -80298029;
            // A column with a default and no supplied value is appended. Data type 1117 instead
            // gets 16 bytes: page number, row count and the current time, big-endian. An Evaluable
            // default is evaluated with mode and charset.
            if (column.hasDefaultValue() && column.getDefaultValue() != null) {
               idx = ColumnRef.indexOf(record, i);
               if (idx < 0) {
                  idx = record.length;
                  record = (ColumnRef[]) PrimitiveArrays.appendElement(record, column);
                  value = PrimitiveArrays.resizeArray(value, 0, idx, idx + 1);
                  if (column.getDataType() == 1117) {
                     byte[] uuid = new byte[16];
                     ByteCodec.writeBe(this.pageNumber, uuid, 0, 4);
                     ByteCodec.writeBe(this.rowCount, uuid, 4, 4);
                     ByteCodec.writeBe(System.currentTimeMillis(), uuid, 8, 8);
                     value[idx] = uuid;
                  } else {
                     value[idx] = column.getDefaultValue();
                     if (value[idx] instanceof Evaluable) {
                        value[idx] = SqlUtil.evaluate(value[idx], mode, charset);
                     }
                  }
               }
            }
            // Nullability 0 rejects a missing or null value. A non-nullable column of type 12 or
            // -1 also rejects an empty string.
            if (column.getNullability() == 0 || !column.nullable) {
               Object currentValue = null;
               if (idx == -80298029) {
                  idx = ColumnRef.indexOf(record, i);
               }
               if (idx >= 0) {
                  currentValue = value[idx];
               }
               if (column.getNullability() == 0 && currentValue == null) {
                  throw SqlException.create((new StringBuffer()).append(column.getName())
                        .append(" column doesn't allow null value.").toString(), 143360);
               }
               if (!column.nullable && currentValue instanceof String && ((String) currentValue).length() == 0
                     && (column.getDataType() == 12 || column.getDataType() == -1)) {
                  throw SqlException.create((new StringBuffer()).append(column.getName())
                        .append(" column doesn't allow zero length.").toString(), 143360);
               }
            }
         }
      }
      return encodeRow(record, value, current, context.getIoContext(), charset);
   }

   /**
    * Row layout: column count, fixed area, variable data, then the variable offsets last-to-first,
    * the variable column count, and the null mask at the very end. The int named pageData is the
    * write position. Values come from value when the column is in entry, otherwise they are copied
    * from the current row's bytes.
    */
   protected byte[] encodeRow(ColumnRef[] entry, Object[] value, CursorState current, SharedFile ctx, String charset) throws SQLException {
      ByteWriter writer = new ByteWriter(400);
      int pageData = 0;
      if (isZero(this.fileFlags)) {
         writer.ensureCapacity(pageData + 1)[pageData] = (byte) this.columnBits;
         pageData++;
      } else {
         ByteCodec.writeLe(this.columnBits, writer.ensureCapacity(pageData + 2), pageData, 2);
         pageData += 2;
      }
      // One bit per column number, set when the column has a value. Example: 10 bits need 2 bytes.
      byte[] nullMask = new byte[(this.columnBits + 7) / 8];

      int fixedSize = 0;
      for (int i = 0; i < this.columnCount; i++) {
         Column column = this.columns[i];
         int idx = column.getIndex();
         if (column.fixedWidth) {
            int found = ColumnRef.indexOf(entry, i);
            if (found >= 0) {
               byte[] encoded = DataPage.encodeValue(column, value[found], this, charset);
               if (encoded != null) {
                  PrimitiveArrays.copyBytes(encoded, 0, writer.ensureCapacity(pageData + column.fixedOffset + encoded.length), pageData + column.fixedOffset, encoded.length);
                  nullMask[idx / 8] |= 1 << idx % 8;
               }
            } else if (current != null && !current.nullFlags[idx]) {
               PrimitiveArrays.copyBytes(current.data, current.offsets[idx], writer.ensureCapacity(pageData + column.fixedOffset + current.sizes[idx]), pageData + column.fixedOffset,
                     current.sizes[idx]);
               nullMask[idx / 8] |= 1 << idx % 8;
            }
            // fixedSize is the furthest end of any fixed column, not the sum of widths, so gaps
            // are kept.
            if (fixedSize < column.fixedOffset + column.getLength()) {
               fixedSize = column.fixedOffset + column.getLength();
            }
         }
      }

      int end = pageData + fixedSize;
      writer.ensureCapacity(end);

      if (this.varColumnCount > 0) {
         // Indexed by varIndex; each entry holds the column's array position and its position in
         // entry (or -1).
         int[][] varColumns = new int[this.varColumnCount][];
         for (int i = 0; i < this.columnCount; i++) {
            Column column = this.columns[i];
            if (!column.fixedWidth) {
               varColumns[column.varIndex] = new int[] { i, ColumnRef.indexOf(entry, i) };
            }
         }
         int[] pageInfo = new int[this.varColumnCount + 1];
         int[] infoSize = new int[this.varColumnCount];
         pageInfo[0] = end;
         for (int i = 0; i < this.varColumnCount; i++) {
            if (varColumns[i] != null) {
               Column column = this.columns[varColumns[i][0]];
               int idx = column.getIndex();
               pageInfo[column.varIndex] = end;
               int found = varColumns[i][1];
               if (found >= 0) {
                  byte[] encoded = DataPage.encodeValue(column, value[found], this, charset);
                  if (encoded != null) {
                     // Long values are replaced by the header that encodeLongValue builds. The
                     // offset is passed so short data can stay inline.
                     if (column.isLongValue()) {
                        encoded = encodeLongValue(end, encoded, column, ctx, charset);
                     }
                     PrimitiveArrays.copyBytes(encoded, 0, writer.ensureCapacity(end + encoded.length), end, encoded.length);
                     infoSize[column.varIndex] = encoded.length;
                     end += encoded.length;
                     nullMask[idx / 8] |= 1 << idx % 8;
                  }
               } else if (current != null && !current.nullFlags[idx]) {
                  PrimitiveArrays.copyBytes(current.data, current.offsets[idx], writer.ensureCapacity(end + current.sizes[idx]), end, current.sizes[idx]);
                  infoSize[column.varIndex] = current.sizes[idx];
                  end += current.sizes[idx];
                  nullMask[idx / 8] |= 1 << idx % 8;
               }
            }
         }
         // columns without a value start where the previous one ended
         for (int i = 1; i < pageInfo.length - 1; i++) {
            if (pageInfo[i] < pageInfo[i - 1]) {
               pageInfo[i] = pageInfo[i - 1] + infoSize[i - 1];
            }
         }
         pageInfo[pageInfo.length - 1] = end;
         // Format zero stores each offset in one byte, last to first.
         if (isZero(this.fileFlags)) {
            for (int i = pageInfo.length - 1; i >= 0; i--) {
               writer.ensureCapacity(end + 1)[end] = (byte) pageInfo[i];
               end++;
            }
            // rows longer than 256 bytes need a jump table for the one-byte offsets
            if (end + 1 + nullMask.length > 256) {
               // When the variable area crosses a 256-byte boundary, an extra 0xFF byte may be
               // needed first. Then a jump byte holding i is inserted for each further 256 bytes
               // that offset i is past the previous ones. Example: offsets 10, 300, 600 insert one
               // jump for entry 1 and one for entry 2.
               int highByte = pageInfo[pageInfo.length - 1] >> 8;
               if (highByte < (pageInfo[pageInfo.length - 1] + this.varColumnCount + highByte + 1 + nullMask.length) >> 8) {
                  writer.ensureCapacity(end + 1)[end] = -1;
                  end++;
               }
               int jumpPosition = end;
               writer.setSize(end);
               int jumps = 0;
               for (int i = 0; i < pageInfo.length; i++) {
                  int relative = pageInfo[i] - jumps * 256;
                  while (relative > 255) {
                     relative -= 256;
                     writer.insertByte(jumpPosition, (byte) i);
                     jumps++;
                  }
               }
               end = writer.position();
            }
            writer.ensureCapacity(end + 1)[end] = (byte) this.varColumnCount;
            end++;
         } else {
            // Other formats use 2-byte offsets and a 2-byte count, so no jump table is needed.
            for (int i = pageInfo.length - 1; i >= 0; i--) {
               ByteCodec.writeLe(pageInfo[i], writer.ensureCapacity(end + 2), end, 2);
               end += 2;
            }
            ByteCodec.writeLe(this.varColumnCount, writer.ensureCapacity(end + 2), end, 2);
            end += 2;
         }
      }
      writer.setSize(end);
      writer.write(nullMask);
      return writer.toByteArray();
   }

   /**
    * Returns the 12-byte header for a long value: the length in bytes 0-3, flag bits in byte 3,
    * and inline data or a pointer. Null input returns null.
    */
   private byte[] encodeLongValue(int offset, byte[] bytes, Column column, SharedFile ctx, String name) throws SQLException {
      if (bytes == null) {
         return null;
      }
      // short values are stored inline in the row
      if (bytes.length <= 32 && offset + bytes.length < this.pageSize / 8) {
         // Example with 4096-byte pages: up to 32 bytes, with the row offset plus length under
         // 512, are stored inline after the header. Bit 0x80 of byte 3 marks them as inline.
         byte[] temp = new byte[12 + bytes.length];
         ByteCodec.writeLe(bytes.length, temp, 0, 4);
         temp[3] |= 0x80;
         PrimitiveArrays.copyBytes(bytes, 0, temp, 12, bytes.length);
         return temp;
      }
      switch (column.getDataType()) {
         case -1:
            // For non-zero fileFlags, compressed text (FF FE marker) of type -1 is re-encoded as plain text before it is
            // stored.
            if (isNonZero(this.fileFlags) && hasUnicodeBom(bytes)) {
               bytes = encodeString(ValueParser.toText(decodeTextBytes(bytes, true), name));
            }
            break;
         default:
            break;
      }
      byte[] temp = new byte[12];
      // Bits 0x80 and 0x40 of byte 3 are flags, so the length must stay below 2^30.
      if (bytes.length >= 1073741824) {
         throw SqlException.create("OLE length can't beyond a maximum length of 1073741824.", 139264);
      }
      ByteCodec.writeLe(bytes.length, temp, 0, 4);
      int chunkSize = isZero(this.fileFlags) ? 2032 : 4076;
      if (bytes.length <= chunkSize + 4) {
         // fits into a single row of one page
         temp[3] |= 0x40;
         // Bit 0x40 marks a single row. Bytes 4-7 give its slot and page, and the page leaves the
         // column's cached map if it is now full.
         int usageMapPage = allocatePage(bytes.length, column, this, ctx);
         DataPage dataPage = loadPage(usageMapPage, ctx);
         long rowId = dataPage.insertRow(bytes, false, this.database, ctx);
         if (dataPage.recordCount == 255 || dataPage.freeSpace < 6) {
            UsageMap.setBit(usageMapPage, false, column.memoCachedMap, this.database, ctx);
         }
         temp[4] = (byte) getRowIndex(rowId);
         ByteCodec.writeLe(getPageNumber(rowId), temp, 5, 3);
      } else {
         // Parts of a chain also carry a 4-byte header, so formats other than zero lower the chunk
         // to 4072. Example: 10000 bytes use 3 pages of 4072, 4072 and 1856.
         if (isNonZero(this.fileFlags)) {
            chunkSize -= 4;
         }
         // spread over a chain of pages, each part pointing at the next page
         IntList pages = new IntList();
         // Every page is allocated before writing, so each part can store the next page's number
         // in bytes 1-3. Each page is removed from the cached map because one part uses it.
         for (int index = 0; index < bytes.length; index += chunkSize) {
            int usageMapPage = allocatePage(4 + chunkSize, column, this, ctx);
            UsageMap.setBit(usageMapPage, false, column.memoCachedMap, this.database, ctx);
            pages.add(usageMapPage);
         }
         int index = 0;
         int partSize = chunkSize;
         byte[] tempData = new byte[4 + partSize];
         for (int i = 0; i < pages.size(); i++) {
            int usageMapPage = pages.get(i);
            int nextPage;
            if (i == pages.size() - 1) {
               nextPage = 0;
               // A length that is a whole multiple of the chunk fills the last part completely,
               // and a remainder gets a shorter buffer.
               partSize = bytes.length % chunkSize;
               if (partSize == 0) {
                  partSize = chunkSize;
               } else {
                  tempData = new byte[4 + partSize];
               }
            } else {
               nextPage = pages.get(i + 1);
            }
            DataPage dataPage = loadPage(usageMapPage, ctx);
            ByteCodec.writeLe(nextPage, tempData, 1, 3);
            PrimitiveArrays.copyBytes(bytes, index, tempData, 4, partSize);
            dataPage.insertRow(tempData, false, this.database, ctx);
            index += partSize;
         }
         // With no flag bits in byte 3, bytes 4-7 point at slot 0 of the chain's first page.
         temp[4] = 0;
         ByteCodec.writeLe(pages.get(0), temp, 5, 3);
      }
      return temp;
   }

   /**
    * Reads the definition first, because openTableFrom and every later call depend on the parsed
    * columns and maps. flagged requires object type 1 and neither bit of 0x80000002 set in the
    * entry flags.
    */
   protected void openTable(AccessDatabaseFile newTable, CatalogEntry entry, SharedFile ctx, String pageNumber) throws SQLException {
      readTableDefinition(newTable, ctx);
      if (entry != null) {
         this.flagged = entry.objectType == 1 && (entry.flags & 0x80000002) == 0;
         newTable.openTableFrom(this, entry.pageCount, pageNumber);
      }
      this.dirty = false;
   }
}
