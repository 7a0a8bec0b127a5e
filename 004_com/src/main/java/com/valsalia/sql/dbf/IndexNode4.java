/*
 * Implements one node of a B-tree index stored in 512-byte pages, read and written through the
 * owning table's file handle. Leaf pages (flag bit 2) hold a 24-byte header and a compressed entry
 * directory. Each fixed-width entry packs a record pointer, the count of bytes shared with the
 * previous key and the count of trailing pad bytes, while the remaining key bytes are stored
 * backward from the end of the page. Interior pages hold plain entries of full key, 4-byte pointer
 * and child page, where each key is the last key of its child. Lookups, range scans, inserts with
 * page splits and deletes descend from the root through loadChild, and rebuildPages builds the
 * whole tree bottom-up from sorted keys.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.BaseList;
import com.dorlafen.global.ByteConverter;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCollector;
import com.dorlafen.global.NodeList;
import com.valsalia.sql.ColumnLayout;
import com.valsalia.sql.CompareUtil;
import com.valsalia.sql.KeyRange;
import com.valsalia.sql.SplitPolicy;
import com.valsalia.util.ByteShift;

import java.sql.SQLException;

/**
 * headBytes, tailBytes, pendingOffset, lengthWidth, owner, parent and the dirty flags are
 * inherited; pendingOffset is used throughout as the page's entry count.
 */
class IndexNode4 extends RecordBuffer {

    protected static final int KEY_EQUAL = 0;
    protected static final int KEY_GREATER = 1;
    protected static final int KEY_LESS = 2;

    private static final int CHILD_SKIP_FLAG = 4;

    /**
     * Find the pointer to parent page in parent record
     */
    private final int locateInParent() throws SQLException {
        // Offsets found here index the parent's tailBytes, where each interior entry is keyLength
        // key bytes, a 4-byte pointer and a lengthWidth-byte child page, so the child page sits
        // keyLength + 4 bytes past the entry start. A node with no parent cannot be located and
        // raises an error asking for a reindex.
        if (this.parent == null) {
            throw ExceptionFactory.create("Please reindex index expression " + owner.expression
                    + ": Failed to find his parent node for a child index node at:"
                    + this.pagePosition, 143360);
        }
        RecordBuffer parentNode = (RecordBuffer) this.parent;
        // Fast path: when the remembered childOffset is below the parent's entry count and the
        // child page stored there equals this page position, it is returned at once. Otherwise
        // every parent entry is scanned from offset zero and childOffset is updated to the match.
        if (childOffset < parentNode.pendingOffset) {
            if (this.pagePosition == ByteConverter.getPointer(parentNode.tailBytes,
                    childOffset + owner.keyLength + 4, parentNode.lengthWidth)) {
                return childOffset;
            }
        }
        // Byte form of this page position, compared against each entry's stored child page bytes
        // during the scan.
        byte[] pl = ByteConverter.toBytes((int) this.pagePosition);
        childOffset = 0;
        for (int i = 0; i < parentNode.pendingOffset; i++) {
            if (ArrayOps.compare(parentNode.tailBytes, childOffset + owner.keyLength + 4,
                    parentNode.lengthWidth, pl) == 0) {
                return childOffset;
            }
            // Steps one interior entry; with keyLength 10 and lengthWidth 4 the offsets visited
            // are 0, 18, 36 and so on.
            childOffset += owner.keyLength + 4 + parentNode.lengthWidth;
        }
        throw ExceptionFactory.create("Please reindex index expression " + owner.expression
                + ": Failed to find a child node at:" + this.pagePosition + " in his parent node.", 143360);
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Instance fields.
    //
    private int childOffset;
    /**
     * Header fields mirrored from headBytes: flags bit 1 marks the root and bit 2 a leaf; prevPage
     * and nextPage link sibling pages, with -1 meaning none.
     */
    private int flags = 0;
    private int prevPage = 0;
    private int nextPage = 0;
    /**
     * Leaf-only fields: freeSpace counts unused bytes between the entry directory and the stored
     * key bytes, and keyMask keeps the low totalBits bits of an entry, which hold its record
     * pointer.
     */
    private int freeSpace = 0;
    private int keyMask = 0;
    /**
     * Masks positioned over an entry's head-count and tail-count bit fields, one byte each or two
     * when a field crosses a byte boundary; the byte offsets and shifts locate those fields inside
     * an entry.
     */
    private byte[] headBits = null;
    private byte[] tailBits = null;
    private int headByteOffset;
    private int headBitShift;
    private int tailByteOffset;
    private int tailBitShift;

    /**
     * Bit widths read from the leaf header: pointer bits, then head-count bits, then tail-count
     * bits, laid out in that order from the start of each entry.
     */
    private short totalBits = 0;
    private short headBitWidth = 0;
    private short tailBitWidth = 0;

    /**
     * Decoding cache for readKeyAt: keyCache holds the key of the 1-based entry cachedIndex,
     * cachedOffset the start of its stored bytes and cursor the start of its directory entry. The
     * starting cachedIndex is larger than any index asked for here, so the first lookup decodes
     * from the first entry.
     */
    private transient byte[] keyCache = null;
    private transient int cachedIndex = 88888;
    private transient int cachedOffset;
    private transient int cursor;

    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor for the root node only
     */
    protected IndexNode4(DbfColumn index) throws SQLException {
        // prepare then reads and decodes the page at pagePosition.
        super(index);
        prepare();
    }

    /**
     * Returns the owner's cached node for a child page when there is one; otherwise it reads the
     * page and registers the new node with the owner, so repeated descents share one in-memory
     * node per page. childOffset records where the parent entry pointing at this page sits.
     */
    private static IndexNode4 loadChild(IndexNode4 parent, int position, int childOffset) throws SQLException {
        RecordBuffer node_ = (RecordBuffer) parent.owner.findNode(parent, position);
        if (node_ == null) {
            node_ = new IndexNode4(parent, position, childOffset);
            parent.owner.cacheNode(node_);
        }
        return (IndexNode4) node_;
    }

    private IndexNode4(IndexNode4 parent, int position, int choffset) throws SQLException {
        super(parent, position);
        childOffset = choffset;
        prepare();
    }

    @Override
    protected void prepare() throws SQLException {
        // prepare headBytes
        byte[] temp = new byte[2];
        ((DbfTableBase2) owner).getFileHandle().readBlock(pagePosition, temp);
        // Only the first two header bytes are read at first, because the leaf flag they carry
        // decides how the page divides into header and body.
        flags = ByteConverter.getInt(temp, 0, 2);
        boolean longKey = (flags & 2) != 0;
        // Leaf pages use a 24-byte header and a 488-byte body, interior pages a 12-byte header and
        // a 500-byte body; both add up to a 512-byte page.
        if (longKey) {
            headBytes = new byte[24];
            tailBytes = new byte[488];
        } else {
            headBytes = new byte[12];
            tailBytes = new byte[500];
        }
        // load all record
        ((DbfTableBase2) owner).getFileHandle().readPage(pagePosition, headBytes, tailBytes);
        // Bytes 2-3 hold the entry count, 4-7 the previous sibling page and 8-11 the next one.
        pendingOffset = ByteConverter.getInt(headBytes, 2, 2);
        prevPage = ByteConverter.getInt(headBytes, 4, 4);
        nextPage = ByteConverter.getInt(headBytes, 8, 4);
        if (longKey) {
            freeSpace = ByteConverter.getInt(headBytes, 12, 2);
            keyMask = ByteConverter.getInt(headBytes, 14, 4);

            // Bytes 18 and 19 hold the head-count and tail-count masks before shifting, 20 the
            // pointer bit width, 21 and 22 the head and tail field widths, and 23 the entry width
            // in bytes.
            short head = ByteConverter.unsigned(headBytes[18]);
            short tail = ByteConverter.unsigned(headBytes[19]);
            totalBits = ByteConverter.unsigned(headBytes[20]);
            headBitWidth = ByteConverter.unsigned(headBytes[21]);
            tailBitWidth = ByteConverter.unsigned(headBytes[22]);
            lengthWidth = ByteConverter.unsigned(headBytes[23]);

            // The head field starts right after the pointer bits. Example: totalBits 12 and
            // headBitWidth 6 give byte offset 1 and shift 4; since 4 + 6 > 8 the field spans two
            // bytes, and a head mask of 0x3F becomes the bytes 0xF0 and 0x03.
            headByteOffset = totalBits / 8;
            headBitShift = totalBits % 8;
            if ((headBitShift + headBitWidth) > 8) {
                headBits = new byte[2];
            } else {
                headBits = new byte[1];
            }
            headBits[0] = (byte) (head << headBitShift);
            if (headBits.length == 2) {
                headBits[1] = (byte) (head >>> (8 - headBitShift));
            }

            // The tail field follows the head field; with totalBits 16 and both widths 4 it sits
            // at byte 2 with shift 4 and fits in one mask byte, 0xF0.
            tailByteOffset = (totalBits + headBitWidth) / 8;
            tailBitShift = (totalBits + headBitWidth) % 8;
            if ((tailBitShift + tailBitWidth) > 8) {
                tailBits = new byte[2];
            } else {
                tailBits = new byte[1];
            }
            tailBits[0] = (byte) (tail << tailBitShift);
            if (tailBits.length == 2) {
                tailBits[1] = (byte) (tail >>> (8 - tailBitShift));
            }
        }
    }

    /**
     * Extracts a bit field from an entry. Each mask byte is ANDed with the matching data byte, the
     * bytes are combined with the higher offset as more significant, and the result is shifted
     * down. Example: masks 0xF0, 0x03 over data 0xA5, 0x02 give 0x2A0, shifted by 4 to 42.
     */
    private static final int readBits(byte[] bits, byte[] data, int offset, int shift) {
        int c = 0;
        for (int i = bits.length - 1; i >= 0; i--) {
            c = (c << 8) | (((int) bits[i] & data[offset + i]) & 0xFF);
        }
        return c >>> shift;
    }

    /**
     * Collect all sub key value to a given collection
     *
     * @param collection
     * @throws SQLException
     */
    @Override
    protected final void writeTo(IntCollector collection) throws SQLException {
        // Leaves contribute the record pointers of all their entries, and interior nodes recurse
        // into each child in entry order. Pointers that mask to zero are skipped.
        if ((flags & 2) != 0) {
            int offset = 0;
            // Bytes read for a pointer are totalBits rounded up to whole bytes and capped at 4.
            // Example: 20 bits read 3 bytes, and keyMask then drops the head and tail bits that
            // share the last byte.
            int bytes = (totalBits / 8) + ((totalBits % 8 == 0) ? 0 : 1);
            if (bytes > 4) {
                bytes = 4;
            }
            for (int i = 0; i < pendingOffset; i++) {
                int addr = ByteConverter.getInt(tailBytes, offset, bytes) & keyMask;
                if (addr > 0) {
                    collection.add(addr);
                }
                offset += lengthWidth;
            }
        } else {
            int offset = 0;
            for (int i = 0; i < pendingOffset; i++) {
                loadChild(this, ByteConverter.getPointer(
                        tailBytes, offset + owner.keyLength + 4, lengthWidth),
                        offset).writeTo(collection);
                offset += owner.keyLength + 4 + lengthWidth;
            }
        }
    }

    /**
     * @see RecordBuffer#collectKeys()
     */
    protected BaseList collectKeys() throws SQLException {
        // Collects every key of this subtree, fully expanded, into a new list.
        BaseList buffer = new NodeList();
        fillKeys(buffer);
        return buffer;
    }

    /**
     * Leaf keys are rebuilt one after another in the same buffer, because each entry stores only
     * the bytes that differ from its predecessor. Example with keyLength 6 and a space pad: an
     * entry storing ABC with head 0 and tail 3 gives ABC plus three spaces; the next entry with
     * head 2, tail 3 and stored byte X keeps AB from the buffer and yields ABX plus three spaces.
     */
    private final void fillKeys(BaseList buffer) throws SQLException {
        int offset = 0;
        if ((flags & 2) != 0) {
            byte[] rebuild = new byte[owner.keyLength];
            // keyPosition starts one entry before the directory and keyOffset at the end of the
            // body, since stored key bytes are laid out backward from the end of tailBytes, with
            // the first entry's bytes last.
            int keyPosition = -lengthWidth;
            int keyOffset = tailBytes.length;
            int head = 0;
            int tail = 0;
            int bits = 0;
            for (int i = 0; i < pendingOffset; i++) {
                // read head and tail
                keyPosition += lengthWidth;
                int headOffset = keyPosition + headByteOffset;
                head = readBits(headBits, tailBytes, headOffset, headBitShift);
                int tailOffset = keyPosition + tailByteOffset;
                tail = readBits(tailBits, tailBytes, tailOffset, tailBitShift);
                // rebuild the original tail bytes
                bits = owner.keyLength - head - tail;
                // A head plus tail larger than the key length cannot come from a valid entry, so
                // it is reported as page corruption.
                if (bits < 0) {
                    throw ExceptionFactory.create("Please reindex index expression " + owner.expression
                            + ": Found some corrupted information at:" + pagePosition, 143360);
                }
                keyOffset -= bits;
                for (int b = 0; b < bits; b++) {
                    rebuild[head + b] = tailBytes[keyOffset + b];
                }
                // padding chars
                for (int t = head + bits; t < rebuild.length; t++) {
                    rebuild[t] = ((DbfColumn) owner).padByte;
                }
                // A copy is added because the rebuild buffer is overwritten by the next entry.
                buffer.add(ArrayOps.copyOf(rebuild));
            }
        } else {
            // Interior entries carry no compressed data; each child is loaded and expanded in
            // turn.
            for (int i = 0; i < pendingOffset; i++) {
                loadChild(this, ByteConverter.getPointer(
                        tailBytes, offset + owner.keyLength + 4,
                        lengthWidth), offset).fillKeys(buffer);
                offset += owner.keyLength + 4 + lengthWidth;
            }
        }
    }

    /**
     * @see com.valsalia.sql.dbf.RecordBuffer#bindValues(com.dorlafen.global.IntCallback, byte[][], int, java.lang.Object, int)
     */
    @Override
    protected void bindValues(com.dorlafen.global.IntCallback collection, byte[][] keyBytes, int keyType, Object keyObject, int mix) throws SQLException {
        // Each search key is padded through the owning column before scanning, with the full-pad
        // flag set only when mix equals the key length. Both forms are handed down: leaves compare
        // against the raw keys and interior nodes against the padded ones.
        final byte[][] padkeyBytes = new byte[keyBytes.length][];
        for (int i = 0; i < keyBytes.length; i++) {
            padkeyBytes[i] = ((DbfColumn) owner).applyPad(keyBytes[i], (mix == owner.keyLength));
        }
        scanKeysRaw(collection, keyBytes, padkeyBytes, keyType, keyObject, mix);
    }

    /**
     * Walks the subtree and feeds matching record pointers to the callback. The code acts on bits
     * of compareEntry's result: bit 1 accepts the entry, bit 2 ends the scan, and in interior
     * nodes bit 4 skips the child under that entry.
     */
    private void scanKeysRaw(com.dorlafen.global.IntCallback collection, byte[][] raw,
            final byte[][] keys, int keyType, Object keyObject, int mix) throws SQLException {
        DbfTableBase2 table = (DbfTableBase2) owner;
        int result = 0;
        int offset = 0;
        // prepare space for a full key
        if ((flags & 2) != 0) {
            // Leaf scan: keys are expanded incrementally as in fillKeys, and the last comparison
            // result stays in result so it can be reused.
            byte[] rebuild = new byte[table.keyLength];
            int keyPosition = -lengthWidth;
            int keyOffset = tailBytes.length;
            int head = 0;
            int tail = 0;
            int pendingTail = -1;
            int bits = 0;

            int bytes = (totalBits / 8) + ((totalBits % 8 == 0) ? 0 : 1);
            if (bytes > 4) {
                bytes = 4;
            }
            for (int i = 0; i < pendingOffset; i++) {
                // read head and tail
                keyPosition += lengthWidth;
                head = readBits(headBits, tailBytes, keyPosition + headByteOffset, headBitShift);
                tail = readBits(tailBits, tailBytes, keyPosition + tailByteOffset, tailBitShift);

                bits = table.keyLength - head - tail;

                // Zero stored bytes with the previous tail count mean the buffer still holds the
                // prior key, so the last result is reused instead of comparing again. pendingTail
                // starts at -1, which forces a comparison on the first entry.
                if (bits == 0 && pendingTail == tail) {
                    // same key as the previous entry
                    if ((result & 1) != 0) {
                        int addr = ByteConverter.getInt(tailBytes, keyPosition, bytes) & keyMask;
                        if (addr > 0) {
                            collection.accept(addr);
                        }
                    }
                    continue;
                }

                // rebuild the original tail bytes
                keyOffset -= bits;
                System.arraycopy(tailBytes, keyOffset, rebuild, head, bits);
                // padding chars
                for (int t = head + bits; t < rebuild.length; t++) {
                    rebuild[t] = ((DbfColumn) table).padByte;
                }

                result = compareEntry(table, rebuild, 0, mix, raw, keyType, keyObject, false);
                // Returning here ends only this leaf; a parent goes on to its next child unless
                // its own comparison on the separator also set bit 2.
                if ((result & 2) != 0) {
                    return;
                }
                if ((result & 1) != 0) {
                    int addr = ByteConverter.getInt(tailBytes, keyPosition, bytes) & keyMask;
                    if (addr > 0) {
                        collection.accept(addr);
                    }
                }
                pendingTail = tail;
            }
        } else {
            // using 4 byte pointer for intermediate page
            int pos_ = table.keyLength + 4 + lengthWidth;
            // Interior scan: entries from index i up to len are visited, and each child is entered
            // unless bit 4 of the comparison skips it.
            int i = 0;
            int len = pendingOffset;
            // we use binary search to find out the start position of scanning
            if (keyType == 1036) {
                // For this key type, a binary search over fixed-size entries gives the starting
                // entry; a negative result is converted to its insertion point with -1 - i.
                i = ArrayOps.binarySearch(tailBytes, 0, pendingOffset, pos_, keys[0]);
                if (i < 0) {
                    i = -1 - i;
                }
                // In a unique index with a full-length key only one child can hold the key, so the
                // range is cut to that single entry.
                if (table.isUnique() && i < pendingOffset && table.keyLength == keys[0].length) {
                    len = i + 1;// navigate to leaf
                }
                // Converts the entry index to a byte offset; index 3 with 18-byte entries starts
                // at byte 54.
                offset = i * pos_; // the result is ceil index
            }
            for (; i < len; i++) {
                result = compareEntry(table, tailBytes, offset, mix, keys, keyType, keyObject, true);
                if ((result & 4) == 0) {
                    loadChild(this, ByteConverter.getPointer(
                            tailBytes, offset + table.keyLength + 4, lengthWidth),
                            offset).scanKeysRaw(collection, raw, keys, keyType, keyObject, mix);
                    // Descent stops after this child when the separator comparison shows that no
                    // later entry can match.
                    if ((result & 2) != 0) {
                        return;
                    }
                }
                offset += pos_;
            }
        }
    }

    /**
     * @see com.valsalia.sql.dbf.RecordBuffer#bindRecord(com.dorlafen.global.IntCallback, com.valsalia.sql.KeyRange,
     * com.valsalia.sql.ColumnLayout)
     */
    @Override
    protected void bindRecord(com.dorlafen.global.IntCallback result, KeyRange query, ColumnLayout table)
            throws SQLException {
        // Pads every value of every column in the range; the full-pad flag is set only for a
        // column whose offset plus length ends exactly at the key length.
        final byte[][][] paddedKeys =
                new byte[query.values.length][][];
        for (int i = 0; i < query.values.length; i++) {
            paddedKeys[i] = new byte[query.values[i].length][];
            for (int j = 0; j < query.values[i].length; j++) {
                paddedKeys[i][j] = ((DbfColumn) owner).applyPad(
                        query.values[i][j],
                        ((table.offsets[query.columns[i]] + table.lengths[query.columns[i]]) == owner.keyLength));
            }
        }
        scanRangeInternal(result, query, table, paddedKeys);
    }

    /**
     * Same walk as scanKeysRaw, but entries are tested by evalConditionWith against the key range,
     * and interior nodes visit their entries from the first one with no binary-search starting
     * point.
     */
    private void scanRangeInternal(com.dorlafen.global.IntCallback collection, KeyRange query, ColumnLayout table,
            final byte[][][] paddedKeys) throws SQLException {
        DbfTableBase2 tab = (DbfTableBase2) owner;
        int result = 0;
        int offset = 0;
        // prepare space for a full key
        if ((flags & 2) != 0) {
            byte[] rebuild = new byte[tab.keyLength];
            int keyPosition = -lengthWidth;
            int keyOffset = tailBytes.length;
            int head = 0;
            int tail = 0;
            int pendingTail = -1;
            int bits = 0;

            int bytes = (totalBits / 8) + ((totalBits % 8 == 0) ? 0 : 1);
            if (bytes > 4) {
                bytes = 4;
            }
            for (int i = 0; i < pendingOffset; i++) {
                // read head and tail
                keyPosition += lengthWidth;
                head = readBits(headBits, tailBytes, keyPosition + headByteOffset, headBitShift);
                tail = readBits(tailBits, tailBytes, keyPosition + tailByteOffset, tailBitShift);

                bits = tab.keyLength - head - tail;

                // The unchanged-key shortcut works as in scanKeysRaw: the previous range test
                // result is reused.
                if (bits == 0 && pendingTail == tail) {
                    // same key as the previous entry
                    if ((result & 1) != 0) {
                        int addr = ByteConverter.getInt(tailBytes, keyPosition, bytes) & keyMask;
                        if (addr > 0) {
                            collection.accept(addr);
                        }
                    }
                    continue;
                }

                // rebuild the original tail bytes
                keyOffset -= bits;
                System.arraycopy(tailBytes, keyOffset, rebuild, head, bits);
                // padding chars
                for (int t = head + bits; t < rebuild.length; t++) {
                    rebuild[t] = ((DbfColumn) tab).padByte;
                }

                result = evalConditionWith(tab, rebuild, 0, query, table, paddedKeys, false);
                if ((result & 2) != 0) {
                    return;
                }
                if ((result & 1) != 0) {
                    int addr = ByteConverter.getInt(tailBytes, keyPosition, bytes) & keyMask;
                    if (addr > 0) {
                        collection.accept(addr);
                    }
                }
                pendingTail = tail;
            }
        } else {
            // scan every entry of an intermediate page
            int pos_ = tab.keyLength + 4 + lengthWidth;
            for (int i = 0; i < pendingOffset; i++) {
                result = evalConditionWith(tab, tailBytes, offset, query, table, paddedKeys, true);
                // Bit 4 of the range test skips the child; bit 2 stops the scan of this node after
                // visiting it.
                if ((result & 4) == 0) {
                    loadChild(this, ByteConverter.getPointer(tailBytes, offset + tab.keyLength + 4, lengthWidth),
                            offset).scanRangeInternal(collection, query, table, paddedKeys);
                    if ((result & 2) != 0) {
                        return;
                    }
                }
                offset += pos_;
            }
        }

    }

    /**
     * Search a given key in given chain
     *
     * @param keyBytes
     * @return
     * @throws SQLException
     */
    protected int searchKey(byte[] keyBytes) throws SQLException {
        // Returns the record pointer stored for the key, or 0 when no entry matches; interior
        // nodes search with the padded form and leaves compare with the raw form.
        return searchChildKey(keyBytes, ((DbfColumn) owner).applyPad(keyBytes, true));
    }

    private int searchChildKey(byte[] keyBytes, byte[] paddedKeyBytes) throws SQLException {
        // Leaf entries are in ascending order, so the scan returns 0 at the first rebuilt key
        // greater than the search key and the masked pointer at the first equal one.
        if (((flags & 2) != 0)) {
            byte[] rebuild = new byte[owner.keyLength];
            int keyPosition = -lengthWidth;
            int keyOffset = tailBytes.length;
            int head = 0, tail = 0, bits = 0;
            int bytes = (totalBits / 8) + ((totalBits % 8 == 0) ? 0 : 1);
            if (bytes > 4) {
                bytes = 4;
            }
            for (int i = 0; i < pendingOffset; i++) {
                // read head and tail
                keyPosition += lengthWidth;
                int headOffset = keyPosition + headByteOffset;
                head = readBits(headBits, tailBytes, headOffset, headBitShift);
                int tailOffset = keyPosition + tailByteOffset;
                tail = readBits(tailBits, tailBytes, tailOffset, tailBitShift);
                // rebuild the original tail bytes
                bits = owner.keyLength - head - tail;
                keyOffset -= bits;
                for (int b = 0; b < bits; b++) {
                    rebuild[head + b] = tailBytes[keyOffset + b];
                }
                // padding chars
                for (int t = head + bits; t < rebuild.length; t++) {
                    rebuild[t] = ((DbfColumn) owner).padByte;
                }
                int cv = owner.compareRange(rebuild, 0, owner.keyLength, keyBytes);
                if (cv > 0) {
                    return 0;
                } else if (cv == 0) {
                    return ByteConverter.getInt(tailBytes, keyPosition, bytes) & keyMask;
                }
            }
            return 0;
        } else {
            // Interior search starts at the binary-search insertion point, with a negative result
            // converted by -1 - i.
            final int pos_ = owner.keyLength + 4 + lengthWidth;
            int len = pendingOffset;

            // we use binary search to find out the start position of scanning
            int i = ArrayOps.binarySearch(tailBytes, 0, pendingOffset, pos_, paddedKeyBytes);
            if (i < 0) {
                i = -1 - i;
            }
            // A unique index has at most one child that can hold the key, so only that entry is
            // tried.
            if (owner.isUnique() && i < pendingOffset) {
                len = i + 1;// navigate to child
            }
            // the result is ceil index or down index
            int offset = i * pos_;

            for (; i < len; i++) {
                final int cv = owner.compareRange(tailBytes, offset, owner.keyLength, paddedKeyBytes);
                // Each separator is its child's last key, so a child can hold the key only when
                // its separator is not lower. Children are tried in order, and a separator
                // strictly greater means no later child can hold the key, so the search stops
                // after that child.
                if (cv >= 0) {
                    final int addr = loadChild(this, ByteConverter.getPointer(
                            tailBytes, offset + owner.keyLength + 4, lengthWidth),
                            offset).searchChildKey(keyBytes, paddedKeyBytes);
                    if (addr > 0) {
                        return addr;
                    }
                    if (cv > 0) {
                        break;
                    }
                }
                offset += pos_;
            }
            return 0;

        }
    }

    // //////////////////////////////////////////////////////////////////////////////////

    private static final int countTrailingBytes(byte[] key, byte pad) {
        // Counts trailing pad bytes. Example: AB followed by two spaces, with a space pad, returns
        // 2, and a key made only of pad bytes returns its full length.
        int i = key.length - 1;
        while (i >= 0 && key[i] == pad) {
            i--;
        }
        return (key.length - 1) - i;
    }

    /**
     * Counts the leading bytes that two keys share, looking at no more than length bytes; callers
     * pass the key length minus its trailing pads.
     */
    private static final int commonPrefixLength(byte[] prevKey, byte[] curKey, int length) {
        int i = 0;
        while (i < length && prevKey[i] == curKey[i]) {
            i++;
        }
        return i;
    }

    /**
     * Writes one leaf directory entry at offset: the pointer little-endian in its low bytes, zeros
     * up to lengthWidth, then the head and tail counts ORed into their bit positions. The zero
     * fill must come first because the counts are merged with OR and may share a byte with the
     * pointer's top bits.
     */
    private static void packBits(byte[] tailBytes, int offset, int pointer,
                                 int head, int tail, int lengthWidth, byte[] headBits, int headByteOffset, int headBitShift, byte[] tailBits, int tailByteOffset, int tailBitShift) {
        int i = 0;
        // A pointer of 0 writes no bytes here and is covered by the zero fill below.
        while (pointer > 0) {
            tailBytes[offset + i] = (byte) (pointer & 0xFF);
            pointer = pointer >>> 8;
            i++;
        }
        while (i < lengthWidth) {
            tailBytes[offset + i] = 0;
            i++;
        }

        tailBytes[offset + headByteOffset] |= (byte) ((head << headBitShift) & 0xFF);
        if (headBits.length == 2) {
            tailBytes[offset + headByteOffset + 1] |= (byte) (head >>> (8 - headBitShift));
        }

        tailBytes[offset + tailByteOffset] |= (byte) ((tail << tailBitShift) & 0xFF);
        if (tailBits.length == 2) {
            tailBytes[offset + tailByteOffset + 1] |= (byte) (tail >>> (8 - tailBitShift));
        }
    }

    /**
     * Rewrites only the head and tail counts of an existing entry: it clears the head bits in the
     * shared byte, zeroes the bytes after it and ORs in the new counts, so the pointer bits below
     * totalBits stay intact.
     */
    private void packHeadTail(byte[] tailBytes, int offset, int head, int tail) {
        tailBytes[offset + headByteOffset] &= (byte) (0xFF ^ headBits[0]);
        for (int i = headByteOffset + 1; i < lengthWidth; i++) {
            tailBytes[offset + i] = 0;
        }
        tailBytes[offset + headByteOffset] |= (byte) ((head << headBitShift) & 0xFF);
        if (headBits.length == 2) {
            tailBytes[offset + headByteOffset + 1] |= (byte) (head >>> (8 - headBitShift));
        }
        tailBytes[offset + tailByteOffset] |= (byte) ((tail << tailBitShift) & 0xFF);
        if (tailBits.length == 2) {
            tailBytes[offset + tailByteOffset + 1] |= (byte) (tail >>> (8 - tailBitShift));
        }
    }

    /**
     * Widens every leaf entry by the given number of bytes so that larger record pointers fit,
     * inserting the new bytes between the pointer and the head and tail fields. Entries are moved
     * from last to first into the grown layout, so no source byte is overwritten before it is
     * copied. The key bytes at the page end do not move, and the cost comes out of freeSpace.
     */
    private void makeRoom(int bytes) {
        // dst starts at the last byte of the widened directory; 5 entries of 3 bytes widened by 1
        // give 19.
        int dst = (lengthWidth + bytes) * pendingOffset - 1;
        int src;
        // On a byte boundary the zero bytes are inserted right at headByteOffset.
        if (headBitShift == 0) {
            for (src = (pendingOffset - 1) * lengthWidth; src >= 0; src -= lengthWidth) {
                for (int i = lengthWidth - 1; i >= headByteOffset; i--) {
                    tailBytes[dst--] = tailBytes[src + i];
                }
                for (int i = 0; i < bytes; i++) {
                    tailBytes[dst--] = 0;
                }
                for (int i = headByteOffset - 1; i >= 0; i--) {
                    tailBytes[dst--] = tailBytes[src + i];
                }
            }
        } else {
            // When the pointer and head fields share a byte, that byte is split: its low
            // headBitShift bits stay with the pointer, and its high bits move up by the added
            // bytes along with the head field. This keeps every bit position the same relative to
            // the new totalBits. Example: shift 4 gives mark 0x0F and novalue 0xF0.
            byte mark = (byte) ((1 << headBitShift) - 1);
            byte novalue = (byte) ~mark;
            for (src = (pendingOffset - 1) * lengthWidth; src >= 0; src -= lengthWidth) {
                for (int i = lengthWidth - 1; i > headByteOffset; i--) {
                    tailBytes[dst--] = tailBytes[src + i];
                }
                tailBytes[dst--] = (byte) (novalue & tailBytes[src + headByteOffset]);
                for (int i = 0; i < bytes - 1; i++) {
                    tailBytes[dst--] = 0;
                }
                tailBytes[dst--] = (byte) (mark & tailBytes[src + headByteOffset]);
                for (int i = headByteOffset - 1; i >= 0; i--) {
                    tailBytes[dst--] = tailBytes[src + i];
                }
            }
        }
        // Every existing entry grew, so pendingOffset times bytes leaves the free area, and the
        // header bytes are updated to match.
        freeSpace -= pendingOffset * bytes;
        ByteConverter.putInt(freeSpace, headBytes, 12, 2);

        totalBits += bytes * 8;
        headBytes[20] = (byte) totalBits;
        // keyMask keeps the low totalBits bits; 20 bits give 0x000FFFFF, and 32 or more keep all
        // bits.
        keyMask = (-1) >>> (totalBits >= 32 ? 0 : (32 - totalBits));
        ByteConverter.putInt(keyMask, headBytes, 14, 4);
        lengthWidth += bytes;
        headBytes[23] = (byte) lengthWidth;

        // Field masks are recomputed from the unshifted masks in header bytes 18 and 19, as
        // prepare does, because the head and tail fields moved.
        int head = ByteConverter.getPointer(headBytes, 18, 1);
        int tail = ByteConverter.getPointer(headBytes, 19, 1);
        headByteOffset = totalBits / 8;
        headBitShift = totalBits % 8;
        if ((headBitShift + headBitWidth) > 8) {
            headBits = new byte[2];
        } else {
            headBits = new byte[1];
        }
        headBits[0] = (byte) (head << headBitShift);
        if (headBits.length == 2) {
            headBits[1] = (byte) (head >>> (8 - headBitShift));
        }

        tailByteOffset = (totalBits + headBitWidth) / 8;
        tailBitShift = (totalBits + headBitWidth) % 8;
        if ((tailBitShift + tailBitWidth) > 8) {
            tailBits = new byte[2];
        } else {
            tailBits = new byte[1];
        }
        tailBits[0] = (byte) (tail << tailBitShift);
        if (tailBits.length == 2) {
            tailBits[1] = (byte) (tail >>> (8 - tailBitShift));
        }
    }

    /**
     * Restoring the starting cachedIndex makes the next readKeyAt decode from the first entry,
     * which is needed whenever tailBytes is reorganised.
     */
    private void invalidateCache() {
        cachedIndex = 88888;
    }

    /**
     * Returns where the stored bytes of the 1-based entry index begin, decoding up to that entry
     * when needed.
     */
    private int getOffsetOf(int index) {
        if (cachedIndex != index) {
            readKeyAt(index);
        }
        return cachedOffset;
    }

    /**
     * Expands the 1-based entry index into keyCache and returns a copy. Moving forward continues
     * from the cached entry, while moving backward restarts from the first entry, because prefix
     * compression only lets keys be rebuilt front to back. Example: with entry 3 cached, asking
     * for 5 decodes two more entries, and asking for 2 decodes two from the start.
     */
    private byte[] readKeyAt(int index) {
        if (cachedIndex != index) {
            int delta;
            if (index < cachedIndex) {
                delta = index; // reset for beginning
                cursor = -lengthWidth;
                cachedOffset = tailBytes.length;
                if (keyCache == null) {
                    keyCache = new byte[owner.keyLength];
                }
            } else {
                delta = index - cachedIndex;
                // Puts cursor on the cached entry so that the loop below advances from the entry
                // after it.
                cursor = (cachedIndex - 1) * lengthWidth;
            }
            for (int i = 0; i < delta; i++) {
                // read head and tail
                cursor += lengthWidth;
                int headOffset = cursor + headByteOffset;
                int head = readBits(headBits, tailBytes, headOffset, headBitShift);
                int tailOffset = cursor + tailByteOffset;
                int tail = readBits(tailBits, tailBytes, tailOffset, tailBitShift);
                // rebuild the original tail bytes
                int bits = owner.keyLength - head - tail;
                cachedOffset -= bits;
                for (int b = 0; b < bits; b++) {
                    keyCache[head + b] = tailBytes[cachedOffset + b];
                }
                // padding chars
                for (int t = head + bits; t < keyCache.length; t++) {
                    keyCache[t] = ((DbfColumn) owner).padByte;
                }
            }
            cachedIndex = index;
        }
        // The copy keeps callers' keys from changing when later decoding writes into keyCache.
        final byte[] mem = new byte[keyCache.length];
        for (int i = 0; i < keyCache.length; i++) {
            mem[i] = keyCache[i];
        }
        return mem;
    }

    /**
     * Returns the masked record pointer of the 1-based entry index, read at cursor, which
     * readKeyAt leaves on that entry.
     */
    private int readPointerAt(int index) {
        if (cachedIndex != index) {
            readKeyAt(index);
        }
        int bytes = (totalBits / 8) + ((totalBits % 8 == 0) ? 0 : 1);
        if (bytes > 4) {
            bytes = 4;
        }
        return ByteConverter.getInt(tailBytes, cursor, bytes) & keyMask;
    }

    /**
     * Inserts a key and record pointer into this leaf. Entries are expanded up to the insertion
     * point. A duplicate in a unique index is either ignored with a false result, when
     * duplicateMode is 2, or raises an error. On success the header and body are marked dirty for
     * a later flush.
     */
    private boolean insertKey(byte[] keyBytes, byte[] paddedKeyBytes, int pointer)
            throws SQLException {
        if (keyBytes.length > owner.keyLength) {
            throw ExceptionFactory.create("An unknown error when insert: keyLength is "
                    + owner.keyLength + " but the value length is " + keyBytes.length, 139264);
        }
        final int sign;
        if (owner.isUnique()) {
            sign = 1033;
        } else {
            sign = 1033;
        }

        // prevKey gathers the bytes of the entries passed so far, for the prefix the new key will
        // share; rebuild ends up holding the entry that the new key goes in front of.
        byte[] prevKey = new byte[owner.keyLength];
        int prevTail = 0;
        byte[] rebuild = new byte[owner.keyLength];
        int position = -lengthWidth;
        int offset = tailBytes.length;
        int bits = 0;
        int head = 0;
        int tail = 0;

        int i;
        for (i = 0; i < pendingOffset; i++) {
            position += lengthWidth;
            head = readBits(headBits, tailBytes, position + headByteOffset, headBitShift);
            tail = readBits(tailBits, tailBytes, position + tailByteOffset, tailBitShift);
            bits = owner.keyLength - head - tail;
            if (bits < 0) {
                throw ExceptionFactory.create("Please reindex index expression " + owner.expression
                        + ": Found some corrupted information at:" + this.pagePosition, 143360);
            }
            offset -= bits;
            for (int b = 0; b < bits; b++) {
                rebuild[head + b] = tailBytes[offset + b];
            }
            for (int t = head + bits; t < rebuild.length; t++) {
                rebuild[t] = ((DbfColumn) owner).padByte;
            }
            final int cv = owner.compareKeys(rebuild, keyBytes);
            if ((CompareUtil.evaluate(cv, sign) & 1) != 0) {
                // An equal comparison in a unique index is a duplicate, and the extreme values of
                // cv are treated the same way.
                if ((cv == 0 || cv == Integer.MAX_VALUE || cv == Integer.MIN_VALUE) && owner.isUnique()) {
                    if (owner.duplicateMode == 2) {
                        return false;
                    }
                    throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + pointer,
                            143360);
                }
                // In a non-unique index, equal keys stay ordered by record pointer: the loop goes
                // on past equal entries whose stored pointer is not greater than the new one.
                if (cv != 0 || owner.isUnique()) {
                    break;
                }
                int bytes = totalBits / 8;
                int extra = totalBits % 8 == 0 ? 0 : 1;
                if (pointer < (ByteConverter.getInt(tailBytes, position, bytes + extra) & keyMask)) {
                    break;
                }
            }
            // copy key bytes
            for (int b = 0; b < bits; b++) {
                prevKey[head + b] = rebuild[head + b];
            }
            // pad char
            for (int b = 0; b < tail - prevTail; b++) {
                prevKey[head + bits + b] = ((DbfColumn) owner).padByte;
            }
            prevTail = tail;
        }
        // No entry came after the new key, so the slot after the last entry is used and there is
        // no following key to adjust.
        if (i == pendingOffset) {
            position += lengthWidth;
            bits = 0;
            head = 0;
            tail = 0;
        }
        // apply all pending change
        insertAndSplit(i, keyBytes, paddedKeyBytes, pointer, prevKey, rebuild, offset, position, bits, head, tail);
        headDirty = true;
        tailDirty = true;
        return true;
    }

    /**
     * Places the new entry at index i, or splits the page when it lacks room. nextKey, nextBits,
     * nextHead and nextTail describe the entry currently at i, and dataOffset is where its stored
     * bytes start; the new key's stored bytes go just above them.
     */
    private void insertAndSplit(int i, byte[] keyBytes, byte[] paddedKeyBytes, int pointer,
                                byte[] prevKey, byte[] nextKey, int dataOffset, int position,
                                int nextBits, int nextHead, int nextTail) throws SQLException {
        DbfTableBase2 tab = (DbfTableBase2) owner;
        // try to insert to a new position
        int index = countTrailingBytes(keyBytes, ((DbfColumn) tab).padByte);
        // The new key shares a prefix only with a predecessor on this page, so at index 0 it is
        // stored whole. Trailing pad bytes are counted, not stored.
        int head2 = (i == 0) ? 0 : commonPrefixLength(prevKey, keyBytes,
                keyBytes.length - index);
        // Stored length of the new key. Example: ABX plus three spaces, after ABC plus three
        // spaces, shares 2 bytes and has 3 pads, so 1 byte is stored.
        int tail2 = keyBytes.length - head2 - index;
        if (tail2 < 0) {
            throw ExceptionFactory.create("Please reindex index expression " + tab.expression
                    + ": Found some corrupted information at:" + pagePosition, 143360);
        }

        // space needed by the new key
        int keyLength = lengthWidth + tail2;
        // increase length width if needed
        int newBytes = 0;
        // Adds a byte to every entry while the pointer needs more bits than the entries hold, and
        // each added byte costs one byte per existing entry plus one for the new entry. Example:
        // pointer 0x12345 needs 17 bits, so with totalBits 12 one byte is added, which costs 10
        // bytes on a page of 9 entries.
        int keyLengthTemp = bitLength(pointer);
        while (keyLengthTemp > totalBits) {
            keyLengthTemp -= 8;
            newBytes++;
            keyLength += pendingOffset + 1;
        }

        int shared = 0;
        if (i < pendingOffset) {
            // the next key may share more bytes with the new key
            shared = commonPrefixLength(keyBytes, nextKey, nextKey.length - nextTail) - nextHead;
            // The following key may share more with the new key than it did with its old
            // predecessor. Those shared bytes no longer need storing, which lowers its stored
            // length and the space needed.
            if (shared != 0) {
                nextHead += shared;
                nextBits -= shared;
                keyLength -= shared;
            }
        }

        if (freeSpace >= keyLength) {
            if (newBytes > 0) {
                // makeRoom already took the widening out of freeSpace, so that part is removed
                // from keyLength here; every earlier entry grew, which shifts the insert slot by i
                // times newBytes.
                makeRoom(newBytes);
                position += i * newBytes;
                keyLength -= pendingOffset * newBytes;
            }

            if (i < pendingOffset) {
                if (shared != 0) {
                    packHeadTail(tailBytes, position, nextHead, nextTail);
                }
                // Opens a directory slot at position by moving the later entries up by one entry
                // width.
                ByteShift.move(tailBytes, position,
                        position + lengthWidth,
                        pendingOffset * lengthWidth - position);
                // position_ is where the stored key bytes start, just past the free area. The
                // bytes of later entries, below dataOffset, move by shared - tail2 so that the
                // following key and then the new key can be written in the space between.
                int position_ = freeSpace + pendingOffset * lengthWidth;
                ByteShift.move(tailBytes, position_,
                        position_ + shared - tail2,
                        dataOffset - position_);
                ArrayOps.copy(nextKey, nextHead, tailBytes,
                        dataOffset + shared - tail2, nextBits);
            }
            // The new key's tail field receives index, its count of trailing pads, so readers
            // restore them.
            packBits(tailBytes, position, pointer, head2, index,
                    lengthWidth, headBits, headByteOffset, headBitShift, tailBits,
                    tailByteOffset, tailBitShift);
            ArrayOps.copy(keyBytes, head2, tailBytes,
                    dataOffset + shared - tail2 + nextBits, tail2);
            // modify pendingOffset
            pendingOffset++;
            ByteConverter.putInt(pendingOffset, headBytes, 2, 2);
            // modify free space
            freeSpace -= keyLength;
            ByteConverter.putInt(freeSpace, headBytes, 12, 2);
        } else {
            // find the split index to balance this page and next page
            int midIndex = i;
            // The split point sets how many entries stay on the left. Example with 30 entries: an
            // insert at 0 keeps 1, at 30 keeps 29, at 25 keeps 20, at 15 keeps 15 and at 5 keeps
            // 10.
            if (midIndex == 0) {
                midIndex++;
            } else if (midIndex == pendingOffset) {
                midIndex--;// leave a key to this page
            } else if (midIndex > (pendingOffset * 2) / 3) {
                midIndex = (pendingOffset * 2) / 3;
            } else if (midIndex > pendingOffset / 3) {
                midIndex = pendingOffset / 2;
            } else {
                midIndex = pendingOffset / 3;
            }
            int nextPending = pendingOffset - midIndex;
            // The new key goes to the left half when its index falls before the split point,
            // otherwise to the right half.
            boolean addPendingToLeft = (i < midIndex);
            byte[] tempNormal = new byte[tailBytes.length];
            // The key helpers take 1-based indexes. midIndex gives the left half's last key,
            // midIndex + 1 the right half's first key and pendingOffset the page's last key, each
            // with its pointer and stored-byte offset.
            byte[] midKey = ((DbfColumn) tab).applyPad(readKeyAt(midIndex), true);
            int midPointer = readPointerAt(midIndex);

            int newPosition = getOffsetOf(midIndex);
            byte[] startKey = readKeyAt(midIndex + 1);
            int position_ = getOffsetOf(midIndex + 1);
            int trailingZero = countTrailingBytes(startKey, ((DbfColumn) tab).padByte);
            byte[] endKey = ((DbfColumn) tab).applyPad(readKeyAt(pendingOffset), true);
            int newPosition_ = getOffsetOf(pendingOffset);
            int endPointer = readPointerAt(pendingOffset);

            // The cached decoding no longer matches once the page bytes are reorganised.
            invalidateCache();
            // The right half is built in tempNormal. Its first key is stored whole, without
            // trailing pads, at the end of the body; the directory entries from midIndex on are
            // copied to the front with the first entry's head reset to 0, and the remaining stored
            // bytes follow below the first key.
            int keyl = startKey.length - trailingZero;
            ArrayOps.copy(startKey, 0, tempNormal, tempNormal.length - keyl, keyl);
            ArrayOps.copy(tailBytes, midIndex * lengthWidth, tempNormal, 0,
                    nextPending * lengthWidth);
            packHeadTail(tempNormal, 0, 0, trailingZero);
            ArrayOps.copy(tailBytes, newPosition_, tempNormal,
                    tempNormal.length - keyl - (position_ - newPosition_),
                    (position_ - newPosition_));

            // Free space of each half: the right half's is the body size minus its directory and
            // stored bytes, and the left half's is the gap between its shorter directory and its
            // last key's stored bytes at newPosition.
            final int nextNF = tempNormal.length
                    - (nextPending * lengthWidth) - keyl
                    - (position_ - newPosition_);
            final int thisNF = newPosition - midIndex * lengthWidth;
            // create a new record for the thisNode
            int newPage = tab.getPosition();
            int thisPage;
            if (this.parent == null) {
                thisPage = tab.getPosition();
            } else {
                thisPage = (int) pagePosition;
                tab.evictPage(pagePosition);
            }

            // Neither half is the root after a split, so the root bit is cleared in the header
            // that both halves copy.
            final boolean isRoot = ((flags & 1) != 0);
            if (isRoot) {
                flags &= 0xFFFE;
                ByteConverter.putInt(flags, headBytes, 0, 2);
            }
            if (addPendingToLeft) {
                // write the right half to the new page
                relinkPage(nextPage, newPage, true);
                // The new page gets the right half. The old next sibling now points back at it,
                // and its header carries this page as previous and keeps the old next link. This
                // page then keeps the left half and links forward to the new page.
                ByteConverter.putInt(nextPending, headBytes, 2, 2);
                ByteConverter.putInt(thisPage, headBytes, 4, 4);
                ByteConverter.putInt(nextNF, headBytes, 12, 2);
                tab.getFileHandle().writePage(newPage, headBytes,
                        tempNormal);
                // modify this head
                pendingOffset = midIndex;
                ByteConverter.putInt(pendingOffset, headBytes, 2, 2);
                ByteConverter.putInt(prevPage, headBytes, 4, 4);
                nextPage = newPage;
                ByteConverter.putInt(nextPage, headBytes, 8, 4);
                freeSpace = thisNF;
                ByteConverter.putInt(freeSpace, headBytes, 12, 2);
            } else {
                // write the left half to the new page
                relinkPage(prevPage, newPage, false);
                // The new page gets the left half. The old previous sibling now points at it and
                // its header links forward to this page, while this node becomes the right half
                // with tempNormal as its body.
                ByteConverter.putInt(midIndex, headBytes, 2, 2);
                ByteConverter.putInt(thisPage, headBytes, 8, 4);
                ByteConverter.putInt(thisNF, headBytes, 12, 2);
                tab.getFileHandle().writePage(newPage, headBytes,
                        tailBytes);
                // modify next head
                pendingOffset = nextPending;
                ByteConverter.putInt(pendingOffset, headBytes, 2, 2);
                prevPage = newPage;
                ByteConverter.putInt(prevPage, headBytes, 4, 4);
                ByteConverter.putInt(nextPage, headBytes, 8, 4);
                freeSpace = nextNF;
                ByteConverter.putInt(freeSpace, headBytes, 12, 2);
                tailBytes = tempNormal;
            }

            // Root split: the new key is inserted into the half this node holds, that half is
            // written to thisPage, and this node is then turned into an interior root with one
            // entry per half, each keyed by that half's last key.
            if (this.parent == null) {
                // create a new head and insert it
                insertKey(keyBytes, paddedKeyBytes, pointer);
                // write head
                tab.getFileHandle().writePage(thisPage, headBytes,
                        tailBytes);
                int leftChild;
                int rightChild;
                if (addPendingToLeft) {
                    leftChild = thisPage;
                    rightChild = newPage;
                } else {
                    leftChild = newPage;
                    rightChild = thisPage;
                }
                // When the new key ends the left half or lands after every entry, the new key
                // becomes that separator; past the end it is the right half's last key.
                if (addPendingToLeft && i == midIndex) {
                    midKey = paddedKeyBytes;
                    midPointer = pointer;
                } else if (i == midIndex + nextPending) {
                    endKey = paddedKeyBytes;
                    endPointer = pointer;
                }
                initRoot(this, midKey, 0, midPointer,
                        leftChild, endKey, 0, endPointer, rightChild);
            } else {
                // The parent entry for this page is found before the parent's layout changes.
                final int position1 = locateInParent();
                // When the new page is the right half, this page's parent entry takes the left
                // half's last key, which is the new key when it lands at the split point, and an
                // entry for the right page keyed by its last key goes right after it. When the new
                // page is the left half, an entry keyed by its last key is inserted before this
                // page's entry. The parent is flushed before the new key goes into this node.
                if (addPendingToLeft) {
                    if (i == midIndex) { // apply change to middle key
                        midKey = paddedKeyBytes;
                        midPointer = pointer;
                    }
                    // record left
                    ArrayOps.copyTo(midKey, ((RecordBuffer) parent).tailBytes, position1, tab.keyLength);
                    // Only the key and 4-byte pointer are rewritten; the entry's child page stays
                    // this page.
                    ByteConverter.putPointer(midPointer, ((RecordBuffer) parent).tailBytes, position1 + tab.keyLength, 4);
                    // insert right
                    ((IndexNode4) parent).insertChild(position1 + tab.keyLength + 4 + ((RecordBuffer) parent).lengthWidth,
                            endKey, endPointer, newPage);
                } else {
                    // insert left
                    ((IndexNode4) parent).insertChild(position1, midKey, midPointer, newPage);
                }
                ((RecordBuffer) parent).flushPending();
                // insert a new key to thisPage
                insertKey(keyBytes, paddedKeyBytes, pointer);
            }
        }
    }

    /**
     * Inserts an interior entry of key, pointer and child page at a byte position, splitting this
     * page when it is full. A split adds an entry to the parent, which can split in turn up to the
     * root, and the root then becomes a new two-entry root.
     */
    private void insertChild(int position, byte[] key, int pointer, int page)
            throws SQLException {
        DbfTableBase2 tab = (DbfTableBase2) owner;
        int length = tab.keyLength + 4 + lengthWidth;
        // The room check counts whole entries; with keyLength 10 and lengthWidth 4, entries take
        // 18 bytes, so a 500-byte body holds 27.
        if (tailBytes.length / length > pendingOffset) {
            ByteShift.move(tailBytes, position, position + length, pendingOffset * length - position);
            ArrayOps.copyTo(key, tailBytes, position, tab.keyLength);
            ByteConverter.putPointer(pointer, tailBytes, position + tab.keyLength, 4);
            ByteConverter.putPointer(page, tailBytes, position + tab.keyLength + 4, lengthWidth);
            pendingOffset++;
            ByteConverter.putInt(pendingOffset, headBytes, 2, 2);
        } else {
            byte[] tempNormal = new byte[tailBytes.length];
            // The split index from SplitPolicy is how many entries stay on this page; the new
            // right page gets the rest plus the new entry.
            int centerIndex = SplitPolicy.splitIndex(position / length, pendingOffset);
            int nextPending = pendingOffset + 1 - centerIndex;

            // For an insert on the left, the last left entry is pushed over, so the right page
            // copies from centerIndex - 1, and then the left entries shift to open the slot. For
            // an insert on the right, the right page gets the entries from centerIndex with the
            // new entry spliced in at its relative position.
            if (position < centerIndex * length) {
                int position_ = (centerIndex - 1) * length;
                ArrayOps.copy(tailBytes, position_, tempNormal, 0, nextPending * length);
                ByteShift.move(tailBytes, position, position + length, position_ - position);
                ArrayOps.copyTo(key, tailBytes, position, tab.keyLength);
                ByteConverter.putPointer(pointer, tailBytes, position + tab.keyLength, 4);
                ByteConverter.putPointer(page, tailBytes, position + tab.keyLength + 4, lengthWidth);
            } else {
                int position_ = centerIndex * length;
                ArrayOps.copy(tailBytes, position_, tempNormal, 0, position - position_);
                ArrayOps.copyTo(key, tempNormal, position - position_, tab.keyLength);
                ByteConverter.putPointer(pointer, tempNormal, position - position_ + tab.keyLength, 4);
                ByteConverter.putPointer(page, tempNormal, position - position_ + tab.keyLength + 4, lengthWidth);
                ArrayOps.copy(tailBytes, position, tempNormal, position - position_ + length, pendingOffset * length - position);
            }

            final boolean isRoot = ((flags & 1) != 0);
            if (isRoot) {
                flags &= 0xFFFE;
                ByteConverter.putInt(flags, headBytes, 0, 2);
            }
            // create a new record for the thisNode
            int newPage = tab.getPosition();
            // As in a leaf split, a root moves its left half to a new page and keeps its position
            // for the new root, while other pages keep their position and are evicted from the
            // cache.
            int thisPage;
            if (this.parent == null) {
                thisPage = tab.getPosition();
            } else {
                thisPage = (int) this.pagePosition;
                tab.evictPage(this.pagePosition);
            }

            // write the next page
            ByteConverter.putInt(nextPending, headBytes, 2, 2);
            // The right page is written with this page as its previous sibling and this header's
            // next link, and then the old next sibling is pointed back at it.
            ByteConverter.putInt(thisPage, headBytes, 4, 4);
            tab.getFileHandle().writePage(newPage, headBytes,
                    tempNormal);
            // link next
            relinkPage(nextPage, newPage, true);

            // This page keeps the left entries and links forward to the new page. Its previous
            // sibling is pointed at thisPage, which differs from the old position when a root
            // moved.
            pendingOffset = centerIndex;
            ByteConverter.putInt(pendingOffset, headBytes, 2, 2);
            ByteConverter.putInt(prevPage, headBytes, 4, 4);
            nextPage = newPage;
            ByteConverter.putInt(nextPage, headBytes, 8, 4);
            relinkPage(prevPage, thisPage, false);

            if (this.parent == null) {
                // write this page
                tab.getFileHandle().writePage(thisPage, headBytes,
                        tailBytes);
                // create new root
                int position1 = (centerIndex - 1) * length;
                // The new root keeps one entry per half, keyed by each half's last entry and its
                // pointer.
                int midPointer = ByteConverter.getPointer(tailBytes, position1 + tab.keyLength, 4);
                int position2 = (nextPending - 1) * length;
                int endPointer = ByteConverter.getPointer(tempNormal, position2 + tab.keyLength, 4);
                initRoot(this, tailBytes, position1,
                        midPointer, thisPage, tempNormal, position2, endPointer, newPage);
            } else {
                // update parent record
                int position1 = (centerIndex - 1) * length;
                int midPointer = ByteConverter.getPointer(tailBytes, position1 + tab.keyLength, 4);

                // This page's parent entry takes the left half's last key and pointer, and an
                // entry for the right page, keyed by its last key, is inserted after it.
                final int position3 = locateInParent();
                ArrayOps.copy(tailBytes, position1, ((RecordBuffer) parent).tailBytes, position3, tab.keyLength);
                ByteConverter.putPointer(midPointer, ((RecordBuffer) parent).tailBytes, position3 + tab.keyLength, 4);

                // insert the last key of the next page
                int position2 = (nextPending - 1) * length;
                int endPointer = ByteConverter.getPointer(tempNormal, position2 + tab.keyLength, 4);

                ((IndexNode4) parent).insertChild(position3 + tab.keyLength + 4 + ((RecordBuffer) parent).lengthWidth,
                        ArrayOps.slice(tempNormal, position2, tab.keyLength),
                        endPointer, newPage);

            }
        }
        // In every path this node is marked dirty and flushed before returning.
        headDirty = true;
        tailDirty = true;
        flushPending();
    }

    /**
     * Rewrites a sibling link stored on disk: offset 4 of a page holds its previous link and
     * offset 8 its next link. The page is evicted from the owner's cache so that a cached copy
     * with the old link is not used. A page of -1 means no sibling, and nothing is written.
     */
    private boolean relinkPage(int page, int newPage, boolean linkNextOrPrev) throws SQLException {
        if (page == -1) {
            return false;
        }
        ((DbfTableBase2) owner).getFileHandle().writeInt(page + (linkNextOrPrev ? 4 : 8), newPage);
        owner.evictPage(page);
        return true;
    }

    /**
     * Number of bits needed to hold the given value.
     *
     * @param value
     * @return
     */
    protected static final int bitLength(int value) {
        // Counts bits up to the highest set bit; 5 gives 3, 255 gives 8, and 0 or a negative value
        // gives 0.
        int count = 0;
        while (value > 0) {
            count++;
            value /= 2;
        }
        return count;
    }

    /**
     * Returns length one-bits; 4 gives 0xF.
     */
    private static final int lowMask(int length) {
        int mask = 0;
        for (int i = 0; i < length; i++) {
            mask = mask << 1;
            mask++;
        }
        return mask;
    }

    /**
     * Fills a leaf header. keyLen is the bit width of the head and tail counts and pointerLen the
     * entry width in bytes; the pointer gets the bits that are left. Example: a key length of 10
     * needs 4 bits, so 3-byte entries leave 24 - 8 = 16 pointer bits, keyMask 0xFFFF and field
     * masks 0x0F.
     */
    protected static final void writeHeader(byte[] b, int flags, int pending, int free, int leftChild, int rightChild,
                                            int keyLen, int pointerLen) {
        writeHeaderFields(b, flags, pending, leftChild, rightChild);
        ByteConverter.putInt(free, b, 12, 2);
        b[20] = (byte) (pointerLen * 8 - keyLen * 2);
        b[21] = (byte) (keyLen);
        b[22] = b[21];
        b[23] = (byte) (pointerLen);
        ByteConverter.putInt(
                -1 >>> (b[20] >= 32 ? 0 : 32 - b[20]), b, 14, 4);
        b[18] = (byte) lowMask(keyLen);
        b[19] = b[18];
    }

    /**
     * Turns a node into an interior root with two entries, each holding a key copied from key or
     * end at the given offsets, a 4-byte pointer and a child page. A leaf-sized header is swapped
     * for interior-sized buffers, the leaf fields are cleared, and child pages use 4 bytes. Only
     * the root bit is set, and both sibling links are -1.
     */
    private static final void initRoot(IndexNode4 root, byte[] key, int keyOffset0, int pointer0, int position0,
                                       byte[] end, int keyOffset2, int pointer2, int position2) {
        DbfTableBase2 tab = (DbfTableBase2) root.owner;
        if (root.headBytes.length == 24) {
            // we need to shrink the header
            root.headBytes = new byte[12];
            root.tailBytes = new byte[500];
            root.freeSpace = 0;
            root.keyMask = 0;
            root.totalBits = 0;
            root.headBitWidth = 0;
            root.tailBitWidth = 0;
            root.headByteOffset = 0;
            root.headBitShift = 0;
            root.tailByteOffset = 0;
            root.tailBitShift = 0;
            root.headBits = null;
            root.tailBits = null;
            root.lengthWidth = 4;
        }
        root.flags = 1;
        ByteConverter.putInt(root.flags, root.headBytes, 0, 2);
        root.pendingOffset = 2;
        ByteConverter.putInt(root.pendingOffset, root.headBytes, 2, 2);
        root.prevPage = -1;
        ByteConverter.putInt(root.prevPage, root.headBytes, 4, 4);
        root.nextPage = -1;
        ByteConverter.putInt(root.nextPage, root.headBytes, 8, 4);
        int offset = 0;
        ArrayOps.copy(key, keyOffset0, root.tailBytes, offset, tab.keyLength);
        offset += tab.keyLength;
        ByteConverter.putPointer(pointer0, root.tailBytes, offset, 4);
        offset += 4;
        ByteConverter.putPointer(position0, root.tailBytes, offset, root.lengthWidth);
        offset += root.lengthWidth;
        ArrayOps.copy(end, keyOffset2, root.tailBytes, offset, tab.keyLength);
        offset += tab.keyLength;
        ByteConverter.putPointer(pointer2, root.tailBytes, offset, 4);
        ByteConverter.putPointer(position2, root.tailBytes, offset + 4, root.lengthWidth);
    }

    /**
     * Writes the fields that every page header shares: flags, entry count, and previous and next
     * page.
     */
    protected static final void writeHeaderFields(byte[] header, int flags, int pending, int leftChild, int rightChild) {
        ByteConverter.putInt(flags, header, 0, 2);
        ByteConverter.putInt(pending, header, 2, 2);
        ByteConverter.putInt(leftChild, header, 4, 4);
        ByteConverter.putInt(rightChild, header, 8, 4);
    }

    // //////////////////////////////////////////////////////////////////////////////////

    private IndexNode4 createChild(int childOffset) throws SQLException {
        // Allocates and writes an empty leaf page with 3-byte entries, 488 free bytes and no
        // siblings, then loads it as a child whose parent entry sits at childOffset.
        byte[] newHeader = new byte[512];
        writeHeader(newHeader, 2, 0, 488, -1, -1, bitLength(owner.keyLength), 3);
        int position_ = ((DbfTableBase2) owner).getPosition();
        ((DbfTableBase2) owner).getFileHandle().writeBlock(position_, newHeader);
        return loadChild(this, position_, childOffset);
    }

    /**
     * Rebuilds the tree below this root from sorted keys, and the root keeps its page position.
     */
    protected void rebuildFrom(com.valsalia.data.SortedKeys table) throws SQLException {
        // keep original root
        rebuildPages(((DbfColumn) owner).padByte, this, table, owner.keyLength);
        ((DbfTableBase2) owner).moveTo(false);
    }

    /**
     * Builds the tree bottom-up. Sorted keys fill compressed leaf pages one after another, and
     * each finished leaf sends its last key, pointer and page to a spool. The spool is then packed
     * into interior pages level by level until a single page remains, which is written at the
     * root's position.
     */
    private static final void rebuildPages(byte padByte, IndexNode4 root, com.valsalia.data.SortedKeys table, int keyLength)
            throws SQLException {
        DbfColumn tab = (DbfColumn) root.owner;
        // Spool records have the interior entry layout: key, 4-byte pointer, 4-byte child page.
        byte[] newRecord = new byte[keyLength + 8];
        // spool of keys for the upper level
        com.valsalia.concurrent.RecordSpool tempFile = new com.valsalia.concurrent.RecordSpool(newRecord.length, table.getTempPath(), 500);

        int flag = 2; // leaf flag
        int keyBitLength = bitLength(keyLength);
        int flexiWidth;
        // Picks the smallest entry width from 2 bytes that leaves at least 6 pointer bits after
        // the head and tail fields. Example: a key length of 100 needs 7 bits per count; 2 bytes
        // leave 2 bits and 3 bytes leave 10, so 3 is chosen.
        for (flexiWidth = 2; flexiWidth * 8 - keyBitLength * 2 < 6; flexiWidth++) {
        }

        // one page buffer for each pointer width
        byte[][] normalHeadKeys = new byte[7 - flexiWidth][];
        // There is one page buffer per entry width, from flexiWidth up to 6 bytes, each with its
        // header and field masks precomputed as prepare would compute them.
        byte[][] flexiHeadKeys = new byte[normalHeadKeys.length][];
        byte[][] flexiTailKeys = new byte[normalHeadKeys.length][];
        int[] flexiPointerLengths = new int[normalHeadKeys.length];
        int[] flexiPointerBits = new int[normalHeadKeys.length];
        int[] flexiHeadByteOffset = new int[normalHeadKeys.length];
        int[] flexiHeadBitShift = new int[normalHeadKeys.length];
        int[] flexiTailByteOffset = new int[normalHeadKeys.length];
        int[] flexiTailBitShift = new int[normalHeadKeys.length];
        for (int i = 0; i < normalHeadKeys.length; i++) {
            normalHeadKeys[i] = new byte[512];
            writeHeader(normalHeadKeys[i], flag, 0, 488, -1, -1, keyBitLength, flexiWidth + i);
            // save current flexi fields
            byte[] header = normalHeadKeys[i];
            ByteConverter.getInt(header, 14, 4);
            short head = ByteConverter.unsigned(header[18]);
            short tail = ByteConverter.unsigned(header[19]);
            short totalBits = ByteConverter.unsigned(header[20]);
            short headBitWidth = ByteConverter.unsigned(header[21]);
            short tailBitWidth = ByteConverter.unsigned(header[22]);
            short lengthWidth = ByteConverter.unsigned(header[23]);
            int headByteOffset = totalBits / 8;
            int headBitShift = totalBits % 8;
            byte[] headBits;
            if ((headBitShift + headBitWidth) > 8) {
                headBits = new byte[2];
            } else {
                headBits = new byte[1];
            }
            headBits[0] = (byte) (head << headBitShift);
            if (headBits.length == 2) {
                headBits[1] = (byte) (head >>> (8 - headBitShift));
            }
            int tailByteOffset = (totalBits + headBitWidth) / 8;
            int tailBitShift = (totalBits + headBitWidth) % 8;
            byte[] tailBits;
            if ((tailBitShift + tailBitWidth) > 8) {
                tailBits = new byte[2];
            } else {
                tailBits = new byte[1];
            }
            tailBits[0] = (byte) (tail << tailBitShift);
            if (tailBits.length == 2) {
                tailBits[1] = (byte) (tail >>> (8 - tailBitShift));
            }
            flexiHeadKeys[i] = headBits;
            flexiTailKeys[i] = tailBits;
            flexiPointerLengths[i] = lengthWidth;
            flexiPointerBits[i] = totalBits;
            flexiHeadByteOffset[i] = headByteOffset;
            flexiHeadBitShift[i] = headBitShift;
            flexiTailByteOffset[i] = tailByteOffset;
            flexiTailBitShift[i] = tailBitShift;
        }

        // pending pointer
        int prevPage = -1;
        // nextPage, once set, is the position reserved for the following page, so each page can
        // link forward to it when it is written.
        int nextPage = -1;

        byte[] prevKey = new byte[keyLength], currKey = new byte[keyLength];
        int prePointer = 0;

        // position2 counts the entries on the current leaf, currentNF its free bytes, and
        // position1 the current width level.
        int position2 = 0; // keys in the current page
        int currentNF = 488;
        int position1 = 0; // current pointer width level
        for (int i = 0; i < table.size(); i++) {
            table.readKey(i, currKey, 0);
            table.readRecord(i, newRecord);
            int currPointer = ByteConverter.getPointer(newRecord, 0, 4);
            final int bits = bitLength(currPointer);

            // A pointer too wide for the current level moves the page to a wider level. If entries
            // were already placed, the loop rewinds to the page's first key and rebuilds the page
            // at the new width, since one page holds entries of a single width.
            if (bits > flexiPointerBits[position1]) {
                // the pointer needs a wider level
                do {
                    position1++;
                } while (flexiPointerBits[position1] < bits);
                currentNF = 488;
                if (position2 > 0) {
                    // restart the current page with the wider level
                    ArrayOps.clear(normalHeadKeys[position1], 24, 488);
                    i -= position2;
                    i--;
                    position2 = 0;
                    continue;
                }
            }

            // compressing
            int prefix = countTrailingBytes(currKey, padByte);
            // The first key on a page shares nothing; later keys store only what follows their
            // shared prefix and precedes their trailing pads.
            int headLength = (position2 == 0) ? 0 : commonPrefixLength(prevKey, currKey, currKey.length - prefix);
            int bodyLength = currKey.length - headLength - prefix;
            // An entry needs its directory width plus its stored bytes. Stored bytes go right
            // below those of the previous key, at the end of the free gap after the directory.
            if (currentNF >= flexiPointerLengths[position1] + bodyLength) {
                // write in current normalHeadKeys
                packBits(normalHeadKeys[position1], 24 + position2 * flexiPointerLengths[position1], currPointer, headLength, prefix,
                        flexiPointerLengths[position1], flexiHeadKeys[position1], flexiHeadByteOffset[position1], flexiHeadBitShift[position1],
                        flexiTailKeys[position1], flexiTailByteOffset[position1], flexiTailBitShift[position1]);
                ArrayOps.copy(currKey, headLength,
                        normalHeadKeys[position1],
                        24 + position2 * flexiPointerLengths[position1] + currentNF - bodyLength, bodyLength);

                currentNF -= flexiPointerLengths[position1] + bodyLength;
                position2++;
                // swap
                byte[] temp = prevKey;
                // Swapping the arrays keeps the key just written as prevKey without copying.
                prevKey = currKey;
                currKey = temp;
                prePointer = currPointer;
            } else {
                // the page is full, write it
                int tempPage;
                // A full leaf is written at the position reserved by the previous page, or at a
                // fresh one for the first page, and reserves the next position for its forward
                // link. Its padded last key, pointer and page go to the spool, and the current key
                // is reprocessed on an empty page at the narrowest width.
                if (nextPage == -1) {
                    tempPage = tab.getPosition();
                } else {
                    tempPage = nextPage;
                    tab.evictPage((long) tempPage);
                }
                nextPage = tab.getPosition();
                writeHeader(normalHeadKeys[position1], flag, position2, currentNF,
                        prevPage, nextPage, keyBitLength,
                        flexiPointerLengths[position1]);
                tab.getFileHandle().writeBlock(tempPage,
                        normalHeadKeys[position1]);
                prevPage = tempPage;
                ArrayOps.clear(normalHeadKeys[position1], 24, 488);
                // write the top key
                System.arraycopy(tab.applyPad(prevKey, true), 0, newRecord, 0, keyLength);
                ByteConverter.putPointer(prePointer, newRecord, keyLength, 4);
                ByteConverter.putPointer(tempPage, newRecord, keyLength + 4, 4);
                tempFile.append(newRecord);
                // initialize for next page
                position2 = 0;
                currentNF = 488;
                position1 = 0;
                // re-run
                i--;
            }
        }
        int tempPage;
        // If no page was ever written, this single leaf becomes the root at the root's own
        // position with both leaf and root bits set. Otherwise the last leaf takes the reserved
        // position, has no next sibling and adds its entry to the spool.
        if (nextPage == -1) {
            tempPage = (int) root.pagePosition;
            flag |= 1;// we are the final root
        } else {
            tempPage = nextPage;
            nextPage = -1;
            // write the top key
            System.arraycopy(tab.applyPad(prevKey, true), 0, newRecord, 0, keyLength);
            ByteConverter.putPointer(prePointer, newRecord, keyLength, 4);
            ByteConverter.putPointer(tempPage, newRecord, keyLength + 4, 4);
            tempFile.append(newRecord);
        }
        writeHeader(normalHeadKeys[position1], flag, position2,
                currentNF, prevPage, nextPage, keyBitLength, flexiPointerLengths[position1]);
        tab.getFileHandle().writeBlock(tempPage, normalHeadKeys[position1]);

        // build the upper levels
        if (tempFile.size() > 0) {
            int flag2 = 0;
            final byte[] h = new byte[512];
            writeHeaderFields(h, flag2, 0, -1, -1);
            // Entries per interior page; with a key length of 10 each spool record takes 18 bytes,
            // so 27 fit in 500.
            int operation = 500 / newRecord.length;
            int loop;
            // Each pass packs the spool records from start to loop into interior pages and appends
            // one record per page written, which the next pass packs. Passes end when a pass
            // writes a single page, the root, which appends nothing.
            for (int start = 0; (loop = tempFile.size()) > start; start = loop) {
                int leftPage = -1;
                int pendingPage = -1;
                int count = 0;
                ArrayOps.clear(h, 12, 500);
                for (int offset = start; offset < loop; offset++) {
                    // read from previous pass
                    tempFile.read(offset, newRecord);
                    // A full page is written at its reserved position, linked to the previous page
                    // and the next reserved one, and passes up its last record with its own page
                    // number. offset is stepped back so the current record starts the next page.
                    if (operation > count) {
                        ArrayOps.copy(newRecord, 0, h, 12 + count * newRecord.length, newRecord.length);
                        count++;
                    } else {
                        int page;
                        if (pendingPage == -1) {
                            page = tab.getPosition();
                        } else {
                            page = pendingPage;
                            tab.evictPage((long) page);
                        }
                        pendingPage = tab.getPosition();
                        // write current page
                        writeHeaderFields(h, flag2, count, leftPage, pendingPage);
                        tab.getFileHandle().writeBlock(page, h);
                        leftPage = page;
                        ArrayOps.clear(h, 12, 500);
                        // pass the last key of this page to the next level
                        tempFile.read(offset - 1, newRecord);
                        ByteConverter.putPointer(page, newRecord, keyLength + 4, 4);
                        tempFile.append(newRecord);
                        count = 0;
                        offset--; // start from the current one
                    }
                }
                int page;
                // A level with a single page is the root, written at the root position with the
                // root bit set. Otherwise the level's last page takes the reserved position and
                // sends its last record up.
                if (pendingPage == -1) {
                    // we get the final root node
                    page = (int) root.pagePosition;
                    flag2 |= 1;
                } else {
                    page = pendingPage;
                    pendingPage = -1;
                    ByteConverter.putPointer(page, newRecord, keyLength + 4, 4);
                    tempFile.append(newRecord);
                }
                // write current page
                writeHeaderFields(h, flag2, count, leftPage, pendingPage);
                tab.getFileHandle().writeBlock(page, h);
            }
        }
        // The spool is closed once every level is written.
        tempFile.close();
    }

    @Override
    protected boolean matchBytes(byte[] key, int p) throws SQLException {
        // Insert entry point: pads the key and inserts it with its record pointer from this node
        // down.
        return insertValue(key, ((DbfColumn) owner).applyPad(key, true), p);
    }

    /**
     * Descends to the leaf that should hold the key and inserts there; a leaf inserts directly. A
     * unique index searches interior entries by padded key, while a non-unique index searches by
     * padded key followed by the pointer, so that equal keys are placed by pointer.
     */
    private boolean insertValue(byte[] key, byte[] paddedKey, int pointer) throws SQLException {
        if ((flags & 2) != 0) {
            return insertKey(key, paddedKey, pointer);
        }

        final int pos_ = owner.keyLength + 4 + lengthWidth;
        int i;
        int checkSign;
        if (owner.isUnique()) {
            i = ArrayOps.binarySearchUpper(tailBytes, 0, pendingOffset, pos_, paddedKey);
            checkSign = 0;
        } else {
            // non-unique index: search with key and pointer
            final byte[] mem = ArrayOps.resize(paddedKey, 0, paddedKey.length, pos_);
            ByteConverter.putPointer(pointer, mem, owner.keyLength, 4);
            i = ArrayOps.binarySearchExact(tailBytes, 0, pendingOffset, pos_, mem);
            checkSign = 1;
        }
        // On a miss, -1 - i recovers the insertion point.
        if (i < 0) {
            i = -1 - i;
            checkSign = 1;
        }
        int position = i * pos_;
        // An interior node without entries gets a new empty leaf; the key goes into that leaf, and
        // an entry for it is added here.
        if (pendingOffset == 0) {
            // only root, initialize an empty child
            IndexNode4 child = createChild(0);
            child.insertValue(key, paddedKey, pointer);
            child.flushPending();
            insertChild(position, paddedKey, pointer, (int) child.pagePosition);
            return true;
        }
        // When a unique search ends past the last entry without a miss, the last entry is used and
        // its 4-byte pointer is overwritten with the new pointer.
        if (i == pendingOffset && checkSign == 0) {
            i--;
            position -= pos_;
            ByteConverter.putPointer(pointer, tailBytes, position + owner.keyLength, 4);
            tailDirty = true;
            flushPending(); // flush the modified data
        }

        IndexNode4 next;
        // A key past every separator belongs to the last child. The last separator is therefore
        // replaced by the new key and pointer at each interior level down the right edge, flushing
        // each change, until a leaf or an empty node is reached.
        if (i >= pendingOffset) {
            // the key goes after the last entry: update the last key down the right edge
            next = this;
            do {
                int pos = (next.pendingOffset - 1) * (owner.keyLength + 4 + next.lengthWidth);
                ArrayOps.copyTo(paddedKey, next.tailBytes, pos, next.owner.keyLength);
                ByteConverter.putPointer(pointer, next.tailBytes, pos + owner.keyLength, 4);
                next.tailDirty = true;
                next.flushPending(); // flush the modified data
                next = loadChild(next, ByteConverter.getPointer(
                        next.tailBytes, pos + owner.keyLength + 4, next.lengthWidth), pos);
            } while (next.pendingOffset > 0 && (next.flags & 2) == 0);
        } else {
            next = loadChild(this, ByteConverter.getPointer(
                    tailBytes, position + owner.keyLength + 4, lengthWidth), position);
        }
        // The target child inserts recursively and is flushed afterward.
        final boolean ok = next.insertValue(key, paddedKey, pointer);
        next.flushPending();// re-write unflushed data
        return ok;
    }

    /**
     * Removes the leaf entry whose key and record pointer both match. Entries are expanded in
     * order, and a rebuilt key greater than the key ends the search with false.
     */
    private boolean tryDelete(byte[] key, byte[] paddedKey, int pointer) throws SQLException {
        byte[] prevKey = new byte[owner.keyLength];
        int prevTail = 0;
        byte[] rebuild = new byte[owner.keyLength];
        int position = -lengthWidth;
        int offset = tailBytes.length;
        int bits = 0;

        int pointedBytes = (totalBits / 8) + ((totalBits % 8 == 0) ? 0 : 1);
        if (pointedBytes > 4) {
            pointedBytes = 4;
        }
        int i;
        for (i = 0; i < pendingOffset; i++) {
            position += lengthWidth;
            int head = readBits(headBits, tailBytes, position + headByteOffset, headBitShift);
            int tail = readBits(tailBits, tailBytes, position + tailByteOffset, tailBitShift);
            bits = owner.keyLength - head - tail;
            offset -= bits;
            for (int b = 0; b < bits; b++) {
                rebuild[head + b] = tailBytes[offset + b];
            }
            for (int t = head + bits; t < rebuild.length; t++) {
                rebuild[t] = ((DbfColumn) owner).padByte;
            }
            int cv = owner.compareKeys(rebuild, key);
            if (cv > 0) {
                return false;
            }
            // Key and pointer must both match, so in a non-unique index only the wanted record's
            // entry is removed.
            if (cv == 0 && (ByteConverter.getInt(tailBytes, position, pointedBytes) & keyMask) == pointer) {
                break;
            }
            // copy key bytes
            for (int b = 0; b < bits; b++) {
                prevKey[head + b] = rebuild[head + b];
            }
            // pad char
            for (int b = 0; b < (tail - prevTail); b++) {
                prevKey[head + bits + b] = ((DbfColumn) owner).padByte;
            }
            prevTail = tail;
        }
        if (i == pendingOffset) {
            return false;
        }
        // delete the sub element
        int lestSize = bits;
        // For an entry in the middle, the later directory entries shift down one slot and the
        // freed last slot is zeroed. The following entry may have relied on the removed key's
        // bytes, so it is rebuilt over the removed key still held in rebuild and stored again
        // against the previous key.
        if (i < (pendingOffset - 1)) {
            int removedBits = bits;
            int removedOffset = offset;
            ByteShift.move(tailBytes, position + lengthWidth, position, (pendingOffset - i - 1) * lengthWidth);
            ArrayOps.clear(tailBytes, (pendingOffset - 1) * lengthWidth, lengthWidth);
            // rebuild the next key
            int head = readBits(headBits, tailBytes, position + headByteOffset, headBitShift);
            int tail = readBits(tailBits, tailBytes, position + tailByteOffset, tailBitShift);
            int nextBits = owner.keyLength - head - tail;
            int nextOffset = offset - nextBits;
            for (int b = 0; b < nextBits; b++) {
                rebuild[head + b] = tailBytes[nextOffset + b];
            }
            for (int t = head + nextBits; t < rebuild.length; t++) {
                rebuild[t] = ((DbfColumn) owner).padByte;
            }
            int newHead;
            if (i == 0) {
                newHead = 0;
            } else {
                newHead = commonPrefixLength(prevKey, rebuild, rebuild.length - tail);
            }
            // The stored bytes of both keys are replaced by the following key's new bytes, and
            // lestSize is the difference. Example: if the removed key stored 3 bytes, the
            // following key 1 byte, and the new prefix is one byte shorter, the new bits are 2,
            // which frees 2 bytes.
            int total = lestSize + nextBits;
            int newBits = owner.keyLength - newHead - tail;
            lestSize = total - newBits;
            // Stored bytes of later entries, below nextOffset, move up by lestSize to close the
            // gap, and the rebuilt key's new bytes then fill the top of the region that the two
            // keys held.
            ByteShift.move(tailBytes, pendingOffset * lengthWidth, pendingOffset * lengthWidth + lestSize,
                    nextOffset - pendingOffset * lengthWidth);
            ArrayOps.copy(rebuild, newHead, tailBytes, removedOffset + removedBits - newBits, newBits);
            packHeadTail(tailBytes, position, newHead, tail);
        }
        // The freed directory slot adds its width to the space given back.
        lestSize += lengthWidth;

        // writing pendingOffset
        pendingOffset--;
        ByteConverter.putInt(pendingOffset, headBytes, 2, 2);
        freeSpace += lestSize;
        ByteConverter.putInt(freeSpace, headBytes, 12, 2);
        // A non-root leaf left empty is unlinked from both siblings and evicted from the owner,
        // and its entry is removed from the parent, which may in turn empty and be removed.
        if (this.parent != null && pendingOffset == 0) {
            // child node is empty, so we delete the child node
            relinkPage(prevPage, nextPage, false);
            relinkPage(nextPage, prevPage, true);
            // remove current record
            int position1 = locateInParent();
            ((DbfTableBase2) owner).seek((int) this.pagePosition);
            owner.evictNode(this);
            // remove from the parent
            ((IndexNode4) parent).removeAt(position1);
            ((RecordBuffer) parent).flushPending();
        }
        headDirty = true;
        tailDirty = true;
        return true;
    }

    /**
     * Removes the interior entry at a byte position by moving the later entries down; an empty
     * non-root node is then removed from its parent the same way as an empty leaf.
     */
    private void removeAt(int position) throws SQLException {
        int size = owner.keyLength + 4 + lengthWidth;
        // delete entry at 'position'
        ByteShift.move(tailBytes, position + size, position,
                (pendingOffset - 1) * size - position);
        // writing pendingOffset
        pendingOffset--;
        ByteConverter.putInt(pendingOffset, headBytes, 2, 2);
        if (parent != null && pendingOffset == 0) {
            // child node is empty, so we delete the child node
            relinkPage(prevPage, nextPage, false);
            relinkPage(nextPage, prevPage, true);
            // remove current record
            int position1 = locateInParent();
            ((DbfTableBase2) owner).seek((int) pagePosition);
            owner.evictNode(this);
            // remove from the parent
            ((IndexNode4) parent).removeAt(position1);
            ((RecordBuffer) parent).flushPending();
        }
        headDirty = true;
        tailDirty = true;
    }

    // delete key and child (compact child array)
    @Override
    protected boolean compareBytes(byte[] oldkey, int p) throws SQLException {
        // Delete entry point: pads the key and removes the entry for record p.
        return deleteEntry(oldkey, ((DbfColumn) owner).applyPad(oldkey, true), ByteConverter.toBytes(p), p);
    }

    /**
     * Descends to the leaves that may hold the key and removes the matching entry there; a leaf
     * removes directly through tryDelete.
     */
    private boolean deleteEntry(byte[] key, byte[] paddedKey, byte[] pointerBytes, int p) throws SQLException {
        if ((flags & 2) != 0) {
            return tryDelete(key, paddedKey, p);
        }
        int pos_ = owner.keyLength + 4 + lengthWidth;
        int i = ArrayOps.binarySearch(tailBytes, 0, pendingOffset, pos_, paddedKey);
        int len = pendingOffset;
        if (i < 0) {
            i = -1 - i;
        }
        if (owner.isUnique() && i < pendingOffset) {
            len = i + 1;
        }

        int p1 = i * pos_;
        for (; i < len; i++) {
            int cv = owner.compareAt(tailBytes, p1, paddedKey);
            // Each child whose separator is not below the key may hold it. After a failed child
            // whose separator is greater, no later child can hold the key, so the search ends.
            if (cv >= 0) {
                final IndexNode4 child = loadChild(this, ByteConverter.getPointer(
                        tailBytes, p1 + owner.keyLength + 4, lengthWidth), p1);
                if (child.deleteEntry(key, paddedKey, pointerBytes, p)) {
                    child.flushPending();
                    return true;
                }
                // if we do no match, the next child needn't search this finally
                if (cv > 0) {
                    return false;
                }
            }
            p1 += pos_;
        }
        return false;
    }

}
