/*
 * Stores and searches a paged B-tree of fixed-length keys; child nodes are loaded through the
 * store's node cache and reached from the root. Leaf pages pack fixed-width entries (record number
 * plus prefix-length and trailing-zero-count bit fields) from the front of the body, and the
 * remaining key bytes downward from its end. Branch pages hold key, 4-byte value and child page
 * per entry, each branch key being made from the largest key of its child. Reads, inserts and
 * deletes descend through loadChild, which sets the parent link that splits and empty-page removal
 * later follow; changes go to the header and data arrays together with the mirrored fields, are
 * marked dirty and are written by flush. bulkLoad instead writes a whole tree from sorted keys,
 * leaves first.
 */
package com.valsalia.sql;

import com.valsalia.codec.IntCodec;
import com.valsalia.expr.Condition;
import com.valsalia.expr.SortedKeys;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.CachedNode;
import com.valsalia.global.IntBytes;
import com.valsalia.global.KeyCollection;
import com.valsalia.global.KeyList;
import com.valsalia.global.RecordList;
import com.valsalia.global.RecordSink;
import com.valsalia.global.SQLState;
import com.valsalia.storage.RowBuffer;

import java.sql.SQLException;

/**
 * Each instance mirrors one page: header and data hold its bytes, and the int fields hold decoded
 * copies of header fields that must be re-encoded into header whenever they change.
 */
public class IndexNode extends CachedNode {
   /**
    * Supplies key length, key mode, page I/O, page allocation and the node cache shared by every
    * node of the tree.
    */
   protected IndexFile store;
   /**
    * Node this one was loaded through; null for the root built by the public constructor, and
    * required by locateInParent when a split or an emptied page must update the parent.
    */
   protected IndexNode parent;
   /**
    * Bytes 0-1 flags, 2-3 entry count, 4-7 previous page, 8-11 next page; leaves add free space at
    * 12-13, value mask at 14-17, field masks at 18-19, field bit widths at 20-22 and entry width
    * at 23, making 24 bytes.
    */
   protected byte[] header;
   /**
    * Set when header differs from the stored page; flush writes and clears it, and bodyDirty does
    * the same for data.
    */
   protected boolean headerDirty;
   /**
    * Page body after the header: 488 bytes for a leaf and 500 for a branch, so either kind fills
    * 512 bytes.
    */
   protected byte[] data;
   protected boolean bodyDirty;
   /**
    * Used directly as the position for page reads and writes, with the body at header.length past
    * it, and as the node's identity in equals and hashCode.
    */
   protected int pageNo;
   protected int entryCount;
   /**
    * For a leaf, the fixed width in bytes of every entry (header byte 23); for a branch, 4, the
    * width of each child pointer.
    */
   protected int pointerSize;
   /**
    * Limits the chain of child constructors so a loop of page pointers ends with an error instead
    * of unbounded recursion.
    */
   protected static final int MAX_DEPTH = 200;
   private int depth;
   protected static final int MODE_EXACT = 0;
   protected static final int MODE_FIRST = 1;
   protected static final int MODE_LAST = 2;
   private static final int DEFAULT_POINTER_SIZE = 4;
   /**
    * Byte offset of this node's entry in the parent's data, given when loaded; locateInParent
    * tries it before scanning and stores the offset it finds.
    */
   private int childOffset;
   /**
    * Bit value 2 marks a leaf; bit value 1 is set on pages written at the root position and
    * cleared when a node splits.
    */
   private int flags;
   /**
    * Sibling page numbers; -1 means none, and setPagePointer ignores -1.
    */
   private int prevPage;
   private int nextPage;
   /**
    * Leaf only: bytes between the end of the entry array and the start of the packed key suffixes.
    */
   private int freeSpace;
   /**
    * Low headBitCount bits set; applied to a decoded value to keep only the value field.
    */
   private int valueMask;
   /**
    * Mask over the one or two bytes holding the prefix-length field, two when the field crosses a
    * byte boundary; tailBits is the same for the trailing-zero count.
    */
   private byte[] headBits;
   private byte[] tailBits;
   /**
    * Byte index within an entry where the prefix-length field starts and its bit shift in that
    * byte; the tail pair does the same for the trailing-zero count.
    */
   private int headByteOffset;
   private int headBitShift;
   private int tailByteOffset;
   private int tailBitShift;
   /**
    * Widths in bits of the value, prefix-length and trailing-zero-count fields, stored in header
    * bytes 20, 21 and 22; the fields follow each other in that order from the entry's first bit.
    */
   private int headBitCount;
   private int tailBitCount;
   private int extraBitCount;
   /**
    * Scratch for decodeEntry: decodedCache holds the last decoded key, cachedIndex how many
    * entries were walked to reach it, cachedPos that entry's position in the entry array and
    * cachedOffset where its suffix starts. The value resetCache stores is above any entry count a
    * 488-byte leaf reaches, so the next decode walks from the first entry.
    */
   private transient byte[] decodedCache;
   private transient int cachedIndex;
   private transient int cachedOffset;
   private transient int cachedPos;

   /**
    * Identity is the page alone: nodes on the same page are equal, and so is any Number whose
    * intValue is that page.
    */
   public boolean equals(Object o) {
      if (o instanceof IndexNode) {
         return this.pageNo == ((IndexNode)o).pageNo;
      }
      if (o instanceof Number) {
         return this.pageNo == ((Number)o).intValue();
      }
      return false;
   }

   /**
    * Matches equals for nodes by returning the page itself.
    */
   public int hashCode() {
      return this.pageNo;
   }

   /**
    * Starts searchRange at the middle pair of bounds, which holds pairs indexed mid * 2 + side,
    * with side 0 for leaf keys and 1 for branch keys. Example: bounds of length 6 holds three
    * pairs, so the search starts at mid 1 with low 0 and high 2.
    */
   protected static final int searchPage(IndexFile file, byte[] key, int offset, int length, byte[][] bounds, int side, Condition condition) throws SQLException {
      return searchRange(file, key, offset, length, bounds, side, condition, (bounds.length / 2 - 1) / 2, 0, bounds.length / 2 - 1);
   }

   // Result flags: 1 = in range, 2 = past the range, 4 = before the range.
   private static final int searchRange(IndexFile file, byte[] key, int offset, int length, byte[][] bounds, int side, Condition condition, int mid, int low, int high) throws SQLException {
      // Operator code 76 puts every key in range without comparing.
      if (condition.operator == 76) {
         return 1;
      }
      // Operator code 82 passes every branch key, and for leaf keys uses the bound slot as a
      // memory of the last key seen: a key equal to it yields 0 so repeats are reported once, and
      // any other key is copied in and yields 1.
      if (condition.operator == 82) {
         if (side % 2 == 1) {
            return 1;
         }
         if (bounds[mid * 2 + side] == null) {
            bounds[mid * 2 + side] = ByteArrays.copyOf(key, offset, length);
         } else {
            if (ByteArrays.compare(key, offset, length, bounds[mid * 2 + side]) == 0) {
               return 0;
            }
            ByteArrays.copy(key, offset, bounds[mid * 2 + side], 0, length);
         }
         return 1;
      }
      // An Integer.MAX_VALUE result from this comparison is handled like equality in the cases
      // below.
      int comparison = ByteArrays.compare(key, offset, length, bounds[mid * 2 + side]);
      switch (condition.operator) {
         // Operator 33: an exact full-length match is in range, a strictly greater key is past and
         // a smaller one before; an equal result on a shorter length, or MAX_VALUE, falls back to
         // evaluating the condition on the key's text.
         case 33: {
            if (comparison == 0 && length == file.keyLength) {
               return 1;
            }
            if (comparison != 0 && comparison != Integer.MAX_VALUE) {
               if (comparison > 0) {
                  return 2;
               }
               return 4;
            }
            Boolean matched = Condition.evaluate(ByteArrays.toText(ByteArrays.copyOf(key, offset, file.keyLength), (byte)0), (Object[])condition.operands, 0, null);
            if (matched != null && matched.booleanValue()) {
               return 1;
            }
            return 0;
         }
         // Operator 35 binary-searches the pairs. Example with three pairs: a key above pair 1
         // moves low to 2 and recurses at mid 2; still above, low becomes 3 and the next mid
         // equals 2, so the key is past the last pair and 2 is returned. A key falling between two
         // pairs ends with 0, and an equal key is in range.
         case 35: {
            if (comparison != 0 && comparison != Integer.MAX_VALUE) {
               if (comparison > 0) {
                  low = mid + 1;
               } else {
                  high = mid - 1;
               }
               // Stops when the range is empty or the midpoint no longer moves.
               int next = (low + high) / 2;
               if (low <= high && next != mid) {
                  return searchRange(file, key, offset, length, bounds, side, condition, next, low, high);
               }
               if (comparison > 0) {
                  if (mid >= bounds.length / 2 - 1) {
                     return 2;
                  }
                  return 0;
               }
               if (mid <= 0) {
                  return 4;
               }
               return 0;
            }
            return 1;
         }
         // Operator 36 moves to the next pair while the key is above the current one, and an equal
         // key is in range; a key below a pair before the last is before the range, and at the
         // last pair a key below it is in range while one above it is past.
         case 36: {
            if (comparison != 0 && comparison != Integer.MAX_VALUE) {
               if (mid < high) {
                  if (comparison >= 0) {
                     return searchRange(file, key, offset, length, bounds, side, condition, mid + 1, low, high);
                  }
                  return 4;
               }
               if (comparison <= 0) {
                  return 1;
               }
               return 2;
            }
            return 1;
         }
         default:
            // Other operators map the comparison to flags through MatchFlags.
            return MatchFlags.fromCompare(comparison, condition.operator);
      }
   }

   /**
    * Collects every positive record number beneath this node in key order, then calls sort on the
    * list when store.sortRecords is set.
    */
   protected final RecordList fetchRows() throws SQLException {
      RecordList rows = new RecordList();
      this.fillRows(rows);
      if (this.store.sortRecords) {
         rows.sort();
      }
      return rows;
   }

   /**
    * Commits the store first, then writes only the dirty parts: header and body together, the
    * header alone at pageNo, or the body alone at pageNo plus the header length. Returns true when
    * it wrote something, else the commit result.
    */
   public boolean flush() throws SQLException {
      boolean committed = this.store.commit();
      if (this.headerDirty && this.bodyDirty) {
         this.store.pages().writeNode(this.pageNo, this.header, this.data);
         this.headerDirty = this.bodyDirty = false;
      } else if (this.headerDirty) {
         this.store.pages().writeAt(this.pageNo, this.header);
         this.headerDirty = false;
      } else {
         if (!this.bodyDirty) {
            return committed;
         }
         this.store.pages().writeAt(this.pageNo + this.header.length, this.data);
         this.bodyDirty = false;
      }
      return true;
   }

   /**
    * Finds the byte offset of this node's entry in the parent by matching the child pointer
    * against pageNo. The stored childOffset is used when its check passes and the pointer there
    * names this page; otherwise entries are scanned in order and childOffset is left at the match,
    * so the next call can succeed on the fast check.
    */
   private final int locateInParent() throws SQLException {
      if (this.parent == null) {
         // Splits and empty-page removal cannot update a parent this node does not have.
         throw SQLState.SQLException("Please reindex index expression " + this.store.expression + ": Failed to find his parent node for a child index node at:" + this.pageNo, 143360);
      }
      if (this.childOffset < this.parent.entryCount && this.pageNo == IntBytes.getInt(this.parent.data, this.childOffset + this.store.keyLength + 4, this.parent.pointerSize)) {
         return this.childOffset;
      }
      byte[] target = IntBytes.toBytes(this.pageNo);
      this.childOffset = 0;
      for (int index = 0; index < this.parent.entryCount; ++index) {
         if (ByteArrays.compare(this.parent.data, this.childOffset + this.store.keyLength + 4, this.parent.pointerSize, target) == 0) {
            return this.childOffset;
         }
         this.childOffset += this.store.keyLength + 4 + this.parent.pointerSize;
      }
      // No parent entry points at this page, so the parent and child disagree.
      throw SQLState.SQLException("Please reindex index expression " + this.store.expression + ": Failed to find a child node at:" + this.pageNo + " in his parent node.", 143360);
   }

   /**
    * Loads the root page named by the store; the node starts with no parent and depth 0.
    */
   public IndexNode(IndexFile store) throws SQLException {
      this.parent = null;
      this.headerDirty = false;
      this.bodyDirty = false;
      this.pageNo = 0;
      this.entryCount = 0;
      this.pointerSize = 4;
      this.depth = 0;
      this.flags = 0;
      this.prevPage = 0;
      this.nextPage = 0;
      this.freeSpace = 0;
      this.valueMask = 0;
      this.headBits = null;
      this.tailBits = null;
      this.headBitCount = 0;
      this.tailBitCount = 0;
      this.extraBitCount = 0;
      this.decodedCache = null;
      this.cachedIndex = 88888;
      this.store = store;
      this.pageNo = store.rootPage;
      this.load();
   }

   /**
    * Reuses the store's cached node for the page when its parent is this owner, or another object
    * for the same parent page, in which case the link is moved to owner so later parent updates
    * reach the object the caller holds. A cached node under a different parent page is ignored,
    * and a fresh node is built and added to the cache.
    */
   private static IndexNode loadChild(IndexNode owner, int page, int offset) throws SQLException {
      IndexNode node = owner.store.findNode(page);
      if (node != null && node.parent != owner) {
         if (node.parent.pageNo == owner.pageNo) {
            node.parent = owner;
         } else {
            node = null;
         }
      }
      if (node == null) {
         node = new IndexNode(owner, page, offset);
         owner.store.addNode(node);
      }
      return node;
   }

   /**
    * Builds a child one level deeper than owner, throwing once depth passes MAX_DEPTH, and records
    * where owner's entry for it lies.
    */
   private IndexNode(IndexNode owner, int page, int offset) throws SQLException {
      this.parent = null;
      this.headerDirty = false;
      this.bodyDirty = false;
      this.pageNo = 0;
      this.entryCount = 0;
      this.pointerSize = 4;
      this.depth = 0;
      this.flags = 0;
      this.prevPage = 0;
      this.nextPage = 0;
      this.freeSpace = 0;
      this.valueMask = 0;
      this.headBits = null;
      this.tailBits = null;
      this.headBitCount = 0;
      this.tailBitCount = 0;
      this.extraBitCount = 0;
      this.decodedCache = null;
      this.cachedIndex = 88888;
      this.parent = owner;
      this.store = owner.store;
      this.pageNo = page;
      this.depth = owner.depth + 1;
      if (this.depth > MAX_DEPTH) {
         throw SQLState.SQLException("Please reindex index expression " + this.store.expression + ": Found some recursive information at:" + owner.pageNo, 143360);
      }
      this.childOffset = offset;
      this.load();
   }

   /**
    * Reads the two flag bytes first because the leaf bit decides the header size; the full read
    * then fills header and data.
    */
   private void load() throws SQLException {
      byte[] flagBytes = new byte[2];
      this.store.pages().readAt(this.pageNo, flagBytes);
      this.flags = IntCodec.decode(flagBytes, 0, 2);
      boolean leaf = (this.flags & 2) != 0;
      if (leaf) {
         this.header = new byte[24];
         this.data = new byte[488];
      } else {
         this.header = new byte[12];
         this.data = new byte[500];
      }
      this.store.pages().readNode(this.pageNo, this.header, this.data);
      this.entryCount = IntCodec.decode(this.header, 2, 2);
      this.prevPage = IntCodec.decode(this.header, 4, 4);
      this.nextPage = IntCodec.decode(this.header, 8, 4);
      if (leaf) {
         this.freeSpace = IntCodec.decode(this.header, 12, 2);
         this.valueMask = IntCodec.decode(this.header, 14, 4);
         // Masks for the two length fields, aligned at bit 0 before being shifted into place
         // below.
         int prefixMask = IntBytes.getInt(this.header, 18, 1);
         int trailMask = IntBytes.getInt(this.header, 19, 1);
         this.headBitCount = IntCodec.decode(this.header, 20, 1);
         this.tailBitCount = IntCodec.decode(this.header, 21, 1);
         this.extraBitCount = IntCodec.decode(this.header, 22, 1);
         this.pointerSize = IntCodec.decode(this.header, 23, 1);
         // Example for a leaf written by writeLeafHeader with width 3 and key length 20: field
         // widths are 14, 5 and 5, so the prefix field starts at byte 1, shift 6, and needs two
         // bytes because 6 + 5 exceeds 8; the trailing field starts at bit 19, byte 2, shift 3,
         // and fits in one byte.
         this.headByteOffset = this.headBitCount / 8;
         this.headBitShift = this.headBitCount % 8;
         if (this.headBitShift + this.tailBitCount > 8) {
            this.headBits = new byte[2];
         } else {
            this.headBits = new byte[1];
         }
         this.headBits[0] = (byte)(prefixMask << this.headBitShift);
         if (this.headBits.length == 2) {
            this.headBits[1] = (byte)(prefixMask >>> 8 - this.headBitShift);
         }
         this.tailByteOffset = (this.headBitCount + this.tailBitCount) / 8;
         this.tailBitShift = (this.headBitCount + this.tailBitCount) % 8;
         if (this.tailBitShift + this.extraBitCount > 8) {
            this.tailBits = new byte[2];
         } else {
            this.tailBits = new byte[1];
         }
         this.tailBits[0] = (byte)(trailMask << this.tailBitShift);
         if (this.tailBits.length == 2) {
            this.tailBits[1] = (byte)(trailMask >>> 8 - this.tailBitShift);
         }
      }
   }

   /**
    * Keeps only the field's bits from the bytes at offset, decodes them with IntCodec and shifts
    * them down to start at bit 0. With the width-3 layout, the prefix field of the entry at
    * position 0 is read from bytes 1 and 2 and shifted right by 6.
    */
   private static final int extractBits(byte[] mask, byte[] source, int offset, int shift) {
      byte[] masked = new byte[mask.length];
      for (int index = 0; index < mask.length; ++index) {
         masked[index] = (byte)(mask[index] & source[offset + index]);
      }
      return IntCodec.decode(masked, 0, masked.length) >>> shift;
   }

   protected final void fillRows(RecordList rows) throws SQLException {
      int offset = 0;
      if ((this.flags & 2) != 0) {
         // Bytes covering the value bits, at most 4: 14 value bits give 2 bytes, and valueMask
         // then drops the length-field bits that share the second byte.
         int valueBytes = this.headBitCount / 8 + (this.headBitCount % 8 == 0 ? 0 : 1);
         if (valueBytes > 4) {
            valueBytes = 4;
         }
         for (int index = 0; index < this.entryCount; ++index) {
            int record = IntCodec.decode(this.data, offset, valueBytes) & this.valueMask;
            // Zero values are not treated as records and are skipped.
            if (record > 0) {
               rows.add(record);
            }
            offset += this.pointerSize;
         }
      } else {
         // Branch entries are key, 4-byte value and child pointer; children are visited left to
         // right so records come out in key order.
         for (int index = 0; index < this.entryCount; ++index) {
            IndexNode child = loadChild(this, IntBytes.getInt(this.data, offset + this.store.keyLength + 4, this.pointerSize), offset);
            child.fillRows(rows);
            offset += this.store.keyLength + 4 + this.pointerSize;
         }
      }
   }

   /**
    * Returns every key stored under this node, in key order, rebuilt from the leaves.
    */
   protected KeyCollection collectEntries() throws SQLException {
      KeyList keys = new KeyList();
      this.fillEntries(keys);
      return keys;
   }

   // Leaf entries hold the record value plus prefix-length and trailing-zero-count bit fields;
   // the remaining key bytes are packed downward from the end of the page.
   private final void fillEntries(KeyCollection keys) throws SQLException {
      int offset = 0;
      if ((this.flags & 2) != 0) {
         // The key buffer is reused across entries: bytes below prefix still hold the previous
         // key's bytes, which prefix compression relies on. Example with length 6: after abcd plus
         // two zeros, an entry with prefix 2 and trailing 1 reads three suffix bytes such as xyz
         // into positions 2 to 4 and zeroes position 5.
         byte[] key = new byte[this.store.keyLength];
         int entryPos = -this.pointerSize;
         int suffixPos = this.data.length;
         for (int index = 0; index < this.entryCount; ++index) {
            entryPos += this.pointerSize;
            int prefix = extractBits(this.headBits, this.data, entryPos + this.headByteOffset, this.headBitShift);
            int trailing = extractBits(this.tailBits, this.data, entryPos + this.tailByteOffset, this.tailBitShift);
            int suffix = this.store.keyLength - prefix - trailing;
            // More prefix and trailing bytes than the key length means the fields are damaged.
            if (suffix < 0) {
               throw SQLState.SQLException("Please reindex index expression " + this.store.expression + ": Found some corrupted information at:" + this.pageNo, 143360);
            }
            suffixPos -= suffix;
            for (int k = 0; k < suffix; ++k) {
               key[prefix + k] = this.data[suffixPos + k];
            }
            for (int k = prefix + suffix; k < key.length; ++k) {
               key[k] = 0;
            }
            keys.addKey(ByteArrays.toKey(key));
         }
      } else {
         for (int index = 0; index < this.entryCount; ++index) {
            IndexNode child = loadChild(this, IntBytes.getInt(this.data, offset + this.store.keyLength + 4, this.pointerSize), offset);
            child.fillEntries(keys);
            offset += this.store.keyLength + 4 + this.pointerSize;
         }
      }
   }

   /**
    * Feeds the record of every leaf entry matching condition to sink, descending only into
    * children that can hold matches. bounds is the pair array used by searchPage, and some
    * operators write into it during the scan.
    */
   public void scanEntries(RecordSink sink, Condition condition, byte[][] bounds) throws SQLException {
      int offset = 0;
      if ((this.flags & 2) != 0) {
         byte[] key = new byte[this.store.keyLength];
         int entryPos = -this.pointerSize;
         int suffixPos = this.data.length;
         int valueBytes = this.headBitCount / 8 + (this.headBitCount % 8 == 0 ? 0 : 1);
         if (valueBytes > 4) {
            valueBytes = 4;
         }
         for (int index = 0; index < this.entryCount; ++index) {
            entryPos += this.pointerSize;
            int prefix = extractBits(this.headBits, this.data, entryPos + this.headByteOffset, this.headBitShift);
            int trailing = extractBits(this.tailBits, this.data, entryPos + this.tailByteOffset, this.tailBitShift);
            int suffix = this.store.keyLength - prefix - trailing;
            suffixPos -= suffix;
            for (int k = 0; k < suffix; ++k) {
               key[prefix + k] = this.data[suffixPos + k];
            }
            for (int k = prefix + suffix; k < key.length; ++k) {
               key[k] = 0;
            }
            int match = searchPage(this.store, key, 0, this.store.keyLength, bounds, 0, condition);
            // Leaf keys ascend, so once one is past the range no later entry in this leaf can
            // match.
            if ((match & 2) != 0) {
               return;
            }
            if ((match & 1) != 0) {
               int record = IntCodec.decode(this.data, entryPos, valueBytes) & this.valueMask;
               if (record > 0) {
                  sink.accept(record);
               }
            }
         }
         return;
      }
      // For operator code 25, a binary search on bounds[1] skips children whose largest key is
      // below it; unless keyMode is 1, a bound as long as a whole entry limits the scan to the one
      // child found.
      int entrySize = this.store.keyLength + 4 + this.pointerSize;
      int start = 0;
      int end = this.entryCount;
      if (condition.operator == 25) {
         start = ByteArrays.search(this.data, 0, this.entryCount, entrySize, bounds[1]);
         if (start < 0) {
            start = -1 - start;
         }
         if (this.store.keyMode != 1 && start < this.entryCount && entrySize == bounds[1].length) {
            end = start + 1;
         }
         offset = start * entrySize;
      }
      for (int index = start; index < end; ++index) {
         // The branch key is made from the largest key of its child, so a child whose key is
         // before the range holds nothing to visit, and after the first child whose key is past
         // the range no later child can match.
         int match = searchPage(this.store, this.data, offset, this.store.keyLength, bounds, 1, condition);
         if ((match & 4) == 0) {
            IndexNode child = loadChild(this, IntBytes.getInt(this.data, offset + this.store.keyLength + 4, this.pointerSize), offset);
            child.scanEntries(sink, condition, bounds);
            if ((match & 2) != 0) {
               break;
            }
         }
         offset += entrySize;
      }
   }

   /**
    * Returns the record stored for keys[0], or 0 when the key is absent; keys[0] is compared with
    * leaf keys and keys[1] with branch keys.
    */
   public int findValue(byte[][] keys) throws SQLException {
      if ((this.flags & 2) != 0) {
         byte[] key = new byte[this.store.keyLength];
         int entryPos = -this.pointerSize;
         int suffixPos = this.data.length;
         int valueBytes = this.headBitCount / 8 + (this.headBitCount % 8 == 0 ? 0 : 1);
         if (valueBytes > 4) {
            valueBytes = 4;
         }
         for (int index = 0; index < this.entryCount; ++index) {
            entryPos += this.pointerSize;
            int prefix = extractBits(this.headBits, this.data, entryPos + this.headByteOffset, this.headBitShift);
            int trailing = extractBits(this.tailBits, this.data, entryPos + this.tailByteOffset, this.tailBitShift);
            int suffix = this.store.keyLength - prefix - trailing;
            suffixPos -= suffix;
            for (int k = 0; k < suffix; ++k) {
               key[prefix + k] = this.data[suffixPos + k];
            }
            for (int k = prefix + suffix; k < key.length; ++k) {
               key[k] = 0;
            }
            int comparison = ByteArrays.compare(key, 0, this.store.keyLength, keys[0]);
            // Entries ascend, so a greater key means the searched key is not in this leaf.
            if (comparison > 0) {
               return 0;
            }
            if (comparison == 0) {
               return IntCodec.decode(this.data, entryPos, valueBytes) & this.valueMask;
            }
         }
         return 0;
      }
      int entrySize = this.store.keyLength + 4 + this.pointerSize;
      int end = this.entryCount;
      // Binary search gives the first candidate child; a negative result encodes the insertion
      // point as -1 - position. Unless keyMode is 1 only that child is searched; with keyMode 1
      // the loop goes on to later children until one holds the key or has a greater branch key.
      int start = ByteArrays.search(this.data, 0, this.entryCount, entrySize, keys[1]);
      if (start < 0) {
         start = -1 - start;
      }
      if (this.store.keyMode != 1 && start < this.entryCount) {
         end = start + 1;
      }
      int offset = start * entrySize;
      for (int index = start; index < end; ++index) {
         int comparison = ByteArrays.compare(this.data, offset, this.store.keyLength, keys[1]);
         if (comparison >= 0) {
            IndexNode child = loadChild(this, IntBytes.getInt(this.data, offset + this.store.keyLength + 4, this.pointerSize), offset);
            int value = child.findValue(keys);
            if (value > 0) {
               return value;
            }
            // A branch key above the searched key means later children hold only larger keys.
            if (comparison > 0) {
               break;
            }
         }
         offset += entrySize;
      }
      return 0;
   }

   /**
    * Counts zero bytes at the end of key: {5, 0, 0} gives 2, and an all-zero key gives its full
    * length.
    */
   private static final int trailingZeros(byte[] key) {
      int index;
      for (index = key.length - 1; index >= 0 && key[index] == 0; --index) {
      }
      return key.length - 1 - index;
   }

   /**
    * Counts equal leading bytes up to limit; callers pass the key length minus its trailing zeros
    * so prefix plus trailing never exceeds the key length.
    */
   private static final int commonPrefix(byte[] first, byte[] second, int limit) {
      int index;
      for (index = 0; index < limit && first[index] == second[index]; ++index) {
      }
      return index;
   }

   /**
    * Writes value low byte first, zero-fills to width, then ORs the prefix and trailing counts
    * into their bit positions. Example with the width-3 layout: value 300 gives bytes 0x2C, 0x01,
    * 0x00; prefix 2 sets bit 7 of byte 1 and trailing 1 sets bit 3 of byte 2. The value must fit
    * in the value bits or it would run into the length fields, which is why insertAt widens
    * entries first.
    */
   private static void encodeEntry(byte[] buffer, int offset, int value, int prefix, int trailing, int width, byte[] prefixMask, int prefixByte, int prefixShift, byte[] trailMask, int trailByte, int trailShift) {
      int index;
      for (index = 0; value > 0; ++index) {
         buffer[offset + index] = (byte)(value & 255);
         value >>>= 8;
      }
      while (index < width) {
         buffer[offset + index] = 0;
         ++index;
      }
      buffer[offset + prefixByte] |= (byte)(prefix << prefixShift & 255);
      if (prefixMask.length == 2) {
         buffer[offset + prefixByte + 1] |= (byte)(prefix >>> 8 - prefixShift);
      }
      buffer[offset + trailByte] |= (byte)(trailing << trailShift & 255);
      if (trailMask.length == 2) {
         buffer[offset + trailByte + 1] |= (byte)(trailing >>> 8 - trailShift);
      }
   }

   /**
    * Replaces both length fields of the entry at offset and keeps its value: the head byte loses
    * only its prefix-field bits, and every later byte, which holds nothing but the fields, is
    * zeroed before the new counts are ORed in.
    */
   private void rewriteEntry(byte[] buffer, int offset, int prefix, int trailing) {
      buffer[offset + this.headByteOffset] &= (byte)(255 ^ this.headBits[0]);
      for (int index = this.headByteOffset + 1; index < this.pointerSize; ++index) {
         buffer[offset + index] = 0;
      }
      buffer[offset + this.headByteOffset] |= (byte)(prefix << this.headBitShift & 255);
      if (this.headBits.length == 2) {
         buffer[offset + this.headByteOffset + 1] |= (byte)(prefix >>> 8 - this.headBitShift);
      }
      buffer[offset + this.tailByteOffset] |= (byte)(trailing << this.tailBitShift & 255);
      if (this.tailBits.length == 2) {
         buffer[offset + this.tailByteOffset + 1] |= (byte)(trailing >>> 8 - this.tailBitShift);
      }
   }

   // Widens every leaf entry by the given number of bytes so that larger record values fit.
   private void widenValues(int extraBytes) {
      // Entries are moved from the last to the first into the wider slots, writing backwards from
      // the end, so no destination byte is one still to be read.
      int target = (this.pointerSize + extraBytes) * this.entryCount - 1;
      // Byte-aligned case: extraBytes zeros go between the value bytes and the length-field bytes.
      if (this.headBitShift == 0) {
         for (int source = (this.entryCount - 1) * this.pointerSize; source >= 0; source -= this.pointerSize) {
            for (int k = this.pointerSize - 1; k >= this.headByteOffset; --k) {
               this.data[target--] = this.data[source + k];
            }
            for (int k = 0; k < extraBytes; ++k) {
               this.data[target--] = 0;
            }
            for (int k = this.headByteOffset - 1; k >= 0; --k) {
               this.data[target--] = this.data[source + k];
            }
         }
      } else {
         // Otherwise the head byte is split: its low value bits stay below any inserted zeros and
         // its high field bits move above them, so each field keeps its shift within its byte
         // after headBitCount grows by whole bytes. Example: width 3 to 4 with shift 6 gives byte
         // 0, byte 1's value bits, byte 1's field bits, then byte 2; larger growth puts zero bytes
         // between the two halves.
         final byte lowMask = (byte)((1 << this.headBitShift) - 1);
         final byte highMask = (byte)~lowMask;
         for (int source = (this.entryCount - 1) * this.pointerSize; source >= 0; source -= this.pointerSize) {
            for (int k = this.pointerSize - 1; k > this.headByteOffset; --k) {
               this.data[target--] = this.data[source + k];
            }
            this.data[target--] = (byte)(this.data[source + this.headByteOffset] & highMask);
            for (int k = 0; k < extraBytes - 1; ++k) {
               this.data[target--] = 0;
            }
            this.data[target--] = (byte)(this.data[source + this.headByteOffset] & lowMask);
            for (int k = this.headByteOffset - 1; k >= 0; --k) {
               this.data[target--] = this.data[source + k];
            }
         }
      }
      // Each entry grows by extraBytes, taken from free space that insertAt checked; the header
      // and derived fields are then updated as in load.
      this.freeSpace -= this.entryCount * extraBytes;
      IntCodec.encode(this.freeSpace, this.header, 12, 2);
      this.headBitCount += extraBytes * 8;
      this.header[20] = (byte)this.headBitCount;
      // Example: 22 value bits give -1 >>> 10, the low 22 bits; 32 or more keep all bits.
      this.valueMask = -1 >>> ((this.headBitCount >= 32) ? 0 : (32 - this.headBitCount));
      IntCodec.encode(this.valueMask, this.header, 14, 4);
      this.pointerSize += extraBytes;
      this.header[23] = (byte)this.pointerSize;
      int prefixMask = IntBytes.getInt(this.header, 18, 1);
      final int trailMask = IntBytes.getInt(this.header, 19, 1);
      this.headByteOffset = this.headBitCount / 8;
      this.headBitShift = this.headBitCount % 8;
      if (this.headBitShift + this.tailBitCount > 8) {
         this.headBits = new byte[2];
      } else {
         this.headBits = new byte[1];
      }
      this.headBits[0] = (byte)(prefixMask << this.headBitShift);
      if (this.headBits.length == 2) {
         this.headBits[1] = (byte)(prefixMask >>> 8 - this.headBitShift);
      }
      this.tailByteOffset = (this.headBitCount + this.tailBitCount) / 8;
      this.tailBitShift = (this.headBitCount + this.tailBitCount) % 8;
      if (this.tailBitShift + this.extraBitCount > 8) {
         this.tailBits = new byte[2];
      } else {
         this.tailBits = new byte[1];
      }
      this.tailBits[0] = (byte)(trailMask << this.tailBitShift);
      if (this.tailBits.length == 2) {
         this.tailBits[1] = (byte)(trailMask >>> 8 - this.tailBitShift);
      }
   }

   /**
    * Forces the next decodeEntry call to walk from the first entry; the split path calls it before
    * changing data.
    */
   private void resetCache() {
      this.cachedIndex = 88888;
   }

   /**
    * Suffix start of the entry reached after index steps, decoding it first if needed.
    */
   private int cachedOffsetOf(int index) {
      if (this.cachedIndex != index) {
         this.decodeEntry(index);
      }
      return this.cachedOffset;
   }

   /**
    * Decodes the entry reached after index steps, so index 1 is the first entry and entryCount the
    * last. Moving forward continues from the cached entry because the cached key still holds the
    * prefix bytes the next entries need; moving back restarts. A copy is returned so callers can
    * keep it across further calls.
    */
   private byte[] decodeEntry(int index) {
      if (this.cachedIndex != index) {
         int steps;
         if (index < this.cachedIndex) {
            steps = index;
            this.cachedPos = -this.pointerSize;
            this.cachedOffset = this.data.length;
            if (this.decodedCache == null) {
               this.decodedCache = new byte[this.store.keyLength];
            }
         } else {
            steps = index - this.cachedIndex;
            this.cachedPos = (this.cachedIndex - 1) * this.pointerSize;
         }
         for (int step = 0; step < steps; ++step) {
            this.cachedPos += this.pointerSize;
            int prefix = extractBits(this.headBits, this.data, this.cachedPos + this.headByteOffset, this.headBitShift);
            int trailing = extractBits(this.tailBits, this.data, this.cachedPos + this.tailByteOffset, this.tailBitShift);
            int suffix = this.store.keyLength - prefix - trailing;
            this.cachedOffset -= suffix;
            for (int k = 0; k < suffix; ++k) {
               this.decodedCache[prefix + k] = this.data[this.cachedOffset + k];
            }
            for (int k = prefix + suffix; k < this.decodedCache.length; ++k) {
               this.decodedCache[k] = 0;
            }
         }
         this.cachedIndex = index;
      }
      final byte[] copy = new byte[this.decodedCache.length];
      for (int k = 0; k < this.decodedCache.length; ++k) {
         copy[k] = this.decodedCache[k];
      }
      return copy;
   }

   /**
    * Value of the same 1-based entry, read from cachedPos with the byte count rule of fillRows.
    */
   private int valueAt(final int index) {
      if (this.cachedIndex != index) {
         this.decodeEntry(index);
      }
      int valueBytes = this.headBitCount / 8 + ((this.headBitCount % 8 == 0) ? 0 : 1);
      if (valueBytes > 4) {
         valueBytes = 4;
      }
      return IntCodec.decode(this.data, this.cachedPos, valueBytes) & this.valueMask;
   }

   /**
    * Inserts keys[0] with recordNo into this leaf, keeping entries sorted, and marks the page
    * dirty without writing it. Entries are decoded in order until MatchFlags reports that the new
    * key belongs before the current one; previousKey follows the passed entries since the new
    * entry is prefix-compressed against it.
    */
   private boolean insertLeaf(byte[][] keys, int recordNo) throws SQLException {
      if (keys[0].length > this.store.keyLength) {
         throw SQLState.SQLException("An unknown error when insert: keyLength is " + this.store.keyLength + " but the value length is " + keys[0].length, 139264);
      }
      // Operator 29 or 27, chosen by keyMode, decides on which side of equal keys the new one
      // goes.
      final int operator = (this.store.keyMode != 1) ? 29 : 27;
      byte[] previousKey = new byte[this.store.keyLength];
      int previousTrailing = 0;
      byte[] currentKey = new byte[this.store.keyLength];
      int entryPos = -this.pointerSize;
      int suffixPos = this.data.length;
      int suffix = 0;
      int prefix = 0;
      int trailing = 0;
      int index = 0;
      while (index < this.entryCount) {
         entryPos += this.pointerSize;
         prefix = extractBits(this.headBits, this.data, entryPos + this.headByteOffset, this.headBitShift);
         trailing = extractBits(this.tailBits, this.data, entryPos + this.tailByteOffset, this.tailBitShift);
         suffix = this.store.keyLength - prefix - trailing;
         if (suffix < 0) {
            throw SQLState.SQLException("Please reindex index expression " + this.store.expression + ": Found some corrupted information at:" + this.pageNo, 143360);
         }
         suffixPos -= suffix;
         for (int k = 0; k < suffix; ++k) {
            currentKey[prefix + k] = this.data[suffixPos + k];
         }
         for (int k = prefix + suffix; k < currentKey.length; ++k) {
            currentKey[k] = 0;
         }
         final int comparison = ByteArrays.compareKeys(currentKey, keys[0]);
         if ((MatchFlags.fromCompare(comparison, operator) & 1) == 0) {
            // Rebuilds previousKey from the current entry: its suffix bytes, then zeros over the
            // bytes the previous key's shorter trailing run left set.
            for (int k = 0; k < suffix; ++k) {
               previousKey[prefix + k] = currentKey[prefix + k];
            }
            for (int k = 0; k < trailing - previousTrailing; ++k) {
               previousKey[prefix + suffix + k] = 0;
            }
            previousTrailing = trailing;
            ++index;
            continue;
         }
         // Unless keyMode is 1, an equal key, or a comparison result at either int extreme, is
         // rejected as a duplicate.
         if (this.store.keyMode != 1 && (comparison == 0 || comparison == Integer.MAX_VALUE || comparison == Integer.MIN_VALUE)) {
            throw SQLState.SQLException("Failed to insert a duplicate key of Record " + recordNo, 143360);
         }
         break;
      }
      // No larger key: the new entry goes after the last, with no following entry to re-encode.
      if (index == this.entryCount) {
         entryPos += this.pointerSize;
         suffix = 0;
         prefix = 0;
         trailing = 0;
      }
      this.insertAt(index, keys, recordNo, previousKey, currentKey, suffixPos, entryPos, suffix, prefix, trailing);
      this.headerDirty = true;
      this.bodyDirty = true;
      return true;
   }

   /**
    * Places the new entry at index if the page has room, re-encoding the entry that follows it;
    * otherwise splits the leaf, updates the parent or turns the root into a branch, and retries
    * through insertLeaf. suffixPos, entryPos, suffix, prefix and trailing describe the entry
    * currently at index.
    */
   private void insertAt(int index, byte[][] keys, int recordNo, byte[] previousKey, byte[] currentKey, int suffixPos, int entryPos, int suffix, int prefix, int trailing) throws SQLException {
      int newTrailing = trailingZeros(keys[0]);
      int newPrefix = index == 0 ? 0 : commonPrefix(previousKey, keys[0], keys[0].length - newTrailing);
      int newSuffix = keys[0].length - newPrefix - newTrailing;
      if (newSuffix < 0) {
         throw SQLState.SQLException("Please reindex index expression " + this.store.expression + ": Found some corrupted information at:" + this.pageNo, 143360);
      }
      // Example: at width 3 with 14 value bits, record 100000 needs 17 bits, so one widening byte
      // is needed; it costs one byte per existing entry plus one for the new entry.
      int needed = this.pointerSize + newSuffix;
      int recordBits = bitLength(recordNo);
      int widenBytes = 0;
      while (recordBits > this.headBitCount) {
         recordBits -= 8;
         ++widenBytes;
         needed += this.entryCount + 1;
      }
      // The following entry is now compressed against the new key, so every extra byte it shares
      // with it no longer needs storing.
      int prefixGain = 0;
      if (index < this.entryCount) {
         prefixGain = commonPrefix(keys[0], currentKey, currentKey.length - trailing) - prefix;
         if (prefixGain != 0) {
            prefix += prefixGain;
            suffix -= prefixGain;
            needed -= prefixGain;
         }
      }
      if (this.freeSpace >= needed) {
         // widenValues already took the existing entries' growth from free space and moved every
         // earlier entry, so entryPos shifts by index times the growth.
         if (widenBytes > 0) {
            this.widenValues(widenBytes);
            entryPos += index * widenBytes;
            needed -= this.entryCount * widenBytes;
         }
         if (index < this.entryCount) {
            if (prefixGain != 0) {
               this.rewriteEntry(this.data, entryPos, prefix, trailing);
            }
            // Opens a slot in the entry array, then moves the suffixes of later entries, which lie
            // below suffixPos, down by newSuffix - prefixGain to make room.
            IntCodec.shift(this.data, entryPos, entryPos + this.pointerSize, this.entryCount * this.pointerSize - entryPos);
            int freeEnd = this.freeSpace + this.entryCount * this.pointerSize;
            IntCodec.shift(this.data, freeEnd, freeEnd + prefixGain - newSuffix, suffixPos - freeEnd);
            // The following entry's shortened suffix goes at the bottom of its old area, and the
            // new key's suffix directly above it, ending where the old suffix ended.
            ByteArrays.copy(currentKey, prefix, this.data, suffixPos + prefixGain - newSuffix, suffix);
         }
         encodeEntry(this.data, entryPos, recordNo, newPrefix, newTrailing, this.pointerSize, this.headBits, this.headByteOffset, this.headBitShift, this.tailBits, this.tailByteOffset, this.tailBitShift);
         ByteArrays.copy(keys[0], newPrefix, this.data, suffixPos + prefixGain - newSuffix + suffix, newSuffix);
         ++this.entryCount;
         IntCodec.encode(this.entryCount, this.header, 2, 2);
         this.freeSpace -= needed;
         IntCodec.encode(this.freeSpace, this.header, 12, 2);
      } else {
         // The page is full: split it into two leaves.
         int splitIndex = index;
         // splitIndex is how many entries stay in the left half. Example with 30 entries:
         // inserting at 25 splits at 20, at 12 splits at 15, at 5 splits at 10; inserting at 0 or
         // at the end leaves one entry on the short side.
         if (splitIndex == 0) {
            ++splitIndex;
         } else if (splitIndex == this.entryCount) {
            --splitIndex;
         } else if (splitIndex > this.entryCount * 2 / 3) {
            splitIndex = this.entryCount * 2 / 3;
         } else if (splitIndex > this.entryCount / 3) {
            splitIndex = this.entryCount / 2;
         } else {
            splitIndex = this.entryCount / 3;
         }
         int rightCount = this.entryCount - splitIndex;
         boolean insertLeft = index <= splitIndex;
         final byte[] rightData = new byte[this.data.length];
         // Decodes, before data changes, the last left entry, the first right entry and the last
         // entry, using decodeEntry's 1-based numbering.
         byte[][] splitKeys = this.store.toKeyPair(this.decodeEntry(splitIndex));
         int splitValue = this.valueAt(splitIndex);
         final int splitOffset = this.cachedOffsetOf(splitIndex);
         final byte[] firstRightKey = this.decodeEntry(splitIndex + 1);
         final int firstRightOffset = this.cachedOffsetOf(splitIndex + 1);
         final int firstRightTrailing = trailingZeros(firstRightKey);
         byte[][] lastKeys = this.store.toKeyPair(this.decodeEntry(this.entryCount));
         final int lastOffset = this.cachedOffsetOf(this.entryCount);
         int lastValue = this.valueAt(this.entryCount);
         this.resetCache();
         final int firstRightLength = firstRightKey.length - firstRightTrailing;
         // The first right entry loses its prefix, so its full key minus trailing zeros goes at
         // the end of the new body, with the other right entries' suffixes copied below it and the
         // entry re-encoded with prefix 0.
         ByteArrays.copy(firstRightKey, 0, rightData, rightData.length - firstRightLength, firstRightLength);
         ByteArrays.copy(this.data, splitIndex * this.pointerSize, rightData, 0, rightCount * this.pointerSize);
         this.rewriteEntry(rightData, 0, 0, firstRightTrailing);
         ByteArrays.copy(this.data, lastOffset, rightData, rightData.length - firstRightLength - (firstRightOffset - lastOffset), firstRightOffset - lastOffset);
         final int rightFree = rightData.length - rightCount * this.pointerSize - firstRightLength - (firstRightOffset - lastOffset);
         // The left half keeps its bytes in place; its free space ends where the last left entry's
         // suffix starts.
         final int leftFree = splitOffset - splitIndex * this.pointerSize;
         int newPage = this.store.allocatePage();
         int keptPage;
         // A root split moves both halves to fresh pages so the root page can become the new
         // branch root; any other node keeps its page for one half.
         if (this.parent == null) {
            keptPage = this.store.allocatePage();
         } else {
            keptPage = this.pageNo;
            this.store.touchPage(this.pageNo);
         }
         if ((this.flags & 0x1) != 0x0) {
            this.flags &= 0xFFFE;
            IntCodec.encode(this.flags, this.header, 0, 2);
         }
         // When the new key goes left, the fresh page takes the right half and is linked after
         // this page; otherwise it takes the left half and is linked before. The header is written
         // for the fresh page first, then rewritten for this page.
         if (insertLeft) {
            this.setPagePointer(this.nextPage, newPage, true);
            IntCodec.encode(rightCount, this.header, 2, 2);
            IntCodec.encode(keptPage, this.header, 4, 4);
            IntCodec.encode(rightFree, this.header, 12, 2);
            this.store.pages().writeNode(newPage, this.header, rightData);
            IntCodec.encode(this.entryCount = splitIndex, this.header, 2, 2);
            IntCodec.encode(this.prevPage, this.header, 4, 4);
            IntCodec.encode(this.nextPage = newPage, this.header, 8, 4);
            IntCodec.encode(this.freeSpace = leftFree, this.header, 12, 2);
         } else {
            this.setPagePointer(this.prevPage, newPage, false);
            IntCodec.encode(splitIndex, this.header, 2, 2);
            IntCodec.encode(keptPage, this.header, 8, 4);
            IntCodec.encode(leftFree, this.header, 12, 2);
            this.store.pages().writeNode(newPage, this.header, this.data);
            IntCodec.encode(this.entryCount = rightCount, this.header, 2, 2);
            IntCodec.encode(this.prevPage = newPage, this.header, 4, 4);
            IntCodec.encode(this.nextPage, this.header, 8, 4);
            IntCodec.encode(this.freeSpace = rightFree, this.header, 12, 2);
            this.data = rightData;
         }
         // The retried insert now fits in this half, which is then written to its page. The swap
         // leaves keptPage as the left half and newPage as the right, and the branch keys become
         // the last key of each half, replaced by the new key when it became one of them. The
         // dirty flags set by the outer insertLeaf make the caller's flush write the new root.
         if (this.parent == null) {
            this.insertLeaf(keys, recordNo);
            this.store.pages().writeNode(keptPage, this.header, this.data);
            if (!insertLeft) {
               final int swap = newPage;
               newPage = keptPage;
               keptPage = swap;
            }
            if (index == splitIndex) {
               splitKeys = keys;
               splitValue = recordNo;
            } else if (index == splitIndex + rightCount) {
               lastKeys = keys;
               lastValue = recordNo;
            }
            resetNode(this, splitKeys[1], 0, splitValue, keptPage, lastKeys[1], 0, lastValue, newPage);
         } else {
            final int parentOffset = this.locateInParent();
            // When this page keeps the left half, its parent entry takes the left half's last key
            // and the right page is added after it with the old last key; otherwise this page
            // keeps the upper half, its entry stays, and the left page is added before it.
            if (insertLeft) {
               if (index == splitIndex) {
                  splitKeys = keys;
                  splitValue = recordNo;
               }
               ByteArrays.putKey(splitKeys[1], this.parent.data, parentOffset, this.store.keyLength);
               IntBytes.putInt(splitValue, this.parent.data, parentOffset + this.store.keyLength, 4);
               this.parent.insertBranch(parentOffset + this.store.keyLength + 4 + this.parent.pointerSize, lastKeys[1], lastValue, newPage);
            } else {
               this.parent.insertBranch(parentOffset, splitKeys[1], splitValue, newPage);
            }
            // The parent is written before the insert is retried.
            this.parent.flush();
            this.insertLeaf(keys, recordNo);
         }
      }
   }

   /**
    * Inserts a branch entry at byte offset, splitting this page when it is full and passing the
    * key for the new page to the parent, which may split in turn up to the root. Example: key
    * length 20 gives 28-byte entries, 17 per 500-byte body.
    */
   private void insertBranch(int offset, byte[] key, int value, int childPage) throws SQLException {
      int entrySize = this.store.keyLength + 4 + this.pointerSize;
      if (this.data.length / entrySize > this.entryCount) {
         IntCodec.shift(this.data, offset, offset + entrySize, this.entryCount * entrySize - offset);
         ByteArrays.putKey(key, this.data, offset, this.store.keyLength);
         IntBytes.putInt(value, this.data, offset + this.store.keyLength, 4);
         IntBytes.putInt(childPage, this.data, offset + this.store.keyLength + 4, this.pointerSize);
         ++this.entryCount;
         IntCodec.encode(this.entryCount, this.header, 2, 2);
      } else {
         // The branch page is full: split it into two pages.
         final byte[] rightData = new byte[this.data.length];
         // splitIndex entries stay left, counting the new one, chosen from the insertion slot by
         // thirds like the leaf split; rightCount likewise includes the new entry.
         int splitIndex = offset / entrySize;
         if (splitIndex == 0) {
            ++splitIndex;
         } else if (splitIndex == this.entryCount + 1) {
            --splitIndex;
         } else if (splitIndex > this.entryCount * 2 / 3) {
            splitIndex = this.entryCount * 2 / 3;
         } else if (splitIndex > this.entryCount / 3) {
            splitIndex = this.entryCount / 2;
         } else {
            splitIndex = this.entryCount / 3;
         }
         int rightCount = this.entryCount + 1 - splitIndex;
         // A new entry in the left half pushes one more old entry right, so the copy starts one
         // entry earlier; otherwise the right half is built from the old entries before the slot,
         // the new entry and the rest.
         if (offset < splitIndex * entrySize) {
            int moveFrom = (splitIndex - 1) * entrySize;
            ByteArrays.copy(this.data, moveFrom, rightData, 0, rightCount * entrySize);
            IntCodec.shift(this.data, offset, offset + entrySize, moveFrom - offset);
            ByteArrays.putKey(key, this.data, offset, this.store.keyLength);
            IntBytes.putInt(value, this.data, offset + this.store.keyLength, 4);
            IntBytes.putInt(childPage, this.data, offset + this.store.keyLength + 4, this.pointerSize);
         } else {
            int moveFrom = splitIndex * entrySize;
            ByteArrays.copy(this.data, moveFrom, rightData, 0, offset - moveFrom);
            ByteArrays.putKey(key, rightData, offset - moveFrom, this.store.keyLength);
            IntBytes.putInt(value, rightData, offset - moveFrom + this.store.keyLength, 4);
            IntBytes.putInt(childPage, rightData, offset - moveFrom + this.store.keyLength + 4, this.pointerSize);
            ByteArrays.copy(this.data, offset, rightData, offset - moveFrom + entrySize, this.entryCount * entrySize - offset);
         }
         if ((this.flags & 0x1) != 0x0) {
            this.flags &= 0xFFFE;
            IntCodec.encode(this.flags, this.header, 0, 2);
         }
         final int newPage = this.store.allocatePage();
         int keptPage;
         if (this.parent == null) {
            keptPage = this.store.allocatePage();
         } else {
            keptPage = this.pageNo;
            this.store.touchPage(this.pageNo);
         }
         // The fresh page takes the right half: its header is written first, linked after
         // keptPage, and the old next neighbour points back to it; this page's header then
         // describes the left half, and the previous neighbour's next pointer is set to keptPage
         // for the case where the left half moved.
         IntCodec.encode(rightCount, this.header, 2, 2);
         IntCodec.encode(keptPage, this.header, 4, 4);
         this.store.pages().writeNode(newPage, this.header, rightData);
         this.setPagePointer(this.nextPage, newPage, true);
         IntCodec.encode(this.entryCount = splitIndex, this.header, 2, 2);
         IntCodec.encode(this.prevPage, this.header, 4, 4);
         IntCodec.encode(this.nextPage = newPage, this.header, 8, 4);
         this.setPagePointer(this.prevPage, keptPage, false);
         // A root writes its left half to keptPage and becomes a branch root over both halves,
         // with each half's last key and value as branch keys.
         if (this.parent == null) {
            this.store.pages().writeNode(keptPage, this.header, this.data);
            final int lastLeft = (splitIndex - 1) * entrySize;
            final int leftValue = IntBytes.getInt(this.data, lastLeft + this.store.keyLength, 4);
            final int lastRight = (rightCount - 1) * entrySize;
            final int rightValue = IntBytes.getInt(rightData, lastRight + this.store.keyLength, 4);
            resetNode(this, this.data, lastLeft, leftValue, keptPage, rightData, lastRight, rightValue, newPage);
         } else {
            // Otherwise the parent entry for this page takes the left half's last key and value,
            // and an entry for the new page with the right half's last key goes right after it.
            final int lastLeft = (splitIndex - 1) * entrySize;
            final int leftValue = IntBytes.getInt(this.data, lastLeft + this.store.keyLength, 4);
            final int parentOffset = this.locateInParent();
            ByteArrays.copy(this.data, lastLeft, this.parent.data, parentOffset, this.store.keyLength);
            IntBytes.putInt(leftValue, this.parent.data, parentOffset + this.store.keyLength, 4);
            final int lastRight = (rightCount - 1) * entrySize;
            final int rightValue = IntBytes.getInt(rightData, lastRight + this.store.keyLength, 4);
            this.parent.insertBranch(parentOffset + this.store.keyLength + 4 + this.parent.pointerSize, ByteArrays.copyOf(rightData, lastRight, this.store.keyLength), rightValue, newPage);
            this.parent.flush();
         }
      }
      this.headerDirty = true;
      this.bodyDirty = true;
   }

   /**
    * Writes target into the previous-page field (byte 4) or next-page field (byte 8) of page's
    * header on disk and touches that page; -1 means no neighbour, so nothing is written and false
    * is returned.
    */
   private boolean setPagePointer(int page, int target, boolean setPrev) throws SQLException {
      if (page == -1) {
         return false;
      }
      this.store.pages().writeAt(page + (setPrev ? 4 : 8), IntCodec.bytesOf(target));
      this.store.touchPage(page);
      return true;
   }

   /**
    * Bits needed to write value: 0 gives 0, 300 gives 9 and 100000 gives 17; negative values give
    * 0.
    */
   protected static final int bitLength(int value) {
      int bits;
      for (bits = 0; value > 0; value /= 2, ++bits) {}
      return bits;
   }

   /**
    * A mask of bits low ones: 5 gives 31.
    */
   private static final int lowBitsMask(final int bits) {
      int mask = 0;
      for (int index = 0; index < bits; ++index) {
         mask <<= 1;
         ++mask;
      }
      return mask;
   }

   /**
    * Fills a leaf header whose two length fields each get lengthBits bits and whose value field
    * gets the rest of width bytes. Example: key length 20 gives lengthBits 5, so width 3 leaves 14
    * value bits and a mask of 0x3FFF.
    */
   protected static final void writeLeafHeader(final byte[] page, final int flags, final int count, final int free, final int prev, final int next, final int lengthBits, final int width) {
      writeNodeHeader(page, flags, count, prev, next);
      IntCodec.encode(free, page, 12, 2);
      page[20] = (byte)(width * 8 - lengthBits * 2);
      page[21] = (byte)lengthBits;
      page[22] = page[21];
      page[23] = (byte)width;
      IntCodec.encode(-1 >>> (page[20] >= 32 ? 0 : 32 - page[20]), page, 14, 4);
      page[18] = (byte)lowBitsMask(lengthBits);
      page[19] = page[18];
   }

   // Turns the node into a branch root holding two entries.
   private static final void resetNode(final IndexNode node, final byte[] firstKey, final int firstOffset, final int firstValue, final int firstPage, final byte[] secondKey, final int secondOffset, final int secondValue, final int secondPage) {
      // A 24-byte header means the buffers are still leaf-sized, so they are replaced with branch
      // sizes and the leaf-only fields cleared.
      if (node.header.length == 24) {
         node.header = new byte[12];
         node.data = new byte[500];
         node.freeSpace = 0;
         node.valueMask = 0;
         node.headBitCount = 0;
         node.tailBitCount = 0;
         node.extraBitCount = 0;
         node.headByteOffset = 0;
         node.headBitShift = 0;
         node.tailByteOffset = 0;
         node.tailBitShift = 0;
         node.headBits = null;
         node.tailBits = null;
         node.pointerSize = 4;
      }
      // Flags 1 marks a branch at the root; it has two entries and no siblings. Dirty flags are
      // left to the caller.
      node.flags = 1;
      IntCodec.encode(node.flags, node.header, 0, 2);
      IntCodec.encode(node.entryCount = 2, node.header, 2, 2);
      IntCodec.encode(node.prevPage = -1, node.header, 4, 4);
      IntCodec.encode(node.nextPage = -1, node.header, 8, 4);
      int offset = 0;
      ByteArrays.copy(firstKey, firstOffset, node.data, offset, node.store.keyLength);
      offset += node.store.keyLength;
      IntBytes.putInt(firstValue, node.data, offset, 4);
      offset += 4;
      IntBytes.putInt(firstPage, node.data, offset, node.pointerSize);
      offset += node.pointerSize;
      ByteArrays.copy(secondKey, secondOffset, node.data, offset, node.store.keyLength);
      offset += node.store.keyLength;
      IntBytes.putInt(secondValue, node.data, offset, 4);
      IntBytes.putInt(secondPage, node.data, offset + 4, node.pointerSize);
   }

   /**
    * Writes the 12-byte fields shared by leaf and branch pages.
    */
   protected static final void writeNodeHeader(final byte[] page, final int flags, final int count, final int prev, final int next) {
      IntCodec.encode(flags, page, 0, 2);
      IntCodec.encode(count, page, 2, 2);
      IntCodec.encode(prev, page, 4, 4);
      IntCodec.encode(next, page, 8, 4);
   }

   /**
    * Creates an empty width-3 leaf on a new page, written before loadChild reads it back.
    */
   private IndexNode newLeafChild(final int offset) throws SQLException {
      final byte[] page = new byte[512];
      writeLeafHeader(page, 2, 0, 488, -1, -1, bitLength(this.store.keyLength), 3);
      final int newPage = this.store.allocatePage();
      this.store.pages().writeAt(newPage, page);
      return loadChild(this, newPage, offset);
   }

   /**
    * Writes the whole tree from the sorted keys in source into new pages and the root page, then
    * commits.
    */
   public void insertEntries(final SortedKeys source) throws SQLException {
      bulkLoad(this, source, this.store.keyLength);
      this.store.commit();
   }

   // Builds the whole tree from sorted keys: leaves first, then branch levels bottom-up.
   private static final void bulkLoad(final IndexNode root, final SortedKeys source, final int keyLength) throws SQLException {
      // Branch rows are key, 4-byte value and 4-byte child page; one row per finished page is kept
      // in branchRows until its level is built.
      byte[] row = new byte[keyLength + 8];
      RowBuffer branchRows = new RowBuffer(row.length, source.storage(), 500);
      int leafFlags = 2;
      final int lengthBits = bitLength(keyLength);
      int minWidth;
      // Smallest width from 2 bytes up that leaves at least 6 value bits; key length 20 gives
      // lengthBits 5 and width 2 with 6 bits. One page buffer is prepared per width up to 4 bytes,
      // with the same derived masks as load.
      for (minWidth = 2; minWidth * 8 - lengthBits * 2 < 6; ++minWidth) {}
      final byte[][] pages = new byte[5 - minWidth][];
      final byte[][] prefixMasks = new byte[pages.length][];
      final byte[][] trailMasks = new byte[pages.length][];
      final int[] widths = new int[pages.length];
      final int[] valueBits = new int[pages.length];
      final int[] prefixBytes = new int[pages.length];
      final int[] prefixShifts = new int[pages.length];
      final int[] trailBytes = new int[pages.length];
      final int[] trailShifts = new int[pages.length];
      for (int level = 0; level < pages.length; ++level) {
         pages[level] = new byte[512];
         writeLeafHeader(pages[level], leafFlags, 0, 488, -1, -1, lengthBits, minWidth + level);
         final byte[] page = pages[level];
         IntCodec.decode(page, 14, 4);
         final int prefixMask = IntBytes.getInt(page, 18, 1);
         final int trailMask = IntBytes.getInt(page, 19, 1);
         final int bits = IntCodec.decode(page, 20, 1);
         final int prefixLengthBits = IntCodec.decode(page, 21, 1);
         final int trailLengthBits = IntCodec.decode(page, 22, 1);
         final int width = IntCodec.decode(page, 23, 1);
         final int prefixByte = bits / 8;
         final int prefixShift = bits % 8;
         byte[] prefixBitMask;
         if (prefixShift + prefixLengthBits > 8) {
            prefixBitMask = new byte[2];
         } else {
            prefixBitMask = new byte[1];
         }
         prefixBitMask[0] = (byte)(prefixMask << prefixShift);
         if (prefixBitMask.length == 2) {
            prefixBitMask[1] = (byte)(prefixMask >>> 8 - prefixShift);
         }
         final int trailByte = (bits + prefixLengthBits) / 8;
         final int trailShift = (bits + prefixLengthBits) % 8;
         byte[] trailBitMask;
         if (trailShift + trailLengthBits > 8) {
            trailBitMask = new byte[2];
         } else {
            trailBitMask = new byte[1];
         }
         trailBitMask[0] = (byte)(trailMask << trailShift);
         if (trailBitMask.length == 2) {
            trailBitMask[1] = (byte)(trailMask >>> 8 - trailShift);
         }
         prefixMasks[level] = prefixBitMask;
         trailMasks[level] = trailBitMask;
         widths[level] = width;
         valueBits[level] = bits;
         prefixBytes[level] = prefixByte;
         prefixShifts[level] = prefixShift;
         trailBytes[level] = trailByte;
         trailShifts[level] = trailShift;
      }
      int previousPage = -1;
      int nextPage = -1;
      byte[] lastKey = new byte[keyLength];
      byte[] key = new byte[keyLength];
      int lastRecord = 0;
      int count = 0;
      int free = 488;
      int level = 0;
      for (int index = 0; index < source.size(); ++index) {
         source.getKey(index, key);
         source.getRecord(index, row);
         final int record = IntBytes.getInt(row, 0, 4);
         final int recordBits = bitLength(record);
         // A record too big for the current width moves to the next wider level that fits it.
         // Entries already placed at the narrower width are dropped and the loop restarts at this
         // page's first key so they are all re-encoded wider.
         if (recordBits > valueBits[level]) {
            do {
               ++level;
            } while (valueBits[level] < recordBits);
            free = 488;
            if (count > 0) {
               ByteArrays.clear(pages[level], 24, 488);
               index -= count;
               --index;
               count = 0;
               continue;
            }
         }
         final int trailing = trailingZeros(key);
         // The first entry of a page has prefix 0, so each page decodes without earlier pages.
         final int prefix = (count == 0) ? 0 : commonPrefix(lastKey, key, key.length - trailing);
         final int suffix = key.length - prefix - trailing;
         if (free >= widths[level] + suffix) {
            encodeEntry(pages[level], 24 + count * widths[level], record, prefix, trailing, widths[level], prefixMasks[level], prefixBytes[level], prefixShifts[level], trailMasks[level], trailBytes[level], trailShifts[level]);
            // The suffix goes just below the suffix area, which begins free bytes after the end of
            // the entry array.
            ByteArrays.copy(key, prefix, pages[level], 24 + count * widths[level] + free - suffix, suffix);
            free -= widths[level] + suffix;
            ++count;
            // Swapping the buffers keeps the key just written as lastKey without copying.
            final byte[] swap = lastKey;
            lastKey = key;
            key = swap;
            lastRecord = record;
         } else {
            // The page is full: it is written to the page reserved by the previous flush, so that
            // page's next pointer already names it, a new next page is reserved, and a branch row
            // with its last key, last record and page is queued. The current key is then retried
            // on an empty page at the narrowest width.
            int page;
            if (nextPage == -1) {
               page = root.store.allocatePage();
            } else {
               page = nextPage;
               root.store.touchPage(page);
            }
            nextPage = root.store.allocatePage();
            writeLeafHeader(pages[level], leafFlags, count, free, previousPage, nextPage, lengthBits, widths[level]);
            root.store.pages().writeAt(page, pages[level]);
            previousPage = page;
            ByteArrays.clear(pages[level], 24, 488);
            System.arraycopy(root.store.toBranchKey(lastKey), 0, row, 0, keyLength);
            IntBytes.putInt(lastRecord, row, keyLength, 4);
            IntBytes.putInt(page, row, keyLength + 4, 4);
            branchRows.appendRow(row);
            count = 0;
            free = 488;
            level = 0;
            --index;
         }
      }
      int lastPage;
      // If no page was flushed, the only leaf is the root, written at the root page with bit 1
      // set; otherwise the last leaf goes to the reserved page with no next page, and its row is
      // queued.
      if (nextPage == -1) {
         lastPage = root.pageNo;
         leafFlags |= 1;
      } else {
         lastPage = nextPage;
         nextPage = -1;
         System.arraycopy(root.store.toBranchKey(lastKey), 0, row, 0, keyLength);
         IntBytes.putInt(lastRecord, row, keyLength, 4);
         IntBytes.putInt(lastPage, row, keyLength + 4, 4);
         branchRows.appendRow(row);
      }
      writeLeafHeader(pages[level], leafFlags, count, free, previousPage, nextPage, lengthBits, widths[level]);
      root.store.pages().writeAt(lastPage, pages[level]);
      if (branchRows.rowCount() > 0) {
         int branchFlags = 0;
         final byte[] branchPage = new byte[512];
         writeNodeHeader(branchPage, branchFlags, 0, -1, -1);
         // Rows per 500-byte branch body: key length 20 gives 28-byte rows and 17 per page.
         final int perPage = 500 / row.length;
         int levelEnd;
         // Each pass packs the rows of one level into pages and appends one row per page for the
         // level above. Example: 40 leaf rows make pages of 17, 17 and 6, whose 3 rows then fit
         // the root.
         for (int levelStart = 0; (levelEnd = branchRows.rowCount()) > levelStart; levelStart = levelEnd) {
            int prevBranch = -1;
            int nextBranch = -1;
            int used = 0;
            ByteArrays.clear(branchPage, 12, 500);
            for (int rowIndex = levelStart; rowIndex < levelEnd; ++rowIndex) {
               branchRows.readRow(rowIndex, row);
               if (perPage > used) {
                  ByteArrays.copy(row, 0, branchPage, 12 + used * row.length, row.length);
                  ++used;
               } else {
                  int page;
                  if (nextBranch == -1) {
                     page = root.store.allocatePage();
                  } else {
                     page = nextBranch;
                     root.store.touchPage(page);
                  }
                  nextBranch = root.store.allocatePage();
                  writeNodeHeader(branchPage, branchFlags, used, prevBranch, nextBranch);
                  root.store.pages().writeAt(page, branchPage);
                  prevBranch = page;
                  ByteArrays.clear(branchPage, 12, 500);
                  // The row for the finished page reuses the key and value of its last row with
                  // the page number replaced.
                  branchRows.readRow(rowIndex - 1, row);
                  IntBytes.putInt(page, row, keyLength + 4, 4);
                  branchRows.appendRow(row);
                  used = 0;
                  --rowIndex;
               }
            }
            int page;
            // A level that fit in one page is the root: it goes to the root page with bit 1 set,
            // adds no rows, and so ends the loop.
            if (nextBranch == -1) {
               page = root.pageNo;
               branchFlags |= 1;
            } else {
               page = nextBranch;
               nextBranch = -1;
               IntBytes.putInt(page, row, keyLength + 4, 4);
               branchRows.appendRow(row);
            }
            writeNodeHeader(branchPage, branchFlags, used, prevBranch, nextBranch);
            root.store.pages().writeAt(page, branchPage);
         }
      }
      branchRows.close();
   }

   /**
    * Inserts keys with recordNo below this node, keeping each branch key equal to the largest key
    * of its child, and flushes the node it descends into after the insert.
    */
   public boolean insertKey(final byte[][] keys, final int recordNo) throws SQLException {
      if ((this.flags & 0x2) != 0x0) {
         return this.insertLeaf(keys, recordNo);
      }
      int entrySize = this.store.keyLength + 4 + this.pointerSize;
      // searchLast is used unless keyMode is 1, in which case searchFirst; a negative result is
      // turned into the insertion point and sets comparison to 1.
      int position = (this.store.keyMode != 1) ? ByteArrays.searchLast(this.data, 0, this.entryCount, entrySize, keys[1]) : ByteArrays.searchFirst(this.data, 0, this.entryCount, entrySize, keys[1]);
      int comparison = (this.store.keyMode != 1) ? 0 : 1;
      if (position < 0) {
         position = -1 - position;
         comparison = 1;
      }
      int offset = position * entrySize;
      int previousCompare = -1;
      // Unless keyMode is 1, previousCompare compares the key with the branch key before the
      // position, and stands for the result when the position is past the end.
      if (position > 0 && this.store.keyMode != 1) {
         previousCompare = ByteArrays.compare(this.data, offset - entrySize, this.store.keyLength, keys[1]);
         if (position == this.entryCount) {
            comparison = previousCompare;
         }
      }
      // An empty branch gets a new leaf holding this key, then a branch entry pointing at it.
      if (this.entryCount == 0) {
         final IndexNode child = this.newLeafChild(0);
         child.insertKey(keys, recordNo);
         child.flush();
         this.insertBranch(offset, keys[1], recordNo, child.pageNo);
         return true;
      }
      // The key equals the last branch key: its value is replaced with recordNo.
      if (position == this.entryCount && comparison == 0) {
         --position;
         offset -= entrySize;
         IntBytes.putInt(recordNo, this.data, offset + this.store.keyLength, 4);
         this.bodyDirty = true;
         this.flush();
      }
      IndexNode node;
      if (position >= this.entryCount) {
         // The key goes past the last entry: update the last key down the right edge.
         node = this;
         do {
            int last = (node.entryCount - 1) * (this.store.keyLength + 4 + node.pointerSize);
            ByteArrays.putKey(keys[1], node.data, last, node.store.keyLength);
            IntBytes.putInt(recordNo, node.data, last + this.store.keyLength, 4);
            node.bodyDirty = true;
            node.flush();
            // Descends to the rightmost child; the loop stops at a leaf or an empty node, which
            // then takes the insert.
            node = loadChild(node, IntBytes.getInt(node.data, last + this.store.keyLength + 4, node.pointerSize), last);
         } while (node.entryCount > 0 && (node.flags & 0x2) == 0x0);
      } else {
         node = loadChild(this, IntBytes.getInt(this.data, offset + this.store.keyLength + 4, this.pointerSize), offset);
         // After an equal preceding branch key, a child whose first bytes exceed the key is
         // swapped for the previous child.
         if (comparison > 0 && previousCompare == 0 && ByteArrays.compare(node.data, 0, this.store.keyLength, keys[1]) > 0) {
            int previousOffset = offset - entrySize;
            node = loadChild(this, IntBytes.getInt(this.data, previousOffset + this.store.keyLength + 4, this.pointerSize), previousOffset);
         }
      }
      final boolean inserted = node.insertKey(keys, recordNo);
      node.flush();
      return inserted;
   }

   /**
    * Removes the entry whose key equals keys[0] and whose value equals recordNo, returning false
    * when none exists. Entries are decoded in order with previousKey tracked as in insertLeaf; a
    * key greater than keys[0] ends the search.
    */
   private boolean deleteLeaf(final byte[][] keys, final int recordNo) throws SQLException {
      final byte[] previousKey = new byte[this.store.keyLength];
      int previousTrailing = 0;
      final byte[] currentKey = new byte[this.store.keyLength];
      int entryPos = -this.pointerSize;
      int suffixPos = this.data.length;
      int suffix = 0;
      int valueBytes = this.headBitCount / 8 + ((this.headBitCount % 8 == 0) ? 0 : 1);
      if (valueBytes > 4) {
         valueBytes = 4;
      }
      int index;
      for (index = 0; index < this.entryCount; ++index) {
         entryPos += this.pointerSize;
         int prefix = extractBits(this.headBits, this.data, entryPos + this.headByteOffset, this.headBitShift);
         int trailing = extractBits(this.tailBits, this.data, entryPos + this.tailByteOffset, this.tailBitShift);
         suffix = this.store.keyLength - prefix - trailing;
         suffixPos -= suffix;
         for (int k = 0; k < suffix; ++k) {
            currentKey[prefix + k] = this.data[suffixPos + k];
         }
         for (int k = prefix + suffix; k < currentKey.length; ++k) {
            currentKey[k] = 0;
         }
         final int comparison = ByteArrays.compareKeys(currentKey, keys[0]);
         if (comparison > 0) {
            return false;
         }
         if (comparison == 0 && (IntCodec.decode(this.data, entryPos, valueBytes) & this.valueMask) == recordNo) {
            break;
         }
         for (int k = 0; k < suffix; ++k) {
            previousKey[prefix + k] = currentKey[prefix + k];
         }
         for (int k = 0; k < trailing - previousTrailing; ++k) {
            previousKey[prefix + suffix + k] = 0;
         }
         previousTrailing = trailing;
      }
      if (index == this.entryCount) {
         return false;
      }
      // Removing the last entry frees its suffix, which lies just above the free space, so no
      // bytes move.
      int freed = suffix;
      if (index < this.entryCount - 1) {
         // Re-encode the following entry against the entry before the removed one.
         final int removedSuffix = suffix;
         final int removedPos = suffixPos;
         // The following entry moves into the removed slot; it was compressed against the removed
         // key, and currentKey still holds that key's bytes, so its full key can be rebuilt and
         // re-encoded against previousKey. Example: removed suffix 4 and following suffix 2 with a
         // new suffix 4 leave 2 bytes freed.
         IntCodec.shift(this.data, entryPos + this.pointerSize, entryPos, (this.entryCount - index - 1) * this.pointerSize);
         int nextPrefix = extractBits(this.headBits, this.data, entryPos + this.headByteOffset, this.headBitShift);
         int nextTrailing = extractBits(this.tailBits, this.data, entryPos + this.tailByteOffset, this.tailBitShift);
         int nextSuffix = this.store.keyLength - nextPrefix - nextTrailing;
         int nextPos = suffixPos - nextSuffix;
         for (int k = 0; k < nextSuffix; ++k) {
            currentKey[nextPrefix + k] = this.data[nextPos + k];
         }
         for (int k = nextPrefix + nextSuffix; k < currentKey.length; ++k) {
            currentKey[k] = 0;
         }
         int newPrefix;
         if (index == 0) {
            newPrefix = 0;
         } else {
            newPrefix = commonPrefix(previousKey, currentKey, currentKey.length - nextTrailing);
         }
         final int combined = freed + nextSuffix;
         final int newSuffix = this.store.keyLength - newPrefix - nextTrailing;
         freed = combined - newSuffix;
         // Moves everything from the end of the entry array up to the following entry's old suffix
         // up by the freed bytes, then writes its new suffix to end where the removed suffix
         // ended.
         IntCodec.shift(this.data, this.entryCount * this.pointerSize, this.entryCount * this.pointerSize + freed, nextPos - this.entryCount * this.pointerSize);
         ByteArrays.copy(currentKey, newPrefix, this.data, removedPos + removedSuffix - newSuffix, newSuffix);
         this.rewriteEntry(this.data, entryPos, newPrefix, nextTrailing);
      }
      final int released = freed + this.pointerSize;
      --this.entryCount;
      IntCodec.encode(this.entryCount, this.header, 2, 2);
      this.freeSpace += released;
      IntCodec.encode(this.freeSpace, this.header, 12, 2);
      // An emptied non-root leaf is unlinked from both siblings, its page freed and removed from
      // the cache, and its parent entry removed; its offset is found before the node leaves the
      // cache.
      if (this.parent != null && this.entryCount == 0) {
         this.setPagePointer(this.prevPage, this.nextPage, false);
         this.setPagePointer(this.nextPage, this.prevPage, true);
         final int parentOffset = this.locateInParent();
         this.store.freePage(this.pageNo);
         this.store.removeNode(this);
         this.parent.removeBranchEntry(parentOffset);
         this.parent.flush();
      }
      this.headerDirty = true;
      this.bodyDirty = true;
      return true;
   }

   /**
    * Removes the branch entry at byte offset by moving the later entries down one entry, and
    * removes this page from its parent the same way when it becomes empty.
    */
   private void removeBranchEntry(final int offset) throws SQLException {
      final int entrySize = this.store.keyLength + 4 + this.pointerSize;
      IntCodec.shift(this.data, offset + entrySize, offset, (this.entryCount - 1) * entrySize - offset);
      --this.entryCount;
      IntCodec.encode(this.entryCount, this.header, 2, 2);
      if (this.parent != null && this.entryCount == 0) {
         this.setPagePointer(this.prevPage, this.nextPage, false);
         this.setPagePointer(this.nextPage, this.prevPage, true);
         final int parentOffset = this.locateInParent();
         this.store.freePage(this.pageNo);
         this.store.removeNode(this);
         this.parent.removeBranchEntry(parentOffset);
         this.parent.flush();
      }
      this.headerDirty = true;
      this.bodyDirty = true;
   }

   /**
    * Deletes the entry for keys and recordNo through the branch path and returns whether one was
    * removed.
    */
   protected boolean deleteKey(final byte[][] keys, final int recordNo) throws SQLException {
      return this.deleteFromBranch(keys, IntBytes.toBytes(recordNo), recordNo);
   }

   /**
    * Uses the same child search as findValue and stops at the first child that removes the entry,
    * flushing that child.
    */
   private boolean deleteFromBranch(final byte[][] keys, final byte[] recordBytes, final int recordNo) throws SQLException {
      if ((this.flags & 0x2) != 0x0) {
         return this.deleteLeaf(keys, recordNo);
      }
      final int entrySize = this.store.keyLength + 4 + this.pointerSize;
      int start = ByteArrays.search(this.data, 0, this.entryCount, entrySize, keys[1]);
      int end = this.entryCount;
      if (start < 0) {
         start = -1 - start;
      }
      if (this.store.keyMode != 1 && start < this.entryCount) {
         end = start + 1;
      }
      int offset = start * entrySize;
      for (int index = start; index < end; ++index) {
         final int comparison = ByteArrays.compareAt(this.data, offset, keys[1]);
         if (comparison >= 0) {
            final IndexNode child = loadChild(this, IntBytes.getInt(this.data, offset + this.store.keyLength + 4, this.pointerSize), offset);
            if (child.deleteFromBranch(keys, recordBytes, recordNo)) {
               child.flush();
               return true;
            }
            // A branch key above the searched key means no later child holds it.
            if (comparison > 0) {
               return false;
            }
         }
         offset += entrySize;
      }
      return false;
   }
}
