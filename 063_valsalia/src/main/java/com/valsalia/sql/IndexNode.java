/*
 * Manages one page of a disk-based B+ tree index: it loads the page's header and body from the
 * tree's file, reaches child pages through loadChild and the tree's node cache, and writes changes
 * back in flush. Leaf pages keep fixed-width slots from the start of the body, each packing a
 * record number with a shared prefix length and a trailing zero count, while the remaining key
 * bytes grow down from the end; internal pages keep fixed-size entries of key, 4 byte value and
 * child page number. Lookups, range scans and collection walk from an internal node down to the
 * leaves in key order. Inserts and removals descend to a leaf; a full leaf splits in insertAt,
 * which relinks siblings and pushes entries into the parent through insertEntry, splitting upward
 * until initRoot rebuilds the root page. bulkBuild instead writes a whole tree bottom up from
 * sorted records, and changed nodes are persisted by flush.
 */
package com.valsalia.sql;

import com.valsalia.util.ByteStrings;
import com.valsalia.concurrent.SortBuffer;
import com.valsalia.expr.RecordSource;
import com.valsalia.expr.SqlPredicate;
import com.valsalia.global.AbstractCursorList;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.IntAppender;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntBox;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A page of a B+ tree index. Internal nodes hold entries made of a key, a
 * 4 byte value and a child page reference; leaf nodes hold prefix compressed
 * keys, stored from the end of the page body, and slots with the record
 * numbers, stored from the start of the page body.
 */
public class IndexNode extends IntBox {

  /**
   * Owning index: supplies keyLength, kind, the page file, page allocation and the node cache that
   * loadChild consults.
   */
  protected BTreeIndex tree;
  /**
   * Null for the node opened by the public constructor; splits and removals use it to rewrite or
   * insert the entry that points to this page, and loadChild repairs it when a cached child still
   * refers to another copy of the same parent page.
   */
  protected IndexNode parent = null;
  /**
   * 24 bytes for a leaf and 12 for an internal page, chosen by readHeader, so with the body every
   * page is 512 bytes.
   */
  protected byte[] header;
  /**
   * flush checks this flag together with bodyDirty to choose between writing both arrays, only the
   * header or only the body.
   */
  protected boolean headerDirty = false;
  protected byte[] body;
  protected boolean bodyDirty = false;
  /**
   * Used directly as the file position of the page: flush writes the body at pageId +
   * header.length, and updatePointer patches a neighbour's header fields at its page number plus 4
   * or 8.
   */
  protected int pageId = 0;
  /**
   * Number of leaf slots or internal entries, mirrored in header bytes 2 and 3 after each change.
   */
  protected int keyCount = 0;
  /**
   * Internal pages keep the default of 4 because readHeader reads byte 23 only for leaves;
   * makeRoom grows it for leaves.
   */
  protected int refSize = 4; // bytes of a leaf slot or of a child reference

  /**
   * Largest depth the private constructor accepts; a longer chain of child pages throws instead of
   * recursing further.
   */
  protected static final int maxDepth = 200;

  /** nesting level, used to detect recursive page references. */
  private int depth = 0;

  /**
   * Flag bits held in header bytes 0 and 1: a page is a leaf when the KIND_LEAF bit is set, and a
   * split clears the KIND_ROOT bit with & 0xfffe.
   */
  protected static final int KIND_NONE = 0;
  protected static final int KIND_ROOT = 1;
  protected static final int KIND_LEAF = 2;

  private static final int SPLIT_LIMIT = 4;

  // offset of this node's entry in the parent body
  private int slot;

  /**
   * Copy of header bytes 0 and 1, read first in readHeader to pick the array sizes.
   */
  private int flags;
  /**
   * Sibling links from header bytes 4 to 7 and 8 to 11; -1 marks a missing neighbour, which
   * updatePointer then skips.
   */
  private int prevPage = 0;
  private int nextPage = 0;
  private IndexNode pendingChild = null;

  // leaf node layout
  private int freeSpace = 0;
  /**
   * Has the low slotBits bits set, so ANDing it with a slot's leading bytes strips the prefix and
   * zero count fields and leaves the record number; slotBits 16, for example, gives 0xFFFF.
   */
  private int valueMask = 0;
  private byte[] leadMask = null; // either 1 or 2 bytes
  private byte[] tailMask = null; // either 1 or 2 bytes
  /**
   * Each leaf slot packs, from its lowest bit, slotBits bits of record number, leadWidth bits of
   * shared prefix length and tailWidth bits of trailing zero count; leadByte and leadShift locate
   * the prefix field, tailByte and tailShift the zero count. With slotBits 14 and leadWidth 5,
   * leadByte is 1 and leadShift 6, the prefix field spans two bytes, and the zero count starts at
   * bit 19, so tailByte is 2 and tailShift 3.
   */
  private int leadByte, leadShift, tailByte, tailShift, slotBits = 0,
      leadWidth = 0, tailWidth = 0;

  // leaf node key cache
  private transient byte[] cachedRecord = null;
  /**
   * Number, counted from 1, of the key decoded into cachedRecord; 88888 marks an empty cache, and
   * any key number below it makes loadRecord rescan from the first slot.
   */
  private transient int cachedIndex = 88888;
  /**
   * cachedOffset is where the cached key's stored bytes start in body and cursor is the offset of
   * its slot; valueAt and valueAtMasked read them after loadRecord.
   */
  private transient int cachedOffset, cursor;

  /**
   * Opens, with no parent and depth 0, the page whose number is tree.entryCount.
   */
  public IndexNode(BTreeIndex tree) throws SQLException {
    this.tree = tree;
    pageId = tree.entryCount;
    readHeader();
  }

  /**
   * Returns the node for a child page, preferring the tree's cache. A cached node whose parent
   * field names another object for the same page gets this parent; one that names a different
   * parent page is ignored and the page is read again, then cached.
   */
  private static IndexNode loadChild(IndexNode parent, int pageId,
                                     int slot) throws SQLException {
    // a cached node may still refer to another copy of its parent
    IndexNode node = parent.tree.getPageNode(pageId);
    if (node != null && node.parent != parent) {
      if (node.parent.pageId == parent.pageId) {
        node.parent = parent; // ok, just repair!
      }
      else {
        node = null;
      }
    }
    if (node == null) {
      node = new IndexNode(parent, pageId, slot);
      parent.tree.cacheNode(node);

    }
    return node;
  }

  /**
   * slot is the byte offset of the entry in the parent's body that points to this page, later
   * checked first by findSlotInParent.
   */
  private IndexNode(IndexNode parent, int pageId, int slot) throws
      SQLException {
    this.parent = parent;
    tree = parent.tree;
    this.pageId = pageId;
    depth = parent.depth + 1; // inherit the parent's depth and increase by 1
    // Depth grows by one per level, so a page reference that loops back on itself reaches maxDepth
    // and throws instead of recursing without end.
    if (depth > maxDepth) {
      throw SQLState.SQLException(
          "Please reindex index expression "
          + tree.getIndexName(null)
          + ": "
          + "Found some recursive information at:" + parent.pageId,
          143360);
    }
    this.slot = slot;
    readHeader();
  }

  /**
   * Reads the two flag bytes first because they decide the header and body sizes: 24 and 488 bytes
   * for a leaf, 12 and 500 for an internal page.
   */
  private void readHeader() throws SQLException {
    byte[] checkFlags = new byte[2];
    tree.currentFile().readAt(pageId, checkFlags);
    flags = ByteStrings.readValue(checkFlags, 0, 2);
    boolean isLeaf = (flags & KIND_LEAF) != 0;

    if (isLeaf) {
      header = new byte[24]; //leaf header size
      body = new byte[488]; //leaf body
    }
    else {
      header = new byte[12]; //internal header size
      body = new byte[500]; //internal body
    }
    // The fields below are decoded from header once this call has been given the page and both
    // arrays.
    tree.currentFile().writeTwoArrays(pageId, header, body);
    keyCount = ByteStrings.readValue(header, 2, 2); //read length of keys
    prevPage = ByteStrings.readValue(header, 4, 4);
    nextPage = ByteStrings.readValue(header, 8, 4);
    if (isLeaf) {
      // Leaf only: free bytes between the slot area and the key area, the record number mask, and
      // the slot bit layout.
      freeSpace = ByteStrings.readValue(header, 12, 2);
      valueMask = ByteStrings.readValue(header, 14, 4);

      // Bytes 18 and 19 hold the prefix and zero count masks unshifted; they are moved to the
      // field positions here. Mask bits 31 with leadShift 6, for example, give leadMask {(byte)
      // 0xC0, 7}.
      int leadMaskBits = NumberCodec.readUnsigned(header, 18, 1);
      int tailMaskBits = NumberCodec.readUnsigned(header, 19, 1);
      slotBits = ByteStrings.readValue(header, 20, 1);
      leadWidth = ByteStrings.readValue(header, 21, 1);
      tailWidth = ByteStrings.readValue(header, 22, 1);
      refSize = ByteStrings.readValue(header, 23, 1);
      leadByte = slotBits / 8;
      leadShift = slotBits % 8;
      // A second mask byte is needed when the field crosses a byte boundary, that is when shift
      // plus width exceeds 8.
      leadMask = new byte[ (leadShift + leadWidth > 8) ? 2 : 1];
      leadMask[0] = (byte) (leadMaskBits << leadShift);
      if (leadMask.length == 2) {
        leadMask[1] = (byte) (leadMaskBits >>> (8 - leadShift));
      }
      tailByte = (slotBits + leadWidth) / 8;
      tailShift = (slotBits + leadWidth) % 8;
      tailMask = new byte[ (tailShift + tailWidth > 8) ? 2 : 1];
      tailMask[0] = (byte) (tailMaskBits << tailShift);
      if (tailMask.length == 2) {
        tailMask[1] = (byte) (tailMaskBits >>> (8 - tailShift));
      }
    }
  }

  /**
   * Reads a bit field of a slot: ANDs the one or two mask bytes with the slot bytes at offset,
   * reads them as one value and shifts it down by shift.
   */
  private final static int extractField(byte[] mask, byte[] data,
                                        int offset, int shift) {
    byte[] temp = new byte[mask.length];
    for (int i = 0; i < mask.length; i++) {
      temp[i] = (byte) (mask[i] & data[offset + i]);
    }
    return ByteStrings.readValue(temp, 0, temp.length) >>> shift;
  }

  /**
   * Gathers every record number below this node; the list is sorted only when tree.sortRecordIds
   * is set, otherwise it stays in page order.
   */
  protected final IntArrayList collectRecordIds() throws SQLException {
    IntArrayList list = new IntArrayList(10);
    appendRecordIds(list);
    if (tree.sortRecordIds) {
      list.sort();
    }
    return list;
  }

  /**
   * Walks the subtree depth first: leaves add their record numbers in slot order, internal pages
   * recurse into each child in entry order.
   */
  protected final void appendRecordIds(IntArrayList list) throws SQLException {

    int cursor = 0;

    if ( (flags & KIND_LEAF) != 0) {

      // Bytes holding the record number: slotBits rounded up to whole bytes and capped at 4;
      // slotBits 14 gives 2, and valueMask then drops the prefix bits that share the second byte.
      int slotWidth = slotBits / 8 + ( (slotBits % 8 == 0) ? 0 : 1);
      if (slotWidth > 4) {
        slotWidth = 4;
      }
      for (int i = 0; i < keyCount; i++) {

        int ordinal = ByteStrings.readValue(body, cursor, slotWidth) & valueMask;

        // Record number 0 is skipped and not added to the list.
        if (ordinal > 0) {
          list.add(ordinal);
        }
        cursor += refSize;
      }
    }
    else {
      // Internal entries are keyLength key bytes, a 4 byte value and a refSize child page number,
      // so the child page sits at cursor + keyLength + 4.
      for (int i = 0; i < keyCount; i++) {
        loadChild(this,
                  NumberCodec.readUnsigned(body, cursor + tree.keyLength + 4,
                                  refSize), cursor).appendRecordIds(list);
        cursor += tree.keyLength + 4 + refSize;
      }
    }
  }

  /**
   * Returns copies of all keys below this node in page order, each padded to keyLength with zeros.
   */
  protected com.valsalia.global.AbstractCursorList collectKeys() throws
      SQLException {
    ObjectArrayList list = new ObjectArrayList();
    this.appendKeys(list);
    return list;
  }

  private final void appendKeys(AbstractCursorList keys) throws SQLException {
    int cursor = 0;

    if ( (flags & KIND_LEAF) != 0) {
      byte[] slot = new byte[tree.keyLength];
      // Slot i starts at i * refSize and its unique bytes sit right below those of slot i - 1, so
      // the key area is walked downward from body.length.
      int lastRecordSize = -refSize;
      int cursorKeys = body.length;
      int shared = 0;
      int uniq = 0;
      int slack = 0;

      int slotWidth = slotBits / 8 + ( (slotBits % 8 == 0) ? 0 : 1);
      if (slotWidth > 4) {
        slotWidth = 4;
      }
      for (int i = 0; i < keyCount; i++) {
        lastRecordSize += refSize;
        shared = extractField(leadMask, body, lastRecordSize + leadByte,
                              leadShift);
        slack = extractField(tailMask, body, lastRecordSize + tailByte,
                             tailShift);
        // The key keeps its first shared bytes from the previous key, reads uniq new bytes and
        // ends with slack zero bytes; with keyLength 8, shared 3 and slack 2, uniq is 3, bytes 3
        // to 5 are read and bytes 6 and 7 cleared.
        uniq = tree.keyLength - shared - slack;
        if (uniq < 0) { // not a valid slot, the page is corrupted
          throw SQLState.SQLException(
              "Please reindex index expression " + tree.getIndexName(null)
              + ": "
              + "Found some corrupted information at:" +
              pageId, 143360);
        }
        cursorKeys -= uniq;
        for (int j = 0; j < uniq; j++) {
          slot[shared + j] = body[cursorKeys + j];
        }
        for (int k = shared + uniq; k < slot.length; k++) {
          slot[k] = 0;
        }
        // A copy is stored because the buffer is overwritten for the next slot.
        keys.add(ArrayUtils.copyBytes(slot));

      }

    }
    else {
      for (int i = 0; i < keyCount; i++) {
        loadChild(this,
                  NumberCodec.readUnsigned(body, cursor + tree.keyLength + 4,
                                  refSize), cursor).appendKeys(keys);
        cursor += tree.keyLength + 4 + refSize;
      }
    }
  }

  /**
   * Appends, in key order, the record numbers of keys that searchNode accepts for the predicate.
   * entry holds the bound arrays: leaves compare decoded keys with value index 0, internal pages
   * compare their separators with value index 1. Result bit 1 adds the record, bit 2 ends the
   * scan, and bit 4 on an internal page skips that child.
   */
  public void loadSorted(IntAppender sorted, SqlPredicate prediction,
                         byte[][] entry) throws SQLException {

    int cursor = 0;

    if ( (flags & KIND_LEAF) != 0) {
      byte[] slot = new byte[tree.keyLength];
      int lastRecordSize = -refSize;
      int cursorKeys = body.length;
      int shared = 0;
      int uniq = 0;
      int slack = 0;

      int slotWidth = slotBits / 8 + ( (slotBits % 8 == 0) ? 0 : 1);
      if (slotWidth > 4) {
        slotWidth = 4;
      }

      for (int i = 0; i < keyCount; i++) {
        lastRecordSize += refSize;
        shared = extractField(leadMask, body, lastRecordSize + leadByte,
                              leadShift);
        slack = extractField(tailMask, body, lastRecordSize + tailByte,
                             tailShift);
        uniq = tree.keyLength - shared - slack;
        cursorKeys -= uniq;
        for (int j = 0; j < uniq; j++) {
          slot[shared + j] = body[cursorKeys + j];
        }
        for (int k = shared + uniq; k < slot.length; k++) {
          slot[k] = 0;
        }
        // Bit 2 means no later key in this leaf can match, so the leaf stops here.
        int cmp = searchNode(tree, slot, 0, tree.keyLength, entry, 0,
                             prediction);
        if ( (cmp & 2) != 0) {
          return;
        }
        if ( (cmp & 1) != 0) {
          int value = ByteStrings.readValue(body, lastRecordSize, slotWidth) &
              valueMask;
          if (value > 0) {
            sorted.add(value);
          }
        }

      }

    }
    else { // internal node, continue loading leafs
      int delta = tree.keyLength + 4 + refSize;
      int i = 0;
      int keyLimit = keyCount;
      // Only for operator 25, a binary search on entry[1] jumps to the first candidate entry; when
      // tree.kind isn't 1 and the bound is as long as a whole entry, only that one entry is
      // visited.
      if (prediction.operator == 25) {
        i = ArrayUtils.binarySearchRecordsLast(body, 0, keyCount, delta, entry[1]);
        // A negative result encodes the insertion point as -1 - i, so -4 becomes 3.
        i = i < 0 ? -1 - i : i;
        if (tree.kind != 1 &&
            i < keyCount && delta == entry[1].length) {
          keyLimit = i + 1;
        }
        cursor = i * delta;
      }

      for (; i < keyLimit; i++) {

        int cmp = searchNode(tree, body, cursor, tree.keyLength, entry,
                             1, prediction);

        // Bit 4 means this separator fails the bound, so its child is not read.
        if ( (cmp & 4) != 0) {
          cursor += delta;
          continue;
        }
        loadChild(this,
                  NumberCodec.readUnsigned(body, cursor + tree.keyLength + 4,
                                  refSize), cursor).loadSorted(sorted,
            prediction, entry);
        // Bit 2 on a separator stops after its child, since later children hold only larger keys.
        if ( (cmp & 2) != 0) {
          break;
        }

        cursor += delta;
      }

    }
  }

  /**
   * Returns the record number stored with a key equal to value[0], or 0 when there is none. Leaves
   * compare decoded keys with value[0]; internal pages search their separators with value[1].
   */
  public int lookup(byte[][] value) throws SQLException {

    int cursor = 0;

    if ( (flags & KIND_LEAF) != 0) {
      byte[] slot = new byte[tree.keyLength];
      int lastRecordSize = -refSize;
      int cursorKeys = body.length;
      int shared = 0;
      int uniq = 0;
      int slack = 0;

      int slotWidth = slotBits / 8 + ( (slotBits % 8 == 0) ? 0 : 1);
      if (slotWidth > 4) {
        slotWidth = 4;
      }

      for (int i = 0; i < keyCount; i++) {
        lastRecordSize += refSize;
        shared = extractField(leadMask, body, lastRecordSize + leadByte,
                              leadShift);
        slack = extractField(tailMask, body, lastRecordSize + tailByte,
                             tailShift);
        uniq = tree.keyLength - shared - slack;
        cursorKeys -= uniq;
        for (int j = 0; j < uniq; j++) {
          slot[shared + j] = body[cursorKeys + j];
        }
        for (int k = shared + uniq; k < slot.length; k++) {
          slot[k] = 0;
        }
        int cmp = ArrayUtils.compareBytesFrom(slot, 0, tree.keyLength,
                                              value[0]);
        // Leaf keys are ascending, so the first larger key ends the search.
        if (cmp > 0) {
          return 0; // no matches in this page
        }
        if (cmp == 0) {
          return ByteStrings.readValue(body, lastRecordSize, slotWidth) &
              valueMask;
        }
      }
      return 0;
    }
    else { // internal node, continue loading leafs
      int delta = tree.keyLength + 4 + refSize;
      int i = 0;
      int keyLimit = keyCount;
      // Binary searches the separators for value[1]; when tree.kind isn't 1 only the entry found
      // is tried, otherwise equal separators are tried in turn until a child finds the key or a
      // larger separator is reached.
      i = ArrayUtils.binarySearchRecordsLast(body, 0, keyCount, delta, value[1]);
      i = i < 0 ? -1 - i : i;
      if (tree.kind != 1 &&
          i < keyCount) {
        keyLimit = i + 1;
      }
      cursor = i * delta;

      for (; i < keyLimit; i++) {

        int cmp = ArrayUtils.compareBytesFrom(body, cursor, tree.keyLength,
                                              value[1]);
        // A separator below the key can't cover it, so its child is skipped.
        if (cmp < 0) {
          cursor += delta;
          continue;
        }
        int ok = loadChild(this,
                           NumberCodec.readUnsigned(body,
                                           cursor + tree.keyLength + 4,
                                           refSize), cursor).lookup(value);
        if (ok > 0) {
          return ok;
        }
        else if (cmp > 0) {
          break;
        }

        cursor += delta;
      }
      return 0;
    }
  }

  /**
   * Counts zero bytes at the end: {5, 0, 0} gives 2 and an all-zero array gives its full length.
   */
  private final static int trailingZeros(byte[] bytes) {
    int i = bytes.length - 1;
    while (i >= 0 && bytes[i] == 0) {
      i--;
    }
    return (bytes.length - 1) - i;
  }

  /**
   * Length of the common prefix of a and b, looking at most at length bytes; both arrays must be
   * at least that long.
   */
  private final static int commonPrefixLength(byte[] a, byte[] b,
                                       int length) {
    int i = 0;
    while (i < length && a[i] == b[i]) {
      i++;
    }
    return i;
  }

  /**
   * Builds a slot in dest at i: the record number low byte first, zero bytes up to slotWidth, then
   * the prefix length and zero count ORed into their bit positions. The ORs need those bits to be
   * zero, which holds when the record number fits in the record bits; 300, for example, writes
   * bytes 44 and 1.
   */
  private static void writeSlotBits(byte[] dest, int i, int value,
                                    int shared, int slack, int slotWidth,
                                    byte[] leadMask, int leadByte, int leadShift,
                                    byte[] tailMask, int tailByte, int tailShift) {

    int slot = 0;
    // write the record number from the lower to the higher byte
    while (value > 0) {
      dest[i + slot] = (byte) (value & 255);
      value >>>= 8;
      slot++;
    }
    for (; slot < slotWidth; slot++) {
      dest[i + slot] = 0;
    }
    dest[i + leadByte] |= (byte) ( (shared << leadShift) & 255);
    if (leadMask.length == 2) {
      dest[i + leadByte + 1] |= (byte) (shared >>> (8 - leadShift));
    }
    dest[i + tailByte] |= (byte) ( (slack << tailShift) & 255);
    if (tailMask.length == 2) {
      dest[i + tailByte + 1] |= (byte) (slack >>> (8 - tailShift));
    }
  }

  /**
   * Rewrites only the prefix length and zero count of an existing slot: clears the prefix bits of
   * leadByte and every byte after it, which hold no record bits, then writes both fields as
   * writeSlotBits does.
   */
  private void writeSlot(byte[] dest, int i, int shared, int slack) {
    dest[i + leadByte] &= 255 ^ leadMask[0]; // clear bits that will be
    // set by the new prefix length
    for (int j = leadByte + 1; j < refSize; j++) {
      dest[i + j] = 0;
    }
    dest[i + leadByte] |= (byte) ( (shared << leadShift) & 255);
    if (leadMask.length == 2) {
      dest[i + leadByte + 1] |= (byte) (shared >>> (8 - leadShift));
    }
    dest[i + tailByte] |= (byte) ( (slack << tailShift) & 255);
    if (tailMask.length == 2) {
      dest[i + tailByte + 1] |= (byte) (slack >>> (8 - tailShift));
    }
  }

  /**
   * Widens every slot by the given number of bytes for bigger record numbers.
   */
  private void makeRoom(int slot) {
    // Works from the last slot down to the first and writes each widened slot from its top byte,
    // so slots not yet moved are not overwritten. The added bytes go between the record bytes and
    // the prefix and zero count bits, making the record field 8 bits wider per added byte.
    int i = (refSize + slot) * keyCount - 1;
    int j;

    if (leadShift == 0) {
      for (j = (keyCount - 1) * refSize; j >= 0; j -= refSize) {
        for (int k = refSize - 1; k >= leadByte; k--) {
          body[i--] = body[j + k];
        }
        for (int k = 0; k < slot; k++) {
          body[i--] = 0;
        }
        for (int k = leadByte - 1; k >= 0; k--) {
          body[i--] = body[j + k];
        }
      }
    }
    else {
      // When leadShift isn't 0, the byte at leadByte holds record bits below leadShift and prefix
      // bits above, so it is split: the prefix part moves up with the upper bytes, the record part
      // stays lowest, with slot - 1 zero bytes between.
      int high = (1 << leadShift) - 1;
      int low = ~high;

      for (j = (keyCount - 1) * refSize; j >= 0; j -= refSize) {
        for (int k = refSize - 1; k > leadByte; k--) {
          body[i--] = body[j + k];
        }
        body[i--] = (byte) (body[j + leadByte] & low);
        for (int k = 0; k < slot - 1; k++) {
          body[i--] = 0;
        }
        body[i--] = (byte) (body[j + leadByte] & high);
        for (int k = leadByte - 1; k >= 0; k--) {
          body[i--] = body[j + k];
        }
      }
    }
    // Each existing slot took slot more bytes. With slotBits 14 and one added byte, slotBits
    // becomes 22 and valueMask -1 >>> 10, which is 0x3FFFFF; the masks are then rebuilt from
    // header bytes 18 and 19 as readHeader does.
    freeSpace -= keyCount * slot; // sub occupied space
    ByteStrings.writeValue(freeSpace, header, 12, 2);
    slotBits += 8 * slot;
    header[20] = (byte) (slotBits);
    valueMask = -1 >>> (slotBits >= 32 ? 0 : 32 - slotBits);
    ByteStrings.writeValue(valueMask, header, 14, 4);

    refSize += slot;
    header[23] = (byte) (refSize);
    int leadMaskBits = NumberCodec.readUnsigned(header, 18, 1);
    int tailMaskBits = NumberCodec.readUnsigned(header, 19, 1);
    leadByte = slotBits / 8;
    leadShift = slotBits % 8;
    leadMask = new byte[ (leadShift + leadWidth > 8) ? 2 : 1];
    leadMask[0] = (byte) (leadMaskBits << leadShift);
    if (leadMask.length == 2) {
      leadMask[1] = (byte) (leadMaskBits >>> (8 - leadShift));
    }
    tailByte = (slotBits + leadWidth) / 8;
    tailShift = (slotBits + leadWidth) % 8;
    tailMask = new byte[ (tailShift + tailWidth > 8) ? 2 : 1];
    tailMask[0] = (byte) (tailMaskBits << tailShift);
    if (tailMask.length == 2) {
      tailMask[1] = (byte) (tailMaskBits >>> (8 - tailShift));
    }
  }

  /**
   * Marks the key cache empty, so the next loadRecord rescans from the first slot.
   */
  private void invalidateCache() {
    cachedIndex = 88888;
  }

  /**
   * Returns where key's stored bytes start in body, decoding slots up to key first if another key
   * is cached.
   */
  private int valueAt(int key) {
    if (cachedIndex != key) {
      loadRecord(key);
    }
    return cachedOffset;
  }

  /**
   * Seeds the cache with record as key number index at offset when that lets loadRecord start
   * nearer key: index must not exceed keyCount or key, and the current cache must be past key or
   * before index. It then returns a copy of key as loadRecord does.
   */
  private byte[] updateCache(int key, byte[] record, int index, int offset) {
    if (index <= keyCount && key >= index &&
        (cachedIndex > key || cachedIndex < index)) {
      cachedIndex = index;
      cachedOffset = offset;
      if (cachedRecord == null) {
        cachedRecord = new byte[tree.keyLength];
      }
      for (int i = 0; i < cachedRecord.length; i++) {
        cachedRecord[i] = record[i];
      }
    }
    return loadRecord(key);
  }

  /**
   * Decodes leaf key number key, counted from 1, and returns a copy so callers can't alter the
   * cache. A key below the cached one restarts from slot 0 with cursor -refSize and the key area
   * top at body.length; a later key continues from the cached slot. For key 3 on an empty cache,
   * slots 0, refSize and 2 * refSize are decoded, leaving cursor at 2 * refSize.
   */
  private byte[] loadRecord(int key) {
    if (cachedIndex != key) {
      int from;

      if (key < cachedIndex) { // rescan from the first slot
        from = key;
        cursor = -refSize;
        cachedOffset = body.length;
        if (cachedRecord == null) {
          cachedRecord = new byte[tree.keyLength];
        }
      }
      else { // continue from the cached slot
        from = key - cachedIndex;
        cursor = (cachedIndex - 1) * refSize;
      }
      for (int i = 0; i < from; i++) {
        cursor += refSize;
        int shared = extractField(leadMask, body, cursor + leadByte,
                                  leadShift);
        int slack = extractField(tailMask, body, cursor + tailByte,
                                 tailShift);

        int length = tree.keyLength - shared - slack;
        cachedOffset -= length;
        for (int j = 0; j < length; j++) {
          cachedRecord[shared + j] = body[cachedOffset + j];
        }
        for (int k = shared + length; k < cachedRecord.length; k++) {
          cachedRecord[k] = 0;
        }
      }
      cachedIndex = key;
    }
    byte[] entry = new byte[cachedRecord.length];
    for (int i = 0; i < cachedRecord.length; i++) {
      entry[i] = cachedRecord[i];
    }

    return entry;
  }

  /**
   * Returns the record number of leaf key number key, read from the slot at cursor where
   * loadRecord leaves it.
   */
  private int valueAtMasked(int key) {
    if (cachedIndex != key) {
      loadRecord(key);
    }
    int slotWidth = slotBits / 8 + ( (slotBits % 8 == 0) ? 0 : 1);
    if (slotWidth > 4) {
      slotWidth = 4;
    }
    return ByteStrings.readValue(body, cursor, slotWidth) & valueMask;

  }

  /**
   * Inserts key entry[0] with record number ordinal into this leaf, splitting through insertAt
   * when it is full. Scans the slots in order, rebuilding each key, until Condition.matches with
   * operator op sets bit 1; that slot's index becomes the insert position.
   */
  private boolean insertUnique(byte[][] entry, int ordinal) throws
      SQLException {

    // Keys longer than keyLength can't be stored in a slot and are rejected.
    if (entry[0].length > tree.keyLength) {
      throw SQLState.SQLException(
          "An unknown error when insert: keyLength is " +
          this.tree.keyLength +
          " but the value length is " + entry[0].length,
          139264);
    }

    int op = tree.kind != 1 ? 29 : 27;

    int cursor = -1;
    byte[] temp = new byte[tree.keyLength];
    int lastUniq = 0;
    byte[] slot = new byte[tree.keyLength];
    int lastRecordSize = -refSize;
    int cursorKeys = body.length;
    int shared = 0;
    int uniq = 0;
    int slack = 0;

    int i = 0;

    for (; i < keyCount; i++) {
      lastRecordSize += refSize;
      shared = extractField(leadMask, body, lastRecordSize + leadByte,
                            leadShift);
      slack = extractField(tailMask, body, lastRecordSize + tailByte,
                           tailShift);
      uniq = tree.keyLength - shared - slack;
      if (uniq < 0) { // not a valid slot, the page is corrupted
        throw SQLState.SQLException(
            "Please reindex index expression " + tree.getIndexName(null)
            + ": "
            + "Found some corrupted information at:" +
            pageId, 143360);
      }
      cursorKeys -= uniq;
      for (int j = 0; j < uniq; j++) {
        slot[shared + j] = body[cursorKeys + j];
      }
      for (int k = shared + uniq; k < slot.length; k++) {
        slot[k] = 0;
      }

      int cmp = ArrayUtils.compareBytes(slot, entry[0]);
      // Keys before the insert position are copied into temp so insertAt can prefix compress the
      // new key against the key just before it.
      if ( (Condition.matches(cmp, op) & 1) == 0) {
        // remember the previous key for prefix compression
        for (int j = 0; j < uniq; j++) {
          temp[shared + j] = slot[shared + j];
        }
        for (int j = 0; j < slack - lastUniq; j++) {
          temp[shared + uniq + j] = 0;
        }

        lastUniq = slack;
      }
      else if (tree.kind != 1 &&
               ( (cmp == 0) || (cmp == Integer.MAX_VALUE) || (cmp == Integer.MIN_VALUE))) {

        // On a tree whose kind isn't 1, reaching an equal key means the key is already stored, and
        // the insert throws rather than keep a second copy.
        throw SQLState.SQLException( "Failed to insert a duplicate key of Record " + ordinal, 143360);
      }

      else {
        break;
      }
    }
    // No slot stopped the scan: the key goes after the last slot, at the next slot offset, with no
    // following key to recompress.
    if (i == keyCount) {
      lastRecordSize += refSize;
      shared = 0;
      uniq = 0;
      slack = 0;
    }

    // cursorKeys is where the following slot's key bytes start, and slot still holds that key
    // decoded.
    insertAt(i, entry, ordinal, temp, slot, cursorKeys, lastRecordSize,
             uniq, shared, slack);

    // Both arrays changed; they are written when flush is called.
    headerDirty = true;
    bodyDirty = true;
    return true;
  }

  /**
   * Inserts the key before the slot at insertIndex, whose key, offset, unique
   * length, prefix length and slack are given, and splits the page if it's
   * full.
   */
  private void insertAt(int insertIndex, byte[][] entry, int ordinal,
                        byte[] temp, byte[] nextKey, int cursorKeys,
                        int offset, int nextUniq, int nextShared,
                        int nextSlack) throws SQLException {
    // slack and the shared prefix are measured as for the stored keys, and the first key of a page
    // shares nothing. With previous key {1, 2, 3, 0} and new key {1, 2, 5, 0}, slack is 1, the
    // shared prefix 2, and the new key stores 1 byte.
    int slack = trailingZeros(entry[0]);
    int sharePrefixSize = insertIndex == 0 ? 0 :
        commonPrefixLength(temp, entry[0], entry[0].length - slack);
    int uniqPrefixSize = entry[0].length - sharePrefixSize - slack;

    if (uniqPrefixSize < 0) { // not a valid slot, the page is corrupted
      throw SQLState.SQLException(
          "Please reindex index expression " + tree.getIndexName(null)
          + ": "
          + "Found some corrupted information at:" +
          pageId, 143360);
    }

    // Space for one new slot and the new key's unique bytes.
    int occupiedSpace = refSize + uniqPrefixSize;
    int bits = bitLength(ordinal);
    int increamentSlots = 0;
    // A record number wider than the slots' record bits needs the slots widened by one byte per 8
    // missing bits, costing a byte in every existing slot and in the new one. For ordinal 70000,
    // which has 17 bits, and slotBits 14, one byte is added.
    while (bits > slotBits) {
      bits -= 8;
      increamentSlots++;
      occupiedSpace += keyCount + 1;
    }

    int lastFill = 0;
    if (insertIndex < keyCount) { // the next key may now share more prefix
      // lastFill is how many more leading bytes the following key shares with the new key than
      // with its old predecessor; those bytes leave its stored part. With nextShared 2 and 4
      // common bytes, lastFill is 2.
      lastFill = commonPrefixLength(entry[0], nextKey, nextKey.length - nextSlack) -
          nextShared;
      if (lastFill != 0) {
        nextShared += lastFill;
        nextUniq -= lastFill;
        occupiedSpace -= lastFill;
      }
    }

    // The insert fits in place: widen the slots if needed, shift the later slots up one slot, move
    // the later keys down, then write the new slot and its bytes.
    if (freeSpace >= occupiedSpace) {
      if (increamentSlots > 0) {
        // makeRoom already took keyCount * increamentSlots from freeSpace, so that part is removed
        // from occupiedSpace before it is charged; the insert offset grows by the bytes added to
        // the slots before it.
        makeRoom(increamentSlots);
        offset += insertIndex * increamentSlots;
        occupiedSpace -= keyCount * increamentSlots;
      }

      if (insertIndex < keyCount) {
        if (lastFill != 0) {
          // The following slot keeps its record number but gets its larger prefix length before it
          // is shifted up.
          writeSlot(body, offset, nextShared, nextSlack);
        }
        // Opens a one-slot gap at offset by moving every later slot up by refSize.
        ByteStrings.moveBytes(body, offset, offset + refSize,
                         keyCount * refSize - offset);
        int lowestKeyByte = freeSpace + keyCount * refSize;
        // lowestKeyByte is the lowest used key byte, because freeSpace is exactly the gap between the slot
        // area and the key area. The keys of the slots after the next one lie between lowestKeyByte and
        // cursorKeys, and they move down by uniqPrefixSize - lastFill.
        ByteStrings.moveBytes(body, lowestKeyByte, lowestKeyByte + lastFill - uniqPrefixSize,
                         cursorKeys - lowestKeyByte);

        // Rewrites the following key's now shorter stored part at its new position.
        ArrayUtils.copyBytesInto(nextKey, nextShared, body,
                          cursorKeys + lastFill - uniqPrefixSize,
                          nextUniq);

      }
      // The new slot goes in the gap, and its bytes land directly below the following key's bytes,
      // keeping the key area in slot order from the top.
      writeSlotBits(body, offset, ordinal, sharePrefixSize, slack, refSize,
                    leadMask, leadByte, leadShift, tailMask, tailByte,
                    tailShift);
      ArrayUtils.copyBytesInto(entry[0], sharePrefixSize, body,
                        cursorKeys + lastFill - uniqPrefixSize + nextUniq,
                        uniqPrefixSize);

      // freeSpace loses the slot, the unique bytes and any widening, less what the following key
      // saved.
      keyCount++;
      ByteStrings.writeValue(keyCount, header, 2, 2);
      freeSpace -= occupiedSpace;
      ByteStrings.writeValue(freeSpace, header, 12, 2);

    }
    else {

      // split the page

      int keyCountA = insertIndex;
      // keyCountA is the number of keys left on this page (A); the rest go to B. An insert at the
      // start leaves A with one key, and one at the end leaves it with keyCount - 1, so appends in
      // key order keep pages nearly full. Example with 30 keys: insertIndex 25 keeps 20, 15 keeps
      // 15, and 5 keeps 10.
      if (keyCountA == 0) {
        keyCountA++;
      }
      else if (keyCountA == keyCount) {
        keyCountA--;
      }
      else if (keyCountA > keyCount * 2 / 3) {
        keyCountA = keyCount * 2 / 3;
      }
      else if (keyCountA > keyCount / 3) {
        keyCountA = keyCount / 2;
      }
      else {
        keyCountA = keyCount / 3;
      }
      int keyCountB = keyCount - keyCountA;

      // insertA tells which half will take the new key; the key itself is inserted by the
      // insertUnique call after the split.
      boolean insertA = insertIndex < keyCountA;

      byte[] B = new byte[body.length];
      // loadRecord counts keys from 1, so keyCountA names the last key of A, keyCountA + 1 the first
      // key of B, and keyCount the last key of the page. valueAt gives the start of that key's
      // stored bytes; valueAtMasked gives its record number.
      byte[][] promotedMax = tree.splitKeyPadding(loadRecord(keyCountA));
      int promotedMaxPtr = valueAtMasked(keyCountA);
      int lastKeyStartA = valueAt(keyCountA);
      byte[] B0 = loadRecord(keyCountA + 1);
      int firstKeyStartB = valueAt(keyCountA + 1);
      int slackB0 = trailingZeros(B0);

      byte[][] promotedMin = tree.splitKeyPadding(loadRecord(keyCount));
      int lastKeyStart = valueAt(keyCount);
      int promotedMinPtr = valueAtMasked(keyCount);

      // The split changes keyCount and the body, so the offsets held by the key cache no longer
      // apply.
      invalidateCache();

      // the first key of the new page is stored without prefix
      int sizeB0 = B0.length - slackB0;
      ArrayUtils.copyBytesInto(B0, 0, B, B.length - sizeB0, sizeB0);

      // copy others
      ArrayUtils.copyBytesInto(body, keyCountA * refSize, B, 0,
                        keyCountB * (refSize));
      // B's first slot is marked with no shared prefix, matching the full key written above.
      writeSlot(B, 0, 0, slackB0);

      // The keys after B's first key keep their prefixes. Their bytes, from the last key's start
      // lastKeyStart up to firstKeyStartB, are copied right below the full first key.
      ArrayUtils.copyBytesInto(body, lastKeyStart, B,
                        B.length - sizeB0 - (firstKeyStartB - lastKeyStart),
                        firstKeyStartB - lastKeyStart);
      // B's free space is what its slots and key bytes leave of the body.
      int spaceB = B.length - keyCountB * (refSize) - sizeB0 -
          (firstKeyStartB - lastKeyStart);
      // A keeps its first keyCountA slots and the key bytes from lastKeyStartA, the start of its last key,
      // upward. The gap between the two is its free space, and every byte of B left in this body
      // lies in that gap.
      int spaceA = lastKeyStartA - (keyCountA * refSize);

      // parentPageNo is where this node's remaining half will live: its own page when it has a
      // parent, or, for the root, a fresh page, since the root's page is turned into the new
      // internal root by initRoot.
      int newPageNo = tree.allocateNode();
      int parentPageNo;
      if (parent == null) {
        parentPageNo = tree.allocateNode();
      }
      else {
        parentPageNo = pageId;
        tree.removeNodeAt(pageId);
      }
      // Neither half is a root page, so the root bit is cleared in the header that both halves are
      // written with.
      boolean root = (flags & KIND_ROOT) != 0;
      if (root) {
        flags &= 0xfffe;
        ByteStrings.writeValue(flags, header, 0, 2);
      }

      // This node keeps A and B goes to the new page, linked after it: the new page's header gets
      // keyCountB, prev link parentPageNo and B's free space, and the following page's prev link
      // is pointed at the new page.
      if (insertA) {
        updatePointer(nextPage, newPageNo, true);

        ByteStrings.writeValue(keyCountB, header, 2, 2);
        ByteStrings.writeValue(parentPageNo, header, 4, 4);
        ByteStrings.writeValue(spaceB, header, 12, 2);
        tree.currentFile().writeTwoArraysUnlocked(newPageNo, header, B);

        keyCount = keyCountA;
        ByteStrings.writeValue(keyCount, header, 2, 2);
        ByteStrings.writeValue(prevPage, header, 4, 4);
        nextPage = newPageNo;
        ByteStrings.writeValue(nextPage, header, 8, 4);

        freeSpace = spaceA;
        ByteStrings.writeValue(freeSpace, header, 12, 2);
      }
      else {
        // This node keeps B and A goes to the new page, linked before it: the new page's header
        // gets keyCountA, next link parentPageNo and A's free space, and the preceding page's next
        // link is pointed at the new page.
        updatePointer(prevPage, newPageNo, false);
        ByteStrings.writeValue(keyCountA, header, 2, 2);
        ByteStrings.writeValue(parentPageNo, header, 8, 4);
        ByteStrings.writeValue(spaceA, header, 12, 2);
        tree.currentFile().writeTwoArraysUnlocked(newPageNo, header, body);

        keyCount = keyCountB;
        ByteStrings.writeValue(keyCount, header, 2, 2);
        prevPage = newPageNo;
        ByteStrings.writeValue(prevPage, header, 4, 4);
        ByteStrings.writeValue(nextPage, header, 8, 4);

        freeSpace = spaceB;
        ByteStrings.writeValue(freeSpace, header, 12, 2);
        body = B;
      }

      // Root split: the new key goes into this node's half, that half is written to parentPageNo,
      // and the root page is rebuilt with one entry per half.
      if (this.parent == null) { // split root
        insertUnique(entry, ordinal);

        tree.currentFile().writeTwoArraysUnlocked(parentPageNo, header, body);

        // When this node held B, the page numbers are swapped so that the first root entry,
        // holding A's last key, points at A's page and the second at B's.
        if (!insertA) {
          int ptUnusedExchange = newPageNo;
          newPageNo = parentPageNo;
          parentPageNo = ptUnusedExchange;
        }
        // When the new key sits at a split boundary, it replaces the key promoted for that
        // boundary.
        if (insertIndex == keyCountA) {
          promotedMax = entry;
          promotedMaxPtr = ordinal;
        }
        else if (insertIndex == keyCount) {
          promotedMin = entry;
          promotedMinPtr = ordinal;
        }
        initRoot(this, promotedMax[1], 0, promotedMaxPtr,
                 parentPageNo, promotedMin[1], 0, promotedMinPtr, newPageNo);

      }
      else {

        // Non-root split: the parent entry for this page is rewritten or a new one is inserted,
        // which may split the parent in turn, and then the key is inserted into this node's half.
        int foundSlot = findSlotInParent();
        if (insertA) {
          if (insertIndex == keyCountA) {
            promotedMax = entry;
            promotedMaxPtr = ordinal;
          }
          // With A kept here, this page's parent entry takes A's last key and record, and a new
          // entry for B's page with the page's last key follows it.
          ArrayUtils.copyBytesLimited(promotedMax[1], parent.body,
                               foundSlot, tree.keyLength);
          NumberCodec.writeUnsigned(promotedMaxPtr, parent.body,
                           foundSlot + tree.keyLength, 4);
          parent.insertEntry(foundSlot + tree.keyLength + 4 + parent.refSize,
                             promotedMin[1], promotedMinPtr, newPageNo);

        }
        else {
          // With B kept here, this page's entry still bounds B, so a new entry for A's page, with
          // A's last key, is inserted before it.
          parent.insertEntry(foundSlot, promotedMax[1], promotedMaxPtr,
                             newPageNo);
        }

        // The parent is written before the retry, which can split this node again.
        parent.flush();
        insertUnique(entry, ordinal);

      }
    }
  }

  /**
   * Inserts an internal entry of key, 4 byte value and child page at byte offset cursor, splitting
   * the page when it is full. With keyLength 8 and refSize 4 an entry is 16 bytes, and 500 / 16
   * allows 31 entries.
   */
  private void insertEntry(int cursor, byte[] entryBytes,
                           int pointerPage, int recordPage) throws
      SQLException {
    int keyLimit = tree.keyLength + 4 + refSize;

    if ( (body.length / keyLimit) > keyCount) {
      // there's enough space for holding the new entry:
      ByteStrings.moveBytes(body, cursor, cursor + keyLimit,
                       keyCount * keyLimit - cursor);
      ArrayUtils.copyBytesLimited(entryBytes, body, cursor, tree.keyLength);
      NumberCodec.writeUnsigned(pointerPage, body, cursor + tree.keyLength, 4);
      NumberCodec.writeUnsigned(recordPage, body,
                       cursor + tree.keyLength + 4, refSize);
      keyCount++;
      ByteStrings.writeValue(keyCount, header, 2, 2);

    }
    else { // split the node
      // The split position follows the same rule as for leaves, counting the new entry, so
      // keyCount + 1 entries are shared between the halves.
      int insertIndex = cursor / keyLimit;

      int keyCountA = insertIndex;
      if (keyCountA == 0) {
        keyCountA++;
      }
      else if (keyCountA == keyCount + 1) {
        keyCountA--;
      }
      else if (keyCountA > keyCount * 2 / 3) {
        keyCountA = keyCount * 2 / 3;
      }
      else if (keyCountA > keyCount / 3) {
        keyCountA = keyCount / 2;
      }
      else {
        keyCountA = keyCount / 3;
      }
      int keyCountB = keyCount + 1 - keyCountA;

      // insertA: the new entry belongs to the lower half A, which stays in this node.
      boolean insertA = insertIndex < keyCountA;

      byte[] b = new byte[body.length];

      if (insertA) {
        // The insert pushes one entry of A into B, so B starts at entry keyCountA - 1.
        int startB = (keyCountA - 1) * keyLimit;
        ArrayUtils.copyBytesInto(body, startB, b, 0, keyCountB * (keyLimit));
        ByteStrings.moveBytes(body, cursor, cursor + keyLimit, startB - cursor);
        ArrayUtils.copyBytesLimited(entryBytes, body, cursor, tree.keyLength);
        NumberCodec.writeUnsigned(pointerPage, body, cursor + tree.keyLength, 4);
        NumberCodec.writeUnsigned(recordPage, body, cursor + tree.keyLength + 4,
                         refSize);
      }
      else {
        // The new entry belongs to B: the entries from keyCountA up to cursor, the new entry, then
        // the rest are copied to b in order.
        int startB = keyCountA * keyLimit;
        ArrayUtils.copyBytesInto(body, startB, b, 0, cursor - startB);
        ArrayUtils.copyBytesLimited(entryBytes, b, cursor - startB, tree.keyLength);
        NumberCodec.writeUnsigned(pointerPage, b, cursor - startB + tree.keyLength,
                         4);
        NumberCodec.writeUnsigned(recordPage, b,
                         cursor - startB + tree.keyLength + 4, refSize);
        ArrayUtils.copyBytesInto(body, cursor, b, cursor - startB + keyLimit,
                          keyCount * keyLimit - cursor);
      }
      boolean root = (flags & KIND_ROOT) != 0;
      if (root) {
        flags &= 0xfffe;
        ByteStrings.writeValue(flags, header, 0, 2);
      }

      int newPageNo = tree.allocateNode();
      int parentPageNo;
      if (parent == null) {
        parentPageNo = tree.allocateNode();
      }
      else {
        parentPageNo = pageId;
        tree.removeNodeAt(pageId);
      }

      // The new page gets B with keyCountB and its prev link set to parentPageNo, and the
      // following page's prev link is pointed at it.
      ByteStrings.writeValue(keyCountB, header, 2, 2);
      ByteStrings.writeValue(parentPageNo, header, 4, 4);
      tree.currentFile().writeTwoArraysUnlocked(newPageNo, header, b);

      updatePointer(nextPage, newPageNo, true);
      keyCount = keyCountA;
      ByteStrings.writeValue(keyCount, header, 2, 2);
      ByteStrings.writeValue(prevPage, header, 4, 4);
      nextPage = newPageNo;
      ByteStrings.writeValue(nextPage, header, 8, 4);

      // The preceding page's next link is pointed at parentPageNo, where this node's half lives.
      updatePointer(prevPage, parentPageNo, false);

      // Root split: A is written to the fresh page and this node becomes a root with entries for
      // the last entries of A and B, each keeping that entry's 4 byte value.
      if (parent == null) {
        tree.currentFile().writeTwoArraysUnlocked(parentPageNo, header, body);
        int lastOffsetA = (keyCountA - 1) * keyLimit;
        int pointerA = NumberCodec.readUnsigned(body, lastOffsetA + this.tree.keyLength, 4);
        int lastOffsetB = (keyCountB - 1) * keyLimit;
        int pointerB = NumberCodec.readUnsigned(b, lastOffsetB + this.tree.keyLength, 4);
        initRoot(this, body, lastOffsetA, pointerA, parentPageNo, b, lastOffsetB,
                 pointerB, newPageNo);
      }
      else {
        // The parent entry for this page takes A's last key and value, and an entry for B with B's
        // last key and value is inserted right after it, which may split the parent too.
        int lastOffsetA = (keyCountA - 1) * keyLimit;
        int pointerA = NumberCodec.readUnsigned(body, lastOffsetA + this.tree.keyLength, 4);

        int found = findSlotInParent();
        ArrayUtils.copyBytesInto(body, lastOffsetA, parent.body, found, tree.keyLength);
        NumberCodec.writeUnsigned(pointerA, parent.body, found + this.tree.keyLength, 4);

        int lastOffsetB = (keyCountB - 1) * keyLimit;
        int pointerB = NumberCodec.readUnsigned(b, lastOffsetB + this.tree.keyLength, 4);
        int spaceInParent = found + this.tree.keyLength + 4 + parent.refSize;
        parent.insertEntry(spaceInParent,
                           ArrayUtils.copyByteRange(b, lastOffsetB, tree.keyLength),
                           pointerB, newPageNo);
        parent.flush();
      }

    }
    headerDirty = true;
    bodyDirty = true;
  }

  /**
   * Points a neighbour's link at newPageNo by writing into its header in the file: isNext true
   * writes the prev field at prev + 4, false the next field at prev + 8. Returns false without
   * writing when the neighbour is -1.
   */
  private boolean updatePointer(int prev, int newPageNo, boolean isNext) throws
      SQLException {
    if (prev == -1) {
      return false;
    }
    tree.currentFile().writeAt(prev + (isNext ? 4 : 8), ByteStrings.toBytes(newPageNo));
    tree.removeNodeAt(prev);
    return true;
  }

  /**
   * Number of significant bits: 0 gives 0, 255 gives 8 and 300 gives 9; negative input gives 0.
   */
  protected final static int bitLength(int length) {
    int bitCount = 0;
    while (length > 0) {
      bitCount++;
      length /= 2;
    }
    return bitCount;
  }

  /**
   * Int with the given number of low bits set; 4 gives 15.
   */
  private final static int lowBitsMask(int bits) {
    int mask = 0;
    for (int i = 0; i < bits; i++) {
      mask <<= 1;
      mask++;
    }
    return mask;
  }

  /**
   * Fills a whole 512-byte leaf page holding one key: the header, the key's bytes after its shared
   * prefix at the end of the page, and the record number in the first slot at byte 24, with shared
   * ORed in at bit referenceWidth * 8 - keyBits of the slot.
   */
  private final static void writeRootHeader(byte[] dest, int prev, int next,
                                            byte[] key, int value,
                                            int shared, int keyBits,
                                            int referenceWidth) {
    writeHeader(dest, KIND_LEAF, 1,
                488 - referenceWidth - key.length + shared, prev, next,
                keyBits, referenceWidth);
    ArrayUtils.copyBytesInto(key, 0, dest, 512 - key.length + shared,
                      key.length - shared);
    int j = 0;
    while (value > 0) {
      dest[24 + j] = (byte) (value & 255);
      value >>>= 8;
      j++;
    }
    int i = ( (referenceWidth * 8) - keyBits) / 8;
    int k = ( (referenceWidth * 8) - keyBits) % 8;
    dest[24 + i] |= (byte) ( (shared << k) & 255);
    if (k + keyBits > 8) {
      dest[24 + i + 1] |= (byte) (shared >>> (8 - k));
    }
  }

  /**
   * Writes a leaf page header; keyBits is the width of the prefix and slack
   * lengths, referenceWidth the slot size in bytes.
   */
  protected final static void writeHeader(byte[] dest, int leafFlags,
                                          int recordCount, int freeSpace,
                                          int prev, int next, int keyBits,
                                          int referenceWidth) {
    writeBasicHeader(dest, leafFlags, recordCount, prev, next);

    ByteStrings.writeValue(freeSpace, dest, 12, 2);
    // keyBits serves as the width of both the prefix and zero count fields, and the record bits
    // are what remains of the slot: keyLength 8 gives keyBits 4, so width 3 leaves 16 record bits
    // and mask 0xFFFF.
    dest[20] = (byte) (referenceWidth * 8 - keyBits * 2); // bits of the record number
    dest[21] = (byte) (keyBits);
    dest[22] = dest[21];
    dest[23] = (byte) (referenceWidth);
    ByteStrings.writeValue(-1 >>> (dest[20] >= 32 ? 0 : 32 - dest[20]), dest, 14,
                     4);

    // Both field masks are keyBits low ones, stored unshifted and positioned by readHeader.
    dest[18] = (byte) lowBitsMask(keyBits);
    dest[19] = dest[18];
  }

  /**
   * Turns the node into an internal root with two entries.
   */
  private static final void initRoot(IndexNode node,
                                     byte[] minor, int minorCursor,
                                     int minorValue, int minorPtr,
                                     byte[] major, int majorCursor,
                                     int majorValue, int majorPtr) {
    // A 24-byte header marks a leaf: its arrays are replaced by internal-page sizes and the leaf
    // layout is reset, with 4-byte child references.
    if (node.header.length == 24) {
      node.header = new byte[12];
      node.body = new byte[500];
      node.freeSpace = 0;
      node.valueMask = 0;
      node.slotBits = 0;
      node.leadWidth = 0;
      node.tailWidth = 0;
      node.leadByte = 0;
      node.leadShift = 0;
      node.tailByte = 0;
      node.tailShift = 0;
      node.leadMask = null;
      node.tailMask = null;
      node.refSize = 4;
    }
    node.flags = IndexNode.KIND_ROOT;
    ByteStrings.writeValue(node.flags, node.header, 0, 2);

    node.keyCount = 2;
    ByteStrings.writeValue(node.keyCount, node.header, 2, 2);
    // A root has no siblings.
    node.prevPage = -1;
    ByteStrings.writeValue(node.prevPage, node.header, 4, 4);
    node.nextPage = -1;
    ByteStrings.writeValue(node.nextPage, node.header, 8, 4);
    // Writes two entries, each a key, a 4 byte value and a child page, the first for the lower
    // half.
    int position = 0;
    ArrayUtils.copyBytesInto(minor, minorCursor, node.body, position,
                      node.tree.keyLength);
    position += node.tree.keyLength;
    NumberCodec.writeUnsigned(minorValue, node.body, position, 4);
    position += 4;
    NumberCodec.writeUnsigned(minorPtr, node.body, position, node.refSize);
    position += node.refSize;
    ArrayUtils.copyBytesInto(major, majorCursor, node.body, position,
                      node.tree.keyLength);
    position += node.tree.keyLength;
    NumberCodec.writeUnsigned(majorValue, node.body, position, 4);
    NumberCodec.writeUnsigned(majorPtr, node.body, position + 4, node.refSize);
  }

  /**
   * Writes the header part both page kinds share: flags, count, prev link and next link.
   */
  protected final static void writeBasicHeader(byte[] dest, int type,
                                        int recordCount, int prev,
                                        int next) {
    ByteStrings.writeValue(type, dest, 0, 2);
    ByteStrings.writeValue(recordCount, dest, 2, 2);
    ByteStrings.writeValue(prev, dest, 4, 4);
    ByteStrings.writeValue(next, dest, 8, 4);
  }

  /**
   * Creates an empty leaf with 3 byte slots on a newly allocated page and returns it as a child at
   * parent offset slot.
   */
  private IndexNode newChild(int slot) throws SQLException {
    byte[] mp = new byte[512];
    writeHeader(mp, KIND_LEAF, 0, 488, -1, -1, bitLength(tree.keyLength), 3);
    int pageNo = tree.allocateNode();
    tree.currentFile().writeAt(pageNo, mp);

    return loadChild(this, pageNo, slot);
  }

  /**
   * Builds the tree from rs bottom up, ending with the root on this node's page, then flushes the
   * tree.
   */
  public void bulkLoad(RecordSource rs) throws SQLException {
    bulkBuild(this, rs, tree.keyLength);
    tree.flush();
  }

  /**
   * Builds the leaf pages from the sorted records, then the internal levels
   * from the last entry of every page, until one root page is left.
   */
  private final static void bulkBuild(IndexNode node, RecordSource rs,
                                      int keyLength) throws SQLException {
    // entry holds a key, a 4 byte record number or value and a 4 byte page number; dest collects
    // one such entry per written page as the input of the next level.
    byte[] entry = new byte[keyLength + 8];
    SortBuffer dest = new SortBuffer(entry.length, rs.capacity(), 500);

    int leafFlags = KIND_LEAF;
    int keyBits = bitLength(keyLength);
    int minWidth;
    // minWidth is the smallest slot width leaving at least 6 record bits after two keyBits-wide
    // fields: keyLength 8 gives keyBits 4 and minWidth 2, keyLength 100 gives keyBits 7 and
    // minWidth 3. pages then holds one prepared layout per width up to 4 bytes.
    for (minWidth = 2; minWidth * 8 - keyBits * 2 < 6; minWidth++) {
    }

    // one page layout for every slot width up to 4 bytes
    byte[][] pages = new byte[5 - minWidth][];
    byte[][] leadMasks = new byte[pages.length][];
    byte[][] tailMasks = new byte[pages.length][];
    int[] refSizes = new int[pages.length];
    int[] valueBits = new int[pages.length];
    int[] leadBytes = new int[pages.length];
    int[] leadShifts = new int[pages.length];
    int[] tailBytes = new int[pages.length];
    int[] tailShifts = new int[pages.length];

    for (int i = 0; i < pages.length; i++) {
      pages[i] = new byte[512];
      writeHeader(pages[i], leafFlags, 0, 488, -1, -1, keyBits, minWidth + i);
      byte[] page = pages[i];
      ByteStrings.readValue(page, 14, 4);
      // Decodes each layout the same way readHeader does for a loaded leaf.
      int leadMaskBits = NumberCodec.readUnsigned(page, 18, 1);
      int tailMaskBits = NumberCodec.readUnsigned(page, 19, 1);
      int bits = ByteStrings.readValue(page, 20, 1);
      int leadWidth = ByteStrings.readValue(page, 21, 1);
      int tailWidth = ByteStrings.readValue(page, 22, 1);
      int width = ByteStrings.readValue(page, 23, 1);
      int leadByte = bits / 8;
      int leadShift = bits % 8;
      byte[] leadMask;
      if (leadShift + leadWidth > 8) {
        leadMask = new byte[2];
      }
      else {
        leadMask = new byte[1];
      }
      leadMask[0] = (byte) (leadMaskBits << leadShift);
      if (leadMask.length == 2) {
        leadMask[1] = (byte) (leadMaskBits >>> (8 - leadShift));
      }
      int tailByte = (bits + leadWidth) / 8;
      int tailShift = (bits + leadWidth) % 8;
      byte[] tailMask;
      if (tailShift + tailWidth > 8) {
        tailMask = new byte[2];
      }
      else {
        tailMask = new byte[1];
      }
      tailMask[0] = (byte) (tailMaskBits << tailShift);
      if (tailMask.length == 2) {
        tailMask[1] = (byte) (tailMaskBits >>> (8 - tailShift));
      }
      leadMasks[i] = leadMask;
      tailMasks[i] = tailMask;
      refSizes[i] = width;
      valueBits[i] = bits;
      leadBytes[i] = leadByte;
      leadShifts[i] = leadShift;
      tailBytes[i] = tailByte;
      tailShifts[i] = tailShift;
    }

    // level picks the current slot width, count is the number of keys on the page being filled,
    // and free the bytes still between its slots and its key bytes.
    int prevPage = -1;
    int nextPage = -1;
    byte[] lastKey = new byte[keyLength];
    byte[] key = new byte[keyLength];
    int lastValue = 0;
    int count = 0;
    int free = 488;
    int level = 0;

    for (int i = 0; i < rs.size(); i++) {
      rs.readKey(i, key);
      rs.readEntry(i, entry);

      int recordValue = NumberCodec.readUnsigned(entry, 0, 4);
      int bits = bitLength(recordValue);
      // The record number needs more bits than this width offers, so the first wider layout with
      // enough bits is taken. If the page already holds keys, they are re-encoded: i is rewound by
      // count + 1 so the loop's increment lands on the page's first record; with count 5 at record
      // 20, the next pass reads record 15.
      if (bits > valueBits[level]) {
        // use wider slots and restart the current page
        do {
          level++;
        }
        while (valueBits[level] < bits);
        free = 488;
        if (count > 0) {
          ArrayUtils.clearByteRange(pages[level], 24, 488);
          i -= count;
          i--;
          count = 0;
          continue;
        }
      }

      // The first key of a page is stored whole; later ones drop the prefix shared with the
      // previous key and their trailing zeros.
      int slack = trailingZeros(key);
      int shared = count == 0 ? 0 : commonPrefixLength(lastKey, key,
                                                       key.length - slack);
      int uniq = key.length - shared - slack;

      if (free >= refSizes[level] + uniq) {
        writeSlotBits(pages[level], 24 + count * refSizes[level], recordValue,
                      shared, slack, refSizes[level], leadMasks[level],
                      leadBytes[level], leadShifts[level], tailMasks[level],
                      tailBytes[level], tailShifts[level]);
        // Key bytes go at the top of the free gap, right below the previous key's bytes.
        ArrayUtils.copyBytesInto(key, shared, pages[level],
                          24 + count * refSizes[level] + free - uniq, uniq);
        free -= refSizes[level] + uniq;
        count++;
        // Swapping the buffers keeps the written key as lastKey without a copy.
        byte[] swap = lastKey;
        lastKey = key;
        key = swap;
        lastValue = recordValue;
      }
      else { // the page is full: write it and redo the record on a new page
        // The page is full. The first full page gets a fresh number, later ones the number
        // reserved as the previous page's next link, and a number is reserved for the next page so
        // this header can link forward. Its entry for the level above holds its padded last key,
        // last record number and page number, and i-- retries the record on a cleared page at the
        // narrowest width.
        int pageNo;
        if (nextPage == -1) {
          pageNo = node.tree.allocateNode();
        }
        else {
          pageNo = nextPage;
          node.tree.removeNodeAt(pageNo);
        }
        nextPage = node.tree.allocateNode();
        writeHeader(pages[level], leafFlags, count, free, prevPage, nextPage,
                    keyBits, refSizes[level]);
        node.tree.currentFile().writeAt(pageNo, pages[level]);
        prevPage = pageNo;
        ArrayUtils.clearByteRange(pages[level], 24, 488);
        System.arraycopy(node.tree.encodeKeyPadding(lastKey), 0, entry, 0, keyLength);
        NumberCodec.writeUnsigned(lastValue, entry, keyLength, 4);
        NumberCodec.writeUnsigned(pageNo, entry, keyLength + 4, 4);
        dest.add(entry);
        count = 0;
        free = 488;
        level = 0;
        i--;
      }
    }

    int pageNo;
    // If no page was written yet, the only leaf goes to the node's own page and becomes the root;
    // otherwise it takes the reserved number, ends the chain with -1 and adds its entry for the
    // level above.
    if (nextPage == -1) {
      pageNo = node.pageId;
      leafFlags |= KIND_ROOT;
    }
    else {
      pageNo = nextPage;
      nextPage = -1;
      System.arraycopy(node.tree.encodeKeyPadding(lastKey), 0, entry, 0, keyLength);
      NumberCodec.writeUnsigned(lastValue, entry, keyLength, 4);
      NumberCodec.writeUnsigned(pageNo, entry, keyLength + 4, 4);
      dest.add(entry);
    }
    writeHeader(pages[level], leafFlags, count, free, prevPage, nextPage,
                keyBits, refSizes[level]);
    node.tree.currentFile().writeAt(pageNo, pages[level]);

    if (dest.size() > 0) {
      int innerFlags = 0;
      byte[] page = new byte[512];
      writeBasicHeader(page, innerFlags, 0, -1, -1);
      // maxKeys entries fit in 500 bytes; with keyLength 8 an entry is 16 bytes and a page holds
      // 31.
      int maxKeys = 500 / entry.length;
      int end;
      // Each pass writes one level from the entries between begin and end; the entries promoted
      // for its pages are appended to dest and form the next pass. The pass that writes a single
      // page puts it on the node's page as the root and adds nothing, so dest.size() stops growing
      // and the loop ends.
      for (int begin = 0; (end = dest.size()) > begin; begin = end) {
        int prev = -1;
        int next = -1;
        int n = 0;
        ArrayUtils.clearByteRange(page, 12, 500);
        for (int i = begin; i < end; i++) {
          dest.get(i, entry);
          if (maxKeys > n) {
            ArrayUtils.copyBytesInto(entry, 0, page, 12 + n * entry.length,
                              entry.length);
            n++;
          }
          else {
            // The page is full: it is written like a full leaf, and entry i is retried on the
            // cleared page through i--.
            int innerPage;
            if (next == -1) {
              innerPage = node.tree.allocateNode();
            }
            else {
              innerPage = next;
              node.tree.removeNodeAt(innerPage);
            }
            next = node.tree.allocateNode();
            writeBasicHeader(page, innerFlags, n, prev, next);
            node.tree.currentFile().writeAt(innerPage, page);
            prev = innerPage;
            ArrayUtils.clearByteRange(page, 12, 500);
            // promote the last entry of the written page
            dest.get(i - 1, entry);
            // The promoted entry keeps the last key and value of the written page but points at
            // that page.
            NumberCodec.writeUnsigned(innerPage, entry, keyLength + 4, 4);
            dest.add(entry);
            n = 0;
            i--;
          }
        }
        int innerPage;
        if (next == -1) {
          innerPage = node.pageId;
          innerFlags |= KIND_ROOT;
        }
        else {
          innerPage = next;
          next = -1;
          // entry still holds the level's last entry, read by the final dest.get, so it is
          // promoted pointing at this last page.
          NumberCodec.writeUnsigned(innerPage, entry, keyLength + 4, 4);
          dest.add(entry);
        }
        writeBasicHeader(page, innerFlags, n, prev, next);
        node.tree.currentFile().writeAt(innerPage, page);
      }
    }
    dest.close();
  }

  /**
   * Inserts key entry[0] with record number recordCount: leaves store it directly, internal pages
   * pick a child by comparing their separators with entry[1] and recurse, flushing each changed
   * node.
   */
  public boolean insert(byte[][] entry, int recordCount) throws
      SQLException {

    if ( (flags & KIND_LEAF) != 0) { // leaf node
      return insertUnique(entry, recordCount);
    }

    int count = tree.keyLength + 4 + refSize;
    // bingo becomes 1 whenever the search returns a negative insertion point; for tree.kind 1 it
    // starts at 1 anyway.
    int i = tree.kind != 1 ?
        ArrayUtils.binarySearchRecords(body, 0, keyCount, count, entry[1]) :
        ArrayUtils.
        binarySearchRecordsUpper(body, 0, keyCount, count, entry[1]);
    int bingo = tree.kind != 1 ? 0 : 1;
    if (i < 0) {
      i = -1 - i;
      bingo = 1;
    }
    int offset = i * count;

    int lastEqu = -1;
    // lastEqu compares the separator before position i with entry[1]; past the last entry it also
    // becomes bingo, so bingo 0 there means the last separator equals the key.
    if (i > 0 && tree.kind != 1) {
      lastEqu = ArrayUtils.compareBytesFrom(body, offset - count, tree.keyLength,
                                            entry[1]);
      if (i == keyCount) {
        bingo = lastEqu;
      }
    }
    // An internal page without entries gets a new leaf holding the key and an entry pointing at
    // it.
    if (keyCount == 0) {
      IndexNode node2 = newChild(0);
      node2.insert(entry, recordCount);
      node2.flush();

      insertEntry(offset, entry[1], recordCount, node2.pageId);
      return true;
    }
    else if (i == keyCount && bingo == 0) {
      // The last separator equals the key: its 4 byte value takes the new record number and the
      // descent continues into its child.
      i = i - 1;
      offset = offset - count;
      NumberCodec.writeUnsigned(recordCount, body, offset + tree.keyLength,
                                4);
      bodyDirty = true;
      flush();
    }

    IndexNode node;
    if (i >= keyCount) {
      // the new key is bigger than every key: update the last entries down
      // to the leaf
      node = this;

      do {
        // Each level's last entry gets the new key and record and is flushed before moving to its
        // child; the loop stops at a leaf or an empty page, where node.insert below adds the key.
        int cursor = (node.keyCount - 1) * (node.tree.keyLength + 4 + node.refSize);

        ArrayUtils.copyBytesLimited(entry[1], node.body, cursor, node.tree.keyLength);
        NumberCodec.writeUnsigned(recordCount, node.body, cursor + node.tree.keyLength, 4);
        node.bodyDirty = true;
        node.flush();

        node = loadChild(node,
                         NumberCodec.readUnsigned(node.body,
                                         cursor + node.tree.keyLength + 4,
                                         node.refSize), cursor);
      }
      while (node.keyCount > 0 && (node.flags & KIND_LEAF) == 0);
    }
    else {
      node = loadChild(this,
                       NumberCodec.readUnsigned(body, offset + tree.keyLength + 4,
                                       refSize), offset);

      // When the separator before the chosen one equals the key and the first keyLength bytes of
      // the chosen child's body compare larger than entry[1], the key goes into the left child
      // instead.
      if (bingo > 0 && lastEqu == 0 &&
          ArrayUtils.compareBytesFrom(node.body, 0, tree.keyLength,
                               entry[1]) > 0) {
        // then append the key to the left page:
        offset -= count;
        node = loadChild(this,
                         NumberCodec.readUnsigned(body, offset + tree.keyLength + 4,
                                         refSize), offset);
      }
    }
    // The child is flushed after the insert returns.
    boolean ok = node.insert(entry, recordCount);
    node.flush();
    return ok;
  }

  /**
   * Deletes from this leaf the slot whose key equals entry[0] and whose record number is
   * recordCount. Returns false when a larger key is reached first or no slot matches.
   */
  private boolean removeEntry(byte[][] entry, int recordCount) throws
      SQLException {
    int op = tree.kind != 1 ? 29 : 27;

    int cursor = -1;
    byte[] temp = new byte[tree.keyLength];
    int lastUniq = 0;
    byte[] slot = new byte[tree.keyLength];
    int lastRecordSize = -refSize;
    int cursorKeys = body.length;
    int shared = 0;
    int uniq = 0;
    int slack = 0;

    int i = 0;

    int slotWidth = slotBits / 8 + ( (slotBits % 8 == 0) ? 0 : 1);
    if (slotWidth > 4) {
      slotWidth = 4;
    }
    for (; i < keyCount; i++) {
      lastRecordSize += refSize;
      shared = extractField(leadMask, body, lastRecordSize + leadByte,
                            leadShift);
      slack = extractField(tailMask, body, lastRecordSize + tailByte,
                           tailShift);
      uniq = tree.keyLength - shared - slack;
      cursorKeys -= uniq;
      for (int j = 0; j < uniq; j++) {
        slot[shared + j] = body[cursorKeys + j];
      }
      for (int k = shared + uniq; k < slot.length; k++) {
        slot[k] = 0;
      }

      int cmp = ArrayUtils.compareBytes(slot, entry[0]);
      if (cmp > 0) {
        return false;
      }
      if (cmp == 0 &&
          (ByteStrings.readValue(body, lastRecordSize, slotWidth) & valueMask) == recordCount
          ) { // found
        break;
      }
      // Keys passed over are kept in temp so the key after the removed one can be recompressed
      // against its new predecessor.
      for (int j = 0; j < uniq; j++) {
        temp[shared + j] = slot[shared + j];
      }
      for (int j = 0; j < slack - lastUniq; j++) {
        temp[shared + uniq + j] = 0;
      }

      lastUniq = slack;
    }
    if (i == keyCount) {
      return false;
    }

    int recordSize1 = uniq;
    int spaceRelease = uniq;
    if (i < keyCount - 1) { // the next key takes over the removed prefix
      int saveAlef = uniq;
      int alef = cursorKeys;

      // Later slots move down one slot, so the following slot now sits at the removed slot's
      // offset; its key is decoded from the bytes just below the removed key's bytes.
      ByteStrings.moveBytes(body, lastRecordSize + refSize,
                       lastRecordSize, (keyCount - i - 1) * refSize);
      shared = extractField(leadMask, body, lastRecordSize + leadByte,
                            leadShift);
      slack = extractField(tailMask, body, lastRecordSize + tailByte,
                           tailShift);
      recordSize1 = tree.keyLength - shared - slack;
      cursorKeys -= recordSize1;
      for (int j = 0; j < recordSize1; j++) {
        slot[shared + j] = body[cursorKeys + j];
      }
      for (int k = shared + recordSize1; k < slot.length; k++) {
        slot[k] = 0;
      }

      // copied is its shared prefix with the new predecessor, none if it becomes the first key.
      // spaceRelease is the removed key's bytes plus any shrink of the following key: with
      // keyLength 10, slack 1, old prefix 5 so 4 stored bytes, copied 2 so 7 stored bytes, and a
      // removed key of 3 bytes, spaceRelease is 0.
      int copied = i == 0 ? 0 : commonPrefixLength(temp, slot,
          slot.length - slack);
      spaceRelease += recordSize1 - (tree.keyLength - copied - slack);
      // Key bytes below the following key shift up by spaceRelease, then its re-encoded bytes are
      // written to end where the removed key's bytes ended.
      ByteStrings.moveBytes(body, keyCount * refSize, keyCount * refSize
                       + spaceRelease,
                       cursorKeys - keyCount * refSize);

      ArrayUtils.copyBytesInto(slot, copied, body, alef + saveAlef -
                        (tree.keyLength - copied - slack),
                        tree.keyLength - copied - slack);
      writeSlot(body, lastRecordSize, copied, slack);
    }
    // The removed slot's bytes are freed too.
    spaceRelease += refSize;

    keyCount--;

    ByteStrings.writeValue(keyCount, header, 2, 2);
    freeSpace += spaceRelease;
    ByteStrings.writeValue(freeSpace, header, 12, 2);
    // An emptied leaf below a parent is unlinked from its siblings, freed and dropped from the
    // tree, and its parent entry is removed, which can empty the parent in the same way.
    if (parent != null && keyCount == 0) {
      updatePointer(prevPage, nextPage, false);
      updatePointer(nextPage, prevPage, true);
      int slotInParent = findSlotInParent();
      tree.freeNode(pageId);
      tree.removeNode(this);
      parent.removeSlot(slotInParent);
      parent.flush();
    }

    headerDirty = true;
    bodyDirty = true;
    return true;
  }

  /**
   * Removes the internal entry at byte offset requirement by moving later entries down, and frees
   * the page the same way as removeEntry when it empties.
   */
  private void removeSlot(int requirement) throws SQLException {
    int count = tree.keyLength + 4 + refSize;

    ByteStrings.moveBytes(body, requirement + count, requirement,
                          (keyCount - 1) * count - requirement);
    keyCount--;

    ByteStrings.writeValue(keyCount, header, 2, 2);
    if (parent != null && keyCount == 0) {
      updatePointer(prevPage, nextPage, false);
      updatePointer(nextPage, prevPage, true);
      int slotInParent = findSlotInParent();
      tree.freeNode(pageId);
      tree.removeNode(this);
      parent.removeSlot(slotInParent);
      parent.flush();
    }
    headerDirty = true;
    bodyDirty = true;
  }

  /**
   * Returns the byte offset of the parent entry pointing at this page. The offset remembered in
   * slot is checked first; otherwise the parent is scanned and slot updated. Throws when there is
   * no parent or no entry matches.
   */
  private final int findSlotInParent() throws SQLException {

    if (parent == null) {
      throw SQLState.SQLException("Please reindex index expression " +
                                  tree.getIndexName(null)
                                  + ": "
                                  + "Failed to find his parent node for a child index node at:" + pageId,
                                  143360);
    }
    // try the offset remembered from the last search first
    if (slot < parent.keyCount &&
        pageId == NumberCodec.readUnsigned(parent.body,
                                        slot + tree.keyLength + 4, parent.refSize)) {
      return slot;
    }

    byte[] pageSlot = NumberCodec.toBytes(pageId);
    slot = 0;
    for (int i = 0; i < parent.keyCount; i++) {
      if (ArrayUtils.compareBytesFrom(parent.body, slot + tree.keyLength + 4,
                               parent.refSize, pageSlot) == 0) {
        return slot;
      }
      slot += tree.keyLength + 4 + parent.refSize;
    }
    throw SQLState.SQLException("Please reindex index expression " +
                                tree.getIndexName(null)
                                + ": "
                                + "Failed to find a child node at:" + pageId +
                                " in his parent node.",
                                143360);

  }

  /**
   * Removes the key entry[0] stored with record number recordCount from this subtree.
   */
  protected boolean remove(byte[][] entry, int recordCount) throws
      SQLException {
    return removeFromSubtree(entry, NumberCodec.toBytes(recordCount), recordCount);
  }

  /**
   * Descends like lookup: separators are binary searched with entry[1], children whose separator
   * is below it are skipped, and the first child that removes the entry is flushed. When tree.kind
   * isn't 1 only one separator is tried.
   */
  private boolean removeFromSubtree(byte[][] entry, byte[] pointBytes,
                                    int recordCount) throws SQLException {

    if ( (flags & KIND_LEAF) != 0) { // leaf node

      return removeEntry(entry, recordCount);

    }
    int count = tree.keyLength + 4 + refSize;
    int i = -1;
    if ( (i = ArrayUtils.binarySearchRecordsLast(body, 0, keyCount, count,
        entry[1])) < 0) {
      i = -1 - i;
    }
    int h = keyCount;
    if (tree.kind != 1 &&
        i < keyCount) {
      h = i + 1;
    }
    int cursor = i * count;
    for (; i < h; i++) {
      int cmp = ArrayUtils.compareBytesFrom(body, cursor, tree.keyLength, entry[1]);
      if (cmp < 0) {
        cursor += count;
        continue;
      }

      IndexNode node = loadChild(this,
                                 NumberCodec.readUnsigned(body,
                                                 cursor + tree.keyLength +
                                                 4, refSize), cursor);
      if (node.removeFromSubtree(entry, pointBytes, recordCount)) {
        node.flush();
        return true;
      }
      else if (cmp > 0) {
        return false;
      }
      else {
        cursor += count;
        continue;
      }
    }
    return false;
  }

  /**
   * Nodes are equal when their page numbers are, and a node also equals any Number whose int value
   * is its page number.
   */
  public boolean equals(Object obj) {
    if (obj instanceof IndexNode) {
      return pageId == ((IndexNode) obj).pageId;
    }
    else if (obj instanceof Number) {
      return pageId == ((Number) obj).intValue();
    }
    return false;
  }

  /**
   * Consistent with equals: the page number, which is also what Integer.hashCode returns for that
   * number.
   */
  public int hashCode() {
    return pageId;
  }

  /**
   * Starts searchNodeRange in the middle of the bounds: predication holds two arrays per bound and
   * value picks the first or second of a pair. Six arrays give three bounds, middle 1 and range 0
   * to 2.
   */
  protected final static int searchNode(BTreeIndex tree, byte[] entry,
                                        int cursor, int length,
                                        byte[][] predication,
                                        int value,
                                        SqlPredicate recordPredicate) throws
      SQLException {
    return searchNodeRange(tree, entry, cursor, length, predication, value,
                           recordPredicate, (predication.length / 2 - 1) / 2, 0,
                           predication.length / 2 - 1);
  }

  /**
   * Compares the key with the predicate bounds; bit 1 means a match, bit 2
   * that no later key can match, bit 4 that this key doesn't match.
   */
  private final static int searchNodeRange(BTreeIndex tree, byte[] entry,
                                           int cursor, int length,
                                           byte[][] predication, int value,
                                           SqlPredicate recordPredicate,
                                           int middle, int from, int to) throws
      SQLException {
    // Operator 76 accepts every key.
    if (recordPredicate.operator == 76) {
      return 1;
    }
    // Operator 82: internal pages pass; on leaves the bound slot keeps the last key seen, and a
    // key equal to it returns 0, so of a run of equal keys only the first is accepted.
    if (recordPredicate.operator == 82) {
      if (value % 2 == 1) {
        return 1;
      }
      if (predication[middle * 2 + value] == null) {
        predication[middle * 2 + value] = ArrayUtils.copyByteRange(entry, cursor,
            length);
      }
      else {
        if (ArrayUtils.compareBytesFrom(entry, cursor, length,
                                        predication[middle * 2 + value]) == 0) {
          return 0;
        }
        ArrayUtils.copyBytesInto(entry, cursor,
                          predication[middle * 2 + value], 0, length);
      }
      return 1;
    }
    // The remaining operators compare the key with the current bound.
    int cmp = ArrayUtils.compareBytesFrom(entry, cursor, length,
                                          predication[middle * 2 + value]);
    switch (recordPredicate.operator) {
      // Full-length equality matches; a key that differs, unless the comparison gives
      // Integer.MAX_VALUE, returns 2 above the bound and 4 below; otherwise the key without
      // trailing zero bytes is tested with SqlPredicate.like.
      case 33: {
        if (cmp == 0 && length == tree.keyLength) {
          return 1;
        }
        if (cmp != 0 && cmp != Integer.MAX_VALUE) {
          if (cmp > 0) {
            return 2;
          }
          return 4;
        }
        ArrayUtils.copyByteRange(entry, cursor, tree.keyLength);
        Boolean mayBe = SqlPredicate.like(ArrayUtils.
                                          trimTrailingBytes(entry, (byte) 0),
                                          (Object[]) recordPredicate.right, 0,
                                          null);

        if (mayBe instanceof Boolean && mayBe) {
          return 1;
        }
        return 0;
      }
      // Binary search over the bounds: a differing comparison narrows from or to and recurses on
      // the new middle. Once no new middle is left, a key past the last bound gives 2, one before
      // the first gives 4, and one between bounds 0.
      case 35: {
        if (cmp != 0 && cmp != Integer.MAX_VALUE) {
          if (cmp > 0) {
            from = middle + 1;
          }
          else {
            to = middle - 1;
          }
          int next = (from + to) / 2;
          if (from <= to && next != middle) {
            return searchNodeRange(tree, entry, cursor, length, predication,
                                   value, recordPredicate, next, from, to);
          }
          if (cmp > 0) {
            if (middle >= predication.length / 2 - 1) {
              return 2;
            }
            return 0;
          }
          if (middle <= 0) {
            return 4;
          }
          return 0;
        }
        return 1;
      }
      // Steps up through the bounds from middle while the key is above the current one; below a
      // bound that isn't the last it gives 4; at the last bound a key not above it matches and a
      // larger one gives 2.
      case 36: {
        if (cmp != 0 && cmp != Integer.MAX_VALUE) {
          if (middle < to) {
            if (cmp >= 0) {
              return searchNodeRange(tree, entry, cursor, length, predication,
                                     value, recordPredicate, middle + 1, from,
                                     to);
            }
            return 4;
          }
          if (cmp <= 0) {
            return 1;
          }
          return 2;
        }
        return 1;
      }
      // Other operators map the comparison through Condition.matches.
      default:
        return Condition.matches(cmp, recordPredicate.operator);
    }
  }

  /**
   * Flushes the tree first, then writes whichever of this node's arrays changed: both together at
   * pageId, the header alone at pageId, or the body alone at pageId + header.length, where it
   * follows the header. Returns true when this node wrote, otherwise the tree's result.
   */
  public boolean flush() throws SQLException {
    boolean flushed = tree.flush();

    if (headerDirty && bodyDirty) {
      tree.currentFile().writeTwoArraysUnlocked(pageId, header, body);
      headerDirty = false;
      bodyDirty = false;
    }
    else if (headerDirty) {
      tree.currentFile().writeAt(pageId, header);
      headerDirty = false;

    }
    else {
      if (!bodyDirty) {
        return flushed;
      }
      tree.currentFile().writeAt(pageId + header.length, body);
      bodyDirty = false;
    }
    return true;
  }

}
