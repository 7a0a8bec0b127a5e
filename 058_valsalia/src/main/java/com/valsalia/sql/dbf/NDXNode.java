/*
 * Holds one page of an NDX index and reaches other pages only through each page's single lower
 * child, so every entry on every page carries a record number beside its key. Pages use the same
 * layout as the MDX pages above: an 8-byte count area with the entry count and lower child page
 * number, then entries of header.mode bytes, each a pointerSize record number followed by the key.
 * Searches, inserts and scans handle the lower child before the page's own entries. insert and
 * removeEntry finish by marking the page dirty and calling flush, which saves the header first.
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
 * A page of an NDX index.
 */
class NDXNode extends Node {

  static final int EMPTY_POINTER = 0;
  /**
   * Stays null only for the root; removeEntry relies on it to unlink emptied pages.
   */
  private NDXNode parent = null;

  private int entrySize;
  private int pageSize;
  /**
   * Taken from bytes 4–7 of countBytes; a child multiplies it by pageSize to get its byte
   * position.
   */
  private int childPointer; // in page

  /**
   * The root is loaded at header.rootNodePointer, used as a byte position without scaling.
   */
  protected NDXNode(MDXHeader header, int entrySize, int pageSize) throws
      SQLException {
    parent = null;
    this.header = header;
    pointer = this.header.rootNodePointer;
    this.entrySize = entrySize;
    this.pageSize = pageSize;
    loadNode();
  }

  /**
   * The pointer is a page number, so page 2 with a pageSize of 512 loads from byte 1024.
   */
  private NDXNode(NDXNode parent, int pointer) throws SQLException {
    this.parent = parent;
    header = parent.header;
    this.pointer = pointer * parent.pageSize;
    entrySize = parent.entrySize;
    pageSize = parent.pageSize;
    loadNode();
  }

  /**
   * Writes only the zeroed count area to the block, bypassing the dirty flags.
   */
  private synchronized void clearNode() throws SQLException {
    entryCount = 0;
    ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
    childPointer = EMPTY_POINTER;
    ByteUtils.writeIntLE(childPointer, countBytes, 4, 4);
    header.getBlock().writeBytes(pointer, countBytes);
  }

  /**
   * Removes one entry; an emptied non-root page hands its lower child to its parent, and an
   * emptied root absorbs its lower child.
   */
  private synchronized void removeEntry(int entryOffset) throws SQLException {
    entryCount--;
    if (entryCount != 0) {
      ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
      ByteUtils.moveBytes(pageData, entryOffset + header.mode, entryOffset,
                          (entryCount * header.mode) - entryOffset);
    } else if (parent != null) {
      // The emptied page's position is handed to the header's free list.
      header.setFreeNodePointer(pointer);
      parent.childPointer = childPointer;
      ByteUtils.writeIntLE(childPointer, parent.countBytes, 4, 4);
      parent.countDirty = true;
      parent.flush();
    } else if (childPointer != EMPTY_POINTER) {
      // The root keeps its position but takes over the child's count, child pointer and entries,
      // and the child's page is freed.
      NDXNode child = new NDXNode(this, childPointer);
      header.setFreeNodePointer(childPointer * pageSize);
      entryCount = child.entryCount;
      childPointer = child.childPointer;
      countBytes = child.countBytes;
      pageData = child.pageData;
    } else {
      // Unlike the MDX page, an emptied root leaf keeps its old entry bytes; only the zero count
      // marks it empty.
      ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
    }
    countDirty = true;
    pageDirty = true;
    flush();
  }

  /**
   * Goes through searchNode, which removes the entry matching both key and record number and
   * returns false when none matches.
   */
  protected boolean insertEntry(byte[][] key, int recordNo) throws
      SQLException {
    return searchNode(key, ByteUtils.intToBytesLE(recordNo), recordNo);
  }

  private synchronized boolean searchNode(final byte[][] key,
                                          final byte[] recordNoBytes,
                                          final int recordNo) throws SQLException {
    int entryOffset = 0;
    int relation;
    entry:
    for (int i = 0; i < entryCount; i++) {
      // Keys are compared as raw bytes here, with no type-specific rule.
      relation = ByteUtils.compareRawKeys(pageData, entryOffset + pointerSize,
                                          key[0]);
      // Keys ordered before the first entry live in the lower child, which is searched only when
      // the first stored key is not below the target.
      if ((i == 0) && (childPointer != EMPTY_POINTER) && (relation >= 0)) {
        NDXNode child = new NDXNode(this, childPointer);
        if (child.searchNode(key, recordNoBytes, recordNo)) {
          return true;
        }
      }
      // Sorted order means the first larger key ends the search without a match.
      if (relation > 0) {
        break entry;
      } else if ( (relation == 0)
                 && (ByteUtils.compareRawKeys(pageData, entryOffset, recordNoBytes)
                     == 0)) {
        removeEntry(entryOffset);
        return true;
      }
      entryOffset += header.mode;
    }
    return false;
  }

  /**
   * Encodes a key value as bytes that compare in value order; a null value gives keyLength zero
   * bytes.
   */
  private static final byte[] toKeyBytes(int keyType, Object keyValue,
                                         int keyLength, String charset) throws
      SQLException {
    byte[] result = null;
    byte[] data;
    if (keyValue == null) {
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
            // A Money value contributes getValue() divided by 100 and truncated to int.
            if (keyValue instanceof Money){
              intValue = (int) (((Money) keyValue).getValue() / 100L);
            }else{
              intValue = ((Number) keyValue).intValue();
            }
          } else {
            intValue = ValueOperations.toInt(keyValue);
          }
          int reversion;
          // Flipping the sign bit orders signed ints as unsigned bytes: 7 becomes 0x80000007 and
          // −2 becomes 0x7FFFFFFE.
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
        if (data.length == keyLength) {
          result = data;
        } else {
          result = new byte[keyLength];
          int sourceEndOffset = data.length <= keyLength ? data.length :
              keyLength;
          // Text is right-aligned with leading spaces: "AB" with keyLength 4 becomes two spaces
          // followed by "AB"; longer text keeps its first keyLength bytes.
          int destinationStart = keyLength > data.length ?
              keyLength - data.length : 0;
          for (int i = 0; i < destinationStart; i++) {
            result[i] = (byte) ' ';
          }
          for (int i = destinationStart, j = 0; j < sourceEndOffset; i++, j++) {
            result[i] = data[j];
          }
        }
        break;
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.NUMERIC:
        {
          // The value is cast directly to Number, so a non-numeric object fails here with a
          // ClassCastException.
          double doubleValue = ( (Number) keyValue).doubleValue();
          result = ByteUtils.doubleToBytesIEEE(doubleValue);
          // adjusts the bytes so that they compare in numeric order
          if (doubleValue >= 0) {
            result[0] |= 0x80;
          } else {
            for (int j = 0; j < result.length; j++) {
              result[j] ^= -1;
            }
          }
          break;
        }
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        {
          data = ByteUtils.doubleToBytesIEEE(DateUtil.toJulianDay(ValueOperations.
              toDate(keyValue)));
          // The Julian day double is stored with its bytes in reverse order.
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
    // Both slots share one array; only key[0] is read by this class.
    byte[][] result = new byte[2][];
    result[0] = toKeyBytes(header.getKeyCode(), key, header.keyLength, charset);
    result[1] = result[0];
    return result;
  }

  /**
   * Splits the page into an 8-byte count area and pageSize × entrySize − 8 bytes of entries, then
   * decodes the count and child pointer from the count area.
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
    // Stays −1 on an empty page, so an empty page never reports a duplicate.
    int relation = -1;
    int entryOffset = 0,
        p = 0;
    // compareFlags bit 1 marks the first entry at which the new key belongs; unique and non-unique
    // indexes use different modes.
    final int compareMode = header.indexType == 0 ? 18 : 20;
    for (; p < entryCount; p++) {
      relation = ByteUtils.compareBytes(pageData, entryOffset + pointerSize,
                                        header.keyLength, key[0], 0,
                                        key[0].length);
      if ( (compareFlags(relation, compareMode) & 1) != 0) {
        break;
      }
      entryOffset += header.mode;
    }
    // On a unique index an equal key, or either extreme comparison value, counts as a duplicate:
    // indexType 1 skips it and other types throw.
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
    // A key belonging before the first entry is handed entirely to the lower child, and that
    // child's result is returned.
    if ( (p == 0) && (childPointer != EMPTY_POINTER)) {
      NDXNode child = new NDXNode(this, childPointer);
      return child.insert(key, recordNo);
    }
    // The page takes the entry in place while its count is below header.depth, shifting later
    // entries up by one width.
    if (header.depth > entryCount) {
      ByteUtils.moveBytes(pageData, entryOffset,
                          entryOffset + header.mode,
                          entryCount * header.mode - entryOffset);
      ByteUtils.writeIntLE(recordNo, pageData, entryOffset, pointerSize);
      ByteUtils.copyIntoLimited(key[0], pageData, entryOffset + pointerSize,
                                header.keyLength);
      entryCount++;
      ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
    } else {
      // Sizes the lower part of the split from p. With 6 entries, p = 5 gives blockSize 4 and 3
      // upper entries, p = 3 gives 3 and 4, and p = 1 gives 2 and 5.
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
      // The new entry falls in the lower part: the upper entries starting at blockSize − 1 go to
      // elderPageData before the lower ones shift up.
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
        // The new entry falls in the upper part: elderPageData gets the entries from blockSize to
        // p, then the new entry, then the rest.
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
      // The count area still holds the old lower child, so the new lower page inherits it before
      // this page points to the new one.
      ByteUtils.writeIntLE(blockSize, countBytes, 0, 4);
      header.getBlock().writeBuffers(childPointer, countBytes, pageData);
      entryCount = elderCount;
      ByteUtils.writeIntLE(entryCount, countBytes, 0, 4);
      // allocateNode returns a byte position, and the count area stores a page number.
      this.childPointer = childPointer / pageSize;
      ByteUtils.writeIntLE(this.childPointer, countBytes, 4, 4);
      pageData = elderPageData;
    }
    countDirty = true;
    pageDirty = true;
    flush();
    return true;
  }

  protected boolean flush() throws SQLException {
    // The header is saved first, so free-list updates reach the block even when this page is
    // clean.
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
   * Adds to key2 the record numbers of entries whose compareFlags result has bit 1 set, stopping
   * at the first result with bit 2.
   */
  protected synchronized void collectMatchesInto(final IntList key2,
                                                 final int mode,
                                                 final byte[][] key) throws
      SQLException {
    int relation, entryOffset = 0;
    entry:
    for (int i = 0; i < entryCount; i++) {
      relation = ByteUtils.compareBytes(pageData, entryOffset + pointerSize,
                                        header.keyLength, key[0], 0,
                                        key[0].length);
      int status = compareFlags(relation, mode);
      // The lower child is scanned only at the first entry and only while bit 4 is clear.
      if ( (i == 0) && (childPointer != EMPTY_POINTER)
          && ( (status & 4) == 0)) {
        NDXNode child = new NDXNode(this, childPointer);
        child.collectMatchesInto(key2, mode, key);
      }
      if ( (status & 2) != 0) {
        break entry;
      }
      if ( (status & 1) != 0) {
        key2.append(
            ByteUtils.readIntLE(pageData, entryOffset, pointerSize));
      }
      entryOffset += header.mode;
    }
  }

  /**
   * Appends every record number under this page: the lower child first, then this page's entries
   * in order.
   */
  protected final synchronized void collectAllInto(final IntList value) throws
      SQLException {
    int entryOffset = 0;
    if (childPointer != EMPTY_POINTER) {
      NDXNode child = new NDXNode(this, childPointer);
      child.collectAllInto(value);
    }
    for (int i = 0; i < entryCount; i++) {
      value.append(ByteUtils.readIntLE(pageData, entryOffset, pointerSize));
      entryOffset += header.mode;
    }
  }
}
