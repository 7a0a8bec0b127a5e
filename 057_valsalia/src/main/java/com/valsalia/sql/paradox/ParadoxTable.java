/*
 * Reads, inserts, removes, updates and seeks records in a Paradox table, memo or index file,
 * stored as a linked chain of fixed-size blocks that getBlock serves through a per-table cache.
 * Tables link through primary and secondary: with a secondary, changes go through that table's
 * tree, whose root block and level count sit in its header; without one, they go straight into the
 * chain, where full blocks split and emptied blocks join a free list kept in the header. Static
 * helpers turn values into and out of the sign-flipped big-endian bytes stored in records, and
 * rebuildIndex re-sorts a chain to rewrite an index. open must come first, as it opens storage,
 * reads the header and builds the cache.
 */
package com.valsalia.sql.paradox;

import com.valsalia.data.Bytes;
import com.valsalia.data.DateMath;
import com.valsalia.data.RecordList;
import com.valsalia.engine.Expressions;
import com.valsalia.engine.ExternalSorter;
import com.valsalia.engine.ParameterValues;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BigEndian;
import com.valsalia.global.Defaults;
import com.valsalia.global.IntList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.TimeConverter;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.PointerListCursor;
import com.valsalia.sql.QueryStatement;
import com.valsalia.sql.RecordListCursor;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.SearchCondition;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.ArchiveConfig;
import com.valsalia.storage.ArchiveSource;
import com.valsalia.storage.BlockSpillBuffer;
import com.valsalia.storage.StorageFactory;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * One opened file; the same class serves the primary data file and every file chained to it, and
 * the header's file type decides which branches of open, initFieldMaps, checkIndexDefinition and
 * initKeyNames apply.
 */
class ParadoxTable {

   /**
    * Source of the file; its file type and name are checked against the header in open and
    * checkIndexDefinition, and used in error texts and key names.
    */
   protected ArchiveSource file = null;
   /**
    * Buffered storage created by open; every block read and write goes through it, so it is null
    * before open and again after close.
    */
   protected AbstractStorage blockFile = null;

   /**
    * In-memory header. Inserts, removes, splits and block allocation change its counters in place,
    * and they reach the file only through releaseHeader or refreshHeader. In the chain code
    * fileSizeBlocks names the first block (walked forward through prevBlock), freeBlockHead the
    * last one (walked back through nextBlock), maxBlocks the head of the free-block list, and
    * encryptionTag and encryptionType the tree root block and level count.
    */
   protected ParadoxHeader header = new ParadoxHeader();

   /**
    * Blocks read by getBlock stay here and are shared and changed in place by callers. Whenever a
    * neighbour's link word is rewritten directly on storage with writeBlockAt, that block is
    * evicted so the next getBlock reads the new value.
    */
   private BlockCache blockCache;

   /**
    * Set by checkIndexDefinition of the chained file (primary.secondary = this) for non-keyed and
    * memo types; close, flush and unlinkRecord recurse through it.
    */
   protected ParadoxTable secondary = null; // the secondary index
   /**
    * Set by open; null marks this as the primary data file, which open then requires to be of a
    * keyed type.
    */
   protected ParadoxTable primary = null; // the primary index

   /**
    * Number of key fields: the header value for a primary data file, fieldCount minus one minus
    * the primary's key count for a secondary index, and fieldCount for other chained files.
    */
   int keyFieldCount;
   String keyName;
   /**
    * 1 or 2 for a secondary index, chosen by bit 0x20 of the file flags, and 3 for a primary-key
    * index; rebuildIndex picks the sorter mode from it.
    */
   int indexType;
   /**
    * Built only by initKeyNames from the synthetic key names, so findFieldIndex needs that call
    * first.
    */
   private transient NameIndexMap fieldNameMap = null;

   /**
    * fieldToIndex maps a primary column number to this file's column number and keyColumnMap maps
    * back; for a keyed primary both refer to one identity array, and other chained files reuse the
    * primary's array.
    */
   protected int[] fieldToIndex = null;
   protected int[] keyColumnMap = null;

   /**
    * Built lazily by lookupFieldIndex from decoded column names and cleared by open.
    */
   private NameIndexMap namesCache = null;
   protected int findFieldIndex(String name)
   {
      return fieldNameMap.indexOf(name);
   }

   /**
    * Position markers: ZEROS4 is returned for the place before the first record, BLANK_MARKER for
    * the place after the last. Both are shorter than dataSize + 4, so readBlockNumber reads their
    * block number from the first two bytes.
    */
   protected static final byte[] ZEROS4 = { 0, 0, 0, 0};
   protected static final byte[] BLANK_MARKER = { (byte)0xff, (byte)0xff, 0, 0};

   /**
    * Stores the source only; nothing is read until open.
    */
   protected ParadoxTable(ArchiveSource file)
   {
      this.file = file;
   }

   protected void finalize() throws SQLException
   {
      close();
   }

   /**
    * Drops references and closes storage; a failure from blockFile.close is swallowed, and the
    * finally blocks clear the fields even when a close throws, so a second call skips the storage.
    * The whole secondary chain is closed in turn.
    */
   protected void close()
   {
      file = null; primary = null;
      if (blockFile != null)
      {
         try
         {
            blockFile.close();
         }
         catch (SQLException e)
         {
         }
         finally
         {
            blockFile = null;
         }
      }
      try
      {
         if (secondary != null) secondary.close();
      }
      finally
      {
         secondary = null;
      }
   }

   /**
    * Returns the storage's lockMode answer for the pointer and, only when it is true, passes the
    * pointer to unlinkRecord on the secondary chain.
    */
   protected synchronized boolean deleteRecord(int pointer) throws SQLException
   {
      boolean lock = blockFile.lockMode(pointer);
      if (lock && secondary != null)
         secondary.unlinkRecord(pointer);
      return lock;
   }

   /**
    * Applies the pointer to this file's storage through setLength, then repeats down the secondary
    * chain so each chained file gets the same pointer.
    */
   protected synchronized void unlinkRecord(int pointer) throws SQLException
   {
      blockFile.setLength(pointer);
      if (secondary != null)
         secondary.unlinkRecord(pointer);
   }

   /**
    * Cache first; on a miss builds a DataBlock sized from the header, sets its number before
    * validate(this) and caches it, so repeated calls return the same object and one caller's
    * changes are seen by the next.
    */
   protected DataBlock getBlock(int blockNumber) throws SQLException
   {
      DataBlock dataBlock = blockCache.get(blockNumber);
      if (dataBlock == null)
      {
         dataBlock = new DataBlock(header.blockSize, header.recordSize);
         dataBlock.blockNumber = blockNumber;

         dataBlock.validate(this);

         // cache this block
         blockCache.put(dataBlock);
      }

      return dataBlock;
   }

   private void cacheBlock(DataBlock dataBlock)
   {
      blockCache.add(dataBlock);
   }

   private void evictBlock(int blockNumber)
   {
      blockCache.remove(blockNumber);
   }

   /**
    * Opens the storage with a 16384-byte buffer and reads the header, then resets the cache and
    * the names map. With no primary, both the header and the source must have a keyed file type;
    * with one, checkIndexDefinition validates and links this file. initFieldMaps runs last because
    * it needs the keyFieldCount and primary columns set by those steps.
    */
   protected synchronized void open(ParadoxTable primary, int fileMode, int sharedMode, ArchiveConfig conf)
      throws SQLException
   {
      blockFile = StorageFactory.openWithBuffer(file, fileMode, sharedMode, conf, 16384);

      // read the header of the table file
      header.readHeader(blockFile);

      blockCache = new BlockCache(); // re-init cache and inverted name list

      namesCache = null;

      this.primary = primary;

      if (primary == null)
      {
         if (!ParadoxHeader.isKeyedType(header.fileType) || !ParadoxHeader.isKeyedType((byte) file.getFileType()))
            throw SQLState.SQLException(new StringBuffer().append("An invalid Paradox file type in").append(file).toString(), 0x000c0104);
         keyFieldCount = header.keyFieldCount;
      }
      else
      {
         // check fields index definition between primary index and secondary index
         checkIndexDefinition(conf.charset);
      }

      // init fieldToIndex and keyColumnMap
      initFieldMaps(conf.charset);
   }

   /**
    * Fills fieldToIndex and keyColumnMap. For a secondary index with 4 fields over a primary with
    * 1 key field, keyFieldCount is 2 and columnCount 3: index columns 0 and 1 find their primary
    * column from the stored field number (offset 3 gives column 2, so fieldToIndex[2] = 0 and
    * keyColumnMap[0] = 2), and column 2 is found by name.
    */
   private void initFieldMaps(String fileEncoding) throws SQLException
   {
      if (ParadoxHeader.isKeyedType(header.fileType)) // primary index
      {
         fieldToIndex = new int[header.fieldCount];
         keyColumnMap = fieldToIndex;
         for (int i = 0; i < header.fieldCount; i++)
            fieldToIndex[i] = i;
      }
      else if (ParadoxHeader.hasIndexData(header.fileType)) // secondary index
      {
         // map file table column number to index number
         int columnCount = header.fieldCount - 1; // there is a field offset at the end in indexed file
         // Sized to the primary's columns; primary columns that are not in the index keep 0.
         fieldToIndex = new int[primary.header.columns.length];
         keyColumnMap = new int[columnCount];
         for (int i = 0; i < columnCount; i++)
         {
            int col;
            // key columns are found by field number, the other columns by field name
            if (i < keyFieldCount)
               col = header.columns[i].offset - 1; // 0-based
            else
               col = ParadoxHeader.findColumnByName(primary.header, header.columns[i].bytes, fileEncoding).type;
            fieldToIndex[col] = i;
            keyColumnMap[i] = col;
         }
      }
      else
      {
         // Other chained types share the primary's array for both maps; with no primary the fields
         // stay as they were.
         if (primary != null)
         {
            fieldToIndex = primary.fieldToIndex;
            keyColumnMap = primary.fieldToIndex;
         }
      }
      // Hands this file's map to the chained file so both use the same column numbering.
      if (secondary != null)
      {
         secondary.fieldToIndex = fieldToIndex;
         secondary.keyColumnMap = fieldToIndex;
      }
   }
   
   /**
    * Validates this file against primary and fixes up its columns. The header type and the source
    * type must fall in the same family (non-keyed, index-data or memo), else an error is thrown.
    * Non-keyed and memo files become the primary's secondary. Index-data files get a key count and
    * each column's SQL type and storage length is compared with its primary column; the others
    * must have as many fields as the primary has keys and are compared position by position.
    * Matching columns take the primary's name bytes.
    */
   protected void checkIndexDefinition(String fileEncoding) throws SQLException
   {
      // Check if the index type and the file type are valid. (non-keyed <-> non-keyed,..)
      if (ParadoxHeader.isNonKeyedType(header.fileType) && ParadoxHeader.isNonKeyedType((byte) file.getFileType())
         || ParadoxHeader.hasIndexData(header.fileType) && ParadoxHeader.hasIndexData((byte) file.getFileType())
         || ParadoxHeader.isMemoType(header.fileType) && ParadoxHeader.isMemoType((byte) file.getFileType()))
      {
         if (ParadoxHeader.isNonKeyedType(header.fileType) || ParadoxHeader.isMemoType(header.fileType))
            primary.secondary = this; // makes linklist

         if (ParadoxHeader.hasIndexData(header.fileType)) // check secondary index
         {
            // Example: 5 fields over a primary with 1 key field gives 5 - 1 - 1 = 3; zero or less
            // means the counts don't fit and an error is thrown.
            keyFieldCount = (header.fieldCount - 1) - primary.header.keyFieldCount; // without field offset column
            if (keyFieldCount <= 0)
               throw SQLState.SQLException(new StringBuffer().append(
                       "The primary key number of ").append(file).append(" doesn't equal to the primary key number fields in ").append(primary.file).append(".").toString(), 0x000c0104);
            indexType = (header.fileFlags & 0x20) == 0 ? 1 : 2;
            for (int i = 0; i < header.columns.length - 1; i++)
            {
               ColumnDescriptor col;
               if (i < keyFieldCount) // primary key field
               {
                  // A stored field number above the primary's column count is retried with only
                  // its low byte, e.g. 0x0103 against 5 columns becomes 3; if still too large an
                  // error is thrown. The masked number is written back, so initFieldMaps and
                  // initKeyNames read it.
                  if (header.columns[i].offset > primary.header.columns.length)
                  {
                     if ((header.columns[i].offset & 0xff) > primary.header.columns.length)
                        throw SQLState.SQLException(new StringBuffer().append(
                                "Failed to find a column have a field number ").append(header.columns[i].offset).append(" in ").append(primary.file).toString(), 0x000c0104);
                     header.columns[i].offset &= 0xff;
                  }

                  col = primary.header.columns[header.columns[i].offset - 1];
               }
               else // non-key field
               {
                  // Non-key columns are matched by position after the key columns while that
                  // position exists in the primary, otherwise by name.
                  if (i - keyFieldCount < primary.header.columns.length)
                     col = primary.header.columns[i - keyFieldCount];
                  else
                     col = ParadoxHeader.findColumnByName(primary.header, header.columns[i].bytes, fileEncoding);
               }
               if (header.columns[i].getSqlType() != col.getSqlType())
                  throw SQLState.SQLException(new StringBuffer().append(
                          "The type of secondary index field in ").append(primary.file).append(" doesn't equal to its type  in ").append(file).append(".").toString(), 0x000c0104);
               if (header.columns[i].getStorageLength() != col.getStorageLength())
                  throw SQLState.SQLException(new StringBuffer().append(
                          "The length of secondary index field in ").append(primary.file).append(" doesn't equal to its type in ").append(file).append(".").toString(), 0x000c0104);
               // From here on this column decodes to the primary's name.
               header.columns[i].bytes = col.bytes;
            }
         }
         else // check primary index
         {
            keyFieldCount = header.fieldCount;
            if (keyFieldCount != primary.header.keyFieldCount)
               throw SQLState.SQLException(new StringBuffer().append(
                       "The primary key number of ").append(primary.file).append(" doesn't equal to the number fields in ").append(file).append(".").toString(), 0x000c0104);
            indexType = 3;

            // Only a non-keyed file passes indexType 3 on to the primary.
            if (ParadoxHeader.isNonKeyedType(header.fileType))
               primary.indexType = indexType;

            for (int i = 0; i < header.columns.length; i++)
            {
               ColumnDescriptor col = primary.header.columns[i];
               if (header.columns[i].getSqlType() != col.getSqlType())
                  throw SQLState.SQLException(new StringBuffer().append(
                          "The type of primay index field in ").append(primary.file).append("  doesn't equal to its type  in ").append(file).append(".").toString(), 0x000c0104);
               if (header.columns[i].getStorageLength() != col.getStorageLength())
                  throw SQLState.SQLException(new StringBuffer().append(
                          "The length of primay index field in ").append(primary.file).append(" doesn't equal to its type in ").append(file).append(".").toString(), 0x000c0104);
               header.columns[i].bytes = col.bytes;
            }
         }
      }
      else
         throw SQLState.SQLException(
               new StringBuffer().append("An invalid Paradox index type in").append(file).toString(), 0x000c0104);
   }

   /**
    * Builds a fresh recordSize buffer in this file's layout from a record in primary layout at
    * bytes[offset], stamped with pointer.
    */
   protected byte[] readRecord(int pointer, byte[] bytes, int offset)
   {
      byte[] record = new byte[header.recordSize];
      copyRecordFields(record, pointer, bytes, offset);
      return record;
   }

   /**
    * The length field of a column descriptor acts as its byte offset within a record, here and in
    * readField and writeField. Each column but the last is copied from the primary column it maps
    * to; with header.hasIndex, CHAR and VARCHAR bytes a..z are raised to A..Z ("abc" becomes
    * "ABC"), and query upper-cases search values under the same flag. The pointer goes into the
    * last column.
    */
   private void copyRecordFields(byte[] record, int pointer, byte[] bytes, int offset)
   {
      for (int i = 0; i < header.columns.length - 1; i++) // the last column holds the record pointer
      {
         ColumnDescriptor col = header.columns[i];
         System.arraycopy(bytes, offset + primary.header.columns[keyColumnMap[i]].length, record, col.length, col.getStorageLength());
      }

      if (header.hasIndex)
      {
         for (int i = 0; i < header.columns.length - 1; i++)
         {
            ColumnDescriptor col = header.columns[i];
            ColumnDescriptor primaryCol = primary.header.columns[keyColumnMap[i]];
            switch (col.getSqlType())
            {
            case Types.CHAR:
            case Types.VARCHAR:
               for (int n = 0; n < col.getStorageLength(); n++)
               {
                  // fold letters
                  if (record[col.length + n] >= 'a' && record[col.length + n] <= 'z')
                     record[col.length + n] -= 0x20;
               }
               break;
            default:
               break;
            }
         }
      }
      // set the record pointer
      DataBlock.writePointer(pointer, record, header.columns[header.columns.length - 1].length);
   }

   // builds an index record: the data followed by block number, record number and a zero word
   protected static final byte[] buildHeaderRecord(BlockRef subBlock, int dataSize)
   {
      // Layout: dataSize data bytes, then three 2-byte words at dataSize, dataSize + 2 and
      // dataSize + 4; for dataSize 10 that is 16 bytes with words at 10, 12 and 14.
      byte[] result = new byte[dataSize + 6];
      writeHeader(result, subBlock.blockNumber, subBlock.recordNumber, subBlock.data, 0, dataSize);
      return result;
   }

   /**
    * Copies dataSize bytes from out at offset into in at 0, then writes the three words into in;
    * in is the destination and out the source.
    */
   private static void writeHeader(byte[] in, int blockNumber, int blockOffset, byte[] out, int offset, int dataSize)
   {
      System.arraycopy(out, offset, in, 0, dataSize);
      DataBlock.writePointer(blockNumber, in, dataSize);
      DataBlock.writePointer(blockOffset, in, dataSize + 2);
      DataBlock.writePointer(0, in, dataSize + 4);
   }
   // for Index and memo

   protected void initKeyNames(NameIndexMap fileNames, int m_id, String fileEncoding) throws SQLException
   {
      // Same maps as initFieldMaps, plus fieldNameMap with synthetic key names: the upper-cased
      // file name (the primary's for a secondary index), a dot and the char whose code is the
      // column number, so file "cust" with 2 keys gets "CUST." + (char)0 and (char)1. The joined
      // names go into fileNames under m_id; a secondary index registers twice, for all its columns
      // and for the key columns only, so either list finds this file.
      if (ParadoxHeader.isKeyedType(header.fileType)) // primary index
      {
         fieldToIndex = new int[header.fieldCount];
         keyColumnMap = fieldToIndex;
         fieldNameMap = new NameIndexMap(keyFieldCount, true);
         String[] names = new String[keyFieldCount];
         String namePrefix = new StringBuffer().append(file.getFileName().toUpperCase()).append(".").toString();
         for (int i = 0; i < header.fieldCount; i++)
         {
            fieldToIndex[i] = i;
            if (i < keyFieldCount)
            {
               names[i] = new StringBuffer().append(namePrefix).append((char) i).toString();
               fieldNameMap.put(names[i], i);
            }
         }
         keyName = Expressions.joinNames(names);
         fileNames.put(keyName, m_id);
      }
      else if (ParadoxHeader.hasIndexData(header.fileType)) // secondary index
      {
         // map table result set column number to index number
         int indexColumnCount = header.fieldCount - 1;
         fieldToIndex = new int[primary.header.columns.length];
         keyColumnMap = new int[indexColumnCount];

         String[] names = new String[indexColumnCount];
         fieldNameMap = new NameIndexMap(keyFieldCount, true);

         String namePrefix = new StringBuffer().append(primary.file.getFileName().toUpperCase()).append(".").toString();
         for (int i = 0; i < indexColumnCount; i++)
         {
            int col;
            if (i < keyFieldCount)
               col = header.columns[i].offset - 1; // 0-based
            else
               col = ParadoxHeader.findColumnByName(primary.header, header.columns[i].bytes, fileEncoding).type;
            fieldToIndex[col] = i;
            keyColumnMap[i] = col;
            names[i] = new StringBuffer().append(namePrefix).append((char) col).toString();
            if (i < keyFieldCount)
               fieldNameMap.put(names[i], i);
         }

         keyName = Expressions.joinNames(names);
         fileNames.put(keyName, m_id);
         keyName = Expressions.joinNames(ArrayUtil.prefix(names, keyFieldCount));
         fileNames.put(keyName, m_id);
      }
      if (secondary != null)
      {
         secondary.fieldToIndex = fieldToIndex;
         secondary.keyColumnMap = fieldToIndex;
      }
   }

   /**
    * Decodes the primary's names of this file's key columns; needs primary and keyColumnMap set.
    */
   protected String[] getFieldNames(String encoding)
   {
      String[] result = new String[keyFieldCount];
      for (int i = 0; i < keyFieldCount; i++)
      {
         result[i] = StringCodec.decode(primary.header.columns[keyColumnMap[i]].bytes, encoding);
      }
      return result;
   }

   /**
    * Empties the file: truncates storage, writes a fresh header with one empty block, and drops
    * cached blocks, which no longer match the file; each chained file is emptied in turn.
    */
   protected synchronized void flush() throws SQLException
   {
      // truncate the file at position 0
      blockFile.truncateAt(0);

      initHeader(blockFile, header);

      blockCache.clear();

      if (secondary != null)
         secondary.flush();
   }

   /**
    * Maps a decoded column name to the descriptor's type field, which initFieldMaps also uses as a
    * column number; the map is built on first use and kept until open clears it. getField treats a
    * negative result as not found.
    */
   protected synchronized int lookupFieldIndex(String fieldName, String fileEncoding) throws SQLException
   {
      if (namesCache == null)
      {
         // must build the map
         namesCache = new NameIndexMap(header.columns.length, true);
         synchronized (namesCache)
         {
            for (int i = 0; i < header.columns.length; i++)
            {
               namesCache.put(StringCodec.decode(header.columns[i].bytes, fileEncoding), header.columns[i].type);
            }
         }
      }

      return namesCache.indexOf(fieldName);
   }

   /**
    * Returns null when the name is unknown.
    */
   protected synchronized ColumnDescriptor getField(String fieldName, String fileEncoding) throws SQLException
   {
      ColumnDescriptor result = null;

      int n = lookupFieldIndex(fieldName, fileEncoding);
      if (n >= 0)
         result = header.columns[n];

      return result;
   }

   /**
    * Reloads the header fields from storage.
    */
   protected void updateHeader() throws SQLException
   {
      header.readHeaderFields(blockFile);
   }

   /**
    * Writes the in-memory header fields back; called after every change of counters or tree root.
    */
   protected void releaseHeader() throws SQLException
   {
      header.updateHeaderFields(blockFile);
   }

   /**
    * Writes the whole header.
    */
   protected void refreshHeader() throws SQLException
   {
      header.writeHeader(blockFile);
   }

   /**
    * Inserts r. An empty file (fileSizeBlocks 0) is initialised first. Without a secondary the
    * record is appended to the last block of the chain; with one, the secondary's tree insert
    * places it and its result is passed through. The changed counters are then written with
    * releaseHeader.
    */
   protected synchronized Object fetch(byte[] r, ParadoxTable[] memos) throws SQLException
   {
      if (header.fileSizeBlocks == 0)
      {
         initHeader(blockFile, header);
      }

      Object result;

      // if there is no secondary index (standard behaviour)
      if (secondary == null)
         result = fetchBlockRecord(header.freeBlockHead, r);
      else
         // call updateRecord() from the secondary table
         result = secondary.updateRecord(r, memos);

      releaseHeader();

      return result;
   }

   /**
    * Appends r to the given block. When the block already holds recordsPerBlock records, e.g. 20
    * of 20, splitBlock runs with offset 20 so the new record lands at the split point; otherwise
    * the record is added, the block written and its encoded form (data plus block number and slot)
    * returned.
    */
   private byte[] fetchBlockRecord(int blockNumber, byte[] r) throws SQLException
   {
      DataBlock dataBlock = getBlock(blockNumber);

      if (dataBlock.recordCount == header.recordsPerBlock)
      {
         // we need a brand new block to contain all the data properly
         return (byte[])splitBlock(dataBlock.recordCount, dataBlock, dataBlock.recordCount, r, null, false);
      }
      else
      {
         // there is a free slot in this block
         dataBlock.addRecord(r);
         dataBlock.writeHeader(blockFile, header);
         header.recordCount++;

         // return the newly inserted record
         return encodeRecord(dataBlock, dataBlock.recordCount - 1, header.dataSize);
      }
   }

   /**
    * The block's insertUnique decides placement and any split, calling back into this table.
    */
   protected synchronized Object[] fetchRecords(int blockNumber, byte[] r, int blockOffset, ParadoxTable[] memoTables)
      throws SQLException
   {
      return getBlock(blockNumber).insertUnique(this, r, blockOffset, memoTables);
   }

   /**
    * Inserts r at slot blockOffset, splitting first when the block is full. With update set the
    * result is an array: [0] the encoded record, [1] a cursor taken before insertRecord shifts the
    * slots and refilled after the block is written, and for keyed types [3] the same cursor; [2]
    * and [4] stay null because no second block was involved.
    */
   protected Object readInBlock(
      DataBlock dataBlock, int blockOffset, byte[] r, ParadoxTable[] memos, boolean update)
         throws SQLException
   {
      if (dataBlock.recordCount == header.recordsPerBlock)
      {
         // we need a brand new block to contain all the data properly
         return splitBlock(blockOffset, dataBlock, blockOffset, r, memos, update);
      }
      else
      {
         BlockRef lastHeader = update ? DataBlock.newCursorWithData(dataBlock) : null;
         dataBlock.insertRecord(blockOffset, r);
         byte[] encodedR = encodeRecord(dataBlock, blockOffset, header.dataSize);
         dataBlock.writeHeader(blockFile, header);
         if (update)
            DataBlock.fillCursor(lastHeader, dataBlock, ParadoxHeader.hasKeyData(header.fileType));
         header.recordCount++;
         if (update)
         {
            Object[] fullResult =
               new Object[ParadoxHeader.isKeyedType(header.fileType) ? 5 : 3]; // max 5 items for full cursor
            fullResult[0] = encodedR;
            fullResult[1] = lastHeader;
            if (fullResult.length > 3)
               fullResult[3] = fullResult[1]; // set also the 2nd header

            return fullResult;
         }
         else
            return encodedR;
      }
   }

   /**
    * Splits a full block by allocating an overflow block that follows the original in prevBlock
    * order: original, overflow, old successor. The successor's back link (its word at offset 2) is
    * rewritten on storage and it is evicted. moveTail moves the records from blockOffset on into
    * the overflow, then r goes to whichever block holds dataOffset.
    */
   protected Object splitBlock(
      int blockOffset, DataBlock originalBlock, int dataOffset, byte[] r, ParadoxTable[] memos, boolean update)
      throws SQLException
   {
      // first get a hold of the new block and split the old one
      int overflowBlockNumber = allocateBlockNumber();

      DataBlock overflowBlock = new DataBlock(header.blockSize, header.recordSize);
      overflowBlock.blockNumber = overflowBlockNumber;

      blockCache.put(overflowBlock);

      overflowBlock.nextBlock = originalBlock.blockNumber;
      overflowBlock.prevBlock = originalBlock.prevBlock;

      // handle linked list
      if (originalBlock.prevBlock != 0)
      {
         // tell the previous block which block is next
         header.writeBlockAt(
            originalBlock.prevBlock, 2, Bytes.fromWord(overflowBlockNumber), 0, 2, blockFile);
         evictBlock(originalBlock.prevBlock);
      }
      else
      {
         // No successor means the original was the last block, so the last-block pointer moves to
         // the overflow.
         if (header.freeBlockHead == originalBlock.blockNumber)
            header.freeBlockHead = overflowBlockNumber;
      }
      originalBlock.prevBlock = overflowBlock.blockNumber;

      byte[] encodedR;
      BlockRef firstRef = null;
      BlockRef secondRef = null;

      if (update)
         firstRef = DataBlock.newCursorWithData(originalBlock);

      originalBlock.moveTail(blockOffset, overflowBlock);

      // If moveTail leaves n records in the original, r stays there when dataOffset < n, or when
      // both are 0; otherwise it goes to the overflow at dataOffset - n. Example: n = 8 and
      // dataOffset 10 put r in the overflow at slot 2.
      if (dataOffset < originalBlock.recordCount || dataOffset == 0 && originalBlock.recordCount == 0)
      {
         // put the data in the old block

         originalBlock.insertRecord(dataOffset, r);
         encodedR = encodeRecord(originalBlock, dataOffset, header.dataSize);
      }
      else
      {
         // put the data in the new block
         int newOffset = dataOffset - originalBlock.recordCount;
         overflowBlock.insertRecord(newOffset, r);
         encodedR = encodeRecord(overflowBlock, newOffset, header.dataSize);
      }

      // write back the blocks
      originalBlock.writeHeader(blockFile, header);
      overflowBlock.writeHeader(blockFile, header);

      // With update, the original's cursor is refilled and a new one is made for the overflow.
      if (update)
      {
         DataBlock.fillCursor(firstRef, originalBlock, ParadoxHeader.hasKeyData(header.fileType));
         secondRef = DataBlock.toCursor(overflowBlock, ParadoxHeader.hasKeyData(header.fileType));
      }

      header.recordCount++;

      if (update)
      {
         Object[] fullResult =
            new Object[ParadoxHeader.isKeyedType(header.fileType) ? 5 : 3]; // max 5 items for full cursor
         fullResult[0] = encodedR;
         fullResult[1] = firstRef;
         fullResult[2] = secondRef;

         if (fullResult.length > 3)
         {
            // set the secondary header
            fullResult[3] = fullResult[1];
            fullResult[4] = fullResult[2];

            // Each linked memo or index table re-reads every record now in the overflow block,
            // starting after the 6-byte block header and stepping by recordSize, and rewrites its
            // key so it carries the overflow block's number.
            if (memos != null)
            {
               // update the linked tables for the records moved into the new block
               for (int n = 0; n < memos.length; n++)
               {
                  int recOffset = 6;
                  for (int i = 0; i < overflowBlock.recordCount; i++)
                  {
                     byte[] rec = memos[n].readRecord(overflowBlock.blockNumber, overflowBlock.buffer, recOffset);
                     memos[n].rewriteRecord(rec);
                     recOffset += overflowBlock.recordSize;
                  }
               }
            }
         }
         return fullResult;
      }
      else
         return encodedR;
   }

   /**
    * Returns a block number to use. A non-empty free list (head in maxBlocks) gives its head, and
    * the word at offset 0 of that block becomes the new head. Otherwise the number after
    * blockCount is returned and, in finally, dataBlockIndex is bumped and copied into blockCount:
    * blockCount 7 and dataBlockIndex 7 give block 8 and leave both at 8. maxRecordsField, the
    * count of blocks in use, goes up either way.
    */
   private int allocateBlockNumber() throws SQLException
   {
      // can get a free block of the free list
      if (header.maxBlocks != 0)
      {
         int nextBlock = header.maxBlocks;
         // update the free list head by reading the free block
         byte[] buf = new byte[2];
         header.readBlockAt(nextBlock, 0, buf, blockFile);
         header.maxBlocks = Bytes.readWord(buf, 0, 2);
         // update the header info
         header.maxRecordsField++;
         return nextBlock;
      }

      try
      {
         // need to resize the file
         return (header.blockCount + 1);
      }
      finally
      {
         header.blockCount = header.dataBlockIndex = header.dataBlockIndex + 1;
         header.maxRecordsField++;
      }
   }

   /**
    * Tree insert used by fetch on the primary. The root block (encryptionTag) gets insertRow with
    * the level count; a non-null result[2] means the root split into the blocks referenced by
    * result[1] and result[2]. The block at fileSizeBlocks is then renumbered to a newly allocated
    * number, references to it are redirected, and a fresh root at fileSizeBlocks receives two
    * index entries built from the halves, the second insert returning the cursors. The level count
    * grows by one. Non-keyed files get the record plus two cursors back.
    */
   private synchronized Object updateRecord(byte[] r, ParadoxTable[] memos) throws SQLException
   {
      // check the head record
      if (header.fileSizeBlocks == 0 || header.encryptionTag == 0 || header.encryptionType == 0)
         initHeader(blockFile, header);

      // get the root block
      DataBlock dataBlock = getBlock(header.encryptionTag);

      Object result[] = dataBlock.insertRow(this, header.encryptionType, r, header.dataSize, memos);
      dataBlock.writeHeader(blockFile, header);

      if (result[2] != null)
      {
         // split the root block

         // allocate a new block to be the left node
         int newRoot = allocateBlockNumber();

         DataBlock left = getBlock(header.fileSizeBlocks);
         cacheBlock(left);
         left.blockNumber = newRoot;
         blockCache.put(left);

         // link the block to the file's list of blocks
         left.nextBlock = header.fileSizeBlocks;
         left.writeHeader(blockFile, header);
         if (left.prevBlock != 0)
         {
            header.writeBlockAt(
               left.prevBlock, 2, Bytes.fromWord(newRoot), 0, 2, blockFile);
            evictBlock(left.prevBlock);
         }

         // Whichever half referred to the renumbered block now points at its new number.
         if (((BlockRef)result[1]).blockNumber == header.fileSizeBlocks)
            ((BlockRef)result[1]).blockNumber = newRoot;
         else if (((BlockRef)result[2]).blockNumber == header.fileSizeBlocks)
            ((BlockRef)result[2]).blockNumber = newRoot;

         // make the right node the new root
         DataBlock rootNode = new DataBlock(header.blockSize, header.recordSize);
         rootNode.blockNumber = header.fileSizeBlocks;
         blockCache.put(rootNode);
         rootNode.prevBlock = newRoot;

         // make the nodes have the old root as a child each
         readInBlock(rootNode, 0, buildHeaderRecord((BlockRef) result[1], header.dataSize), memos, false);

         Object[] twin = (Object[])readInBlock(
           rootNode, 1, buildHeaderRecord((BlockRef) result[2], header.dataSize), memos, true);

         result[1] = twin[1]; // secondary window header
         result[2] = twin[2];

         // the new root
         header.encryptionTag = header.fileSizeBlocks;
         header.encryptionType++; // another level
      }

      releaseHeader();

      return ParadoxHeader.isNonKeyedType(header.fileType) ?
               new Object[] { result[0], result[3], result[4] } : result[0];
   }

   // for index and memo

   protected synchronized void writeRecord(int blockNumber, Object result, SearchCondition params)
      throws SQLException
   {
      // The block's selectRows adds the rows that satisfy params to result, calling back into this
      // table.
      getBlock(blockNumber).selectRows(result, this, params);
   }

   /**
    * Answers a search through the secondary's tree, so a secondary must be linked. The primary
    * data file collects records directly; a chained file collects record pointers, adds the
    * primary's last-block number when positive, sorts them and resolves each through
    * primary.writeRecord into a RecordList.
    */
   protected ResultCursor query(QueryStatement statement, SearchCondition params, String connectionCharset)
      throws SQLException
   {
      byte[][][] values = null;
      Object result;
      if (primary == null) // if this is the primary index holder
         result = new RecordList(5);
      else
      {
         result = new IntList(5);

         // check if we need to perform a case-insensitive search
         if (header.hasIndex)
         {
            // With header.hasIndex the stored CHAR and VARCHAR key bytes are upper case (see
            // copyRecordFields), so when any search column is a character type the key values are
            // swapped for upper-cased copies: "smith" is searched as "SMITH". Other columns keep
            // their bytes, and the original values are put back after the traversal.
            int p = 0;
            // find the first character column among the search columns
            while (p < params.columns.length)
            {
               int col = fieldToIndex[params.columns[p]];
               switch (header.columns[col].getSqlType())
               {
               case Types.LONGVARCHAR:
               case Types.CHAR:
               case Types.VARCHAR:
               case Types.CLOB:
                  break;
               default:
                  p++;
                  continue;
               }
               break;
            }
            if (p < params.columns.length)
            {
               // need case-insensitive search
               values = params.keyValues;
               params.keyValues = new byte[values.length][params.columns.length][];
               for (int valIndex = 0; valIndex < values.length; valIndex++)
               {
                  for (int n = 0; n < values[valIndex].length; n++)
                  {
                     int col = fieldToIndex[params.columns[n]];
                     switch (header.columns[col].getSqlType())
                     {
                     case Types.CHAR:
                     case Types.VARCHAR:
                        // ucase it
                        params.keyValues[valIndex][n] = new byte[values[valIndex][n].length];
                        for (int k = 0; k < values[valIndex][n].length; k++)
                        {
                           if (values[valIndex][n][k] >= 'a' && values[valIndex][n][k] <= 'z')
                              params.keyValues[valIndex][n][k] = (byte) ((values[valIndex][n][k] - 'a') + 'A');
                           else
                              params.keyValues[valIndex][n][k] = values[valIndex][n][k];
                        }
                        break;
                     default:
                        params.keyValues[valIndex][n] = values[valIndex][n];
                        break;
                     }
                  }
               }
            }
         }
      }

      // collect the matching entries from the index
      secondary.fillCursor(result, params);

      if (primary != null)
      {
         if (values != null)
            params.keyValues = values;

         IntList pointers = (IntList) result;
         if (primary.header.freeBlockHead > 0)
            pointers.add(primary.header.freeBlockHead);
         pointers.sort();
         result = new RecordList(pointers.size());
         for (int i = 0; i < pointers.size(); i++)
         {
            primary.writeRecord(pointers.get(i), result, params);
         }
      }

      if (result instanceof RecordList)
         return new RecordListCursor(connectionCharset, (RecordList)result, header.hasMemo ? 81 : 80);
      else
         return new PointerListCursor(connectionCharset, (IntList)result, header.hasMemo ? 81 : 80);
   }

   /**
    * Walks the tree from the root at the stored level count; with no root or zero levels result is
    * left unchanged, so an empty index finds nothing.
    */
   private synchronized void fillCursor(Object result, SearchCondition params) throws SQLException
   {
      if (header.encryptionTag > 0 && header.encryptionType > 0)
      {
         getBlock(header.encryptionTag).traverse(result, this, header.encryptionType, params);
      }
   }

   /**
    * Decodes one field at offset + col.length. Numbers are stored with the sign bit flipped: a set
    * high bit means a non-negative value and is cleared, a clear high bit means a negative value
    * and is set, and all-zero bytes mean a blank field, read as null. Example SMALLINT: 0x8005
    * gives 5, 0x7FFB gives -5, 0x0000 gives null. CHAR and VARCHAR with option bit 1 come back
    * raw, zero padding included.
    */
   protected static final Object readField(byte[] buffer, int offset, ColumnDescriptor col, int options, String connectionEncoding)
      throws SQLException
   {
      offset += col.length;
      int len = col.getStorageLength();

      int typ = col.getSqlType();

      switch (typ)
      {
      // A zero byte is blank; writeField stores false as 0x80 and true as 0x81, and any other
      // non-zero byte also reads as true.
      case Types.BIT:
         if (buffer[offset] == 0)
            return null;
         // 0x80 means false
         return Expressions.booleanOf(buffer[offset] != (byte)0x80);
      case Types.VARBINARY:
         if (buffer[offset] == 0)
            return null;
         return Bytes.trimTrailing(buffer, offset, len, (byte) 0);
      case Types.CHAR:
      case Types.VARCHAR:
         if ((options & 1) != 0)
         {
            return ArrayUtil.subArray(buffer, offset, len);
         }
         else
         {
            // do we have a blank field (0x0 as first byte)?
            if (buffer[offset] == 0)
               return null;

            // remove the trailing zeros
            return Bytes.trimTrailing(buffer, offset, len, (byte) 0);
         }
      case Types.NUMERIC:
      case Types.DECIMAL:
         return TypeConverter.toBigDecimal(Bytes.readDecimal(buffer, offset, len, col.getScale()), col.getScale(), connectionEncoding);
      case Types.INTEGER:
      case Types.DATE:
         {
            int ival = BigEndian.readInt(buffer, offset, len);
            // checks for positive or negative range
            if (ival < 0)
               ival &= 0x7FFFFFFF;
            else if (ival == 0)
               return null;
            else // positive
               ival |= 0x80000000;

            // The day count is shifted back by the constant writeField applied, so a written date
            // reads back as the same day.
            if (typ == Types.DATE)
               return DateMath.dateFromDay(1721426L + ival - 1L);

            return TypeConverter.toInteger(ival);
         }
      case Types.SMALLINT:
         {
            short sval = BigEndian.readShort(buffer, offset, len);
            // checks for positive or negative range
            if (sval < 0)
               sval &= 0x7FFF;
            else if (sval == 0)
               return null;
            else // positive
               sval |= 0x8000;
            return new Short (sval);
         }
      // Doubles are undone the way writeField stored them: a set high bit is cleared, otherwise
      // all bits are inverted. Example: 1.0 has bits 0x3FF0000000000000, is stored as
      // 0xBFF0000000000000 and comes back by clearing the top bit.
      case Types.DOUBLE:
      case 1112:
         {
            // a long value (8 bytes)
            long lval = BigEndian.readLong(buffer, offset, len);
            // checks for positive or negative range
            if (lval < 0)
               lval &= 0x7fffffffffffffffL;
            else if (lval == 0)
               return null;
            else // positive
               lval = ~lval;

            // Type 1112 becomes a BigDecimal rounded half-even to 6 places unless the value is
            // positive infinity.
            if (typ == 1112)
            {
               double dval = Double.longBitsToDouble(lval);
               if (dval != Double.POSITIVE_INFINITY)
               {
                  return new BigDecimal(dval).setScale(6, BigDecimal.ROUND_HALF_EVEN);
               }
            }

            return TypeConverter.doubleFromBits(lval);
         }
      case Types.TIME:
         {
            int tval = BigEndian.readInt(buffer, offset, len);
            // checks for positive or negative range
            if (tval < 0)
               tval &= 0x7FFFFFFF;
            else if (tval == 0)
               return null;
            else // positive
               tval |= 0x80000000;

            return TimeConverter.fromMillis(tval);
         }
      case Types.TIMESTAMP:
         {
            // a long value (8 bytes) that is converted to a datetime value
            long tsval = BigEndian.readLong(buffer, offset, len);
            // checks for positive or negative range
            if (tsval < 0)
               tsval &= 0x7fffffffffffffffL;
            else if (tsval == 0)
               return null;
            else // positive
               tsval |= 0x8000000000000000L;

            // Inverse of writeField's ((millis + constant) >> 1) << 8: shifting right 8 and left 1
            // restores the sum with its lowest bit cleared, then the constant is subtracted.
            return TypeConverter.asTimestamp(DateMath.timestampFromMillis(((tsval >> 8) << 1) - 37603860701983744L));
         }
      default:
         return new String("Unknow");
      }
   }

   /**
    * Zero-fills the field's storage bytes for every listed type and INTEGER, which readField
    * decodes as blank; any other type writes nothing and returns false, so writeField refuses a
    * null for it.
    */
   protected static final boolean clearField(byte[] buffer, int offset, ColumnDescriptor col)
   {
      offset += col.length;
      int len = col.getStorageLength();

      int b = 0;

      switch (col.getSqlType())
      {
      case Types.BIT:
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.SMALLINT:
      case Types.DOUBLE:
      case Types.VARCHAR:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case 1112:
      case 1113:
      case 1114:
         break;
      case Types.INTEGER:
         if (col.isAutoIncrement())
         {
            // autoincrement columns are cleared like the others
         }
         break;
      default:
         return false;
      }

      for (int i = offset; i < offset + len; i++)
         buffer[i] = (byte) b;

      return true;
   }

   /**
    * Encodes val into the column's storage bytes at offset + col.length. null clears the field; a
    * byte[] skips conversion and sign flipping; other values are converted by column type. The
    * result is cut to the storage length or padded with zeros: "AB" in a 5-byte CHAR gives 41 42
    * 00 00 00.
    */
   protected static final void writeField(
      byte[] buffer, int offset, ColumnDescriptor col, Object val, String connectionEncoding)
      throws SQLException
   {
      byte[] result;

      if (val == null)
      {
         if (!clearField(buffer, offset, col))
            throw SQLState.SQLException(new StringBuffer().append(
                    "You can't use ").append(val == null ? "null" : val.getClass().getName()).append(" for ").append(StringCodec.decode(col.bytes, connectionEncoding)).append(
                    ".").toString(), 0x00022000);
         return;
      }

      if (val instanceof byte[]) // parameters
         result = (byte[]) val;
      else
      {
         switch (col.getSqlType())
         {
         case Types.BIT:
            result = new byte[1];
            result[0] = TypeConverter.toBoolean(val) ? (byte) 0x81 : (byte) 0x80;
            break;
         case Types.CHAR:
         case Types.VARCHAR:
            result = TypeConverter.toBytes(val, connectionEncoding);
            break;
         case Types.NUMERIC:
         case Types.DECIMAL:
            result = Bytes.fromDecimal(TypeConverter.toBigDecimal(val, col.getScale(), connectionEncoding).toString(), col.getScale());
            break;
         case Types.INTEGER:
            result = BigEndian.fromInt(TypeConverter.toInt(val, connectionEncoding));
            break;
         case Types.SMALLINT:
            result = BigEndian.fromShort(TypeConverter.toShort(val, connectionEncoding));
            break;
         case Types.DOUBLE:
         case 1112:
            result = Bytes.fromDouble(TypeConverter.toDouble(val, connectionEncoding));
            // Set high bit of MSB on, and if negative invert all bits
            if (result[0] >= 0)
               result[0] |= 0x80;
            else
               for (int i = 0; i < result.length; i++)
                  result[i] ^= 0xFF;
            break;
         case Types.DATE:
            // Day number plus 1 minus the same constant readField adds back.
            int intX = (int)(DateMath.dayNumber(TypeConverter.toDate(val, connectionEncoding)) + 1L - 1721426L);
            result = BigEndian.fromInt(intX);
            break;
         case Types.TIME:
            java.sql.Time timeX = TypeConverter.toTime(val, connectionEncoding);
            // Keeps only the time of day: milliseconds modulo one day (86400000).
            intX = (int)(timeX.getTime() % 86400000L); // without the date part
            result = BigEndian.fromInt(intX);
            break;
         case Types.TIMESTAMP:
            long bval = DateMath.millisOf(TypeConverter.toTimestamp(val, connectionEncoding));
            bval = ((bval + 37603860701983744L) >> 1) << 8;
            result = BigEndian.fromLong(bval);
            break;
         default:
            throw SQLState.SQLException(new StringBuffer().append(
                    "Error: column ").append(TypeConverter.decodeName(col.bytes, connectionEncoding)).append(" can't accept ").append(val).append(
                    " as value because it has an unkown type '").append(col.flags).append("'.").toString(), 0x00022000);
         }

         // flip the sign bit
         switch (col.getSqlType())
         {
         case Types.INTEGER:
         case Types.SMALLINT:
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            // Example INTEGER: 5 is 00 00 00 05 and becomes 80 00 00 05, -5 is FF FF FF FB and
            // becomes 7F FF FF FB, so comparing the bytes unsigned puts -5 before 5.
            if (result[0] >= 0)
               result[0] |= 0x80;
            else
               result[0] &= 0x7F;
            break;
         default:
            break;
         }
      }

      // and now write
      offset += col.length;
      int len = result.length;

      int filen = col.getStorageLength();
      if (len >= filen)
         System.arraycopy(result, 0, buffer, offset, filen);
      else
      {
         System.arraycopy(result, 0, buffer, offset, len);
         for (int i = len; i < filen; i++)
            buffer[offset + i] = 0;
      }
   }

   /**
    * Resets the header to a one-block empty file: first and last block both 1, one block in use,
    * no records, empty free list. Fixed-format files also get root block 1 at level 1. The header
    * is written before block 1, which is created empty.
    */
   protected static void initHeader(AbstractStorage fileToCreate, ParadoxHeader hdr) throws SQLException
   {
      hdr.freeBlockHead = 1;
      hdr.fileSizeBlocks = 1;
      hdr.maxRecordsField = 1;
      hdr.dataBlockIndex = 1;
      hdr.blockCount = 1;
      hdr.recordCount = 0;
      hdr.maxBlocks = 0;
      hdr.recordSizeFlags = 0;

      if (ParadoxHeader.isFixedFormat(hdr.fileType))
      {
         hdr.encryptionTag = 1;
         hdr.encryptionType = 1;
      }

      // write the header
      hdr.writeHeader(fileToCreate);

      // create the first block
      hdr.writeBlock(1, DataBlock.createEmptyBlock(hdr), fileToCreate);
   }

   /**
    * A marker at block 0 stands for the place before the first record.
    */
   protected boolean isEmptyBlock(byte[] buf)
   {
      return readBlockNumber(buf) == 0;
   }

   /**
    * Block 65535 stands for the place after the last record.
    */
   protected boolean isEndMarker(byte[] buf)
   {
      return readBlockNumber(buf) == 65535;
   }

   /**
    * Encoded records and block headers are dataSize data bytes plus a 4-byte position.
    */
   protected int getBlockHeaderSize()
   {
      return header.dataSize + 4;
   }

   /**
    * An encoded record is dataSize bytes followed by the 4-byte value (block << 16) + slot, so the
    * block number is the 2-byte word at dataSize; shorter buffers, such as the 4-byte markers, are
    * read from byte 0, and null or 1-byte input gives 0. Example: dataSize 10, block 3 slot 7
    * stores 00 03 00 07 at bytes 10 to 13.
    */
   protected int readBlockNumber(byte[] buf)
   {
      if (buf == null || buf.length < 2)
         return 0;
      if (buf.length < header.dataSize + 4)
         return BigEndian.readInt(buf, 0, 2);

      return BigEndian.readInt(buf, header.dataSize, 2);
   }

   /**
    * The slot is the second word of that value; short or null buffers give 0.
    */
   protected int readBlockCount(byte[] buf)
   {
      if (buf == null || buf.length < header.dataSize + 4)
         return 0;
      return BigEndian.readInt(buf, header.dataSize + 2, 2);
   }

   /**
    * Zero data bytes followed by the same block and count value.
    */
   protected byte[] encodeBlockHeader(int blockNumber, int count)
   {
      byte[] result = new byte[header.dataSize + 4];
      BigEndian.writeInt((blockNumber << 16) + count, result, header.dataSize, 4);
      return result;
   }

   /**
    * Copies slot blocOffset from the block buffer, which starts with a 6-byte block header, and
    * appends (blockNumber << 16) + slot. Example: recordSize 12, slot 2 copies from byte 30.
    */
   protected static final byte[] encodeRecord(DataBlock dataBlock, int blocOffset, int dataSize)
   {
      byte[] encodedR = new byte[dataSize + 4]; // + block no + record number in block
      System.arraycopy(dataBlock.buffer, 6 + (blocOffset * dataBlock.recordSize), encodedR, 0, dataSize);
      BigEndian.writeInt((dataBlock.blockNumber << 16) + blocOffset, encodedR, dataSize, 4);
      return encodedR;
   }

   private synchronized byte[] getRecordBytes(AbstractStorage filePtr, DataBlock blockPtr, int blockOffset)
      throws SQLException
   {
      int dataSize = header.dataSize;
      return encodeRecord(blockPtr, blockOffset, dataSize);
   }

   // Moves forward or backward from the record specified by this marker
   protected byte[] seekRecord(byte[] encodedR, int offset) throws SQLException
   {
      // Moves offset records from the marker. A before-first marker stays put for offset <= 0 and
      // otherwise lands on record offset - 1 counted from the first block; an after-last marker
      // stays put for offset >= 0 and otherwise counts back from the last block. Other markers add
      // their slot to offset: block 3 slot 2 with offset -5 becomes -3, a backward walk from block
      // 3.
      int blockNumber = readBlockNumber(encodedR);
      if (blockNumber <= 0)
      {
         if (offset <= 0)
            return ZEROS4;
         else
            return seekForward(blockFile, header.fileSizeBlocks, offset - 1);
      }
      if (blockNumber >= 65535)
      {
         if (offset >= 0)
            return BLANK_MARKER;
         else
            return seekBackward(blockFile, header.freeBlockHead, offset, true);
      }

      offset = offset + readBlockCount(encodedR);

      if (offset >= 0)
         return seekForward(blockFile, blockNumber, offset);
      else
         return seekBackward(blockFile, blockNumber, offset, false);
   }

   // How many records exist before the one specified by this marker?
   protected int countRecordsBefore(byte[] encodedR) throws SQLException
   {
      // Returns the 1-based position of the marker's record by adding up the record counts of the
      // blocks before it. Example: the first block has 4 records and the marker is the second
      // block, slot 1, giving 1 + 4 + 1 = 6. Before-first gives 0; after-last, or a block not in
      // the chain, gives recordCount + 1.
      int blockNumber = readBlockNumber(encodedR);
      if (blockNumber <= 0)
         return 0;
      if (blockNumber >= 65535)
         return header.recordCount + 1;

      int result = readBlockCount(encodedR);

      DataBlock dataBlock;
      for (int block = header.fileSizeBlocks; block > 0; block = dataBlock.prevBlock)
      {
         dataBlock = getBlock(block);
         if (block == blockNumber)
            return result + 1;
         result += dataBlock.recordCount;
      }
      return header.recordCount + 1;
   }

   /**
    * Walks forward through prevBlock links, subtracting each passed block's count until offset
    * falls inside a block; offset 25 with blocks of 20 records lands in the second block at slot
    * 5. Running off the chain, or taking more steps than blockCount, which stops a walk around
    * looping links, returns BLANK_MARKER.
    */
   private byte[] seekForward(AbstractStorage filePtr, int blockNumber, int offset) throws SQLException
   {
      DataBlock dataBlock = null;
      if (blockNumber > 0)
      {
         int j = 0;
         dataBlock = getBlock(blockNumber);
         while (true)
         {
            if (offset < dataBlock.recordCount)
               break;
            offset -= dataBlock.recordCount;
            int block = dataBlock.prevBlock;
            if (block == 0)
            {
               dataBlock = null;
               break;
            }
            dataBlock = getBlock(block);
            j++;
            // infinite loop check
            if (j > header.blockCount)
            {
               dataBlock = null;
               break;
            }
         }
      }

      if (dataBlock == null)
         return BLANK_MARKER;
      return getRecordBytes(filePtr, dataBlock, offset);
   }

   /**
    * First finds the marker's block by walking from the last block back through nextBlock, then,
    * while offset is negative, steps further back adding each reached block's count. With useEnd
    * the offset counts from the end of the found block: offset -1 in a 5-record last block gives
    * slot 4. Leaving the chain, or more than blockCount steps in total, returns ZEROS4.
    */
   private byte[] seekBackward(AbstractStorage filePtr, int blockNumber, int offset, boolean useEnd) throws SQLException
   {
      DataBlock dataBlock = null;
      int j = 0;
      if (blockNumber > 0)
      {
         int block = header.freeBlockHead;
         // infinite loop check
         while (block > 0 && j <= header.blockCount)
         {
            dataBlock = getBlock(block);
            j++;
            if (block == blockNumber)
               break;
            block = dataBlock.nextBlock;
            dataBlock = null;
         }
      }

      if (dataBlock != null && dataBlock.blockNumber == blockNumber)
      {
         if (useEnd)
            offset = offset + dataBlock.recordCount;

         for (; offset < 0; offset += dataBlock.recordCount)
         {
            int block = dataBlock.nextBlock;
            if (block == 0)
            {
               dataBlock = null;
               break;
            }
            dataBlock = getBlock(block);
            // infinite loop check
            if (++j > header.blockCount)
            {
               dataBlock = null;
               break;
            }
         }
      }

      if (dataBlock == null)
         return ZEROS4;

      return getRecordBytes(filePtr, dataBlock, offset);
   }

   /**
    * Reads up to location records starting at the marker in from into buffer, across following
    * blocks, and when to is non-null stores each one's marker there; returns how many were read. A
    * start slot past its block's end is moved into the following blocks first. Before-first and
    * after-last markers, or a start beyond the chain, read nothing and put the matching marker in
    * to[0].
    */
   protected synchronized int readRecords(byte[] from, byte[][] to, int location, byte[][] buffer, int offset)
      throws SQLException
   {
      int blockNumber = readBlockNumber(from);
      if (blockNumber <= 0)
      {
         if (to != null)
            to[0] = ZEROS4;
         return 0;
      }
      if (blockNumber >= 65535)
      {
         if (to != null)
            to[0] = BLANK_MARKER;
         return 0;
      }

      int blockOffset = readBlockCount(from);
      DataBlock dataBlock = getBlock(blockNumber);

      for (; blockOffset >= dataBlock.recordCount; blockOffset -= dataBlock.recordCount, dataBlock = getBlock(dataBlock.prevBlock))
      {
         if (dataBlock.prevBlock == 0)
         {
            // end of the chain
            if (to != null)
               to[0] = BLANK_MARKER;
            return 0;
         }
      }

      int n = 0;
      int bufferIndex = 0;
      while (true)
      {
         int nread = dataBlock.readRecords(blockOffset, buffer, bufferIndex, location);
         if (to != null)
            for (int i = 0; i < nread; i++)
               to[n + i] = encodeRecord(dataBlock, blockOffset + i, header.dataSize);
         n += nread;
         location -= nread;
         if (location <= 0 || dataBlock.prevBlock == 0)
            return n;
         blockNumber = dataBlock.prevBlock;
         blockOffset = 0;
         dataBlock = getBlock(blockNumber);
         bufferIndex += nread;
      }
   }

   // Converts the search operands into index key bytes; returns false when no key can match
   protected boolean bindParameters(SearchCondition params, String connectionCharset) throws SQLException
   {
      // Each operand is converted with ParameterValues.convert and encoded in this file's column
      // layout into params.keyValues[i], a list of candidate keys. Operator 33 keeps only as many
      // key bytes as the raw binary value has (3 bytes against a 10-byte field keeps 3) and fails
      // when the value is longer than the field. Operators 76 and 82 get no keys. Operators 35 and
      // 36 take an array: 36 needs evaluate(30) of its two values to be true, 35 needs at least
      // one value and sorts several.
      for (int i = 0; i < params.columns.length; i++)
      {
         int operator = params.operators[i];
         Object val = ParameterValues.convert(operator, params.operands[i], 1, connectionCharset);

         if (operator != 36 && operator != 35)
         {
            if (operator == 33)
            {
               byte[] bin = (byte[]) val;
               params.keyValues[i] = new byte[][] { encodeField(params.columns[i], bin, connectionCharset)};
               if (bin.length != params.keyValues[i][0].length)
               {
                  if (bin.length >= params.keyValues[i][0].length)
                     return false;
                  params.keyValues[i][0] = ArrayUtil.subArray(params.keyValues[i][0], 0, bin.length);
               }
            }
            else if (operator != 76 && operator != 82)
               params.keyValues[i] = new byte[][] { encodeField(params.columns[i], val, connectionCharset)};
            else
               params.keyValues[i] = new byte[0][];
         }
         else
         {
            Object[] vals = (Object[])val;
            if (operator == 36)
            {
               // the two operands must satisfy the comparison
               Object xr = Expressions.evaluate(
                  30, vals[0], vals[1], 0, connectionCharset);
               if (!(xr instanceof Boolean) || !((Boolean) xr).booleanValue())
                  return false;
            }
            else if (vals.length == 0)
            {
               return false;
            }

            params.keyValues[i] = new byte[vals.length][];
            for (int j = 0; j < vals.length; j++)
               params.keyValues[i][j] = encodeField(params.columns[i], vals[j], connectionCharset);

            if (operator == 35 && params.keyValues[i].length > 1)
               ArrayUtil.sort(params.keyValues[i]);
         }
      }
      return true;
   }

   // returns a byte array of the given value
   private byte[] encodeField(int index, Object value, String connectionCharset) throws SQLException
   {
      ColumnDescriptor col = header.columns[fieldToIndex[index]];

      // Writes are relative to the column offset
      int columnLength = col.getStorageLength();
      byte[] field = new byte[columnLength];
      // Passes -col.length because writeField adds col.length, so the bytes land at 0 of a buffer
      // exactly one field long.
      writeField(field, -col.length, col, value, connectionCharset);
      return field;
   }

   /**
    * Removes record r: without a secondary it searches the marker's block and, if needed, the
    * following blocks; with one, the key is deleted through the secondary's tree. Returns null
    * when nothing matched.
    */
   protected synchronized byte[] getRecord(byte[] r) throws SQLException
   {
      byte[] result =
         secondary == null // if there is no secondary index
         ? (byte[]) getRecordValue(readBlockNumber(r), r, false)
         : getRecordChained(r);
      return result;
   }

   protected synchronized byte[] getRecordChained(byte[] r) throws SQLException
   {
      return secondary.fetchFirst(r);
   }

   /**
    * Searches block blockNO from slot readBlockCount(r); without a secondary, later blocks are
    * searched with slot -1. A hit passes the block to releaseBlock, which writes it back or frees
    * it when empty, then lowers recordCount and writes the header fields.
    */
   protected Object getRecordValue(int blockNO, byte[] r, boolean skipUpdateBuffer)
      throws SQLException
   {
      DataBlock dataBlock = getBlock(blockNO);

      Object result = dataBlock.findRecord(this, readBlockCount(r), r, header.dataSize, skipUpdateBuffer);

      if (secondary == null)
      {
         while (result == null && dataBlock.prevBlock != 0)
         {
            dataBlock = getBlock(dataBlock.prevBlock);
            result = dataBlock.findRecord(this, -1, r, header.dataSize, skipUpdateBuffer);
         }
      }
      if (result != null)
      {
         releaseBlock(dataBlock);
         header.recordCount--;
         releaseHeader();
      }

      return result;
   }

   /**
    * Like getRecordValue but uses the block's lookupRecord and never searches past the given
    * block.
    */
   protected Object[] getRecordFields(int blockNO, byte[] r) throws SQLException
   {
      DataBlock dataBlock = getBlock(blockNO);

      Object[] result = dataBlock.lookupRecord(this, r, header.dataSize);
      if (result != null)
      {
         releaseBlock(dataBlock);
         header.recordCount--;
         releaseHeader();
      }

      return result;
   }

   /**
    * Writes a block back while it still holds records, and also keeps an empty block 1 of a
    * key-data file or an empty root of a fixed-format file. Any other empty block is unlinked: its
    * neighbours' link words are rewritten on storage and they are evicted, the last-block pointer
    * moves back if needed, and the block becomes the head of the free list through its prevBlock
    * link, with one fewer block in use.
    */
   protected void releaseBlock(DataBlock dataBlock) throws SQLException
   {
      if (dataBlock.recordCount > 0
         || (ParadoxHeader.hasKeyData(header.fileType) && dataBlock.blockNumber == 1)
         || (ParadoxHeader.isFixedFormat(header.fileType) && dataBlock.blockNumber == header.encryptionTag))
      {
         // just write back the changes, block is kept
         dataBlock.writeHeader(blockFile, header);
         return;
      }

      // detach block from list
      evictBlock(dataBlock.blockNumber);

      if (dataBlock.nextBlock != 0)
      {
         header.writeBlockAt(dataBlock.nextBlock, 0, Bytes.fromWord(dataBlock.prevBlock), 0, 2, blockFile);
         evictBlock(dataBlock.nextBlock);
      }

      if (dataBlock.prevBlock != 0)
      {
         // tell the next guy we're gone
         header.writeBlockAt(dataBlock.prevBlock, 2, Bytes.fromWord(dataBlock.nextBlock), 0, 2, blockFile);
         evictBlock(dataBlock.prevBlock);
      }

      if (header.freeBlockHead == dataBlock.blockNumber)
      {
         header.freeBlockHead = dataBlock.nextBlock; // move head to next item
      }

      //  mark this block for re-use
      dataBlock.prevBlock = header.maxBlocks; // becomes the link to the free list
      dataBlock.nextBlock = 0; // clear the unused next pointer
      // The old free-list head gets a back link to this block in its word at offset 2.
      if (header.maxBlocks != 0)
         header.writeBlockAt(dataBlock.prevBlock, 2, Bytes.fromWord(dataBlock.blockNumber), 0, 2, blockFile);
      dataBlock.writeHeader(blockFile, header);
      header.maxBlocks = dataBlock.blockNumber; // puts the block at the head of the free list
      header.maxRecordsField--;
   }

   /**
    * Deletes key r from the tree starting at the root; returns null when not found, else writes
    * the header fields and returns the first item of the result.
    */
   private synchronized byte[] fetchFirst(byte[] r) throws SQLException
   {
      // get the root block
      DataBlock dataBlock = getBlock(header.encryptionTag);

      Object[] result = dataBlock.deleteKey(this, header.encryptionType, r, header.dataSize);

      if (result == null)
         return null;

      releaseHeader();

      return (byte[]) result[0];
   }

   /**
    * Updates record r to newRecord, in the block chain when there is no secondary, otherwise
    * through the secondary's tree.
    */
   protected synchronized byte[] updateRecordBytes(byte[] r, byte[] newRecord)
      throws SQLException
   {
      byte[] result;

      if (secondary == null) // if there is no secondary index
         result = updateBlockRecord(readBlockNumber(r), r, newRecord);
      else
         result = secondary.updateKeyRecord(r, newRecord);

      return result;
   }

   /**
    * Same chain search as getRecordValue; the block holding the record is written back only when
    * updateRecord returned non-null.
    */
   protected byte[] updateBlockRecord(int blockNumber, byte[] r, byte[] newRecord)
         throws SQLException
   {
      DataBlock dataBlock = getBlock(blockNumber);

      byte[] result =
         dataBlock.updateRecord(this, readBlockCount(r), r, header.dataSize, newRecord);

      if (secondary == null)
      {
         while (result == null && dataBlock.prevBlock != 0)
         {
            dataBlock = getBlock(dataBlock.prevBlock);
            result = dataBlock.updateRecord(this, -1, r, header.dataSize, newRecord);
         }
      }
      if (result != null)
         dataBlock.writeHeader(blockFile, header);

      return result;
   }

   /**
    * Passes the record as both search key and replacement; splitBlock calls it for each record
    * moved into a new block.
    */
   protected synchronized byte[] rewriteRecord(byte[] newRecord) throws SQLException
   {
      return secondary.updateKeyRecord(newRecord, newRecord);
   }

   /**
    * DataBlock.updateRecordIn changes the block in place; it is written only when a non-null
    * result came back.
    */
   protected byte[] readBlockRecord(int blockNO, byte[] r) throws SQLException
   {
      DataBlock dataBlock = getBlock(blockNO);
      byte[] result = DataBlock.updateRecordIn(dataBlock, r, header.dataSize);
      if (result != null)
         dataBlock.writeHeader(blockFile, header);
      return result;
   }

   /**
    * Tree update from the root at the current level count; returns what updateRow returns.
    */
   private synchronized byte[] updateKeyRecord(byte[] r, byte[] newRecord) throws SQLException
   {
      // get the root block
      DataBlock dataBlock = getBlock(header.encryptionTag);
      byte[] newLocation = dataBlock.updateRow(this, header.encryptionType, r, header.dataSize, newRecord);
      return newLocation;
   }

   /**
    * Rewrites sourceTable's index from this table's block chain. Walking from the first block
    * through prevBlock, an index-data source gets one sort entry per record, converted to its
    * layout by copyRecordFields; any other source gets one entry per block: the block's first
    * record data plus block number, record count and a zero word. The sorted entries are written
    * back as blocks or as a record tree, the header saved, the sorter closed in finally (also on
    * the early return for no entries), and an index-data source's own secondary is rebuilt next.
    */
   protected void rebuildIndex(ParadoxTable sourceTable, ArchiveConfig conf)
      throws SQLException
   {
      // prepare sort to rebuild the index
      int[] useFields = Defaults.SORT_COLUMNS;
      int recordSize = sourceTable.header.recordSize;
      byte[] r = new byte[recordSize];
      ExternalSorter sort = new ExternalSorter(sourceTable.indexType == 1 ? 76 : 82, recordSize, sourceTable.header.dataSize, sourceTable.header.recordSize - sourceTable.header.dataSize, useFields, null, conf);
      try
      {

      int count = 0;
      int current = header.fileSizeBlocks;

      // sort the data block chain
      while (current != 0)
      {
         DataBlock dataBlock = getBlock(current);
         int record = 6;
         if (ParadoxHeader.hasIndexData(sourceTable.header.fileType))
         {
            // copy the index fields of every record
            for (int i = 0; i < dataBlock.recordCount; i++)
            {
               sourceTable.copyRecordFields(r, current, dataBlock.buffer, record);
               sort.add(r, 1, conf.charset);
               record += dataBlock.recordSize;
            }
         }
         else
         {
            // one entry for the whole block
            writeHeader(r, current, dataBlock.recordCount, dataBlock.buffer, record, sourceTable.header.dataSize);
            sort.add(r, 1, conf.charset);
         }
         // Follows the prevBlock link; the step count is then checked against maxRecordsField, the
         // blocks in use, so a looping chain raises an error instead of running forever.
         current = dataBlock.prevBlock;

         // guard against infinite loop
         if (++count > header.maxRecordsField)
            throw SQLState.SQLException(new StringBuffer().append(
                    " Found some recursive block information in ").append(file).toString(), 0x0023000);
      }

      if (sort.size() == 0)
         return;

      sort.sort(1, conf.charset);

      // now it's time to restore the re-index file from the scratch
      if (ParadoxHeader.hasIndexData(sourceTable.header.fileType))
      {
         // write blocks
         sourceTable.writeSortedBlocks(sort, r);
      }
      else
      {
         // write individual records
         sourceTable.writeSortedRecords(sort, r);
      }
      sourceTable.releaseHeader();
      }
      finally
      {
         sort.close();
      }

      // recurse down the index chain
      if (ParadoxHeader.hasIndexData(sourceTable.header.fileType))
         sourceTable.rebuildIndex(sourceTable.secondary, conf);
   }

   /**
    * Writes sorted entries into consecutive blocks starting at the first block; when a block
    * fills, or at the last entry, it gets a successor number (none for the final block), is
    * written, and the same DataBlock object is reused for the successor with its back link set.
    * Example: 45 entries at 20 per block make blocks of 20, 20 and 5 with two allocations. The
    * final block becomes the last block.
    */
   private void writeSortedBlocks(ExternalSorter sort, byte[] r) throws SQLException
   {
      header.recordCount = sort.size();

      // putting back sorted records as a chain of blocks
      DataBlock dataBlock = new DataBlock(header.blockSize, header.recordSize);
      dataBlock.nextBlock = 0;
      dataBlock.blockNumber = header.fileSizeBlocks;
      dataBlock.recordCount = 0;
      for (int i = 0; i < sort.size(); i++)
      {
         sort.get(i, r);
         dataBlock.addRecord(r);

         if (dataBlock.recordCount == header.recordsPerBlock || i == sort.size() - 1)
         {
            // close up prior block
            if (i < sort.size() - 1)
               dataBlock.prevBlock = allocateBlockNumber();
            else
               dataBlock.prevBlock = 0;

            dataBlock.writeHeader(blockFile, header);

            if (dataBlock.prevBlock > 0)
            {
               dataBlock.nextBlock = dataBlock.blockNumber;
               dataBlock.blockNumber = dataBlock.prevBlock;
               dataBlock.recordCount = 0;
            }
         }
      }
      header.freeBlockHead = dataBlock.blockNumber;
   }

   /**
    * Writes the sorted leaf records and builds the tree above them. If everything fits in one
    * block, that block is the first block; otherwise leaves start at a newly allocated block and
    * the first block is left for the root. Each finished leaf adds an entry to spill: its first
    * record's data, its block number and DataBlock.totalPointers. More than one entry builds upper
    * levels with writeSortedSubBlocks, starting at level 2, whose result becomes the level count;
    * otherwise the single leaf is the last block.
    */
   private void writeSortedRecords(ExternalSorter sort, byte[] r) throws SQLException
   {
      header.recordCount = sort.size();

      BlockSpillBuffer spill = // initial buffer is 500
         new BlockSpillBuffer(r.length, sort.spillThreshold(), 500);
      // putting back sorted records as a chain of blocks
      DataBlock dataBlock = new DataBlock(header.blockSize, header.recordSize);
      if (sort.size() <= header.recordsPerBlock)
      {
         dataBlock.nextBlock = 0;
         dataBlock.blockNumber = header.fileSizeBlocks;
      }
      else
      {
         dataBlock.nextBlock = header.fileSizeBlocks;
         dataBlock.blockNumber = allocateBlockNumber();
      }
      dataBlock.recordCount = 0;
      for (int i = 0; i < sort.size(); i++)
      {
         sort.get(i, r);
         dataBlock.addRecord(r);

         if (dataBlock.recordCount == header.recordsPerBlock || i == sort.size() - 1)
         {
            // close up prior block
            if (i < sort.size() - 1 || spill.getCount() >= header.recordsPerBlock)
               dataBlock.prevBlock = allocateBlockNumber();
            else
               dataBlock.prevBlock = 0;

            dataBlock.writeHeader(blockFile, header);

            // write embedded record pointer
            writeHeader(r, dataBlock.blockNumber, DataBlock.totalPointers(dataBlock), dataBlock.buffer, 6, header.dataSize);
            spill.append(r);

            if (dataBlock.prevBlock > 0)
            {
               dataBlock.nextBlock = dataBlock.blockNumber;
               dataBlock.blockNumber = dataBlock.prevBlock;
               dataBlock.prevBlock = 0;
               dataBlock.recordCount = 0;
            }
         }
      }

      if (spill.getCount() > 1)
         header.encryptionType = writeSortedSubBlocks(spill, r, (short) 2, dataBlock);
      else
         header.freeBlockHead = dataBlock.blockNumber;

      spill.close();
   }

   /**
    * Builds one tree level from the entries in spill the same fill-and-chain way, collecting one
    * entry per written block in eventualSplit. When the entries fit in one block they are written
    * at fileSizeBlocks, the root position, and freeBlockHead is set to the block left over from
    * the level below; 3 leaf entries at 20 per block become the root this way. While a level
    * yields more than one block, the next level is built with count + 1, and the returned count is
    * the number of levels.
    */
   private short writeSortedSubBlocks(BlockSpillBuffer spill, byte[] r, short count, DataBlock dataBlock)
      throws SQLException
   {
      BlockSpillBuffer eventualSplit = new BlockSpillBuffer(spill);
      // first level, set full root block if necessary
      if (spill.getCount() <= header.recordsPerBlock)
      {
         header.freeBlockHead = dataBlock.blockNumber;
         dataBlock.nextBlock = 0;
         dataBlock.blockNumber = header.fileSizeBlocks;
         dataBlock.prevBlock = header.fileSizeBlocks + 1;
         dataBlock.recordCount = 0;
      }

      for (int i = 0; i < spill.getCount(); i++)
      {
         // pull a sub-block from the buffer and put into real block
         spill.readBlock(i, r);
         dataBlock.addRecord(r);

         if (dataBlock.recordCount == header.recordsPerBlock || i == spill.getCount() - 1)
         {
            // close up prior block
            if (i < spill.getCount() - 1 || eventualSplit.getCount() > 0)
               dataBlock.prevBlock = allocateBlockNumber();

            dataBlock.writeHeader(blockFile, header);
            header.recordCount += dataBlock.recordCount;

            // write embedded record pointer
            writeHeader(r, dataBlock.blockNumber, DataBlock.totalPointers(dataBlock), dataBlock.buffer, 6, header.dataSize);
            eventualSplit.append(r);

            if (dataBlock.prevBlock > 0)
            {
               dataBlock.nextBlock = dataBlock.blockNumber;
               dataBlock.blockNumber = dataBlock.prevBlock;
               dataBlock.prevBlock = 0;
               dataBlock.recordCount = 0;
            }
         }
      }

      if (eventualSplit.getCount() > 1)
         count = (header.encryptionType = writeSortedSubBlocks(eventualSplit, r, (short) (count + 1), dataBlock));
      else
         eventualSplit.close();

      spill.close(); // free the files
      return count;
   }

}
