/*
 * Holds one page of an MDX B-tree index in memory and moves through the tree by building child
 * nodes on demand. Each child is loaded from the header's block at its page number times the page
 * size. A page is an 8-byte count area (entry count, then a lower child page number) followed by
 * entries of header.mode bytes, each a pointerSize pointer and then the key. encodeKey builds keys
 * whose bytes compare in value order under compareKeys. insert, searchNode, collectMatchesInto and
 * collectAllInto recurse from the root and handle the lower child before the page's own entries.
 * Changes made by insert and removeEntry mark the count and page dirty and end in flush, which
 * saves the header first.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.sql.Money;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntList;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A page of an MDX index.
 */
class MDXNode extends Node {

  /**
   * Zero stands for no child page, both in childPointer and in the pointer slot that follows a
   * page's last entry.
   */
  static final int EMPTY_POINTER = 0;
  /**
   * Stays null only for the root node; removeEntry and the trailing-pointer visits in the collect
   * methods use it to tell the root apart.
   */
  private MDXNode parent = null;

  private int entrySize;
  private int pageSize;
  /**
   * Taken from bytes 4–7 of countBytes; a child node multiplies it by pageSize to get its byte
   * position.
   */
  private int childPointer; // in page

  private static final int KIND_VALUE = 1;
  private static final int KIND_BRANCH = 2;
  /**
   * KIND_VALUE pages hold record numbers in their pointer slots, while KIND_BRANCH pages hold
   * child page numbers there.
   */
  private int kind = 0;

  /**
   * Builds the root node at header.rootNodePointer, which is already a byte position and is not
   * scaled by the page size.
   */
  protected MDXNode(MDXHeader header, int entrySize, int pageSize)
      throws SQLException {
    parent = null;
    this.header = header;
    pointer = this.header.rootNodePointer;
    this.entrySize = entrySize;
    this.pageSize = pageSize;
    loadNode();
    // The slot just past the last entry decides the kind: zero there makes the root a value page,
    // and any other number makes it a branch page.
    if (ByteUtils.readIntLE(pageData, entryCount * this.header.mode,
                            pointerSize) == EMPTY_POINTER)
      kind = KIND_VALUE;
    else
      kind = KIND_BRANCH;
  }

  /**
   * The pointer is a page number, so page 3 with a pageSize of 1024 loads from byte 3072; the kind
   * is passed in rather than detected.
   */
  private MDXNode(final MDXNode parent, int pointer, int depth)
      throws SQLException {
    this.parent = parent;
    header = parent.header;
    this.pointer = pointer * parent.pageSize;
    entrySize = parent.entrySize;
    pageSize = parent.pageSize;
    loadNode();
    this.kind = depth;
  }

  /**
   * Resets only the count area and writes it straight to the block, leaving pageData and the dirty
   * flags untouched.
   */
  private synchronized void clearNode() throws SQLException {
    entryCount = 0;
    ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
    childPointer = EMPTY_POINTER;
    ByteUtils.writeIntLE(childPointer, countBytes, 4, 4);
    header.getBlock().writeBytes(pointer, countBytes);
  }

  /**
   * Compares a stored key with the given key according to the key type.
   */
  private static final int compareKeys(int keyType, byte[] data1,
                                       int offset1, int length1,
                                       byte[] data2, int offset2, int length2) {
    // 91 is Types.DATE, whose keys toKeyBytes stores byte-reversed, and 2 is Types.NUMERIC, whose
    // keys are BCD; every other type compares byte by byte.
    int r;
    if (keyType == 91)
      r = ByteUtils.compareReversed(data1, offset1, length1,
                                    data2, offset2, length2);
    else if (keyType == 2)
      r = ByteUtils.compareBytesAt(data1, offset1, data2, offset2);
    else
      r = ByteUtils.compareBytes(data1, offset1, length1, data2, offset2,
                                 length2);
    return r;
  }

  /**
   * Takes out the entry at entryOffset; an emptied page is unlinked into its parent or, at the
   * root, replaced by its lower child.
   */
  private synchronized void removeEntry(int entryOffset) throws SQLException {
    entryCount--;
    if (entryCount != 0) {
      ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
      // The count is already decremented, so with 3 entries of 12 bytes and removal at offset 12
      // this moves 24 − 12 = 12 bytes from offset 24 down to 12.
      ByteUtils.moveBytes(pageData, entryOffset + header.mode, entryOffset,
                          entryCount * header.mode - entryOffset);
    } else if (parent != null) {
      // The emptied page goes on the free list, and its own lower child takes its place as the
      // parent's lower child; the parent's count bytes are written at once.
      header.setFreeNodePointer(pointer);
      parent.childPointer = childPointer;
      ByteUtils.writeIntLE(childPointer, parent.countBytes, 4, 4);
      parent.countDirty = true;
      parent.flush();
    } else if (childPointer != EMPTY_POINTER) {
      // An emptied root copies in its lower child's count, child pointer and entries, and that
      // child's page is freed.
      MDXNode child = new MDXNode(this, childPointer, kind);
      header.setFreeNodePointer(childPointer * pageSize);
      entryCount = child.entryCount;
      childPointer = child.childPointer;
      countBytes = child.countBytes;
      pageData = child.pageData;
    } else {
      // An emptied root leaf with no child keeps a zero count and a zeroed page.
      ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
      ByteUtils.zeroAll(pageData);
    }
    countDirty = true;
    pageDirty = true;
    flush();
  }

  /**
   * Goes through searchNode, so the entry whose key and record number both match is removed;
   * returns false when no such entry is found.
   */
  protected boolean insertEntry(byte[][] key, int recordNo) throws
      SQLException {
    return searchNode(key, ByteUtils.intToBytesLE(recordNo), recordNo);
  }

  private synchronized boolean searchNode(final byte[][] key,
                                          final byte[] recordNo,
                                          final int recordNoInt) throws
      SQLException {
    final int kCode = header.getKeyCode();
    int entryOffset = 0;
    int relation;
    entry:
    for (int i = 0; i < entryCount; i++) {
      relation = compareKeys(kCode, pageData, entryOffset + pointerSize,
                             header.keyLength, key[0], 0, key[0].length);
      // The lower child holds keys ordered before the first entry, so it is searched only when the
      // first stored key is not below the target.
      if ((relation >= 0) && (i == 0) && (childPointer != EMPTY_POINTER)) {
        MDXNode child = new MDXNode(this, childPointer, kind);
        if (child.searchNode(key, recordNo, recordNoInt)) {
          return true;
        }
      }
      // Entries are in key order, so the first stored key above the target ends the scan.
      if (relation > 0) {
        break entry;
      } else if ( (relation == 0)
                 && (ByteUtils.compareRawKeys(pageData, entryOffset, recordNo)
                     == 0)) {
        // A matching entry in a value page is removed; in a branch page the match only selects
        // which child page to search.
        if (kind == KIND_VALUE) {
          removeEntry(entryOffset);
          return true;
        } else {
          MDXNode child = new MDXNode(this, ByteUtils.readIntLE(
              pageData, entryOffset, pointerSize), KIND_VALUE);
          if (child.searchNode(key, recordNo, recordNoInt)) {
            return true;
          }
        }
      }
      entryOffset += header.mode;
    }
    return false;
  }

  protected Object getForExpression() {
    return header.forExpression;
  }

  /**
   * Encodes a key value as fixed-order bytes for its SQL type; a null value gives keyLength zero
   * bytes.
   */
  private static final byte[] toKeyBytes(int keyType, Object keyValue,
                                         int keyLength, String charset) throws
      SQLException {
    byte[] result = null;
    byte[] data;
    if (keyValue == null){
      return new byte[keyLength];
    }
    switch (keyType) {
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.OTHER:
        {
          int intValue;
          if (keyValue instanceof Number) {
            // A Money value contributes getValue() divided by 100, truncated by the integer
            // division and the int cast.
            if (keyValue instanceof Money){
              intValue = (int) (((Money) keyValue).getValue() / 100L);
            }else{
              intValue = ((Number) keyValue).intValue();
            }
          } else {
            intValue = ValueOperations.toInt(keyValue);
          }
          int reversion;
          // Flipping the sign bit makes unsigned big-endian order match signed order: 5 becomes
          // 0x80000005, 0 becomes 0x80000000 and −1 becomes 0x7FFFFFFF, which sorts below both.
          if (intValue >= 0) {
            reversion = intValue | 0x80000000;
          } else {
            reversion = intValue & 0x7FFFFFFF;
          }
          result = ByteUtils.intToBytesBE(reversion);
          break;
        }
      case Types.BIT:
        {
          result = new byte[1];
          if (ValueOperations.toBoolean(keyValue)) {
            result[0] = 'T';
          } else {
            result[0] = 'F';
          }
          break;
        }

      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        data = ValueOperations.toBytes(keyValue, charset);
        // Text is left-aligned in keyLength bytes: "AB" with keyLength 4 becomes "AB" plus two
        // spaces, and a longer value is cut off at keyLength.
        if (data.length == keyLength) {
          result = data;
        } else {
          result = new byte[keyLength];
          int sourceEndOffset = data.length <= keyLength ? data.length :
              keyLength;
          int destinationStart = 0;
          for (int i = destinationStart, j = 0; j < sourceEndOffset; i++, j++) {
            result[i] = data[j];
          }
          for (int i = sourceEndOffset, j = destinationStart; i < keyLength;
               i++, j++) {
            result[i] = (byte) ' ';
          }
        }
        break;
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.NUMERIC:
        {
          // Floating and decimal values are stored as BCD, which compareKeys orders with
          // compareBytesAt for type 2.
          result = ByteUtils.doubleToBcd(ValueOperations.toDouble(keyValue));
          break;
        }
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        {
          // The Julian day number is stored as an IEEE double with its bytes reversed end for end.
          data = ByteUtils.doubleToBytesIEEE(DateUtil.toJulianDay(ValueOperations.
              toDate(keyValue)));
          result = new byte[data.length];
          for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - 1 - i];
          }
          break;
        }
      default:
        {
          throw new SQLException("Failed to transfer class " +
                                 keyValue.getClass().getName() + ": " +
                                 keyValue + " to byte[] because data type is " +
                                 keyType + ".", "Data exception", 0x022000);
        }
    }
    return result;
  }

  protected byte[][] encodeKey(final Object key, String charset) throws
      SQLException {
    // Both slots refer to the same array; every method here reads only key[0].
    byte[][] result = new byte[2][];
    result[0] = toKeyBytes(header.getKeyCode(), key, header.keyLength, charset);
    result[1] = result[0];
    return result;
  }

  protected Object getKeyExpression() {
    return header.keyExpression;
  }

  /**
   * countBytes takes the first 8 bytes of the page and pageData takes the rest, pageSize ×
   * entrySize − 8 bytes. The count and child pointer are decoded from countBytes after the block
   * call.
   */
  private synchronized void loadNode() throws SQLException {
    countBytes = new byte[8];
    pageData = new byte[pageSize * entrySize - 8];
    header.getBlock().writeParts(pointer, countBytes, pageData);
    entryCount = ByteUtils.readIntLE(countBytes, 0, 4);
    childPointer = ByteUtils.readIntLE(countBytes, 4, 4);
  }

  protected synchronized boolean insert(final byte[][] key, int recordNo) throws
      SQLException {
    final int kCode = header.getKeyCode();
    // After the scan this holds the comparison for the entry where the scan stopped, or for the
    // last entry; it stays −1 on an empty page, which never counts as a duplicate.
    int relation = -1;
    int entryOffset = 0,
        p = 0;
    // The mode given to compareFlags depends on whether the index is unique; the first entry whose
    // flags have bit 1 set marks the insertion slot p.
    final int compareMode = header.indexType == 0 ? 18 : 20;
    for (; p < entryCount; p++) {
      relation = compareKeys(kCode, pageData, entryOffset + pointerSize,
                             header.keyLength, key[0], 0, key[0].length);
      if ( (compareFlags(relation, compareMode) & 1) != 0) {
        break;
      }
      entryOffset += header.mode;
    }
    // On a unique index, a stop on an equal key (or either extreme value) is a duplicate:
    // indexType 1 skips it quietly and other types throw.
    if ( (header.indexType != 0)
        && ( (relation == 0) || (relation == Integer.MAX_VALUE) ||
            (relation == Integer.MIN_VALUE))) {
      if (header.indexType == 1) { // ignore repeats
        return false;
      }
      throw new SQLException("Failed to insert a duplicate key of Record " +
                             recordNo, "Integrity constraint violation",
                             0x023000);
    }
    // A key belonging before the first entry goes to the lower child first; the page itself takes
    // it only if the child declines.
    if ( (p == 0) && (childPointer != EMPTY_POINTER)) {
      MDXNode child = new MDXNode(this, childPointer, kind);
      if (child.insert(key, recordNo)) {
        return true;
      }
    }
    if (kind == KIND_BRANCH) {
      // A branch page passes the key to the child named at slot p. The root may also use the
      // trailing slot after its last entry, which the p < entryCount test would otherwise exclude.
      if ( (p < entryCount) || (parent == null)) {
        MDXNode child = new MDXNode(this,
                                    ByteUtils.readIntLE(pageData, entryOffset,
            pointerSize), KIND_VALUE);
        return child.insert(key, recordNo);
      }
      return false;
    }
    // header.depth serves as this page's entry capacity; below it, later entries shift up one
    // width and the new record number and key are written at p.
    if (header.depth > entryCount) {
      ByteUtils.moveBytes(pageData, entryOffset, entryOffset + header.mode,
                          entryCount * header.mode - entryOffset);
      ByteUtils.writeIntLE(recordNo, pageData, entryOffset, pointerSize);
      ByteUtils.copyIntoLimited(key[0], pageData, entryOffset + pointerSize,
                                header.keyLength);
      entryCount++;
      ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
    } else {
      // A full page splits around p. With 9 entries, p = 7 gives blockSize 6 and 4 upper entries,
      // p = 4 gives 4 and 6, and p = 2 gives 3 and 7.
      int blockSize = p;
      if (blockSize == 0) {
        blockSize++;
      } else if (blockSize == entryCount + 1) {
        blockSize--;
      } else if (blockSize > (entryCount * 2) / 3) {
        blockSize = entryCount * 2 / 3;
      } else if (blockSize > entryCount / 3) {
        blockSize = entryCount / 2;
      } else {
        blockSize = entryCount / 3;
      }
      final int elderCount = entryCount + 1 - blockSize;
      final byte[] elderPageData = new byte[(pageData.length)];
      // The new entry falls in the lower part: the upper entries from blockSize − 1 onward move to
      // elderPageData, and the new entry is inserted at p among the remaining lower ones.
      if (p < blockSize) {
        final int elderOffset = ( (blockSize - 1) * header.mode);
        ByteUtils.copyBytes(pageData, elderOffset, elderPageData, 0,
                            elderCount * header.mode);
        ByteUtils.moveBytes(pageData, entryOffset, entryOffset + header.mode,
                            elderOffset - entryOffset);
        ByteUtils.writeIntLE(recordNo, pageData, entryOffset, pointerSize);
        ByteUtils.copyIntoLimited(key[0], pageData, entryOffset + pointerSize,
                                  header.keyLength);
      } else {
        // The new entry falls in the upper part: elderPageData receives the entries from blockSize
        // up to p, then the new entry, then the rest.
        final int elderOffset = (blockSize * header.mode);
        ByteUtils.copyBytes(pageData, elderOffset, elderPageData, 0,
                            entryOffset - elderOffset);
        ByteUtils.writeIntLE(recordNo, elderPageData,
                             entryOffset - elderOffset, pointerSize);
        ByteUtils.copyIntoLimited(key[0], elderPageData,
                                  entryOffset - elderOffset + pointerSize,
                                  header.keyLength);
        ByteUtils.copyBytes(pageData, entryOffset, elderPageData,
                            entryOffset - elderOffset + header.mode,
                            entryCount * header.mode - entryOffset);
      }
      // the lower entries go to a newly allocated page that becomes the child
      final int childPointer = header.allocateNode();
      // Bytes 4–7 still hold this page's old lower child, so the new page inherits it before this
      // page points to the new one.
      ByteUtils.writeIntLE(blockSize, countBytes, 0, 4);
      header.getBlock().writeBuffers(childPointer, countBytes, pageData);
      entryCount = elderCount;
      ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
      // allocateNode returns a byte position, so dividing by pageSize gives the page number that
      // the count area stores.
      this.childPointer = childPointer / pageSize;
      ByteUtils.writeIntLE(this.childPointer, countBytes, 4, 4);
      pageData = elderPageData;
    }
    countDirty = true;
    pageDirty = true;
    flush();
    return true;
  }

  /**
   * Writes the dirty count bytes and page data of this node.
   * @return true if this node or its header was written
   */
  protected boolean flush() throws SQLException {
    // The header is saved before the page, so free-list changes made during removal or splitting
    // reach the block even when the page is clean.
    final boolean isHeaderFlushed = header.saveIfDirty();
    if (countDirty || pageDirty) {
      if (countDirty) {
        header.getBlock().writeBytes(pointer, countBytes);
        countDirty = false;
      }
      if (pageDirty) {
        header.getBlock().writeBytes(pointer + countBytes.length,
                     pageData);
        pageDirty = false;
      }
      return true;
    }
    return isHeaderFlushed;
  }

  /**
   * Appends to key2 the record numbers of entries that compareFlags accepts under mode, visiting
   * children in key order.
   */
  protected synchronized void collectMatchesInto(final IntList key2, final int mode,
                                                 final byte[][] key) throws
      SQLException {
    final int kCode = header.getKeyCode();
    int relation, entryOffset = 0;
    for (int i = 0; i < entryCount; i++) {
      relation = compareKeys(kCode, pageData, entryOffset + pointerSize,
                             header.keyLength, key[0], 0, key[0].length);
      int status = compareFlags(relation, mode);
      // While bit 4 is clear, the subtrees before this entry may still hold matches: the lower
      // child at the first entry, and in a branch page the entry's own child.
      if ( (status & 4) == 0) {
        if ( (i == 0) && (childPointer != EMPTY_POINTER)) {
          MDXNode child = new MDXNode(this, childPointer, kind);
          child.collectMatchesInto(key2, mode, key);
        }
        if (kind == KIND_BRANCH) {
          MDXNode child = new MDXNode(this, ByteUtils.readIntLE(
              pageData,
              entryOffset,
              pointerSize),
                                      KIND_VALUE);
          child.collectMatchesInto(key2, mode, key);
        }
      }
      // Bit 2 ends the whole scan at once, so the root's trailing pointer is not visited either.
      if ( (status & 2) != 0) {
        return;
      }
      if ( (status & 1) != 0) {
        if (kind == KIND_VALUE) {
          key2.append(
              ByteUtils.readIntLE(pageData, entryOffset, pointerSize));
        } else {
          MDXNode child = new MDXNode(this, ByteUtils.readIntLE(
              pageData, entryOffset, pointerSize), KIND_VALUE);
          child.collectMatchesInto(key2, mode, key);
        }
      }
      entryOffset += header.mode;
    }
    // A root branch also descends through the pointer slot that follows its last entry.
    if ( (parent == null) && (kind == KIND_BRANCH)) {
      MDXNode child = new MDXNode(this, ByteUtils.readIntLE(
          pageData, entryOffset, pointerSize), KIND_VALUE);
      child.collectMatchesInto(key2, mode, key);
    }
  }

  /**
   * Appends every record number under this page in key order: the lower child, then each entry,
   * then, for a root branch, the trailing slot.
   */
  protected final synchronized void collectAllInto(final IntList value) throws SQLException
  {
    int entryOffset = 0;
    if (childPointer != EMPTY_POINTER) {
      MDXNode child = new MDXNode(this, childPointer, kind);
      child.collectAllInto(value);
    }
    for (int i = 0; i < entryCount; i++) {
      if (kind == KIND_VALUE) {
        value.append(ByteUtils.readIntLE(pageData, entryOffset,
                                         pointerSize));
      } else {
        MDXNode child = new MDXNode(this, ByteUtils.readIntLE(
            pageData, entryOffset, pointerSize), KIND_VALUE);
        child.collectAllInto(value);
      }
      entryOffset += header.mode;
    }
    if ( (parent == null) && (kind == KIND_BRANCH)) {
      MDXNode child = new MDXNode(this, ByteUtils.readIntLE(
          pageData, entryOffset, pointerSize), KIND_VALUE);
      child.collectAllInto(value);
    }
  }
}
