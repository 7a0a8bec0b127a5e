package com.valsalia.sql.dbf;

import com.dorlafen.global.BitUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntSink;
import com.valsalia.util.ArrayShift;
import com.valsalia.sql.FilterContext;
import com.valsalia.sql.RowContext;

import java.sql.SQLException;

class IndexNode5 extends RecordBuffer {
   private int flags = 0;
   private int headChild = 0;
   private int tailChild = 0;
   private int baseRecord = 0;
   protected static final int MODE_NONE = 0;
   /**
    * MODE_GREATER (bit 1) marks a bitmap page, and resetNode sets MODE_LESS (bit 0).
    */
   protected static final int MODE_LESS = 1;
   protected static final int MODE_GREATER = 2;
   /**
    * 496 tail bytes * 8 bits.
    */
   private static final int NODE_SPAN = 3968;
   /**
    * The most 8-byte entries that fit a 500-byte tail.
    */
   private static final int MAX_ENTRIES = 62;
   private int slotIndex;

   protected IndexNode5(DbfColumn table) throws SQLException {
      super(table);
      this.prepare();
   }

   /**
    * Reuses the node built for this page if one exists. index is the entry's byte offset in the
    * parent.
    */
   private static IndexNode5 createChild(IndexNode5 parent, int offset, int index) throws SQLException {
      RecordBuffer result = (RecordBuffer)parent.table.lookupChild(parent, offset);
      if (result == null) {
         result = new IndexNode5(parent, offset, index);
         parent.table.cacheChild(result);
      }

      return (IndexNode5)result;
   }

   private IndexNode5(IndexNode5 parent, int offset, int index) throws SQLException {
      super(parent, offset);
      this.slotIndex = index;
      this.prepare();
   }

   @Override
   protected void prepare() throws SQLException {
      byte[] flagBytes = new byte[2];
      ((DbfTableBase2)this.table).getFileHandle().readAt(this.offset, flagBytes);
      this.flags = ByteUtil.readUnsigned(flagBytes, 0, 2);
      // bitmap pages have a 16-byte header that also holds the base record number
      boolean first16Byte = (this.flags & MODE_GREATER) != 0;
      if (first16Byte) {
         // 16 + 496 = 512 bytes, and 496 bytes hold 3968 bits.
         this.headBytes = new byte[16];
         this.tailBytes = new byte[496];
      } else {
         this.headBytes = new byte[12];
         this.tailBytes = new byte[500];
      }

      ((DbfTableBase2)this.table).getFileHandle().readHeadTail(this.offset, this.headBytes, this.tailBytes);
      // The count is bits on a bitmap page and entries on an interior page.
      this.pendingOffset = ByteUtil.readUnsigned(this.headBytes, 2, 2);
      this.headChild = ByteUtil.readUnsigned(this.headBytes, 4, 4);
      this.tailChild = ByteUtil.readUnsigned(this.headBytes, 8, 4);
      if (first16Byte) {
         this.baseRecord = ByteUtil.readNumber(this.headBytes, 12, 4);
      }

   }

   @Override
   protected void bindRecord(IntCallback buffer, FilterContext allEqual, RowContext filter) throws SQLException {
      throw ExceptionFactory.create("Inner error on optimize expression ", 393216);
   }

   @Override
   protected void bindValues(IntCallback buffer, byte[][] keys, int operator, Object rightEval, int ignoreCase) throws SQLException {
      DbfTableBase2 table = (DbfTableBase2)this.table;
      int v;
      int i;
      byte[] buf;
      int lengthWidth;
      int offset;
      if ((this.flags & MODE_GREATER) != 0) {
         // Bit i stands for record baseRecord + i, for i below the count. Record 0 on the first
         // page is skipped.
         i = this.baseRecord == 0 ? 1 : 0;
         switch(operator) {
         case 1036:
         case 1037:
            v = keys[0][0];

            for(; i < this.pendingOffset; ++i) {
               // Bit i sits in byte i / 8 at position i % 8: i = 1032 reads byte 129, bit 0.
               if (BitUtil.getBit(this.tailBytes[i / 8], i % 8) == (byte)v) {
                  buffer.accept(this.baseRecord + i);
               }
            }

            return;
         case 1082:
            v = keys[0][0];

            for(; i < this.pendingOffset; ++i) {
               if (BitUtil.getBit(this.tailBytes[i / 8], i % 8) == (byte)v) {
                  buffer.accept(this.baseRecord + i);
                  // For this operator only the first match is reported.
                  break;
               }
            }

            return;
         default:
            buf = new byte[1];

            for(; i < this.pendingOffset; ++i) {
               buf[0] = BitUtil.getBit(this.tailBytes[i / 8], i % 8);
               if ((this.searchKey(table, buf, 0, table.keyId, keys, operator, rightEval, false) & 1) != 0) {
                  buffer.accept(this.baseRecord + i);
               }
            }

            return;
         }
      } else {
         i = 0;

         // The local lengthWidth only counts entries. i is the entry's byte offset, which is also
         // passed as the child's slotIndex.
         for(lengthWidth = 0; lengthWidth < this.pendingOffset; ++lengthWidth) {
            offset = ByteUtil.readNumber(this.tailBytes, i + 4, this.lengthWidth);
            IndexNode5 child = createChild(this, offset, i);
            child.bindValues(buffer, keys, operator, rightEval, ignoreCase);
            i += 8;
         }

      }
   }

   @Override
   protected void writeTo(IntSink buffer) throws SQLException {
      int lengthWidth;
      int i;
      if ((this.flags & MODE_GREATER) != 0) {
         i = 0;

         for(lengthWidth = this.baseRecord == 0 ? 1 : 0; lengthWidth < this.pendingOffset; ++lengthWidth) {
            buffer.put(this.baseRecord + lengthWidth);
         }

      } else {
         i = 0;

         for(lengthWidth = 0; lengthWidth < this.pendingOffset; ++lengthWidth) {
            int offset = ByteUtil.readNumber(this.tailBytes, i + 4, this.lengthWidth);
            IndexNode5 child = createChild(this, offset, i);
            child.writeTo(buffer);
            i += 8;
         }

      }
   }

   /**
    * Returns false when the record is beyond the counted bits or past the last key.
    */
   @Override
   protected boolean compareBytes(byte[] b, int recordID) throws SQLException {
      int i;
      int entryOffset;
      int offset;
      if ((this.flags & MODE_GREATER) != 0) {
         i = recordID - this.baseRecord;
         if (i >= 0 && i < this.pendingOffset) {
            if (b[0] == 1) {
               this.tailBytes[i / 8] = BitUtil.setBit(this.tailBytes[i / 8], i % 8);
            } else {
               this.tailBytes[i / 8] = BitUtil.clearBit(this.tailBytes[i / 8], i % 8);
            }

            this.tailDirty = true;
            this.flushPending();
            return true;
         } else {
            return false;
         }
      } else {
         entryOffset = 0;

         for(i = 0; i < this.pendingOffset; ++i) {
            // Keys ascend, so the first key >= recordID picks the child whose span holds it.
            if (ByteUtil.readNumber(this.tailBytes, entryOffset, this.lengthWidth) >= recordID) {
               offset = ByteUtil.readNumber(this.tailBytes, entryOffset + 4, this.lengthWidth);
               IndexNode5 child = createChild(this, offset, entryOffset);
               return child.compareBytes(b, recordID);
            }

            entryOffset += 8;
         }

         return false;
      }
   }

   /**
    * Layout for every page: flags (2 bytes), count (2), left link (4), right link (4).
    */
   protected static final void writeHeader(byte[] pageBuffer, int recordCount, int nextAddress, int indexSize, int pendingOffset) {
      ByteUtil.writeUnsigned(recordCount, pageBuffer, 0, 2);
      ByteUtil.writeUnsigned(nextAddress, pageBuffer, 2, 2);
      ByteUtil.writeUnsigned(indexSize, pageBuffer, 4, 4);
      ByteUtil.writeUnsigned(pendingOffset, pageBuffer, 8, 4);
   }

   /**
    * Base is recordID rounded down to a multiple of 3968. Record 5000 gives base 3968, relative
    * 1032, count 1033 and bit 0 of byte 16 + 129. The bit is set whenever b is non-null.
    */
   protected static void initPage(byte[] pageBuffer, int recordCount, byte[] b, int recordID, int indexSize, int pendingOffset) throws SQLException {
      int baseRecord = recordID / 3968 * 3968;
      ByteUtil.writeNumber(baseRecord, pageBuffer, 12, 4);
      int relativeID = recordID - baseRecord;
      writeHeader(pageBuffer, recordCount, relativeID + 1, indexSize, pendingOffset);
      if (b != null) {
         int byteIndex = 16 + relativeID / 8;
         pageBuffer[byteIndex] = BitUtil.setBit(pageBuffer[byteIndex], relativeID % 8);
      }

   }

   private int writeNewPage(int recordCount, byte[] b, int recordID, int indexSize, int pendingOffset) throws SQLException {
      byte[] pageBuffer = new byte[512];
      initPage(pageBuffer, recordCount, b, recordID, indexSize, pendingOffset);
      int offset = ((DbfTableBase2)this.table).getPosition();
      ((DbfTableBase2)this.table).getFileHandle().writeAt(offset, pageBuffer);
      return offset;
   }

   @Override
   protected boolean matchBytes(byte[] b, int record) throws SQLException {
      int entryOffset;
      int i;
      int childOffset;
      if ((this.flags & MODE_GREATER) != 0) {
         return this.insertOverflow(b, record);
      } else {
         entryOffset = 0;
         childOffset = 0;

         for(i = 0; i < this.pendingOffset; ++i) {
            if (ByteUtil.readNumber(this.tailBytes, entryOffset, this.lengthWidth) >= record) {
               childOffset = ByteUtil.readNumber(this.tailBytes, entryOffset + 4, this.lengthWidth);
               break;
            }

            entryOffset += 8;
         }

         if (childOffset == 0) {
            // No key reaches the record, so entryOffset is past the last entry. A new unlinked
            // bitmap page is keyed by the end of its span.
            int newPage = this.writeNewPage(MODE_GREATER, b, record, -1, -1);
            this.insertEntry(entryOffset, record / 3968 * 3968 + 3968 - 1, newPage);
            return true;
         } else {
            IndexNode5 child = createChild(this, childOffset, entryOffset);
            return child.matchBytes(b, record);
         }
      }
   }

   /**
    * mode true writes the left link (offset + 4) of the page at offset, false the right link
    * (offset + 8). -1 means no page.
    */
   private boolean updateLink(int offset, int value, boolean mode) throws SQLException {
      if (offset == -1) {
         return false;
      } else {
         ((DbfTableBase2)this.table).getFileHandle().writeAt(offset + (mode ? 4 : 8), ByteUtil.toBytes(value));
         this.table.toIndex(offset);
         return true;
      }
   }

   /**
    * Inserts an 8-byte entry (key, then child page) at byte offset indexSize, splitting the node
    * when 62 entries are already held.
    */
   private void insertEntry(int indexSize, int record, int pendingOffset) throws SQLException {
      DbfTableBase2 table = (DbfTableBase2)this.table;
      int entrySize = 8;
      if (62 > this.pendingOffset) {
         ArrayShift.shift(this.tailBytes, indexSize, indexSize + entrySize, this.pendingOffset * entrySize - indexSize);
         ByteUtil.writeNumber(record, this.tailBytes, indexSize, this.lengthWidth);
         ByteUtil.writeNumber(pendingOffset, this.tailBytes, indexSize + 4, this.lengthWidth);
         ++this.pendingOffset;
         ByteUtil.writeUnsigned(this.pendingOffset, this.headBytes, 2, 2);
      } else {
         // node is full: split its entries between this page and a new sibling page
         byte[] splitBuffer = new byte[this.tailBytes.length];
         // The full node's 62 entries plus the new one are shared out, and splitIndex entries stay
         // here. The count depends on the insert position: at the front 1 stays, at the end 61, in
         // the upper third 41, in the middle 31, in the lower third 20.
         int splitIndex = indexSize / entrySize;
         if (splitIndex == 0) {
            splitIndex = 1;
         } else if (splitIndex == this.pendingOffset) {
            splitIndex = this.pendingOffset - 1;
         } else if (splitIndex > this.pendingOffset * 2 / 3) {
            splitIndex = this.pendingOffset * 2 / 3;
         } else if (splitIndex > this.pendingOffset / 3) {
            splitIndex = this.pendingOffset / 2;
         } else {
            splitIndex = this.pendingOffset / 3;
         }

         // The new right page gets the rest. For example, inserting at entry 50 keeps 41 and moves
         // 63 - 41 = 22.
         int moveCount = this.pendingOffset + 1 - splitIndex;
         int slot;
         // The insert falls in the kept part, so the copy starts one entry early at splitIndex -
         // 1. The kept part then still holds splitIndex entries after the shift.
         if (indexSize < splitIndex * entrySize) {
            slot = (splitIndex - 1) * entrySize;
            com.dorlafen.global.ArrayOps.copy(this.tailBytes, slot, splitBuffer, 0, moveCount * entrySize);
            ArrayShift.shift(this.tailBytes, indexSize, indexSize + entrySize, slot - indexSize);
            ByteUtil.writeNumber(record, this.tailBytes, indexSize, this.lengthWidth);
            ByteUtil.writeNumber(pendingOffset, this.tailBytes, indexSize + 4, this.lengthWidth);
         } else {
            // The insert falls in the moved part: entries before it, then the new entry, then the
            // rest go into splitBuffer.
            slot = splitIndex * entrySize;
            com.dorlafen.global.ArrayOps.copy(this.tailBytes, slot, splitBuffer, 0, indexSize - slot);
            ByteUtil.writeNumber(record, splitBuffer, indexSize - slot, this.lengthWidth);
            ByteUtil.writeNumber(pendingOffset, splitBuffer, indexSize - slot + 4, this.lengthWidth);
            com.dorlafen.global.ArrayOps.copy(this.tailBytes, indexSize, splitBuffer, indexSize - slot + entrySize, this.pendingOffset * entrySize - indexSize);
         }

         // Only resetNode sets bit 0, on a rebuilt top node. Both halves are written as ordinary
         // pages, so the bit is cleared first.
         boolean mode = (this.flags & MODE_LESS) != 0;
         if (mode) {
            this.flags &= 0xfffe;
            ByteUtil.writeUnsigned(this.flags, this.headBytes, 0, 2);
         }

         int newPage = table.getPosition();
         int nodePage;
         // A top node's own offset will hold the rebuilt top node, so its left half goes to a page
         // from getPosition. Any other node keeps its page.
         if (this.parentNode == null) {
            nodePage = table.getPosition();
         } else {
            nodePage = (int)this.offset;
            table.toIndex(this.offset);
         }

         // headBytes first serves as the new right page's header: moveCount entries, left link
         // nodePage, right link still the old tailChild. It is rewritten for this node below, so
         // this order matters.
         ByteUtil.writeUnsigned(moveCount, this.headBytes, 2, 2);
         ByteUtil.writeUnsigned(nodePage, this.headBytes, 4, 4);
         table.getFileHandle().writeHeadTail(newPage, this.headBytes, splitBuffer);
         this.updateLink(this.tailChild, newPage, true);
         this.pendingOffset = splitIndex;
         ByteUtil.writeUnsigned(this.pendingOffset, this.headBytes, 2, 2);
         ByteUtil.writeUnsigned(this.headChild, this.headBytes, 4, 4);
         this.tailChild = newPage;
         ByteUtil.writeUnsigned(this.tailChild, this.headBytes, 8, 4);
         this.updateLink(this.headChild, nodePage, false);
         if (this.parentNode == null) {
            table.getFileHandle().writeHeadTail(nodePage, this.headBytes, this.tailBytes);
            // Each key is the highest record under its child, so the two top entries take the last
            // key of each half.
            resetNode(this, ByteUtil.readNumber(this.tailBytes, (splitIndex - 1) * entrySize, this.lengthWidth), nodePage, ByteUtil.readNumber(splitBuffer, (moveCount - 1) * entrySize, this.lengthWidth), newPage);
         } else {
            // The parent's key for this node becomes its new last key. The new page's entry goes
            // right after it, and the parent may split in turn.
            int entry = ByteUtil.readNumber(this.tailBytes, (splitIndex - 1) * entrySize, this.lengthWidth);
            int childIndex = this.locateInParent();
            ByteUtil.writeNumber(entry, ((RecordBuffer)this.parentNode).tailBytes, childIndex, this.lengthWidth);
            int splitEntry = ByteUtil.readNumber(splitBuffer, (moveCount - 1) * entrySize, this.lengthWidth);
            ((IndexNode5)this.parentNode).insertEntry(childIndex + entrySize, splitEntry, newPage);
         }
      }

      // flushPending writes this node at this.offset. For a top node that is the rebuilt two-entry
      // node.
      this.headDirty = true;
      this.tailDirty = true;
      this.flushPending();
   }

   /**
    * Returns the byte offset of this node's entry in the parent. Parent inserts can shift entries,
    * so a stale slotIndex leads to a scan that refreshes it. If no entry is found, an exception is
    * thrown.
    */
   private final int locateInParent() throws SQLException {
      if (this.parentNode == null) {
         throw ExceptionFactory.create("Please reindex index expression " + this.table.indexExpr + ": Failed to find his parent node for a child index node at:" + this.offset, 143360);
      } else {
         RecordBuffer parent = (RecordBuffer)this.parentNode;
         if (this.offset == ByteUtil.readNumber(parent.tailBytes, this.slotIndex + 4, this.lengthWidth)) {
            return this.slotIndex;
         } else {
            byte[] childBytes = ByteUtil.toNumberBytes((int)this.offset);
            this.slotIndex = 0;

            for(int i = 0; i < parent.pendingOffset; ++i) {
               if (com.dorlafen.global.ArrayOps.compareAt(parent.tailBytes, this.slotIndex + 4, this.lengthWidth, childBytes) == 0) {
                  return this.slotIndex;
               }

               this.slotIndex += 8;
            }

            throw ExceptionFactory.create("Please reindex index expression " + this.table.indexExpr + ": Failed to find a child node at:" + this.offset + " in his parent node.", 143360);
         }
      }
   }

   /**
    * Rebuilds node in memory as a top interior node with two entries and -1 for both links.
    * Callers pass key then child page for each pair.
    */
   private static final void resetNode(IndexNode5 node, int left, int leftRecord, int right, int rightRecord) {
      // A bitmap page's 16/496-byte layout is swapped for the 12/500 interior layout.
      if (node.headBytes.length == 16) {
         node.headBytes = new byte[12];
         node.tailBytes = new byte[500];
         node.lengthWidth = 4;
      }

      node.flags = MODE_LESS;
      ByteUtil.writeUnsigned(node.flags, node.headBytes, 0, 2);
      node.pendingOffset = 2;
      ByteUtil.writeUnsigned(node.pendingOffset, node.headBytes, 2, 2);
      node.headChild = -1;
      ByteUtil.writeUnsigned(node.headChild, node.headBytes, 4, 4);
      node.tailChild = -1;
      ByteUtil.writeUnsigned(node.tailChild, node.headBytes, 8, 4);
      int indexSize = 0;
      ByteUtil.writeNumber(left, node.tailBytes, indexSize, 4);
      indexSize += 4;
      ByteUtil.writeNumber(leftRecord, node.tailBytes, indexSize, node.lengthWidth);
      indexSize += node.lengthWidth;
      ByteUtil.writeNumber(right, node.tailBytes, indexSize, 4);
      indexSize += 4;
      ByteUtil.writeNumber(rightRecord, node.tailBytes, indexSize, node.lengthWidth);
   }

   /**
    * Sets or clears the bit for recordID. A record outside this page's 3968-record span gets a new
    * bitmap page chained beside it.
    */
   private boolean insertOverflow(byte[] b, int recordID) throws SQLException {
      DbfTableBase2 table = (DbfTableBase2)this.table;
      int relativeID = recordID - this.baseRecord;
      // Any record in the span is taken, and the count grows to cover it: relativeID 1032 makes it
      // 1033.
      if (relativeID >= 0 && relativeID < 3968) {
         if (b[0] == 1) {
            this.tailBytes[relativeID / 8] = BitUtil.setBit(this.tailBytes[relativeID / 8], relativeID % 8);
         } else {
            this.tailBytes[relativeID / 8] = BitUtil.clearBit(this.tailBytes[relativeID / 8], relativeID % 8);
         }

         if (relativeID >= this.pendingOffset) {
            this.pendingOffset = relativeID + 1;
            ByteUtil.writeUnsigned(this.pendingOffset, this.headBytes, 2, 2);
         }

         this.headDirty = true;
         this.tailDirty = true;
         this.flushPending();
         return true;
      } else {
         // record lies outside this bitmap page: chain a new page before or after it
         int nodePage;
         if (this.parentNode == null) {
            nodePage = table.getPosition();
         } else {
            nodePage = (int)this.offset;
            table.toIndex(this.offset);
         }

         int newPage = table.getPosition();
         byte[] newHeader = new byte[512];
         // Below baseRecord the new page is linked before this one, otherwise after it.
         if (relativeID < 0) {
            initPage(newHeader, MODE_GREATER, b, recordID, this.headChild, nodePage);
            this.headChild = newPage;
            ByteUtil.writeUnsigned(this.headChild, this.headBytes, 4, 4);
         } else {
            initPage(newHeader, MODE_GREATER, b, recordID, nodePage, this.tailChild);
            this.tailChild = newPage;
            ByteUtil.writeUnsigned(this.tailChild, this.headBytes, 8, 4);
         }

         boolean mode = (this.flags & MODE_LESS) != 0;
         if (mode) {
            this.flags &= 0xfffe;
            ByteUtil.writeUnsigned(this.flags, this.headBytes, 0, 2);
         }

         // This page is written before resetNode replaces headBytes and tailBytes.
         table.getFileHandle().writeHeadTail(nodePage, this.headBytes, this.tailBytes);
         table.getFileHandle().writeAt(newPage, newHeader);
         if (this.parentNode == null) {
            int right;
            int left;
            int leftRecord;
            int rightRecord;
            // relativeID cannot be 0 here. Keys are span ends: base 0 gives 3967, record 5000
            // gives 7935.
            if (relativeID > 0) {
               left = nodePage;
               leftRecord = this.baseRecord + 3968 - 1;
               right = newPage;
               rightRecord = recordID / 3968 * 3968 + 3968 - 1;
            } else {
               left = newPage;
               leftRecord = recordID / 3968 * 3968 + 3968 - 1;
               right = nodePage;
               rightRecord = this.baseRecord + 3968 - 1;
            }

            resetNode(this, leftRecord, left, rightRecord, right);
            this.headDirty = true;
            this.tailDirty = true;
            this.flushPending();
         } else {
            // The new page's entry goes right after this node's entry in the parent.
            int slotIndex = this.locateInParent();
            if (slotIndex >= 0) {
               slotIndex += 8;
            }

            ((IndexNode5)this.parentNode).insertEntry(slotIndex, recordID / 3968 * 3968 + 3968 - 1, newPage);
         }

         return true;
      }
   }
}
