/*
 * Implements one node of a paged record-number index, where each 512-byte page is either an
 * interior page or a bitmap page. An interior page holds 8-byte entries, each pairing an
 * upper-bound record number with a child page. A bitmap page holds one bit per record over a
 * 3968-record span. Scans and key listings visit every child in entry order, while deletes and
 * inserts descend through the first entry whose bound is at least the record, fetching children
 * through the tree's node cache. A full interior node splits into a new sibling page and pushes an
 * entry into its parent, and a bitmap page grows by chaining new sibling pages; in both cases a
 * node without a parent is rebuilt at its own page number as a two-entry node over the two halves,
 * and sibling pages stay linked both ways through header link fields where -1 means no neighbour.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.valsalia.expression.Expression;

import java.sql.SQLException;

class IndexNode5 extends AbstractIndexNode {
   /**
    * Flag word from header bytes 0-1. The MODE_GREATER bit (2) marks a bitmap page; the MODE_LESS
    * bit (1) is set by resetNode on a rebuilt top node and cleared when that node is split or
    * extended.
    */
   private int flags = 0;
   /**
    * Page number of the left sibling (header bytes 4-7), or -1 when there is none; updateLink
    * rewrites a neighbour's copy of this link.
    */
   private int headChild = 0;
   /**
    * Page number of the right sibling (header bytes 8-11), or -1 when there is none.
    */
   private int tailChild = 0;
   /**
    * First record covered by a bitmap page (header bytes 12-15), so bit i stands for record
    * baseRecord + i; initPage writes it as a multiple of 3968.
    */
   private int baseRecord = 0;
   protected static final int MODE_NONE = 0;
   protected static final int MODE_LESS = 1;
   protected static final int MODE_GREATER = 2;
   /**
    * Records per bitmap page: 496 data bytes times 8 bits.
    */
   private static final int NODE_SPAN = 3968;
   /**
    * Entries that fit in the 500-byte interior data area at 8 bytes each; insertEntry splits the
    * node once this count is reached.
    */
   private static final int MAX_ENTRIES = 62;
   /**
    * Byte offset of this node's entry in its parent's data area; it is only a hint, which
    * locateInParent checks and refreshes.
    */
   private int slotIndex;

   /**
    * Builds a node with no parent and reads its page at once through loadNode.
    */
   protected IndexNode5(CdxIndex tree) throws SQLException {
      super(tree);
      this.loadNode();
   }

   /**
    * Returns the cached node for the page when one exists, so a cached child keeps the parent and
    * slotIndex it was first built with. The index argument only seeds a newly built node, and
    * locateInParent corrects a stale one.
    */
   private static IndexNode5 createChild(IndexNode5 parent, int offset, int index) throws SQLException {
      AbstractIndexNode result = (AbstractIndexNode)parent.tree.getFromCache(offset);
      if (result == null) {
         result = new IndexNode5(parent, offset, index);
         parent.tree.addToCache(result);
      }

      return (IndexNode5)result;
   }

   private IndexNode5(IndexNode5 parent, int offset, int index) throws SQLException {
      super(parent, offset);
      this.slotIndex = index;
      this.loadNode();
   }

   /**
    * Reads the 2-byte flag word first because it decides how the page is split: 16 + 496 bytes for
    * a bitmap page and 12 + 500 for an interior page, 512 either way. It then reads the whole page
    * and decodes the count, both sibling links and, for bitmaps only, the base record.
    */
   @Override
   protected void loadNode() throws SQLException {
      byte[] flagBytes = new byte[2];
      tree.getFile().read(this.pageNumber, flagBytes);
      this.flags = ByteCodec.readInt(flagBytes, 0, 2);
      // bitmap pages have a 16-byte header that also holds the base record number
      boolean first16Byte = (this.flags & MODE_GREATER) != 0;
      if (first16Byte) {
         this.header = new byte[16];
         this.data = new byte[496];
      } else {
         this.header = new byte[12];
         this.data = new byte[500];
      }

      tree.getFile().read(this.pageNumber, this.header, this.data);
      this.keyCount = ByteCodec.readInt(this.header, 2, 2);
      this.headChild = ByteCodec.readInt(this.header, 4, 4);
      this.tailChild = ByteCodec.readInt(this.header, 8, 4);
      if (first16Byte) {
         this.baseRecord = ByteCodec.readInt(this.header, 12, 4);
      }

   }

   @Override
   protected void scanRecords(IntCallback buffer, Expression condition, byte[][] keys, int ignoreCase) throws SQLException {
      int v;
      int i;
      byte[] buf;
      int pointerSize;
      int offset;
      if ((this.flags & MODE_GREATER) != 0) {
         // When the base is 0, bit 0 is skipped, so record 0 is never reported.
         i = this.baseRecord == 0 ? 1 : 0;
         switch(condition.operator) {
         case 1036:
         case 1037:
            // Keeps the bits equal to the first byte of the first key; a key byte of 1, for
            // example, reports every set bit below keyCount.
            v = keys[0][0];

            for(; i < this.keyCount; ++i) {
               if (ArrayOps.getBit(this.data[i / 8], i % 8) == (byte)v) {
                  buffer.accept(this.baseRecord + i);
               }
            }

            return;
         case 1082:
            v = keys[0][0];

            for(; i < this.keyCount; ++i) {
               if (ArrayOps.getBit(this.data[i / 8], i % 8) == (byte)v) {
                  buffer.accept(this.baseRecord + i);
                  // For this condition.operator only the first match is reported.
                  break;
               }
            }

            return;
         default:
            // Other operators wrap the single bit in a one-byte key and let compareKey decide; bit
            // 0 of its result selects the record.
            buf = new byte[1];

            for(; i < this.keyCount; ++i) {
               buf[0] = ArrayOps.getBit(this.data[i / 8], i % 8);
               if ((this.compareKey(tree, buf, 0, tree.keyLength, keys, 0, condition) & 1) != 0) {
                  buffer.accept(this.baseRecord + i);
               }
            }

            return;
         }
      } else {
         i = 0;

         // The local pointerSize only counts entries. i is the entry's byte offset, which is also
         // passed as the child's slotIndex.
         for(pointerSize = 0; pointerSize < this.keyCount; ++pointerSize) {
            // Entry layout: bytes 0-3 hold the child's upper-bound record number and bytes 4-7
            // hold the child's page number.
            offset = ByteCodec.readInt(this.data, i + 4, this.pointerSize);
            IndexNode5 child = createChild(this, offset, i);
            child.scanRecords(buffer, condition, keys, ignoreCase);
            i += 8;
         }

      }
   }

   /**
    * On a bitmap page this adds every record number from the base up to keyCount without reading
    * the bits, skipping record 0 on the base-0 page. Interior pages recurse through each child in
    * entry order.
    */
   @Override
   protected void writeKey(IntList buffer) throws SQLException {
      int pointerSize;
      int i;
      if ((this.flags & MODE_GREATER) != 0) {
         i = 0;

         for(pointerSize = this.baseRecord == 0 ? 1 : 0; pointerSize < this.keyCount; ++pointerSize) {
            buffer.add(this.baseRecord + pointerSize);
         }

      } else {
         i = 0;

         for(pointerSize = 0; pointerSize < this.keyCount; ++pointerSize) {
            int offset = ByteCodec.readInt(this.data, i + 4, this.pointerSize);
            IndexNode5 child = createChild(this, offset, i);
            child.writeKey(buffer);
            i += 8;
         }

      }
   }

   /**
    * Bitmap pages set the record's bit when the key byte is 1 and clear it otherwise, then write
    * the page at once; a record below the base or at or past keyCount returns false. Interior
    * pages descend into the first child whose bound is at least recordID, and return false when
    * every bound is smaller.
    */
   @Override
   protected boolean deleteKey(byte[][] keys, int recordID) throws SQLException {
        byte[] b = keys[0];
      int i;
      int entryOffset;
      int offset;
      if ((this.flags & MODE_GREATER) != 0) {
         i = recordID - this.baseRecord;
         if (i >= 0 && i < this.keyCount) {
            if (b[0] == 1) {
               this.data[i / 8] = ArrayOps.setBit(this.data[i / 8], i % 8);
            } else {
               this.data[i / 8] = ArrayOps.clearBit(this.data[i / 8], i % 8);
            }

            this.dataDirty = true;
            this.flush();
            return true;
         } else {
            return false;
         }
      } else {
         entryOffset = 0;

         for(i = 0; i < this.keyCount; ++i) {
            if (ByteCodec.readInt(this.data, entryOffset, this.pointerSize) >= recordID) {
               offset = ByteCodec.readInt(this.data, entryOffset + 4, this.pointerSize);
               IndexNode5 child = createChild(this, offset, entryOffset);
               return child.deleteKey(new byte[][] {b}, recordID);
            }

            entryOffset += 8;
         }

         return false;
      }
   }

   /**
    * Fills the common 12-byte header. The first argument lands in the flag word (bytes 0-1), the
    * second in the count (2-3), the third in the left link (4-7) and the fourth in the right link
    * (8-11).
    */
   protected static final void writeHeader(byte[] pageBuffer, int recordCount, int nextAddress, int indexSize, int keyCount) {
      ByteCodec.writeInt(recordCount, pageBuffer, 0, 2);
      ByteCodec.writeInt(nextAddress, pageBuffer, 2, 2);
      ByteCodec.writeInt(indexSize, pageBuffer, 4, 4);
      ByteCodec.writeInt(keyCount, pageBuffer, 8, 4);
   }

   /**
    * Base is recordID rounded down to a multiple of 3968. Record 5000 gives base 3968, relative
    * 1032, count 1033 and bit 0 of byte 16 + 129. The bit is set when b is non-null and holds 1.
    */
   protected static void initPage(byte[] pageBuffer, int recordCount, byte[] b, int recordID, int indexSize, int keyCount) throws SQLException {
      int baseRecord = recordID / 3968 * 3968;
      ByteCodec.writeInt(baseRecord, pageBuffer, 12, 4);
      int relativeID = recordID - baseRecord;
      // The count is set to one past the record's position, so that record falls inside the page's
      // counted range.
      writeHeader(pageBuffer, recordCount, relativeID + 1, indexSize, keyCount);
      if (b != null && b[0] == 1) {
         int byteIndex = 16 + relativeID / 8;
         pageBuffer[byteIndex] = ArrayOps.setBit(pageBuffer[byteIndex], relativeID % 8);
      }

   }

   /**
    * Builds a whole 512-byte bitmap page in memory, writes it at the page number from
    * tree.readRecordNumber(), and returns that number for the parent's entry.
    */
   private int writeNewPage(int recordCount, byte[] b, int recordID, int indexSize, int keyCount) throws SQLException {
      byte[] pageBuffer = new byte[512];
      initPage(pageBuffer, recordCount, b, recordID, indexSize, keyCount);
      int offset = tree.readRecordNumber();
      tree.getFile().write(offset, pageBuffer);
      return offset;
   }

   @Override
    protected boolean insertKey(byte[][] keys, int record) throws SQLException {
        return insertKey(keys[0], record);
    }

    /**
     * Bitmap pages take the record directly; interior pages descend into the first child whose
     * bound is at least the record.
     */
    private boolean insertKey(byte[] b, int record) throws SQLException {
      int entryOffset;
      int i;
      int childOffset;
      if ((this.flags & MODE_GREATER) != 0) {
         return this.insertOverflow(b, record);
      } else {
         entryOffset = 0;
         childOffset = 0;

         for(i = 0; i < this.keyCount; ++i) {
            if (ByteCodec.readInt(this.data, entryOffset, this.pointerSize) >= record) {
               childOffset = ByteCodec.readInt(this.data, entryOffset + 4, this.pointerSize);
               break;
            }

            entryOffset += 8;
         }

         // When no bound covers the record, or the node is empty, a new bitmap page with no
         // siblings is made and appended with bound base + 3967. Record 5000 gets bound 3968 +
         // 3967 = 7935.
         if (childOffset == 0) {
            int newPage = this.writeNewPage(MODE_GREATER, b, record, -1, -1);
            this.insertEntry(entryOffset, record / 3968 * 3968 + 3968 - 1, newPage);
            return true;
         } else {
            IndexNode5 child = createChild(this, childOffset, entryOffset);
            return child.insertKey(b, record);
         }
      }
   }

   /**
    * Writes value into a neighbour page's header: at +4, its left link, when mode is true, and at
    * +8, its right link, when mode is false. An offset of -1 means there is no neighbour, so
    * nothing is written.
    */
   private boolean updateLink(int offset, int value, boolean mode) throws SQLException {
      if (offset == -1) {
         return false;
      } else {
         tree.getFile().write(offset + (mode ? 4 : 8), ByteCodec.toBytes(value));
         this.tree.seekTo(offset);
         return true;
      }
   }

   /**
    * indexSize is the byte offset for the new entry, record is its bound and keyCount is its child
    * page number. While there is room, the later entries shift up 8 bytes and the count grows by
    * one.
    */
   private void insertEntry(int indexSize, int record, int keyCount) throws SQLException {
      int entrySize = 8;
      if (62 > this.keyCount) {
         ArrayOps.move(this.data, indexSize, indexSize + entrySize, this.keyCount * entrySize - indexSize);
         ByteCodec.writeInt(record, this.data, indexSize, this.pointerSize);
         ByteCodec.writeInt(keyCount, this.data, indexSize + 4, this.pointerSize);
         ++this.keyCount;
         ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
      } else {
         // node is full: split its entries between this page and a new sibling page
         byte[] splitBuffer = new byte[this.data.length];
         // splitIndex is the number of entries that stay on this page, chosen away from the insert
         // point. Inserting at index 0 keeps 1, appending to 62 entries keeps 61, index 50 keeps
         // 41, index 40 keeps 31 and index 10 keeps 20.
         int splitIndex = indexSize / entrySize;
         if (splitIndex == 0) {
            splitIndex = 1;
         } else if (splitIndex == this.keyCount) {
            splitIndex = this.keyCount - 1;
         } else if (splitIndex > this.keyCount * 2 / 3) {
            splitIndex = this.keyCount * 2 / 3;
         } else if (splitIndex > this.keyCount / 3) {
            splitIndex = this.keyCount / 2;
         } else {
            splitIndex = this.keyCount / 3;
         }

         // The right page receives the remaining entries including the new one, so the two halves
         // hold keyCount + 1 between them; appending to 62 entries gives moveCount 2.
         int moveCount = this.keyCount + 1 - splitIndex;
         int slot;
         // The new entry lands in the left half. The last left entry and everything after it go to
         // the buffer, then the entries from the insert point shift up to make room.
         if (indexSize < splitIndex * entrySize) {
            slot = (splitIndex - 1) * entrySize;
            com.dorlafen.global.ArrayOps.copy(this.data, slot, splitBuffer, 0, moveCount * entrySize);
            ArrayOps.move(this.data, indexSize, indexSize + entrySize, slot - indexSize);
            ByteCodec.writeInt(record, this.data, indexSize, this.pointerSize);
            ByteCodec.writeInt(keyCount, this.data, indexSize + 4, this.pointerSize);
         } else {
            // The new entry lands in the right half, so the buffer is built from the entries
            // before the insert point, then the new entry, then the entries after it.
            slot = splitIndex * entrySize;
            com.dorlafen.global.ArrayOps.copy(this.data, slot, splitBuffer, 0, indexSize - slot);
            ByteCodec.writeInt(record, splitBuffer, indexSize - slot, this.pointerSize);
            ByteCodec.writeInt(keyCount, splitBuffer, indexSize - slot + 4, this.pointerSize);
            com.dorlafen.global.ArrayOps.copy(this.data, indexSize, splitBuffer, indexSize - slot + entrySize, this.keyCount * entrySize - indexSize);
         }

         // MODE_LESS is cleared before the header is copied, so neither half written below carries
         // it; resetNode sets it again on a top node.
         boolean mode = (this.flags & MODE_LESS) != 0;
         if (mode) {
            this.flags &= 0xfffe;
            ByteCodec.writeInt(this.flags, this.header, 0, 2);
         }

         int newPage = tree.readRecordNumber();
         int nodePage;
         // A top node keeps its page number, so its left half moves to a freshly obtained page and
         // the old page later holds the two-entry node. Otherwise the left half stays on its own
         // page.
         if (this.parent == null) {
            nodePage = tree.readRecordNumber();
         } else {
            nodePage = (int)this.pageNumber;
            tree.seekTo(this.pageNumber);
         }

         // header first serves as the new right page's header: moveCount entries, left link
         // nodePage, right link still the old tailChild. It is rewritten for this node below, so
         // this order matters.
         ByteCodec.writeInt(moveCount, this.header, 2, 2);
         ByteCodec.writeInt(nodePage, this.header, 4, 4);
         tree.getFile().write(newPage, this.header, splitBuffer);
         // The old right neighbour now points back to the new page, and this node's links become
         // its old left neighbour and the new page.
         this.updateLink(this.tailChild, newPage, true);
         this.keyCount = splitIndex;
         ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
         ByteCodec.writeInt(this.headChild, this.header, 4, 4);
         this.tailChild = newPage;
         ByteCodec.writeInt(this.tailChild, this.header, 8, 4);
         // For a node with a parent this rewrites the same page number; for a top node it points
         // the left neighbour at the moved left half.
         this.updateLink(this.headChild, nodePage, false);
         if (this.parent == null) {
            tree.getFile().write(nodePage, this.header, this.data);
            // resetNode takes a bound and then a page for each entry: the left half's last bound
            // with nodePage, then the right half's last bound with newPage.
            resetNode(this, ByteCodec.readInt(this.data, (splitIndex - 1) * entrySize, this.pointerSize), nodePage, ByteCodec.readInt(splitBuffer, (moveCount - 1) * entrySize, this.pointerSize), newPage);
         } else {
            // The parent's entry for this node gets the left half's new last bound, and a new
            // entry for the right half follows it. That insert may split the parent in turn.
            int entry = ByteCodec.readInt(this.data, (splitIndex - 1) * entrySize, this.pointerSize);
            int childIndex = this.locateInParent();
            ByteCodec.writeInt(entry, ((AbstractIndexNode)this.parent).data, childIndex, this.pointerSize);
            int splitEntry = ByteCodec.readInt(splitBuffer, (moveCount - 1) * entrySize, this.pointerSize);
            ((IndexNode5)this.parent).insertEntry(childIndex + entrySize, splitEntry, newPage);
         }
      }

      // flushPending writes this node at this.pageNumber. For a top node that is the rebuilt two-entry
      // node.
      this.headerDirty = true;
      this.dataDirty = true;
      this.flush();
   }

   /**
    * Returns the byte offset of this node's entry in the parent. It tries slotIndex first, then
    * scans the parent's entries, comparing each page field with the encoded page number, and keeps
    * the offset it finds in slotIndex. It throws when there is no parent or no match.
    */
   private final int locateInParent() throws SQLException {
      if (this.parent == null) {
         throw ExceptionFactory.create("Please reindex index expression " + this.tree.expression + ": Failed to find his parent node for a child index node at:" + this.pageNumber, 143360);
      } else {
         AbstractIndexNode parent = (AbstractIndexNode)this.parent;
         if (this.pageNumber == ByteCodec.readInt(parent.data, this.slotIndex + 4, this.pointerSize)) {
            return this.slotIndex;
         } else {
            byte[] childBytes = ByteCodec.toBytes((int)this.pageNumber);
            this.slotIndex = 0;

            for(int i = 0; i < parent.keyCount; ++i) {
               if (ArrayOps.compare(parent.data, this.slotIndex + 4, this.pointerSize, childBytes) == 0) {
                  return this.slotIndex;
               }

               this.slotIndex += 8;
            }

            throw ExceptionFactory.create("Please reindex index expression " + this.tree.expression + ": Failed to find a child node at:" + this.pageNumber + " in his parent node.", 143360);
         }
      }
   }

   /**
    * Turns node into a top interior node with two entries, each written as bound then page: left
    * and leftRecord fill the first entry, right and rightRecord the second. A bitmap node gets
    * fresh 12 + 500-byte buffers and pointer size 4, and both sibling links become -1.
    */
   private static final void resetNode(IndexNode5 node, int left, int leftRecord, int right, int rightRecord) {
      if (node.header.length == 16) {
         node.header = new byte[12];
         node.data = new byte[500];
         node.pointerSize = 4;
      }

      node.flags = MODE_LESS;
      ByteCodec.writeInt(node.flags, node.header, 0, 2);
      node.keyCount = 2;
      ByteCodec.writeInt(node.keyCount, node.header, 2, 2);
      node.headChild = -1;
      ByteCodec.writeInt(node.headChild, node.header, 4, 4);
      node.tailChild = -1;
      ByteCodec.writeInt(node.tailChild, node.header, 8, 4);
      int indexSize = 0;
      ByteCodec.writeInt(left, node.data, indexSize, 4);
      indexSize += 4;
      ByteCodec.writeInt(leftRecord, node.data, indexSize, node.pointerSize);
      indexSize += node.pointerSize;
      ByteCodec.writeInt(right, node.data, indexSize, 4);
      indexSize += 4;
      ByteCodec.writeInt(rightRecord, node.data, indexSize, node.pointerSize);
   }

   /**
    * Inside the page's 3968-record span this only sets or clears the bit, raising the count to one
    * past the record when needed. For example, base 3968 and record 5000 touch bit 1032 and raise
    * a lower count to 1033.
    */
   private boolean insertOverflow(byte[] b, int recordID) throws SQLException {
      int relativeID = recordID - this.baseRecord;
      if (relativeID >= 0 && relativeID < 3968) {
         if (b[0] == 1) {
            this.data[relativeID / 8] = ArrayOps.setBit(this.data[relativeID / 8], relativeID % 8);
         } else {
            this.data[relativeID / 8] = ArrayOps.clearBit(this.data[relativeID / 8], relativeID % 8);
         }

         if (relativeID >= this.keyCount) {
            this.keyCount = relativeID + 1;
            ByteCodec.writeInt(this.keyCount, this.header, 2, 2);
         }

         this.headerDirty = true;
         this.dataDirty = true;
         this.flush();
         return true;
      } else {
         // record lies outside this bitmap page: chain a new page before or after it
         int nodePage;
         // A top page moves its bitmap to a fresh page so that its own page can become the
         // two-entry node.
         if (this.parent == null) {
            nodePage = tree.readRecordNumber();
         } else {
            nodePage = (int)this.pageNumber;
            tree.seekTo(this.pageNumber);
         }

         int newPage = tree.readRecordNumber();
         byte[] newHeader = new byte[512];
         // A record below the base gets a new page linked to the left, between the old left
         // neighbour and this page. Otherwise the new page goes to the right, between this page
         // and the old right neighbour.
         if (relativeID < 0) {
            initPage(newHeader, MODE_GREATER, b, recordID, this.headChild, nodePage);
            this.updateLink(this.headChild, newPage, false);
            this.headChild = newPage;
            ByteCodec.writeInt(this.headChild, this.header, 4, 4);
         } else {
            initPage(newHeader, MODE_GREATER, b, recordID, nodePage, this.tailChild);
            this.updateLink(this.tailChild, newPage, true);
            this.tailChild = newPage;
            ByteCodec.writeInt(this.tailChild, this.header, 8, 4);
         }

         boolean mode = (this.flags & MODE_LESS) != 0;
         if (mode) {
            this.flags &= 0xfffe;
            ByteCodec.writeInt(this.flags, this.header, 0, 2);
         }

         // This page is written before resetNode replaces header and data.
         tree.getFile().write(nodePage, this.header, this.data);
         tree.getFile().write(newPage, newHeader);
         if (this.parent == null) {
            int right;
            int left;
            int leftRecord;
            int rightRecord;
            // relativeID is never 0 here, so the else branch covers a record below the base. With
            // base 0 and record 5000, the entries are bound 3967 for nodePage and bound 7935 for
            // newPage.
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
            this.headerDirty = true;
            this.dataDirty = true;
            this.flush();
         } else {
            // The new page's entry goes right after this node's entry in the parent, or right
            // before it when the record lies below this page's base.
            int slotIndex = this.locateInParent();
            if (relativeID >= 0) {
               slotIndex += 8;
            }

            ((IndexNode5)this.parent).insertEntry(slotIndex, recordID / 3968 * 3968 + 3968 - 1, newPage);
         }

         return true;
      }
   }
}
