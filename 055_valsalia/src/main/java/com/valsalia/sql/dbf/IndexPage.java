/*
 * Implements one page of a disk B+-tree index. Interior pages are a 12-byte header plus 500 bytes
 * of fixed-size entries; leaf pages are a 24-byte header plus 488 bytes of prefix-compressed
 * entries. Interior entries hold a key, a 4-byte record number and a child page offset; collect,
 * findFirstMatch and removeFrom binary-search them and descend through openChild, which reuses
 * nodes from the file's node cache. Leaf entries pack a record number and two bit-field counts
 * into small records at the front of the page, while the remaining key bytes grow backward from
 * the page end. insert, bulkLoad and find (which removes) change pages in place, split full pages
 * into a new sibling, relink prev/next neighbours and push separator entries upward, growing a new
 * root when the root splits.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.SpillBuffer;
import com.valsalia.global.ArrayBase;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ExpressionNode2;

import java.sql.SQLException;

/**
 * Page of a compact index B+-tree.
 */
class IndexPage extends BaseIndexNode {
  /**
   * Flag value of an interior page.
   */
  protected static final int KIND_ZERO = 0x0000;

  /**
   * Flag bit of the root page.
   */
  protected static final int KIND_ONE = 0x0001;

  /**
   * Flag bit of a leaf page whose keys are compressed.
   */
  protected static final int KIND_TWO = 0x0002;

  /**
   * Byte length of the record number in an interior entry.
   */
  private static final int POINTER_SIZE = 4;

  /**
   * Only a hint: locateInParent checks it against the parent's child field and rescans the parent
   * when it no longer matches.
   */
  private int entryOffset; //Offset of this page's entry in its parent page

  ///////////////////////////////////////////
  //Header fields of every page
  private int flags = 0; //0 => 2 bytes
  /**
   * Sibling offsets chain the pages of one level; -1 means no neighbour, which linkPage treats as
   * nothing to update.
   */
  private int prevPage = 0; //4 => 4 bytes
  private int nextPage = 0; //8 => 4 bytes

  //Header fields of a KIND_TWO page
  private int freeSpace = 0; //12 => 2 bytes
  /**
   * Keeps the low firstBitStart bits of an entry's first bytes, which hold the record number; with
   * firstBitStart 16 it is 0xFFFF.
   */
  private int valueMask = 0; //14 => 4 bytes
  /**
   * Each mask is aligned to where its count field sits in an entry record: one byte, or two bytes
   * when the field crosses a byte boundary. load and openGap rebuild both masks.
   */
  private byte[] firstMask = null; //built from byte 18
  private byte[] secondMask = null; //built from byte 19

  /**
   * The first pair gives the byte index within an entry record and the bit shift of the
   * shared-prefix count; the second pair locates the trailing-zero count, which starts right after
   * the first field.
   */
  private int firstByteOffset;
  private int firstBitOffset;
  private int secondByteOffset;
  private int secondBitOffset;

  /**
   * Field order in each leaf entry record, counting from bit 0: record number, then shared-prefix
   * count, then trailing-zero count.
   */
  private int firstBitStart = 0; //20: bits used for the record number
  private int firstBitLength = 0; //21: bit length of the count of bytes shared with the previous key
  private int secondBitLength = 0; //22: bit length of the count of trailing zero bytes
  ///////////////////////////////////////////

  private transient byte[] cachedKey = null;
  /**
   * Decoding cursor for keyAt, which counts entries from 1. Any requested entry below cachedIndex
   * restarts decoding from the first entry, so this starting value forces a full decode on first
   * use.
   */
  private transient int cachedIndex = 88888, cachedPosition, cachedEntryOffset;

  /**
   * Returns the byte offset of the parent entry whose child field holds this page's offset. It
   * tries the remembered entryOffset first, then scans all parent entries, and stores the result
   * back into entryOffset. It throws when there is no parent or when no entry points at this page.
   */
  private final int locateInParent() throws SQLException {
    if (parent == null) {
      throw SQLState.SQLException(new StringBuffer().append(
          "Please reindex index expression ").
          append(file.indexName).append(
              ": Failed to find his parent node for a child index node at:").append(
              offset).toString(), 143360);
    }
    // Fast path: the remembered offset is used only when it passes this range test and its child
    // field still matches this page.
    if (entryOffset < parent.count &&
        offset == ByteUtils.readIntAt(parent.data, entryOffset + file.keyLength + POINTER_SIZE, parent.pointerSize)) {
      return entryOffset;
    }

    // The page offset is turned into bytes so it can be compared against the raw child-offset
    // field of each entry.
    byte[] target = ByteUtils.toBytes(offset);
    // Scan the parent page for the entry that points at this page.
    entryOffset = 0;
    for (int i = 0; i < parent.count; i++) {
      if (0 == ArrayUtil.
          compareRange(parent.data, entryOffset + file.keyLength + POINTER_SIZE, parent.pointerSize, target)) {
        return entryOffset;
      }
      // Interior entries are fixed width: the key, a 4-byte record number, then a child offset of
      // parent.pointerSize bytes.
      entryOffset += (file.keyLength + POINTER_SIZE + parent.pointerSize);
    }
    throw SQLState.SQLException(new StringBuffer().append(
        "Please reindex index expression ").
        append(file.indexName).append(
            ": Failed to find a child node at:").append(
            offset).append(" in his parent node.").toString(),
                                143360);
  }

  /**
   * Builds the node for the table's own page offset, set by the base class, and decodes the page
   * at once.
   */
  protected IndexPage(DBFExtendedTable table) throws SQLException {
    super(table);
    load();
  }

  /**
   * Returns the node for the child page at offset under parent, reusing the file's cached node
   * when it describes the same page. A cached node whose parent is a different object for the same
   * parent page is rebound to this parent. One whose parent is another page is dropped; the page
   * is read again and the fresh node replaces it in the cache.
   */
  private static IndexPage openChild(IndexPage parent, int offset,
                                     int entryOffset) throws SQLException {
    BaseIndexNode child = parent.file.getCachedNode(offset);
    if (child != null && child.parent != parent) {
      if (child.parent.offset == parent.offset) {
        child.parent = parent;
      }
      else {
        child = null;
      }
    }

    if (child == null) {
      child = new IndexPage(parent, offset, entryOffset);
      parent.file.addCachedNode(child);
    }
    return (IndexPage) child;
  }

  /**
   * Child constructor: it remembers where the pointing entry sits in the parent, so locateInParent
   * can usually skip its scan.
   */
  private IndexPage(IndexPage parent, int offset, int entryOffset) throws SQLException {
    super(parent, offset);
    this.entryOffset = entryOffset;
    load();
  }

  /**
   * Reads the 2-byte little-endian flags first because they decide the header size, then reads
   * header and data together; both layouts total 512 bytes. For KIND_TWO pages it also works out
   * the bit positions of the two count fields.
   */
  protected void load() throws SQLException {
    byte[] flagBytes = new byte[2]; //Beware of the byte order
    file.getFile().readAt(offset, flagBytes);
    flags = BinaryCodec.readIntLE(flagBytes, 0, 2);

    boolean kindOfTwo = (flags & KIND_TWO) != 0;
    if (kindOfTwo) {
      //For KIND_TWO
      header = new byte[24]; // 2 + 2 + 4 + 4 + 2 + 4 + 6 = 24
      data = new byte[488]; //The page size is 512 bytes.
    }
    else {
      //For KIND_ZERO or KIND_ONE
      header = new byte[12]; // 2 + 2 + 4 + 4 = 12
      data = new byte[500]; // The page size is 512 bytes.
    }
    // count, prevPage and nextPage use the same offsets in both layouts.
    file.getFile().readPairAt(offset, header, data);
    count = BinaryCodec.readIntLE(header, 2, 2);
    prevPage = BinaryCodec.readIntLE(header, 4, 4);
    nextPage = BinaryCodec.readIntLE(header, 8, 4);

    if (kindOfTwo) {
      //For KIND_TWO
      freeSpace = BinaryCodec.readIntLE(header, 12, 2);
      valueMask = BinaryCodec.readIntLE(header, 14, 4);
      int firstMaskByte = ByteUtils.readIntAt(header, 18, 1);
      int secondMaskByte = ByteUtils.readIntAt(header, 19, 1);
      firstBitStart = BinaryCodec.readIntLE(header, 20, 1);
      firstBitLength = BinaryCodec.readIntLE(header, 21, 1);
      secondBitLength = BinaryCodec.readIntLE(header, 22, 1);
      // For leaves, pointerSize is the byte width of one entry record, not the width of a page
      // offset.
      pointerSize = BinaryCodec.readIntLE(header, 23, 1);

      //bit field holding the count of bytes shared with the previous key
      firstByteOffset = firstBitStart / 8;
      // Example: firstBitStart 16 gives byte 2, bit 0. A field crossing a byte boundary needs a
      // two-byte mask; bit offset 6 with a 4-bit field spans bits 6-7 of one byte and bits 0-1 of
      // the next.
      firstBitOffset = firstBitStart % 8;
      if (firstBitOffset + firstBitLength > 8) {
        firstMask = new byte[2];
      }
      else {
        firstMask = new byte[1];
      }
      // The header mask byte holds the field's bits unshifted. Shifting it by the bit offset
      // aligns it with the entry, and the bits pushed past the byte go into the second mask byte.
      firstMask[0] = (byte) (firstMaskByte << firstBitOffset);
      if (firstMask.length == 2) {
        firstMask[1] = (byte) (firstMaskByte >>> (8 - firstBitOffset));
      }

      //bit field holding the count of trailing zero bytes
      secondByteOffset = (firstBitStart + firstBitLength) / 8;
      // The second field starts right after the first. Example: firstBitStart 16 and
      // firstBitLength 4 give bit 20, so byte 2 with offset 4; a header mask byte of 0x0F then
      // becomes 0xF0.
      secondBitOffset = (firstBitStart + firstBitLength) % 8;
      if (secondBitOffset + secondBitLength > 8) {
        secondMask = new byte[2];
      }
      else {
        secondMask = new byte[1];
      }
      secondMask[0] = (byte) (secondMaskByte << secondBitOffset);
      if (secondMask.length == 2) {
        secondMask[1] = (byte) (secondMaskByte >>> (8 - secondBitOffset));
      }
    }
  }

  /**
   * Reads one bit field. It takes as many bytes as the first array holds, ANDs each with the
   * second array from maskOffset on, decodes the result little-endian and shifts it right. Callers
   * pass the field mask first and the page data second, so the mask length decides how many data
   * bytes are read. Example: mask {0xF0}, data byte 0x5A and shift 4 give 0x50 >>> 4 = 5.
   */
  private static final int readMaskedBits(byte[] value, byte[] mask,
                                          int maskOffset, int shift) {
    byte[] masked = new byte[value.length];
    for (int i = 0; i < value.length; i++) {
      masked[i] = (byte) (value[i] & mask[maskOffset + i]);
    }
    return BinaryCodec.readIntLE(masked, 0, masked.length) >>> shift;
  }

  /**
   * Appends the record number of every leaf entry under this page to list, in entry order.
   * Interior pages recurse into each child. Record numbers of 0 are skipped.
   */
  protected final void writeTo(IntList list) throws SQLException {
    int dataOffset = 0;
    if ( (flags & KIND_TWO) != 0) {
      // Counts the bytes that cover the record-number bits, rounded up and capped at 4 for an int.
      // For example, firstBitStart 10 gives 2 bytes, and valueMask 0x3FF then strips the count
      // bits that share the second byte.
      int maskBytes = firstBitStart / 8 + (firstBitStart % 8 == 0 ? 0 : 1);
      if (maskBytes > 4) {
        maskBytes = 4;
      }
      for (int i = 0; i < count; i++) {
        int value = BinaryCodec.readIntLE(data, dataOffset, maskBytes) &
            valueMask;
        if (value > 0) {
          list.add(value);
        }
        // Leaf entry records are pointerSize bytes each and sit back to back from the start of
        // data.
        dataOffset += pointerSize;
      }
    }
    else {
      for (int i = 0; i < count; i++) {
        openChild(this, ByteUtils.
                  readIntAt(data, dataOffset + file.keyLength + POINTER_SIZE,
                            pointerSize), dataOffset).writeTo(list);
        dataOffset += (file.keyLength + POINTER_SIZE + pointerSize);
      }
    }
  }

  /**
   * Gathers one value per leaf entry under this page into a new RecordList, using collectInto.
   */
  protected ArrayBase collectRecords() throws SQLException {
    RecordList list = new RecordList();
    collectInto(list);
    return list;
  }

  /**
   * Rebuilds each leaf key in order and adds ArrayUtil.arrayToInt of it to values. Interior pages
   * recurse into every child in entry order.
   */
  private final void collectInto(ArrayBase values) throws SQLException {
    int dataOffset = 0;
    if ( (flags & KIND_TWO) != 0) {
      // keyBuf carries over between entries. Its first prefixLength bytes still hold the previous
      // key, which is exactly the prefix the next key shares.
      byte[] keyBuf = new byte[file.keyLength];
      int entryPos = - pointerSize;
      int dataLength = data.length;
      int prefixLength = 0, trailingLength = 0, storedLength = 0;
      int maskBytes = firstBitStart / 8 + (firstBitStart % 8 == 0 ? 0 : 1);
      if (maskBytes > 4) {
        maskBytes = 4;
      }
      for (int i = 0; i < count; i++) {
        entryPos += pointerSize;
        // Each entry stores only the bytes after its shared prefix and before its trailing zeros.
        // For example, keyLength 10, prefix 3 and trailing 4 leave 3 stored bytes.
        prefixLength = readMaskedBits(firstMask, data, entryPos + firstByteOffset,
                                      firstBitOffset);
        trailingLength = readMaskedBits(secondMask, data, entryPos + secondByteOffset,
                                        secondBitOffset);
        storedLength = file.keyLength - prefixLength - trailingLength;
        // A negative stored length means the two counts exceed the key length, so the page cannot
        // be decoded.
        if (storedLength < 0) {
          throw SQLState
              .SQLException(new StringBuffer().append(
              "Please reindex index expression ").append(file.indexName).append(
                  ": Found some corrupted information at:").append(offset).
                            toString(), 143360);
        }

        // Stored key bytes are laid out backward from the end of data. The first entry's bytes
        // come last, and each later entry's bytes sit just below the previous ones.
        dataLength -= storedLength;
        for (int j = 0; j < storedLength; j++) {
          keyBuf[prefixLength + j] = data[dataLength + j];
        }
        for (int j = prefixLength + storedLength; j < keyBuf.length; j++) {
          keyBuf[j] = 0;
        }
        values.add(ArrayUtil.arrayToInt(keyBuf));
      }
    }
    else {
      for (int i = 0; i < count; i++) {
        openChild(this, ByteUtils.
                  readIntAt(data, dataOffset + file.keyLength + POINTER_SIZE,
                            pointerSize), dataOffset).collectInto(values);
        dataOffset += (file.keyLength + POINTER_SIZE + pointerSize);
      }
    }
  }

  /**
   * Sends to sink the record numbers of leaf entries that the search method accepts for expr, keys
   * and recordNo. In a leaf, result bit 2 ends the scan at once and bit 1 selects the entry. In an
   * interior page, bit 4 skips a child; otherwise the child is searched, and bit 2 stops the loop
   * after it.
   */
  protected void collect(IntSink sink, BinaryExpr expr, byte[][] keys,
                         int recordNo) throws SQLException {
    int result;
    if ( (flags & KIND_TWO) != 0) {
      byte[] keyBuf = new byte[file.keyLength];
      int entryPos = -pointerSize;
      int dataLength = data.length;
      int prefixLength = 0, trailingLength = 0, storedLength = 0;
      int value, maskBytes = firstBitStart / 8 + (firstBitStart % 8 == 0 ? 0 : 1);
      if (maskBytes > 4) {
        maskBytes = 4;
      }
      for (int i = 0; i < count; i++) {
        entryPos += pointerSize;
        prefixLength = readMaskedBits(firstMask, data, entryPos + firstByteOffset,
                                      firstBitOffset);
        trailingLength = readMaskedBits(secondMask, data, entryPos + secondByteOffset,
                                        secondBitOffset);
        storedLength = file.keyLength - prefixLength - trailingLength;

        dataLength -= storedLength;
        for (int j = 0; j < storedLength; j++) {
          keyBuf[prefixLength + j] = data[dataLength + j];
        }
        for (int j = prefixLength + storedLength; j < keyBuf.length; j++) {
          keyBuf[j] = 0;
        }

        if (0 != ( (result = search(file, keyBuf, 0, recordNo, keys, 0, expr)) &
                  2)) {
          return;
        }
        if (0 != (result & 1)) {
          // A record number of 0 is not reported.
          value = BinaryCodec.readIntLE(data, entryPos, maskBytes) & valueMask;
          if (value > 0) {
            sink.add(value);
          }
        }
      }
    }
    else {
      int entrySize = file.keyLength + POINTER_SIZE + pointerSize;
      int pos = 0, bound = count;
      // Only for operator 25 does the scan start at the lower bound of keys[1]; for other
      // operators the children are visited from the first entry.
      if (expr.operator == 25) { //Start from the first candidate entry
        pos = ArrayUtil.lowerBoundEntries(data, 0, count, entrySize, keys[1]);
        // A negative lower bound encodes the insertion point as -1 - pos, so -3 becomes 2.
        if (pos < 0) {
          pos = - 1 - pos;
        }
        // When duplicates are off (duplicateMode other than 1) and the probe is as wide as an
        // entry, only the one child at pos is visited.
        if (file.duplicateMode != 1 && pos < count && entrySize == keys[1].length){
        	bound = pos + 1;
        }
        // pos turns from an entry index into a byte offset; the loop below divides it back to get
        // its counter.
        pos *= entrySize;
      }

      for (int i = pos / entrySize; i < bound; i++) {
        result = search(file, data, pos, recordNo, keys, 1, expr);
        if (0 == (result & 4)) {
          openChild(this, ByteUtils.
                    readIntAt(data, pos + file.keyLength + POINTER_SIZE,
                              pointerSize), pos).collect(sink, expr, keys,
              recordNo);
          if (0 != (result & 2)) {
            break;
          }
        }
        pos += entrySize;
      }
    }
  }

  /**
   * Returns the record number of the first leaf entry whose key equals keys[0]. It descends from
   * interior entries whose key compares at or above keys[1]. A result of 0 means no match was
   * found.
   */
  protected int findFirstMatch(byte[][] keys) throws SQLException {
    if ( (flags & KIND_TWO) != 0) {
      byte[] keyBuf = new byte[file.keyLength];
      int entryPos = -pointerSize;
      int dataLength = data.length;
      int prefixLength = 0, trailingLength = 0, storedLength = 0;
      int maskBytes = firstBitStart / 8 + (firstBitStart % 8 == 0 ? 0 : 1);
      if (maskBytes > 4) {
        maskBytes = 4;
      }
      for (int i = 0; i < count; i++) {
        entryPos += pointerSize;
        prefixLength = readMaskedBits(firstMask, data, entryPos + firstByteOffset,
                                      firstBitOffset);
        trailingLength = readMaskedBits(secondMask, data, entryPos + secondByteOffset,
                                        secondBitOffset);
        storedLength = file.keyLength - prefixLength - trailingLength;

        dataLength -= storedLength;
        for (int j = 0; j < storedLength; j++) {
          keyBuf[prefixLength + j] = data[dataLength + j];
        }
        for (int j = prefixLength + storedLength; j < keyBuf.length; j++) {
          keyBuf[j] = 0;
        }

        int result = ArrayUtil.compareRange(keyBuf, 0, file.keyLength, keys[0]);
        // Leaf keys are scanned in page order, and the first key above the probe ends the search
        // with 0.
        if (result > 0) {
          return 0;
        }
        if (result == 0) {
          return BinaryCodec.readIntLE(data, entryPos, maskBytes) & valueMask;
        }
      }
      return 0;
    }

    int entrySize = file.keyLength + POINTER_SIZE + pointerSize;
    int bound = count;
    int i = ArrayUtil.lowerBoundEntries(data, 0, count, entrySize, keys[1]);
    if (i < 0) {
      i = - 1 - i;
    }
    // Without duplicates, only the child at the lower bound is tried.
    if (file.duplicateMode != 1 && i < count){
    	bound = i + 1;
    }
    int pos = i * entrySize;

    for (; i < bound; i++) {
      int result = ArrayUtil.compareRange(data, pos, file.keyLength, keys[1]);
      // Children whose key is below the probe are skipped. After an equal key the next child is
      // tried if nothing was found, but a greater key is the last one tried.
      if (result >= 0) {
        int value = openChild(this, ByteUtils.
                  readIntAt(data, pos + file.keyLength + POINTER_SIZE,
                            pointerSize), pos).findFirstMatch(keys);
        if (value > 0) {
          return value;
        }
        if (result > 0) {
          break;
        }
      }
      pos += entrySize;
    }
    return 0;
  }

  /**
   * Counts the trailing zero bytes of key. For example, {5, 0, 0} gives 2, and an all-zero key
   * gives its full length.
   */
  private final static int trailingZeroCount(final byte[] key) {
    int i = key.length - 1;
    while (i >= 0 && key[i] == 0) {
      i--;
    }
    return (key.length - 1) - i;
  }

  /**
   * Counts the leading bytes that are equal in bs and key, stopping at len. Callers pass the key
   * length minus its trailing zeros, so the prefix stays clear of the dropped zeros.
   */
  private final static int commonPrefixLength(byte[] bs, byte[] key, int len) {
    int prefix = 0;
    while (prefix < len && bs[prefix] == key[prefix]) {
      prefix++;
    }
    return prefix;
  }

  /**
   * Writes one leaf entry record at offset: the record number in little-endian bytes, zero padding
   * up to pointerSize, then the two count fields ORed in. Callers pass the shared-prefix count as
   * keyLength and the trailing-zero count as fieldCount. The OR works because callers choose a
   * layout with at least bitLength(value) record bits, so the count bits are still zero.
   */
  private final static void packEntry(byte[] bs, int offset, int value,
                                      int keyLength, int fieldCount,
                                      int pointerSize,
                                      byte[] firstMask, int firstByteOffset,
                                      int firstBitOffset,
                                      byte[] secondMask, int secondByteOffset,
                                      int secondBitOffset) {
    int written = 0;

    while (value > 0) { // Write the record number
      bs[offset + (written++)] = (byte)(value & 0xFF);
      value >>>= 8;
    }

    for (; written < pointerSize; written++) { // Zero the remaining bytes
      bs[offset + written] = 0;
    }

    // Example: recordNo 300 with 3-byte records and firstBitStart 16 writes 0x2C and 0x01. Prefix
    // 3 at bit 0 and trailing 4 at bit 4 then make byte 2 equal to 0x43.
    bs[offset + firstByteOffset] |= (byte) ( (keyLength << firstBitOffset) & 0xFF);
    if (firstMask.length == 2) {
      bs[offset + firstByteOffset + 1] |= (byte) (keyLength >>> (8 - firstBitOffset));
    }

    bs[offset + secondByteOffset] |= (byte) ( (fieldCount << secondBitOffset) & 0xFF);
    if (secondMask.length == 2) {
      bs[offset + secondByteOffset + 1] |= (byte) (fieldCount >>>
          (8 - secondBitOffset));
    }
  }

  /**
   * Rewrites the two count fields of the entry record at offset and keeps its record number. The
   * record bits below firstBitOffset in the shared byte are kept, the first field's bits there and
   * every later byte of the record are cleared, and then both counts are ORed in.
   */
  private void writeBits(byte[] bs, int offset, int offsetInKey,
                         int fieldCount) {
    bs[offset + firstByteOffset] &= 0xFF ^ firstMask[0];
    for (int i = firstByteOffset + 1; i < pointerSize; i++) {
      bs[offset + i] = 0;
    }
    bs[offset + firstByteOffset] |= (byte) ( (offsetInKey << firstBitOffset) &
                                            0xFF);
    if (firstMask.length == 2) {
      bs[offset + firstByteOffset + 1] |= (byte) (offsetInKey >>>
          (8 - firstBitOffset));
    }

    bs[offset + secondByteOffset] |= (byte) ( (fieldCount << secondBitOffset) &
                                             0xFF);
    if (secondMask.length == 2) {
      bs[offset + secondByteOffset + 1] |= (byte) (fieldCount >>>
          (8 - secondBitOffset));
    }

  }

  /**
   * Widens every leaf entry record by shift bytes, inserted between the record-number bits and the
   * count fields, so record numbers gain shift * 8 bits. Entries are rewritten from the last one
   * backward because each byte's destination lies at or above its source. Example: pointerSize 3,
   * firstBitStart 16 and shift 1 give pointerSize 4, firstBitStart 24 and valueMask 0xFFFFFF.
   */
  private void openGap(int shift) {
    int pos = (pointerSize + shift) * count - 1;
    // With the fields byte-aligned, record bytes and field bytes are copied whole, with shift zero
    // bytes between them.
    if (firstBitOffset == 0) {
      for (int start = (count - 1) * pointerSize; start >= 0; start -= pointerSize) {
        for (int k = pointerSize - 1; k >= firstByteOffset; k--) {
          data[pos--] = data[start + k];
        }
        for (int k = 0; k < shift; k++) {
          data[pos--] = 0;
        }
        for (int k = firstByteOffset - 1; k >= 0; k--) {
          data[pos--] = data[start + k];
        }
      }
    }
    else {
      // Otherwise the byte shared by the record's top bits and the first field is split. Its high
      // part moves up with the fields, its low part stays with the record, and shift - 1 zero
      // bytes lie between them.
      byte maskLow = (byte) ( (1 << firstBitOffset) - 1);
      byte maskHigh = (byte) (~maskLow);

      for (int start = (count - 1) * pointerSize; start >= 0; start -= pointerSize) {
        for (int k = pointerSize - 1; k > firstByteOffset; k--) {
          data[pos--] = data[start + k];
        }

        data[pos--] = (byte) (data[start + firstByteOffset] & maskHigh);
        for (int k = 0; k < shift - 1; k++) {
          data[pos--] = 0;
        }

        data[pos--] = (byte) (data[start + firstByteOffset] & maskLow);
        for (int k = firstByteOffset - 1; k >= 0; k--) {
          data[pos--] = data[start + k];
        }
      }
    }

    // Each existing entry grew by shift bytes, so the free gap shrinks by count * shift.
    freeSpace -= (count * shift);
    BinaryCodec.writeIntLE(freeSpace, header, 12, 2);

    firstBitStart += (shift * 8);
    header[20] = (byte) (firstBitStart);
    // Computed as in initHeader: -1 >>> (32 - bits) keeps the low bits, and 32 or more bits keep
    // all of them.
    valueMask = -1 >>> (firstBitStart >= 32 ? 0 : (32 - firstBitStart));
    BinaryCodec.writeIntLE(valueMask, header, 14, 4);
    pointerSize += shift;
    header[23] = (byte) pointerSize;

    int firstMaskByte = ByteUtils.readIntAt(header, 18, 1);
    int secondMaskByte = ByteUtils.readIntAt(header, 19, 1);

    //Recompute the positions of both bit fields.
    firstByteOffset = firstBitStart / 8;
    firstBitOffset = firstBitStart % 8;
    if (firstBitOffset + firstBitLength > 8) {
      firstMask = new byte[2];
    }
    else {
      firstMask = new byte[1];
    }
    firstMask[0] = (byte) (firstMaskByte << firstBitOffset);
    if (firstMask.length == 2) {
      firstMask[1] = (byte) (firstMaskByte >>> (8 - firstBitOffset));
    }

    secondByteOffset = (firstBitStart + firstBitLength) / 8;
    secondBitOffset = (firstBitStart + firstBitLength) % 8;
    if (secondBitOffset + secondBitLength > 8) {
      secondMask = new byte[2];
    }
    else {
      secondMask = new byte[1];
    }
    secondMask[0] = (byte) (secondMaskByte << secondBitOffset);
    if (secondMask.length == 2) {
      secondMask[1] = (byte) (secondMaskByte >>> (8 - secondBitOffset));
    }
  }

  /**
   * Forces the next keyAt call to restart decoding from the first entry. It is needed whenever
   * data changes under the cursor.
   */
  private void resetCache() {
    cachedIndex = 88888;
  }

  /**
   * Returns the data offset where the stored bytes of entry number entry, counted from 1, begin.
   * It decodes up to that entry first when the cursor is elsewhere.
   */
  private int cachedPosition(int entry) {
    if (cachedIndex != entry) {
      keyAt(entry);
    }
    return cachedPosition;
  }

  /**
   * Returns a copy of the full key of entry number entry, counted from 1. Decoding moves forward
   * from the cached entry when it can and restarts from the first entry otherwise, because
   * compressed keys can only be rebuilt in order. Returning a copy lets callers keep several keys
   * while the cursor moves on.
   */
  private byte[] keyAt(int entry) {
    if (cachedIndex != entry) {
      int steps;
      if (entry < cachedIndex) {
        steps = entry;
        cachedEntryOffset = - pointerSize;
        cachedPosition = data.length;
        if (cachedKey == null) {
          cachedKey = new byte[file.keyLength];
        }
      }
      else {
        steps = entry - cachedIndex;
        // When continuing from cachedIndex, the record of entry cachedIndex sits at (cachedIndex -
        // 1) * pointerSize.
        cachedEntryOffset = (cachedIndex - 1) * pointerSize;
      }
      for (int i = 0; i < steps; i++) {
        cachedEntryOffset += pointerSize;
        int prefixLength = readMaskedBits(firstMask, data,
                                          cachedEntryOffset + firstByteOffset,
                                          firstBitOffset);
        int trailingLength = readMaskedBits(secondMask, data,
                                            cachedEntryOffset + secondByteOffset,
                                            secondBitOffset);
        int storedLength = file.keyLength - prefixLength - trailingLength;
        cachedPosition -= storedLength;
        for (int j = 0; j < storedLength; j++) {
          cachedKey[prefixLength + j] = data[cachedPosition + j];
        }
        for (int j = prefixLength + storedLength; j < cachedKey.length; j++) {
          cachedKey[j] = 0;
        }
      }
      cachedIndex = entry;
    }
    byte[] copy = new byte[cachedKey.length];
    for (int i = 0; i < cachedKey.length; i++) {
      copy[i] = cachedKey[i];
    }
    return copy;
  }

  /**
   * Returns the record number of entry number entry, counted from 1, read from the record the
   * cursor points at after keyAt.
   */
  private int valueAt(int entry) {
    if (cachedIndex != entry) {
      keyAt(entry);
    }
    int maskBytes = firstBitStart / 8 + (firstBitStart % 8 == 0 ? 0 : 1);
    if (maskBytes > 4) {
      maskBytes = 4;
    }
    return BinaryCodec.readIntLE(data, cachedEntryOffset, maskBytes) &
        valueMask;
  }

  /**
   * Inserts keys[0] with recordNo into this leaf. Keys are rebuilt in order until
   * ExpressionNode2.encodedSizeBig, given the comparison and a code chosen by duplicateMode, marks
   * the insertion point. When duplicates are off, a key that compares equal (0 or either int
   * extreme) makes the method return false if duplicateMode is 2 and throw otherwise. Placement,
   * splitting the page if needed, is left to splitAndInsert.
   */
  private boolean insertIfUnique(byte[][] keys, int recordNo) throws
      SQLException {
    // A key longer than the configured key length cannot be encoded.
    if (keys[0].length > file.keyLength) {
      throw SQLState.SQLException(
          new StringBuffer().append(
              "An unknown error when insert: keyLength is ").
          append(file.keyLength).append(
              " but the value length is ").append(
              keys[0].length).toString(),
          139264);
    }
    int expr = file.duplicateMode != 1 ? 29 : 27;
    byte[] prevBytes = new byte[file.keyLength];
    int prevTrailing = 0;
    byte[] bs = new byte[file.keyLength];
    int r, entryPos = - pointerSize;
    int dataLength = data.length;
    int storedLength = 0, prefixLength = 0, trailingLength = 0;
    for (r = 0; r < count; r++) {
      entryPos += pointerSize;
      prefixLength = readMaskedBits(firstMask, data, entryPos + firstByteOffset,
                                    firstBitOffset);
      trailingLength = readMaskedBits(secondMask, data, entryPos + secondByteOffset,
                                      secondBitOffset);
      storedLength = file.keyLength - prefixLength - trailingLength;
      if (storedLength < 0) {
        throw SQLState.SQLException(new StringBuffer().append(
            "Please reindex index expression ").append(file.indexName).append(
                ": Found some corrupted information at:").append(offset).
                                    toString(), 143360);
      }

      dataLength -= storedLength;
      for (int j = 0; j < storedLength; j++) {
        bs[prefixLength + j] = data[dataLength + j];
      }
      for (int j = prefixLength + storedLength; j < bs.length; j++) {
        bs[j] = 0;
      }

      int result = ArrayUtil.compareBytes(bs, keys[0]);
      // While bit 0 of the result is clear, entries are passed over. prevBytes follows them so the
      // new key can share a prefix with its predecessor.
      if ( (ExpressionNode2.encodedSizeBig(result, expr) & 1) == 0) {
        for (int j = 0; j < storedLength; j++) {
          prevBytes[prefixLength + j] = bs[prefixLength + j];
        }
        for (int j = 0; j < trailingLength - prevTrailing; j++) {
          prevBytes[prefixLength + storedLength + j] = 0;
        }
        prevTrailing = trailingLength;
        continue;
      }

      if (file.duplicateMode != 1 &&
          (result == 0 || result == Integer.MAX_VALUE ||
           result == Integer.MIN_VALUE)) {
        if (file.duplicateMode == 2) {
          return false;
        }
        throw SQLState.SQLException(new StringBuffer().append(
            "Failed to insert a duplicate key of Record ").
                                    append(recordNo).toString(),
                                    143360);
      }
      break;
    }

    // Appending after the last entry: entryPos moves to the first free record slot, and there is
    // no following entry whose encoding must change.
    if (r == count) {
      entryPos += pointerSize;
      storedLength = 0;
      prefixLength = 0;
      trailingLength = 0;
    }
    splitAndInsert(r, keys, recordNo, prevBytes, bs, dataLength, entryPos,
                   storedLength, prefixLength, trailingLength);
    headerDirty = true;
    dataDirty = true;
    return true;
  }

  /**
   * Places the new key at position r. The arguments describe the following entry: its decoded key
   * bs, its bytes start dataLength, its record offset entryPos and its counts. When the page has
   * room, records and key bytes shift to make space. Otherwise the page is split into two
   * siblings, both are registered in the parent or a new root, and the insert is retried on the
   * half this object keeps.
   */
  private void splitAndInsert(int r, byte[][] keys, int recordNo,
                              byte[] prevBytes, byte[] bs, int dataLength,
                              int entryPos, int storedLength, int prefixLength,
                              int trailingLength) throws
      SQLException {
    // The new entry stores only the bytes between its shared prefix with the previous key and its
    // trailing zeros; an entry at position 0 shares nothing.
    int trailingZeros = trailingZeroCount(keys[0]);
    int sharedPrefix = r == 0 ? 0 :
        commonPrefixLength(prevBytes, keys[0], keys[0].length - trailingZeros);

    int keyBytes = keys[0].length - sharedPrefix - trailingZeros;
    if (keyBytes < 0) {
      throw SQLState.SQLException(new StringBuffer().append(
          "Please reindex index expression ").append(
              file.indexName).append(": Found some corrupted information at:").
                                  append(offset).toString(),
                                  143360);
    }

    // Cost of the new entry: one record plus its stored key bytes.
    int entrySize = pointerSize + keyBytes;
    int valueBits = bitLength(recordNo);
    int startOffset = 0;
    // Each extra byte of record-number width costs one byte in every existing record and in the
    // new one. For example, with count 40, a record number of 18 bits and firstBitStart 16, one
    // extra byte adds 41.
    while (valueBits > firstBitStart) { //Every entry needs a wider record number.
      valueBits -= 8;
      startOffset++;
      entrySize += (count + 1);
    }

    int nextShared = 0;
    if (r < count) {
      // The following entry gets the new key as its predecessor and may share a longer prefix with
      // it. Those nextShared bytes no longer need storing, so they reduce the cost.
      nextShared = commonPrefixLength(keys[0], bs, bs.length - trailingLength) - prefixLength;
      if (nextShared != 0) { //The following key shares more bytes with the new key.
        prefixLength += nextShared;
        storedLength -= nextShared;
        entrySize -= nextShared;
      }
    }

    if (freeSpace >= entrySize) { //New key can be inserted in the room of this page,
      // After openGap the earlier records are wider, so the target record moves by r *
      // startOffset; openGap already took count * startOffset from freeSpace.
      if (startOffset > 0) {
        openGap(startOffset);
        entryPos += r * startOffset;
        entrySize -= count * startOffset;
      }
      if (r < count) {
        if (nextShared != 0) {
          writeBits(data, entryPos, prefixLength, trailingLength);
        }
        // Records from entryPos onward move up one slot to free the target record. The free gap
        // lies between the records and the key bytes, so keyStart = freeSpace + count *
        // pointerSize is the lowest stored key byte.
        BinaryCodec.moveBytes(data, entryPos, entryPos + pointerSize,
                              count * pointerSize - entryPos);
        // Moving the key value content
        int keyStart = freeSpace + count * pointerSize;
        // Key bytes below the following entry move down by keyBytes - nextShared. The following
        // entry's shortened bytes and the new key's bytes then fill the space that ends where the
        // following entry's bytes used to end.
        BinaryCodec.moveBytes(data, keyStart, keyStart + nextShared - keyBytes,
                              dataLength - keyStart);
        ArrayUtil.copyBytes(bs, prefixLength, data, dataLength + nextShared - keyBytes,
                            storedLength);
      }

      // The new key's bytes go just above the following entry's bytes, since earlier entries sit
      // at higher offsets. When appending, storedLength and nextShared are 0 and the bytes go
      // directly below dataLength.
      packEntry(data, entryPos, recordNo, sharedPrefix, trailingZeros, pointerSize,
                firstMask, firstByteOffset, firstBitOffset,
                secondMask, secondByteOffset, secondBitOffset);
      ArrayUtil.copyBytes(keys[0], sharedPrefix, data,
                          dataLength + nextShared - keyBytes + storedLength, keyBytes);
      count++;
      BinaryCodec.writeIntLE(count, header, 2, 2);

      freeSpace -= entrySize; //Adjust the free room
      BinaryCodec.writeIntLE(freeSpace, header, 12, 2);
    }
    else {
      // The split point keeps the insertion side non-empty. Inserting at the front or the end
      // moves the split by one; otherwise it snaps to a third, a half or two thirds. Example:
      // count 30 with r 25 gives 20, r 12 gives 15 and r 5 gives 10.
      int splitPos = r;
      if (splitPos == 0) { // Insert before the first entry
        splitPos++;
      }
      else if (splitPos == count) { //Insert after the last entry
        splitPos--;
      }
      else if (splitPos > count * 2 / 3) {
        splitPos = count * 2 / 3;
      }
      else if (splitPos > count / 3) {
        splitPos = count / 2;
      }
      else {
        splitPos = count / 3;
      }
      int secondPageCount = count - splitPos;
      // Entries before splitPos stay in the lower half, and the new key joins the lower half when
      // r is at most splitPos.
      boolean insertLeft = r <= splitPos;
      byte[] splitData = new byte[data.length];
      // keyAt counts from 1, so splitPos names the last lower entry and splitPos + 1 the first
      // upper one. Their keys, record numbers and byte positions become separators and copy
      // bounds. The calls come in rising order, so after the first call the cursor only moves
      // forward.
      byte[][] minPair = ( (DBFExtendedTable) file).splitBytes(keyAt(splitPos));
      int minValue = valueAt(splitPos);
      int minPosition = cachedPosition(splitPos);
      byte[] firstKey = keyAt(splitPos + 1);
      int firstPosition = cachedPosition(splitPos + 1);
      int firstTrailing = trailingZeroCount(firstKey);
      byte[][] maxPair = ( (DBFExtendedTable) file).splitBytes(keyAt(count));
      int lastPosition = cachedPosition(count);
      int maxValue = valueAt(count);
      // The page is about to be rewritten, which would leave the decoding cursor stale.
      resetCache();
      int firstLength = firstKey.length - firstTrailing;
      //The first entry of the upper half keeps its whole key.
      ArrayUtil.copyBytes(firstKey, 0, splitData, splitData.length - firstLength, firstLength);
      // The upper records are copied to the front of the new buffer. The first one's prefix count
      // is reset to 0 because its predecessor stays behind.
      ArrayUtil.copyBytes(data, splitPos * pointerSize, splitData, 0,
                          secondPageCount * pointerSize);
      writeBits(splitData, 0, 0, firstTrailing);
      // The remaining upper key bytes, from lastPosition up to firstPosition, keep their relative
      // order directly below the first key.
      ArrayUtil.copyBytes(data, lastPosition, splitData, splitData.length - firstLength -
                          (firstPosition - lastPosition), firstPosition - lastPosition);

      // Free space of each half is the buffer length minus records and key bytes. The lower half
      // leaves its bytes in place and treats everything below minPosition as free.
      int upperFreeSpace = splitData.length - secondPageCount * pointerSize - firstLength -
          (firstPosition - lastPosition);
      int lowerFreeSpace = minPosition - splitPos * pointerSize;

      // A splitting root moves its halves off the root offset, which must keep holding the root,
      // so it needs a second fresh page. Other pages keep their offset and drop their cached node.
      int newPage = file.allocatePage(), ownPage;
      if (parent == null) {
        ownPage = file.allocatePage();
      }
      else {
        ownPage = offset;
        file.evictNodeAt(offset);
      }

      if (0 != (flags & KIND_ONE)) {
        flags &= 0xFFFE; //A split page is no longer the root.
        BinaryCodec.writeIntLE(flags, header, 0, 2);
      }

      // The header buffer is reused. It is first filled with the upper half's values and written
      // to newPage, then set back for the lower half kept in this object. linkPage makes the old
      // next page point back at newPage.
      if (insertLeft) {
        //The new page takes the upper half.
        linkPage(nextPage, newPage, true);
        BinaryCodec.writeIntLE(secondPageCount, header, 2, 2);
        BinaryCodec.writeIntLE(ownPage, header, 4, 4);
        BinaryCodec.writeIntLE(upperFreeSpace, header, 12, 2);
        file.getFile().writePairAt(newPage, header, splitData);
        count = splitPos;
        BinaryCodec.writeIntLE(count, header, 2, 2);
        BinaryCodec.writeIntLE(prevPage, header, 4, 4);
        nextPage = newPage;
        BinaryCodec.writeIntLE(nextPage, header, 8, 4);
        freeSpace = lowerFreeSpace;
        BinaryCodec.writeIntLE(freeSpace, header, 12, 2);
      }
      else {
        //The new page takes the lower half.
        linkPage(prevPage, newPage, false);
        // Mirror case: the lower half goes to newPage, chained before ownPage, and this object
        // keeps the upper half in splitData.
        BinaryCodec.writeIntLE(splitPos, header, 2, 2);
        BinaryCodec.writeIntLE(ownPage, header, 8, 4);
        BinaryCodec.writeIntLE(lowerFreeSpace, header, 12, 2);
        file.getFile().writePairAt(newPage, header, data);
        count = secondPageCount;
        BinaryCodec.writeIntLE(count, header, 2, 2);
        prevPage = newPage;
        BinaryCodec.writeIntLE(prevPage, header, 4, 4);
        BinaryCodec.writeIntLE(nextPage, header, 8, 4);
        freeSpace = upperFreeSpace;
        BinaryCodec.writeIntLE(freeSpace, header, 12, 2);
        data = splitData;
      }

      //Node updating pages
      if (parent == null) { //This page stays the root and gets two children.
        // Root split: the new key goes into the half this object now holds, and that half is then
        // written to ownPage.
        insertIfUnique(keys, recordNo);
        file.getFile().writePairAt(ownPage, header, data);

        // After the swap, ownPage names the lower half and newPage the upper half.
        if (!insertLeft) {
          int swap = newPage;
          newPage = ownPage;
          ownPage = swap;
        }

        // If the new key became the last lower key or the last key overall, it replaces the
        // separator taken before the split.
        if (r == splitPos) {
          minPair = keys;
          minValue = recordNo;
        }
        else if (r == splitPos + secondPageCount) {
          maxPair = keys;
          maxValue = recordNo;
        }

        // This object becomes an interior root with one entry per half, keyed by the second
        // element of each splitBytes pair.
        initRootPage(this, minPair[1], 0, minValue, ownPage, maxPair[1], 0,
                     maxValue, newPage);
      }
      else {
        // Non-root split, when this object keeps the lower half: the parent entry for this page
        // gets the lower half's last key, and an entry for newPage with the upper half's last key
        // goes right after it. Otherwise an entry for the new lower page goes before this page's
        // entry.
        int pos = locateInParent();
        if (insertLeft) {
          if (r == splitPos) {
            minPair = keys;
            minValue = recordNo;
          }
          // Update the top entry (key) of the left
          ArrayUtil.copyFixed(minPair[1], parent.data, pos, file.keyLength);
          ByteUtils.writeIntAt(minValue, parent.data, pos + file.keyLength,
                               POINTER_SIZE);

          ( (IndexPage) parent).insertEntry(pos + file.keyLength + POINTER_SIZE +
                                parent.pointerSize, maxPair[1],
                                            maxValue, newPage);
        }
        else {
          ( (IndexPage) parent).insertEntry(pos, minPair[1], minValue,
                                            newPage);
        }
        // The parent is written out before the insert is retried on the half this object holds.
        parent.flush();
        insertIfUnique(keys, recordNo);
      }
    }
  }

  /**
   * Inserts an interior entry at byte offset entryPos and shifts later entries up. A full page
   * splits with the same split-point rule as leaves, counting the new entry, and the upper half
   * moves to a new page linked after this one. The parent, or a new root, then gets the last key
   * and record number of each half. The page is flushed at the end.
   */
  private void insertEntry(int entryPos, byte[] childKey, int recordNo,
                           int childPage) throws SQLException {
    // p is the interior entry width. For example, keyLength 10 and pointerSize 4 give 18 bytes, so
    // a 500-byte page holds 27 entries.
    int p = file.keyLength + POINTER_SIZE + pointerSize;
    if (data.length / p > count) {
      BinaryCodec.moveBytes(data, entryPos, entryPos + p, count * p - entryPos);
      ArrayUtil.copyFixed(childKey, data, entryPos, file.keyLength);
      ByteUtils.writeIntAt(recordNo, data, entryPos + file.keyLength, POINTER_SIZE);
      ByteUtils.writeIntAt(childPage, data, entryPos + file.keyLength + POINTER_SIZE,
                           pointerSize);
      count++;
      BinaryCodec.writeIntLE(count, header, 2, 2);
    }
    else {
      byte[] splitData = new byte[data.length];
      int splitPos = entryPos / p;
      if (splitPos == 0) { //Insert before the top entry.
        splitPos++;
      }
      else if (splitPos == count) {
        splitPos--;
      }
      else if (splitPos > count * 2 / 3) {
        splitPos = count * 2 / 3;
      }
      else if (splitPos > count / 3) {
        splitPos = count / 2;
      }
      else {
        splitPos = count / 3;
      }

      // The upper half also counts the new entry: count + 1 - splitPos.
      int secondPageCount = count + 1 - splitPos;

      //Locate entry position
      if (entryPos < splitPos * p) {
        // The new entry falls in the lower half, which pushes entry splitPos - 1 over. The upper
        // half is copied starting there, then the lower entries shift and the new one is written.
        int start = (splitPos - 1) * p;
        ArrayUtil.copyBytes(data, start, splitData, 0, secondPageCount * p);
        BinaryCodec.moveBytes(data, entryPos, entryPos + p, start - entryPos);
        ArrayUtil.copyFixed(childKey, data, entryPos, file.keyLength);
        ByteUtils.writeIntAt(recordNo, data, entryPos + file.keyLength,
                             POINTER_SIZE);
        ByteUtils.writeIntAt(childPage, data,
                             entryPos + file.keyLength + POINTER_SIZE,
                             pointerSize);
      }
      else {
        // Otherwise the upper half gets its entries up to entryPos, then the new entry, then the
        // rest.
        int start = splitPos * p;
        ArrayUtil.copyBytes(data, start, splitData, 0, entryPos - start);
        ArrayUtil.copyFixed(childKey, splitData, entryPos - start,
                           file.keyLength);
        ByteUtils.writeIntAt(recordNo, splitData,
                             entryPos - start + file.keyLength,
                             POINTER_SIZE);
        ByteUtils.writeIntAt(childPage, splitData,
                             entryPos - start + file.keyLength +
                             POINTER_SIZE, pointerSize);
        ArrayUtil.copyBytes(data, entryPos, splitData,
                            entryPos - start + p,
                            count * p - entryPos);
      }

      if ( (flags & KIND_ONE) != 0) {
        flags &= 0xFFFE; //A split page is no longer the root.
        BinaryCodec.writeIntLE(flags, header, 0, 2);
      }

      // As in a leaf split, a root keeps its offset, and its lower half moves to a freshly
      // allocated page.
      int newPage = file.allocatePage(), ownPage;
      if (parent == null) {
        ownPage = file.allocatePage();
      }
      else {
        ownPage = offset;
        file.evictNodeAt(offset);
      }

      //Write the upper half to the new page
      BinaryCodec.writeIntLE(secondPageCount, header, 2, 2);
      BinaryCodec.writeIntLE(ownPage, header, 4, 4);
      file.getFile().writePairAt(newPage, header, splitData);

      //Link the two pages
      linkPage(nextPage, newPage, true);
      count = splitPos;
      BinaryCodec.writeIntLE(count, header, 2, 2);
      BinaryCodec.writeIntLE(prevPage, header, 4, 4);
      nextPage = newPage;
      BinaryCodec.writeIntLE(nextPage, header, 8, 4);

      // Points the preceding page's next link at ownPage, where the lower half now lives.
      linkPage(prevPage, ownPage, false);

      if (parent == null) { //This page stays the root and gets two children.
        file.getFile().writePairAt(ownPage, header, data);

        // The separators are the last key and record number of each half.
        int lastLower = (splitPos - 1) * p;
        int lowerRecord = ByteUtils.readIntAt(data, lastLower + file.keyLength, POINTER_SIZE);
        int lastUpper = (secondPageCount - 1) * p;
        int upperRecord = ByteUtils.readIntAt(splitData, lastUpper + file.keyLength, POINTER_SIZE);

        initRootPage(this, data, lastLower, lowerRecord, ownPage,
                     splitData, lastUpper, upperRecord, newPage);
      }
      else {
        int lastLower = (splitPos - 1) * p;
        int lowerRecord = ByteUtils.readIntAt(data, lastLower + file.keyLength, POINTER_SIZE);
        // The parent entry for this page gets the lower half's last key, and a new parent entry
        // for newPage follows it. This may split the parent in turn.
        int pos = locateInParent();
        ArrayUtil.copyBytes(data, lastLower, parent.data, pos, file.keyLength);
        ByteUtils.writeIntAt(lowerRecord, parent.data,
                             pos + file.keyLength, POINTER_SIZE);

        int lastUpper = (secondPageCount - 1) * p;
        int upperRecord = ByteUtils.readIntAt(splitData, lastUpper + file.keyLength, POINTER_SIZE);
        ( (IndexPage) parent).insertEntry(pos + file.keyLength + POINTER_SIZE +
                              parent.pointerSize,
                      ArrayUtil.copyRange(splitData, lastUpper, file.keyLength),
                                          upperRecord, newPage);
      }
    }
    headerDirty = true;
    dataDirty = true;
    flush();
  }

  /**
   * Updates the link of a neighbouring page.
   *
   * @param ref Offset of the neighbouring page, -1 when there is none.
   * @param obj Page offset to store.
   * @param next True when ref follows this page, so its previous pointer is set;
   * false when ref precedes this page, so its next pointer is set.
   * @return Whether a page was updated
   */
  private boolean linkPage(int ref, int obj, boolean next) throws
      SQLException {
    if (ref == -1) {
      return false;
    }
    // The prev link sits at byte 4 and the next link at byte 8 of the neighbour's header. Its
    // cached node is evicted so a stale copy is not reused.
    file.getFile().writeAt(ref + (next ? 4 : 8), BinaryCodec.intToBytes(obj));
    file.evictNodeAt(ref);
    return true;
  }

  /**
   * Number of significant bits of value: 5 gives 3, while 0 and negative values give 0.
   */
  protected final static int bitLength(int value) {
    int bits = 0;
    while (value > 0) {
      bits++;
      value /= 2;
    }
    return bits;
  }

  /**
   * Returns an int with the given number of low bits set; 4 gives 0x0F.
   */
  private final static int bitMask(int bits) {
    int mask = 0;
    for (int i = 0; i < bits; i++) {
      mask <<= 1;
      mask++;
    }
    return mask;
  }

  /**
   * Fills a 24-byte leaf header. Each entry record is discardFieldCount bytes, two count fields of
   * fieldCount bits each sit at its top, and the remaining low bits hold the record number.
   * Example: fieldCount 4 and 3 bytes give 16 record bits, valueMask 0xFFFF and field masks 0x0F.
   */
  protected final static void initHeader(byte[] bs, int flag, int count,
                                         int spaceLeft, int prevPage,
                                         int nextPage, int fieldCount,
                                         int discardFieldCount) {
    writePageHeader(bs, flag, count, prevPage, nextPage);
    BinaryCodec.writeIntLE(spaceLeft, bs, 12, 2);

    int valueBits = discardFieldCount * 8 - fieldCount * 2;
    bs[20] = (byte) (valueBits);
    bs[21] = (byte) fieldCount;
    bs[22] = bs[21]; //second bit length
    bs[23] = (byte) discardFieldCount; //byte length of an entry's bit fields

    // The record-number mask is derived from bs[20] and covers all bits when 32 or more are
    // available.
    BinaryCodec.writeIntLE(-1 >>> (bs[20] >= 32 ? 0 : (32 - bs[20])), bs, 14, 4);
    bs[18] = (byte) bitMask(fieldCount);
    bs[19] = bs[18];
  }

  /**
   * Turns parent into a two-entry interior root. A leaf-layout object first gets a 12-byte header,
   * a fresh 500-byte data array, cleared leaf fields and 4-byte child offsets. The entries take
   * keyLength bytes from minBytes at minStart and from maxBytes at maxStart, with their record
   * numbers and the child offsets minOffset and maxOffset. Both neighbour links are set to -1.
   */
  private final static void initRootPage(IndexPage parent,
                                         byte[] minBytes, int minStart,
                                         int minValue, int minOffset,
                                         byte[] maxBytes, int maxStart,
                                         int maxValue, int maxOffset) {
    if (parent.header.length == 24) { //A KIND_TWO page becomes an interior page.
      parent.header = new byte[12];
      parent.data = new byte[500];

      parent.freeSpace = 0;
      parent.valueMask = 0;

      parent.firstBitStart = 0;
      parent.firstBitLength = 0;
      parent.secondBitLength = 0;

      parent.firstByteOffset = 0;
      parent.firstBitOffset = 0;
      parent.secondByteOffset = 0;
      parent.secondBitOffset = 0;

      parent.firstMask = null;
      parent.secondMask = null;

      parent.pointerSize = POINTER_SIZE;
    }

    parent.flags = KIND_ONE;
    BinaryCodec.writeIntLE(parent.flags, parent.header, 0, 2);

    parent.count = 2;
    BinaryCodec.writeIntLE(parent.count, parent.header, 2, 2);

    parent.prevPage = - 1;
    BinaryCodec.writeIntLE(parent.prevPage, parent.header, 4, 4);

    parent.nextPage = - 1;
    BinaryCodec.writeIntLE(parent.nextPage, parent.header, 8, 4);

    int pagePos = 0;
    ArrayUtil.copyBytes(minBytes, minStart, parent.data, pagePos, parent.file.keyLength);
    ByteUtils.writeIntAt(minValue, parent.data, pagePos += parent.file.keyLength, POINTER_SIZE);
    ByteUtils.writeIntAt(minOffset, parent.data, pagePos += POINTER_SIZE, parent.pointerSize);

    ArrayUtil.copyBytes(maxBytes, maxStart, parent.data, pagePos += parent.pointerSize, parent.file.keyLength);
    ByteUtils.writeIntAt(maxValue, parent.data, pagePos += parent.file.keyLength, POINTER_SIZE);
    ByteUtils.writeIntAt(maxOffset, parent.data, pagePos += POINTER_SIZE, parent.pointerSize);
  }

  /**
   * Writes the 12 header bytes shared by both layouts: flags, count, prev and next, all
   * little-endian.
   */
  protected final static void writePageHeader(byte[] bs, int flag, int count,
                                              int prevPage, int nextPage) {
    BinaryCodec.writeIntLE(flag, bs, 0, 2);
    BinaryCodec.writeIntLE(count, bs, 2, 2);
    BinaryCodec.writeIntLE(prevPage, bs, 4, 4);
    BinaryCodec.writeIntLE(nextPage, bs, 8, 4);
  }

  /**
   * Creates an empty leaf with 3-byte entry records and count fields wide enough for keyLength. It
   * writes the leaf to a new page and opens it as a child whose parent entry will sit at entryPos.
   */
  private IndexPage newChildPage(int entryPos) throws SQLException {
    byte[] bs = new byte[512];
    initHeader(bs, KIND_TWO, 0, 488, -1, -1, bitLength(file.keyLength), 3);
    int page = file.allocatePage();
    file.getFile().writeAt(page, bs);
    return openChild(this, page, entryPos);
  }

  /**
   * Rebuilds the tree under this root from the buffered key and value pairs, in buffer order, then
   * calls file.seekNext.
   */
  protected void bulkLoad(RecordSpillBuffer pairs) throws SQLException {
    bulkLoadNode(this, pairs, file.keyLength);
    file.seekNext();
  }

  /**
   * Fills leaves left to right. Each full page is written and a separator entry (transformed last
   * key, record number, page offset) is queued in a spill buffer. Interior levels are then built
   * from that queue, level by level, until one page holds a whole level, and that page is written
   * at the root's offset. Page offsets are reserved one page ahead, so each page can name its
   * successor.
   */
  private final static void bulkLoadNode(IndexPage root, RecordSpillBuffer pairs,
                                         int keyLength) throws
      SQLException {
    byte[] bs = new byte[keyLength + 8];
    SpillBuffer spill = new SpillBuffer(bs.length, pairs.getFile(), 500);
    int flag = KIND_TWO;

    int countBits = bitLength(keyLength);
    int minInfoLength = 2;
    // Picks the smallest entry record that leaves at least 6 record bits beside the two count
    // fields. For example, keyLength 100 needs 7-bit counts, so 2 bytes leave 2 bits and 3 bytes
    // leave 10.
    while (minInfoLength * 8 - countBits * 2 < 6) {
      minInfoLength++; //At least 6 bits for the record number.
    }

    // One template per record width, from minInfoLength up to 4 bytes; minInfoLength 2 gives
    // templates of 2, 3 and 4 bytes.
    byte[][] datas = new byte[5 - minInfoLength][];
    byte[][] firstMasks = new byte[datas.length][];
    byte[][] secondMasks = new byte[datas.length][];
    int[] valueLengths = new int[datas.length];
    int[] maskStarts = new int[datas.length];
    int[] firstByteOffsets = new int[datas.length],
        firstBitOffsets = new int[datas.length];
    int[] secondByteOffsets = new int[datas.length],
        secondBitOffsets = new int[datas.length];
    //One page template per entry width.
    for (int m = 0; m < datas.length; m++) {
      datas[m] = new byte[512];
      initHeader(datas[m], flag, 0, 488, -1, -1, countBits, minInfoLength + m);

      byte[] page = datas[m];
      BinaryCodec.readIntLE(page, 14, 4);
      int firstMaskByte = ByteUtils.readIntAt(page, 18, 1);
      int secondMaskByte = ByteUtils.readIntAt(page, 19, 1);
      int valueBits = BinaryCodec.readIntLE(page, 20, 1);
      int firstLength = BinaryCodec.readIntLE(page, 21, 1);
      int secondLength = BinaryCodec.readIntLE(page, 22, 1);
      int infoLength = BinaryCodec.readIntLE(page, 23, 1);

      // Same mask alignment as in load, computed once per template.
      int mask_firstByteOffset = valueBits / 8, mask_firstBitOffset = valueBits % 8;
      byte[] firstBytes;
      if (mask_firstBitOffset + firstLength > 8) {
        firstBytes = new byte[2];
      }
      else {
        firstBytes = new byte[1];
      }
      firstBytes[0] = (byte) (firstMaskByte << mask_firstBitOffset);
      if (firstBytes.length == 2) {
        firstBytes[1] = (byte) (firstMaskByte >>> (8 - mask_firstBitOffset));
      }

      int mask_secondByteOffset = (valueBits + firstLength) / 8,
          mask_secondBitOffset = (valueBits + firstLength) % 8;
      byte[] secondBytes;
      if (mask_secondBitOffset + secondLength > 8) {
        secondBytes = new byte[2];
      }
      else {
        secondBytes = new byte[1];
      }
      secondBytes[0] = (byte) (secondMaskByte << mask_secondBitOffset);
      if (secondBytes.length == 2) {
        secondBytes[1] = (byte) (secondMaskByte >>> (8 - mask_secondBitOffset));
      }

      firstMasks[m] = firstBytes;
      secondMasks[m] = secondBytes;
      valueLengths[m] = infoLength;
      maskStarts[m] = valueBits;
      firstByteOffsets[m] = mask_firstByteOffset;
      firstBitOffsets[m] = mask_firstBitOffset;
      secondByteOffsets[m] = mask_secondByteOffset;
      secondBitOffsets[m] = mask_secondBitOffset;
    }

    int prevPage = -1, nextPage = -1;
    byte[] prevKey = new byte[keyLength], key = new byte[keyLength];
    int lastRecord = 0;
    int entryCount = 0;
    int free = 488;
    int index = 0;
    // Each iteration places pair i on the current page. If it does not fit, the page is closed and
    // i is retried.
    for (int i = 0; i < pairs.getPosition(); i++) {
      pairs.readKeys(i, key);
      pairs.readValues(i, bs);
      int recordNo = ByteUtils.readIntAt(bs, 0, 4);

      int recordBits = bitLength(recordNo);
      // A record number too wide for the current layout switches to the next template that fits.
      // Entries already on the page are replayed in the new layout by moving i back to the page's
      // first pair.
      if (recordBits > maskStarts[index]) { //Move to a wider entry layout.
        do {
          index++;
        }
        while (maskStarts[index] < recordBits);
        free = 488;
        if (entryCount > 0) { //Restart the current page with the wider layout.
          ArrayUtil.clearRange(datas[index], 24, 488);
          i -= entryCount;
          i--;
          entryCount = 0;
          continue;
        }
      }

      int trailingZeros = trailingZeroCount(key);
      int sharedPrefix = entryCount == 0 ? 0 :
          commonPrefixLength(prevKey, key, key.length - trailingZeros);
      int storedLength = key.length - sharedPrefix - trailingZeros;

      // Records grow from byte 24 and key bytes grow downward from the end of the gap; free is the
      // gap between them.
      if (free >= valueLengths[index] + storedLength) {
        packEntry(datas[index], 24 + entryCount * valueLengths[index], recordNo,
                  sharedPrefix, trailingZeros, valueLengths[index],
                  firstMasks[index], firstByteOffsets[index],
                  firstBitOffsets[index],
                  secondMasks[index], secondByteOffsets[index],
                  secondBitOffsets[index]);
        ArrayUtil.copyBytes(key, sharedPrefix, datas[index],
                            24 + entryCount * valueLengths[index] + free - storedLength,
                            storedLength);
        free -= valueLengths[index] + storedLength;
        entryCount++;
        // Swapping the buffers keeps the just-written key as prevKey for the next prefix without
        // copying it.
        byte[] swap = prevKey;
        prevKey = key;
        key = swap;
        lastRecord = recordNo;
      }
      else {
        // The first leaf page is allocated here; later pages use the offset the page before
        // reserved as nextPage.
        int pageOffset;
        if (nextPage == - 1) {
          pageOffset = root.file.allocatePage();
        }
        else {
          pageOffset = nextPage;
          root.file.evictNodeAt(pageOffset);
        }

        nextPage = root.file.allocatePage();
        initHeader(datas[index], flag, entryCount, free, prevPage, nextPage,
                   countBits, valueLengths[index]);
        root.file.getFile().writeAt(pageOffset, datas[index]);

        prevPage = pageOffset;
        ArrayUtil.clearRange(datas[index], 24, 488);

        // Separator for the parent level: the last key transformed by file.transformKey, its
        // record number and this page's offset, keyLength + 8 bytes in all.
        System.arraycopy(root.file.transformKey(prevKey), 0, bs, 0, keyLength);
        ByteUtils.writeIntAt(lastRecord, bs, keyLength, 4);
        ByteUtils.writeIntAt(pageOffset, bs, keyLength + 4, 4);

        spill.append(bs);

        entryCount = 0;
        free = 488;
        // A new page starts again with the narrowest layout.
        index = 0;

        i--; //Retry the current value on a new page.
      }
    }

    int pageOffset;
    // A single leaf becomes the root: it is written at the root offset with KIND_ONE. Otherwise
    // the last leaf goes to the reserved page and ends the chain.
    if (nextPage == - 1) { //Everything fits into the root page.
      pageOffset = root.offset;
      flag |= KIND_ONE;
    }
    else {
      pageOffset = nextPage;
      nextPage = - 1;

      System.arraycopy(root.file.transformKey(prevKey), 0, bs, 0, keyLength);
      ByteUtils.writeIntAt(lastRecord, bs, keyLength, 4);
      ByteUtils.writeIntAt(pageOffset, bs, keyLength + 4, 4);

      spill.append(bs);
    }
    initHeader(datas[index], flag, entryCount, free, prevPage, nextPage,
               countBits, valueLengths[index]);
    root.file.getFile().writeAt(pageOffset, datas[index]);

    if (spill.getCount() > 0) {
      //Build the interior levels from the collected page entries.
      int levelFlag = KIND_ZERO;
      byte[] pageBytes = new byte[512];
      writePageHeader(pageBytes, levelFlag, 0, - 1, - 1);

      // Interior entries are keyLength + 8 bytes; keyLength 10 gives 27 entries per 500-byte page.
      int perPage = 500 / bs.length;
      int end;
      // The spill buffer acts as a queue. Each pass reads the entries from start up to the count
      // seen when the pass began and appends separators for the pages it writes, until a level
      // fits in one page.
      for (int start = 0; (end = spill.getCount()) > start; start = end) {
        int prev = - 1;
        int next = - 1;
        int n = 0;
        ArrayUtil.clearRange(pageBytes, 12, 500);

        for (int j = start; j < end; j++) {
          spill.read(j, bs);
          if (perPage > n) {
            ArrayUtil.copyBytes(bs, 0, pageBytes, 12 + n * bs.length,
                                bs.length);
            n++;
          }
          else {
            int pageAt;
            if (next == - 1) {
              pageAt = root.file.allocatePage();
            }
            else {
              pageAt = next;
              root.file.evictNodeAt(pageAt);
            }
            next = root.file.allocatePage();
            writePageHeader(pageBytes, levelFlag, n, prev, next);
            root.file.getFile().writeAt(pageAt, pageBytes);

            prev = pageAt;
            ArrayUtil.clearRange(pageBytes, 12, 500);

            // The page just written ends with entry j - 1. That entry, with its child offset
            // replaced by pageAt, becomes the separator for the next level.
            spill.read(j - 1, bs);
            ByteUtils.writeIntAt(pageAt, bs, keyLength + 4, 4);
            spill.append(bs);

            n = 0;
            j--; //Retry the current entry on a new page.
          }
        }
        int pageAt;
        // A level that fits in one page is the root level and goes to the root offset. Otherwise
        // its last page goes to the reserved offset, and bs, still holding the last entry read,
        // becomes its separator.
        if (next == - 1) {
          pageAt = root.offset;
          levelFlag |= KIND_ONE;
        }
        else {
          pageAt = next;
          next = - 1;

          ByteUtils.writeIntAt(pageAt, bs, keyLength + 4, 4);
          spill.append(bs);
        }

        writePageHeader(pageBytes, levelFlag, n, prev, next);
        root.file.getFile().writeAt(pageAt, pageBytes);
      }
    }

    spill.close();
  }

  /**
   * Inserts an entry and its record number into this B+-tree.
   *
   * @param entry A 2-element array of keys.
   * @param recordNo The record number of this entry.
   * @return False when a duplicate key is skipped, otherwise true
   * @throws SQLException when a duplicate key is not allowed or the index is corrupted
   */
  protected boolean insert(byte[][] entry, int recordNo) throws
      SQLException {
    if ( (flags & KIND_TWO) != 0) {
      return insertIfUnique(entry, recordNo);
    }

    int entrySize = file.keyLength + POINTER_SIZE + pointerSize;
    // Without duplicates (duplicateMode other than 1) the upper bound is searched, otherwise an
    // exact entry. A negative result encodes the insertion point as -1 - i.
    int i = file.duplicateMode != 1 ?
        ArrayUtil.upperBoundEntries(data, 0, count, entrySize,
                                    entry[1]) :
        ArrayUtil.findEntry(data, 0, count, entrySize, entry[1]);

    // result stays 0 only when duplicates are off and the search gave a non-negative index. With
    // duplicates on, or on an insertion point, it is 1; with duplicates on at the end of the page,
    // it takes the comparison with the last entry.
    int result = file.duplicateMode != 1 ? 0 : 1;
    if (i < 0) {
      i = - 1 - i;
      result = 1;
    }
    int n = i * entrySize;

    int satisfied = -1;
    // satisfied compares the key of the entry before i with the new key; 0 means that entry holds
    // an equal key.
    if (i > 0 && file.duplicateMode == 1) {
      satisfied = ArrayUtil.compareRange(data, n - entrySize, file.keyLength, entry[1]);
      if (i == count) {
        result = satisfied;
      }
    }

    // An empty interior page first gets a new leaf holding the key, then an entry pointing at that
    // leaf.
    if (count == 0) {
      IndexPage pageKey = newChildPage(0);
      pageKey.insert(entry, recordNo);
      pageKey.flush();
      insertEntry(n, entry[1], recordNo, pageKey.offset);
      return true;
    }
    // At the end of the page with result 0, the last entry is used instead and its record number
    // is replaced by recordNo.
    if (i == count && result == 0) {
      i--;
      n -= entrySize;
      ByteUtils.writeIntAt(recordNo, data, n + file.keyLength, POINTER_SIZE);
      dataDirty = true;
      flush();
    }

    IndexPage child;
    // Past the last entry, the code walks down the rightmost path until it reaches a leaf or an
    // empty page. At each interior level the last entry's key and record number are replaced by
    // the new ones, so the separators stay at the largest key.
    if (i >= count) {
      //The key is beyond the last entry: raise the last keys down to a leaf.
      child = this;
      do {
        int pos = (child.count - 1) * (file.keyLength + POINTER_SIZE + child.pointerSize);
        ArrayUtil.copyFixed(entry[1], child.data, pos, child.file.keyLength);
        ByteUtils.writeIntAt(recordNo, child.data, pos + file.keyLength, POINTER_SIZE);
        child.dataDirty = true;
        child.flush();
        child = openChild(child, ByteUtils.
                          readIntAt(child.data, pos + file.keyLength + POINTER_SIZE,
                                    child.pointerSize), pos);
      }
      while (child.count > 0 && (child.flags & KIND_TWO) == 0);
    }
    else {
      child = openChild(this, ByteUtils.
                        readIntAt(data, n + file.keyLength + POINTER_SIZE,
                                  pointerSize), n);
      // When the previous entry's key is equal, the previous child is used if the chosen child's
      // first keyLength data bytes compare above the key.
      if (result > 0 && satisfied == 0 &&
          ArrayUtil.compareRange(child.data, 0, file.keyLength, entry[1]) > 0) {
        int prev = n - entrySize;
        child = openChild(this, ByteUtils.
                          readIntAt(data, prev + file.keyLength + POINTER_SIZE,
                                    pointerSize), prev);
      }
    }

    // The child is flushed after the recursive insert so its changes reach the file.
    boolean inserted = child.insert(entry, recordNo);
    child.flush();
    return inserted;
  }

  /**
   * Removes the leaf entry whose key equals entry[0] and whose record number is recordNo. It
   * returns false when the scan passes the key or no entry matches. The following entry is
   * re-encoded against the removed entry's predecessor, and a page left empty under a parent is
   * unlinked and its parent entry removed.
   */
  private boolean removeMatching(byte[][] entry, int recordNo) throws
      SQLException {
    byte[] prevBytes = new byte[file.keyLength];
    int prevTrailing = 0;
    byte[] bs = new byte[file.keyLength];
    int d, i = - pointerSize;
    int dataLength = data.length;
    int storedLength = 0;
    int maskBytes = firstBitStart / 8 + (firstBitStart % 8 == 0 ? 0 : 1);
    if (maskBytes > 4) {
      maskBytes = 4;
    }
    for (d = 0; d < count; d++) {
      i += pointerSize;
      int prefixLength = readMaskedBits(firstMask, data, i + firstByteOffset, firstBitOffset);
      int trailingLength = readMaskedBits(secondMask, data, i + secondByteOffset,
                                          secondBitOffset);
      storedLength = file.keyLength - prefixLength - trailingLength;
      dataLength -= storedLength;
      for (int j = 0; j < storedLength; j++) {
        bs[prefixLength + j] = data[dataLength + j];
      }
      for (int j = prefixLength + storedLength; j < bs.length; j++) {
        bs[j] = 0;
      }

      int result = ArrayUtil.compareBytes(bs, entry[0]);
      if (result > 0) { // Passed the key
        return false;
      }

      if (result == 0 &&
          (BinaryCodec.readIntLE(data, i, maskBytes) & valueMask) == recordNo) {
        break;
      }

      for (int j = 0; j < storedLength; j++) {
        prevBytes[prefixLength + j] = bs[prefixLength + j];
      }
      for (int j = 0; j < trailingLength - prevTrailing; j++) {
        prevBytes[prefixLength + storedLength + j] = 0;
      }
      prevTrailing = trailingLength;
    }

    if (d == count) { // not found
      return false;
    }

    int removedLength = storedLength;
    // The following entry's prefix referred to the removed key, so it is rebuilt. Its record moves
    // down into the removed slot, its full key is restored from bs (which still holds the removed
    // key), and it is then stored against the key before the removed one.
    if (d < count - 1) { // The following entry takes over the removed key bytes.
      int oldStored = storedLength;
      int oldDataLength = dataLength;
      BinaryCodec.moveBytes(data, i + pointerSize, i, (count - d - 1) * pointerSize);
      int prefixLength = readMaskedBits(firstMask, data, i + firstByteOffset, firstBitOffset);
      int trailingLength = readMaskedBits(secondMask, data, i + secondByteOffset,
                                          secondBitOffset);
      int nextStored = file.keyLength - prefixLength - trailingLength;
      int nextStart = dataLength - nextStored;
      for (int j = 0; j < nextStored; j++) {
        bs[prefixLength + j] = data[nextStart + j];
      }
      for (int j = prefixLength + nextStored; j < bs.length; j++) {
        bs[j] = 0;
      }

      int sharedPrefix;
      if (d == 0) {
        sharedPrefix = 0;
      }
      else {
        sharedPrefix = commonPrefixLength(prevBytes, bs, bs.length - trailingLength);
      }

      // removedLength becomes the net number of bytes freed: both old stored lengths minus the
      // following entry's new stored length.
      int total = removedLength + nextStored;
      int newStored = file.keyLength - sharedPrefix - trailingLength;
      removedLength = total - newStored;

      // Move the actual key content.
      BinaryCodec.moveBytes(data, count * pointerSize, count * pointerSize + removedLength,
                            nextStart - count * pointerSize);
      // The following entry's new bytes end where the removed entry's bytes ended, keeping the
      // backward layout.
      ArrayUtil.copyBytes(bs, sharedPrefix, data, oldDataLength + oldStored - newStored,
                          newStored);

      writeBits(data, i, sharedPrefix, trailingLength);
    }

    // One record plus the net key bytes return to the free gap.
    int freed = removedLength + pointerSize;
    count--;
    BinaryCodec.writeIntLE(count, header, 2, 2);
    freeSpace += freed;
    BinaryCodec.writeIntLE(freeSpace, header, 12, 2);

    // Empty non-root page: its neighbours are linked to each other, the page leaves the cache and
    // its parent entry is removed, which may cascade upward.
    if (parent != null && count == 0) { // Unlink and release the empty page.
      linkPage(prevPage, nextPage, false);
      linkPage(nextPage, prevPage, true);

      int pos = locateInParent();
      file.seekRecord(this.offset);
      file.evictNode(this);
      ( (IndexPage) parent).removeAt(pos);
      parent.flush();
    }
    headerDirty = true;
    dataDirty = true;
    return true;
  }

  /**
   * Removes the interior entry at byte offset entryPos by moving later entries down. An emptied
   * non-root page is unlinked and removed from its parent, as an emptied leaf is.
   */
  private void removeAt(int entryPos) throws SQLException {
    int p = file.keyLength + POINTER_SIZE + pointerSize;
    BinaryCodec.moveBytes(data, entryPos + p, entryPos, (count - 1) * p - entryPos);
    count--;
    BinaryCodec.writeIntLE(count, header, 2, 2);

    if (parent != null && count == 0) { // Unlink and release the empty page.
      linkPage(prevPage, nextPage, false);
      linkPage(nextPage, prevPage, true);

      int pos = locateInParent();
      file.seekRecord(this.offset);
      file.evictNode(this);
      ( (IndexPage) parent).removeAt(pos);
      parent.flush();
    }
    headerDirty = true;
    dataDirty = true;
  }

  /**
   * Delegates to removeFrom, so a true result means a matching leaf entry was removed.
   */
  protected boolean find(byte[][] entry, int recordNo) throws
      SQLException {
    return removeFrom(entry, ByteUtils.toBytes(recordNo), recordNo);
  }

  /**
   * Descends from the lower bound of entry[1] into children whose key compares at or above it.
   * After an equal key it tries the next child, and it stops after the first greater one; without
   * duplicates only one child is tried. The child that removed the entry is flushed.
   */
  private boolean removeFrom(byte[][] entry, byte[] recordBytes,
                             int recordNo) throws
      SQLException {
    if ( (flags & KIND_TWO) != 0) {
      return removeMatching(entry, recordNo);
    }

    int entrySize = file.keyLength + POINTER_SIZE + pointerSize;
    int bound;
    int i;
    i = ArrayUtil.lowerBoundEntries(data, 0, count, entrySize, entry[1]);
    bound = count;
    if (i < 0) {
      i = - 1 - i;
    }

    if (file.duplicateMode != 1 && i < count) {
    	bound = i + 1;
    }
    int pos = i * entrySize;

    for (int j = i; j < bound; j++) {
      int result = ArrayUtil.compareBytes(data, pos, entry[1]);
      if (result >= 0) {
        IndexPage child = openChild(this, ByteUtils.readIntAt(data, pos +
            file.keyLength + POINTER_SIZE, pointerSize), pos);
        if (child.removeFrom(entry, recordBytes, recordNo)) {
          child.flush();
          return true;
        }

        if (result > 0) {
          return false;
        }
      }
      pos += entrySize;
    }
    return false;
  }
}
