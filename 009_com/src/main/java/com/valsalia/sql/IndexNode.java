/*
 * Stores a disk-backed B-tree index one page at a time. A page is either a leaf or an internal
 * node. A leaf holds compressed keys, each with a record number. An internal node holds
 * fixed-width entries of separator key, record number and child page. resetState decodes a page
 * header into the bit-field layout that the leaf routines share. Those routines rebuild keys in
 * order, because each entry stores only the bytes it does not share with the previous key and
 * leaves out its trailing pad bytes. Lookups, range scans, inserts and removals recurse through
 * loadChild; a full page splits and passes separators to its parent, an emptied non-root page is
 * unlinked and dropped, and bulkLoad writes leaves and then internal levels straight from sorted
 * input.
 */
package com.valsalia.sql;

import com.dorlafen.cache.EntryCache;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.LongVisitor;
import com.valsalia.aggregate.RecordSorter;
import com.valsalia.util.ByteMover;
import java.sql.SQLException;

public class IndexNode
  extends ChunkedWriter
{
  protected static final int KIND_LEAF = 0;
  protected static final int KIND_INTERNAL = 1;
  protected static final int KIND_OVERFLOW = 2;
  
  /**
   * Width in bytes of the record field inside an internal entry. An internal entry holds the key
   * (keyLength bytes), then this record field, then the child page (getLength() bytes).
   */
  protected int pointerLength() {
    return this.index.pointerBytes();
  }
  
  /**
   * Byte offset of this node's entry inside the parent's tail. It is set at construction and
   * refreshed by findChildSlot.
   */
  private int childSlot;
  
  /**
   * Finds the byte offset of the parent entry whose stored child page, scaled down through the
   * index, equals this page. It tries the remembered slot first, then scans the parent's entries
   * from offset 0 one internal entry at a time. It throws with code 143360 when there is no parent
   * or no entry matches.
   */
  private final int findChildSlot()
    throws SQLException
  {
    if (this.parent == null) {
      throw ErrorFactory.create("Please reindex index expression " + this.index.expression + ": Failed to find his parent node for a child index node at:" + this.pageKey, 143360);
    }
    ChunkedWriter parent = (ChunkedWriter)this.parent;
    int key = ((BaseIndex)this.index).scaleDownToInt(this.pageKey);
    // The remembered slot is re-checked only while it is below parent.offset; otherwise the full
    // scan runs.
    if (this.childSlot < parent.offset) {
      if (key == ByteUtils.readInt(parent.tail, this.childSlot + this.index.keyLength + ((IndexNode)parent).pointerLength(), parent.getLength())) {
        return this.childSlot;
      }
    }
    
    // The slot is reset before the scan, so after a successful match the field holds the offset
    // that was found, ready for the next call.
    this.childSlot = 0;
    for (int i = 0; i < parent.offset; i++) {
      if (ByteUtils.readInt(parent.tail, this.childSlot + this.index.keyLength + ((IndexNode)parent).pointerLength(), parent.getLength()) == key) {
        return this.childSlot;
      }
      this.childSlot += this.index.keyLength + ((IndexNode)parent).pointerLength() + parent.getLength();
    }
    throw ErrorFactory.create("Please reindex index expression " + this.index.expression + ": Failed to find a child node at:" + this.pageKey + " in his parent node.", 143360);
  }
  
  /**
   * Builds the node for the index's own page and loads its header and data straight away.
   */
  protected IndexNode(ConnectionInfo index)
    throws SQLException
  {
    super(index);
    
    resetState();
  }
  
  /**
   * Returns the node for page rec under parent p, preferring one the index already holds via
   * releaseOrFind. Only a newly built node is registered, so repeated descents reuse that object.
   * child is the byte offset of the parent entry and becomes the new node's slot hint.
   */
  private static IndexNode loadChild(IndexNode p, long rec, int child)
    throws SQLException
  {
    IndexNode node = (IndexNode)p.index.releaseOrFind(p, rec);
    if (node == null) {
      node = new IndexNode(p, rec, child);
      p.index.registerNode(node);
    }
    return node;
  }
  
  /**
   * Builds a child node and reads its page immediately, so every field below is valid once
   * construction returns.
   */
  private IndexNode(IndexNode parent, long pageKey, int child)
    throws SQLException
  {
    super(parent, pageKey);
    this.childSlot = child;
    
    resetState();
  }
  
  /**
   * Copy of the page header. Flag 0x2 marks a leaf. Flag 0x1 is set by initSplitNodes and by bulk
   * loading on the node at the tree's own page, and is cleared on a split. prevPage and nextPage
   * link sibling pages, with -1 meaning no neighbour.
   */
  private int flags = 0;
  private long prevPage = 0L;
  private long nextPage = 0L;
  
  /**
   * Leaf-only layout decoded by resetState: free bytes between the entry array and the key bytes,
   * the record mask, and the masks, byte offsets and shifts of the prefix-length and suffix-length
   * bit fields.
   */
  private int freeSpace = 0;
  private int suffixMask = 0;
  private byte[] prefixBits = null;
  private byte[] suffixBits = null;
  private int prefixByteOffset;
  private int prefixBitShift;
  private int suffixByteOffset;
  private int suffixBitShift;
  /**
   * Number of low bits of each leaf entry that hold the record number; the prefix-length field
   * starts right after them.
   */
  private short keyBitWidth = 0;
  
  private short suffixBitWidth = 0;
  private short suffixMaskWidth = 0;
  
  /**
   * Reloads every node field from storage. The page number is checked against the storage's
   * highest page first. Then two bytes are read to learn whether the page is a leaf, because the
   * buffer sizes differ: 24 bytes and leafBufferSize for a leaf, 12 bytes and nodeBufferSize for
   * an internal node.
   */
  @Override
  protected void resetState()
    throws SQLException
  {
    if (this.pageKey > ((BaseIndex)this.index).storage().getMaxPage()) {
      throw ErrorFactory.create("Please reindex index expression " + this.index.expression + ": Found some corrupted information at:" + this.pageKey, 143360);
    }
    
    ConnectionInfo index = (ConnectionInfo)this.index;
    
    byte[] buf = new byte[2];
    index.storage().readPage(this.pageKey, buf);
    
    // Only the flags are needed at this point; the full header is re-read below together with the
    // tail.
    this.flags = ByteUtils.readIntLE(buf, 0, 2);
    boolean isLeaf = (this.flags & 0x2) != 0;
    if (isLeaf) {
      this.head = new byte[24];
      this.tail = new byte[index.leafBufferSize];
    }
    else {
      this.head = new byte[12];
      this.tail = new byte[index.nodeBufferSize];
    }
    index.storage().readPagePair(this.pageKey, this.head, this.tail);
    
    // Common header: entry count at bytes 2-3, previous page at 4-7 and next page at 8-11, all
    // little-endian.
    this.offset = ByteUtils.readIntLE(this.head, 2, 2);
    this.prevPage = ByteUtils.readIntLE(this.head, 4, 4);
    this.nextPage = ByteUtils.readIntLE(this.head, 8, 4);
    
    if (isLeaf) {
      // Leaf header: free space at 12-13 and record mask at 14-17. The two field masks are at
      // bytes 18 and 19, the three bit widths at 20-22, and the entry length in bytes at 23.
      this.freeSpace = ByteUtils.readIntLE(this.head, 12, 2);
      this.suffixMask = ByteUtils.readIntLE(this.head, 14, 4);
      
      short prefixBits = ByteUtils.unsignedByte(this.head[18]);
      short suffixBits = ByteUtils.unsignedByte(this.head[19]);
      this.keyBitWidth = ByteUtils.unsignedByte(this.head[20]);
      this.suffixBitWidth = ByteUtils.unsignedByte(this.head[21]);
      this.suffixMaskWidth = ByteUtils.unsignedByte(this.head[22]);
      setLength(ByteUtils.unsignedByte(this.head[23]));
      
      // The prefix-length field begins at bit keyBitWidth, and its mask is pre-shifted, spanning
      // two bytes when it crosses a byte boundary. Example: keyBitWidth 8, both widths 4 and mask
      // 0x0F give prefixByteOffset 1, shift 0 and mask {0x0F}. The suffix-length field then starts
      // at bit 12, giving suffixByteOffset 1, shift 4 and mask {0xF0}.
      this.prefixByteOffset = (this.keyBitWidth / 8);
      this.prefixBitShift = (this.keyBitWidth % 8);
      
      if (this.prefixBitShift + this.suffixBitWidth > 8) {
        this.prefixBits = new byte[2];
      }
      else {
        this.prefixBits = new byte[1];
      }
      this.prefixBits[0] = ((byte)(prefixBits << this.prefixBitShift));
      if (this.prefixBits.length == 2) {
        this.prefixBits[1] = ((byte)(prefixBits >>> 8 - this.prefixBitShift));
      }
      
      this.suffixByteOffset = ((this.keyBitWidth + this.suffixBitWidth) / 8);
      this.suffixBitShift = ((this.keyBitWidth + this.suffixBitWidth) % 8);
      
      if (this.suffixBitShift + this.suffixMaskWidth > 8) {
        this.suffixBits = new byte[2];
      }
      else {
        this.suffixBits = new byte[1];
      }
      this.suffixBits[0] = ((byte)(suffixBits << this.suffixBitShift));
      if (this.suffixBits.length == 2) {
        this.suffixBits[1] = ((byte)(suffixBits >>> 8 - this.suffixBitShift));
      }
    }
  }
  
  /**
   * Extracts a bit field: it ANDs one or two mask bytes with the entry bytes at index, assembles
   * them little-endian and shifts right. Example: mask {0xF0}, entry byte 0x3A and shift 4 give
   * 0x30 >>> 4 = 3.
   */
  private static final int readBits(byte[] prefixBits, byte[] tail, int index, int shiftBits) {
    int n = 0;
    for (int i = prefixBits.length - 1; i >= 0; i--) {
      n <<= 8;
      n |= prefixBits[i] & tail[(index + i)] & 0xFF;
    }
    return n >>> shiftBits;
  }
  
  /**
   * Appends the record numbers under this node to items in key order. A leaf reads each record
   * from the entry's first bytes and masks off the field bits, skipping records of zero. An
   * internal node recurses into each child in entry order.
   */
  @Override
  public final void serialize(LongArrayList items)
    throws SQLException
  {
    int pos = 0;
    if ((this.flags & 0x2) != 0) {
      // Whole bytes covering the record field, capped at four. Example: keyBitWidth 12 reads 2
      // bytes; 40 would need 5, but 4 are read and the mask of -1 keeps them all.
      int len = this.keyBitWidth / 8 + (this.keyBitWidth % 8 == 0 ? 0 : 1);
      if (len > 4) {
        len = 4;
      }
      for (int i = 0; i < this.offset; i++) {
        int suffix = ByteUtils.readIntLE(this.tail, pos, len);
        suffix &= this.suffixMask;
        if (suffix > 0) {
          items.add((long)suffix);
        }
        pos += getLength();
      }
    }
    else
    {
      for (int i = 0; i < this.offset; i++) {
        IndexNode node = loadChild(this, decodeKey(this.tail, pos), pos);
        node.serialize(items);
        pos += this.index.keyLength + pointerLength() + getLength();
      }
    }
  }
  
  /**
   * Reads the child page stored after the key and record of the internal entry at pos, and
   * converts it back with scaleUp. encodeKey and toPageKey do the reverse with scaleDownToInt.
   */
  public int decodeKey(byte[] tail, int pos)
  {
    BaseIndex index = (BaseIndex)this.index;
    int pageKey = ByteUtils.readInt(tail, pos + this.index.keyLength + pointerLength(), getLength());
    return index.scaleUp(pageKey);
  }
  
  public void encodeKey(long pageKey, byte[] tail, int pos) {
    ByteUtils.writeInt(toPageKey(pageKey), tail, pos + this.index.keyLength + pointerLength(), getLength());
  }
  
  public int toPageKey(long pageKey) {
    BaseIndex index = (BaseIndex)this.index;
    return index.scaleDownToInt(pageKey);
  }
  
  /**
   * Collects every key of the subtree, in tree order, into a new linked list.
   */
  public AbstractObjectList exportKeys()
    throws SQLException
  {
    LinkedObjectList keys = new LinkedObjectList();
    fillKeys(keys);
    return keys;
  }
  
  /**
   * In a leaf, keyValue is reused across entries. Its first prefixLen bytes remain from the
   * previous key, the stored bytes come from the key area, which grows downward from the end of
   * tail, and the last suffixLen bytes become pad. Example with keyLength 6 and previous key ABCD
   * followed by two pads: prefix 2, suffix 2 and stored bytes XY rebuild ABXY plus two pads.
   */
  private final void fillKeys(AbstractObjectList keys) throws SQLException {
    ConnectionInfo index = (ConnectionInfo)this.index;
    int pos = 0;
    if ((this.flags & 0x2) != 0) {
      byte[] keyValue = new byte[index.keyLength];
      int curCursor = -getLength();
      int nextCursor = this.tail.length;
      int curPrefixLen = 0;
      int nextSuffixLen = 0;
      
      int len = this.keyBitWidth / 8 + (this.keyBitWidth % 8 == 0 ? 0 : 1);
      if (len > 4) {
        len = 4;
      }
      for (int i = 0; i < this.offset; i++) {
        curCursor += getLength();
        int prefixLen = readBits(this.prefixBits, this.tail, curCursor + this.prefixByteOffset, this.prefixBitShift);
        int suffixLen = readBits(this.suffixBits, this.tail, curCursor + this.suffixByteOffset, this.suffixBitShift);
        int keyLen = index.keyLength - prefixLen - suffixLen;
        // A negative stored length means the two length fields exceed the key length, so the page
        // is reported with code 143360.
        if (keyLen < 0) {
          throw ErrorFactory.create("Please reindex index expression " + this.index.expression + ": Found some corrupted information at:" + this.pageKey, 143360);
        }
        nextCursor -= keyLen;
        
        for (int j = 0; j < keyLen; j++) {
          keyValue[(prefixLen + j)] = this.tail[(nextCursor + j)];
        }
        for (int j = prefixLen + keyLen; j < keyValue.length; j++) {
          keyValue[j] = index.padByte();
        }
        keys.addLast(ArrayUtil.bytesToKey(keyValue));
      }
    }
    else {
      // Internal node: the keys are gathered from each child in entry order.
      for (int i = 0; i < this.offset; i++) {
        IndexNode node = loadChild(this, decodeKey(this.tail, pos), pos);
        node.fillKeys(keys);
        pos += index.keyLength + pointerLength() + getLength();
      }
    }
  }
  
  /**
   * Runs a range search and reports matching record numbers to c. Each bound is also converted
   * with toKeyBytes, flagged as full length when option equals keyLength. Leaves pass the original
   * values to searchKeyRange, while internal nodes pass the converted ones, since their separators
   * are in stored form.
   */
  @Override
  public void bindRow(LongVisitor c, byte[][] value, int valueOffset, Object key, int option)
    throws SQLException
  {
    byte[][] value2 = new byte[value.length][];
    for (int i = 0; i < value.length; i++) {
      value2[i] = ((ConnectionInfo)this.index).toKeyBytes(value[i], option == this.index.keyLength);
    }
    searchKeysRange(c, value, value2, valueOffset, key, option);
  }
  
  /**
   * The result bits of searchKeyRange drive the walk. Bit 0x1 reports the entry's record and 0x2
   * ends the whole search. In an internal node, bit 0x4 skips that child.
   */
  private void searchKeysRange(LongVisitor c, byte[][] value, byte[][] value2, int valueOffset, Object key, int option) throws SQLException {
    ConnectionInfo index = (ConnectionInfo)this.index;
    int ret = 0;
    int offset = 0;
    if ((this.flags & 0x2) != 0) {
      byte[] keyValue = new byte[index.keyLength];
      int curCursor = -getLength();
      int nextCursor = this.tail.length;
      
      int curPrefixLen = 0;
      int lastSuffixLen = -1;
      
      int len = this.keyBitWidth / 8 + (this.keyBitWidth % 8 == 0 ? 0 : 1);
      if (len > 4) {
        len = 4;
      }
      for (int i = 0; i < this.offset; i++) {
        curCursor += getLength();
        int prefixLen = readBits(this.prefixBits, this.tail, curCursor + this.prefixByteOffset, this.prefixBitShift);
        int suffixLen = readBits(this.suffixBits, this.tail, curCursor + this.suffixByteOffset, this.suffixBitShift);
        int keyLen = index.keyLength - prefixLen - suffixLen;
        
        // An entry that stores no bytes and has the same suffix length as the last compared entry
        // rebuilds to that same key. The previous result is therefore reused without comparing
        // again.
        if ((keyLen == 0) && (lastSuffixLen == suffixLen)) {
          if ((ret & 0x1) != 0) {
            int suffix = ByteUtils.readIntLE(this.tail, curCursor, len);
            suffix &= this.suffixMask;
            if (suffix > 0) {
              c.visit(suffix);
            }
          }
        }
        else {
          nextCursor -= keyLen;
          // Only the stored middle bytes are copied; the bytes before prefixLen are still those of
          // the previously decoded key.
          System.arraycopy(this.tail, nextCursor, keyValue, prefixLen, keyLen);
          for (int j = prefixLen + keyLen; j < keyValue.length; j++) {
            keyValue[j] = index.padByte();
          }
          ret = searchKeyRange(index, keyValue, 0, option, value, valueOffset, key, false);
          if ((ret & 0x2) != 0) {
            return;
          }
          if ((ret & 0x1) != 0) {
            int suffix = ByteUtils.readIntLE(this.tail, curCursor, len);
            suffix &= this.suffixMask;
            if (suffix > 0) {
              c.visit(suffix);
            }
          }
          
          lastSuffixLen = suffixLen;
        }
      }
    }
    else {
      // Internal entries are fixed width, so entry n starts at n * visitingLen.
      int visitingLen = this.index.keyLength + pointerLength() + getLength();
      
      int i = 0;
      int j = this.offset;
      // With valueOffset 1036 the first bound is located by binary search, so the walk starts at
      // that separator; a negative result encodes the insertion point as -1 - i. For a unique
      // index with a full-length first bound, only that one child is searched.
      if (valueOffset == 1036) {
        i = ArrayUtil.binarySearch(this.tail, 0, this.offset, visitingLen, value2[0]);
        if (i < 0) {
          i = -1 - i;
        }
        if ((index.isUnique()) && 
          (i < this.offset) && (index.keyLength == value2[0].length)) {
          j = i + 1;
        }
        
        offset = i * visitingLen;
      }
      // Otherwise the walk runs from entry 0 to the end. It descends into each child not marked
      // 0x4, and stops after a child whose result carries 0x2.
      for (; i < j; i++) {
        ret = searchKeyRange(index, this.tail, offset, option, value2, valueOffset, key, true);
        if ((ret & 0x4) == 0) {
          IndexNode node = loadChild(this, decodeKey(this.tail, offset), offset);
          node.searchKeysRange(c, value, value2, valueOffset, key, option);
          if ((ret & 0x2) != 0) {
            return;
          }
        }
        offset += visitingLen;
      }
    }
  }
  
  /**
   * Same walk as bindRow, but with a list of values per column taken from keys. Each value is
   * converted with toKeyBytes, flagged as full length when its column's offset plus length reaches
   * keyLength. The results are grouped as value2[column][value].
   */
  @Override
  public void bindColumns(LongVisitor c, KeyCursor keys, ColumnIndex columnIndex)
    throws SQLException
  {
    byte[][][] value2 = new byte[keys.keyValues.length][][];
    for (int i = 0; i < keys.keyValues.length; i++) {
      value2[i] = new byte[keys.keyValues[i].length][];
      for (int j = 0; j < keys.keyValues[i].length; j++) {
        value2[i][j] = ((ConnectionInfo)this.index).toKeyBytes(keys.keyValues[i][j], columnIndex.offsets[keys.columnIndexes[i]] + columnIndex.lengths[keys.columnIndexes[i]] == this.index.keyLength);
      }
    }
    scanRangesIn(c, keys, columnIndex, value2);
  }
  
  /**
   * Mirrors searchKeysRange using searchKeyRangeSegments, with the converted values on both
   * levels. Bits 0x1, 0x2 and 0x4 again control reporting, stopping and skipping. Internal nodes
   * here always walk from entry 0, with no binary-search start.
   */
  private void scanRangesIn(LongVisitor c, KeyCursor keys, ColumnIndex columnIndex, byte[][][] value2) throws SQLException
  {
    BaseIndex index = (BaseIndex)this.index;
    int ret = 0;
    int offset = 0;
    if ((this.flags & 0x2) != 0) {
      byte[] keyValue = new byte[index.keyLength];
      int curCursor = -getLength();
      int nextCursor = this.tail.length;
      
      int prevPrefixLen = 0;
      int curPrefixLen = 0;
      int lastSuffixLen = -1;
      
      int len = this.keyBitWidth / 8 + (this.keyBitWidth % 8 == 0 ? 0 : 1);
      if (len > 4) {
        len = 4;
      }
      for (int i = 0; i < this.offset; i++) {
        curCursor += getLength();
        int prefixLen = readBits(this.prefixBits, this.tail, curCursor + this.prefixByteOffset, this.prefixBitShift);
        int suffixLen = readBits(this.suffixBits, this.tail, curCursor + this.suffixByteOffset, this.suffixBitShift);
        int keyLen = index.keyLength - prefixLen - suffixLen;
        
        // This is the same equal-key shortcut as in searchKeysRange: the previous result is
        // reused.
        if ((keyLen == 0) && (lastSuffixLen == suffixLen)) {
          if ((ret & 0x1) != 0) {
            int suffix = ByteUtils.readIntLE(this.tail, curCursor, len);
            suffix &= this.suffixMask;
            if (suffix > 0) {
              c.visit(suffix);
            }
          }
        }
        else {
          nextCursor -= keyLen;
          System.arraycopy(this.tail, nextCursor, keyValue, prefixLen, keyLen);
          for (int j = prefixLen + keyLen; j < keyValue.length; j++) {
            keyValue[j] = index.padByte();
          }
          ret = searchKeyRangeSegments(index, keyValue, 0, keys, columnIndex, value2, false);
          if ((ret & 0x2) != 0) {
            return;
          }
          if ((ret & 0x1) != 0) {
            int suffix = ByteUtils.readIntLE(this.tail, curCursor, len);
            suffix &= this.suffixMask;
            if (suffix > 0) {
              c.visit(suffix);
            }
          }
          
          lastSuffixLen = suffixLen;
        }
      }
    }
    else {
      int i = 0;
      int visitingLen = index.keyLength + pointerLength() + getLength();
      while (i < this.offset) {
        ret = searchKeyRangeSegments(index, this.tail, offset, keys, columnIndex, value2, true);
        if ((ret & 0x4) == 0) {
          IndexNode node = loadChild(this, decodeKey(this.tail, offset), offset);
          node.scanRangesIn(c, keys, columnIndex, value2);
          if ((ret & 0x2) != 0) {
            return;
          }
        }
        offset += visitingLen;i++;
      }
    }
  }
  
  /**
   * Exact-match lookup that returns the record stored with key, or 0 when no entry matches.
   */
  @Override
  public int onData(byte[] key)
    throws SQLException
  {
    return lookupKeyIn(key, ((ConnectionInfo)this.index).toKeyBytes(key, true));
  }
  
  /**
   * A leaf is scanned in order and returns 0 at the first stored key greater than key, since
   * entries are sorted; an equal key returns that entry's masked record. An internal node
   * binary-searches for the first separator not below keyBytes. Splits and bulk loading set each
   * separator to the last key of its child. With duplicates the walk goes on through equal
   * separators and stops after the first greater one.
   */
  private int lookupKeyIn(byte[] key, byte[] keyBytes) throws SQLException {
    ConnectionInfo index = (ConnectionInfo)this.index;
    if ((this.flags & 0x2) != 0) {
      byte[] keyValue = new byte[index.keyLength];
      int curCursor = -getLength();
      int nextCursor = this.tail.length;
      int curPrefixLen = 0;
      
      int len = this.keyBitWidth / 8 + (this.keyBitWidth % 8 == 0 ? 0 : 1);
      if (len > 4) {
        len = 4;
      }
      for (int i = 0; i < this.offset; i++) {
        curCursor += getLength();
        int prefixLen = readBits(this.prefixBits, this.tail, curCursor + this.prefixByteOffset, this.prefixBitShift);
        int suffixLen = readBits(this.suffixBits, this.tail, curCursor + this.suffixByteOffset, this.suffixBitShift);
        int keyLen = index.keyLength - prefixLen - suffixLen;
        nextCursor -= keyLen;
        
        for (int j = 0; j < keyLen; j++) {
          keyValue[(prefixLen + j)] = this.tail[(nextCursor + j)];
        }
        for (int j = prefixLen + keyLen; j < keyValue.length; j++) {
          keyValue[j] = index.padByte();
        }
        int compare = index.compareRange(keyValue, 0, index.keyLength, key);
        if (compare > 0)
          return 0;
        if (compare == 0) {
          int suffix = ByteUtils.readIntLE(this.tail, curCursor, len);
          return suffix & this.suffixMask;
        }
      }
      return 0;
    }
    int visitingLen = index.keyLength + pointerLength() + getLength();
    int j = this.offset;
    
    // A negative search result encodes the insertion point; in a unique index only the child at
    // that point can hold the key.
    int i = ArrayUtil.binarySearch(this.tail, 0, this.offset, visitingLen, keyBytes);
    if (i < 0) {
      i = -1 - i;
    }
    if ((index.isUnique()) && (i < this.offset)) {
      j = i + 1;
    }
    
    int offset = i * visitingLen;
    while (i < j) {
      int compare = index.compareRange(this.tail, offset, index.keyLength, keyBytes);
      if (compare >= 0) {
        IndexNode node = loadChild(this, decodeKey(this.tail, offset), offset);
        int subValue = node.lookupKeyIn(key, keyBytes);
        if (subValue > 0)
          return subValue;
        if (compare > 0)
          break;
      }
      offset += visitingLen;i++;
    }
    
    return 0;
  }
  
  /**
   * Counts the pad bytes at the end of b; countRun does the same within the first length bytes.
   * Example: A, B, pad, pad gives 2, and an array made only of pad bytes gives its full length.
   */
  private static final int countTrailingBytes(byte[] b, byte padChar) {
    return countRun(b, b.length, padChar);
  }
  
  private static final int countRun(byte[] b, int length, byte padChar) {
    int i;
    for (i = length - 1; i >= 0; i--) {
      if (b[i] != padChar) {
        break;
      }
    }
    return length - 1 - i;
  }
  
  /**
   * Number of leading bytes that b and b2 share, looking at no more than length bytes; a length of
   * zero or below gives 0.
   */
  private static final int commonPrefixLength(byte[] b, byte[] b2, int length) {
    int i;
    for (i = 0; i < length; i++) {
      if (b[i] != b2[i]) {
        break;
      }
    }
    return i;
  }
  
  /**
   * Writes a fresh leaf entry of nodeKeyLength bytes at offset. The record goes little-endian into
   * the low bytes and zeros fill the rest, then the two length fields are ORed in. The ORs rely on
   * the record fitting within keyBitWidth bits, which callers arrange by widening entries or
   * picking a wider level. Example: record 300 is 0x012C, so the entry begins 2C 01.
   */
  private static void writeEntryBits(byte[] tail, int offset, long pageKey, int prefixLen, int suffixLen, int nodeKeyLength, byte[] prefixBits, int prefixByteOffset, int prefixBitShift, byte[] suffixBits, int suffixByteOffset, int suffixBitShift)
  {
    int i = 0;
    while (pageKey > 0L) {
      tail[(offset + i)] = ((byte)(int)(pageKey & 0xFF));
      pageKey >>>= 8;
      i++;
    }
    while (i < nodeKeyLength) {
      tail[(offset + i)] = 0;
      i++;
    }
    
    tail[(offset + prefixByteOffset)] |= (byte)(prefixLen << prefixBitShift & 0xFF);
    if (prefixBits.length == 2) {
      tail[(offset + prefixByteOffset + 1)] |= (byte)(prefixLen >>> 8 - prefixBitShift);
    }
    
    tail[(offset + suffixByteOffset)] |= (byte)(suffixLen << suffixBitShift & 0xFF);
    if (suffixBits.length == 2) {
      tail[(offset + suffixByteOffset + 1)] |= (byte)(suffixLen >>> 8 - suffixBitShift);
    }
  }
  
  /**
   * Rewrites the length fields of an existing entry. It clears the prefix-field bits of the
   * field's first byte and zeroes every later byte of the entry, then ORs in the new values.
   * Record bits below prefixBitShift in the shared byte are kept.
   */
  private void writeKeyBits(byte[] tail, int offset, int prefixLen, int suffixLen) {
    tail[(offset + this.prefixByteOffset)] &= (byte)(0xFF ^ this.prefixBits[0]);
    for (int i = this.prefixByteOffset + 1; i < getLength(); i++) {
      tail[(offset + i)] = 0;
    }
    tail[(offset + this.prefixByteOffset)] |= (byte)(prefixLen << this.prefixBitShift & 0xFF);
    if (this.prefixBits.length == 2) {
      tail[(offset + this.prefixByteOffset + 1)] |= (byte)(prefixLen >>> 8 - this.prefixBitShift);
    }
    
    tail[(offset + this.suffixByteOffset)] |= (byte)(suffixLen << this.suffixBitShift & 0xFF);
    if (this.suffixBits.length == 2) {
      tail[(offset + this.suffixByteOffset + 1)] |= (byte)(suffixLen >>> 8 - this.suffixBitShift);
    }
  }
  
  // Widens every entry's record field by the given number of bytes.
  private void insertSlots(int offset)
  {
    // Entries are rebuilt in place from the last to the first, writing backward from the end of
    // the widened array, so no entry is overwritten before it is copied. The key area at the end
    // of tail is not moved. The caller must already have checked that freeSpace covers the entry
    // count times offset.
    int destCursor = (getLength() + offset) * this.offset - 1;
    
    // When the record field ends on a byte boundary, the new zero bytes go between the record
    // bytes and the field bytes.
    if (this.prefixBitShift == 0) {
      for (int sourceCursor = (this.offset - 1) * getLength(); sourceCursor >= 0; sourceCursor -= getLength()) {
        for (int i = getLength() - 1; i >= this.prefixByteOffset; i--) {
          this.tail[(destCursor--)] = this.tail[(sourceCursor + i)];
        }
        for (int i = 0; i < offset; i++) {
          this.tail[(destCursor--)] = 0;
        }
        for (int i = this.prefixByteOffset - 1; i >= 0; i--) {
          this.tail[(destCursor--)] = this.tail[(sourceCursor + i)];
        }
      }
    }
    else {
      // Otherwise the byte shared by the record's top bits and the fields is split. The field bits
      // (maskB) move up by offset bytes and the record bits (prefixMask) stay, with offset - 1
      // zero bytes between, so the fields keep their shift within the byte.
      byte prefixMask = (byte)((1 << this.prefixBitShift) - 1);
      byte maskB = (byte)(prefixMask ^ 0xFFFFFFFF);
      int sourceCursor;
      for (sourceCursor = (this.offset - 1) * getLength(); sourceCursor >= 0; sourceCursor -= getLength()) {
        for (int i = getLength() - 1; i > this.prefixByteOffset; i--) {
          this.tail[(destCursor--)] = this.tail[(sourceCursor + i)];
        }
        this.tail[(destCursor--)] = ((byte)(this.tail[(sourceCursor + this.prefixByteOffset)] & maskB));
        for (int i = 0; i < offset - 1; i++) {
          this.tail[(destCursor--)] = 0;
        }
        this.tail[(destCursor--)] = ((byte)(this.tail[(sourceCursor + this.prefixByteOffset)] & prefixMask));
        
        for (int i = this.prefixByteOffset - 1; i >= 0; i--) {
          this.tail[(destCursor--)] = this.tail[(sourceCursor + i)];
        }
      }
    }
    
    // Every existing entry grew by offset bytes. Example: widening 10 entries by one byte takes 10
    // bytes of free space, raises keyBitWidth from 8 to 16 and the record mask from 0xFF to
    // 0xFFFF.
    this.freeSpace -= this.offset * offset;
    ByteUtils.writeIntLE(this.freeSpace, this.head, 12, 2);
    
    this.keyBitWidth = ((short)(this.keyBitWidth + offset * 8));
    this.head[20] = ((byte)this.keyBitWidth);
    this.suffixMask = (-1 >>> (this.keyBitWidth < 32 ? 32 - this.keyBitWidth : 0));
    ByteUtils.writeIntLE(this.suffixMask, this.head, 14, 4);
    
    setLength(getLength() + offset);
    this.head[23] = ((byte)getLength());
    
    // Field masks and positions are recomputed from the unchanged mask bytes 18 and 19 for the new
    // keyBitWidth.
    int prefixBits = ByteUtils.readInt(this.head, 18, 1);
    int suffixBits = ByteUtils.readInt(this.head, 19, 1);
    
    this.prefixByteOffset = (this.keyBitWidth / 8);
    this.prefixBitShift = (this.keyBitWidth % 8);
    if (this.prefixBitShift + this.suffixBitWidth > 8) {
      this.prefixBits = new byte[2];
    }
    else {
      this.prefixBits = new byte[1];
    }
    this.prefixBits[0] = ((byte)(prefixBits << this.prefixBitShift));
    if (this.prefixBits.length == 2) {
      this.prefixBits[1] = ((byte)(prefixBits >>> 8 - this.prefixBitShift));
    }
    
    this.suffixByteOffset = ((this.keyBitWidth + this.suffixBitWidth) / 8);
    this.suffixBitShift = ((this.keyBitWidth + this.suffixBitWidth) % 8);
    
    if (this.suffixBitShift + this.suffixMaskWidth > 8) {
      this.suffixBits = new byte[2];
    }
    else {
      this.suffixBits = new byte[1];
    }
    this.suffixBits[0] = ((byte)(suffixBits << this.suffixBitShift));
    if (this.suffixBits.length == 2) {
      this.suffixBits[1] = ((byte)(suffixBits >>> 8 - this.suffixBitShift));
    }
  }
  
  /**
   * State for random access to leaf entries: cachedKeys holds the key of the last decoded entry,
   * cachedOffset that entry's byte offset, cachedLength where its stored bytes start, and
   * cachedIndex how many entries were decoded. resetCache restores 88888, so any smaller count
   * makes materializeKeys decode from entry 0.
   */
  private transient byte[] cachedKeys = null;
  
  private transient int cachedIndex = 88888;
  
  private transient int cachedLength;
  
  private transient int cachedOffset;
  
  private void resetCache()
  {
    this.cachedIndex = 88888;
  }
  
  /**
   * Start, within the key area, of the stored bytes of entry i - 1, decoding up to that entry
   * first if needed.
   */
  private int getCachedLength(int i) {
    if (this.cachedIndex != i) {
      materializeKeys(i);
    }
    return this.cachedLength;
  }
  
  /**
   * Decodes leaf entries until intIndex have been read and returns a copy of the key of entry
   * intIndex - 1. A count below the cached one restarts from the first entry, and a larger one
   * continues from the cached position. Example: after materializeKeys(5), materializeKeys(6)
   * decodes one more entry, while materializeKeys(3) starts over and decodes three.
   */
  private byte[] materializeKeys(int intIndex) {
    ConnectionInfo index = (ConnectionInfo)this.index;
    if (this.cachedIndex != intIndex) {
      int count;
      if (intIndex < this.cachedIndex) {
        count = intIndex;
        this.cachedOffset = -getLength();
        this.cachedLength = this.tail.length;
        
        if (this.cachedKeys == null)
          this.cachedKeys = new byte[index.keyLength];
      }
      else {
        count = intIndex - this.cachedIndex;
        // (cachedIndex - 1) * entry length is the offset of the last decoded entry; the loop first
        // advances past it.
        this.cachedOffset = ((this.cachedIndex - 1) * getLength());
      }
      
      for (int i = 0; i < count; i++) {
        this.cachedOffset += getLength();
        int prefixLen = readBits(this.prefixBits, this.tail, this.cachedOffset + this.prefixByteOffset, this.prefixBitShift);
        int suffixLen = readBits(this.suffixBits, this.tail, this.cachedOffset + this.suffixByteOffset, this.suffixBitShift);
        int keyLen = index.keyLength - prefixLen - suffixLen;
        this.cachedLength -= keyLen;
        
        for (int j = 0; j < keyLen; j++) {
          this.cachedKeys[(prefixLen + j)] = this.tail[(this.cachedLength + j)];
        }
        for (int j = prefixLen + keyLen; j < this.cachedKeys.length; j++) {
          this.cachedKeys[j] = index.padByte();
        }
      }
      this.cachedIndex = intIndex;
    }
    // A copy is returned because later calls overwrite cachedKeys.
    byte[] keys = new byte[this.cachedKeys.length];
    for (int j = 0; j < this.cachedKeys.length; j++) {
      keys[j] = this.cachedKeys[j];
    }
    return keys;
  }
  
  /**
   * Masked record of entry i - 1, read the same way as in serialize.
   */
  private int getCachedRecord(int i) {
    if (this.cachedIndex != i) {
      materializeKeys(i);
    }
    int len = this.keyBitWidth / 8 + (this.keyBitWidth % 8 == 0 ? 0 : 1);
    if (len > 4) {
      len = 4;
    }
    int suffix = ByteUtils.readIntLE(this.tail, this.cachedOffset, len);
    return suffix & this.suffixMask;
  }
  
  /**
   * Inserts key with record into this leaf, keeping entries sorted. The scan rebuilds each key and
   * stops at the first entry the new key must precede, while prefixKey tracks the key just before
   * that position. A key longer than keyLength throws 139264. A unique index returns false on a
   * duplicate when duplicatePolicy is 2 and the index is ascending, and throws otherwise.
   */
  private boolean insertKey(byte[] key, byte[] keyBytes, long record)
    throws SQLException
  {
    ConnectionInfo index = (ConnectionInfo)this.index;
    if (key.length > index.keyLength) {
      throw ErrorFactory.create("An unknown error when insert: keyLength is " + index.keyLength + " but the value length is " + key.length, 139264);
    }
    
    int mode;
    if (index.isUnique())
    {
      mode = 1033;
    }
    else
      mode = 1033;
    int lastSuffixLen = -1;
    byte[] prefixKey = new byte[index.keyLength];
    int prefixLen = 0;
    
    byte[] curKey = new byte[index.keyLength];
    int curCursor = -getLength();
    int nextCursor = this.tail.length;
    int curLen = 0;
    int commonPrefixLen = 0;
    int nextPrefixLen = 0;
    
    int i;
    for (i = 0; i < this.offset; i++) {
      curCursor += getLength();
      commonPrefixLen = readBits(this.prefixBits, this.tail, curCursor + this.prefixByteOffset, this.prefixBitShift);
      
      nextPrefixLen = readBits(this.suffixBits, this.tail, curCursor + this.suffixByteOffset, this.suffixBitShift);
      
      curLen = index.keyLength - commonPrefixLen - nextPrefixLen;
      if (curLen < 0) {
        throw ErrorFactory.create("Please reindex index expression " + index.expression + ": Found some corrupted information at:" + this.pageKey, 143360);
      }
      
      nextCursor -= curLen;
      
      for (int j = 0; j < curLen; j++) {
        curKey[(commonPrefixLen + j)] = this.tail[(nextCursor + j)];
      }
      for (int j = commonPrefixLen + curLen; j < curKey.length; j++) {
        curKey[j] = index.padByte();
      }
      
      int compare = index.compareKeys(curKey, key);
      if ((CompareMode.compareCode(compare, mode) & 0x1) != 0) {
        // In a unique index, results of 0, Integer.MAX_VALUE and Integer.MIN_VALUE all count as
        // duplicates.
        if ((compare == 0 || compare == Integer.MAX_VALUE || compare == Integer.MIN_VALUE) && index.isUnique()) {
          if (index.duplicatePolicy() == 2 && !index.isDescending()) {
            return false;
          }
          throw ErrorFactory.create("Failed to insert a duplicate key of Record " + record, 143360);
        }
        // In an ascending non-unique index, equal keys are ordered by record, so the scan passes
        // equal keys whose record is not greater than the new one.
        if (index.isDescending() || compare != 0 || index.isUnique()) {
          break;
        }
        int byteCount = this.keyBitWidth / 8;
        int extraByte = this.keyBitWidth % 8 == 0 ? 0 : 1;
        if (record < (ByteUtils.readIntLE(this.tail, curCursor, byteCount + extraByte) & this.suffixMask)) {
          break;
        }
      }
      // prefixKey takes this entry's stored bytes and pad, becoming the key before the next
      // position.
      for (int j = 0; j < curLen; j++) {
        prefixKey[(commonPrefixLen + j)] = curKey[(commonPrefixLen + j)];
      }
      for (int j = 0; j < nextPrefixLen - prefixLen; j++) {
        prefixKey[(commonPrefixLen + curLen + j)] = index.padByte();
      }
      prefixLen = nextPrefixLen;
    }
    // Appending after the last entry: the cursor moves to the first free slot, and there is no
    // following entry to re-encode.
    if (i == this.offset) {
      curCursor += getLength();
      curLen = 0;
      commonPrefixLen = 0;
      nextPrefixLen = 0;
    }
    // splitNode inserts in place when the page has room and splits it otherwise; this node is
    // marked dirty in both cases.
    splitNode(i, key, keyBytes, record, prefixKey, curKey, nextCursor, curCursor, curLen, commonPrefixLen, nextPrefixLen);
    this.tailDirty = true;
    this.headDirty = true;
    return true;
  }
  
  /**
   * The space needed is one entry plus the key bytes not shared with the predecessor and not
   * trailing pad. Example: keyLength 10, 3 bytes shared and 2 trailing pads store 5 bytes, so
   * 3-byte entries need 8. A record wider than keyBitWidth adds a byte per 8 bits to every entry
   * including the new one, so fixedLen grows by count plus one per byte.
   */
  private void splitNode(int childKey, byte[] key, byte[] keyBytes, long record, byte[] prefixKey, byte[] curKey, int nextCursor, int curCursor, int curLen, int commonPrefixLen, int nextPrefixLen) throws SQLException
  {
    ConnectionInfo index = (ConnectionInfo)this.index;
    
    int prefixNums = countTrailingBytes(key, index.padByte());
    int indexOfUniquePrefx = childKey == 0 ? 0 : commonPrefixLength(prefixKey, key, key.length - prefixNums);
    int nums = key.length - indexOfUniquePrefx - prefixNums;
    if (nums < 0) {
      throw ErrorFactory.create("Please reindex index expression " + index.expression + ": Found some corrupted information at:" + this.pageKey, 143360);
    }
    
    int fixedLen = getLength() + nums;
    int numsKeyBitWidth = bitLength(record);
    int offset = 0;
    // Example: keyBitWidth 8 and record 300 (9 bits) widen entries by one byte.
    while (numsKeyBitWidth > this.keyBitWidth) {
      numsKeyBitWidth -= 8;
      offset++;
      fixedLen += this.offset + 1;
    }
    
    // Inserting before an existing entry can let it share more leading bytes with the new key than
    // with its old predecessor. It then stores nextStartIndex fewer bytes, which lowers the space
    // needed.
    int nextStartIndex = 0;
    if (childKey < this.offset) {
      nextStartIndex = commonPrefixLength(key, curKey, curKey.length - nextPrefixLen) - commonPrefixLen;
      if (nextStartIndex != 0) {
        commonPrefixLen += nextStartIndex;
        curLen -= nextStartIndex;
        fixedLen -= nextStartIndex;
      }
    }
    
    // Room in this page: widen the entries if needed, move later entries up one slot and their key
    // bytes down, re-store the next entry's shortened bytes, then write the new entry.
    if (this.freeSpace >= fixedLen) {
      if (offset > 0) {
        insertSlots(offset);
        // The entries before the insertion point each grew by offset bytes, so the cursor moves by
        // childKey * offset. insertSlots has already charged the growth of existing entries to
        // freeSpace.
        curCursor += childKey * offset;
        fixedLen -= this.offset * offset;
      }
      if (childKey < this.offset) {
        if (nextStartIndex != 0)
          writeKeyBits(this.tail, curCursor, commonPrefixLen, nextPrefixLen);
        ByteMover.move(this.tail, curCursor, curCursor + getLength(), this.offset * getLength() - curCursor);
        
        // The key area starts after the entries and the free space. Bytes of the entries after the
        // insertion point lie from there up to nextCursor and move down by the net number of added
        // bytes.
        int tailSrc = this.freeSpace + this.offset * getLength();
        int tailDest = tailSrc + nextStartIndex - nums;
        ByteMover.move(this.tail, tailSrc, tailDest, nextCursor - tailSrc);
        
        ArrayUtil.copyRange(curKey, commonPrefixLen, this.tail, nextCursor + nextStartIndex - nums, curLen);
      }
      
      writeEntryBits(this.tail, curCursor, record, indexOfUniquePrefx, prefixNums, getLength(), this.prefixBits, this.prefixByteOffset, this.prefixBitShift, this.suffixBits, this.suffixByteOffset, this.suffixBitShift);
      
      // The new key's bytes end where the next entry's old bytes ended, so key bytes stay in
      // reverse entry order.
      ArrayUtil.copyRange(key, indexOfUniquePrefx, this.tail, nextCursor + nextStartIndex - nums + curLen, nums);
      this.offset += 1;
      ByteUtils.writeIntLE(this.offset, this.head, 2, 2);
      this.freeSpace -= fixedLen;
      ByteUtils.writeIntLE(this.freeSpace, this.head, 12, 2);
    }
    else
    {
      // No room: pick a split index near the insertion point but never at either end. Example with
      // 30 entries: inserting at 25 splits at 20, at 12 splits at 15 and at 5 splits at 10.
      // Inserting at 0 splits at 1, and at 30 splits at 29.
      int splitKey = childKey;
      if (splitKey == 0)
        splitKey++;
      else if (splitKey == this.offset)
        splitKey--;
      else if (splitKey > this.offset * 2 / 3)
        splitKey = this.offset * 2 / 3;
      else if (splitKey > this.offset / 3)
        splitKey = this.offset / 2;
      else {
        splitKey = this.offset / 3;
      }
      
      int nextCount = this.offset - splitKey;
      // True when the insertion falls in the left half (entries 0 to splitKey - 1), which this
      // node keeps; otherwise this node keeps the right half.
      boolean newNodeOnLeft = childKey <= splitKey;
      
      // nextTail receives the right half, starting at splitKey, and its first key is stored in
      // full because it has no predecessor there.
      byte[] nextTail = new byte[this.tail.length];
      
      // Decoding runs in ascending order (splitKey, splitKey + 1, then the last entry), so each
      // call continues from the one before. curParentKeyValue and curTailParentKeyValue are the
      // last keys of the left and right halves in stored form, and they become the separators for
      // the halves.
      byte[] curParentKeyValue = index.toKeyBytes(materializeKeys(splitKey), true);
      long curParentValue = getCachedRecord(splitKey);
      int curOffset = getCachedLength(splitKey);
      byte[] nextParentKeyValue = materializeKeys(splitKey + 1);
      int nextOffset = getCachedLength(splitKey + 1);
      
      int suffixNumsUnique = countTrailingBytes(nextParentKeyValue, index.padByte());
      
      byte[] curTailParentKeyValue = index.toKeyBytes(materializeKeys(this.offset), true);
      int curTailOffset = getCachedLength(this.offset);
      
      long curTailParentValue = getCachedRecord(this.offset);
      
      // The cache is cleared because the tail is about to change.
      resetCache();
      
      int copyLen = nextParentKeyValue.length - suffixNumsUnique;
      ArrayUtil.copyRange(nextParentKeyValue, 0, nextTail, nextTail.length - copyLen, copyLen);
      
      ArrayUtil.copyRange(this.tail, splitKey * getLength(), nextTail, 0, nextCount * getLength());
      
      writeKeyBits(nextTail, 0, 0, suffixNumsUnique);
      
      // Bytes from curTailOffset to nextOffset belong to the right half's later entries and are
      // copied just below its first, full key.
      ArrayUtil.copyRange(this.tail, curTailOffset, nextTail, nextTail.length - copyLen - (nextOffset - curTailOffset), nextOffset - curTailOffset);
      
      int nextTailFreeSpace = nextTail.length - nextCount * getLength() - copyLen - (nextOffset - curTailOffset);
      
      // The left half keeps its first splitKey entries, and its free space ends where its last
      // entry's bytes begin.
      int curFreeSpace = curOffset - splitKey * getLength();
      
      // The half not kept at this page goes to a page numbered by getRecordCount. A root split
      // takes a second such page, because initSplitNodes later rebuilds this node as the internal
      // root.
      long newPage = index.getRecordCount();
      long prevTargetPage;
      if (this.parent == null) {
        prevTargetPage = index.getRecordCount();
      }
      else {
        prevTargetPage = (int)this.pageKey;
        index.releasePage(this.pageKey);
      }
      
      // Bit 0x1 is cleared in flags and in the head before either half is written from this head.
      boolean upgraded = (this.flags & 0x1) != 0;
      if (upgraded) {
        this.flags &= 0xFFFE;
        ByteUtils.writeIntLE(this.flags, this.head, 0, 2);
      }
      
      // The right half goes to newPage with this node's next link and a back link to
      // prevTargetPage, and relinkPage moves the old next page's back link to newPage.
      if (newNodeOnLeft)
      {
        relinkPage(this.nextPage, newPage, true);
        ByteUtils.writeIntLE(nextCount, this.head, 2, 2);
        ByteUtils.writeLongLE(prevTargetPage, this.head, 4, 4);
        ByteUtils.writeIntLE(nextTailFreeSpace, this.head, 12, 2);
        index.storage().writePagePair(newPage, this.head, nextTail);
        
        this.offset = splitKey;
        ByteUtils.writeIntLE(this.offset, this.head, 2, 2);
        
        ByteUtils.writeLongLE(this.prevPage, this.head, 4, 4);
        this.nextPage = newPage;
        ByteUtils.writeLongLE(this.nextPage, this.head, 8, 4);
        this.freeSpace = curFreeSpace;
        ByteUtils.writeIntLE(this.freeSpace, this.head, 12, 2);
      }
      else
      {
        // The left half goes to newPage with this node's previous link and a forward link to
        // prevTargetPage; this node becomes the right half and takes nextTail.
        relinkPage(this.prevPage, newPage, false);
        ByteUtils.writeIntLE(splitKey, this.head, 2, 2);
        ByteUtils.writeLongLE(prevTargetPage, this.head, 8, 4);
        ByteUtils.writeIntLE(curFreeSpace, this.head, 12, 2);
        index.storage().writePagePair(newPage, this.head, this.tail);
        
        this.offset = nextCount;
        ByteUtils.writeIntLE(this.offset, this.head, 2, 2);
        
        this.prevPage = newPage;
        ByteUtils.writeLongLE(this.prevPage, this.head, 4, 4);
        ByteUtils.writeLongLE(this.nextPage, this.head, 8, 4);
        this.freeSpace = nextTailFreeSpace;
        ByteUtils.writeIntLE(this.freeSpace, this.head, 12, 2);
        this.tail = nextTail;
      }
      
      // At the root, the key goes into the half this node holds, and that half is written to
      // prevTargetPage. After the swap, prevTargetPage names the left page and newPage the right
      // one.
      if (this.parent == null) {
        insertKey(key, keyBytes, record);
        
        index.storage().writePagePair(prevTargetPage, this.head, this.tail);
        
        if (!newNodeOnLeft) {
          long swap = newPage;
          newPage = prevTargetPage;
          prevTargetPage = swap;
        }
        
        // An insertion at splitKey makes the new key the left half's last key, so it replaces that
        // separator; the second test compares childKey with the count after the split.
        if (childKey == splitKey) {
          curParentKeyValue = keyBytes;
          curParentValue = record;
        }
        else if (childKey == this.offset) {
          curTailParentKeyValue = keyBytes;
          curTailParentValue = record;
        }
        
        initSplitNodes(this, curParentKeyValue, 0, curParentValue, prevTargetPage, curTailParentKeyValue, 0, curTailParentValue, newPage);
      }
      else
      {
        // If this node kept the left half, its parent entry is rewritten with the left half's last
        // key and record, and the right half is inserted after it. Otherwise the left half's entry
        // is inserted before it, and the existing entry stays for this node.
        int slot = findChildSlot();
        if (newNodeOnLeft) {
          if (childKey == splitKey) {
            curParentKeyValue = keyBytes;
            curParentValue = record;
          }
          ArrayUtil.copyInto(curParentKeyValue, ((ChunkedWriter)this.parent).tail, slot, index.keyLength);
          
          ByteUtils.writeLong(curParentValue, ((ChunkedWriter)this.parent).tail, slot + index.keyLength, ((IndexNode)this.parent).pointerLength());
          ((IndexNode)this.parent).appendNode(slot + index.keyLength + ((IndexNode)this.parent).pointerLength() + ((ChunkedWriter)this.parent).getLength(), curTailParentKeyValue, curTailParentValue, newPage);
        }
        else {
          ((IndexNode)this.parent).appendNode(slot, curParentKeyValue, curParentValue, newPage);
        }
        
        ((ChunkedWriter)this.parent).flushPending();
        
        // The parent has been flushed; the key now goes into this node's half through insertKey.
        insertKey(key, keyBytes, record);
      }
    }
  }
  
  /**
   * Inserts an internal entry (key, record, child page prevTarget) at byte offset childKey and
   * moves later entries up. When no further whole entry fits, the entries plus the new one are
   * divided at the count from SplitPolicy.splitPoint. The upper part goes to a new page linked
   * after this one, and the parent gets separators for both parts, or the root is rebuilt over two
   * children.
   */
  private void appendNode(int childKey, byte[] keyBytes, long record, long prevTarget) throws SQLException
  { BaseIndex index = (BaseIndex)this.index;
    int fixedLen = index.keyLength + pointerLength() + getLength();
    // Capacity is the number of whole entries the tail holds; example: a 512-byte tail with
    // 16-byte entries holds 32.
    if (this.tail.length / fixedLen > this.offset) {
      ByteMover.move(this.tail, childKey, childKey + fixedLen, this.offset * fixedLen - childKey);
      ArrayUtil.copyInto(keyBytes, this.tail, childKey, index.keyLength);
      ByteUtils.writeLong(record, this.tail, childKey + index.keyLength, pointerLength());
      encodeKey(prevTarget, this.tail, childKey);
      this.offset += 1;
      ByteUtils.writeIntLE(this.offset, this.head, 2, 2);
    }
    else {
      byte[] nextTail = new byte[this.tail.length];
      
      int curCount = SplitPolicy.splitPoint(childKey / fixedLen, this.offset);
      int nextCount = this.offset + 1 - curCount;
      // When the new entry lands in the lower part, one existing entry more spills to nextTail, so
      // copying starts at curCount - 1. Otherwise nextTail gets, in order, the entries up to the
      // insertion point, the new entry and the rest.
      if (childKey < curCount * fixedLen) {
        int offset = (curCount - 1) * fixedLen;
        ArrayUtil.copyRange(this.tail, offset, nextTail, 0, nextCount * fixedLen);
        ByteMover.move(this.tail, childKey, childKey + fixedLen, offset - childKey);
        ArrayUtil.copyInto(keyBytes, this.tail, childKey, index.keyLength);
        ByteUtils.writeLong(record, this.tail, childKey + index.keyLength, pointerLength());
        encodeKey(prevTarget, this.tail, childKey);
      }
      else {
        int offset = curCount * fixedLen;
        ArrayUtil.copyRange(this.tail, offset, nextTail, 0, childKey - offset);
        ArrayUtil.copyInto(keyBytes, nextTail, childKey - offset, index.keyLength);
        ByteUtils.writeLong(record, nextTail, childKey - offset + index.keyLength, pointerLength());
        encodeKey(prevTarget, nextTail, childKey - offset);
        ArrayUtil.copyRange(this.tail, childKey, nextTail, childKey - offset + fixedLen, this.offset * fixedLen - childKey);
      }
      
      boolean upgraded = (this.flags & 0x1) != 0;
      if (upgraded) {
        this.flags &= 0xFFFE;
        ByteUtils.writeIntLE(this.flags, this.head, 0, 2);
      }
      
      // nextPage is a new page for the upper part; the lower part stays at this page, or at the
      // root it takes another new page.
      long nextPage = index.getRecordCount();
      long prevTargetPage;
      if (this.parent == null) {
        prevTargetPage = index.getRecordCount();
      }
      else {
        prevTargetPage = (int)this.pageKey;
        index.releasePage(this.pageKey);
      }
      ByteUtils.writeIntLE(nextCount, this.head, 2, 2);
      ByteUtils.writeLongLE(prevTargetPage, this.head, 4, 4);
      index.storage().writePagePair(nextPage, this.head, nextTail);
      
      relinkPage(this.nextPage, nextPage, true);
      
      this.offset = curCount;
      ByteUtils.writeIntLE(this.offset, this.head, 2, 2);
      ByteUtils.writeLongLE(this.prevPage, this.head, 4, 4);
      this.nextPage = nextPage;
      ByteUtils.writeLongLE(this.nextPage, this.head, 8, 4);
      // The previous sibling's forward link is pointed at prevTargetPage, the page that now holds
      // the lower part.
      relinkPage(this.prevPage, prevTargetPage, false);
      
      if (this.parent == null)
      {
        index.storage().writePagePair(prevTargetPage, this.head, this.tail);
        
        // The last entries of the two parts become their separators in the rebuilt root.
        int midOffset = (curCount - 1) * fixedLen;
        int tailPrefixKey = ByteUtils.readInt(this.tail, midOffset + index.keyLength, pointerLength());
        int nextIndex = (nextCount - 1) * fixedLen;
        int nextPrefixKey = ByteUtils.readInt(nextTail, nextIndex + index.keyLength, pointerLength());
        initSplitNodes(this, this.tail, midOffset, tailPrefixKey, prevTargetPage, nextTail, nextIndex, nextPrefixKey, nextPage);
      }
      else
      {
        // Non-root: the parent's entry for this page gets the lower part's last key and record,
        // and an entry for the upper part goes right after it. That insertion can split the parent
        // in turn.
        int offset = (curCount - 1) * fixedLen;
        int tailPrefixKey = ByteUtils.readInt(this.tail, offset + index.keyLength, pointerLength());
        int slot = findChildSlot();
        ArrayUtil.copyRange(this.tail, offset, ((ChunkedWriter)this.parent).tail, slot, index.keyLength);
        ByteUtils.writeLong(tailPrefixKey, ((ChunkedWriter)this.parent).tail, slot + index.keyLength, ((IndexNode)this.parent).pointerLength());
        
        int nextIndex = (nextCount - 1) * fixedLen;
        int nextPrefixKey = ByteUtils.readInt(nextTail, nextIndex + index.keyLength, pointerLength());
        ((IndexNode)this.parent).appendNode(slot + index.keyLength + ((IndexNode)this.parent).pointerLength() + ((ChunkedWriter)this.parent).getLength(), ArrayUtil.sliceBytes(nextTail, nextIndex, index.keyLength), nextPrefixKey, nextPage);
      }
    }
    
    // On every path both buffers are marked dirty and written through flushPending.
    this.tailDirty = true;
    this.headDirty = true;
    flushPending();
  }
  
  /**
   * Points a neighbour page's link at curPage. isLeft selects its back link at header offset 4,
   * otherwise its forward link at offset 8, which is passed with the page number to
   * storage().seek; the neighbour is then released from the index. When caller is -1 (no
   * neighbour) it returns false and does nothing.
   */
  private boolean relinkPage(long caller, long curPage, boolean isLeft)
    throws SQLException
  {
    if (caller == -1L) {
      return false;
    }
    ((BaseIndex)this.index).storage().seek(caller + (isLeft ? 4 : 8), (int)curPage);
    this.index.releasePage(caller);
    return true;
  }
  
  /**
   * Number of bits needed for i: 1 gives 1, 255 gives 8 and 300 gives 9, while zero and negative
   * values give 0.
   */
  protected static final int bitLength(long i)
  {
    int l = 0;
    while (i > 0L) {
      l++;
      i /= 2L;
    }
    return l;
  }
  
  /**
   * Mask of the n lowest bits, e.g. maskOf(4) is 15; 0 gives 0.
   */
  private static final int maskOf(int n) {
    int i = 0;
    for (int count = 0; count < n; count++) {
      i <<= 1;
      i++;
    }
    return i;
  }
  
  /**
   * Fills a leaf header, writing the second parameter as the flags, valueLength as the entry count
   * and offset as the free space. With entries of bits bytes and two length fields of
   * keyValueWidth bits each, the record gets bits * 8 - 2 * keyValueWidth bits. Example:
   * keyValueWidth 4 and bits 3 give a 16-bit record field, record mask 0xFFFF and field masks
   * 0x0F.
   */
  protected static final void writeNodeHeader(byte[] result, int pageKey, int valueLength, int offset, long prevValue, long nextValue, int keyValueWidth, int bits)
  {
    writeHeaderFields(result, pageKey, valueLength, prevValue, nextValue);
    ByteUtils.writeIntLE(offset, result, 12, 2);
    
    result[20] = ((byte)(bits * 8 - keyValueWidth * 2));
    result[21] = ((byte)keyValueWidth);
    result[22] = result[21];
    result[23] = ((byte)bits);
    ByteUtils.writeIntLE(-1 >>> (result[20] < 32 ? 32 - result[20] : 0), result, 14, 4);
    
    result[18] = ((byte)maskOf(keyValueWidth));
    result[19] = result[18];
  }
  
  // Turns the node into an internal node holding exactly two children.
  private static final void initSplitNodes(IndexNode node, byte[] prevKey, int prevKeyLen, long prevValue, long curTailParentValue, byte[] curParentKeyValue, int curParentKeyValueLen, long parentValue, long otherParentValue)
  {
    // A leaf that becomes the root gets fresh internal buffers with 4-byte child pointers, and all
    // leaf layout fields are cleared. The node is flagged 0x1, given count 2 and no siblings. Its
    // tail receives the left child's key, record and page, then the right child's. Each page is
    // encoded first; it occupies different bytes from the key and record copied after it.
    ConnectionInfo index = (ConnectionInfo)node.index;
    
    if (node.head.length == 24) {
      node.head = new byte[12];
      node.tail = new byte[index.nodeBufferSize];
      node.freeSpace = 0;
      node.suffixMask = 0;
      node.keyBitWidth = 0;
      node.suffixBitWidth = 0;
      node.suffixMaskWidth = 0;
      node.prefixByteOffset = 0;
      node.prefixBitShift = 0;
      node.suffixByteOffset = 0;
      node.suffixBitShift = 0;
      node.prefixBits = null;
      node.suffixBits = null;
      
      node.setLength(4);
    }
    
    node.flags = 1;
    ByteUtils.writeIntLE(node.flags, node.head, 0, 2);
    
    node.offset = 2;
    ByteUtils.writeIntLE(node.offset, node.head, 2, 2);
    
    node.prevPage = -1L;
    ByteUtils.writeLongLE(node.prevPage, node.head, 4, 4);
    
    node.nextPage = -1L;
    ByteUtils.writeLongLE(node.nextPage, node.head, 8, 4);
    
    int i = 0;
    node.encodeKey(curTailParentValue, node.tail, i);
    ArrayUtil.copyRange(prevKey, prevKeyLen, node.tail, i, index.keyLength);
    i += index.keyLength;
    ByteUtils.writeLong(prevValue, node.tail, i, node.pointerLength());
    i += node.pointerLength() + node.getLength();
    node.encodeKey(otherParentValue, node.tail, i);
    ArrayUtil.copyRange(curParentKeyValue, curParentKeyValueLen, node.tail, i, index.keyLength);
    i += index.keyLength;
    ByteUtils.writeLong(parentValue, node.tail, i, node.pointerLength());
  }
  
  /**
   * Writes the 12-byte header shared by all pages: flags, entry count, previous page and next
   * page, little-endian.
   */
  protected static final void writeHeaderFields(byte[] result, int flags, int valueLength, long prevValue, long nextValue)
  {
    ByteUtils.writeIntLE(flags, result, 0, 2);
    ByteUtils.writeIntLE(valueLength, result, 2, 2);
    ByteUtils.writeLongLE(prevValue, result, 4, 4);
    ByteUtils.writeLongLE(nextValue, result, 8, 4);
  }
  
  /**
   * Writes an empty leaf with 3-byte entries, no siblings and a fully free buffer to a page
   * numbered by getRecordCount, then returns its node attached here at slot. The field widths come
   * from bitLength(keyLength); keyLength 10 gives 4 bits each, leaving 16 record bits.
   */
  private IndexNode allocateChild(int slot)
    throws SQLException
  {
    ConnectionInfo index = (ConnectionInfo)this.index;
    
    byte[] head = new byte[index.bufferSize()];
    int keyWidth = bitLength(index.keyLength);
    writeNodeHeader(head, 2, 0, index.leafBufferSize, -1L, -1L, keyWidth, 3);
    
    long pageKey = index.getRecordCount();
    index.storage().writePage(pageKey, head);
    return loadChild(this, pageKey, slot);
  }
  
  /**
   * Builds the tree by writing pages directly from the sorted source, then positions the index on
   * its first entry with seekFirst(false).
   */
  protected void bulkLoad(RecordSorter source)
    throws SQLException
  {
    bulkLoadInto(this, source, this.index.keyLength);
    BaseIndex index = (BaseIndex)this.index;
    index.seekFirst(false);
  }
  
  /**
   * Leaves are filled in source order inside one page buffer: header at 0-23, entries from 24
   * upward and key bytes downward from the end. Each full leaf is written with a forward link to a
   * page reserved in advance, and adds a separator (last key in stored form, its record, its page)
   * to an EntryCache. The separators are then packed into internal pages level by level, and the
   * cache is closed even when a write fails.
   */
  private static final void bulkLoadInto(IndexNode bTree, RecordSorter source, int keyLength)
    throws SQLException
  {
    ConnectionInfo index = (ConnectionInfo)bTree.index;
    int pointerLength = bTree.pointerLength();
    // One separator entry: key, record and child page, each pointer pointerLength bytes wide.
    byte[] buf = new byte[keyLength + pointerLength + pointerLength];
    EntryCache cache = new EntryCache(buf.length, source.getTable(), 500);
    try {
    int nodeFlags = 2;
    int keyWidth = bitLength(keyLength);
    int startBits;
    // Smallest entry size, starting at two bytes, that leaves at least 6 record bits after the two
    // length fields. Example: keyLength 10 gives 4-bit fields, so 2-byte entries carry 8 record
    // bits, and the levels cover entry sizes 2 to 6.
    for (startBits = 2; startBits * 8 - keyWidth * 2 < 6; startBits++) {}
    
    // One leaf header template per record-field width.
    byte[][] headBuf = new byte[7 - startBits][];
    // Layout for each level, worked out the same way as in resetState, so writeEntryBits can be
    // used without a node.
    byte[][] prefixBitsByLevel = new byte[headBuf.length][];
    byte[][] suffixBitsByLevel = new byte[headBuf.length][];
    int[] entryLengths = new int[headBuf.length];
    int[] keyBitWidths = new int[headBuf.length];
    int[] prefixByteOffsets = new int[headBuf.length];
    int[] prefixBitShifts = new int[headBuf.length];
    int[] suffixByteOffsets = new int[headBuf.length];
    int[] suffixBitShifts = new int[headBuf.length];
    
    for (int i = 0; i < headBuf.length; i++) {
      headBuf[i] = new byte[index.bufferSize()];
      
      writeNodeHeader(headBuf[i], nodeFlags, 0, index.leafBufferSize, -1L, -1L, keyWidth, startBits + i);
      
      byte[] b = headBuf[i];
      ByteUtils.readIntLE(b, 14, 4);
      
      short prefixBits = ByteUtils.unsignedByte(b[18]);
      short suffixBits = ByteUtils.unsignedByte(b[19]);
      short keyBitWidth = ByteUtils.unsignedByte(b[20]);
      short suffixBitWidth = ByteUtils.unsignedByte(b[21]);
      short suffixMaskWidth = ByteUtils.unsignedByte(b[22]);
      short length = ByteUtils.unsignedByte(b[23]);
      
      int prefixByteOffset = keyBitWidth / 8;
      int prefixBitShift = keyBitWidth % 8;
      byte[] prefixBits1;
      if (prefixBitShift + suffixBitWidth > 8) {
        prefixBits1 = new byte[2];
      }
      else {
        prefixBits1 = new byte[1];
      }
      prefixBits1[0] = ((byte)(prefixBits << prefixBitShift));
      if (prefixBits1.length == 2) {
        prefixBits1[1] = ((byte)(prefixBits >>> 8 - prefixBitShift));
      }
      
      int suffixByteOffset = (keyBitWidth + suffixBitWidth) / 8;
      int suffixBitShift = (keyBitWidth + suffixBitWidth) % 8;
      byte[] suffixBits1;
      if (suffixBitShift + suffixMaskWidth > 8) {
        suffixBits1 = new byte[2];
      }
      else {
        suffixBits1 = new byte[1];
      }
      suffixBits1[0] = ((byte)(suffixBits << suffixBitShift));
      if (suffixBits1.length == 2) {
        suffixBits1[1] = ((byte)(suffixBits >>> 8 - suffixBitShift));
      }
      
      prefixBitsByLevel[i] = prefixBits1;
      suffixBitsByLevel[i] = suffixBits1;
      entryLengths[i] = length;
      keyBitWidths[i] = keyBitWidth;
      prefixByteOffsets[i] = prefixByteOffset;
      prefixBitShifts[i] = prefixBitShift;
      suffixByteOffsets[i] = suffixByteOffset;
      suffixBitShifts[i] = suffixBitShift;
    }
    
    long prevPage = -1L;
    long nextPage = -1L;
    int prevPrefixKeyValue = 0;
    int prevValue = 0;
    byte[] curKey;
    byte[] prevKey;
    if (index.isDescending()) {
      curKey = new byte[512];
      prevKey = new byte[curKey.length];
    }
    else {
      prevKey = new byte[keyLength];
      curKey = new byte[keyLength];
      int keyBufLength = curKey.length;
    }
    long lastRecord = 0L;
    int entryCount = 0;
    int freeSpace = index.leafBufferSize;
    int level = 0;
    for (int i = 0; i < source.rowCount(); i++) {
      // fetchRow fills curKey and returns the key length; loadKey puts the record at the start of
      // buf.
      int keyLen = source.fetchRow(i, curKey, 0);
      source.loadKey((long)i, buf);
      long record = ByteUtils.readLong(buf, 0, pointerLength);
      int recordBits = bitLength(record);
      // A record too wide for the current level moves the page to the first level wide enough. If
      // the page already holds entries, i is rewound so all of them are written again at the new
      // width. Example: with 5 entries and i at 12, i becomes 6, and the loop increment resumes at
      // row 7.
      if (recordBits > keyBitWidths[level]) {
        do
        {
          level++;
        }
        while (keyBitWidths[level] < recordBits);
        
        freeSpace = index.leafBufferSize;
        if (entryCount > 0) {
          ArrayUtil.fillInt(headBuf[level], 24, index.leafBufferSize);
          i -= entryCount;
          i--;
          entryCount = 0;
          continue;
        }
      }
      
      int prefixNums;
      // Trailing pad is not stored, and a key shorter than keyLength counts its missing bytes as
      // pad. Example: keyLength 10 and a 6-byte key ending in one pad byte give 5.
      if (keyLen > keyLength) {
        keyLen = keyLength;
        prefixNums = countRun(curKey, keyLen, index.padByte());
      }
      else {
        prefixNums = keyLength - keyLen + countRun(curKey, keyLen, index.padByte());
      }
      
      // The first entry of a page shares nothing with a predecessor, so its whole key apart from
      // the pad is stored.
      int indexOfUniquePrefx = entryCount == 0 ? 0 : commonPrefixLength(prevKey, curKey, keyLen - prefixNums);
      int nums = keyLength - indexOfUniquePrefx - prefixNums;
      if (freeSpace >= entryLengths[level] + nums) {
        writeEntryBits(headBuf[level], 24 + entryCount * entryLengths[level], record, indexOfUniquePrefx, prefixNums, entryLengths[level], prefixBitsByLevel[level], prefixByteOffsets[level], prefixBitShifts[level], suffixBitsByLevel[level], suffixByteOffsets[level], suffixBitShifts[level]);
        
        ArrayUtil.copyRange(curKey, indexOfUniquePrefx, headBuf[level], 24 + entryCount * entryLengths[level] + freeSpace - nums, nums);
        
        freeSpace -= entryLengths[level] + nums;
        entryCount++;
        
        // The buffers swap so the key just written becomes prevKey for prefix sharing, and the
        // next row is read into the other buffer.
        byte[] d = prevKey;
        prevKey = curKey;
        curKey = d;
        int lastKeyLen = keyLen;
        lastRecord = record;
      }
      else {
        // Page full: it goes to the number reserved by the previous leaf, or a fresh one for the
        // first leaf. The next number is reserved now so the forward link can be written, and the
        // row is retried on an empty page at the narrowest level.
        long pp;
        if (nextPage == -1L) {
          pp = index.getRecordCount();
        }
        else {
          pp = nextPage;
          index.releasePage(pp);
        }
        nextPage = index.getRecordCount();
        writeNodeHeader(headBuf[level], nodeFlags, entryCount, freeSpace, prevPage, nextPage, keyWidth, entryLengths[level]);
        
        index.storage().writePage(pp, headBuf[level]);
        prevPage = pp;
        ArrayUtil.fillInt(headBuf[level], 24, index.leafBufferSize);
        if (index.isDescending()) {
          System.arraycopy(index.toKeyBytes(prevKey, true), 0, buf, 0, keyLength);
        }
        else {
          System.arraycopy(index.toKeyBytes(prevKey, true), 0, buf, 0, keyLength);
        }
        // The separator for the finished page holds its last key in stored form, that key's
        // record, and the page number scaled down.
        ByteUtils.writeLong(lastRecord, buf, keyLength, pointerLength);
        ByteUtils.writeLong(index.scaleDownToInt(pp), buf, keyLength + pointerLength, pointerLength);
        cache.addEntry(buf);
        entryCount = 0;
        freeSpace = index.leafBufferSize;
        level = 0;
        i--;
      }
    }
    // A single leaf is written at the tree's own page with flag 0x1 and needs no internal level;
    // otherwise the last leaf goes to the reserved page and adds its separator.
    long lastPage;
    if (nextPage == -1L) {
      lastPage = (int)bTree.pageKey;
      nodeFlags |= 0x1;
    }
    else {
      lastPage = nextPage;
      nextPage = -1L;
      
      if (index.isDescending()) {
        System.arraycopy(index.toKeyBytes(prevKey, true), 0, buf, 0, keyLength);
      }
      else {
        System.arraycopy(index.toKeyBytes(prevKey, true), 0, buf, 0, keyLength);
      }
      ByteUtils.writeLong(lastRecord, buf, keyLength, pointerLength);
      ByteUtils.writeLong(index.scaleDownToInt(lastPage), buf, keyLength + pointerLength, pointerLength);
      cache.addEntry(buf);
    }
    
    writeNodeHeader(headBuf[level], nodeFlags, entryCount, freeSpace, prevPage, nextPage, keyWidth, entryLengths[level]);
    
    index.storage().writePage(lastPage, headBuf[level]);
    
    // Build the internal levels from the collected separator entries.
    if (cache.size() > 0) {
      int innerFlags = 0;
      byte[] head = new byte[index.bufferSize()];
      writeHeaderFields(head, innerFlags, 0, -1L, -1L);
      // perNode separators fit in one internal page. Each pass packs the entries from start to
      // count, which are the previous level's separators, and appends to the cache the separators
      // of the pages it writes; the next pass reads only those.
      int perNode = index.nodeBufferSize / buf.length;
      int count;
      for (int start = 0; (count = cache.size()) > start; start = count) {
        long prevTargetS = -1L;
        long nextTargetS = -1L;
        int nCount = 0;
        ArrayUtil.fillInt(head, 12, index.nodeBufferSize);
        for (int ii = start; ii < count; ii++) {
          cache.getItem(ii, buf);
          if (perNode > nCount) {
            ArrayUtil.copyRange(buf, 0, head, 12 + nCount * buf.length, buf.length);
            nCount++;
          }
          else
          {
            long pp;
            if (nextTargetS == -1L) {
              pp = index.getRecordCount();
            }
            else {
              pp = nextTargetS;
              index.releasePage(pp);
            }
            nextTargetS = index.getRecordCount();
            writeHeaderFields(head, innerFlags, nCount, prevTargetS, nextTargetS);
            
            index.storage().writePage(pp, head);
            prevTargetS = pp;
            ArrayUtil.fillInt(head, 12, index.nodeBufferSize);
            // A full page's separator is a copy of its last entry with the child pointer replaced
            // by the page's own number; ii is decremented so the current entry starts the next
            // page.
            cache.getItem(ii - 1, buf);
            ByteUtils.writeLong(index.scaleDownToInt(pp), buf, keyLength + pointerLength, pointerLength);
            cache.addEntry(buf);
            nCount = 0;
            ii--;
          }
        }
        
        // A level that fits in one page is written to the tree's own page with flag 1 and adds
        // nothing to the cache, so the outer loop ends.
        long pp;
        if (nextTargetS == -1L) {
          pp = (int)bTree.pageKey;
          innerFlags |= 1;
        }
        else {
          pp = nextTargetS;
          nextTargetS = -1L;
          ByteUtils.writeLong(index.scaleDownToInt(pp), buf, keyLength + pointerLength, pointerLength);
          cache.addEntry(buf);
        }
        writeHeaderFields(head, innerFlags, nCount, prevTargetS, nextTargetS);
        index.storage().writePage(pp, head);
      }
    }
    
    } finally {
      cache.close();
    }
  }
  
  /**
   * Inserts keyValue with record starting at this node; returns false when insertKey declines a
   * duplicate.
   */
  @Override
  protected boolean fetchTail(byte[] keyValue, long record)
    throws SQLException
  {
    return insertInto(keyValue, ((ConnectionInfo)this.index).toKeyBytes(keyValue, true), record);
  }
  
  /**
   * An internal node picks a child by searching the separators: strictly for a unique index, and
   * for an ascending non-unique one with the record appended, so equal keys are ordered by record.
   * A key beyond every separator descends the rightmost path and raises each last separator on the
   * way. An empty internal node first gets a new leaf holding the key.
   */
  private boolean insertInto(byte[] keyValue, byte[] keyBytes, long record) throws SQLException {
    ConnectionInfo index = (ConnectionInfo)this.index;
    if ((this.flags & 0x2) != 0) {
      return insertKey(keyValue, keyBytes, record);
    }
    int visitingLen = index.keyLength + pointerLength() + getLength();
    int i;
    boolean insert;
    if (index.isUnique()) {
      i = ArrayUtil.searchSortedStrict(this.tail, 0, this.offset, visitingLen, keyBytes);
      insert = false;
    }
    else {
      if (index.isDescending()) {
        i = ArrayUtil.findInsertPos(this.tail, 0, this.offset, visitingLen, keyBytes);
      }
      else
      {
        // The record is written after the key in a buffer one entry wide, so the search compares
        // key and record together.
        byte[] valueBytesWithRecord = ArrayUtil.copyOfRange(keyBytes, 0, keyBytes.length, visitingLen);
        
        ByteUtils.writeLong(record, valueBytesWithRecord, index.keyLength, pointerLength());
        
        i = ArrayUtil.findInsertPos(this.tail, 0, this.offset, visitingLen, valueBytesWithRecord);
      }
      insert = true;
    }
    if (i < 0) {
      i = -1 - i;
      insert = true;
    }
    int offset = i * visitingLen;
    if (this.offset == 0) {
      IndexNode node = allocateChild(0);
      node.insertInto(keyValue, keyBytes, record);
      node.flushPending();
      appendNode(offset, keyBytes, record, node.pageKey);
      return true;
    }
    // A unique search that ends past the last entry without an insertion point targets the last
    // child, whose separator record is first set to the new record.
    if ((i == this.offset) && (!insert)) {
      i--;
      offset -= visitingLen;
      ByteUtils.writeLong(record, this.tail, offset + index.keyLength, pointerLength());
      this.headDirty = true;
      flushPending();
    }
    
    IndexNode node;
    // Down the rightmost path, each level's last separator is set to the new key and record and
    // flushed before moving down; the walk stops at a leaf or at an empty internal node.
    if (i >= this.offset) {
      node = this;
      do {
        int nodeOffset = (node.offset - 1) * (index.keyLength + node.pointerLength() + node.getLength());
        ArrayUtil.copyInto(keyBytes, node.tail, nodeOffset, node.index.keyLength);
        ByteUtils.writeLong(record, node.tail, nodeOffset + index.keyLength, node.pointerLength());
        node.headDirty = true;
        node.flushPending();
        node = loadChild(node, node.decodeKey(node.tail, nodeOffset), nodeOffset);
      } while ((node.offset > 0) && ((node.flags & 0x2) == 0));
    }
    else {
      node = loadChild(this, decodeKey(this.tail, offset), offset);
    }
    
    boolean result = node.insertInto(keyValue, keyBytes, record);
    node.flushPending();
    return result;
  }
  
  /**
   * Removes the entry with exactly this key and record from a leaf, returning false when there is
   * none and stopping early at the first greater key. The following entry is re-encoded against
   * the entry before the removed one, which changes how many bytes are freed. A non-root leaf left
   * empty is unlinked, dropped and removed from its parent.
   */
  private boolean lookupInsert(byte[] key, byte[] keyBytes, long record) throws SQLException {
    ConnectionInfo index = (ConnectionInfo)this.index;
    int mode;
    if (index.isUnique())
    {
      mode = 1033;
    }
    else
      mode = 1031;
    int lastSuffixLen = -1;
    byte[] prefixKey = new byte[index.keyLength];
    int prevPrefixLen = 0;
    
    byte[] curKey = new byte[index.keyLength];
    int curCursor = -getLength();
    int nextCursor = this.tail.length;
    
    int curPrefixLen = 0;
    int commonPrefixLen = 0;
    int nextPrefixLen = 0;
    
    int len = this.keyBitWidth / 8 + (this.keyBitWidth % 8 == 0 ? 0 : 1);
    if (len > 4) {
      len = 4;
    }
    int i;
    for (i = 0; i < this.offset; i++) {
      curCursor += getLength();
      commonPrefixLen = readBits(this.prefixBits, this.tail, curCursor + this.prefixByteOffset, this.prefixBitShift);
      
      nextPrefixLen = readBits(this.suffixBits, this.tail, curCursor + this.suffixByteOffset, this.suffixBitShift);
      
      curPrefixLen = index.keyLength - commonPrefixLen - nextPrefixLen;
      nextCursor -= curPrefixLen;
      
      for (int j = 0; j < curPrefixLen; j++) {
        curKey[(commonPrefixLen + j)] = this.tail[(nextCursor + j)];
      }
      for (int j = commonPrefixLen + curPrefixLen; j < curKey.length; j++) {
        curKey[j] = index.padByte();
      }
      int compare = index.compareKeys(curKey, key);
      if (compare > 0)
        return false;
      if (compare == 0) {
        int recordB = ByteUtils.readIntLE(this.tail, curCursor, len);
        if ((recordB & this.suffixMask) == record) {
          break;
        }
      }
      
      for (int j = 0; j < curPrefixLen; j++) {
        prefixKey[(commonPrefixLen + j)] = curKey[(commonPrefixLen + j)];
      }
      for (int j = 0; j < nextPrefixLen - prevPrefixLen; j++) {
        prefixKey[(commonPrefixLen + curPrefixLen + j)] = index.padByte();
      }
      prevPrefixLen = nextPrefixLen;
    }
    if (i == this.offset)
      return false;
    // freed starts as the removed entry's stored byte count, and when the last entry is removed
    // only that count and its slot are released.
    int freed = curPrefixLen;
    if (i < this.offset - 1) {
      int prevPrefixKeyValue = curPrefixLen;
      int curKeyValue = nextCursor;
      
      // Later entries move down one slot, and in an ascending index the vacated last slot is
      // cleared.
      ByteMover.move(this.tail, curCursor + getLength(), curCursor, (this.offset - i - 1) * getLength());
      
      if (!index.isDescending())
        ArrayUtil.fillInt(this.tail, (this.offset - 1) * getLength(), getLength());
      int nextCommonLen = readBits(this.prefixBits, this.tail, curCursor + this.prefixByteOffset, this.prefixBitShift);
      
      int nextSuffixLen = readBits(this.suffixBits, this.tail, curCursor + this.suffixByteOffset, this.suffixBitShift);
      
      int nextLen = index.keyLength - nextCommonLen - nextSuffixLen;
      int nextKeyCursor = nextCursor - nextLen;
      
      for (int j = 0; j < nextLen; j++) {
        curKey[(nextCommonLen + j)] = this.tail[(nextKeyCursor + j)];
      }
      for (int j = nextCommonLen + nextLen; j < curKey.length; j++) {
        curKey[j] = index.padByte();
      }
      
      // The next key keeps its suffix length, but its shared prefix is recomputed against
      // prefixKey, the key before the removed one. Example: keyLength 10, the removed entry
      // storing 3 bytes, the next storing 2 with suffix 2 and sharing 4 bytes with the earlier
      // key. The next entry then stores 4 bytes, so freed is 3 + 2 - 4 = 1.
      int sharedLen;
      if (i == 0) {
        sharedLen = 0;
      }
      else {
        sharedLen = commonPrefixLength(prefixKey, curKey, curKey.length - nextSuffixLen);
      }
      
      int totalLen = freed + nextLen;
      int storedLen = index.keyLength - sharedLen - nextSuffixLen;
      freed = totalLen - storedLen;
      
      // Key bytes of later entries shift up by freed, and the next entry's new bytes end where the
      // removed entry's bytes ended.
      ByteMover.move(this.tail, this.offset * getLength(), this.offset * getLength() + freed, nextKeyCursor - this.offset * getLength());
      
      ArrayUtil.copyRange(curKey, sharedLen, this.tail, curKeyValue + prevPrefixKeyValue - storedLen, storedLen);
      
      writeKeyBits(this.tail, curCursor, sharedLen, nextSuffixLen);
    }
    int released = freed + getLength();
    
    this.offset -= 1;
    ByteUtils.writeIntLE(this.offset, this.head, 2, 2);
    this.freeSpace += released;
    ByteUtils.writeIntLE(this.freeSpace, this.head, 12, 2);
    // Only a non-root leaf is dropped when empty. Its siblings are linked to each other first,
    // then its parent entry is found and removed.
    if ((this.parent != null) && (this.offset == 0)) {
      relinkPage(this.prevPage, this.nextPage, false);
      relinkPage(this.nextPage, this.prevPage, true);
      int slot = findChildSlot();
      index.seek((int)this.pageKey);
      index.dropNode(this);
      ((IndexNode)this.parent).removeChild(slot);
      ((ChunkedWriter)this.parent).flushPending();
    }
    
    this.tailDirty = true;
    this.headDirty = true;
    return true;
  }
  
  /**
   * Removes the internal entry at byte offset slot by moving later entries down. A non-root node
   * left empty is unlinked, dropped and removed from its own parent, which can cascade upward.
   */
  private void removeChild(int slot) throws SQLException {
    int fixedLen = this.index.keyLength + pointerLength() + getLength();
    ByteMover.move(this.tail, slot + fixedLen, slot, (this.offset - 1) * fixedLen - slot);
    this.offset -= 1;
    ByteUtils.writeIntLE(this.offset, this.head, 2, 2);
    if ((this.parent != null) && (this.offset == 0)) {
      relinkPage(this.prevPage, this.nextPage, false);
      relinkPage(this.nextPage, this.prevPage, true);
      int parentSlot = findChildSlot();
      ((BaseIndex)this.index).seek((int)this.pageKey);
      this.index.dropNode(this);
      ((IndexNode)this.parent).removeChild(parentSlot);
      ((ChunkedWriter)this.parent).flushPending();
    }
    
    this.tailDirty = true;
    this.headDirty = true;
  }
  
  /**
   * Removes keyValue with record from the subtree and reports whether an entry was removed.
   */
  @Override
  protected boolean removeFrom(byte[] keyValue, long record)
    throws SQLException
  {
    return removeLeaf(keyValue, ((ConnectionInfo)this.index).toKeyBytes(keyValue, true), record);
  }
  
  /**
   * An internal node binary-searches for the first separator not below the key, then tries each
   * child whose separator compares equal or greater, stopping after the first greater one. A
   * unique index tries only one child. The child that removed the entry is flushed.
   */
  private boolean removeLeaf(byte[] key, byte[] keyBytes, long record) throws SQLException {
    if ((this.flags & 0x2) != 0) {
      return lookupInsert(key, keyBytes, record);
    }
    ConnectionInfo index = (ConnectionInfo)this.index;
    int visitingLen = index.keyLength + pointerLength() + getLength();
    int i = 0;
    i = ArrayUtil.binarySearch(this.tail, 0, this.offset, visitingLen, keyBytes);
    int j = this.offset;
    if (i < 0) {
      i = -1 - i;
    }
    if ((index.isUnique()) && 
      (i < this.offset)) {
      j = i + 1;
    }
    
    int offset = i * visitingLen;
    while (i < j) {
      int compare = index.compareAt(this.tail, offset, keyBytes);
      if (compare >= 0) {
        IndexNode node = loadChild(this, decodeKey(this.tail, offset), offset);
        if (node.removeLeaf(key, keyBytes, record)) {
          node.flushPending();
          return true;
        }
        if (compare > 0) {
          return false;
        }
      }
      offset += visitingLen;i++;
    }
    
    return false;
  }
}
