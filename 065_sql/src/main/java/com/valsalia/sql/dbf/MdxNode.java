/*
 * Models one page of a dBASE multiple-index B-tree held in a DbfLinkedIndex. Each node reads an
 * 8-byte header (key count, then sibling page) and a body of slots, each a pointer of blockSize
 * bytes followed by a key of keyLength bytes; branches carry one extra trailing pointer.
 * updateCase decides leaf or branch from the body, and loadChild fetches children through the
 * table's node cache. collectKeys and writeKey walk the tree to gather record numbers, insertKey
 * removes a record's entry through findAndRemove, and removeKey inserts one, splitting leaves with
 * splitNode and branches with rebalanceNode. Every edit goes through insertEntry or removeEntry,
 * which rewrite the header count, mark the node dirty and flush it, while pages also form a singly
 * linked list from the table's firstPage through siblingPage.
 */
package com.valsalia.sql.dbf;

import com.valsalia.data.BinaryUtil;
import com.valsalia.expression.Condition;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.OperatorCompare;

import java.sql.SQLException;

/** dBASE file index node.<br> */
class MdxNode
    extends KeyNode {
  /**
   * Page size in alignment units; the body buffer is nodeSize * blockSize2 bytes minus the 8
   * header bytes.
   */
  private int nodeSize;
  /**
   * Alignment unit in bytes: page numbers stored in slots and in the page list are byte offsets
   * divided by this.
   */
  private int blockSize2;
  /**
   * Next page number in the table's page list, kept in header bytes 4 to 7.
   */
  private int siblingPage;
  /**
   * Set by updateCase; leaf slot pointers are record numbers, branch slot pointers are child page
   * numbers.
   */
  private int nodeType = NO_KEY_STATE;
  /**
   * Byte offset of this node's pointer inside the parent's body, cached by loadChild and checked
   * again by locateInParent.
   */
  private int parentSlot;
  private static final int LEAF_MARK = 0x0001;
  private static final int BRANCH_MARK = 0x0002;
  static final int NO_KEY_STATE = 0x0000;

  /**
   * Returns the byte offset of the parent slot whose pointer equals this node's page number,
   * trying the cached parentSlot first and otherwise scanning parent.level + 1 slots, so the
   * trailing pointer is included; updates parentSlot as a side effect and throws SQLException with
   * code 143360 when there is no parent or no match.
   */
  private final int locateInParent() throws SQLException {
    int i;
    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;
    if (parent == null) {
      throw SQLState.SQLException("Please reindex index expression " + table.expression + ": Failed to find his parent node for a child index node at:" + offset, 143360);
    }
    if (parentSlot <= parent.level && offset / blockSize2 == BinaryUtil.readInt(parent.nodeBytes, parentSlot, parent.blockSize)) {
      return parentSlot;
    }
    parentSlot = 0;
    byte[] aKeyBytes = BinaryUtil.toBytes(offset / blockSize2);
    for (i = 0; i <= parent.level; i++) {
      if (ByteUtil.compareBytes(parent.nodeBytes, parentSlot, parent.blockSize, aKeyBytes) == 0) {
        return parentSlot;
      }
      parentSlot += slotSize_;
    }

    throw SQLState.SQLException("Please reindex index expression " + table.expression + ": Failed to find a child node at:" + offset + " in his parent node.", 143360);

  }

  /**
   * Reads the page at the offset set up by KeyNode, using the table's page size and alignment.
   */
  protected MdxNode(DbfLinkedIndex index, int pageSize, int alignSize) throws SQLException {
    super(index);
    this.nodeSize = pageSize;
    this.blockSize2 = alignSize;
    updateCase();
  }

  /**
   * Returns the cached child node at the specified page, or loads it.
   */
  private static MdxNode loadChild(MdxNode parent, int ptr, int parentSlot) throws SQLException {
    // Page numbers are in alignment units, so page 5 with blockSize2 512 is byte offset 2560,
    // which is the node cache key.
    int n = ptr * parent.blockSize2;
    KeyNode child = parent.table.getCachedNode(n);
    // A cached node held by another MdxNode object for the same parent page is adopted by this
    // parent; one held under a different parent page is ignored and read fresh.
    if (child != null && child.parent != parent) {
      if (child.parent.offset == parent.offset) {
        child.parent = parent;
      }
      else {
        child = null;
      }
    }
    if (child == null) {
      child = new MdxNode(parent, ptr, parentSlot);
      parent.table.addCachedNode(child);
    }
    return (MdxNode) child;
  }

  /**
   * The child lives at idx * blockSize2 bytes and takes the parent's page geometry.
   */
  private MdxNode(MdxNode parent, int idx, int parentSlot) throws SQLException {
    super(parent, idx * parent.blockSize2);
    this.parentSlot = parentSlot;
    this.nodeSize = parent.nodeSize;
    this.blockSize2 = parent.blockSize2;
    updateCase();
  }

  protected void updateCase() throws SQLException {
    int i;
    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;

    keyBytes = new byte[ (int)8L];
    nodeBytes = new byte[blockSize2 * nodeSize - 8];
    table.getFile().readNode(offset, keyBytes, nodeBytes);
    level = BinaryUtil.readInt(keyBytes, 0, 4);
    siblingPage = BinaryUtil.readInt(keyBytes, 4, 4);

    // A key count beyond maxEntries cannot describe a valid node, so the page is read as an empty
    // leaf.
    if (level > ( (DbfLinkedIndex) table).maxEntries) {
      level = 0;
      nodeType = LEAF_MARK;
    }
    else {
      int ptr;
      // A full node with no bytes left after its last slot has no trailing pointer and is a leaf.
      if (level == ( (DbfLinkedIndex) table).maxEntries && level * slotSize_ + blockSize > nodeBytes.length) { // no room for a last pointer
        nodeType = LEAF_MARK;
      }
      else {
        if (BinaryUtil.readInt(nodeBytes, level * slotSize_, blockSize) == 0) { // no last pointer
          nodeType = LEAF_MARK;
        }
        else {
          // A branch only if every pointer, from the trailing one at index level down to slot 0,
          // is positive and starts at least one alignment unit before the end of the file.
          nodeType = LEAF_MARK;
          long fileLength = table.getFile().length() - blockSize2;
          for (i = level; i >= 0; i--) {
            ptr = BinaryUtil.readInt(nodeBytes, i * slotSize_, blockSize);
            if (ptr <= 0 || ptr * blockSize2 > fileLength) { // not a valid page, so this can not be a branch node
              // Zeroing the trailing pointer in the buffer makes later checks at this index read
              // the node as a leaf.
              BinaryUtil.writeInt(0, nodeBytes, level * slotSize_, blockSize);
              return;
            }
          }
          nodeType = BRANCH_MARK;
        }
      }
    }

  }

  /**
   * Collects the record numbers of the matching keys below this node.
   */
  protected void collectKeys(IntList list, Condition key, byte[][] arrayStartKey, int ptr) throws SQLException {

    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;
    MdxNode childnode;
    int result;
    int idx;
    // This local offset shadows the node's file offset and walks the body one slot at a time.
    int offset = 0;
    for (int i = 0; i < level; i++) {
      // Branches match against the second start key and leaves against the first; the flags used
      // are 4 to skip this slot's left child, 2 to end the scan and 1 to mark a matching leaf key.
      result = KeyNode.searchKey(table, nodeBytes, offset + blockSize, ptr, arrayStartKey, nodeType == BRANCH_MARK ? 1 : 0, key);
      if ( (result & 4) == 0 && nodeType == BRANCH_MARK && ( (idx = BinaryUtil.readInt(nodeBytes, offset, blockSize)) > 0)) {
        childnode = loadChild(this, idx, offset);
        childnode.collectKeys(list, key, arrayStartKey, ptr);
      }
      // Returning here also skips the trailing child, so no later subtree is visited.
      if ( (result & 2) != 0) {
        return;
      }
      if ( (result & 1) != 0 && nodeType == LEAF_MARK) {
        // In a leaf the slot pointer is the record number; zero pointers are not added.
        int i_ = BinaryUtil.readInt(nodeBytes, offset, blockSize);
        if (i_ > 0) {
          list.add(i_);
        }
      }
      offset += slotSize_;
    }

    // A branch has level + 1 children, so the trailing pointer after the last slot is searched
    // last unless the loop returned.
    if (nodeType == BRANCH_MARK) {
      // Last
      childnode = loadChild(this, BinaryUtil.readInt(nodeBytes, offset, blockSize), offset);
      childnode.collectKeys(list, key, arrayStartKey, ptr);
    }

    return;

  }

  /**
   * Adds the record numbers of all keys below this node to the list.
   */
  protected final void writeKey(IntList raf) throws SQLException {
    // Walks slots in order, adding leaf record numbers and recursing into each branch child, with
    // the trailing child visited last.
    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;

    int offset = 0;
    MdxNode i_;
    int i;
    for (i = 0; i < level; i++) {
      int i_1 = BinaryUtil.readInt(nodeBytes, offset, blockSize);
      if (i_1 > 0) {
        if (nodeType == LEAF_MARK) {
          raf.add(i_1);
        }
        else {
          i_ = loadChild(this, i_1, offset);
          i_.writeKey(raf);
        }
      }
      offset += slotSize_;
    }

    if (nodeType == BRANCH_MARK) {
      i_ = loadChild(this, BinaryUtil.readInt(nodeBytes, offset, blockSize), offset);
      i_.writeKey(raf);
    }
  }

  protected boolean insertKey(byte[][] arrayStartKey, int ptr) throws SQLException {
    // Removes the entry for record ptr whose key matches arrayStartKey, comparing the record
    // number as bytes; returns whether one was found.
    return findAndRemove(arrayStartKey, BinaryUtil.toBytes(ptr), ptr);
  }

  /**
   * Finds the entry of the key for the specified record below this node and removes it.
   */
  private boolean findAndRemove(byte[][] arrayStartKey, byte[] key, int ptr) throws SQLException {
    MdxNode childnode;
    int result;

    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;

    int offset = 0;
    int i;
    for (i = 0; i < level; i++) {
      // Leaves compare with arrayStartKey[0] and stop at the first greater key; branches compare
      // with arrayStartKey[1] and try every child whose separator is not less than the key, so
      // equal keys spread over several children are all searched.
      result = compareKey(table, nodeBytes, offset + blockSize, table.keyLength, arrayStartKey[nodeType == BRANCH_MARK ? 1 : 0]);

      if (nodeType == LEAF_MARK) {
        if (result > 0) {
          break;
        }
        // Among equal keys only the slot whose pointer bytes equal the record number is removed.
        if (result == 0 && ByteUtil.compareBytesAt(nodeBytes, offset, key) == 0) {
          removeEntry(offset);

          return true;
        }
      }
      else {
        if (result >= 0) {
          int i_ = BinaryUtil.readInt(nodeBytes, offset, blockSize);
          if (i_ > 0) {
            childnode = loadChild(this, i_, offset);
            if (childnode.findAndRemove(arrayStartKey, key, ptr)) {
              return true;
            }
          }

        }
      }
      offset += slotSize_;
    }

    // The trailing child is searched only when the loop ran to the end; a leaf break leaves i
    // below level.
    if (i == level && nodeType == BRANCH_MARK) {
      childnode = loadChild(this, BinaryUtil.readInt(nodeBytes, offset, blockSize), offset);
      return childnode.findAndRemove(arrayStartKey, key, ptr);
    }

    return false;
  }

  /**
   * Removes a key bytes and his left pointer by specified offset.
   * @param keyOffset int keyOffset,
   */
  private void removeEntry(int keyOffset) throws SQLException {
    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;

    int i, o;
    // Slides the following slots one slot left over the removed one and clears the freed last
    // slot; a branch also moves its trailing pointer, so the pointer after the removed key takes
    // its place.
    if (nodeType == LEAF_MARK) {
      BinaryUtil.moveBytes(nodeBytes, keyOffset + slotSize_, keyOffset, (level - 1) * slotSize_ - keyOffset);
      ByteUtil.clearBytes(nodeBytes, (level - 1) * slotSize_, slotSize_);
    }
    else {
      BinaryUtil.moveBytes(nodeBytes, keyOffset + slotSize_, keyOffset, (level - 1) * slotSize_ - keyOffset + blockSize);
      ByteUtil.clearBytes(nodeBytes, (level - 1) * slotSize_ + blockSize, slotSize_);
    }
    level--;
    // The count written to the header is clamped at zero.
    BinaryUtil.writeInt(level >= 0 ? level : 0, keyBytes, 0, 4);

    // Only a leaf left with no keys, or a node whose count went negative, is disposed: cleared,
    // reset to an empty leaf and then unlinked.
    boolean disposeLeaf = true;
    disposeLeaf &= (nodeType == LEAF_MARK);
    disposeLeaf &= (level == 0);
    disposeLeaf |= (level < 0);

    if (disposeLeaf) {
      ByteUtil.zeroAll(nodeBytes);
      level = 0;
      nodeType = LEAF_MARK;
    }
    keyDirty = true;
    nodeDirty = true;
    flushPending();
    // The root is kept even when empty.
    if (!disposeLeaf || parent == null) {
      return;
    }
    i = locateInParent();
    // An offset at or past parent.level * slotSize_ is the parent's trailing pointer, which has no
    // key of its own, so this node stays as an empty leaf.
    if (i < 0 || i >= parent.level * slotSize_) { // Can not find
      return;
    }
    ( (MdxNode) parent).removeEntry(i); // remove from parent
    table.setRecordCount(offset);
    table.removeCachedNode(this);
    // If this page is not the head of the page list, the list is walked from firstPage to find the
    // predecessor, whose siblingPage is then pointed past this page.
    if ( ( (DbfLinkedIndex) table).firstPage != offset / blockSize2) {
      // Unlink this page from the page list
      o = ( (DbfLinkedIndex) table).firstPage;
      // Visited page numbers, seeded with this page, stop the walk if the sibling chain loops.
      IntList aryRandomAccess = new IntList(100);
      aryRandomAccess.add(offset / blockSize2);
      while (o > 0) {
        if (aryRandomAccess.contains(o)) {
          break;
        }
        aryRandomAccess.add(o);
        MdxNode c = loadChild(this, o, 0);
        // loadChild attaches pages met during the walk to this node, which is not their real
        // parent, so such nodes are dropped from the cache.
        if (c.parent == this) {
          table.removeCachedNode(c);
        }
        if (c.siblingPage == offset / blockSize2) {
          c.siblingPage = siblingPage;
          BinaryUtil.writeInt(c.siblingPage, c.keyBytes, 4, 4);
          c.flushPending();
          // If the removed page was the root page, the predecessor becomes the root.
          if ( ( (DbfLinkedIndex) table).rootPage == offset / blockSize2) {
            ( (DbfLinkedIndex) table).setRootPage(o);
          }
          return;
        }
        o = c.siblingPage;
      }
    }
    else {
      ( (DbfLinkedIndex) table).setFirstPage(siblingPage);
    }
  }

  /**
   * Inserts the key of the specified record below this node, splitting full nodes on the way.
   */
  protected boolean removeKey(byte[][] arrayStartKey, int ptr) throws SQLException {

    // Inserts record ptr under key arrayStartKey[0]: the loop stops at the first slot that
    // ascendingResult flags as lying after the key, otherwise offset ends on a branch's trailing
    // pointer or a leaf's append position.
    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;

    int offset = 0;
    int i;
    MdxNode childnode;
    // Stays -1 when the node has no keys, so an empty leaf always takes the key.
    int result = -1;
    // The flag bit that marks the insertion position depends on type.
    final int KEY_MASK_POSITION = table.type != 1 ? 29 : 27;

    for (i = 0; i < level; i++) {
      result = KeyNode.compareKey(table, nodeBytes, offset + blockSize, table.keyLength, arrayStartKey[0]);
      if ( (OperatorCompare.ascendingResult(result, KEY_MASK_POSITION) & 1) != 0) {
        break;
      }
      offset += slotSize_;
    }
    if (nodeType == LEAF_MARK) {
      // type 1 accepts duplicates; otherwise 0, MAX_VALUE and MIN_VALUE count as an equal key
      // already present.
      if (table.type == 1 || !(result == 0 || result == Integer.MAX_VALUE || result == Integer.MIN_VALUE)) {
        // With room left the key goes in here; otherwise the leaf is split, which changes the tree
        // above, so the insert restarts from the parent, or from this object when it became the
        // new root.
        if ( ( (DbfLinkedIndex) table).maxEntries > level) {
          insertEntry(offset, arrayStartKey[0], ptr);
          return true;
        }
        else {
          splitNode(offset);
          childnode = (parent == null ? this : (MdxNode) parent);
          return childnode.removeKey(arrayStartKey, ptr);
        }
      }
      else if (table.type == 2) {
        // type 2 skips a duplicate without error.
        return false;
      }
      else {
        throw SQLState.SQLException("Failed to insert a duplicate key of Record " + ptr, 143360);
      }
    }
    else {
      // In a branch, offset is the slot whose left child covers the key, or the trailing pointer
      // when the key sorts after every separator.
      i = BinaryUtil.readInt(nodeBytes, offset, blockSize);
      if (i > 0) {
        childnode = loadChild(this, i, offset);
        // A child counts as full when a leaf holds maxEntries keys or a branch holds maxEntries -
        // 1; if this node is also nearly full it is rebalanced first and the insert restarts from
        // above.
        if (childnode.level == ( (DbfLinkedIndex) table).maxEntries || childnode.nodeType == BRANCH_MARK && childnode.level == ( (DbfLinkedIndex) table).maxEntries - 1) {
          if (level >= ( (DbfLinkedIndex) table).maxEntries - 1) {
            rebalanceNode(offset);
            childnode = (parent == null ? this : (MdxNode) parent);
            return childnode.removeKey(arrayStartKey, ptr);
          }
        }
        return childnode.removeKey(arrayStartKey, ptr);
      }
    }
    // Reached only for a zero child pointer.
    return false;
  }

  /**
   * Inserts a key bytes and his left pointer at the specified offset of this node.
   * @param keyOffset int keyOffset,
   * @param aKeyBytes byte[] key bytes,
   * @param newKeyNode int pointer,
   */
  private void insertEntry(int keyOffset, byte[] aKeyBytes, int newKeyNode) throws SQLException {

    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;

    // Opens a one-slot gap at keyOffset by shifting later slots right, plus the trailing pointer
    // in a branch; no room check is made, so callers must keep level below maxEntries.
    if (nodeType == BRANCH_MARK) {
      BinaryUtil.moveBytes(nodeBytes, keyOffset, keyOffset + slotSize_, (level) * slotSize_ + blockSize - keyOffset);
    }
    else {
      BinaryUtil.moveBytes(nodeBytes, keyOffset, keyOffset + slotSize_, (level) * slotSize_ - keyOffset);
    }
    // The new pointer becomes the key's left pointer; in a branch the old pointer at keyOffset now
    // follows the new key.
    BinaryUtil.writeInt(newKeyNode, nodeBytes, keyOffset, blockSize);
    ByteUtil.writeKeyBytes(aKeyBytes, nodeBytes, keyOffset + blockSize, table.keyLength);
    level++;
    BinaryUtil.writeInt(level, keyBytes, 0, 4);

    keyDirty = true;
    nodeDirty = true;
    flushPending();

  }

  /**
   * Splits a full node into two nodes according to the specified key offset.
   * @param keyOffset int keyOffset,
   */
  private void splitNode(int keyOffset) throws SQLException {

    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;

    // Slot count kept by the first node: insert slot index plus one, except index 0 gives 1 and
    // indexes level - 1 and level are kept as is; level 10 with insert slot 4 gives 5 and 5.
    int keyNumber = keyOffset / slotSize_;
    if (keyNumber == 0) {
      keyNumber++;
    }
    else if (keyNumber == level) {
    }
    else if (keyNumber < level - 1) {
      keyNumber++;
    }

    int keyNumber1 = level - keyNumber;
    byte[] firstNodeBytes = new byte[nodeBytes.length];
    // The first half keeps the original page and the second half gets a new one; the old offset
    // leaves the cache because this object moves to node2.
    int node1 = offset;
    table.removeCachedOffset(offset);
    int node2 = table.allocatePage();

    // Adjust the first node
    ByteUtil.copyBytes(nodeBytes, 0, firstNodeBytes, 0, keyNumber * slotSize_);
    BinaryUtil.writeInt(keyNumber, keyBytes, 0, 4);
    // The first node is written from a fresh zero-filled body holding only its slots, and its
    // header still carries the old sibling page.
    table.getFile().writeNode(node1, keyBytes, firstNodeBytes);

    // Adjust the second node
    BinaryUtil.moveBytes(nodeBytes, keyNumber * slotSize_, 0, keyNumber1 * slotSize_);
    ByteUtil.clearBytes(nodeBytes, keyNumber1 * slotSize_, keyNumber * slotSize_);
    level = keyNumber1;
    BinaryUtil.writeInt(level, keyBytes, 0, 4);
    // The new page is pushed at the head of the table's page list.
    siblingPage = ( (DbfLinkedIndex) table).firstPage;
    BinaryUtil.writeInt(siblingPage, keyBytes, 4, 4);
    ( (DbfLinkedIndex) table).setFirstPage(node2 / blockSize2);

    // Without a parent, create a new root; otherwise insert the separator key into the parent.
    if (parent == null) {
      // For a root split, node2 is written first, then this object's buffers become the new root:
      // node1 pointer, the first node's last key as separator, and node2 as trailing pointer at
      // slot 1.
      table.getFile().writeNode(node2, keyBytes, nodeBytes);
      BinaryUtil.writeInt(node1 / blockSize2, nodeBytes, 0, blockSize);
      ByteUtil.copyBytes(firstNodeBytes, (keyNumber - 1) * slotSize_ + blockSize, nodeBytes, blockSize, table.keyLength);
      BinaryUtil.writeInt(node2 / blockSize2, nodeBytes, slotSize_, blockSize);
      ByteUtil.clearBytes(nodeBytes, slotSize_ + blockSize, (level - 2) * slotSize_ + table.keyLength);
      // The new root takes a freshly allocated page, which is also pushed on the page list and
      // written by the flush at the end.
      offset = table.allocatePage();
      ( (DbfLinkedIndex) table).setRootOffset(offset);
      level = 1;
      BinaryUtil.writeInt(level, keyBytes, 0, 4);
      siblingPage = ( (DbfLinkedIndex) table).firstPage;
      BinaryUtil.writeInt(siblingPage, keyBytes, 4, 4);
      ( (DbfLinkedIndex) table).setFirstPage(offset / blockSize2);
      nodeType = BRANCH_MARK;
    }
    else {
      // The separator is the first node's last key; the parent slot is redirected to node2, and
      // insertEntry places node1 with the separator in front of it, giving node1, separator,
      // node2.
      byte[] text = ByteUtil.sliceBytes(firstNodeBytes, (keyNumber - 1) * slotSize_ + blockSize, table.keyLength);
      int n = locateInParent();
      offset = node2;
      BinaryUtil.writeInt(offset / blockSize2, ( (MdxNode) parent).nodeBytes, n, blockSize);
      ( (MdxNode) parent).insertEntry(n, text, node1 / blockSize2);
      n += slotSize_;
    }
    // Flushing writes whatever node this object now stands for: the new root or the second half at
    // node2.
    keyDirty = true;
    nodeDirty = true;
    flushPending();
  }

  /**
   * Splits this branch node into two nodes around the specified key offset.
   * @param keyOffset int keyOffset,
   */
  private void rebalanceNode(int keyOffset) throws SQLException {

    int slotSize_ = ( (DbfLinkedIndex) table).slotSize;
    int maxEntry = ( (DbfLinkedIndex) table).maxEntries;

    // The first node's share depends on where the insert falls: for level 9 and insert slot 7, 7 >
    // 6 gives keyNumber1 6 and keyNumber2 3; a share of 1 becomes 2 so the first node keeps a key.
    int keyNumber = keyOffset / slotSize_, keyNumber1, keyNumber2;

    // locate the first node key number
    if (keyNumber > (level) * 2 / 3) {
      keyNumber1 = (level) * 2 / 3;
    }
    else if (keyNumber > (level) / 3) {
      keyNumber1 = (level) / 2;
    }
    else {
      keyNumber1 = (level) / 3;
    }
    if (keyNumber1 == 1) {
      keyNumber1 = 2;
    }

    // locate the second node key number
    keyNumber2 = level - keyNumber1;
    byte[] firstNodeBytes = new byte[nodeBytes.length];
    int node1 = offset;
    table.removeCachedOffset(offset);
    int node2 = table.allocatePage();

    // Adjust the first node
    ByteUtil.copyBytes(nodeBytes, 0, firstNodeBytes, 0, (keyNumber1 - 1) * slotSize_ + blockSize);
    BinaryUtil.writeInt(keyNumber1 - 1, keyBytes, 0, 4);
    table.getFile().writeNode(node1, keyBytes, firstNodeBytes);
    // Set after node1 was written, so node1 keeps the old link while this object, moving to node2,
    // takes the current list head.
    siblingPage = ( (DbfLinkedIndex) table).firstPage;
    BinaryUtil.writeInt(siblingPage, keyBytes, 4, 4);

    // Put node2 at the head of the page list.
    ( (DbfLinkedIndex) table).setFirstPage(node2 / blockSize2);
    // The root offset moves to node2 when table.pointerWidth equals this node's old offset.
    if (table.pointerWidth == offset) {
      ( (DbfLinkedIndex) table).setRootOffset(node2);
    }

    // Point the parent slot at the second node
    if (parent != null) {
      int n = locateInParent();
      offset = node2;
      BinaryUtil.writeInt(offset / blockSize2, ( (MdxNode) parent).nodeBytes, n, blockSize);
    }
    else {
      offset = node2;
    }

    // When the parent has room, node2 keeps keys keyNumber1 onward with the trailing pointer, and
    // the separator with node1 as left pointer goes into the parent before node2's slot, shifting
    // parentSlot one slot right.
    if (parent != null && parent.level < maxEntry - 1 && locateInParent() >= 0) {
      byte[] text = ByteUtil.sliceBytes(nodeBytes, (keyNumber1 - 1) * slotSize_ + blockSize, table.keyLength);
      BinaryUtil.moveBytes(nodeBytes, keyNumber1 * slotSize_, 0, keyNumber2 * slotSize_ + blockSize);
      ByteUtil.clearBytes(nodeBytes, keyNumber2 * slotSize_ + blockSize, keyNumber1 * slotSize_);
      ( (MdxNode) parent).insertEntry(locateInParent(), text, node1 / blockSize2);
      parentSlot += slotSize_;
      level = keyNumber2;
    }
    else {
      // Otherwise the separator stays as node2's first key with node1 as its left pointer, so
      // node2 holds keyNumber2 + 1 keys, keys 5 to 8 in the example, and node1 hangs below it.
      BinaryUtil.moveBytes(nodeBytes, (keyNumber1 - 1) * slotSize_, 0, (keyNumber2 + 1) * slotSize_ + blockSize);
      BinaryUtil.writeInt(node1 / blockSize2, nodeBytes, 0, blockSize);
      ByteUtil.clearBytes(nodeBytes, (keyNumber2 + 1) * slotSize_ + blockSize, (keyNumber1 - 1) * slotSize_);
      level = keyNumber2 + 1;
    }
    BinaryUtil.writeInt(level, keyBytes, 0, 4);

    keyDirty = true;
    nodeDirty = true;
    flushPending();
  }

}
