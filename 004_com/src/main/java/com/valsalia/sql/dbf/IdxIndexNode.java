/*
 * Maintains one page of a B-tree index stored in 512-byte pages: a node reads its header and
 * entries and keeps its page number, its parent and its entry's offset in the parent. Children are
 * reached through childAt, which reuses cached nodes. Lookups, scans, walks, inserts and deletes
 * recurse downward through branch entries whose key is the highest key of their child. An
 * overflowing page is split and a separator is pushed into its parent, which is rebalanced first
 * when full; a non-root page emptied by a delete is unlinked and its parent entry removed.
 * bulkLoad writes a whole tree from sorted keys.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.valsalia.concurrent.ByteRecordList;
import com.valsalia.expression.Expression;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.NodeSplitter;

import java.sql.SQLException;

// Page layout: a 12-byte header (2 bytes flags, 2 bytes key count,
// 4 bytes previous sibling page, 4 bytes next sibling page) followed by
// the entries, each one a key followed by a page or record pointer.

class IdxIndexNode
    extends AbstractIndexNode
{
    /**
     * Bit values tested against flags: 1 marks the root page and 2 a leaf, so a branch page has
     * neither bit set and NODE_BRANCH is zero rather than a mask.
     */
    protected static final int NODE_BRANCH = 0;
    protected static final int NODE_ROOT = 1;
    protected static final int NODE_LEAF = 2;

    /**
     * Set when the node is created through childAt, and used by locateInParent as a first guess
     * before it rescans the parent.
     */
    private int childIndex; // offset of this node's entry in the parent's page
    private int flags = 0; // NODE_ROOT, NODE_LEAF bits
    private int prevPage = 0;
    private int nextPage = 0;

    /**
     * Returns the byte offset of this node's entry in the parent's entry area. It checks the
     * cached childIndex first and otherwise scans every entry's pointer field for this page
     * number; the scan leaves childIndex at the offset found. A missing parent and a missing entry
     * both raise the same reindex error with code 143360.
     */
    private final int locateInParent()
        throws SQLException
    {
        if (parent == null) {
            throw ExceptionFactory.create(
                "Please reindex index expression " + tree.expression +
                ": Failed to find his parent node for a child index node at:" + pageNumber,
                143360);
        }

        AbstractIndexNode p = (AbstractIndexNode) parent;
        // The cached offset is used only when the pointer stored behind its key still names this
        // page, so an offset made stale by a split or removal in the parent falls through to the
        // scan.
        if (childIndex < p.keyCount) {
            if (pageNumber == ByteCodec.readInt(p.data, childIndex + tree.keyLength, p.pointerSize)) {
                return childIndex;
            }
        }
        // The scan compares raw pointer bytes against this page number as encoded by
        // ByteCodec.toBytes, stepping one entry (keyLength plus pointerSize) at a time.
        byte[] key = ByteCodec.toBytes( (int) pageNumber);
        childIndex = 0;
        for (int i = 0; i < p.keyCount; i++) {
            if (ArrayOps.compare(p.data, childIndex + tree.keyLength, p.pointerSize, key) == 0) {
                return childIndex;
            }
            childIndex += tree.keyLength + p.pointerSize;
        }
        throw ExceptionFactory.create(
            "Please reindex index expression " + tree.expression +
            ": Failed to find a child node at:" + pageNumber + " in his parent node.",
            143360);
    }

    /**
     * Creates the parentless node the tree starts from and reads its page at once.
     */
    protected IdxIndexNode(IdxIndex dbf)
        throws SQLException
    {
        super(dbf);
        loadNode();
    }

    /**
     * Returns the node for page recordOffset, creating and caching it on a miss. parentOffset is
     * only used for a new node, so a node taken from the cache keeps the parent and childIndex it
     * was created with.
     */
    private static IdxIndexNode childAt(IdxIndexNode parent, int recordOffset,
                                         int parentOffset) throws SQLException {
        AbstractIndexNode p = (AbstractIndexNode) parent.tree.getFromCache(recordOffset);
        if (p == null) {
            p = new IdxIndexNode(parent, recordOffset, parentOffset);
            parent.tree.addToCache(p);
        }
        return (IdxIndexNode) p;
    }

    private IdxIndexNode(IdxIndexNode parent, int recordOffset, int parentOffset)
        throws SQLException
    {
        super(parent, recordOffset);
        // The entry offset in the parent becomes the first guess for locateInParent.
        childIndex = parentOffset;
        loadNode();
    }

    /**
     * A page is 512 bytes: a 12-byte header and a 500-byte entry area. keyCount holds the key
     * count, not a byte offset.
     */
    @Override
    protected void loadNode() throws SQLException {
        // Fresh arrays are allocated on every load, so any unflushed change held in the old header
        // or data arrays is dropped.
        header = new byte[12];
        data = new byte[500];
        tree.getFile().read(pageNumber, header, data);
        flags = ByteCodec.readInt(header, 0, 2);
        keyCount = ByteCodec.readInt(header, 2, 2);
        prevPage = ByteCodec.readInt(header, 4, 4);
        nextPage = ByteCodec.readInt(header, 8, 4);
    }

    @Override
    protected final void writeKey(IntList sink)
        throws SQLException
    {
        // recordSize is the full entry width, key plus pointer, so recordOff steps from one entry
        // to the next.
        int keyLen = ((IdxIndex) tree).recordSize;
        int pageRef;
        int recordOff = 0;
        // In a leaf the pointers are record numbers and only positive ones are emitted; a branch
        // walks each child in stored order, so the sink receives record numbers in the order the
        // leaf entries are stored.
        if ( (flags & NODE_LEAF) != 0) {
      for (int i = 0; i < keyCount; i++, recordOff += keyLen) {
        pageRef = ByteCodec.readInt(data, recordOff + tree.keyLength, pointerSize);
                if (pageRef > 0) {
                    sink.add(pageRef);
                }
            }
        }
        else {
      for (int i = 0; i < keyCount; i++, recordOff += keyLen) {
        childAt(this, ByteCodec.readInt(data, recordOff + tree.keyLength, pointerSize), recordOff).
                    writeKey(sink);
            }
        }
    }

    /**
     * Feeds rc the record numbers of leaf entries that compareKey accepts, recursing from
     * branches. The result is read as bits. In a leaf, bit 1 accepts the entry and bit 2 ends this
     * node's scan at once. In a branch, bit 4 skips the child, and bit 2 stops the loop after the
     * child has been scanned.
     */
    @Override
    protected void scanRecords(IntCallback rc, Expression condition, byte[][] values, int tag) throws SQLException {
      DbfIndex dbf = tree;
      final int recordSize = ( (IdxIndex) dbf).recordSize;
      int recordOff = 0;
      int endRecord;
      int idx;
      int pageRef;
      if ( (flags & NODE_LEAF) != 0) {
        endRecord = 0;
        int doneReason = keyCount;
          // With condition.operator 1036 the scan starts where searchFirst places values[0]. A
          // negative result -1 - p means insertion point p.
          if(condition.operator == 1036)
          {
            // Example: keyCount 5 and a search result of -3 give endRecord 2. When kind is not 1
            // and values[0] is a full-length key, doneReason becomes 3 and only entry 2 is
            // examined.
            endRecord = ArrayOps.binarySearch(data, 0, keyCount,
                                 recordSize, values[0]);
            if(endRecord < 0)
              endRecord = -1 - endRecord;
          if ((dbf.kind != 1) && endRecord < keyCount && dbf.keyLength == values[0].length) {
            doneReason = endRecord + 1;
          }
          // recordOff is still 0 here, so this places it at entry endRecord.
          recordOff += endRecord * recordSize;
        }
        for (idx = endRecord; idx < doneReason; idx++) {

          // Leaf entries are a key then a pointer, so recordOff advances by keyLength before the
          // pointer read and by pointerSize after it.
          int v = compareKey(tree, data, recordOff, tag, values, 0, condition);
          recordOff += dbf.keyLength;
          // Bit 2 returns before the pointer is read, so the entry that stops the scan is never
          // reported, even if bit 1 is also set.
          if ( (v & 2) != 0) {
            return;
          }
          if ( (v & 1) != 0) {
            pageRef = ByteCodec.readInt(data, recordOff, pointerSize);
            if (pageRef > 0) {
              rc.accept(pageRef);
            }
          }
          recordOff += pointerSize;
        }
      }
      else {
        endRecord = 0;
        int doneReason = keyCount;
          if(condition.operator == 1036)
          {
            endRecord = ArrayOps.binarySearch(data, 0, keyCount,
                                 recordSize, values[0]);
            if(endRecord < 0)
              endRecord = -1 - endRecord;
          if ((dbf.kind != 1) && endRecord < keyCount && dbf.keyLength == values[0].length) {
            doneReason = endRecord + 1;
          }
          recordOff = endRecord * recordSize;
        }
        for (idx = endRecord; idx < doneReason; idx++) {

          int v = compareKey(tree, data, recordOff, tag, values, 0, condition);
          // Unlike the leaf loop, recordOff is not moved past the key here, so the child pointer
          // is read at recordOff + keyLength and the whole entry is skipped below.
          if ( (v & 4) == 0) {
            childAt(this, ByteCodec.readInt(data, recordOff + dbf.keyLength, pointerSize), recordOff).scanRecords(rc, condition, values, tag);
            // A stop raised inside the child only ends that child's scan; this branch decides from
            // its own compareKey result whether to go on.
            if ( (v & 2) != 0) {
              break;
            }
          }
          recordOff += recordSize;
        }
      }
    }

    /**
     * Returns the pointer stored with an entry whose key equals key, or 0 when none is found. A
     * leaf examines entries from the binary-search position and stops at the first greater key. A
     * branch descends into each child whose highest key is not below key, moves on to later
     * children only while the separator equals key, and stops after the first greater one.
     */
    protected int findPointer(byte[] key)
        throws SQLException {
      int result = 0;
      int recordSize, recordOff;

      if ( (flags & NODE_LEAF) != 0) {
          recordSize = ((IdxIndex) tree).recordSize;
        int doneReason = keyCount;
        int pos = ArrayOps.binarySearch(data, 0, keyCount,
                                            recordSize, key);
        if (pos < 0) {
          pos = -1 - pos;
        }
        // When kind is not 1 the range shrinks to the single entry at the search position, so at
        // most one leaf entry is examined.
        if ((tree.kind != 1) && pos < keyCount) {
          doneReason = pos + 1; // 不再有重複對象
        }
        recordOff = pos * recordSize;

        for(int i=pos; i < doneReason; i++) {
          int cval = compareKeyBytes(tree, data, recordOff, tree.keyLength, key);
          recordOff += tree.keyLength;
          if(cval > 0) break; // 以後無法再有比這大的
          if(cval == 0)  {
            return ByteCodec.readInt(data, recordOff, pointerSize);
          }
          recordOff += pointerSize;
        }
      } else  { // branch
          recordSize = ((IdxIndex) tree).recordSize;
        int idx2 = keyCount;
        // Example: branch keys 10, 20, 30 and key 15: the search returns -2, so pos is 1. Because
        // 20 is greater, its child is searched and, if that returns 0, the loop ends, since no
        // later child can hold 15.
        int pos = ArrayOps.binarySearch(data, 0, keyCount,
                                            recordSize, key);
        if (pos < 0) {
          pos = -1 - pos;
        }
        if ((tree.kind != 1) && pos < keyCount) {
          idx2 = pos + 1; // 不再有重複對象
        }
        recordOff = pos * recordSize;

        for(int i=pos; i < idx2; i++) {
          int cval = compareKeyBytes(tree, data, recordOff, tree.keyLength, key);
          if(!(cval < 0)) {

            result = childAt(this, ByteCodec.readInt(data, recordOff + tree.keyLength, pointerSize), recordOff).
                findPointer(key);

            // 0 doubles as the not-found value, so only a positive pointer ends the search here.
            if (result > 0) {
              return result;
            }
            if (cval > 0)
                break;
          }
          recordOff += recordSize;
        }
      }
      return 0;
    }

    /**
     * Inserts key and ref at byte offset position of this page, leaf or branch, since splitNode
     * also uses it to add a separator to the parent. With a free slot, the entries from position
     * onward shift one entry right. Otherwise the page is split and the insert is retried through
     * insertKey.
     */
    private void insertIntoLeaf(final int position,final byte[] key,final int ref)
        throws SQLException
    {

      final int keyLen = ((IdxIndex) tree).recordSize;
      if (((IdxIndex) tree).slotsPerPage > keyCount) {
        byte[] keys = data;
        final int recordOff = position;
        final int nextOff = recordOff + keyLen; //是recordOff的下一个记录
        final int recordSize = keyCount * keyLen;
        // Example: three 14-byte entries and position 14 give nextOff 28 and moveLen 28, moving
        // entries 1 and 2 up to free entry 1.
        final int moveLen = recordSize - recordOff;
        ArrayOps.move(keys, recordOff, nextOff, moveLen); //下移
        //下面是放入新的key value
        ArrayOps.copyKey(key, keys, recordOff, tree.keyLength);
        ByteCodec.writeInt(ref, keys, recordOff+tree.keyLength, pointerSize);
        keyCount++; //更新key的数量
        ByteCodec.writeInt(keyCount,header, 2,2);
        headerDirty = true;
        dataDirty = true;
        flush();
      }
      else {
        splitNode(position);
        // the page is full: after the split, insert again from the parent (or from this node when it became the root)
        (parent == null ? this : (IdxIndexNode) parent).insertKey(key, ref);
      }
    }

    /**
     * Moves the entries from NodeSplitter.splitIndex onward to a newly numbered page that becomes
     * this page's next sibling. It then updates the parent: this page's entry gets the new last
     * key, and a new entry after it points to the new page with the moved half's last key. A root
     * instead moves its left half to another new page, stays on its own page and is rebuilt by
     * initRoot with two entries.
     */
    private void splitNode(final int position) throws SQLException {
      DbfIndex dbf = tree;
      int recordSize = ( (IdxIndex) dbf).recordSize;
      int slotsPerPage = ( (IdxIndex) dbf).slotsPerPage;
      //计算split
      int idx = NodeSplitter.splitIndex(position / recordSize, keyCount);
      // Example: with 35 entries and a split index of 17, moved is 18, so entries 17 to 34 go to
      // the new page and this page keeps entries 0 to 16.
      int moved = keyCount - idx;
      //备份需要做整理的记录
      byte[] keys = new byte[data.length];

      ArrayOps.copy(data, idx * recordSize, keys, 0,
                              moved * recordSize);
      //清除老的
      ArrayOps.clear(data, idx * recordSize, moved * recordSize);

      if ( (flags & NODE_ROOT) != 0) {
        // 0xfffe clears only the NODE_ROOT bit, so the NODE_LEAF bit carries over to both halves.
        flags &= 0xfffe;
        ByteCodec.writeInt(flags, header, 0,2);
      }

      // readRecordNumber supplies the page number the moved entries are written to.
      int newPage = dbf.readRecordNumber();
      int childW;
      if (parent == null) {
        childW = dbf.readRecordNumber();
      }
      else
      {
        // A non-root keeps its own page as the left half, and its cache entry is released before
        // that page is rewritten.
        childW = (int)pageNumber;
        dbf.releaseCacheEntry(pageNumber);
      }
      ByteCodec.writeInt(moved,header, 2,2);
      // The header now describes the new page: the moved entry count and childW, the left half, as
      // previous sibling.
      ByteCodec.writeInt(childW ,header, 4,4);

      // header still holds this node's next link at offset 8, so the new page takes over the
      // old next sibling before the links are rewritten below.
      dbf.getFile().write(newPage, header, keys);
      // The old next sibling's prev link is pointed at the new page, giving the chain left half,
      // new page, old next sibling.
      writeSiblingLink(nextPage, newPage, true);
      keyCount = idx;
      ByteCodec.writeInt(keyCount,header, 2,2);
      ByteCodec.writeInt(prevPage,header, 4,4);
      ByteCodec.writeInt(nextPage=newPage,header, 8,4);

      // Only the root case puts the left half on a different page, so only then does the previous
      // sibling's next link move to childW.
      if (childW != pageNumber) {
          writeSiblingLink(prevPage, childW, false);
      }

      // A full parent is rebalanced first so it has room for the separator; rebalanceNode returns
      // where this node's entry now sits, which becomes the new childIndex.
      if (parent != null && slotsPerPage ==  ( (IdxIndexNode) parent).keyCount) {
        childIndex = ( (IdxIndexNode) parent).rebalanceNode( locateInParent());
      }
      if (parent == null) { // the root keeps its page and points to both halves
        // The left half is written to childW with the header built above, before initRoot
        // overwrites this node's header and data.
        dbf.getFile().write(childW, header, data);
        initRoot(this, NODE_ROOT ,
                 data, (idx - 1) * recordSize, childW,
                 keys, (moved - 1) * recordSize, newPage);
      }
      headerDirty = true;
      dataDirty = true;
      flush();
      if (parent != null) {
        int childPos = locateInParent();
             // The parent's entry for this page is lowered to the key of entry idx-1, now the last
             // key on this page.
             ArrayOps.copy(data, (idx - 1) * recordSize,
                                      ( (IdxIndexNode) parent).data,
                                      childPos, dbf.keyLength);
      // The new entry goes one entry after this page's entry, keyed with the moved half's last key
      // and pointing at newPage; this insert can split the parent in turn.
      byte[] keyBuf = ArrayOps.slice(keys, (moved - 1) * recordSize, dbf.keyLength);
      ( (IdxIndexNode) parent).insertIntoLeaf(childPos + recordSize, keyBuf, newPage);
    }
  }

  /**
   * Frees room in this full branch by moving part of its entries to a new page childW, and returns
   * the byte offset where the entry at position now sits. If position lies in the first half, the
   * entries after it move; otherwise the ones before it move. With a parent that has a free slot,
   * childW becomes a sibling through a new parent entry. Otherwise childW becomes a child of this
   * node, reached through a single entry.
   */
  private int rebalanceNode(final int position) throws SQLException {
      DbfIndex dbf = tree;
      int recordSize = ( (IdxIndex) dbf).recordSize;
      int slotsPerPage = ( (IdxIndex) dbf).slotsPerPage;
      int pos = position/recordSize;
      int newWritePt = position;
      byte[] keys = new byte[data.length];
      int childW = dbf.readRecordNumber();
      int newPrev = -1;
      int newNext = -1;
      int childCount;
      if (pos < keyCount / 2) {
        // Example: 35 entries and position at entry 3: pos becomes 4, entries 4 to 34 (rest 31)
        // move to the new page, and entries 0 to 3 stay.
        pos++;
        int rest = keyCount - pos;
        ArrayOps.copy(data, pos * recordSize, keys,
                                         0, rest * recordSize);
        ArrayOps.clear(data, pos * recordSize,
                                  rest * recordSize);
        childCount = rest;
        if (parent != null && slotsPerPage != ( (IdxIndexNode) parent).keyCount) {
          ArrayOps.copy(data, (pos - 1) * recordSize,
                                         ( (IdxIndexNode) parent).data,
                                         locateInParent(), dbf.keyLength);
          byte[] keyBuf = ArrayOps.slice(keys, (rest - 1) *
              recordSize, dbf.keyLength);
          ( (IdxIndexNode) parent).insertIntoLeaf(locateInParent() +
                                                      recordSize, keyBuf, childW);
          keyCount = pos;
        } else {
          // Slot pos gets the moved block's last key and a pointer to childW, so this node keeps
          // pos + 1 entries.
          ArrayOps.copy(keys, (rest - 1) * recordSize,
                                         data, pos * recordSize,
                                         dbf.keyLength);
          ByteCodec.writeInt(childW, data,
                                        pos * recordSize + dbf.keyLength,
                                        pointerSize);
          keyCount = pos + 1;
        }
      } else
      {
        int rest = keyCount - pos;
        ArrayOps.copy(data, 0, keys, 0, pos * recordSize);
        childCount = pos;
        if (parent != null && slotsPerPage != ( (IdxIndexNode) parent).keyCount) {
          ArrayOps.move(data, pos * recordSize, 0, rest * recordSize);
          ArrayOps.clear(data, rest * recordSize,
                                    pos * recordSize);
          keyCount = rest;
          // The entry at position is now the first one, so its offset becomes 0.
          newWritePt = 0;
            // The moved block precedes this node's entries, so its separator is inserted at this
            // node's own offset in the parent, ahead of this node's entry.
            byte[] keyBuf = ArrayOps.slice(keys, (pos - 1) * recordSize,
                dbf.keyLength);
          ( (IdxIndexNode) parent).insertIntoLeaf(locateInParent(), keyBuf, childW);
        } else {
          // Entry pos-1, the moved block's last one, stays as slot 0 so its key serves as the
          // separator, and only its pointer is replaced by childW; the caller's entry then sits at
          // slot 1.
          ArrayOps.move(data, (pos - 1) * recordSize, 0, (rest + 1) * recordSize);
          ArrayOps.clear(data, (rest + 1) * recordSize,
                                    (pos - 1) * recordSize);
          ByteCodec.writeInt(childW, data, dbf.keyLength, pointerSize);
          keyCount = rest + 1;
          newWritePt = recordSize;
        }
      }

      //写子结点系统头
      ByteCodec.writeInt(0,header, 0,2);
      // The new page is a non-root branch without sibling links. header is reused for it, so
      // this node's header is restored afterwards.
      ByteCodec.writeInt(childCount,header, 2,2);
      // The new page gets -1 for both sibling links.
      ByteCodec.writeInt(newPrev,header,4,4);
      ByteCodec.writeInt(newNext,header, 8,4);
      dbf.getFile().write(childW, header, keys); //子结点写到文件

      //改变老子结点的系统头
      ByteCodec.writeInt(flags,header, 0,2);
      ByteCodec.writeInt(keyCount,header, 2,2);
      ByteCodec.writeInt(prevPage,header,4, 4);
      ByteCodec.writeInt(nextPage,header, 8,4);

      headerDirty = true;
      dataDirty = true;
      flush();
      return newWritePt;
  }

  // writes the prev (isNext == false) or next link of the page at from
  private boolean writeSiblingLink(long from,int to,boolean isNext)
      throws SQLException
  {
    // Writes page to into a sibling field of page from and drops from out of the cache, returning
    // whether a write happened; -1 marks a missing sibling. The code adds 4, the prev field's
    // header offset, when isNext is true (from is a next sibling being linked back) and 8, the
    // next field's offset, otherwise.
    if (from == -1L) {
      return false;
    }

    DbfIndex dbf = tree;
    dbf.getFile().writeIntLE(from+(isNext?4:8) , to);
    tree.releaseCacheEntry((int) from);
    return true;
  }

    /**
     * Rewrites the node dbf in memory as a root with two entries: the key at keyOff1 of keys1
     * pointing to page1, then the key at keyOff2 of keys2 pointing to page2. Both sibling links
     * become -1. The page reaches disk when the caller flushes.
     */
    private static final void initRoot(IdxIndexNode dbf, int flag,
                                       byte[] keys1, int keyOff1, long page1,
                                       byte[] keys2, int keyOff2, long page2) {
        dbf.flags = flag;
        ByteCodec.writeInt(dbf.flags, dbf.header, 0,2);

        int nNext = 2;
        dbf.keyCount = nNext;
        ByteCodec.writeInt(dbf.keyCount, dbf.header, 2,2);

        dbf.prevPage = -1;
        dbf.nextPage = -1;
        ByteCodec.writeInt(dbf.prevPage, dbf.header, 4,4);  //页的prev位置
        ByteCodec.writeInt(dbf.nextPage, dbf.header, 8,4);  //页的next位置

        nNext = 0;
        ArrayOps.copy(keys1, keyOff1, dbf.data, nNext,dbf.tree.keyLength);
        nNext += dbf.tree.keyLength;
        ByteCodec.writeLong(page1, dbf.data, nNext, dbf.pointerSize);
        nNext += dbf.pointerSize;

        ArrayOps.copy(keys2, keyOff2, dbf.data, nNext ,dbf.tree.keyLength);
        nNext += dbf.tree.keyLength;
        ByteCodec.writeLong(page2, dbf.data, nNext, dbf.pointerSize);
    }

    /**
     * The value passed as page is stored in the key-count field at bytes 2 and 3; every caller in
     * this class passes a key count there.
     */
    protected static final void writeHeader(byte[] record,
                                          int flags,int page,
                                          int prev, int next) {
      ByteCodec.writeInt( flags, record, 0,2);
      ByteCodec.writeInt( page,record, 2,2);
      ByteCodec.writeInt( prev,record,4, 4);
      ByteCodec.writeInt( next,record, 8,4);
    }

    /**
     * Builds the index pages from keys that are already sorted.
     */
    protected void bulkLoad(final SortedKeys keys)
      throws SQLException {
      bulkLoadNodes(this, keys, tree.keyLength);
      DbfIndex dbf = tree;
      dbf.advance(false);
    }

    /**
     * Writes the leaves in key order, then each branch level from the separators of the level
     * below, ending with a one-page level written to node.pageNumber as the root. An entry is
     * byteLength key bytes plus a 4-byte pointer, and a page holds 500 / (byteLength + 4) of them;
     * 10-byte keys give 35. keys2 gets one separator per written page: its last key with the
     * pointer replaced by the page number.
     */
    private final static void bulkLoadNodes(IdxIndexNode node,
                                   final SortedKeys keys,
                                   int byteLength)
    throws SQLException {
      DbfIndex dbf = node.tree;
      byte[] key2 = new byte[byteLength+4];
      ByteRecordList keys2 = new ByteRecordList(key2.length,
          keys.getBufferSource(), 1000);
      int flag = NODE_LEAF;
      int nKeys = 0;
      int kPerPage = 500 /key2.length;
      int prev = -1;
      int next = -1;
      byte[] record = new byte[512];
      writeHeader(record,flag,nKeys,prev,next);
      //写叶结点
      for(int i2 = 0 ; i2 < keys.size() ; i2++) {
        keys.copyKey(i2, key2, 0);
          keys.copyRecordNumber(i2, key2, key2.length - 4); //读一个记录
        ByteCodec.readInt(key2, byteLength, 4);
        if (kPerPage > nKeys) {
          ArrayOps.copy(key2, 0, record,
                                      12 + nKeys * key2.length, key2.length);
          nKeys++;
        } else { // page full: write it and pass its last key up one level
          int page;
          // Page numbers are reserved one page ahead. The first full page takes a fresh number,
          // and each later page reuses the number already written as its predecessor's next link,
          // so the sibling chain matches the pages written.
          if (next == -1) {
              page = dbf.readRecordNumber();
          } else {
              page = next;
              dbf.releaseCacheEntry(page);
          }
          next = dbf.readRecordNumber();
          writeHeader(record,flag,nKeys, prev,next);
          dbf.getFile().write(page, record);
          prev = page;
          ArrayOps.clear(record,12,record.length-12);
          // Entry i2-1 is the last one on the page just written; i2-- makes the loop place the key
          // that did not fit on the fresh page.
          keys.copyKey(i2 - 1, key2, 0);
          keys.copyRecordNumber(i2 - 1, key2, key2.length - 4);
          ByteCodec.writeInt(page, key2, byteLength, 4);
          keys2.add(key2);
          nKeys = 0;
          i2--;
        }
      }

      int lastPage;
      if (next == -1) { // a single page becomes the root
        lastPage = (int) node.pageNumber;
        // flag becomes NODE_LEAF plus NODE_ROOT. With no keys at all this yields one empty root
        // leaf, and keys2 stays empty, so no branch level is built.
        flag|=NODE_ROOT;
      } else {
        lastPage = next;
        next = -1;
        // key2 still holds the last key read by the loop, so the last leaf's separator is that key
        // with the last page's number.
        ByteCodec.writeInt(lastPage, key2, byteLength, 4);
        keys2.add(key2);
      }
      writeHeader(record,flag,nKeys, prev,next);
      dbf.getFile().write(lastPage, record);
      // keys2 grows while it is read. Each pass reads the range from levelStart to levelEnd and
      // appends the next level after it, until a level fits in one page and adds nothing. The root
      // therefore always lands at node.pageNumber.
      if (keys2.size() > 0) {
        // Branch pages carry flag 0 until the top level adds NODE_ROOT.
        int levelFlag = 0;
        int levelEnd;
        // every pass builds one level from the keys added by the level below
        for (int levelStart = 0; (levelEnd = keys2.size()) > levelStart; levelStart = levelEnd) {
          int levelPrev = -1;
          int levelNext = -1;
          int levelKeys = 0;
          ArrayOps.clear(record, 12, record.length-12); //清除前段
          for(int idx=levelStart; idx < levelEnd; idx++) {
            keys2.get(idx, key2);

            if (kPerPage > levelKeys) {
              ArrayOps.copy(key2, 0, record,
                                          12 + levelKeys * key2.length, key2.length);
              levelKeys++;
            }
            else
            {
              int page;
              if (levelNext == -1) {
                  page = dbf.readRecordNumber();
              } else {
                  page = levelNext;
                  dbf.releaseCacheEntry(page);
              }
              levelNext = dbf.readRecordNumber();
              writeHeader(record,levelFlag,levelKeys, levelPrev,levelNext);
              dbf.getFile().write(page, record);
              levelPrev = page;
              ArrayOps.clear(record, 12, record.length-12); //清除前段
              keys2.get(idx - 1, key2);
              ByteCodec.writeInt(page, key2, byteLength, 4);
              keys2.add(key2);
              levelKeys = 0;
              idx--;
            }
          }

          int levelPage;
          if (levelNext == -1) { // this level fits in one page: it is the root
            levelPage = (int) node.pageNumber;
            levelFlag |= NODE_ROOT;
          }
          else
          {
            levelPage = levelNext;
            levelNext = -1;
            ByteCodec.writeInt(levelPage, key2, byteLength, 4);
            keys2.add(key2);
          }
          writeHeader(record, levelFlag, levelKeys, levelPrev, levelNext);
          dbf.getFile().write(levelPage, record);
        }
      }
      keys2.close();
    }

    /**
     * Writes a new page holding at most one entry and returns its position.
     */
    private int createNode(int flags, byte[] key, int keyRecordNo,
                           int ptrOne,int ptrTwo)
        throws SQLException {
      byte[] headerRecordAndKeys = new byte[512];
      writeHeader(headerRecordAndKeys, flags, key == null ? 0 : 1, ptrOne, ptrTwo);
      if (key != null) {
        ArrayOps.copyKey(key, headerRecordAndKeys, 12, tree.keyLength);
        ByteCodec.writeInt(keyRecordNo, headerRecordAndKeys,
                                      12 + tree.keyLength, pointerSize);
      }

      int pos = tree.readRecordNumber();
      tree.getFile().write(pos, headerRecordAndKeys);
      return pos;
    }

    @Override
    protected boolean insertKey(byte[][] keys, int recno) throws SQLException {
        // Only keys[0] takes part in the insert.
        return insertKey(keys[0], recno);
    }

    /**
     * Descends from this node to the leaf where key belongs and inserts it there with recno. duple
     * is nonzero when the key counts as new. For kind 1 it is always new, and a negative search
     * result gives 1. For a position past the last entry, duple takes the comparison with the last
     * existing key, so a key equal to that key is treated as a duplicate.
     */
    private boolean insertKey(byte[] key, int recno) throws SQLException {
      int recordOff;
      int pos;
      int duple;

      boolean isLeaf = (flags & NODE_LEAF) != 0;
      int recordSize = ( (IdxIndex) tree).recordSize;
      if ((tree.kind != 1)) {
          pos = ArrayOps.binarySearch(data, 0,
                                               keyCount,
                                               recordSize, key);
        duple = 0;
      } else {
          pos = ArrayOps.binarySearch(data, 0,
                                              keyCount, recordSize,
                                              key); //返回insert点
        duple = 1;
      }
      if (pos < 0) {
        pos = -1 - pos;
        duple = 1;
      }
      recordOff = pos*recordSize;
      int idx = -1;
      if (pos > 0 && (tree.kind != 1)) {
        idx = compareKeyBytes(tree, data, recordOff - recordSize, tree.keyLength, key);
        if(pos==keyCount)
            duple=idx;
      }
      if (isLeaf) {
        if ((duple != 0 && duple != Integer.MAX_VALUE && duple != Integer.MIN_VALUE) || !(tree.kind != 1)) {
          insertIntoLeaf(recordOff, key, recno);
          return true;
        }
        // duplicate key in a unique index
        if (tree.kind == 2) {
          return false;
        }
        throw ExceptionFactory.create("Failed to insert a duplicate key of Record " +
                               recno, 143360);
      }
      if (keyCount == 0) { //如果空，那么增加一个结点
        // The new leaf page holds only this key and has no siblings; this branch gets one entry
        // pointing to it.
        insertIntoLeaf(recordOff, key,
                       createNode(NODE_LEAF, key, recno, -1, -1));
        return true;
      }

      // Reached when key equals the last entry's key, so the descent goes into the last child
      // instead of past it.
      if (pos == keyCount && duple == 0) {
        pos--;
        recordOff -= recordSize;
      }
      IdxIndexNode o;
      if(pos>=keyCount){
        // the key is beyond the last entry: raise the last key along the rightmost path
        o = this;
        do {
          // Example: 3 entries of 10-byte keys and 4-byte pointers give last = 28, the start of
          // entry 2. Each branch on the rightmost path takes key as its last key, so separators
          // stay the highest key of their child.
          int last = (o.keyCount - 1) * (tree.keyLength + o.pointerSize);
          ArrayOps.copyKey(key, o.data, last, o.tree.keyLength);
          o.dataDirty = true;
          o.flush();
          o = childAt(o, ByteCodec.readInt(o.data, last + tree.keyLength,
                                 o.pointerSize), last);
        } while (o.keyCount > 0 && (o.flags & NODE_LEAF) == 0);
      } else {
        o = childAt(this, ByteCodec.readInt(data, recordOff + tree.keyLength,
                                 pointerSize), recordOff);
        // When the previous entry's key equals key (idx 0) and the chosen child starts above key,
        // the previous child is used instead, since its highest key equals key.
        if (duple > 0 && idx == 0 && compareKeyBytes(tree, o.data, 0, tree.keyLength, key) > 0) {
          int prevOff = recordOff - recordSize;
          o = childAt(this, ByteCodec.readInt(data, prevOff +
                                  tree.keyLength, pointerSize),
                      prevOff);
        }
      }

      return  o.insertKey(key, recno);
    }


    /**
     * Deletes the entry at byte offset recordOffset by sliding the later entries down one entry.
     * Example: three 14-byte entries and offset 14 give i 28 and move 14 bytes from 28 to 14. A
     * non-root page left empty is unlinked from both siblings, handed to tree.releaseKey and
     * removed from its parent in the same way, which can cascade upward; an empty root page stays.
     */
    private void removeEntry(int recordOffset)
        throws SQLException
    {
        int recordSize = ((IdxIndex) tree).recordSize;
        int i = recordOffset + recordSize;
        ArrayOps.move(data, i,
                                   i - recordSize,
                                   (keyCount - 1) * recordSize -
                                   recordOffset);
        keyCount--;
        ByteCodec.writeInt(keyCount,header, 2,2);

        if (parent != null && keyCount == 0) {
            // unlink the empty page and remove its entry from the parent
            writeSiblingLink(prevPage, nextPage, false);
            writeSiblingLink(nextPage, prevPage, true);
            int pos = locateInParent();
            tree.seekTo(pageNumber);
            tree.releaseKey(this);
            ( (IdxIndexNode) parent).removeEntry(pos);
            ( (AbstractIndexNode) parent).flush();
        }
        headerDirty = true;
        dataDirty = true;
        flush();
    }

    @Override
    protected boolean deleteKey(byte[][] keys, int recno) throws SQLException {
        // The record number is encoded with ByteCodec.toBytes so it can be compared byte for byte
        // with an entry's pointer field.
        byte[] key = keys[0];
        return deleteFromNode(key, ByteCodec.toBytes(recno), recno);
    }

    /**
     * Removes the entry whose key equals key and whose pointer bytes equal recordNoKey, and
     * returns whether one was removed. A leaf scans from the search position until it meets a
     * greater key. A branch tries each child whose highest key is not below key and gives up after
     * the first greater one. When kind is not 1, only the entry at the search position is tried.
     */
    private boolean deleteFromNode(byte[] key, byte[] recordNoKey, int nRecordNo)
        throws SQLException {

      DbfIndex dbf = tree;
      int nPos, i;
      int doneReason;
      int recordOff;
      boolean isLeaf = ( (flags & NODE_LEAF) != 0);
      int recordSize = ( (IdxIndex) dbf).recordSize;
      nPos = ArrayOps.binarySearch(data, 0,
                                          keyCount, recordSize, key);
      doneReason = keyCount;
      // The range limit below applies whether or not the search found an exact match.
      if (nPos < 0) {
        nPos = -1 - nPos;
      } if ((dbf.kind != 1) && nPos < keyCount) {
        doneReason = nPos + 1; // 不再有重複對象
      }
      recordOff = nPos * recordSize;
      if (isLeaf) {
        for (i = nPos; i < doneReason; i++) {
            int v = compareKeyBytes(dbf, data, recordOff, key.length, key);
          if (v > 0) {
            break; // 以後無法再有比這大的
          }
          // An entry with a matching key but another record number is passed over, so equal keys
          // of different records can sit side by side in a leaf.
          if (v == 0 && ArrayOps.compareAt(data,
                                      recordOff + dbf.keyLength, recordNoKey) == 0) {
            removeEntry(recordOff);
            return true;
          }
          recordOff += recordSize;
        }
      } else {
        for (i = nPos; i < doneReason; i++) {
          int v = compareKeyBytes(dbf, data, recordOff, key.length, key);
          if(v >= 0) {
          IdxIndexNode cp = childAt(this, ByteCodec.readInt(data, recordOff + dbf.keyLength, pointerSize),
                                 recordOff);
            if (cp.deleteFromNode(key, recordNoKey, nRecordNo)) {
              return (true);
            }

            if (v > 0) { // 以後無法再有比這大的
              return false;
            }
          }
        recordOff += recordSize;
        }
      }
      return false;
    }

}
