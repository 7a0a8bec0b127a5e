/*
 * Reads, searches and edits one B-tree page of an index file. Each 1024-byte page holds a 2-byte
 * key count, a table of 2-byte entry offsets and fixed-length entries; each entry has a 4-byte
 * child page, a 4-byte record number and the key bytes. Child nodes are loaded through the table's
 * node cache as a walk descends, and each node keeps its parent link and a slot hint so edits can
 * reach back up. Scans visit an entry's left subtree before the entry and the rightmost pointer
 * last, which yields key order. Adding descends to a leaf and splits full nodes by promoting a
 * middle entry, and the root keeps its page when it splits. Removing takes an entry from a leaf or
 * swaps an inner entry with its predecessor, then merges or redistributes with a sibling when a
 * node falls below half full.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.Condition;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.EntryOffsets;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.util.ByteCodec;

import java.sql.SQLException;

/**
 * The inherited level field holds the node's key count. Entries are moved by copying bytes between
 * fixed slots, so this class never rewrites a page's offset table once initEntryOffsets has set
 * it.
 */
class NtxNode extends KeyNode implements EntryOffsets
{
   /**
    * A child page value of 0 marks an entry with no subtree; the checks below use the literal 0.
    */
   static final int NO_PAGE = 0;
   /**
    * Size of each node page: updateCase reads it as a 2-byte count plus 1022 bytes, and new pages
    * are built at this size.
    */
   private static final int PAGE_SIZE = 1024;
   // cached position of this node among its parent's entries
   private int parentIndex;
   
   // fills the entry offset table at the start of a fresh node buffer
   protected static final void initEntryOffsets(final byte[] page, final int lastSlot, final int entryLength) {
      // Writes lastSlot + 1 offsets (slots 0..lastSlot, the last for the rightmost pointer), starting just
      // past the table. Example: lastSlot = 4, entryLength = 12 gives offsets 12, 24, 36, 48, 60.
      int c = 2 + lastSlot * 2 + 2;
      int pos = 0;
      while (pos <= lastSlot * 2) {
         ByteCodec.writeInt(c, page, 2 + pos, 2);
         pos += 2;
         c += entryLength;
      }
   }
   
   /**
    * Returns the slot in the parent whose child pointer holds this node's page offset. The cached
    * parentIndex is tried first; if it is out of range or names another page, slots 0 to
    * parent.level are scanned, which also refreshes the cache. A missing parent, or an offset that
    * no slot holds, raises an error asking for a reindex.
    */
   private final int indexInParent() throws SQLException {
      if (this.parent == null) {
         throw SQLState.SQLException("Please reindex index expression " + this.table.expression + ": Failed to find its parent node for a child index node at:" + this.offset, 143360);
      }
      final int child = ((NtxNode)this.parent).getChild(this.parentIndex);
      // Slot parent.level is the parent's rightmost pointer, so valid slots run from 0 to level
      // inclusive.
      if (this.parentIndex <= this.parent.level && this.offset == ByteCodec.readInt(this.parent.nodeBytes, child - this.keyBytes.length, 4)) {
         return this.parentIndex;
      }
      final byte[] offsetBytes = ByteCodec.toBytes(this.offset);
      for (this.parentIndex = 0; this.parentIndex <= this.parent.level; ++this.parentIndex) {
         if (ByteUtil.compareRange(this.parent.nodeBytes, ((NtxNode)this.parent).getChild(this.parentIndex) - this.keyBytes.length, 4, offsetBytes) == 0) {
            return this.parentIndex;
         }
      }
      throw SQLState.SQLException("Please reindex index expression " + this.table.expression + ": Failed to find a child node at:" + this.offset + " in his parent node.", 143360);
   }
   
   /**
    * Builds a node straight from the table, with no parent node passed in, and loads its page at
    * once.
    */
   protected NtxNode(final IndexTable indexTable) throws SQLException {
      super(indexTable);
      this.updateCase();
   }
   
   // returns the cached child node at the given page, loading it when absent or stale
   private static NtxNode getChildNode(final NtxNode parent, final int pageOffset, final int slot) throws SQLException {
      KeyNode entry = parent.table.getCachedNode(pageOffset);
      // A cached node may hold a different object for the same parent page; it is re-linked so
      // upward edits reach this parent. A cached node under a different parent page is dropped and
      // loaded again.
      if (entry != null && entry.parent != parent) {
         if (entry.parent.offset == parent.offset) {
            entry.parent = parent;
         }
         else {
            entry = null;
         }
      }
      if (entry == null) {
         // The slot is stored only as a hint; indexInParent checks it before any use.
         entry = new NtxNode(parent, pageOffset, slot);
         parent.table.addCachedNode(entry);
      }
      return (NtxNode)entry;
   }
   
   /**
    * Loads a child page. The offset must be a positive multiple of the page size: 2048 passes,
    * while 0 or 1500 raise an error asking for a reindex.
    */
   private NtxNode(final NtxNode parent, final int pageOffset, final int parentSlot) throws SQLException {
      super(parent, pageOffset);
      if (pageOffset % 1024 != 0 || pageOffset < 1024) {
         throw SQLState.SQLException("Please reindex index expression " + this.table.expression + ": Failed to find a child node at:" + pageOffset + " in his parent node.", 143360);
      }
      this.parentIndex = parentSlot;
      this.updateCase();
   }
   
   /**
    * Reads the page into fresh arrays: 2 bytes of count, then 1022 bytes of offset table and
    * entries. Fresh arrays mean a reload leaves untouched any arrays that removeAt has handed to
    * another node.
    */
   protected void updateCase() throws SQLException {
      this.keyBytes = new byte[2];
      this.nodeBytes = new byte[1022];
      this.table.getFile().readNode(this.offset, this.keyBytes, this.nodeBytes);
      this.level = readCount(this.keyBytes);
   }
   
   private static final int readCount(final byte[] countBytes) {
      return ByteCodec.readInt(countBytes, 0, 2);
   }
   
   /**
    * Works on keyBytes and on a whole new page alike, since both begin with the count.
    */
   protected static final void writeCount(final byte[] countBytes, final int count) {
      ByteCodec.writeInt(count, countBytes, 0, 2);
   }
   
   /**
    * Keeps level and the stored count in step and marks the count for writing. Code that sets
    * level directly relies on a later setCount.
    */
   private void setCount(final int level) {
      this.level = level;
      writeCount(this.keyBytes, level);
      this.keyDirty = true;
   }
   
   /**
    * Appends to source, in key order, the record numbers of the entries that condition matches.
    * searchKey returns flags: 0x4 skips the entry's left subtree, 0x2 ends the scan of this node,
    * and 0x1 adds the entry's record. Returning on 0x2 leaves only this node; the caller then acts
    * on the flags it already holds for its own entry.
    */
   protected void collectKeys(final IntList source, final Condition condition, final byte[][] array, final int n) throws SQLException {
      if (this.hasChildren()) {
         int i = 0;
         int level = this.level;
         // For operator 25 the scan starts at the search position of array[1] instead of slot 0.
         if (condition.operator == 25) {
            // The base 8 - keyBytes.length points the search at the key, 8 bytes into each entry,
            // in nodeBytes terms. A negative result is -1 - position: -3 starts the scan at slot
            // 2.
            final int found = this.table.descending ? ByteUtil.findDescending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, array[1]) : ByteUtil.findAscending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, array[1]);
            i = ((found >= 0) ? found : (-1 - found));
            // Unless type is 1, a full-length key narrows the scan to the single slot found.
            if (this.table.type != 1 && i < this.level && this.table.keyLength == array[1].length) {
               level = i + 1;
            }
         }
         int j;
         for (j = i; j < level; ++j) {
            final int child = this.getChild(j);
            if (child != 0) {
               final int searchKey = searchKey(this.table, this.nodeBytes, child - this.keyBytes.length + 8, n, array, 0, condition);
               if ((searchKey & 0x4) == 0x0) {
                  final int readChildPage = this.readChildPage(child);
                  if (readChildPage != 0) {
                     getChildNode(this, readChildPage, j).collectKeys(source, condition, array, n);
                  }
               }
               if ((searchKey & 0x2) != 0x0) {
                  return;
               }
               if ((searchKey & 0x1) != 0x0) {
                  final int readRecordNo = this.readRecordNo(child);
                  if (readRecordNo > 0) {
                     source.add(readRecordNo);
                  }
               }
            }
         }
         // After the loop j is the slot just past the range, so its child pointer holds the keys
         // above the last entry scanned. With a narrowed range this is the subtree right of the
         // single slot.
         final int child2 = this.getChild(j);
         if (child2 != 0) {
            final int readChildPage2 = this.readChildPage(child2);
            if (readChildPage2 != 0) {
               getChildNode(this, readChildPage2, j).collectKeys(source, condition, array, n);
            }
         }
      }
      else {
         // Leaves have no subtrees, so only the stop and record flags matter; the search uses
         // array[0] here.
         int k = 0;
         int level2 = this.level;
         if (condition.operator == 25) {
            final int found2 = this.table.descending ? ByteUtil.findDescending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, array[0]) : ByteUtil.findAscending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, array[0]);
            k = ((found2 >= 0) ? found2 : (-1 - found2));
            if (this.table.type != 1 && k < this.level && this.table.keyLength == array[0].length) {
               level2 = k + 1;
            }
         }
         for (int l = k; l < level2; ++l) {
            final int child3 = this.getChild(l);
            if (child3 != 0) {
               final int searchKey2 = searchKey(this.table, this.nodeBytes, child3 - this.keyBytes.length + 8, n, array, 0, condition);
               if ((searchKey2 & 0x2) != 0x0) {
                  return;
               }
               if ((searchKey2 & 0x1) != 0x0) {
                  final int readRecordNo2 = this.readRecordNo(child3);
                  if (readRecordNo2 > 0) {
                     source.add(readRecordNo2);
                  }
               }
            }
         }
      }
   }
   
   /**
    * Despite its name, this appends every record number under this node to records, in key order:
    * each left subtree, then its entry, then the rightmost pointer last. Entries at offset 0 and
    * record numbers of 0 or below are skipped.
    */
   protected final void writeKey(final IntList records) throws SQLException {
      if (this.hasChildren()) {
         int i;
         for (i = 0; i < this.level; ++i) {
            final int child = this.getChild(i);
            if (child != 0) {
               final int readChildPage = this.readChildPage(child);
               if (readChildPage != 0) {
                  getChildNode(this, readChildPage, i).writeKey(records);
               }
               final int readRecordNo = this.readRecordNo(child);
               if (readRecordNo > 0) {
                  records.add(readRecordNo);
               }
            }
         }
         final int child2 = this.getChild(i);
         if (child2 != 0) {
            final int readChildPage2 = this.readChildPage(child2);
            if (readChildPage2 != 0) {
               getChildNode(this, readChildPage2, i).writeKey(records);
            }
         }
      }
      else {
         for (int j = 0; j < this.level; ++j) {
            final int child3 = this.getChild(j);
            if (child3 != 0) {
               final int readRecordNo2 = this.readRecordNo(child3);
               if (readRecordNo2 > 0) {
                  records.add(readRecordNo2);
               }
            }
         }
      }
   }
   
   /**
    * Returns the key text of every entry under this node, in key order.
    */
   protected ObjectList collectKeys() throws SQLException {
      final ObjectList values = new ObjectList();
      this.collectKeysInto(values);
      return values;
   }
   
   /**
    * Serves leaves and inner nodes alike, because a leaf's child pointers read as 0 and are not
    * followed.
    */
   private final void collectKeysInto(final ObjectList keys) throws SQLException {
      int i;
      for (i = 0; i < this.level; ++i) {
         final int child = this.getChild(i);
         if (child != 0) {
            final int readChildPage = this.readChildPage(child);
            if (readChildPage != 0) {
               getChildNode(this, readChildPage, i).collectKeysInto(keys);
            }
            // The key starts 8 bytes into the entry and is keyLength bytes long; it is decoded
            // with the platform default charset.
            keys.add(new String(this.nodeBytes, child - this.keyBytes.length + 8, this.table.keyLength));
         }
      }
      final int child2 = this.getChild(i);
      if (child2 != 0) {
         final int readChildPage2 = this.readChildPage(child2);
         if (readChildPage2 != 0) {
            getChildNode(this, readChildPage2, i).collectKeysInto(keys);
         }
      }
   }
   
   /**
    * Despite its name, this removes the entry whose key equals keys[0] and whose record number is
    * recordNumber, and returns whether one was found.
    */
   protected boolean insertKey(final byte[][] keys, final int recordNumber) throws SQLException {
      return this.deleteKey(keys, ByteCodec.toBytes(recordNumber), recordNumber);
   }
   
   /**
    * Inner nodes are searched by keys[1] and leaves by keys[0], but an entry matches only on
    * keys[0] plus the record bytes. Unless type is 1, only the slot found is tried. Type 1 allows
    * equal keys, so slots from there on are tried until the keys sort past the target.
    */
   private boolean deleteKey(final byte[][] keys, final byte[] recordBytes, final int recordNumber) throws SQLException {
      final int keyLength2 = ((IndexTable)this.table).keyLength2;
      if (this.hasChildren()) {
         int first = this.table.descending ? ByteUtil.findDescending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[1]) : ByteUtil.findAscending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[1]);
         int end = this.level;
         if (first < 0) {
            first = -1 - first;
         }
         if (this.table.type != 1 && first < this.level) {
            end = first + 1;
         }
         int j;
         for (j = first; j < end; ++j) {
            final int child = this.getChild(j);
            if (child != 0) {
               final int cmp = ByteUtil.compareKey(this.nodeBytes, child - this.keyBytes.length + 8, keys[0]);
               // Entries that sort before the target cannot hold it.
               if (!this.table.descending && cmp < 0) {
                  continue;
               }
               if (this.table.descending && cmp > 0) {
                  continue;
               }
               final int readChildPage = this.readChildPage(child);
               if (cmp == 0 && ByteUtil.compareKey(this.nodeBytes, child - this.keyBytes.length + 4, recordBytes) == 0) {
                  // An entry without a left child is removed in place.
                  if (readChildPage == 0) {
                     this.removeAt(j);
                  }
                  else {
                     // replace the entry with the last key of the rightmost leaf below it
                     NtxNode leaf;
                     // Follows rightmost pointers down to the leaf that holds the largest key of
                     // the left subtree.
                     for (leaf = getChildNode(this, readChildPage, j); leaf.hasChildren(); leaf = getChildNode(leaf, leaf.readChildPage(leaf.getChild(leaf.level)), leaf.level)) {}
                     // Copies the record number and key but not the child pointer, so this entry
                     // keeps its left subtree. The copy is flushed before the leaf loses its
                     // entry, because that removal can go on to merge or redistribute nodes up the
                     // tree.
                     ByteUtil.copy(leaf.nodeBytes, leaf.getChild(leaf.level - 1) - this.keyBytes.length + 4, this.nodeBytes, child - this.keyBytes.length + 4, keyLength2 - 4);
                     this.nodeDirty = true;
                     this.flushPending();
                     leaf.removeAt(leaf.level - 1);
                  }
                  return true;
               }
               // The target may still sit in this entry's left subtree.
               if (readChildPage != 0 && getChildNode(this, readChildPage, j).deleteKey(keys, recordBytes, recordNumber)) {
                  return true;
               }
               // Once an entry sorts after the target, no later slot can hold it.
               if (!this.table.descending && cmp > 0) {
                  break;
               }
               if (this.table.descending && cmp < 0) {
                  break;
               }
               continue;
            }
         }
         // Tries the subtree at slot j last: the rightmost pointer when the scan ran to the end,
         // otherwise the subtree at the slot where the scan stopped.
         final int child2 = this.getChild(j);
         if (child2 != 0) {
            final int readChildPage2 = this.readChildPage(child2);
            if (readChildPage2 != 0) {
               return getChildNode(this, readChildPage2, j).deleteKey(keys, recordBytes, recordNumber);
            }
         }
         return false;
      }
      // In a leaf the match must be an exact key and record pair at or after the search position.
      int k = this.table.descending ? ByteUtil.findDescending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[0]) : ByteUtil.findAscending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[0]);
      int end = this.level;
      if (k < 0) {
         k = -1 - k;
      }
      if (this.table.type != 1 && k < this.level) {
         end = k + 1;
      }
      for (int l = k; l < end; ++l) {
         final int child3 = this.getChild(l);
         if (child3 != 0) {
            final int cmp2 = ByteUtil.compareKey(this.nodeBytes, child3 - this.keyBytes.length + 8, keys[0]);
            if (!this.table.descending && cmp2 > 0) {
               break;
            }
            if (this.table.descending && cmp2 < 0) {
               break;
            }
            if (cmp2 != 0 || ByteUtil.compareKey(this.nodeBytes, child3 - this.keyBytes.length + 4, recordBytes) != 0) {
               continue;
            }
            this.removeAt(l);
            return true;
         }
      }
      return false;
   }
   
   /**
    * Removes slot n by copying each later entry down one slot and the rightmost pointer into the
    * last vacated slot. Example: level 3, n 0: slots 1 and 2 move to 0 and 1, slot 3's pointer
    * moves to slot 2, and the count becomes 2. For n equal to level only the rightmost pointer is
    * cleared, so slot level - 1 becomes the rightmost and keeps its child pointer.
    */
   private void removeAt(final int n) throws SQLException {
      final int keyLength2 = ((IndexTable)this.table).keyLength2;
      final int branchFactor = ((IndexTable)this.table).branchFactor;
      int child = this.getChild(n);
      if (n < this.level) {
         int child2 = n + 1;
         while (child2 < this.level) {
            final int child3 = this.getChild(child2);
            ByteUtil.copy(this.nodeBytes, child3 - this.keyBytes.length, this.nodeBytes, child - this.keyBytes.length, keyLength2);
            ++child2;
            child = child3;
         }
         ByteUtil.copy(this.nodeBytes, this.getChild(this.level) - this.keyBytes.length, this.nodeBytes, child - this.keyBytes.length, 4);
      }
      else {
         ByteUtil.clear(this.nodeBytes, child - this.keyBytes.length, 4);
      }
      this.setCount(this.level - 1);
      this.nodeDirty = true;
      this.flushPending();
      if (this.parent != null && this.parent.level == 0) {
         // the parent became empty: move this node's content up into it
         this.table.setRecordCount(this.offset);
         this.table.removeCachedNode(this);
         this.parent.level = this.level;
         this.parent.keyBytes = this.keyBytes;
         this.parent.nodeBytes = this.nodeBytes;
         this.parent.nodeDirty = true;
         this.parent.flushPending();
      }
      else if (this.level < branchFactor / 2 && this.parent != null && this.parent.level > 0) {
         final int slot = this.indexInParent();
         NtxNode left;
         NtxNode right;
         // A node at the parent's rightmost pointer pairs with its left sibling; any other node
         // pairs with the sibling to its right.
         if (slot == this.parent.level) {
            left = getChildNode((NtxNode)this.parent, ((NtxNode)this.parent).readChildPage(((NtxNode)this.parent).getChild(slot - 1)), slot - 1);
            right = this;
         }
         else {
            right = getChildNode((NtxNode)this.parent, ((NtxNode)this.parent).readChildPage(((NtxNode)this.parent).getChild(slot + 1)), slot + 1);
            left = this;
         }
         ((NtxNode)this.parent).rebalance(left, right);
      }
   }
   
   // merges two neighbouring children, or redistributes their entries when they do not fit in one node
   private void rebalance(final NtxNode left, final NtxNode right) throws SQLException {
      final int keyLength2 = ((IndexTable)this.table).keyLength2;
      final int branchFactor = ((IndexTable)this.table).branchFactor;
      // n counts the keys of both nodes plus the parent's separator between them.
      final int n = left.level + 1 + right.level;
      // If n fits in one node, the separator is appended to left over its rightmost slot, with
      // left's rightmost pointer kept as that entry's child, and right's entries and rightmost
      // pointer follow. Example: left 2 keys and right 1 give n 4, so left ends with 4.
      if (n <= branchFactor) {
         final int leftSlot = left.indexInParent();
         ByteUtil.copy(this.nodeBytes, this.getChild(leftSlot) - this.keyBytes.length + 4, left.nodeBytes, left.getChild(left.level) - this.keyBytes.length + 4, keyLength2 - 4);
         for (int i = 0; i < right.level; ++i) {
            ByteUtil.copy(right.nodeBytes, right.getChild(i) - this.keyBytes.length, left.nodeBytes, left.getChild(left.level + 1 + i) - this.keyBytes.length, keyLength2);
         }
         ByteUtil.copy(right.nodeBytes, right.getChild(right.level) - this.keyBytes.length, left.nodeBytes, left.getChild(left.level + 1 + right.level) - this.keyBytes.length, 4);
         left.setCount(left.level + 1 + right.level);
         left.nodeDirty = true;
         left.flushPending();
         final int rightSlot = right.indexInParent();
         // When the right node was the parent's rightmost pointer, removing it makes slot leftSlot the
         // new rightmost pointer and its separator needs no move. Otherwise slot leftSlot takes the next
         // separator, and the slot holding the right node is removed.
         if (rightSlot < this.level) {
            ByteUtil.copy(this.nodeBytes, this.getChild(rightSlot) - this.keyBytes.length + 4, this.nodeBytes, this.getChild(leftSlot) - this.keyBytes.length + 4, keyLength2 - 4);
         }
         this.removeAt(rightSlot);
         this.table.setRecordCount(right.offset);
         this.table.removeCachedNode(right);
      }
      else {
         // Otherwise n is split evenly. n2 is n / 2 rounded up, and n3 is how many entries move
         // from left to right, negative when they move leftward. Example: left 7 and right 2 give
         // n 10, n2 5 and n3 3, leaving 4 keys, a separator and 5 keys. Left 2 and right 7 give n3
         // -2 and the same sizes.
         int n2 = n / 2;
         if (n % 2 != 0) {
            ++n2;
         }
         int n3 = left.level + 1 - n2;
         // Already balanced, so nothing is written.
         if (n3 == 0) {
            return;
         }
         if (n3 > 0) {
            // Makes room in right, moving the rightmost pointer first and then entries from the
            // top down so nothing is overwritten. The old separator drops into right slot n3 - 1
            // with left's rightmost pointer as its child, and left's entry at level - n3 goes up.
            // Its child pointer stays behind as left's new rightmost pointer.
            ByteUtil.copy(right.nodeBytes, right.getChild(right.level) - this.keyBytes.length, right.nodeBytes, right.getChild(right.level + n3) - this.keyBytes.length, 4);
            for (int j = right.level - 1; j >= 0; --j) {
               ByteUtil.copy(right.nodeBytes, right.getChild(j) - this.keyBytes.length, right.nodeBytes, right.getChild(j + n3) - this.keyBytes.length, keyLength2);
            }
            ByteUtil.copy(this.nodeBytes, this.getChild(left.indexInParent()) - this.keyBytes.length + 4, right.nodeBytes, right.getChild(n3 - 1) - this.keyBytes.length + 4, keyLength2 - 4);
            for (int k = 0; k < n3 - 1; ++k) {
               ByteUtil.copy(left.nodeBytes, left.getChild(left.level + 1 - n3 + k) - this.keyBytes.length, right.nodeBytes, right.getChild(k) - this.keyBytes.length, keyLength2);
            }
            ByteUtil.copy(left.nodeBytes, left.getChild(left.level) - this.keyBytes.length, right.nodeBytes, right.getChild(n3 - 1) - this.keyBytes.length, 4);
            ByteUtil.copy(left.nodeBytes, left.getChild(left.level - n3) - this.keyBytes.length + 4, this.nodeBytes, this.getChild(left.indexInParent()) - this.keyBytes.length + 4, keyLength2 - 4);
         }
         else {
            final int n4 = -n3;
            // Mirror case: the separator drops onto left's rightmost slot and n4 - 1 entries of
            // right follow it. Right's entry n4 - 1 gives its child pointer to left as the new
            // rightmost pointer, and its key goes up. Right's remaining entries and pointer then
            // shift down by n4.
            ByteUtil.copy(this.nodeBytes, this.getChild(left.indexInParent()) - this.keyBytes.length + 4, left.nodeBytes, left.getChild(left.level) - this.keyBytes.length + 4, keyLength2 - 4);
            for (int l = 0; l < n4 - 1; ++l) {
               ByteUtil.copy(right.nodeBytes, right.getChild(l) - this.keyBytes.length, left.nodeBytes, left.getChild(left.level + 1 + l) - this.keyBytes.length, keyLength2);
            }
            ByteUtil.copy(right.nodeBytes, right.getChild(n4 - 1) - this.keyBytes.length, left.nodeBytes, left.getChild(left.level + n4) - this.keyBytes.length, 4);
            ByteUtil.copy(right.nodeBytes, right.getChild(n4 - 1) - this.keyBytes.length + 4, this.nodeBytes, this.getChild(left.indexInParent()) - this.keyBytes.length + 4, keyLength2 - 4);
            for (int n5 = 0; n5 < right.level - n4; ++n5) {
               ByteUtil.copy(right.nodeBytes, right.getChild(n5 + n4) - this.keyBytes.length, right.nodeBytes, right.getChild(n5) - this.keyBytes.length, keyLength2);
            }
            ByteUtil.copy(right.nodeBytes, right.getChild(right.level) - this.keyBytes.length, right.nodeBytes, right.getChild(right.level - n4) - this.keyBytes.length, 4);
            n3 = -n4;
         }
         // Both directions share these updates: left loses n3 entries and right gains them, where
         // n3 is negative when entries moved left.
         left.setCount(left.level - n3);
         left.nodeDirty = true;
         left.flushPending();
         right.setCount(right.level + n3);
         right.nodeDirty = true;
         right.flushPending();
         this.nodeDirty = true;
         this.flushPending();
      }
   }
   
   /**
    * Reads a slot's offset from a whole page buffer, where the table starts after the 2-byte
    * count.
    */
   private static int getEntries(final byte[] page, final int slot) {
      return ByteCodec.readInt(page, 2 + slot * 2, 2);
   }
   
   /**
    * nodeBytes lacks the count, hence slot * 2. The result is page-relative; callers subtract
    * keyBytes.length to index nodeBytes.
    */
   public int getChild(final int slot) {
      return ByteCodec.readInt(this.nodeBytes, slot * 2, 2);
   }
   
   /**
    * Reads the entry's child page; 0 means there is no subtree.
    */
   private int readChildPage(final int entryOffset) {
      return ByteCodec.readInt(this.nodeBytes, entryOffset - this.keyBytes.length, 4);
   }
   
   private int readRecordNo(final int entryOffset) {
      return ByteCodec.readInt(this.nodeBytes, entryOffset - this.keyBytes.length + 4, 4);
   }
   
   /**
    * A node counts as inner when its slot 0 entry has a child page. On an empty node, slot 0 is
    * the rightmost pointer.
    */
   private boolean hasChildren() {
      return this.readChildPage(this.getChild(0)) != 0;
   }
   
   /**
    * Inserts keys[0] with record number recordNumber into the leaf where it belongs; inner nodes choose the
    * child with keys[1].
    */
   protected boolean removeKey(final byte[][] keys, final int recordNumber) throws SQLException {
      if (this.hasChildren()) {
         // A negative result encodes the insert position as -1 - position; a non-negative one
         // means an equal key exists. type 1 uses the variants that allow equal keys.
         int slot = (this.table.type != 1) ? (this.table.descending ? ByteUtil.findInsertDescending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[1]) : ByteUtil.findInsertAscending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[1])) : (this.table.descending ? ByteUtil.findInsertDupDescending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[1]) : ByteUtil.findInsertDupAscending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[1]));
         // Outside type 1, a non-negative search result means an equal key already exists.
         int insertable = (this.table.type != 1) ? 0 : 1;
         if (slot < 0) {
            slot = -1 - slot;
            insertable = 1;
         }
         // Outside type 1, an equal key is refused.
         if (insertable == 0 && this.table.type != 1) {
            throw SQLState.SQLException("Failed to insert a duplicate key of Record " + recordNumber, 143360);
         }
         // Descends into the left child of slot, or into the rightmost pointer when slot equals
         // level.
         return getChildNode(this, this.readChildPage(this.getChild(slot)), slot).removeKey(keys, recordNumber);
      }
      else {
         int slot = (this.table.type != 1) ? (this.table.descending ? ByteUtil.findInsertDescending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[0]) : ByteUtil.findInsertAscending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[0])) : (this.table.descending ? ByteUtil.findInsertDupDescending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[0]) : ByteUtil.findInsertDupAscending(this.nodeBytes, 8 - this.keyBytes.length, this.level, this, keys[0]));
         int insertable = (this.table.type != 1) ? 0 : 1;
         if (slot < 0) {
            slot = -1 - slot;
            insertable = 1;
         }
         if (insertable == 0 && this.table.type != 1) {
            throw SQLState.SQLException("Failed to insert a duplicate key of Record " + recordNumber, 143360);
         }
         // Example: in an ascending leaf holding B and D, inserting C makes the search return -2,
         // so the entry goes in slot 1.
         this.insertAt(slot, keys, recordNumber);
         return true;
      }
   }
   
   /**
    * Writes a new leaf entry with child page 0 at slot when the node holds fewer than branchFactor
    * keys; otherwise the node is split. The rightmost pointer moves first, then entries from the
    * top down, so each copy lands on a slot whose content has already moved up. Example: level 3,
    * slot 1: pointer 3 goes to 4, entry 2 to 3, entry 1 to 2, and the new entry goes in slot 1.
    */
   private void insertAt(final int slot, final byte[][] keys, final int recordNumber) throws SQLException {
      final int keyLength2 = ((IndexTable)this.table).keyLength2;
      if (((IndexTable)this.table).branchFactor > this.level) {
         ByteUtil.copy(this.nodeBytes, this.getChild(this.level) - this.keyBytes.length, this.nodeBytes, this.getChild(this.level + 1) - this.keyBytes.length, 4);
         for (int i = this.level - 1; i >= slot; --i) {
            ByteUtil.copy(this.nodeBytes, this.getChild(i) - this.keyBytes.length, this.nodeBytes, this.getChild(i + 1) - this.keyBytes.length, keyLength2);
         }
         final int child = this.getChild(slot);
         ByteCodec.writeInt(0, this.nodeBytes, child - this.keyBytes.length, 4);
         ByteCodec.writeInt(recordNumber, this.nodeBytes, child - this.keyBytes.length + 4, 4);
         ByteUtil.put(keys[0], this.nodeBytes, child - this.keyBytes.length + 8);
         this.setCount(this.level + 1);
         this.nodeDirty = true;
         this.flushPending();
      }
      else {
         this.splitAndInsert(slot, keys, recordNumber);
      }
   }
   
   /**
    * Splits a full leaf plus the new key into two halves of branchFactor / 2 keys around one
    * promoted entry. The upper half is written to a newly allocated page, and the promoted entry
    * goes to the parent with its first 4 bytes set later to the lower half's page.
    */
   private void splitAndInsert(final int slot, final byte[][] keys, final int recordNumber) throws SQLException {
      final int keyLength2 = ((IndexTable)this.table).keyLength2;
      final int branchFactor = ((IndexTable)this.table).branchFactor;
      // The new page starts zeroed, so its child pointers, the rightmost included, read as no
      // page.
      final byte[] rightPage = new byte[1024];
      initEntryOffsets(rightPage, branchFactor, keyLength2);
      final byte[] promoted;
      // Example: branchFactor 4, slot 1: old entries 2 and 3 go to the new page, old entry 1 is
      // promoted, and this node keeps entry 0 plus the new key.
      if (slot <= branchFactor / 2) {
         for (int i = 0; i < branchFactor / 2; ++i) {
            ByteUtil.copy(this.nodeBytes, this.getChild(branchFactor / 2 + i) - this.keyBytes.length, rightPage, getEntries(rightPage, i), keyLength2);
         }
         // A new key that falls exactly in the middle is promoted itself, and this node keeps
         // entries 0 to branchFactor / 2 - 1 unchanged.
         if (slot == branchFactor / 2) {
            promoted = new byte[keyLength2];
            ByteCodec.writeInt(recordNumber, promoted, 4, 4);
            ByteUtil.copyInto(keys[0], promoted, 8, keys[0].length);
            this.setCount(branchFactor / 2);
            this.nodeDirty = true;
            this.flushPending();
         }
         else {
            final int child = this.getChild(branchFactor / 2 - 1);
            promoted = ByteUtil.slice(this.nodeBytes, child - this.keyBytes.length, keyLength2);
            // level is set directly, not by setCount, because insertAt now has room and writes the
            // count of branchFactor / 2 itself.
            this.level = branchFactor / 2 - 1;
            this.insertAt(slot, keys, recordNumber);
         }
      }
      else {
         // Example: branchFactor 4, slot = 3 gives n3 = 0; the new key is slot 0 and old entry 3 is
         // slot 1 of the new page, and entry 2 goes up.
         promoted = ByteUtil.slice(this.nodeBytes, this.getChild(branchFactor / 2) - this.keyBytes.length, keyLength2);
         // n3 old entries come before the new key on the new page.
         final int n3 = slot - (branchFactor / 2 + 1);
         if (n3 > 0) {
            for (int j = 0; j < n3; ++j) {
               ByteUtil.copy(this.nodeBytes, this.getChild(branchFactor / 2 + 1 + j) - this.keyBytes.length, rightPage, getEntries(rightPage, j), keyLength2);
            }
         }
         final int entries2 = getEntries(rightPage, n3);
         ByteCodec.writeInt(0, rightPage, entries2, 4);
         ByteCodec.writeInt(recordNumber, rightPage, entries2 + 4, 4);
         ByteUtil.put(keys[0], rightPage, entries2 + 8);
         for (int k = 0; k < branchFactor / 2 - 1 - n3; ++k) {
            ByteUtil.copy(this.nodeBytes, this.getChild(branchFactor / 2 + 1 + n3 + k) - this.keyBytes.length, rightPage, getEntries(rightPage, n3 + 1 + k), keyLength2);
         }
         this.setCount(branchFactor / 2);
         this.nodeDirty = true;
         this.flushPending();
      }
      writeCount(rightPage, branchFactor / 2);
      final int rightPageOffset = this.table.allocatePage();
      this.table.getFile().writePage(rightPageOffset, rightPage);
      if (this.parent == null) {
         // splitting the root: move its content to a new page and keep the root as the new top node
         final int leftPageOffset = this.table.allocatePage();
         // The root keeps its page offset, so its lower half is copied out to a new page. The root
         // is rebuilt as one entry, the promoted key pointing at that page, with its rightmost
         // pointer at the upper half.
         this.table.getFile().writeNode(leftPageOffset, this.keyBytes, this.nodeBytes);
         ByteCodec.writeInt(leftPageOffset, promoted, 0, 4);
         final int child2 = this.getChild(0);
         ByteUtil.copyInto(promoted, this.nodeBytes, child2 - this.keyBytes.length, keyLength2);
         this.setCount(1);
         final int child3 = this.getChild(this.level);
         ByteCodec.writeInt(rightPageOffset, this.nodeBytes, child3 - this.keyBytes.length, 4);
         this.nodeDirty = true;
         this.flushPending();
      }
      else {
         // The slot must be found before the parent's pointer is rewritten, because indexInParent
         // matches pointers against this node's offset. The parent's slot then leads to the upper
         // half, and the promoted entry, which points here, is inserted in front of it.
         final int parentSlot = this.indexInParent();
         ByteCodec.writeInt(rightPageOffset, this.parent.nodeBytes, ((NtxNode)this.parent).getChild(parentSlot) - this.keyBytes.length, 4);
         ByteCodec.writeInt(this.offset, promoted, 0, 4);
         ((NtxNode)this.parent).insertChild(parentSlot, promoted);
      }
   }
   
   /**
    * Inner-node counterpart of insertAt: the caller supplies the whole entry, child pointer
    * included, and a full node is split.
    */
   private void insertChild(final int slot, final byte[] entry) throws SQLException {
      final int keyLength2 = ((IndexTable)this.table).keyLength2;
      if (((IndexTable)this.table).branchFactor > this.level) {
         ByteUtil.copy(this.nodeBytes, this.getChild(this.level) - this.keyBytes.length, this.nodeBytes, this.getChild(this.level + 1) - this.keyBytes.length, 4);
         for (int i = this.level - 1; i >= slot; --i) {
            ByteUtil.copy(this.nodeBytes, this.getChild(i) - this.keyBytes.length, this.nodeBytes, this.getChild(i + 1) - this.keyBytes.length, keyLength2);
         }
         ByteUtil.put(entry, this.nodeBytes, this.getChild(slot) - this.keyBytes.length);
         this.setCount(this.level + 1);
         this.nodeDirty = true;
         this.flushPending();
      }
      else {
         this.splitAndInsertChild(slot, entry);
      }
   }
   
   /**
    * Splits a full inner node as splitAndInsert does a leaf, with two differences: the old
    * rightmost pointer moves to the new page, and the promoted entry's child pointer stays behind
    * as the lower half's rightmost pointer. A split can climb through parent insertChild calls up
    * to the root.
    */
   private void splitAndInsertChild(final int slot, final byte[] entry) throws SQLException {
      final int keyLength2 = ((IndexTable)this.table).keyLength2;
      final int branchFactor = ((IndexTable)this.table).branchFactor;
      final byte[] rightPage = new byte[1024];
      initEntryOffsets(rightPage, branchFactor, keyLength2);
      final byte[] promoted;
      if (slot <= branchFactor / 2) {
         for (int i = 0; i < branchFactor / 2; ++i) {
            ByteUtil.copy(this.nodeBytes, this.getChild(branchFactor / 2 + i) - this.keyBytes.length, rightPage, getEntries(rightPage, i), keyLength2);
         }
         // The old rightmost pointer becomes the new page's rightmost pointer.
         ByteUtil.copy(this.nodeBytes, this.getChild(branchFactor) - this.keyBytes.length, rightPage, getEntries(rightPage, branchFactor / 2), 4);
         if (slot == branchFactor / 2) {
            // The new entry's child page becomes this node's rightmost pointer.
            ByteUtil.copy(entry, 0, this.nodeBytes, this.getChild(branchFactor / 2) - this.keyBytes.length, 4);
            // The caller's entry becomes the promoted entry; its first 4 bytes are overwritten
            // below.
            promoted = entry;
            this.setCount(branchFactor / 2);
            this.nodeDirty = true;
            this.flushPending();
         }
         else {
            final int child = this.getChild(branchFactor / 2 - 1);
            promoted = ByteUtil.slice(this.nodeBytes, child - this.keyBytes.length, keyLength2);
            // Entry branchFactor / 2 - 1 is promoted, but its child pointer stays in that slot.
            // insertChild moves the pointer at slot level up one, so that pointer ends as this
            // node's rightmost pointer.
            this.level = branchFactor / 2 - 1;
            this.insertChild(slot, entry);
         }
      }
      else {
         // Entry branchFactor / 2 is promoted. Its child pointer stays in slot branchFactor / 2,
         // which becomes the rightmost pointer once the count drops to branchFactor / 2.
         final int child2 = this.getChild(branchFactor / 2);
         promoted = ByteUtil.slice(this.nodeBytes, child2 - this.keyBytes.length, keyLength2);
         final int n2 = slot - (branchFactor / 2 + 1);
         if (n2 > 0) {
            for (int j = 0; j < n2; ++j) {
               ByteUtil.copy(this.nodeBytes, this.getChild(branchFactor / 2 + 1 + j) - this.keyBytes.length, rightPage, getEntries(rightPage, j), keyLength2);
            }
         }
         // The entry is copied whole, child pointer included, into its place among the upper
         // entries.
         ByteUtil.copyInto(entry, rightPage, getEntries(rightPage, n2), keyLength2);
         for (int k = 0; k < branchFactor / 2 - 1 - n2; ++k) {
            ByteUtil.copy(this.nodeBytes, this.getChild(branchFactor / 2 + 1 + n2 + k) - this.keyBytes.length, rightPage, getEntries(rightPage, n2 + 1 + k), keyLength2);
         }
         ByteUtil.copy(this.nodeBytes, this.getChild(branchFactor) - this.keyBytes.length, rightPage, getEntries(rightPage, branchFactor / 2), 4);
         this.setCount(branchFactor / 2);
         this.nodeDirty = true;
         this.flushPending();
      }
      writeCount(rightPage, branchFactor / 2);
      final int rightPageOffset = this.table.allocatePage();
      this.table.getFile().writePage(rightPageOffset, rightPage);
      // As in splitAndInsert, the root's content moves to a new page so the root keeps its offset
      // as the new top node.
      if (this.parent == null) {
         final int leftPageOffset = this.table.allocatePage();
         this.table.getFile().writeNode(leftPageOffset, this.keyBytes, this.nodeBytes);
         ByteCodec.writeInt(leftPageOffset, promoted, 0, 4);
         final int child3 = this.getChild(0);
         ByteUtil.copyInto(promoted, this.nodeBytes, child3 - this.keyBytes.length, keyLength2);
         this.setCount(1);
         final int child4 = this.getChild(this.level);
         ByteCodec.writeInt(rightPageOffset, this.nodeBytes, child4 - this.keyBytes.length, 4);
         this.nodeDirty = true;
         this.flushPending();
      }
      else {
         // As in splitAndInsert, the slot is looked up before the parent's pointer is replaced.
         final int parentSlot = this.indexInParent();
         ByteCodec.writeInt(rightPageOffset, this.parent.nodeBytes, ((NtxNode)this.parent).getChild(parentSlot) - this.keyBytes.length, 4);
         ByteCodec.writeInt(this.offset, promoted, 0, 4);
         ((NtxNode)this.parent).insertChild(parentSlot, promoted);
      }
   }
}
