/*
 * Keeps a paged tree over record numbers for one index expression. Leaf pages carry one bit per
 * record for a block of 3968 records, and inner pages carry 8-byte entries that pair the last
 * record number a child covers with that child's page id. Searches (bindParams), full scans
 * (writeTo), updates (readBytes) and inserts (skipBytes) start at a node and walk down through
 * getOrCreateChild, which reuses nodes cached in the index, to act on the leaf. An insert that
 * overflows a leaf or an inner page adds pages and pushes entries upward, and the root is rebuilt
 * as a two-entry node when it splits. Changed buffers are marked dirty and written back through
 * flushPending.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BitUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongCollection;
import com.valsalia.paradox.ByteShifter;
import java.sql.SQLException;

public class BitmapIndexNode extends IndexFilter {
  /**
   * Raw flags word from the first two bytes of the page: the value 2 marks a leaf page and the
   * value 1 marks the root.
   */
  private int flags = 0;
  /**
   * Page ids of the left and right neighbours on the same level, kept at head offsets 4 and 8; -1
   * means there is no neighbour.
   */
  private long leftPage = 0, rightPage = 0;
  /**
   * First record number covered by a leaf's bitmap; writeNode sets it to a multiple of 3968, so
   * block 2 starts at 7936.
   */
  private int baseRecord = 0;
  protected static final int BITMAP_INDEX_NONE = 0;
  protected static final int BITMAP_INDEX_ROOT = 1;
  protected static final int BITMAP_INDEX_PAGE = 2;
  /**
   * Byte offset in the parent's entry area where this node's entry was last seen; findChildIndex
   * checks it before scanning.
   */
  private int childIndex;

  /**
   * Builds the node for mdx and loads its page buffers through checkState.
   */
  protected BitmapIndexNode(DbfTable mdx) throws SQLException {
    super(mdx);
    checkState();
  }

  /**
   * Returns the node the index has cached for pageId under parent, or builds one (which reads its
   * page) and registers it, so later walks reuse the same object and its pending buffers.
   */
  private static BitmapIndexNode getOrCreateChild(BitmapIndexNode parent,
                                              long pageId, int childPointerIndex) throws
      SQLException {
    BitmapIndexNode node = (BitmapIndexNode) parent.index.lookupEntry(parent, pageId);
    if (node == null) {
      node = new BitmapIndexNode(parent, pageId, childPointerIndex);
      parent.index.putEntry(node);
    }
    return node;

  }

  /**
   * childIndex is the byte offset of this node's entry in the parent's tail; it is only a hint,
   * because entries move when the parent shifts or splits.
   */
  private BitmapIndexNode(BitmapIndexNode parent, long pageId, int childIndex) throws SQLException {
    super(parent, pageId);
    this.childIndex = childIndex;
    checkState();
  }

  /**
   * Reads the flags first to learn the page layout. A leaf has a 16-byte head (flags, count, left,
   * right, base record) and a 496-byte bitmap holding 496 * 8 = 3968 bits. An inner page has a
   * 12-byte head and a 500-byte tail with room for 62 full 8-byte entries. Both layouts total 512
   * bytes, which readPair reads together.
   */
  @Override
  protected void checkState()  throws SQLException {
    byte[] buf = new byte[2];
    ( (ExpressionIndex) index).currentSegment().readAt(pageId, buf);
    flags = ByteUtil.readShortLE(buf, 0, 2);
    boolean oldNode = (flags & BITMAP_INDEX_PAGE) != 0;
    if (oldNode) {
      pendingHead = new byte[16];
      pendingTail = new byte[496];
    }
    else {
      pendingHead = new byte[12];
      pendingTail = new byte[500];
    }
    ( (ExpressionIndex) index).currentSegment().readPair(pageId, pendingHead, pendingTail);
    // On a leaf this is the number of bitmap bits in use; on an inner page it is the number of
    // entries.
    rowCount = ByteUtil.readShortLE(pendingHead, 2, 2);
    leftPage = ByteUtil.readShortLE(pendingHead, 4, 4);
    rightPage = ByteUtil.readShortLE(pendingHead, 8, 4);
    if (oldNode) {
      baseRecord = ByteUtil.readIntLE(pendingHead, 12, 4);
    }
  }

  /**
   * Every call fails with error code 393216.
   */
  @Override
  public void bind(LongCollection sink, TypedCells cells,
                   IndexedArrays in) throws SQLException {
    throw ErrorFactory.create("Inner error on optimize expression ",
                                    393216);
  }

  /**
   * Adds to out the record numbers in this subtree that match operator and keys; an inner page
   * passes the call to each child in entry order.
   */
  @Override
  public void bindParams(LongCollection out, byte[][] keys, int operator,
                          Object valueObj, int type) throws SQLException {

    ExpressionIndex mdx = (ExpressionIndex) index;
    if ( (flags & BITMAP_INDEX_PAGE) != 0) {
      byte[] param;
      byte[] b1 = new byte[1];
      // In the first block scanning starts at bit 1, so record 0 is never reported.
      int r = baseRecord == 0 ? 1: 0;
      switch (operator) {
        // Both operators keep each record whose bit value equals the first byte of keys[0].
        case 1036:
        case 1037:
          param = keys[0];
          byte bt = param[0];
          for (; r < rowCount; r++) {
            if (BitUtil.getBit(pendingTail[r / 8], r % 8) == bt) {
              out.add(baseRecord + r);
            }
          }

          break;
        // Same test, but the loop stops at the first match, so this leaf adds at most one record.
        case 1082: {
          param = keys[0];
          byte bt2 = param[0];
          for (; r < rowCount; r++) {
            if (BitUtil.getBit(pendingTail[r / 8], r % 8) == bt2) {
              out.add(baseRecord + r);
              break;
            }
          }
          break;
        }
        // Other operators wrap the bit in a one-byte key and pass it to evaluateKey; bit 0 of the
        // result marks a match.
        default:
          for (; r < rowCount; r++) {
            b1[0] = BitUtil.getBit(pendingTail[r / 8], r % 8);
            int result = evaluateKey(mdx, b1, 0, mdx.size, keys, operator, valueObj,false);
            if ( (result & 0x01) != 0) {
              out.add(baseRecord + r);
            }
          }

      }
    }
    else {
      // Each 8-byte entry holds its child's page id in bytes 4 to 7, and the entry's offset also
      // serves as the child's slot hint.
      int offset = 0;
      for (int i = 0; i < rowCount; i++, offset += 8) {
        int pageId = ByteUtil.readIntLE(pendingTail, offset + 4, getBufferSize());
        BitmapIndexNode node = getOrCreateChild(this, pageId, offset);
        node.bindParams(out, keys, operator, valueObj, type);
      }
    }
  }

  /**
   * A leaf appends every record number it covers, from its start up to rowCount, whatever the bit
   * value; an inner page recurses into each child in entry order.
   */
  @Override
  public void writeTo(LongList out) throws SQLException {

    if ( (flags & BITMAP_INDEX_PAGE) != 0) {
      int offset = 0;
      int r = baseRecord == 0 ? 1: 0;

      for (; r < rowCount; r++) {
        out.add((long) (baseRecord + r));

      }
    }
    else {
      int offset = 0;
      for (int i = 0; i < rowCount; i++, offset += 8) {
        int pageId = ByteUtil.readIntLE(pendingTail, offset + 4, getBufferSize());
        BitmapIndexNode node = getOrCreateChild(this, pageId, offset);
        node.writeTo(out);
      }
    }

  }

  /**
   * Sets the bit of an existing record no when bytes[0] == 1 and clears it otherwise, then writes
   * the leaf back. Returns false when no lies outside the leaf's used range. An inner page
   * descends into the first entry whose key is at least no, since each key is the last record its
   * child covers.
   */
  @Override
  protected boolean readBytes(byte[] bytes, long no) throws SQLException {
    int offset;
    if ( (flags & BITMAP_INDEX_PAGE) != 0) {
      // With baseRecord 3968 and no 4000, recordNo is 32, which is bit 0 of bitmap byte 4.
      int recordNo = (int) (no - baseRecord);
      if (recordNo < 0 || recordNo >= rowCount) {
        return false;
      }
      if (bytes[0] == 1) {
        pendingTail[recordNo / 8] = BitUtil.setBit(pendingTail[recordNo / 8], recordNo % 8);
      }
      else {
        pendingTail[recordNo / 8] = BitUtil.clearBit(pendingTail[recordNo / 8], recordNo % 8);
      }
      tailDirty = true;
      flushPending();
      return true;
    }
    offset = 0;
    for (int i = 0; i < rowCount; i++, offset += 8) {
      long key0 = ByteUtil.readIntLE(pendingTail, offset, getBufferSize());
      if (key0 >= no) {
        int pageId = ByteUtil.readIntLE(pendingTail, offset + 4, getBufferSize());
        BitmapIndexNode node = getOrCreateChild(this, pageId, offset);
        return node.readBytes(bytes, no);
      }
    }
    return false;
  }

  /**
   * Lays out the 12-byte head shared by both page kinds: flags, count, then the left and right
   * page ids, all little-endian.
   */
  protected final static void writeHeader(byte[] buf, int flag, int rowCount,
                                        long prev, long next) {
    //flags
    ByteUtil.writeShortLE(flag, buf, 0, 2);
    //record count
    ByteUtil.writeShortLE(rowCount, buf, 2, 2);
    //previous page
    ByteUtil.writeLongLE(prev, buf, 4, 4);
    //next page
    ByteUtil.writeLongLE(next, buf, 8, 4);
  }

  /**
   * Fills a fresh leaf page for record no. The base record is no rounded down to a multiple of
   * 3968, the count reaches just past no, and no's bit is set whenever bytes is non-null. For no
   * 5000: block 1, base 3968, offset 1032, count 1033, bit 0 of byte 16 + 129 = 145.
   */
  protected static void writeNode(byte[] buf, int flag, byte[] bytes, long no,
                                  long prev,
                                  long next) throws SQLException {
    long blockNo = (no) / MAX_RECORDS_PER_NODE;
    ByteUtil.writeVarLE(blockNo * MAX_RECORDS_PER_NODE, buf, 12, 4);
    int offset = (int) (no - blockNo * MAX_RECORDS_PER_NODE);
    writeHeader(buf, flag, offset + 1, prev, next);

    if (bytes != null) {
      buf[16 + offset / 8] = BitUtil.setBit(buf[
          16 +
          offset / 8], offset % 8);
    }
  }

  /**
   * Builds a leaf for recoNo, writes it at the page number given by the index's current
   * getRowCount(), and returns that number as the new page id.
   */
  private long allocateNode(int flag, byte[] bytes, long recoNo, int prev,
                           int next) throws SQLException {
    byte[] buf = new byte[index.getBlockSize()];
    writeNode(buf, flag, bytes, recoNo, prev, next);
    long mdxBlockNo = ( (ExpressionIndex) index).getRowCount();
    ( (ExpressionIndex) index).currentSegment().writeFully(mdxBlockNo, buf);
    return mdxBlockNo;
  }

  /**
   * Inserts record recNo: a leaf handles it in insertBitmapRecord, while an inner page follows the
   * first entry whose key is at least recNo.
   */
  @Override
  protected boolean skipBytes(byte[] bytes, long recNo) throws SQLException {
    if ( (flags & BITMAP_INDEX_PAGE) != 0) {
      return insertBitmapRecord(bytes, recNo);
    }
    long pageId = 0;
    int offset = 0;
    for (int i = 0; i < rowCount; i++, offset += 8) {
      long key0 = ByteUtil.readIntLE(pendingTail, offset, getBufferSize());
      if (key0 >= recNo) {
        pageId = ByteUtil.readIntLE(pendingTail, offset + 4, getBufferSize());
        break;
      }
    }
    // dig down
    if (pageId == 0) {
      // When no entry covers recNo, offset ends at rowCount * 8, so a new leaf with -1 neighbours
      // is appended at the end, keyed by the last record of recNo's block; recNo 9000 gives 2 *
      // 3968 + 3967 = 11903.
      long recordNo = allocateNode(BITMAP_INDEX_PAGE, bytes, recNo, -1, -1);
      long blockNo = recNo / MAX_RECORDS_PER_NODE;
      insertEntry(offset,
                  blockNo * MAX_RECORDS_PER_NODE + MAX_RECORDS_PER_NODE -
                  1, (int) recordNo);
      return true;
    }
    else {
      BitmapIndexNode node = getOrCreateChild(this, pageId, offset);
      return node.skipBytes(bytes, recNo);
    }
  }

  /**
   * Writes prevBlockNo into a neighbour page's left link (offset 4) or right link (offset 8), then
   * drops that page from the node cache so it is read again; a pageId of -1 means no neighbour,
   * and nothing is written.
   */
  private boolean updatePointer(long pageId, long prevBlockNo, boolean isLeftPage) throws SQLException {
    if (pageId == -1) {
      return false;
    }
    ((ExpressionIndex) index).currentSegment().
        writeIntLongAt(pageId +
                       (isLeftPage ? 4 : 8), prevBlockNo);
    index.removeAt(pageId);
    return true;
  }

  /**
   * Inserts the 8-byte entry (key0, nodeId) at byte offset on this inner page, keeping entries in
   * key order; offset is a multiple of 8 no larger than rowCount * 8. A full page of 62 entries
   * splits in two and passes the split upward.
   */
  private void insertEntry(int offset, long key0, long nodeId) throws SQLException {
    int maxEntriesThisNode = MAX_CHILDREN;
    ExpressionIndex mdx = (ExpressionIndex) index;
    int entrySize = 8;
    if (maxEntriesThisNode > rowCount) {
      // simple, insert the entry
      ByteShifter.shiftRange(pendingTail, offset, offset + entrySize, (rowCount) * entrySize - offset);
      ByteUtil.writeVarLE(key0, pendingTail, offset, getBufferSize());
      ByteUtil.writeVarLE(nodeId, pendingTail, offset + 4, getBufferSize());
      rowCount++;
      ByteUtil.writeShortLE(rowCount, pendingHead, 2, 2);
    } else {

      byte[] gab = new byte[pendingTail.length];
      // Picks how many entries stay on the left, leaning toward the insert position: with 62
      // entries, an insert at entry 50 keeps 41 on the left and puts 22 on the right, counting the
      // new entry.
      int at = offset / 8;
      if (at == 0) {
        at++;
      }
      else if (at == rowCount) {
        at--;
      }
      else if (at > rowCount * 2 / 3) {
        at = rowCount * 2 / 3;
      }
      else if (at > rowCount / 3) {
        at = rowCount / 2;
      }
      else {
        at = rowCount / 3;
      }
      int newRowCount = rowCount + 1 - at;
      // The new entry falls in the left half, so the right half takes the entries from at - 1
      // onward before the left part shifts to make room.
      if (offset < at * entrySize) {
        int rightSlot2 = (at - 1) * entrySize;
        ArrayUtil.copy(pendingTail, rightSlot2, gab, 0, newRowCount * entrySize);
        ByteShifter.shiftRange(pendingTail, offset, offset + entrySize, rightSlot2 - offset);
        ByteUtil.writeVarLE(key0, pendingTail, offset, getBufferSize());
        ByteUtil.writeVarLE(nodeId, pendingTail, offset + 4, getBufferSize());
      } else {
        // The new entry falls in the right half, so gab is built from the entries before offset,
        // then the new entry, then the rest.
        int rightSlot2 = at * entrySize;
        ArrayUtil.copy(pendingTail, rightSlot2, gab, 0, offset - rightSlot2);
        //leave a hole at offset:offset+entrySize
        ByteUtil.writeVarLE(key0, gab, offset - rightSlot2, getBufferSize());
        ByteUtil.writeVarLE(nodeId, gab, offset - rightSlot2 + 4, getBufferSize());
        ArrayUtil.copy(pendingTail, offset, gab, offset - rightSlot2 + entrySize,
                         (rowCount) * entrySize -
                         offset);
      }
      // Both halves are ordinary pages, so the root bit (value 1) is cleared from the flags.
      boolean isRoot = (flags & BITMAP_INDEX_ROOT) != 0;
      if (isRoot) {
        flags &= 0xfffe;
        ByteUtil.writeShortLE(flags, pendingHead, 0, 2);
      }
      // The right half goes to a new page number taken from getRowCount(); a non-root node keeps
      // its own page for the left half and is dropped from the cache.
      long rightPage = mdx.getRowCount();
      long leftPage;
      if (parent == null) {
        leftPage = mdx.getRowCount();
      }
      else {
        leftPage = pageId;
        index.removeAt(pageId);
      }
      // The right half's head points left at the left half and keeps this node's old right link.
      ByteUtil.writeShortLE(newRowCount, pendingHead, 2, 2);
      ByteUtil.writeLongLE(leftPage, pendingHead, 4, 4);
      mdx.currentSegment().writePair(rightPage, pendingHead, gab);
      // The old right neighbour now links back to the new right half.
      updatePointer(this.rightPage, rightPage, true);
      rowCount = at;
      ByteUtil.writeShortLE(rowCount, pendingHead, 2, 2);
      ByteUtil.writeLongLE(this.leftPage, pendingHead, 4, 4);
      ByteUtil.writeLongLE(this.rightPage = rightPage, pendingHead, 8, 4);
      updatePointer(this.leftPage, leftPage, false);
      // In the parent, this node's key becomes the last key of the left half, and an entry for the
      // right half, keyed by its last key, goes into the next slot; that insert may split the
      // parent in turn.
      if (parent != null) {
        int index = ByteUtil.readIntLE(pendingTail, (at - 1) * entrySize, getBufferSize());
        int childPointIndex = findChildIndex();
        ByteUtil.writeVarLE(index, ( (IndexFilter) parent).pendingTail, childPointIndex,
                            getBufferSize());
        index = ByteUtil.readIntLE(gab, (newRowCount - 1) * entrySize, getBufferSize());
        ((BitmapIndexNode) parent).insertEntry(childPointIndex + entrySize, index, rightPage);
      }
      else {
        // A splitting root writes its left half out, then turns into a new root with one entry per
        // half.
        mdx.currentSegment().writePair(leftPage, pendingHead, pendingTail);
        initRoot(this , ByteUtil.readIntLE(pendingTail, (at - 1) * entrySize, getBufferSize()),
                 leftPage,
                 ByteUtil.readIntLE(gab, (newRowCount - 1) * entrySize, getBufferSize()),
                 rightPage);
      }
    }
    // Marks both buffers dirty so flushPending writes this node's page.
    headDirty = true;
    tailDirty = true;
    flushPending();
  }

  /**
   * Finds the byte offset of this node's entry in the parent's tail, trying the cached childIndex
   * first and then scanning the entries. Fails with error 143360 when there is no parent or this
   * page id is not found.
   */
  private final int findChildIndex() throws SQLException {
    if (parent == null) {
      throw ErrorFactory.create("Please reindex index expression " + index.description +
                                      ": Failed to find his parent node for a child index node at:" +
                                      pageId, 143360);
    }
    IndexFilter parentNode = (IndexFilter) parent;
    int me = (int) pageId;

    if (me == ByteUtil.readIntLE(parentNode.pendingTail, childIndex + 4, getBufferSize())) {
      return childIndex;
    }
    // the cached slot is stale, search the parent for this page
    childIndex = 0;
    for (int i = 0; i < parentNode.rowCount; i++) {
      if (ByteUtil.readIntLE(parentNode.pendingTail, childIndex + 4, getBufferSize()) == me) {
        return childIndex;
      }
      childIndex += 8;
    }
    throw ErrorFactory.create("Please reindex index expression " + index.description +
                                    ": Failed to find a child node at:" +
                                    pageId + " in his parent node.", 143360);
  }

  /**
   * Rebuilds node as an inner root with two entries and no neighbours, swapping a leaf-sized
   * buffer pair for the 12/500 inner layout. index1 and index2 are written as the entry keys, and
   * key1 and key2 as the child page ids.
   */
  private static final void initRoot(BitmapIndexNode node, long index1, long key1, long
                               index2, long key2) {
    if (node.pendingHead.length == 16) {
      node.pendingHead = new byte[12];
      node.pendingTail = new byte[500];
      node.setBufferSize(node.index.getShift());
    }
    //flags
    ByteUtil.writeShortLE(node.flags = BITMAP_INDEX_ROOT, node.pendingHead, 0, 2);
    //record count
    ByteUtil.writeShortLE(node.rowCount = 2, node.pendingHead, 2, 2);
    //previous page
    ByteUtil.writeLongLE(node.leftPage = -1, node.pendingHead, 4, 4);
    //next page
    ByteUtil.writeLongLE(node.rightPage = -1, node.pendingHead, 8, 4);
    int offset = 0;
    //index value
    ByteUtil.writeVarLE(index1, node.pendingTail, offset, 4);
    offset += 4;
    //pointer to next level
    ByteUtil.writeVarLE(key1, node.pendingTail, offset, node.getBufferSize());
    offset += node.getBufferSize();
    //index value
    ByteUtil.writeVarLE(index2, node.pendingTail, offset, 4);
    offset += 4;
    //pointer to next level
    ByteUtil.writeVarLE(key2, node.pendingTail, offset, node.getBufferSize());

  }

  /**
   * 496 bitmap bytes * 8 bits = 3968, the number of records one leaf page covers.
   */
  private final static int MAX_RECORDS_PER_NODE = 3968;

  /**
   * The number of full 8-byte entries that fit in a 500-byte inner tail.
   */
  private final static int MAX_CHILDREN = 62;

  /**
   * When recordNo falls in this leaf's 3968-record block, sets or clears its bit and grows
   * rowCount to cover it. Otherwise adds a leaf for recordNo's block next to this one and
   * registers it in the level above.
   */
  private boolean insertBitmapRecord(byte[] b, long recordNo) throws SQLException {
    ExpressionIndex mdx = (ExpressionIndex) index;

    // With baseRecord 3968, recordNo 4000 gives offset 32 (bit 0 of byte 4), while recordNo 9000
    // gives 5032, outside the block.
    int offset = (int) (recordNo - baseRecord);
    if (offset >= 0 && offset < MAX_RECORDS_PER_NODE) {
      if (b[0] == 1) {
        pendingTail[offset / 8] = BitUtil.setBit(pendingTail[offset / 8], offset % 8);
      }
      else {
        pendingTail[offset / 8] = BitUtil.clearBit(pendingTail[offset / 8], offset % 8);
      }
      if (offset >= rowCount) {
        rowCount = offset + 1;
        ByteUtil.writeShortLE(rowCount, pendingHead, 2, 2);
      }
      headDirty = true;
      tailDirty = true;
      flushPending();
      return true;
    }
    long rightPage;
    // A root leaf moves its contents to a new page so its own page can become the inner root; any
    // other leaf stays on its page and is dropped from the cache.
    if (parent == null) {
      rightPage = mdx.getRowCount();
    }
    else {
      rightPage = (int) pageId;
      index.removeAt(pageId);
    }
    // add new empty page
    long newPageId = mdx.getRowCount();
    byte[] emptyPageBuf = new byte[index.getBlockSize()];
    // The new leaf is linked before this one when recordNo is below baseRecord, and after it
    // otherwise.
    if (offset < 0) {
      writeNode(emptyPageBuf, BITMAP_INDEX_PAGE, b, recordNo, this.leftPage, rightPage);
      this.leftPage = newPageId;
      ByteUtil.writeLongLE(this.leftPage, pendingHead, 4, 4);
    } else {
      writeNode(emptyPageBuf, BITMAP_INDEX_PAGE, b, recordNo, rightPage,
                this.rightPage);
      this.rightPage = newPageId;
      ByteUtil.writeLongLE(this.rightPage, pendingHead, 8, 4);
    }
    boolean isRoot = (flags & BITMAP_INDEX_ROOT) != 0;
    if (isRoot) {
      flags &= 0xfffe;
      ByteUtil.writeShortLE(flags, pendingHead, 0, 2);
    }
    mdx.currentSegment().writePair(rightPage, pendingHead, pendingTail);
    mdx.currentSegment().writeFully(newPageId, emptyPageBuf);
    // For a former root leaf, the page ids are swapped when needed so the lower block comes first,
    // and each key is its block's last record; base 0 with recordNo 5000 gives 3967 and 7935.
    if (parent == null) {
      long key0;
      long key1;
      if (offset <= 0) {
        long v = newPageId;
        newPageId = rightPage;
        rightPage = v;
        key0 = recordNo / MAX_RECORDS_PER_NODE * MAX_RECORDS_PER_NODE + MAX_RECORDS_PER_NODE - 1;
        key1 = baseRecord + MAX_RECORDS_PER_NODE - 1;
      }
      else {
        key0 = baseRecord + MAX_RECORDS_PER_NODE - 1;
        key1 = recordNo / MAX_RECORDS_PER_NODE * MAX_RECORDS_PER_NODE + MAX_RECORDS_PER_NODE - 1;
      }
      initRoot(this, key0, rightPage,
               key1,
               newPageId);
      headDirty = true;
      tailDirty = true;
      flushPending();
    } else {
      // The new page's entry goes right after this node's entry in the parent, or right before it
      // when recordNo lies below this block, keyed by the last record of recordNo's block.
      int childInex2 = findChildIndex();
      if (offset >= 0) {
        childInex2 += 8;
      }
      ((BitmapIndexNode) parent).insertEntry( childInex2,
                                             (1 + recordNo / MAX_RECORDS_PER_NODE) *
                                             MAX_RECORDS_PER_NODE - 1,
                                             newPageId);

    }
    return true;
  }
}
