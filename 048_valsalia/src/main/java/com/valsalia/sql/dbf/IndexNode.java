/*
 * Keeps a B-tree index in fixed-size pages of a file. Each IndexNode loads one page, and search,
 * insert and delete walk down by building a child IndexNode for each pointer they follow, handing
 * it its parent and the offset of the parent entry that led there. Internal entries hold the last
 * key of their child, so splits and emptied nodes push entry changes into the parent through
 * findChildOffset. Edits go into the in-memory header and entry arrays and set dirty flags; flush
 * writes them, and each caller flushes the child after a recursive call returns. encodeValue turns
 * column values into fixed-length byte keys, and buildFrom fills a fresh tree bottom-up.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.PageBuffer;
import com.valsalia.global.SQLState;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.SortBuffer;
import com.valsalia.sql.Money;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.DateConverter;
import com.valsalia.util.IntList;
import com.valsalia.util.ValueConverter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * A page holds a 12-byte header (flags, entry count and two neighbour links) followed by an entry
 * area of fixed-size items. Each item is a key of table.length bytes and a big-endian pointer of
 * pointerSize bytes. In a leaf the pointer is the value given to insertKey; in an internal node it
 * is the page offset of a child.
 */
class IndexNode extends IndexNodeBase {
  /**
   * Values of table.sqlType, checked by insertKey.
   */
  protected final static int MODE_ALLOW_DUPLICATES = 0;
  protected final static int MODE_SKIP_DUPLICATES = 1;
  protected final static int MODE_REJECT_DUPLICATES = 2;
  /**
   * Byte offset, inside the parent's entry area, of the entry that points to this node. It is only
   * a hint, since inserts in the parent can shift entries, so findChildOffset checks it before
   * use.
   */
  private int childOffset;
  /**
   * Bit 1 marks the root and bit 2 a leaf; nodes with neither bit are internal nodes below the
   * root.
   */
  private int nodeFlags = 0;//byte[0,1]
  /**
   * Header field at byte 4: page offset of the neighbour holding the preceding entries, or -1 when
   * there is none; splits and bulk loading both write it this way.
   */
  private int nextSibling = 0;//byte[4,4]
  /**
   * Header field at byte 8: page offset of the neighbour holding the following entries, or -1.
   */
  private int prevSibling = 0;//byte[8,4]
  private IndexNode parentNode = null;

  /**
   * Tries the cached childOffset first, otherwise scans every parent entry and caches the match.
   * Throws 143360, asking for a reindex, when there is no parent or no entry points at pageOffset.
   */
  private synchronized final int findChildOffset() throws SQLException {
    if (this.parent == null)
      throw SQLState.SQLException("Please reindex index expression " +
                                  table.sqlText +
                                  ": Failed to find his parent node for a child index node at:" +
                                  this.pageOffset, 143360);
    // Parent pointers are stored big-endian, so the page offset is encoded the same way and
    // compared as raw bytes.
    byte[] node = ByteCodec.intToBytesBE(pageOffset);
    if (ArrayUtil.compareRange(parent.entries, childOffset + table.length,
                               parent.pointerSize, node) == 0) {
      return this.childOffset;
    } else {
      // Example: with a 10-byte key and a 4-byte pointer, the scan compares pointer bytes at 10,
      // 24, 38 and so on, stepping 14 bytes per entry.
      childOffset = 0;
      for (int i = 0; i < this.parent.count; i++) {
        if (ArrayUtil.compareRange(parent.entries,
                                   this.childOffset + table.length,
                                   parent.pointerSize, node) == 0) {
          return this.childOffset;
        }
        this.childOffset += (table.length + parent.pointerSize);
      }
    }
    throw SQLState.SQLException("Please reindex index expression " +
                                table.sqlText +
                                ": Failed to find a child node at:" +
                                this.pageOffset + " in his parent node.",
                                143360);
  }

  /**
   * Node without a parent: insertAt splits it as a root and removeAt never unlinks it.
   */
  protected IndexNode(DBFBlockHeader table) throws SQLException {
    super(table);
    readHeader();
  }

  /**
   * Child reached from parent; childOffset is the parent entry that held pageOffset, reused later
   * by findChildOffset.
   */
  private IndexNode(IndexNode parent, int pageOffset, int childOffset) throws
      SQLException {
    super(parent, pageOffset);
    this.childOffset = childOffset;
    readHeader();
  }

  /**
   * Loads the header fields and a 500-byte entry area from pageOffset; that 500 sets each node's
   * entry capacity and so the split point in insertAt.
   */
  synchronized private void readHeader() throws SQLException {
    //read & parse node flags:
    byte[] flags = new byte[2];
    table.getFile().readFully(pageOffset, flags);
    nodeFlags = ByteCodec.readIntLE(flags, 0, 2);

    // Header layout: flags at 0 and count at 2 (2 bytes each), links at 4 and 8 (4 bytes each),
    // all little-endian, unlike the big-endian entry pointers.
    header = new byte[12];
    entries = new byte[500];
    table.getFile().readEntry(pageOffset, header, entries);
    count = ByteCodec.readIntLE(header, 2, 2);
    nextSibling = ByteCodec.readIntLE(header, 4, 4);
    prevSibling = ByteCodec.readIntLE(header, 8, 4);
  }

  /**
   * Writes the header at pageOffset and the entries right after it, each only when dirty. Returns
   * false only when table.isValid() is false and nothing was dirty; otherwise true, even if
   * nothing was written.
   */
  synchronized protected boolean flush() throws SQLException {
    boolean fHasWritten = table.isValid();
    if (fHasWritten == false && headerDirty == false && entriesDirty == false)
      return fHasWritten;
    if (headerDirty) {
      table.getFile().writeFully(pageOffset, header);
      headerDirty = false;
    }
    if (entriesDirty) {
      table.getFile().writeFully(pageOffset + header.length, entries);
      entriesDirty = false;
    }
    return true;
  }

  /**
   * Walks the subtree depth first in entry order and hands every leaf pointer to rows.setCount. An
   * internal entry's pointer is opened as a child node with this node as parent.
   */
  final synchronized protected void writeRows(IntList rows) throws SQLException {
    int offset = 0;
    int serial = 0;
    if ( (nodeFlags & 2) != 0) {
      for (int i = 0; i < count; i++) {
        rows.setCount(ByteCodec.readIntBE(entries,
                                           offset + table.length,
                                           pointerSize));
        offset += table.length + pointerSize;
      }
    } else {
      for (int i = 0; i < count; i++) {
        serial = ByteCodec.readIntBE(entries, offset + table.length,
                                     pointerSize);
        IndexNode next = new IndexNode(this, serial, offset);
        next.writeRows(rows);
        offset += table.length + pointerSize;
      }
    }
  }

  /**
   * Like writeRows, but searchPosition decides per entry, with mode 0 in leaves and 1 in internal
   * nodes.
   */
  synchronized protected void collectRows(IntList queryResult,
                                          Predicate expression,
                                          byte[][] values) throws SQLException {
    int offset = 0;
    int serial = 0;
    if ( (nodeFlags & 2) != 0) {
      int status = 0;
      int next;
      for (int i = 0; i < count; i++) {
        status = searchPosition(entries, offset, table.length, values, 0,
                                expression);
        next = offset + table.length;
        // In a leaf, bit 2 ends the scan of this leaf and bit 1 adds the entry's pointer.
        if ( (status & 2) != 0)
          return;
        if ( (status & 1) != 0) {
          queryResult.setCount(ByteCodec.readIntBE(entries, next, pointerSize));
        }
        offset = next + pointerSize;
      }
    } else {
      int index_status = 0;
      for (int i = 0; i < count; i++) {
        index_status = searchPosition(entries, offset, table.length, values,
                                      1, expression);
        // In an internal node, bit 4 skips the child; bit 2 stops the scan, but only after that
        // child has been searched.
        if ( (index_status & 4) == 0) {
          serial = ByteCodec.readIntBE(entries, offset + table.length,
                                       pointerSize);
          IndexNode next = new IndexNode(this, serial, offset);
          next.collectRows(queryResult, expression, values);

          if ( (index_status & 2) != 0)
            break;
        }
        offset += table.length + pointerSize;
      }
    }
  }

  /**
   * Inserts key and pointer at byte offset pos, which must be an entry boundary from 0 to
   * count*itemSize. When the area is full, the node is split and the change propagates to the
   * parent.
   */
  synchronized private void insertAt(int pos, byte[] key, int value) throws
      SQLException {
    int itemSize = table.length + pointerSize;
    // Example: a 10-byte key with a 4-byte pointer gives 14-byte items, so 500/14 = 35 entries fit
    // and the 36th insert splits.
    int recordMaxCount = entries.length / itemSize;
    if (recordMaxCount > count) {
      // The shift must come first: moving count*itemSize - pos bytes right by one item opens the
      // slot at pos.
      ByteCodec.moveBytes(entries, pos, pos + itemSize, count * itemSize - pos);
      ByteCodec.copyBytesLimited(key, entries, pos, table.length);
      ByteCodec.writeIntBE(value, entries, pos + table.length, pointerSize);
      count++;
      ByteCodec.writeIntLE(count, this.header, 2, 2);
    } else { //no empty position for at least one record:
      int branchPos = 0;
      byte[] store = new byte[this.entries.length];

      // branchPos is the number of entries the left part keeps. Example with count 35: insert at
      // entry 30 gives 30 > 23, so 23; at entry 20 it gives 17; at entry 5 it gives 11; at entry 0
      // it gives 1, so the left part is never empty.
      branchPos = pos / itemSize;
      if (branchPos == 0)
        branchPos++;
      else if (branchPos == count + 1)
        branchPos--;
      else if (branchPos > count * 2 / 3) //index on 2/3 position
        branchPos = count * 2 / 3;
      else if (branchPos > count / 3) //index on 1/2 position
        branchPos = count / 2;
      else
        branchPos = count / 3;

      // After the insert there are count + 1 entries. The left keeps branchPos, so backCount move
      // to the new page; for example, 35 entries with branchPos 23 move 13.
      int backCount = count + 1 - branchPos;
      //fill left elements to left:
      if (pos < branchPos * itemSize) {
        // The new key lands in the left part, pushing its last old entry out. Entries from
        // branchPos-1 onward are saved to store before the shift overwrites them.
        int bakOffset = (branchPos - 1) * itemSize;
        ByteCodec.copyBytes(entries, bakOffset, store, 0, backCount * itemSize);

        //move forward elements:
        ByteCodec.moveBytes(entries, pos, pos + itemSize, bakOffset - pos);
        ByteCodec.copyBytesLimited(key, entries, pos, table.length); //fill b-tree key
        ByteCodec.writeIntBE(value, entries, pos + table.length, pointerSize); //Fill referred record no
      } else {
        //move overflow right elements to right
        int bakOffset = branchPos * itemSize;
        // The new key lands in the right part, so store gets the entries from branchPos up to pos,
        // then the new key, then the rest, in order. The left entries stay put.
        ByteCodec.copyBytes(entries, bakOffset, store, 0, pos - bakOffset);
        ByteCodec.copyBytesLimited(key, store, pos - bakOffset,
                                   table.length); //fill b-tree key
        ByteCodec.writeIntBE(value, store, pos - bakOffset + table.length,
                             pointerSize); //Fill referred record no

        //copy right elements:
        ByteCodec.copyBytes(entries, pos, store, pos - bakOffset + itemSize,
                            count * itemSize - pos);
      }
      //a split node is no longer a root node:
      if ( (nodeFlags & 1) != 0) {
        nodeFlags &= 0xfffe;
        ByteCodec.writeIntLE(nodeFlags, this.header, 0, 2); //refill node flags
      }

      // backOffset is a new page from table.readValue() for the right part. For a root, forOffset
      // is a second new page for the left part, because the root must stay at pageOffset;
      // otherwise the left part keeps this page.
      int backOffset = table.readValue();
      int forOffset = parent == null ? table.readValue() : pageOffset;
      //create new(back) node for old node:
      //MUST: count,nextInstance,prevInstance,entries of node:
      ByteCodec.writeIntLE(backCount, this.header, 2, 2);
      ByteCodec.writeIntLE(forOffset, this.header, 4, 4);
      table.getFile().writeEntry(backOffset, this.header, store);
      writeLink(prevSibling, backOffset, true);

      //Reset left node:
      this.count = branchPos;
      // Left part: its byte-8 link now points at the new page. Its byte-4 neighbour gets its
      // byte-8 link set to forOffset, which matters when a root's left part moves.
      ByteCodec.writeIntLE(count, this.header, 2, 2);
      ByteCodec.writeIntLE(nextSibling, this.header, 4, 4);
      this.prevSibling = backOffset;
      ByteCodec.writeIntLE(prevSibling, this.header, 8, 4);

      writeLink(nextSibling, forOffset, false);

      if (parent == null) {
        //create new root node:
        table.getFile().writeEntry(forOffset, this.header, this.entries);
        // Rewrites this node in memory as a root of two entries, each holding the last key of one
        // half and that half's page; the dirty flags set below let flush write it at pageOffset.
        initAsRoot(this, entries, (branchPos - 1) * itemSize,
                   forOffset, store, (backCount - 1) * itemSize, backOffset);
      } else {
        // The parent entry for this node takes the left part's new last key. A new entry with the
        // right part's last key and backOffset goes right after it, and that insert may split the
        // parent in turn.
        int setIndexAt = findChildOffset();
        byte[] backEntry = ByteCodec.subBytes(store,
                                              (backCount - 1) * itemSize,
                                              table.length);
        ByteCodec.copyBytes(entries, (branchPos - 1) * itemSize, parent.entries,
                            setIndexAt, table.length);
        ( (IndexNode) parent).insertAt(setIndexAt + table.length +
                                       parent.pointerSize, backEntry,
                                       backOffset);
        parent.flush(); //WRITE OUT RIGHT POSITION OF PARENT NODE
      }
    }
    // Both the plain insert and the split only mark the node dirty; nothing here is written until
    // flush.
    headerDirty = true;
    entriesDirty = true;
  }

  /**
   * Writes value little-endian into the header of the page at offset: at byte 4 when
   * overwriteNextLink is true, else at byte 8. An offset of -1 means no neighbour and returns
   * false.
   */
  synchronized private boolean writeLink(int offset, int value,
                                         boolean overwriteNextLink) throws
      SQLException {
    if (offset == -1) {
      return false; //no next link.
    } else {
      table.getFile().writeFully(offset + (overwriteNextLink ? 4 : 8),
                                 ByteCodec.intToBytesLE(value));
      return true;
    }
  }

  /**
   * Reads four raw bytes at a file offset without decoding them.
   */
  synchronized private byte[] readPointer(int offset) throws SQLException {
    byte[] value = new byte[4];
    table.getFile().readFully(offset, value);
    return value;
  }

  /**
   * Turns root into a root internal node (flags 1, no leaf bit) with no neighbours and two
   * entries. Each entry copies table.length key bytes from nodeA or nodeB at the given position
   * and stores the given page as its pointer.
   */
  private final static void initAsRoot(IndexNode root,
                                       byte[] nodeA, int indexPosA, int pointA,
                                       byte[] nodeB, int indexPosB, int pointB) {
    root.nodeFlags = 1; //write back parent flags:
    ByteCodec.writeIntLE(root.nodeFlags, root.header, 0, 2);

    root.count = 2; //write back count
    ByteCodec.writeIntLE(root.count, root.header, 2, 2);

    root.nextSibling = -1; //nextInstance
    ByteCodec.writeIntLE(root.nextSibling, root.header, 4, 4);

    root.prevSibling = -1; //prevInstance
    ByteCodec.writeIntLE(root.prevSibling, root.header, 8, 4);

    //Fill two root elements:
    int offset = 0;
    ByteCodec.copyBytes(nodeA, indexPosA, root.entries, offset,
                        root.table.length);
    offset += root.table.length;

    ByteCodec.writeIntBE(pointA, root.entries, offset, root.pointerSize);
    offset += root.pointerSize;

    ByteCodec.copyBytes(nodeB, indexPosB, root.entries, offset,
                        root.table.length);
    offset += root.table.length;

    ByteCodec.writeIntBE(pointB, root.entries, offset, root.pointerSize);
  }

  /**
   * Encodes the four fields little-endian in the layout readHeader parses. bulkLoadRows passes its
   * preceding node as nextSibling and its following node as prevSibling, which places them at
   * bytes 4 and 8.
   */
  final protected static void writeHeader(byte[] header, int nodeFlags,
                                          int count, int nextSibling,
                                          int prevSibling) {
    ByteCodec.writeIntLE(nodeFlags, header, 0, 2); //nodeFlags ->I
    ByteCodec.writeIntLE(count, header, 2, 2); //count ->I
    ByteCodec.writeIntLE(nextSibling, header, 4, 4); //nextSibling ->I
    ByteCodec.writeIntLE(prevSibling, header, 8, 4); //prevSibling->I
  }

  /**
   * Writes a 512-byte page, a header plus at most one entry (index and node), at an offset from
   * table.readValue(), and returns that offset. count is 1 when index is non-null, else 0.
   */
  synchronized private int createNode(int flags, byte[] index, int node,
                                      int nextSibling, int prevSibling) throws
      SQLException {
    byte[] header = new byte[512];
    IndexNode.writeHeader(header, flags, index == null ? 0 : 1, nextSibling,
                          prevSibling);
    if (index != null) {
      ByteCodec.copyBytesLimited(index, header, 12, table.length);
      ByteCodec.writeIntBE(node, header, 12 + table.length,
                           pointerSize); //Fill referred record no
    }

    int newNodePoint = table.readValue();
    table.getFile().writeFully(newNodePoint, header);
    return newNodePoint;
  }

  /**
   * bulkLoadRows writes pages directly and only uses this node's table and pageOffset, not its
   * in-memory header or entries.
   */
  protected void buildFrom(SortBuffer sortor) throws SQLException {
    IndexNode.bulkLoadRows(this, sortor, table.length);
    table.isValid();
  }

  /**
   * Packs records, in the order readRecord returns them, into leaves of up to 500/(fieldLen+4)
   * entries, each a key plus a 4-byte pointer. For each full node written, its last entry, with
   * the pointer replaced by the node's page, goes to buffer as an entry for the level above.
   * Levels repeat over buffer until one fits in a single node, written at root.pageOffset with the
   * root bit.
   */
  private final static void bulkLoadRows(IndexNode root, SortBuffer table,
                                         int fieldLen) throws SQLException {
    byte[] pointer = new byte[fieldLen + 4];
    PageBuffer buffer = new PageBuffer(pointer.length,
                                       table.getFile(), 500);

    int nodeFlags = 2; //nodeFlags ->I
    int count = 0; //count ->I
    // Example: fieldLen 10 gives 14-byte entries and 35 per node, so 100 records fill leaves of
    // 35, 35 and 30 and leave three entries for one root.
    int perNodeMaxCount = 500 / pointer.length;
    int current = 0;
    int before = -1;
    int next = -1;

    //write leaf node header:
    byte[] headBuffer = new byte[512];
    IndexNode.writeHeader(headBuffer, nodeFlags, count, before, next);

    for (int i = 0; i < table.capacity(); i++) {
      table.readRecord(i, pointer);
      ByteCodec.readIntBE(pointer, fieldLen, 4);

      if (perNodeMaxCount > count) {
        //write record entries into left buffer:
        ByteCodec.copyBytes(pointer,
                                 0,
                                 headBuffer,
                                 12 + count * pointer.length,
                                 pointer.length);
        count++;
      } else { //no empty position for at least one record:
        //write up left nodes:
        current = next == -1 ? root.table.readValue() : next;
        next = root.table.readValue();
        IndexNode.writeHeader(headBuffer, nodeFlags, count, before, next);
        root.table.getFile().writeFully(current, headBuffer);
        before = current;

        //clear entries of buffer:
        ByteCodec.clearRange(headBuffer, 12, 500);

        //back postion:
        table.readRecord(i - 1, pointer);
        // Record i-1 is the last entry of the node just written; with its pointer set to that
        // node's page, it becomes the entry for the level above. Decrementing i makes record i
        // start the next node.
        ByteCodec.writeIntBE(current, pointer, fieldLen, 4);
        buffer.write(pointer);
        count = 0;
        i--;
      }
    }
    //write last leaf node header:
    current = next == -1 ? root.pageOffset : next;
    // If no node ever filled, the single leaf is the whole tree and goes to root.pageOffset with
    // the root bit; zero records give an empty root leaf. Otherwise the last leaf takes the
    // reserved page with no following link, and pointer, still holding the last record, supplies
    // its entry above.
    if (next == -1) {
      nodeFlags |= 1;
    } else {
      next = -1;
      ByteCodec.writeIntBE(current, pointer, fieldLen, 4);
      buffer.write(pointer);
    }
    IndexNode.writeHeader(headBuffer, nodeFlags, count, before, next);
    root.table.getFile().writeFully(current, headBuffer);

    if (buffer.getWriteCount() > 0) { //build up index one time later:
      // Upper levels are internal nodes; only the final single node gets the root bit.
      nodeFlags = 0;
      int total;
      // s marks where the current level starts in buffer and total where it ends. Example: three
      // leaf entries (0 to 2) fit one root, nothing is appended, and the next test 3 > 3 fails.
      for (int s = 0; (total = buffer.getWriteCount()) > s; s = total) {

        // Each level starts a new neighbour chain with no preceding node.
        before = -1;
        next = -1;
        count = 0;
        ByteCodec.clearRange(headBuffer, 12, 500);
        for (int i = s; i < total; i++) {
          buffer.readRecord(i, pointer);

          if (perNodeMaxCount > count) {
            //write record entries into left buffer:
            ByteCodec.copyBytes(pointer,
                                     0,
                                     headBuffer,
                                     12 + count * pointer.length,
                                     pointer.length);
            count++;
          } else { //no empty position for at least one record:
            //write up left nodes:
            current = next == -1 ? root.table.readValue() : next;
            next = root.table.readValue();
            IndexNode.writeHeader(headBuffer, nodeFlags, count, before, next);
            root.table.getFile().writeFully(current, headBuffer);

            before = current;

            //clear entries of buffer:
            ByteCodec.clearRange(headBuffer, 12, 500);

            //back postion:
            buffer.readRecord(i - 1, pointer);
            ByteCodec.writeIntBE(current, pointer, fieldLen, 4);
            buffer.write(pointer);
            count = 0;
            i--;
          }
        }

        current = next == -1 ? root.pageOffset : next;
        if (next == -1) {
          nodeFlags |= 1;
        } else {
          next = -1;
          ByteCodec.writeIntBE(current, pointer, fieldLen, 4);
          buffer.write(pointer);
        }
        IndexNode.writeHeader(headBuffer, nodeFlags, count, before, next);
        root.table.getFile().writeFully(current, headBuffer);
      }
    }
    buffer.close();
  }

  /**
   * Inserts key values[0] with pointer value below this node; values[1] is the key compared in
   * internal nodes. The scan stops at the first entry where matchFlags sets bit 1, so offset is
   * that entry or count*itemSize. Returns false only when a duplicate is skipped.
   */
  protected synchronized boolean insertKey(byte[][] values, int value) throws
      SQLException {
    boolean leaf = (nodeFlags & 2) != 0;
    // checkFor is 25 when table.sqlType is not MODE_ALLOW_DUPLICATES and 23 otherwise; it only
    // changes where matchFlags ends the scan.
    int checkFor = table.sqlType != MODE_ALLOW_DUPLICATES ? 25 : 23;
    int status_before = -1;
    int status = -1;
    int offset = 0;

    //Compare current node entries to nodeValue,bubbling to next node:
    int itemSize = table.length + pointerSize;
    int j = 0;
    for (j = 0; j < count; j++) {
      status_before = status;
      status = ArrayUtil.compareRange(entries, offset, table.length,
                                      leaf ? values[0] : values[1]); //direction of index node value
      if ( (matchFlags(status, checkFor) & 1) != 0)
        break;
      offset += itemSize;
    }

    if (leaf) { //write into node:
      if (table.sqlType != MODE_ALLOW_DUPLICATES) { //duplicates not allowed:
        // Only the status of the last compared entry is checked. 0, Integer.MAX_VALUE or
        // Integer.MIN_VALUE counts as a duplicate: MODE_SKIP_DUPLICATES ignores it and any other
        // mode throws 143360.
        if (status == 0 || status == Integer.MAX_VALUE ||
            status == Integer.MIN_VALUE) {
          if (table.sqlType == MODE_SKIP_DUPLICATES)
            return false;
          else
            throw SQLState.SQLException(
                "Failed to insert a duplicate key of Record " + value,
                143360);
        }
      }

      insertAt(offset, values[0], value); //do write:
      return true;
    } else { //head to down node:
      // For an empty internal node, a new leaf holding values[0] and value is written, and this
      // node gets one entry, values[1], pointing at it.
      if (count == 0) { //First index entry:
        //build up & insert a new children node:
        int newNodePoint = this.createNode(2, values[0], value, -1, -1);
        insertAt(offset, values[1], newNodePoint); //do write:
        return true;
      }
      // The scan ran past the end, but the last entry matched exactly, so the key goes into that
      // last child instead of the path below.
      if (j == count && status == 0) { //step back for last value:
        j--;
        offset -= itemSize;
      }

      IndexNode next;
      int nodePoint;
      // The key sorts after every entry. Walk the last entry of each node down, setting its key to
      // values[1] so it stays its child's last key, and flush each node as it changes; the leaf
      // itself is left for insertKey to append to.
      if (j >= count) { //check bubbling:
        next = this;
        while (true) {
          int forOffset = offset = (next.count - 1) *
              (table.length + next.pointerSize);
          ByteCodec.copyBytesLimited(values[1], next.entries, offset,
                                     next.table.length);
          next.entriesDirty = true;
          next.flush(); //do write

          nodePoint = ByteCodec.readIntBE(next.entries,
                                          offset + table.length, next.pointerSize);
          next = new IndexNode(next, nodePoint, forOffset); //change next node
          // Stops at a leaf or an empty node, which then takes the recursive insertKey.
          if (next.count <= 0 || (next.nodeFlags & 2) != 0)
            break;
        }
      } else {
        nodePoint = ByteCodec.readIntBE(entries, offset + table.length,
                                        pointerSize);
        next = new IndexNode(this, nodePoint, offset); //change next node
        //step back when the key sorts before the first entry of that child:
        if (status > 0 && status_before == 0 &&
            ArrayUtil.compareRange(next.entries, 0, table.length,
                                   values[1]) > 0) {
          // The previous entry compared equal, so its child already ends with this key. Example:
          // the previous key is K and the current key is M, whose child starts at L; key K goes
          // into K's child.
          offset -= itemSize;
          nodePoint = ByteCodec.readIntBE(entries, offset + table.length,
                                          pointerSize);
          next = new IndexNode(this, nodePoint, offset); //change next node
        }
      }

      // This node created next, so it flushes next after the recursive call; its own changes are
      // left to its caller.
      boolean result = next.insertKey(values, value);
      next.flush(); //do write
      return result;
    }
  }

  /**
   * Removes the entry at byte offset pos. count is decremented first so that count*itemSize - pos
   * is the number of bytes after the removed entry. Example: count 5 becoming 4, 14-byte items and
   * pos 28 move 28 bytes from 42 down to 28.
   */
  synchronized private void removeAt(int pos) throws SQLException {
    count--;
    //write back count:
    ByteCodec.writeIntLE(count, header, 2, 2);

    int itemSize = table.length + pointerSize;
    ByteCodec.moveBytes(entries, pos + itemSize, pos,
                        count * itemSize - pos);

    // A non-root node left empty is unlinked and its parent entry removed, which can cascade
    // upward.
    if (parent != null && count == 0) {
      // The byte-4 neighbour's byte-8 link and the byte-8 neighbour's byte-4 link are set past
      // this node; -1 ends are skipped by writeLink.
      this.writeLink(nextSibling, prevSibling, false);
      this.writeLink(prevSibling, nextSibling, true);

      // Must run before parent.removeAt, while the parent entry still points here.
      int backAt = this.findChildOffset();
      //remove node in db file:
      table.seek(pageOffset);
      ( (IndexNode) parent).removeAt(backAt);
      parent.flush(); //FLUSH BACK TO DISK ONE TIME
    }
    headerDirty = true;
    entriesDirty = true;
  }

  protected boolean deleteKey(byte[][] values, int value) throws SQLException {
    // Encoded big-endian like the stored pointers, so deleteRecursive can pick the exact entry
    // among equal keys.
    byte[] indexAddr = ByteCodec.intToBytesBE(value);
    return deleteRecursive(values, indexAddr, value);
  }

  /**
   * Removes the leaf entry whose key equals values[0] and whose pointer bytes equal indexAddr;
   * returns true once removed.
   */
  synchronized private boolean deleteRecursive(byte[][] values,
                                               byte[] indexAddr, int oldAddr) throws SQLException {
    int status = 0;
    boolean leaf = (this.nodeFlags & 2) != 0;
    int offset = 0;

    int itemSize = table.length + pointerSize;
    for (int pos = 0; pos < count; pos++) {

      //Compare current node entries to nodeValue:
      status = ArrayUtil.compareRange(entries, offset,
                                     values[leaf ? 0 : 1]);
      if (leaf) {
        // A positive status is treated as the stored key sorting after the search key, so the scan
        // stops. Equal keys with another pointer are passed over.
        if (status > 0) {
          break;
        } else if (status == 0) {
          //check node pointer(in btree it is value)
          if (ArrayUtil.compareRange(entries, offset + table.length,
                                    indexAddr) == 0) {
            removeAt(offset);
            return true;
          }
        }
      } else if (status >= 0) {
        // Every child whose last key is not below values[1] is tried; after a miss only a positive
        // status ends the search, since equal keys may continue in the next child. Example:
        // entries K, K, M with key K try both K children, then M's, then stop.
        int nodeValue = ByteCodec.readIntBE(entries,
                                            offset + table.length, pointerSize);
        IndexNode node = new IndexNode(this, nodeValue, offset);

        if (node.deleteRecursive(values, indexAddr, oldAddr)) {
          node.flush(); //FLUSH BACK TO DISK ONE TIME
          return true;
        } else if (status > 0)
          return false;
      }
      offset += itemSize;
    }
    return false;
  }

  /**
   * Encodes value as a key of table.length bytes for table.getType().
   */
  protected byte[] encodeKey(Object value, String charsetName) throws
      SQLException {
    return encodeValue(table.getType(), value, table.length, charsetName);
  }

  /**
   * Numeric and date keys get the top bit set when non-negative and cleared or inverted when
   * negative. This is the usual way of making signed big-endian values compare correctly as
   * unsigned bytes.
   */
  private final static byte[] encodeValue(int type, Object value, int max,
                                          String charsetName) throws SQLException {
    // For null, all max bytes stay zero, except that DATE sets the top bit of the first byte.
    if (value == null) {
      byte[] bs = new byte[max];
      switch (type) {
        case Types.DATE:
          bs[0] = (byte) 0x80;
          break;
        default:

      }
      return bs;
    }

    switch (type) {
      case Types.BIT:
        byte[] items = new byte[1];
        if (ValueConverter.getBoolean(value))
          items[0] = 'T';
        else
          items[0] = 'F';
        return items;
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.TINYINT:
        // Example: 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 sorts before 5. BIGINT
        // also goes through getInt.
        int data = ValueConverter.getInt(value, charsetName);
        if (data >= 0)
          data |= 0x80000000;
        else
          data &= 0x7fffffff;
        return ByteCodec.intToBytesBE(data);
      case Types.LONGVARCHAR:
      case Types.VARCHAR:
        byte[] withNulls = ValueConverter.getBytes(value, charsetName);
        // Text is cut or padded with spaces to exactly max bytes; for example, max 5 and "ab"
        // gives "ab" plus three spaces.
        if (withNulls.length == max)
          return withNulls;

        byte[] text = new byte[max];
        int copyLength = withNulls.length <= max ? withNulls.length : max;
        for (int i = 0; i < copyLength; i++)
          text[i] = withNulls[i]; //copyLength
        for (int i = copyLength; i < max; i++)
          text[i] = 0x20; //space
        return text;
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.NUMERIC:
      case Types.REAL:
        byte[] signal = ByteCodec.doubleToBytes(ValueConverter.getDouble(
            value, charsetName));
        //set the sign bit for non-negative values, invert all bits for negative values
        if ( (signal[0] & 0x80) == 0)
          signal[0] |= 0x80;
        else for (int i = 0; i < signal.length; i++)
          signal[i] ^= 0xff;
        // Inverting every byte of a negative value makes a larger magnitude sort lower.
        return signal;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        long key, value2, millis;
        // java.sql.Date, Time and Timestamp all extend java.util.Date and take the first branch;
        // anything else goes through ValueConverter.getDate.
        if (value instanceof Date)
          millis = DateConverter.millisWithOffset( (Date) value);
        else
          millis = DateConverter.millisWithOffset( (Date) ValueConverter.getDate(value));
        value2 = millis;

        // Only Timestamp values get a time-of-day part; other values keep only the day, whatever
        // the column type. Example: 3600 seconds into the day gives 3600*116480/86399 = 4853; its
        // last digit 3 gives 485, and the added time part is 3600*24855 + 485 = 89478485.
        if (value instanceof Timestamp) {
          //calculate TIME value:
          long seconds = millis % 86400000l / 1000; //delete date part, seconds of day
          key = seconds * 116480 / 86399;
          //fine tune:
          key = (key % 10) > 7 ? (key / 10 + 1) : key / 10;
          //date time part:
          key = (value2 / 86400000l << 31) +
              (4702495534168932352l + (seconds * 24855 + key));
        } else //only date part:
          key = (value2 / 86400000l << 31) + 4702495534168932352l;
        if (key >= 0)
          key |= 0x8000000000000000l;
        else
          key = ~key;

        return ByteCodec.longToBytesBE(key);
      case 1112: //Types.CURRENCY:
        // Money uses its own getValue; other values are scaled by 10^4 and truncated, so 12.345
        // becomes 123450. The top bit then flips as for integers.
        value2 = value instanceof Money ? ( (Money) value).getValue()
            : BigDecimal.valueOf(ValueConverter.getDouble(value, charsetName)).movePointRight(4).longValue();
        if (value2 >= 0)
          value2 |= 0x8000000000000000l;
        else
          value2 &= 0x7fffffffffffffffl;
        return ByteCodec.longToBytesBE(value2);
      default:
        // Any type not listed above fails with 139264 once value is non-null.
        throw SQLState.SQLException(
            "Failed to transfer class " + value.getClass().getName() + ": " +
            value + " to byte[] because data type is " + type + ".",
            139264);
    }
  }
}
