/*
 * Holds the in-memory image of one block of a table file. Each block has a 6-byte header with the
 * next and previous block numbers and the used byte count, followed by fixed-size records. Data
 * blocks are searched linearly by key. Index blocks keep a flagged child block number right after
 * each key. The recursive insert, delete, update and scan methods walk index levels down to level
 * 1, then hand over to the primary table. Changes to data reach the file only through writeHeader.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.RandomFile;
import com.valsalia.data.RowList;
import com.valsalia.sql.QueryParams;
import com.valsalia.sql.ScanCondition;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.Bytes;
import com.valsalia.util.IntList;
import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

class DataBlock {
   /**
    * Size of the block header; the methods below use the literal 6 for the same offset.
    */
   static final int HEADER_SIZE = 6;
   byte[] data;
   int prevBlock;
   int nextBlock;
   int recordSize;
   int cursor = -1;
   int blockNumber = 0;
   /**
    * Number of records in data. validate derives it from the header, and each insert and removal
    * keeps it in step.
    */
   int count;

   DataBlock(int blockSize, int recordSize) {
      this.data = new byte[blockSize];
      this.recordSize = recordSize;
   }

   /**
    * Returns, rather than throws, the error for this block, naming its byte offset in the file and
    * the table's store.
    */
   private SQLException newBlockError(ParadoxTable table, String reason) throws SQLException {
      return SqlErrors.create(reason + " at position " + table.header.blockOffset(this.blockNumber) + "" + table.store, 139264);
   }

   protected void validate(ParadoxTable table) throws SQLException {
      // A read shorter than 1024 bytes means the block is missing or truncated.
      if(table.header.readBlock(this.blockNumber, this.data, table.dataFile) < 1024) {
         throw this.newBlockError(table, "An invalid data block");
      } else {
         this.nextBlock = Bytes.readInt(this.data, 0, 2);
         this.prevBlock = Bytes.readInt(this.data, 2, 2);
         // The used-bytes field stores (count - 1) * recordSize as a signed short. With 20-byte
         // records, 40 gives 3 records, and an empty block's -20 gives 0.
         short usedBytes = (short)Bytes.readInt(this.data, 4, 2);
         this.count = usedBytes / this.recordSize + 1;
         // The block is accepted only if its count fits recordsPerBlock and the used bytes are
         // whole records. Both links must be at most firstBlock and not point to the block itself,
         // and they may be equal only when both are 0.
         if(this.count >= 0 && this.count <= table.header.recordsPerBlock && usedBytes % this.recordSize == 0 && this.nextBlock <= table.header.firstBlock && this.prevBlock <= table.header.firstBlock && this.blockNumber != this.prevBlock && this.blockNumber != this.nextBlock && (this.nextBlock != this.prevBlock || this.nextBlock == 0)) {
         } else {
            throw this.newBlockError(table, "An invalid data block");
         }
      }
   }

   /**
    * Copies records from index pos onward into target rows starting at firstRec, at most
    * maxRecords of them, and returns how many it copied. Each target row needs at least recordSize
    * bytes, and a pos at or past count copies nothing.
    */
   protected int readRecords(int pos, byte[][] target, int firstRec, int maxRecords) {
      int copied = this.count - pos;
      if(copied <= 0) {
         copied = 0;
      } else {
         if(copied > maxRecords) {
            copied = maxRecords;
         }

         int index = 0;
         int offset = 6 + pos * this.recordSize;

         for(; index < copied; offset += this.recordSize) {
            System.arraycopy(this.data, offset, target[firstRec + index], 0, this.recordSize);
            ++index;
         }
      }

      return copied;
   }

   protected static final byte[] createBlankBlock(ParadoxHeader header) throws SQLException {
      byte[] bs = new byte[header.blockSize];
      // An empty block stores -recordSize as its used bytes, which validate turns back into a
      // count of 0.
      Bytes.writeInt(-header.recordSize, bs, 4, 2);
      return bs;
   }

   /**
    * Writes at slot count without checking capacity, so the caller must know the block has room
    * for one more record.
    */
   protected void appendRecord(byte[] rec) {
      ByteArrays.copy(rec, 0, this.data, 6 + this.count * this.recordSize, this.recordSize);
      ++this.count;
   }

   protected void insertRecord(int pos, byte[] rec) {
      int offset = 6 + pos * this.recordSize;
      // Shifts records pos to count-1 one slot right before writing, which keeps key order; the
      // capacity rule of appendRecord applies here too.
      ByteArrays.move(this.data, offset, offset + this.recordSize, (this.count - pos) * this.recordSize);
      ByteArrays.copy(rec, 0, this.data, offset, this.recordSize);
      ++this.count;
   }

   /**
    * Removes and returns the record whose first keyLen bytes equal queryKey, trying slot pos first
    * as a hint, then scanning from slot 0. With last set, the result is an Object array of the
    * record and a KeyBuffer describing the block after removal. Otherwise it is the record bytes
    * alone, and null when no key matches.
    */
   protected Object findRecord(ParadoxTable table, int pos, byte[] queryKey, int keyLen, boolean last) {
      int pos_ = 6;
      if(pos >= 0) {
         pos_ = 6 + pos * this.recordSize;
         if(ByteArrays.compare(queryKey, 0, keyLen, this.data, pos_, keyLen) == 0) {
            return removeRecordAt(table, this, pos, pos_, last);
         }
      }

      pos_ = 6;

      for(int index = 0; index < this.count; pos_ += this.recordSize) {
         if(ByteArrays.compare(queryKey, 0, keyLen, this.data, pos_, keyLen) == 0) {
            return removeRecordAt(table, this, index, pos_, last);
         }

         ++index;
      }

      return null;
   }

   /**
    * Works like findRecord without a hint and always asks for the KeyBuffer summary.
    */
   protected Object[] findRecordObjects(ParadoxTable table, byte[] queryKey, int keyLen) {
      int offset = 6;

      for(int index = 0; index < this.count; offset += this.recordSize) {
         if(ByteArrays.compare(queryKey, 0, keyLen, this.data, offset, keyLen) == 0) {
            return (Object[])removeRecordAt(table, this, index, offset, true);
         }

         ++index;
      }

      return null;
   }

   /**
    * The KeyBuffer is created before the removal, so originalKey keeps the block's first record as
    * it was. It is filled afterwards with the new first record and count.
    */
   private static Object removeRecordAt(ParadoxTable table, DataBlock block, int foundPos, int foundRecOffset, boolean countBlock) {
      KeyBuffer dataBlock = null;
      if(countBlock) {
         dataBlock = toBlock(block);
      }

      byte[] result = new byte[block.recordSize];
      System.arraycopy(block.data, foundRecOffset, result, 0, block.recordSize);
      // Moves the later records one slot left and zeroes the slot that became free; removing index
      // 1 of 4 moves two records and clears slot 3.
      ByteArrays.move(block.data, foundRecOffset + block.recordSize, foundRecOffset, (block.count - foundPos - 1) * block.recordSize);
      ByteArrays.clear(block.data, foundRecOffset + (block.count - foundPos - 1) * block.recordSize, block.recordSize);
      --block.count;
      if(countBlock) {
         // Files with field name pointers store the record count in the summary; other files store
         // the sum from sumRecordSizes.
         fillBlock(dataBlock, block, ParadoxHeader.hasFieldNamePointers(table.header.fileType));
      }

      return countBlock?new Object[]{result, dataBlock}:result;
   }

   protected void writeRecord(int pos, byte[] rec) {
      ByteArrays.copy(rec, 0, this.data, 6 + pos * this.recordSize, this.recordSize);
   }

   protected void writeHeader(RandomFile file, ParadoxHeader header) throws SQLException {
      Bytes.writeInt(this.nextBlock, this.data, 0, 2);
      Bytes.writeInt(this.prevBlock, this.data, 2, 2);
      // The count is stored back as (count - 1) * recordSize, the inverse of validate, so 0
      // records store -recordSize.
      Bytes.writeInt((this.count - 1) * this.recordSize, this.data, 4, 2);
      header.writeBlock(this.blockNumber, this.data, file);
   }

   /**
    * Moves the records from cursorIdx to the end into target, starting at its slot 0, and clears
    * them here. target.count becomes the number moved, or 0 when there is nothing to move.
    */
   protected void moveTail(int cursorIdx, DataBlock target) {
      int moved = this.count - cursorIdx;
      int offset;
      if(moved > 0) {
         offset = 6 + (this.count - moved) * this.recordSize;
         ByteArrays.copy(this.data, offset, target.data, 6, moved * this.recordSize);
         ByteArrays.clear(this.data, offset, moved * this.recordSize);
         target.count = moved;
         this.count -= moved;
      } else {
         target.count = 0;
      }

   }

   /**
    * Combines the per-column results of QueryParams.match into flag bits. Bit 1 means the record
    * matches. Bits 2 and 4, which scan and scanFiltered use to stop or skip a child, come only
    * from conditions on field 0. The loop stops at the first failing column, clearing bit 1, or at
    * the first column that reports bit 2.
    */
   private static int evaluateCondition(byte[] data, int offset, ParadoxTable table, ScanCondition query) throws SQLException {
      int result = 1;

      for(int i = 0; i < query.columns.length; ++i) {
         int column = table.fieldMap[query.columns[i]];
         ParadoxField field = table.header.fields[column];
         int match = QueryParams.match(table.header.descending, data, offset + field.offset, field.getSqlType(), query.encodedValues[i], query.operandTypes[i], query.operators[i]);
         if(column == 0) {
            result |= match;
         }

         if((match & 1) == 0) {
            if((result & 1) != 0) {
               --result;
            }
            break;
         }

         if((match & 2) != 0) {
            break;
         }
      }

      return result;
   }

   protected void scan(Object consumer, ParadoxTable table, ScanCondition query) throws SQLException {
      int offset = 6;

      for(int index = 0; index < this.count; ++index) {
         int result = evaluateCondition(this.data, offset, table, query);

         // Bit 2 ends the scan of this block at once, before the current record is added.
         if((result & 2) != 0) {
            return;
         }

         if((result & 1) != 0) {
            // Without a primary table, the consumer is a RowList of record pointers. Otherwise the
            // flagged number stored after the key is added to an IntList.
            if(table.primary == null) {
               ((RowList)consumer).add(ParadoxTable.buildPointer(this, index, table.header.keyLength));
            } else {
               int recordNumber = readFlaggedShort(this.data, offset + table.header.keyLength);
               ((IntList)consumer).add(recordNumber);
            }
         }

         offset += this.recordSize;
      }

   }

   // big-endian short stored with its high bit inverted
   private static final int readFlaggedShort(byte[] bs, int pos) {
      // Stored bytes 0x80 0x05 read as 5, while 0x00 0x05 read as 32773 (0x8005).
      return bs[pos] < 0?Bytes.readBigEndian(bs, pos, 2) & 32767:Bytes.readBigEndian(bs, pos, 2) | '耀';
   }

   /**
    * Inverse of readFlaggedShort: 5 is written as 0x80 0x05.
    */
   protected static final void writeFlaggedShort(int value, byte[] bs, int pos) {
      Bytes.writeBigEndian(value, bs, pos, 2);
      if(bs[pos] >= 0) {
         bs[pos] |= 128;
      } else {
         bs[pos] &= 127;
      }

   }

   /**
    * Copies the block's first record, from slot 0.
    */
   private static final byte[] copyData(DataBlock block) {
      byte[] copy = new byte[block.recordSize];
      System.arraycopy(block.data, 6, copy, 0, copy.length);
      return copy;
   }

   /**
    * A summary holding only the first record as originalKey; fillBlock adds the rest later.
    */
   protected static final KeyBuffer toBlock(DataBlock dataBlock) {
      KeyBuffer entry = new KeyBuffer();
      entry.originalKey = copyData(dataBlock);
      return entry;
   }

   /**
    * Summarises the block with its first record as keyBytes and its block number. It adds either
    * its record count or, without a counter, the sum from sumRecordSizes.
    */
   protected static final KeyBuffer toBlockWithCount(DataBlock block, boolean has_counter) {
      KeyBuffer dataBlock = new KeyBuffer();
      dataBlock.keyBytes = copyData(block);
      dataBlock.blockNumber = block.blockNumber;
      if(has_counter) {
         dataBlock.count = block.count;
      } else {
         dataBlock.count = sumRecordSizes(block);
      }

      return dataBlock;
   }

   /**
    * Works like toBlockWithCount but fills an existing KeyBuffer, keeping any originalKey that
    * toBlock already set.
    */
   protected static final void fillBlock(KeyBuffer dataBlock, DataBlock block, boolean has_counter) {
      dataBlock.keyBytes = copyData(block);
      dataBlock.blockNumber = block.blockNumber;
      if(has_counter) {
         dataBlock.count = block.count;
      } else {
         dataBlock.count = sumRecordSizes(block);
      }

   }

   /**
    * Sums the flagged 2-byte values stored 4 bytes before the end of each record; with 10-byte
    * records it reads offsets 12, 22, 32 and so on.
    */
   protected static final int sumRecordSizes(DataBlock block) {
      int offset = 6 + block.recordSize - 4;
      int sum = 0;

      for(int index = 0; index < block.count; ++index) {
         sum += readFlaggedShort(block.data, offset);
         offset += block.recordSize;
      }

      return sum;
   }

   /**
    * Scans an index block. For each child but the last, the condition is tested on the next
    * record's key, the upper bound of that child: bit 4 skips the child and bit 2 stops after it.
    * The last child has no following key and is always scanned.
    */
   protected void scanFiltered(Object consumer, ParadoxTable table, int level, ScanCondition query) throws SQLException {
      if(this.count != 0) {
         int offset = 6;

         for(int index = 0; index < this.count - 1; ++index) {
            int result = evaluateCondition(this.data, offset + this.recordSize, table, query);

            if((result & 4) == 0) {
               int childBlockNumber = readFlaggedShort(this.data, offset + table.header.keyLength);
               scanChild(childBlockNumber, consumer, table, level, this, query);
            }

            if((result & 2) != 0) {
               return;
            }

            offset += this.recordSize;
         }

         int lastChild = readFlaggedShort(this.data, offset + table.header.keyLength);
         scanChild(lastChild, consumer, table, level, this, query);
      }
   }

   /**
    * A child number of 0 or less is reported as an invalid index block. Above level 1 the child is
    * another index block of this table; at level 1 it is a block of the primary table.
    */
   private static void scanChild(int childBlockNumber, Object consumer, ParadoxTable table, int level, DataBlock block, ScanCondition query) throws SQLException {
      if(childBlockNumber <= 0) {
         throw block.newBlockError(table, "An invalid index data block");
      } else {
         if(level > 1) {
            DataBlock child = table.getRecord(childBlockNumber);
            child.scanFiltered(consumer, table, level - 1, query);
         } else {
            table.primary.scanBlock(childBlockNumber, consumer, query);
         }

      }
   }

   /**
    * Descends from this index block to the child whose key range holds insertKey, then updates
    * this block's entry from the child's result array.
    */
   protected Object[] insertRecursive(ParadoxTable table, int level, byte[] insertKey, int keyLen, ParadoxTable[] table_) throws SQLException {
      int index = 0;
      int offset = 6;
      if(this.count == 0) {
         // An empty index block is accepted only for the first insert into an empty table at the
         // lowest level. It gets one entry pointing to the primary's block number usedBlocks.
         if(table.primary.header.numRecords <= 0 && table.header.numRecords <= 0 && level <= 1) {
            writeFlaggedShort(table.primary.header.usedBlocks, this.data, offset + keyLen);
            ++this.count;
            ++table.header.numRecords;
         } else {
            throw this.newBlockError(table, "An invalid index data block");
         }
      }

      // Advances while the next entry's key is not greater than insertKey. With keys 10 and 20 in
      // slots 1 and 2, key 15 stops at index 1. Slot 0's key is never compared.
      while(index < this.count - 1 && ByteArrays.compare(this.data, offset + this.recordSize, keyLen, insertKey, 0, keyLen) <= 0) {
         offset += this.recordSize;
         ++index;
      }

      int childBlockNumber = readFlaggedShort(this.data, offset + keyLen);
      return insertIntoChild(childBlockNumber, table, level, this, index, insertKey, keyLen, table_);
   }

   private static Object[] insertIntoChild(int childBlockNumber, ParadoxTable table, int level, DataBlock block, int cursorIdx, byte[] newKey, int keyLen, ParadoxTable[] table_) throws SQLException {
      Object[] result;
      if(childBlockNumber <= 0) {
         throw block.newBlockError(table, "An invalid index data block");
      } else {
         if(level > 1) {
            result = table.getRecord(childBlockNumber).insertRecursive(table, level - 1, newKey, keyLen, table_);
         } else {
            result = table.primary.readRecord(childBlockNumber, newKey, keyLen, table_);
         }

         // Slot 1 of the result holds the summary of the changed child, whose key replaces this
         // block's entry. Slot 2, when not null, holds a second block whose key is inserted after
         // the cursor through readRecordAt. Its returned summaries then replace slots 1 and 2 for
         // the level above.
         block.writeRecord(cursorIdx, ParadoxTable.buildKey((KeyBuffer)result[1], keyLen));
         block.writeHeader(table.dataFile, table.header);
         if(result[2] != null) {
            Object[] split = (Object[])table.readRecordAt(block, cursorIdx + 1, ParadoxTable.buildKey((KeyBuffer)result[2], keyLen), table_, true);
            result[1] = split[1];
            result[2] = split[2];
         } else {
            // With no second block, this block's own summary, counted by sumRecordSizes, is passed
            // up.
            KeyBuffer entry = toBlock(block);
            fillBlock(entry, block, false);
            result[1] = entry;
         }

         return result;
      }
   }

   /**
    * Finds the first record with a larger key and inserts there through readRecordAt. An equal key
    * is an error only in a data file; other file types accept it.
    */
   protected Object[] insertIntoLeaf(ParadoxTable table, byte[] newKey, int keyLen, ParadoxTable[] table_) throws SQLException {
      int offset = 6;

      int index;
      for(index = 0; index < this.count; ++index) {
         int cmp = ByteArrays.compare(this.data, offset, keyLen, newKey, 0, keyLen);
         if(cmp > 0) {
            break;
         }

         if(cmp == 0 && ParadoxHeader.isDataFile(table.header.fileType)) {
            throw this.newBlockError(table, "Failed to insert new data for primary key violation ");
         }

         offset += this.recordSize;
      }

      return (Object[])table.readRecordAt(this, index, newKey, table_, true);
   }

   /**
    * Picks the child the same way as insertRecursive; an empty block returns null, meaning the key
    * was not found.
    */
   protected Object[] deleteRecursive(ParadoxTable table, int level, byte[] deleteKey, int keyLen) throws SQLException {
      if(this.count == 0) {
         return null;
      } else {
         int offset = 6;
         int index = 0;

         while(index < this.count - 1 && ByteArrays.compare(this.data, offset + this.recordSize, keyLen, deleteKey, 0, keyLen) <= 0) {
            offset += this.recordSize;
            ++index;
         }

         int childBlockNumber = readFlaggedShort(this.data, offset + keyLen);
         return deleteFromChild(childBlockNumber, table, level, this, index, offset, deleteKey, keyLen);
      }
   }

   private static Object[] deleteFromChild(int childBlockNumber, ParadoxTable table, int level, DataBlock block, int cursorIdx, int cursorOffset, byte[] deleteKey, int keyLen) throws SQLException {
      Object[] result;
      if(childBlockNumber <= 0) {
         throw block.newBlockError(table, "An invalid index data block");
      } else {
         if(level > 1) {
            result = table.getRecord(childBlockNumber).deleteRecursive(table, level - 1, deleteKey, keyLen);
         } else if(ParadoxHeader.isDataFile(table.primary.header.fileType)) {
            // Data files remove the record from the primary's block; other files go through
            // getRecordValues.
            result = (Object[])table.primary.getRecordValue(childBlockNumber, deleteKey, true);
         } else {
            result = table.primary.getRecordValues(childBlockNumber, deleteKey);
         }

         // A null from below means nothing was deleted, and this block is left as it was.
         if(result == null) {
            return null;
         } else {
            KeyBuffer entry = (KeyBuffer)result[1];
            // A child that still has entries only needs its key refreshed here. An emptied child's
            // entry is removed from this block, which is then passed to releaseIfUnused.
            // numRecords then drops, and indexCount is reset to 1 when numRecords reaches 0.
            if(entry.count > 0) {
               block.writeRecord(cursorIdx, ParadoxTable.buildKey(entry, keyLen));
               block.writeHeader(table.dataFile, table.header);
               entry = toBlock(block);
               fillBlock(entry, block, false);
               result[1] = entry;
            } else {
               result[1] = ((Object[])removeRecordAt(table, block, cursorIdx, cursorOffset, true))[1];
               table.releaseIfUnused(block);
               --table.header.numRecords;
               if(table.header.numRecords <= 0) {
                  table.header.indexCount = 1;
               }

               table.writeHeader();
            }

            return result;
         }
      }
   }

   /**
    * Descends like insertRecursive and returns what the level-1 update returns, or null for an
    * empty block.
    */
   protected byte[] updateRecursive(ParadoxTable table, int level, byte[] updateKey, int keyLen, byte[] newRecord) throws SQLException {
      if(this.count == 0) {
         return null;
      } else {
         int offset = 6;
         int index = 0;

         while(index < this.count - 1 && ByteArrays.compare(this.data, offset + this.recordSize, keyLen, updateKey, 0, keyLen) <= 0) {
            offset += this.recordSize;
            ++index;
         }

         int childBlockNumber = readFlaggedShort(this.data, offset + keyLen);
         return updateInChild(childBlockNumber, table, level, this, index, offset, updateKey, keyLen, newRecord);
      }
   }

   private static byte[] updateInChild(int childBlockNumber, ParadoxTable table, int level, DataBlock block, int cursorIdx, int cursorOffset, byte[] updateKey, int keyLen, byte[] newRecord) throws SQLException {
      if(childBlockNumber <= 0) {
         throw block.newBlockError(table, "An invalid index data block");
      } else if(level > 1) {
         return table.getRecord(childBlockNumber).updateRecursive(table, level - 1, updateKey, keyLen, newRecord);
      } else if(ParadoxHeader.isDataFile(table.primary.header.fileType)) {
         // At level 1 in a data file, the child reached by descent must be the block that
         // pointerBlock derives from the key. A mismatch raises the invalid index block error.
         if(childBlockNumber != table.pointerBlock(updateKey)) {
            throw block.newBlockError(table, "An invalid index data block");
         } else {
            return table.primary.updateRecordAt(childBlockNumber, updateKey, newRecord);
         }
      } else {
         return table.primary.readRecordBytes(childBlockNumber, newRecord);
      }
   }

   /**
    * Overwrites the record whose key matches queryKey, trying slot pos first and then scanning. It
    * returns a pointer built from the block and slot, or null if no key matches. updateData
    * replaces the whole record, key included.
    */
   protected byte[] updateRecord(ParadoxTable table, int pos, byte[] queryKey, int keyLen, byte[] updateData) {
      int offset = 6;
      if(pos >= 0) {
         offset = 6 + pos * this.recordSize;
         if(ByteArrays.compare(queryKey, 0, keyLen, this.data, offset, keyLen) == 0) {
            this.writeRecord(pos, updateData);
            return ParadoxTable.buildPointer(this, pos, keyLen);
         }
      }

      offset = 6;

      for(int index = 0; index < this.count; offset += this.recordSize) {
         if(ByteArrays.compare(queryKey, 0, keyLen, this.data, offset, keyLen) == 0) {
            this.writeRecord(index, updateData);
            return ParadoxTable.buildPointer(this, index, keyLen);
         }

         ++index;
      }

      return null;
   }

   /**
    * Overwrites the matching record with queryKey itself, so queryKey must hold a full record of
    * recordSize bytes. It returns a pointer to the slot, or null.
    */
   protected static byte[] findRecordData(DataBlock block, byte[] queryKey, int keyLen) {
      int pos = 6;

      for(int index = 0; index < block.count; pos += block.recordSize) {
         if(ByteArrays.compare(queryKey, 0, keyLen, block.data, pos, keyLen) == 0) {
            block.writeRecord(index, queryKey);
            return ParadoxTable.buildPointer(block, index, keyLen);
         }

         ++index;
      }

      return null;
   }
}
