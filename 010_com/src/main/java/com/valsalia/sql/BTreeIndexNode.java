/*
 * Implements one node of a disk B-tree index whose pages are read from and written to the table's
 * current segment. Leaf pages hold prefix-compressed keys with record numbers; branch pages hold
 * one separator per child, made of the child's last key, a 4-byte record number and the child's
 * page. Lookups, range scans, inserts and deletes start at the top node and recurse downward
 * through loadChild, which also remembers where each child's separator sits in its parent. Inserts
 * can widen leaf entries, split a page into two linked siblings and push separators up; a root
 * split turns the root itself into a two-entry branch, so its page id stays the tree's entry
 * point. Changed nodes only set headDirty and tailDirty, so the code flushes each child after
 * working on it, while buildFromSource writes a whole tree bottom-up from rows already in key
 * order.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.LongCollection;
import com.valsalia.aggregate.IndexKeyWriter;
import com.valsalia.paradox.ByteShifter;
import com.valsalia.storage.BlockBuffer;

/**
 * A leaf page (flag value 2) has a 24-byte header. The front of its body holds rowCount entries of
 * getBufferSize() bytes, the back holds key bytes growing downward from the end, and freeSpace
 * bytes lie free between the two. Each entry keeps a record number in its low firstFieldShift
 * bits, then a gapBits-wide count of leading bytes shared with the previous key, then a
 * thirdFieldBits-wide count of trailing pad bytes; only the middle bytes are stored. A branch page
 * has a 12-byte header and entries of index.size + 4 + getBufferSize() bytes.
 */
public class BTreeIndexNode extends IndexFilter {

    protected final static int COMPARE_EQUAL = 0;

    protected final static int COMPARE_GREATER = 1;

    protected final static int COMPARE_LESS = 2;

    private static final int NODE_FLAG_MASK = 4;

    /**
     * Page flags from the first two header bytes: value 2 selects the leaf layout, and value 1
     * marks the top node; it is cleared when that node splits and set again by initRootNode.
     */
    private int flags = 0;

    /** The context its index was opened in (attachContext). */
    protected com.valsalia.context.IndexContext context;

    /**
     * Page id of the left sibling on the same level, stored at header offset 4; -1 when there is
     * none, and updateLink does nothing for -1.
     */
    private long leftPage = 0L;

    /**
     * Right sibling page id at header offset 8, with the same -1 convention.
     */
    private long rightPage = 0L;

    /**
     * Leaf only: bytes free between the end of the entry table and the start of the stored key
     * bytes, mirrored at header offset 12; every in-place insert is checked against it.
     */
    private int freeSpace = 0;

    /**
     * Leaf only: mask applied to the bytes read for a record number, so count bits sharing its
     * last byte are dropped; it has firstFieldShift low one bits, or all 32 bits when
     * firstFieldShift is 32 or more.
     */
    private int recordMask = 0;

    /**
     * Leaf only: the header's prefix-count mask shifted to firstBitOffset. It is one byte long, or
     * two when the field crosses a byte boundary, and applies at entry offset firstByteOffset.
     */
    private byte[] firstFieldBits = null;

    /**
     * Same as firstFieldBits, but for the trailing-pad count, positioned at secondByteOffset and
     * secondBitOffset.
     */
    private byte[] lastFieldBits = null;

    /**
     * Byte within an entry where the prefix count starts, which is firstFieldShift / 8.
     */
    private int firstByteOffset;

    /**
     * Bit within that byte where the prefix count starts, which is firstFieldShift % 8.
     */
    private int firstBitOffset;

    /**
     * Byte and bit where the trailing-pad count starts, taken from firstFieldShift + gapBits.
     */
    private int secondByteOffset;

    private int secondBitOffset;

    /**
     * Width in bits of the record number inside a leaf entry (header byte 20); the prefix count
     * begins right after it.
     */
    private short firstFieldShift = 0;

    /**
     * Width in bits of the prefix count, header byte 21.
     */
    private short gapBits = 0;

    /**
     * Width in bits of the trailing-pad count, header byte 22.
     */
    private short thirdFieldBits = 0;

    /**
     * Byte offset of this node's separator in the parent's pendingTail; loadChild sets it when it
     * creates the node and locateInParent rewrites it.
     */
    private int cursor;

    /**
     * Key of the last leaf entry decodeKey reached, rebuilt in place because each entry reuses the
     * leading bytes of the one before.
     */
    private transient byte[] cachedKey = null;

    /**
     * Number of leaf entries decodeKey has walked; invalidateCache resets it, so a following
     * request for a lower count restarts from the first entry.
     */
    private transient int cachedIndex = 88888;

    /**
     * Start of the stored key bytes of the entry decodeKey reached; key bytes grow downward, so
     * this value shrinks as the walk advances.
     */
    private transient int cachedOffset;

    /**
     * Entry-table offset of the entry decodeKey reached.
     */
    private transient int cachedPosition;

    /**
     * Returns the byte offset, in the parent's pendingTail, of the separator whose child pointer
     * equals this page, and stores it in cursor. Parent entries are index.size + 4 +
     * getBufferSize() bytes wide, with the child pointer after the key and record number. A null
     * parent, or a parent without such an entry, raises the reindex error.
     */
    private final int locateInParent() throws SQLException {
        if (this.parent == null) {
            throw ErrorFactory.createException("Please reindex index expression " + index.description + ": Failed to find his parent node for a child index node at:" + this.pageId, 143360);
        }
        IndexFilter parentNode = (IndexFilter) this.parent;
        int page = (int) this.pageId;
        // try the remembered slot first
        if (cursor < parentNode.rowCount) {
            // The remembered offset is returned when it still points at this page, which skips the
            // linear scan below.
            if (page == ByteUtil.readValue(parentNode.pendingTail, cursor + index.size + 4, parentNode.getBufferSize())) {
                return cursor;
            }
        }
        // Rescans from the first separator, advancing cursor one parent entry at a time so that it
        // ends on the match.
        cursor = 0;
        for (int i = 0; i < parentNode.rowCount; i++) {
            if (ByteUtil.readValue(parentNode.pendingTail, cursor + index.size + 4, parentNode.getBufferSize()) == page) {
                return cursor;
            }
            cursor += index.size + 4 + parentNode.getBufferSize();
        }
        throw ErrorFactory.createException("Please reindex index expression " + index.description + ": Failed to find a child node at:" + this.pageId + " in his parent node.", 143360);
    }

    /**
     * Builds the node from the table through the superclass, then checkState loads its page.
     */
    protected BTreeIndexNode(DbfTable dbf) throws SQLException {
        super(dbf);
        checkState();
    }

    /**
     * Returns the child node for page. The node lookupEntry finds for this parent and page is
     * reused; otherwise a new node is read and registered with putEntry. index is the parent
     * separator's byte offset, and it becomes the child's cursor only when the node is new.
     */
    private static BTreeIndexNode loadChild(BTreeIndexNode parentNode, long page, int index) throws SQLException {
        BTreeIndexNode node = (BTreeIndexNode) parentNode.index.lookupEntry(parentNode, page);
        if (node == null) {
            node = new BTreeIndexNode(parentNode, page, index);
            parentNode.index.putEntry(node);
        }
        return node;
    }

    /**
     * The superclass links the parent and the page, cursor receives the separator offset, and
     * checkState reads the page.
     */
    private BTreeIndexNode(BTreeIndexNode parentNode, long page, int index) throws SQLException {
        super(parentNode, page);
        this.cursor = index;
        checkState();
    }

    /**
     * Reads the page at pageId: first the two flag bytes to learn the layout, then header and body
     * together through readPair into buffers sized for that layout. Leaves get a 24-byte header
     * and a dbf.usableSize body, branches a 12-byte header and a dbf.payloadSize body. For leaves,
     * the bit-field geometry is rebuilt from header bytes 12 to 23.
     */
    @Override
    protected void checkState() throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        byte[] header = new byte[2];
        dbf.currentSegment().readAt(this.pageId, header);
        flags = ByteUtil.readUnsigned(header, 0, 2);
        final boolean isExtended = (flags & 2) != 0;
        if (isExtended) {
            pendingHead = new byte[24];
            pendingTail = new byte[dbf.usableSize];
        } else {
            pendingHead = new byte[12];
            pendingTail = new byte[dbf.payloadSize];
        }
        dbf.currentSegment().readPair(this.pageId, pendingHead, pendingTail);
        // Fields common to both layouts: entry count at 2, left sibling at 4, right sibling at 8.
        rowCount = ByteUtil.readUnsigned(pendingHead, 2, 2);
        leftPage = ByteUtil.readUnsigned(pendingHead, 4, 4);
        rightPage = ByteUtil.readUnsigned(pendingHead, 8, 4);
        if (isExtended) {
            freeSpace = ByteUtil.readUnsigned(pendingHead, 12, 2);
            recordMask = ByteUtil.readUnsigned(pendingHead, 14, 4);
            short firstFieldPacked = ByteUtil.unsignedByte(pendingHead[18]);
            short secondFieldPacked = ByteUtil.unsignedByte(pendingHead[19]);
            this.firstFieldShift = ByteUtil.unsignedByte(pendingHead[20]);
            this.gapBits = ByteUtil.unsignedByte(pendingHead[21]);
            this.thirdFieldBits = ByteUtil.unsignedByte(pendingHead[22]);
            this.setBufferSize(ByteUtil.unsignedByte(pendingHead[23]));
            // Example: entry size 3 with 4-bit counts gives firstFieldShift 16. The prefix count
            // then sits in byte 2 from bit 0 with mask 0x0F, and the suffix count in byte 2 from
            // bit 4 with mask 0xF0.
            this.firstByteOffset = this.firstFieldShift / 8;
            this.firstBitOffset = this.firstFieldShift % 8;
            // A field that runs past bit 7 of its first byte needs a second mask byte for its high
            // bits.
            if (this.firstBitOffset + this.gapBits > 8) {
                this.firstFieldBits = new byte[2];
            } else {
                this.firstFieldBits = new byte[1];
            }
            this.firstFieldBits[0] = (byte) (firstFieldPacked << this.firstBitOffset);
            if (this.firstFieldBits.length == 2) {
                // Subtraction binds tighter than >>>, so this shifts by 8 - firstBitOffset and
                // keeps the bits that did not fit in the first byte.
                this.firstFieldBits[1] = (byte) (firstFieldPacked >>> 8 - this.firstBitOffset);
            }
            this.secondByteOffset = (this.firstFieldShift + this.gapBits) / 8;
            this.secondBitOffset = (this.firstFieldShift + this.gapBits) % 8;
            if (this.secondBitOffset + this.thirdFieldBits > 8) {
                this.lastFieldBits = new byte[2];
            } else {
                this.lastFieldBits = new byte[1];
            }
            this.lastFieldBits[0] = (byte) (secondFieldPacked << this.secondBitOffset);
            if (this.lastFieldBits.length == 2) {
                this.lastFieldBits[1] = (byte) (secondFieldPacked >>> 8 - this.secondBitOffset);
            }
        }
    }

    /**
     * Reads a bit field of up to two bytes. mask[i] selects the bits of data[offset + i], the
     * bytes combine with mask[1] as the high byte, and the result is shifted down by shift.
     * Example: mask {0xF0} over byte 0xA7 with shift 4 gives 0xA0 >>> 4 = 10.
     */
    private static final int extractKeyBits(byte[] mask, byte[] data, int offset, int shift) {
        int value = 0;
        for (int i = mask.length - 1; i >= 0; i--)
            value = (value << 8) | (mask[i] & data[offset + i] & 255);
        return value >>> shift;
    }

    /**
     * Appends the record numbers under this node to records in page order: a leaf reads each
     * entry's record number, and a branch recurses into its children one after another. Record
     * numbers of 0 are not added.
     */
    @Override
    public final void writeTo(LongList records) throws SQLException {
        int offset = 0;
        if ((flags & 2) != 0) {
            // The record number byte count is firstFieldShift rounded up to whole bytes and capped
            // at 4. Example: 16 bits read 2 bytes; 20 bits read 3 bytes, and recordMask strips the
            // count bits that share the third byte.
            int recordBytes = firstFieldShift / 8 + (firstFieldShift % 8 == 0 ? 0 : 1);
            if (recordBytes > 4)
                recordBytes = 4;
            for (int i = 0; i < rowCount; i++) {
                int recno = ByteUtil.readUnsigned(pendingTail, offset, recordBytes) & recordMask;
                if (recno > 0)
                    records.add((long) recno);
                offset += getBufferSize();
            }
        } else {
            for (int i = 0; i < rowCount; i++) {
                // A branch separator is index.size key bytes, a 4-byte record number and a
                // getBufferSize()-byte child pointer, which gives the pointer offset and the
                // stride.
                BTreeIndexNode child = loadChild(this, ByteUtil.readValue(pendingTail, offset + index.size + 4, getBufferSize()), offset);
                child.writeTo(records);
                offset += index.size + 4 + getBufferSize();
            }
        }
    }

    /**
     * Collects the decoded key of every leaf entry under this node into a new linked list, in page
     * order.
     */
    public ObjectListBase collectKeys() throws SQLException {
        LinkedObjectList keys = new LinkedObjectList();
        this.collectKeysInto(keys);
        return keys;
    }

    /**
     * Leaf keys are rebuilt one after another in a single buffer: prefix bytes stay from the
     * previous key, middle bytes come from the key area, and the tail is filled with the pad
     * character.
     */
    private final void collectKeysInto(ObjectListBase keys) throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        int offset = 0;
        if ((flags & 2) != 0) {
            byte[] key = new byte[dbf.size];
            // Starts one entry before the table, so the first increment lands on entry 0.
            int entryOffset = -getBufferSize();
            // Key bytes are stored from the end of the body downward, with entry 0 highest, so
            // dataEnd steps down by each middle length.
            int dataEnd = pendingTail.length;
            for (int i = 0; i < rowCount; i++) {
                entryOffset += getBufferSize();
                int prefix = extractKeyBits(firstFieldBits, pendingTail, entryOffset + firstByteOffset, firstBitOffset);
                int suffix = extractKeyBits(lastFieldBits, pendingTail, entryOffset + secondByteOffset, secondBitOffset);
                // Example: key size 10 with prefix 3 and suffix 4 leaves 3 stored bytes. A
                // negative result means the counts exceed the key size, and the page is reported
                // as corrupted.
                int middle = dbf.size - prefix - suffix;
                if (middle < 0) {
                    throw ErrorFactory.createException("Please reindex index expression " + dbf.description + ": Found some corrupted information at:" + this.pageId, 143360);
                }
                dataEnd -= middle;
                for (int j = 0; j < middle; j++) {
                    key[prefix + j] = pendingTail[dataEnd + j];
                }
                for (int j = prefix + middle; j < key.length; j++)
                    key[j] = dbf.getPadChar();
                keys.add(ArrayUtil.toKeyObject(key));
            }
        } else {
            for (int i = 0; i < rowCount; i++) {
                BTreeIndexNode child = loadChild(this, ByteUtil.readValue(pendingTail, offset + dbf.size + 4, getBufferSize()), offset);
                child.collectKeysInto(keys);
                offset += dbf.size + 4 + getBufferSize();
            }
        }
    }

    /**
     * Pads every search value, telling padValue whether valueLength equals the key size. It then
     * starts a range scan that matches leaf keys against the raw values and branch separators
     * against the padded ones.
     */
    @Override
    public void bindParams(LongCollection sink, byte[][] values, int operator, Object context, int valueLength) throws SQLException {
        byte[][] paddedValues = new byte[values.length][];
        for (int i = 0; i < values.length; i++) {
            paddedValues[i] = ((DbfTable) index).padValue(values[i], valueLength == index.size);
        }
        scanRangeNodes(sink, values, paddedValues, operator, context, valueLength);
    }

    /**
     * Result bits of evaluateKey as used here: bit 0 emits the record, bit 1 ends the whole scan, and
     * on branches bit 2 skips that child.
     */
    private void scanRangeNodes(LongCollection sink, byte[][] values, byte[][] paddedValues, int operator, Object context, int valueLength) throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        int matchState = 0;
        int childOffset = 0;
        if ((flags & 2) != 0) {
            byte[] key = new byte[dbf.size];
            int entryOffset = -getBufferSize();
            int dataEnd = pendingTail.length;
            // A suffix count is never negative, so -1 matches none, and the first entry is always
            // evaluated.
            int prevSuffix = -1;
            int recordBytes = firstFieldShift / 8 + (firstFieldShift % 8 == 0 ? 0 : 1);
            if (recordBytes > 4) {
                recordBytes = 4;
            }
            for (int i = 0; i < this.rowCount; i++) {
                entryOffset += getBufferSize();
                int prefix = extractKeyBits(firstFieldBits, pendingTail, entryOffset + firstByteOffset, firstBitOffset);
                int suffix = extractKeyBits(lastFieldBits, pendingTail, entryOffset + secondByteOffset, secondBitOffset);
                int middle = dbf.size - prefix - suffix;
                // Zero stored bytes with the same pad count as the last evaluated entry means the
                // whole non-pad part is inherited, so this key equals that entry's key.
                if (middle == 0 && prevSuffix == suffix) {
                    // same key as the previous entry: reuse its match result
                    if ((matchState & 1) != 0) {
                        int recno = ByteUtil.readUnsigned(pendingTail, entryOffset, recordBytes) & recordMask;
                        if (recno > 0) {
                            sink.add(recno);
                        }
                    }
                } else {
                    dataEnd -= middle;
                    System.arraycopy(pendingTail, dataEnd, key, prefix, middle);
                    for (int j = prefix + middle; j < key.length; j++)
                        key[j] = dbf.getPadChar();
                    matchState = evaluateKey(dbf, key, 0, valueLength, values, operator, context, false);
                    // The end-of-scan bit is checked before the emit bit, so an entry that sets
                    // both is not added.
                    if ((matchState & 2) != 0) {
                        return;
                    }
                    if ((matchState & 1) != 0) {
                        int recno = ByteUtil.readUnsigned(pendingTail, entryOffset, recordBytes) & recordMask;
                        if (recno > 0) {
                            sink.add(recno);
                        }
                    }
                    prevSuffix = suffix;
                }
            }
        } else {
            int stride = dbf.size + 4 + getBufferSize();
            int start = 0;
            int end = this.rowCount;
            // For operator 1036, a branch starts at the first separator not below the padded value
            // instead of at entry 0; a negative binarySearch result -1 - p becomes position p.
            if (operator == 1036) {
                start = ArrayUtil.binarySearch(pendingTail, 0, this.rowCount, stride, paddedValues[0]);
                if (start < 0) {
                    start = -1 - start;
                }
                // A unique index with a value as long as the key limits the loop to that single
                // child.
                if (dbf.isUnique() && start < this.rowCount && dbf.size == paddedValues[0].length) {
                    end = start + 1;
                }
                childOffset = start * stride;
            }
            for (int i = start; i < end; i++) {
                // Separators are tested with the branch flag true. Bit 2 skips the child, and bit
                // 1 stops the scan only after that child was scanned.
                int state = evaluateKey(dbf, pendingTail, childOffset, valueLength, paddedValues, operator, context, true);
                if ((state & 4) == 0) {
                    loadChild(this, ByteUtil.readValue(pendingTail, childOffset + dbf.size + 4, getBufferSize()), childOffset).scanRangeNodes(sink, values, paddedValues, operator, context, valueLength);
                    if ((state & 2) != 0) {
                        return;
                    }
                }
                childOffset += stride;
            }
        }
    }

    /**
     * Pads every cell of every row, using full-length padding when that column's indexes and
     * counts entries sum to the key size, then runs the multi-row scan.
     */
    @Override
    public void bind(LongCollection sink, TypedCells cells, IndexedArrays arrays) throws SQLException {
        byte[][][] paddedCells = new byte[cells.cells.length][][];
        for (int i = 0; i < cells.cells.length; i++) {
            paddedCells[i] = new byte[cells.cells[i].length][];
            for (int j = 0; j < cells.cells[i].length; j++) {
                paddedCells[i][j] = ((DbfTable) this.index).padValue(cells.cells[i][j], arrays.indexes[cells.columnTypes[i]] + arrays.counts[cells.columnTypes[i]] == index.size);
            }
        }
        scanMultiNodes(sink, cells, arrays, paddedCells);
    }

    /**
     * Same traversal as scanRangeNodes, but every row in cells is tested by evaluateColumnsWith and there
     * is no binary-search start on branches.
     */
    private void scanMultiNodes(LongCollection sink, TypedCells cells, IndexedArrays arrays, byte[][][] paddedCells) throws SQLException {
        ExpressionIndex idx = (ExpressionIndex) this.index;
        int matchState = 0;
        int childOffset = 0;
        if ((flags & 2) != 0) {
            byte[] key = new byte[idx.size];
            int entryOffset = -getBufferSize();
            int dataEnd = pendingTail.length;
            int prevSuffix = -1;
            int recordBytes = this.firstFieldShift / 8 + (this.firstFieldShift % 8 == 0 ? 0 : 1);
            if (recordBytes > 4) {
                recordBytes = 4;
            }
            for (int i = 0; i < rowCount; i++) {
                entryOffset += this.getBufferSize();
                int prefix = extractKeyBits(firstFieldBits, pendingTail, entryOffset + firstByteOffset, firstBitOffset);
                int suffix = extractKeyBits(lastFieldBits, pendingTail, entryOffset + secondByteOffset, secondBitOffset);
                int middle = idx.size - prefix - suffix;
                if (middle == 0 && prevSuffix == suffix) {
                    if ((matchState & 1) != 0) {
                        int recno = ByteUtil.readUnsigned(pendingTail, entryOffset, recordBytes) & recordMask;
                        if (recno > 0) {
                            sink.add(recno);
                        }
                    }
                } else {
                    dataEnd -= middle;
                    System.arraycopy(pendingTail, dataEnd, key, prefix, middle);
                    for (int j = prefix + middle; j < key.length; j++)
                        key[j] = idx.getPadChar();
                    matchState = evaluateColumnsWith(idx, key, 0, cells, arrays, paddedCells, false);
                    if ((matchState & 2) != 0) {
                        return;
                    }
                    if ((matchState & 1) != 0) {
                        int recno = ByteUtil.readUnsigned(pendingTail, entryOffset, recordBytes) & recordMask;
                        if (recno > 0) {
                            sink.add(recno);
                        }
                    }
                    prevSuffix = suffix;
                }
            }
        } else {
            // Unlike scanRangeNodes, every separator is evaluated, starting from entry 0.
            int stride = idx.size + 4 + getBufferSize();
            for (int i = 0; i < rowCount; i++) {
                int state = evaluateColumnsWith(idx, pendingTail, childOffset, cells, arrays, paddedCells, true);
                if ((state & 4) == 0) {
                    loadChild(this, ByteUtil.readValue(pendingTail, childOffset + idx.size + 4, this.getBufferSize()), childOffset).scanMultiNodes(sink, cells, arrays, paddedCells);
                    if ((state & 2) != 0) {
                        return;
                    }
                }
                childOffset += stride;
            }
        }
    }

    /**
     * Returns the record number of the first leaf entry whose key compares equal to bs, or 0 when
     * there is none; bs is padded once for branch comparisons.
     */
    @Override
    public int compareBytes(byte[] bs) throws SQLException {
        return searchNode(bs, ((DbfTable) this.index).padValue(bs, true));
    }

    /**
     * A leaf is scanned in order and stops at the first equal key or the first greater key. A
     * branch descends into each child whose separator is not below the padded key, until one child
     * returns a nonzero record number.
     */
    private int searchNode(byte[] key, byte[] paddedKey) throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        if ((flags & 2) != 0) {
            byte[] entryKey = new byte[dbf.size];
            int entryOffset = -getBufferSize();
            int dataEnd = pendingTail.length;
            int recordBytes = firstFieldShift / 8 + (firstFieldShift % 8 == 0 ? 0 : 1);
            if (recordBytes > 4) {
                recordBytes = 4;
            }
            for (int i = 0; i < this.rowCount; i++) {
                entryOffset += getBufferSize();
                int prefix = extractKeyBits(firstFieldBits, pendingTail, entryOffset + firstByteOffset, firstBitOffset);
                int suffix = extractKeyBits(lastFieldBits, pendingTail, entryOffset + secondByteOffset, secondBitOffset);
                int middle = dbf.size - prefix - suffix;
                dataEnd -= middle;
                for (int j = 0; j < middle; j++) {
                    entryKey[prefix + j] = pendingTail[dataEnd + j];
                }
                for (int j = prefix + middle; j < entryKey.length; j++)
                    entryKey[j] = dbf.getPadChar();
                int cmp = dbf.compareKeyAt(entryKey, 0, dbf.size, key);
                // Leaf keys are sorted, so a greater key means the search key is not on this page.
                if (cmp > 0) {
                    return 0;
                }
                if (cmp == 0) {
                    return ByteUtil.readUnsigned(pendingTail, entryOffset, recordBytes) & recordMask;
                }
            }
            return 0;
        }
        int stride = dbf.size + 4 + getBufferSize();
        int end = this.rowCount;
        // Separators carry each child's last key, so children before the insertion point end below
        // the key and are skipped.
        int start = ArrayUtil.binarySearch(pendingTail, 0, this.rowCount, stride, paddedKey);
        if (start < 0) {
            start = -1 - start;
        }
        // A unique index limits the search to the child found.
        if (dbf.isUnique() && start < this.rowCount) {
            end = start + 1;
        }
        int offset = start * stride;
        for (int i = start; i < end; i++) {
            int cmp = dbf.compareKeyAt(pendingTail, offset, dbf.size, paddedKey);
            if (cmp >= 0) {
                int recno = loadChild(this, ByteUtil.readValue(pendingTail, offset + dbf.size + 4, getBufferSize()), offset).searchNode(key, paddedKey);
                if (recno > 0) {
                    return recno;
                }
                // With an equal separator, the search goes on to the next child, because equal
                // keys can continue there; a greater separator ends the search after this child.
                if (cmp > 0) {
                    break;
                }
            }
            offset += stride;
        }
        return 0;
    }

    /**
     * Counts trailing fill bytes over the whole array; an array made only of fill returns its full
     * length.
     */
    private static final int countTrailingFill(byte[] bs, byte fill) {
        return countTrailingFillUpTo(bs, bs.length, fill);
    }

    /**
     * Counts how many of the first length bytes, read from the end, equal fill. Example: "AB  "
     * with a space fill and length 4 stops at index 1 and returns 2; length 0 returns 0.
     */
    private static final int countTrailingFillUpTo(byte[] bs, int length, byte fill) {
        int i;
        for (i = length - 1; i >= 0 && bs[i] == fill; i--) {
            ;
        }
        return length - 1 - i;
    }

    /**
     * Counts leading bytes that are equal in both arrays, up to limit; both arrays need at least
     * limit bytes.
     */
    private static final int commonPrefixLength(byte[] bs, byte[] other, int limit) {
        int i;
        for (i = 0; i < limit && bs[i] == other[i]; i++) {
            ;
        }
        return i;
    }

    /**
     * Writes a new leaf entry of entrySize bytes at offset. The record number goes in low byte
     * first, zeros follow up to entrySize, and the prefix and suffix counts are ORed in at their
     * bit positions using their masks' one- or two-byte layout. The record number must fit below
     * the prefix field; insertAndSplit and buildFromSource check that with bitLength first.
     */
    private static void packEntry(byte[] bs, int offset, long recno, int prefix, int suffix, int entrySize, byte[] prefixMask, int prefixByte, int prefixBit, byte[] suffixMask, int suffixByte, int suffixBit) {
        int i = 0;
        while (recno > 0L) {
            bs[offset + i] = (byte) (recno & 255L);
            recno >>>= 8;
            i++;
        }
        for (; i < entrySize; i++) {
            bs[offset + i] = 0;
        }
        bs[offset + prefixByte] |= (byte) ((prefix << prefixBit) & 255);
        if (prefixMask.length == 2) {
            // Example: prefixBit 6 and prefix 10 put (10 << 6) & 255 = 0x80 in the first byte and
            // 10 >>> 2 = 2 in the next.
            bs[offset + prefixByte + 1] |= (byte) (prefix >>> (8 - prefixBit));
        }
        bs[offset + suffixByte] |= (byte) ((suffix << suffixBit) & 255);
        if (suffixMask.length == 2) {
            bs[offset + suffixByte + 1] |= (byte) (suffix >>> (8 - suffixBit));
        }
    }

    /**
     * Rewrites the prefix and suffix counts of an existing leaf entry while keeping its record
     * number. The prefix bits in byte firstByteOffset are cleared, each later byte of the entry is
     * zeroed, and the new counts are ORed in.
     */
    private void packNodeFields(byte[] bs, int offset, int prefix, int suffix) {
        bs[offset + firstByteOffset] &= (0xFF ^ firstFieldBits[0]);
        // Bytes after firstByteOffset hold only count bits, because the record number ends at bit
        // firstFieldShift.
        for (int j = firstByteOffset + 1; j < getBufferSize(); j++)
            bs[offset + j] = 0;
        bs[offset + firstByteOffset] |= (byte) ((prefix << firstBitOffset) & 255);
        if (firstFieldBits.length == 2)
            bs[offset + firstByteOffset + 1] |= (byte) (prefix >>> (8 - firstBitOffset));
        bs[offset + secondByteOffset] |= (byte) ((suffix << secondBitOffset) & 255);
        if (lastFieldBits.length == 2)
            bs[offset + secondByteOffset + 1] |= (byte) (suffix >>> (8 - secondBitOffset));
    }

    /**
     * Widens every leaf entry by extraBytes so record numbers gain extraBytes * 8 bits, with zero
     * bits placed between the record number and the count fields. Entries are moved from last to
     * first and from high byte to low, because each entry's new place is at or above its old one,
     * and copying forward would overwrite entries not yet moved. The caller has checked that
     * freeSpace covers rowCount * extraBytes; the key bytes at the end of the body stay where they
     * are.
     */
    private void expandEntries(int extraBytes) {
        // Last byte of the widened table. Example: 5 entries of 3 bytes growing by 1 end at 4 * 5
        // - 1 = 19.
        int newPendingPos = (getBufferSize() + extraBytes) * rowCount - 1;
        int oldPendingPos;
        // When the count fields start on a byte boundary, whole bytes are copied and the zero
        // bytes go right before byte firstByteOffset.
        if (firstBitOffset == 0) {
            for (oldPendingPos = (rowCount - 1) * getBufferSize(); oldPendingPos >= 0; oldPendingPos -= getBufferSize()) {
                for (int j = getBufferSize() - 1; j >= firstByteOffset; j--)
                    pendingTail[newPendingPos--] = pendingTail[oldPendingPos + j];
                for (int j = 0; j < extraBytes; j++)
                    pendingTail[newPendingPos--] = 0;
                for (int j = firstByteOffset - 1; j >= 0; j--)
                    pendingTail[newPendingPos--] = pendingTail[oldPendingPos + j];
            }
        } else {
            // Otherwise byte firstByteOffset mixes low record bits with high count bits. It is
            // split: the low part stays in place, the high part moves up with the count fields,
            // and zero bytes go between them.
            byte lowMask = (byte) ((1 << firstBitOffset) - 1);
            byte highMask = (byte) ~lowMask;
            for (oldPendingPos = (rowCount - 1) * getBufferSize(); oldPendingPos >= 0; oldPendingPos -= getBufferSize()) {
                for (int j = getBufferSize() - 1; j > firstByteOffset; j--)
                    pendingTail[newPendingPos--] = pendingTail[oldPendingPos + j];
                pendingTail[newPendingPos--] = (byte) (pendingTail[oldPendingPos + firstByteOffset] & highMask);
                for (int j = 0; j < extraBytes - 1; j++)
                    pendingTail[newPendingPos--] = 0;
                pendingTail[newPendingPos--] = (byte) (pendingTail[oldPendingPos + firstByteOffset] & lowMask);
                for (int j = firstByteOffset - 1; j >= 0; j--)
                    pendingTail[newPendingPos--] = pendingTail[oldPendingPos + j];
            }
        }
        // Header bytes 12, 14, 20 and 23 are rewritten so the page describes its new layout.
        // Example: a shift of 16 grows to 24, and recordMask becomes 0xFFFFFF.
        freeSpace -= rowCount * extraBytes;
        ByteUtil.writeInt(freeSpace, pendingHead, 12, 2);
        firstFieldShift += extraBytes * 8;
        pendingHead[20] = (byte) firstFieldShift;
        recordMask = -1 >>> (firstFieldShift >= 32 ? 0 : 32 - firstFieldShift);
        ByteUtil.writeInt(recordMask, pendingHead, 14, 4);
        this.setBufferSize(getBufferSize() + extraBytes);
        pendingHead[23] = (byte) getBufferSize();
        // The masks are rebuilt as in checkState, from header bytes 18 and 19, which do not change
        // here.
        int tempInt1 = ByteUtil.readValue(pendingHead, 18, 1);
        int tempInt2 = ByteUtil.readValue(pendingHead, 19, 1);
        this.firstByteOffset = this.firstFieldShift / 8;
        this.firstBitOffset = this.firstFieldShift % 8;
        if (this.firstBitOffset + this.gapBits > 8) {
            this.firstFieldBits = new byte[2];
        } else {
            this.firstFieldBits = new byte[1];
        }
        this.firstFieldBits[0] = (byte) (tempInt1 << this.firstBitOffset);
        if (this.firstFieldBits.length == 2) {
            this.firstFieldBits[1] = (byte) (tempInt1 >>> (8 - this.firstBitOffset));
        }
        this.secondByteOffset = (this.firstFieldShift + this.gapBits) / 8;
        this.secondBitOffset = (this.firstFieldShift + this.gapBits) % 8;
        if (this.secondBitOffset + this.thirdFieldBits > 8) {
            this.lastFieldBits = new byte[2];
        } else {
            this.lastFieldBits = new byte[1];
        }
        this.lastFieldBits[0] = (byte) (tempInt2 << this.secondBitOffset);
        if (this.lastFieldBits.length == 2) {
            this.lastFieldBits[1] = (byte) (tempInt2 >>> (8 - this.secondBitOffset));
        }
    }

    /**
     * Forgets the decode position. The split calls it after reading the entries it needs and
     * before it rearranges this node's body.
     */
    private void invalidateCache() {
        this.cachedIndex = 88888;
    }

    /**
     * Returns the start of the stored key bytes of entry index - 1, decoding up to that entry
     * first when needed.
     */
    private int getCachedOffset(int index) {
        if (cachedIndex != index) {
            decodeKey(index);
        }
        return cachedOffset;
    }

    /**
     * Returns a copy of the key of entry index - 1, so index counts from 1 and decodeKey(rowCount)
     * gives the last key. Moving forward from the cached count decodes only the new entries; a
     * lower count restarts from entry 0, because each key depends on the one before. The copy lets
     * callers keep several keys while the cache moves on.
     */
    private byte[] decodeKey(int index) {
        DbfTable dbf = (DbfTable) this.index;
        if (cachedIndex != index) {
            int steps;
            if (index < cachedIndex) {
                steps = index;
                cachedPosition = -getBufferSize();
                cachedOffset = pendingTail.length;
                if (cachedKey == null)
                    cachedKey = new byte[dbf.size];
            } else {
                steps = index - cachedIndex;
                // Places cachedPosition back on the entry last reached, so the loop continues with
                // the next one.
                cachedPosition = (cachedIndex - 1) * getBufferSize();
            }
            for (int i = 0; i < steps; i++) {
                cachedPosition += getBufferSize();
                int prefix = extractKeyBits(firstFieldBits, pendingTail, cachedPosition + firstByteOffset, firstBitOffset);
                int suffix = extractKeyBits(lastFieldBits, pendingTail, cachedPosition + secondByteOffset, secondBitOffset);
                int middle = dbf.size - prefix - suffix;
                cachedOffset -= middle;
                for (int j = 0; j < middle; j++)
                    cachedKey[prefix + j] = pendingTail[cachedOffset + j];
                for (int j = prefix + middle; j < cachedKey.length; j++)
                    cachedKey[j] = dbf.getPadChar();
            }
            cachedIndex = index;
        }
        byte[] copy = new byte[cachedKey.length];
        for (int i = 0; i < cachedKey.length; i++)
            copy[i] = cachedKey[i];
        return copy;
    }

    /**
     * Returns the record number of entry index - 1, read with the same byte count and mask as the
     * other leaf readers.
     */
    private int getRecordNumber(int index) {
        if (cachedIndex != index) {
            decodeKey(index);
        }
        int recordBytes = firstFieldShift / 8 + (firstFieldShift % 8 == 0 ? 0 : 1);
        if (recordBytes > 4)
            recordBytes = 4;
        return ByteUtil.readUnsigned(pendingTail, cachedPosition, recordBytes) & recordMask;
    }

    /**
     * Inserts key with recno into this leaf. It scans the decoded keys for the entry the new one
     * belongs before, keeps prevKey as the key before that position and curKey as the key at it,
     * and lets insertAndSplit write the entry. It returns false only for a duplicate on a unique
     * index whose type has FLAG_TWO without FLAG_FOUR and is indexed; other unique duplicates
     * throw, and a key longer than the key size throws first.
     */
    private boolean insertLeaf(byte[] key, byte[] paddedKey, long recno) throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        if (key.length > dbf.size) {
            throw ErrorFactory.createException("An unknown error when insert: keyLength is " + dbf.size + " but the value length is " + key.length, 139264);
        }
        int operator;
        if (dbf.isUnique()) {
            operator = 1033;
        } else {
            operator = 1033;
        }
        byte[] prevKey = new byte[dbf.size];
        int prevSuffix = 0;
        byte[] curKey = new byte[dbf.size];
        int entryOffset = -getBufferSize();
        int dataEnd = pendingTail.length;
        int middle = 0;
        int prefix = 0;
        int suffix = 0;
        int index;
        for (index = 0; index < this.rowCount; index++) {
            entryOffset += getBufferSize();
            prefix = extractKeyBits(firstFieldBits, pendingTail, entryOffset + firstByteOffset, firstBitOffset);
            suffix = extractKeyBits(lastFieldBits, pendingTail, entryOffset + secondByteOffset, secondBitOffset);
            middle = dbf.size - prefix - suffix;
            if (middle < 0) {
                throw ErrorFactory.createException("Please reindex index expression " + dbf.description + ": Found some corrupted information at:" + this.pageId, 143360);
            }
            dataEnd -= middle;
            for (int j = 0; j < middle; j++)
                curKey[prefix + j] = pendingTail[dataEnd + j];
            for (int j = prefix + middle; j < curKey.length; j++)
                curKey[j] = dbf.getPadChar();
            int cmp = dbf.compareKeyAt(curKey, 0, curKey.length, key);
            // compareCode with operator 1033 decides whether the scan stops at this entry; bit 0
            // of the result ends the search for the position.
            if ((ComparisonNode.compareCode(cmp, operator) & 1) != 0) {
                // Integer.MAX_VALUE and MIN_VALUE also count as duplicates for a
                // unique index.
                if ((cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE) && dbf.isUnique()) {
                    if ((dbf.getType() & (ColumnInfo.FLAG_TWO | ColumnInfo.FLAG_FOUR)) == ColumnInfo.FLAG_TWO && dbf.isIndexed())
                        return false;
                    throw ErrorFactory.createException("Failed to insert a duplicate key of Record " + recno, 143360);
                }
                // On an indexed, non-unique index, equal keys are ordered by record number, so the
                // scan passes equal keys whose record number is not greater than recno. Example:
                // inserting record 7 among equal keys with records 3, 5 and 9 stops at 9.
                if (!dbf.isIndexed() || cmp != 0 || dbf.isUnique()) {
                    break;
                }
                int wholeBytes = firstFieldShift / 8;
                int partialByte = firstFieldShift % 8 == 0 ? 0 : 1;
                if (recno < (ByteUtil.readUnsigned(pendingTail, entryOffset, wholeBytes + partialByte) & recordMask)) {
                    break;
                }
            }
            // prevKey becomes the entry just passed: its middle bytes are copied, and the pad tail
            // is extended where this entry has more pad than the previous one.
            for (int j = 0; j < middle; j++)
                prevKey[prefix + j] = curKey[prefix + j];
            for (int j = 0; j < suffix - prevSuffix; j++)
                prevKey[prefix + middle + j] = dbf.getPadChar();
            prevSuffix = suffix;
        }
        // No entry stopped the scan, so the new entry is appended. entryOffset moves to the first
        // unused slot and the next-entry fields are zeroed; dataEnd already points at the last
        // key's bytes.
        if (index == rowCount) {
            entryOffset += getBufferSize();
            middle = 0;
            prefix = 0;
            suffix = 0;
        }
        insertAndSplit(index, key, paddedKey, recno, prevKey, curKey, dataEnd, entryOffset, middle, prefix, suffix);
        headDirty = true;
        tailDirty = true;
        return true;
    }

    /**
     * Puts the new entry at position index. It is given the previous key, the key of the entry now
     * at index (nextKey with its counts), the start of that entry's key bytes (dataEnd) and its
     * table offset. When freeSpace allows, it writes in place. Otherwise it splits the page,
     * relinks siblings, updates the parent or turns a root into a branch, and retries through
     * insertLeaf on this node.
     */
    private void insertAndSplit(int index, byte[] key, byte[] paddedKey, long recno, byte[] prevKey, byte[] nextKey, int dataEnd, int entryOffset, int nextMiddle, int nextPrefix, int nextSuffix) throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        // The new entry's counts are its trailing pad bytes and the leading bytes it shares with
        // prevKey; the first entry shares none. Example: with a key size of 4, prevKey "ABCD" and
        // key "ABXY" give prefix 2, middle 2 and suffix 0.
        int suffix = countTrailingFill(key, dbf.getPadChar());
        int prefix = (index == 0) ? 0 : commonPrefixLength(prevKey, key, key.length - suffix);
        int middle = key.length - prefix - suffix;
        if (middle < 0) {
            throw ErrorFactory.createException("Please reindex index expression " + dbf.description + ": Found some corrupted information at:" + this.pageId, 143360);
        }
        // Space needed: one entry plus its stored bytes.
        int needed = getBufferSize() + middle;
        int recnoBits = bitLength(recno);
        int extraBytes = 0;
        // wider record numbers grow every entry by one byte
        while (recnoBits > this.firstFieldShift) {
            // Example: a 17-bit record number in a page with 16 record bits needs one step, so
            // extraBytes is 1.
            recnoBits -= 8;
            extraBytes++;
            needed += rowCount + 1;
        }
        int nextGain = 0;
        if (index < rowCount) {
            // The entry now at index will follow the new key, so it may share more leading bytes
            // with it than with its old predecessor, and those nextGain bytes no longer need
            // storing. Example: an old prefix of 1 and 3 shared bytes give nextGain 2.
            nextGain = commonPrefixLength(key, nextKey, nextKey.length - nextSuffix) - nextPrefix;
            if (nextGain != 0) {
                nextPrefix += nextGain;
                nextMiddle -= nextGain;
                needed -= nextGain;
            }
        }
        if (this.freeSpace >= needed) {
            if (extraBytes > 0) {
                expandEntries(extraBytes);
                // Every entry before index grew by extraBytes, so the target slot moved.
                entryOffset += index * extraBytes;
                // expandEntries already took the table growth off freeSpace; what remains needed
                // is the new, wider entry plus its stored bytes.
                needed -= rowCount * extraBytes;
            }
            if (index < rowCount) {
                if (nextGain != 0) {
                    packNodeFields(pendingTail, entryOffset, nextPrefix, nextSuffix);
                }
                // Shifts the entries from index onward one slot right to open the new slot.
                ByteShifter.shiftRange(pendingTail, entryOffset, entryOffset + getBufferSize(), rowCount * getBufferSize() - entryOffset);
                int moveStart = freeSpace + rowCount * getBufferSize();
                // Key bytes of the entries after the next one, from the start of the key area up
                // to dataEnd, move by nextGain - middle. This opens room for the new key's bytes,
                // less what the next entry saved.
                ByteShifter.shiftRange(pendingTail, moveStart, moveStart + nextGain - middle, dataEnd - moveStart);
                // The next entry's shortened middle is rewritten from nextKey at the lower end of
                // its old area.
                ArrayUtil.copy(nextKey, nextPrefix, pendingTail, dataEnd + nextGain - middle, nextMiddle);
            }
            packEntry(pendingTail, entryOffset, recno, prefix, suffix, this.getBufferSize(), firstFieldBits, firstByteOffset, firstBitOffset, lastFieldBits, secondByteOffset, secondBitOffset);
            // The new key's stored bytes fill the rest of that area, just above the next entry's
            // bytes, so earlier entries stay at higher addresses. When appending, nextGain and
            // nextMiddle are 0, and the bytes go right below the last key's bytes.
            ArrayUtil.copy(key, prefix, pendingTail, dataEnd + nextGain - middle + nextMiddle, middle);
            rowCount++;
            ByteUtil.writeInt(rowCount, pendingHead, 2, 2);
            freeSpace -= needed;
            ByteUtil.writeInt(freeSpace, pendingHead, 12, 2);
        } else {
            // Chooses the split point from the insert position; the lower page keeps entries 0 to
            // split - 1. Example: with 30 entries, an insert at 25 splits at 20, at 15 splits at
            // 15, and at 5 splits at 10. An insert at the front keeps one entry below; an insert
            // at the end moves one entry up.
            int split = index;
            if (split == 0) {
                split++;
            } else if (split == rowCount) {
                split--;
            } else if (split > rowCount * 2 / 3) {
                split = rowCount * 2 / 3;
            } else if (split > rowCount / 3) {
                split = rowCount / 2;
            } else {
                split = rowCount / 3;
            }
            int upperCount = rowCount - split;
            boolean insertBelow = index < split;
            // The upper half is built in a fresh body buffer.
            byte[] upperData = new byte[pendingTail.length];
            // decodeKey counts from 1, so these reads give the last lower entry (the lower
            // separator), the first upper entry and the last entry overall, each with its key-byte
            // offset.
            byte[] splitKey = dbf.padValue(decodeKey(split), true);
            long splitRecno = getRecordNumber(split);
            int splitDataOffset = getCachedOffset(split);
            byte[] firstUpperKey = decodeKey(split + 1);
            int firstUpperOffset = getCachedOffset(split + 1);
            int firstUpperFill = countTrailingFill(firstUpperKey, dbf.getPadChar());
            byte[] lastKey = dbf.padValue(decodeKey(rowCount), true);
            int lastOffset = getCachedOffset(rowCount);
            long lastRecno = getRecordNumber(rowCount);
            // Reset after the reads, because the body is about to be rearranged and will no longer
            // match the cached walk.
            this.invalidateCache();
            int firstUpperLength = firstUpperKey.length - firstUpperFill;
            // The first upper entry has no predecessor on its new page, so its whole non-pad key
            // goes at the end of the new body, and packNodeFields sets its prefix to 0.
            ArrayUtil.copy(firstUpperKey, 0, upperData, upperData.length - firstUpperLength, firstUpperLength);
            ArrayUtil.copy(pendingTail, split * getBufferSize(), upperData, 0, upperCount * getBufferSize());
            packNodeFields(upperData, 0, 0, firstUpperFill);
            // The key bytes of the remaining upper entries lie between lastOffset and
            // firstUpperOffset in the old body, and they are copied right below the first upper
            // key.
            ArrayUtil.copy(pendingTail, lastOffset, upperData, upperData.length - firstUpperLength - (firstUpperOffset - lastOffset), firstUpperOffset - lastOffset);
            // Free space is what lies between each half's table and its key bytes; the lower half
            // keeps its old key bytes, which begin at splitDataOffset.
            int upperFree = upperData.length - upperCount * getBufferSize() - firstUpperLength - (firstUpperOffset - lastOffset);
            int lowerFree = splitDataOffset - split * getBufferSize();
            long newPage = dbf.allocateSpace(dbf.getBlockSize());
            long keptPage;
            // A root keeps its pageId for the new root, so both halves get fresh pages.
            if (this.parent == null) {
                keptPage = dbf.allocateSpace(dbf.getBlockSize());
            } else {
                keptPage = (int) pageId;
                dbf.removeAt(pageId);
            }
            // Neither half is the top node any more; initRootNode sets the flag again when the
            // root splits.
            if ((flags & 1) != 0) {
                flags &= 0xfffe;
                ByteUtil.writeInt(flags, pendingHead, 0, 2);
            }
            if (insertBelow) {
                // The upper half goes to newPage, whose left link is keptPage and whose right link
                // is the old right sibling; that sibling's left link is pointed at newPage. This
                // node keeps the lower half and points right at newPage.
                updateLink(rightPage, newPage, true);
                ByteUtil.writeInt(upperCount, pendingHead, 2, 2);
                ByteUtil.writeLongField(keptPage, pendingHead, 4, 4);
                ByteUtil.writeInt(upperFree, pendingHead, 12, 2);
                dbf.currentSegment().writePair(newPage, pendingHead, upperData);
                rowCount = split;
                ByteUtil.writeInt(rowCount, pendingHead, 2, 2);
                ByteUtil.writeLongField(leftPage, pendingHead, 4, 4);
                rightPage = newPage;
                ByteUtil.writeLongField(rightPage, pendingHead, 8, 4);
                freeSpace = lowerFree;
                ByteUtil.writeInt(freeSpace, pendingHead, 12, 2);
            } else {
                // The lower half goes to newPage, between the old left sibling and this node,
                // which becomes the upper half with the new body.
                updateLink(leftPage, newPage, false);
                ByteUtil.writeInt(split, pendingHead, 2, 2);
                ByteUtil.writeLongField(keptPage, pendingHead, 8, 4);
                ByteUtil.writeInt(lowerFree, pendingHead, 12, 2);
                dbf.currentSegment().writePair(newPage, pendingHead, pendingTail);
                rowCount = upperCount;
                ByteUtil.writeInt(rowCount, pendingHead, 2, 2);
                leftPage = newPage;
                ByteUtil.writeLongField(leftPage, pendingHead, 4, 4);
                ByteUtil.writeLongField(rightPage, pendingHead, 8, 4);
                freeSpace = upperFree;
                ByteUtil.writeInt(freeSpace, pendingHead, 12, 2);
                pendingTail = upperData;
            }
            if (this.parent == null) {
                // Both halves now have room, so the new key goes into the half this node holds
                // before that half is written to keptPage.
                insertLeaf(key, paddedKey, recno);
                dbf.currentSegment().writePair(keptPage, pendingHead, pendingTail);
                // After the swap, keptPage names the lower half and newPage the upper half,
                // matching the two separators below.
                if (!insertBelow) {
                    long swap = newPage;
                    newPage = keptPage;
                    keptPage = swap;
                }
                // When the new key lands after the last entry, it becomes the upper separator.
                if (index == split + upperCount) {
                    lastKey = paddedKey;
                    lastRecno = recno;
                }
                // The node at pageId becomes a branch with two separators: the last lower key
                // pointing at keptPage, and the last key overall pointing at newPage.
                initRootNode(this, splitKey, 0, splitRecno, keptPage, lastKey, 0, lastRecno, newPage);
            } else {
                // slot is this node's separator offset in the parent. If this node kept the lower
                // half, that separator becomes the last lower key and the upper half's separator
                // is inserted after it. Otherwise this node holds the upper half, its separator
                // stays, and the lower half's separator is inserted before it.
                int slot = locateInParent();
                if (insertBelow) {
                    if (index == split) {
                        splitKey = paddedKey;
                        splitRecno = recno;
                    }
                    ArrayUtil.copy(splitKey, ((IndexFilter) this.parent).pendingTail, slot, dbf.size);
                    ByteUtil.writeLong(splitRecno, ((IndexFilter) this.parent).pendingTail, slot + dbf.size, 4);
                    ((BTreeIndexNode) this.parent).insertChildEntry(slot + dbf.size + 4 + ((IndexFilter) this.parent).getBufferSize(), lastKey, lastRecno, newPage);
                } else {
                    ((BTreeIndexNode) this.parent).insertChildEntry(slot, splitKey, splitRecno, newPage);
                }
                ((IndexFilter) this.parent).flushPending();
                // The parent is flushed first; then the insert is retried on this node, which may
                // split again.
                insertLeaf(key, paddedKey, recno);
            }
        }
    }

    /**
     * Inserts a separator (key, 4-byte recno, child page) at a byte offset in this branch. With
     * room, it shifts later entries and writes the separator. Otherwise the branch splits: lower
     * entries stay, upper ones go to a new page, siblings are relinked, and the parent receives
     * new separators, or a root becomes a two-entry branch over both halves. Both paths end by
     * marking the node dirty and flushing it.
     */
    private void insertChildEntry(int offset, byte[] key, long recno, long childPage) throws SQLException {
        ExpressionIndex idx = (ExpressionIndex) this.index;
        int stride = idx.size + 4 + getBufferSize();
        // Capacity is the number of whole entries the body holds.
        if (pendingTail.length / stride > rowCount) {
            ByteShifter.shiftRange(pendingTail, offset, offset + stride, rowCount * stride - offset);
            ArrayUtil.copy(key, pendingTail, offset, idx.size);
            ByteUtil.writeLong(recno, pendingTail, offset + idx.size, 4);
            ByteUtil.writeLong(childPage, pendingTail, offset + idx.size + 4, getBufferSize());
            rowCount++;
            ByteUtil.writeInt(rowCount, pendingHead, 2, 2);
        } else {
            byte[] upperData = new byte[pendingTail.length];
            // lowerCount comes from computeSplitPoint, given the insert position and the count;
            // the two halves hold rowCount + 1 entries together.
            int lowerCount = IndexNode.computeSplitPoint(offset / stride, rowCount);
            int upperCount = rowCount + 1 - lowerCount;
            if (offset < lowerCount * stride) {
                // Insert in the lower half: the extra lower entry pushes the last old lower entry
                // up, so the upper half starts at lowerCount - 1, and the lower entries from
                // offset shift right.
                int splitOffset = (lowerCount - 1) * stride;
                ArrayUtil.copy(pendingTail, splitOffset, upperData, 0, upperCount * stride);
                ByteShifter.shiftRange(pendingTail, offset, offset + stride, splitOffset - offset);
                ArrayUtil.copy(key, pendingTail, offset, idx.size);
                ByteUtil.writeLong(recno, pendingTail, offset + idx.size, 4);
                ByteUtil.writeLong(childPage, pendingTail, offset + idx.size + 4, getBufferSize());
            } else {
                // Insert in the upper half: upperData receives the entries from lowerCount up to
                // the insert position, then the new entry, then the rest.
                int splitOffset = lowerCount * stride;
                ArrayUtil.copy(pendingTail, splitOffset, upperData, 0, offset - splitOffset);
                ArrayUtil.copy(key, upperData, offset - splitOffset, idx.size);
                ByteUtil.writeLong(recno, upperData, offset - splitOffset + idx.size, 4);
                ByteUtil.writeLong(childPage, upperData, offset - splitOffset + idx.size + 4, getBufferSize());
                ArrayUtil.copy(pendingTail, offset, upperData, offset - splitOffset + stride, rowCount * stride - offset);
            }
            if ((flags & 1) != 0) {
                flags &= 0xfffe;
                ByteUtil.writeInt(flags, pendingHead, 0, 2);
            }
            // For a root, both halves get fresh pages; otherwise this node keeps its own page for
            // the lower half.
            long newPage = idx.allocateSpace(idx.getBlockSize());
            long keptPage;
            if (this.parent == null) {
                keptPage = idx.allocateSpace(idx.getBlockSize());
            } else {
                keptPage = (int) this.pageId;
                idx.removeAt(this.pageId);
            }
            ByteUtil.writeInt(upperCount, pendingHead, 2, 2);
            ByteUtil.writeLongField(keptPage, pendingHead, 4, 4);
            idx.currentSegment().writePair(newPage, pendingHead, upperData);
            // The upper half sits between this node and the old right sibling. The left sibling's
            // right link is pointed at keptPage, which for a root is a fresh page.
            updateLink(rightPage, newPage, true);
            rowCount = lowerCount;
            ByteUtil.writeInt(rowCount, pendingHead, 2, 2);
            ByteUtil.writeLongField(leftPage, pendingHead, 4, 4);
            rightPage = newPage;
            ByteUtil.writeLongField(rightPage, pendingHead, 8, 4);
            updateLink(leftPage, keptPage, false);
            // A root writes its lower half to keptPage and becomes a branch whose two separators
            // are the last entries of each half.
            if (this.parent == null) {
                idx.currentSegment().writePair(keptPage, pendingHead, pendingTail);
                int lowerLastOffset = (lowerCount - 1) * stride;
                int lowerLastRecno = ByteUtil.readValue(pendingTail, lowerLastOffset + idx.size, 4);
                int upperLastOffset = (upperCount - 1) * stride;
                int upperLastRecno = ByteUtil.readValue(upperData, upperLastOffset + idx.size, 4);
                initRootNode(this, pendingTail, lowerLastOffset, lowerLastRecno, keptPage, upperData, upperLastOffset, upperLastRecno, newPage);
            } else {
                int lowerLastOffset = (lowerCount - 1) * stride;
                int lowerLastRecno = ByteUtil.readValue(pendingTail, lowerLastOffset + idx.size, 4);
                // Otherwise this node's separator in the parent becomes the last lower key, and a
                // copy of the last upper key with newPage is inserted after it, which may split
                // the parent in turn.
                int slot = locateInParent();
                ArrayUtil.copy(pendingTail, lowerLastOffset, ((IndexFilter) this.parent).pendingTail, slot, idx.size);
                ByteUtil.writeLong(lowerLastRecno, ((IndexFilter) this.parent).pendingTail, slot + idx.size, 4);
                int upperLastOffset = (upperCount - 1) * stride;
                int upperLastRecno = ByteUtil.readValue(upperData, upperLastOffset + idx.size, 4);
                ((BTreeIndexNode) this.parent).insertChildEntry(slot + idx.size + 4 + ((IndexFilter) this.parent).getBufferSize(), ArrayUtil.sliceCopy(upperData, upperLastOffset, idx.size), upperLastRecno, newPage);
            }
        }
        headDirty = true;
        tailDirty = true;
        flushPending();
    }

    /**
     * Sets a sibling link inside another page on disk. With right true, page is a right sibling
     * and its left link at offset 4 gets target; otherwise its right link at offset 8 does. The
     * write goes to page + 4 or page + 8, then page is passed to index.removeAt. Returns false
     * without writing when page is -1.
     */
    private boolean updateLink(long page, long target, boolean right) throws SQLException {
        if (page == -1L) {
            return false;
        }
        ((ExpressionIndex) index).currentSegment().writeIntLongAt(page + (right ? 4 : 8), (int) target);
        index.removeAt(page);
        return true;
    }

    /**
     * Number of bits needed for l, found by halving; 0 and negative values give 0, 5 gives 3, 255
     * gives 8 and 256 gives 9.
     */
    protected final static int bitLength(long l) {
        int bits = 0;
        for (; l > 0L; l /= 2L) {
            bits++;
        }
        return bits;
    }

    /**
     * Value with the low bits set; 4 gives 15 and 0 gives 0.
     */
    private static final int lowBitsMask(int bits) {
        int mask = 0;
        for (int j = 0; j < bits; j++) {
            mask <<= 1;
            mask++;
        }
        return mask;
    }

    /**
     * Fills a leaf header: the common fields, free space, the record width entrySize * 8 - 2 *
     * lengthBits at byte 20, both count widths at 21 and 22, the entry size at 23, the record mask
     * at 14 and the count masks at 18 and 19. Example: entrySize 3 and lengthBits 4 give 16 record
     * bits, record mask 0xFFFF and count masks 0x0F.
     */
    protected final static void initHeader(byte[] bs, int nodeFlags, int count, int free, long left, long right, int lengthBits, int entrySize) {
        writeHeaderFields(bs, nodeFlags, count, left, right);
        ByteUtil.writeInt(free, bs, 12, 2);
        bs[20] = (byte) (entrySize * 8 - lengthBits * 2);
        bs[21] = (byte) lengthBits;
        bs[22] = bs[21];
        bs[23] = (byte) entrySize;
        ByteUtil.writeInt(-1 >>> (bs[20] >= 32 ? 0 : 32 - bs[20]), bs, 14, 4);
        bs[18] = (byte) lowBitsMask(lengthBits);
        bs[19] = bs[18];
    }

    /**
     * Turns node into a top branch with exactly two separators pointing at firstChild and
     * secondChild, with keys copied from the given arrays at the given offsets. A leaf node first
     * switches to branch-sized buffers, clears its leaf geometry and uses 4-byte child pointers.
     */
    private static final void initRootNode(BTreeIndexNode node, byte[] firstKey, int firstOffset, long firstRecno, long firstChild, byte[] secondKey, int secondOffset, long secondRecno, long secondChild) {
        DbfTable dbf = (DbfTable) node.index;
        final boolean isExtendedHeader = node.pendingHead.length == 24;
        if (isExtendedHeader) {
            node.pendingHead = new byte[12];
            node.pendingTail = new byte[dbf.payloadSize];
            node.freeSpace = 0;
            node.recordMask = 0;
            node.firstFieldShift = 0;
            node.gapBits = 0;
            node.thirdFieldBits = 0;
            node.firstByteOffset = 0;
            node.firstBitOffset = 0;
            node.secondByteOffset = 0;
            node.secondBitOffset = 0;
            node.firstFieldBits = null;
            node.lastFieldBits = null;
            node.setBufferSize(4);
        }
        // Flag 1 without 2 marks a top node laid out as a branch, and it has no siblings.
        node.flags = 1;
        ByteUtil.writeInt(node.flags, node.pendingHead, 0, 2);
        node.rowCount = 2;
        ByteUtil.writeInt(node.rowCount, node.pendingHead, 2, 2);
        node.leftPage = -1L;
        ByteUtil.writeLongField(node.leftPage, node.pendingHead, 4, 4);
        node.rightPage = -1L;
        ByteUtil.writeLongField(node.rightPage, node.pendingHead, 8, 4);
        int offset = 0;
        ArrayUtil.copy(firstKey, firstOffset, node.pendingTail, offset, dbf.size);
        offset += dbf.size;
        ByteUtil.writeLong(firstRecno, node.pendingTail, offset, 4);
        offset += 4;
        ByteUtil.writeLong(firstChild, node.pendingTail, offset, node.getBufferSize());
        offset += node.getBufferSize();
        ArrayUtil.copy(secondKey, secondOffset, node.pendingTail, offset, dbf.size);
        offset += dbf.size;
        ByteUtil.writeLong(secondRecno, node.pendingTail, offset, 4);
        ByteUtil.writeLong(secondChild, node.pendingTail, offset + 4, node.getBufferSize());
    }

    /**
     * Writes the 12 header bytes both layouts share: flags, count, left link and right link.
     */
    protected final static void writeHeaderFields(byte[] bs, int nodeFlags, int count, long left, long right) {
        ByteUtil.writeInt(nodeFlags, bs, 0, 2);
        ByteUtil.writeInt(count, bs, 2, 2);
        ByteUtil.writeLongField(left, bs, 4, 4);
        ByteUtil.writeLongField(right, bs, 8, 4);
    }

    /**
     * Creates an empty leaf page with 3-byte entries and count widths equal to the bit width of
     * the key size, so counts from 0 to the size fit. It writes the page to a newly allocated page
     * id and returns its node, registered under this parent with index as the separator offset.
     */
    private BTreeIndexNode allocateChild(int index) throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        byte[] newNode = new byte[dbf.getBlockSize()];
        int lengthBits = bitLength(dbf.size);
        initHeader(newNode, 2, 0, dbf.usableSize, -1L, -1L, lengthBits, 3);
        long pageId = dbf.allocateSpace(dbf.getBlockSize());
        dbf.currentSegment().writeFully(pageId, newNode);
        return loadChild(this, pageId, index);
    }

    /**
     * Builds the whole tree from source with keys of index.size bytes, then calls flushRows(false)
     * on the index.
     */
    protected void bulkLoad(IndexKeyWriter source) throws SQLException {
        buildFromSource(this, source, index.size);
        ((ExpressionIndex) index).flushRows(false);
    }

    /**
     * Builds the tree bottom-up from rows already in key order. It packs leaves, buffers one
     * separator per leaf (last key, last record number, page), then builds branch levels from
     * those until one page remains, which is written at node.pageId as the root.
     */
    private static final void buildFromSource(BTreeIndexNode node, IndexKeyWriter source, int keyLength) throws SQLException {
        DbfTable dbf = (DbfTable) node.index;
        // Width of the record number and of the page pointer in each buffered separator; entry
        // holds the key, then the record number, then the page.
        short pointerSize = node.index.getShift();
        byte[] entry = new byte[keyLength + pointerSize + pointerSize];
        BlockBuffer buffer = new BlockBuffer(entry.length, source.getStorageContext(), 500);
        int leafFlags = 2;
        int lengthBits = bitLength(keyLength);
        int minEntrySize;
        // Smallest entry size that leaves at least 6 record bits after the two count fields.
        // Example: key length 10 gives 4-bit counts and size 2 (8 record bits); key length 200
        // gives 8-bit counts and size 3.
        for (minEntrySize = 2; minEntrySize * 8 - lengthBits * 2 < 6; minEntrySize++) {
            ;
        }
        // one page layout per entry width
        byte[][] pages = new byte[7 - minEntrySize][];
        byte[][] prefixMasks = new byte[pages.length][];
        byte[][] suffixMasks = new byte[pages.length][];
        int[] entrySizes = new int[pages.length];
        int[] recordBits = new int[pages.length];
        int[] prefixByteOffsets = new int[pages.length];
        int[] prefixBitOffsets = new int[pages.length];
        int[] suffixByteOffsets = new int[pages.length];
        int[] suffixBitOffsets = new int[pages.length];
        // Each layout's header is filled by initHeader and decoded the way checkState does it, so
        // entries are packed with the same geometry a reader will derive.
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new byte[dbf.getBlockSize()];
            initHeader(pages[i], leafFlags, 0, dbf.usableSize, -1L, -1L, lengthBits, minEntrySize + i);
            byte[] header = pages[i];
            ByteUtil.readUnsigned(header, 14, 4);
            short prefixPacked = ByteUtil.unsignedByte(header[18]);
            short suffixPacked = ByteUtil.unsignedByte(header[19]);
            short recBits = ByteUtil.unsignedByte(header[20]);
            short prefixBits = ByteUtil.unsignedByte(header[21]);
            short suffixBits = ByteUtil.unsignedByte(header[22]);
            short entrySize = ByteUtil.unsignedByte(header[23]);
            int prefixByte = recBits / 8;
            int prefixBit = recBits % 8;
            byte[] prefixMask;
            if (prefixBit + prefixBits > 8) {
                prefixMask = new byte[2];
            } else {
                prefixMask = new byte[1];
            }
            prefixMask[0] = (byte) (prefixPacked << prefixBit);
            if (prefixMask.length == 2) {
                prefixMask[1] = (byte) (prefixPacked >>> (8 - prefixBit));
            }
            int suffixByte = (recBits + prefixBits) / 8;
            int suffixBit = (recBits + prefixBits) % 8;
            byte[] suffixMask;
            if (suffixBit + suffixBits > 8) {
                suffixMask = new byte[2];
            } else {
                suffixMask = new byte[1];
            }
            suffixMask[0] = (byte) (suffixPacked << suffixBit);
            if (suffixMask.length == 2) {
                suffixMask[1] = (byte) (suffixPacked >>> (8 - suffixBit));
            }
            prefixMasks[i] = prefixMask;
            suffixMasks[i] = suffixMask;
            entrySizes[i] = entrySize;
            recordBits[i] = recBits;
            prefixByteOffsets[i] = prefixByte;
            prefixBitOffsets[i] = prefixBit;
            suffixByteOffsets[i] = suffixByte;
            suffixBitOffsets[i] = suffixBit;
        }
        long prevPage = -1L;
        long nextPage = -1L;
        int curLength = 0;
        int prevLength = 0;
        byte[] prevKey;
        byte[] curKey;
        // Indexed tables read fixed-length keys; other tables read variable-length keys into a
        // 512-byte buffer and keep their length.
        if (dbf.isIndexed()) {
            prevKey = new byte[keyLength];
            curKey = new byte[keyLength];
            curLength = curKey.length;
        } else {
            curKey = new byte[512];
            prevKey = new byte[curKey.length];
        }
        long lastRecno = 0L;
        int entryCount = 0;
        int free = dbf.usableSize;
        int level = 0;
        for (int row = 0; row < source.getRowCount(); row++) {
            if (dbf.isIndexed()) {
                source.readKey(row, curKey, 0);
            } else {
                curLength = source.readKeyBytes(row, curKey);
            }
            source.readEntry((long) row, entry);
            long recno = ByteUtil.readKeyValue(entry, 0, pointerSize);
            int recnoBits = bitLength(recno);
            // A record number wider than the current layout moves to the first wider layout that
            // holds it.
            if (recnoBits > recordBits[level]) {
                do {
                    level++;
                } while (recordBits[level] < recnoBits);
                // The wider layout starts with an empty page.
                free = dbf.usableSize;
                if (entryCount > 0) {
                    // restart the current page with a wider entry layout
                    ArrayUtil.fill(pages[level], 24, dbf.usableSize);
                    // Rewinds to the page's first row; with this decrement and the loop's
                    // increment, the same rows are packed again in the wider layout.
                    row -= entryCount;
                    row--;
                    entryCount = 0;
                    continue;
                }
            }
            int suffix;
            // The suffix counts trailing pad bytes plus, for a variable-length key shorter than
            // keyLength, the bytes it falls short. Example: keyLength 10 and a 6-byte key ending
            // in 2 pad bytes give 4 + 2 = 6. Longer keys are cut to keyLength.
            if (dbf.isIndexed()) {
                suffix = countTrailingFill(curKey, dbf.getPadChar());
            } else if (curLength > keyLength) {
                curLength = keyLength;
                suffix = countTrailingFillUpTo(curKey, curLength, dbf.getPadChar());
            } else {
                suffix = keyLength - curLength + countTrailingFillUpTo(curKey, curLength, dbf.getPadChar());
            }
            // The first entry on a page shares nothing; later entries share bytes with the
            // previous row's key.
            int prefix = entryCount == 0 ? 0 : commonPrefixLength(prevKey, curKey, curLength - suffix);
            int middle = keyLength - prefix - suffix;
            // The entry fits if free covers its fixed bytes plus its stored bytes. The entry goes
            // after the 24-byte header and existing entries, and its key bytes go at the top of
            // the free gap, just below the previous row's.
            if (free >= entrySizes[level] + middle) {
                packEntry(pages[level], 24 + entryCount * entrySizes[level], recno, prefix, suffix, entrySizes[level], prefixMasks[level], prefixByteOffsets[level], prefixBitOffsets[level], suffixMasks[level], suffixByteOffsets[level], suffixBitOffsets[level]);
                ArrayUtil.copy(curKey, prefix, pages[level], 24 + entryCount * entrySizes[level] + free - middle, middle);
                free -= entrySizes[level] + middle;
                entryCount++;
                // The buffers are swapped, so this key becomes prevKey without copying.
                byte[] swap = prevKey;
                prevKey = curKey;
                curKey = swap;
                prevLength = curLength;
                lastRecno = recno;
            } else {
                long page;
                // The page is full. Each flushed leaf takes the page id the previous flush
                // reserved as nextPage, so its left neighbor's right link already names it; a new
                // nextPage is then reserved.
                if (nextPage == -1L) {
                    page = dbf.allocateSpace(dbf.getBlockSize());
                } else {
                    page = nextPage;
                    dbf.removeAt(page);
                }
                nextPage = dbf.allocateSpace(dbf.getBlockSize());
                initHeader(pages[level], leafFlags, entryCount, free, prevPage, nextPage, lengthBits, entrySizes[level]);
                dbf.currentSegment().writeFully(page, pages[level]);
                prevPage = page;
                ArrayUtil.fill(pages[level], 24, dbf.usableSize);
                // The separator for the flushed page is its last key padded to keyLength, with its
                // last record number and its page id.
                if (dbf.isIndexed()) {
                    System.arraycopy(dbf.padValue(prevKey, true), 0, entry, 0, keyLength);
                } else {
                    System.arraycopy(prevKey, 0, entry, 0, prevLength);
                    if (prevLength < keyLength) {
                        ArrayUtil.fill(entry, prevLength, keyLength - prevLength, dbf.getPadChar());
                    }
                }
                ByteUtil.writeLong(lastRecno, entry, keyLength, pointerSize);
                ByteUtil.writeLong(page, entry, keyLength + pointerSize, pointerSize);
                buffer.add(entry);
                entryCount = 0;
                free = dbf.usableSize;
                level = 0;
                // The next page restarts at the narrowest layout, and the row that did not fit is
                // tried again.
                row--;
            }
        }
        long lastPage;
        // No page was ever flushed, so the single leaf is the root at node.pageId.
        if (nextPage == -1L) {
            lastPage = (int) node.pageId;
            leafFlags |= 1;
        } else {
            // Otherwise the last leaf goes into the reserved nextPage, has no right sibling, and
            // gets its separator like the others.
            lastPage = nextPage;
            nextPage = -1L;
            if (dbf.isIndexed()) {
                System.arraycopy(dbf.padValue(prevKey, true), 0, entry, 0, keyLength);
            } else {
                System.arraycopy(prevKey, 0, entry, 0, prevLength);
                if (prevLength < keyLength) {
                    ArrayUtil.fill(entry, prevLength, keyLength - prevLength, dbf.getPadChar());
                }
            }
            ByteUtil.writeLong(lastRecno, entry, keyLength, pointerSize);
            ByteUtil.writeLong(lastPage, entry, keyLength + pointerSize, pointerSize);
            buffer.add(entry);
        }
        initHeader(pages[level], leafFlags, entryCount, free, prevPage, nextPage, lengthBits, entrySizes[level]);
        dbf.currentSegment().writeFully(lastPage, pages[level]);
        // Separators are buffered only after a flush, so branch levels are built only when there
        // are at least two leaves.
        if (buffer.getCount() > 0) {
            int branchFlags = 0;
            byte[] branchPage = new byte[dbf.getBlockSize()];
            writeHeaderFields(branchPage, branchFlags, 0, -1L, -1L);
            // Branch entries are as wide as entry, so perPage whole entries fit in the payload.
            int perPage = dbf.payloadSize / entry.length;
            int count;
            // each pass builds one branch level from the entries of the level below
            for (int from = 0; (count = buffer.getCount()) > from; from = count) {
                // from and count bound this level's separators in the buffer; separators added in
                // this pass for the next level lie after count, and the loop ends when a pass adds
                // none.
                long prevBranch = -1L;
                long nextBranch = -1L;
                int used = 0;
                ArrayUtil.fill(branchPage, 12, dbf.payloadSize);
                for (int k = from; k < count; k++) {
                    buffer.get(k, entry);
                    if (perPage > used) {
                        ArrayUtil.copy(entry, 0, branchPage, 12 + used * entry.length, entry.length);
                        used++;
                    } else {
                        // A full branch page is written at a reserved id like the leaves. Its
                        // separator copies the last entry placed on it, entry k - 1, with the page
                        // pointer replaced, and entry k is then retried on the empty page.
                        long page;
                        if (nextBranch == -1L) {
                            page = dbf.allocateSpace(dbf.getBlockSize());
                        } else {
                            page = nextBranch;
                            dbf.removeAt(page);
                        }
                        nextBranch = dbf.allocateSpace(dbf.getBlockSize());
                        writeHeaderFields(branchPage, branchFlags, used, prevBranch, nextBranch);
                        dbf.currentSegment().writeFully(page, branchPage);
                        prevBranch = page;
                        ArrayUtil.fill(branchPage, 12, dbf.payloadSize);
                        buffer.get(k - 1, entry);
                        ByteUtil.writeLong(page, entry, keyLength + pointerSize, pointerSize);
                        buffer.add(entry);
                        used = 0;
                        k--;
                    }
                }
                long branchLast;
                // If one page held the whole level, it becomes the root at node.pageId. Otherwise
                // the level's last page gets the reserved id and a separator built from its last
                // entry.
                if (nextBranch == -1L) {
                    branchLast = (int) node.pageId;
                    branchFlags |= 1;
                } else {
                    branchLast = nextBranch;
                    nextBranch = -1L;
                    ByteUtil.writeLong(branchLast, entry, keyLength + pointerSize, pointerSize);
                    buffer.add(entry);
                }
                writeHeaderFields(branchPage, branchFlags, used, prevBranch, nextBranch);
                dbf.currentSegment().writeFully(branchLast, branchPage);
            }
        }
        buffer.close();
    }

    /**
     * Insert entry point: pads the key once and inserts it with record number l from this node
     * downward.
     */
    @Override
    protected boolean skipBytes(byte[] bs, long l) throws SQLException {
        return insertInternal(bs, ((DbfTable) index).padValue(bs, true), l);
    }

    /**
     * A leaf inserts directly. A branch picks the child at the first separator not below the key,
     * raising the last separators first when the key is past all of them, and recurses. The child
     * is flushed after the insert, and its result is returned.
     */
    private boolean insertInternal(byte[] key, byte[] paddedKey, long recno) throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        if ((flags & 2) != 0) {
            return insertLeaf(key, paddedKey, recno);
        }
        int stride = dbf.size + 4 + getBufferSize();
        int pos;
        int notExact;
        if (dbf.isUnique()) {
            // Unique indexes search by key alone. Indexed non-unique ones search by a stride-sized
            // probe holding the padded key followed by recno, so duplicates are placed by record
            // number. Others search by the raw key.
            pos = ArrayUtil.binarySearchRange(pendingTail, 0, rowCount, stride, paddedKey);
            notExact = 0;
        } else {
            if (dbf.isIndexed()) {
                byte[] probe = ArrayUtil.expandCopy(paddedKey, 0, paddedKey.length, stride);
                ByteUtil.writeLong(recno, probe, dbf.size, 4);
                pos = ArrayUtil.search(pendingTail, 0, rowCount, stride, probe);
            } else {
                pos = ArrayUtil.search(pendingTail, 0, rowCount, stride, key);
            }
            notExact = 1;
        }
        // A negative result -1 - p becomes position p and is marked inexact.
        if (pos < 0) {
            pos = -1 - pos;
            notExact = 1;
        }
        int offset = pos * stride;
        // An empty branch gets a fresh leaf holding the key, and then a separator pointing at it.
        if (rowCount == 0) {
            BTreeIndexNode child = allocateChild(0);
            child.insertInternal(key, paddedKey, recno);
            child.flushPending();
            insertChildEntry(offset, paddedKey, recno, child.pageId);
            return true;
        }
        // An exact match at the end position steps back to the last separator and replaces its
        // record number before descending into that child.
        if (pos == rowCount && notExact == 0) {
            pos--;
            offset -= stride;
            ByteUtil.writeLong(recno, pendingTail, offset + dbf.size, 4);
            tailDirty = true;
            flushPending();
        }
        BTreeIndexNode child;
        if (pos >= rowCount) {
            // the key is past every separator: raise the last separator on the way down
            child = this;
            // Each level down the right edge gets its last separator set to the new key and recno
            // and is flushed, until a leaf or an empty branch is reached.
            do {
                int lastOffset = (child.rowCount - 1) * (dbf.size + 4 + child.getBufferSize());
                ArrayUtil.copy(paddedKey, child.pendingTail, lastOffset, child.index.size);
                ByteUtil.writeLong(recno, child.pendingTail, lastOffset + dbf.size, 4);
                child.tailDirty = true;
                child.flushPending();
                child = loadChild(child, ByteUtil.readValue(child.pendingTail, lastOffset + dbf.size + 4, child.getBufferSize()), lastOffset);
            } while (child.rowCount > 0 && (child.flags & 2) == 0);
        } else {
            child = loadChild(this, ByteUtil.readValue(pendingTail, offset + dbf.size + 4, getBufferSize()), offset);
        }
        boolean inserted = child.insertInternal(key, paddedKey, recno);
        child.flushPending();
        return inserted;
    }

    /**
     * Deletes the leaf entry whose key equals key and whose record number equals recno; returns
     * false when the scan passes the key or reaches the end. Removing an entry means re-encoding
     * the one after it, whose prefix may have relied on the removed key.
     */
    private boolean removeKey(byte[] key, byte[] paddedKey, long recno) throws SQLException {
        DbfTable dbf = (DbfTable) this.index;
        int operator = dbf.isUnique() ? 1033 : 1031;
        byte[] prevKey = new byte[dbf.size];
        int prevSuffix = 0;
        byte[] curKey = new byte[dbf.size];
        int entryOffset = -getBufferSize();
        int dataEnd = pendingTail.length;
        int middle = 0;
        int recordBytes = firstFieldShift / 8 + (firstFieldShift % 8 == 0 ? 0 : 1);
        if (recordBytes > 4) {
            recordBytes = 4;
        }
        int index;
        for (index = 0; index < rowCount; index++) {
            entryOffset += getBufferSize();
            int prefix = extractKeyBits(firstFieldBits, pendingTail, entryOffset + firstByteOffset, firstBitOffset);
            int suffix = extractKeyBits(lastFieldBits, pendingTail, entryOffset + secondByteOffset, secondBitOffset);
            middle = dbf.size - prefix - suffix;
            dataEnd -= middle;
            for (int j = 0; j < middle; j++)
                curKey[prefix + j] = pendingTail[dataEnd + j];
            for (int j = prefix + middle; j < curKey.length; j++)
                curKey[j] = dbf.getPadChar();
            int cmp = dbf.compareKeyAt(curKey, 0, curKey.length, key);
            if (cmp > 0) {
                return false;
            }
            // Equal keys with another record number are passed over, so duplicates are matched by
            // record number.
            if (cmp == 0 && (ByteUtil.readUnsigned(pendingTail, entryOffset, recordBytes) & recordMask) == recno) {
                break;
            }
            for (int j = 0; j < middle; j++)
                prevKey[prefix + j] = curKey[prefix + j];
            for (int j = 0; j < suffix - prevSuffix; j++)
                prevKey[prefix + middle + j] = dbf.getPadChar();
            prevSuffix = suffix;
        }
        if (index == rowCount)
            return false;
        // released counts the body bytes freed; when the last entry is removed, that is just its
        // stored bytes.
        int released = middle;
        if (index < rowCount - 1) {
            int removedMiddle = middle;
            int removedEnd = dataEnd;
            // The entries after the removed one move down one slot, so the next entry now sits at
            // entryOffset.
            ByteShifter.shiftRange(pendingTail, entryOffset + getBufferSize(), entryOffset, (rowCount - index - 1) * getBufferSize());
            if (dbf.isIndexed()) {
                // Indexed tables clear the vacated last slot.
                ArrayUtil.fill(pendingTail, (rowCount - 1) * getBufferSize(), getBufferSize());
            }
            // re-encode the following entry against the new previous key
            int prefix = extractKeyBits(firstFieldBits, pendingTail, entryOffset + firstByteOffset, firstBitOffset);
            int suffix = extractKeyBits(lastFieldBits, pendingTail, entryOffset + secondByteOffset, secondBitOffset);
            int nextMiddle = dbf.size - prefix - suffix;
            // curKey still holds the removed key, so the next entry's prefix bytes are already in
            // place when its stored bytes are added.
            int nextStart = dataEnd - nextMiddle;
            for (int j = 0; j < nextMiddle; j++)
                curKey[prefix + j] = pendingTail[nextStart + j];
            for (int j = prefix + nextMiddle; j < curKey.length; j++)
                curKey[j] = dbf.getPadChar();
            int newPrefix;
            // Its new prefix is the part shared with the entry before the removed one, or 0 if it
            // becomes the first entry.
            if (index == 0) {
                newPrefix = 0;
            } else {
                newPrefix = commonPrefixLength(prevKey, curKey, curKey.length - suffix);
            }
            // Example: "AXYZ", then "ABCD" stored with prefix 1, then "ABCE" stored with prefix 3.
            // Removing "ABCD" gives "ABCE" prefix 1, its stored part grows from 1 to 3 bytes, and
            // released is 3 + 1 - 3 = 1.
            int oldTotal = released + nextMiddle;
            int newMiddle = dbf.size - newPrefix - suffix;
            released = oldTotal - newMiddle;
            // Everything from the table end up to the next entry's old bytes, which is the free
            // gap plus later entries' bytes, moves up by released to close the hole.
            ByteShifter.shiftRange(pendingTail, rowCount * getBufferSize(), rowCount * getBufferSize() + released, nextStart - rowCount * getBufferSize());
            // The next entry's new stored bytes end where the removed entry's bytes ended, at the
            // top of their combined area.
            ArrayUtil.copy(curKey, newPrefix, pendingTail, removedEnd + removedMiddle - newMiddle, newMiddle);
            packNodeFields(pendingTail, entryOffset, newPrefix, suffix);
        }
        int releasedTotal = released + getBufferSize();
        rowCount--;
        ByteUtil.writeInt(rowCount, pendingHead, 2, 2);
        freeSpace += releasedTotal;
        ByteUtil.writeInt(freeSpace, pendingHead, 12, 2);
        // An emptied non-root leaf is unlinked from both siblings and passed to the table's
        // setRowCount and removeEntry. Its separator is then removed from the parent, which can
        // empty the parent in turn.
        if (parent != null && rowCount == 0) {
            updateLink(leftPage, rightPage, false);
            updateLink(rightPage, leftPage, true);
            int slot = locateInParent();
            dbf.setRowCount((int) this.pageId);
            dbf.removeEntry(this);
            ((BTreeIndexNode) parent).removeEntryAt(slot);
            ((IndexFilter) parent).flushPending();
        }
        headDirty = true;
        tailDirty = true;
        return true;
    }

    /**
     * Removes the branch separator at a byte offset by shifting later ones down. An emptied
     * non-root branch is unlinked and removed from its parent, the same way as an empty leaf.
     */
    private void removeEntryAt(int offset) throws SQLException {
        int stride = index.size + 4 + getBufferSize();
        ByteShifter.shiftRange(pendingTail, offset + stride, offset, (rowCount - 1) * stride - offset);
        rowCount--;
        ByteUtil.writeInt(rowCount, pendingHead, 2, 2);
        if (parent != null && rowCount == 0) {
            updateLink(leftPage, rightPage, false);
            updateLink(rightPage, leftPage, true);
            int slot = locateInParent();
            ((ExpressionIndex) index).setRowCount((int) pageId);
            index.removeEntry(this);
            ((BTreeIndexNode) parent).removeEntryAt(slot);
            ((IndexFilter) parent).flushPending();
        }
        headDirty = true;
        tailDirty = true;
    }

    /**
     * Delete entry point: pads the key once and removes the entry for record number l under this
     * node; returns true when one was removed.
     */
    @Override
    protected boolean readBytes(byte[] bs, long l) throws SQLException {
        return removeInternal(bs, ((DbfTable) index).padValue(bs, true), l);
    }

    /**
     * Branches descend as in searchNode: from the first separator not below the key, into each
     * child whose separator is not below it. The search stops at the first child that removes the
     * entry, and that child is flushed.
     */
    private boolean removeInternal(byte[] key, byte[] paddedKey, long recno) throws SQLException {
        if ((flags & 2) != 0) {
            return removeKey(key, paddedKey, recno);
        }
        int stride = index.size + 4 + getBufferSize();
        int start = ArrayUtil.binarySearch(pendingTail, 0, this.rowCount, stride, paddedKey);
        int end = this.rowCount;
        if (start < 0) {
            start = -1 - start;
        }
        if (index.isUnique() && start < this.rowCount) {
            end = start + 1;
        }
        int offset = start * stride;
        for (int i = start; i < end; i++) {
            int cmp = index.compareKeyAt(pendingTail, offset, index.size, paddedKey);
            if (cmp >= 0) {
                BTreeIndexNode child = loadChild(this, ByteUtil.readValue(pendingTail, offset + index.size + 4, getBufferSize()), offset);
                if (child.removeInternal(key, paddedKey, recno)) {
                    child.flushPending();
                    return true;
                }
                // A separator above the key marks the last child that could hold it.
                if (cmp > 0) {
                    return false;
                }
            }
            offset += stride;
        }
        return false;
    }


    protected void attachContext(com.valsalia.context.IndexContext context) {
        this.context = context;
    }
}
