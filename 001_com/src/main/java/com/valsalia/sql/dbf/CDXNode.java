package com.valsalia.sql.dbf;

import com.valsalia.time.ByteCodec;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Node of a compact index tag (CDX) in a 512-byte block. Every block starts with the attributes
 * (bit 0 root, bit 1 leaf), the key count and the left and right sibling offsets (NO_NODE for
 * none), all little-endian.
 * <p>
 * An interior node then holds entries of key, record number and child offset, the two numbers
 * big-endian; an entry's key and record number are those of the last key in its child.
 * <p>
 * A leaf keeps its keys compressed. Its header goes on with the free space, the record number
 * mask, the masks and bit counts of the record number, the duplicate count and the trailing count,
 * and the bytes of one key entry. From byte 24 come the key entries, each holding the record number
 * in its low bits, then how many leading bytes the key shares with the previous key, then how many
 * trailing filler bytes it has (blanks for character keys, zeros for others); what is left of each
 * key is stored from the end of the block backwards.
 * <p>
 * Keys are kept in the order of their bytes, and equal keys in the order of their record numbers.
 * A node is read whole and written whole after each change.
 */
class CDXNode extends Node {
  static final long NO_NODE = 4294967295L;
  private static final int NODE_SIZE = 512;
  private static final int LEAF_DATA = 24;
  private static final int INTERIOR_DATA = 12;

  private CDXNode parent = null;
  /** Index of this node's entry in the parent. */
  private int slot;
  private int attributes;
  private long left = NO_NODE;
  private long right = NO_NODE;
  /** Record number bits of the leaf as read; a leaf is never written with fewer. */
  private int recordBits = 0;
  /** Entries as long[] {record number, child offset} with the key in keys at the same index. */
  private ArrayList keys = new ArrayList();
  private ArrayList pointers = new ArrayList();

  protected CDXNode(CDXHeader header) throws SQLException {
    this.header = header;
    this.position = this.header.rootOffset;
    load();
  }

  private CDXNode(CDXNode parent, int slot) throws SQLException {
    this.parent = parent;
    this.slot = slot;
    this.header = parent.header;
    this.position = child(parent, slot);
    load();
  }

  /** Bits needed to hold the numbers 0 to n. */
  protected static final int bitLength(int n) {
    return 32 - Integer.numberOfLeadingZeros(n);
  }

  /**
   * A leaf block with no keys yet: countBits bits each for the duplicate and trailing counts, and
   * what is left of bytesPerEntry bytes for the record number.
   */
  protected static final byte[] buildHeaderPage(int attributes, int keyCount, int freeSpace, long left, long right, int countBits, int bytesPerEntry) {
    byte[] page = new byte[NODE_SIZE];
    int recordBits = bytesPerEntry * 8 - 2 * countBits;
    ByteCodec.writeIntLE(attributes, page, 0, 2);
    ByteCodec.writeIntLE(keyCount, page, 2, 2);
    ByteCodec.writeLongLE(left, page, 4, 4);
    ByteCodec.writeLongLE(right, page, 8, 4);
    ByteCodec.writeIntLE(freeSpace, page, 12, 2);
    ByteCodec.writeLongLE((1L << recordBits) - 1, page, 14, 4);
    page[18] = (byte) ((1 << countBits) - 1);
    page[19] = page[18];
    page[20] = (byte) recordBits;
    page[21] = (byte) countBits;
    page[22] = (byte) countBits;
    page[23] = (byte) bytesPerEntry;
    return page;
  }

  /**
   * Empties every tag of a compound file, as after all its rows were removed: each root becomes an
   * empty leaf. Blocks that held the old keys are not reused.
   */
  protected static void finishIndex(Node[] nodes) throws SQLException {
    for (int i = 0; i < nodes.length; i++) {
      CDXNode node = (CDXNode) nodes[i];
      node.keys.clear();
      node.pointers.clear();
      node.attributes = 3;
      node.left = NO_NODE;
      node.right = NO_NODE;
      node.store();
      node.moveNext();
    }
  }

  private static long child(CDXNode node, int i) {
    return ((long[]) node.pointers.get(i))[1];
  }

  private static int record(CDXNode node, int i) {
    return (int) ((long[]) node.pointers.get(i))[0];
  }

  private static byte[] key(CDXNode node, int i) {
    return (byte[]) node.keys.get(i);
  }

  private boolean isLeaf() {
    return (attributes & 2) != 0;
  }

  private byte filler() {
    switch (header.getKeyType()) {
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
        return (byte) ' ';
      default:
        return 0;
    }
  }

  private void load() throws SQLException {
    byte[] page = new byte[NODE_SIZE];
    header.getStorage().read(position, page);
    attributes = ByteCodec.readIntLE(page, 0, 2);
    cursor = ByteCodec.readIntLE(page, 2, 2);
    left = ByteCodec.readLongLE(page, 4, 4);
    right = ByteCodec.readLongLE(page, 8, 4);
    int keyLength = header.keyLength;
    if (isLeaf()) {
      long recordMask = ByteCodec.readLongLE(page, 14, 4);
      int duplicateMask = page[18] & 0xff;
      int trailMask = page[19] & 0xff;
      recordBits = page[20] & 0xff;
      int duplicateBits = page[21] & 0xff;
      int entryBytes = page[23] & 0xff;
      byte fill = filler();
      int keyPos = NODE_SIZE;
      byte[] previous = new byte[keyLength];
      for (int i = 0; i < cursor; i++) {
        long info = ByteCodec.readLongLE(page, LEAF_DATA + i * entryBytes, entryBytes);
        int duplicates = (int) ((info >>> recordBits) & duplicateMask);
        int trail = (int) ((info >>> (recordBits + duplicateBits)) & trailMask);
        int stored = keyLength - duplicates - trail;
        keyPos -= stored;
        byte[] key = new byte[keyLength];
        ByteCodec.copy(previous, 0, key, 0, duplicates);
        ByteCodec.copy(page, keyPos, key, duplicates, stored);
        for (int k = keyLength - trail; k < keyLength; k++)
          key[k] = fill;
        keys.add(key);
        pointers.add(new long[] {info & recordMask, 0});
        previous = key;
      }
    } else {
      for (int i = 0, pos = INTERIOR_DATA; i < cursor; i++, pos += keyLength + 8) {
        keys.add(ByteCodec.subBytes(page, pos, keyLength));
        pointers.add(new long[] {ByteCodec.readLongBE(page, pos + keyLength, 4), ByteCodec.readLongBE(page, pos + keyLength + 4, 4)});
      }
      // A root without children holds keys itself from now on.
      if (cursor == 0 && parent == null)
        attributes = 3;
    }
  }

  /** The block of a leaf holding entries from to to, or null when they don't fit in it. */
  private byte[] encodeLeaf(int from, int to, int attributes, long left, long right) {
    int keyLength = header.keyLength;
    int countBits = bitLength(keyLength);
    int bits = recordBits;
    for (int i = from; i < to; i++)
      bits = Math.max(bits, bitLength(record(this, i)));
    int entryBytes = (bits + 2 * countBits + 7) / 8;
    bits = entryBytes * 8 - 2 * countBits;
    byte[] page = buildHeaderPage(attributes, to - from, 0, left, right, countBits, entryBytes);
    byte fill = filler();
    int keyPos = NODE_SIZE;
    int infoPos = LEAF_DATA;
    byte[] previous = null;
    for (int i = from; i < to; i++) {
      byte[] key = key(this, i);
      int trail = 0;
      while (trail < keyLength && key[keyLength - 1 - trail] == fill)
        trail++;
      int duplicates = 0;
      if (previous != null)
        while (duplicates < keyLength - trail && previous[duplicates] == key[duplicates])
          duplicates++;
      int stored = keyLength - duplicates - trail;
      if (infoPos + entryBytes > keyPos - stored)
        return null;
      keyPos -= stored;
      ByteCodec.copy(key, duplicates, page, keyPos, stored);
      long info = (record(this, i) & 0xffffffffL) | ((long) duplicates << bits) | ((long) trail << (bits + countBits));
      ByteCodec.writeLongLE(info, page, infoPos, entryBytes);
      infoPos += entryBytes;
      previous = key;
    }
    ByteCodec.writeIntLE(keyPos - infoPos, page, 12, 2);
    return page;
  }

  /** The block of an interior node holding entries from to to, or null when they don't fit in it. */
  private byte[] encodeInterior(int from, int to, int attributes, long left, long right) {
    int keyLength = header.keyLength;
    if (INTERIOR_DATA + (to - from) * (keyLength + 8) > NODE_SIZE)
      return null;
    byte[] page = IDXNode.buildBlockHeader(attributes, to - from, left, right);
    for (int i = from, pos = INTERIOR_DATA; i < to; i++, pos += keyLength + 8) {
      ByteCodec.copy(key(this, i), 0, page, pos, keyLength);
      ByteCodec.writeIntBE(record(this, i), page, pos + keyLength, 4);
      ByteCodec.writeLongBE(child(this, i), page, pos + keyLength + 4, 4);
    }
    return page;
  }

  private byte[] encode(int from, int to, int attributes, long left, long right) {
    return (attributes & 2) != 0 ? encodeLeaf(from, to, attributes, left, right) : encodeInterior(from, to, attributes, left, right);
  }

  /**
   * Writes this node after a change, splitting it when its entries no longer fit, and keeps the
   * parent's entry for it at this node's last key.
   */
  private void store() throws SQLException {
    cursor = keys.size();
    byte[] page = encode(0, cursor, attributes, left, right);
    if (page == null) {
      split();
      return;
    }
    header.getStorage().write(position, page);
    if (parent != null && cursor > 0) {
      long[] entry = (long[]) parent.pointers.get(slot);
      byte[] last = key(this, cursor - 1);
      if (entry[0] != record(this, cursor - 1) || ByteCodec.compare(key(parent, slot), 0, last) != 0) {
        parent.keys.set(slot, last);
        entry[0] = record(this, cursor - 1);
        parent.store();
      }
    }
  }

  /**
   * Moves the upper half of the entries to a new block on the right. A root instead moves both
   * halves to new blocks and keeps one entry for each.
   */
  private void split() throws SQLException {
    int count = keys.size();
    int half = count / 2;
    int nodeType = attributes & 2;
    if (parent == null) {
      long lower = header.nextFreeOffset();
      long upper = header.nextFreeOffset();
      header.getStorage().write(lower, encode(0, half, nodeType, NO_NODE, upper));
      header.getStorage().write(upper, encode(half, count, nodeType, lower, NO_NODE));
      byte[] lowerKey = key(this, half - 1);
      byte[] upperKey = key(this, count - 1);
      long lowerRecord = record(this, half - 1);
      long upperRecord = record(this, count - 1);
      keys.clear();
      pointers.clear();
      keys.add(lowerKey);
      pointers.add(new long[] {lowerRecord, lower});
      keys.add(upperKey);
      pointers.add(new long[] {upperRecord, upper});
      attributes = 1;
      store();
      return;
    }
    long upper = header.nextFreeOffset();
    header.getStorage().write(upper, encode(half, count, nodeType, position, right));
    if (right != NO_NODE)
      header.getStorage().write(right + 4, ByteCodec.intToBytesLE((int) upper));
    right = upper;
    header.getStorage().write(position, encode(0, half, attributes, left, right));
    parent.keys.set(slot, key(this, half - 1));
    ((long[]) parent.pointers.get(slot))[0] = record(this, half - 1);
    parent.keys.add(slot + 1, key(this, count - 1));
    parent.pointers.add(slot + 1, new long[] {record(this, count - 1), upper});
    while (keys.size() > half) {
      keys.remove(half);
      pointers.remove(half);
    }
    cursor = half;
    parent.store();
  }

  /** Orders entries by key bytes, then by record number. */
  private int compareEntry(int i, byte[] key, int recordNo) {
    int c = ByteCodec.compareRange(key(this, i), 0, header.keyLength, key, 0, key.length);
    return c != 0 ? c : Long.compare(record(this, i) & 0xffffffffL, recordNo & 0xffffffffL);
  }

  /** The first entry not below (key, recordNo), or the entry count when every entry is below. */
  private int findPosition(byte[] key, int recordNo) {
    int i = 0;
    while (i < keys.size() && compareEntry(i, key, recordNo) < 0)
      i++;
    return i;
  }

  private void insertEntry(byte[] key, int recordNo) throws SQLException {
    int i = findPosition(key, recordNo);
    if (isLeaf()) {
      keys.add(i, key);
      pointers.add(i, new long[] {recordNo, 0});
      store();
    } else {
      new CDXNode(this, Math.min(i, keys.size() - 1)).insertEntry(key, recordNo);
    }
  }

  /**
   * Inserts a key with its record number. A unique tag leaves out a key it already holds and
   * returns false; a candidate tag refuses it.
   */
  protected synchronized boolean isDeletedAt(byte[] key, int recordNo) throws SQLException {
    if (header.keyType != 0) {
      ArrayList same = new ArrayList(1);
      collect(same, 15, key);
      if (same.size() > 0) {
        if (header.keyType == 1)
          return false;
        throw new SQLException("Failed to insert a duplicate key of Record " + recordNo,
                               "Integrity constraint violation", 143360);
      }
    }
    insertEntry(fit(key), recordNo);
    return true;
  }

  /** The key cut or padded with filler to the tag's key length. */
  private byte[] fit(byte[] key) {
    if (key.length == header.keyLength)
      return key;
    byte[] b = new byte[header.keyLength];
    java.util.Arrays.fill(b, filler());
    ByteCodec.copy(key, 0, b, 0, Math.min(key.length, b.length));
    return b;
  }

  /**
   * Removes the entry of key and record number; false when the tag doesn't hold it.
   */
  protected synchronized boolean parseRecord(byte[] key, int recordNo) throws SQLException {
    return removeEntry(fit(key), recordNo);
  }

  private boolean removeEntry(byte[] key, int recordNo) throws SQLException {
    int i = findPosition(key, recordNo);
    if (i == keys.size())
      return false;
    if (!isLeaf())
      return new CDXNode(this, i).removeEntry(key, recordNo);
    if (compareEntry(i, key, recordNo) != 0)
      return false;
    keys.remove(i);
    pointers.remove(i);
    afterRemove();
    return true;
  }

  /**
   * An emptied node other than the root is unlinked from its siblings, its block given back and
   * its entry removed from the parent; an emptied root becomes an empty leaf.
   */
  private void afterRemove() throws SQLException {
    if (keys.size() > 0) {
      store();
    } else if (parent == null) {
      attributes = 3;
      store();
    } else {
      if (left != NO_NODE)
        header.getStorage().write(left + 8, ByteCodec.intToBytesLE((int) right));
      if (right != NO_NODE)
        header.getStorage().write(right + 4, ByteCodec.intToBytesLE((int) left));
      ((CDXHeader) header).setRootOffset(position);
      parent.keys.remove(slot);
      parent.pointers.remove(slot);
      parent.afterRemove();
    }
  }

  protected Object toObject() {
    return header.forExpression;
  }

  protected Object createValue() {
    return header.keyExpression;
  }

  protected byte[] encodeValue(Object value, String encoding) throws SQLException {
    return IDXNode.toFieldBytes(header.getKeyType(), value, header.keyLength, encoding);
  }

  /** Nodes are written as they change, so only the headers are left to write. */
  protected synchronized boolean moveNext() throws SQLException {
    return header.writeIfDirty();
  }

  /**
   * Adds the record numbers of the keys that match key under the comparison code, in key order.
   */
  protected void readFields(ArrayList container, int comparison, byte[] key) throws SQLException {
    collect(container, comparison, key);
    if (!header.ascending)
      reverse(container);
  }

  /**
   * In a leaf, weight bit 0x2 ends the scan and bit 0x1 adds the entry. In an interior node, bit
   * 0x4 skips a child and bit 0x2 stops after visiting it.
   */
  private void collect(ArrayList container, int comparison, byte[] key) throws SQLException {
    for (int i = 0; i < keys.size(); i++) {
      int weight = comparisonWeight(ByteCodec.compareRange(key(this, i), 0, header.keyLength, key, 0, key.length), comparison);
      if (isLeaf()) {
        if ((weight & 0x2) != 0)
          return;
        if ((weight & 0x1) != 0)
          container.add(new Long(record(this, i) & 0xffffffffL));
      } else if ((weight & 0x4) == 0) {
        new CDXNode(this, i).collect(container, comparison, key);
        if ((weight & 0x2) != 0)
          return;
      }
    }
  }

  /**
   * All record numbers in key order, reversed for a descending tag.
   */
  protected ArrayList getColumns() throws SQLException {
    ArrayList list = new ArrayList(250);
    collectAll(list);
    if (!header.ascending)
      reverse(list);
    return list;
  }

  private void collectAll(ArrayList list) throws SQLException {
    for (int i = 0; i < keys.size(); i++) {
      if (isLeaf())
        list.add(new Long(record(this, i) & 0xffffffffL));
      else
        new CDXNode(this, i).collectAll(list);
    }
  }
}
