/*
 * Implements one page of an on-disk B-tree index. Each node reads a fixed-size page, which is a
 * 4-byte entry count followed by entries that hold a child page number, a record-number slot and a
 * key. Nodes recurse into their children for range scans, full dumps, keyed deletion and
 * insertion. Children come from loadChild, which reuses the table's entry cache. Each node keeps
 * its parent link so that splits, rebalancing and removals can rewrite the parent's entries. Every
 * method that changes a page rewrites the count header and calls flushPending with the pending
 * flags set. rebuild instead builds the whole tree bottom-up from a source, keeping the root at
 * its own page position.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.engine.JoinBlock;
import com.valsalia.e.OperatorExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DataLimit;
import com.valsalia.global.IntCodec;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ConditionNode;
import com.valsalia.util.ArrayMover;

import java.sql.SQLException;

class IndexNode extends ExprNode {
  static final int NODE_NONE = 0;
  /**
   * Bytes per page; a page number times pageSize gives the byte position used for reads, writes
   * and the entry cache.
   */
  private int pageSize;
  private static final int NODE_LEAF = 1;
  private static final int NODE_BRANCH = 2;
  /**
   * Set by execute and changed by splits or removals; it picks which key word is compared and
   * which entry slot holds the number.
   */
  private int nodeType = NODE_NONE;
  /**
   * Byte offset of this node's entry in its parent; it is only a hint and is re-checked by
   * findChildIndex.
   */
  private int childIndex;

  // locates this node's entry in the parent node and caches its offset in childIndex
  private final int findChildIndex() throws SQLException {
    int entrySize = ( (IndexFile) table).entrySize;
    if (parent == null)
      throw SQLState.SQLException("Please reindex index expression " +
                                  table.expression +
                                  ": Failed to find his parent node for a child index node at:" +
                                  recordNo, 143360);
    int sizeBytes = parent.sizeBytes;
    // Fast path: the cached offset is reused only while the parent entry there still stores this
    // page number (recordNo / pageSize); inserts or removals in the parent shift entries, hence
    // the fallback scan.
    if (childIndex < parent.counter &&
        this.recordNo / pageSize == IntCodec.toInt(parent.value, childIndex, sizeBytes))
      return childIndex;
    // Linear scan comparing each parent pointer with this page number; with entrySize 12, a match
    // in the third entry leaves childIndex 24.
    byte key[] = IntCodec.toBytes(this.recordNo / pageSize);
    childIndex = 0;
    for (int n = 0; n < parent.counter; n++) {
      if (ArrayUtil.compareRange(parent.value, childIndex, sizeBytes, key) == 0)
        return childIndex;
      childIndex += entrySize;
    }
    throw SQLState.SQLException("Please reindex index expression " +
                                table.expression + ": Failed to find a child node at:" +
                                this.recordNo + " in his parent node.",
                                143360);
  }

  protected IndexNode(IndexFile table, int pageSize) throws SQLException {
    super(table);
    this.pageSize = pageSize;
    execute();
  }

  /**
   * recordNo here is a child page number; times pageSize it is the byte position used as the cache
   * key.
   */
  private static IndexNode loadChild(IndexNode node, int recordNo, int childIndex) throws SQLException {
    int pos = recordNo * node.pageSize;
    ExprNode e = node.table.getCachedEntry(pos);
    // A cached node for this position whose parent object differs but sits at the same position is
    // re-attached to this node; one cached under another parent is dropped and re-read, so parent
    // links stay right for later splits and removals.
    if (e != null && e.parent != node) {
      if (e.parent.recordNo == node.recordNo)
        e.parent = node;
      else
        e = null;
    }
    if (e == null) {
      e = new IndexNode(node, recordNo, childIndex);
      node.table.cacheEntry(e);
    }
    return (IndexNode) e;
  }

  /**
   * recordNo is a page number; super receives its byte position, and childIndex is the parent
   * entry offset kept as findChildIndex's hint.
   */
  private IndexNode(IndexNode parent, int recordNo, int childIndex) throws SQLException {
    super(parent, recordNo * parent.pageSize);
    this.childIndex = childIndex;
    this.pageSize = parent.pageSize;
    execute();
  }

  @Override
  protected void execute() throws SQLException {
    key = new byte[4];
    value = new byte[pageSize - 4];
    table.getFile().readTwoArraysAt(recordNo, key, value);
    counter = IntCodec.toInt(key, 0, 4);
    // An empty page, or one whose first entry has a zero child pointer, is a leaf; leaf entries
    // leave the pointer slot zero and keep the record number in the next slot.
    if ( (counter == 0) || IntCodec.toInt(value, 0, sizeBytes) == 0)
      nodeType = NODE_LEAF;
    else
      nodeType = NODE_BRANCH;
  }

  @Override
  protected void scan(DataLimit cursor, OperatorExpr expr, byte words[][],
                      int length) throws SQLException {
    // Keys start at off + 2*sizeBytes; branch entries are matched against words[1], leaf entries
    // against words[0].
    int entrySize = ((IndexFile) table).entrySize, off = 0;
    for (int n = 0; n < counter; n++) {
      int retcode = match(table, value, off + sizeBytes + sizeBytes, length,
                          words, (nodeType == NODE_BRANCH) ? 1 : 0, expr);
      // Result bits of match: with the 4 bit clear a branch descends into its child, the 2 bit
      // ends this node's scan, and the 1 bit on a leaf adds the record number to the cursor.
      if ( (retcode & 4) == 0) {
        if (nodeType == NODE_BRANCH) {
          int branchNo = IntCodec.toInt(value, off, sizeBytes);
          if (branchNo > 0)
            loadChild(this, branchNo, off).scan(cursor, expr, words, length);
        }
      }
      if ( (retcode & 2) != 0) {
        break;
      }
      if ( (retcode & 1) != 0) {
        if (nodeType == NODE_LEAF) {
          int dbfpos = IntCodec.toInt(value, off + sizeBytes, sizeBytes);
          if (dbfpos > 0) { //valid record pointed to by a key node
            cursor.add(dbfpos);
          }
        }
      }
      off += entrySize;
    }
  }

  @Override
  protected final void write(DataLimit sx) throws SQLException {
    // Visits every entry in stored order without comparing keys, recursing into each non-zero
    // child pointer, so sx receives every leaf record number of the subtree.
    int entrySize = ( (IndexFile) table).entrySize;
    for (int n = 0, off = 0; n < counter; n++) {
      if (nodeType == NODE_BRANCH) {
        int branchNo = IntCodec.toInt(value, off, sizeBytes);
        if (branchNo > 0)
          loadChild(this, branchNo, off).write(sx);
      } else {
        int dbfpos = IntCodec.toInt(value, off + sizeBytes, sizeBytes);
        if (dbfpos > 0)
          sx.add(dbfpos);
      }
      off += entrySize;
    }
  }

  @Override
  protected boolean lookupNext(byte words[][], int recordNo) throws SQLException {
    // The record number is passed as bytes so it can be compared with an entry's record slot; true
    // means that entry was found and removed.
    return findKeyInNode(words, IntCodec.toBytes(recordNo), recordNo);
  }

  private boolean findKeyInNode(byte words[][], byte key[], int recordNo) throws
      SQLException {
    for (int n = 0, entrySize = ( (IndexFile) table).entrySize, off = 0;
                     n < counter; n++) {
      // On a branch, retcode >= 0 means the key may lie in this child, so it is searched first; >
      // 0 ends the loop; == 0 also requires the record slot to match, so among equal keys only
      // this record's entry is removed.
      int retcode = ArrayUtil.compareAt(value, off + sizeBytes + sizeBytes,
                                 words[ (nodeType == NODE_BRANCH) ? 1 : 0]);
      if (retcode >= 0 && nodeType == NODE_BRANCH) {
        int branchNo = IntCodec.toInt(value, off, sizeBytes);
        if (branchNo > 0) { //valid branch record
          if (loadChild(this, branchNo, off).findKeyInNode(words, key, recordNo)) {
            return true;
          }
        }
      }
      if (retcode > 0) {
        break;
      }
      if (retcode == 0) { // same bound key found
        if (ArrayUtil.compareAt(value, off + sizeBytes, key) == 0) {
          removeEntry(off);
          return true;
        }
      }
      off += entrySize;
    } // for each key entry in this node
    return false;
  }

  /**
   * Example: counter 3, entrySize 12, off 12: the 12 bytes at 24 move to 12, bytes 24..35 are
   * zeroed, counter becomes 2.
   */
  private void removeEntry(int off) throws SQLException {
    int entrySize = ( (IndexFile) table).entrySize;
    ArrayMover.move(this.value, off + entrySize, off,
                             (counter - 1) * entrySize - off);
    ArrayUtil.fillZero(value, (counter - 1) * entrySize, entrySize);
    IntCodec.putInt(--counter, key, 0, 4);
    removePending = addPending = true;
    flushPending();
    // An emptied non-root page is evicted and its entry is removed from the parent, which can
    // empty in turn and cascade upward; an emptied root stays as an empty leaf.
    if (counter == 0) {
      nodeType = NODE_LEAF;
      if (parent != null) {
        table.seekRecord(recordNo);
        table.evictEntry(this);
        ( (IndexNode) parent).removeEntry(findChildIndex());
      }
    }
  }

  protected void rebuild(JoinBlock source) throws SQLException {
    int entrySize = ( (IndexFile) table).entrySize, maxcnt = ( (IndexFile) table).maxCount;
    bulkLoad(this, source, table.keyType, entrySize, maxcnt);
    table.findNext(false);
  }

  // rebuild an index file from source
  private final static void bulkLoad(IndexNode nodes, JoinBlock source,
                               int keyType, int entrySize, int capacity) throws
      SQLException {
    // data mirrors one entry as bulkLoad lays it out: bytes 0-3 child pointer, 4-7 record number,
    // key from byte 8; sx collects one entry per written page for the level above.
    byte data[] = new byte[ entrySize];
    RecordBuffer sx = new RecordBuffer(data.length, source.bufferSize(), 500);
    int off = 0;
    // ext is the page being filled, a 4-byte count then entries; leaf entries are copied from data
    // offset 4 to entry offset 4, so their pointer slot stays zero.
    byte ext[] = new byte[nodes.pageSize];
    for (int n = 0; n < source.size(); n++) {
      source.readKey(n, data, 8);
      source.readRecordNo(n, data, 4);
      ArrayUtil.reverseBytes(data, 4, 4);
      if (capacity > off) { // copy key into the page buffer
        ArrayUtil.copy(data, 4, ext,
                         4 + off * entrySize + 4, data.length - 4);
        off++;
      }
      else { // to store the page buffer in the last entry in the list
        // A full leaf page is written at the position from getFieldCount, and its last key (source
        // entry n - 1) with that page number and a zero record slot becomes an entry for the
        // parent level.
        IntCodec.putInt(off, ext, 0, 4);
        int i = nodes.table.getFieldCount();
        nodes.table.getFile().writeAt(i, ext); // write the buffer
        ArrayUtil.clear(ext); // clear the ext buffer
        source.readKey(n - 1, data, 8);
        IntCodec.putInt(i / nodes.pageSize, data, 0, 4); // pointer to the stored buffer
        IntCodec.putInt(0, data, 4, 4);
        sx.add(data); // add the last key of the page
        off = 0;
        n--; // handle the current key again on the new page
      }
    } // for each key in the source table view
    int i;
    // With nothing spilled all keys fit in one leaf, written over the root at nodes.recordNo after
    // evicting its cached copy; otherwise the last leaf goes to a new page and data, still holding
    // the last source key, becomes its parent entry.
    if (sx.size() == 0) {
      i = nodes.recordNo;
      nodes.table.evict(i);
    }
    else {
      i = nodes.table.getFieldCount();
      IntCodec.putInt(i / nodes.pageSize, data, 0, 4); // the buffer to store
      IntCodec.putInt(0, data, 4, 4);
      sx.add(data);
    }
    IntCodec.putInt(off, ext, 0, 4); // buffered keys count
    nodes.table.getFile().writeAt(i, ext); // write the last page buffer
    if (sx.size() > 0) {
      int end;
      // sx acts as a queue: each pass packs entries [newstart, end) into branch pages and appends
      // one entry per page written, building one level per pass until a pass appends nothing.
      for (int newstart = 0; (end = sx.size()) > newstart;
           newstart = end) {
        int cnt = 0;
        ArrayUtil.clear(ext);
        for (int idx = newstart; idx < end; idx++) {
          sx.get(idx, data);
          if (capacity > cnt) { // copy this entry into the page buffer
            ArrayUtil.copy(data, 0, ext,
                             4 + cnt * entrySize,
                             data.length);
            cnt++;
          }
          else {
            IntCodec.putInt(cnt, ext, 0, 4); // buffered keys count
            int pos = nodes.table.getFieldCount();
            nodes.table.getFile().writeAt(pos, ext); // write the page buffer
            ArrayUtil.clear(ext); // clear the ext buffer
            sx.get(idx - 1, data);
            IntCodec.putInt(pos / nodes.pageSize, data, 0, 4);
            sx.add(data);
            cnt = 0;
            idx--; // handle the current entry again on the new page
          }
        } // for each entry in the source view
        int pagePos;
        // A pass that spilled no page fits in one page, which becomes the root at nodes.recordNo;
        // e.g. capacity 50 and 120 entries give pages of 50, 50 and 20, and the next pass writes
        // those three entries into the root.
        if (end == sx.size()) {
          pagePos = nodes.recordNo;
          nodes.table.evict(pagePos);
        }
        else {
          pagePos = nodes.table.getFieldCount();
          IntCodec.putInt(pagePos / nodes.pageSize, data, 0, 4);
          IntCodec.putInt(0, data, 4, 4);
          sx.add(data);
        }
        IntCodec.putInt(cnt, ext, 0, 4); // buffered keys count
        nodes.table.getFile().writeAt(pagePos, ext); // write the page buffer
      } // loop until all entries in the sx file are processed
    } // if saved entries on disk file
    sx.close();
  }

  @Override
  protected boolean lookup(byte words[][], int recordNo) throws SQLException {
    int entrySize = ( (IndexFile) table).entrySize, maxcnt = ( (IndexFile) table).maxCount;
    // The mode depends only on whether keyType is 1; the 1 bit of matchAscending's result marks
    // the first entry where the new key belongs.
    int mode = table.keyType != 1 ? 34 : 32;
    int rest = -1, off = 0, n;
    for (n = 0; n < counter; n++) {
      rest = ArrayUtil.compareRange(value, off + sizeBytes + sizeBytes, table.keyLength, words[ (nodeType == NODE_BRANCH) ? 1 : 0]);
      if ( (ConditionNode.matchAscending(rest, mode) & 1) != 0) {
        break; // success to find a proper position for adding the key
      }
      off += entrySize;
    } // for each key entry in this node
    // For keyType other than 1, rest of 0 or either int extreme counts as a duplicate: keyType 2
    // skips it, other types throw.
    if (nodeType == NODE_LEAF) {
      // inserting a new key into the leaf node
      if (table.keyType != 1
          && (rest == 0 || rest == Integer.MAX_VALUE || rest == Integer.MIN_VALUE)) { // duplicate key
        if (table.keyType == 2) {
          return false; // skip the duplicate key without an exception
        }
        throw SQLState.SQLException("Failed to insert a duplicate key of Record " + recordNo, 143360);
      }
      insertAt(off, words, recordNo);
      return true; // break all loops
    }
    // 1. consider the last branch entry if any
    if (n == counter) {
      --n;
      off -= entrySize;
      if (rest != 0) { // the new key becomes the bound key of the last entry
        ArrayUtil.copyInto(words[1], value, off + sizeBytes + sizeBytes, table.keyType);
        addPending = true;
        flushPending();
      }
    }
    // 2. consider the branch entry containing key
    int childNo = IntCodec.toInt(value, off, sizeBytes);
    if (childNo > 0) { // valid branch record
      IndexNode root = loadChild(this, childNo, off);
      // Descends unless the child and this node are both full: a full child splits and inserts
      // into this node, which then needs a free slot; otherwise this node is rebalanced and the
      // insert restarts from the parent or this root, as offsets have moved.
      if (root.counter != maxcnt || counter < maxcnt) {
        return root.lookup(words, recordNo);
      }
      // both nodes already reach their maximum entry count
      rebalance(off);
      return (parent == null ? this : (IndexNode) parent).lookup(words,
          recordNo);
    }
    return false;
  }

  private void insertAt(int off, byte[][] words, int recordNo) throws SQLException
  {
    // recordnoi puts the number into a leaf entry's record slot (offset 4) or a branch entry's
    // pointer slot (offset 0), where it is a child page number.
    int entrySize = ( (IndexFile) table).entrySize, maxcnt = ( (IndexFile) table).maxCount, recordnoi =
        (nodeType == NODE_LEAF) ? 4 : 0;
    if (maxcnt > counter) {
      // Shifts entries from off one slot right; e.g. counter 3, entrySize 12, off 12 moves bytes
      // 12..35 to 24..47.
      ArrayMover.move(value, off, off + entrySize, counter * entrySize - off);
      IntCodec.putInt(recordNo, value, off + recordnoi, sizeBytes);
      ArrayUtil.copyInto(words[ (nodeType == NODE_LEAF) ? 0 : 1], value,
                       off + sizeBytes + sizeBytes, table.keyType);
      IntCodec.putInt(++counter, key, 0, 4);
      removePending = addPending = true;
      flushPending();
    }
    else {
      // After a split the key may belong in the new page, so the insert restarts from the parent
      // or this root.
      splitNode(off);
      (parent == null ? this : (IndexNode) parent).lookup(words, recordNo);
    }
  }

  private void splitNode(int off) throws SQLException {
    int entrySize = ( (IndexFile) table).entrySize, maxcnt = ( (IndexFile) table).maxCount, i =
        off / entrySize;
    // Split index i is adjusted so both halves keep at least one entry; e.g. counter 10 with the
    // insert at entry 3 gives i 4, and entries 4..9 (c 6) move to a new page.
    if (i == 0)
      i++;
    else if (i == counter)
      i--;
    else if (i < counter - 1)
      i++;
    int c = counter - i;
    byte ext_pg[] = new byte[value.length];
    ArrayUtil.copy(value, i * entrySize, ext_pg, 0, c * entrySize);
    IntCodec.putInt(c, key, 0, 4);
    int newNo = table.getFieldCount();
    table.getFile().writeTwoArraysAt(newNo, key, ext_pg);
    ArrayUtil.fillZero(value, i * entrySize, c * entrySize);
    // The root keeps its page: its left part moves to another new page, and the root becomes a
    // two-entry branch whose entries hold each child's page number, a zero record slot and that
    // child's last key.
    if (parent == null) { // the root node
      IntCodec.putInt(i, key, 0, 4);
      int childNo = table.getFieldCount();
      table.getFile().writeTwoArraysAt(childNo, key, value);
      counter = 2;
      nodeType = NODE_BRANCH;
      IntCodec.putInt(childNo / pageSize, value, 0, sizeBytes);
      IntCodec.putInt(0, value, sizeBytes, sizeBytes);
      ArrayUtil.copy(value, ( (i - 1) * entrySize) +
                       sizeBytes + sizeBytes, value,
                       sizeBytes + sizeBytes, table.keyType);
      IntCodec.putInt(newNo / pageSize, value, entrySize,
                        sizeBytes);
      IntCodec.putInt(0, value, entrySize + sizeBytes, sizeBytes);
      ArrayUtil.copy(ext_pg, (c - 1) * entrySize +
                  sizeBytes + sizeBytes, value,
                  entrySize + sizeBytes + sizeBytes,
                  table.keyType);
      ArrayUtil.fillZero(value, entrySize * 2, (i - 2) * entrySize);
    }
    else { // a non-root node
      // A non-root keeps its left part; its parent entry gets the left part's last key, and a new
      // parent entry right after it points to the new page with that page's last key.
      int parentOff = findChildIndex();
      ArrayUtil.copy(value, ( (i - 1) * entrySize) + sizeBytes + sizeBytes,
                  parent.value, parentOff + sizeBytes + sizeBytes,
                  table.keyType);
      parent.addPending = true; // revise the bound key in the parent
      parent.flushPending();
      byte[][] words = new byte[2][];
      words[0] = words[1] = ArrayUtil.subArray(ext_pg, (c - 1) * entrySize +
                              sizeBytes + sizeBytes, table.keyType);
      ( (IndexNode) parent).insertAt(parentOff + entrySize, words,
                                    newNo / pageSize);
      counter = i;
    }
    IntCodec.putInt(counter, key, 0, 4);
    removePending = addPending = true;
    flushPending();
  }

  /**
   * Frees slots in a full branch: the entries on one side of off move to a new page reached by one
   * entry. Counter 10, off at entry 2: i 3, entries 3..9 move out, the node keeps 0..2 plus the
   * pointer, counter 4. Off at entry 7: entries 0..6 move out, 7..9 shift to slots 1..3, slot 0
   * gets the pointer, counter 4.
   */
  private void rebalance(int off) throws SQLException {
    int entrySize = ( (IndexFile) table).entrySize, i = off / entrySize, c;
    byte ext_pg[];
    if (i < counter / 2) {
      i++;
      c = counter - i;
      ext_pg = new byte[value.length];
      ArrayUtil.copy(value, i * entrySize, ext_pg, 0, c * entrySize);
      IntCodec.putInt(c, key, 0, 4);
      int newNo = table.getFieldCount();
      table.getFile().writeTwoArraysAt(newNo, key, ext_pg);
      ArrayUtil.fillZero(value, i * entrySize, c * entrySize);
      IntCodec.putInt(newNo / pageSize, value, i * entrySize,
                        sizeBytes);
      IntCodec.putInt(0, value, ( (i * entrySize) + sizeBytes),
                        sizeBytes);
      // The new entry's bound key is the last key moved, so bound keys stay in the order the
      // entries had.
      ArrayUtil.copy(ext_pg, ( (c - 1) * entrySize) +
                  sizeBytes + sizeBytes, value,
                  (i * entrySize) + sizeBytes + sizeBytes,
                  table.keyType);

      counter = i + 1;
    }
    else {
      c = counter - i;
      ext_pg = new byte[value.length];
      ArrayUtil.copy(value, 0, ext_pg, 0, i * entrySize);
      IntCodec.putInt(i, key, 0, 4);
      int newNo = table.getFieldCount();
      table.getFile().writeTwoArraysAt(newNo, key, ext_pg);
      // The remaining c entries shift to start at slot 1, and the i - 1 slots after them are
      // cleared so no stale entry lies beyond counter.
      ArrayMover.move(value, i * entrySize, entrySize,
                               c * entrySize);
      ArrayUtil.fillZero(value, (c + 1) * entrySize, (i - 1) * entrySize);
      IntCodec.putInt(newNo / pageSize, value, 0, sizeBytes);
      IntCodec.putInt(0, value, sizeBytes, sizeBytes);
      ArrayUtil.copy(ext_pg, ( (i - 1) * entrySize) +
                  sizeBytes + sizeBytes, value,
                  sizeBytes + sizeBytes, table.keyType);
      counter = c + 1;
    }
    IntCodec.putInt(counter, key, 0, 4);
    removePending = addPending = true;
    flushPending();
  }
}
