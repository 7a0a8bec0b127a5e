/*
 * Stores a B-tree style index in fixed-size pages, each a 12-byte header followed by rows of a key
 * and a pointer. Rows in pages with header flag 0x2 point at record values; rows in other pages
 * point at child pages, and their key is the largest key in that child. Nodes are loaded through
 * childAt and keep their header and row bytes in pendingHead and pendingTail until flushPending
 * writes them back. bindParams, bind, compareBytes and writeTo walk down from a node; skipBytes
 * inserts, splitting full pages through makeRoom and rebalance, and readBytes deletes one key and
 * pointer pair, dropping pages that become empty. fillFromStream builds the tree bottom-up from an
 * IndexKeyWriter, and pages on one level are chained through the left and right link fields of
 * their headers.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongCollection;
import com.dorlafen.global.LongList;
import com.valsalia.storage.BlockBuffer;
import com.valsalia.aggregate.IndexKeyWriter;

public class LinkedIndexNode extends IndexFilter
{
  protected static final int LINK_NONE = 0;
  protected static final int LINK_LEFT = 1;
  protected static final int LINK_RIGHT = 2;

  /**
   * flags, leftPage and rightPage mirror the header fields loaded by checkState. childSlot caches
   * the byte offset of this node's row in its parent's pendingTail, not a row number.
   */
  private int flags = 0, leftPage = 0, rightPage = 0, childSlot;

  // Offset of this node's entry inside the parent's key area, refreshed by a linear scan when stale.
  private final int childIndex() throws SQLException
  {
    // Only nodes created through childAt have a parent, so a root has no slot to find.
    if (this.parent == null) {
      throw ErrorFactory.create("Please reindex index expression " + index.description + ": Failed to find his parent node for a child index node at:" + pageId, 143360);
    }
    IndexFilter parent = (IndexFilter) this.parent;
    int i = (int) this.pageId;
    // The cached slot is used only if the pointer stored there still equals this page id, because
    // inserts and removals in the parent shift its rows.
    if ((this.childSlot < parent.rowCount) && (i == ByteUtil.readValue(parent.pendingTail, this.childSlot + index.size, parent.getBufferSize())))
    {
      return this.childSlot;
    }
    // Otherwise every parent row is tried from offset 0, stepping by key size plus pointer width.
    // With an 8-byte key and a 4-byte pointer the offsets tried are 0, 12, 24 and so on.
    this.childSlot = 0;
    for (int j = 0; j < parent.rowCount; j++) {
      if (ByteUtil.readValue(parent.pendingTail, this.childSlot + index.size, parent.getBufferSize()) == i)
      {
        return this.childSlot;
      }
      this.childSlot += index.size + parent.getBufferSize();
    }

    throw ErrorFactory.create("Please reindex index expression " + index.description + ": Failed to find a child node at:" + pageId + " in his parent node.", 143360);
  }

  /**
   * Builds a node without a parent and loads its page at once through checkState.
   */
  protected LinkedIndexNode(PageFile file)
    throws SQLException
  {
    super(file);

    checkState();
  }

  /**
   * Returns any node lookupEntry already holds for this parent and page, so repeated visits reuse
   * it; only on a miss is a node created, loaded and registered. childSlot is the byte offset of
   * the child's row in parent and seeds childIndex's cache.
   */
  private static LinkedIndexNode childAt(LinkedIndexNode parent, int pageId, int childSlot)
    throws SQLException
  {
    IndexFilter entry = (IndexFilter) parent.index.lookupEntry(parent, pageId);
    if (entry == null) {
      entry = new LinkedIndexNode(parent, pageId, childSlot);
      parent.index.putEntry(entry);
    }
    return (LinkedIndexNode)entry;
  }

  private LinkedIndexNode(LinkedIndexNode parent, int pageId, int childSlot)
    throws SQLException
  {
    super(parent, pageId);
    this.childSlot = childSlot;
    checkState();
  }

  // Node header: flags (2 bytes), row count (2), left link (4), right link (4).
  @Override
  protected void checkState()
    throws SQLException
  {
    // The tail covers the rest of the block after the 12-byte header, so a page holds (blockSize -
    // 12) / rowSize rows. Both buffers are replaced on every call, which discards any unflushed
    // changes.
    this.pendingHead = new byte[12];
    this.pendingTail = new byte[this.index.getBlockSize() - 12];
    ((ExpressionIndex)this.index).currentSegment().readPair(this.pageId, this.pendingHead, this.pendingTail);
    this.flags = ByteUtil.readUnsigned(this.pendingHead, 0, 2);
    this.rowCount = ByteUtil.readUnsigned(this.pendingHead, 2, 2);
    this.leftPage = ByteUtil.readUnsigned(this.pendingHead, 4, 4);
    this.rightPage = ByteUtil.readUnsigned(this.pendingHead, 8, 4);
  }

  /**
   * Appends every positive pointer found in the leaf rows under this node, depth first from left
   * to right. Inner rows are followed to their child pages; leaf pointers of zero or less are
   * skipped.
   */
  @Override
  public final void writeTo(LongList list)
    throws SQLException
  {
    int rowSize = ((PageFile)this.index).rowSize;
    int i = 0;
    int j;
    if ((this.flags & 0x2) != 0) {
      for (j = 0; j < this.rowCount; j++) {
        int pageId = ByteUtil.readValue(this.pendingTail, i + this.index.size, getBufferSize());

        if (pageId > 0) {
          list.add(pageId);
        }

        i += rowSize;
      }
    }
    else
      for (j = 0; j < this.rowCount; j++) {
        LinkedIndexNode child = childAt(this, ByteUtil.readValue(this.pendingTail, i + this.index.size, getBufferSize()), i);

        child.writeTo(list);

        i += rowSize;
      }
  }

  /**
   * Collects record pointers by asking evaluateKey about each row. Result bits are read as
   * follows: 0x1 adds a leaf row's pointer, 0x2 stops the scan, and 0x4 on an inner row skips that
   * child. For operation 1036 the scan starts at the binary-search position of values[0] instead
   * of row 0.
   */
  @Override
  public void bindParams(LongCollection list, byte[][] values, int operation, Object param, int mode)
    throws SQLException
  {
    ExpressionIndex expr = (ExpressionIndex)this.index;
    int rowSize = ((PageFile)expr).rowSize;
    int i = 0;

    if ((this.flags & 0x2) != 0)
    {
      int fromIndex = 0;
      int toIndex = this.rowCount;

      // binarySearch returns the row index when the key is found, or -1 minus the insertion point;
      // for example -4 means start at row 3. On a unique index with a full-length search key at
      // most one row can match, so the range shrinks to that row.
      if (operation == 1036)
      {
        fromIndex = ArrayUtil.binarySearch(this.pendingTail, 0, this.rowCount, rowSize, values[0]);

        if (fromIndex < 0)
        {
          fromIndex = -1 - fromIndex;
        }
        if ((expr.isUnique()) && (fromIndex < this.rowCount) && (expr.size == values[0].length))
        {
          toIndex = fromIndex + 1;
        }

        i += fromIndex * rowSize;
      }

      for (int j = fromIndex; j < toIndex; j++)
      {
        // false marks this as a leaf row for evaluateKey. next is the offset of the row's pointer.
        int flag = evaluateKey(expr, this.pendingTail, i, mode, values, operation, param, false);

        int next = i + expr.size;

        if ((flag & 0x2) != 0)
        {
          break;
        }

        if ((flag & 0x1) != 0)
        {
          int idx = ByteUtil.readValue(this.pendingTail, next, getBufferSize());
          if (idx > 0)
          {
            list.add(idx);
          }
        }

        i = next + getBufferSize();
      }
    }
    else
    {
      int fromIndex = 0;
      int toIndex = this.rowCount;
      if (operation == 1036)
      {
        fromIndex = ArrayUtil.binarySearch(this.pendingTail, 0, this.rowCount, rowSize, values[0]);

        if (fromIndex < 0)
        {
          fromIndex = -1 - fromIndex;
        }
        if ((expr.isUnique()) && (fromIndex < this.rowCount) && (expr.size == values[0].length))
        {
          toIndex = fromIndex + 1;
        }

        i = fromIndex * rowSize;
      }
      for (int j = fromIndex; j < toIndex; j++) {
        // An inner row flagged 0x2 is still descended into before the scan ends, since keys up to
        // its separator can lie in that child.
        int flag = evaluateKey(expr, this.pendingTail, i, mode, values, operation, param, true);

        if ((flag & 0x4) == 0)
        {
          LinkedIndexNode child = childAt(this, ByteUtil.readValue(this.pendingTail, i + expr.size, getBufferSize()), i);

          child.bindParams(list, values, operation, param, mode);

          if ((flag & 0x2) != 0)
          {
            break;
          }

        }

        i += rowSize;
      }
    }
  }

  /**
   * Performs the same walk as bindParams, but each row is tested with evaluateColumns against
   * cells. There is no binary-search start, so every node is scanned from row 0.
   */
  @Override
  public void bind(LongCollection list, TypedCells cells, IndexedArrays indexed)
    throws SQLException
  {
    ExpressionIndex expr = (ExpressionIndex)this.index;
    int rowSize = ((PageFile)expr).rowSize;
    int i = 0;

    if ((this.flags & 0x2) != 0) {
      for (int j = 0; j < this.rowCount; j++)
      {
        int flag = evaluateColumns(expr, this.pendingTail, i, cells, indexed, false);

        int next = i + expr.size;

        if ((flag & 0x2) != 0)
        {
          break;
        }

        if ((flag & 0x1) != 0)
        {
          int idx = ByteUtil.readValue(this.pendingTail, next, getBufferSize());
          if (idx > 0)
          {
            list.add(idx);
          }
        }

        i = next + getBufferSize();
      }

    }
    else
      for (int j = 0; j < this.rowCount; j++)
      {
        int flag = evaluateColumns(expr, this.pendingTail, i, cells, indexed, true);

        if ((flag & 0x4) == 0)
        {
          LinkedIndexNode child = childAt(this, ByteUtil.readValue(this.pendingTail, i + expr.size, getBufferSize()), i);

          child.bind(list, cells, indexed);

          if ((flag & 0x2) != 0)
          {
            break;
          }

        }

        i += rowSize;
      }
  }

  /**
   * Returns the pointer stored with a key exactly equal to values, or 0 when none is found. On a
   * unique index only the row at the search position is examined.
   */
  @Override
  public int compareBytes(byte[] values)
    throws SQLException
  {
    int i = 0;

    if ((this.flags & 0x2) != 0) {
      int rowSize = ((PageFile)this.index).rowSize;
      int end = this.rowCount;

      int low = ArrayUtil.binarySearch(this.pendingTail, 0, this.rowCount, rowSize, values);

      if (low < 0)
      {
        low = -1 - low;
      }
      if ((this.index.isUnique()) && (low < this.rowCount))
      {
        end = low + 1;
      }

      // With rowSize 12 and a search position of 3, the scan starts at byte offset 36.
      i += low * rowSize;

      for (int j = low; j < end; j++)
      {
        int compare = this.index.compareKeyAt(this.pendingTail, i, this.index.size, values);

        int next = i + this.index.size;

        // Rows are sorted, so the first larger key ends the leaf scan.
        if (compare > 0)
        {
          break;
        }

        if (compare == 0)
        {
          int target = ByteUtil.readValue(this.pendingTail, next, getBufferSize());

          return target;
        }

        i = next + getBufferSize();
      }
    }
    else
    {
      int rowSize = ((PageFile)this.index).rowSize;
      int end = this.rowCount;

      int low = ArrayUtil.binarySearch(this.pendingTail, 0, this.rowCount, rowSize, values);

      if (low < 0)
      {
        low = -1 - low;
      }
      if ((this.index.isUnique()) && (low < this.rowCount))
      {
        end = low + 1;
      }

      i += low * rowSize;

      for (int j = low; j < end; j++)
      {
        int compare = this.index.compareKeyAt(this.pendingTail, i, this.index.size, values);

        // Children with a smaller separator cannot hold the key and are skipped. Each later child
        // is searched until one returns a positive pointer, and the first strictly larger
        // separator ends the search.
        if (compare >= 0)
        {
          LinkedIndexNode child = childAt(this, ByteUtil.readValue(this.pendingTail, i + this.index.size, getBufferSize()), i);

          int target = child.compareBytes(values);

          if (target > 0)
          {
            return target;
          }

          if (compare > 0)
          {
            break;
          }
        }

        i += rowSize;
      }

    }

    return 0;
  }

  /**
   * Inserts one row at byte offset offset, where the first row that should follow the new one
   * begins, and writes the page back. With rowSize 12 and 5 rows, offset 24 moves rows 2 to 4 (36
   * bytes) to offsets 36 to 71 and writes the new row at 24.
   */
  private void insertAt(int offset, byte[] key, long value)
    throws SQLException
  {
    int rowSize = ((PageFile)this.index).rowSize;

    if (((PageFile)this.index).rowsPerBlock > this.rowCount)
    {
      com.valsalia.paradox.ByteShifter.shiftRange(this.pendingTail, offset, offset + rowSize, this.rowCount * rowSize - offset);

      ArrayUtil.copyInto(key, this.pendingTail, offset, this.index.size);

      ByteUtil.writeLongVar(value, this.pendingTail, offset + this.index.size, getBufferSize());

      this.rowCount += 1;
      // The header copy must carry the new row count so that flushPending writes a consistent
      // page.
      ByteUtil.writeInt(this.rowCount, this.pendingHead, 2, 2);

      this.headDirty = true;
      this.tailDirty = true;

      flushPending();
    }
    else
    {
      // Node is full: split it, then retry the insert from the parent (or from this node when it is the root).
      makeRoom(offset);

      LinkedIndexNode parent = this.parent == null ? this : 
        (LinkedIndexNode)this.parent;

      // The retry computes the position afresh, since after the split the original offset may
      // belong to the new right page.
      parent.skipBytes(key, value);
    }
  }

  /**
   * Splits this full node in two. Rows from splitPoint onward go to a new page at nextPage, which
   * becomes this page's right sibling and receives its own row in the parent.
   */
  private void makeRoom(int offset)
    throws SQLException
  {
    ExpressionIndex expr = (ExpressionIndex)this.index;
    int rowSize = ((PageFile)expr).rowSize;
    int rowsPerBlock = ((PageFile)expr).rowsPerBlock;

    // computeSplitPoint gives the first row of the right half from the insert row and the current
    // row count.
    int splitPoint = IndexNode.computeSplitPoint(offset / rowSize, this.rowCount);

    int rightRowCount = this.rowCount - splitPoint;
    byte[] rightBuffer = new byte[this.pendingTail.length];

    ArrayUtil.copyRange(this.pendingTail, splitPoint * rowSize, rightBuffer, 0, rightRowCount * rowSize);

    ArrayUtil.clearRange(this.pendingTail, splitPoint * rowSize, rightRowCount * rowSize);

    // Bit 0x1 is set by fillFromStream and initNode on the top page. pendingHead serves as the
    // header of both halves, so the bit is cleared before either is written; initNode sets it
    // again on a split root.
    boolean oldIsLeaf = (this.flags & 0x1) != 0;

    if (oldIsLeaf)
    {
      this.flags &= 0xfffe;
      ByteUtil.writeInt(this.flags, this.pendingHead, 0, 2);
    }

    long nextPage = expr.getRowCount();

    // For the root the left half moves to the page numbered by getRowCount, so the root keeps its
    // id; otherwise the left half stays on this page.
    long rightPage = this.parent == null ? 
      expr.getRowCount() : (int)this.pageId;

    if (this.parent != null) {
      expr.removeAt(this.pageId);
    }
    // pendingHead now describes the new right page: its row count and a left link to the left
    // half. Its right link is still this node's old right neighbour.
    ByteUtil.writeInt(rightRowCount, this.pendingHead, 2, 2);

    ByteUtil.writeLong(rightPage, this.pendingHead, 4, 4);

    expr.currentSegment().writePair(nextPage, this.pendingHead, rightBuffer);

    // The old right neighbour's left link now points to the new page; updateLink writes nothing
    // when there was no neighbour.
    updateLink(this.rightPage, nextPage, true);

    this.rowCount = splitPoint;
    ByteUtil.writeInt(this.rowCount, this.pendingHead, 2, 2);

    // The left half keeps its own left link and takes the new page as its right neighbour.
    ByteUtil.writeInt(this.leftPage, this.pendingHead, 4, 4);

    this.rightPage = ((int)nextPage);
    ByteUtil.writeInt(this.rightPage, this.pendingHead, 8, 4);

    // Only when the left half moved to another page, as for the root, must the left neighbour's
    // right link be redirected.
    if (rightPage != this.pageId) {
      updateLink(this.leftPage, rightPage, false);
    }

    // Making room in a full parent first lets the insertAt below find space. rebalance can move
    // this node's row, so childSlot takes the offset it returns.
    if ((this.parent != null) && (rowsPerBlock == ((LinkedIndexNode)this.parent).rowCount))
    {
      this.childSlot = ((LinkedIndexNode)this.parent).rebalance(childIndex());
    }

    if (this.parent == null)
    {
      // Root split: the old contents move to a new page and this node becomes a two-entry root.
      expr.currentSegment().writePair(rightPage, this.pendingHead, this.pendingTail);

      // Each root row carries the last key of one half, keeping every inner key the largest key
      // below it.
      initNode(this, 1, this.pendingTail, (splitPoint - 1) * rowSize, rightPage, rightBuffer, (rightRowCount - 1) * rowSize, nextPage);
    }

    this.headDirty = true;
    this.tailDirty = true;

    flushPending();

    if (this.parent != null) {
      int childIdx = childIndex();

      // The parent's row for this node takes the left half's new largest key. The row for the new
      // page, carrying the right half's largest key, goes right after it.
      ArrayUtil.copyRange(this.pendingTail, (splitPoint - 1) * rowSize, ((LinkedIndexNode)this.parent).pendingTail, childIdx, this.index.size);

      byte[] leastKey = ArrayUtil.slice(rightBuffer, (rightRowCount - 1) * rowSize, this.index.size);

      ((LinkedIndexNode)this.parent).insertAt(childIdx + rowSize, leastKey, nextPage);
    }
  }

  /**
   * Frees space in this full inner node by moving rows to a new page, and returns the byte offset
   * where the child row at offset now sits. Rows on the side away from that child are moved. If
   * this node is the root or its parent is full, the new page is hung below this node through one
   * row; otherwise it becomes a sibling with its own row in the parent.
   */
  private int rebalance(int offset)
    throws SQLException
  {
    ExpressionIndex expr = (ExpressionIndex)this.index;
    int rowSize = ((PageFile)expr).rowSize;
    int rowsPerBlock = ((PageFile)expr).rowsPerBlock;

    int splitPoint = offset / rowSize;
    byte[] rightBuffer = new byte[this.pendingTail.length];
    long rightPage = expr.getRowCount();

    int result = -1;
    int root = -1;
    int movedRows;

    // For example, with 10 rows and the child at row 2, splitPoint becomes 3 and rows 3 to 9 move;
    // in the nested case row 3 then points to the new page, leaving 4 rows with the child still at
    // row 2.
    if (splitPoint < this.rowCount / 2)
    {
      splitPoint++;

      int rightRowCount = this.rowCount - splitPoint;
      ArrayUtil.copyRange(this.pendingTail, splitPoint * rowSize, rightBuffer, 0, rightRowCount * rowSize);

      ArrayUtil.clearRange(this.pendingTail, splitPoint * rowSize, rightRowCount * rowSize);

      movedRows = rightRowCount;

      if ((this.parent == null) || (rowsPerBlock == ((LinkedIndexNode)this.parent).rowCount))
      {
        // The new row takes the moved rows' largest key, from their last row, with the new page as
        // pointer.
        ArrayUtil.copyRange(rightBuffer, (rightRowCount - 1) * rowSize, this.pendingTail, splitPoint * rowSize, this.index.size);

        ByteUtil.writeLongVar(rightPage, this.pendingTail, splitPoint * rowSize + this.index.size, getBufferSize());
        this.rowCount = (splitPoint + 1);
      }
      else
      {
        // Sibling case: this node's parent row drops to its new last key, and the new page is
        // inserted to its right; this node keeps rows 0 to splitPoint - 1.
        ArrayUtil.copyRange(this.pendingTail, (splitPoint - 1) * rowSize, ((LinkedIndexNode)this.parent).pendingTail, childIndex(), this.index.size);

        byte[] leastKey = ArrayUtil.slice(rightBuffer, (rightRowCount - 1) * rowSize, this.index.size);

        ((LinkedIndexNode)this.parent).insertAt(childIndex() + rowSize, leastKey, rightPage);

        this.rowCount = splitPoint;
      }
    }
    else {
      // For example, with 10 rows and the child at row 7, rows 0 to 6 are copied to the new page.
      int rightRowCount = this.rowCount - splitPoint;
      ArrayUtil.copyRange(this.pendingTail, 0, rightBuffer, 0, splitPoint * rowSize);

      movedRows = splitPoint;

      if ((this.parent == null) || (rowsPerBlock == ((LinkedIndexNode)this.parent).rowCount))
      {
        // Shifting from row splitPoint - 1 keeps the moved rows' last key in row 0, whose pointer
        // then becomes the new page. The child lands at row 1, so offset becomes rowSize; with 10
        // rows and the child at 7 this leaves 4 rows.
        com.valsalia.paradox.ByteShifter.shiftRange(this.pendingTail, (splitPoint - 1) * rowSize, 0, (rightRowCount + 1) * rowSize);

        ArrayUtil.clearRange(this.pendingTail, (rightRowCount + 1) * rowSize, (splitPoint - 1) * rowSize);

        ByteUtil.writeLongVar(rightPage, this.pendingTail, this.index.size, getBufferSize());
        this.rowCount = (rightRowCount + 1);

        offset = rowSize;
      }
      else
      {
        // Sibling case: the remaining rows move to the front, and the new page, holding the
        // smaller keys, is inserted before this node's row in the parent, so the child is now row
        // 0.
        com.valsalia.paradox.ByteShifter.shiftRange(this.pendingTail, splitPoint * rowSize, 0, rightRowCount * rowSize);

        ArrayUtil.clearRange(this.pendingTail, rightRowCount * rowSize, splitPoint * rowSize);

        byte[] leastKey = ArrayUtil.slice(rightBuffer, (splitPoint - 1) * rowSize, this.index.size);

        ((LinkedIndexNode)this.parent).insertAt(childIndex(), leastKey, rightPage);

        this.rowCount = rightRowCount;
        offset = 0;
      }

    }

    // The new page is written as an inner page (flags 0) with both links -1, using the shared
    // pendingHead, which is then restored to this node's own header.
    ByteUtil.writeInt(0, this.pendingHead, 0, 2);
    ByteUtil.writeInt(movedRows, this.pendingHead, 2, 2);
    ByteUtil.writeInt(result, this.pendingHead, 4, 4);
    ByteUtil.writeInt(root, this.pendingHead, 8, 4);

    expr.currentSegment().writePair(rightPage, this.pendingHead, rightBuffer);

    ByteUtil.writeInt(this.flags, this.pendingHead, 0, 2);
    ByteUtil.writeInt(this.rowCount, this.pendingHead, 2, 2);
    ByteUtil.writeInt(this.leftPage, this.pendingHead, 4, 4);
    ByteUtil.writeInt(this.rightPage, this.pendingHead, 8, 4);

    this.headDirty = true;
    this.tailDirty = true;
    flushPending();
    return offset;
  }

  /**
   * Writes linkPage at toPage + 4 when isRight, else at toPage + 8, matching the left-link and
   * right-link offsets of the header. It returns false and writes nothing when toPage is -1.
   */
  private boolean updateLink(long toPage, long linkPage, boolean isRight)
    throws SQLException
  {
    if (toPage == -1L) {
      return false;
    }
    ((ExpressionIndex)this.index).currentSegment().writeIntLongAt(toPage + ((isRight) ? 4:8), linkPage);

    this.index.removeAt(toPage);

    return true;
  }

  /**
   * Fills target's buffers as a two-row inner page with no siblings, each row being a key copied
   * from the given array and offset followed by its pointer. It only changes buffers and fields;
   * the caller marks the node dirty and flushes it.
   */
  private static final void initNode(LinkedIndexNode target, int flags, byte[] leftKey, int leftKeyOffset, long leftPointer, byte[] rightKey, int rightKeyOffset, long rightPointer)
  {
    target.flags = flags;
    ByteUtil.writeInt(target.flags, target.pendingHead, 0, 2);

    target.rowCount = 2;
    ByteUtil.writeInt(target.rowCount, target.pendingHead, 2, 2);

    target.leftPage = -1;
    ByteUtil.writeInt(target.leftPage, target.pendingHead, 4, 4);

    target.rightPage = -1;
    ByteUtil.writeInt(target.rightPage, target.pendingHead, 8, 4);

    int offset = 0;

    ArrayUtil.copyRange(leftKey, leftKeyOffset, target.pendingTail, offset, target.index.size);

    offset += target.index.size;

    ByteUtil.writeLongVar(leftPointer, target.pendingTail, offset, target.getBufferSize());

    offset += target.getBufferSize();

    ArrayUtil.copyRange(rightKey, rightKeyOffset, target.pendingTail, offset, target.index.size);

    offset += target.index.size;

    ByteUtil.writeLongVar(rightPointer, target.pendingTail, offset, target.getBufferSize());
  }

  protected static final void writeHeader(byte[] header, int flags, int rowCount, long leftPage, long rightPage)
  {
    ByteUtil.writeInt(flags, header, 0, 2);

    ByteUtil.writeInt(rowCount, header, 2, 2);

    ByteUtil.writeLong(leftPage, header, 4, 4);

    ByteUtil.writeLong(rightPage, header, 8, 4);
  }

  /**
   * Builds the tree under this node from source, then has the index flush its rows.
   */
  protected void bulkLoad(IndexKeyWriter source)
    throws SQLException
  {
    fillFromStream(this, source, this.index.size);

    ((ExpressionIndex)this.index).flushRows(false);
  }

  // Builds the tree bottom-up: fills leaf pages first, then one level of inner pages at a time until a single root remains.
  private static final void fillFromStream(LinkedIndexNode root, IndexKeyWriter source, int keyLen)
    throws SQLException
  {
    // trailerLen, from getShift, is the pointer width written after each key in the rows built
    // here.
    PageFile index = (PageFile)root.index;
    short trailerLen = root.index.getShift();

    byte[] row = new byte[keyLen + trailerLen];
    // listBuffer collects one row per written page: that page's last key and its page number. Each
    // level's rows are the input of the level above.
    BlockBuffer listBuffer = new BlockBuffer(row.length, source.getBlockSize(), 1000);

    int flags = 2;

    int rowCount = 0;
    // For example, a 4096-byte block with 16-byte rows holds (4096 - 12) / 16 = 255 rows.
    int maxRows = (index.getBlockSize() - 12) / row.length;
    long left = -1L;
    long right = -1L;

    byte[] header = new byte[index.getBlockSize()];
    writeHeader(header, flags, rowCount, left, right);

    byte[] ignore = null;
    int length = 0;

    // Unindexed sources give values of varying length, read into a 512-byte buffer, cut or padded
    // to keyLen, and written back so source holds the fixed-length key.
    if (!index.isIndexed()) {
      ignore = new byte[512];
    }

    for (int i = 0; i < source.getRowCount(); i++)
    {
      if (index.isIndexed()) {
        source.readRow(i, row);
      }
      else {
        length = source.readRowLength(i, ignore);
        if (length > keyLen) {
          length = keyLen;
        } else if (length < keyLen) {
          ArrayUtil.fillRange(row, length, keyLen - length, index.getPadChar());
        }
        System.arraycopy(ignore, 0, row, 0, length);
        source.writeRow(i, row, keyLen);
      }
      if (maxRows > rowCount) {
        ArrayUtil.copyRange(row, 0, header, 12 + rowCount * row.length, row.length);

        rowCount++;
      }
      else {
        // The page is full, so it is written. The first page gets a fresh number; later ones use
        // the number already stored as the previous page's right link.
        long leftAddon;
        if (right == -1L) {
          leftAddon = index.getRowCount();
        } else {
          leftAddon = right;
          index.removeAt(leftAddon);
        }
        // The next page's number is reserved now so it can be written as this page's right link.
        right = index.getRowCount();

        writeHeader(header, flags, rowCount, left, right);

        index.currentSegment().writeFully(leftAddon, header);

        left = leftAddon;
        ArrayUtil.clearRange(header, 12, header.length - 12);

        // Row i - 1 was the last row placed on this page, so its key is the page's largest; with
        // the page number it becomes this page's row one level up.
        if (index.isIndexed())
        {
          source.readRow(i - 1, row);
        } else {
          length = source.readRowLength(i - 1, ignore);
          if (length > keyLen) {
            length = keyLen;
          } else if (length < keyLen) {
            ArrayUtil.fillRange(row, length, keyLen - length, index.getNullChar());
          }
          System.arraycopy(ignore, 0, row, 0, length);
        }
        ByteUtil.writeLongVar(leftAddon, row, keyLen, trailerLen);

        listBuffer.add(row);

        rowCount = 0;

        // Retries the current row on the now empty page.
        i--;
      }
    }

    long leftAddon;
    if (right == -1L) {
      // No page was written, so the single leaf goes to the root's page with bit 0x1. An empty
      // source yields a root with 0 rows and flags 3.
      leftAddon = (int)root.pageId;

      flags |= 1;
    } else {
      // row still holds the last source row, so it supplies the last page's separator.
      leftAddon = right;
      right = -1L;
      ByteUtil.writeLongVar(leftAddon, row, keyLen, trailerLen);

      listBuffer.add(row);
    }

    writeHeader(header, flags, rowCount, left, right);

    index.currentSegment().writeFully(leftAddon, header);

    // Each pass turns rows lastCount to listCount into one level of inner pages and appends their
    // separators. A level that fits one page goes to the root's page with bit 0x1 and adds no
    // rows, ending the loop; for example 600 leaf pages at 255 rows per page give 3 inner pages,
    // then a root.
    if (listBuffer.getCount() > 0) {
      int levelFlags = 0;
      int lastCount = 0;
      int listCount = 0;

      while ((listCount = listBuffer.getCount()) > lastCount)
      {
        left = -1L;
        right = -1L;
        rowCount = 0;
        ArrayUtil.clearRange(header, 12, header.length - 12);

        for (int i = lastCount; i < listCount; i++) {
          listBuffer.get(i, row);

          if (maxRows > rowCount) {
            ArrayUtil.copyRange(row, 0, header, 12 + rowCount * row.length, row.length);

            rowCount++;
          }
          else {
            long pageAddon;
            if (right == -1L) {
              pageAddon = index.getRowCount();
            } else {
              pageAddon = right;
              index.removeAt(pageAddon);
            }

            right = index.getRowCount();

            writeHeader(header, levelFlags, rowCount, left, right);

            index.currentSegment().writeFully(pageAddon, header);

            left = pageAddon;

            ArrayUtil.clearRange(header, 12, header.length - 12);

            listBuffer.get(i - 1, row);

            ByteUtil.writeLongVar(pageAddon, row, keyLen, trailerLen);

            listBuffer.add(row);

            rowCount = 0;

            i--;
          }
        }

        if (right == -1L) {
          leftAddon = (int)root.pageId;

          levelFlags |= 1;
        } else {
          leftAddon = right;
          right = -1L;
          ByteUtil.writeLongVar(leftAddon, row, keyLen, trailerLen);

          listBuffer.add(row);
        }

        writeHeader(header, levelFlags, rowCount, left, right);

        index.currentSegment().writeFully(leftAddon, header);

        lastCount = listCount;
      }
    }
    listBuffer.close();
  }

  /**
   * Writes a page with the given header and, when keyBuffer is not null, one row of key and value
   * at the page number from getRowCount, and returns that number.
   */
  private long newNode(int flags, byte[] keyBuffer, long value, int left, int right)
    throws SQLException
  {
    byte[] node = new byte[this.index.getBlockSize()];

    writeHeader(node, flags, keyBuffer == null ? 0:1, left, right);

    if (keyBuffer != null) {
      ArrayUtil.copyInto(keyBuffer, node, 12, this.index.size);

      ByteUtil.writeLongVar(value, node, 12 + this.index.size, getBufferSize());
    }

    long addon = ((ExpressionIndex)this.index).getRowCount();

    ((ExpressionIndex)this.index).currentSegment().writeFully(addon, node);

    return addon;
  }

  /**
   * Inserts key with pointer value below this node, recursing into the child whose row key is the
   * first at or above key. It returns false only for a duplicate on a unique index of type 2;
   * other unique indexes throw on a duplicate.
   */
  @Override
  protected boolean skipBytes(byte[] key, long value)
    throws SQLException
  {
    int rowSize = ((PageFile)this.index).rowSize;
    boolean forceInsert = (this.flags & 0x2) != 0;
    int upperBound;
    int higher;

    // On a unique index a found key leaves higher 0, marking a duplicate; otherwise higher 1 marks
    // a new position.
    if (this.index.isUnique()) {
      upperBound = ArrayUtil.binarySearchLast(this.pendingTail, 0, this.rowCount, rowSize, key);

      higher = 0;
    } else {
      upperBound = ArrayUtil.binarySearchFirst(this.pendingTail, 0, this.rowCount, rowSize, key);

      higher = 1;
    }

    if (upperBound < 0) {
      upperBound = -1 - upperBound;
      higher = 1;
    }

    int offset = upperBound * rowSize;

    int diff = -1;

    // When key lies past every row, higher becomes the comparison of the last row with key, so 0
    // there still counts as a duplicate.
    if ((upperBound > 0) && (this.index.isUnique())) {
      diff = this.index.compareKeyAt(this.pendingTail, offset - rowSize, this.index.size, key);

      if (upperBound == this.rowCount) {
        higher = diff;
      }
    }
    int childIndex;
    if (forceInsert) {
      // A leaf inserts unless the key is present: higher 0, MAX_VALUE or MIN_VALUE on a unique
      // index.
      if (((higher != 0) && (higher != Integer.MAX_VALUE) && (higher != Integer.MIN_VALUE)) || (!this.index.isUnique()))
      {
        insertAt(offset, key, value);

        return true;
      }

      if (this.index.getType() == 2)
      {
        return false;
      }

      throw ErrorFactory.create("Failed to insert a duplicate key of Record " + value, 143360);
    }

    // An empty inner node gets a new leaf page that already holds the key, linked in here; the
    // insert is then complete.
    if (this.rowCount == 0) {
      long addon = newNode(2, key, value, -1, -1);

      insertAt(offset, key, addon);

      return true;
    }

    // A key equal to the last separator belongs in the last child rather than past it.
    if ((upperBound == this.rowCount) && (higher == 0)) {
      upperBound--;
      offset -= rowSize;
    }

    LinkedIndexNode child = null;

    if (upperBound >= this.rowCount) {
      // Key is past the last entry: raise the last key on each level down to the leaf.
      for (child = this; ; ) {
        // This is the offset of the last row. Its key becomes the new key so the separator stays
        // the largest key below it.
        childIndex = (child.rowCount - 1) * (this.index.size + child.getBufferSize());

        ArrayUtil.copyInto(key, child.pendingTail, childIndex, child.index.size);

        child.tailDirty = true;

        child.flushPending();

        // The walk follows each level's last row and stops at a leaf or an empty node, where
        // skipBytes is called.
        child = childAt(child, ByteUtil.readValue(child.pendingTail, childIndex + this.index.size, child.getBufferSize()), childIndex);

        if ((child.rowCount <= 0) || ((child.flags & 0x2) != 0))
          break;
      }
    }
    else {
      child = childAt(this, ByteUtil.readValue(this.pendingTail, offset + this.index.size, getBufferSize()), offset);

      // On a unique index, when the previous row's key equals key but the chosen child starts
      // above it, the previous child is the one that can hold key.
      if ((higher > 0) && (diff == 0) && (this.index.compareKeyAt(child.pendingTail, 0, this.index.size, key) > 0))
      {
        int i = offset - rowSize;

        child = childAt(this, ByteUtil.readValue(this.pendingTail, i + this.index.size, getBufferSize()), i);
      }

    }

    return child.skipBytes(key, value);
  }

  /**
   * Removes the row at byte offset offset by moving later rows left. With rowSize 12, 5 rows and
   * offset 24, bytes 36 to 59 move to 24 to 47.
   */
  private void removeAt(int offset)
    throws SQLException
  {
    int rowSize = ((PageFile)this.index).rowSize;

    com.valsalia.paradox.ByteShifter.shiftRange(this.pendingTail, offset + rowSize, offset, (this.rowCount - 1) * rowSize - offset);

    this.rowCount -= 1;
    ByteUtil.writeInt(this.rowCount, this.pendingHead, 2, 2);

    if ((this.parent != null) && (this.rowCount == 0)) {
      // Empty non-root node: unlink it from its siblings, release its page and drop its entry from the parent.
      updateLink(this.leftPage, this.rightPage, false);

      updateLink(this.rightPage, this.leftPage, true);

      // The slot is found before this node leaves the index and the parent's rows change. Removing
      // it from the parent can empty the parent in turn, repeating this step up the tree.
      int childIdx = childIndex();
      int i = (int)this.pageId;

      ((ExpressionIndex)this.index).setRowCount(i);

      this.index.removeEntry(this);

      ((LinkedIndexNode)this.parent).removeAt(childIdx);

      ((IndexFilter)this.parent).flushPending();
    }

    this.headDirty = true;
    this.tailDirty = true;

    flushPending();
  }

  /**
   * Deletes the leaf row holding both key and pointer value, returning true when one was removed.
   * Inner nodes search each child whose separator is at least key until a deletion succeeds; the
   * first larger separator ends the search.
   */
  @Override
  protected boolean readBytes(byte[] key, long value)
    throws SQLException
  {
    ExpressionIndex expr = (ExpressionIndex)this.index;
    int fromIndex = 0;
    boolean forceInsert = (this.flags & 0x2) != 0;
    int rowSize = ((PageFile)expr).rowSize;
    int lower = ArrayUtil.binarySearch(this.pendingTail, 0, this.rowCount, rowSize, key);

    int toIndex = this.rowCount;

    if (lower < 0) {
      lower = -1 - lower;
    }
    if ((expr.isUnique()) && (lower < this.rowCount)) {
      toIndex = lower + 1;
    }

    int i = lower * rowSize;

    for (int j = lower; j < toIndex; j++) {
      int compare = expr.compareKeyAt(this.pendingTail, i, expr.size, key);

      if (!forceInsert)
      {
        if (compare >= 0) {
          LinkedIndexNode child = childAt(this, ByteUtil.readValue(this.pendingTail, i + expr.size, getBufferSize()), i);

          if (child.readBytes(key, value)) {
            return true;
          }
          if (compare > 0) {
            return false;
          }
        }
      }
      else {
        if (compare > 0) {
          return false;
        }
        // Matching the pointer as well as the key lets a non-unique index remove one record's row
        // among equal keys.
        if (compare == 0) {
          int p = ByteUtil.readValue(this.pendingTail, i + expr.size, getBufferSize());
          if (p == value) {
            removeAt(i);
            return true;
          }
        }
      }

      i += rowSize;
    }
    return false;
  }
}
