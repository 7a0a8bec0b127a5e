/*
 * Reads and changes the B-tree pages of an NTX index file. A page is a 2-byte entry count, then
 * mode+1 two-byte slots holding page-relative entry offsets, then entries of state bytes. Each
 * entry holds a little-endian child page offset, a record number and the key, while the slot at
 * index count carries only the rightmost child pointer. One node object is loaded per page as
 * traversal descends, keeping its parent and its entry position there so a delete can rewrite the
 * parent. Search, in-order scans, insert with splitting, delete and bottom-up bulk load all walk
 * these slots, write pages through flush, and take or return blocks through the NtxIndexFile free
 * list.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.PageBuffer;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.SortBuffer;
import com.valsalia.global.SQLState;
import com.valsalia.sql.Money;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.CharArrays;
import com.valsalia.util.DateConverter;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectList;
import com.valsalia.util.ValueConverter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * NTX index node.
 */
class NtxIndexNode extends IndexNodeBase {
  private NtxIndexNode parent2 = null;
  static final int NODE_LEAF = 0;
private static final int PAGE_SIZE = 1024; // page block size
  private int nodeOffset; // offset of this node's entry in its parent node

  /**
   * Lays out mode+1 slot offsets from byte 2, with the first entry just after the slots; e.g. mode
   * 3 and state 18 give slots 10, 28, 46 and 64.
   */
  protected static final void writeSlots(byte[] buffer, int mode, int state) { // Page block format
    int entryOffset = 2;
    int slotPos = 2;
    entryOffset += 2 + (mode << 1);
    for (int i = 0; i <= (mode << 1); i += 2, entryOffset += state) {
      ByteCodec.writeIntLE(entryOffset, buffer, slotPos + i, 2);
    }
  }

  /**
   * Finds the position in parent.entries of the entry whose child pointer is this page. It tries
   * the cached nodeOffset before scanning the parent's first count slots, and throws asking for a
   * reindex when nothing matches.
   */
  private final synchronized int findChildIndex() throws SQLException {
    if (parent == null) {
      throw SQLState.SQLException(
        "Please reindex index expression " + table.sqlText +
        ": Failed to find his parent node for a child index node at:" +
        pageOffset, 143360);
    }
    byte[] key = ByteCodec.intToBytesBE(pageOffset);
    if (ArrayUtil.compareRange(parent.entries, nodeOffset, 4, key) == 0) {
      return nodeOffset;
    }
    nodeOffset = 0;
    for (int i = 0; i < (parent.count << 1); i += 2) {
      nodeOffset = ByteCodec.readIntLE(parent.entries, i, 2);
      if (ArrayUtil.compareRange(parent.entries, nodeOffset, 4, key) == 0) {
        return nodeOffset;
      }
    }
    throw SQLState.SQLException(
      "Please reindex index expression " + table.sqlText +
      ": Failed to find a child node at:" + pageOffset +
      " in his parent node.", 143360);
  }

  /**
   * Used by NtxIndexFile.openIndexes to load the root page.
   */
  protected NtxIndexNode(NtxIndexFile db) throws SQLException {
    super(db);
    loadNode();
  }

  /**
   * Load an NTX index node.
   *
   * @param parent2 NtxIndexNode the parent node.
   * @param header int the queried page offset.
   * @param payload int the offset of this node's entry in its parent node.
   * @throws SQLException
   */
  private NtxIndexNode(NtxIndexNode parent2, int header, int payload) throws
      SQLException {
    super(parent2, header);
    nodeOffset = payload;
    loadNode();
  }

  private synchronized void loadNode() throws SQLException {
    this.header = new byte[2];
    entries = new byte[PAGE_SIZE-2];
    // header receives the page's first two bytes and entries the other 1022, so every slot value
    // minus header.length indexes into entries.
    table.getFile().readEntry(pageOffset, header, entries);
    count = readNodeCount(header);
    checkNodeLayout();
  }

  private void checkNodeLayout() throws SQLException {
    // Rejects a page whose count exceeds mode or whose nonzero slot would put an entry past
    // entries; e.g. with state 18 any slot above 1006 fails, since 1007 - 2 + 18 > 1022.
    boolean valid = count >= 0 && count <= table.mode;
    for (int i = 0; valid && i <= table.mode; i++) {
      int slot = ByteCodec.readIntLE(entries, i << 1, 2);
      if (slot != 0 && (slot < header.length ||
                        slot - header.length + table.state > entries.length)) {
        valid = false;
      }
    }
    if (!valid) {
      throw SQLState.SQLException(
        "Please reindex index expression " + table.sqlText +
        ": Invalid index node at:" + pageOffset, 143360);
    }
  }

  private static final int readNodeCount(byte[] header){
    return ByteCodec.readIntLE(header, 0, 2);
  }

  private static final void writeNodeCount(byte[] header, int count) {
    ByteCodec.writeIntLE(count, header, 0, 2);
  }

  /**
   * 将满足条件的记录号收集到记录号列表中。
   *
   * @param rows IntList the record number collection result.
   * @param predicate Predicate The select condition.
   * @param keys byte[][] The search key.
   * @throws SQLException
   */
  protected synchronized void collectRows(IntList rows, Predicate predicate, byte[][] keys) throws
      SQLException {
    NtxIndexNode anchor;
    int offset, child, i;
    // For each entry, searchPosition returns flags. With value 4 clear, the left child is searched
    // first; value 2 ends the scan here, skipping the rightmost child too; value 1 hands the
    // entry's record number to rows, so matches arrive in key order.
    for (i = 0; i < count; i++) {
      offset = ByteCodec.readIntLE(entries, i << 1, 2);
      if (offset == 0) {
        continue;
      }
      // Slot values count from the page start, so the 2-byte header is subtracted to index
      // entries.
      offset -= header.length;
      int result = searchPosition(entries, offset + 8, table.length, keys,
                                  0, predicate);
      if ( (result & 4) == 0) {
        child = ByteCodec.readIntLE(entries, offset, 4);
        if (child != 0) {
          anchor = new NtxIndexNode(this, child, offset);
          anchor.collectRows(rows, predicate, keys);
        }
      }
      if ( (result & 2) != 0) {
        return;
      }
      if ( (result & 1) != 0) {
        rows.setCount(ByteCodec.readIntLE(entries, offset + 4, 4));
      }
    }
    // Slot count holds only the rightmost child pointer, which is visited last.
    offset = i << 1;
    offset = ByteCodec.readIntLE(entries, offset, 2);
    if (offset == 0) {
      return;
    }
    offset -= header.length;
    child = ByteCodec.readIntLE(entries, offset, 4);
    if (child == 0) {
      return;
    }
    anchor = new NtxIndexNode(this, child, offset);
    anchor.collectRows(rows, predicate, keys);
  }

  /**
   * Collect sorted record numbers in key order
   * by depth-first traversal of the sorted node tree.
   *
   * @param buffer IntList The record number collection result.
   * @throws SQLException
   */
  protected final synchronized void writeRows(IntList buffer) throws
      SQLException {
    int i, n, headerOffset;
    NtxIndexNode node;
    // Each entry's left child is visited before its own record number goes to buffer.setCount,
    // then the rightmost child, giving an in-order walk; zero slots are skipped.
    for (i = 0; i < count; i++) {
      n = i << 1;
      n = ByteCodec.readIntLE(entries, n, 2);
      if (n == 0) {
        continue;
      }
      n -= header.length;
      headerOffset = ByteCodec.readIntLE(entries, n, 4);
      if (headerOffset != 0) {
        node = new NtxIndexNode(this, headerOffset, n);
        node.writeRows(buffer);
      }
      buffer.setCount(ByteCodec.readIntLE(entries, n + 4, 4));
    }
    n = i << 1;
    n = ByteCodec.readIntLE(entries, n, 2);
    if (n == 0) {
      return;
    }
    n -= header.length;
    headerOffset = ByteCodec.readIntLE(entries, n, 4);
    if (headerOffset == 0) {
      return;
    }
    node = new NtxIndexNode(this, headerOffset, n);
    node.writeRows(buffer);
  }

  /**
   * Collect the keys in key order by depth-first traversal of the sorted node tree.
   *
   * @return ObjectList The collected keys.
   * @throws SQLException
   */
  protected ObjectList collectKeys() throws SQLException {
    ObjectList keys = ObjectList.newLinkedList();
    collectKeyStrings(keys);
    return keys;
  }

  private final synchronized void collectKeyStrings(ObjectList keys) throws SQLException {
    int i, n, pageOffset;
    NtxIndexNode node;
    for (i = 0; i < count; i++) {
      n = i << 1;
      n = ByteCodec.readIntLE(entries, n, 2);
      if (n == 0) {
        continue;
      }
      n -= header.length;
      pageOffset = ByteCodec.readIntLE(entries, n, 4);
      if (pageOffset != 0) {
        node = new NtxIndexNode(this, pageOffset, n);
        node.collectKeyStrings(keys);
      }
      // new String without a charset decodes the key with the platform default charset, not the
      // index encoding.
      keys.add(new String(entries, n + 8, table.length));
    }
    n = i << 1;
    n = ByteCodec.readIntLE(entries, n, 2);
    if (n == 0) {
      return;
    }
    n -= header.length;
    pageOffset = ByteCodec.readIntLE(entries, n, 4);
    if (pageOffset == 0) {
      return;
    }
    node = new NtxIndexNode(this, pageOffset, n);
    node.collectKeyStrings(keys);
  }

  // -------------------------------delete-------------------------------
  /**
   * 删除记录号对应的关键值
   *
   * @param keys byte[][] The key to be deleted.
   * @param recordNumber int The record number to be deleted.
   * @throws SQLException
   * @return boolean If successfully delete the key.
   */
  protected boolean deleteKey(byte[][] keys, int recordNumber) throws
      SQLException {
    // The record number is matched against the four little-endian bytes stored after each entry's
    // child pointer.
    return searchNode(keys, ByteCodec.intToBytesLE(recordNumber), recordNumber);
  }

  private synchronized boolean searchNode(byte[][] keys, byte[] rowId,
                                          int recordNumber) throws SQLException {
    int child = 0, ptr, i = 0, result;
    NtxIndexNode node;
    for (; i < count; i++) {
      ptr = i << 1;
      ptr = ByteCodec.readIntLE(entries, ptr, 2);
      if (ptr == 0) {
        continue;
      }
      ptr -= header.length;
      result = ArrayUtil.compareRange(entries, ptr + 8, keys[0]);
      // Keys in a page are in order, so a non-negative comparison means the left child may hold
      // the key and is searched first, while a positive one ends the scan.
      if (result >= 0) {
        child = ByteCodec.readIntLE(entries, ptr, 4);
        if (child != 0) {
          node = new NtxIndexNode(this, child, ptr);
          if (node.searchNode(keys, rowId, recordNumber)) {
            return true;
          }
        }
      }
      if (result > 0) {
        break;
      }
      // On equal key and record number, an entry without a child is removed here, and one with a
      // child is looked for again in that child.
      if (result == 0 && ArrayUtil.compareRange(entries, ptr + 4, rowId) == 0) {
        if (child == 0) {
          removeEntry(i);
          return true;
        }
        node = new NtxIndexNode(this, child, ptr);
        if (node.searchNode(keys, rowId, recordNumber)) {
          return true;
        }
      }
    }
    // Reached after the loop ends or breaks; the child pointer in slot i is the last place
    // searched.
    ptr = i << 1;
    ptr = ByteCodec.readIntLE(entries, ptr, 2);
    if (ptr == 0) {
      return false;
    }
    ptr -= header.length;
    child = ByteCodec.readIntLE(entries, ptr, 4);
    if (child == 0) {
      return false;
    }
    node = new NtxIndexNode(this, child, ptr);
    return node.searchNode(keys, rowId, recordNumber);
  }

  private synchronized void removeEntry(int index) throws SQLException {
    NtxIndexNode node;
    int nodeOffset;
    // Later entries plus the 4-byte trailing child pointer shift down by one entry; e.g. count 3,
    // index 0, state 18 moves 2*18+4 = 40 bytes.
    if (count > 1) {
      nodeOffset = index << 1;
      nodeOffset = ByteCodec.readIntLE(entries, nodeOffset, 2);
      // Move the data blocks after the successfully deleted data block to the front
      ByteCodec.moveBytes(entries, nodeOffset - header.length + table.state,
                          nodeOffset - header.length,
                          ( (count - 1 - index) * table.state) + 4);
      // The old last position now starts with the moved trailing pointer, so clearing state bytes
      // from its byte 4 wipes its record, its key and the old trailing pointer.
      nodeOffset = (count - 1) << 1;
      nodeOffset = ByteCodec.readIntLE(entries, nodeOffset, 2);
      ByteCodec.clearRange(entries, nodeOffset - header.length + 4,
                 table.state);
      count--;
      writeNodeCount(header, count);
    }
    else {
      // Only one entry remains, and slot 1 gives the rightmost child pointer that must outlive it.
      nodeOffset = ByteCodec.readIntLE(entries, 2, 2);
      if (nodeOffset != 0) {
        int child = ByteCodec.readIntLE(entries, nodeOffset - header.length, 4);
        // The root keeps its page: the child's page goes to the free list, and the root adopts the
        // child's count and buffers, which flush then writes at the root's own pageOffset.
        if (parent == null) {
          node = new NtxIndexNode(this, child, nodeOffset - header.length);
          table.seek(child);
          count = node.count;
          header = node.header;
          entries = node.entries;
        }
        else {
          // A non-root page goes to the free list, and the parent's entry that pointed here is
          // repointed to the child, bypassing this page.
          table.seek(pageOffset);
          ByteCodec.writeIntLE(child,
                      parent.entries,
                      ( (NtxIndexNode) parent).findChildIndex(), 4);
          parent.entriesDirty = true;
          parent.flush();
        }
      }
      else {
        // With no rightmost slot the page is emptied: count becomes 0 and every entry byte from
        // slot 0 on is cleared.
        count = 0;
        writeNodeCount(header, count);
        nodeOffset = ByteCodec.readIntLE(entries, 0, 2);
        ByteCodec.clearRange(entries, nodeOffset - header.length,
                   ( (table.mode) * (table.state)) + 4);
      }
    }
    headerDirty = true;
    entriesDirty = true;

    flush();
  }

  // -------------------------------build-------------------------------

  /**
   * Build index
   *
   * @param sorter SortBuffer the sorted index snapshot.
   * @throws SQLException
   */
  protected void buildFrom(SortBuffer sorter) throws SQLException {
    // build B-tree snapshot
    bulkLoad(this, sorter, table.length);
    // Writes the file header, since bulkLoad took blocks from the free list or the file end.
    table.isValid();
  }

  /**
   * Build index from beginning to end. Sort index snapshot structure adopts bottom-up algorithm
   *
   * @param ki SortBuffer index snapshot
   * @throws SQLException
   */
  private static final void bulkLoad(NtxIndexNode node,
                                    SortBuffer ki, int keyLength) throws
      SQLException {
    // Holds one entry at a time: child pointer, record number, then key.
    byte[] resource = new byte[node.table.state];
    // store level node information
    PageBuffer queue = new PageBuffer(resource.length, ki.getFile(),500);
    int count = 0;
    int mode = node.table.mode;
    byte[] entries = new byte[PAGE_SIZE];
    writeSlots(entries, mode, resource.length);
    byte[] header = new byte[PAGE_SIZE];
    // entries serves as an empty page template with only the slot layout, and header is the page
    // being filled, reset from that template.
    System.arraycopy(entries, 0, header, 0, entries.length);
    int entryOffset = 0;
    int n;
    // read data from sort index snapshot
    for (int i = 0; i < ki.capacity(); i++) {
      // The key goes at byte 8 and the record number at byte 4, while bytes 0..3 stay zero so leaf
      // entries have no child.
      ki.readHeaderAt(i, resource, 8);
      ki.readPayloadAt(i, resource, 4);
      ByteCodec.reverseBytes(resource, 4, 4); // change to little end order
      // If the node array is not full
      if (mode > count) {
        n = 2 + (count << 1);
        n = ByteCodec.readIntLE(header, n, 2);
        ByteCodec.copyBytes(resource, 0, header, n, resource.length);
        count++;
      }
      else {
        // write the node to the file
        n = node.table.readValue();
        writeNodeCount(header, count);
        node.table.getFile().writeFully(n, header);
        // queue the entry with the written page for the upper level
        ByteCodec.writeIntLE(n, resource, 0, 4);
        queue.write(resource);
        // reset node
        count = 0;
        System.arraycopy(entries, 0, header, 0, entries.length);
        ByteCodec.clearRange(resource, 0, 4);
      }
    }
    // With nothing queued, the single leaf is written into the root page; otherwise the last leaf
    // gets a new block (C in the example).
    if (queue.getWriteCount() == 0) {
      n = node.pageOffset;
    }
    else {
      n = node.table.readValue();
    }
    writeNodeCount(header, count);
    node.table.getFile().writeFully(n, header);
    if (queue.getWriteCount() > 0) {
      int nRoot = n;
      int page = node.pageOffset;
      int ptr;
      count = 0;
      System.arraycopy(entries, 0, header, 0, entries.length);
      // Queued entries fill pages starting at the root page. When one is full, a new block is
      // taken and linked from its rightmost slot, the full page is written at page, and i--
      // retries the same entry in the fresh page. In the example, e2 and e5 fill the root page.
      for (int i = 0; i < queue.getWriteCount(); i++) {
        queue.readRecord(i, resource);
        if (mode > count) {
          ptr = 2 + (count << 1);
          ptr = ByteCodec.readIntLE(header, ptr, 2);
          ByteCodec.copyBytes(resource, 0, header, ptr, resource.length);
          count++;
        }
        else {
          ptr = 2 + (count << 1);
          ptr = ByteCodec.readIntLE(header, ptr, 2);
          n = node.table.readValue();
          ByteCodec.writeIntLE(n, header, ptr, 4);
          writeNodeCount(header, count);
          node.table.getFile().writeFully(page, header);
          page = n;
          // reset node
          count = 0;
          System.arraycopy(entries, 0, header, 0, entries.length);
          i--;
        }
      }
      // The last upper page's rightmost child is the last leaf, so keys after the final queued
      // entry stay reachable.
      ptr = 2 + (count << 1);
      ptr = ByteCodec.readIntLE(header, ptr, 2);
      ByteCodec.writeIntLE(nRoot, header, ptr, 4);
      writeNodeCount(header, count);
      node.table.getFile().writeFully(page, header);
    }
    queue.close();
  }

  /**
   * node insert operation
   *
   * @param keys byte[][] the keys to be inserted.
   * @param recordNumber int The record number to be inserted.
   * @throws SQLException
   */
  protected synchronized boolean insertKey(byte[][] keys, int recordNumber) throws
      SQLException {
    // Descends into the child of the first entry chosen by matchFlags. When that child
    // declines or is absent, the key goes into this page before that entry. Unique indexes use a
    // different search mode.
    int pageOffset;
    NtxIndexNode node;
    int ptr = 0, i = 0;
    /*check conflict or not */
    int searchMode = table.sqlType != 0 ? 25 : 23;
    int result = -1;
    for (; i < count; i++) {
      ptr = i << 1;
      ptr = ByteCodec.readIntLE(entries, ptr, 2); // entry i offset
      if (ptr == 0) {
        continue;
      }
      ptr -= header.length;
      result = ArrayUtil.compareRange(entries, ptr + 8, table.length, keys[0]);
      if ( (matchFlags(result, searchMode) & 1) != 0) {
        pageOffset = ByteCodec.readIntLE(entries, ptr, 4);
        if (pageOffset != 0) {
          node = new NtxIndexNode(this, pageOffset, ptr);
          if (node.insertKey(keys, recordNumber)) {
            return true;
          }
        }
        break;
      }
    }
    // result still holds the comparison with the entry where the loop stopped, or with the last
    // one. Zero or either extreme counts as a duplicate, which sqlType 1 reports as false and
    // other nonzero types as an error.
    if (table.sqlType != 0) {
      if (result == 0 || result == Integer.MAX_VALUE || result == Integer.MIN_VALUE) {
        if (table.sqlType == 1) {
          return false;
        }
        else {
          throw SQLState.SQLException(
            "Failed to insert a duplicate key of Record " + recordNumber,
            143360);
        }
      }
    }
    // No entry was selected, so the key goes under the rightmost child when there is one.
    if (i == count) {
      ptr = ByteCodec.readIntLE(entries, count << 1, 2);
      if (ptr != 0) {
        ptr -= header.length;
        pageOffset = ByteCodec.readIntLE(entries, ptr, 4);
        if (pageOffset != 0) {
          node = new NtxIndexNode(this, pageOffset, ptr);
          return node.insertKey(keys, recordNumber);
        }
      }
    }
    insertEntry(i, keys, recordNumber);
    headerDirty = true;
    entriesDirty = true;
    flush();
    return true;
  }

  /**
   * Takes a block from the free list or the file end, fills it with this page's entries entry1 up
   * to but not including entry2 plus rightmost child ptr, and returns its offset.
   */
  private synchronized int allocateNode(int entry1, int entry2, int ptr) throws
      SQLException {
    int pageOffset = table.readValue();
    byte[] buffer = buildNodeBytes(entry1, entry2, ptr);
    table.getFile().writeFully(pageOffset, buffer);
    return pageOffset;
  }

  private byte[] buildNodeBytes(int entry1, int entry2, int last) {
    byte[] buffer = new byte[PAGE_SIZE];
    writeSlots(buffer, table.mode, table.state);
    // The entries are copied as one run, which works because writeSlots places them back to back;
    // e.g. entry1 1 and entry2 3 copy 2*state bytes into the new page's first two positions.
    int count = entry2 - entry1;
    writeNodeCount(buffer, count);
    int ptr1 = ByteCodec.readIntLE(entries, (entry1 << 1), 2) - header.length;
    // Slot offsets in buffer already count from the page start, so no header is subtracted.
    int ptr2 = ByteCodec.readIntLE(buffer, header.length, 2) - 0;
    ByteCodec.copyBytes(entries, ptr1, buffer, ptr2, count * table.state);
    if (last != 0) {
      // Slot count of the new page holds its rightmost child pointer.
      int n = header.length + (count << 1);
      ByteCodec.writeIntLE(last, buffer, ByteCodec.readIntLE(buffer, n, 2) - 0, 4);
    }
    return buffer;
  }

  /**
   * node insert entry operation
   *
   * @param index int entry number for insertion.
   * @param keys byte[][] the keys to be inserted.
   * @param recordNumber int The record number to be inserted.
   * @throws SQLException
   */
  private synchronized void insertEntry(int index, byte[][] keys,
                                        int recordNumber) throws SQLException {
    int i;
    int pageOffset;
    int pos;
    // With room left, the new entry goes at index, and later entries shift right by one unless an
    // existing entry was pushed down.
    if (table.mode > count) {
      boolean moved = false;
      int child = 0;
      // Only when entry 0 has a child does the entry before index move down, freeing its position
      // for the new key, whose child becomes the page now holding that entry.
      if (index > 0) {
        pos = ByteCodec.readIntLE(entries, 0, 2) - header.length;
        pageOffset = ByteCodec.readIntLE(entries, pos, 4);
        if (pageOffset != 0) {
          pos = ByteCodec.readIntLE(entries, (index - 1) << 1, 2);
          pageOffset = ByteCodec.readIntLE(entries, pos - header.length, 4);
          if (pageOffset != 0) {
            NtxIndexNode node = new NtxIndexNode(this, pageOffset,
                pos - header.length);
            // The preceding entry is reinserted into its own left child when that child has room.
            if (node.count < table.mode) {
              // Move the preceding entry down into its child node
              node.insertKey(buildKeyPair(ByteCodec.subBytes(entries,
                  pos - header.length + 8, table.state), null),
                                         ByteCodec.readIntLE(entries,
                  pos - header.length + 4, 4));
              child = pageOffset;
              moved = true;
            }
          }
          else {
            // When the preceding entry has no child, a new page holding only that entry becomes
            // the child.
            child = allocateNode(index - 1, index, 0);
            moved = true;
          }
          if (moved) {
            // count and index step back so the new entry overwrites the freed position.
            count--;
            index--;
          }
        }
      }
      pos = ByteCodec.readIntLE(entries, (index << 1), 2);
      if (!moved) {
        // (count-index)*state+4 bytes move, so the trailing rightmost child pointer moves too.
        ByteCodec.moveBytes(entries, pos - header.length,
                           pos - header.length + table.state,
                           ( (count - index) * table.state) + 4);
      }
      // insert field
      ByteCodec.writeIntLE(child, entries, pos - header.length, 4);
      ByteCodec.writeIntLE(recordNumber, entries, pos - header.length + 4, 4);
      // insert keys
      ByteCodec.copyBytesAt(keys[0], entries, pos - header.length + 8);
      count++;
      writeNodeCount(header, count);
    }
    else {
      // Node is full: move entries into a new child page, then insert again
      i = index == 0 ? 1 : 0;
      int len = count - 1;
      int shift = len - i;
      pos = ByteCodec.readIntLE(entries, (len) << 1, 2);
      // The new page's rightmost child is entry len's old child, which entry len then replaces
      // with the new page.
      pageOffset = allocateNode(i, len, ByteCodec.readIntLE(entries, pos - header.length, 4));
      ByteCodec.writeIntLE(pageOffset, entries, pos - header.length, 4);
      // Entry len, together with the 4-byte trailing pointer after it, moves to position i.
      ByteCodec.moveBytes(entries, pos - header.length,
                          pos - header.length - (shift * table.state),
                          table.state + 4);
      if (i > 0) {
        pos = ByteCodec.readIntLE(entries, 0, 2);
        // A kept entry 0 without a child gets an empty new page as its child.
        if (ByteCodec.readIntLE(entries, pos - header.length, 4) == 0) {
          pageOffset = allocateNode(0, 0, 0);
          ByteCodec.writeIntLE(pageOffset, entries, pos - header.length, 4);
        }
      }
      count -= shift;
      writeNodeCount(header, count);
      pos = ByteCodec.readIntLE(entries, count << 1, 2);
      ByteCodec.clearRange(entries, pos - header.length + 4,
                 ( (shift) * (table.state)));
      // Now that there is room, the insert starts again from this page.
      insertKey(keys, recordNumber);
    }
  }

  protected boolean flush() throws SQLException {
    // The file header is saved first if the free list changed, and the result is true when
    // anything was written.
    boolean isValid = table.isValid();
    if (headerDirty || entriesDirty) {
      if (headerDirty) {
        table.getFile().writeFully(pageOffset, header);
        headerDirty = false;
      }
      if (entriesDirty) {
        // entries sits right after the 2-byte header in the page.
        table.getFile().writeFully(pageOffset+header.length, entries);
        entriesDirty = false;
      }
      return true;
    }
    return isValid;
  }

  protected byte[] encodeKey(Object key, String encoding) throws SQLException {
    // recordCount, read from the header's first three bytes, decides left or right padding of
    // character keys.
    return toFieldBytes(table.getType(), key, table.length, ( (NtxIndexFile) table).decimalCount,
                 ( (NtxIndexFile) table).recordCount, encoding);
  }

  private static final byte[] toFieldBytes(int type, Object x, int length, int scale,
                                 int padToLeft, String encoding) throws SQLException {
    // A null key becomes length bytes: spaces for character types, zeros otherwise.
    if (x == null) {
      byte[] r = new byte[length];
      switch (type) {
        case Types.VARBINARY:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
          for (int i = 0; i < length; i++) {
            r[i] = (byte) ' ';
          }
      }
      return r;
    }
    switch (type) {
      case Types.BIT: {
        byte[] bytes = new byte[1];
        if (ValueConverter.getBoolean(x)) {
          bytes[0] = 'T';
        }
        else {
          bytes[0] = 'F';
        }
        return bytes;
      }
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT: {
        // Flipping the sign bit makes unsigned big-endian byte order match numeric order: 5
        // becomes 0x80000005, 0 becomes 0x80000000, and -1 becomes 0x7FFFFFFF.
        int value = ValueConverter.getInt(x, encoding);
        if (value >= 0) {
          value = value | 0x80000000;
        }
        else {
          value = value & 0x7fffffff;
        }
        return ByteCodec.intToBytesBE(value);
      }
      case Types.BIGINT:
      case 1112: {
        long value;
        if (x instanceof Money) {
          value = ( (Money) x).getValue();
        }
        else {
          // Non-Money values are scaled by 10000 in decimal and truncated toward zero, e.g. 1.23456
          // gives 12345, then encoded like the int case. A BIGINT outside the long range once
          // scaled is clamped by the cast.
          value = (long) BigDecimal.valueOf(ValueConverter.getDouble(x, encoding)).movePointRight(4).doubleValue();
        }
        // The same sign-bit flip as the int case, over eight bytes.
        if (value >= 0) {
          value = value | 0x8000000000000000L;
        }
        else {
          value = value & 0x7fffffffffffffffL;
        }
        return ByteCodec.longToBytesBE(value);
      }
      case Types.VARBINARY:
      case Types.LONGVARCHAR:
      case Types.VARCHAR: {
        byte[] data = ValueConverter.getBytes(x, encoding);
        // Longer values are cut to length, and shorter ones are padded with spaces, in front when
        // padToLeft equals PAD_LEFT_FLAG; e.g. "ab" at length 4 gives "  ab", otherwise "ab  ".
        if (data.length == length) {
          return data;
        }
        byte[] buffer = new byte[length];
        int count = data.length <= length ? data.length : length;
        if (padToLeft == NtxIndexFile.PAD_LEFT_FLAG) {
          int blank = length > data.length ? length - data.length : 0;
          for(int i = 0; i < blank; i++) {
            buffer[i] = ' ';
          }
          for (int i = 0; i < count; i++) {
            buffer[blank + i] = data[i];
          }
        }
        else {
          for (int i = 0; i < count; i++) {
            buffer[i] = data[i];
          }
          for (int i = count; i < length; i++) {
            buffer[i] = (byte) ' ';
          }
        }
        return buffer;
      }
      case Types.DECIMAL:
      case Types.NUMERIC: {
        BigDecimal decimal;
        if(x instanceof BigDecimal) {
          decimal = (BigDecimal) x;
        }
        else {
          // Values other than BigDecimal go through the decimal string of their double.
          decimal = new BigDecimal(
            ValueConverter.getDouble(x, encoding) + "");
        }
        // Rounds half-even to decimalCount digits; e.g. scale 2 turns 3.14159 into 3.14, which at
        // length 6 is stored as two zero bytes followed by the four characters.
        decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        byte[] data = CharArrays.getBytes(decimal.toString(), encoding);
        if (data.length != length) {
          // Only text longer than length reaches this throw, since equal length skips the block.
          if (data.length >= length) {
            throw SQLState.SQLException(
              "Overflow Error: Can't set a numeric value in NTX index file!",
              139264);
          }
          byte[] setBytes = new byte[length];
          int pos = setBytes.length - data.length;
          for (int j = 0; j < pos; j++) {
            setBytes[j] = 0;
          }
          for (int j = 0; j < data.length; j++) {
            setBytes[pos + j] = data[j];
          }
          data = setBytes;
        }
        return data;
      }
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.REAL: {
        byte[] data = ByteCodec.doubleToBytes(ValueConverter.getDouble(x, encoding));
        // Positive doubles get the sign bit set and negatives have every byte inverted, so
        // unsigned byte order follows value order, with data[0] taken as the byte holding the
        // sign.
        if ( (data[0] & 0x80) == 0x00) {
          data[0] |= 0x80;
        }
        else {
          for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (0xff ^ data[i]);
          }
        }
        return data;
      }
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP: {
        return DateConverter.toCompactBytes(ValueConverter.getDate(x));
      }
      default:
        throw SQLState.SQLException("Failed to transfer class " + x.getClass().getName() + ": " +
                                            x + " to byte[] because data type is " + type + ".",
                                            139264);
    }
  }
}
