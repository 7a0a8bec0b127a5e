/*
 * Implements an on-disk B-tree index: each node reads one 1024-byte page into a 2-byte count
 * (prefix) and the remaining bytes (suffix). Inside the page, a slot offset table points at
 * fixed-size entries that hold a 4-byte child page, a record id and the key bytes. The read
 * methods walk the tree in key order: they descend into the child stored in each entry before
 * emitting that entry's record id or key, then into the child of the trailing slot. decodeBackward
 * inserts by descending to a leaf and splitting full pages upward; decodeForward deletes, then
 * merges an underfull node with a sibling or refills it through the parent. Children are loaded
 * through the owning index's block cache, and edits mark the buffers pending and call flushPending
 * to write the page back.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.KeyComparator;
import com.dorlafen.global.CircularLinkedList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueList;
import com.valsalia.sql.KeyLayout;
import com.valsalia.sql.IndexFilterNode;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.sql.ParamEncoder;

import java.sql.SQLException;

/**
 * A B-tree node backed by one index page.
 */
public class BTreeNode extends IndexFilterNode implements KeyComparator {
  static final int DEFAULT_NODE_FLAG = 0;
  /**
   * Size in bytes of every index page; child page positions must be non-zero multiples of it, as
   * the private constructor checks.
   */
  private static final int PAGE_SIZE = 1024;
  /**
   * Cached index of the parent slot whose child pointer is this page; findChildSlot verifies it
   * before use and rescans the parent when it is stale.
   */
  private int childIndex;

  // Writes the slot offset table of an empty page
  protected static final void writeOffsets(byte[] buffer, int len, int size) {
    for (int i = 0, off = 2 + (len * 2) + 2; i <= len * 2; i += 2, off += size) {
      ByteCodec.writeIntLE(off, buffer, 2 + i, 2);
    }
  }

  // Locates the slot of this node in its parent, refreshing the cached index
  private final int findChildSlot() throws SQLException {
    // A node without a parent has no slot to find, so this fails with a reindex message.
    if (parent == null) {
      throw SqlErrors.createSqlException("Please reindex index expression " + owner.getTableName()
                                         + ": Failed to find its parent node for a child index node at:"
                                         + position, 143360);
    }
    int slot = ((BTreeNode) parent).getSlot(childIndex);
    int pos = (int) position;
    // Fast path: the cached index is accepted only while it is within the parent's count (the
    // trailing slot included) and the child pointer stored there still equals this page's
    // position.
    if (childIndex <= ((IndexFilterNode) parent).position2
        && position == ByteCodec.readUnsignedLE(((IndexFilterNode) parent).suffix,
                                                slot - prefix.length, 4)) {
      return childIndex;
    }
    // Otherwise every parent slot, the trailing one included, is compared against this page's
    // position, and the match is cached for the next call.
    childIndex = 0;
    while (childIndex <= ((IndexFilterNode) parent).position2) {
      int s = ((BTreeNode) parent).getSlot(childIndex);
      if (ByteCodec.readUnsignedLE(((IndexFilterNode) parent).suffix, s - prefix.length, 4) == pos) {
        return childIndex;
      }
      childIndex++;
    }
    throw SqlErrors.createSqlException("Please reindex index expression " + owner.getTableName()
                                       + ": Failed to find a child node at:" + position
                                       + " in his parent node.", 143360);
  }

  /**
   * Reads the page as soon as the object exists, so the count and the buffers are valid before any
   * other call.
   */
  protected BTreeNode(NtxIndex owner) throws SQLException {
    super(owner);
    reset();
  }

  /**
   * Returns the node for page pos from the owner's block cache when it is there. Otherwise it
   * reads the page into a new node that records its slot index in the parent and registers it with
   * putBlock, so later visits reuse it. A cached node keeps its old childIndex, which
   * findChildSlot rechecks.
   */
  private static BTreeNode loadChild(BTreeNode parent, long pos, int childIndex) throws SQLException {
    IndexFilterNode child = (IndexFilterNode) parent.owner.findBlock(parent, pos);
    if (child == null) {
      parent.owner.putBlock(child = new BTreeNode(parent, pos, childIndex));
    }
    return (BTreeNode) child;
  }

  private BTreeNode(BTreeNode parent, long pos, int childIndex)
                         throws SQLException {
    super(parent, pos);
    // Page 0 is rejected, along with any position not on a 1024-byte boundary, so a bad child
    // pointer fails here instead of reading a misaligned page.
    if (pos % PAGE_SIZE != 0 || pos < PAGE_SIZE) {
      throw SqlErrors
          .createSqlException("Please reindex index expression " + owner.getTableName()
                              + ": Failed to find a child node at:" + pos
                              + " in his parent node.",
                              143360);
    }
    this.childIndex = childIndex;
    reset();
  }

  /**
   * Reads the 2-byte count into prefix and the other 1022 bytes into suffix, replacing any
   * unflushed edits. Suffix indexes are page offsets minus prefix.length, which is why every slot
   * access subtracts it.
   */
  protected void reset() throws SQLException {
    prefix = new byte[2];
    suffix = new byte[PAGE_SIZE - 2];
    ((IndexedCommand) owner).getCurrentIndex().readPairAt(position, prefix, suffix);
    position2 = readCount(prefix); // position2 is used as 'len'
  }

  /**
   * The count is an unsigned little-endian 16-bit value at page bytes 0-1.
   */
  private final static int readCount(byte[] buffer) {
    return ByteCodec.readUnsignedLE(buffer, 0, 2);
  }

  protected final static void writeCount(byte[] buffer, int count) {
    ByteCodec.writeIntLE(count, buffer, 0, 2);
  }

  /**
   * Keeps the in-memory count and the prefix bytes in step and marks prefix for the next
   * flushPending; callers do the flush.
   */
  private void setCount(int count) {
    position2 = count;
    writeCount(prefix, count);
    prefixPending = true;
  }

  /**
   * Scans the subtree in key order, passes each entry to evaluateSegment and adds the record ids
   * it accepts to sink. Result bit 4 skips the entry's child, bit 2 stops scanning this node and
   * bit 1 marks a match. Record ids of 0 or less are never added.
   */
  public void fetchRow(LongSink sink, byte[][] parameter, int paramMask, Object paramFilter,
                       int mask) throws SQLException {
    IndexedCommand cmd = (IndexedCommand) owner;

    if (isInternal()) { // Internal node
      int off = 0, len = position2;
      // With paramMask 1036, parameter[0] is a search key and the scan starts at the binary search
      // position instead of 0. A negative result is turned back into its insertion point, e.g. -4
      // becomes 3.
      if (paramMask == 1036) {
        off = cmd.flagArray[0] ? ArrayUtil.binarySearchBeforeDesc(suffix,
            8 - prefix.length, position2, this,
            parameter[0]) : ArrayUtil.binarySearchBefore(suffix,
            8 - prefix.length, position2, this,
            parameter[0]);
        if (off < 0) {
          off = -1 - off;
        }
        // On a unique index, when the search key is as long as cmd.position, the scan is limited
        // to that one entry and the child after it.
        if (cmd.isUnique() && off < position2
            && cmd.position == parameter[0].length) {
          len = off + 1; // Match
        }
      }
      int i;
      // An entry's child holds the keys ordered before it, so the child is visited before the
      // entry itself.
      for (i = off; i < len; i++) {
        int leaf = getSlot(i);
        if (leaf != 0) {
          int result = evaluateSegment(cmd, suffix, leaf - prefix.length + 8,
                                mask, parameter, paramMask, paramFilter, true);
          if ((result & 4) == 0) {
            int pos = getChildPage(leaf);
            if (pos != 0) {
              loadChild(this, pos, i).fetchRow(sink,
                                               parameter,
                                               paramMask,
                                               paramFilter,
                                               mask);
            }
          }
          // Bit 2 ends only this node's loop, after the entry's child has already been visited; a
          // parent's loop keeps running on its own.
          if ((result & 2) != 0) {
            return;
          } else if ((result & 1) != 0) {
            int ri = getRecordId(leaf);
            if (ri > 0) {
              sink.add(ri);
            }
          }

        }
      }
      // i now equals len, and that slot's child is the subtree after the last scanned entry (the
      // trailing child when the whole node was scanned).
      int leaf = getSlot(i);
      if (leaf != 0) {
        int pos = getChildPage(leaf);
        if (pos != 0) {
          loadChild(this, pos, i).fetchRow(sink,
                                           parameter,
                                           paramMask,
                                           paramFilter,
                                           mask);
        }
      }
    } else { // Leaf node
      // Same start and limit rules as the internal branch; leaf entries have no children, so only
      // record ids are checked.
      int off = 0, len = position2;
      if (paramMask == 1036) {
        off = cmd.flagArray[0] ? ArrayUtil.binarySearchBeforeDesc(suffix,
            8 - prefix.length, position2, this,
            parameter[0]) : ArrayUtil.binarySearchBefore(suffix,
            8 - prefix.length, position2, this,
            parameter[0]);
        if (off < 0) {
          off = -1 - off;
        }
        if (cmd.isUnique() && off < position2
            && cmd.position == parameter[0].length) {
          len = off + 1; // Match
        }
      }
      for (int i = off; i < len; i++) {
        int leaf = getSlot(i);
        if (leaf != 0) {
          int result = evaluateSegment(cmd, suffix, leaf - prefix.length + 8,
                                mask, parameter, paramMask, paramFilter, false);
          if ((result & 2) != 0) {
            return;
          } else if ((result & 1) != 0) {
            int ri = getRecordId(leaf);
            if (ri > 0) {
              sink.add(ri);
            }
          }

        }
      }
    }
  }

  /**
   * Like fetchRow, but it always scans every entry from slot 0, filters with evaluateRow against
   * the encoded parameters and the key layout, and reads the result bits the same way.
   */
  public void fetchRowWith(LongSink sink, ParamEncoder parameter,
                           KeyLayout metaData) throws SQLException {
    IndexedCommand cmd = (IndexedCommand) owner;

    if (isInternal()) { // Internal node
      int i = 0, len = position2;
      for (; i < len; i++) {
        int leaf = getSlot(i);
        if (leaf != 0) {
          int result = evaluateRow(cmd, suffix, leaf - prefix.length + 8,
                                   parameter, metaData, true);
          if ((result & 4) == 0) {
            int pos = getChildPage(leaf);
            if (pos != 0) {
              loadChild(this, pos, i).fetchRowWith(sink, parameter, metaData);
            }
          }
          if ((result & 2) != 0) {
            return;
          } else if ((result & 1) != 0) {
            int ri = getRecordId(leaf);
            if (ri > 0) {
              sink.add(ri);
            }
          }
        }
      }
      // Trailing slot: the subtree after the last entry.
      int leaf = getSlot(i);
      if (leaf != 0) {
        int pos = getChildPage(leaf);
        if (pos != 0) {
          loadChild(this, pos, i).fetchRowWith(sink, parameter, metaData);
        }
      }
    } else { // Leaf node
      int i = 0, len = position2;
      for (; i < len; i++) {
        int leaf = getSlot(i);
        if (leaf != 0) {
          int result = evaluateRow(cmd, suffix, leaf - prefix.length + 8,
                                   parameter, metaData, false);
          if ((result & 2) != 0) {
            return;
          } else if ((result & 1) != 0) {
            int ri = getRecordId(leaf);
            if (ri > 0) {
              sink.add(ri);
            }
          }
        }
      }
    }
  }

  /**
   * Appends the record id of every entry in the subtree to result in key order, with no filtering;
   * ids of 0 or less are skipped.
   */
  public final void encodeInto(LongList result) throws SQLException {

    if (isInternal()) { // Internal node
      int i = 0, len = position2;
      for (; i < len; i++) {
        int leaf = getSlot(i);
        if (leaf != 0) {
          int pos = getChildPage(leaf);
          if (pos != 0) {
            loadChild(this, pos, i).encodeInto(result);
          }
          int ri = getRecordId(leaf);
          if (ri > 0) {
            result.add((long) ri);
          }
        }
      }
      int leaf = getSlot(i);
      if (leaf != 0) {
        int pos = getChildPage(leaf);
        if (pos != 0) {
          loadChild(this, pos, i).encodeInto(result);
        }
      }
    } else { // Leaf node
      int i = 0, len = position2;
      for (; i < len; i++) {
        int leaf = getSlot(i);
        if (leaf != 0) {
          int ri = getRecordId(leaf);
          if (ri > 0) {
            result.add((long) ri);
          }
        }
      }
    }
  }

  /**
   * Returns copies of every key in the subtree, in key order, gathered in a CircularLinkedList.
   */
  protected ValueList collectEntries() throws SQLException {
    CircularLinkedList stack = new CircularLinkedList();
    collectInto(stack);
    return stack;
  }

  /**
   * Serves leaves and internal nodes alike, because leaf entries have a zero child pointer and so
   * never descend. Each copy takes owner.position bytes from entry offset 8.
   */
  private final void collectInto(ValueList result) throws SQLException {
    int i = 0, len = position2;
    for (; i < len; i++) {
      int leaf = getSlot(i);
      if (leaf != 0) {
        int pos = getChildPage(leaf);
        if (pos != 0) {
          loadChild(this, pos, i).collectInto(result);
        }
        result.add(ArrayUtil.copyRange(suffix, leaf - prefix.length + 8,
                              owner.position));
      }
    }
    int leaf = getSlot(i);
    if (leaf != 0) {
      int pos = getChildPage(leaf);
      if (pos != 0) {
        loadChild(this, pos, i).collectInto(result);
      }
    }
  }

  /**
   * Deletes the entry whose key equals key and whose record id equals ri, and returns true once it
   * is found. After the binary search, entries are compared one by one, because equal keys in a
   * non-unique index can spread across a node and its children. flagArray[0] set selects
   * descending order, which flips every comparison.
   */
  protected boolean decodeForward(byte[] key, long ri) throws SQLException {

    // bg is the full entry size: child pointer, record id and key.
    int bg = ((NtxIndex) owner).entryLength;
    if (isInternal()) { // Traverse to an internal node
      int off = 0, len;
      off = owner.flagArray[0] ? ArrayUtil.binarySearchBeforeDesc(suffix,
          8 - prefix.length, position2, this, key)
          : ArrayUtil.binarySearchBefore(suffix, 8
              - prefix.length, position2, this, key);
      len = position2;
      if (off < 0) {
        off = -1 - off;
      }
      // A unique index holds a key at most once, so only the entry at the search position is
      // examined.
      if (owner.isUnique() && off < position2) {
        len = off + 1; // Match
      }
      int i;
      for (i = off; i < len; i++) {
        int leaf = getSlot(i);
        if (leaf != 0) {
          int result = owner.compareFrom(suffix, leaf - prefix.length + 8, key);
          // Entries ordered before the key are skipped; the key can only be in this entry or below
          // it once this entry's key is not before it.
          if ((owner.flagArray[0] == false && result >= 0)
              || (owner.flagArray[0] && result <= 0)) {
            int pos = getChildPage(leaf);
            // The record id is compared over getState() bytes starting at entry offset 4.
            if (result == 0
                && ByteCodec.readUnsignedLE(suffix, leaf - prefix.length + 4,
                                      getState()) == ri) {
              if (pos == 0) { // Remove leaf
                removeEntry(i);
              } else { // Replace with the last key of the rightmost leaf below
                // Descends through trailing child pointers to the rightmost leaf under this
                // entry's child; its last entry is the closest key before this one.
                BTreeNode last = loadChild(this, pos, i);
                while (last.isInternal()) {
                  last = loadChild(last, last.getChildPage(last.getSlot(last.position2)),
                                   last.position2);
                }
                // Copies that entry's record id and key (bg - 4 bytes from offset 4) over this
                // entry, leaving this entry's child pointer in place, and flushes this page before
                // the leaf loses the copied entry.
                ArrayUtil.copy(last.suffix, last.getSlot(last.position2 - 1) - prefix.length + 4,
                               suffix, leaf - prefix.length + 4,
                               bg - 4);
                suffixPending = true;
                flushPending();
                last.removeEntry(last.position2 - 1);
              }
              return true;
            }
            // Not this entry: its child subtree is tried next, and if the key is not there and
            // this entry is already past the search key, nothing further on can match.
            if (pos != 0
                && loadChild(this, pos, i).decodeForward(key, ri)) {
              return true;
            } else if ((owner.flagArray[0] == false && result > 0)
                       || (owner.flagArray[0] && result < 0)) {
              break;
            }
          }
        }
      }
      // After the loop, the child in slot i is tried: the trailing child when every entry was
      // passed, otherwise the child of the entry where the scan stopped.
      int leaf = getSlot(i);
      if (leaf != 0) {
        int pos = getChildPage(leaf);
        if (pos != 0) {
          return loadChild(this, pos, i).decodeForward(key, ri);
        }
      }
      return false;
    } else { // Traverse to possible leaf node
      // A leaf scans from the search position and stops at the first key past the search key.
      int off = owner.flagArray[0] ? ArrayUtil.binarySearchBeforeDesc(suffix,
          8 - prefix.length, position2, this, key)
          : ArrayUtil.binarySearchBefore(suffix, 8
              - prefix.length, position2, this, key);
      int len = position2;
      if (off < 0) {
        off = -1 - off;
      }
      if (owner.isUnique() && off < position2) {
        len = off + 1; // Match
      }
      for (int i = off; i < len; i++) {
        int leaf = getSlot(i);
        if (leaf != 0) {
          int result = owner.compareFrom(suffix, leaf - prefix.length + 8, key);
          if ((owner.flagArray[0] == false && result > 0)
              || (owner.flagArray[0] && result < 0)) {
            break;
          } else {
            if (result == 0
                && ByteCodec.readUnsignedLE(suffix, leaf - prefix.length + 4,
                                            getState()) == ri) {
              removeEntry(i); // Remove leaf
              return true;
            }
          }
        }
      }
      return false;
    }
  }

  /**
   * Removes entry idx by moving every later entry down one slot; the trailing child pointer moves
   * with them. An underfull node is then merged with a sibling or refilled from one through the
   * parent. It runs on leaves and, from rebalanceWith, on internal nodes, so removals can spread
   * up the tree.
   */
  private void removeEntry(int idx) throws SQLException { // Remove leaf
    IndexedCommand cmd = (IndexedCommand) owner;
    int bg = ((NtxIndex) cmd).entryLength, bi2 = ((NtxIndex) cmd).keysPerPage;
    int slot1, slot2;
    slot2 = getSlot(idx);
    if (idx < position2) {
      // Entries are copied whole (bg bytes) between the fixed slot locations; after the loop slot2
      // is the location of slot position2 - 1.
      for (int i = idx + 1; i < position2; i++) {
        slot1 = slot2;
        slot2 = getSlot(i);
        ArrayUtil.copy(suffix, slot2 - prefix.length, suffix, slot1
                                                                 - prefix.length, bg);
      }
      // Moves the trailing child pointer down one slot, so it stays just after the last entry.
      ArrayUtil.copy(suffix, getSlot(position2) - prefix.length, suffix, slot2 - prefix.length,
                         4);
    } else {
      // idx equal to the count is the trailing slot itself, so only its child pointer is cleared;
      // once the count drops, the entry before it becomes the trailing slot.
      ArrayUtil.clear(suffix, slot2 - prefix.length, 4);
    }
    setCount(position2 - 1);
    suffixPending = true;
    flushPending();
    if (parent != null && ((IndexFilterNode) parent).position2 == 0) {
      // Move this node's content into the emptied parent and free this page
      cmd.setPosition((int) position);
      cmd.removeBlock(this);
      ((IndexFilterNode) parent).position2 = position2;
      ((IndexFilterNode) parent).prefix = prefix;
      ((IndexFilterNode) parent).suffix = suffix;
      ((IndexFilterNode) parent).suffixPending = true;
      ((IndexFilterNode) parent).flushPending();
    } else if (position2 < bi2 / 2 && parent != null
               && ((IndexFilterNode) parent).position2 > 0) { // In-tree nodes
      // Underfull means fewer than keysPerPage / 2 entries, e.g. under 5 when keysPerPage is 10.
      // The sibling is the left neighbour when this node is the parent's trailing child, otherwise
      // the right neighbour.
      int slotIndex = findChildSlot();
      BTreeNode left, right;
      if (slotIndex == ((IndexFilterNode) parent).position2) { // Reach the slot next to the last one
        left = loadChild((BTreeNode) parent, ((BTreeNode) parent)
                                           .getChildPage(((BTreeNode) parent).getSlot(slotIndex - 1)),
                                  slotIndex - 1);
        right = this;
      } else { // Reach the slot where the leaf is stored
        right = loadChild((BTreeNode) parent, ((BTreeNode) parent)
                                            .getChildPage(((BTreeNode) parent).getSlot(slotIndex + 1)),
                                   slotIndex + 1);
        left = this;
      }
      ((BTreeNode) parent).rebalanceWith(left, right);
    }
  }

  /**
   * Runs on the parent of two adjacent children. If their entries plus the separator fit in one
   * page, right is merged into left and the separator leaves this node. Otherwise entries move
   * across the separator until the counts are even, or right has one more. Example: keysPerPage
   * 10, left 4, right 6 gives total 11, over 10, so avrg becomes 6, off = 4 + 1 - 6 = -1, one
   * entry is pulled and both end with 5.
   */
  private void rebalanceWith(BTreeNode left, BTreeNode right)
                                         throws SQLException {
    int bg = ((NtxIndex) owner).entryLength, bi2 = ((NtxIndex) owner).keysPerPage;
    // The separator in this node counts as one entry, because merging or rotating moves it into a
    // child.
    int total = left.position2 + 1 + right.position2;
    if (total <= bi2) {
      // Merge left, parent's separator and right
      int leftSlot = left.findChildSlot();
      // The separator's record id and key go into left's trailing slot, whose child pointer
      // (left's last child) stays as that entry's child.
      ArrayUtil.copy(suffix, getSlot(leftSlot) - prefix.length + 4, left.suffix,
                     left.getSlot(left.position2) - prefix.length + 4,
                     bg - 4);
      // Right's entries follow the separator in left and keep their own child pointers.
      for (int i = 0; i < right.position2; i++) {
        ArrayUtil.copy(right.suffix, right.getSlot(i) - prefix.length,
                       left.suffix, left.getSlot(left.position2 + 1 + i) - prefix.length, bg);
      }
      // Last child pointer of right
      ArrayUtil.copy(right.suffix, right.getSlot(right.position2) - prefix.length,
                     left.suffix, left.getSlot(left.position2 + 1 + right.position2) - prefix.length,
                     4);

      left.setCount(left.position2 + 1 + right.position2);
      left.suffixPending = true;
      left.flushPending();

      // The entry at leftSlot still names left as its child, so it takes the key at rightSlot and
      // stays the separator after left. Removing rightSlot then drops the entry or trailing
      // pointer that named right, which can leave this node underfull and rebalance further up.
      int rightSlot = right.findChildSlot();
      if (rightSlot < position2) {
        ArrayUtil.copy(suffix, getSlot(rightSlot) - prefix.length + 4, suffix,
                       getSlot(leftSlot) - prefix.length + 4,
                       bg - 4);
      }
      removeEntry(rightSlot);

      ((IndexedCommand) owner).setPosition((int) right.position);
      owner.removeBlock(right);
    } else { // Redistribute
      // Left ends with avrg - 1 entries and right with total - avrg; off is how many entries cross
      // the separator, positive toward right.
      int avrg = total / 2;
      if (total % 2 != 0) {
        ++avrg; // Plus 1
      }
      int off = left.position2 + 1 - avrg;

      if (off == 0) {
        return; // No need to redistribute
      } else if (off > 0) { // Push keys to right
        // Example: keysPerPage 10, left 9, right 4 gives total 14, avrg 7 and off 3. Right's
        // trailing pointer and entries first move up 3 slots to make room.
        ArrayUtil.copy(right.suffix, right.getSlot(right.position2) - prefix.length,
                       right.suffix, right.getSlot(right.position2 + off) - prefix.length, 4);
        for (int i = right.position2 - 1; i >= 0; i--) { // Shift right's keys
          ArrayUtil.copy(right.suffix, right.getSlot(i) - prefix.length, right.suffix,
                         right.getSlot(i + off) - prefix.length, bg);
        }
        // The old separator becomes right's entry off - 1, and left's last off - 1 entries fill
        // the slots before it; left's trailing child pointer becomes the separator entry's child.
        ArrayUtil.copy(suffix, getSlot(left.findChildSlot()) - prefix.length + 4, right.suffix,
                       right.getSlot(off - 1) - prefix.length + 4,
                       bg - 4);
        for (int i = 0; i < off - 1; i++) {
          ArrayUtil.copy(left.suffix, left.getSlot(left.position2 + 1 - off + i) - prefix.length,
                         right.suffix, right.getSlot(i) - prefix.length, bg);
        }
        ArrayUtil.copy(left.suffix, left.getSlot(left.position2) - prefix.length,
                       right.suffix, right.getSlot(off - 1) - prefix.length,
                       4);
        // Left's entry at its new count becomes the separator; its child pointer stays behind as
        // left's new trailing pointer. In the example, left keeps 6 and right gets 7.
        ArrayUtil.copy(left.suffix, left.getSlot(left.position2 - off) - prefix.length + 4,
                       suffix, getSlot(left.findChildSlot()) - prefix.length + 4,
                       bg - 4);

      } else { // Pull keys from right
        off = -off; // Convert to positive
        // Pulling mirrors pushing: the separator moves into left's trailing slot and right's first
        // off - 1 entries follow it. Right's entry off - 1 then gives its child pointer to left's
        // new trailing slot and its key to the separator.
        ArrayUtil.copy(suffix, getSlot(left.findChildSlot()) - prefix.length + 4, left.suffix,
                       left.getSlot(left.position2) - prefix.length + 4,
                       bg - 4);

        for (int i = 0; i < off - 1; i++) {
          ArrayUtil.copy(right.suffix, right.getSlot(i) - prefix.length, left.suffix,
                         left.getSlot(left.position2 + 1 + i) - prefix.length,
                         bg);
        }
        ArrayUtil.copy(right.suffix, right.getSlot(off - 1) - prefix.length,
                       left.suffix, left.getSlot(left.position2 + off) - prefix.length,
                       4);
        ArrayUtil.copy(right.suffix, right.getSlot(off - 1) - prefix.length + 4,
                       suffix, getSlot(left.findChildSlot()) - prefix.length + 4,
                       bg - 4);

        // Right's remaining entries and its trailing pointer shift down off slots.
        for (int i = 0; i < right.position2 - off; i++) { // Shift right to left
          ArrayUtil.copy(right.suffix, right.getSlot(i + off) - prefix.length, right.suffix,
                         right.getSlot(i) - prefix.length, bg);
        }

        ArrayUtil.copy(right.suffix, right.getSlot(right.position2) - prefix.length,
                       right.suffix, right.getSlot(right.position2 - off) - prefix.length,
                       4);
        off = -off; // Convert back to negative
      }

      // off is negative after a pull, so the same arithmetic serves both directions: left loses
      // off entries and right gains them.
      left.setCount(left.position2 - off);
      left.suffixPending = true;
      left.flushPending();

      right.setCount(right.position2 + off);
      right.suffixPending = true;
      right.flushPending();

      // This node's separator changed, so it is written too.
      suffixPending = true;
      flushPending();
    }
  }

  /**
   * Reads the offset of the given slot from a whole page buffer, which still has the 2-byte count
   * in front, unlike suffix.
   */
  private final static int slotOffset(byte[] buffer, int slot) {
    return ByteCodec.readUnsignedLE(buffer, 2 + (slot << 1), 2);
  }

  /**
   * Returns the page offset of entry idx; subtract prefix.length to index suffix. Index position2
   * is the trailing slot.
   */
  public int getSlot(int idx) {
    return ByteCodec.readUnsignedLE(suffix, idx << 1, 2);
  }

  /**
   * The ArrayUtil binary searches take this node as their comparator and call this.
   */
  public int compareKey(byte[] b1, int off, byte[] b2) {
    return owner.compareFrom(b1, off, b2);
  }

  /**
   * slot is a page offset as returned by getSlot.
   */
  private int getChildPage(int slot) {
    return ByteCodec.readUnsignedLE(suffix, slot - prefix.length, 4);
  }

  private int getRecordId(int slot) {
    return ByteCodec.readUnsignedLE(suffix, slot - prefix.length + 4, 4);
  }

  /**
   * A node is internal when its first entry has a child; new leaf entries are written with child
   * pointer 0.
   */
  private boolean isInternal() {
    return getChildPage(getSlot(0)) != 0;
  }

  /**
   * Inserts key with record id ri by descending to a leaf and inserting there; insertAt and
   * insertChildPointer pass splits upward. Unique indexes use exact searches and reject a key that
   * is already present, while other indexes use the binarySearchAfter variants.
   */
  protected boolean decodeBackward(byte[] key, long ri) throws SQLException {
    if (isInternal()) { // Internal node
      int i = owner.isUnique() ? (owner.flagArray[0] == false ? ArrayUtil
          .binarySearch(suffix, 8 - prefix.length,
              position2, this, key)
          : ArrayUtil.binarySearchDesc(suffix, 8
              - prefix.length, position2, this, key))
          : (owner.flagArray[0] == false ? ArrayUtil.binarySearchAfter(
              suffix, 8 - prefix.length,
              position2, this, key) : ArrayUtil.binarySearchAfterDesc(
              suffix, 8 - prefix.length,
              position2, this, key));
      // For a unique index only a negative result is accepted, since a non-negative one is an
      // existing equal key. A negative result encodes the insertion point: -3 means slot 2.
      boolean success = !owner.isUnique();
      if (i < 0) {
        i = -1 - i;
        success = true;
      }
      if (success == false && owner.isUnique()) {
        throw SqlErrors.createSqlException("Failed to insert a duplicate key of Record "
                                           + ri, 143360);
      }
      // In an internal node the key goes down into the child of slot i.
      long pos = getChildPage(getSlot(i));
      if (pos == 0L) { // Attach a fresh child page
        // The fresh page has its offset table laid out and a count of zero, and it is written
        // before this entry points at it.
        byte[] buffer = new byte[PAGE_SIZE];
        writeOffsets(buffer, ((NtxIndex) owner).keysPerPage,
                          ((NtxIndex) owner).entryLength);
        long nri = ((IndexedCommand) owner).nextKey();
        ((IndexedCommand) owner).getCurrentIndex().writeFully(nri, buffer);
        ByteCodec.writeLongLE(nri, suffix, getSlot(i) - prefix.length, 4);
        suffixPending = true;
        flushPending();
        pos = nri;
      }
      return loadChild(this, pos, i).decodeBackward(key, ri);
    } else { // Leaf node
      int i = owner.isUnique() ? (owner.flagArray[0] == false ? ArrayUtil
          .binarySearch(suffix, 8 - prefix.length,
              position2, this, key)
          : ArrayUtil.binarySearchDesc(suffix, 8
              - prefix.length, position2, this, key))
          : (owner.flagArray[0] == false ? ArrayUtil.binarySearchAfter(
              suffix, 8 - prefix.length,
              position2, this, key) : ArrayUtil.binarySearchAfterDesc(
              suffix, 8 - prefix.length,
              position2, this, key));
      boolean success = !owner.isUnique();
      if (i < 0) {
        i = -1 - i;
        success = true;
      }
      if (success == false && owner.isUnique()) {
        throw SqlErrors.createSqlException("Failed to insert a duplicate key of Record "
                                           + ri, 143360);
      }
      insertAt(i, key, ri);
      return true;
    }
  }

  /**
   * Inserts a leaf entry at slot idx when the page has room, otherwise splits. The trailing child
   * pointer moves up first so the shift cannot overwrite it, and entries from the highest down to
   * idx then move up one slot, so none is overwritten before it is moved.
   */
  private void insertAt(int idx, byte[] key, long ri)
                                        throws SQLException {
    int bg = ((NtxIndex) owner).entryLength;
    if (((NtxIndex) owner).keysPerPage > position2) { // Still has room
      ArrayUtil.copy(suffix, getSlot(position2) - prefix.length, suffix,
                     getSlot(position2 + 1) - prefix.length, 4);
      for (int i = position2 - 1; i >= idx; i--) { // Shift right keys
        ArrayUtil.copy(suffix, getSlot(i) - prefix.length, suffix,
                       getSlot(i + 1) - prefix.length, bg);
      }
      int s = getSlot(idx);
      // A zero child pointer marks a leaf entry, which isInternal relies on.
      ByteCodec.writeIntLE(0, suffix, s - prefix.length, 4);
      ByteCodec.writeLongLE(ri, suffix, s - prefix.length + 4, 4);
      ArrayUtil.copy(key, suffix, s - prefix.length + 8);
      setCount(position2 + 1);
      suffixPending = true;
      flushPending();
    } else {
      splitLeaf(idx, key, ri);
    }
  }

  /**
   * Splits a full leaf around half = keysPerPage / 2: this page keeps the lower half, a new page
   * takes the upper half and one entry (middle) is promoted into the parent with this page as its
   * child. With keysPerPage 10 and idx 8, old entry 5 is promoted, old 0..4 stay here and the new
   * page gets old 6, 7, the new key, old 8, 9.
   */
  private void splitLeaf(int idx, byte[] key, long ri)
                                          throws SQLException {
    IndexedCommand cmd = (IndexedCommand) owner;
    int s, so, bg = ((NtxIndex) cmd).entryLength, bi2 = ((NtxIndex) cmd).keysPerPage;
    byte[] middle, buffer = new byte[PAGE_SIZE];
    writeOffsets(buffer, bi2, bg);
    if (idx <= bi2 / 2) { // Fill in new page (only old keys)
      // Old entries half through 2 * half - 1 go to the new page, because the new key belongs in
      // the lower half.
      for (int i = 0; i < bi2 / 2; i++) {
        ArrayUtil.copy(suffix, getSlot(bi2 / 2 + i)
                                          - prefix.length, buffer,
                       slotOffset(buffer, i), bg);
      }

      // When idx equals half, the new key sits between the two halves, so it is promoted directly
      // and this page just drops to half entries; its child pointer is set before it reaches the
      // parent.
      if (idx == bi2 / 2) {
        // New key is promoted to the parent
        middle = new byte[bg];
        ByteCodec.writeLongLE(ri, middle, 4, 4);
        ArrayUtil.copy(key, middle, 8, key.length);
        setCount(bi2 / 2);
        suffixPending = true;
        flushPending();
      } else {
        // Last old key is promoted to the parent
        s = getSlot(bi2 / 2 - 1);
        // Entry half - 1 is promoted, and the count is set to half - 1 without a flush, so
        // insertAt finds room and writes the count back as half. With keysPerPage 10 and idx 3,
        // old 4 is promoted and this page ends with old 0..3 plus the new key.
        middle = ArrayUtil.copyRange(suffix, s - prefix.length, bg);
        position2 = bi2 / 2 - 1;
        insertAt(idx, key, ri);
      }
    } else {
      // First old key is promoted to the parent
      middle = ArrayUtil.copyRange(suffix, getSlot(bi2 / 2)
                                                         - prefix.length, bg);

      // Fill in new page (old keys and the new key)
      int shift = idx - (bi2 / 2 + 1);
      // shift counts the old upper entries that sort before the new key; with half 5, idx 6 gives
      // shift 0, so the new key comes first in the new page.
      if (shift > 0) {
        for (int j = 0; j < shift; j++) {
          ArrayUtil.copy(suffix, getSlot(bi2 / 2 + 1 + j)
                                            - prefix.length, buffer, slotOffset(buffer, j),
                         bg);
        }

      }
      so = slotOffset(buffer, shift);
      ByteCodec.writeIntLE(0, buffer, so, 4);
      ByteCodec.writeLongLE(ri, buffer, so + 4, 4);
      ArrayUtil.copy(key, buffer, so + 8);
      // The remaining old entries fill the new page up to half entries in total.
      for (int j = 0; j < bi2 / 2 - 1 - shift; j++) {
        ArrayUtil.copy(suffix, getSlot(bi2 / 2 + 1 + shift + j)
                                          - prefix.length, buffer,
                       slotOffset(buffer, shift + 1 + j), bg);
      }
      setCount(bi2 / 2);
      suffixPending = true;
      flushPending();
    }
    writeCount(buffer, bi2 / 2); // len()
    long nri = cmd.nextKey(); // Page for the new node
    cmd.getCurrentIndex().writeFully(nri, buffer);
    // On a root split the root keeps its page position.
    if (parent == null) {
      // Tree grows: this node becomes the new root
      long rootChild = cmd.nextKey();
      // The lower half is copied out to a fresh page, and this page is rewritten as a one-key
      // root: its only entry is middle, pointing at that copy, and its trailing slot points at the
      // new upper page.
      cmd.getCurrentIndex().writePairAt(rootChild, prefix, suffix);
      ByteCodec.writeLongLE(rootChild, middle, 0, 4);
      s = getSlot(0);
      ArrayUtil.copy(middle, suffix, s - prefix.length, bg);
      setCount(1);
      s = getSlot(position2);
      ByteCodec.writeLongLE(nri, suffix, s - prefix.length, 4);
      suffixPending = true;
      flushPending();
    } else {
      // Point the parent slot at the new node
      int slotIndex = findChildSlot();
      // The parent slot that pointed at this page now points at the new upper page, and middle is
      // inserted before it with this page as its child, so the lower keys stay to its left.
      ByteCodec.writeLongLE(nri, ((IndexFilterNode) parent).suffix,
                            ((BTreeNode) parent).getSlot(slotIndex) - prefix.length, 4);
      // Insert the promoted key into the parent
      ByteCodec.writeLongLE(position, middle, 0, 4);
      ((BTreeNode) parent).insertChildPointer(slotIndex, middle);
    }
  }

  /**
   * Inserts a whole internal entry (child pointer, record id, key) at slot idx, moving the
   * trailing pointer and the later entries up one slot as insertAt does; a full node is split with
   * splitInternal instead.
   */
  private void insertChildPointer(int idx, byte[] key)
                                                throws SQLException {
    int bg = ((NtxIndex) owner).entryLength;
    if (((NtxIndex) owner).keysPerPage > position2) { // Still room
      ArrayUtil.copy(suffix, getSlot(position2) - prefix.length, suffix,
                     getSlot(position2 + 1) - prefix.length, 4);
      for (int i = position2 - 1; i >= idx; i--) { // Shift right keys
        ArrayUtil.copy(suffix, getSlot(i) - prefix.length, suffix, getSlot(i + 1)
                                                                        - prefix.length, bg);
      }

      ArrayUtil.copy(key, suffix, getSlot(idx) - prefix.length);
      setCount(position2 + 1);
      suffixPending = true;
      flushPending();
    } else {
      splitInternal(idx, key);
    }
  }

  /**
   * Splits a full internal node like splitLeaf, except that entries carry child pointers. The new
   * page also receives the old trailing pointer, and the promoted entry's child pointer stays here
   * as this page's new trailing pointer before the promoted entry is pointed at this page.
   */
  private void splitInternal(int idx, byte[] key)
                                          throws SQLException {
    IndexedCommand cmd = (IndexedCommand) owner;
    int s, bg = ((NtxIndex) cmd).entryLength, bi2 = ((NtxIndex) cmd).keysPerPage;
    byte[] middle, buffer = new byte[PAGE_SIZE];
    writeOffsets(buffer, bi2, bg);
    if (idx <= bi2 / 2) { // Fill in new page (only old keys)
      for (int i = 0; i < bi2 / 2; i++) {
        ArrayUtil.copy(suffix, getSlot(bi2 / 2 + i)
                                          - prefix.length, buffer,
                       slotOffset(buffer, i), bg);
      }
      // Last child pointer of the new page
      ArrayUtil.copy(suffix, getSlot(bi2) - prefix.length, buffer,
                     slotOffset(buffer, bi2 / 2), 4);

      if (idx == bi2 / 2) {
        // New key is promoted to the parent
        ArrayUtil.copy(key, 0, suffix, getSlot(bi2 / 2) - prefix.length, 4);
        // The promoted key's own child pointer was copied into slot half just above, so it becomes
        // this page's trailing pointer.
        middle = key;
        setCount(bi2 / 2);
        suffixPending = true;
        flushPending();
      } else {
        // Last old key is promoted to the parent
        s = getSlot(bi2 / 2 - 1);
        middle = ArrayUtil.copyRange(suffix, s - prefix.length, bg);
        // insertChildPointer moves entry half - 1's child pointer into slot half as the trailing
        // pointer, then inserts key with room to spare.
        position2 = bi2 / 2 - 1;
        insertChildPointer(idx, key);
      }
    } else {
      // First old key is promoted to the parent
      s = getSlot(bi2 / 2);
      // Slot half keeps entry half's child pointer, which becomes the trailing pointer once the
      // count is half.
      middle = ArrayUtil.copyRange(suffix, s - prefix.length, bg);
      // Fill in new page (old keys and the new key)
      int shift = idx - (bi2 / 2 + 1);
      if (shift > 0) {
        for (int j = 0; j < shift; j++) {
          ArrayUtil.copy(suffix, getSlot(bi2 / 2 + 1 + j)
                                            - prefix.length, buffer,
                         slotOffset(buffer, j), bg);
        }
      }

      // The new entry is copied whole, its child pointer included.
      ArrayUtil.copy(key, buffer, slotOffset(buffer, shift), bg);
      for (int j = 0; j < bi2 / 2 - 1 - shift; j++) {
        ArrayUtil.copy(suffix, getSlot(bi2 / 2 + 1 + shift + j)
                                            - prefix.length, buffer,
                       slotOffset(buffer, shift + 1 + j), bg);
      }
      // Last child pointer of the new page
      ArrayUtil.copy(suffix, getSlot(bi2) - prefix.length, buffer,
                     slotOffset(buffer, bi2 / 2), 4);
      setCount(bi2 / 2);
      suffixPending = true;
      flushPending();
    }
    writeCount(buffer, bi2 / 2); // len()
    long nri = cmd.nextKey(); // Page for the new node
    cmd.getCurrentIndex().writeFully(nri, buffer);

    // Root growth and the parent update follow the same steps as in splitLeaf.
    if (parent == null) {
      // Tree grows: this node becomes the new root
      long rootChild = cmd.nextKey();
      cmd.getCurrentIndex().writePairAt(rootChild, prefix, suffix);
      ByteCodec.writeLongLE(rootChild, middle, 0, 4);
      s = getSlot(0);
      ArrayUtil.copy(middle, suffix, s - prefix.length, bg);
      setCount(1);
      s = getSlot(position2);
      ByteCodec.writeLongLE(nri, suffix, s - prefix.length, 4);
      suffixPending = true;
      flushPending();
    } else {
      // Point the parent slot at the new node
      int slotIndex = findChildSlot();
      ByteCodec.writeLongLE(nri, ((IndexFilterNode) parent).suffix,
                            ((BTreeNode) parent).getSlot(slotIndex) - prefix.length, 4);
      // Insert the promoted key into the parent
      ByteCodec.writeLongLE(position, middle, 0, 4);
      ((BTreeNode) parent).insertChildPointer(slotIndex, middle);
    }
  }
}
