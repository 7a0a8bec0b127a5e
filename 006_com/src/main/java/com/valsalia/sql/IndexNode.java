/*
 * Stores and searches one page of a disk-backed tree index. Internal pages hold fixed-size entries
 * of key, record pointer and child page offset, and each separator key is the largest key of its
 * child. Leaf pages hold bit-packed entries whose key bytes are prefix- and pad-compressed and
 * stacked downward from the end of the page. Nodes are loaded through the block's cache, decoded
 * by readHeader, changed in memory and written back by flush, which writes only the dirty header
 * or data. Searches descend from the root; inserts and deletes change a leaf, split or empty pages
 * and push separator changes up through insertAt and removeAt. buildLeaves writes a whole tree
 * bottom-up from ordered input.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.RecordSpool;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowSource;

import java.sql.SQLException;

/**
 * A node is a leaf when bit 2 of flags is set and the root when bit 1 is set; every method
 * branches on the leaf bit first because the two page kinds share no body layout.
 */
public class IndexNode extends TreeNode {
    /**
     * Raw page header. Internal pages use 12 bytes (flags, entry count, previous and next page);
     * leaves use 24, adding free space, value mask, field masks, bit offset, field widths and
     * entry size at bytes 12 to 23.
     */
    protected byte[] header;
    /**
     * Set when header bytes change in memory; flush writes the header and clears the flag, and the
     * same holds for dataDirty and the body.
     */
    protected boolean headerDirty = false;
    /**
     * Page body after the header. Internal pages lay entries of keyLength key bytes, a 4-byte
     * record pointer and an entrySize-byte child offset from byte 0 in key order; leaves put
     * packed entries from byte 0 and key bytes downward from the end, with freeSpace bytes
     * between.
     */
    protected byte[] pageData;
    protected boolean dataDirty = false;
    protected int entryCount = 0;
    /**
     * For leaves, the byte size of one packed entry, taken from header byte 23; internal pages
     * keep 4 as the width of the child page offset.
     */
    protected short entrySize = 4;

    protected static final int TYPE_ROOT = 0;
    protected static final int TYPE_INTERNAL = TYPE_ROOT + 1;
    protected static final int TYPE_LEAF = TYPE_INTERNAL + 1;

    /**
     * Width of the record pointer stored after each internal key.
     */
    private static final int POINTER_SIZE = 4;

    // offset of this node's entry inside the parent page
    private int slot;

    // Copied from the header information
    private int flags = 0;

    /**
     * Sibling links at header bytes 4 and 8; -1 means no neighbour, and unlinkPage skips it.
     */
    private int prevPage = 0;

    private int nextPage = 0;

    /**
     * Bytes between the end of the leaf entry array and the lowest stored key byte; a new entry
     * needs entrySize plus its middle key bytes from it.
     */
    private int freeSpace = 0;

    /**
     * Low bitOffset bits set; ANDed onto the bytes read from a leaf entry so that the left and
     * right fields drop out of the record number.
     */
    private int valueMask = 0;

    /**
     * Mask of the left-length field over one or two bytes from leftByteOffset of an entry, already
     * shifted by leftBitShift; rightMask does the same for the right field.
     */
    private byte[] leftMask = null;

    private byte[] rightMask = null;

    /**
     * Byte and bit where the left field starts, both derived from bitOffset; the right field
     * follows at bitOffset plus leftWidth.
     */
    private int leftByteOffset;

    private int leftBitShift;

    private int rightByteOffset;

    private int rightBitShift;

    /**
     * Number of low bits of a leaf entry that hold the record number; the left field begins right
     * above them.
     */
    private short bitOffset = 0;

    /**
     * Bit widths of the left field (bytes shared with the previous key) and the right field
     * (trailing pad bytes of the key).
     */
    private short leftWidth = 0;

    private short rightWidth = 0;

    // cache for decoding leaf entries one after another
    private transient byte[] rowCache = null;

    /**
     * Count of leaf entries the materialize cursor has decoded; resetting it to 88888 makes a
     * request for any smaller count restart decoding from the first entry.
     */
    private transient int cachedIndex = 88888;

    /**
     * Offset in pageData where the middle bytes of the last decoded entry start.
     */
    private transient int cachedOffset;

    /**
     * Offset of the last decoded entry's packed bytes.
     */
    private transient int cachedEntryOffset;

    /**
     * Tests a key against the condition of the given source. Callers read bit 1
     * as a match, bit 2 as "no later key can match" and bit 4 as "the key lies
     * before the matching range".
     */
    protected final static int search(TableBlock block, byte[] key, int offset,
            int keyLength, byte[][] entries, RowSource source,
            boolean withPointer) throws SQLException {
        // The search starts at the middle of the whole entries array, which serves as comparison
        // bounds and, for operator 1091, as the store for the last key seen.
        return binarySearch(block, key, offset, keyLength, entries, source,
                (entries.length - 1) / 2, 0, entries.length - 1, withPointer);
    }

    /**
     * Picks a rule from source.operator; t is the result of compareRange of the key against
     * entries[i], where the operator rules treat Integer.MAX_VALUE apart from a plain sign.
     */
    private static final int binarySearch(TableBlock block, byte[] key,
            int offset, int keyLength, byte[][] entries, RowSource source,
            int i, int start, int end, boolean withPointer)
            throws SQLException {
        // Operator 1093 matches every key.
        if (source.operator == 1093) return 1;

        // For operator 1091, entries[i] remembers the last key seen, so a repeat of it returns 0
        // and equal keys in a row count once; a new key is stored and returns 1. With withPointer,
        // internal entries always return 1, so scan skips no child and never stops early.
        if (source.operator == 1091) {
            if (withPointer) return 1;
            if (entries[i] == null)
                entries[i] = ByteArrayUtil.copyRange(key, offset, keyLength);
            else {
                if (block.compareRange(key, offset, keyLength, entries[i]) == 0)
                    return 0;

                ByteArrayUtil.copy(key, offset, entries[i], 0, keyLength);
            }

            return 1;
        }

        // Every remaining rule needs the comparison with entries[i].
        int t = block.compareRange(key, offset, keyLength, entries[i]);

        switch (source.operator) {
        case 1071: {
            // A full-length exact match needs no further test.
            if (t == 0 && keyLength == block.keyLength) {
                return 1;
            }

            // A definite order ends the walk when the key is above the entry (2) and marks it as
            // before the range when below (4). Equality on a shorter key and Integer.MAX_VALUE
            // fall through to the expression evaluation.
            if (t != 0 && t != Integer.MAX_VALUE) {
                if (t > 0) return 2;
                return 4;
            }

            // The key bytes are copied, wrapped with a 0 byte and evaluated against the operand
            // and escape with code 96; only a Boolean true counts as a match.
            Object o = RowSource.evaluate(ByteArrayUtil.wrap(ByteArrayUtil.copyRange(key, offset,
                    keyLength), (byte) 0), new Object[]{source.operand, source.escape},
                    96, null);
            return o instanceof Boolean && ((Boolean) o).booleanValue() ? 1
                    : 0;
        }

        // Walks from entry i upward. An equal key or Integer.MAX_VALUE matches, a key below entry
        // i lies before the range, and a key above it moves on to the next entry. At the last
        // entry, a key at or below it matches and one above it ends the walk.
        case 1078: {
            if (t == 0 || t == Integer.MAX_VALUE)
                return 1;

            if (i < end) {
                return t < 0 ? 4
                        : binarySearch(block, key, offset, keyLength, entries,
                                source, i + 1, start, end, withPointer);
            }

            if (t <= 0)
                return 1;
            return 2;
        }

        // Binary search for an entry equal to the key: start or end narrows around i, and
        // recursion stops when the range is empty or the midpoint repeats.
        case 1081: {
            if (t == 0 || t == Integer.MAX_VALUE) {
                return 1;
            }

            if (t > 0)
                start = i + 1;
            else
                end = i - 1;
            int m = (start + end) / 2;

            if (start <= end && m != i)
                return binarySearch(block, key, offset, keyLength, entries, source,
                        m, start, end, withPointer);
            // No equal entry was found. A key above the last entry ends the walk (2), one below
            // the first lies before the range (4), and one falling between entries is no match
            // (0).
            if (t > 0)
                return i >= entries.length - 1 ? 2 : 0;
            return i <= 0 ? 4 : 0;
        }
        }

        // Other operators map the comparison through ColumnCondition.compareCode.
        return ColumnCondition.compareCode(t, source.operator);
    }

    /**
     * for table scan,such as index navigator
     * 
     * @throws SQLException
     */
    protected final IntList collectEntries()
            throws SQLException {
        // collectInto appends depth-first through the separators, so the list starts in the order
        // of the index keys.
        IntList keys = new IntList();
        collectInto(keys);
        // Record numbers come out in key order; they are sorted numerically only when the block's
        // first descending flag is set.
        if (block.descending[0]) keys.sort();
        return keys;
    }

    public boolean flush() throws SQLException {
        // Determine write option: header and data, header only, or data only
        TableBlock block = (TableBlock) this.block;
        // block.flushHeader runs on every flush, and its result is returned when this node has
        // nothing dirty. Otherwise the header goes to position and the body directly after it,
        // writing only the parts that changed.
        boolean bb = block.flushHeader();
        if (headerDirty && dataDirty) {
            // Write both header and data
            block.storage().writePage(position,
                    header, pageData);
            headerDirty = false;
            dataDirty = false;
        } else if (headerDirty) {
            // Only header changed, skip data copy
            block.storage().writeAt(position,
                    header);
            headerDirty = false;
        } else if (dataDirty) {
            // Only data changed, skip header copy
            block.storage().writeAt(
                    position + header.length, pageData);
            dataDirty = false;
        } else
            return bb;
        return true;
    }

    /**
     * Returns the byte offset of this node's entry in the parent page, which callers overwrite or
     * remove. The remembered slot is checked first, then each parent entry's child field is
     * compared in turn. A missing parent or entry raises an error that asks for a reindex.
     */
    private final int locateInParent() throws SQLException {
        if (parent == null) {
            throw ErrorFactory.create(
                            "Please reindex index expression "
                                    + block.expression
                                    + ": Failed to find his parent node for a child index node at:"
                                    + position, 143360);
        }

        IndexNode p = (IndexNode) parent;

        // let's try the simple case first: this node is still at the same
        // place
        if (slot < p.entryCount
                && position == ByteUtils.getIntSwapped(p.pageData, slot
                        + block.keyLength + POINTER_SIZE, p.entrySize)) {
            return slot;
        }

        // The scan restarts slot at 0 and advances it by one internal entry size, so a match also
        // refreshes the remembered slot for later calls.
        byte[] bb = ByteUtils.toBytes((int) position);
        slot = 0;
        for (int i = 0; i < p.entryCount; i++) {
            if (ByteArrayUtil.compare(p.pageData,
                            slot + block.keyLength + POINTER_SIZE, p.entrySize, bb) == 0) {
                return slot;
            }

            slot += (block.keyLength + POINTER_SIZE + p.entrySize);
        }

        throw ErrorFactory.create(
                        "Please reindex index expression "
                                + block.expression
                                + ": Failed to find a child node at:"
                                + position + " in his parent node.",
                        143360);
    }

    /**
     * Loads the root, which has no parent and sits at block.dataSize.
     */
    public IndexNode(TableBlock block) throws SQLException {
        super(block, null, block.dataSize);
        readHeader();
    }

    /**
     * Returns the node the block already caches for pageOff, so all changes to a page go through
     * one object; otherwise it reads the page and caches it. offInParent becomes the slot hint
     * used by locateInParent.
     */
    private static IndexNode loadChild(IndexNode parent, int pageOff,
            int offInParent) throws SQLException {
        IndexNode node = (IndexNode) parent.block.lookupCached(parent,
                pageOff);

        if (node == null) {
            node = new IndexNode(parent, pageOff, offInParent);
            parent.block.putCached(node);
        }

        return node;
    }

    private IndexNode(IndexNode parent, int pageOff, int offInParent)
            throws SQLException {
        super(parent.block, parent, pageOff);
        this.slot = offInParent;
        readHeader();
    }

    /**
     * Reads only the 2 flag bytes first, because the leaf bit decides both the header length and
     * the body buffer size; readPage then fills both buffers.
     */
    private void readHeader() throws SQLException {
        
        byte[] tmp = new byte[2];
        ((TableBlock) block).storage().readAt(position,
                tmp);
        // Bit 1 of flags marks the root and bit 2 a leaf, as resetAsRoot and the split code set
        // and clear them.
        flags = ByteUtils.getIntSwapped(tmp, 0, 2);
        // bit 2 marks a leaf page, which carries the longer header
        boolean full = (flags & 2) != 0;
        if (full) {
            header = new byte[24];
            pageData = new byte[((TableBlock) block).keyLimit];
        } else {
            header = new byte[12];
            pageData = new byte[((TableBlock) block).payloadLimit];
        }
        ((TableBlock) block).storage().readPage(position,
                header, pageData);
        entryCount = ByteUtils.getIntSwapped(header, 2, 2);
        prevPage = ByteUtils.getIntSwapped(header, 4, 4);
        nextPage = ByteUtils.getIntSwapped(header, 8, 4);
        if (full) { // Copy leaf information only for the long header
            freeSpace = ByteUtils.getIntSwapped(header, 12, 2);
            valueMask = ByteUtils.getIntSwapped(header, 14, 4);
            short lm = ByteUtils.unsigned(header[18]);
            short rm = ByteUtils.unsigned(header[19]);
            bitOffset = ByteUtils.unsigned(header[20]);
            leftWidth = ByteUtils.unsigned(header[21]);
            rightWidth = ByteUtils.unsigned(header[22]);
            entrySize = ByteUtils.unsigned(header[23]);
            // Example: bitOffset 14, leftWidth 5 and lm 0x1F give leftByteOffset 1 and shift 6.
            // Because 6 + 5 > 8, the mask spans two bytes, 0xC0 and 0x07.
            leftByteOffset = bitOffset / 8;
            leftBitShift = bitOffset % 8;
            if (leftBitShift + leftWidth > 8) {
                leftMask = new byte[2];
            } else {
                leftMask = new byte[1];
            }
            leftMask[0] = (byte) (lm << leftBitShift);
            if (leftMask.length == 2) {
                leftMask[1] = (byte) (lm >>> (8 - leftBitShift));
            }
            // The right field begins after the left one; with the numbers above it starts at byte
            // 2, shift 3, and fits one byte with mask 0xF8.
            rightByteOffset = (bitOffset + leftWidth) / 8;
            rightBitShift = (bitOffset + leftWidth) % 8;
            if (rightBitShift + rightWidth > 8) {
                rightMask = new byte[2];
            } else {
                rightMask = new byte[1];
            }
            rightMask[0] = (byte) (rm << rightBitShift);
            if (rightMask.length == 2) {
                rightMask[1] = (byte) (rm >>> (8 - rightBitShift));
            }
        }
    }

    /**
     * Reads mask.length bytes little-endian from offset, keeps the masked bits and shifts them
     * down. With mask 0xC0, 0x07 and shift 6, bytes 0x80, 0x05 give 0x0580 >>> 6 = 22.
     */
    private final static int extractBits(byte[] mask, byte[] pageData,
            int offset, int shift) {
        int x = 0;
        for (int k = mask.length - 1; k >= 0; k--) {
            x <<= 8;
            x |= (mask[k] & pageData[offset + k]) & 0xff;
        }
        return x >>> shift;
    }

    /**
     * Appends the record numbers of every leaf below this node in key order, recursing depth-first
     * through internal entries.
     */
    protected final void collectInto(IntList keys) throws SQLException {

        int entryOffset = 0;
        if ((flags & 2) != 0) {
            // fetch primary key from leaf page
            int valueSize = bitOffset / 8 + (bitOffset % 8 == 0 ? 0 : 1);
            if (valueSize > 4) valueSize = 4;
            int value;
            for (int i = 0; i < entryCount; i++) {
                value = ByteUtils.getIntSwapped(pageData, entryOffset, valueSize)
                        & valueMask;
                // Only positive record numbers are collected.
                if (value > 0) keys.add(value);
                entryOffset += entrySize;
            }
        } else {
            // fetch primary key from index page
            for (int i = 0; i < entryCount; i++) {
                // Each child is found through the last entrySize bytes of its entry, and the
                // entry's offset is passed as the child's slot.
                loadChild(this, ByteUtils.getIntSwapped(pageData, entryOffset
                        + block.keyLength + POINTER_SIZE, entrySize),
                        entryOffset).collectInto(keys);

                entryOffset += (block.keyLength + POINTER_SIZE + entrySize);
            }
        }
    }

    /** Used to collect index entries, and have an ordered list in the end */
    protected ObjectArrayList getEntries() throws SQLException {
        ObjectArrayList keys = new ObjectArrayList();
        fillEntries(keys);
        return keys;
    }

    /**
     * Rebuilds every leaf key in order. The first left bytes come from the previous key still in
     * key, the middle bytes from the key area growing down from the end of pageData, and the right
     * bytes are padByte. Example: keyLength 8, left 3 and right 2 read 3 bytes just below the
     * previous entry's bytes and pad bytes 6 and 7.
     */
    private final void fillEntries(ObjectArrayList keys) throws SQLException {

        TableBlock block = (TableBlock) this.block;
        if ((flags & 2) != 0) {
            // key is reused across entries because each entry takes its prefix from the one
            // before, and every finished key is copied before it is added.
            byte[] key = new byte[block.keyLength];

            // entryOffset marks current offset this entry starts in page data.
            int entryOffset = -entrySize;
            // keyOffset marks beginning offset of the column data in page data.
            int keyOffset = pageData.length;
            int leftLen;
            int rightLen;
            int middle;
            for (int i = 0; i < entryCount; i++) {
                // shift to next entry.
                entryOffset += entrySize;
                // get left and compression length.
                leftLen = extractBits(leftMask, pageData, entryOffset
                        + leftByteOffset, leftBitShift);
                rightLen = extractBits(rightMask, pageData, entryOffset
                        + rightByteOffset, rightBitShift);

                // get middle key, which is not compressed.
                middle = block.keyLength - leftLen - rightLen;
                // A negative middle means left and right together exceed the key length, so the
                // page cannot be decoded.
                if (middle < 0) {
                    throw ErrorFactory.create(
                            "Please reindex index expression "
                                    + block.expression
                                    + ": Found some corrupted information at:"
                                    + position, 143360);
                } else {
                    keyOffset -= middle;
                    for (int k = 0; k < middle; ++k)
                        key[leftLen + k] = pageData[keyOffset + k];
                }

                // fill the compressed right part with the pad byte.
                for (int k = leftLen + middle; k < key.length; ++k)
                    key[k] = block.padByte;

                // append entry.
                keys.add(ByteArrayUtil.copy(key));
            }
        } else {
            // Children are visited in separator order, so the list stays in key order across
            // pages.
            for (int i = 0; i < entryCount; i++) {
                loadChild(this, ByteUtils.getIntSwapped(pageData, i
                        * (block.keyLength + POINTER_SIZE + entrySize)
                        + block.keyLength + POINTER_SIZE, entrySize),
                        i * (block.keyLength + POINTER_SIZE + entrySize))
                        .fillEntries(keys);
            }
        }
    }

    /**
     * Adds to out the record numbers of the leaf keys that source accepts, descending only where
     * the separators allow. buffer is search's entries array, so its state carries across every
     * leaf of one scan.
     */
    public void scan(Indexable out, RowSource source, byte[][] buffer)
            throws SQLException {

        TableBlock block = (TableBlock) this.block;
        int r = 0;
        if ((flags & 2) != 0) {
            byte[] key = new byte[block.keyLength];

            // entryOffset marks current offset this entry starts in page data.
            int entryOffset = -entrySize;
            // keyOffset marks beginning offset of the column data in page data.
            int keyOffset = pageData.length;
            int leftLen;
            int rightLen;
            int middle;
            // value marks primary key of the entry.
            int value = 0;
            // right length of the last compared entry
            int leny = -1;
            int valueSize = bitOffset / 8 + (bitOffset % 8 == 0 ? 0 : 1);
            if (valueSize > 4) valueSize = 4;
            for (int i = 0; i < entryCount; i++) {
                // shift to next entry.
                entryOffset += entrySize;
                // get left and compression length.
                leftLen = extractBits(leftMask, pageData, entryOffset
                        + leftByteOffset, leftBitShift);
                rightLen = extractBits(rightMask, pageData, entryOffset
                        + rightByteOffset, rightBitShift);
                middle = block.keyLength - leftLen - rightLen;

                // With no middle bytes and the same pad count as the last compared key, the key
                // equals that key: its first left bytes are still in key and the rest is padding.
                // The earlier result r is reused without calling search.
                if (middle == 0 && leny == rightLen) {
                    // same key as the last compared entry: reuse its result
                    if ((r & 1) != 0) {
                        // read primary key
                        value = ByteUtils.getIntSwapped(pageData, entryOffset,
                                valueSize) & valueMask;
                        if (value > 0)
                            out.add(value);
                    }
                } else {
                    keyOffset -= middle;

                    System.arraycopy(pageData, keyOffset, key, leftLen, middle);

                    for (int k = leftLen + middle; k < key.length; ++k)
                        key[k] = block.padByte;

                    // Bit 2 ends the walk of this leaf.
                    r = search(block, key, 0, block.keyLength, buffer, source, false);
                    if ((r & 2) != 0) return;

                    if ((r & 1) != 0) {
                        // read primary key
                        value = ByteUtils.getIntSwapped(pageData, entryOffset,
                                valueSize) & valueMask;
                        if (value > 0)
                            out.add(value);
                    }

                    leny = rightLen;
                }
            }
        } else {
            int size = block.keyLength + POINTER_SIZE + entrySize;
            int fromIndex = 0;
            int toIndex = entryCount;
            // For operator 1036, binary search on buffer[0] picks the first entry, and a negative
            // result encodes the insertion point as -1 - index (-3 gives 2). A unique index with a
            // full-length key then needs only that child.
            if (source.operator == 1036) {
                fromIndex = ByteArrayUtil.binarySearch(pageData, 0, entryCount, size,
                        buffer[0]);
                if (fromIndex < 0) fromIndex = -1 - fromIndex;
                if (block.isUnique() && fromIndex < entryCount
                        && block.keyLength == buffer[0].length) {
                    toIndex = fromIndex + 1;
                }
            }

            for (int pos = fromIndex, entryOffset = pos * size; pos < toIndex; pos++, entryOffset += size) {
                r = search(block, pageData, entryOffset, block.keyLength, buffer,
                        source, true);

                // Bit 4 says the separator, the child's largest key, lies before the range, so the
                // whole child is skipped.
                if ((r & 4) != 0) continue;

                loadChild(this, ByteUtils.getIntSwapped(pageData, entryOffset
                        + block.keyLength + POINTER_SIZE, entrySize),
                        entryOffset).scan(out, source, buffer);
                // Bit 2 is checked only after the descent, because the child up to this separator
                // may still hold matches.
                if ((r & 2) != 0) return;
            }
        }
    }

    /**
     * Returns the record number stored with the key equal to buffer, or 0 when there is none.
     */
    public int lookupPointer(byte[] buffer) throws SQLException {

        TableBlock block = (TableBlock) this.block;
        int r = 0;

        if ((flags & 2) != 0) {
            byte[] key = new byte[block.keyLength];

            // entryOffset marks current offset this entry starts in page data.
            int entryOffset = -entrySize;
            // keyOffset marks beginning offset of the column data in page data.
            int keyOffset = pageData.length;
            int leftLen;
            int rightLen;
            int middle;
            int valueSize = bitOffset / 8 + (bitOffset % 8 == 0 ? 0 : 1);
            if (valueSize > 4) valueSize = 4;

            for (int i = 0; i < entryCount; i++) {
                // shift to next entry.
                entryOffset += entrySize;
                // get left and compression length.
                leftLen = extractBits(leftMask, pageData, entryOffset
                        + leftByteOffset, leftBitShift);
                rightLen = extractBits(rightMask, pageData, entryOffset
                        + rightByteOffset, rightBitShift);
                middle = block.keyLength - leftLen - rightLen;
                keyOffset -= middle;

                for (int k = 0; k < middle; ++k)
                    key[leftLen + k] = pageData[keyOffset + k];

                for (int k = leftLen + middle; k < key.length; ++k)
                    key[k] = block.padByte;

                r = block.compareRange(key, 0, block.keyLength, buffer);
                // Leaf keys follow compareRange order, so the first key above buffer ends the
                // search.
                if (r > 0) {
                    return 0;
                } else if (r == 0) {
                    return ByteUtils.getIntSwapped(pageData, entryOffset, valueSize)
                            & valueMask;
                }
            }

            return 0;
        } else {
            // Binary search entries directly
            int size = block.keyLength + POINTER_SIZE + entrySize;
            int fromIndex;
            int toIndex = entryCount;

            // A negative result of the binary search is converted to its insertion point, and a
            // unique index checks only that one entry.
            fromIndex = ByteArrayUtil.binarySearch(pageData, 0, entryCount, size, buffer);

            if (fromIndex < 0) fromIndex = -1 - fromIndex;
            if (block.isUnique() && fromIndex < entryCount) toIndex = fromIndex + 1;

            for (int entryOffset = fromIndex * size, pos = fromIndex; pos < toIndex; pos++, entryOffset += size) {
                int pp = block.compareRange(pageData, entryOffset, block.keyLength, buffer);

                // Separators below buffer are skipped. Once a separator is above buffer, later
                // children hold only larger keys, so the loop stops after searching that child.
                if (pp < 0) continue;

                r = loadChild(this, ByteUtils.getIntSwapped(pageData, entryOffset
                        + block.keyLength + POINTER_SIZE, entrySize),
                        entryOffset).lookupPointer(buffer);
                if (r > 0) return r;
                if (pp > 0) break;
            }
            return 0;
        }
    }

    /**
     * Counts the pad bytes at the end of the whole array.
     */
    private final static int countTrailingBytes(byte[] b, byte pattern) {
        return countTrailing(b, b.length, pattern);
    }

    /**
     * Counts, from the end, how many of the first offset bytes equal pattern. Example: two key
     * bytes followed by two pad bytes with offset 4 stops at index 1 and returns 2; an all-pad
     * range returns offset.
     */
    private final static int countTrailing(byte[] b, int offset, byte pattern) {
        int i = offset - 1;
        for (; i >= 0 && b[i] == pattern; i--)
            ;
        return offset - 1 - i;
    }

    /**
     * Counts equal leading bytes, never more than minLength.
     */
    private final static int commonPrefixLength(byte[] a, byte[] b,
            int minLength) {
        int i = 0;
        while (i < minLength && a[i] == b[i])
            i++;
        return i;
    }

    /**
     * Builds one packed leaf entry. The value goes in little-endian from the first byte and the
     * remaining bytes are zeroed; then left and right are ORed in at their bit positions, with
     * high bits spilling into the next byte when the mask spans two. The value must fit in
     * bitOffset bits or it overlaps the left field, and a value of 0 or less leaves the value bits
     * zero.
     */
    private static void writePackedEntry(byte[] b, int entryOffset, int value,
            int left, int right, int entrySize, byte[] leftMask,
            int leftByteOffset, int leftBitShift, byte[] rightMask,
            int rightByteOffset, int rightBitShift) {
        int i = 0;
        while (value > 0) {
            b[entryOffset + i] = (byte) (value & 0xFF);
            value >>>= 8;
            ++i;
        }
        for (; i < entrySize; ++i)
            b[entryOffset + i] = 0;
        b[entryOffset + leftByteOffset] |= (byte) ((left << leftBitShift) & 0xff);
        if (leftMask.length == 2) {
            b[entryOffset + leftByteOffset + 1] |= (byte) (left >>> (8 - leftBitShift));
        }
        b[entryOffset + rightByteOffset] |= (byte) ((right << rightBitShift) & 0xff);
        if (rightMask.length == 2) {
            b[entryOffset + rightByteOffset + 1] |= (byte) (right >>> (8 - rightBitShift));
        }
    }

    /**
     * Rewrites the left and right fields of an existing entry while keeping its record number. The
     * left bits of the shared byte are cleared and every later byte of the entry is zeroed before
     * the new fields are ORed in.
     */
    private void writeBits(byte[] b, int entryOffset, int left, int right) {
        b[entryOffset + leftByteOffset] &= 0XFF ^ leftMask[0];
        for (int i = leftByteOffset + 1; i < entrySize; i++) {
            b[entryOffset + i] = 0;
        }

        b[entryOffset + leftByteOffset] |= (byte) ((left << leftBitShift) & 0xff);
        if (leftMask.length == 2) {
            b[entryOffset + leftByteOffset + 1] |= (byte) (left >>> (8 - leftBitShift));
        }
        b[entryOffset + rightByteOffset] |= (byte) ((right << rightBitShift) & 0xff);
        if (rightMask.length == 2) {
            b[entryOffset + rightByteOffset + 1] |= (byte) (right >>> (8 - rightBitShift));
        }
    }

    /**
     * Widens the value field of every leaf entry by s bytes.
     * 
     * @param s
     */
    private void insertSpace(int s) {
        // Entries are moved from the last one backward, with x the write position in the wider
        // layout, so each source byte is read before it can be overwritten. Example: 10 entries of
        // 3 bytes widened by 1 start with x = 39 and y = 27.
        int x = (entrySize + s) * entryCount - 1;
        int y;

        // When the left field starts on a byte boundary, s zero bytes go between the value bytes
        // and the field bytes.
        if (leftBitShift == 0) {
            for (y = (entryCount - 1) * entrySize; y >= 0; y -= entrySize) {
                for (int i = entrySize - 1; i >= leftByteOffset; i--) {
                    pageData[x--] = pageData[y + i];
                }
                for (int k = 0; k < s; k++) {
                    pageData[x--] = 0;
                }
                for (int i = leftByteOffset - 1; i >= 0; i--) {
                    pageData[x--] = pageData[y + i];
                }
            }
        } else {
            // Otherwise the byte at leftByteOffset is shared. Its low leftBitShift value bits
            // (mask) stay in place, its high field bits (gam) move s bytes up, and s - 1 zero
            // bytes go between, so the value grows by 8 * s bits at the top.
            int prev = (1 << (leftBitShift)) - 1;
            byte mask = (byte) prev;
            byte gam = (byte) (~prev);
            for (y = (entryCount - 1) * entrySize; y >= 0; y -= entrySize) {
                for (int i = entrySize - 1; i > leftByteOffset; i--) {
                    pageData[x--] = pageData[y + i];
                }
                pageData[x--] = (byte) (pageData[y + leftByteOffset] & gam);
                for (int k = 0; k < s - 1; k++) {
                    pageData[x--] = 0;
                }
                pageData[x--] = (byte) (pageData[y + leftByteOffset] & mask);
                for (int i = leftByteOffset - 1; i >= 0; i--) {
                    pageData[x--] = pageData[y + i];
                }
            }
        }

        // Each of the entryCount entries grows by s bytes, taken from the free gap.
        freeSpace -= entryCount * s;
        ByteUtils.writeInt(freeSpace, header, 12, 2);
        bitOffset = (short) (bitOffset + 8 * s);
        header[20] = (byte) bitOffset;
        // valueMask covers the new bitOffset bits, or all 32 bits once bitOffset reaches 32.
        valueMask = -1 >>> (32 - (bitOffset >= 32 ? 32 : bitOffset));
        ByteUtils.writeInt(valueMask, header, 14, 4);
        entrySize += s;
        header[23] = (byte) entrySize;

        // The masks are rebuilt as in readHeader because the field positions moved.
        short lm = ByteUtils.unsigned(header[18]);
        short rm = ByteUtils.unsigned(header[19]);
        leftByteOffset = bitOffset / 8;
        leftBitShift = bitOffset % 8;
        if (leftBitShift + leftWidth > 8) {
            leftMask = new byte[2];
        } else {
            leftMask = new byte[1];
        }
        leftMask[0] = (byte) (lm << leftBitShift);
        if (leftMask.length == 2) {
            leftMask[1] = (byte) (lm >>> (8 - leftBitShift));
        }
        rightByteOffset = (bitOffset + leftWidth) / 8;
        rightBitShift = (bitOffset + leftWidth) % 8;
        if (rightBitShift + rightWidth > 8) {
            rightMask = new byte[2];
        } else {
            rightMask = new byte[1];
        }
        rightMask[0] = (byte) (rm << rightBitShift);
        if (rightMask.length == 2) {
            rightMask[1] = (byte) (rm >>> (8 - rightBitShift));
        }
    }

    /**
     * Any later request for fewer than 88888 entries restarts decoding at the first entry, which
     * is needed after pageData changes.
     */
    private void resetCache() {
        cachedIndex = 88888;
    }

    /**
     * Returns where the middle bytes of the index-th entry (counting from 1) start in pageData,
     * decoding up to it first.
     */
    private int cachedOffsetAt(int index) {
        if (cachedIndex != index) {
            materialize(index);
        }
        return cachedOffset;
    }

    /**
     * Returns a copy of the key of entry index - 1 (0-based). It decodes forward from the cursor
     * when index is not below it and from the first entry otherwise, and the copy lets callers
     * keep earlier results while the cursor moves on. Example: after materialize(3), a call with 5
     * decodes two more entries, while a call with 2 starts over.
     */
    private byte[] materialize(int index) {
        if (cachedIndex != index) {
            int step;

            if (index < cachedIndex) {
                step = index;
                cachedEntryOffset = -entrySize;
                cachedOffset = pageData.length;
                if (rowCache == null) rowCache = new byte[block.keyLength];
            } else {
                step = index - cachedIndex;
                cachedEntryOffset = (cachedIndex - 1) * entrySize;
            }

            int leftLen;
            int rightLen;
            int middle;
            for (int i = 0; i < step; i++) {
                cachedEntryOffset += entrySize;
                leftLen = extractBits(leftMask, pageData, cachedEntryOffset
                        + leftByteOffset, leftBitShift);
                rightLen = extractBits(rightMask, pageData, cachedEntryOffset
                        + rightByteOffset, rightBitShift);

                middle = block.keyLength - leftLen - rightLen;
                cachedOffset -= middle;
                for (int j = 0; j < middle; j++)
                    rowCache[j + leftLen] = pageData[cachedOffset + j];
                for (int j = leftLen + middle; j < rowCache.length; j++)
                    rowCache[j] = ((TableBlock) block).padByte;
            }
            cachedIndex = index;
        }
        byte[] key = new byte[rowCache.length];
        for (int i = 0; i < rowCache.length; i++)
            key[i] = rowCache[i];
        return key;
    }

    /**
     * Record number of entry index - 1, read at cachedEntryOffset with the same width and mask as
     * the other leaf readers.
     */
    private int getCachedValue(int index) {
        if (cachedIndex != index) {
            materialize(index);
        }
        int valueSize = bitOffset / 8 + (bitOffset % 8 == 0 ? 0 : 1);
        if (valueSize > 4) valueSize = 4;
        int value = ByteUtils.getIntSwapped(pageData, cachedEntryOffset, valueSize)
                & valueMask;
        return value;
    }

    /**
     * Insert a key with a primary value into the index tree.
     * 
     * @param key
     *            the key of the entry
     * @param value
     *            the primary value of the entry
     * @return if the value is inserted into database
     */
    private boolean insertRecord(byte[] key, int value) throws SQLException {

        // Walks the leaf in key order to the first entry that should follow key. x builds up the
        // previous key and y holds the current decoded key, and both go to placeEntry with that
        // entry's offsets and lengths.
        TableBlock block = (TableBlock) this.block;

        // Keys longer than the index key length are rejected.
        if (key.length > block.keyLength) {
            throw ErrorFactory.create("An unknown error when insert: keyLength is "
                            + block.keyLength + " but the value length is " + key.length,
                    139264);
        }

        int ascending;
        // The codes 1033 and 1031 are passed to ColumnCondition.compareCode to decide whether the
        // current entry still sorts before key; a unique index uses 1033.
        if (block.isUnique())
            ascending = 1033;
        else
            ascending = 1031;

        int unused = -1;
        // previous key, rebuilt from the prefix-compressed entries
        byte[] x = new byte[block.keyLength];
        int rightLen0 = 0;
        byte[] y = new byte[block.keyLength];
        int entryOffset = -entrySize;
        int keyOffset = pageData.length;
        int middle = 0;
        int leftLen = 0;
        int rightLen = 0;
        int index = 0;
        while (index < this.entryCount) {
            entryOffset += entrySize;
            leftLen = extractBits(leftMask, pageData, entryOffset
                    + leftByteOffset, leftBitShift);
            rightLen = extractBits(rightMask, pageData, entryOffset
                    + rightByteOffset, rightBitShift);

            middle = block.keyLength - leftLen - rightLen;
            if (middle < 0) {
                throw ErrorFactory.create(
                        "Please reindex index expression "
                                + block.expression
                                + ": Found some corrupted information at:"
                                + position, 143360);
            }
            keyOffset -= middle;
            for (int k = 0; k < middle; ++k)
                y[leftLen + k] = pageData[keyOffset + k];

            for (int k = leftLen + middle; k < y.length; ++k)
                y[k] = block.padByte;

            int cmp = block.compareArrays(y, key);

            // An entry that passes stays before the new key; its middle bytes and newly padded
            // positions go into x, which placeEntry uses for the shared-prefix count.
            if ((ColumnCondition.compareCode(cmp, ascending) & 1) == 0) {
                for (int k = 0; k < middle; k++) {
                    x[leftLen + k] = y[leftLen + k];
                }
                for (int k = 0; k < rightLen - rightLen0; k++) {
                    x[leftLen + middle + k] = block.padByte;
                }
                rightLen0 = rightLen;
                index++;
                continue;
            }
            // Stopping on an equal key in a unique index is a duplicate; compareArrays results of
            // Integer.MAX_VALUE and Integer.MIN_VALUE count as equal here.
            if ((cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE)
                    && block.isUnique()) {
                throw ErrorFactory.create("Failed to insert a duplicate key of Record " + value, 143360);
            }
            break;
        }

        // When key goes after every entry, entryOffset moves to the free slot past the last entry
        // and no following entry needs re-encoding.
        if (index == this.entryCount) {
            entryOffset += entrySize;
            middle = 0;
            leftLen = 0;
            rightLen = 0;
        }

        // Both dirty flags are set only after placeEntry, so the caller's flush writes the changed
        // page.
        placeEntry(index, key, value, x, y, keyOffset, entryOffset, middle,
                leftLen, rightLen);
        headerDirty = true;
        dataDirty = true;
        return true;
    }

    /**
     * Stores a key at the given position of this leaf, splitting the page when
     * it runs out of space.
     */
    private void placeEntry(int index, byte[] key, int value, byte[] previous,
            byte[] next, int keyOffset, int entryOffset, int middle,
            int leftLen, int rightLen) throws SQLException {

        // c is the run of pad bytes ending key, and left is the prefix shared with the previous
        // key (0 for the first entry), so keyBytes middle bytes must be stored. Example: keyLength
        // 8 with key ABCE plus 4 pads after ABCD plus pads gives c 4, left 3 and keyBytes 1.
        TableBlock block = (TableBlock) this.block;
        int c = countTrailingBytes(key, block.padByte);
        int left = index == 0 ? 0 : commonPrefixLength(previous, key, key.length
                - c);
        int keyBytes = key.length - left - c;

        if (keyBytes < 0) {
            throw ErrorFactory.create(
                    "Please reindex index expression "
                            + block.expression
                            + ": Found some corrupted information at:"
                            + position, 143360);
        }
        // The new entry needs its packed bytes plus its middle bytes.
        int requiredSpace = entrySize + keyBytes;

        // If value needs more bits than bitOffset, every entry widens by one byte per 8 missing
        // bits, and each such byte costs entryCount + 1 bytes of space. Example: 20 bits against
        // bitOffset 14 need one byte.
        int i3 = bitLength(value);
        int valueSize = 0;
        while (i3 > bitOffset) {
            i3 -= 8;
            valueSize++;
            requiredSpace += (this.entryCount + 1);
        }

        int i4 = 0;
        // The following entry (next, with old lengths leftLen and rightLen) may share more prefix
        // with key than with the old previous key; i4 extra shared bytes move from its middle into
        // its left length, saving i4 bytes.
        if (index < this.entryCount) {
            i4 = commonPrefixLength(key, next, next.length - rightLen) - leftLen;
            if (i4 != 0) {
                leftLen += i4;
                middle -= i4;
                requiredSpace -= i4;
            }
        }

        if (freeSpace >= requiredSpace) {

            // Widening shifts every entry, so this entry's offset grows by index * valueSize;
            // insertSpace already took the widened entries' bytes from freeSpace, so that share
            // leaves requiredSpace.
            if (valueSize > 0) {
                insertSpace(valueSize);
                entryOffset += index * valueSize;
                requiredSpace -= this.entryCount * valueSize;
            }

            // For a middle insert, the following entry's new lengths are written, entry headers
            // from entryOffset move up one slot, and the key bytes below keyOffset move down by
            // keyBytes - i4. The following entry's shortened middle is then rewritten from next.
            if (index < this.entryCount) {
                if (i4 != 0) {
                    writeBits(pageData, entryOffset, leftLen, rightLen);
                }

                ByteArrayUtil.copy(pageData, entryOffset, pageData, entryOffset
                        + entrySize, this.entryCount * entrySize - entryOffset);
                int i0 = freeSpace + this.entryCount * entrySize;
                ByteArrayUtil.copy(pageData, i0, pageData, i0 + i4 - keyBytes, keyOffset
                        - i0);
                ByteArrayUtil.copy(next, leftLen, pageData, keyOffset + i4
                        - keyBytes, middle);
            }

            // The new entry's header is written at its slot, and its middle bytes go just above
            // the following entry's, where the removed gap opened.
            writePackedEntry(pageData, entryOffset, value, left, c, entrySize,
                    leftMask, leftByteOffset, leftBitShift, rightMask, rightByteOffset, rightBitShift);

            ByteArrayUtil.copy(key, left, pageData, keyOffset + i4
                    - keyBytes + middle, keyBytes);

            // The count and free space are written to the header at once so the header matches the
            // body.
            this.entryCount++;
            ByteUtils.writeInt(this.entryCount, header, 2, 2);

            freeSpace -= requiredSpace;
            ByteUtils.writeInt(freeSpace, header, 12, 2);

        } else {

            // Each side gets at least one entry. An insert near the end keeps two thirds on the
            // left, near the middle splits in half, and near the start keeps one third. Example: 9
            // entries with index 7 give split 6 and narrow 3.
            int split = index;
            if (split == 0) {
                split++;
            } else if (split == this.entryCount) {
                split--;
            } else if (split > this.entryCount * 2 / 3) {
                split = this.entryCount * 2 / 3;
            } else if (split > this.entryCount / 3) {
                split = this.entryCount / 2;
            } else {
                split = this.entryCount / 3;
            }
            int narrow = this.entryCount - split;

            // The new key joins the left half when index <= split. The left half keeps entries 0
            // to split - 1 and the right half takes the narrow rest.
            boolean leftInsert = index <= split;
            byte[] newData = new byte[pageData.length];
            // The cursor reads the left half's last key and record, the right half's first key and
            // the page's last key and record; the last keys of both halves become parent
            // separators.
            byte[] buf1 = materialize(split);
            int pointer1 = getCachedValue(split);
            int offsetInPage1 = cachedOffsetAt(split);
            // shift to next key
            byte[] buf2 = materialize(split + 1);
            int offsetInPage2 = cachedOffsetAt(split + 1);
            int buf2Plus = countTrailingBytes(buf2, block.padByte);
            // read the last key and value
            byte[] ty = materialize(this.entryCount);
            int offset4 = cachedOffsetAt(this.entryCount);
            int pointer2 = getCachedValue(this.entryCount);
            resetCache();

            // build the right half in a new buffer
            int buf2Len = buf2.length - buf2Plus;
            // The right half's first entry loses its shared prefix. Its buf2Len non-pad bytes go
            // to the very end of newData and its header gets left 0 and right buf2Plus, while the
            // middle bytes of the later right entries, from offset4 up to offsetInPage2, go right
            // below them.
            ByteArrayUtil.copy(buf2, 0, newData,
                    newData.length - buf2Len, buf2Len);
            ByteArrayUtil.copy(pageData, split
                    * entrySize, newData, 0, narrow
                    * entrySize);
            writeBits(newData, 0, 0, buf2Plus);
            ByteArrayUtil.copy(pageData, offset4, newData,
                    newData.length - buf2Len - (offsetInPage2 - offset4),
                    offsetInPage2 - offset4);

            // fixedOffset4 is the right half's free space (page length minus headers and key
            // bytes). offsetInPage3 is the left half's free space (its lowest key byte minus its
            // headers).
            int fixedOffset4 = newData.length - narrow
                    * entrySize - buf2Len - (offsetInPage2 - offset4);
            int offsetInPage3 = offsetInPage1 - split * entrySize;

            int newNode = block.allocateOffset();

            int id;
            // A root keeps its position for the new internal root, so its leaf contents move to a
            // fresh page id; any other page keeps its position and leaves the cache.
            if (this.parent == null) {
                id = block.allocateOffset();
            } else {
                id = (int) this.position;
                block.removeCachedAt(this.position);
            }

            // a split page is no longer the root
            if ((flags & 1) != 0) {
                flags &= 0xfffe;
                ByteUtils.writeInt(flags, header, 0, 2);
            }

            // newNode becomes the right half, linked between this page and the old next page,
            // whose previous link is rewritten to newNode.
            if (leftInsert) {
                // write the right half as the new node
                unlinkPage(nextPage, newNode, true);

                // The one header buffer is first filled for newNode and written with newData,
                // while its next field still holds the old nextPage; it is then refilled for this
                // page.
                ByteUtils.writeInt(narrow, header, 2, 2);
                ByteUtils.writeInt(id, header, 4, 4);
                ByteUtils.writeInt(fixedOffset4, header, 12, 2);
                block.storage().writePage(newNode, header,
                        newData);

                // this block as left node
                this.entryCount = split;
                ByteUtils.writeInt(this.entryCount, header, 2, 2);
                ByteUtils.writeInt(prevPage, header, 4, 4);
                this.nextPage = newNode;
                ByteUtils.writeInt(this.nextPage, header, 8, 4);
                this.freeSpace = offsetInPage3;
                ByteUtils.writeInt(this.freeSpace, header, 12, 2);
            } else {
                // write the left half as the new node
                unlinkPage(prevPage, newNode, false);

                // newNode is written as the left half with the unchanged pageData, its next link
                // pointing to id; this node then takes newData as the right half with newNode
                // before it.
                ByteUtils.writeInt(split, header, 2, 2);
                ByteUtils.writeInt(id, header, 8, 4);
                ByteUtils.writeInt(offsetInPage3, header, 12, 2);
                block.storage().writePage(newNode, header,
                        pageData);

                // move right node into this block
                this.entryCount = narrow;
                ByteUtils.writeInt(this.entryCount, header, 2, 2);
                this.prevPage = newNode;
                ByteUtils.writeInt(this.prevPage, header, 4, 4);
                ByteUtils.writeInt(this.nextPage, header, 8, 4);
                this.freeSpace = fixedOffset4;
                ByteUtils.writeInt(this.freeSpace, header, 12, 2);
                pageData = newData;
            }

            // For a root, key is inserted into this node's half, the half is written to id, and
            // this node is rebuilt as a two-entry internal root. After the swap, id holds the left
            // page and newNode the right. A key landing at the end of either half becomes that
            // half's largest key and its separator.
            if (this.parent == null) {
                insertRecord(key, value);

                block.storage().writePage(id, header, pageData);

                if (!leftInsert) {
                    int t = newNode;
                    newNode = id;
                    id = t;
                }
                if (index == split) {
                    buf1 = key;
                    pointer1 = value;
                } else if (index == split + narrow) {
                    ty = key;
                    pointer2 = value;
                }
                resetAsRoot(this, buf1, 0, pointer1, id, ty, 0, pointer2,
                        newNode);
            } else {
                // With a left insert this page stays on the left, so its parent entry gets buf1
                // and an entry for the right page with ty is inserted after it. With a right
                // insert the left page's entry goes before this page's, which keeps its key. The
                // key itself is inserted only after the parent is flushed.
                int position = locateInParent();

                if (leftInsert) {

                    if (index == split) {
                        buf1 = key;
                        pointer1 = value;
                    }
                    ByteArrayUtil.copyInto(buf1,
                                            ((IndexNode) this.parent).pageData, position, block.keyLength);
                    ByteUtils.writeInt(pointer1,
                                            ((IndexNode) this.parent).pageData, position + block.keyLength, 4);
                    ((IndexNode) this.parent).insertAt(position + block.keyLength
                            + POINTER_SIZE + ((IndexNode) this.parent).entrySize,
                                            ty, pointer2, newNode);

                } else {
                    ((IndexNode) this.parent).insertAt(position,
                            buf1, pointer1, newNode);
                }
                ((IndexNode) this.parent).flush();
                insertRecord(key, value);
            }
        }
    }

    /**
     * Inserts an internal entry (key b, record pointer value, child offset nextChild) at byte
     * offset entryOffset, splitting the page when no slot is free.
     */
    private void insertAt(int entryOffset, byte[] b, int value, int nextChild)
            throws SQLException {

        TableBlock block = (TableBlock) this.block;
        int thisSize = block.keyLength + POINTER_SIZE + entrySize;

        // pageData.length / thisSize is the page's capacity in entries; when a slot is free the
        // tail moves up one entry.
        if (pageData.length / thisSize > entryCount) {
            ByteArrayUtil.copy(pageData, entryOffset, pageData, entryOffset
                    + thisSize, this.entryCount * thisSize - entryOffset);
            ByteArrayUtil.copyInto(b, pageData, entryOffset,
                    block.keyLength);
            ByteUtils.writeInt(value, pageData, entryOffset
                    + block.keyLength, POINTER_SIZE);
            ByteUtils.writeInt(nextChild, pageData, entryOffset
                    + block.keyLength + POINTER_SIZE, entrySize);
            this.entryCount++;
            ByteUtils.writeInt(this.entryCount, header, 2, 2);
        } else {
            byte[] newData = new byte[pageData.length];
            // After a split the left page keeps split entries and the new right page narrow =
            // entryCount + 1 - split, the extra one being the new entry. Example: 4 entries with
            // split 2 give narrow 3.
            int split = TreeNode.splitPoint(entryOffset / thisSize,
                    entryCount);
            int narrow = this.entryCount + 1 - split;

            int buf;
            // For an insert on the left, the last narrow old entries go to newData, starting at
            // split - 1 because one left entry is pushed over, and the left tail shifts to open
            // entryOffset.
            if (entryOffset < split * thisSize) {
                buf = (split - 1) * thisSize;
                ByteArrayUtil.copy(pageData, buf, newData,
                        0, narrow * thisSize);
                ByteArrayUtil.copy(pageData, entryOffset, pageData, entryOffset
                        + thisSize, buf - entryOffset);
                ByteArrayUtil.copyInto(b, pageData, entryOffset,
                        block.keyLength);
                ByteUtils.writeInt(value, pageData, entryOffset
                        + block.keyLength, POINTER_SIZE);
                ByteUtils.writeInt(nextChild, pageData,
                        entryOffset + block.keyLength + POINTER_SIZE, entrySize);
            } else {
                // For an insert on the right, newData gets the entries from split up to the insert
                // point, then the new entry, then the rest.
                buf = split * thisSize;
                ByteArrayUtil.copy(pageData, buf, newData,
                        0, entryOffset - buf);
                ByteArrayUtil.copyInto(b, newData, entryOffset - buf,
                        block.keyLength);
                ByteUtils.writeInt(value, newData, entryOffset -
                        buf + block.keyLength, POINTER_SIZE);
                ByteUtils.writeInt(nextChild, newData, entryOffset
                        - buf + block.keyLength + POINTER_SIZE, entrySize);
                ByteArrayUtil.copy(pageData, entryOffset,
                        newData, entryOffset - buf + thisSize, this.entryCount
                                * thisSize - entryOffset);
            }

            // a split page is no longer the root
            if ((flags & 1) != 0) {
                flags &= 0xfffe;
                ByteUtils.writeInt(flags, header, 0, 2);
            }

            int newNode = block.allocateOffset();

            int id;
            if (this.parent == null) {
                id = block.allocateOffset();
            } else {
                id = (int) this.position;
                block.removeCachedAt(this.position);
            }

            // write new node into file
            ByteUtils.writeInt(narrow, header, 2, 2);
            ByteUtils.writeInt(id, header, 4, 4);
            block.storage().writePage(newNode, header,
                    newData);
            unlinkPage(this.nextPage, newNode, true);
            this.entryCount = split;
            ByteUtils.writeInt(this.entryCount, header, 2, 2);

            ByteUtils.writeInt(this.prevPage, header, 4, 4);
            this.nextPage = newNode;
            ByteUtils.writeInt(nextPage, header, 8, 4);

            // The previous sibling's next link is set to id, which differs from this page's
            // position only for a root that moves.
            unlinkPage(this.prevPage, id, false);

            // For a root, the left half is written at id and this node becomes a two-entry root
            // whose separators are the last entries of both halves.
            if (this.parent == null) {
                // this page moves to a new place and becomes the new root
                block.storage().writePage(id, header,
                        pageData);

                // insert two entries into the new root node
                int offset6 = (split - 1) * thisSize;
                int pointer1 = ByteUtils.getIntSwapped(pageData, offset6
                        + block.keyLength, POINTER_SIZE);

                buf = (narrow - 1) * thisSize;
                int pointer2 = ByteUtils.getIntSwapped(newData, buf + block.keyLength,
                        POINTER_SIZE);

                resetAsRoot(this, pageData, offset6, pointer1, id, newData,
                        buf, pointer2, newNode);

            } else {

                // Otherwise this page's parent entry takes the left half's last key and pointer,
                // and an entry for newNode with the right half's last key goes after it, which may
                // split the parent in turn.
                int offset6 = (split - 1) * thisSize;
                int pointer1 = ByteUtils.getIntSwapped(pageData, offset6
                        + block.keyLength, POINTER_SIZE);

                int location = locateInParent();
                int offset7 = location;
                ByteArrayUtil.copy(pageData, offset6,
                        ((IndexNode) this.parent).pageData, offset7, block.keyLength);
                ByteUtils.writeInt(pointer1,
                            ((IndexNode) this.parent).pageData, offset7 + block.keyLength, 4);

                buf = (narrow - 1) * thisSize;
                pointer1 = ByteUtils.getIntSwapped(newData,
                            buf + block.keyLength, POINTER_SIZE);

                ((IndexNode) this.parent).insertAt(offset7 + block.keyLength + POINTER_SIZE +
                            ((IndexNode) this.parent).entrySize,
                            ByteArrayUtil.copyRange(newData, buf, block.keyLength), pointer1,
                            newNode);

                ((IndexNode) this.parent).flush();
            }

        }

        headerDirty = true;
        dataDirty = true;
    }

    /**
     * Writes nextPage straight into storage, into the previous link (bytes 4 to 7) of page svPage
     * when toPrev is set and otherwise its next link (bytes 8 to 11). svPage is dropped from the
     * cache so a later load sees the change; a neighbour of -1 is skipped and reported as false.
     */
    private boolean unlinkPage(int svPage, int nextPage, boolean toPrev)
            throws SQLException {
        if (svPage == -1) return false;

        ((TableBlock) block).storage().writeIntSwappedAt(svPage
                + (toPrev ? 4 : 8), nextPage);
        block.removeCachedAt(svPage);
        return true;
    }

    /**
     * Counts the bits a positive x needs; 0 and negative values give 0. Example: 20 gives 5.
     */
    protected final static int bitLength(int x) {
        int i = 0;
        while (x > 0) {
            i++;
            x /= 2;
        }
        return i;
    }

    /**
     * Returns an int with the low valueLength bits set; 5 gives 0x1F.
     */
    private final static int lowBitMask(int valueLength) {
        int mask = 0;
        for (int i = 0; i < valueLength; i++) {
            mask <<= 1;
            ++mask;
        }
        return mask;
    }

    /**
     * Writes a leaf header whose value field gets valueSize * 8 bits minus two length fields of
     * valueBitSize bits each. Example: valueSize 3 and valueBitSize 5 give bitOffset 14, both
     * widths 5, masks 0x1F and valueMask 0x3FFF.
     */
    protected final static void initHeader(byte[] b, int flags,
            int entryCount, int freeSpace, int prevPage, int nextPage,
            int valueBitSize, int valueSize) {
        writeLinks(b, flags, entryCount, prevPage, nextPage);
        ByteUtils.writeInt(freeSpace, b, 12, 2);

        b[20] = (byte) (valueSize * 8 - valueBitSize * 2);
        b[21] = (byte) valueBitSize;
        b[22] = b[21];
        b[23] = (byte) valueSize;
        // A bitOffset of 32 or more keeps all 32 bits in valueMask.
        ByteUtils.writeInt(-1 >>> (b[20] >= 32 ? 0 : 32 - b[20]), b,
                14, 4);
        b[18] = (byte) lowBitMask(valueBitSize);
        b[19] = b[18];
    }

    /**
     * Rebuilds node in memory as an internal root with exactly two entries, each holding key bytes
     * from a buffer, a record pointer and a child page offset. A leaf node first gets the short
     * header, a fresh payload buffer and entrySize 4, and its leaf layout fields are zeroed.
     */
    private final static void resetAsRoot(IndexNode node, byte[] buffer1,
            int offset1, int pointer1, int offsetInPage1, byte[] buffer2,
            int offset2, int pointer2, int offsetInPage2) {
        TableBlock block = (TableBlock) node.block;
        // Dispose the leaf header: replace with the 12 bytes header.
        if (node.header.length == 24) {
            node.header = new byte[12];
            node.pageData = new byte[block.payloadLimit];
            node.freeSpace = 0;
            node.valueMask = 0;
            node.bitOffset = 0;
            node.leftWidth = 0;
            node.rightWidth = 0;
            node.leftByteOffset = 0;
            node.leftBitShift = 0;
            node.rightByteOffset = 0;
            node.rightBitShift = 0;
            node.leftMask = null;
            node.rightMask = null;
            node.entrySize = 4;
        }
        // Flags 1 marks a non-leaf root, and both sibling links are -1.
        node.flags = 1;
        ByteUtils.writeInt(node.flags, node.header, 0, 2);
        node.entryCount = 2;
        ByteUtils.writeInt(node.entryCount, node.header, 2, 2);
        node.prevPage = -1;
        ByteUtils.writeInt(node.prevPage, node.header, 4, 4);
        node.nextPage = -1;
        ByteUtils.writeInt(node.nextPage, node.header, 8, 4);

        int pos = 0;
        ByteArrayUtil.copy(buffer1, offset1, node.pageData, pos, block.keyLength);
        pos += block.keyLength;
        ByteUtils.writeInt(pointer1, node.pageData, pos,
                POINTER_SIZE);
        pos += POINTER_SIZE;
        ByteUtils.writeInt(offsetInPage1, node.pageData, pos,
                node.entrySize);
        pos += node.entrySize;
        ByteArrayUtil.copy(buffer2, offset2, node.pageData, pos, block.keyLength);
        pos += block.keyLength;
        ByteUtils.writeInt(pointer2, node.pageData, pos,
                POINTER_SIZE);
        pos += POINTER_SIZE;
        ByteUtils.writeInt(offsetInPage2, node.pageData, pos,
                node.entrySize);
    }

    /**
     * Fills the first 12 bytes, which both header kinds share.
     */
    protected final static void writeLinks(byte[] buffer, int type,
            int count, int prev, int next) {
        ByteUtils.writeInt(type, buffer, 0, 2);
        ByteUtils.writeInt(count, buffer, 2, 2);
        ByteUtils.writeInt(prev, buffer, 4, 4);
        ByteUtils.writeInt(next, buffer, 8, 4);
    }

    /**
     * Writes a new empty leaf page and loads it as a child with the given slot. The left and right
     * fields get bitLength(keyLength) bits, enough for lengths from 0 to keyLength, in 3-byte
     * entries; keyLength 20 gives bitOffset 14.
     */
    private IndexNode createChild(int offset) throws SQLException {

        TableBlock block = (TableBlock) this.block;
        byte[] buf = new byte[block.pageSize];

        int vPrev = bitLength(block.keyLength);
        int textSize = 3;

        // Flags 2 marks a leaf; the whole body is free.
        initHeader(buf, 2, 0, block.keyLimit,
                -1, -1, vPrev, textSize);

        int nodePageOffset = block.allocateOffset();
        // save leaf page in file
        block.storage().writeAt(nodePageOffset, buf);

        return loadChild(this, nodePageOffset, offset);
    }

    /**
     * Bulk-writes a tree from the entries of dis in the order given. Leaves are filled left to
     * right and linked, and each finished page sends its last key, record and offset to a spool.
     * The spool is then packed level by level into internal pages until one page remains, which
     * becomes the root at node.position.
     */
    protected final static void buildLeaves(IndexNode node, ByteWriter dis,
            int max) throws SQLException {
        TableBlock block = (TableBlock) node.block;
        // An upper-level entry is max key bytes, a 4-byte record pointer and a 4-byte page offset.
        byte[] entry = new byte[max + 8];
        // collects one entry for every page written on the level below
        RecordSpool fis = new RecordSpool(entry.length,
                dis.getBufferSize(), 500);

        byte[] entyx;
        int flags = 2;
        // valueSize is the smallest entry size, from 2 bytes up, that leaves at least 6 value bits
        // after the two length fields. Example: max 20 gives valueBitSize 5 and valueSize 2 with
        // bitOffset 6.
        int valueBitSize = bitLength(max);
        int valueSize = 2;
        while (valueSize * 8 - valueBitSize * 2 < 6)
            ++valueSize;

        // One page buffer per entry width, from valueSize up to 6 bytes. With valueSize 2 there
        // are five layouts with 6, 14, 22, 30 and 38 value bits.
        byte[][] entyxs = new byte[7 - valueSize][];
        byte[][] leftMasks = new byte[entyxs.length][];
        byte[][] rightMasks = new byte[entyxs.length][];
        int[] entrySizes = new int[entyxs.length];
        int[] bitOffsets = new int[entyxs.length];
        int[] leftByteOffsets = new int[entyxs.length];
        int[] leftBitShifts = new int[entyxs.length];
        int[] rightByteOffsets = new int[entyxs.length];
        int[] rightBitShifts = new int[entyxs.length];

        byte[] mask;

        // Prepare one leaf page buffer for every width of the value field
        for (int i = 0; i < entyxs.length; i++) {
            // Each layout's masks and offsets come from its header in the same way as readHeader.
            entyxs[i] = new byte[block.pageSize];
            initHeader(entyxs[i], flags, 0, block.keyLimit, -1, -1,
                    valueBitSize, valueSize + i);

            entyx = entyxs[i];

            // Get variance attributes
            int valueMask = ByteUtils.getIntSwapped(entyx, 14, 4);
            short leftMaskValue = ByteUtils.unsigned(entyx[18]);
            short rightMaskValue = ByteUtils.unsigned(entyx[19]);
            short bitOffset = ByteUtils.unsigned(entyx[20]);
            short leftWidth = ByteUtils.unsigned(entyx[21]);
            short rightWidth = ByteUtils.unsigned(entyx[22]);
            short entrySize = ByteUtils.unsigned(entyx[23]);
            int leftByteOffset = bitOffset / 8;
            int leftBitShift = bitOffset % 8;
            byte[] leftMask = null;
            if (leftBitShift + leftWidth > 8) {
                leftMask = new byte[2];
            } else {
                leftMask = new byte[1];
            }
            leftMask[0] = (byte) (leftMaskValue << leftBitShift);
            if (leftMask.length == 2) {
                leftMask[1] = (byte) (leftMaskValue >>> (8 - leftBitShift));
            }
            int rightByteOffset = (bitOffset + leftWidth) / 8;
            int rightBitShift = (bitOffset + leftWidth) % 8;
            byte[] rightMask = null;
            if (rightBitShift + rightWidth > 8) {
                rightMask = new byte[2];
            } else {
                rightMask = new byte[1];
            }
            rightMask[0] = (byte) (rightMaskValue << rightBitShift);
            if (rightMask.length == 2) {
                rightMask[1] = (byte) (rightMaskValue >>> (8 - rightBitShift));
            }

            leftMasks[i] = leftMask;
            rightMasks[i] = rightMask;
            entrySizes[i] = entrySize;
            bitOffsets[i] = bitOffset;
            leftByteOffsets[i] = leftByteOffset;
            leftBitShifts[i] = leftBitShift;
            rightByteOffsets[i] = rightByteOffset;
            rightBitShifts[i] = rightBitShift;
        }

        int prevPage = -1;
        int nextPage = -1;

        // buffer and previous swap after each stored key, so previous holds the last key written.
        byte[] buffer = new byte[512];
        byte[] previous = new byte[buffer.length];
        // length and value of the last written entry
        int c = 0;
        int lastValue = 0;

        // the number of entries already written
        int count = 0;

        // freeSpace and entryFlag describe the page being filled; entryFlag indexes the layout
        // arrays.
        int freeSpace = block.keyLimit;
        int entryFlag = 0;

        for (int j = 0; j < dis.getCount(); j++) {

            int length = dis.readKey(j, buffer);

            dis.readEntry(j, entry, 0);

            int value = ByteUtils.getIntSwapped(entry, 0, 4);
            int op = bitLength(value);

            // A record number needing more bits moves to a wider layout. If the page already holds
            // entries, j is set back so the loop's increment lands on the page's first entry, and
            // all are rewritten in the wider layout.
            if (op > bitOffsets[entryFlag]) { // should change to a wider page
                do {
                    entryFlag++;
                } while (bitOffsets[entryFlag] < op);

                freeSpace = block.keyLimit;
                if (count > 0) {
                    // restart the current page with the wider layout
                    ByteArrayUtil.clear(entyxs[entryFlag],
                            24, block.keyLimit);
                    j -= count;
                    j--;
                    count = 0;
                    continue;
                }
            }

            int right;
            // right counts trailing pad bytes: within the first max bytes of an over-long key, or
            // the missing max - length bytes plus the pad ending a shorter key.
            if (length > max) { // the length of entry is beyond the maximum
                // length of index
                length = max;
                right = countTrailing(buffer, length, block.padByte);
            } else {
                right = max - length
                        + countTrailing(buffer, length, block.padByte);
            }

            // The first entry of each page stores its key without a shared prefix.
            int left = count == 0 ? 0 : commonPrefixLength(previous, buffer, length
                    - right);
            int v = max - left - right;

            // Entries are packed after the 24-byte header, and their v middle bytes go at the top
            // of the remaining free space, so key bytes grow down from the page end.
            if (freeSpace >= entrySizes[entryFlag] + v) {

                writePackedEntry(entyxs[entryFlag],
                        24 + count
                                * entrySizes[entryFlag], value, left, right,
                        entrySizes[entryFlag], leftMasks[entryFlag],
                        leftByteOffsets[entryFlag], leftBitShifts[entryFlag],
                        rightMasks[entryFlag], rightByteOffsets[entryFlag],
                        rightBitShifts[entryFlag]);

                ByteArrayUtil.copy(buffer, left, entyxs[entryFlag],
                        24
                                + count * entrySizes[entryFlag] + freeSpace
                                - v, v);
                freeSpace -= entrySizes[entryFlag] + v;

                count++;

                mask = previous;
                previous = buffer;
                buffer = mask;
                c = length;
                lastValue = value;

            } else { // the page is full: write it and start the next one

                int nodePageOffset;
                // Pages after the first use the offset reserved as the previous page's next link,
                // so each link is written before its page exists.
                if (nextPage == -1) {
                    nodePageOffset = block.allocateOffset();
                } else {
                    nodePageOffset = nextPage;
                    block.removeCachedAt(nodePageOffset);
                }
                nextPage = block.allocateOffset();

                initHeader(entyxs[entryFlag], flags, count, freeSpace,
                        prevPage, nextPage, valueBitSize,
                        entrySizes[entryFlag]);

                // save leaf page in file
                block.storage().writeAt(nodePageOffset,
                        entyxs[entryFlag]);
                prevPage = nodePageOffset;

                // The data area is cleared so the buffer can take the next page.
                ByteArrayUtil.clear(entyxs[entryFlag],
                        24,
                        block.keyLimit);

                // the last key of the page becomes its entry on the upper level
                System.arraycopy(previous, 0, entry, 0, c);
                if (c < max) {
                    ByteArrayUtil.fill(entry, c, max - c, block.padByte);
                }

                ByteUtils.writeInt(lastValue, entry, max, 4);
                ByteUtils.writeInt(nodePageOffset, entry, max + 4,
                        4);

                fis.append(entry);

                count = 0;
                freeSpace = block.keyLimit;
                entryFlag = 0;

                // The layout falls back to the narrowest, and j steps back so the entry that did
                // not fit opens the next page.
                j -= 1;
            }

        }

        int keyOffset;
        // With no full page written, the only leaf becomes the root at node.position with flags 3.
        // Otherwise the last leaf goes to the reserved offset and sends its own entry up.
        if (nextPage == -1) {
            keyOffset = (int) node.position;
            flags |= 1;
        } else {
            keyOffset = nextPage;
            nextPage = -1;

            // write last intermediate entry
            System.arraycopy(previous, 0, entry, 0, c);
            if (c < max) {
                ByteArrayUtil.fill(entry, c, max - c, block.padByte);
            }
            ByteUtils.writeInt(lastValue, entry, max, 4);
            ByteUtils.writeInt(keyOffset, entry, max + 4, 4);

            fis.append(entry);
        }
        initHeader(entyxs[entryFlag], flags, count, freeSpace, prevPage,
                nextPage, valueBitSize, entrySizes[entryFlag]);

        block.storage().writeAt(keyOffset,
                entyxs[entryFlag]);

        // build the upper levels until a single root page remains
        if (fis.size() > 0) {

            // maxEntry holds the internal page flags: 0 until a level fits one page, which gets
            // the root bit.
            int maxEntry = 0;
            byte[] subb = new byte[block.pageSize];
            writeLinks(subb, maxEntry, 0, -1, -1);
            // pageLimit is how many entries fit in one internal page.
            int pageLimit = block.payloadLimit / entry.length;

            int total;
            // Each pass packs spool entries ii to total - 1 into the pages of one level and
            // appends entries for the level above to the same spool; the passes stop when a level
            // adds none.
            for (int ii = 0; (total = fis.size()) > ii; ii = total) {
                int nextChild = -1;
                int id = -1;

                count = 0;
                ByteArrayUtil.clear(subb, 12, block.payloadLimit);
                for (int z = ii; z < total; z++) {
                    fis.get(z, entry);
                    if (pageLimit > count) {
                        ByteArrayUtil.copy(entry, 0, subb,
                                12 + count * entry.length, entry.length);
                        count++;
                    } else {
                        // A full page is written at a reserved or new offset, linked to the
                        // level's previous page and to a newly reserved id for the next. The entry
                        // before z, the page's last, is re-appended with this page's offset for
                        // the level above, and z is retried.
                        int pageId;
                        if (id == -1) {
                            pageId = block.allocateOffset();
                        } else {
                            pageId = id;
                            block.removeCachedAt(pageId);
                        }
                        id = block.allocateOffset();

                        writeLinks(subb, maxEntry, count, nextChild, id);

                        block.storage().writeAt(pageId,
                                subb);
                        nextChild = pageId;

                        ByteArrayUtil.clear(subb, 12, block.payloadLimit);
                        // the previous entry stands for the page just written
                        fis.get(z - 1, entry);
                        ByteUtils.writeInt(pageId, entry, max + POINTER_SIZE, 4);

                        fis.append(entry);
                        count = 0;

                        z--;
                    }
                }

                // If no page filled up, the level is one page and becomes the root at
                // node.position. Otherwise the last page goes to the reserved id, and the last
                // entry read, its largest, is sent up pointing at it.
                if (id == -1) {
                    keyOffset = (int) node.position;
                    maxEntry |= 1;
                } else {
                    keyOffset = id;
                    id = -1;
                    ByteUtils.writeInt(keyOffset, entry, max + POINTER_SIZE,
                            4);

                    fis.append(entry);
                }

                writeLinks(subb, maxEntry, count, nextChild, id);
                block.storage().writeAt(keyOffset, subb);
            }

        }
        // The spool is closed once every level is written.
        fis.close();
    }

    /**
     * Inserts key bytes b with record number key. A leaf stores it directly; an internal page
     * picks a child by binary search on the separators and recurses, flushing each node it
     * changes.
     */
    public boolean insert(byte[] b, int key) throws SQLException {

        if ((flags & 2) != 0) {
            return insertRecord(b, key);
        } else {
            int size = block.keyLength + POINTER_SIZE + entrySize;

            boolean edge = false;
            int fromIndex;
            // Unique indexes use binarySearch and others binarySearchUpper; a negative result is
            // turned into its insertion point and sets edge.
            if (block.isUnique()) {
                fromIndex = ByteArrayUtil.binarySearch(pageData, 0, entryCount,
                        size, b);
                edge = false;
            } else {
                fromIndex = ByteArrayUtil.binarySearchUpper(pageData, 0, entryCount,
                        size, b);
                edge = true;
            }

            if (fromIndex < 0) {
                fromIndex = -1 - fromIndex;
                edge = true;
            }

            int entryOffset = fromIndex * size;

            int i1 = -1;
            // For unique indexes the separator before the insertion point is compared with b, and
            // at the end of the page edge stays set only when they differ.
            if (fromIndex > 0 && block.isUnique()) {
                i1 = block.compareRange(pageData, entryOffset - size,
                        block.keyLength, b);
                if (fromIndex == entryCount) edge = i1 != 0;
            }

            // insert into a initialized empty index page
            if (entryCount == 0) {
                // An empty internal page gets a new leaf holding b and an entry that points to it
                // with b as separator.
                IndexNode node = createChild(0);
                node.insert(b, key);
                node.flush();

                insertAt(entryOffset, b, key, (int) node.position);
                return true;
            }

            // the key equals the last entry: store the record number there
            if (fromIndex == entryCount && !edge) {
                // The rewritten entry moves fromIndex back inside the page, so the descent below
                // takes the last child.
                entryOffset -= size;
                fromIndex--;

                ByteUtils.writeInt(key, pageData,
                        entryOffset + block.keyLength, POINTER_SIZE);
                dataDirty = true;
                flush();
            }

            IndexNode node;
            if (fromIndex >= entryCount) {
                // the key goes behind every entry: update the last entry of
                // each level down to the leaf
                node = this;

                // Each level's last separator is replaced by b and key and flushed before
                // descending, so separators stay the largest keys. The loop stops at a leaf or an
                // empty internal page, which the final insert handles.
                do {
                    fromIndex = node.entryCount - 1;
                    entryOffset = fromIndex
                            * (block.keyLength + POINTER_SIZE + node.entrySize);
                    ByteArrayUtil.copyInto(b, node.pageData,
                            entryOffset, node.block.keyLength);
                    ByteUtils.writeInt(key, node.pageData, entryOffset
                                    + block.keyLength, POINTER_SIZE);
                    node.dataDirty = true;
                    node.flush();

                    node = loadChild(node, ByteUtils.getIntSwapped(
                            node.pageData, entryOffset + block.keyLength
                                    + POINTER_SIZE, node.entrySize),
                            entryOffset);
                } while (node.entryCount > 0
                        && (node.flags & 2) == 0);

            } else {
                node = loadChild(this, ByteUtils.getIntSwapped(pageData,
                        entryOffset + block.keyLength + POINTER_SIZE,
                        entrySize), entryOffset);
                // When the previous separator compared equal to b, the chosen child gives way to
                // the one before it if the child's first key bytes sort above b.
                if (edge && i1 == 0) {
                    if (block.compareRange(node.pageData, 0, block.keyLength, b) > 0) {
                        entryOffset -= size;
                        node = loadChild(this, ByteUtils.getIntSwapped(pageData,
                                entryOffset + block.keyLength + POINTER_SIZE,
                                entrySize), entryOffset);
                    }
                }
            }

            boolean bb = node.insert(b, key);
            node.flush();

            return bb;
        }
    }

    /**
     * Removes the leaf entry whose key equals key and whose record number equals value; it returns
     * false when the walk passes key or finds no such entry. The bytes of the removed entry return
     * to freeSpace after the next entry is re-encoded against the new previous key.
     */
    private boolean deleteRecord(byte[] key, int value) throws SQLException {
        TableBlock block = (TableBlock) this.block;
        int ascending = block.isUnique() ? 1033 : 1031;

        int unused = -1;
        // previous key, rebuilt from the prefix-compressed entries
        byte[] output = new byte[block.keyLength];
        int rightLen0 = 0;
        byte[] y = new byte[block.keyLength];
        int entryOffset = -entrySize;
        int keyOffset = pageData.length;
        int middle = 0;

        int valueSize = bitOffset / 8 + (bitOffset % 8 == 0 ? 0 : 1);
        if (valueSize > 4) valueSize = 4;

        int index;
        for (index = 0; index < this.entryCount; index++) {
            entryOffset += entrySize;
            int leftLen = extractBits(leftMask, pageData, entryOffset
                    + leftByteOffset, leftBitShift);
            int rightLen = extractBits(rightMask, pageData, entryOffset
                    + rightByteOffset, rightBitShift);

            middle = block.keyLength - leftLen - rightLen;
            keyOffset -= middle;
            for (int k = 0; k < middle; ++k)
                y[leftLen + k] = pageData[keyOffset + k];

            for (int k = leftLen + middle; k < y.length; ++k)
                y[k] = block.padByte;

            int cmp = block.compareArrays(y, key);

            // Keys are in order, so a larger key means no match remains.
            if (cmp > 0) {
                return false;
            }

            // read primary key and compare with value
            if (cmp == 0
                    && (ByteUtils.getIntSwapped(pageData, entryOffset, valueSize)
                            & valueMask) == value) {
                break;
            }

            // output follows the decoded keys and serves below as the key before the removed
            // entry.
            for (int k = 0; k < middle; k++) {
                output[leftLen + k] = y[leftLen + k];
            }
            for (int k = 0; k < rightLen - rightLen0; k++) {
                output[leftLen + middle + k] = block.padByte;
            }
            rightLen0 = rightLen;
        }
        if (index == this.entryCount)
            return false;

        // Removing the last entry frees only its middle bytes.
        int freed = middle;
        if (index < this.entryCount - 1) {

            // The following entry took its prefix from the removed key, so it is rebuilt from y,
            // which still holds that key, and re-encoded against output.
            int oldMiddle = middle;
            int keyOffset1 = keyOffset;

            // shift later entries to previous order
            ByteArrayUtil.copy(pageData, entryOffset + entrySize, pageData,
                    entryOffset, (this.entryCount - index - 1) * entrySize);

            // read the following entry, which now has to carry its own prefix
            int leftLen = extractBits(leftMask, pageData, entryOffset
                    + leftByteOffset, leftBitShift);
            int rightLen = extractBits(rightMask, pageData, entryOffset
                    + rightByteOffset, rightBitShift);

            int length = block.keyLength - leftLen - rightLen;
            // Its middle bytes lie directly below the removed entry's.
            int keyOffset0 = keyOffset - length;
            for (int k = 0; k < length; ++k)
                y[leftLen + k] = pageData[keyOffset0 + k];

            for (int k = leftLen + length; k < y.length; ++k)
                y[k] = block.padByte;

            int left;
            if (index == 0) {
                left = 0;
            } else {
                left = commonPrefixLength(output, y, y.length - rightLen);
            }

            // freed is the net space: both old middles minus the following entry's new middle.
            // Example: keyLength 8, removed middle 3, following middle 2, new left 3 and right 1
            // give newMiddle 4 and freed 1.
            int total = freed + length;
            int newMiddle = block.keyLength - left - rightLen;
            freed = total - newMiddle;
            // The key bytes below the following entry, with the free gap, move up by freed. The
            // entry's new middle is written at the top of the combined area, where the removed
            // entry's bytes ended.
            ByteArrayUtil.copy(pageData, this.entryCount * entrySize, pageData,
                    this.entryCount * entrySize + freed,
                    keyOffset0 - this.entryCount * entrySize);

            ByteArrayUtil.copy(y, left, pageData, keyOffset1 + oldMiddle
                    - newMiddle, newMiddle);
            writeBits(pageData, entryOffset, left, rightLen);

        }

        // The removed entry's header slot is freed as well.
        int reclaimed = freed + entrySize;
        this.entryCount--;
        ByteUtils.writeInt(this.entryCount, header, 2, 2);

        freeSpace += reclaimed;
        ByteUtils.writeInt(freeSpace, header, 12, 2);

        // An emptied non-root leaf is unlinked from both siblings, its page is released and its
        // parent entry removed, which can cascade upward.
        if (this.parent != null && this.entryCount == 0) {

            unlinkPage(prevPage, nextPage, false);
            unlinkPage(nextPage, prevPage, true);

            // Remove a child page, its relative parent entry should also delete
            int position = locateInParent();
            block.setFreeOffset((int) this.position);
            block.removeCached(this);
            ((IndexNode) parent).removeAt(position);
            ((IndexNode) parent).flush();
        }

        headerDirty = true;
        dataDirty = true;
        return true;

    }

    /**
     * Removes the internal entry at byte offset by shifting later entries down. When that empties
     * a page below the root, the page is released the same way.
     */
    private void removeAt(int offset) throws SQLException {
        int currentEntrySize = block.keyLength + POINTER_SIZE + entrySize;

        ByteArrayUtil.copy(pageData, offset + currentEntrySize, pageData, offset,
                (entryCount - 1) * currentEntrySize - offset);
        entryCount--;
        ByteUtils.writeInt(entryCount, header, 2, 2);

        if (this.parent != null && entryCount == 0) {

            unlinkPage(prevPage, nextPage, false);
            unlinkPage(nextPage, prevPage, true);

            // Remove a child page, its relative parent entry should also delete
            int position = locateInParent();
            ((TableBlock) block).setFreeOffset((int) this.position);
            block.removeCached(this);
            ((IndexNode) parent).removeAt(position);
            ((IndexNode) parent).flush();
        }

        headerDirty = true;
        dataDirty = true;
    }

    /**
     * On reaching a leaf this removes the entry with key keyBuf and record number primary through
     * deleteRecord, and it returns whether one was removed.
     */
    protected boolean containsRecord(byte[] keyBuf, int primary)
            throws SQLException {
        return findEntry(keyBuf, ByteUtils.toBytes(primary), primary);
    }

    /**
     * Descends the same way as lookupPointer, passing targetKey along unchanged; a child that
     * reports success is flushed, and a separator above key ends the search after its child.
     */
    private boolean findEntry(byte[] key, byte[] targetKey, int primary)
            throws SQLException {

        if ((flags & 2) != 0) {
            return deleteRecord(key, primary);
        } else {

            int dataSize = block.keyLength + POINTER_SIZE + entrySize;

            int fromIndex = ByteArrayUtil.binarySearch(pageData, 0, entryCount,
                    dataSize, key);

            int toIndex = entryCount;
            if (fromIndex < 0) {
                fromIndex = -1 - fromIndex;
            }

            if (block.isUnique() && fromIndex < entryCount) {
                toIndex = fromIndex + 1;
            }

            IndexNode node;
            int pointerSize = fromIndex * dataSize;
            for (; fromIndex < toIndex; fromIndex++, pointerSize += dataSize) {

                int pp = block.compareFrom(pageData, pointerSize, key);
                if (pp < 0) continue;

                node = loadChild(this, ByteUtils.getIntSwapped(pageData,
                                pointerSize + block.keyLength + POINTER_SIZE,
                                entrySize), pointerSize);

                if (node.findEntry(key, targetKey, primary)) {
                    node.flush();
                    return true;
                }
                if (pp > 0) {
                    return false;
                }
            }

            return false;
        }

    }

}
