/*
 * Reads, searches and edits one page of a B-tree index stored in fixed-size blocks of a node file.
 * Each node holds an 8-byte header, which is the entry count followed by the next page in the
 * owner's node chain. After the header comes a buffer of entries, each a pointer of keyLength()
 * bytes followed by its key; a branch has one more pointer than keys, stored after the last entry.
 * Nodes below the root are fetched through the owner's cache by loadChild and remember their slot
 * in the parent. An insert that overflows a node splits it or rotates its parent and then retries
 * from above, and a remove that empties a leaf unlinks it from its parent and from the chain.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.LongSet;
import com.dorlafen.global.RowSink;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.sql.BaseIndexNode;
import com.valsalia.sql.CompareMask;
import com.valsalia.sql.IndexImpl;
import com.valsalia.sql.IntMath;
import com.valsalia.sql.SearchContext;
import com.valsalia.sql.SearchState;
import com.valsalia.util.ByteArrays;

import java.sql.SQLException;

class BTreeNode extends BaseIndexNode {
  /**
   * Node size in blocks; loadNode sizes the entry buffer as blockCount * blockSize minus the 8
   * header bytes.
   */
  private int blockCount;
  /**
   * Page numbers in entries and headers are multiplied by this to get file positions; with
   * 512-byte blocks, page 3 is position 1536.
   */
  private int blockSize;
  // page number of the next node in the owner's node chain (header bytes 4..8)
  private long nextPage;

  /**
   * Set by loadNode from the page contents, and changed afterwards only by removeEntry (to leaf)
   * and splitNode (to branch).
   */
  private int nodeType = TYPE_NONE;
  static final int TYPE_NONE = 0;
  private static final int TYPE_LEAF = 1, TYPE_BRANCH = 2;
  // byte offset of this node's pointer inside the parent's entries
  private int childSlot;

  // locates the offset of this node's pointer in the parent's entries
  private final int locateInParent() throws SQLException {
    // Width in bytes of one entry, pointer plus key; slots are multiples of it.
    int entrySize = ((DbfTable) owner).nodeIndex;
    if (parent == null)
      throw SqlExceptions.create("Please reindex index expression " + owner.expression + ": Failed to find his parent node for a child index node at:" + position, 143360);
    BaseIndexNode parentNode = (BaseIndexNode) parent;
    int pageNumber = (int) (position / blockSize);
    // The slot remembered at load time is tried first; if the parent has shifted its entries since
    // then, the scan below finds the pointer again.
    if (childSlot <= parentNode.entryCount && pageNumber == ByteUtil.readInt(parentNode.entries, childSlot, parentNode.keyLength())) {
      return childSlot;
    }
    childSlot = 0;
    // The scan runs to entryCount inclusive because a branch's trailing pointer is a valid child
    // slot.
    for (int n = 0; n <= parentNode.entryCount; ++n) {
      if (ByteUtil.readInt(parentNode.entries, childSlot, parentNode.keyLength()) == pageNumber)
        return childSlot;
      childSlot += entrySize;
    }
    throw SqlExceptions.create("Please reindex index expression " + owner.expression
        + ": Failed to find a child node at:" + position
        + " in his parent node.", 143360);
  }

  protected BTreeNode(DbfTable table, int entryCount, int blockSize) throws SQLException {
    super(table);
    this.blockCount = entryCount;
    this.blockSize = blockSize;
    // The node is read as soon as it is built, so its type and count are ready for the first
    // search.
    loadNode();
  }

  /**
   * Converts the page number to a byte position and returns the cached node there if any, so
   * repeated descents share one object and its pending changes.
   */
  private static BTreeNode loadChild(BTreeNode parent, long nodePos, int childSlot) throws SQLException {
    long position = nodePos * parent.blockSize;
    BaseIndexNode node = (BaseIndexNode) parent.owner.findNode(parent, position);
    if (node == null) {
      node = new BTreeNode(parent, nodePos, childSlot);
      parent.owner.cacheNode(node);
    }
    return (BTreeNode) node;
  }

  private BTreeNode(BTreeNode parent, long position, int childSlot) throws SQLException {
    super(parent, position * parent.blockSize);
    this.childSlot = childSlot;
    blockCount = parent.blockCount;
    blockSize = parent.blockSize;
    loadNode();
  }

  @Override
  protected void loadNode() throws SQLException {
    header = new byte[8];
    // For example, 2 blocks of 512 bytes give a 1016-byte entry buffer.
    entries = new byte[blockCount * blockSize - header.length];
    ((IndexImpl) owner)
        .nodeFile()
        .readNode(position, header, entries);
    entryCount = ByteUtil.readInt(header, 0, 4);
    nextPage = ByteUtil.readInt(header, 4, 4);
    int entrySize = ((DbfTable) owner).nodeIndex;

    // A stored count above the owner's maximum cannot be trusted, so the node is read as an empty
    // leaf.
    if (entryCount > ((DbfTable) owner).childCount) {
      entryCount = 0;
      nodeType = TYPE_LEAF;
    } else if (entryCount == ((DbfTable) owner).childCount
        && (entrySize * entryCount) + keyLength() > entries.length) {
      // A full node has no room for a trailing pointer, so it can only be a leaf.
      nodeType = TYPE_LEAF;
    } else if (ByteUtil.readInt(entries, entrySize * entryCount, keyLength()) == 0) {
      nodeType = TYPE_LEAF;
    } else {
      nodeType = TYPE_BRANCH;
      // a branch whose child pointers fall outside the file is treated as a leaf
      long maxPosition = ((IndexImpl) owner).nodeFile().fileSize() - blockSize;
      // Any child pointer that is not positive or points past the last whole block makes the node
      // a leaf; zeroing the trailing pointer keeps the buffer consistent with the leaf test above.
      for (int n = entryCount; n >= 0; --n) {
        int pointer = ByteUtil.readInt(entries, n * entrySize, keyLength());
        if (pointer <= 0 || pointer * blockSize > maxPosition) {
          nodeType = TYPE_LEAF;
          ByteUtil.writeInt(0, entries, entryCount * entrySize, keyLength());
          break;
        }
      }
    }
  }

  @Override
  public void collectRows(RowSink sink, byte[][] bs, int op1, Object key, int sqlOp) throws SQLException {
    IndexImpl index = (IndexImpl) owner;
    int offset = 0;
    int entrySize = ((DbfTable) index).nodeIndex;
    for (int n = 0; n < entryCount; ++n, offset += entrySize) {
      // searchEntry's result is read as bits: 4 skips the child left of this key, 2 ends the scan
      // of this node including the rightmost child, and 1 marks a leaf entry whose record pointer
      // goes to the sink.
      int flags = searchEntry(index, entries, offset + keyLength(), sqlOp, bs, op1, key, nodeType == TYPE_BRANCH);
      int pointer;
      if ((flags & 4) == 0 && nodeType == TYPE_BRANCH && (pointer = ByteUtil.readInt(entries, offset, keyLength())) > 0) {
        loadChild(this, pointer, offset).collectRows(sink, bs, op1, key, sqlOp);
      }
      if ((flags & 2) != 0)
        return;
      if ((flags & 1) != 0 && nodeType == TYPE_LEAF &&
          (pointer = ByteUtil.readInt(entries, offset, keyLength())) > 0) {
        sink.add(pointer);
      }
    }
    // After the loop, offset points at the trailing pointer, so a branch finishes by searching its
    // rightmost child.
    if (nodeType == TYPE_BRANCH) {
      loadChild(this, ByteUtil.readInt(entries, offset, keyLength()), offset)
          .collectRows(sink, bs, op1, key, sqlOp);
    }
  }

  @Override
  public void collectRows(RowSink sink, SearchContext ctx, SearchState state) throws SQLException {
    IndexImpl index = (IndexImpl) owner;
    int offset = 0;
    int entrySize = ((DbfTable) index).nodeIndex;
    for (int n = 0; n < entryCount; ++n, offset += entrySize) {
      // Same walk as the other overload, with the search described by a context and state instead
      // of raw operands.
      int flags = searchEntry(index, entries, offset + keyLength(), ctx, state, nodeType == TYPE_BRANCH);
      int pointer;
      if ((flags & 4) == 0 && nodeType == TYPE_BRANCH && (pointer = ByteUtil.readInt(entries, offset, keyLength())) > 0) {
        loadChild(this, pointer, offset).collectRows(sink, ctx, state);
      }
      if ((flags & 2) != 0)
        return;
      if ((flags & 1) != 0 && nodeType == TYPE_LEAF &&
          (pointer = ByteUtil.readInt(entries, offset, keyLength())) > 0) {
        sink.add(pointer);
      }
    }
    if (nodeType == TYPE_BRANCH) {
      loadChild(this, ByteUtil.readInt(entries, offset, keyLength()), offset)
          .collectRows(sink, ctx, state);
    }
  }

  @Override
  public final void collectRecordIds(LongSet target) throws SQLException {
    int offset = 0;
    int entrySize = ((DbfTable) owner).nodeIndex;
    // Leaf pointers are record ids; branch pointers are child pages, so the whole subtree is
    // gathered, rightmost child last.
    for (int n = 0; n < entryCount; ++n, offset += entrySize) {
      int pointer = ByteUtil.readInt(entries, offset, keyLength());
      if (pointer > 0) {
        if (nodeType == TYPE_LEAF) {
          target.add((long) pointer);
        } else {
          loadChild(this, pointer, offset).collectRecordIds(target);
        }
      }
    }
    if (nodeType == TYPE_BRANCH) {
      loadChild(this, ByteUtil.readInt(entries, offset, keyLength()), offset).collectRecordIds(target);
    }
  }

  @Override
  protected boolean removeRecord(byte[] key, long recordId) throws SQLException {
    IndexImpl index = (IndexImpl) owner;
    int offset = 0;
    int entrySize = ((DbfTable) owner).nodeIndex;
    int n;
    for (n = 0; n < entryCount; ++n, offset += entrySize) {
      int cmp = index.compareKey(entries, offset + keyLength(), index.collation, key);
      if (nodeType == TYPE_LEAF) {
        // Leaf scanning stops at the first stored key comparing greater than the search key.
        if (cmp > 0)
          break;
        if (cmp == 0 && ByteUtil.readInt(entries, offset, keyLength()) == recordId) {
          removeEntry(offset);
          return true;
        }
      } else {
        int childPage;
        // Every child whose separator is not below the key is tried, in order, until one removes
        // the record, since equal keys may span several children.
        if (cmp >= 0 && (childPage = ByteUtil.readInt(entries, offset, keyLength())) > 0
            && loadChild(this, childPage, offset).removeRecord(key, recordId))
          return true;
      }
    }
    // Branch scans never break, so the rightmost child is tried last when no keyed child held the
    // record.
    if (n == entryCount && nodeType == TYPE_BRANCH) {
      int childPage = ByteUtil.readInt(entries, offset, keyLength());
      return loadChild(this, childPage, offset).removeRecord(key, recordId);
    }
    return false;
  }

  private void removeEntry(int fromSlot) throws SQLException {
    IndexImpl index = (IndexImpl) owner;
    int entrySize = ((DbfTable) owner).nodeIndex;
    boolean emptied = false;
    // Shifts the following entries and the trailing pointer left by one entry; with 3 entries of
    // 12 bytes, a 4-byte pointer and fromSlot 12, 16 bytes move from 24 to 12.
    ByteArrays.copyWithin(entries, fromSlot + entrySize, fromSlot,
        entrySize * (entryCount - 1) - fromSlot + keyLength());
    // Clears the stale tail left behind by the shift, bytes 28 to 40 in the example above.
    ArrayUtil.clear(entries, entrySize * (entryCount - 1) + keyLength(), entrySize);
    --entryCount;
    ByteUtil.writeInt(entryCount >= 0 ? entryCount : 0, header, 0, 4);
    // A branch with no keys still has one child pointer, so only a leaf at zero counts as emptied.
    if (entryCount == 0 && nodeType == TYPE_LEAF || entryCount < 0) {
      emptied = true;
    }
    if (emptied) {
      ArrayUtil.clearAll(entries);
      entryCount = 0;
      nodeType = TYPE_LEAF;
    }
    dirty = true;
    modified = true;
    updateNode();
    // an emptied node is unlinked from its parent and from the node chain
    if (emptied && parent != null) {
      int slot = locateInParent();
      // Only a pointer that sits among the parent's keyed entries is removed from it; a node held
      // by the parent's trailing pointer stays linked and the method returns.
      if (slot >= 0 && slot < entrySize * ((BaseIndexNode) parent).entryCount) {
        ((BTreeNode) parent).removeEntry(slot);
      } else
        return;
      // The page is handed back as free and the node dropped from the cache before the chain is
      // repaired.
      index.setFreeNode((int) position);
      index.releaseNode(this);
      // The chain starts at lastPos and follows nextPage; the visited set stops the walk if pages
      // form a loop.
      if (((DbfTable) index).lastPos != position / blockSize) {
        long pageNumber = ((DbfTable) index).lastPos;
        LongSet visited = new LongSet(100L);
        visited.add((long) ((int) position / blockSize));
        while (pageNumber > 0L) {
          if (visited.contains(pageNumber))
            break;
          visited.add(pageNumber);
          BTreeNode node = loadChild(this, pageNumber, 0);
          // Nodes created by loadChild during the walk take this node as parent, so they are
          // released again.
          if (node.parent == this) {
            index.releaseNode(node);
          }
          // The predecessor now skips this page; if this page was the chain's first position, the
          // predecessor takes over.
          if (node.nextPage == position / blockSize) {
            node.nextPage = nextPage;
            ByteUtil.writeLong(node.nextPage, node.header, 4, 4);
            node.updateNode();

            if (((DbfTable) index).firstPos == position / blockSize) {
              ((DbfTable) index).setFirstPos(pageNumber);
            }
            break;
          }
          pageNumber = node.nextPage;
        }
      } else {
        ((DbfTable) index).setLastPos(nextPage);
      }
    }
  }

  @Override
  protected boolean insertRecord(byte[] key, long recordId) throws SQLException {
    IndexImpl index = (IndexImpl) owner;
    int offset = 0;
    // With no entries the loop does not run, cmp stays -1 and the record goes in at offset 0.
    int cmp = -1;
    int entrySize = ((DbfTable) owner).nodeIndex;
    int maxEntries = ((DbfTable) owner).childCount;
    int matchMode = index.isUniqueIndex() ? 1033 : 1031;
    int n;
    for (n = 0; n < entryCount; ++n, offset += entrySize) {
      cmp = index.compareKey(entries, offset + keyLength(), index.collation, key);
      // The scan stops at the first entry whose comparison passes the unique or non-unique mode;
      // offset then marks the insert slot in a leaf or the child to descend in a branch, or the
      // trailing pointer if none passes.
      if ((CompareMask.mask(cmp, matchMode) & 1) != 0)
        break;
    }
    if (nodeType == TYPE_LEAF) {
      // For a unique index an equal key, or either extreme comparison value, is a duplicate;
      // checkDuplicate() returning 2 skips the record with false, anything else raises an error.
      if ((cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE)
          && index.isUniqueIndex()) {
        if (index.checkDuplicate() == 2)
          return false;
        throw SqlExceptions.create("Failed to insert a duplicate key of Record " + recordId, 143360);
      }
      if (maxEntries > entryCount) {
        insertEntry(offset, key, recordId);
        return true;
      } else {
        // After the split the parent has a slot for each half, so the insert restarts there; a
        // split root becomes the new root itself.
        splitNode(offset);
        BTreeNode target = parent == null ? this : (BTreeNode) parent;
        return target.insertRecord(key, recordId);
      }
    } else {
      int childPage = ByteUtil.readInt(entries, offset, keyLength());
      if (childPage > 0) {
        BTreeNode child = loadChild(this, childPage, offset);
        // A full child would have to split into this node; when this branch is nearly full too, it
        // is rotated first and the insert restarts one level higher.
        if (child.entryCount == maxEntries || (child.nodeType == TYPE_BRANCH && child.entryCount == maxEntries - 1)) {
          if (entryCount >= maxEntries - 1) {
            rotateNode(offset);
            return (parent == null ? this : (BTreeNode) parent)
                .insertRecord(key, recordId);
          }
        }
        return child.insertRecord(key, recordId);
      }
    }
    return false;
  }

  private void insertEntry(int offset, byte[] key, long recordId) throws SQLException {
    int entrySize = ((DbfTable) owner).nodeIndex;
    // Moves everything from offset, trailing pointer included, one entry to the right; with 2
    // entries of 12 bytes and a 4-byte pointer, offset 12 moves 16 bytes to 24.
    ByteArrays.copyWithin(entries, offset, offset + entrySize,
        entryCount * entrySize + keyLength() - offset);
    // Branch callers pass a child page number here instead of a record id.
    ByteUtil.writeLong(recordId, entries, offset, keyLength());
    ArrayUtil.copy(key, entries, offset + keyLength(), owner.collation);
    ++entryCount;
    ByteUtil.writeInt(entryCount, header, 0, 4);
    dirty = true;
    modified = true;
    updateNode();
  }

  private void splitNode(int offset) throws SQLException {
    IndexImpl index = (IndexImpl) owner;
    int nodeIndex = ((DbfTable) owner).nodeIndex;
    // Entries before offset, at least one, stay at the old page; the rest move with this object
    // to a new page.
    // With 5 entries and offset 3 * nodeIndex, 3 stay and 2 move.
    int newEntryCount = IntMath.min(offset / nodeIndex, entryCount);
    if (newEntryCount == 0)
      newEntryCount = 1;
    int movedCount = entryCount - newEntryCount;
    // splitKeys receives only the kept entries, so the old page is written with the rest zeroed.
    byte[] splitKeys = new byte[entries.length];
    long oldOffset = position;
    index.releaseNode(position);
    long newOffset = index.allocateNode();
    ArrayUtil.copy(entries, 0, splitKeys, 0, newEntryCount * nodeIndex);
    ByteUtil.writeInt(newEntryCount, header, 0, 4);
    index.nodeFile().writeNode(oldOffset, header, splitKeys);
    ByteArrays.copyWithin(entries, newEntryCount * nodeIndex, 0, movedCount * nodeIndex);
    ArrayUtil.clear(entries, movedCount * nodeIndex, newEntryCount * nodeIndex);
    entryCount = movedCount;
    ByteUtil.writeInt(entryCount, header, 0, 4);
    // The new page is pushed onto the head of the owner's node chain.
    nextPage = ((DbfTable) owner).lastPos;
    ByteUtil.writeLong(nextPage, header, 4, 4);
    ((DbfTable) owner).setLastPos(newOffset / blockSize);
    if (parent == null) {
      // the root was split: this node becomes a new root over both halves
      index.nodeFile().writeNode(newOffset, header, entries);
      // The new root holds pointer to old page, separator, pointer to new page; keeping 3 entries
      // makes the separator the key of entry 2.
      ByteUtil.writeLong(oldOffset / blockSize, entries, 0, keyLength());
      ArrayUtil.copy(splitKeys, (newEntryCount - 1) * nodeIndex + keyLength(),
                     entries, keyLength(), index.collation);
      ByteUtil.writeLong(newOffset / blockSize, entries, nodeIndex, keyLength());
      ArrayUtil.clear(entries, nodeIndex + keyLength(),
                      (entryCount - 2) * nodeIndex + index.collation);
      // The root moves to yet another page, which the owner records as its reserved node.
      position = index.allocateNode();
      ((DbfTable) owner).setReservedNode((int) position);
      entryCount = 1;
      ByteUtil.writeInt(entryCount, header, 0, 4);
      nextPage = ((DbfTable) owner).lastPos;
      ByteUtil.writeLong(nextPage, header, 4, 4);
      ((DbfTable) owner).setLastPos((int) position / blockSize);
      nodeType = TYPE_BRANCH;
    } else {
      // The separator is the last key kept on the old page.
      byte[] key = ArrayUtil.copyOfRange(splitKeys, (newEntryCount - 1) * nodeIndex + keyLength(), index.collation);
      int slot = locateInParent();
      position = newOffset;
      // The parent's pointer is redirected to the new page, then an entry for the old page is
      // inserted before it, so the old half sorts to the left.
      ByteUtil.writeLong(position / blockSize, ((BTreeNode) parent).entries, slot, keyLength());
      ((BTreeNode) parent).insertEntry(slot, key, oldOffset / blockSize);
      int nextSlot = slot + nodeIndex;
    }
    dirty = true;
    modified = true;
    updateNode();
  }

  private void rotateNode(int offset) throws SQLException {
    IndexImpl index = (IndexImpl) owner;
    int entrySize = ((DbfTable) owner).nodeIndex;
    int maxEntries = ((DbfTable) owner).childCount;
    // With 6 entries and offset at entry 4, splitCount is 4 and remaining 2; the old page keeps 3
    // keys and 4 pointers.
    int splitCount = IntMath.min(offset / entrySize, entryCount);
    if (splitCount < 2)
      splitCount = 2;
    int remaining = entryCount - splitCount;
    byte[] leftEntries = new byte[entries.length];
    long oldOffset = position;
    index.releaseNode(position);
    long newOffset = index.allocateNode();
    // The old page gets the first splitCount-1 keys plus the pointer of entry splitCount-1 as its
    // trailing pointer.
    ArrayUtil.copy(entries, 0, leftEntries, 0, (splitCount - 1) * entrySize + keyLength());
    ByteUtil.writeInt(splitCount - 1, header, 0, 4);
    index.nodeFile().writeNode(oldOffset, header, leftEntries);
    nextPage = ((DbfTable) owner).lastPos;
    ByteUtil.writeLong(nextPage, header, 4, 4);
    ((DbfTable) owner).setLastPos(newOffset / blockSize);
    // If the reserved node was this page, it follows the node to its new page.
    if (index.reservedNode == position) {
      ((DbfTable) owner).setReservedNode(newOffset);
    }
    if (parent != null) {
      int slot = locateInParent();
      position = newOffset;
      ByteUtil.writeLong(position / blockSize, ((BTreeNode) parent).entries, slot, keyLength());
    } else {
      position = newOffset;
    }
    // When the parent has room, the key of entry splitCount-1 moves up as separator and this node
    // keeps only the remaining entries; in the example, 2.
    if (parent != null && ((BaseIndexNode) parent).entryCount < maxEntries - 1 && locateInParent() >= 0) {
      byte[] key = ArrayUtil.copyOfRange(entries, (splitCount - 1) * entrySize + keyLength(), index.collation);
      ByteArrays.copyWithin(entries, splitCount * entrySize, 0, remaining * entrySize + keyLength());
      ArrayUtil.clear(entries, remaining * entrySize + keyLength(), splitCount * entrySize);
      ((BTreeNode) parent).insertEntry(locateInParent(), key, oldOffset / blockSize);
      // The parent gained an entry before this node's pointer, so the cached slot shifts by one
      // entry.
      childSlot += entrySize;
      entryCount = remaining;
    } else {
      // Otherwise the separator entry stays here with its pointer changed to the old page; in the
      // example this node keeps 3 entries.
      ByteArrays.copyWithin(entries, (splitCount - 1) * entrySize, 0, (remaining + 1) * entrySize + keyLength());
      ByteUtil.writeLong(oldOffset / blockSize, entries, 0, keyLength());
      ArrayUtil.clear(entries, (remaining + 1) * entrySize + keyLength(), (splitCount - 1) * entrySize);
      entryCount = remaining + 1;
    }
    ByteUtil.writeInt(entryCount, header, 0, 4);
    dirty = true;
    modified = true;
    updateNode();
  }
}
