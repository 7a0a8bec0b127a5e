/*
 * Implements one page of a disk-backed B-tree index: a node reads its header and data from the
 * tree's current page at a file position, IndexFile caches it, and it marks header and data dirty
 * until writeBack stores them. Leaf pages (flag bit 2) keep fixed-width slots that grow from the
 * front of the data area. Each slot packs a record number with a shared-prefix count and a
 * trailing-pad count, and the remaining key bytes are stored downward from the end of the data
 * area. Internal pages hold fixed-size entries of key, 4-byte record and child page, and each
 * entry's key is the largest key under that child. Reads (scan, lookup, collectKeys,
 * collectRecords), insert and deleteByKey all descend from the root through loadChild; a full page
 * splits into a new page whose separator goes to the parent, and a split root becomes a fresh
 * two-entry root in place. rebuildTree bulk-loads a whole index from sorted keys and then builds
 * each internal level from the separators it collected.
 */
package com.valsalia.sql;

import com.valsalia.codec.BytesCodec;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.expression.KeySource;
import com.valsalia.expression.Predicate;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.CharUtil;
import com.valsalia.global.IntCallback;
import com.valsalia.global.ObjectList;
import com.valsalia.global.PageNode;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class BTreeNode extends PageNode {

    /**
     * Index file that owns this node; it supplies key length, pad byte, index type, page I/O, page
     * allocation and the node cache.
     */
    protected IndexFile tree;

    /**
     * Node this one was loaded through, or null for the root; findChildSlot relies on it to locate
     * the entry pointing here.
     */
    protected BTreeNode parent = null;

    /**
     * Header bytes read from the page: 12 for internal nodes and 24 for leaves, so that header
     * plus data spans 2048 bytes in both layouts.
     */
    protected byte[] header;
    /**
     * Set when the header was changed in memory; writeBack clears it after storing.
     */
    protected boolean headerDirty = false;

    /**
     * Page body after the header: internal entries from offset 0, or leaf slots from the front
     * with compressed key bytes from the back.
     */
    protected byte[] data;
    protected boolean dataDirty = false;

    /**
     * File position of the page. readHeader reads from it and writeBack stores the data at pageId
     * plus header.length, so siblings and children are also addressed by position.
     */
    protected int pageId = 0;
    /**
     * Number of entries (internal) or slots (leaf), mirrored in header bytes 2 to 3.
     */
    protected int keyCount = 0;
    /**
     * Width in bytes of a leaf slot (header byte 23), or of the child-page field of an internal
     * entry, where it is 4.
     */
    protected short pointerSize = 4;

    /**
     * Nesting limit checked by the child constructor, so page pointers that loop back are rejected
     * instead of recursed into.
     */
    protected static final int MAX_DEPTH = 200;
    private int depth = 0;

    /**
     * Flag values held in header bytes 0 to 1: 1 marks the root and 2 the leaf layout; the methods
     * below test these bits directly.
     */
    protected static final int NODE_INTERNAL = 0;
    protected static final int NODE_ROOT = 1;
    protected static final int NODE_LEAF = 2;
    private static final int POINTER_LENGTH = 4;

    /**
     * Byte offset in the parent's data of the entry that points to this node; it is only a hint,
     * which findChildSlot verifies and recomputes.
     */
    private int parentSlot;
    private int flags = 0;
    /**
     * Positions of the left and right sibling pages on the same level; -1 means there is no
     * sibling.
     */
    private int prevPage = 0;
    private int nextPage = 0;
    /**
     * Leaf only: bytes between the end of the slot array and the start of the stored key bytes.
     */
    private int freeBytes = 0;
    /**
     * Leaf only: the low bitPos bits set, used to cut the record number out of a slot.
     */
    private int recordMask = 0;
    /**
     * Masks that select the prefix-count and trailing-count bit fields at their place in a slot; a
     * mask is two bytes when its field crosses a byte boundary.
     */
    private byte[] startMask = null;
    private byte[] endMask = null;
    /**
     * Byte and bit offsets of the prefix-count (start) and trailing-count (end) fields inside a
     * slot.
     */
    private int startByte;
    private int startBit;
    private int endByte;
    private int endBit;
    /**
     * Number of low bits of each slot that hold the record number.
     */
    private short bitPos = 0;
    /**
     * Widths in bits of the prefix-count and trailing-count fields.
     */
    private short leadBits = 0;
    private short tailBits = 0;

    // Cursor over the compressed keys of a leaf node.
    private transient byte[] keyCache = null;
    /**
     * Number of slots already decoded into keyCache. The initial value is larger than the slot
     * count a 2024-byte leaf can hold, so the next snapshotKeys call decodes from the first slot.
     */
    private transient int cachedIndex = 88888;
    /**
     * Offset in data where the bytes of the last decoded key start, and the offset of that key's
     * slot.
     */
    private transient int cacheEnd;
    private transient int cacheSlot;

    /**
     * Starts the bound search at the middle pair of the scope, with the range running from the
     * first pair to the last. The result is a bit set: 1 means the key matches, 2 means no later
     * key can match so scanning may stop, and 4 means the key lies before the bounds so its
     * subtree can be skipped. A result of 0 means none of these.
     */
    protected static final int search(IndexFile tree, byte[] key, int pos, int len, byte[][] scope, int scopePos,
            Predicate predicate) throws SQLException {
        // scope holds pairs of bounds. With 6 arrays there are 3 pairs, so halfIndex starts at (3
        // - 1) / 2 = 1 and the range is 0 to 2.
        return search(tree, key, pos, len, scope, scopePos, predicate, (scope.length / 2 - 1) / 2, 0,
                scope.length / 2 - 1);
    }

    /**
     * Binary search over the scope bounds.
     */
    private static final int search(IndexFile tree, byte[] key, int pos, int len, byte[][] scope, int scopePos,
            Predicate predicate, int halfIndex, int middle, int subLen) throws SQLException {
        // scopePos selects which member of each pair is used: 0 for keys decoded in leaves, 1 for
        // separator keys of internal entries. The bound compared is scope[halfIndex * 2 +
        // scopePos]. Operator 84 accepts every key without comparing.
        if (predicate.operator == 84) {
            return 1;
        }
        // Operator 92 uses the leaf member of the pair at halfIndex to remember the last key seen.
        // Internal entries always pass, a leaf key equal to the remembered one yields 0, and any
        // other key is remembered and matches, so only the first of a run of equal adjacent keys
        // is reported.
        if (predicate.operator == 92) {
            if (scopePos % 2 == 1) {
                return 1;
            }
            if (scope[halfIndex * 2 + scopePos] == null) {
                scope[halfIndex * 2 + scopePos] = ArrayUtil.subArray(key, pos, len);
            } else {
                if (ArrayUtil.compare(key, pos, len, scope[halfIndex * 2 + scopePos]) == 0) {
                    return 0;
                }
                // Copies in place, so the remembered array must hold at least len bytes; it does
                // when it was first created from a key of the same length.
                System.arraycopy(key, pos, scope[halfIndex * 2 + scopePos], 0, len);
            }
            return 1;
        }
        // Compares the key with the selected bound; cases 34, 36 and 37 treat a result of
        // Integer.MAX_VALUE like 0.
        int i = ArrayUtil.compare(key, pos, len, scope[halfIndex * 2 + scopePos]);
        switch (predicate.operator) {
            // A full-length equal key matches directly. A key above the bound stops the scan and
            // one below it is skipped. Otherwise evalLike decides, using the key with its trailing
            // zero bytes trimmed.
            case 34: {
                if (i == 0 && len == tree.keyLength) {
                    return 1;
                }
                if (i != 0 && i != Integer.MAX_VALUE) {
                    if (i > 0) {
                        return 2;
                    }
                    return 4;
                }
                ArrayUtil.subArray(key, pos, tree.keyLength);
                Boolean result = Predicate.evalLike(ArrayUtil.trimEnd(key, (byte) 0),
                        (Object[]) predicate.right, 0, null);
                if (result instanceof Boolean && result) {
                    return 1;
                }
                return 0;
            }
            // Binary search for an equal bound among the pairs: narrows middle..subLen around
            // halfIndex and recurses on the new midpoint. Example with 3 pairs: the search starts
            // at 1, and a key above pair 1 gives range 2..2 and recurses on 2. If the key is below
            // pair 2, the range becomes 2..1 and the search ends; since halfIndex 2 is not the
            // first pair, the result is 0.
            case 36:
                if (i != 0 && i != Integer.MAX_VALUE) {
                    if (i > 0) {
                        middle = halfIndex + 1;
                    } else {
                        subLen = halfIndex - 1;
                    }
                    int nextHalfIndex = (middle + subLen) / 2;
                    if (middle <= subLen && nextHalfIndex != halfIndex) {
                        return search(tree, key, pos, len, scope, scopePos, predicate, nextHalfIndex, middle,
                                subLen);
                    }
                    // With no bound left to try: above the last bound means stop (2), below the
                    // first bound means skip (4), and a key between two bounds matches nothing
                    // (0).
                    if (i > 0) {
                        if (halfIndex >= scope.length / 2 - 1) {
                            return 2;
                        }
                        return 0;
                    }
                    if (halfIndex <= 0) {
                        return 4;
                    }
                    return 0;
                }
                return 1;
            // Walks the bounds upward from halfIndex while the key is at or above them. Falling
            // below a bound before the last gives 4; at the last bound, a key below it matches and
            // a key above it stops the scan.
            case 37:
                if (i != 0 && i != Integer.MAX_VALUE) {
                    if (halfIndex < subLen) {
                        if (i >= 0) {
                            return search(tree, key, pos, len, scope, scopePos, predicate, halfIndex + 1, middle,
                                    subLen);
                        }
                        return 4;
                    }
                    if (i <= 0) {
                        return 1;
                    }
                    return 2;
                }
                return 1;
            // Other operators map the comparison to flag bits through
            // QueryClause.paddedSizeReversed.
            default:
                return QueryClause.paddedSizeReversed(i, predicate.operator);
        }
    }

    /**
     * Gathers every positive record number below this node in key order, reversed for descending
     * indexes.
     */
    protected final BatchResult collectRecords() throws SQLException {
        BatchResult result = new BatchResult();
        this.appendRecords(result);
        if (this.tree.descending) result.reverse();
        return result;
    }

    /**
     * Flushes the tree header first, then stores only the dirty parts: both in one write, the
     * header alone at pageId, or the data alone at pageId + header.length. Returns true when this
     * node wrote something, else whatever flushHeader returned.
     */
    public boolean writeBack() throws SQLException {
        boolean result = this.tree.flushHeader();
        if (this.headerDirty && this.dataDirty) {
            this.tree.currentPage().writeHeaderAndData(this.pageId, this.header, this.data);
            this.headerDirty = false;
            this.dataDirty = false;
        } else if (this.headerDirty) {
            this.tree.currentPage().writeAt(this.pageId, this.header);
            this.headerDirty = false;
        } else {
            if (!this.dataDirty) {
                return result;
            }
            this.tree.currentPage().writeAt(this.pageId + this.header.length, this.data);
            this.dataDirty = false;
        }
        return true;
    }

    /**
     * Returns the byte offset in the parent's data of the entry whose child page equals pageId. It
     * tries the cached parentSlot before a linear scan over all parent entries; a missing parent
     * or a missing entry means the tree is inconsistent and raises an error asking for a reindex.
     */
    private final int findChildSlot() throws SQLException {
        if (this.parent == null) throw SQLState.SQLException(
                "Please reindex index expression " + this.tree.expression +
                        ": Failed to find his parent node for a child index node at:" + this.pageId,
                143360);
        if (this.parentSlot < this.parent.keyCount &&
                this.pageId == CharUtil.readBigEndian(
                        this.parent.data, this.parentSlot +
                        this.tree.keyLength + 4, this.parent.pointerSize)) return this.parentSlot;
        // Child pages are stored big-endian, so the scan compares raw entry bytes with the
        // big-endian bytes of pageId.
        byte[] pageBytes = CharUtil.toBigEndian(this.pageId);
        this.parentSlot = 0;
        for (int i = 0; i < this.parent.keyCount; ++i) {
            if (ArrayUtil.compare(
                    this.parent.data,
                    this.parentSlot + this.tree.keyLength + 4,
                    this.parent.pointerSize,
                    pageBytes) == 0) return this.parentSlot;
            // Steps over one whole entry: key, 4-byte record and child pointer.
            this.parentSlot += this.tree.keyLength + 4 + this.parent.pointerSize;
        }
        throw SQLState.SQLException(
                "Please reindex index expression " + this.tree.expression
                        + ": Failed to find a child node at:"
                        + this.pageId
                        + " in his parent node.",
                143360);
    }

    /**
     * Creates the root node of the given index.
     *
     * @param tree the index file.
     * @throws SQLException if the node header cannot be read.
     */
    public BTreeNode(IndexFile tree) throws SQLException {
        // The root's page position is taken from tree.entryCount.
        this.tree = tree;
        this.pageId = tree.entryCount;
        this.readHeader();
    }

    /**
     * Returns the child node of parent, from the cache when possible.
     *
     * @param parent     the parent node.
     * @param address    the page of the child.
     * @param parentSlot the offset of the child's entry in the parent's data.
     */
    private static BTreeNode loadChild(BTreeNode parent, int address, int parentSlot)
            throws SQLException {
        // A cached node is reused when it already hangs under this parent object. It is also
        // reused, and re-parented, when its parent is another object for the same parent page;
        // otherwise a new node is read from disk and cached.
        BTreeNode result = parent.tree.getCachedNode(address);
        if (result != null && result.parent != parent) {
            if (result.parent.pageId == parent.pageId) {
                result.parent = parent;
            } else {
                result = null;
            }
        }
        if (result == null) {
            result = new BTreeNode(parent, address, parentSlot);
            parent.tree.cacheNode(result);
        }
        return result;
    }

    private BTreeNode(BTreeNode parent, int pageId, int parentSlot) throws SQLException {
        this.parent = parent;
        this.tree = parent.tree;
        this.pageId = pageId;
        // depth counts steps from the root; going past MAX_DEPTH means the child pointers form a
        // cycle or a damaged chain.
        this.depth = parent.depth + 1;
        if (depth > MAX_DEPTH) throw SQLState.SQLException(
                "Please reindex index expression " + this.tree.expression
                        + ": Found some recursive information at:" + parent.pageId,
                143360);
        this.parentSlot = parentSlot;
        this.readHeader();
    }

    /**
     * Reads the node header and data from the index file.
     *
     * @throws SQLException if the header cannot be read.
     */
    private void readHeader() throws SQLException {
        // Reads only the 2-byte flags first, because bit 2 decides the header and data sizes: 24 +
        // 2024 bytes for leaves, 12 + 2036 for internal nodes.
        byte[] one = new byte[2];
        tree.currentPage().readAt(pageId, one);
        flags = CharUtil.readLittleEndian(one, 0, 2);
        boolean grouped = (flags & 2) != 0;
        if (grouped) {
            header = new byte[24];
            data = new byte[2024];
        } else {
            header = new byte[12];
            data = new byte[2036];
        }
        tree.currentPage().readHeaderAndData(pageId, header, data);
        // The common fields are little-endian: key count at offset 2, previous page at 4, next
        // page at 8.
        keyCount = CharUtil.readLittleEndian(header, 2, 2);
        prevPage = CharUtil.readLittleEndian(header, 4, 4);
        nextPage = CharUtil.readLittleEndian(header, 8, 4);
        if (grouped) {
            // Leaf-only fields: free bytes at 12 and the record mask at 14. These are followed by
            // one byte each for the prefix-count mask, the trailing-count mask, the record bit
            // count, the prefix and trailing field widths, and the slot size.
            freeBytes = CharUtil.readLittleEndian(header, 12, 2);
            recordMask = CharUtil.readLittleEndian(header, 14, 4);
            // The start mask.
            short i1 = CharUtil.unsigned(header[18]);
            // The end mask.
            short i2 = CharUtil.unsigned(header[19]);
            bitPos = CharUtil.unsigned(header[20]);
            // The start length.
            leadBits = CharUtil.unsigned(header[21]);
            // The end length.
            tailBits = CharUtil.unsigned(header[22]);
            pointerSize = CharUtil.unsigned(header[23]);
            // Places the prefix-count field right after the record bits. Example: bitPos 13 and
            // leadBits 4 give startByte 1 and startBit 5; since 5 + 4 > 8 the mask spans two
            // bytes. The trailing field then starts at bit 17, that is endByte 2 and endBit 1.
            startByte = bitPos / 8;
            startBit = bitPos % 8;
            if (startBit + leadBits > 8) startMask = new byte[2];
            else startMask = new byte[1];
            startMask[0] = (byte) (i1 << startBit);
            if (startMask.length == 2)
                startMask[1] = (byte) (i1 >>> (8 - startBit));
            // end pos.
            endByte = (bitPos + leadBits) / 8;
            endBit = (bitPos + leadBits) % 8;
            // end size.
            if (endBit + tailBits > 8) endMask = new byte[2];
            else endMask = new byte[1];
            endMask[0] = (byte) (i2 << endBit);
            if (endMask.length == 2)
                endMask[1] = (byte) (i2 >>> (8 - endBit));
        }
    }

    /**
     * Reads a bit field: ANDs the mask with the slot bytes at pos, reads the result little-endian
     * and shifts it down by bitPos. Example: mask {0xF0}, data byte 0x35 and bitPos 4 give 0x30
     * >>> 4 = 3.
     */
    private static final int extractBits(byte[] mask, byte[] data, int pos, int bitPos) {
        byte[] extracted = new byte[mask.length];
        for (int i = 0; i < mask.length; ++i)
            extracted[i] = (byte) (mask[i] & data[pos + i]);
        return CharUtil.readLittleEndian(extracted, 0, extracted.length) >>> bitPos;
    }

    protected final void appendRecords(BatchResult recordIds) throws SQLException {
        int i = 0;
        if ((this.flags & 2) != 0) {
            // Record bytes to read are bitPos rounded up to whole bytes, capped at 4 for an int.
            // recordMask then drops any count bits that share the last of those bytes.
            int bytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
            if (bytes > 4) bytes = 4;
            for (int j = 0; j < keyCount; ++j, i += pointerSize) {
                int r = CharUtil.readLittleEndian(data, i, bytes);
                r &= recordMask;
                if (r > 0) recordIds.add(r);
            }
        } else {
            // Internal nodes recurse into each child in entry order, which yields records in key
            // order.
            for (int j = 0; j < keyCount; ++j, i += tree.keyLength + 4 + pointerSize) {
                loadChild(this,
                        CharUtil.readBigEndian(
                                data,
                                i + tree.keyLength + 4,
                                pointerSize),
                        i).appendRecords(recordIds);
            }
        }
    }

    protected ObjectList collectKeys() throws SQLException {
        ObjectList keys = new ObjectList();
        this.appendKeys(keys);
        return keys;
    }

    /**
     * Rebuilds leaf keys in order. value still holds the previous key, so its first start bytes
     * are already right; the next subLen bytes are read from just below the previous key's stored
     * bytes, and the rest is set to padByte. Example: keyLength 5, previous ABCDE, start 2, sub 1
     * give subLen 2, so stored bytes XY produce ABXY plus one pad byte.
     */
    private final void appendKeys(ObjectList keys) throws SQLException {
        int i = 0;
        if ((flags & 2) != 0) {
            byte[] value = new byte[this.tree.keyLength];
            // Starts one slot before offset 0 so the first increment lands on slot 0; key bytes
            // are consumed from the end of data downward.
            int currentRecordPosition = -this.pointerSize;
            int currentKeyPosition = this.data.length;
            for (int j = 0; j < keyCount; ++j) {
                currentRecordPosition += pointerSize;
                int start = extractBits(
                        this.startMask, this.data, currentRecordPosition + startByte,
                        startBit);
                int sub = extractBits(
                        this.endMask, this.data, currentRecordPosition + endByte,
                        endBit);
                int subLen = this.tree.keyLength - start - sub;
                // A prefix count plus trailing count above keyLength can only come from a damaged
                // page.
                if (subLen < 0)
                    throw SQLState.SQLException(
                            "Please reindex index expression " + this.tree.expression
                                    + ": Found some corrupted information at:" + this.pageId,
                            143360);
                currentKeyPosition -= subLen;
                for (int k = 0; k < subLen; ++k)
                    value[start + k] = data[currentKeyPosition + k];
                for (int k = start + subLen; k < value.length; ++k)
                    value[k] = this.tree.padByte;
                // Adds a copy because value is reused for the next key.
                keys.add(ArrayUtil.copyOf(value));
            }
        } else {
            for (int j = 0; j < keyCount; ++j, i += this.tree.keyLength + 4 + this.pointerSize) {
                loadChild(this,
                        CharUtil.readBigEndian(
                                data,
                                i + this.tree.keyLength + 4,
                                pointerSize),
                        i).appendKeys(keys);
            }
        }
    }

    /**
     * Reports each matching record to callback. In a leaf, each decoded key is tested with
     * scopePos 0: flag 2 ends this leaf at once and flag 1 reports the key's positive record. In
     * an internal node, each separator is tested with scopePos 1: children whose flags lack 4 are
     * visited, and flag 2 stops the walk after that child.
     */
    public void scan(IntCallback callback, Predicate predicate, byte[][] scope)
            throws SQLException {
        int i = 0;
        if ((this.flags & 2) != 0) {
            byte[] value = new byte[this.tree.keyLength];
            int currentRecordPosition = -this.pointerSize;
            int currentKeyPosition = this.data.length;
            int bytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
            if (bytes > 4) bytes = 4;
            for (int j = 0; j < this.keyCount; ++j) {
                currentRecordPosition += pointerSize;
                int start = extractBits(this.startMask, this.data, currentRecordPosition + startByte,
                        startBit);
                int sub = extractBits(this.endMask, this.data, currentRecordPosition + endByte,
                        endBit);
                int subLen = this.tree.keyLength - start - sub;
                currentKeyPosition -= subLen;
                for (int k = 0; k < subLen; ++k)
                    value[start + k] = data[currentKeyPosition + k];
                for (int k = start + subLen; k < value.length; ++k)
                    value[k] = this.tree.padByte;
                int match = search(this.tree, value, 0, this.tree.keyLength, scope, 0, predicate);
                if ((match & 2) != 0) return;
                if ((match & 1) != 0) {
                    int record = CharUtil.readLittleEndian(data, currentRecordPosition, bytes) & recordMask;
                    if (record > 0) callback.accept(record);
                }
            }
            return;
        }

        int nodeEntrySize = this.tree.keyLength + 4 + this.pointerSize;
        int start = 0;
        int end = this.keyCount;
        // For operator 26 the walk starts at the binary-search position of scope[1], or its
        // insertion point when absent. When indexType is not 1 and scope[1] has the length of a
        // whole entry, only that one child is visited.
        if (predicate.operator == 26) {
            start = ArrayUtil.binarySearch(this.data, 0, this.keyCount,
                    nodeEntrySize, scope[1]);
            if (start < 0) start = -1 - start;
            if (this.tree.indexType != 1 && start < this.keyCount && nodeEntrySize == scope[1].length)
                end = start + 1;
            i = start * nodeEntrySize;
        }
        for (int j = start; j < end; ++j) {
            int match = search(this.tree, this.data, i, this.tree.keyLength, scope, 1, predicate);
            if ((match & 4) == 0) {
                loadChild(this,
                        CharUtil.readBigEndian(
                                data,
                                i + this.tree.keyLength + 4,
                                pointerSize),
                        i).scan(callback, predicate, scope);
                if ((match & 2) != 0) break;
            }
            i += nodeEntrySize;
        }
    }

    /**
     * Returns the record stored under key scope[0], or 0 when the key is absent. Internal nodes
     * start at the binary-search position of scope[1] and visit children whose separator is not
     * below the key. A separator is the largest key of its child, so a separator strictly above
     * the key ends the search after that child.
     */
    public int lookup(byte[][] scope) throws SQLException {
        if ((this.flags & 2) != 0) {
            byte[] value = new byte[this.tree.keyLength];
            int currentRecordPosition = -this.pointerSize;
            int currentKeyPosition = this.data.length;
            int bytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
            if (bytes > 4) bytes = 4;
            for (int j = 0; j < this.keyCount; ++j) {
                currentRecordPosition += pointerSize;
                int start = extractBits(this.startMask, this.data, currentRecordPosition + startByte,
                        startBit);
                int sub = extractBits(this.endMask, this.data, currentRecordPosition + endByte,
                        endBit);
                int subLen = this.tree.keyLength - start - sub;
                currentKeyPosition -= subLen;
                for (int k = 0; k < subLen; ++k)
                    value[start + k] = data[currentKeyPosition + k];
                for (int k = start + subLen; k < value.length; ++k)
                    value[k] = this.tree.padByte;
                int cmp = ArrayUtil.compare(value, 0, tree.keyLength, scope[0]);
                // Leaf keys are ascending, so passing the key proves it is absent.
                if (cmp > 0) return 0;
                if (cmp == 0) {
                    return CharUtil.readLittleEndian(data, currentRecordPosition, bytes) & recordMask;
                }
            }
            return 0;
        }
        int nodeEntrySize = this.tree.keyLength + 4 + this.pointerSize;
        int end = this.keyCount;
        int index = ArrayUtil.binarySearch(this.data, 0, this.keyCount,
                nodeEntrySize, scope[1]);
        if (index < 0) index = -1 - index;
        // When indexType is not 1, only the child at the found position is tried; otherwise the
        // loop goes on while the separators equal the key.
        if (this.tree.indexType != 1 && index < this.keyCount) end = index + 1;
        int i = index * nodeEntrySize;
        for (int j = index; j < end; ++j) {
            int cmp = ArrayUtil.compare(this.data, i, this.tree.keyLength, scope[1]);
            if (cmp >= 0) {
                int record = loadChild(this,
                        CharUtil.readBigEndian(
                                data,
                                i + this.tree.keyLength + 4,
                                pointerSize),
                        i).lookup(scope);
                if (record > 0) return record;
                if (cmp > 0) break;
            }
            i += nodeEntrySize;
        }
        return 0;
    }

    /**
     * Counts padByte bytes at the end of data. Example: AB followed by three pad bytes gives 3; a
     * key made only of pad bytes gives data.length.
     */
    private static final int countTrailing(byte[] data, byte padByte) {
        int i;
        for (i = data.length - 1; i >= 0 && data[i] == padByte; --i) ;
        return data.length - 1 - i;
    }

    /**
     * Length of the common leading bytes of two keys, looking at no more than end bytes.
     */
    private static final int commonPrefix(byte[] key1, byte[] key2, int end) {
        int i;
        for (i = 0; i < end && key1[i] == key2[i]; ++i) ;
        return i;
    }

    /**
     * Fills one leaf slot. value goes little-endian into the low bytes, the rest of the slot is
     * zeroed, and then lead and trailing are ORed into their fields. value must fit in bitPos bits
     * or it would overlap the counts; a value of 0 or less leaves the record bytes zero.
     */
    private static void writeSlot(byte[] b, int off, int value,
            int lead, int trailing,
            int size,
            byte[] startMask, int startByte, int startBit,
            byte[] endMask, int endByte, int endBit) {
        int i;
        for (i = 0; value > 0; ++i) {
            b[off + i] = (byte) (value & 0xff);
            value = value >>> 8;
        }
        for (; i < size; ++i) b[off + i] = 0;
        b[off + startByte] |= (byte) ((lead << startBit) & 0xff);
        if (startMask.length == 2)
            b[off + startByte + 1] |= (byte) (lead >>> (8 - startBit));
        b[off + endByte] |= (byte) ((trailing << endBit) & 0xff);
        if (endMask.length == 2)
            b[off + endByte + 1] |= (byte) (trailing >>> (8 - endBit));
    }

    /**
     * Replaces the prefix and trailing counts of an existing slot while keeping its record bits.
     * It clears the mask bits in startByte, zeroes every byte after it, then ORs in the new
     * counts.
     */
    private void writeBits(byte[] b, int off, int lead, int trailing) {
        b[off + startByte] &= 0xff ^ startMask[0];
        for (int i = startByte + 1; i < pointerSize; ++i)
            b[off + i] = 0;
        b[off + startByte] |= (byte) ((lead << startBit) & 0xff);
        if (startMask.length == 2)
            b[off + startByte + 1] |= (byte) (lead >>> (8 - startBit));
        b[off + endByte] |= (byte) ((trailing << endBit) & 0xff);
        if (endMask.length == 2)
            b[off + endByte + 1] |= (byte) (trailing >>> (8 - endBit));
    }

    /**
     * Widens the record number field of every slot by bitLen bytes.
     */
    private void insertGap(int bitLen) {
        // Rewrites slots from the last to the first, writing each at its new, wider position from
        // its top byte down. Every target lies at or beyond its source, so no unread slot is
        // overwritten. The slot array grows into the free area, so the caller must have keyCount *
        // bitLen free bytes.
        int i = (pointerSize + bitLen) * keyCount - 1;
        // When the counts start on a byte boundary, the bytes from startByte upward move up by
        // bitLen and zeros fill the gap.
        if (startBit == 0) {
            for (int fromPos = (keyCount - 1) * pointerSize; fromPos >= 0; fromPos -= pointerSize) {
                for (int j = pointerSize - 1; j >= startByte; --j) data[i--] = data[fromPos + j];
                for (int j = 0; j < bitLen; ++j) data[i--] = 0;
                for (int j = startByte - 1; j >= 0; --j) data[i--] = data[fromPos + j];
            }
        } else {
            // Otherwise startByte is split. Its high bits (the counts) move up with the upper
            // bytes, its low bits (record) stay, and bitLen - 1 zero bytes go between them.
            byte lsb = (byte) ((1 << startBit) - 1);
            byte msb = (byte) (~lsb);
            for (int fromPos = (keyCount - 1) * pointerSize; fromPos >= 0; fromPos -= pointerSize) {
                for (int j = pointerSize - 1; j > startByte; --j) data[i--] = data[fromPos + j];
                data[i--] = (byte) (data[fromPos + startByte] & msb);
                for (int j = 0; j < bitLen - 1; ++j) data[i--] = 0;
                data[i--] = (byte) (data[fromPos + startByte] & lsb);
                for (int j = startByte - 1; j >= 0; --j) data[i--] = data[fromPos + j];
            }
        }
        // Updates the header to match: free space, bitPos grown by 8 per byte, the record mask and
        // the slot size; then rebuilds the masks as readHeader does. Example: slot size 3, bitPos
        // 16 and bitLen 1 give slot size 4, bitPos 24 and mask 0xFFFFFF.
        freeBytes -= (keyCount * bitLen);
        CharUtil.writeLittleEndian(freeBytes, header, 12, 2);
        bitPos += (bitLen * 8);
        header[20] = (byte) bitPos;
        recordMask = -1 >>> (bitPos >= 32 ? 0 : (32 - bitPos));
        CharUtil.writeLittleEndian(recordMask, header, 14, 4);
        pointerSize += bitLen;
        header[23] = (byte) pointerSize;
        short i1 = CharUtil.unsigned(header[18]);
        short i2 = CharUtil.unsigned(header[19]);
        startByte = bitPos / 8;
        startBit = bitPos % 8;
        if (startBit + leadBits > 8) startMask = new byte[2];
        else startMask = new byte[1];
        startMask[0] = (byte) (i1 << startBit);
        if (startMask.length == 2)
            startMask[1] = (byte) (i1 >>> (8 - startBit));
        // end pos.
        endByte = (bitPos + leadBits) / 8;
        endBit = (bitPos + leadBits) % 8;
        // end size.
        if (endBit + tailBits > 8) endMask = new byte[2];
        else endMask = new byte[1];
        endMask[0] = (byte) (i2 << endBit);
        if (endMask.length == 2)
            endMask[1] = (byte) (i2 >>> (8 - endBit));
    }

    /**
     * Forces the next snapshotKeys call to decode again from slot 0; this is needed once data has
     * been rearranged.
     */
    private void invalidateCache() {
        cachedIndex = 88888;
    }

    /**
     * Offset in data where the key bytes of slot index - 1 start.
     */
    private int cachedOffset(int index) {
        if (cachedIndex != index) snapshotKeys(index);
        return cacheEnd;
    }

    /**
     * Decodes keys up to the given slot count and returns a copy of the last decoded key.
     */
    private byte[] snapshotKeys(int index) {
        // Decodes forward from the cached position when index is not below it, and otherwise
        // restarts at slot 0. After the call, keyCache is the key of slot index - 1, cacheSlot is
        // its slot offset and cacheEnd is the start of its bytes. Example: with cachedIndex 3 and
        // index 5, slots 3 and 4 are decoded.
        if (cachedIndex != index) {
            int count;
            if (index < cachedIndex) {
                count = index;
                cacheSlot = -pointerSize;
                cacheEnd = data.length;
                if (keyCache == null) keyCache = new byte[tree.keyLength];
            } else {
                count = index - cachedIndex;
                cacheSlot = (cachedIndex - 1) * pointerSize;
            }
            for (int j = 0; j < count; ++j) {
                cacheSlot += pointerSize;
                int start = extractBits(
                        this.startMask, this.data, cacheSlot + startByte,
                        startBit);
                int sub = extractBits(
                        this.endMask, this.data, cacheSlot + endByte,
                        endBit);
                int subLen = this.tree.keyLength - start - sub;
                cacheEnd -= subLen;
                for (int k = 0; k < subLen; ++k)
                    keyCache[start + k] = data[cacheEnd + k];
                for (int k = start + subLen; k < keyCache.length; ++k)
                    keyCache[k] = this.tree.padByte;
            }
            cachedIndex = index;
        }
        // Returns a copy so callers keep the key after the cache moves on.
        byte[] b = new byte[keyCache.length];
        for (int i = 0; i < keyCache.length; ++i) {
            b[i] = keyCache[i];
        }
        return b;
    }

    /**
     * Record number of slot index - 1, read over as many bytes as bitPos needs and then masked.
     */
    private int valueAt(int index) {
        if (cachedIndex != index) snapshotKeys(index);
        int bytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
        if (bytes > 4) bytes = 4;
        return CharUtil.readLittleEndian(data, cacheSlot, bytes) & recordMask;
    }

    /**
     * Finds the insertion point by decoding keys in order, then passes it to splitAndInsert along
     * with the decoded neighbours. id[0] is the key in leaf form and must not exceed keyLength
     * bytes. Marks header and data dirty; the caller writes them back.
     */
    private boolean insertIntoLeaf(byte[][] id, int record) throws SQLException {
        if (id[0].length > this.tree.keyLength)
            throw SQLState.SQLException(
                    "An unknown error when insert: keyLength is " + this.tree.keyLength +
                            " but the value length is " + id[0].length,
                    139264);
        int expectedResult;
        // The operator passed to paddedSizeReversed depends on indexType. As long as it reports no
        // bit 1, the slot's key belongs before the new one.
        if (this.tree.indexType != 1)
            expectedResult = 30;
        else expectedResult = 28;
        byte[] previous = new byte[this.tree.keyLength];
        int previousSub = 0;
        byte[] current = new byte[this.tree.keyLength];
        int currentRecordPosition = -this.pointerSize;
        int end = this.data.length;
        int subLen = 0;
        int start = 0;
        int sub = 0;
        int count = 0;
        while (count < keyCount) {
            currentRecordPosition += pointerSize;
            start = extractBits(this.startMask, this.data,
                    currentRecordPosition + this.startByte, this.startBit);
            sub = extractBits(this.endMask, this.data,
                    currentRecordPosition + this.endByte, this.endBit);
            subLen = this.tree.keyLength - start - sub;
            if (subLen < 0)
                throw SQLState.SQLException(
                        "Please reindex index expression " + this.tree.expression
                                + ": Found some corrupted information at:" + this.pageId,
                        143360);
            end -= subLen;
            for (int j = 0; j < subLen; ++j)
                current[start + j] = this.data[end + j];
            for (int j = start + subLen; j < current.length; ++j)
                current[j] = this.tree.padByte;
            int cmpResult = ArrayUtil.compareBytes(current, id[0]);
            // Keeps previous equal to the last key before the insertion point; splitAndInsert uses
            // it to compute the new key's shared prefix.
            if ((QueryClause.paddedSizeReversed(cmpResult, expectedResult) & 1) == 0) {
                for (int j = 0; j < subLen; ++j)
                    previous[start + j] = current[start + j];
                for (int j = 0; j < sub - previousSub; ++j) {
                    previous[start + subLen + j] = this.tree.padByte;
                }
                previousSub = sub;
                ++count;
                continue;
            }
            // For indexes whose indexType is not 1, a key that compares equal (0,
            // Integer.MAX_VALUE or Integer.MIN_VALUE) to an existing one is rejected as a
            // duplicate.
            if (this.tree.indexType != 1 && (cmpResult == 0 || cmpResult == Integer.MAX_VALUE
                    || cmpResult == Integer.MIN_VALUE))
                throw SQLState.SQLException(
                        "Failed to insert a duplicate key of Record " + record,
                        143360);
            break;
        }
        // The new key goes after all slots, so there is no following key to re-encode.
        if (count == keyCount) {
            // Append to last.
            currentRecordPosition += this.pointerSize;
            subLen = 0;
            start = 0;
            sub = 0;
        }
        splitAndInsert(count, id, record, previous, current, end,
                currentRecordPosition, subLen, start, sub);
        this.headerDirty = true;
        this.dataDirty = true;
        return true;
    }

    private void splitAndInsert(int count, byte[][] id, int record, byte[] previous, byte[] current, int end,
            int slotPos, int subLen, int start, int sub)
            throws SQLException {
        // Stores the new key at slot count, or splits the leaf when it does not fit. The new key
        // keeps only the bytes after its prefix shared with previous and before its trailing
        // padding. Example: keyLength 8, prefix 3 and trailing 2 store 3 bytes, needing
        // pointerSize + 3 bytes.
        int trailing = countTrailing(id[0], this.tree.padByte);
        int prefix = count == 0 ? 0 : commonPrefix(previous, id[0], id[0].length - trailing);
        int keyBytes = id[0].length - prefix - trailing;
        if (keyBytes < 0)
            throw SQLState.SQLException(
                    "Please reindex index expression " + this.tree.expression
                            + ": Found some corrupted information at:" + this.pageId,
                    143360);
        int needed = this.pointerSize + keyBytes;
        // If the record needs more bits than the slots hold, every slot, the new one included,
        // must widen by one byte per step. That adds keyCount + 1 bytes to needed for each byte.
        int recordBits = bitLength(record);
        int gap = 0;
        // Each extra byte of record number widens every slot.
        while (recordBits > bitPos) {
            recordBits -= 8;
            ++gap;
            needed += keyCount + 1;
        }
        int shared = 0;
        // The following key shares at least as many bytes with the new key as with previous. Those
        // extra shared bytes move into its prefix count and out of its stored bytes, saving that
        // much space.
        if (count < keyCount) {
            shared = commonPrefix(id[0], current, current.length - sub) - start;
            if (shared != 0) {
                start += shared;
                subLen -= shared;
                needed -= shared;
            }
        }
        if (freeBytes >= needed) {
            // insertGap already takes keyCount * gap bytes from freeBytes, so only the new slot's
            // extra bytes remain in needed. Slots before the insertion point move up by gap bytes
            // each.
            if (gap > 0) {
                insertGap(gap);
                slotPos += count * gap;
                needed -= keyCount * gap;
            }
            if (count < keyCount) {
                // The following slot's counts are rewritten before the slot array is shifted,
                // while that slot still sits at slotPos.
                if (shared != 0)
                    writeBits(this.data, slotPos, start, sub);
                BytesCodec.move(this.data, slotPos, slotPos + pointerSize, keyCount * pointerSize - slotPos);
                // keyStart is the lowest used key byte: slot array end plus free bytes. Key bytes
                // from there up to the following key move down by keyBytes - shared, and the
                // following key's shortened bytes are then written just below where the new key
                // goes.
                int keyStart = freeBytes + keyCount * pointerSize;
                BytesCodec.move(this.data, keyStart, keyStart + shared - keyBytes, end - keyStart);
                System.arraycopy(current, start, this.data, end + shared - keyBytes, subLen);
            }
            writeSlot(this.data, slotPos, record, prefix, trailing, this.pointerSize,
                    this.startMask, this.startByte, this.startBit,
                    this.endMask, this.endByte, this.endBit);
            // The new key's bytes end where the following key's old bytes ended, so keys stay laid
            // out in slot order from the end of data downward.
            System.arraycopy(id[0], prefix, this.data, end + shared - keyBytes + subLen, keyBytes);
            ++keyCount;
            CharUtil.writeLittleEndian(keyCount, header, 2, 2);
            freeBytes -= needed;
            CharUtil.writeLittleEndian(freeBytes, header, 12, 2);
        } else {
            // Split position in slots: count 0 becomes 1, count keyCount becomes keyCount - 1, and
            // other values are pulled towards a third, a half or two thirds. Example with 30
            // slots: count 25 gives 20, count 15 gives 15 and count 5 gives 10.
            int split = count;
            if (split == 0) split++;
            else if (split == keyCount) split--;
            else if (split > keyCount * 2 / 3) split = keyCount * 2 / 3;
            else if (split > keyCount / 3) split = keyCount / 2;
            else split = keyCount / 3;
            int rightCount = keyCount - split;
            boolean leftAdd = count < split;
            byte[] rightData = new byte[this.data.length];
            // Collected before data changes: the last key and record of the left half (slot split
            // - 1), the first key of the right half, and the last key and record of the leaf, each
            // with the offset of its bytes.
            byte[] splitKey = snapshotKeys(split);
            int splitRecord = valueAt(split);
            int splitEnd = cachedOffset(split);
            byte[] nextKey = snapshotKeys(split + 1);
            int nextEnd = cachedOffset(split + 1);
            int nextTrailing = countTrailing(nextKey, this.tree.padByte);
            byte[] lastKey = snapshotKeys(keyCount);
            int lastEnd = cachedOffset(keyCount);
            int lastRecord = valueAt(keyCount);
            invalidateCache();
            int nextBytes = nextKey.length - nextTrailing;
            // The first right key loses its predecessor, so it is stored whole except for trailing
            // padding at the end of rightData, and its slot's prefix count is set to 0.
            System.arraycopy(nextKey, 0, rightData, rightData.length - nextBytes, nextBytes);
            System.arraycopy(this.data, split * pointerSize, rightData, 0, rightCount * pointerSize);
            writeBits(rightData, 0, 0, nextTrailing);
            // The bytes of the remaining right keys, from lastEnd up to nextEnd, go directly below
            // that first key.
            System.arraycopy(this.data, lastEnd, rightData, rightData.length - nextBytes - (nextEnd - lastEnd),
                    nextEnd - lastEnd);
            int rightFree = rightData.length - rightCount * pointerSize - nextBytes - (nextEnd - lastEnd);
            int leftFree = splitEnd - split * pointerSize;
            int newPage = tree.allocateNodeId();
            int otherPage;
            // A split root keeps its page as the new internal root, so both halves need fresh
            // pages. A non-root node keeps its own page for one half and is evicted from the cache
            // because its contents change.
            if (this.parent == null) {
                otherPage = tree.allocateNodeId();
            } else {
                otherPage = pageId;
                tree.evictCachedNode(pageId);
            }
            if ((flags & 1) != 0) {
                flags &= 0xfffe;
                CharUtil.writeLittleEndian(flags, header, 0, 2);
            }
            // The new key goes left. The right half is written to newPage with this page as its
            // previous sibling and the old next page as its next; this node keeps the left half.
            // The shared header is written out for newPage before it is rewritten for this node.
            if (leftAdd) {
                // The right half moves to the new page.
                setPointer(nextPage, newPage, true);
                CharUtil.writeLittleEndian(rightCount, header, 2, 2);
                CharUtil.writeLittleEndian(otherPage, header, 4, 4);
                CharUtil.writeLittleEndian(rightFree, header, 12, 2);
                tree.currentPage().writeHeaderAndData(newPage, header, rightData);
                keyCount = split;
                CharUtil.writeLittleEndian(keyCount, header, 2, 2);
                CharUtil.writeLittleEndian(prevPage, header, 4, 4);
                nextPage = newPage;
                CharUtil.writeLittleEndian(nextPage, header, 8, 4);
                freeBytes = leftFree;
                CharUtil.writeLittleEndian(freeBytes, header, 12, 2);
            } else {
                // The left half moves to the new page.
                setPointer(prevPage, newPage, false);
                CharUtil.writeLittleEndian(split, header, 2, 2);
                CharUtil.writeLittleEndian(otherPage, header, 8, 4);
                CharUtil.writeLittleEndian(leftFree, header, 12, 2);
                tree.currentPage().writeHeaderAndData(newPage, header, this.data);
                keyCount = rightCount;
                CharUtil.writeLittleEndian(keyCount, header, 2, 2);
                prevPage = newPage;
                CharUtil.writeLittleEndian(prevPage, header, 4, 4);
                CharUtil.writeLittleEndian(nextPage, header, 8, 4);
                freeBytes = rightFree;
                CharUtil.writeLittleEndian(freeBytes, header, 12, 2);
                this.data = rightData;
            }
            // Root: the key is inserted into the half that now has room, and that half is written
            // to otherPage. After the swap, otherPage is the left page and newPage the right one.
            // The root then becomes an internal node with each half's last key as separator,
            // replaced by the new key when it landed at the end of that half.
            if (this.parent == null) {
                insertIntoLeaf(id, record);
                tree.currentPage().writeHeaderAndData(otherPage, header, this.data);
                if (!leftAdd) {
                    int swap = newPage;
                    newPage = otherPage;
                    otherPage = swap;
                }
                if (leftAdd && count == split) {
                    splitKey = id[1];
                    splitRecord = record;
                } else if (count == split + rightCount) {
                    lastKey = id[1];
                    lastRecord = record;
                }
                initNewNode(this, splitKey, 0, splitRecord, otherPage, lastKey, 0, lastRecord, newPage);
            } else {
                // Non-root: when the left half stays here, its parent entry takes the left half's
                // last key, followed by a new entry for newPage carrying the old last key.
                // Otherwise a new entry for the left page newPage with splitKey goes before this
                // node's entry. The parent is written back and the insert is retried in this node.
                int slot = this.findChildSlot();
                if (leftAdd) {
                    if (count == split) {
                        splitKey = id[1];
                        splitRecord = record;
                    }
                    ArrayUtil.copyInto(splitKey, this.parent.data, slot, this.tree.keyLength);
                    CharUtil.writeBigEndian(splitRecord, this.parent.data, slot + this.tree.keyLength, 4);
                    this.parent.insertEntry(slot + this.tree.keyLength + 4 + this.parent.pointerSize, lastKey,
                            lastRecord, newPage);
                } else {
                    this.parent.insertEntry(slot, splitKey, splitRecord, newPage);
                }
                this.parent.writeBack();
                insertIntoLeaf(id, record);
            }
        }
    }

    /**
     * Inserts an internal entry at byte offset pos, shifting later entries up. Example: keyLength
     * 10 and pointerSize 4 give 18-byte entries, so 2036 / 18 = 113 fit per page.
     */
    private void insertEntry(int pos, byte[] key, int record, int childPage) throws SQLException {
        int nodeEntrySize = tree.keyLength + 4 + pointerSize;
        if (this.data.length / nodeEntrySize > keyCount) {
            BytesCodec.move(this.data, pos, pos + nodeEntrySize, keyCount * nodeEntrySize - pos);
            ArrayUtil.copyInto(key, this.data, pos, tree.keyLength);
            CharUtil.writeBigEndian(record, this.data, pos + tree.keyLength, 4);
            CharUtil.writeBigEndian(childPage, this.data, pos + tree.keyLength + 4, pointerSize);
            ++keyCount;
            CharUtil.writeLittleEndian(keyCount, header, 2, 2);
        } else {
            // The page is full, so its keyCount + 1 entries are split with the same rule as
            // leaves. If pos falls in the left half, the entry at split - 1 is pushed into the
            // right half.
            byte[] rightData = new byte[this.data.length];
            int split = pos / nodeEntrySize;
            if (split == 0) ++split;
            else if (split == keyCount + 1) --split;
            else if (split > keyCount * 2 / 3) split = keyCount * 2 / 3;
            else if (split > keyCount / 3) split = keyCount / 2;
            else split = keyCount / 3;
            int rightCount = keyCount + 1 - split;
            if (pos < split * nodeEntrySize) {
                // The new entry stays in the left half.
                int from = (split - 1) * nodeEntrySize;
                System.arraycopy(this.data, from, rightData, 0, rightCount * nodeEntrySize);
                BytesCodec.move(this.data, pos, pos + nodeEntrySize, from - pos);
                ArrayUtil.copyInto(key, this.data, pos, tree.keyLength);
                CharUtil.writeBigEndian(record, this.data, pos + tree.keyLength, 4);
                CharUtil.writeBigEndian(childPage, this.data, pos + tree.keyLength + 4, pointerSize);
            } else {
                // Otherwise the right half holds the entries from split up to pos, then the new
                // entry, then the rest.
                int from = split * nodeEntrySize;
                System.arraycopy(this.data, from, rightData, 0, pos - from);
                ArrayUtil.copyInto(key, rightData, pos - from, tree.keyLength);
                CharUtil.writeBigEndian(record, rightData, pos - from + tree.keyLength, 4);
                CharUtil.writeBigEndian(childPage, rightData, pos - from + tree.keyLength + 4, pointerSize);
                System.arraycopy(this.data, pos, rightData, pos - from + nodeEntrySize,
                        keyCount * nodeEntrySize - pos);
            }
            if ((flags & 1) != 0) {
                flags &= 0xfffe;
                CharUtil.writeLittleEndian(flags, header, 0, 2);
            }
            // Pages and links work as in a leaf split: the right half goes to newPage after
            // otherPage, and the previous sibling is pointed at otherPage, which differs from
            // pageId only when a root moves.
            int newPage = tree.allocateNodeId();
            int otherPage;
            if (this.parent == null) {
                otherPage = tree.allocateNodeId();
            } else {
                otherPage = pageId;
                tree.evictCachedNode(pageId);
            }
            CharUtil.writeLittleEndian(rightCount, header, 2, 2);
            CharUtil.writeLittleEndian(otherPage, header, 4, 4);
            tree.currentPage().writeHeaderAndData(newPage, header, rightData);
            setPointer(nextPage, newPage, true);
            this.keyCount = split;
            CharUtil.writeLittleEndian(this.keyCount, header, 2, 2);
            CharUtil.writeLittleEndian(this.prevPage, header, 4, 4);
            this.nextPage = newPage;
            CharUtil.writeLittleEndian(this.nextPage, header, 8, 4);
            setPointer(prevPage, otherPage, false);
            // Root: the left half is written to otherPage, and a new two-entry root takes the last
            // keys of both halves as separators. Otherwise the parent entry takes the left half's
            // last key and record, and an entry for newPage is inserted after it, which may split
            // the parent in turn.
            if (this.parent == null) {
                tree.currentPage().writeHeaderAndData(otherPage, this.header, this.data);
                int leftLast = (split - 1) * nodeEntrySize;
                int leftRecord = CharUtil.readBigEndian(this.data, leftLast + tree.keyLength, 4);
                int rightLast = (rightCount - 1) * nodeEntrySize;
                int rightRecord = CharUtil.readBigEndian(rightData, rightLast + tree.keyLength, 4);
                initNewNode(this, this.data, leftLast, leftRecord, otherPage, rightData, rightLast, rightRecord,
                        newPage);
            } else {
                int leftLast = (split - 1) * nodeEntrySize;
                int leftRecord = CharUtil.readBigEndian(this.data, leftLast + tree.keyLength, 4);
                int slot = this.findChildSlot();
                System.arraycopy(this.data, leftLast, this.parent.data, slot, tree.keyLength);
                CharUtil.writeBigEndian(leftRecord, this.parent.data, slot + tree.keyLength, 4);
                int rightLast = (rightCount - 1) * nodeEntrySize;
                int rightRecord = CharUtil.readBigEndian(rightData, rightLast + tree.keyLength, 4);
                this.parent.insertEntry(slot + tree.keyLength + 4 + this.parent.pointerSize,
                        ArrayUtil.subArray(rightData, rightLast, tree.keyLength), rightRecord, newPage);
                this.parent.writeBack();
            }
        }
        headerDirty = true;
        dataDirty = true;
    }

    /**
     * Updates a sibling's link on disk. With next true it writes the previous-page field (offset
     * 4) of the page at pos, otherwise its next-page field (offset 8). The sibling is evicted from
     * the cache so a stale copy is not reused; pos -1 means there is no sibling.
     */
    private boolean setPointer(int pos, int pageId, boolean next) throws SQLException {
        if (pos == -1) return false;
        this.tree.currentPage().writeInt(pos + (next ? 4 : 8), pageId);
        this.tree.evictCachedNode(pos);
        return true;
    }

    /**
     * Bits needed for a positive value, and 0 for zero or negative values. Example: 10 takes 4
     * halvings to reach 0, giving 4.
     */
    protected static final int bitLength(int i) {
        int length = 0;
        for (; i > 0; i /= 2) ++length;
        return length;
    }

    /**
     * Returns a mask with the lowest i bits set.
     *
     * @param i the number of bits.
     * @return the mask.
     */
    private static final int lowBitsMask(int i) {
        int total = 0;
        for (int j = 0; j < i; ++j) {
            total <<= 1;
            ++total;
        }
        return total;
    }

    /**
     * Writes a leaf header whose two count fields are leadCount bits wide and sit in the top bits
     * of the slot, above the record bits. Example: pointerSize 3 and leadCount 4 give 24 - 8 = 16
     * record bits, record mask 0xFFFF and count masks 0x0F.
     */
    protected static final void writeLayout(byte[] header, int flags, int keyCount,
            int freeBytes, int prevPage, int nextPage, int leadCount, int pointerSize) {
        writeHeaderFields(header, flags, keyCount, prevPage, nextPage);
        CharUtil.writeLittleEndian(freeBytes, header, 12, 2);
        header[20] = (byte) (pointerSize * 8 - 2 * leadCount);
        header[21] = (byte) leadCount;
        header[22] = header[21];
        header[23] = (byte) pointerSize;
        CharUtil.writeLittleEndian(
                -1 >>> (header[20] >= 32 ? 0 : (32 - header[20])), header, 14, 4);
        header[18] = (byte) lowBitsMask(leadCount);
        header[19] = header[18];
    }

    /**
     * Turns the node into an internal root node with two entries.
     */
    private static final void initNewNode(BTreeNode node,
            byte[] leftEntry, int leftPos, int leftPointer, int leftPage,
            byte[] rightEntry, int rightPos, int rightPointer, int rightPage) {
        // A former leaf gets the internal sizes and its leaf fields cleared, so later code treats
        // it as internal.
        if (node.header.length == 24) {
            node.header = new byte[12];
            node.data = new byte[2036];
            node.freeBytes = 0;
            node.recordMask = 0;
            node.bitPos = 0;
            node.leadBits = 0;
            node.tailBits = 0;
            node.startByte = 0;
            node.startBit = 0;
            node.endByte = 0;
            node.endBit = 0;
            node.startMask = null;
            node.endMask = null;
            node.pointerSize = 4;
        }
        // Flags 1: root and not leaf; the root has no siblings.
        node.flags = 1;
        CharUtil.writeLittleEndian(node.flags, node.header, 0, 2);
        node.keyCount = 2;
        CharUtil.writeLittleEndian(node.keyCount, node.header, 2, 2);
        node.prevPage = -1;
        CharUtil.writeLittleEndian(node.prevPage, node.header, 4, 4);
        node.nextPage = -1;
        CharUtil.writeLittleEndian(node.nextPage, node.header, 8, 4);
        // Writes two entries: the key copied from leftEntry at leftPos, its 4-byte record and
        // child page, then the same for the right side.
        int i = 0;
        System.arraycopy(leftEntry, leftPos, node.data, i, node.tree.keyLength);
        i += node.tree.keyLength;
        CharUtil.writeBigEndian(leftPointer, node.data, i, 4);
        i += 4;
        CharUtil.writeBigEndian(leftPage, node.data, i, node.pointerSize);
        i += node.pointerSize;
        System.arraycopy(rightEntry, rightPos, node.data, i, node.tree.keyLength);
        i += node.tree.keyLength;
        CharUtil.writeBigEndian(rightPointer, node.data, i, 4);
        CharUtil.writeBigEndian(rightPage, node.data, i + 4, node.pointerSize);
    }

    protected static final void writeHeaderFields(byte[] header, int flags, int keyCount, int prevPage, int nextPage) {
        CharUtil.writeLittleEndian(flags, header, 0, 2);
        CharUtil.writeLittleEndian(keyCount, header, 2, 2);
        CharUtil.writeLittleEndian(prevPage, header, 4, 4);
        CharUtil.writeLittleEndian(nextPage, header, 8, 4);
    }

    /**
     * Creates an empty leaf page with 0 keys, 2024 free bytes, no siblings, 3-byte slots and count
     * fields of bitLength(keyLength) bits. It is written as a full 2048-byte page and then loaded
     * as a child.
     */
    private BTreeNode createChild(int parentSlot) throws SQLException {
        byte[] header = new byte[2048];
        writeLayout(header, 2, 0, 2024, -1, -1, bitLength(tree.keyLength), 3);
        int newPageId = tree.allocateNodeId();
        tree.currentPage().writeAt(newPageId, header);
        return loadChild(this, newPageId, parentSlot);
    }

    /**
     * Replaces the tree's contents with the keys from keys, then flushes the tree header.
     */
    public void dumpAll(KeySource keys) throws SQLException {
        rebuildTree(this.tree.padByte, this, keys, this.tree.keyLength);
        this.tree.flushHeader();
    }

    /**
     * Rebuilds the B-Tree index from sorted keys, leaf level first.
     *
     * @throws SQLException Error occured for binary IO operations.
     */
    private static final void rebuildTree(byte padByte, BTreeNode node, KeySource keys, int keyLength)
            throws SQLException {
        // Packs keys into leaves from left to right. Each full leaf is written, and a separator
        // entry holding its last key, last record and page is buffered in sorted. The internal
        // levels are then built from those separators, one level at a time, until a level fits in
        // one page, which becomes the root at node.pageId.
        byte[] entry = new byte[keyLength + 8];
        RecordBuffer sorted = new RecordBuffer(entry.length, keys.capacity(), 500);
        int flags = 2;
        // Slots need at least 6 record bits besides the two count fields, which sets the smallest
        // slot size. Example: keyLength 10 gives bits 4 and minimum 2, since 16 - 8 = 8. Layouts
        // then exist for slot sizes 2 to 6, with 8, 16, 24, 32 and 40 record bits.
        int bits = bitLength(keyLength);
        int minimum;
        for (minimum = 2; minimum * 8 - bits * 2 < 6; ++minimum) ;
        byte[][] pages = new byte[7 - minimum][];
        byte[][] startMasks = new byte[pages.length][];
        byte[][] endMasks = new byte[pages.length][];
        int[] pointerSizes = new int[pages.length];
        int[] bitPositions = new int[pages.length];
        int[] startBytes = new int[pages.length];
        int[] startBits = new int[pages.length];
        int[] endBytes = new int[pages.length];
        int[] endBits = new int[pages.length];
        // Derives each layout's masks and offsets once, as readHeader does, so the loop below can
        // pick layout k by record size.
        for (int i = 0; i < pages.length; ++i) {
            pages[i] = new byte[2048];
            writeLayout(pages[i], flags, 0, 2024, -1, -1, bits, minimum + i);
            byte[] page = pages[i];
            CharUtil.readLittleEndian(page, 14, 4);
            short startValue = CharUtil.unsigned(page[18]);
            short endValue = CharUtil.unsigned(page[19]);
            short bitPosition = CharUtil.unsigned(page[20]);
            short leadLength = CharUtil.unsigned(page[21]);
            short tailLength = CharUtil.unsigned(page[22]);
            short slotSize = CharUtil.unsigned(page[23]);
            int mStartByte = bitPosition / 8;
            int mStartBit = bitPosition % 8;
            byte[] mStartMask;
            if (mStartBit + leadLength > 8) mStartMask = new byte[2];
            else mStartMask = new byte[1];
            mStartMask[0] = (byte) (startValue << mStartBit);
            if (mStartMask.length == 2)
                mStartMask[1] = (byte) (startValue >>> (8 - mStartBit));
            int mEndByte = (bitPosition + leadLength) / 8;
            int mEndBit = (bitPosition + leadLength) % 8;
            byte[] mEndMask;
            if (mEndBit + tailLength > 8) mEndMask = new byte[2];
            else mEndMask = new byte[1];
            mEndMask[0] = (byte) (endValue << mEndBit);
            if (mEndMask.length == 2)
                mEndMask[1] = (byte) (endValue >>> (8 - mEndBit));
            startMasks[i] = mStartMask;
            endMasks[i] = mEndMask;
            pointerSizes[i] = slotSize;
            bitPositions[i] = bitPosition;
            startBytes[i] = mStartByte;
            startBits[i] = mStartBit;
            endBytes[i] = mEndByte;
            endBits[i] = mEndBit;
        }
        int leftPage = -1;
        int realRightPage = -1;
        byte[] left = new byte[keyLength];
        byte[] right = new byte[keyLength];
        int rightingRecordNumber = 0;
        int entryKeyCount = 0;
        int freeBytes = 2024;
        int k = 0;
        for (int i = 0; i < keys.size(); ++i) {
            keys.readKey(i, right);
            keys.readEntry(i, entry);
            int record = CharUtil.readBigEndian(entry, 0, 4);
            int recordBits = bitLength(record);
            // A record too large for layout k switches to the first layout wide enough. If the
            // current leaf already holds keys, the loop rewinds to the leaf's first key and
            // refills it with the new layout.
            if (recordBits > bitPositions[k]) {
                do {
                    // Enlarge the record field.
                    ++k;
                } while (bitPositions[k] < recordBits);
                freeBytes = 2024;
                if (entryKeyCount > 0) {
                    // Restart the current leaf with the wider layout.
                    ArrayUtil.clear(pages[k], 24, 2024);
                    i -= entryKeyCount;
                    --i;
                    entryKeyCount = 0;
                    continue;
                }
            }
            int trailing = countTrailing(right, padByte);
            int prefix = entryKeyCount == 0 ? 0 : commonPrefix(left, right, right.length - trailing);
            int keyBytes = right.length - prefix - trailing;
            // Page buffers include the 24-byte header, so slots start at offset 24 and each key's
            // bytes go just below the previous key's, at the top of the free area.
            if (freeBytes >= pointerSizes[k] + keyBytes) {
                // appended to the current leaf node.
                writeSlot(pages[k], 24 + entryKeyCount * pointerSizes[k], record,
                        prefix, trailing, pointerSizes[k],
                        startMasks[k], startBytes[k], startBits[k],
                        endMasks[k], endBytes[k], endBits[k]);
                System.arraycopy(right, prefix, pages[k],
                        24 + entryKeyCount * pointerSizes[k] + freeBytes - keyBytes, keyBytes);
                freeBytes -= (pointerSizes[k] + keyBytes);
                ++entryKeyCount;
                // left now holds the last key placed; it serves for the next prefix and as the
                // leaf's separator.
                byte[] swap = left;
                left = right;
                right = swap;
                rightingRecordNumber = record;
            } else {
                // The leaf is full. It is written at the page reserved by the previous leaf, or at
                // a new page; a page for the next leaf is reserved so this header can link to it.
                // The current key is then retried in the emptied leaf.
                int currentPage;
                if (realRightPage == -1) {
                    currentPage = node.tree.allocateNodeId();
                } else {
                    currentPage = realRightPage;
                    node.tree.evictCachedNode(currentPage);
                }
                realRightPage = node.tree.allocateNodeId();
                writeLayout(pages[k], flags, entryKeyCount, freeBytes, leftPage, realRightPage, bits,
                        pointerSizes[k]);
                node.tree.currentPage().writeAt(currentPage, pages[k]);
                leftPage = currentPage;
                ArrayUtil.clear(pages[k], 24, 2024);
                System.arraycopy(left, 0, entry, 0, keyLength);
                CharUtil.writeBigEndian(rightingRecordNumber, entry, keyLength, 4);
                CharUtil.writeBigEndian(currentPage, entry, keyLength + 4, 4);
                sorted.append(entry);
                entryKeyCount = 0;
                freeBytes = 2024;
                k = 0;
                --i;
            }
        }
        int pageAddress;
        // A single leaf becomes the root at node.pageId. Otherwise the last leaf goes to its
        // reserved page with no next sibling, and its separator is added.
        if (realRightPage == -1) {
            pageAddress = node.pageId;
            flags |= 1;
        } else {
            pageAddress = realRightPage;
            realRightPage = -1;
            System.arraycopy(left, 0, entry, 0, keyLength);
            CharUtil.writeBigEndian(rightingRecordNumber, entry, keyLength, 4);
            CharUtil.writeBigEndian(pageAddress, entry, keyLength + 4, 4);
            sorted.append(entry);
        }
        writeLayout(pages[k], flags, entryKeyCount, freeBytes, leftPage, realRightPage, bits,
                pointerSizes[k]);
        node.tree.currentPage().writeAt(pageAddress, pages[k]);
        if (sorted.size() > 0) {
            // Build the internal levels from the collected separators.
            int innerFlags = 0;
            byte[] header = new byte[2048];
            writeHeaderFields(header, innerFlags, 0, -1, -1);
            // Internal pages use 12-byte headers and entries of keyLength + 8 bytes, so 2036 /
            // entry.length entries fit per page.
            int limit = 2036 / entry.length;
            int end;
            // Each pass reads separators from begin to end and appends the separators of the pages
            // it writes; the next pass starts at the old end. A pass that writes a single page
            // writes the root and appends nothing, so the loop ends.
            for (int begin = 0; (end = sorted.size()) > begin; begin = end) {
                int innerLeftPage = -1;
                int innerRightPage = -1;
                int innerCount = 0;
                ArrayUtil.clear(header, 12, 2036);
                for (int i = begin; i < end; ++i) {
                    sorted.get(i, entry);
                    if (limit > innerCount) {
                        System.arraycopy(entry, 0, header,
                                12 + innerCount * entry.length,
                                entry.length);
                        ++innerCount;
                    } else {
                        int currentPage;
                        if (innerRightPage == -1) {
                            currentPage = node.tree.allocateNodeId();
                        } else {
                            currentPage = innerRightPage;
                            node.tree.evictCachedNode(currentPage);
                        }
                        innerRightPage = node.tree.allocateNodeId();
                        writeHeaderFields(header, innerFlags, innerCount, innerLeftPage, innerRightPage);
                        node.tree.currentPage().writeAt(currentPage, header);
                        innerLeftPage = currentPage;
                        ArrayUtil.clear(header, 12, 2036);
                        // A full page's separator is its last entry, with the child page replaced
                        // by the page just written.
                        sorted.get(i - 1, entry);
                        CharUtil.writeBigEndian(currentPage, entry, keyLength + 4, 4);
                        sorted.append(entry);
                        innerCount = 0;
                        --i;
                    }
                }
                int innerPage;
                if (innerRightPage == -1) {
                    innerPage = node.pageId;
                    innerFlags |= 1;
                } else {
                    innerPage = innerRightPage;
                    innerRightPage = -1;
                    CharUtil.writeBigEndian(innerPage, entry, keyLength + 4, 4);
                    sorted.append(entry);
                }
                writeHeaderFields(header, innerFlags, innerCount, innerLeftPage, innerRightPage);
                node.tree.currentPage().writeAt(innerPage, header);
            }
        }
        sorted.close();
    }

    /**
     * Adds key id with its record. Leaves insert directly. Internal nodes pick a child by binary
     * search over the separators: the last match when indexType is not 1, the first match
     * otherwise. An empty node gets its first child created, and a key above every separator is
     * first pushed down the rightmost path as the new last separator. Each modified node is
     * written back on the way.
     */
    public boolean insert(byte[][] id, int record) throws SQLException {
        if ((this.flags & 2) != 0) {
            return insertIntoLeaf(id, record);
        }
        int nodeEntrySize = this.tree.keyLength + 4 + this.pointerSize;
        int index;
        int found;
        if (this.tree.indexType != 1) {
            index = ArrayUtil.binarySearchLast(this.data, 0, keyCount, nodeEntrySize, id[1]);
            found = 0;
        } else {
            index = ArrayUtil.binarySearchFirst(this.data, 0, keyCount, nodeEntrySize, id[1]);
            found = 1;
        }
        // The key is absent, so index is its insertion point.
        if (index < 0) {
            index = -1 - index;
            found = 1;
        }
        int offset = index * nodeEntrySize;
        int previousCmp = -1;
        // previousCmp compares the separator before index with the key; at the end of the entries
        // it also decides whether the key equals the last separator.
        if (index > 0 && this.tree.indexType != 1) {
            previousCmp = ArrayUtil.compare(this.data, offset - nodeEntrySize, this.tree.keyLength, id[1]);
            if (index == keyCount) {
                found = previousCmp;
            }
        }
        // An empty internal node gets a new leaf child holding the key, plus one entry pointing to
        // that child.
        if (keyCount == 0) {
            BTreeNode child = createChild(0);
            child.insert(id, record);
            child.writeBack();
            insertEntry(offset, id[1], record, child.pageId);
            return true;
        }
        // The key equals the last separator, so the last entry is used and its record is replaced.
        if (index == keyCount && found == 0) {
            index--;
            offset -= nodeEntrySize;
            CharUtil.writeBigEndian(record, this.data, offset + this.tree.keyLength, 4);
            dataDirty = true;
            writeBack();
        }
        BTreeNode child;
        if (index >= keyCount) {
            // The key is beyond the last separator: update the last entry on the way down.
            child = this;
            // Each level's last entry takes the new key and record and is written back. The walk
            // then follows that entry down until it reaches a leaf or an empty node.
            do {
                int last = (child.keyCount - 1) * (this.tree.keyLength + 4 + child.pointerSize);
                ArrayUtil.copyInto(id[1], child.data, last, child.tree.keyLength);
                CharUtil.writeBigEndian(record, child.data, last + this.tree.keyLength, 4);
                child.dataDirty = true;
                child.writeBack();
                child = loadChild(child,
                        CharUtil.readBigEndian(child.data, last + this.tree.keyLength + 4, child.pointerSize),
                        last);
            } while (child.keyCount > 0 && (child.flags & 2) == 0);
        } else {
            child = loadChild(this,
                    CharUtil.readBigEndian(this.data, offset + this.tree.keyLength + 4, pointerSize), offset);
            // When the preceding separator equals the key and the chosen child's data starts with
            // bytes above the key, the preceding child is used instead.
            if (found > 0 && previousCmp == 0
                    && ArrayUtil.compare(child.data, 0, this.tree.keyLength, id[1]) > 0) {
                int previousOffset = offset - nodeEntrySize;
                child = loadChild(this,
                        CharUtil.readBigEndian(this.data, previousOffset + this.tree.keyLength + 4, pointerSize),
                        previousOffset);
            }
        }
        // The child's changes are stored right after its insert.
        boolean result = child.insert(id, record);
        child.writeBack();
        return result;
    }

    /**
     * Removes the slot holding key id[0] with exactly this record. Returns false once the key is
     * passed or the slots run out.
     */
    private boolean removeFromLeaf(byte[][] id, int record) throws SQLException {
        byte[] previous = new byte[this.tree.keyLength];
        int previousSub = 0;
        byte[] current = new byte[this.tree.keyLength];
        int currentRecordPosition = -this.pointerSize;
        int end = this.data.length;
        int subLen = 0;
        int precedeBits = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
        if (precedeBits > 4) precedeBits = 4;
        int count;
        for (count = 0; count < keyCount; ++count) {
            currentRecordPosition += pointerSize;
            int start = extractBits(
                    startMask, data,
                    currentRecordPosition + startByte,
                    startBit);
            int sub = extractBits(
                    endMask, data,
                    currentRecordPosition + endByte,
                    endBit);
            subLen = this.tree.keyLength - start - sub;
            end -= subLen;
            for (int j = 0; j < subLen; ++j)
                current[start + j] = this.data[end + j];
            for (int j = start + subLen; j < current.length; ++j) current[j] = this.tree.padByte;
            int cmpResult = ArrayUtil.compareBytes(current, id[0]);
            if (cmpResult > 0) return false;
            if (cmpResult == 0
                    && (CharUtil.readLittleEndian(data, currentRecordPosition, precedeBits) & recordMask) == record)
                break;
            for (int j = 0; j < subLen; ++j) previous[start + j] = current[start + j];
            for (int j = 0; j < sub - previousSub; ++j) {
                previous[start + subLen + j] = this.tree.padByte;
            }
            previousSub = sub;
        }
        if (count == keyCount) return false;
        // The following key's stored bytes depended on the removed key as their prefix. It is
        // decoded over current, which still holds the removed key, giving the full next key; it is
        // then re-encoded against previous, and the key area above it shifts up by the bytes
        // saved. Example: the removed key stores 3 bytes, the next 2, and the re-encoded next 4,
        // so merged is 5 and freed is 1.
        int freed = subLen;
        if (count < keyCount - 1) {
            // The following key absorbs the prefix shared with the removed one.
            int removedLen = subLen;
            int removedEnd = end;
            BytesCodec.move(data, currentRecordPosition + pointerSize, currentRecordPosition,
                    (keyCount - count - 1) * pointerSize);
            int start = extractBits(
                    startMask, data,
                    currentRecordPosition + startByte,
                    startBit);
            int sub = extractBits(
                    endMask, data,
                    currentRecordPosition + endByte,
                    endBit);
            int nextLen = this.tree.keyLength - start - sub;
            int nextEnd = end - nextLen;
            for (int j = 0; j < nextLen; ++j)
                current[start + j] = this.data[nextEnd + j];
            for (int j = start + nextLen; j < current.length; ++j) current[j] = this.tree.padByte;
            int prefix;
            if (count == 0) prefix = 0;
            else prefix = commonPrefix(previous, current, current.length - sub);
            int merged = freed + nextLen;
            int newLen = this.tree.keyLength - prefix - sub;
            freed = merged - newLen;
            BytesCodec.move(data, keyCount * pointerSize, keyCount * pointerSize + freed,
                    nextEnd - keyCount * pointerSize);
            System.arraycopy(current, prefix, this.data, removedEnd + removedLen - newLen, newLen);
            writeBits(this.data, currentRecordPosition, prefix, sub);
        }
        // The page gains the freed key bytes plus one slot.
        int released = freed + pointerSize;
        keyCount--;
        CharUtil.writeLittleEndian(keyCount, header, 2, 2);
        freeBytes += released;
        CharUtil.writeLittleEndian(freeBytes, header, 12, 2);
        // An emptied non-root leaf is unlinked from both siblings, its page is freed and uncached,
        // and its entry is removed from the parent; the parent may empty in turn and cascade
        // upward.
        if (parent != null && keyCount == 0) {
            setPointer(prevPage, nextPage, false);
            setPointer(nextPage, prevPage, true);
            int slot = this.findChildSlot();
            tree.setFreePage(pageId);
            tree.removeCachedNode(this);
            parent.removeAt(slot);
            parent.writeBack();
        }
        headerDirty = true;
        dataDirty = true;
        return true;
    }

    /**
     * Removes the internal entry at byte offset pairPos by shifting later entries down. An emptied
     * non-root node then removes itself from its parent in the same way.
     */
    private void removeAt(int pairPos) throws SQLException {
        int length = tree.keyLength + 4 + pointerSize;
        BytesCodec.move(this.data,
                pairPos + length, pairPos,
                (keyCount - 1) * length - pairPos);
        --keyCount;
        CharUtil.writeLittleEndian(keyCount, header, 2, 2);
        if (parent != null && keyCount == 0) {
            setPointer(prevPage, nextPage, false);
            setPointer(nextPage, prevPage, true);
            int slot = this.findChildSlot();
            tree.setFreePage(pageId);
            tree.removeCachedNode(this);
            parent.removeAt(slot);
            parent.writeBack();
        }
        headerDirty = true;
        dataDirty = true;
    }

    /**
     * Deletes the entry with this key and record; returns false if no such entry was found.
     */
    protected boolean deleteByKey(byte[][] key, int record) throws SQLException {
        return this.removeFromNode(key, CharUtil.toBigEndian(record), record);
    }

    /**
     * Delete a key in the tree.
     *
     * @param id  The key and the original key to be removed.
     * @param b   The record id as bytes.
     * @param rec The record id.
     * @throws SQLException Must not be catched.
     */
    private boolean removeFromNode(byte[][] id, byte[] b, int rec)
            throws SQLException {
        if ((this.flags & 2) != 0) return removeFromLeaf(id, rec);
        int nodeEntrySize = this.tree.keyLength + 4 + this.pointerSize;
        // Descends like lookup: starting at the binary-search position of id[1], it tries children
        // whose separator is not below the key. A successful removal writes the child back, and a
        // separator above the key ends the search.
        int index = ArrayUtil.binarySearch(this.data, 0, this.keyCount, nodeEntrySize, id[1]);
        int end = this.keyCount;
        if (index < 0) index = -1 - index;
        if (this.tree.indexType != 1 && index < this.keyCount) end = index + 1;
        int i = index * nodeEntrySize;
        for (int j = index; j < end; ++j) {
            int cmp = ArrayUtil.compareAt(this.data, i, id[1]);
            if (cmp >= 0) {
                BTreeNode child = loadChild(this,
                        CharUtil.readBigEndian(
                                this.data,
                                i + this.tree.keyLength + 4,
                                this.pointerSize),
                        i);
                if (child.removeFromNode(id, b, rec)) {
                    child.writeBack();
                    return true;
                }
                if (cmp > 0) return false;
            }
            i += nodeEntrySize;
        }
        return false;
    }
}
