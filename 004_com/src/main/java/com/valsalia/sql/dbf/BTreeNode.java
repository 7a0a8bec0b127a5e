/*
 * Implements a paged B-tree index node. Each node holds one 1024-byte page from the tree's file: a
 * 2-byte key count, then a data area whose slot table points at fixed-size entries made of a child
 * page, a record number and key bytes. scanRecords, writeKey and collectKeys walk the tree in key
 * order, loading children through loadChild, which reuses cached nodes and keeps their parent
 * links current. insertKey descends to a leaf; a full page splits around its middle entry, which
 * is pushed into the parent, and a new root is built in place when the root splits. deleteKey
 * removes an entry, and removeEntry then merges or rebalances an underfilled node with a sibling
 * through the parent.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.valsalia.expression.Expression;
import com.valsalia.global.SlotTable;

import java.sql.SQLException;

/**
 * Offsets stored in the slot table are page-relative, so code subtracts header.length (2) to index
 * data, while full-page buffers built during splits are indexed directly. An entry at page offset
 * p keeps its child page in p..p+3, its record number in p+4..p+7 and its key from p+8. Slot
 * keyCount carries only the rightmost child pointer, and each other slot's child holds keys that
 * come before that slot's key.
 */
class BTreeNode extends AbstractIndexNode implements SlotTable {

  // Writes the slot offset table of an empty page.
  protected static final void fillSlots(byte[] data,int count, int nodeSize) {
    // Lays out count+1 slots, one more than the key limit, so the rightmost child pointer has a
    // slot; entries start right after the slot table and are nodeSize apart. For count 3 and
    // nodeSize 20, offsets 2, 4, 6 and 8 receive 10, 30, 50 and 70, all relative to a buffer that
    // still includes the 2-byte header.
    for (int offset = 2, value = 2 + count * 2 + 2;
        offset <= count * 2 + 2; offset += 2, value += nodeSize) {
      ByteCodec.writeInt(value, data, offset, 2);
    }
  }

  static final int FIRST_SLOT = 0;
  /**
   * Page length in bytes: the 2-byte key count header plus a 1022-byte data area.
   */
  private static final int PAGE_SIZE = 1024;
  /**
   * Last known position of this node among its parent's slots; only a hint that findChildIndex
   * checks before trusting it.
   */
  private int childIndex;

  /**
   * Returns the parent slot whose child pointer equals this node's pageNumber, scanning slots
   * 0..keyCount so the rightmost pointer is included, and stores the result back in childIndex. A
   * missing parent or a page the parent does not reference raises the reindex error, so a root
   * node must not call this.
   */
  private final int findChildIndex() throws SQLException {
    if ( (this.parent) == null) {
      throw ExceptionFactory.create("Please reindex index expression " +
                                             tree.expression +
                                             ": Failed to find its parent node for a child index node at:" +
                                             pageNumber, 143360);
    }

    // The parent's page-relative slot offset minus the header length gives the index of the child
    // pointer in the parent's data.
    int offset = ( (BTreeNode) this.parent).getSlotOffset(this.childIndex) -
        this.header.length;

    // Fast path: the cached hint still names this page, so no scan is needed.
    if (this.childIndex <= this.parent.keyCount &&
        pageNumber == ByteCodec.readInt(this.parent.data, offset, 4)) {
      return this.childIndex;
    }

    // Slow path: compare each parent slot's 4-byte child pointer with this page number, encoded
    // the same way by ByteCodec.
    byte[] recN = ByteCodec.toBytes(pageNumber);
    for (this.childIndex = 0;
         this.childIndex <= this.parent.keyCount; this.childIndex++) {
      offset = ( (BTreeNode) this.parent).getSlotOffset(this.childIndex) -
          this.header.length;
      if (ArrayOps.compare(this.parent.data, offset, 4, recN) == 0) {
        return this.childIndex;
      }
    }

    throw ExceptionFactory.create("Please reindex index expression " +
                                           this.tree.expression +
                                           ": Failed to find a child node at:" +
                                           this.pageNumber +
                                           " in his parent node.", 143360);
  }

  /**
   * Builds a node from the tree alone through the superclass and reads its page at once.
   */
  protected BTreeNode(NtxIndex tree) throws SQLException {
    super(tree);
    this.loadNode();
  }

   /**
    * Returns the child node at pageNumber, preferring the tree's cache. A cached node whose parent
    * is another object with the same page number is re-linked to the caller, so later
    * parent-relative steps such as findChildIndex and rebalance work on the caller's copy. A
    * cached node under a different parent page is ignored, and a fresh node is read and cached in
    * its place.
    */
   private static BTreeNode loadChild(BTreeNode parent, int pageNumber,
                                      int childIndex) throws
      SQLException {
    AbstractIndexNode n = parent.tree.getFromCache(pageNumber);
    if (n != null && n.parent != parent) {
      if ( (n.parent).pageNumber == parent.pageNumber) {
        n.parent = parent;
      }
      else {
        n = null;
      }
    }
    if (n == null) {
      n = new BTreeNode(parent, pageNumber, childIndex);
      parent.tree.addToCache(n);
    }
    return (BTreeNode) n;
  }

  /**
   * Reads a child page and records the slot it was reached through as the childIndex hint.
   */
  private BTreeNode(BTreeNode parent, int pageNumber, int childIndex) throws
      SQLException {
    super(parent, pageNumber);

    //-- check page number:
    if (pageNumber % PAGE_SIZE != 0 ||
        pageNumber < PAGE_SIZE) {
      // A child page number must be a nonzero multiple of PAGE_SIZE. 2048 passes, while 0 or 1500
      // is reported as an unreachable child before any read.
      throw ExceptionFactory.create("Please reindex index expression " +
                                             tree.expression +
                                             ": Failed to find a child node at:" +
                                             pageNumber +
                                             " in his parent node.", 143360);
    }
    // Set before loadNode so the hint is in place even though the page data is loaded afterwards.
    this.childIndex = childIndex;
    this.loadNode();
  }

  @Override
  protected void loadNode() throws SQLException {
    // Fresh buffers on every load, so any unflushed change held in this object is replaced by what
    // the file holds; keyCount is then read from the header.
    this.header = new byte[2];
    this.data = new byte[PAGE_SIZE - 2];
    tree.getFile().read(pageNumber, this.header, this.data);

    this.keyCount = readKeyCount(this.header);
  }

  private static final int readKeyCount(byte[] header) {
    return ByteCodec.readInt(header, 0, 2);
  }

  /**
   * Writes a key count into the first two bytes of a page buffer; splits also use it on full-page
   * buffers, where the header is part of the same array.
   */
  protected static final void writeKeyCount(byte[] header, int keyCount) {
    ByteCodec.writeInt(keyCount, header, 0, 2);
  }

  /**
   * Keeps the keyCount field and the header bytes in step and marks the header for writing;
   * assigning keyCount directly changes only the field.
   */
  private void setKeyCount(int keyCount) {
    this.keyCount = keyCount;
    writeKeyCount(this.header, this.keyCount);
    headerDirty = true;
  }

  /**
   * Sends record numbers that match condition to collector in key order. Branches search with
   * buffers[1] and leaves with buffers[0]. Each slot in range goes to compareKey, whose flags
   * decide whether to visit the slot's child, stop this node, or report the entry's record.
   */
  @Override
  protected void scanRecords(IntCallback collector, Expression condition,
                                      byte[][] buffers,
                                      int resultMode) throws SQLException {
    if (this.isBranch()) {
      int slot, slotStart = 0,
          slotEnd = this.keyCount;
      // When condition.operator is 35, a binary search chooses the first slot instead of slot 0;
      // which search is used follows tree.descending[0].
      if (condition.operator == 35) {
        slotStart = this.tree.descending[0] ?
            ArrayOps.searchAscending(data,
                                     8 - header.length,
                                     keyCount, this, buffers[1]) :
            ArrayOps.searchDescending(data,
                                    8 - header.length,
                                    keyCount, this, buffers[1]);
        // A negative search result encodes an insertion point as -1 - point; for example -4
        // becomes slot 3.
        if (slotStart < 0) {
          slotStart = -1 - slotStart;
        }
        // When kind is not 1, the slot is in range and the search key is a full keyLength long,
        // only that one slot is compared; a shorter search key leaves the range open up to
        // keyCount.
        if (tree.kind != 1 && slotStart < keyCount && tree.keyLength == buffers[1].length) {
          slotEnd = slotStart + 1;
        }
      }

      for (slot = slotStart; slot < slotEnd; slot++) {
        int slotOffset = getSlotOffset(slot);
        if (slotOffset != 0) {
          int compareResult = this.compareKey(tree, this.data,
                                              slotOffset - this.header.length +
                                              8, resultMode, buffers, 0,
                                              condition);
          // flag 4 skips the child, 2 stops the scan, 1 takes the record
          if ( (compareResult & 4) == 0) {
            // Each slot's child holds keys sorting before the slot's own entry, so it is visited
            // before that entry's record, giving output in key order.
            int childPageNumber = readChildPage(slotOffset);
            if (childPageNumber != 0) {
              BTreeNode child = loadChild(this, childPageNumber, slot);
              child.scanRecords(collector, condition, buffers, resultMode);
            }
          }

          if ( (compareResult & 2) != 0) {
            return;
          }

          if ( (compareResult & 1) != 0) {
            int recordNumber = this.readRecordNo(slotOffset);
            // Record numbers of zero or below are not reported.
            if (recordNumber > 0) {
              collector.accept(recordNumber);
            }
          }
        }
      }

      // slot now equals slotEnd, so this visits the child right of the last compared entry, or the
      // rightmost child pointer when the whole node was scanned.
      int slotOffset = getSlotOffset(slot);
      if (slotOffset != 0) {
        int childPageNumber = this.readChildPage(slotOffset);
        if (childPageNumber != 0) {
          BTreeNode child = loadChild(this, childPageNumber, slot);
          child.scanRecords(collector, condition, buffers, resultMode);
        }
      }
    } // is leaf
    else {
      // Leaf: the same range selection, keyed by buffers[0], with no children to visit.
      int slot, slotStart = 0, slotEnd = this.keyCount;
      if (condition.operator == 35) {
        slotStart = this.tree.descending[0] ?
            ArrayOps.searchAscending(data,
                                     8 - header.length,
                                     keyCount, this, buffers[0]) :
            ArrayOps.searchDescending(data,
                                    8 - header.length,
                                    keyCount, this, buffers[0]);
        if (slotStart < 0) {
          slotStart = -1 - slotStart;
        }
        if (tree.kind != 1 && slotStart < keyCount && tree.keyLength == buffers[0].length) {
          slotEnd = slotStart + 1;
        }
      }

      for (slot = slotStart; slot < slotEnd; slot++) {
        int slotOffset = getSlotOffset(slot);
        if (slotOffset != 0) {
          int compareResult = this.compareKey(tree, this.data,
                                              slotOffset - this.header.length +
                                              8, resultMode, buffers, 0,
                                              condition);
          // Flag 2 is tested before flag 1, so the entry that stops the scan is not itself
          // reported.
          if ( (compareResult & 2) != 0) {
            return;
          }
          if ( (compareResult & 1) != 0) {
            int recordNumber = this.readRecordNo(slotOffset);
            if (recordNumber > 0) {
              collector.accept(recordNumber);
            }
          }
        }
      }
    }
  }

   /**
    * Appends every record number in this subtree to writer in key order: for each slot its child
    * first, then its own record, and the rightmost child last. No condition is applied, and record
    * numbers of zero or below are skipped.
    */
   @Override
   protected final void writeKey(IntList writer) throws SQLException {
    if (this.isBranch()) {
      int slot;
      for (slot = 0; slot < this.keyCount; slot++) {
        int slotOffset = getSlotOffset(slot);
        if (slotOffset != 0) {
          int childPageNumber = this.readChildPage(slotOffset);
          if (childPageNumber != 0) {
            BTreeNode child = loadChild(this, childPageNumber, slot);
            child.writeKey(writer);
          }
          int recordNumber = this.readRecordNo(slotOffset);
          if (recordNumber > 0) {
            writer.add(recordNumber);
          }
        }
      }

      // slot equals keyCount here, the slot that holds only the rightmost child pointer.
      int slotOffset = getSlotOffset(slot);
      if (slotOffset != 0) {
        int childPageNumber = this.readChildPage(slotOffset);
        if (childPageNumber != 0) {
          BTreeNode child = loadChild(this, childPageNumber, slot);
          child.writeKey(writer);
        }
      }
    }
    else {
      for (int slot = 0; slot < this.keyCount; slot++) {
        int slotOffset = getSlotOffset(slot);
        if (slotOffset != 0) {
          int recordNumber = this.readRecordNo(slotOffset);
          if (recordNumber > 0) {
            writer.add(recordNumber);
          }
        }
      }
    }
  }

  /**
   * Returns every key of this subtree as a String, in key order.
   */
  protected ObjectList collectKeys() throws SQLException {
    ObjectList keys = new ObjectList();
    collectKeysInto(keys);
    return keys;
  }

  /**
   * In-order walk that handles branches and leaves alike, because it tests each slot's child
   * pointer instead of calling isBranch; each entry's key is added whatever its record number.
   */
  private final void collectKeysInto(ObjectList keys) throws SQLException {
    int slot;
    for (slot = 0; slot < keyCount; slot++) {
      int slotOffset = getSlotOffset(slot);
      if (slotOffset == 0) {
        continue;
      }
      int childPageNumber = readChildPage(slotOffset);
      if (childPageNumber != 0) {
        BTreeNode child = loadChild(this, childPageNumber, slot);
        child.collectKeysInto(keys);
      }
      // Decodes tree.keyLength bytes starting at the key field (offset +8) with the platform
      // default charset.
      keys.add(new String(data,
                          slotOffset - header.length + 8, tree.keyLength));
    }

    // Rightmost child, reached through slot keyCount.
    int slotOffset = getSlotOffset(slot);
    if (slotOffset != 0) {
      int childPageNumber = this.readChildPage(slotOffset);
      if (childPageNumber != 0) {
        BTreeNode child = loadChild(this, childPageNumber, slot);
        child.collectKeysInto(keys);
      }
    }
  }

  /**
   * Encodes recordNumber once so each node can compare it byte for byte with stored record fields
   * while the search recurses.
   */
  @Override
  protected boolean deleteKey(byte[][] keys, int recordNumber) throws
      SQLException {
    byte[] recN = ByteCodec.toBytes(recordNumber);
    return this.deleteKey(keys, recN, recordNumber);
  }

  /**
   * Finds and removes the entry whose key equals keys[0] and whose record field equals
   * recordNumber, returning true once it is removed. In branches keys[1] chooses where the search
   * starts; in leaves keys[0] does.
   */
  private boolean deleteKey(byte[][] keys, byte[] recordNumber,
                                 int recN) throws SQLException {
    int position, slot;
    NtxIndex ntx = (NtxIndex)tree;
    int nodeSize = ntx.recordSize;
    int slotOffset, childPageNumber;
    if (this.isBranch()) {
      // Branch: find the first slot that may hold the key. When kind is not 1 and that slot is in
      // range, only that slot is examined; otherwise slots run up to keyCount.
      position = this.tree.descending[0] ?
          ArrayOps.searchAscending(this.data,
                                   8 - this.header.length, keyCount,
                                   this, keys[1]) :
          ArrayOps.searchDescending(this.data,
                                  8 - this.header.length, keyCount,
                                  this, keys[1]);
      int endSlot = keyCount;
      if (position < 0) {
        position = -1 - position;
      }
      if (tree.kind != 1 && position < keyCount) {
        endSlot = position + 1;
      }

      for (slot = position; slot < endSlot; slot++) {
        slotOffset = getSlotOffset(slot);
        if (slotOffset != 0) {
          int compareResult = ArrayOps.compareAt(this.data,
                                           slotOffset - this.header.length +
                                           8, keys[0]);
          // Skip entries that sort before keys[0] in the tree's order: below it when descending[0]
          // is false, above it when it is true.
          if (! (this.tree.descending[0] == false &&
                         compareResult >= 0 ||
                         this.tree.descending[0] == true &&
                         compareResult <= 0)) {
            continue;
          }

          childPageNumber = readChildPage(slotOffset);
          // A match needs both the key and the 4-byte record field to be equal, so entries with
          // the same key but another record stay in place.
          if (compareResult == 0 &&
              ArrayOps.compareAt(this.data,
                       slotOffset - this.header.length + 4, recordNumber) ==
              0) { // found key
            if (childPageNumber == 0) { // leaf
              removeEntry(slot);
            }
            else {
              // get last sub-key and move to here:
              BTreeNode lastNode = loadChild(this, childPageNumber, slot);
              // The predecessor is the last entry of the rightmost leaf under this slot's child:
              // follow each node's slot keyCount down until a node whose first child pointer is
              // zero.
              while (lastNode.isBranch()) {
                int lastSlotOffset = lastNode.getSlotOffset(lastNode.keyCount);
                childPageNumber = lastNode.readChildPage(lastSlotOffset);
                lastNode = loadChild(lastNode, childPageNumber, lastNode.keyCount);
              }
              // overwrite tree key:
              int from = lastNode.getSlotOffset(lastNode.keyCount - 1) -
                  this.header.length + 4;
              // Copies the predecessor's record and key (nodeSize - 4 bytes from offset +4) over
              // this entry and leaves this entry's child pointer alone, so its subtree stays
              // linked.
              ArrayOps.copy(lastNode.data, from,
                                       this.data,
                                       slotOffset - this.header.length +
                                       4, nodeSize - 4);
              this.dataDirty = true;
              this.flush();
              // Removing the predecessor from its leaf can start merging or rebalancing up through
              // the parents loaded on the way down.
              lastNode.removeEntry(lastNode.keyCount - 1);
            }
            return true;
          }

          // Not this entry: search its child, which holds keys that sort before it.
          if (childPageNumber != 0) {
            if (this.loadChild(this, childPageNumber, slot).deleteKey(keys,
                recordNumber, recN)) {
              return true;
            }
          }

          // Stop at the first entry that sorts after keys[0]; later slots cannot hold the key.
          if ( (this.tree.descending[0] == false && compareResult > 0 ||
                this.tree.descending[0] == true && compareResult < 0)) {
            break;
          }
        }
      }
      // Tries the child at the slot where the loop ended: the rightmost child when every slot was
      // passed, or the child of the entry that stopped the loop.
      slotOffset = getSlotOffset(slot);
      if (slotOffset != 0) {
        childPageNumber = readChildPage(slotOffset);
        if (childPageNumber != 0) {
          return loadChild(this, childPageNumber, slot).deleteKey(keys,
              recordNumber, recN);
        }
      }
      return false;
    } // is leaf
    else {
      // Leaf: search with keys[0] and compare entries from the position found; the scan ends at
      // the first entry that sorts after keys[0].
      position = this.tree.descending[0] ?
          ArrayOps.searchAscending(this.data,
                                   8 - this.header.length, keyCount,
                                   this, keys[0]) :
          ArrayOps.searchDescending(this.data,
                                  8 - this.header.length, keyCount,
                                  this, keys[0]);
      int endSlot = this.keyCount;
      if (position < 0) {
        position = -1 - position;
      }
      if (tree.kind != 1 && position < keyCount) {
        endSlot = position + 1;
      }

      for (slot = position; slot < endSlot; slot++) {
        slotOffset = getSlotOffset(slot);
        if (slotOffset != 0) {
          int compareResult =
              ArrayOps.compareAt(this.data, slotOffset - this.header.length + 8,
                       keys[0]);
          if ( (! (this.tree.descending[0] == false &&
                           compareResult > 0 ||
                           this.tree.descending[0] == true &&
                           compareResult < 0))) {
            if (compareResult == 0 &&
                ArrayOps.compareAt(this.data,
                         slotOffset - this.header.length + 4, recordNumber) ==
                0) { // found
              // The leaf removal may rebalance with a sibling; true tells every caller up the path
              // to stop searching.
              removeEntry(slot);
              return true;
            } // if
          } // if
          else {
            break;
          }
        } // if
      } // for
    } // else
    return false;
  }

  /**
   * Deletes the entry at slot by moving each later entry one position down, then decrements
   * keyCount and flushes. Entries move as whole nodeSize blocks between the fixed positions named
   * by the slot table, and the table itself is not rewritten. Afterwards a node whose parent has
   * no keys is folded into that parent, and an underfilled node that has a parent is merged or
   * rebalanced with a sibling.
   */
  private void removeEntry(int slot) throws SQLException {
    NtxIndex ntx = (NtxIndex)tree;
    int nodeSize = ntx.recordSize;
    int entriesPerPage = ntx.entriesPerPage;
    int slotOffset = getSlotOffset(slot);
    int previousSlotOffset = slotOffset;
    // For slot below keyCount, later entries move down; slot equal to keyCount clears only the
    // rightmost child pointer.
    if (slot < this.keyCount) {
      for (int i = slot + 1; i < this.keyCount; i++) {
        slotOffset = getSlotOffset(i);
        ArrayOps.copy(this.data,
                                 slotOffset - this.header.length,
                                 this.data,
                                 previousSlotOffset - this.header.length,
                                 nodeSize);
        previousSlotOffset = slotOffset;
      }
      // The rightmost child pointer moves from slot keyCount to keyCount - 1, the new rightmost
      // slot once the count drops. With 3 keys and slot 1 removed, entry 2 moves to slot 1 and
      // slot 3's pointer to slot 2.
      slotOffset = getSlotOffset(this.keyCount);
      ArrayOps.copy(this.data,
                               slotOffset - this.header.length,
                               this.data,
                               previousSlotOffset - this.header.length,
                               4);
    }
    else {
      // fill zero:
      ArrayOps.clear(this.data,
                                previousSlotOffset - this.header.length,
                                4);
    }
    // setKeyCount also updates the header bytes, so flush writes the lower count.
    this.setKeyCount(this.keyCount - 1);
    this.dataDirty = true;
    this.flush();

    // A parent left with no keys has this node as its only child. This page is released and its
    // header, data and count are handed to the parent object, which flushes them, so the tree
    // loses one level.
    if ( (this.parent) != null &&
        (this.parent).keyCount == 0) {
      // move this to his parent
      this.tree.seekTo(pageNumber);
      this.tree.releaseKey(this); // release this page
      // set this node as parent:
      (this.parent).keyCount = this.keyCount;
      (this.parent).header = this.header;
      (this.parent).data = this.data;
      (this.parent).dataDirty = true;
      (this.parent).flush();
    }
    else if (this.keyCount < entriesPerPage / 2 &&
             this.parent != null && (this.parent).keyCount > 0) {
      // rebalance:
      int indexOfThisInHisParent = findChildIndex();
      // Fewer than entriesPerPage / 2 keys (for example under 10 with 20 per page) is fixed with
      // an adjacent sibling. h is always the left node and h2 the right: the rightmost child pairs
      // with its left neighbour, any other child with its right neighbour.
      BTreeNode h, h2;
      if (indexOfThisInHisParent == (this.parent).keyCount) {
        // the last one:
        slotOffset = ( (BTreeNode) this.parent).getSlotOffset(indexOfThisInHisParent - 1);
        int pageNumber = ( (BTreeNode) this.parent).readChildPage(slotOffset);
        h = loadChild((BTreeNode) this.parent, pageNumber, indexOfThisInHisParent - 1);
        h2 = this;
      }
      else {
        slotOffset = ( (BTreeNode) this.parent).getSlotOffset(indexOfThisInHisParent + 1);
        int pageNumber = ( (BTreeNode) this.parent).readChildPage(slotOffset);
        h2 = loadChild((BTreeNode) this.parent, pageNumber, indexOfThisInHisParent + 1);
        h = this;
      }
      ( (BTreeNode) this.parent).rebalance(h, h2);
    }
  }

  /**
   * Called on the parent of adjacent children h (left) and h2 (right). totalKeys counts both nodes
   * plus the parent's separator between them. If that fits in one page, everything is merged into
   * h and h2's page is released; otherwise keys are rotated through the parent until both sides
   * hold about the same number.
   */
  private void rebalance(BTreeNode h, BTreeNode h2) throws
      SQLException {
    NtxIndex ntx = (NtxIndex)tree;
    int nodeSize = ntx.recordSize;
    int entriesPerPage = ntx.entriesPerPage;

    int totalKeys = h.keyCount + 1 + h2.keyCount;
    // Merge case, e.g. h with 9 keys, h2 with 10 and the separator: 20 keys fit a 20-entry page.
    if (totalKeys <= entriesPerPage) {
      // put all keys in to h:
      int pos = h.findChildIndex();

      // this parent branch key with child index:
      ArrayOps.copy(this.data,
                               getSlotOffset(pos) -
                               this.header.length + 4, h.data,
                               h.getSlotOffset(h.keyCount) - this.header.length +
                               4, nodeSize - 4);

      // set h2 to h:
      for (int i = 0; i < h2.keyCount; i++) {
        // h2's entries go after the separator, which occupies slot h.keyCount of h.
        ArrayOps.copy(h2.data, h2.getSlotOffset(i) - this.header.length,
                                 h.data,
                                 h.getSlotOffset(h.keyCount + 1 + i) -
                                 this.header.length, nodeSize);
      }
      // last child:
      ArrayOps.copy(h2.data,
                               h2.getSlotOffset(h2.keyCount) - this.header.length,
                               h.data, h.getSlotOffset(h.keyCount + 1 + h2.keyCount) -
                               this.header.length, 4);

      // The separator was copied into slot h.keyCount without its child field, so h's old
      // rightmost child becomes its child; h2's rightmost pointer became h's new rightmost.
      h.setKeyCount(h.keyCount + 1 + h2.keyCount);
      h.dataDirty = true;
      h.flush();

      int nextPos = h2.findChildIndex();
      // h2's separator moves into pos and keeps pos's child pointer to h, so h now sits before the
      // key that used to follow h2.
      if (nextPos < this.keyCount) {
        ArrayOps.copy(this.data,
                                 getSlotOffset(nextPos) -
                                 this.header.length + 4, this.data,
                                 getSlotOffset(pos) - this.header.length +
                                 4, nodeSize - 4);
      }
      // Dropping slot nextPos also drops the parent's link to h2; this call can cascade, merging
      // or rebalancing the parent with its own sibling.
      removeEntry(nextPos);
      // h2's page goes back to the tree once its entries live in h.
      this.tree.seekTo(h2.pageNumber);
      this.tree.releaseKey(h2);
    }
    else  {
      int total;
      // Balance case: total is the rounded-up half of totalKeys, and moveKeys is how many keys h
      // gives up (positive) or takes in (negative). For h 15 and h2 5, totalKeys is 21, total 11
      // and moveKeys 5, leaving 10 and 10 plus one separator; h 5 and h2 15 give moveKeys -5.
      total = totalKeys / 2;
      if ( (totalKeys % 2) != 0) {
        total++;
      }
      int moveKeys = h.keyCount + 1 - total;
      // Already balanced; nothing is written.
      if (moveKeys == 0) {
        return;
      }
      else if (moveKeys > 0) { // move keys from h to h2:
        // move child:
        ArrayOps.copy(h2.data,
                                 h2.getSlotOffset(h2.keyCount) -
                                 this.header.length, h2.data,
                                 h2.getSlotOffset(h2.keyCount + moveKeys) -
                                 this.header.length, 4);

        // move h2 to end:
        for (int i = h2.keyCount - 1; i >= 0; i--) {
          // h2's entries move from the highest slot down so none is overwritten before it has
          // moved; the rightmost pointer was already moved out of the way to slot h2.keyCount +
          // moveKeys.
          ArrayOps.copy(h2.data, h2.getSlotOffset(i) - this.header.length,
                                   h2.data, h2.getSlotOffset(i + moveKeys) - this.header.length,
                                   nodeSize);
        }

        // move parent key from this to h2:
        ArrayOps.copy(this.data,
                         this.getSlotOffset(h.findChildIndex()) -
                         this.header.length + 4, h2.data,
                         h2.getSlotOffset(moveKeys - 1) - this.header.length +
                         4, nodeSize - 4);

        // move keys from h to h2:
        for (int i = 0; i < moveKeys - 1; i++) {
          // With h holding 15 and moveKeys 5, entries 11..14 of h fill h2 slots 0..3. Slot 4 holds
          // the old separator, with h's rightmost child as its child. h's entry 10 goes up as the
          // new separator, and its child remains in slot 10 as h's new rightmost pointer.
          ArrayOps.copy(h.data, h.getSlotOffset(h.keyCount + 1 - moveKeys + i) -
                                   this.header.length,
                                   h2.data, h2.getSlotOffset(i) - this.header.length,
                                   nodeSize);
        }

        // move child:
        ArrayOps.copy(h.data, h.getSlotOffset(h.keyCount) - this.header.length,
                                 h2.data, h2.getSlotOffset(moveKeys - 1) -
                                 this.header.length, 4);

        // move key from h up to this:
        ArrayOps.copy(h.data,
                                 h.getSlotOffset(h.keyCount - moveKeys) -
                                 this.header.length + 4, this.data,
                                 this.getSlotOffset(h.findChildIndex()) -
                                 this.header.length + 4, nodeSize - 4);
      }
      else { // move keys from h2 to h
        // Mirror case, using the positive count until the end. The separator comes down into slot
        // h.keyCount of h, and h2's first moveKeys - 1 entries follow it. The child of h2's entry
        // moveKeys - 1 becomes h's rightmost pointer, and that entry's record and key go up to the
        // parent.
        moveKeys = -moveKeys;
        // move parent key from this to h:
        ArrayOps.copy(this.data,
                                 this.getSlotOffset(h.findChildIndex()) -
                                 this.header.length + 4, h.data,
                                 h.getSlotOffset(h.keyCount) - this.header.length +
                                 4, nodeSize - 4);

        // move key from h2 to h:
        for (int i = 0; i < moveKeys - 1; i++) {
          ArrayOps.copy(h2.data, h2.getSlotOffset(i) - this.header.length,
                                   h.data, h.getSlotOffset(h.keyCount + 1 + i) -
                                   this.header.length, nodeSize);
        }

        // child of h2 to h:
        ArrayOps.copy(h2.data,
                                 h2.getSlotOffset(moveKeys - 1) -
                                 this.header.length, h.data,
                                 h.getSlotOffset(h.keyCount + moveKeys) -
                                 this.header.length, 4);

        // key of h2 to this:
        ArrayOps.copy(h2.data,
                                 h2.getSlotOffset(moveKeys - 1) -
                                 this.header.length + 4, this.data,
                                 this.getSlotOffset(h.findChildIndex()) -
                                 this.header.length + 4, nodeSize - 4);

        // move h2 to front:
        for (int i = 0; i < h2.keyCount - moveKeys; i++) {
          // Closes the gap at the front of h2, moving from low slots up; its rightmost pointer
          // then drops by moveKeys.
          ArrayOps.copy(h2.data, h2.getSlotOffset(i + moveKeys) - this.header.length,
                                   h2.data, h2.getSlotOffset(i) - this.header.length,
                                   nodeSize);
        }

        // move child:
        ArrayOps.copy(h2.data,
                                 h2.getSlotOffset(h2.keyCount) -
                                 this.header.length, h2.data,
                                 h2.getSlotOffset(h2.keyCount - moveKeys) -
                                 this.header.length, 4);
        // Restores the negative sign so the shared updates below add to h and take from h2.
        moveKeys = -moveKeys;
      }

      // Both children are written with their new counts, then the parent for its changed
      // separator.
      h.setKeyCount(h.keyCount - moveKeys);
      h.dataDirty = true;
      h.flush();

      h2.setKeyCount(h2.keyCount + moveKeys);
      h2.dataDirty = true;
      h2.flush();

      this.dataDirty = true;
      this.flush();
    } // else
  }

  /**
   * Same lookup as getSlotOffset, but for a full-page buffer that still starts with the 2-byte key
   * count; used only on pages built during splits.
   */
  private static int readSlotOffset(byte[] data, int slot) {
    int pointer = 2 + (slot << 1);
    return ByteCodec.readInt(data, pointer, 2);
  }

  /**
   * Returns an entry's page-relative offset; data has no header, so slot n is stored at data[2n].
   * This node is passed as the SlotTable to ArrayOps searches.
   */
  @Override
  public int getSlotOffset(int slot) {
    return ByteCodec.readInt(this.data, slot << 1, 2);
  }

  /**
   * First 4 bytes of an entry: its child page number, zero when there is no child.
   */
  private int readChildPage(int slotOffset) {
    //-- read 4 byte ahead:
    return ByteCodec.readInt(data, slotOffset - header.length, 4);
  }

  /**
   * Bytes 4..7 of an entry: the record number.
   */
  private int readRecordNo(int slotOffset) {
    //-- read 4 byte ahead plus 4 byte
    return ByteCodec.readInt(data,
                                   slotOffset - header.length + 4,
                                   4);
  }

  /**
   * A node counts as a branch when the child pointer of slot 0 is nonzero; leaf entries are
   * written with child 0.
   */
  private boolean isBranch() {
    int slotOffset = getSlotOffset(FIRST_SLOT);
    int childPageNumber = readChildPage(slotOffset);
    return childPageNumber != 0;
  }

   /**
    * Adds keys[0] with recordNumber, searching with keys[1] in branches and keys[0] in leaves
    * until a leaf is reached; only leaves get new entries, and splits push middle entries upward.
    * When kind is not 1, a search result of zero or more means the key already exists and the
    * insert fails; kind 1 accepts duplicates.
    */
   @Override
   protected boolean insertKey(byte[][] keys, int recordNumber) throws
      SQLException {
    int position;
    if (isBranch()) {
      position = tree.kind != 1 ?
          tree.descending[0] ?
          ArrayOps.searchUniqueAscending(data, 8 - header.length, keyCount,
                   this, keys[1]) :
          ArrayOps.searchUniqueDescending(data,
                                    8 - header.length, keyCount, this,
                                    keys[1]) :
          tree.descending[0] ?
          ArrayOps.searchDuplicateAscending(data, 8 - header.length,
                        keyCount, this, keys[1]) :
          ArrayOps.searchDuplicateDescending(data,
                                   8 - header.length, keyCount, this,
                                   keys[1]);
        // Unique keys accept only a negative result (key absent), which is turned into a position;
        // for example -3 becomes position 2. For kind 1 the position is used as found.
        boolean goodPosition = (tree.kind != 1) ? false : true;
      if (position < 0) {
        position = -1 - position;
          goodPosition = true;
      }

        if (!goodPosition && tree.kind != 1) {
          throw ExceptionFactory.create("Failed to insert a duplicate key of Record " +
                recordNumber, 143360);
      }

      // The child at position holds keys sorting before the entry at position, or is the rightmost
      // child when position equals keyCount.
      BTreeNode child = loadChild(this,
                                  readChildPage(getSlotOffset(position)),
                                  position);
      return child.insertKey(keys, recordNumber);
    }
    else {
      position = tree.kind != 1 ?
          tree.descending[0] ?
          ArrayOps.searchUniqueAscending(data, 8 - header.length, keyCount, this,
                   keys[0]) :
          ArrayOps.searchUniqueDescending(data,
                                    8 - header.length, keyCount, this,
                                    keys[0]) :
          tree.descending[0] ?
          ArrayOps.searchDuplicateAscending(data, 8 - header.length,
                        keyCount, this, keys[0]) :
          ArrayOps.searchDuplicateDescending(data,
                                   8 - header.length, keyCount,
                                   this, keys[0]);
      boolean goodPosition = (tree.kind != 1) ? false : true;
        if (position < 0) {
          position = -1 - position;
          goodPosition = true;
        }

        if (!goodPosition &&
            tree.kind != 1) {
          throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + recordNumber, 143360);
      }

      // Returns true whenever it returns normally; failures surface as exceptions.
      this.insertIntoLeaf(position, keys, recordNumber);
      return true;
    }
  }

  /**
   * Inserts a leaf entry at position when the page has room, and splits otherwise. splitLeafInsert
   * also calls it with keyCount lowered for the moment, to place the new key into the left half.
   */
  private void insertIntoLeaf(int position, byte[][] keys,
                                  int recordNumber) throws SQLException {
    NtxIndex ntx = (NtxIndex)tree;
    int nodeSize = ntx.recordSize;
    int slotOffset;
    if (ntx.entriesPerPage > this.keyCount) {
      slotOffset = getSlotOffset(this.keyCount);

      // first move the last child page:
      ArrayOps.copy(this.data,
                               slotOffset - this.header.length,
                               this.data,
                               getSlotOffset(this.keyCount + 1) - this.header.length,
                               4);

      // Entries from keyCount - 1 down to position move up one slot, highest first so nothing is
      // overwritten; the rightmost child pointer was moved first for the same reason.
      for (int i = this.keyCount - 1; i >= position; i--) {
        slotOffset = getSlotOffset(i);
        ArrayOps.copy(this.data,
                                 slotOffset - this.header.length,
                                 this.data, getSlotOffset(i + 1) - this.header.length,
                                 nodeSize);
      }

      // set new key to position:
      slotOffset = getSlotOffset(position);
      // Leaf entries get child page 0, then the record number, then the key bytes at offset +8.
      ByteCodec.writeInt(0, this.data,
                                    slotOffset - this.header.length,
                                    4); // child page
      ByteCodec.writeInt(recordNumber, this.data,
                                    slotOffset - this.header.length + 4,
                                    4);
      ArrayOps.copyAll(keys[0],
                               this.data,
                               slotOffset - this.header.length +
                               4 + 4);

      this.setKeyCount(this.keyCount + 1);
      this.dataDirty = true;
      this.flush();
    }
    else {
      splitLeafInsert(position, keys, recordNumber);
    }
  }

  /**
   * Splits a full leaf: its entriesPerPage keys plus the new one become this page, a new page and
   * one middle entry (movedData) for the parent. With half = entriesPerPage / 2, 20 per page plus
   * a new key gives 10 left, 10 right and 1 promoted.
   */
  private void splitLeafInsert(int position, byte[][] keys,
                                   int recordNumber) throws SQLException {
    NtxIndex ntx = (NtxIndex)tree;
    int nodeSize = ntx.recordSize;
    int entriesPerPage = ntx.entriesPerPage;

    byte[] newKeys = new byte[PAGE_SIZE];
    // The new page is built in a full-page buffer, header included, with a fresh slot table, and
    // is written straight to the file rather than through a node object.
    fillSlots(newKeys, entriesPerPage, nodeSize);
    byte[] movedData;

    int slotOffset;

    // The new key goes into the left half or is itself the middle entry; either way entries
    // half..entriesPerPage-1 move unchanged to the new page.
    if (position <= entriesPerPage / 2) {
      // move last entry keys to new keys:
      for (int i = 0; i < entriesPerPage / 2; i++) {
        ArrayOps.copy(this.data,
                                 getSlotOffset(entriesPerPage / 2 + i) -
                                 this.header.length,
                                 newKeys,
                                 readSlotOffset(newKeys, i),
                                 nodeSize);
      }

      // Position exactly half: the new key is the middle entry, built with a zero child field that
      // is filled in later, and this page keeps its first half entries.
      if (position == entriesPerPage / 2) {
        movedData = new byte[nodeSize];
        ByteCodec.writeInt(recordNumber, movedData,
                                      4, 4);
        ArrayOps.copyPrefix(keys[0], movedData,
                                  4 + 4, keys[0].length);

        this.setKeyCount(entriesPerPage / 2);
        this.dataDirty = true;
        this.flush();
      }
      else {
        // Position below half: old entry half-1 is promoted, and keyCount drops to half-1 without
        // touching the header so that insertIntoLeaf places the new key and raises the count back
        // to half. With 20 per page and position 3, entry 9 is promoted.
        slotOffset = getSlotOffset(entriesPerPage / 2 - 1);
        movedData = ArrayOps.slice(this.data,
                                     slotOffset - this.header.length, nodeSize);
        this.keyCount = entriesPerPage / 2 - 1;
        this.insertIntoLeaf(position, keys, recordNumber);
      }
    }
    else {
      // Position above half: old entry half is promoted. The new page gets the old entries from
      // half+1 up to position-1, then the new key, then the rest. With 4 per page and position 4,
      // count is 1, so the new page holds old entry 3 and then the new key.
      movedData = ArrayOps.slice(this.data,
                                   getSlotOffset(entriesPerPage / 2) - this.header.length,
                                   nodeSize);
      // skip one slot:
      int count = position - (entriesPerPage / 2 + 1);
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          ArrayOps.copy(this.data,
                                   getSlotOffset(entriesPerPage / 2 + 1 + i) -
                                   this.header.length,
                                   newKeys,
                                   readSlotOffset(newKeys, i),
                                   nodeSize);
        }
      }

      // set new key at position:
      slotOffset = readSlotOffset(newKeys, count);
      ByteCodec.writeInt(0, newKeys, slotOffset, 4);
      ByteCodec.writeInt(recordNumber, newKeys,
                                    slotOffset + 4, 4);
      ArrayOps.copyAll(keys[0],
                               newKeys,
                               slotOffset + 4 + 4);

      // move old keys to:
      for (int i = 0; i < entriesPerPage / 2 - 1 - count; i++) {
        ArrayOps.copy(this.data,
                                 getSlotOffset(entriesPerPage / 2 + 1 + count +
                                               i) - this.header.length,
                                 newKeys,
                                 readSlotOffset(newKeys, count + 1 + i),
                                 nodeSize);
      }

      // This page keeps old entries 0..half-1.
      setKeyCount(entriesPerPage / 2);
      this.dataDirty = true;
      this.flush();
    }

    // re-set key count:
    writeKeyCount(newKeys, entriesPerPage / 2);

    // save this new node:
    int newPageNumber = tree.readRecordNumber();
    // The right half is written under a page number taken from tree.readRecordNumber().
    tree.getFile().write(newPageNumber, newKeys);

    // Root split: this object keeps its page and is rebuilt with one entry. The left half is
    // copied to a second new page, which becomes the promoted entry's child, and slot 1's child
    // points to the right page.
    if (this.parent == null) { // is root
      // create a new root:
      int rootPageNumber = tree.readRecordNumber();

      // save this old node:
      this.tree.getFile().write(rootPageNumber, this.header, this.data);

      // fill movedData with this page number:
      ByteCodec.writeInt(rootPageNumber, movedData, 0, 4);

      // insert into root:
      slotOffset = getSlotOffset(0);
      ArrayOps.copyPrefix(movedData, this.data,
                                slotOffset - this.header.length,
                                nodeSize);
      this.setKeyCount(1);

      // overwrite child page of lastone:
      slotOffset = getSlotOffset(this.keyCount);
      ByteCodec.writeInt(newPageNumber,
                                    this.data,
                                    slotOffset - this.header.length,
                                    4);
      this.dataDirty = true;
      this.flush();
    }
    else {
      // Non-root split: the parent slot that pointed here now points to the new right page. The
      // promoted entry, with this page as its child, is inserted at that same slot and pushes the
      // re-pointed slot one place right, giving left page, promoted key, right page.
      int index = this.findChildIndex();

      // set this newPageNumber to his parent:
      ByteCodec.writeInt(newPageNumber,
                                    this.parent.data,
                                    ( (BTreeNode) this.parent).
                                    getSlotOffset(index)
                                    - this.header.length,
                                    4);

      ByteCodec.writeInt(pageNumber,
                                    movedData,
                                    0, 4); // as a link to his parent.
      ( (BTreeNode) this.parent).insertIntoBranch(index, movedData);
    }
  }

  /**
   * Branch counterpart of insertIntoLeaf: movedData is a whole entry, child pointer included. It
   * may split this node in turn, so a split can climb to the root.
   */
  private void insertIntoBranch(int position,
                                                         byte[] movedData) throws
      SQLException {
    NtxIndex ntx = (NtxIndex)tree;
    int nodeSize = ntx.recordSize;
    if (ntx.entriesPerPage > this.keyCount) {
      int slotOffset = getSlotOffset(this.keyCount);

      // first move the last child page:
      ArrayOps.copy(this.data,
                               slotOffset - this.header.length,
                               this.data,
                               getSlotOffset(this.keyCount + 1) - this.header.length,
                               4);

      for (int i = this.keyCount - 1; i >= position; i--) {
        slotOffset = getSlotOffset(i);
        ArrayOps.copy(this.data,
                                 slotOffset - this.header.length,
                                 this.data, getSlotOffset(i + 1) - this.header.length,
                                 nodeSize);
      }

      // set new key to position:
      slotOffset = getSlotOffset(position);
      // copyAll writes all of movedData: child page, record and key.
      ArrayOps.copyAll(movedData,
                               this.data,
                               slotOffset - this.header.length);

      this.setKeyCount(this.keyCount + 1);
      this.dataDirty = true;
      this.flush();
    }
    else {
      splitBranchInsert(position, movedData);
    }
  }

  /**
   * Splits a full branch like splitLeafInsert, but child pointers travel too: the right half also
   * takes the old rightmost child, and the promoted entry's child later becomes the left page.
   * With half = entriesPerPage / 2, each side keeps half keys and half + 1 children.
   */
  private void splitBranchInsert(int position,
                                                          byte[] movedData) throws
      SQLException {
    NtxIndex ntx = (NtxIndex)tree;
    int nodeSize = ntx.recordSize;
    int entriesPerPage = ntx.entriesPerPage;
    byte[] newKeys = new byte[PAGE_SIZE];
    fillSlots(newKeys, entriesPerPage, nodeSize);
    byte[] promotedData;

    int slotOffset;

    if (position <= entriesPerPage / 2) {
      // move last entry keys to new keys:
      for (int i = 0; i < entriesPerPage / 2; i++) {
        ArrayOps.copy(this.data,
                                 getSlotOffset(entriesPerPage / 2 + i) -
                                 this.header.length,
                                 newKeys,
                                 readSlotOffset(newKeys, i),
                                 nodeSize);
      }

      // move last child page:
      ArrayOps.copy(this.data,
                               getSlotOffset(entriesPerPage) - this.header.length,
                               newKeys, readSlotOffset(newKeys, entriesPerPage / 2),
                               4);

      // Position half: the inserted entry is promoted, and its child pointer becomes this page's
      // rightmost pointer at slot half, since that subtree holds keys just below the promoted key.
      if (position == entriesPerPage / 2) {
        ArrayOps.copy(movedData,
                                 0,
                                 this.data,
                                 getSlotOffset(entriesPerPage / 2) -
                                 this.header.length, 4);

        promotedData = movedData;
        this.setKeyCount(entriesPerPage / 2);
        this.dataDirty = true;
        this.flush();
      }
      else {
        // Position below half: entry half-1 is promoted. With keyCount lowered to half-1,
        // insertIntoBranch first moves that entry's child pointer to slot half, making it this
        // page's rightmost child, and then inserts movedData.
        slotOffset = getSlotOffset(entriesPerPage / 2 - 1);
        promotedData = ArrayOps.slice(this.data,
                                     slotOffset - this.header.length, nodeSize);
        this.keyCount = entriesPerPage / 2 - 1;
        this.insertIntoBranch(position, movedData);
      }
    }
    else {
      // Position above half: entry half is promoted, and its child pointer stays in slot half as
      // this page's rightmost child; the new page gets the entries after it, with movedData placed
      // at its spot.
      slotOffset = getSlotOffset(entriesPerPage / 2);
      promotedData = ArrayOps.slice(this.data,
                                   slotOffset - this.header.length, nodeSize);
      // skip one slot:
      int count = position - (entriesPerPage / 2 + 1);
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          ArrayOps.copy(this.data,
                                   getSlotOffset(entriesPerPage / 2 + 1 + i) -
                                   this.header.length,
                                   newKeys,
                                   readSlotOffset(newKeys, i),
                                   nodeSize);
        }
      }

      // set new key at position:
      ArrayOps.copyPrefix(movedData,
                                newKeys, readSlotOffset(newKeys, count),
                                nodeSize);

      // move old keys to:
      for (int i = 0; i < entriesPerPage / 2 - 1 - count; i++) {
        ArrayOps.copy(this.data,
                                 getSlotOffset(entriesPerPage / 2 + 1 + count +
                                               i) - this.header.length,
                                 newKeys,
                                 readSlotOffset(newKeys, count + 1 + i),
                                 nodeSize);
      }

      // move last child page:
      ArrayOps.copy(this.data,
                               getSlotOffset(entriesPerPage) - this.header.length,
                               newKeys, readSlotOffset(newKeys, entriesPerPage / 2),
                               4);

      // This page keeps entries 0..half-1, and slot half still holds its rightmost child pointer.
      setKeyCount(entriesPerPage / 2);
      this.dataDirty = true;
      this.flush();
    }

    // re-set key count:
    writeKeyCount(newKeys, entriesPerPage / 2);

    // save this new node:
    int newPageNumber = this.tree.readRecordNumber();
    // The right half is written under a new page number from the tree.
    this.tree.getFile().write(newPageNumber, newKeys);

    // Same root growth as in splitLeafInsert, with promotedData as the single root entry.
    if (this.parent == null) { // is root
      // create a new root:
      int rootPageNumber = this.tree.readRecordNumber();

      // save this old node:
      this.tree.getFile().write(rootPageNumber, header, data);

      // fill promotedData with this page number:
      ByteCodec.writeInt(rootPageNumber, promotedData, 0, 4);

      // insert into root:
      slotOffset = this.getSlotOffset(0);
      ArrayOps.copyPrefix(promotedData, this.data,
                                slotOffset - this.header.length,
                                nodeSize);
      this.setKeyCount(1);

      // overwrite child page of lastone:
      slotOffset = getSlotOffset(this.keyCount);
      ByteCodec.writeInt(newPageNumber,
                                    this.data,
                                    slotOffset - this.header.length,
                                    4);
      this.dataDirty = true;
      this.flush();
    }
    else {
      // Same parent update as in splitLeafInsert; insertIntoBranch on the parent may split the
      // parent as well.
      int index = this.findChildIndex();

      // update parent to overwite his child page:
      ByteCodec.writeInt(newPageNumber,
                                    this.parent.data,
                                    ( (BTreeNode) this.parent).
                                    getSlotOffset(index)
                                    - this.header.length,
                                    4);

      ByteCodec.writeInt(pageNumber,
                                    promotedData,
                                    0, 4); // as a link to his parent.
      ( (BTreeNode) this.parent).insertIntoBranch(index, promotedData);
    }
  }
}
