/*
 * Implements one node of a paged B-tree index. Each page is 512 bytes: a 12-byte header holding
 * flags, entry count and previous/next sibling addresses, then 500 bytes of fixed-size entries.
 * Each entry is a key of header.keyLength bytes followed by a big-endian pointer; leaves point at
 * record numbers, and branches point at child page addresses keyed by the largest key in that
 * child. Nodes are built on demand while descending from the root, and each child keeps its parent
 * and its slot so splits and removals can rewrite the parent. Edits are buffered in countBytes and
 * pageData until flush is called, and page allocation and freeing go through the header.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntList;
import com.valsalia.sql.Money;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

class IDXNode extends Node {

  /**
   * Serves as the starting compare value in insert, and as the -1 sibling addresses of a new page,
   * which updateSibling treats as no node.
   */
  protected static final int NOT_FOUND = -1;
  protected static final int EQUAL = 0;

  protected static final int READ_MODE = 1;
  protected static final int WRITE_MODE = 2;

  /**
   * Byte offset in the parent's pageData of the entry that points at this node; it can go stale
   * after the parent changes, so locateInParent checks it again.
   */
  private int parentSlot;

  /**
   * Bit 1 marks the root page (cleared on split, set by setupNewRoot) and bit 2 marks a leaf page;
   * every descent tests (nodeFlags & 2).
   */
  private int nodeFlags = 0;
  private int prevSiblingPointer = 0;
  private int nextSiblingPointer = 0;

  /**
   * Null only for the root node, which is why splits and removals test parent == null to choose
   * the root path.
   */
  private IDXNode parent = null;
  private IDXNode cachedChild = null;

  /**
   * Builds the root node by loading the page at the header's root address; children are built on
   * demand through the private constructor.
   */
  protected IDXNode(IDXHeader header) throws SQLException {
    this.parent = null;
    this.header = header;
    this.pointer = this.header.rootNodePointer;
    loadPage();
  }

  // child node
  private IDXNode(IDXNode parent, int pointer, int parentSlot)
      throws SQLException {
    this.parent = parent;
    this.header = parent.header;
    this.pointer = pointer;
    this.parentSlot = parentSlot;
    loadPage();
  }

  protected boolean insertEntry(byte[][] encodedKey, int recno)
      throws SQLException {
    byte[] value = ByteUtils.intToBytesBE(recno);
    return removeFrom(encodedKey, value, recno);
  }

  private synchronized boolean removeFrom(byte[][] encodedKey,
      byte[] recordNoBytes, int recno) throws SQLException {
    // find the existing entry
    int offset = 0;
    int leaf = (this.nodeFlags & 2) == 0 ? 0 : 1;
    final int entryLength = header.keyLength + pointerSize;
    // Branch keys are the largest key of their child, so the first branch key >= the search key
    // picks the child; on an equal key the scan also tries the next child, because equal keys can
    // span children, and it stops once a child under a greater key has been searched.
    key: for (int i = 0; i < entryCount; i++) {
      int compare;
      if (leaf != 0) {
        compare = ByteUtils.compareRawKeys(pageData, offset, encodedKey[0]);
      } else {
        compare = ByteUtils.compareRawKeys(pageData, offset, encodedKey[1]);
      }
      if (leaf != 0) {
        // now at last level
        if (compare > 0) {
          break key;
        } else if (compare == 0) {
          // Among equal keys, only the entry whose pointer bytes equal the record number is
          // removed, so other records sharing the key stay.
          if (ByteUtils.compareRawKeys(pageData, offset + header.keyLength,
              recordNoBytes) == 0) {
            removeEntry(offset);
            return true;
          }
        }
      } else if (compare >= 0) {
        int pointer = ByteUtils.readIntBE(pageData, offset + header.keyLength,
            pointerSize);
        IDXNode child = new IDXNode(this, pointer, offset);
        boolean removed = child.removeFrom(encodedKey, recordNoBytes, recno);
        if (removed) {
          // The child flushes itself here because removeFrom never calls flush on the node it
          // changes.
          child.flush();
          return true;
        } else if (compare > 0) {
          break key;
        }
      }
      offset += entryLength;
    }
    return false;
  }

  private synchronized void removeEntry(int offset) throws SQLException {
    // The count is updated before the shift, so entryCount * entryLength - offset is exactly the
    // bytes after the removed entry; e.g. with 12-byte entries, 5 entries and offset 24, 36 bytes
    // move left by 12.
    entryCount--;
    ByteUtils.writeIntLE(entryCount, countBytes, 2, 2);
    int entryLength = header.keyLength + pointerSize;
    ByteUtils.moveBytes(pageData, offset + entryLength, offset, entryCount
        * entryLength - offset);
    // An emptied non-root page is unlinked: the previous sibling's next field gets this page's
    // next, and the next sibling's previous field gets this page's previous.
    if (parent != null && entryCount == 0) { // empty non-root node
      // remove it from siblings
      updateSibling(prevSiblingPointer, nextSiblingPointer, false);
      updateSibling(nextSiblingPointer, prevSiblingPointer, true);

      // remove it from parent
      int parentKeyOffset = locateInParent();
      header.setFreeNodePointer(pointer);
      parent.removeEntry(parentKeyOffset);
      parent.flush();
    }
    countDirty = true;
    pageDirty = true;
  }

  private synchronized byte[] readPointer(int address) throws SQLException {
    byte[] pointer = new byte[4];
    header.getBlock().readAt(address, pointer);

    return pointer;
  }

  /**
   * Encodes a value so that plain bytewise comparison follows value order. A null key gives a
   * zero-filled array of the key length, and BIT always gives one byte whatever the length.
   */
  private static final byte[] toKeyBytes(int dataType, Object key, int length,
      String vchEncoding) throws SQLException {
    if (key == null) return new byte[length];
    switch (dataType) {
      // logical
      case Types.BIT: {
        byte[] bytes = new byte[1];
        if (ValueOperations.toBoolean(key)) bytes[0] = 'T';
        else bytes[0] = 'F';
        return bytes;
      }
      // character
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR: {
        byte[] bytes = ValueOperations.toBytes(key, vchEncoding);
        // Character keys are cut or padded with spaces to the key length; e.g. "ab" with length 5
        // becomes "ab   ".
        if (bytes.length == length) return bytes;
        byte[] fixed = new byte[length];
        int len = bytes.length <= length ? bytes.length : length;
        for (int m = 0; m < len; m++)
          fixed[m] = bytes[m];
        for (int m = len; m < length; m++)
          fixed[m] = ' ';
        return fixed;
      }
      // number
      case Types.BIGINT:
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.OTHER: {
        int intVal;
        if (key instanceof Number) {
          if (key instanceof Money)
            intVal = (int) (((Money) key).getValue() / 100L);
          else intVal = ((Number) key).intValue();
        } else intVal = ValueOperations.toInt(key);
        // Flipping the sign bit puts negatives below positives as unsigned bytes: 5 becomes
        // 0x80000005 and -1 (0xFFFFFFFF) becomes 0x7FFFFFFF.
        if (intVal >= 0) intVal = intVal | 0x80000000;
        else intVal = intVal & 0x7FFFFFFF;
        return ByteUtils.intToBytesBE(intVal);
      }
      // float
      case Types.FLOAT:
      case Types.REAL:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.DOUBLE: {
        double dVal = ValueOperations.toDouble(key);
        byte[] v = ByteUtils.doubleToBytesIEEE(dVal);
        // Non-negative doubles get the sign bit set; negative ones have every byte inverted, so a
        // larger magnitude sorts lower.
        if (dVal >= 0) v[0] |= 0x80;
        else {
          for (int m = 0; m < v.length; m++)
            v[m] = (byte) (v[m] ^ 0xFF); // do reversed
        }
        return v;
      }
      // date and time
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP: {
        long millis;
        if (key instanceof Date) millis = DateUtil.toLocalMillis((Date) key);
        else millis = DateUtil.toLocalMillis(ValueOperations.toDate(key));
        long dVal;
        // Timestamp keys add a fraction of the day from millis % 86400000; other date types use
        // only millis / 86400000 shifted left 31, so two values on the same local day encode
        // alike.
        if (key instanceof Timestamp)
          dVal = 4702495534168932352L + (long) (millis % 86400000L
              * 8.947847275E07 / 3.6E06) + ((millis / 86400000L) << 31);
        else dVal = 4702495534168932352L
            + ((millis / 86400000L) << 31);

        // Same ordering trick as for doubles: set the top bit when non-negative, otherwise invert
        // all bits.
        if (dVal >= 0) dVal = dVal | 0x8000000000000000L;
        else dVal = ~dVal;

        return ByteUtils.longToBytesBE(dVal);
      }
      default: {

        throw new SQLException("Failed to transfer class "
            + key.getClass().getName() + ": " + key
            + " to byte[] because data type is " + dataType + ".",
            "Data exception", 139264);
      }
    }
  }

  protected byte[][] encodeKey(Object key, String vchEncoding)
      throws SQLException {
    byte[][] encodedKey = new byte[2][];
    // Both slots share one array; leaf comparisons read slot 0 and branch comparisons read slot 1.
    encodedKey[0] = toKeyBytes(header.getKeyCode(), key, header.keyLength,
        vchEncoding);
    encodedKey[1] = encodedKey[0]; // same as
    return encodedKey;
  }

  /**
   * Writes a fresh 512-byte page at a newly allocated node address, holding either no entries or
   * the single key/pointer entry given, with the key copied to byte 12 just after the page header.
   */
  private synchronized int allocatePage(int type, byte[] key, int pointer,
      int orderInSib, int listRootPointer) throws SQLException {
    byte[] header = newPageHeader(type, (key == null ? 0 : 1), orderInSib,
        listRootPointer);
    if (key != null) {
      ByteUtils.copyIntoLimited(key, header, 12, this.header.keyLength);
      ByteUtils.writeIntBE(pointer, header, 12 + this.header.keyLength,
          pointerSize);
    }
    int address = this.header.allocateNode();
    this.header.getBlock().writeBytes(address, header);
    return address;
  }

  /**
   * Finds this node's entry in the parent by matching its own page address against the parent's
   * pointers, trying the remembered slot first and then scanning from offset 0; it throws if no
   * entry matches.
   */
  private final synchronized int locateInParent() throws SQLException {
    if (parent == null) {
      throw new SQLException("Please reindex " + this.header.rawKeyExpression
          + ": Failed to find his parent node for a child index node at:" + pointer,
          "Integrity constraint violation", 143360);
    }
    byte[] current = ByteUtils.intToBytesBE(this.pointer);
    if (ByteUtils.compareBytes(parent.pageData,
        parentSlot + header.keyLength, parent.pointerSize, current, 0, current.length) == 0) {
      return parentSlot;
    }
    parentSlot = 0;
    for (int m = 0; m < parent.entryCount; m++) {
      // the remembered slot may be stale, so scan the parent
      if (ByteUtils.compareBytes(parent.pageData, parentSlot + header.keyLength, parent.pointerSize, current, 0,
          current.length) == 0) {
        return parentSlot;
      }
      parentSlot += header.keyLength + parent.pointerSize;
    }

    throw new SQLException("Please reindex " + this.header.rawKeyExpression
        + ": Failed to find a child node at:" + pointer
        + " in his parent node.", "Integrity constraint violation", 143360);
  }

  /**
   * Lays out the page header that loadPage reads: 2-byte flags, 2-byte count, previous sibling at
   * 4 and next sibling at 8, all little-endian, with the key area starting at 12.
   */
  protected static final byte[] newPageHeader(int type, int count, int sibling,
      int node5) {
    byte[] node = new byte[512];
    ByteUtils.writeIntLE(type, node, 0, 2);
    ByteUtils.writeIntLE(count, node, 2, 2);
    ByteUtils.writeIntLE(sibling, node, 4, 4);
    ByteUtils.writeIntLE(node5, node, 8, 4);
    return node;
  }

  private synchronized void loadPage() throws SQLException {
    byte[] nodeFlags = new byte[2];
    header.getBlock().readAt(pointer, nodeFlags);

    this.nodeFlags = ByteUtils.readIntLE(nodeFlags, 0, 2);
    // The 12-byte header and the 500-byte entry area together cover one 512-byte page; flush
    // writes them back as two separate blocks.
    countBytes = new byte[12];
    pageData = new byte[500];
    header.getBlock().readAt(pointer, countBytes);
    header.getBlock().readAt(pointer + countBytes.length, pageData);
    entryCount = ByteUtils.readIntLE(countBytes, 2, 2);
    prevSiblingPointer = ByteUtils.readIntLE(countBytes, 4, 4);
    nextSiblingPointer = ByteUtils.readIntLE(countBytes, 8, 4);
  }

  protected synchronized boolean insert(byte[][] encodedKey, int recno)
      throws SQLException {
    // start to insert key
    int leaf = (this.nodeFlags & 2) == 0 ? 0 : 1;
    // Unique index types use different compareFlags options than index type 0.
    final int flags = header.indexType != 0 ? 20 : 18;
    int compare = NOT_FOUND;
    int offset = 0; // where to insert the key bytes
    int lastCompare = NOT_FOUND;
    final int entryLength = header.keyLength + pointerSize;
    int i;
    for (i = 0; i < entryCount; i++) {
      if (leaf != 0) {
        compare = ByteUtils.compareBytes(pageData, offset, header.keyLength,
            encodedKey[0], 0, encodedKey[0].length);
      } else {
        compare = ByteUtils.compareBytes(pageData, offset, header.keyLength,
            encodedKey[1], 0, encodedKey[1].length);
      }

      // The loop stops at the first entry that compareFlags marks with bit 1; otherwise offset
      // ends one past the last entry.
      if ((compareFlags(compare, flags) & 1) != 0) {
        // the position is found
        break;
      }

      offset += entryLength;
      lastCompare = compare;
    }

    // In a leaf a duplicate is refused only when indexType is nonzero: type 1 quietly returns
    // false, and every other nonzero type throws. Type 0 allows duplicate keys.
    if (leaf != 0) {
      // now at last level
      if (header.indexType != 0
          && (compare == EQUAL || compare == Integer.MAX_VALUE || compare == Integer.MIN_VALUE)) {
        if (header.indexType == 1) return false;
        else throw new SQLException("Failed to insert a duplicate key of Record " + recno,
            "Integrity constraint violation", 143360);
      }
      insertEntry(offset, encodedKey[0], recno);
      return true;
    }

    // An empty branch gets a new leaf page (type 2, no siblings) holding the single entry, plus
    // one branch entry pointing at it.
    if (entryCount == 0) {
      // empty node: start a new child page
      int root = allocatePage(2, encodedKey[0],
          recno, NOT_FOUND, NOT_FOUND);
      insertEntry(offset, encodedKey[1], root);
      return true;
    }

    // A key equal to the last branch key goes down the last child instead of taking the right-edge
    // path below.
    if (i == entryCount && compare == EQUAL) {
      i--;
      offset -= entryLength;
    }

    IDXNode nextNode;

    // A key above every key here becomes the new largest key, so the last key is overwritten and
    // flushed at each level down the rightmost children until a leaf or an empty node is reached;
    // the insert then continues there.
    if (i >= entryCount) {
      // the new key becomes the last key of each node down the right edge
      nextNode = this;
      do {
        final int lastOffset = (nextNode.entryCount - 1)
            * (header.keyLength + nextNode.pointerSize);
        ByteUtils.copyIntoLimited(encodedKey[1], nextNode.pageData, lastOffset,
            nextNode.header.keyLength);
        nextNode.pageDirty = true;

        nextNode.flush(); // save it
        final int pointer = ByteUtils.readIntBE(nextNode.pageData,
            lastOffset + header.keyLength, nextNode.pointerSize);
        nextNode = new IDXNode(nextNode, pointer, lastOffset);
      } while (nextNode.entryCount > 0 && (nextNode.nodeFlags & 2) == 0);

    } else {
      int pointer = ByteUtils.readIntBE(pageData, offset + header.keyLength, pointerSize);
      nextNode = new IDXNode(this, pointer, offset);

      // When the earlier entry matched and the chosen child's first key is already greater than
      // the new key, the key belongs at the end of the previous child.
      if (compare > 0 && lastCompare == EQUAL
          && ByteUtils.compareBytes(nextNode.pageData, 0, header.keyLength, encodedKey[1], 0, encodedKey[1].length) > 0) {
        // the previous entry matched, so descend into its node instead
        offset -= entryLength;
        pointer = ByteUtils.readIntBE(pageData, offset + header.keyLength, pointerSize);
        nextNode = new IDXNode(this, pointer, offset);
      }
    }

    // The child is flushed after its insert, because a child writes its own buffers only through
    // this call.
    boolean hasNext = nextNode.insert(encodedKey, recno);
    nextNode.flush();
    return hasNext;
  }

  private synchronized void insertEntry(int offset, byte[] encodedKey,
      int recno) throws SQLException {
    final int entryLength = header.keyLength + pointerSize;
    // Capacity is 500 / entryLength; e.g. an 8-byte key with a 4-byte pointer gives 12-byte
    // entries and 41 slots.
    final int entries = pageData.length / entryLength;
    if (entries > entryCount) {
      // insert an entry at offset-th position
      ByteUtils.moveBytes(pageData, offset, offset + entryLength, entryCount
          * entryLength - offset);
      ByteUtils.copyIntoLimited(encodedKey, pageData, offset, header.keyLength);
      ByteUtils.writeIntBE(recno, pageData, offset + header.keyLength, pointerSize);

      entryCount++;
      ByteUtils.writeIntLE(entryCount, countBytes, 2, 2);
    } else {
      // need to split
      final byte[] leftPageData = pageData;
      final byte[] rightPageData = new byte[leftPageData.length];

      // Picks the split point from where the new key lands. Example: 41 entries, inserting at
      // index 35 gives 35 > 27, so offsetN is 27 and the right page gets 41 + 1 - 27 = 15 entries.
      // Inserting at index 0 gives offsetN 1, so the left page keeps only the new entry.
      int offsetN = offset / entryLength;

      // find out the best position
      if (offsetN == 0) offsetN++;
      else if (offsetN == entryCount + 1) offsetN--;
      else if (offsetN > entryCount * 2 / 3) offsetN = entryCount * 2 / 3;
      else if (offsetN > entryCount / 3) offsetN = entryCount / 2;
      else offsetN = entryCount / 3;

      int rightEntries = entryCount + 1/* appended */- offsetN;

      // do real split
      if (offset < offsetN * entryLength) {
        final int breakPoint = (offsetN - 1) * entryLength;
        ByteUtils.copyBytes(leftPageData, breakPoint, rightPageData, 0,
            rightEntries * entryLength);
        // grow left node
        ByteUtils.moveBytes(leftPageData, offset, offset + entryLength,
            breakPoint - offset);
        ByteUtils.copyIntoLimited(encodedKey, leftPageData, offset,
            header.keyLength);
        ByteUtils.writeIntBE(recno, leftPageData, offset + header.keyLength,
            pointerSize);

      } else {
        // grow right node
        final int breakPoint = offsetN * entryLength;
        ByteUtils.copyBytes(leftPageData, breakPoint, rightPageData, 0, offset
            - breakPoint);
        ByteUtils.copyIntoLimited(encodedKey, rightPageData, offset
            - breakPoint, header.keyLength);
        ByteUtils.writeIntBE(recno, rightPageData, offset - breakPoint
            + header.keyLength, pointerSize);
        ByteUtils.copyBytes(leftPageData, offset, rightPageData, offset
            - breakPoint + entryLength, entryCount * entryLength - offset);
      }

      // the split node is no longer the root
      boolean rootNode = ((nodeFlags & 1) == 0 ? false : true);
      if (rootNode) {
        nodeFlags &= 0xfffe;
        ByteUtils.writeIntLE(nodeFlags, countBytes, 0, 2);
      }

      int address = header.allocateNode();

      // a split root moves its left half to a new page
      int leftAddress = (parent == null) ? header.allocateNode() : pointer;

      // write the right node
      ByteUtils.writeIntLE(rightEntries, countBytes, 2, 2);
      ByteUtils.writeIntLE(leftAddress, countBytes, 4, 4); // previous sibling is the left node
      header.getBlock().writeBuffers(address, countBytes, rightPageData);

      // The old next sibling now points back at the new right page.
      updateSibling(nextSiblingPointer, address, true);

      // update keys of left node
      entryCount = offsetN;
      ByteUtils.writeIntLE(entryCount, this.countBytes, 2, 2);

      final int leftRootPointer = this.prevSiblingPointer;
      ByteUtils.writeIntLE(leftRootPointer, this.countBytes, 4, 4);
      this.nextSiblingPointer = address;
      ByteUtils.writeIntLE(this.nextSiblingPointer, this.countBytes, 8, 4);

      // This links the previous sibling to the left half, which matters when the left half has
      // moved to a new page.
      updateSibling(leftRootPointer, leftAddress, false);

      if (parent == null) {
        header.getBlock().writeBuffers(leftAddress, this.countBytes, leftPageData);
      }

      // setupNewRoot turns this buffer into a two-entry branch keyed by the last key of each half;
      // countDirty and pageDirty below make the later flush write it back at the root address.
      if (parent == null) {
        // this node stays at the root address and becomes the new root
        setupNewRoot(this, leftPageData, (offsetN - 1) * entryLength,
            leftAddress, rightPageData, (rightEntries - 1) * entryLength,
            address);
      } else {
        // For a non-root split, the parent's key for this node becomes the left half's last key,
        // and a new parent entry for the right page goes just after it; that insert can split the
        // parent in turn.
        int parentPageOffset = locateInParent();
        ByteUtils.copyBytes(leftPageData, (offsetN - 1) * entryLength,
            parent.pageData, parentPageOffset, header.keyLength);

        byte newEntryKey[] = ByteUtils.copyRange(rightPageData, (rightEntries - 1) * entryLength,
            header.keyLength);
        parent.insertEntry(parentPageOffset + header.keyLength
            + parent.pointerSize, newEntryKey, address);
        parent.flush();

      }

    }
    countDirty = true;
    pageDirty = true;
  }

  /**
   * For isNext the write goes to offset 4 (the previous field) of the given page, otherwise to
   * offset 8 (the next field); -1 means there is no sibling, so nothing is written.
   */
  private synchronized boolean updateSibling(int node, int siblingPointer,
      boolean isNext) throws SQLException {
    if (node == -1) return false;
    header.getBlock().writeBytes(
        node + (isNext ? 4 : 8), ByteUtils.intToBytesLE(siblingPointer));
    return true;
  }

  private static final void setupNewRoot(IDXNode root, byte[] encodedKey1,
      int offset1, int pointer1, byte[] encodedKey2, int offset2, int pointer2) {
    // Flag value 1 marks the page as root and clears the leaf bit, since the new root points at
    // the two halves.
    root.nodeFlags = 1;
    ByteUtils.writeIntLE(root.nodeFlags, root.countBytes, 0, 2);
    root.entryCount = 2; // left key and right key
    ByteUtils.writeIntLE(root.entryCount, root.countBytes, 2, 2);
    root.prevSiblingPointer = -1;
    ByteUtils.writeIntLE(root.prevSiblingPointer, root.countBytes, 4, 4);
    root.nextSiblingPointer = -1;
    ByteUtils.writeIntLE(root.nextSiblingPointer, root.countBytes, 8, 4);

    int offset = 0;
    ByteUtils.copyBytes(encodedKey1, offset1, root.pageData, offset,
        root.header.keyLength);
    offset += root.header.keyLength;
    ByteUtils.writeIntBE(pointer1, root.pageData, offset, root.pointerSize);
    offset += root.pointerSize;
    ByteUtils.copyBytes(encodedKey2, offset2, root.pageData, offset,
        root.header.keyLength);
    offset += root.header.keyLength;
    ByteUtils.writeIntBE(pointer2, root.pageData, offset, root.pointerSize);
  }

  /**
   * Saves the header first, then writes only the dirty parts of the page; it returns true if the
   * header or the node was written.
   */
  protected synchronized boolean flush() throws SQLException {
    boolean flushed = false;
    flushed = header.saveIfDirty();

    if (!(countDirty || pageDirty)) return flushed;
    if (countDirty) {
      header.getBlock().writeBytes(pointer, countBytes);
      countDirty = false;
    }
    if (pageDirty) {
      header.getBlock().writeBytes(pointer + countBytes.length, pageData);
      pageDirty = false;
    }
    return true;
  }

  /**
   * Appends matching record pointers in key order. In a leaf, compareFlags bit 1 selects an entry
   * and bit 2 ends the scan. In a branch, bit 4 skips a child and bit 2 stops after searching that
   * child.
   */
  protected synchronized void collectMatchesInto(IntList ret, int flags,
      byte[][] encodedKey) throws SQLException {
    int offset = 0;
    if ((nodeFlags & 2) != 0) {
      for (int i = 0; i < entryCount; i++) {
        int compare = ByteUtils.compareBytes(pageData, offset,
            header.keyLength, encodedKey[0], 0, encodedKey[0].length);
        offset += header.keyLength;
        int matched = compareFlags(compare, flags);
        if ((matched & 2) != 0) return;
        if ((matched & 1) != 0) {
          int ptr = ByteUtils
              .readIntBE(pageData, offset, pointerSize);
          ret.append(ptr);
        }

        offset += pointerSize;
      }
    } else {
      for (int i = 0; i < entryCount; i++) {
        int compare = ByteUtils.compareBytes(pageData, offset,
            header.keyLength, encodedKey[1], 0, encodedKey[1].length);
        compare = compareFlags(compare, flags);

        if ((compare & 4) == 0) {
          final int ptr = ByteUtils.readIntBE(pageData, offset
              + header.keyLength, pointerSize);
          IDXNode child = new IDXNode(this, ptr, offset);
          child.collectMatchesInto(ret, flags, encodedKey);
          if ((compare & 2) != 0) break;
        }

        offset += header.keyLength + pointerSize;
      }

    }
  }

  /**
   * Appends every record pointer under this node, leftmost child first, descending into each
   * child.
   */
  protected final synchronized void collectAllInto(IntList ret)
      throws SQLException {
    int offset = 0;
    if ((nodeFlags & 2) != 0) {
      for (int i = 0; i < entryCount; i++) {
        int ptr = ByteUtils.readIntBE(pageData, offset
            + header.keyLength, pointerSize);
        ret.append(ptr);
        offset += header.keyLength + pointerSize;
      }
    } else {
      for (int i = 0; i < entryCount; i++) {
        final int ptr = ByteUtils.readIntBE(pageData, offset
            + header.keyLength, pointerSize);
        new IDXNode(this, ptr, offset).collectAllInto(ret);
        offset += header.keyLength + pointerSize;
      }
    }
  }

}
