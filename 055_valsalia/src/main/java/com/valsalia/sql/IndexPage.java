/*
 * Reads, searches and rewrites one 512-byte page of a B-tree index, with each page addressed by
 * its position in the store that the tree's node object reads and writes. Bottom pages (FLAG_INDEX
 * set) hold fixed-width entries packed from the start of the data area: each is a record pointer
 * plus two bit fields, one giving how many leading bytes the key shares with the previous key and
 * one giving how many trailing zero bytes it drops, while the remaining key bytes are packed
 * backward from the end of the same area. Upper pages hold plain entries of key, 4-byte record and
 * child page. Lookups, scans, inserts and deletes recurse from an upper page through loadChild
 * down to a bottom page, where keys must be rebuilt in order from entry 0 because each key depends
 * on the one before it. Changes mark the header or data dirty and are written by flush; splits and
 * emptied pages also rewrite neighbour links and the parent's entries, and bulkLoad builds a whole
 * tree bottom-up from a record spill buffer.
 */
package com.valsalia.sql;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.SpillBuffer;
import com.valsalia.global.ArrayBase;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.CacheEntry;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A node page of a B-tree index whose bottom pages hold prefix-compressed keys.
 */
public class IndexPage extends CacheEntry
{
  /**
   * Owning index; it supplies the key width (fieldLength), the key mode, page allocation, the page
   * cache and the node store used for every read and write.
   */
  protected IndexFile tree;
  /**
   * Page object this page was loaded through, or null for the root; loadChild rebinds it when a
   * cached page is reached again through a new object for the same parent page.
   */
  protected IndexPage parent = null;
  /**
   * Raw header bytes: 24 for bottom pages and 12 for upper pages, sized so that header plus data
   * is always 512.
   */
  protected byte[] header;
  protected boolean headerDirty = false;
  /**
   * Entry area: 488 bytes on bottom pages and 500 on upper pages.
   */
  protected byte[] data;
  protected boolean dataDirty = false;
  /**
   * Position of the page in the node store; the data area starts at pageNo + header.length, as
   * flush shows.
   */
  protected int pageNo = 0;
  protected int count = 0;
  /**
   * Bytes per entry on bottom pages; on upper pages it is the width of the child page field, so an
   * upper entry is fieldLength + 4 + entrySize bytes.
   */
  protected int entrySize = 4;
  /**
   * Deepest chain of child loads allowed before the tree is reported as looping back on itself.
   */
  protected static final int MAX_DEPTH = 200;
  private int depth = 0;
  protected static final int FLAG_NONE = 0;
  protected static final int FLAG_LEAF = 1;
  protected static final int FLAG_INDEX = 2;
  private static final int FLAG_OVERFLOW = 4;
  /**
   * Byte offset of this page's entry in the parent's data, used as a hint that findInParent checks
   * first and refreshes.
   */
  private int slot;
  private int flags = FLAG_NONE;

  /**
   * Neighbour pages on the same level; -1 marks a missing neighbour, which linkPage skips.
   */
  private int prevPage = 0;
  private int nextPage = 0;
  /**
   * Unused bytes between the last entry and the lowest stored key byte on a bottom page.
   */
  private int freeSpace = 0;
  /**
   * Low bitCount bits set; it clears the bit fields that share the pointer's last byte when a
   * pointer is read.
   */
  private int pointerMask = 0;
  /**
   * Masks for the prefix (left) and trailing-zero (right) fields, one byte wide or two when a
   * field crosses a byte boundary, each aligned to the byte at its byte offset.
   */
  private byte[] leftBitMask = null;
  private byte[] rightBitMask = null;
  private int leftByteOffset;
  private int leftBitOffset;
  private int rightByteOffset;
  private int rightBitOffset;
  /**
   * Number of low bits of each entry that hold the record pointer; the left field starts right
   * after them and the right field after the left.
   */
  private int bitCount = 0;
  private int leftBits = 0;
  private int rightBits = 0;

  // Quick Cache
  private transient byte[] cache = null;
  /**
   * Sentinel meaning nothing is cached: any requested index is below it, so loadCache rebuilds
   * from entry 0.
   */
  private transient int cachedIndex = 88888;
  private transient int cachePos;
  /**
   * cachePos is the start of the cached key's stored bytes and cacheOffset is the byte offset of
   * its entry.
   */
  private transient int cacheOffset;

  /**
   * equals
   * @param o Object
   * @return boolean
   */
  public boolean equals(Object o)
  {
    // Matches another page or a Number by page position alone, so a lookup can use a boxed page
    // position as well as a page object.
    if (o instanceof IndexPage)
      return pageNo == ( (IndexPage) o).pageNo;
    if (o instanceof Number)
      return pageNo == ( (Number) o).intValue();
    return false;
  }

  /**
   * hashCode
   * @return int
   */
  public int hashCode()
  {
    return pageNo;
  }

  /**
   * search
   * @return int match flags
   */
  protected static final int search(IndexFile tree, byte[] key, int index, int len,
                                    byte[][] bounds, int id, BinaryExpr expr) throws SQLException
  {
    // Starts at the middle bound pair: with bounds.length 8 there are 4 pairs, r = 3 and base = 1.
    // Pairs are laid out as bounds[2 * base + id], with id 0 for bottom keys and id 1 for upper
    // separators.
    return search(tree, key, index, len, bounds, id, expr, (bounds.length / 2 - 1) / 2,
                  0, bounds.length / 2 - 1);
  }

  /**
   * Result flags: bit 1 takes the entry, bit 2 stops, bit 4 skips an entry before the range, and 0
   * means neither take nor stop.
   */
  private static final int search(IndexFile tree, byte[] key, int index, int len,
                                  byte[][] bounds, int id, BinaryExpr expr, int base, int l,
                                  int r) throws SQLException
  {
    // Operator 76 accepts every key without comparing.
    if (expr.operator == 76)
      return 1;
    // Operator 82 keeps the last key seen in bounds[2 * base] and answers 0 for a key equal to it,
    // so only the first of a run of equal keys is taken; separator keys (odd id) always pass.
    if (expr.operator == 82)
    {
      if (id % 2 == 1)
        return 1;
      if (bounds[base * 2 + id] == null)
        bounds[base * 2 + id] = ArrayUtil.copyRange(key, index, len);
      else
      {
        if (ArrayUtil.compareRange(key, index, len, bounds[base * 2 + id]) == 0)
          return 0;
        ArrayUtil.copyBytes(key, index, bounds[base * 2 + id], 0, len);
      }
      return 1;
    }
    // A result of Integer.MAX_VALUE from compareRange is treated below as neither above nor below
    // the bound.
    int rc = ArrayUtil.compareRange(key, index, len, bounds[base * 2 + id]);
    switch (expr.operator)
    {
      case 33:
      {
        // An equal key over the full width is a match; an equal shorter range or a MAX_VALUE
        // result falls through to evaluating the expression on the key with its zero padding
        // trimmed.
        if (rc == 0 && len == tree.fieldLength)
          return 1;
        if (rc != 0 && rc != Integer.MAX_VALUE)
        {
          if (rc > 0)
            return 2;
          return 4;
        }
        byte[] copy = ArrayUtil.copyRange(key, index, tree.fieldLength);
        Boolean really = BinaryExpr.evaluate(ArrayUtil.trimTrailing(copy, (byte) 0),
                                             (Object[]) expr.right, 0, null);
        if (really instanceof Boolean && really.booleanValue())
          return 1;
        return 0;
      }
      case 35:
        // Binary search over bound pairs: with 4 pairs and base 1, a key above pair 1 gives l = 2
        // and next = 2, so pair 2 is tried next. When no pair is left, the key lies between pairs
        // (0), past the last pair (2) or before the first (4).
        if (rc != 0 && rc != Integer.MAX_VALUE)
        {
          if (rc > 0)
            l = base + 1;
          else
            r = base - 1;
          int next = (l + r) / 2;
          if (l <= r && next != base)
          {
            return search(tree, key, index, len, bounds, id, expr, next, l, r);
          }
          if (rc > 0)
          {
            if (base >= bounds.length / 2 - 1)
              return 2;
            return 0;
          }
          if (base <= 0)
            return 4;
          return 0;
        }
        return 1;
      case 36:
        // Walks pairs upward from base while the key is above the current bound; a key below a
        // bound before the last pair is skipped (4), and at the last pair a key not above it
        // matches.
        if (rc != 0 && rc != Integer.MAX_VALUE)
        {
          if (base < r)
          {
            if (rc >= 0)
              return search(tree, key, index, len, bounds, id, expr, base + 1, l, r);
            return 4;
          }
          if (rc <= 0)
            return 1;
          return 2;
        }
        return 1;
      default:
        // Other operators map the comparison result through ExpressionNode2.
        return ExpressionNode2.encodedSizeBig(rc, expr.operator);
    }
  }

  /**
   * collectRecords
   * @return IntList
   * @throws SQLException
   */
  protected final IntList collectRecords() throws SQLException
  {
    // Record numbers come out in key order and are sorted only when the tree has a second
    // expression.
    IntList records = new IntList();
    readAll(records);
    if (tree.hasSecondExpr)
      records.sort();
    return records;
  }

  /**
   * flush
   * @return boolean
   * @throws SQLException
   */
  public boolean flush() throws SQLException
  {
    // The tree header is written on every call; the result is true whenever this page wrote
    // something, and otherwise it is whatever writeHeader returned.
    boolean flushed = tree.writeHeader();
    if (headerDirty && dataDirty)
    {
      // Header and data are contiguous, so both go in one paired write; data alone is written at
      // pageNo + header.length.
      tree.getNode().writePairAt(pageNo, header, data);
      headerDirty = dataDirty = false;
    }
    else if (headerDirty)
    {
      tree.getNode().writeAt(pageNo, header);
      headerDirty = false;
    }
    else
    {
      if (!dataDirty)
        return flushed;
      tree.getNode().writeAt(pageNo + header.length, data);
      dataDirty = false;
    }
    return true;
  }

  /**
   * findInParent
   * @return int
   * @throws SQLException
   */
  private final int findInParent() throws SQLException
  {
    // The root has no parent entry, so reaching this point without a parent is reported as index
    // damage.
    if (parent == null)
      throw SQLState.SQLException("Please reindex index expression " + tree.indexName + ": " +
                                  "Failed to find his parent node for a child index node at:" +
                                  pageNo, 143360);
    // Fast path: the cached slot still holds this page's number in the parent's child field.
    if (slot < parent.count &&
        pageNo == ByteUtils.readIntAt(parent.data, slot + tree.fieldLength + 4, parent.entrySize))
      return slot;
    byte[] location = ByteUtils.toBytes(pageNo);
    slot = 0;
    // Otherwise scans every parent entry, comparing the child field bytes with the bytes of this
    // page number, and caches the matching byte offset in slot.
    for (int i = 0; i < parent.count; i++)
    {
      if (ArrayUtil.compareRange(parent.data, slot + tree.fieldLength + 4, parent.entrySize,
                                 location) == 0)
      {
        return slot;
      }
      slot += tree.fieldLength + 4 + parent.entrySize;
    }
    throw SQLState.SQLException("Please reindex index expression " + tree.indexName + ": " +
                                "Failed to find a child node at:" + pageNo +
                                " in his parent node.", 143360);
  }

  // Root Page Constructor
  public IndexPage(IndexFile tree) throws SQLException
  {
    this.tree = tree;
    // The root always sits at position tree.blockSize.
    pageNo = tree.blockSize;
    readHeader();
  }

  private static IndexPage loadChild(IndexPage parent, int pageNo, int slot) throws SQLException
  {
    // A cached page is reused when its parent is this object or another object for the same parent
    // page; in the second case it is rebound, so later parent updates reach the live object. A
    // cached page reached from a different parent is ignored and read again.
    IndexPage child = parent.tree.getEntry(pageNo);
    if (child != null && child.parent != parent)
    {
      if (child.parent.pageNo == parent.pageNo)
        child.parent = parent;
      else
        child = null;
    }
    if (child == null)
    {
      child = new IndexPage(parent, pageNo, slot);
      parent.tree.addEntry(child);
    }
    return child;
  }

  private IndexPage(IndexPage parent, int pageNo, int slot) throws SQLException
  {
    this.parent = parent;
    this.tree = parent.tree;
    this.pageNo = pageNo;
    depth = parent.depth + 1;
    // depth counts child loads from the root; a chain deeper than MAX_DEPTH is treated as a loop
    // in child pointers and reported instead of recursing further.
    if (depth > MAX_DEPTH)
      throw SQLState.SQLException("Please reindex index expression " + tree.indexName + ": " +
                                  "Found some recursive information at:" + parent.pageNo,
                                  143360);
    this.slot = slot;
    readHeader();
  }

  private void readHeader() throws SQLException
  {
    byte[] small = new byte[2];
    // Only the 2-byte flags are read first, because they decide whether the header is 24 or 12
    // bytes.
    tree.getNode().readAt(pageNo, small);
    flags = BinaryCodec.readIntLE(small, 0, small.length);
    boolean large = (flags & FLAG_INDEX) != 0;
    if (large)
    {
      header = new byte[24];
      data = new byte[488];
    }
    else
    {
      header = new byte[12];
      data = new byte[500];
    }
    tree.getNode().readPairAt(pageNo, header, data);
    count = BinaryCodec.readIntLE(header, 2, 2);
    prevPage = BinaryCodec.readIntLE(header, 4, 4);
    nextPage = BinaryCodec.readIntLE(header, 8, 4);
    // Layout example: bitCount 16 with leftBits and rightBits of 4 gives leftByteOffset 2,
    // leftBitOffset 0 and mask 0x0F; the right field starts at bit 20, so rightByteOffset is 2,
    // rightBitOffset is 4 and the mask is 0xF0, each one byte wide.
    if (large)
    {
      freeSpace = BinaryCodec.readIntLE(header, 12, 2);
      pointerMask = BinaryCodec.readIntLE(header, 14, 4);
      int leftMask = ByteUtils.readIntAt(header, 18, 1);
      int rightMask = ByteUtils.readIntAt(header, 19, 1);
      bitCount = BinaryCodec.readIntLE(header, 20, 1);
      leftBits = BinaryCodec.readIntLE(header, 21, 1);
      rightBits = BinaryCodec.readIntLE(header, 22, 1);
      entrySize = BinaryCodec.readIntLE(header, 23, 1);
      leftByteOffset = bitCount / 8;
      leftBitOffset = bitCount % 8;
      // A field that crosses a byte boundary gets a two-byte mask, whose second byte holds the
      // bits shifted out of the first.
      if (leftBitOffset + leftBits > 8)
        leftBitMask = new byte[2];
      else
        leftBitMask = new byte[1];
      leftBitMask[0] = (byte) (leftMask << leftBitOffset);
      if (leftBitMask.length == 2)
        leftBitMask[1] = (byte) (leftMask >>> (8 - leftBitOffset));
      rightByteOffset = (bitCount + leftBits) / 8;
      rightBitOffset = (bitCount + leftBits) % 8;
      if (rightBitOffset + rightBits > 8)
        rightBitMask = new byte[2];
      else
        rightBitMask = new byte[1];
      rightBitMask[0] = (byte) (rightMask << rightBitOffset);
      if (rightBitMask.length == 2)
        rightBitMask[1] = (byte) (rightMask >>> (8 - rightBitOffset));
    }
  }

  private static final int maskedBits(byte[] mask, byte[] data, int index, int offset)
  {
    // ANDs the mask over the bytes starting at index, reads them little-endian and shifts down by
    // offset to give the field value; mask 0xF0 over byte 0x5A with offset 4 gives 5.
    byte[] key = new byte[mask.length];
    for (int i = 0; i < mask.length; i++)
      key[i] = (byte) (mask[i] & data[index + i]);
    return BinaryCodec.readIntLE(key, 0, key.length) >>> offset;
  }

  protected final void readAll(IntList list) throws SQLException
  {
    if ((flags & FLAG_INDEX) != 0)
    {
      // Pointer size is bitCount rounded up to whole bytes and capped at 4: 16 bits read 2 bytes,
      // while 20 bits read 3 and the mask drops the field bits above bit 20.
      int pointerSize = bitCount / 8 + (bitCount % 8 == 0 ? 0 : 1);
      if (pointerSize > 4)
        pointerSize = 4;
      for (int i = 0, index = 0; i < count; i++)
      {
        int record = BinaryCodec.readIntLE(data, index, pointerSize) & pointerMask;
        // Zero pointers are not reported.
        if (record > 0)
          list.add(record);
        index += entrySize;
      }
      return;
    }
    for (int i = 0, index = 0; i < count; i++)
    {
      // Upper pages visit their children in entry order and pass each entry's byte offset as the
      // child's slot hint.
      loadChild(this, ByteUtils.readIntAt(data, index + tree.fieldLength + 4, entrySize), index).
          readAll(list);
      index += tree.fieldLength + 4 + entrySize;
    }
  }

  /**
   * Reads all keys below this page into a list.
   */
  protected ArrayBase collectKeys() throws SQLException
  {
    ObjectArrayList list = new ObjectArrayList();
    readAllInto(list);
    return list;
  }

  private final void readAllInto(ArrayBase list) throws SQLException
  {
    if ((flags & FLAG_INDEX) != 0)
    {
      byte[] key = new byte[tree.fieldLength];
      // index starts one entry before 0 and offset at the end of the data, because entries grow
      // forward and stored key bytes grow backward.
      int index = -entrySize;
      int offset = data.length;
      int r = 0;
      int l = 0;
      int len = 0;
      int pointerSize = bitCount / 8 + (bitCount % 8 == 0 ? 0 : 1);
      if (pointerSize > 4)
        pointerSize = 4;
      for (int i = 0; i < count; i++)
      {
        index += entrySize;
        l = maskedBits(leftBitMask, data, index + leftByteOffset, leftBitOffset);
        r = maskedBits(rightBitMask, data, index + rightByteOffset, rightBitOffset);
        // The first l bytes stay from the previous key still in key, len bytes come from the
        // stored area, and the last r bytes are zero; an l + r above fieldLength means the page is
        // damaged.
        len = tree.fieldLength - l - r;
        if (len < 0)
        {
          throw SQLState.SQLException("Please reindex index expression " + tree.indexName + ": " +
                                      "Found some corrupted information at:" + pageNo,
                                      143360);
        }
        offset -= len;
        for (int j = 0; j < len; j++)
          key[l + j] = data[offset + j];
        for (int j = l + len; j < key.length; j++)
          key[j] = 0;
        // key is reused as the next entry's prefix, so each list element must be a copy.
        list.add(ArrayUtil.copyOf(key));
      }
      return;
    }
    for (int i = 0, index = 0; i < count; i++)
    {
      loadChild(this, ByteUtils.readIntAt(data, index + tree.fieldLength + 4, entrySize), index).
          readAllInto(list);
      index += tree.fieldLength + 4 + entrySize;
    }
  }

  public void scan(IntSink collection, BinaryExpr expr, byte[][] bounds) throws SQLException
  {
    if ((flags & FLAG_INDEX) != 0)
    {
      byte[] key = new byte[tree.fieldLength];
      int index = -entrySize;
      int offset = data.length;
      int r = 0;
      int l = 0;
      int len = 0;
      int pointerSize = bitCount / 8 + (bitCount % 8 == 0 ? 0 : 1);
      if (pointerSize > 4)
        pointerSize = 4;
      for (int i = 0; i < count; i++)
      {
        index += entrySize;
        l = maskedBits(leftBitMask, data, index + leftByteOffset, leftBitOffset);
        r = maskedBits(rightBitMask, data, index + rightByteOffset, rightBitOffset);
        len = tree.fieldLength - l - r;
        offset -= len;
        for (int j = 0; j < len; j++)
          key[l + j] = data[offset + j];
        for (int j = l + len; j < key.length; j++)
          key[j] = 0;
        // Bottom keys are tested against the id-0 bound of each pair; bit 2 ends the scan of this
        // page and bit 1 takes the record.
        int rc = search(tree, key, 0, tree.fieldLength, bounds, 0, expr);
        if ( (rc & 2) != 0)
          return;
        if ( (rc & 1) != 0)
        {
          int record = BinaryCodec.readIntLE(data, index, pointerSize) & pointerMask;
          if (record > 0)
            collection.add(record);
        }
      }
      return;
    }
    int entry = tree.fieldLength + 4 + entrySize;
    int rc = 0;
    int i = 0;
    int j = count;
    // For operator 25 the start entry is found by a search on bounds[1], where a negative result
    // encodes the insertion point as -1 - i.
    if (expr.operator == 25)
    {
      i = ArrayUtil.findEntry(data, 0, count, entry, bounds[1]);

      if (i < 0)
        i = -1 - i;
      // When the key mode is not 1 and the bound is exactly one entry long, only that one child is
      // visited.
      if (tree.keyMode != 1
          && i < count && entry == bounds[1].length)
        j = i + 1;
    }

    int index = i * entry;
    for (; i < j; i++)
    {
      // Each separator is tested with the id-1 bounds: bit 4 skips its child, and bit 2 stops the
      // loop after descending into it.
      rc = search(tree, data, index, tree.fieldLength, bounds, 1, expr);
      if ( (rc & 4) == 0)
      {
        loadChild(this, ByteUtils.readIntAt(data, index + tree.fieldLength + 4, entrySize), index).
            scan(collection, expr, bounds);
        if ( (rc & 2) != 0)
          break;
      }
      index += entry;
    }
  }

  public int findValue(byte[][] bounds) throws SQLException
  {
    if ((flags & FLAG_INDEX) != 0)
    {
      byte[] key = new byte[tree.fieldLength];
      int index = -entrySize;
      int offset = data.length;
      int r = 0;
      int l = 0;
      int len = 0;
      int pointerSize = bitCount / 8 + (bitCount % 8 == 0 ? 0 : 1);
      if (pointerSize > 4)
        pointerSize = 4;
      int rc;
      for (int i = 0; i < count; i++)
      {
        index += entrySize;
        l = maskedBits(leftBitMask, data, index + leftByteOffset, leftBitOffset);
        r = maskedBits(rightBitMask, data, index + rightByteOffset, rightBitOffset);
        len = tree.fieldLength - l - r;
        offset -= len;
        for (int j = 0; j < len; j++)
          key[l + j] = data[offset + j];
        for (int j = l + len; j < key.length; j++)
          key[j] = 0;
        // Exact lookup of bounds[0]: returns the pointer of the first equal key, or 0 once a
        // greater key shows that the key is absent.
        rc = ArrayUtil.compareRange(key, 0, tree.fieldLength, bounds[0]);
        if (rc > 0)
          return 0;
        if (rc == 0)
          return BinaryCodec.readIntLE(data, index, pointerSize) & pointerMask;
      }
      return 0;
    }
    int entry = tree.fieldLength + 4 + entrySize;
    int i = 0;
    int j = count;
    int r = 0;
    // Children whose separators are at or above bounds[1] are searched in order; a strictly
    // greater separator ends the search after its child, and outside key mode 1 only the located
    // entry is tried.
    i = ArrayUtil.findEntry(data, 0, count, entry, bounds[1]);
    if (i < 0)
      i = -1 - i;
    if (tree.keyMode != 1
        && i < count)
      j = i + 1;
    int index = i * entry;
    for (; i < j; i++)
    {
      r = ArrayUtil.compareRange(data, index, tree.fieldLength, bounds[1]);
      if (r >= 0)
      {
        int found = loadChild(this, ByteUtils.readIntAt(data, index + tree.fieldLength + 4,
            entrySize), index).findValue(bounds);
        if (found > 0)
          return found;
        if (r > 0)
          break;
      }
      index += entry;
    }
    return 0;
  }

  private static final int trailingZeros(byte[] bytes)
  {
    int zeros;
    int i;
    for (i = bytes.length - 1; i >= 0; i--)
      if (bytes[i] != 0)
        break;
    zeros = bytes.length - 1 - i;
    return zeros;
  }

  private static final int commonPrefix(byte[] l, byte[] r, int len)
  {
    int prefix;
    for (prefix = 0; prefix < len; prefix++)
      if (l[prefix] != r[prefix])
        break;
    return prefix;
  }

  private static void writeFields(byte[] data, int shift, int num, int l, int r, int size,
                                  byte[] leftBitMask, int leftByteOffset,
                                  int leftBitOffset, byte[] rightBitMask, int rightByteOffset,
                                  int rightBitOffset)
  {
    // Write pointer with 0-padding
    int i = 0;
    // Writes num little-endian and zero-fills the rest of the entry, so the bit fields can be ORed
    // in afterwards; num must fit the pointer bits or it overlaps the fields.
    for (; num > 0; i++)
    {
      data[shift + i] = (byte) (num & 0xff);
      num = num >>> 8;
    }
    for (; i < size; i++)
      data[shift + i] = 0;
    // Write the l and r into the current position.
    data[shift + leftByteOffset] |= (byte) (l << leftBitOffset & 0xff);
    // For example, l = 3 at leftBitOffset 4 ORs in 0x30; with a two-byte mask, the bits shifted
    // past the byte go into the next one.
    if (leftBitMask.length == 2)
      data[shift + leftByteOffset + 1] |= (byte) (l >>> (8 - leftBitOffset));
    data[shift + rightByteOffset] |= (byte) (r << rightBitOffset & 0xff);
    if (rightBitMask.length == 2)
      data[shift + rightByteOffset + 1] |= (byte) (r >>> (8 - rightBitOffset));
  }

  private void writeBitFields(byte[] data, int shift, int l, int r)
  {
    // Clears only the left field's bits in its first byte, keeping the pointer bits there, then
    // zeroes every later byte of the entry before ORing in the new l and r.
    data[shift + leftByteOffset] &= (byte) (0xFF ^ leftBitMask[0]);
    for (int j = leftByteOffset + 1; j < entrySize; j++)
      data[shift + j] = (byte) 0;
    data[shift + leftByteOffset] |= (byte) (l << leftBitOffset & 0xff);
    if (leftBitMask.length == 2)
      data[shift + leftByteOffset + 1] |= (byte) (l >>> (8 - leftBitOffset));
    data[shift + rightByteOffset] |= (byte) (r << rightBitOffset & 0xff);
    if (rightBitMask.length == 2)
      data[shift + rightByteOffset + 1] |= (byte) (r >>> (8 - rightBitOffset));
  }

  // Expand the current node to accept numbers of at least one more byte.
  private void expandBits(int expanded)
  {
    // Widens every entry in place by expanded bytes inserted between the pointer and the bit
    // fields. Entries are rewritten from the last one backward, starting at the last byte of the
    // widened entry area, so no source byte is overwritten before it is read; this needs count *
    // expanded free bytes and leaves the stored key bytes untouched.
    int leftover = (entrySize + expanded) * count - 1;
    if (leftBitOffset == 0)
    {
      for (int src = (count - 1) * entrySize; src >= 0; src -= entrySize)
      {
        for (int i = entrySize - 1; i >= leftByteOffset; i--)
          data[leftover--] = data[src + i];
        for (int i = 0; i < expanded; i++)
          data[leftover--] = 0;
        for (int i = leftByteOffset - 1; i >= 0; i--)
          data[leftover--] = data[src + i];
      }
    }
    else // leftBitOffset != 0
    {
      // When the fields start mid-byte, that byte is split: its low pointer bits stay as the old
      // pointer's top byte, its field bits move up to the new boundary byte, and expanded - 1 zero
      // bytes go between them.
      byte besides = (byte) ( (1 << leftBitOffset) - 1);
      byte ones = (byte) ( ~besides);
      for (int src = (count - 1) * entrySize; src >= 0; src -= entrySize)
      {
        for (int i = entrySize - 1; i > leftByteOffset; i--)
          data[leftover--] = data[src + i];
        data[leftover--] = (byte) (data[src + leftByteOffset] & ones);
        for (int i = 0; i < expanded - 1; i++)
          data[leftover--] = 0;
        data[leftover--] = (byte) (data[src + leftByteOffset] & besides);
        for (int i = leftByteOffset - 1; i >= 0; i--)
          data[leftover--] = data[src + i];
      }
    }
    freeSpace -= count * expanded;
    BinaryCodec.writeIntLE(freeSpace, header, 12, 2);
    bitCount += expanded * 8;
    header[20] = (byte) bitCount;
    // pointerMask keeps the low bitCount bits: 16 bits give 0xFFFF and one more byte gives
    // 0xFFFFFF, while 32 or more keep every bit.
    pointerMask = -1 >>> (bitCount >= 32 ? 0 : (32 - bitCount));
    BinaryCodec.writeIntLE(pointerMask, header, 14, 4);
    entrySize += expanded;
    header[23] = (byte) entrySize;

    // Field masks and offsets are recomputed for the new bitCount in the same way readHeader
    // derives them.
    int leftMask = ByteUtils.readIntAt(header, 18, 1);
    int rightMask = ByteUtils.readIntAt(header, 19, 1);
    leftByteOffset = bitCount / 8;
    leftBitOffset = bitCount % 8;
    if (leftBitOffset + leftBits > 8)
      leftBitMask = new byte[2];
    else
      leftBitMask = new byte[1];
    leftBitMask[0] = (byte) (leftMask << leftBitOffset);
    if (leftBitMask.length == 2)
      leftBitMask[1] = (byte) (leftMask >>> (8 - leftBitOffset));
    rightByteOffset = (bitCount + leftBits) / 8;
    rightBitOffset = (bitCount + leftBits) % 8;
    if (rightBitOffset + rightBits > 8)
      rightBitMask = new byte[2];
    else
      rightBitMask = new byte[1];
    rightBitMask[0] = (byte) (rightMask << rightBitOffset);
    if (rightBitMask.length == 2)
      rightBitMask[1] = (byte) (rightMask >>> (8 - rightBitOffset));
  }

  private void invalidateCache()
  {
    // Resetting to the sentinel forces the next loadCache to decode from entry 0, which is needed
    // once the page contents are about to change.
    cachedIndex = 88888;
  }

  private int ensureCached(int index)
  {
    if (cachedIndex != index)
      loadCache(index);
    return cachePos;
  }

  /**
   * loadCache(index) decodes entries up to index - 1, so afterwards the cache holds that entry's
   * key, cacheOffset points to its entry and cachePos to its stored bytes; moving forward
   * continues from the cached entry, while moving back restarts from entry 0.
   */
  private byte[] loadCache(int index)
  {
    if (cachedIndex != index)
    {
      final int toFill;
      if (index < cachedIndex)
      {
        toFill = index;
        cacheOffset = -entrySize;
        cachePos = data.length;
        if (cache == null)
          cache = new byte[tree.fieldLength];
      }
      else
      {
        toFill = index - cachedIndex;
        cacheOffset = (cachedIndex - 1) * entrySize;
      }
      for (int j = 0; j < toFill; j++)
      {
        cacheOffset += entrySize;
        int l = maskedBits(leftBitMask, data, cacheOffset + leftByteOffset, leftBitOffset);
        int r = maskedBits(rightBitMask, data, cacheOffset + rightByteOffset, rightBitOffset);
        int len = tree.fieldLength - l - r;
        cachePos -= len;
        for (int i = 0; i < len; i++)
          cache[l + i] = data[cachePos + i];
        for (int i = l + len; i < cache.length; i++)
          cache[i] = 0;
      }
      cachedIndex = index;
    }
    // Returns a copy, so callers can keep the key while the cache moves on.
    byte[] bak = new byte[cache.length];
    for (int i = 0; i < cache.length; i++)
      bak[i] = cache[i];
    return bak;
  }

  /**
   * Pointer of entry index - 1, the same entry that loadCache leaves cached.
   */
  private int readPointer(int index)
  {
    if (cachedIndex != index)
      loadCache(index);
    int pointerSize = bitCount / 8 + (bitCount % 8 == 0 ? 0 : 1);
    if (pointerSize > 4)
      pointerSize = 4;
    return BinaryCodec.readIntLE(data, cacheOffset, pointerSize) & pointerMask;
  }

  // Insert a key into current page.
  private boolean insertEntry(byte[][] bounds, int record) throws SQLException
  {
    // Keys longer than the field width cannot be stored.
    if (bounds[0].length > tree.fieldLength)
    {
      throw SQLState.SQLException("An unknown error when insert: keyLength is " + tree.fieldLength +
                                  " but the value length is " + bounds[0].length,
                                  139264);
    }

    // Key mode 1 and the other modes map the comparison through different rules, 27 or 29, to
    // decide whether the new key goes after an entry.
    int mode = tree.keyMode != 1 ? 29 : 27;
    int rc = -1;
    byte[] old = new byte[tree.fieldLength];
    int prefixBound = 0;
    byte[] key = new byte[tree.fieldLength];

    // Walks the entries rebuilding each key and keeps old equal to the last key passed, stopping
    // at the first entry the new key goes before.
    int index = -entrySize;
    int offset = data.length;
    int r = 0;
    int l = 0;
    int len = 0;

    int i = 0;
    while (i < count)
    {
      index += entrySize;
      l = maskedBits(leftBitMask, data, index + leftByteOffset, leftBitOffset);
      r = maskedBits(rightBitMask, data, index + rightByteOffset, rightBitOffset);
      len = tree.fieldLength - l - r;
      if (len < 0)
      {
        throw SQLState.SQLException("Please reindex index expression " + tree.indexName + ": " +
                                    "Found some corrupted information at:" + pageNo,
                                    143360);
      }
      offset -= len;
      for (int j = 0; j < len; j++)
        key[l + j] = data[offset + j];
      for (int j = l + len; j < key.length; j++)
        key[j] = 0;
      rc = ArrayUtil.compareBytes(key, bounds[0]);
      // A clear low bit means the new key still sorts after this entry, so the entry becomes the
      // previous key and the walk continues.
      if ( (ExpressionNode2.encodedSizeBig(rc, mode) & 1) == 0)
      {
        for (int j = 0; j < len; j++)
          old[l + j] = key[l + j];
        for (int j = 0; j < r - prefixBound; j++)
          old[l + len + j] = (byte) 0;
        prefixBound = r;
        i++;
        continue;
      }
      // Outside key mode 1, an equal key or a comparison that reports an extreme value is rejected
      // as a duplicate.
      if (tree.keyMode != 1
          && (rc == 0 || rc == Integer.MAX_VALUE || rc == Integer.MIN_VALUE))
      {
        throw SQLState.SQLException("Failed to insert a duplicate key of Record " + record,
                                    143360);
      }
      break;
    }
    // Now key[0:len] contains key just in page[offset ... offset+len]
    if (i == count)
    {
      // When appending after the last entry, index moves to the new slot and there is no following
      // key, so len, l and r are all 0.
      index += entrySize;
      len = 0;
      l = 0;
      r = 0;
    }
    splitInsert(i, bounds, record, old, key, offset, index, len, l, r);
    // The page is marked dirty here because splitInsert and initNode change fields without marking
    // them.
    headerDirty = dataDirty = true;
    return true;
  }

  private void splitInsert(final int i, byte[][] bounds, int record, byte[] old,
                           byte[] lastReplaced, int offset, int index, int removed,
                           int l, final int r) throws SQLException
  {
    // The new key is stored without its trailing zeros and without the prefix it shares with the
    // previous key, and the first entry keeps its full prefix; for a previous key ABC00 and a new
    // key ABD00, rm is 2, bound is 2 and one byte is stored.
    final int rm = trailingZeros(bounds[0]);
    final int bound = (i == 0) ? 0 : commonPrefix(old, bounds[0], bounds[0].length - rm);
    final int len = bounds[0].length - bound - rm;
    if (len < 0)
    {
      throw SQLState.SQLException("Please reindex index expression " + tree.indexName + ": " +
                                  "Found some corrupted information at:" + pageNo,
                                  143360);
    }
    // delta is the free space needed. A record wider than bitCount widens every entry by one byte
    // per extra 8 bits, costing count + 1 bytes each; with bitCount 16, record 70000 needs 17 bits
    // and adds count + 1.
    int delta = entrySize + len;
    int inflate = bitLength(record);
    int oldLen = 0;
    while (inflate > bitCount)
    {
      inflate -= 8;
      oldLen++;
      delta += count + 1;
    }
    // Compress the following key against the new one if possible.
    int compressed = 0;
    // The following key now comes after the new key and may share a longer prefix with it: if its
    // l was 1 and it shares 3 bytes with the new key, compressed is 2 and it stores two fewer
    // bytes.
    if (i < count)
    {
      compressed = commonPrefix(bounds[0], lastReplaced, lastReplaced.length - r) - l;
      if (compressed != 0)
      {
        l += compressed;
        removed -= compressed;
        delta -= compressed;
      }
    }
    // Quick insert if the page has room.
    if (freeSpace >= delta)
    {
      if (oldLen > 0)
      {
        expandBits(oldLen);
        // Each earlier entry grew by oldLen, so the slot moves by i * oldLen, and expandBits has
        // already taken count * oldLen from freeSpace.
        index += i * oldLen;
        delta -= count * oldLen;
      }
      if (i < count)
      {
        if (compressed != 0)
          writeBitFields(data, index, l, r);
        // Shifts the entries from the slot up by one, then shifts the stored key bytes below
        // offset down by len - compressed and rewrites the following key's shorter suffix at the
        // bottom of the gap.
        BinaryCodec.moveBytes(data, index, index + entrySize, count * entrySize - index);
        int keyStart = freeSpace + count * entrySize;
        BinaryCodec.moveBytes(data, keyStart, keyStart + compressed - len, offset - keyStart);
        ArrayUtil.copyBytes(lastReplaced, l, data, offset + compressed - len, removed);
      }
      // The new key's bytes go directly above the following key's and end where the previous key's
      // bytes begin, which keeps stored keys in reverse entry order.
      writeFields(data, index, record, bound, rm, entrySize, leftBitMask, leftByteOffset,
                  leftBitOffset, rightBitMask, rightByteOffset, rightBitOffset);
      ArrayUtil.copyBytes(bounds[0], bound, data, offset + compressed - len + removed, len);
      count++;
      BinaryCodec.writeIntLE(count, header, 2, 2);
      freeSpace -= delta;
      BinaryCodec.writeIntLE(freeSpace, header, 12, 2);
      return;
    }
    // Split the node: determine where to cut the page.
    int pos = i;
    // Cut point: a key at either end goes into a half holding one old entry, and otherwise the
    // page splits at a third, a half or two thirds; with count 30, i = 25 gives pos 20, i = 12
    // gives 15 and i = 5 gives 10.
    if (pos == 0)
      pos = 1;
    else if (pos == count)
      pos = count - 1;
    else if (pos > 2 * count / 3)
      pos = count * 2 / 3;
    else if (pos > count / 3)
      pos = count / 2;
    else
      pos = count / 3;

    final int secCount = count - pos;
    // The new key goes into the first part when it lands before the cut and into the second part
    // otherwise; this object always keeps the part that receives it.
    final boolean unload = (i < pos);
    byte[] clone = new byte[data.length];

    // Read from the cache: the first part's last key and pointer and its lowest stored byte, the
    // second part's first key in full and the start of its stored bytes, and the page's last key
    // and pointer and its lowest stored byte.
    byte[][] overflow = tree.toBounds(loadCache(pos));
    int overflowFlag = readPointer(pos);
    int overflowLow = ensureCached(pos);
    byte[] split = loadCache(pos + 1);
    int cutPos = ensureCached(pos + 1);
    int cutLen = trailingZeros(split);
    byte[][] keyBounds = tree.toBounds(loadCache(count));
    int keyPos = ensureCached(count);
    int keyFlag = readPointer(count);
    invalidateCache();

    // The second part's first key loses its prefix base, so it is stored in full apart from its
    // trailing zeros, with l = 0; the other keys of that part keep their stored bytes, which are
    // copied as one run.
    int secRemain = split.length - cutLen;
    // The first key of the second part is stored uncompressed.
    ArrayUtil.copyBytes(split, 0, clone, clone.length - secRemain, secRemain);
    ArrayUtil.copyBytes(data, pos * entrySize, clone, 0, secCount * entrySize);
    writeBitFields(clone, 0, 0, cutLen);
    ArrayUtil.copyBytes(data, keyPos, clone, clone.length - secRemain - (cutPos - keyPos),
                        cutPos - keyPos);

    // Free bytes of each part: the second part has what remains of a full data area, and the first
    // part ends at its lowest stored key byte.
    int posRemain = clone.length - secCount * entrySize - secRemain - (cutPos - keyPos);
    int firRemain = overflowLow - pos * entrySize;

    int secPage = tree.allocateRecord();
    // A split root moves both parts to new pages and becomes the upper page over them; otherwise
    // this page keeps its position for one part.
    int firPage = (parent == null ? tree.allocateRecord() : pageNo);
    if (parent != null)
      tree.storeIndex(pageNo);
    // The low flag bit is cleared in the header that both parts are written with.
    if ( (flags & FLAG_LEAF) != 0)
    {
      flags &= 0xFFFE;
      BinaryCodec.writeIntLE(flags, header, 0, 2);
    }
    // The second part goes to the new page, which is linked between this page and the old next
    // page.
    if (unload)
    {
      linkPage(nextPage, secPage, true);
      BinaryCodec.writeIntLE(secCount, header, 2, 2);
      BinaryCodec.writeIntLE(firPage, header, 4, 4);
      BinaryCodec.writeIntLE(posRemain, header, 12, 2);
      tree.getNode().writePairAt(secPage, header, clone);
      count = pos;
      BinaryCodec.writeIntLE(count, header, 2, 2);
      BinaryCodec.writeIntLE(prevPage, header, 4, 4);
      nextPage = secPage;
      BinaryCodec.writeIntLE(nextPage, header, 8, 4);
      freeSpace = firRemain;
      BinaryCodec.writeIntLE(freeSpace, header, 12, 2);
    }
    else
    {
      // The first part goes to the new page, which is linked between the old previous page and
      // this one.
      linkPage(prevPage, secPage, false);
      BinaryCodec.writeIntLE(pos, header, 2, 2);
      BinaryCodec.writeIntLE(firPage, header, 8, 4);
      BinaryCodec.writeIntLE(firRemain, header, 12, 2);
      tree.getNode().writePairAt(secPage, header, data);
      count = secCount;
      BinaryCodec.writeIntLE(count, header, 2, 2);
      prevPage = secPage;
      BinaryCodec.writeIntLE(prevPage, header, 4, 4);
      BinaryCodec.writeIntLE(nextPage, header, 8, 4);
      freeSpace = posRemain;
      BinaryCodec.writeIntLE(freeSpace, header, 12, 2);
      data = clone;
    }
    // Root case: insert into the half kept here, write it to its new page, then turn this object
    // into a two-entry upper page over both parts, keyed by their last keys.
    if (parent == null)
    {
      insertEntry(bounds, record);
      tree.getNode().writePairAt(firPage, header, data);
      // After the swap, firPage holds the first part and secPage holds the second.
      if (!unload)
      {
        int rp = secPage;
        secPage = firPage;
        firPage = rp;
      }
      // These tests compare i with the count after the split.
      if (i == pos)
      {
        overflow = bounds;
        overflowFlag = record;
      }
      else if (i == count)
      {
        keyBounds = bounds;
        keyFlag = record;
      }
      initNode(this, overflow[1], 0, overflowFlag, firPage, keyBounds[1], 0, keyFlag, secPage);
    }
    else
    {
      // Non-root case: the parent's entry for this page is updated, or a new entry for the new
      // page is added before or after it, and the insert is then retried on this page.
      final int location = findInParent();
      if (unload)
      {
        if (i == pos)
        {
          overflow = bounds;
          overflowFlag = record;
        }
        ArrayUtil.copyFixed(overflow[1], parent.data, location, tree.fieldLength);
        ByteUtils.writeIntAt(overflowFlag, parent.data, location + tree.fieldLength, 4);
        parent.insertAt(location + tree.fieldLength + 4 + parent.entrySize, keyBounds[1], keyFlag,
                        secPage);
      }
      else
      {
        parent.insertAt(location, overflow[1], overflowFlag, secPage);
      }
      parent.flush();
      insertEntry(bounds, record);
    }
  }

  private void insertAt(final int index, byte[] key, int record, int page) throws SQLException
  {
    final int delta = tree.fieldLength + 4 + entrySize;
    // Inserts into the upper page at byte offset index when another entry fits.
    if (data.length / delta > count)
    {
      BinaryCodec.moveBytes(data, index, index + delta, count * delta - index);
      ArrayUtil.copyFixed(key, data, index, tree.fieldLength);
      ByteUtils.writeIntAt(record, data, index + tree.fieldLength, 4);
      ByteUtils.writeIntAt(page, data, index + tree.fieldLength + 4, entrySize);
      count++;
      BinaryCodec.writeIntLE(count, header, 2, 2);
    }
    else
    {
      byte[] clone = new byte[data.length];
      // Uses the same cut rule as for bottom pages, counted in entries and including the new one.
      final int pos = (index / delta == 0) ? 1 :
          (index / delta == count + 1) ? count :
          (index / delta > 2 * count / 3) ? 2 * count / 3 :
          (index / delta > (count / 3)) ? count / 2 : count / 3;
      // secCount includes the new entry when it goes to the second part, and the entry pushed over
      // from the first part when it goes to the first.
      final boolean unload = index < pos * delta;
      // Move the remains and insert the entry:
      final int secCount = count + 1 - pos;
      // The first part keeps pos entries, including the new one, so entries from pos - 1 onward
      // move to the clone before the shift.
      if (unload)
      {
        int split = (pos - 1) * delta;
        ArrayUtil.copyBytes(data, split, clone, 0, secCount * delta);
        BinaryCodec.moveBytes(data, index, index + delta, split - index);
        ArrayUtil.copyFixed(key, data, index, tree.fieldLength);
        ByteUtils.writeIntAt(record, data, index + tree.fieldLength, 4);
        ByteUtils.writeIntAt(page, data, index + tree.fieldLength + 4, entrySize);
      }
      else
      {
        // The clone receives entries from pos up to the slot, then the new entry, then the rest.
        int split = pos * delta;
        ArrayUtil.copyBytes(data, split, clone, 0, index - split);
        ArrayUtil.copyFixed(key, clone, index - split, tree.fieldLength);
        ByteUtils.writeIntAt(record, clone, index - split + tree.fieldLength, 4);
        ByteUtils.writeIntAt(page, clone, index - split + tree.fieldLength + 4, entrySize);
        ArrayUtil.copyBytes(data, index, clone, index - split + delta,
                            count * delta - index);
      }
      if ( (flags & FLAG_LEAF) != 0)
      {
        flags &= 0xFFFE;
        BinaryCodec.writeIntLE(flags, header, 0, 2);
      }
      // Unlike splitInsert, the new page firPage receives the second part; secPage is this page,
      // or another new page when the root is split.
      final int firPage = tree.allocateRecord();
      final int secPage = (parent == null ? tree.allocateRecord() : pageNo);
      if (parent != null)
        tree.storeIndex(pageNo);

      // Write the second part into a new page.
      BinaryCodec.writeIntLE(secCount, header, 2, 2);
      // The second part keeps this page's next link, and this page and that next page are then
      // linked to it.
      BinaryCodec.writeIntLE(secPage, header, 4, 4);
      tree.getNode().writePairAt(firPage, header, clone);

      // Adjust the prevPage & nextPage in this and the neighbour pages.
      linkPage(nextPage, firPage, true);
      count = pos;
      BinaryCodec.writeIntLE(count, header, 2, 2);
      BinaryCodec.writeIntLE(prevPage, header, 4, 4);
      nextPage = firPage;
      BinaryCodec.writeIntLE(nextPage, header, 8, 4);
      linkPage(prevPage, secPage, false);

      // Root case: write the first part to its new page and rebuild this object as an upper page
      // over both parts, keyed by each part's last key and record.
      if (parent == null)
      {
        tree.getNode().writePairAt(secPage, header, data);
        final int prevPageNo = (pos - 1) * delta;
        int prevPageVal = ByteUtils.readIntAt(data, prevPageNo + tree.fieldLength, 4);
        final int nextPageNo = (secCount - 1) * delta;
        int nextPageVal = ByteUtils.readIntAt(clone, nextPageNo + tree.fieldLength, 4);
        initNode(this, data, prevPageNo, prevPageVal, secPage, clone, nextPageNo, nextPageVal,
                 firPage);
      }
      else
      {
        // Non-root case: the parent entry for this page takes the first part's last key and
        // record, and a new entry for firPage, keyed by the second part's last key, goes right
        // after it.
        final int prevPageNo = (pos - 1) * delta;
        int prevPageVal = ByteUtils.readIntAt(data, prevPageNo + tree.fieldLength, 4);
        final int location = findInParent();
        ArrayUtil.copyBytes(data, prevPageNo, parent.data, location, tree.fieldLength);
        ByteUtils.writeIntAt(prevPageVal, parent.data, location + tree.fieldLength, 4);
        final int nextPageNo = (secCount - 1) * delta;
        int nextPageVal = ByteUtils.readIntAt(clone, nextPageNo + tree.fieldLength, 4);
        parent.insertAt(location + tree.fieldLength + 4 + parent.entrySize,
                        ArrayUtil.copyRange(clone, nextPageNo, tree.fieldLength),
                        nextPageVal, firPage);
        parent.flush();
      }
    }
    // Marked dirty on every path, which the initNode calls rely on.
    headerDirty = dataDirty = true;
  }

  private boolean linkPage(int ordinal, int pageNo, boolean prev) throws SQLException
  {
    // -1 means there is no neighbour; otherwise pageNo is written into the neighbour's prev field
    // (offset 4) or next field (offset 8) directly in the store.
    if (ordinal == -1)
      return false;
    tree.getNode().writeAt(ordinal + (prev ? 4 : 8), BinaryCodec.intToBytes(pageNo));
    tree.storeIndex(ordinal);
    return true;
  }

  /**
   * bitLength, the same as BigInteger.bitLength( ), except for negative values
   * @param value int
   * @return int
   */
  protected static final int bitLength(int value)
  {
    // Number of bits needed to hold value: 5 gives 3, 256 gives 9, and zero or negative values
    // give 0.
    int bits;
    for (bits = 0; value > 0; value /= 2)
      bits++;
    return bits;
  }

  private static final int onesMask(int size)
  {
    // Sets the low size bits: 4 gives 0x0F.
    int mask = 0;
    for (int i = 0; i < size; i++)
    {
      mask <<= 1;
      mask++;
    }
    return mask;
  }

  protected static final void writeHeader(byte[] block, int flags, int count, int prevPage,
                                          int nextPage)
  {
    // Writes the fields common to both layouts: flags, count, and the prev and next pages.
    BinaryCodec.writeIntLE(flags, block, 0, 2);
    BinaryCodec.writeIntLE(count, block, 2, 2);
    BinaryCodec.writeIntLE(prevPage, block, 4, 4);
    BinaryCodec.writeIntLE(nextPage, block, 8, 4);
  }

  protected static final void initPage(byte[] block, int flags, int count, int freeSpace,
                                       int prevPage, int nextPage, int lengthBits, int entrySize)
  {
    writeHeader(block, flags, count, prevPage, nextPage);
    // Pointer bits are what remains after two fields of lengthBits each: entrySize 3 with
    // lengthBits 4 gives 16 pointer bits, a pointer mask of 0xFFFF and field masks of 0x0F.
    BinaryCodec.writeIntLE(freeSpace, block, 12, 2);

    // Pointer bits, then the bit widths of the two compression fields.
    block[20] = (byte) (entrySize * 8 - lengthBits * 2);
    block[21] = (byte) lengthBits;
    block[22] = block[21];
    block[23] = (byte) entrySize;

    BinaryCodec.writeIntLE(-1 >>> (block[20] >= 32 ? 0 : 32 - block[20]), block, 14, 4);
    block[18] = (byte) onesMask(lengthBits);
    block[19] = block[18];
  }

  private static final void initNode(IndexPage node, byte[] leftEntry, int index1, int record1,
                                     int ordinal1, byte[] rightEntry, int index2, int record2,
                                     int ordinal2)
  {
    // A bottom-layout node is switched to the upper layout: 12-byte header, 500-byte data, 4-byte
    // child fields and no compression fields.
    if (node.header.length == 24)
    {
      node.header = new byte[12];
      node.data = new byte[500];
      node.freeSpace = 0;
      node.pointerMask = 0;
      node.bitCount = 0;
      node.leftBits = 0;
      node.rightBits = 0;
      node.leftByteOffset = 0;
      node.leftBitOffset = 0;
      node.rightByteOffset = 0;
      node.rightBitOffset = 0;
      node.leftBitMask = null;
      node.rightBitMask = null;
      node.entrySize = 4;
    }
    // The result is a two-entry upper page with the low flag bit set and no neighbours, each entry
    // holding a key, a 4-byte record and a child page.
    node.flags = FLAG_LEAF;
    BinaryCodec.writeIntLE(node.flags, node.header, 0, 2);
    node.count = 2;
    BinaryCodec.writeIntLE(node.count, node.header, 2, 2);
    node.prevPage = -1;
    BinaryCodec.writeIntLE(node.prevPage, node.header, 4, 4);
    node.nextPage = -1;
    BinaryCodec.writeIntLE(node.nextPage, node.header, 8, 4);
    int index = 0;
    // Each entry takes fieldLength bytes from its source array at the given offset.
    ArrayUtil.copyBytes(leftEntry, index1, node.data, index, node.tree.fieldLength);
    index += node.tree.fieldLength;
    ByteUtils.writeIntAt(record1, node.data, index, 4);
    index += 4;
    ByteUtils.writeIntAt(ordinal1, node.data, index, node.entrySize);
    index += node.entrySize;
    ArrayUtil.copyBytes(rightEntry, index2, node.data, index, node.tree.fieldLength);
    index += node.tree.fieldLength;
    ByteUtils.writeIntAt(record2, node.data, index, 4);
    index += 4;
    ByteUtils.writeIntAt(ordinal2, node.data, index, node.entrySize);
  }

  // Create one empty node as a child of current node.
  private IndexPage createChild(int slot) throws SQLException
  {
    // Creates a new empty bottom page with 488 free bytes, no neighbours, 3-byte entries and
    // length fields wide enough to count up to fieldLength.
    byte[] block = new byte[512];
    initPage(block, FLAG_INDEX, 0, 488, -1, -1, bitLength(tree.fieldLength), 3);
    int child = tree.allocateRecord();
    tree.getNode().writeAt(child, block);
    return loadChild(this, child, slot);
  }

  public void bulkLoad(RecordSpillBuffer content) throws SQLException
  {
    // The tree header is written once the whole tree is built.
    buildTree(this, content, tree.fieldLength);
    tree.writeHeader();
  }

  private static final void buildTree(IndexPage root, RecordSpillBuffer zone, int len) throws
      SQLException
  {
    // buffer holds one upper-level entry: the key, then the record and the page number, 4 bytes
    // each.
    byte[] buffer = new byte[len + 8];
    SpillBuffer load = new SpillBuffer(buffer.length, zone.getFile(), 500);
    try
    {
    int flag = FLAG_INDEX;
    int lengthBits = bitLength(len);
    int entrySize;
    // Finds the smallest entry of at least 2 bytes that leaves 6 pointer bits after the two length
    // fields; fieldLength 10 gives lengthBits 4 and entrySize 2 with 8 pointer bits.
    for (entrySize = 2; entrySize * 8 - lengthBits * 2 < 6; entrySize++) {}

    // One prepared page layout per pointer width, from the narrowest one upwards.
    final byte[][] initNodes = new byte[5 - entrySize][];
    final byte[][] leftMasks = new byte[initNodes.length][];
    final byte[][] rightMasks = new byte[initNodes.length][];
    final int[] entrySizes = new int[initNodes.length];
    final int[] bitCounts = new int[initNodes.length];
    final int[] leftByteOffsets = new int[initNodes.length];
    final int[] leftBitOffsets = new int[initNodes.length];
    final int[] rightByteOffsets = new int[initNodes.length];
    final int[] rightBitOffsets = new int[initNodes.length];

    // Each layout's masks and offsets are derived as in readHeader; entrySize 2 gives layouts of
    // 2, 3 and 4 bytes with 8, 16 and 24 pointer bits.
    for (int i = 0; i < initNodes.length; i++)
    {
      initNodes[i] = new byte[512];
      initPage(initNodes[i], flag, 0, 488, -1, -1, lengthBits, entrySize + i);

      byte[] header = initNodes[i];
      BinaryCodec.readIntLE(header, 14, 4);
      int leftMask = ByteUtils.readIntAt(header, 18, 1);
      int rightMask = ByteUtils.readIntAt(header, 19, 1);
      int bitOffset = BinaryCodec.readIntLE(header, 20, 1);
      int leftBits = BinaryCodec.readIntLE(header, 21, 1);
      int rightBits = BinaryCodec.readIntLE(header, 22, 1);
      int size = BinaryCodec.readIntLE(header, 23, 1);

      int leftByteOffset = bitOffset / 8;
      int leftBitOffset = bitOffset % 8;
      byte[] leftBitMask;
      if (leftBitOffset + leftBits > 8)
        leftBitMask = new byte[2];
      else
        leftBitMask = new byte[1];
      leftBitMask[0] = (byte) (leftMask << leftBitOffset);
      if (leftBitMask.length == 2)
        leftBitMask[1] = (byte) (leftMask >>> (8 - leftBitOffset));

      int rightByteOffset = (bitOffset + leftBits) / 8;
      int rightBitOffset = (bitOffset + leftBits) % 8;
      byte[] rightBitMask;
      if (rightBitOffset + rightBits > 8)
        rightBitMask = new byte[2];
      else
        rightBitMask = new byte[1];
      rightBitMask[0] = (byte) (rightMask << rightBitOffset);
      if (rightBitMask.length == 2)
        rightBitMask[1] = (byte) (rightMask >>> (8 - rightBitOffset));

      leftMasks[i] = leftBitMask;
      rightMasks[i] = rightBitMask;
      entrySizes[i] = size;
      bitCounts[i] = bitOffset;
      leftByteOffsets[i] = leftByteOffset;
      leftBitOffsets[i] = leftBitOffset;
      rightByteOffsets[i] = rightByteOffset;
      rightBitOffsets[i] = rightBitOffset;
    }

    // lastPage is the previously written page, used for back links; nextPage is preallocated for
    // the page being filled, so the previous page's next link is already right when it is written.
    int lastPage = -1;
    int nextPage = -1;
    byte[] last = new byte[len];
    byte[] current = new byte[len];
    int lastRecord = 0;
    int count = 0;
    // offset counts the free bytes left in the page being filled, starting with the 488-byte data
    // area.
    int offset = 488;
    // Index of the layout in use, reset to the narrowest one for each new page.
    int levelIndex = 0;

    for (int node = 0; node < zone.getPosition(); node++)
    {
      zone.readKeys(node, current);
      zone.readValues(node, buffer);
      int record = ByteUtils.readIntAt(buffer, 0, 4);
      int bits = bitLength(record);
      // The pointer doesn't fit: switch to a wider layout.
      if (bits > bitCounts[levelIndex])
      {
        // Picks the first layout wide enough for the record.
        do
          levelIndex++;
        while (bitCounts[levelIndex] < bits);
        offset = 488;
        if (count > 0)
        {
          // Restart the current page with the wider layout.
          ArrayUtil.clearRange(initNodes[levelIndex], 24, 488);
          // Rewinds node so that the loop's increment returns to this page's first key and refills
          // the page with the wider layout.
          node -= count;
          node--;
          count = 0;
          continue;
        }
      }
      int rm = trailingZeros(current);
      // Compresses against the previous key on the same page, so the first key on a page is stored
      // with prefix 0.
      int cutPos = (count == 0) ? 0 : commonPrefix(last, current, current.length - rm);
      int cutLen = current.length - cutPos - rm;
      if (offset >= entrySizes[levelIndex] + cutLen)
      {
        // Entries grow from byte 24, and stored bytes are packed down from the top of the free
        // gap, which ends at byte 512.
        writeFields(initNodes[levelIndex], 24 + count * entrySizes[levelIndex], record, cutPos,
                    rm, entrySizes[levelIndex], leftMasks[levelIndex],
                    leftByteOffsets[levelIndex], leftBitOffsets[levelIndex],
                    rightMasks[levelIndex], rightByteOffsets[levelIndex],
                    rightBitOffsets[levelIndex]);
        ArrayUtil.copyBytes(current, cutPos, initNodes[levelIndex], 24 + count *
                            entrySizes[levelIndex] + offset - cutLen, cutLen);
        offset -= entrySizes[levelIndex] + cutLen;
        count++;
        // Swap last and current for next round.
        byte[] tmp = last;
        last = current;
        current = tmp;
        lastRecord = record;
      }
      else
      {
        // The page is full: write it and register its last key for the level above.
        int page;
        // The first page is allocated here; later pages use the position preallocated as the
        // previous page's next.
        if (nextPage == -1)
          page = root.tree.allocateRecord();
        else
        {
          page = nextPage;
          root.tree.storeIndex(page);
        }
        nextPage = root.tree.allocateRecord();
        initPage(initNodes[levelIndex], flag, count, offset, lastPage, nextPage, lengthBits,
                 entrySizes[levelIndex]);
        root.tree.getNode().writeAt(page, initNodes[levelIndex]);
        lastPage = page;
        ArrayUtil.clearRange(initNodes[levelIndex], 24, 488);
        // The full page is registered for the level above under its last key and record.
        System.arraycopy(root.tree.padValue(last), 0, buffer, 0, len);
        ByteUtils.writeIntAt(lastRecord, buffer, len, 4);
        ByteUtils.writeIntAt(page, buffer, len + 4, 4);
        load.append(buffer);
        count = 0;
        offset = 488;
        levelIndex = 0;
        // The current key did not fit, so the loop retries it on the next page.
        node--;
      }
    }
    int page;
    // When no page has been written, this single page is the whole tree.
    if (nextPage == -1)
    {
      // This page is the only page, so it becomes the root.
      page = root.pageNo;
      flag |= FLAG_LEAF;
    }
    else
    {
      // Otherwise the last page goes to the preallocated position with no next page and is
      // registered as well.
      page = nextPage;
      nextPage = -1;
      System.arraycopy(root.tree.padValue(last), 0, buffer, 0, len);
      ByteUtils.writeIntAt(lastRecord, buffer, len, 4);
      ByteUtils.writeIntAt(page, buffer, len + 4, 4);
      load.append(buffer);
    }
    initPage(initNodes[levelIndex], flag, count, offset, lastPage, nextPage, lengthBits,
             entrySizes[levelIndex]);
    root.tree.getNode().writeAt(page, initNodes[levelIndex]);

    // Build the upper levels from the registered page entries.
    if (load.getCount() > 0)
    {
      int upperFlag = FLAG_NONE;
      byte[] block = new byte[512];
      writeHeader(block, upperFlag, 0, -1, -1);
      // Upper entries are len + 8 bytes, so len 10 gives 27 per page after the 12-byte header.
      int perPage = 500 / buffer.length;
      int limit;
      // Each round packs the entries appended by the previous round into pages of the next level
      // and appends one entry per page; it ends when a round appends nothing, which happens when a
      // round fits into one page written at the root.
      for (int start = 0; (limit = load.getCount()) > start; start = limit)
      {
        int upperLast = -1;
        int upperNext = -1;
        int upperCount = 0;
        ArrayUtil.clearRange(block, 12, 500);
        for (int pos = start; pos < limit; pos++)
        {
          load.read(pos, buffer);
          if (perPage > upperCount)
          {
            ArrayUtil.copyBytes(buffer, 0, block, 12 + upperCount * buffer.length,
                                buffer.length);
            upperCount++;
          }
          else
          {
            // A full page is written and registered under the last entry it holds, re-read from
            // pos - 1 with its page field replaced; pos-- retries the current entry.
            int upperPage;
            if (upperNext == -1)
              upperPage = root.tree.allocateRecord();
            else
            {
              upperPage = upperNext;
              root.tree.storeIndex(upperPage);
            }
            upperNext = root.tree.allocateRecord();
            writeHeader(block, upperFlag, upperCount, upperLast, upperNext);
            root.tree.getNode().writeAt(upperPage, block);
            upperLast = upperPage;
            ArrayUtil.clearRange(block, 12, 500);
            load.read(pos - 1, buffer);
            ByteUtils.writeIntAt(upperPage, buffer, len + 4, 4);
            load.append(buffer);
            upperCount = 0;
            pos--;
          }
        }
        int upperPage;
        // The final page of a round is the root if the round fit into one page, and otherwise the
        // preallocated next page, registered under the last entry read.
        if (upperNext == -1)
        {
          upperPage = root.pageNo;
          upperFlag |= FLAG_LEAF;
        }
        else
        {
          upperPage = upperNext;
          upperNext = -1;
          ByteUtils.writeIntAt(upperPage, buffer, len + 4, 4);
          load.append(buffer);
        }
        writeHeader(block, upperFlag, upperCount, upperLast, upperNext);
        root.tree.getNode().writeAt(upperPage, block);
      }
    }

    }
    finally
    {
      // Closes the spill buffer on every path, including errors.
      load.close();
    }
  }

  /**
   * insert
   * @param bounds byte[][]
   * @param record int
   * @return boolean
   * @throws SQLException
   */
  public boolean insert(byte[][] bounds, int record) throws SQLException
  {
    // Bottom pages insert directly.
    if ( (flags & FLAG_INDEX) != 0)
      return insertEntry(bounds, record);
    int key = tree.fieldLength + 4 + entrySize;
    // Finds the child slot with a lower bound outside key mode 1 and an upper bound in mode 1; a
    // negative result is an insertion point and sets flag.
    int i = tree.keyMode != 1 ?
        ArrayUtil.lowerBoundEntries(data, 0, count, key, bounds[1]) :
        ArrayUtil.upperBoundEntries(data, 0, count, key, bounds[1]);
    int flag = tree.keyMode != 1 ? 0 : 1;
    int rm;
    if (i < 0)
    {
      i = -1 - i;
      flag = 1;
    }
    int index = i * key;
    rm = -1;
    // Outside mode 1, rm compares the previous separator with the key; at the end of the page it
    // replaces flag, so 0 means the last separator equals the key.
    if (i > 0 && tree.keyMode != 1)
    {
      rm = ArrayUtil.compareRange(data, index - key, tree.fieldLength, bounds[1]);
      if (i == count)
        flag = rm;
    }
    // An empty upper page gets its first bottom child, and the entry for that child is added here.
    if (count == 0)
    {
      IndexPage ch = createChild(0);
      ch.insert(bounds, record);
      ch.flush();
      insertAt(index, bounds[1], record, ch.pageNo);
      return true;
    }
    // For a key equal to the last separator, that entry's record is replaced with the new one and
    // the insert goes into its child.
    if (i == count && flag == 0)
    {
      i -= 1;
      index -= key;
      ByteUtils.writeIntAt(record, data, index + tree.fieldLength, 4);
      dataDirty = true;
      flush();
    }
    IndexPage child;
    // For a key beyond every separator, the last separator on each upper level down the right edge
    // is set to the new key and record, ending at the bottom page, or an empty upper page, that
    // receives the insert.
    if (i >= count)
    {
      // Update the last separators down the right edge.
      child = this;
      do
      {
        index = (child.count - 1) * (tree.fieldLength + 4 + child.entrySize);
        ArrayUtil.copyFixed(bounds[1], child.data, index, child.tree.fieldLength);
        ByteUtils.writeIntAt(record, child.data, index + tree.fieldLength, 4);
        child.dataDirty = true;
        child.flush();
        child = loadChild(child,
                          ByteUtils.readIntAt(child.data, index + tree.fieldLength + 4,
                                              child.entrySize),
                          index);
      }
      while (child.count > 0 && (child.flags & FLAG_INDEX) == 0);
    }
    else
    {
      child = loadChild(this,
                        ByteUtils.readIntAt(data, index + tree.fieldLength + 4, entrySize),
                        index);
      // When the previous separator equals the key, the previous child is used instead if this
      // child's first stored bytes compare above the key.
      if (flag > 0 && rm == 0
          && ArrayUtil.compareRange(child.data, 0, tree.fieldLength, bounds[1]) > 0)
      {
        i = index - key;
        child = loadChild(this,
                          ByteUtils.readIntAt(data, i + tree.fieldLength + 4, entrySize), i);
      }
    }
    boolean inserted = child.insert(bounds, record);
    child.flush();
    return inserted;
  }

  private boolean deleteEntry(byte[][] bounds, int record) throws SQLException
  {
    int mode = tree.keyMode != 1 ? 29 : 27;
    int rc = -1;
    byte[] old = new byte[tree.fieldLength];
    int prefixBound = 0;
    byte[] key = new byte[tree.fieldLength];

    int index = -entrySize;
    int offset = data.length;
    int r = 0;
    int l = 0;
    int len = 0;

    int pointerSize = bitCount / 8 + (bitCount % 8 == 0 ? 0 : 1);
    if (pointerSize > 4)
      pointerSize = 4;
    int i = 0;
    while (i < count)
    {
      index += entrySize;
      l = maskedBits(leftBitMask, data, index + leftByteOffset, leftBitOffset);
      r = maskedBits(rightBitMask, data, index + rightByteOffset, rightBitOffset);
      len = tree.fieldLength - l - r;
      offset -= len;
      for (int j = 0; j < len; j++)
        key[l + j] = data[offset + j];
      for (int j = l + len; j < key.length; j++)
        key[j] = 0;
      rc = ArrayUtil.compareBytes(key, bounds[0]);
      // Keys are walked in order: a greater key means the key is absent, and an equal key counts
      // only when it has the same record pointer.
      if (rc > 0)
        return false; // Not found
      if (rc == 0 && (BinaryCodec.readIntLE(data, index, pointerSize) & pointerMask) == record)
        break;
      for (int j = 0; j < len; j++)
        old[l + j] = key[l + j];
      for (int j = 0; j < r - prefixBound; j++)
        old[l + len + j] = (byte) 0;
      prefixBound = r;
      i++;
    }
    if (i == count)
      return false; // Not found
    // removed starts as the deleted key's stored length.
    int removed = len;
    if (i < count - 1)
    {
      int oldLen = len;
      int oldOffset = offset;
      // Entries after the deleted one move down, so index now holds the following entry; key still
      // holds the deleted key, which that entry's prefix refers to, so copying its stored bytes
      // rebuilds it in full.
      BinaryCodec.moveBytes(data, index + entrySize, index, (count - i - 1) * entrySize);
      l = maskedBits(leftBitMask, data, index + leftByteOffset, leftBitOffset);
      r = maskedBits(rightBitMask, data, index + rightByteOffset, rightBitOffset);
      int nextLen = tree.fieldLength - l - r;
      int nextOffset = offset - nextLen;
      for (int j = 0; j < nextLen; j++)
        key[l + j] = data[nextOffset + j];
      for (int j = l + nextLen; j < key.length; j++)
        key[j] = 0;

      // Recompress the following key against the previous one.
      int bound = (i == 0) ? 0 : commonPrefix(old, key, key.length - r);
      // The following key loses the deleted key as its base and is compressed against the previous
      // key instead, which may store more bytes; removed becomes the net number of bytes freed.
      int newLen = tree.fieldLength - bound - r;
      removed = removed + nextLen - newLen;
      // Stored bytes below the following key move up by removed, and its new suffix is placed so
      // it ends where the deleted key's bytes ended.
      BinaryCodec.moveBytes(data, count * entrySize, count * entrySize + removed,
                            nextOffset - count * entrySize);
      ArrayUtil.copyBytes(key, bound, data, oldOffset + oldLen - newLen, newLen);
      writeBitFields(data, index, bound, r);
    }
    // The freed space is the deleted entry's slot plus the net stored bytes.
    removed += entrySize;
    count--;
    BinaryCodec.writeIntLE(count, header, 2, 2);
    freeSpace += removed;
    BinaryCodec.writeIntLE(freeSpace, header, 12, 2);
    // An emptied non-root page is unlinked from both neighbours, handed back to the tree and
    // removed from its parent, which can cascade upward.
    if (parent != null && count == 0)
    {
      linkPage(prevPage, nextPage, false);
      linkPage(nextPage, prevPage, true);
      int ordinal = findInParent();
      tree.setRecord(pageNo);
      tree.storeEntry(this);
      parent.removeEntry(ordinal);
      parent.flush();
    }
    headerDirty = dataDirty = true;
    return true;
  }

  private void removeEntry(final int index) throws SQLException
  {
    // index is the entry's byte offset, and later entries move down over it.
    final int delta = tree.fieldLength + 4 + entrySize;
    BinaryCodec.moveBytes(data, index + delta, index, (count - 1) * delta - index);
    count--;
    BinaryCodec.writeIntLE(count, header, 2, 2);
    if (parent != null && count == 0)
    {
      // Unlink the empty page and remove it from its parent.
      linkPage(prevPage, nextPage, false);
      linkPage(nextPage, prevPage, true);
      int ordinal = findInParent();
      tree.setRecord(pageNo);
      tree.storeEntry(this);
      parent.removeEntry(ordinal);
      parent.flush();
    }
    headerDirty = dataDirty = true;
  }

  protected boolean remove(byte[][] bounds, int record) throws SQLException
  {
    // The record's bytes are passed along with the record.
    return removeKey(bounds, ByteUtils.toBytes(record), record);
  }

  private boolean removeKey(byte[][] bounds, byte[] image, int record) throws SQLException
  {
    if ( (flags & FLAG_INDEX) != 0)
      return deleteEntry(bounds, record);
    final int key = tree.fieldLength + 4 + entrySize;
    // Uses the same entry selection as findValue: children whose separators are at or above the
    // key are tried in order, only one outside key mode 1, until one deletes the key or a greater
    // separator is passed.
    int index = ArrayUtil.findEntry(data, 0, this.count, key, bounds[1]);
    int j = count;
    if (index < 0)
      index = -1 - index;
    if (tree.keyMode != 1 && index < count)
      j = index + 1;
    int i = index;
    index *= key;
    for (; i < j; i++)
    {
      int rc = ArrayUtil.compareBytes(data, index, bounds[1]);
      if (rc >= 0)
      {
        IndexPage child = loadChild(this,
                                    ByteUtils.
                                    readIntAt(data, index + tree.fieldLength + 4, entrySize),
                                    index);
        if (child.removeKey(bounds, image, record))
        {
          child.flush();
          return true;
        }
        if (rc > 0)
          return false;
      }
      index += key;
    }
    return false; // No matches found.
  }
}
