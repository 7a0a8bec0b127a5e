/*
 * Implements one page of a tree index stored in an index file. Branch pages hold fixed-width
 * entries of key, record number and child page. Compressed leaf pages pack record numbers and
 * length bit fields into small entries at the front of the page and store only the unshared key
 * bytes, working back from the end of the page. Reads such as fillEntries, fillKeys, scan and
 * findRecord recurse from branches down to leaves through getChild, which caches child nodes in
 * the owning IndexFile and records where each child's entry sits in its parent. Inserts and
 * removals edit the in-memory header and data arrays, set the dirty flags and rely on saveChanges
 * to write them; full pages split and push a separator entry into the parent, and emptied pages
 * are unlinked and removed from the parent. rebuild builds the whole tree bottom-up from sorted
 * keys.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntAppender;
import com.valsalia.collect.IntList;
import com.valsalia.concurrent.SpillWriter;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.RecordPageBuffer;
import java.sql.SQLException;

public class IndexNode extends BaseNode {
  /**
   * Raw page header bytes: 12 for branch pages and 24 for compressed leaves. Every field change is
   * also written into this array with ByteCodec, so saveChanges can store it as is.
   */
  protected byte[] header = null;
  /**
   * Set whenever header bytes change; saveChanges clears it only after the write has returned.
   */
  protected boolean headerDirty = false;
  /**
   * Page body after the header. In branch pages, entries of keySize + POINTER_SIZE + entrySize
   * bytes run from the start. In compressed leaves, entrySize-byte entries run from the start and
   * key bytes grow down from the end, with freeSpace bytes between the two areas.
   */
  protected byte[] data = null;
  protected boolean dataDirty = false;

  /**
   * Mirrors header bytes 2..3; each change is written back there as well.
   */
  protected int entryCount = 0;
  protected short entrySize = 4; // size of one entry in bytes; 4 until a
                                 // compressed header says otherwise.

  protected static final int TYPE_LEAF = 0; // 0x00
  protected static final int TYPE_BRANCH = 1; // 0x01
  protected static final int TYPE_ROOT = 2; // 0x02

  /**
   * Width of the record-number field that follows the key in a branch entry; the child page
   * pointer starts right after it.
   */
  private static final int POINTER_SIZE = 4;

  /**
   * Byte offset of this node's entry in the parent's data, given at construction. findChildOffset
   * tries it first and updates it when it has to scan.
   */
  private int offset = 0;

  // bits in flags:
  // 0x0001 : root node
  // 0x0002 : leaf node with compressed entries
  private int flags = 0;
  /**
   * Sibling page links at the same level, -1 when there is none; kept in header bytes 4..7 and
   * 8..11.
   */
  private int prevPage = 0;
  private int nextPage = 0;

  /**
   * Compressed leaves only: the number of bytes between the end of the entry area and the start of
   * the key area. A new entry costs entrySize plus its stored key bytes.
   */
  private int freeSpace = 0;
  /**
   * Has the low prefixBits bits set. ANDing it with the bytes read at an entry strips the
   * length-field bits that share the last record-number byte. Example: prefixBits 16 gives 0xFFFF.
   */
  private int valueMask = 0;
  /**
   * One- or two-byte masks that select the prefix-length and suffix-length fields of an entry,
   * already shifted by their bit offsets. A mask has two bytes when its field crosses a byte
   * boundary.
   */
  private byte[] prefixMask = null;
  private byte[] suffixMask = null;
  /**
   * Byte index and bit position where the prefix-length field starts inside an entry (prefixBits /
   * 8 and prefixBits % 8). The suffix pair is the same, computed for bit prefixBits + valueBits.
   */
  private int prefixByteOffset;
  private int prefixBitOffset;
  private int suffixByteOffset;
  private int suffixBitOffset;
  /**
   * Bit layout of an entry: prefixBits bits of record number from bit 0, then valueBits bits of
   * prefix length, then suffixBits bits of suffix length.
   */
  private short prefixBits = 0;
  private short valueBits = 0;
  private short suffixBits = 0;

  // Decoded Keys
  private transient byte[] decodedKeys = null;
  /**
   * Number of entries decodeKeys walked to reach the cached key. 88888 marks the cache invalid, so
   * any smaller index restarts the walk from entry 0.
   */
  private transient int decodedIndex = 88888;
  /**
   * Key-area offset of the cached key's stored bytes, and entry-area offset of its entry.
   */
  private transient int decodedOffset, decodedPos;

  /**
   * Matches a key against the condition values. The result bits are
   * 1 when the key matches, 2 when the key lies above the upper bound and
   * 4 when the key lies below the lower bound.
   */
  protected static final int search(IndexFile node0, byte[] key, int keyOffset,
                                    int keyLength, byte[][] cond, BinaryValue expr, boolean add) throws
      SQLException {
    // Starts at the middle condition value with the whole array as the range: pos is 0 for two
    // values and 1 for three.
    return searchRange(node0, key, keyOffset, keyLength, cond, expr, (cond.length - 1) / 2, 0,
                       cond.length -
                       1, add);
  }

  /**
   * Binary search over the sorted condition values, starting at
   * <code>pos</code> inside the range <code>lower</code>..<code>upper</code>.
   */
  private static final int searchRange(IndexFile node0, byte[] key,
                                       int keyOffset, int keyLength, byte[][] cond,
                                       BinaryValue expr,
                                       int pos, int lower, int upper,
                                       boolean add) throws
      SQLException {
    // Operator 99 accepts every key.
    if (expr.operator == 99) {
      return 1;
    } else if (expr.operator == 96) {
      if (add) {
        return 1;
      } else if (cond[pos] == null) {
        // First key seen: keep a copy of its bytes.
        cond[pos] = ArrayOps.subBytes(key, keyOffset, keyLength);
      } else if (ArrayOps.compareRange(key, keyOffset, keyLength, cond[pos]) == 0) {
        return 0;
      } else {
        // Overwrites in place; cond[pos] was made keyLength bytes long by the copy above.
        ArrayOps.copyBytes(key, keyOffset, cond[pos], 0, keyLength);
      }
      return 1;
    }

    // The cases below treat an Integer.MAX_VALUE result from compareRange like equality.
    int cmp = ArrayOps.compareRange(key, keyOffset, keyLength, cond[pos]);
    switch (expr.operator) {
      case 38:
        // Operator 38: an equal comparison over the full key size matches outright.
        if (cmp == 0 && keyLength == node0.keySize) {
          return 1;
        } else {
          if (cmp != 0 && cmp != Integer.MAX_VALUE) {
            return cmp > 0 ? 2 : 4;
          } else {
            // Otherwise the key is copied with zero padding and evaluated against expr.right; only
            // a Boolean true counts as a match.
            Boolean obj = BinaryValue.evaluate(ArrayOps.copyRange(key, keyOffset, keyLength,
                (byte) 0),
                                       (Object[]) expr.right, 32,
                                       null);
            return (obj instanceof Boolean && obj.booleanValue()) ?
                1 : 0;
          }
        }
      default:
        // Other operators map the comparison sign to the result bits through ColumnDef.evalSign.
        return ColumnDef.evalSign(cmp, expr.operator);
      // Operator 40: binary search for an equal condition value. Example with cond {b, d, f}: key
      // e starts at d, moves right to f, and the range empties between them, giving 0. Key g ends
      // past f at the last slot, giving 2. Key a ends below slot 0, giving 4.
      case 40:
        if (cmp != 0 && cmp != Integer.MAX_VALUE) {
          if (cmp > 0) {
            lower = pos + 1;
          } else {
            upper = pos - 1;
          }

          int middle = (lower + upper) / 2;
          if (lower <= upper &&
              middle != pos) {
            return searchRange(node0, key, keyOffset, keyLength, cond, expr, middle, lower,
                               upper, add);
          } else if (cmp > 0) {
            // Between two values, not at either end, nothing matches but later keys still might,
            // so neither end bit is set.
            return pos >= cond.length - 1 ? 2 : 0;
          } else {
            return pos <= 0 ? 4 : 0;
          }
        } else {
          return 1;
        }
      // Operator 41 steps right from pos while the key is not below the current value. With cond
      // {lo, hi}, pos starts at 0: a key below lo gives 4, one above hi gives 2, and one from lo
      // to hi inclusive gives 1.
      case 41:
        if (cmp != 0 && cmp != Integer.MAX_VALUE) {
          if (pos < upper) {
            return (cmp >= 0) ?
                searchRange(node0, key, keyOffset, keyLength, cond, expr, pos + 1, lower,
                            upper, add) :
                4;
          } else {
            return (cmp <= 0) ? 1 : 2;
          }
        } else {
          return 1;
        }
    }
  }

  /**
   * Collects the record numbers of this node and its descendants.
   */
  protected final IntList collectEntries() throws SQLException {
    IntList R = new IntList();
    fillEntries(R);
    // Entries are gathered leftmost first; the list is reversed when the table's first nullable
    // flag is set.
    if (table.nullable[0]) {
      R.reverse();
    }
    return R;
  }

  /**
   * Writes the dirty parts of this node back to the page store.
   */
  public boolean saveChanges() throws SQLException {
    IndexFile node0 = table;
    boolean wrote = node0.flushHeader();
    // Data follows the header on the page, so it is written at position + header.length. With
    // nothing dirty the result is the index file's writable flag, otherwise true.
    if (headerDirty && dataDirty) {
      // Both parts dirty: one paired write stores header and data back to back at position.
      node0.getIndexFile().writePair(position, header, data);
      // Flags are cleared only after the write returns, so a write that throws leaves them set.
      headerDirty = false;
      dataDirty = false;
    } else if (headerDirty) {
      node0.getIndexFile().writeAt(position, header);
      headerDirty = false;
    } else if (dataDirty) {
      node0.getIndexFile().writeAt(position + header.length, data);
      dataDirty = false;
    } else {
      return wrote;
    }
    return true;
  }

  /**
   * Returns the offset of the entry in the parent node that points to this
   * node.
   */
  private final int findChildOffset() throws SQLException {
    // Only a node with a parent has an entry pointing at it; calling this on a root throws.
    if (parent == null) {
      throw ErrorFactory.create(
          "Please reindex index expression " + table.sqlText +
          ": Failed to find his parent node for a child index node at:" +
          position, 143360);
    }

    // Firstly, we assume that the result will be gotten through the index we
    // used last time.

    IndexNode node1 = (IndexNode) parent;
    // Fast path: the entry at the remembered offset still holds this page's number. The pointer
    // sits after the key and the 4-byte record number.
    if (offset < node1.entryCount) {
      if (position == ByteCodec.getIntBE(
          node1.data,
          offset + table.keySize + POINTER_SIZE,
          node1.entrySize)) {
        return offset;
      }
    }

    // Otherwise scan the parent's entries for the pointer to this page.

    byte[] childOffsetBytes = ByteCodec.toBytes( (int) position);
    // Slow path: walk every parent entry, leaving offset at the match so the next call takes the
    // fast path.
    offset = 0;
    for (int i = 0; i < node1.entryCount; i++) {
      if (ArrayOps.compareRange(
          node1.data,
          offset + table.keySize + POINTER_SIZE,
          node1.entrySize,
          childOffsetBytes) ==
          0) {
        return offset;
      }
      offset += table.keySize + POINTER_SIZE + node1.entrySize;
    }
    // Reaching the end means the parent holds no entry for this page, which is reported with the
    // reindex error.
    throw ErrorFactory.create(
        "Please reindex index expression " + table.sqlText +
        ": Failed to find a child node at:" +
        position + " in his parent node.", 143360);
  }

  /**
   * Opens the root: passes the index file and its blockCount to the base constructor with no
   * parent, then loads the page header and body.
   */
  public IndexNode(IndexFile node0) throws SQLException {
    super(node0, null, node0.blockCount);
    readHeader();
  }

  /**
   * Returns the cached child node at <code>childOffset</code>, creating and
   * registering it when it isn't cached yet.
   */
  private static IndexNode getChild(IndexNode parent, int childOffset,
                                    int node0) throws SQLException {
    // Nodes are cached per parent and child page, so repeated descents through the same entry get
    // the same node object while it stays cached.
    IndexNode R = (IndexNode) parent.table.getCachedEntry(parent, childOffset);
    if (R == null) {
      R = new IndexNode(parent, childOffset, node0);
      parent.table.putEntry(R);
    }
    return R;
  }

  /**
   * childOffset is the child's page number and becomes its position; node0 is the byte offset of
   * its entry in the parent's data.
   */
  private IndexNode(IndexNode parent, int childOffset, int node0) throws
      SQLException {
    super(parent.table, parent, childOffset);
    this.offset = node0;
    readHeader();
  }

  private void readHeader() throws SQLException {
    // Only the 2-byte flags are read first, because bit 0x02 decides whether the header is 12 or
    // 24 bytes and how large the body buffer must be.
    byte[] b = new byte[2];
    table.getIndexFile().readAt(position, b);
    flags = ByteCodec.readInt(b, 0, 2);
    boolean compressed = (flags & 0x02) != 0;
    if (compressed) {
      header = new byte[24];
      data = new byte[ table.maxKeySize];
    } else {
      header = new byte[12];
      data = new byte[ table.payloadSize];
    }
    // Reads header and body in one call, with the body directly after the header.
    table.getIndexFile().readPair(position, header, data);

    entryCount = ByteCodec.readInt(header, 2, 2);
    prevPage = ByteCodec.readInt(header, 4, 4);
    nextPage = ByteCodec.readInt(header, 8, 4);

    // The compressed header adds free space, value mask, the two all-ones field masks, the three
    // field widths and the entry size, each byte read as unsigned.
    if (compressed) {
      freeSpace = ByteCodec.readInt(header, 12, 2);
      valueMask = ByteCodec.readInt(header, 14, 4);
      short prefixValue = (short) (header[18] & 0xff);
      short suffixValue = (short) (header[19] & 0xff);
      prefixBits = (short) (header[20] & 0xff);
      valueBits = (short) (header[21] & 0xff);
      suffixBits = (short) (header[22] & 0xff);
      entrySize = (short) (header[23] & 0xff);

      prefixByteOffset = prefixBits / 8;
      prefixBitOffset = prefixBits % 8;
      // Example: prefixBits 12 and valueBits 6 give byte 1, bit 4. Since 4 + 6 exceeds 8, the mask
      // spans two bytes: 0x3F shifted left 4 gives 0xF0 in the first byte and 0x3F >>> 4 = 0x03 in
      // the second.
      if (prefixBitOffset + valueBits > 8) {
        prefixMask = new byte[2];
      } else {
        prefixMask = new byte[1];
      }
      prefixMask[0] = (byte) (prefixValue << prefixBitOffset);
      if (prefixMask.length == 2) {
        prefixMask[1] = (byte) (prefixValue >>> (8 - prefixBitOffset));
      }

      // The suffix-length field starts right after the prefix-length field. With prefixBits 16 and
      // both widths 4, it starts at byte 2, bit 4 with mask 0xF0, and the prefix mask is 0x0F.
      suffixByteOffset = (prefixBits + valueBits) / 8;
      suffixBitOffset = (prefixBits + valueBits) % 8;
      if (suffixBitOffset + suffixBits > 8) {
        suffixMask = new byte[2];
      } else {
        suffixMask = new byte[1];
      }

      suffixMask[0] = (byte) (suffixValue << suffixBitOffset);
      if (suffixMask.length == 2) {
        suffixMask[1] = (byte) (suffixValue >>> (8 - suffixBitOffset));
      }
    }
  }

  /**
   * Reads the bits selected by <code>mask</code> at <code>offset</code>.
   */
  private static final int extractBits(byte[] mask, byte[] data, int offset,
                                       int bitOffset) {
    // Assembles mask.length bytes, treating the byte at the higher index as more significant,
    // masks each one, then shifts the field down to bit 0. Example: mask {0xF0} over byte 0xA7
    // gives 0xA0 >>> 4 = 10.
    int R = 0;
    for (int i = mask.length - 1; i >= 0; i--) {
      R = (R << 8) |
          ( (mask[i] & data[offset + i]) & 0xFF);
    }
    return R >>> bitOffset;
  }

  /**
   * populates the supplied <code>R</code> with the record numbers contained in
   * this node and its descendants if it is an intermediate node.
   *
   * @param R IntList
   */
  protected final void fillEntries(IntList R) throws SQLException {
    int offset = 0;
    if ( (flags & 0x02) != 0) { // compressed.
      // Bytes needed for the record-number bits, rounded up: prefixBits 16 gives 2 and 17 gives 3.
      // The value mask then drops any length bits read with the last byte.
      int valueBytes = (prefixBits / 8) +
          ( (prefixBits % 8 == 0) ? 0 : 1);

      // A record number takes at most 4 bytes.
      if (valueBytes > 4) {
        valueBytes = 4;
      }
      int value;

      for (int i = 0; i < entryCount; i++) {
        value = ByteCodec.readInt(data, offset, valueBytes) & valueMask;
        if (value > 0) {
          R.add(value);
        }
        offset += entrySize;
      }
    } else {
      // Branch page: recurse into each child in entry order.
      for (int i = 0; i < entryCount; i++) {
        // The entry's own offset is passed so the child remembers where its entry sits in this
        // node.
        IndexNode child = getChild(this,
                                         ByteCodec.getIntBE(
                                             data,
                                             offset + table.keySize +
                                             POINTER_SIZE,
                                             entrySize),
                                         offset);
        child.fillEntries(R);
        offset += table.keySize +
            POINTER_SIZE + entrySize;
      }
    }
  }

  /**
   * Collects the decoded keys of this node and its descendants, in order.
   */
  protected com.valsalia.collect.AbstractObjectList collectKeys() throws SQLException {
    com.valsalia.collect.ObjectList R = new com.valsalia.collect.ObjectList();
    fillKeys(R);
    return R;
  }

  /**
   * Recursively adds the decoded keys to <code>R</code>.
   *
   * @param R AbstractObjectList
   * @throws SQLException
   */
  private final void fillKeys(com.valsalia.collect.AbstractObjectList R) throws
      SQLException {
    IndexFile node0 = table;
    int offset = 0;
    int prefixLength, suffixLength, lowKeyLength;

    if ( (flags & 0x02) != 0) { // compressed.
      // key0 is reused across entries. Each key's prefix bytes are whatever the previous key left
      // there, which is how the prefix sharing is undone, so entries must be decoded in order from
      // the first.
      byte[] key0 = new byte[node0.keySize];
      int offset0 = -entrySize;
      // Key bytes are stored from the end of data downward, entry 0's first; offset1 steps down by
      // each entry's stored length.
      int offset1 = data.length;
      int offset2,
          offset3,
          offset4;
      offset2 = offset3 = offset4 = 0;

      int valueBytes = (prefixBits / 8) +
          ( (prefixBits % 8 == 0) ? 0 : 1);
      if (valueBytes > 4) {
        valueBytes = 4;
      }

      for (int i = 0; i < entryCount; i++) {
        offset0 += entrySize;

        prefixLength = extractBits(prefixMask, data,
                                   offset0 + prefixByteOffset, prefixBitOffset);
        suffixLength = extractBits(suffixMask, data,
                                   offset0 + suffixByteOffset, suffixBitOffset);
        // A negative stored length means the two length fields add up to more than the key size.
        lowKeyLength = node0.keySize - prefixLength - suffixLength;
        if (lowKeyLength < 0) {
          throw ErrorFactory.create("Please reindex index expression " +
                                    node0.sqlText +
                                    ": Found some corrupted information at:" +
                                    position, 143360);
        }
        offset1 -= lowKeyLength;
        for (int j = 0; j < lowKeyLength; j++) {
          key0[prefixLength + j] = data[offset1 + j];
        }
        // The suffix part is refilled with the pad byte keyFlag, not kept from the previous key.
        for (int j = prefixLength + lowKeyLength; j < key0.length; j++) {
          key0[j] = node0.keyFlag;
        }
        // A copy is added because key0 is overwritten by the next entry.
        R.add(ArrayOps.copyOf(key0));
      }
    } else {
      for (int i = 0; i < entryCount; i++) {
        IndexNode child = getChild(this,
                                         ByteCodec.getIntBE(
                                             data,
                                             offset + node0.keySize +
                                             POINTER_SIZE,
                                             entrySize),
                                         offset);
        child.fillKeys(R);
        offset += node0.keySize +
            POINTER_SIZE + entrySize;
      }
    }
  }

  /**
   * Passes to <code>appender</code> the record numbers whose keys match the
   * given expression, descending into child nodes.
   */
  public void scan(IntAppender appender, BinaryValue target, byte[][] bound) throws
      SQLException {
    IndexFile node0 = table;
    int cResult = 0;
    int offset = 0;
    int prefixLength, suffixLength, lowKeyLength;

    if ( (flags & 0x02) != 0) { // compressed.
      byte[] key0 = new byte[node0.keySize];
      // offset0 starts one entry before 0, so the loop's first step lands on entry 0.
      int offset0 = -entrySize;
      int offset1 = data.length;
      int offset2, offset3, offset4;
      offset2 = offset3 = offset4 = 0;
      // -1 never equals a decoded suffix length, so the first entry is always compared.
      int suffixLength0 = -1;

      int valueBytes = (prefixBits / 8) +
          ( (prefixBits % 8 == 0) ? 0 : 1);
      if (valueBytes > 4) {
        valueBytes = 4;
      }
      for (int i = 0; i < entryCount; i++) {
        offset0 += entrySize;

        prefixLength = extractBits(prefixMask, data,
                                   offset0 + prefixByteOffset, prefixBitOffset);
        suffixLength = extractBits(suffixMask, data,
                                   offset0 + suffixByteOffset, suffixBitOffset);
        lowKeyLength = node0.keySize - prefixLength - suffixLength;
        if (lowKeyLength == 0 && suffixLength0 == suffixLength) {
          // Same key as the previous entry: reuse its match result.
          if ( (cResult & 1) != 0) {
            int value = ByteCodec.readInt(data, offset0, valueBytes) & valueMask;
            if (value > 0) {
              appender.add(value);
            }
          }
        } else {
          offset1 -= lowKeyLength;
          System.arraycopy(data, offset1, key0, prefixLength, lowKeyLength);
          for (int j = prefixLength + lowKeyLength; j < key0.length; j++) {
            key0[j] = node0.keyFlag;
          }

          // Match bits come from search with add false, so operator 96 filters out repeated keys
          // here.
          cResult = search(node0,
                           key0,
                           0,
                           node0.keySize,
                           bound,
                           target, false);

          // Bit 2 means the key is above the upper bound; entries are ordered by key, so no later
          // entry can match.
          if ( (cResult & 2) != 0) {
            return;
          }
          if ( (cResult & 1) != 0) {
            int value = ByteCodec.readInt(data, offset0, valueBytes) & valueMask;
            if (value > 0) {
              appender.add(value);
            }
          }
          // Updated only for compared entries, so a run of equal keys reuses the first comparison.
          suffixLength0 = suffixLength;
        }
      }
    } else {
      // Branch entry: key, 4-byte record number, then a child pointer of entrySize bytes.
      int entryLength = node0.keySize +
          POINTER_SIZE + entrySize;

      int startIndex = 0, endIndex = entryCount;

      // Operator 37 jumps straight to the slot of bound[0]. A negative searchSlots result r
      // becomes slot -1 - r; for example -3 becomes 2.
      if (target.operator == 37) {
        startIndex = ArrayOps.searchSlots(data, 0, entryCount, entryLength, bound[0]);
        if (startIndex < 0) {
          startIndex = -1 - startIndex;
        }
        // In a unique index, a bound covering the full key size can match one entry only, so only
        // that slot is visited.
        if (node0.isUnique() && startIndex < entryCount) {
          if (node0.keySize == bound[0].length) {
            endIndex = startIndex + 1;
          }
        }
        offset = entryLength * startIndex;
      }

      for (int j = startIndex; j < endIndex; j++) {
        // add true makes operator 96 pass every branch key, so repeated keys are filtered only at
        // the leaves.
        cResult = search(node0, data, offset,
                         node0.keySize,
                         bound,
                         target, true);

        // A branch key is the largest key of its child, because rebuild and the splits store the
        // last key of each page. A key below the lower bound therefore means the whole child is
        // below, and it is skipped.
        if ( (cResult & 4) == 0) {
          IndexNode child = getChild(this,
                                           ByteCodec.getIntBE(
                                               data,
                                               offset + node0.keySize +
                                               POINTER_SIZE,
                                               entrySize),
                                           offset);
          child.scan(appender, target, bound);
          // A child whose key is above the upper bound may still hold matches at its low end; once
          // it is scanned, no later entry can match.
          if ( (cResult & 2) != 0) {
            break;
          }
        }
        offset += entryLength;
      }
    }
  }

  /**
   * Returns the record number stored for <code>key</code>, or 0 when the key
   * isn't found.
   */
  public int findRecord(byte[] key) throws
      SQLException {
    IndexFile node0 = table;
    int offset = 0;
    int prefixLength, suffixLength, lowKeyLength, cmp, position,
        oLength, startIndex, endIndex;
    // Compressed leaf: a linear walk that decodes every key. Entries ascend, so the first stored
    // key greater than the search key ends the walk with 0.
    if ( (flags & 0x02) != 0) { // compressed.
      byte[] key0 = new byte[node0.keySize];
      int offset0 = -entrySize;
      int offset1 = data.length;
      int offset2,
          offset3,
          offset4;
      offset2 = offset3 = offset4 = 0;

      int valueBytes = (prefixBits / 8) +
          ( (prefixBits % 8 == 0) ? 0 : 1);
      if (valueBytes > 4) {
        valueBytes = 4;
      }
      for (int i = 0; i < entryCount; i++) {
        offset0 += entrySize;

        prefixLength = extractBits(prefixMask, data,
                                   offset0 + prefixByteOffset, prefixBitOffset);
        suffixLength = extractBits(suffixMask, data,
                                   offset0 + suffixByteOffset, suffixBitOffset);
        lowKeyLength = node0.keySize - prefixLength - suffixLength;

        offset1 -= lowKeyLength;
        for (int j = 0; j < lowKeyLength; j++) {
          key0[prefixLength + j] = data[offset1 + j];
        }
        for (int j = prefixLength + lowKeyLength; j < key0.length; j++) {
          key0[j] = node0.keyFlag;
        }

        cmp = ArrayOps.compareRange(key0, 0, node0.keySize, key);
        if (cmp > 0) {
          return 0;
        } else if (cmp == 0) {
          // Returns the first equal entry's record number; in a non-unique index, later duplicates
          // are not returned.
          return ByteCodec.readInt(data, offset0, valueBytes) & valueMask;
        }
      }
      return 0;
    } else {
      position = 0;
      oLength = node0.keySize +
          POINTER_SIZE + entrySize;
      endIndex = entryCount;
      // A negative slot result r becomes -1 - r. A unique index checks only that slot; otherwise
      // every later entry may be visited.
      startIndex = ArrayOps.searchSlots(data, 0, entryCount, oLength, key);
      if (startIndex < 0) {
        startIndex = -1 - startIndex;
      }
      if (node0.isUnique()) {
        if (startIndex < entryCount) {
          endIndex = startIndex + 1;
        }
      }
      offset = oLength * startIndex;
      for (int i = startIndex; i < endIndex; i++) {
        cmp = ArrayOps.compareRange(data, offset, node0.keySize, key);
        // Entries below the key are skipped. A miss in the child of an entry strictly above the
        // key ends the search; a miss under an equal entry moves on, since equal keys may continue
        // under the next entry.
        if (cmp >= 0) {
          IndexNode child = getChild(this,
                                           ByteCodec.getIntBE(
                                               data,
                                               offset + node0.keySize +
                                               POINTER_SIZE,
                                               entrySize),
                                           offset);
          position = child.findRecord(key);
          if (position > 0) {
            return position;
          } else if (cmp > 0) { // Search is over once past the key.
            return 0;
          }
        }
        offset += oLength;
      }
      return 0;
    }
  }

  private static final int trailingCount(byte[] key, byte padByte) {
    return trailingCount(key, key.length, padByte);
  }

  /**
   * Counts pad bytes at the end of the first keyLength bytes: {A, B, pad, pad} gives 2, an all-pad
   * key gives keyLength, and an empty range gives 0.
   */
  private static final int trailingCount(byte[] key, int keyLength,
                                         byte padByte) {
    int i = keyLength - 1;
    while (i >= 0 && key[i] == padByte) {
      i--;
    }
    return keyLength - 1 - i;
  }

  /**
   * Counts equal leading bytes, stopping at comparableSize; both arrays must be at least that
   * long.
   */
  private static final int commonPrefixLength(byte[] k0, byte[] k1,
                                              int comparableSize) {
    int R = 0;
    while (R < comparableSize && k0[R] == k1[R]) {
      R++;
    }
    return R;
  }

  /**
   * Writes one compressed entry: the record number low byte first, zero-filled up to pointerSize
   * (the entry size), then ORs in both length fields. The zero fill is what lets the ORs work
   * without clearing old bits first.
   */
  private static void packEntry(byte[] buffer,
                                int offset,
                                int pointer,
                                int prefixLength,
                                int suffixLength,
                                int pointerSize,
                                byte[] prefixMask,
                                int prefixByteOffset,
                                int prefixBitOffset,
                                byte[] suffixMask,
                                int suffixByteOffset,
                                int suffixBitOffset) {
    int i = 0;
    while (pointer > 0) {
      buffer[offset + i] = (byte) (pointer & 0xFF);
      pointer >>>= 8;
      i++;
    }
    while (i < pointerSize) {
      buffer[offset + i] = 0;
      i++;
    }

    // stores the prefix and suffix lengths behind the record number.
    buffer[offset +
        prefixByteOffset] |=
        (byte) ( (prefixLength << prefixBitOffset) & 0xFF);
    // A field that crosses into the next byte puts its high bits there. Example: prefix length 21
    // at bit offset 4 stores 0x50 in the first byte and 21 >>> 4 = 1 in the second, which
    // extractBits with mask {0xF0, 0x03} reads back as 21.
    if (prefixMask.length == 2) {
      buffer[offset + prefixByteOffset + 1] |= (byte) (prefixLength >>> (8 -
        prefixBitOffset));
    }
    buffer[offset +
        suffixByteOffset] |=
        (byte) ( (suffixLength << suffixBitOffset) & 0xFF);
    if (suffixMask.length == 2) {
      buffer[offset + suffixByteOffset + 1] |= (byte) (suffixLength >>>
        (8 - suffixBitOffset));
    }
  }

  /**
   * Replaces an entry's two length fields and keeps its record number. The first field byte keeps
   * only the bits outside prefixMask[0], and every later byte is zeroed, since only length bits
   * live above byte prefixByteOffset.
   */
  private void writeBits(byte[] data, int offset, int prefixLength,
                         int suffixLength) {
    data[offset + prefixByteOffset] &= 0xFF ^ prefixMask[0];
    for (int i = prefixByteOffset + 1; i < entrySize; i++) {
      data[offset + i] = 0;
    }
    data[offset + prefixByteOffset] |= (byte) ( (prefixLength << prefixBitOffset) &
                                               0xFF);
    if (prefixMask.length == 2) {
      data[offset + prefixByteOffset + 1] |= (byte) (prefixLength >>>
        (8 - prefixBitOffset));
    }
    data[offset + suffixByteOffset] |= (byte) ( (suffixLength << suffixBitOffset) &
                                               0xFF);
    if (suffixMask.length == 2) {
      data[offset + suffixByteOffset + 1] |= (byte) (suffixLength >>>
        (8 - suffixBitOffset));
    }
  }

  // Widens every entry by fence bytes so that record numbers get more bits.
  private void growEntrySize(int fence) {
    byte[] data = this.data;
    // Entries are moved from the last one backward into the widened layout. Each destination lies
    // at or above its source, so bytes are read before they are overwritten. The key area is
    // untouched; the growth comes out of freeSpace, which insertCompressed checks first.
    int offset = ( (entrySize + fence) * entryCount) - 1;
    int offset0;
    // Byte-aligned case: the length-field bytes move up, fence zero bytes go below them, and the
    // record bytes stay in place. Example: entrySize 3, prefixBits 16, fence 1 keeps bytes 0-1 as
    // record, makes byte 2 a new zero byte, and old byte 2 becomes byte 3.
    if (prefixBitOffset == 0) {
      offset0 = (entryCount - 1) * entrySize;
      while (offset0 >= 0) {
        for (int i = entrySize - 1; i >= prefixByteOffset; i--) {
          data[offset--] = data[offset0 + i];
        }
        for (int i = 0; i < fence; i++) {
          data[offset--] = 0;
        }
        for (int i = prefixByteOffset - 1; i >= 0; i--) {
          data[offset--] = data[offset0 + i];
        }
        offset0 -= entrySize;
      }
    } else {
      // Unaligned case: the byte at prefixByteOffset holds the top record bits below
      // prefixBitOffset and length bits above it. Its length bits move to the new position and its
      // record bits stay, with fence - 1 zero bytes between, so the length fields keep their bit
      // offset inside the byte.
      byte shiftMask = (byte) ( (1 << prefixBitOffset) - 1);
      byte signMask = (byte) ~shiftMask;
      byte b0;
      offset0 = (entryCount - 1) * entrySize;
      while (offset0 >= 0) {
        for (int i = entrySize - 1; i > prefixByteOffset; i--) {
          data[offset--] = data[offset0 + i];
        }
        b0 = data[offset0 + prefixByteOffset];

        // split the shared byte around the new bytes.
        data[offset--] = (byte) (b0 & signMask);
        for (int j = 0; j < fence - 1; j++) {
          data[offset--] = 0;
        }
        data[offset--] = (byte) (b0 & shiftMask);

        for (int i = prefixByteOffset - 1; i >= 0; i--) {
          data[offset--] = data[offset0 + i];
        }
        offset0 -= entrySize;
      }
    }
    // update the header fields and the masks.
    freeSpace -= entryCount * fence;
    ByteCodec.writeInt(freeSpace, header, 12, 2);
    // The record field widens by 8 bits per added byte. valueMask follows it; a width of 32 or
    // more gives all bits set, because a shift by 32 acts as a shift by 0 in Java.
    prefixBits += fence * 8;
    header[20] = (byte) prefixBits;
    valueMask = 0xFFFFFFFF >>> (32 -
                                (prefixBits >=
                                 32 ? 0 : prefixBits));
    ByteCodec.writeInt(valueMask, header, 14, 4);
    entrySize += fence;
    header[23] = (byte) entrySize;
    short prefixValue = (short) (header[18] & 0xff);
    short suffixValue = (short) (header[19] & 0xff);

    // Field offsets and masks are recomputed the same way readHeader derives them.
    prefixByteOffset = prefixBits / 8;
    prefixBitOffset = prefixBits % 8;
    if (prefixBitOffset + valueBits > 8) {
      prefixMask = new byte[2];
    } else {
      prefixMask = new byte[1];
    }

    prefixMask[0] = (byte) (prefixValue << prefixBitOffset);
    if (prefixMask.length == 2) {
      prefixMask[1] = (byte) (prefixValue >>> (8 - prefixBitOffset));
    }

    suffixByteOffset = (prefixBits + valueBits) / 8;
    suffixBitOffset = (prefixBits + valueBits) % 8;
    if (suffixBitOffset + suffixBits > 8) {
      suffixMask = new byte[2];
    } else {
      suffixMask = new byte[1];
    }

    suffixMask[0] = (byte) (suffixValue << suffixBitOffset);
    if (suffixMask.length == 2) {
      suffixMask[1] = (byte) (suffixValue >>> (8 - suffixBitOffset));
    }
  }

  /**
   * Forces the next decodeKeys call to restart from entry 0. This is needed once data is
   * rewritten, because the cached key and offsets describe the old layout.
   */
  private void invalidateCache() {
    decodedIndex = 88888;
  }

  /**
   * Key-area start of the stored bytes of entry index - 1.
   */
  private int decodedOffsetAt(int index) {
    if (decodedIndex != index) {
      decodeKeys(index);
    }
    return decodedOffset;
  }

  /**
   * Decodes entries in order up to the key of entry index - 1 and returns a copy. Moving forward
   * continues from the cached entry; moving back restarts at entry 0, since prefix bytes come from
   * earlier keys. Example: from an invalid cache, decodeKeys(3) walks entries 0, 1 and 2, and a
   * following decodeKeys(4) decodes only entry 3.
   */
  private byte[] decodeKeys(int index) {
    int steps;
    if (decodedIndex != index) {
      if (index < decodedIndex) {
        steps = index;
        decodedPos = -entrySize;
        decodedOffset = data.length;
        if (decodedKeys == null) {
          decodedKeys = new byte[ table.keySize];
        }
      } else {
        steps = index - decodedIndex;
        // Continue from the cached entry; decodedOffset already points at its stored bytes.
        decodedPos = (decodedIndex - 1) * entrySize;
      }

      for (int j, i = 0; i < steps; i++) {
        decodedPos += entrySize;
        // decode leading informations.
        int prefixLength = extractBits(prefixMask, data,
                                       decodedPos + prefixByteOffset,
                                       prefixBitOffset);
        int suffixLength = extractBits(suffixMask, data,
                                       decodedPos + suffixByteOffset,
                                       suffixBitOffset);
        int lowKeyLength = table.keySize - prefixLength -
            suffixLength;

        decodedOffset -= lowKeyLength;

        // move low Segment to the end of decodedKeys[].
        for (j = 0; j < lowKeyLength; j++) {
          decodedKeys[prefixLength + j] = data[decodedOffset + j];
        }

        // fill trailing bytes with specific padding byte.
        for (j = prefixLength + lowKeyLength; j < decodedKeys.length; j++) {
          decodedKeys[j] = table.keyFlag;
        }
      }

      // Set up the valid index.
      decodedIndex = index;
    }

    // Return a copy, since the cached buffer is reused.

    byte[] R = new byte[decodedKeys.length];
    for (int i = 0; i < decodedKeys.length; i++) {
      R[i] = decodedKeys[i];
    }
    return R;
  }

  /**
   * Record number of entry index - 1, read at the cached entry position after decoding up to it.
   */
  private int getRecordAt(int index) {
    if (decodedIndex != index) {
      decodeKeys(index);
    }

// Get the record number.

    int prefixLength = (prefixBits / 8) +
        ( (prefixBits % 8 == 0) ? 0 : 1);

    // A record number takes at most 4 bytes.
    if (prefixLength > 4) {
      prefixLength = 4;
    }

    return ByteCodec.readInt(data, decodedPos, prefixLength) & valueMask;
  }

  /**
   * Inserts a key into this compressed leaf node.
   * @param key byte[]
   * @param value int
   * @throws SQLException
   * @return boolean
   */
  private boolean insertKey(byte[] key, int value) throws SQLException {
    IndexFile node0 = table;

    // Longer keys can't be stored; shorter ones are padded later through the suffix length.
    if (key.length > node0.keySize) {
      throw ErrorFactory.create(
          "An unknown error when insert: keyLength is " +
          node0.keySize + " but the value length is " + key.length,
          139264);
    }

    // Codes 34 (unique) and 32 tell ColumnDef.evalSign how to judge each stored key against the
    // new key; entries are skipped while bit 1 of its result is clear.
    int condition;
    if (node0.isUnique()) {
      condition = 34;
    } else {
      condition = 32;
    }

    // cKey holds the key before the insert point, bytes1 the key at it.
    byte[] cKey = new byte[node0.keySize];
    int oldOffset = 0;
    byte[] bytes1 = new byte[node0.keySize];
    // cursor and cOffset track the current entry and its stored key bytes, as in the decoding
    // loops. After the loop they describe the entry at the insert point.
    int cursor = -entrySize;
    int cOffset = data.length;
    int result = 0;
    int targetOffset = 0;
    int targetLength = 0;

    int k = 0;
    while (k < entryCount) {
      cursor += entrySize;

      targetOffset = extractBits(prefixMask, data, cursor + prefixByteOffset,
                                 prefixBitOffset);
      targetLength = extractBits(suffixMask, data, cursor + suffixByteOffset,
                                 suffixBitOffset);

      result = node0.keySize - targetOffset - targetLength;
      if (result < 0) {
        throw ErrorFactory.create("Please reindex index expression " +
                                  node0.sqlText +
                                  ": Found some corrupted information at:" +
                                  position, 143360);
      }
      cOffset -= result;
      for (int i = 0; i < result; i++) {
        bytes1[targetOffset + i] = data[cOffset + i];
      }
      for (int i = targetOffset + result; i < bytes1.length; i++) {
        bytes1[i] = node0.keyFlag;
      }

      int cmp = ArrayOps.compareKeys(bytes1, key);
      if ( (ColumnDef.evalSign(cmp, condition) & 1) == 0) {
        // For a skipped entry, its stored bytes are folded into cKey, so cKey follows the key just
        // before the insert point; insertCompressed needs it for the new key's prefix.
        for (int i = 0; i < result; i++) {
          cKey[targetOffset + i] = bytes1[targetOffset + i];
        }
        for (int i = 0; i < targetLength - oldOffset; i++) {
          cKey[targetOffset + result + i] = node0.keyFlag;
        }
        oldOffset = targetLength;
        k++;
        continue;
      }
      // In a unique index, the stopping entry must not equal the key; Integer.MIN_VALUE and
      // MAX_VALUE results count as equal too.
      if ( (cmp == 0 ||
            cmp == Integer.MAX_VALUE ||
            cmp == Integer.MIN_VALUE) &&
          node0.isUnique()) {
        throw ErrorFactory.create("Failed to insert a duplicate key of Record " +
                                  value, 143360);
      }
      break;
    }

// we have found the insert point; just insert key at position <k>.

    if (k == entryCount) {
      cursor += entrySize;
      result = targetOffset = targetLength = 0;
    }

    insertCompressed(k, key, value, cKey, bytes1, cOffset, cursor, result,
                     targetOffset, targetLength);
    // Both parts are only marked dirty here; saveChanges writes them.
    headerDirty = true;
    dataDirty = true;
    return true;
  }

  /**
   * Stores the key at entry <code>position</code>, splitting this node when
   * it has not enough free space.
   */
  private void insertCompressed(int position, byte[] key, int value,
                                byte[] prevKey, byte[] nextKey, int dataEnd,
                                int cursor, int nextLowLength,
                                int nextPrefixLength, int nextSuffixLength) throws
      SQLException {
    IndexFile node0 = table;
    // The suffix length counts the bytes the key lacks up to keySize plus its own trailing pad
    // bytes. Example: keySize 8 and a 4-byte key ending in 2 pad bytes give 6.
    int suffixLength = node0.keySize - key.length + trailingCount(key, node0.keyFlag);
    // The first entry keeps no prefix; for any other entry, bytes shared with prevKey are not
    // stored again.
    int prefixLength = position == 0 ? 0 :
        commonPrefixLength(prevKey, key, node0.keySize - suffixLength);
    int lowKeyLength = node0.keySize - prefixLength - suffixLength;
    if (lowKeyLength < 0) {
      throw ErrorFactory.create("Please reindex index expression " +
                                node0.sqlText +
                                ": Found some corrupted information at:" +
                                position, 143360);
    }
    // needed is the free space the insert takes: one entry slot plus the stored key bytes.
    int needed = entrySize + lowKeyLength;
    int recnoBits = bitLength(value);
    int fence = 0;
    // every entry grows by one byte per 8 missing bits of record number.
    while (recnoBits > prefixBits) {
      // Example: prefixBits 16 and record 70000 (17 bits) give fence 1 and add entryCount + 1
      // bytes, one per existing entry and one for the new entry.
      recnoBits -= 8;
      fence++;
      needed += entryCount + 1;
    }
    int shared = 0;
    if (position < entryCount) {
      // the following key may share more leading bytes with the new key.
      shared = commonPrefixLength(key, nextKey, nextKey.length - nextSuffixLength) -
          nextPrefixLength;
      // Shared bytes move from the next key's stored part into its prefix, so they are taken back
      // off needed.
      if (shared != 0) {
        nextPrefixLength += shared;
        nextLowLength -= shared;
        needed -= shared;
      }
    }
    if (freeSpace >= needed) {
      // Widening shifts every earlier entry by fence bytes, so the cursor moves by position *
      // fence. growEntrySize already took entryCount * fence from freeSpace, which leaves only the
      // new entry's part in needed.
      if (fence > 0) {
        growEntrySize(fence);
        cursor += position * fence;
        needed -= entryCount * fence;
      }
      if (position < entryCount) {
        if (shared != 0) {
          // Re-encodes the next entry's lengths before it is shifted along with the other entries.
          writeBits(data, cursor, nextPrefixLength, nextSuffixLength);
        }
        // Opens one slot at cursor by moving the entries from the insert point to the end up by
        // entrySize.
        System.arraycopy(data, cursor, data, cursor + entrySize,
                   entryCount * entrySize - cursor);
        // keysStart is the lowest used key byte. Stored bytes of later entries lie below dataEnd
        // and slide down by lowKeyLength - shared; the next key's shortened part and then the new
        // key's bytes are written into the gap.
        int keysStart = freeSpace + entryCount * entrySize;
        System.arraycopy(data, keysStart, data, keysStart + shared - lowKeyLength,
                   dataEnd - keysStart);
        ArrayOps.copyBytes(nextKey, nextPrefixLength, data,
                           dataEnd + shared - lowKeyLength, nextLowLength);
      }
      // When appending, dataEnd is the lowest used key byte, so the new key's bytes go right below
      // it.
      packEntry(data, cursor, value, prefixLength, suffixLength, entrySize,
                prefixMask, prefixByteOffset, prefixBitOffset, suffixMask,
                suffixByteOffset, suffixBitOffset);
      ArrayOps.copyBytes(key, prefixLength, data,
                         dataEnd + shared - lowKeyLength + nextLowLength,
                         lowKeyLength);
      entryCount++;
      ByteCodec.writeInt(entryCount, header, 2, 2);
      freeSpace -= needed;
      ByteCodec.writeInt(freeSpace, header, 12, 2);
    } else {
      // Page full, so split. Example with 30 entries: inserting at 25 splits at 20, at 15 splits
      // at 15, and at 5 splits at 10. Inserting at 0 or at the end leaves all but one entry on one
      // side.
      int breakPoint = position;
      if (breakPoint == 0) {
        breakPoint++;
      } else if (breakPoint == entryCount) {
        breakPoint--;
      } else if (breakPoint > entryCount * 2 / 3) {
        breakPoint = entryCount * 2 / 3;
      } else if (breakPoint > entryCount / 3) {
        breakPoint = entryCount / 2;
      } else {
        breakPoint = entryCount / 3;
      }
      // The countValue entries from breakPoint on form the right half; leftSplit tells which half
      // takes the new key.
      int countValue = entryCount - breakPoint;
      boolean leftSplit = position < breakPoint;
      byte[] bytes1 = new byte[data.length];

      // last key of the left half.
      byte[] cKey = decodeKeys(breakPoint);
      int midRecno = getRecordAt(breakPoint);
      int midOffset = decodedOffsetAt(breakPoint);

      // first key of the right half.
      byte[] midPredKey = decodeKeys(breakPoint + 1);
      int midPredKeyOffset = decodedOffsetAt(breakPoint + 1);
      int midPredKeyLength = trailingCount(midPredKey, node0.keyFlag);

      byte[] maxKey = decodeKeys(entryCount);
      int maxKeyOffset = decodedOffsetAt(entryCount);
      int maxRecno = getRecordAt(entryCount);

      // The cache must be cleared before the halves are rewritten, since it describes the unsplit
      // page.
      invalidateCache();

      // The right half starts with its first key stored whole.
      int firstLength = midPredKey.length - midPredKeyLength;
      ArrayOps.copyBytes(midPredKey, 0, bytes1, bytes1.length - firstLength,
                         firstLength);
      ArrayOps.copyBytes(data, breakPoint * entrySize, bytes1, 0,
                         countValue * entrySize);
      // The first right entry gets prefix length 0, since its predecessor is now on another page.
      writeBits(bytes1, 0, 0, midPredKeyLength);
      // The key bytes of the other right entries lie between the last entry's offset and the first
      // right entry's offset, and are copied below the whole first key.
      ArrayOps.copyBytes(data, maxKeyOffset, bytes1,
                         bytes1.length - firstLength -
                         (midPredKeyOffset - maxKeyOffset),
                         midPredKeyOffset - maxKeyOffset);
      // Each half's free space is what its entry slots and key bytes leave unused.
      int rightFree = bytes1.length - countValue * entrySize - firstLength -
          (midPredKeyOffset - maxKeyOffset);
      int leftFree = midOffset - breakPoint * entrySize;
      int newPage = node0.takeFreeBlock();
      int oldPage;
      if (parent == null) {
        oldPage = node0.takeFreeBlock();
      } else {
        oldPage = position;
        node0.setFreeBlock(position);
      }

      if ( (flags & 0x01) != 0) {
        // the split pages are no longer the root.
        flags &= 0xFFFE;
        ByteCodec.writeInt(flags, header, 0, 2);
      }

      // The same header buffer is first stamped with the other half's count, link and free space
      // and written to newPage, then rewritten for the half this node keeps.
      if (leftSplit) {
        // the right half goes to the new page.
        freePage(nextPage, newPage, true);
        ByteCodec.writeInt(countValue, header, 2, 2);
        ByteCodec.writeInt(oldPage, header, 4, 4);
        ByteCodec.writeInt(rightFree, header, 12, 2);
        node0.getIndexFile().writePair(newPage, header, bytes1);
        entryCount = breakPoint;
        ByteCodec.writeInt(entryCount, header, 2, 2);
        ByteCodec.writeInt(prevPage, header, 4, 4);
        nextPage = newPage;
        ByteCodec.writeInt(nextPage, header, 8, 4);
        freeSpace = leftFree;
        ByteCodec.writeInt(freeSpace, header, 12, 2);
      } else {
        // the left half goes to the new page.
        freePage(prevPage, newPage, false);
        ByteCodec.writeInt(breakPoint, header, 2, 2);
        ByteCodec.writeInt(oldPage, header, 8, 4);
        ByteCodec.writeInt(leftFree, header, 12, 2);
        node0.getIndexFile().writePair(newPage, header, data);
        entryCount = countValue;
        ByteCodec.writeInt(entryCount, header, 2, 2);
        prevPage = newPage;
        ByteCodec.writeInt(prevPage, header, 4, 4);
        ByteCodec.writeInt(nextPage, header, 8, 4);
        freeSpace = rightFree;
        ByteCodec.writeInt(freeSpace, header, 12, 2);
        // This node keeps the right half, so its body becomes the new buffer.
        data = bytes1;
      }
      // Root split: the key goes into the kept half, which is written to oldPage. This node then
      // becomes a two-entry branch root over both pages, and each root entry carries the last key
      // and record number of its half.
      if (parent == null) {
        insertKey(key, value);
        node0.getIndexFile().writePair(oldPage, header, data);
        if (!leftSplit) {
          int swap = newPage;
          newPage = oldPage;
          oldPage = swap;
        }
        // When the new key lands at the end of a half, it becomes that half's last key and
        // replaces the stored separator.
        if (leftSplit && position == breakPoint) {
          cKey = key;
          midRecno = value;
        } else if (position == breakPoint + countValue) {
          maxKey = key;
          maxRecno = value;
        }
        initRoot(this, cKey, 0, midRecno, oldPage, maxKey,
                 0, maxRecno, newPage);
      } else {
        // Non-root split: this node's parent entry is rewritten and a second entry is inserted for
        // the new page, which may split the parent in turn. The key is then inserted again into
        // this smaller node.
        int parentOffset = findChildOffset();
        if (leftSplit) {
          if (position == breakPoint) {
            cKey = key;
            midRecno = value;
          }
          // Left split: the parent entry for this node now carries the left half's last key, and a
          // new entry after it carries the page-wide maximum for newPage.
          ArrayOps.copyInto(cKey, ( (IndexNode) parent).data, parentOffset,
                            node0.keySize);
          ByteCodec.putIntBE(midRecno, ( (IndexNode) parent).data,
                               parentOffset + node0.keySize, 4);
          ( (IndexNode) parent).insertAt(parentOffset + node0.keySize + 4 +
                                         ( (IndexNode) parent).entrySize,
                                         maxKey, maxRecno, newPage);
        } else {
          ( (IndexNode) parent).insertAt(parentOffset, cKey, midRecno, newPage);
        }
        ( (IndexNode) parent).saveChanges();
        insertKey(key, value);
      }
    }
  }

  /**
   * Inserts an entry pointing to <code>childPage</code> at
   * <code>offset</code> of this branch node, splitting it when full.
   * @param offset int
   * @param key byte[]
   * @param recno int
   * @param childPage int
   * @throws SQLException
   */
  private void insertAt(int offset, byte[] key, int recno, int childPage) throws
      SQLException {
    IndexFile node0 = table;
    int entryLength = node0.keySize + 4 +
        entrySize;

    // If another fixed-size entry fits, later entries shift up and the key, record number and
    // child pointer are written at offset.
    if (data.length / entryLength > entryCount) {
      System.arraycopy(data, offset, data, offset + entryLength,
                 entryCount * entryLength - offset);
      ArrayOps.copyInto(key, data, offset, node0.keySize);
      ByteCodec.putIntBE(recno, data, offset + node0.keySize, 4);
      ByteCodec.putIntBE(childPage, data, offset + node0.keySize +
                           POINTER_SIZE, entrySize);
      entryCount++;
      ByteCodec.writeInt(entryCount, header, 2, 2);
    } else {
      byte[] sBytes = new byte[data.length];

      // The split point is chosen as in insertCompressed, from the slot of the new entry.
      int breakPoint = offset / entryLength;
      if (breakPoint == 0) {
        breakPoint++;
      } else if (breakPoint == entryCount + 1) {
        breakPoint--;
      } else if (breakPoint > entryCount * 2 / 3) {
        breakPoint = entryCount * 2 / 3;
      } else if (breakPoint > entryCount / 3) {
        breakPoint = entryCount / 2;
      } else {
        breakPoint = entryCount / 3;
      }

      // countValue counts the entries for the new right page once the new entry is added. The
      // copies below place the new entry in its slot on whichever half it falls.
      int countValue = entryCount + 1 - breakPoint;
      if (offset < breakPoint * entryLength) {
        // the new entry stays in the left half.
        int j = (breakPoint - 1) * entryLength;
        ArrayOps.copyBytes(data, j, sBytes, 0, countValue * entryLength);
        System.arraycopy(data, offset, data, offset + entryLength, j - offset);
        ArrayOps.copyInto(key, data, offset, node0.keySize);
        ByteCodec.putIntBE(recno, data, offset + node0.keySize, 4);
        ByteCodec.putIntBE(childPage, data, offset + node0.keySize +
                             POINTER_SIZE, entrySize);
      } else {
        int j = breakPoint * entryLength;
        ArrayOps.copyBytes(data, j, sBytes, 0, offset - j);
        ArrayOps.copyInto(key, sBytes, offset - j, node0.keySize);
        ByteCodec.putIntBE(recno, sBytes, offset - j + node0.keySize, 4);
        ByteCodec.putIntBE(childPage, sBytes, offset - j + node0.keySize +
                             POINTER_SIZE, entrySize);
        ArrayOps.copyBytes(data, offset, sBytes, offset - j + entryLength,
                           entryCount * entryLength - offset);
      }
      // A page made by a split is never the root; a root's role moves to the new root built below.
      if ( (flags & 0x01) != 0) {
        flags &= 0xFFFE;
        ByteCodec.writeInt(flags, header, 0, 2);
      }
      int newPage = node0.takeFreeBlock();
      int oldPage;
      if (parent == null) {
        oldPage = node0.takeFreeBlock();
      } else {
        oldPage = (int) position;
        node0.setFreeBlock((int) position);
      }
      // The right half goes to newPage with its previous link set to oldPage; this node keeps the
      // left half.
      ByteCodec.writeInt(countValue, header, 2, 2);
      ByteCodec.writeInt(oldPage, header, 4, 4);
      node0.getIndexFile().writePair(newPage, header, sBytes);
      freePage(nextPage, newPage, true);
      entryCount = breakPoint;
      ByteCodec.writeInt(entryCount, header, 2, 2);
      ByteCodec.writeInt(prevPage, header, 4, 4);
      nextPage = newPage;
      ByteCodec.writeInt(nextPage, header, 8, 4);
      freePage(prevPage, oldPage, false);

      // Root: the left half moves to oldPage and this node becomes a root holding the two halves'
      // last keys.
      if (parent == null) {
        node0.getIndexFile().writePair(oldPage, header, data);
        int lastOffset = (breakPoint - 1) * entryLength;
        int lastRecno = ByteCodec.getIntBE(data, lastOffset + node0.keySize, 4);
        int maxOffset = (countValue - 1) * entryLength;
        int maxRecno = ByteCodec.getIntBE(sBytes, maxOffset + node0.keySize, 4);
        initRoot(this, data, lastOffset, lastRecno, oldPage, sBytes,
                 maxOffset, maxRecno, newPage);
      } else {
        // Otherwise, the parent entry of this node takes the left half's last key and record
        // number, and a new entry for newPage follows it; the parent may split in turn.
        int lastOffset = (breakPoint - 1) * entryLength;
        int lastRecno = ByteCodec.getIntBE(data, lastOffset + node0.keySize, 4);
        int parentOffset = findChildOffset();
        ArrayOps.copyBytes(data, lastOffset, ( (IndexNode) parent).data,
                           parentOffset, node0.keySize);
        ByteCodec.putIntBE(lastRecno, ( (IndexNode) parent).data,
                             parentOffset + node0.keySize, 4);
        int maxOffset = (countValue - 1) * entryLength;
        int maxRecno = ByteCodec.getIntBE(sBytes, maxOffset + node0.keySize, 4);
        ( (IndexNode) parent).insertAt(parentOffset + node0.keySize + 4 +
                                       ( (IndexNode) parent).entrySize,
                                       ArrayOps.subBytes(sBytes, maxOffset,
                                                         node0.keySize),
                                       maxRecno, newPage);
        ( (IndexNode) parent).saveChanges();
      }
    }

    headerDirty = true;
    dataDirty = true;
  }

  /**
   * Stores <code>value</code> as the previous (or next) page pointer of the
   * page at <code>offset</code>.
   * @param offset int
   * @param value int
   * @param prev boolean true for the previous page pointer
   * @throws SQLException
   * @return boolean
   */
  private boolean freePage(int offset, int value, boolean prev) throws
      SQLException {

    // -1 marks a missing sibling, so there is no link to update.
    if (offset == -1) {
      return false;
    }
    // Writes value into the sibling's previous-page field (bytes 4..7) or next-page field (bytes
    // 8..11). A split passes newPage; a removal passes the other neighbour, which unlinks this
    // page.
    table.getIndexFile().writeIntLEAt(offset + (prev ? 4 : 8),
                                                     value);

    table.setFreeBlock(offset);
    return true;
  }

  /**
   * Calculates the number of bits it takes to represent <code>value</code>.
   *
   * @param value int
   * @return int
   */
  protected static final int bitLength(int value) {
    // Examples: 10 gives 4 and 70000 gives 17; 0 and negative values give 0.
    int R = 0;
    while (value > 0) {
      value /= 2;
      R++;
    }
    return R;
  }

  /**
   * Returns an int with the low nnn bits set: 4 gives 15, and 0 or less gives 0.
   */
  private static final int bitMask(int nnn) {
    int i = 0;
    int m = 0;
    while (i < nnn) {
      m <<= 1;
      m++;
      i++;
    }
    return m;
  }

  /**
   * Fills a compressed leaf header. Both length fields get valueBits bits and the record number
   * gets the rest of the entry. Example: entrySize 3 and valueBits 4 give 16 record bits, value
   * mask 0xFFFF and field masks of 15.
   */
  protected static final void initHeader(byte[] header, int flags, int entryCount,
                              int freeSpace, int prevPage, int nextPage,
                              int valueBits, int entrySize) {

    //initializing header
    writeHeader(header, flags, entryCount, prevPage, nextPage);

    ByteCodec.writeInt(freeSpace, header, 12, 2);

    header[20] = (byte) (entrySize * 8 - valueBits * 2);
    header[21] = (byte) valueBits;
    header[22] = header[21];
    header[23] = (byte) entrySize;

    ByteCodec.writeInt(0xFFFFFFFF >>> (32 - ( (header[20] >= 32) ? 0 : header[20])),
               header,
               14, 4);
    header[18] = (byte) bitMask(valueBits);
    header[19] = header[18];
  }

  /**
   * Turns <code>node0</code> into an uncompressed root node with two entries.
   */
  private static final void initRoot(IndexNode node0,
                               byte[] key0, int offset0, int recno0, int offset1,
                               byte[] key1, int offset2, int recno1, int offset3) {

    // A compressed leaf is switched to the branch layout: a 12-byte header, a payload-sized body,
    // no compression fields and 4-byte child pointers.
    IndexFile node2 = node0.table;

    if (node0.header.length == 24) {
      node0.header = new byte[12];
      node0.data = new byte[node2.payloadSize];

      // drop the compression settings.
      node0.freeSpace = 0;
      node0.valueMask = 0;
      node0.prefixBits = 0;
      node0.valueBits = 0;
      node0.suffixBits = 0;
      node0.prefixByteOffset = 0;
      node0.prefixBitOffset = 0;
      node0.suffixByteOffset = 0;
      node0.suffixBitOffset = 0;
      node0.prefixMask = null;
      node0.suffixMask = null;
      node0.entrySize = 4;
    }
    // Flag 1 marks the root, and a root has no siblings.
    node0.flags = 1;
    ByteCodec.writeInt(node0.flags, node0.header, 0, 2);

    node0.entryCount = 2;
    ByteCodec.writeInt(node0.entryCount, node0.header, 2, 2);
    node0.prevPage =  - 1;
    ByteCodec.writeInt(node0.prevPage, node0.header, 4, 4);
    node0.nextPage =  - 1;
    ByteCodec.writeInt(node0.nextPage, node0.header, 8, 4);

    // Entry 0 holds key0 and recno0 and points to page offset1; entry 1 holds key1 and recno1 and
    // points to page offset3.
    int offset = 0;
    ArrayOps.copyBytes(key0, offset0, node0.data, offset,
                    node2.keySize);
    ByteCodec.putIntBE(recno0, node0.data,
                    offset + node2.keySize, 4);
    ByteCodec.putIntBE(offset1, node0.data,
                    offset + node2.keySize + 4, node0.entrySize);
    offset += node2.keySize + 4 + node0.entrySize;

    ArrayOps.copyBytes(key1, offset2, node0.data, offset,
                    node2.keySize);
    ByteCodec.putIntBE(recno1, node0.data,
                    offset + node2.keySize, 4);
    ByteCodec.putIntBE(offset3, node0.data,
                    offset + node2.keySize + 4, node0.entrySize);
  }

  /**
   * Writes the standard 12 byte page header: flags (2 bytes), entry count
   * (2 bytes), previous page (4 bytes) and next page (4 bytes).
   *
   * @param header byte[]
   * @param flags int
   * @param entryCount int
   * @param prevPage int
   * @param nextPage int
   */
  protected static final void writeHeader(byte[] header, int flags, int entryCount,
                               int prevPage, int nextPage) {
    ByteCodec.writeInt(flags, header, 0, 2);
    ByteCodec.writeInt(entryCount, header, 2, 2);
    ByteCodec.writeInt(prevPage, header, 4, 4);
    ByteCodec.writeInt(nextPage, header, 8, 4);
  }

  /**
   * Builds the index from the sorted keys in <code>buffer</code>: fills
   * compressed leaf pages first, then the branch levels above them.
   */
  protected static final void rebuild(IndexNode node, RecordPageBuffer buffer,
                                      int keyLength) throws SQLException {

    IndexFile node0 = node.table;

    // key, record number and child page of each parent entry.
    byte[] kBuffer = new byte[keyLength + POINTER_SIZE + POINTER_SIZE];
    // RZ spills the parent entry of each finished page; the branch levels are built from it
    // afterwards.
    SpillWriter RZ = new SpillWriter(kBuffer.length, buffer.getConfig(),
                                     500);
    int flag = 2;
    // Length fields must hold values up to keyLength, so each gets bitLength(keyLength) bits.
    int valueBits = bitLength(keyLength);
    int minEntrySize;
    // Finds the smallest entry size of at least 2 bytes that leaves at least 6 record bits after
    // the two length fields. keyLength 10 gives 2 (16 - 8 = 8) and keyLength 100 gives 3 (24 - 14
    // = 10).
    for (minEntrySize = 2; minEntrySize * 8 - valueBits * 2 < 6; minEntrySize++) {
    }

    // one leaf page buffer for each possible entry size.
    byte[][] headers = new byte[7 - minEntrySize][];
    byte[][] prefixMasks = new byte[headers.length][];
    byte[][] suffixMasks = new byte[headers.length][];
    int[] entrySizes = new int[headers.length];
    int[] recnoBits = new int[headers.length];
    int[] prefixByteOffsets = new int[headers.length];
    int[] prefixBitOffsets = new int[headers.length];
    int[] suffixByteOffsets = new int[headers.length];
    int[] suffixBitOffsets = new int[headers.length];

    // Precomputes masks and offsets for each entry size from minEntrySize up to 6, the same way
    // readHeader derives them from a header.
    for (int m = 0; m < headers.length; m++) {
      headers[m] = new byte[node0.keyLength];
      initHeader(headers[m], flag, 0, node0.maxKeySize,
                 -1, -1, valueBits, minEntrySize + m);

      byte[] page = headers[m];
      ByteCodec.readInt(page, 14, 4);
      short prefixValue = (short) (page[18] & 0xff);
      short suffixValue = (short) (page[19] & 0xff);
      short pageRecnoBits = (short) (page[20] & 0xff);
      short pageValueBits = (short) (page[21] & 0xff);
      short pageSuffixBits = (short) (page[22] & 0xff);
      short pageEntrySize = (short) (page[23] & 0xff);

      int prefixByteOffset = pageRecnoBits / 8;
      int prefixBitOffset = pageRecnoBits % 8;
      byte[] prefixMask;
      if (prefixBitOffset + pageValueBits > 8) {
        prefixMask = new byte[2];
      } else {
        prefixMask = new byte[1];
      }
      prefixMask[0] = (byte) (prefixValue << prefixBitOffset);
      if (prefixMask.length == 2) {
        prefixMask[1] = (byte) (prefixValue >>> (8 - prefixBitOffset));
      }

      int suffixByteOffset = (pageRecnoBits + pageValueBits) / 8;
      int suffixBitOffset = (pageRecnoBits + pageValueBits) % 8;
      byte[] suffixMask;
      if (suffixBitOffset + pageSuffixBits > 8) {
        suffixMask = new byte[2];
      } else {
        suffixMask = new byte[1];
      }
      suffixMask[0] = (byte) (suffixValue << suffixBitOffset);
      if (suffixMask.length == 2) {
        suffixMask[1] = (byte) (suffixValue >>> (8 - suffixBitOffset));
      }

      prefixMasks[m] = prefixMask;
      suffixMasks[m] = suffixMask;
      entrySizes[m] = pageEntrySize;
      recnoBits[m] = pageRecnoBits;
      prefixByteOffsets[m] = prefixByteOffset;
      prefixBitOffsets[m] = prefixBitOffset;
      suffixByteOffsets[m] = suffixByteOffset;
      suffixBitOffsets[m] = suffixBitOffset;
    }

    int prevLeaf = -1;
    int nextLeaf = -1;
    // key and prevKey swap after each stored key, so the previous key stays available for prefix
    // sharing without a copy.
    byte[] key = new byte[512];
    byte[] prevKey = new byte[key.length];
    int prevKeyLength = 0;
    int prevRecno = 0;
    int count = 0;
    // free is the gap between the entry slots, which grow from byte 24, and the key bytes, which
    // grow down from byte 24 + maxKeySize.
    int free = node0.maxKeySize;
    int level = 0;
    for (int i = 0; i < buffer.getRecordCount(); i++) {
      int length = buffer.readRecordFields(i, key);
      buffer.readKey(i, kBuffer);
      int recno = ByteCodec.getIntBE(kBuffer, 0, 4);
      int bits = bitLength(recno);
      // A record number too wide for the current size moves to the smallest size that fits.
      // Entries already on this page are dropped and re-read, since their slots have the old size.
      // Example: with 5 entries placed and i = 12, i becomes 6 and the loop step brings it to 7,
      // the page's first record.
      if (bits > recnoBits[level]) {
        // the record number needs a wider entry: restart the page.
        do {
          level++;
        } while (recnoBits[level] < bits);
        free = node0.maxKeySize;
        if (count > 0) {
          ArrayOps.clear(headers[level], 24, node0.maxKeySize);
          i -= count;
          i--;
          count = 0;
          continue;
        }
      }
      int suffixLength;
      // Record keys longer than keyLength are cut; shorter ones count their missing bytes as
      // suffix.
      if (length > keyLength) {
        length = keyLength;
        suffixLength = trailingCount(key, length, node0.keyFlag);
      } else {
        suffixLength = keyLength - length + trailingCount(key, length, node0.keyFlag);
      }
      // Each page's first key is stored whole, so every page decodes on its own.
      int prefixLength = count == 0 ? 0 :
          commonPrefixLength(prevKey, key, length - suffixLength);
      int lowKeyLength = keyLength - prefixLength - suffixLength;
      // The entry slot is at 24 + count * entrySize, and its key bytes go right below the keys
      // already stored.
      if (free >= entrySizes[level] + lowKeyLength) {
        packEntry(headers[level], 24 + count * entrySizes[level], recno,
                  prefixLength, suffixLength, entrySizes[level],
                  prefixMasks[level], prefixByteOffsets[level],
                  prefixBitOffsets[level], suffixMasks[level],
                  suffixByteOffsets[level], suffixBitOffsets[level]);
        ArrayOps.copyBytes(key, prefixLength, headers[level],
                           24 + count * entrySizes[level] + free - lowKeyLength,
                           lowKeyLength);
        free -= entrySizes[level] + lowKeyLength;
        count++;
        byte[] swap = prevKey;
        prevKey = key;
        key = swap;
        prevKeyLength = length;
        prevRecno = recno;
      } else {
        // the page is full: write it and add its last key to the parents.
        int page;
        // The first full page takes a fresh block; later pages use the block reserved as the
        // previous page's next link, so each header can name its successor before it is written.
        if (nextLeaf == -1) {
          page = node0.takeFreeBlock();
        } else {
          page = nextLeaf;
          node0.setFreeBlock(page);
        }
        nextLeaf = node0.takeFreeBlock();
        initHeader(headers[level], flag, count, free, prevLeaf, nextLeaf,
                   valueBits, entrySizes[level]);
        node0.getIndexFile().writeAt(page, headers[level]);
        prevLeaf = page;
        ArrayOps.clear(headers[level], 24, node0.maxKeySize);
        // Parent entry: the page's last key padded with keyFlag, its record number and the page
        // number.
        System.arraycopy(prevKey, 0, kBuffer, 0, prevKeyLength);
        if (prevKeyLength < keyLength) {
          ArrayOps.fill(kBuffer, prevKeyLength, keyLength - prevKeyLength,
                        node0.keyFlag);
        }
        ByteCodec.putIntBE(prevRecno, kBuffer, keyLength, 4);
        ByteCodec.putIntBE(page, kBuffer, keyLength + 4, 4);
        RZ.append(kBuffer);
        count = 0;
        free = node0.maxKeySize;
        level = 0;
        // Retry the current record on a fresh page at the smallest entry size.
        i--;
      }
    }
    int lastPage;
    // This branch also covers an empty buffer, which yields a root leaf with zero entries.
    if (nextLeaf == -1) {
      // a single leaf is the root.
      lastPage = (int) node.position;
      flag |= 1;
    } else {
      lastPage = nextLeaf;
      nextLeaf = -1;
      System.arraycopy(prevKey, 0, kBuffer, 0, prevKeyLength);
      if (prevKeyLength < keyLength) {
        ArrayOps.fill(kBuffer, prevKeyLength, keyLength - prevKeyLength,
                      node0.keyFlag);
      }
      ByteCodec.putIntBE(prevRecno, kBuffer, keyLength, 4);
      ByteCodec.putIntBE(lastPage, kBuffer, keyLength + 4, 4);
      RZ.append(kBuffer);
    }
    initHeader(headers[level], flag, count, free, prevLeaf, nextLeaf,
               valueBits, entrySizes[level]);
    node0.getIndexFile().writeAt(lastPage, headers[level]);

    // Branch levels are built only when at least one leaf was written elsewhere, that is, when
    // there are two or more leaves.
    if (RZ.getCount() > 0) {
      int branchFlag = 0;
      byte[] branch = new byte[node0.keyLength];
      writeHeader(branch, branchFlag, 0, -1, -1);
      // Branch entries are kBuffer-sized: key, record number and child page.
      int perPage = node0.payloadSize / kBuffer.length;
      int end;
      // each pass builds one branch level from the entries of the level below.
      for (int start = 0; (end = RZ.getCount()) > start; start = end) {
        int prevBranch = -1;
        int nextBranch = -1;
        int branchCount = 0;
        ArrayOps.clear(branch, 12, node0.payloadSize);
        for (int j = start; j < end; j++) {
          RZ.readBlock(j, kBuffer);
          // When a branch page is full, it is written, and its last entry is re-read, pointed at
          // this page and appended to RZ for the level above. j steps back to retry the entry that
          // did not fit.
          if (perPage > branchCount) {
            ArrayOps.copyBytes(kBuffer, 0, branch, 12 + branchCount * kBuffer.length,
                               kBuffer.length);
            branchCount++;
          } else {
            int page;
            if (nextBranch == -1) {
              page = node0.takeFreeBlock();
            } else {
              page = nextBranch;
              node0.setFreeBlock(page);
            }
            nextBranch = node0.takeFreeBlock();
            writeHeader(branch, branchFlag, branchCount, prevBranch, nextBranch);
            node0.getIndexFile().writeAt(page, branch);
            prevBranch = page;
            ArrayOps.clear(branch, 12, node0.payloadSize);
            RZ.readBlock(j - 1, kBuffer);
            ByteCodec.putIntBE(page, kBuffer, keyLength + 4, 4);
            RZ.append(kBuffer);
            branchCount = 0;
            j--;
          }
        }
        int lastBranch;
        // A level that fits in one page becomes the root at the node's position, and appending
        // nothing then ends the loop. Otherwise the last page's last entry, still in kBuffer, gets
        // its page number and is appended, which starts another level.
        if (nextBranch == -1) {
          lastBranch = (int) node.position;
          branchFlag |= 1;
        } else {
          lastBranch = nextBranch;
          nextBranch = -1;
          ByteCodec.putIntBE(lastBranch, kBuffer, keyLength + 4, 4);
          RZ.append(kBuffer);
        }
        writeHeader(branch, branchFlag, branchCount, prevBranch, nextBranch);
        node0.getIndexFile().writeAt(lastBranch, branch);
      }
    }
    RZ.release();
  }

  /**
   * Descends from a branch to the compressed leaf that should hold the key, keeping each branch's
   * last key equal to its subtree's largest key.
   */
  public boolean insert(byte[] key, int value) throws SQLException {
      if ( (flags & 0x02) != 0) {
        return insertKey(key, value);
      }
      int oLength = table.keySize + 4 + entrySize;
      int searchState;
      int offset = 0;

      // Unique indexes look for any equal slot and others for the last one. A negative result r
      // becomes insertion slot -1 - r and marks the key as not found (searchState 1).
      if (table.isUnique()) {
        offset = ArrayOps.searchSlots(data, 0, entryCount, oLength, key);
        searchState = 0;
      } else {
        offset = ArrayOps.searchLast(data, 0, entryCount, oLength, key);
        searchState = 1;
      }
      if (offset < 0) {
        offset = -1 - offset;
        searchState = 1;
      }
      int offsetForFALogic = offset;
      offset *= oLength;
      int diff = -1;
      // diff compares the entry before the slot with the key; when the slot is past the end, diff
      // becomes the search state.
      if (offsetForFALogic > 0 && table.isUnique()) {
        diff = ArrayOps.compareRange(data, offset - oLength, table.keySize, key);
        if (offsetForFALogic == entryCount) {
          searchState = diff;
        }
      }
      // An empty branch gets a fresh leaf holding the key and an entry pointing to it.
      if (entryCount == 0) {
        IndexNode idxChild = createChild(0);
        idxChild.insert(key, value);
        idxChild.saveChanges();
        insertAt(offset, key, value, (int) idxChild.position);
        return true;
      }
      // When the slot is past the end and the last entry equals the key, the last entry takes the
      // new record number and the descent continues into its child.
      if (offsetForFALogic == entryCount && searchState == 0) {
        offsetForFALogic--;
        offset -= oLength;
        ByteCodec.putIntBE(value, data, offset + table.keySize, 4);
        dataDirty = true;
        saveChanges();
      }
      IndexNode idxChild2;
      if (offsetForFALogic >= entryCount) {
        // the key is beyond the last entry: update the last entries down the tree.
        idxChild2 = this;
        // Each branch on the rightmost path gets the new key and record number in its last entry,
        // since the new key is that subtree's maximum. The walk stops at a compressed leaf or an
        // empty node.
        do {
          int lom = idxChild2.entryCount - 1;
          lom *= table.keySize + 4 + idxChild2.entrySize;
          ArrayOps.copyInto(key, idxChild2.data, lom, idxChild2.table.keySize);

          ByteCodec.putIntBE(value, idxChild2.data,
                          lom + table.keySize, 4);
          idxChild2.dataDirty = true;
          idxChild2.saveChanges();

          idxChild2 = getChild(idxChild2, ByteCodec.getIntBE(idxChild2.data,
                  lom + table.keySize + 4, idxChild2.entrySize), lom);
        } while (idxChild2.entryCount > 0 && (idxChild2.flags & 0x02) == 0);
      } else {
        idxChild2 = getChild(this, ByteCodec.getIntBE(data,
                offset + table.keySize + 4, entrySize), offset);
        // When the entry before the slot equals the key and the chosen child's first keySize data
        // bytes compare greater than the key, the previous entry's child is used instead.
        if (searchState > 0 && diff == 0) {
          if (ArrayOps.compareRange(idxChild2.data, 0, table.keySize, key) > 0) {
            offset -= oLength;
            idxChild2 = getChild(this, ByteCodec.getIntBE(data,
                    offset + table.keySize + 4, entrySize), offset);
          }
        }
      }
      // The child is saved here after its insert; this node is saved by its own caller.
      boolean rv = idxChild2.insert(key, value);
      idxChild2.saveChanges();
      return rv;
  }

  /**
   * Removes the entry of <code>key</code> with record number
   * <code>value</code> from this compressed leaf node.
   */
   private boolean removeKey(byte[] key, int value) throws SQLException {
     IndexFile node0 = table;

     int cmp = node0.isUnique() ? 34 : 32;
     int i = -1;
     // kd follows the key before the current entry; it is needed to re-encode the following
     // entry's prefix after a removal.
     byte[] kd = new byte[node0.keySize];
     int oldOffset = 0;

     byte[] bytes1 = new byte[node0.keySize];
     int offset0 = -entrySize;
     int offset1 = data.length;

     int valueBytes = (prefixBits / 8) +
         ( (prefixBits % 8 == 0) ? 0 : 1);
     if (valueBytes > 4) {
       valueBytes = 4;
     }

     int k = 0;
     int lowKeyLength = 0;
     int cmp0, prefixLength, suffixLength;
     for (; k < entryCount; k++) {
       offset0 += entrySize;
       prefixLength = extractBits(prefixMask, data,
                                  offset0 + prefixByteOffset, prefixBitOffset);
       suffixLength = extractBits(suffixMask, data,
                                  offset0 + suffixByteOffset, suffixBitOffset);
       lowKeyLength = node0.keySize - prefixLength - suffixLength;
       offset1 -= lowKeyLength;
       for (int j = 0; j < lowKeyLength; j++) {
         bytes1[prefixLength + j] = data[offset1 + j];
       }

       for (int j = prefixLength + lowKeyLength; j < bytes1.length; j++) {
         bytes1[j] = node0.keyFlag;
       }

       // Check result

       if ((cmp0 = ArrayOps.compareKeys(bytes1, key)) > 0) {
         // Keys ascend, so a stored key above the search key means the entry is absent.
         return false;
       } else if (cmp0 == 0 &&
                  (ByteCodec.readInt(data, offset0, valueBytes) & valueMask) == value) {
         // A match needs both an equal key and the same record number, since equal keys may differ
         // only in record number.
         break;
       }
       for (int j = 0; j < lowKeyLength; j++) {
         kd[prefixLength + j] = bytes1[prefixLength + j];
       }
       for (int j = 0; j < suffixLength - oldOffset; j++) {
         kd[prefixLength + lowKeyLength + j] = node0.keyFlag;
       }
       oldOffset = suffixLength;
     }

     if (k == entryCount) {
       // pointer not found.
       return false;
     }
     // lengthRemain0 ends as the number of key bytes freed: the removed entry's stored bytes,
     // adjusted by how much the following key's stored part grows or shrinks.
     int lengthRemain0 = lowKeyLength;
     // A following entry was stored against the removed key and must be re-encoded against the key
     // before it.
     if (k < entryCount - 1) {
       int lRem = lowKeyLength;
       int offset3 = offset1;

       // the following entry takes the removed entry's place.
       System.arraycopy(data, offset0 + entrySize, data, offset0,
                  (entryCount - k - 1) * entrySize);

       prefixLength = extractBits(prefixMask, data,
                                  offset0 + prefixByteOffset, prefixBitOffset);
       suffixLength = extractBits(suffixMask, data,
                                  offset0 + suffixByteOffset, suffixBitOffset);
       int nextLowLength = node0.keySize - prefixLength - suffixLength;
       int nextKeyStart = offset1 - nextLowLength;
       for (int j = 0; j < nextLowLength; j++) {
         bytes1[prefixLength + j] = data[nextKeyStart + j];
       }
       for (int j = prefixLength + nextLowLength; j < bytes1.length; j++) {
         bytes1[j] = node0.keyFlag;
       }

       // re-encode the following key against the key before the removed one.
       int newPrefix;
       if (k == 0) {
         newPrefix = 0;
       } else {
         // Its new prefix is what it shares with kd; the first entry gets none.
         newPrefix = commonPrefixLength(kd, bytes1, bytes1.length - suffixLength);
       }
       // The removed and following keys' stored bytes, total bytes in all, are replaced by the
       // following key's new part of newLowLength bytes. The bytes below it move up by the
       // difference.
       int total = lengthRemain0 + nextLowLength;
       int newLowLength = node0.keySize - newPrefix - suffixLength;
       lengthRemain0 = total - newLowLength;
       System.arraycopy(data, entryCount * entrySize, data,
                  entryCount * entrySize + lengthRemain0,
                  nextKeyStart - entryCount * entrySize);
       ArrayOps.copyBytes(bytes1, newPrefix, data,
                          offset3 + lRem - newLowLength, newLowLength);
       writeBits(data, offset0, newPrefix, suffixLength);
     }
     // The freed room is one entry slot plus the freed key bytes.
     int countValue = lengthRemain0 + entrySize;
     // reset entry count.
     entryCount--;
     ByteCodec.writeInt(entryCount, header, 2, 2);

     freeSpace += countValue;
     ByteCodec.writeInt(freeSpace, header, 12, 2);

     // An emptied non-root leaf is unlinked from its siblings, its page is released, its node is
     // dropped from the cache and its entry is removed from the parent, which may cascade upward.
     // An empty root leaf stays.
     if (parent != null && entryCount == 0) {
       freePage(prevPage, nextPage, false);
       freePage(nextPage, prevPage, true);

       int offset = findChildOffset();
       node0.setFreeBlock( (int) position);
       node0.removeEntry(this);
       ((IndexNode)parent).removeAt(offset);
       ((IndexNode)parent).saveChanges();
     }

     headerDirty = true;
     dataDirty = true;
     return true;
   }

  /**
   * Removes the entry at <code>offset</code> from this branch node.
   * @param offset int
   * @throws SQLException
   */
  private void removeAt(int offset) throws SQLException {
    IndexFile node0 = table;

    int entryLength = node0.keySize + 4 + entrySize;
    // Closes the gap by moving the entries after offset down one entry length.
    System.arraycopy(data, offset + entryLength, data, offset,
               entryLength * (entryCount - 1) - offset);

    // change entry count value.
    entryCount = entryCount - 1;
    ByteCodec.writeInt(entryCount, header, 2, 2);

    // Same cascade as in removeKey: an emptied non-root branch is unlinked, released and removed
    // from its own parent; an empty root remains.
    if (parent != null) {
      if (entryCount == 0) {
        freePage(prevPage, nextPage, false);
        freePage(nextPage, prevPage, true);

        int m = findChildOffset();
        table.setFreeBlock( (int) position);
        node0.removeEntry(this);
        ( (IndexNode) parent).removeAt(m);
        ( (IndexNode) parent).saveChanges();
      }
    }

    headerDirty = true;
    dataDirty = true;
  }

  /**
   * Removes the entry of <code>key</code> with record number
   * <code>value</code>.
   * @param key byte[]
   * @param value int
   * @throws SQLException
   * @return boolean
   */
  protected boolean lookup(byte[] key, int value) throws SQLException {
    // Converts the record number with ByteCodec.toBytes and removes through lookupIn.
    byte[] vBytes = ByteCodec.toBytes(value);
    return lookupIn(key, vBytes, value);
  }

  /**
   * Descends to the leaves that may hold the key and removes the matching entry there; the first
   * leaf that removes it ends the search.
   */
  private boolean lookupIn(byte[] key, byte[] vBytes, int value) throws SQLException {
    if ( (flags & 0x02) != 0) {
      return removeKey(key, value);
    }
    int position = 0;
    int oLength = table.keySize + 4 + entrySize;
    int offset = ArrayOps.searchSlots(data, 0, entryCount, oLength, key);
    int k, top;
    top = entryCount;
    if (offset < 0) {
      offset = -1 - offset;
    }
    // A unique index checks only the found slot.
    if (table.isUnique()) {
      if (offset < entryCount) {
        top = offset + 1;
      }
    }
    offset *= oLength;
    for (k = offset / oLength; k < top; k++, offset += oLength) {
      // Only key.length bytes are compared. Entries below the key are skipped, and after a miss
      // under an entry above the key, no later entry can hold it.
      int cmp = ArrayOps.compareRange(data, offset, key.length, key);
      if (cmp < 0) {
        continue;
      }
      IndexNode node = getChild(this,
                                       ByteCodec.getIntBE(
                                           data,
                                           offset + table.keySize +
                                           POINTER_SIZE,
                                           entrySize),
                                       offset);
      if (node.lookupIn(key, vBytes, value)) {
        // The child that removed the entry is saved here; this node is saved by its caller.
        node.saveChanges();
        return true;
      } else if (cmp > 0) {
        break;
      }
    }
    return false;
  }

  /**
   * Creates an empty compressed leaf page and returns it as a child node.
   * @param offset int
   * @throws SQLException
   * @return IndexNode
   */
  private IndexNode createChild(int offset) throws SQLException {
    // New leaves start with 3-byte entries and length fields sized for keySize. Example: keySize
    // 10 gives 4-bit fields and 16 record bits, so records up to 65535 fit before growEntrySize
    // widens the entries.
    IndexFile node0;

    node0 = table;
    byte[] data0 = new byte[node0.keyLength];

    // initializing header
    initHeader(data0, 2, 0,
               node0.maxKeySize, -1, -1,
               bitLength(node0.keySize), 3);

    int newPageOffset = node0.takeFreeBlock();

    // write the new page to disk.
    node0.getIndexFile().writeAt(newPageOffset, data0);

    // The child is registered in the node cache under this node, with offset as its entry
    // position.
    return getChild(this, newPageOffset, offset);
  }

}
