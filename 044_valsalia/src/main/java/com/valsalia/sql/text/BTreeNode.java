/*
 * Implements a paged B-tree index over 512-byte pages, read and written through
 * index.getChannel(). Pages with flag bit 2 set hold leaf entries. Each leaf entry is a
 * fixed-width packed field with a record number, a shared-prefix count and a trailing-zero count,
 * and the remaining key bytes are stored from the end of the page downward. Other pages hold index
 * entries made of a key, a 4-byte record number and a child page pointer. A node descends by
 * building child nodes that remember their parent and the offset of their pointer in it. Splits
 * and removals change the parent's entries, and moveNext writes each changed page back.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.BlockBuffer;
import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ResultBuilder;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BaseList;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Container;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.rowset.IntCodec;
import com.valsalia.sql.OptimizedExpr;

import java.sql.SQLException;

/**
 * Each instance mirrors one page: keyBytes holds the page header and value its entry area, while
 * matchCount, keyLength, done and found are inherited fields. Leaf keys are front-compressed, so
 * any key can only be rebuilt by decoding every entry before it, in order.
 */
class BTreeNode extends IndexScanner {
    /*
     * Page header layout:
     * 0: flags (2 bytes), 2: entry count (2), 4: previous page (4), 8: next page (4)
     * Leaf pages (flag 2) additionally hold:
     * 12: free bytes (2), 14: record number mask (4), 18: prefix length mask,
     * 19: trailing zero count mask, 20: record number bits, 21: prefix length bits,
     * 22: trailing zero count bits, 23: entry length in bytes
     */

    protected static final int TYPE_DATA = 0;
    protected static final int TYPE_INDEX = 1;
    protected static final int TYPE_ROOT = 2;
    private static final int HEADER_LENGTH = 4;

    /**
     * Byte offset, in the parent's entry area, of the entry that points to this page; locateChild
     * tries it first and stores the result of a rescan here.
     */
    private int offset; // offset from start of the parent node

    /**
     * Bit 2 selects the packed leaf layout and bit 1 marks the root page; split code clears bit 1
     * before the page's contents are spread over two pages.
     */
    private int flags = 0;
    /**
     * Sibling page positions on the same level; -1 means no neighbour, which writeLink treats as
     * nothing to patch.
     */
    private int prevPage = 0;
    private int nextPage = 0;
    private BTreeNode parent2 = null;
    /**
     * Free bytes between the end of the fixed-width entries and the lowest stored key string;
     * every insert, removal and widening adjusts it and rewrites header bytes 12 and 13.
     */
    private int freeOffset = 0;
    /**
     * Has the low bitsUsed bits set; ANDing it with the raw entry bytes isolates the record
     * number.
     */
    private int valueMask = 0;
    /**
     * Masks for the prefix-count field (start) and the trailing-zero field (end), already shifted
     * to their bit position; a second byte is present when a field crosses a byte boundary.
     */
    private byte[] startBitMask = null;
    private byte[] endBitMask = null;

    /**
     * Byte index and bit offset inside one entry where the prefix-count field (start) and the
     * trailing-zero field (end) begin.
     */
    private int startByte;
    private int startBit;
    private int endByte;
    private int endBit;

    /**
     * bitsUsed is the width in bits of the record-number field; valueBits and keyBits are the
     * widths of the prefix-count and trailing-zero fields.
     */
    private int bitsUsed = 0;
    private int valueBits = 0;
    private int keyBits = 0;

    /**
     * Decoding cache for the leaf. pageBuffer holds the key most recently rebuilt, cachedIndex how
     * many entries have been decoded, cachedPos the entry offset of the last one, and cachedOffset
     * the start of its key string.
     */
    private transient byte[] pageBuffer = null;
    private transient int cachedIndex = 88888;
    private transient int cachedOffset;
    private transient int cachedPos;
    /**
     * Locate the offset from the start of the parent node where this node is
     * pointed.
     *
     * @return offset from the start of the parent node
     */
    private final int locateChild() throws SQLException {
        // A node without a parent has no entry pointing at it, so asking for its location is
        // reported as a damaged index.
        if (parent == null) {
            throw SQLState
                .SQLException(
                    "Please reindex index expression " +
                    index.name +
                    ": Failed to find his parent node for a child index node at:" +
                    position,
                    143360
                );
        }

        // Child pointers in the parent are compared byte by byte against this encoding of the page
        // position, over parent.keyLength bytes that follow the entry's key and record number.
        byte[] key = ByteUtil.toBytes(position);
        if (ArrayUtil.compareKey(
                parent.value, offset + index.keySize + 4, parent.keyLength,
                key
            )
            == 0) {
            // Fast path: the offset from construction, or from the last rescan, still points at
            // this page.
            return offset; // still at the known offset
        }

        //offset move from start
        offset = 0;
        for (int i = 0; i < parent.matchCount; i++) {
            if (ArrayUtil.compareKey(
                    parent.value, offset + index.keySize + 4, parent.keyLength,
                    key
                )
                == 0) {
                return offset;
            }
            offset += index.keySize + 4 + parent.keyLength;
        }
        // No entry in the parent points at this page.
        throw SQLState.SQLException(
            "Please reindex index expression " + index.name +
            ": Failed to find a child node at:" + position +
            " in his parent node.", 143360
        );
    }

    /**
     * Node with no parent entry of its own, so offset stays 0.
     */
    protected BTreeNode(IndexPage index)
        throws SQLException {
        super(index);

        readHeader();
    }

    /**
     * Child node: offset is where the parent's entry for this page begins, which locateChild uses
     * as its first guess.
     */
    private BTreeNode(BTreeNode parent, int position, int offset)
        throws SQLException {
        super(parent, position);
        this.offset = offset;

        readHeader();
    }

    private void readHeader() throws SQLException {
        // Only the two flag bytes are read first, because bit 2 decides whether the header is 24
        // bytes or 12; in both cases the entry area fills the rest of the 512-byte page.
        byte[] flagBytes = new byte[2];
        index.getChannel().readInto(position, flagBytes);
        flags = IntCodec.readLE(flagBytes, 0, 2);
        final boolean indexNode = (flags & 2) != 0;

        if (indexNode) {
            keyBytes = new byte[24];
            value = new byte[488];
        }
        else {
            keyBytes = new byte[12];
            value = new byte[500];
        }

        // Fills keyBytes with the header and value with the entry area, one after the other from
        // the page start.
        index.getChannel().readBoth(position, keyBytes, value);

        matchCount = IntCodec.readLE(keyBytes, 2, 2);
        prevPage = IntCodec.readLE(keyBytes, 4, 4);
        nextPage = IntCodec.readLE(keyBytes, 8, 4);

        if (indexNode) {
            // Leaf-only header fields, in the layout described at the top of the class.
            freeOffset = IntCodec.readLE(keyBytes, 12, 2);
            valueMask = IntCodec.readLE(keyBytes, 14, 4);

            final int fb1 = ByteUtil.readInt(keyBytes, 18, 1);
            final int fb2 = ByteUtil.readInt(keyBytes, 19, 1);

            bitsUsed = IntCodec.readLE(keyBytes, 20, 1);
            valueBits = IntCodec.readLE(keyBytes, 21, 1);
            keyBits = IntCodec.readLE(keyBytes, 22, 1);
            keyLength = IntCodec.readLE(keyBytes, 23, 1);

            // Field positions inside one entry. For bitsUsed 16, valueBits 4 and fb1 0x0F:
            // startByte is 2, startBit is 0 and startBitMask is {0x0F}; endByte is 2, endBit is 4
            // and endBitMask is {0xF0}.
            startByte = bitsUsed / 8;
            startBit = bitsUsed % 8;
            // A field that crosses a byte boundary needs a two-byte mask. With bitsUsed 14 and
            // valueBits 4, startBit is 6, so the mask is {0xC0, 0x03}: two bits of fb1 land at the
            // top of the first byte and two in the next byte.
            startBitMask = new byte[ (startBit + valueBits > 8) ? 2 : 1];
            startBitMask[0] = (byte) (fb1 << startBit);
            if (startBitMask.length == 2) {
                startBitMask[1] = (byte) (fb1 >>> (8 - startBit));
            }

            // The trailing-zero field begins right after the prefix-count field.
            endByte = (bitsUsed + valueBits) / 8;
            endBit = (bitsUsed + valueBits) % 8;
            endBitMask = new byte[ (endBit + keyBits > 8) ? 2 : 1];
            endBitMask[0] = (byte) (fb2 << endBit);
            if (endBitMask.length == 2) {
                endBitMask[1] = (byte) (fb2 >>> (8 - endBit));
            }
        }
    }

    /**
     * Write the changed header and entry area of this node to the file.
     *
     * @return true if this node was written, otherwise the result of flushing
     *         the index page.
     */
    protected boolean moveNext() throws SQLException {
        // The index page is flushed on every call; when neither flag is set, that result is
        // returned unchanged.
        boolean result = index.flushPage();
        if (!done && !found) {
            return result;
        }

        // done marks the header (keyBytes) dirty and found marks the entry area (value). Each
        // dirty part is written at its place in the page and then cleared, so a second call writes
        // nothing more.
        if (done) {
            index.getChannel()
                .writeAt(position, keyBytes);
            done = false;
        }

        if (found) {
            index.getChannel()
                .writeAt(position + keyBytes.length, value);
            found = false;
        }

        return true;
    }

    /**
     * ANDs mask with the bytes at key[offset], reads the result little-endian and shifts the field
     * down to bit 0. Mask {0xC0, 0x03} over bytes {0x80, 0x02} gives 0x0280 >>> 6 = 10.
     */
    private static final int andBitsShifted(byte[] mask, byte[] key, int offset, int shift) {
        byte[] result = new byte[mask.length];
        for (int i = 0; i < mask.length; i++) {
            result[i] = (byte) (mask[i] & key[offset + i]);
        }
        return IntCodec.readLE(result, 0, result.length) >>> shift;
    }

    /**
     * Add the record numbers of all entries below this node to the given list.
     */
    protected final void writeTo(IntList list2) throws SQLException {
        int offset = 0;

        if ((flags & 2) != 0) { // is a data node
            // Record numbers take ceil(bitsUsed / 8) bytes, at most 4. With bitsUsed 20, three
            // bytes are read and valueMask 0xFFFFF strips the count bits above them.
            int byteCount = bitsUsed/8 + (((bitsUsed%8) == 0) ? 0 : 1);
            if (byteCount > 4) {
                byteCount = 4;
            }
            for (int i = 0; i < matchCount; i++) {
                final int recno = IntCodec.readLE(value, offset, byteCount)
                                  & valueMask;
                // A record number of zero is never reported.
                if (recno > 0) {
                    list2.add(recno);
                }
                // Entries have a fixed width, so record numbers are reached without decoding any
                // key.
                offset += keyLength;
            }
        }
        else { // is an index node
            // Children are visited in entry order, depth first, so the list follows the entries'
            // order across the whole tree.
            for (int i = 0; i < matchCount; i++) {
                // The child pointer follows the entry's key and 4-byte record number.
                final int position = ByteUtil.readInt(value,
                    offset + index.keySize + 4, keyLength);
                BTreeNode child = new BTreeNode(this, position, offset);
                child.writeTo(list2);
                offset += index.keySize + 4 + keyLength;
            }
        }
    }

    protected BaseList collectValues() throws SQLException {
        // Gathers every key below this node, in tree order, as values made by ArrayUtil.toKey.
        final ObjectList list = new ObjectList();
        collectKeysInto(list);

        return list;
    }

    private final void collectKeysInto(BaseList list2) throws SQLException {
        int offset = 0;

        if ((flags & 2) != 0) { // is a data node
            // key is reused across entries: each entry keeps its first trail bytes from the
            // previous key, so entries must be decoded strictly in order.
            final byte[] key = new byte[index.keySize];
            int keyOffset = -keyLength;
            int offset2 = value.length;
            int trail = 0;
            int prevTrail = 0;
            int prevOffset2 = 0;
            final int tkl = bitsUsed/8 + (((bitsUsed%8) == 0) ? 0 : 1);
            final int byteCount = (tkl > 4) ? 4 : tkl;
            for (int i = 0; i < matchCount; i++) {
                keyOffset += keyLength;
                // trail is the count of leading bytes shared with the previous key and trail2 the
                // count of trailing zero bytes; the rest, trail3, is stored. For example, keySize
                // 8 with trail 3 and trail2 2 gives 5 - 2 = 3 stored bytes.
                trail = andBitsShifted(startBitMask, value,
                                       keyOffset + startByte, startBit);
                final int trail2 = andBitsShifted(endBitMask, value,
                                                  keyOffset + endByte, endBit);
                final int trail3 = index.keySize - trail - trail2;

                // Counts adding up to more than keySize cannot describe a valid entry.
                if (trail3 < 0) {
                    throw SQLState.SQLException(
                        "Please reindex index expression " + index.name +
                        ": Found some corrupted information at:" + position,
                        143360
                    );
                }

                // Key strings are stored from the end of value downward in entry order, so each
                // entry's string lies just below the previous one.
                offset2 -= trail3;
                for (int j = 0; j < trail3; j++) {
                    // Example: previous key {1,2,3,4}, trail 2, trail2 1 and stored string {9}
                    // rebuild the key as {1,2,9,0}.
                    key[trail+j] = value[offset2 + j];
                }
                // The bytes after the stored part are the trailing zeros.
                for (int j = trail+trail3; j < key.length; j++) {
                    key[j] = 0;
                }

                list2.add(ArrayUtil.toKey(key));
            }
        }
        else { // is an index node
            for (int i = 0; i < matchCount; i++) {
                final int position = ByteUtil.readInt(value,
                    offset + index.keySize + 4, keyLength);
                BTreeNode child = new BTreeNode(this, position, offset);
                child.collectKeysInto(list2);
                offset += index.keySize + 4 + keyLength;
            }
        }
    }

    /**
     * Add the record numbers of the entries matching the given expression to
     * the given list.
     */
    protected void matchRow(Container list2, BinaryExpr clause,
                            byte[][] value2) throws SQLException {
        int offset = 0;

        if ((flags & 2) != 0) { // is a data node
            // Leaf: keys are rebuilt exactly as in collectKeysInto and each one is handed to
            // search in mode 0 with value2 and clause.
            final byte[] key = new byte[index.keySize];
            int keyOffset = -keyLength;
            int offset2 = value.length;
            int trail = 0;
            int prevTrail = 0;
            int prevOffset2 = 0;
            final int byteCount = bitsUsed/8 + (((bitsUsed%8) == 0) ? 0 : 1);
            final int byteCount2 = (byteCount > 4) ? 4 : byteCount;
            for (int i = 0; i < matchCount; i++) {
                keyOffset += keyLength;
                trail = andBitsShifted(startBitMask, value,
                                       keyOffset + startByte, startBit);
                final int trail2 = andBitsShifted(endBitMask, value,
                                                  keyOffset + endByte, endBit);
                final int trail3 = index.keySize - trail - trail2;

                offset2 -= trail3;
                for (int j = 0; j < trail3; j++) {
                    key[trail+j] = value[offset2 + j];
                }
                for (int j = trail+trail3; j < key.length; j++) {
                    key[j] = 0;
                }

                final int result = search(index, key, 0, index.keySize, value2, 0,
                                    clause);

                // Bit 2 of search's result ends the scan of this leaf without reporting the
                // current entry; bit 1 adds its record number.
                if ((result & 2) != 0) {
                    return;
                }
                if ((result & 1) != 0) {
                    final int recno = IntCodec.readLE(value, keyOffset, byteCount2)
                                      & valueMask;
                    if (recno > 0) {
                        list2.add(recno);
                    }
                }
            }
        }
        else { // is an index node
            for (int i = 0; i < matchCount; i++) {
                // Index entries are tested in mode 1 with the key read in place. Bit 4 set skips
                // that child, and bit 2 stops this loop after the child has been scanned.
                final int result = search(index, value, offset, index.keySize, value2,
                                    1, clause);
                if ((result & 4) == 0) {
                    final int position = ByteUtil.readInt(value,
                        offset + index.keySize + 4, keyLength);
                    BTreeNode child = new BTreeNode(this, position, offset);
                    child.matchRow(list2, clause, value2);

                    if ((result & 2) != 0) {
                        break;
                    }
                }
                offset += index.keySize + 4 + keyLength;
            }
        }
    }

    protected int findValue(byte[][] backups) throws SQLException {
        int offset = 0;

        if ((flags & 2) != 0) { // is a data node
            // Leaf: rebuilt keys are compared in stored order with backups[0]. A positive
            // comparison ends with 0, and a zero comparison returns the masked record number.
            final byte[] key = new byte[index.keySize];
            int keyOffset = -keyLength;
            int offset2 = value.length;
            int trail = 0;
            int prevTrail = 0;
            int prevOffset2 = 0;
            final int byteCount = bitsUsed/8 + (((bitsUsed%8) == 0) ? 0 : 1);
            final int byteCount2 = (byteCount > 4) ? 4 : byteCount;
            for (int i = 0; i < matchCount; i++) {
                keyOffset += keyLength;
                trail = andBitsShifted(startBitMask, value,
                                       keyOffset + startByte, startBit);
                final int trail2 = andBitsShifted(endBitMask, value,
                                                  keyOffset + endByte, endBit);
                final int trail3 = index.keySize - trail - trail2;

                offset2 -= trail3;
                for (int j = 0; j < trail3; j++) {
                    key[trail+j] = value[offset2 + j];
                }
                for (int j = trail+trail3; j < key.length; j++) {
                    key[j] = 0;
                }

                final int result = ArrayUtil.compareKey(key, 0, index.keySize,
                    backups[0]);

                if (result > 0) { // not found
                    return 0;
                }

                if (result == 0) { // found
                    return IntCodec.readLE(value, keyOffset, byteCount2)
                            & valueMask;
                }
            }
        }
        else { // is an index node
            for (int i = 0; i < matchCount; i++) {
                // Index: entries whose comparison with backups[1] is negative are skipped; the
                // first zero or positive one is descended into.
                final int result = ArrayUtil.compareKey(value, offset,
                                                   index.keySize, backups[1]);
                if (result >= 0) {
                    final int position = ByteUtil.readInt(value,
                        offset + index.keySize + 4, keyLength);
                    BTreeNode child = new BTreeNode(this, position, offset);
                    final int v = child.findValue(backups);
                    // A stored record number of zero reads as not found.
                    if (v > 0) { // found
                        return v;
                    }

                    if (result > 0) {
                        // The search value can only be below this entry,
                        // and the child has not found it.
                        return 0;
                    }
                }
                // Reached after a negative comparison, or after a zero comparison whose child
                // found nothing; equal keys can continue into the next child, so the scan goes on.
                offset += index.keySize + 4 + keyLength;
            }
        }

        return 0;
    }

    private static final int trailingZeroBytes(byte[] key) {
        // Counts the zero bytes at the end of key: for {5, 0, 0}, count stops at 0 and the result
        // is 3 - 1 - 0 = 2.
        int count = key.length - 1;
        while (count >= 0 && key[count] == 0) {
            count--;
        }

        return key.length - 1 - count;
    }

    private static final int commonPrefixLength(byte[] key, byte[] value2,
                                                int length) {
        // Counts equal leading bytes, looking at no more than length of them: {1,2,3} and {1,2,7}
        // with length 3 give 2.
        int count = 0;
        while (count < length && key[count] == value2[count]) {
            count++;
        }

        return count;
    }

    /**
     * Builds one leaf entry at dest[offset]: the record number little-endian, zero bytes up to
     * keyLength, then the prefix count and trailing-zero count ORed in at their byte and bit
     * positions. The ORs rely on the record number fitting below bit smOffset * 8 + smOffset2.
     */
    private static void packBits(byte[] dest, int offset, int number, int startBits1,
                          int endBits1, int keyLength, byte[] smask,
                          int smOffset, int smOffset2, byte[] emask,
                          int emOffset, int emOffset2) {
        int i = 0;
        while (number > 0) {
            dest[offset + i++] = (byte)(number & 0xff);
            number >>>= 8;
        }
        // Zero-filling the rest of the entry is what lets the two count fields be ORed in.
        while (i < keyLength) {
            dest[offset + i++] = 0;
        }

        dest[offset + smOffset] |= (byte) ((startBits1 << smOffset2) & 0xff);
        if (smask.length == 2) {
            dest[offset + smOffset + 1] |= (byte) (startBits1 >>> (8 - smOffset2));
        }

        dest[offset + emOffset] |= (byte) ((endBits1 << emOffset2) & 0xff);
        if (emask.length == 2) {
            dest[offset + emOffset + 1] |= (byte) (endBits1 >>> (8 - emOffset2));
        }
    }

    /**
     * Replaces the two counts of the entry at key[offset] but keeps its record number. The record
     * bits sharing startByte survive the first AND, every byte after startByte up to keyLength is
     * zeroed, and then both counts are ORed in.
     */
    private void writeEntryBits(byte[] key, int offset, int startBits1, int endBits1) {
        key[offset + startByte] &= 0xff ^ startBitMask[0];
        for (int i = startByte + 1; i < keyLength; i++) {
            key[offset + i] = 0;
        }
        key[offset + startByte] |= (byte) ((startBits1 << startBit) & 0xff);
        if (startBitMask.length == 2) {
            key[offset + startByte + 1] |= (byte) (startBits1 >>> (8 - startBit));
        }
        key[offset + endByte] |= (byte) ((endBits1 << endBit) & 0xff);
        if (endBitMask.length == 2) {
            key[offset + endByte + 1] |= (byte) (endBits1 >>> (8 - endBit));
        }
    }

    /**
     * Widens the record-number field of every entry by trail3 whole bytes, which moves each count
     * field trail3 bytes higher while keeping its bit offset. Entries are copied from the last to
     * the first into a cursor that starts at the new end of the entry area. The area grows in
     * place, so copying forward would overwrite entries that have not moved yet.
     */
    private void shiftEntries(int trail3) {
        // widen every entry by trail3 bytes for the record number
        int offset = (keyLength + trail3) * matchCount - 1;

        // Byte-aligned fields: the count bytes move up, trail3 zero bytes extend the record
        // number, and its old bytes stay below.
        if (startBit == 0) {
            int end = (matchCount - 1) * keyLength;
            while (end >= 0) {
                for (int i = keyLength - 1; i >= startByte; i--) {
                    value[offset--] = value[end + i];
                }

                for (int i = 0; i < trail3; i++) {
                    value[offset--] = 0;
                }

                for (int i = startByte - 1; i >= 0; i--) {
                    value[offset--] = value[end + i];
                }

                end -= keyLength;
            }
        }
        else {
            // startByte holds both the top record bits (below startBit, mask0) and the first count
            // bits (mask1). The count bits move up with the fields and the record bits stay put,
            // with trail3 - 1 zero bytes between them. For example, startBit 6 gives mask0 0x3F
            // and mask1 0xC0.
            int mask0 = (1 << (startBit)) - 1;
            int mask1 = 255 ^ mask0;
            int end = (matchCount - 1) * keyLength;
            while (end >= 0) {
                for (int i = keyLength - 1; i > startByte; i--) {
                    value[offset--] = value[end + i];
                }

                final int oldValue = value[end + startByte];
                value[offset--] = (byte)(oldValue & mask1);

                for (int i = 0; i < trail3 - 1; i++) {
                    value[offset--] = 0;
                }

                value[offset--] = (byte)(oldValue & mask0);

                for (int i = startByte - 1; i >= 0; i--) {
                    value[offset--] = value[end + i];
                }

                end -= keyLength;
            }
        }

        // adjust header and global info
        freeOffset -= (matchCount * trail3);
        // Each entry grew by trail3 bytes, all taken from the free gap.
        IntCodec.writeLE(freeOffset, keyBytes, 12, 2);

        // Example: keyLength 3 and bitsUsed 14 with trail3 1 become keyLength 4 and bitsUsed 22,
        // so startByte moves from 1 to 2 while startBit stays 6.
        bitsUsed += (trail3 * 8);
        keyBytes[20] = (byte) bitsUsed;

        // Keeps the low bitsUsed bits, or all 32 bits once bitsUsed reaches 32; bitsUsed 22 gives
        // 0x3FFFFF.
        valueMask = -1 >>> ((bitsUsed >= 32) ? 0 : (32 - bitsUsed));
        IntCodec.writeLE(valueMask, keyBytes, 14, 4);

        keyLength += trail3;
        keyBytes[23] = (byte) keyLength;

        // The masks are rebuilt from header bytes 18 and 19 as readHeader does, at the new field
        // positions.
        final int fb1 = ByteUtil.readInt(keyBytes, 18, 1);
        final int fb2 = ByteUtil.readInt(keyBytes, 19, 1);
        startByte = bitsUsed / 8;
        startBit = bitsUsed % 8;
        startBitMask = new byte[ (startBit + valueBits > 8) ? 2 : 1];
        startBitMask[0] = (byte) (fb1 << startBit);
        if (startBitMask.length == 2) {
            startBitMask[1] = (byte) (fb1 >>> (8 - startBit));
        }

        endByte = (bitsUsed + valueBits) / 8;
        endBit = (bitsUsed + valueBits) % 8;
        endBitMask = new byte[ (endBit + keyBits > 8) ? 2 : 1];
        endBitMask[0] = (byte) (fb2 << endBit);
        if (endBitMask.length == 2) {
            endBitMask[1] = (byte) (fb2 >>> (8 - endBit));
        }
    }

    private void resetCache() {
        // After this, any request for a smaller entry count makes materializeEntry start again
        // from the first entry.
        cachedIndex = 88888;
    }

    /**
     * Return the cached offset for given index value.
     */
    private int getCachedOffset(int index2) {
        // After materializeEntry(n), cachedOffset is where the key string of entry n - 1 starts,
        // counting entries from 0.
        if (cachedIndex != index2) {
            materializeEntry(index2);
        }

        return cachedOffset;
    }

    /**
     * Seed the key cache with a known entry and return a copy of the key at
     * the given index.
     */
    private byte[] cacheEntry(int position, byte[] key, int fromIndex,
                                 int fromOffset) {
        // The supplied key is used as the cache start for fromIndex only when fromIndex is at or
        // before the target and the current cache could not reach the target by moving forward
        // from there; decoding then resumes from the supplied key instead of from the first entry.
        if (fromIndex <= matchCount
            && position >= fromIndex &&
            (cachedIndex > position || cachedIndex < fromIndex)) {
            cachedIndex = fromIndex;
            cachedOffset = fromOffset;
            if (pageBuffer == null) {
                pageBuffer = new byte[index.keySize];
            }
            for (int i = 0; i < pageBuffer.length; i++) {
                pageBuffer[i] = key[i];
            }
        }

        return materializeEntry(position);
    }

    /**
     * Decode the keys up to the given index into the cache and return a copy
     * of that key.
     */
    private byte[] materializeEntry(int position) {
        // position counts decoded entries: materializeEntry(k) decodes entries 0 to k - 1 and
        // returns the key of entry k - 1. Asking for 1 after a reset decodes only entry 0 and
        // leaves cachedPos at 0.
        if (cachedIndex != position) {
            int loop = 0;
            // Front-compressed keys cannot be decoded backwards, so decoding restarts from the
            // first entry.
            if (position < cachedIndex) {
                loop = position;
                cachedPos = -keyLength;
                cachedOffset = value.length;
                if (pageBuffer == null) {
                    pageBuffer = new byte[index.keySize];
                }
            }
            else {
                // Forward requests continue from the last decoded entry: with cachedIndex 5 and
                // position 8, entries 5, 6 and 7 are decoded.
                loop = position - cachedIndex;
                cachedPos = (cachedIndex - 1) * keyLength;
            }

            for (int i = 0; i < loop; i++) {
                cachedPos += keyLength;
                int trail = andBitsShifted(startBitMask, value,
                                           cachedPos + startByte, startBit);
                int trail2 = andBitsShifted(endBitMask, value, cachedPos + endByte,
                                            endBit);
                int trail3 = index.keySize - trail - trail2;

                cachedOffset -= trail3;
                for (int j = 0; j < trail3; j++) {
                    pageBuffer[trail + j] = value[cachedOffset + j];
                }
                for (int j = trail + trail3; j < pageBuffer.length; j++) {
                    pageBuffer[j] = 0;
                }
            }
            cachedIndex = position;
        }

        // return a copy so that callers cannot modify the cache
        byte[] result = new byte[pageBuffer.length];
        for (int i = 0; i < pageBuffer.length; i++) {
            result[i] = pageBuffer[i];
        }
        return result;
    }

    /**
     * Return the record number of the entry at the given index.
     */
    private int getValueOf(int index2) {
        // Reads the record number of entry index2 - 1, at cachedPos, with the same byte count and
        // mask as writeTo.
        if (cachedIndex != index2) {
            materializeEntry(index2);
        }

        final int byteCount = bitsUsed/8 + (((bitsUsed%8) == 0) ? 0 : 1);
        final int byteCount2 = (byteCount > 4) ? 4 : byteCount;

        return IntCodec.readLE(value, cachedPos, byteCount2)
                          & valueMask;
    }

    /**
     * Insert the given key with its record number into this leaf node.
     * Returns false if the key is a duplicate and duplicates are skipped.
     */
    private boolean insertInLeaf(byte[][] backups, int position) throws SQLException {
        // A key longer than keySize cannot be packed into this node's fields.
        if (backups[0].length > index.keySize) {
            throw SQLState.SQLException(
                "An unknown error when insert: keyLength is " + index.keySize +
                " but the value length is " + backups[0].length, 139264);
        }

        // The mask passed to OptimizedExpr.costOf differs when indexType is 1; bit 1 of its result
        // decides where the scan stops.
        final int mask = (index.indexType != 1) ? 29 : 27;

        int left = -1;
        // tmpValue follows the key of the last entry passed, which insertAt needs as the
        // predecessor for prefix compression.
        final byte[] tmpValue = new byte[index.keySize];
        int tmpOffset2 = 0;
        final byte[] key = new byte[index.keySize];
        int keyOffset = -keyLength;
        int offset2 = value.length;
        int trail2 = 0;
        int trail = 0;
        int trail3 = 0;
        int i = 0;
        while (i < matchCount) {
            keyOffset += keyLength;
            trail = andBitsShifted(startBitMask, value, keyOffset + startByte,
                                   startBit);
            trail3 = andBitsShifted(endBitMask, value, keyOffset + endByte, endBit);
            trail2 = index.keySize - trail - trail3;

            if (trail2 < 0) {
                throw SQLState.SQLException(
                    "Please reindex index expression " +
                    index.name +
                    ": Found some corrupted information at:" + this.position, 143360
                );
            }

            offset2 -= trail2;
            for (int j = 0; j < trail2; j++) {
                key[trail + j] = value[offset2 + j];
            }
            for (int j = trail + trail2; j < key.length; j++) {
                key[j] = 0;
            }

            final int result = ArrayUtil.compare(key, backups[0]);
            // Bit 1 clear: the new key goes after this entry, so this entry becomes the
            // predecessor and the scan continues.
            if ( (OptimizedExpr.costOf(result, mask) & 1) == 0) {
                for (int j = 0; j < trail2; j++) {
                    tmpValue[trail + j] = key[trail + j];
                }
                for (int j = 0; j < trail3 - tmpOffset2; j++) {
                    tmpValue[trail + trail2 + j] = 0;
                }

                tmpOffset2 = trail3;

                i++;
            }
            else {
                // Otherwise the new key goes before entry i. For any indexType other than 1, a
                // zero, Integer.MAX_VALUE or Integer.MIN_VALUE comparison counts as a duplicate:
                // type 2 skips it and returns false, and every other type throws.
                if (index.indexType != 1
                      && (result == 0 || result == Integer.MAX_VALUE ||
                          result == Integer.MIN_VALUE)) {
                    if (index.indexType == 2) {
                        return false;
                    }
                    else {
                        throw SQLState.SQLException(
                            "Failed to insert a duplicate key of Record " +
                            position, 143360);
                    }
                }

                // Breaking leaves keyOffset, offset2, key and the three counts describing entry i,
                // which insertAt re-compresses against the new key.
                break;
            }
        }

        if (i == matchCount) { // append after the last entry
            // keyOffset moves to the empty slot after the last entry; zero counts mean there is no
            // following entry to adjust.
            keyOffset += keyLength;
            trail2 = 0;
            trail = 0;
            trail3 = 0;
        }
        insertAt(i, backups, position, tmpValue, key, offset2, keyOffset, trail2,
            trail, trail3);
        // Both header and entry area have changed; a later moveNext writes them.
        done = true;
        found = true;

        return true;
    }

    /**
     * Physical insertion of a key/recno into a leaf node before the entry at
     * index2, splitting the node when it is full.
     */
    private void insertAt(int index2, byte[][] key, int position, byte[] tmpValue,
                          byte[] key2,
                          int offset2, int keyOffset, int trail2, int trail,
                          int trail3) throws
        SQLException {
        // number of trailing zero bytes of the new key
        final int tailBytes = trailingZeroBytes(key[0]);

        // number of bytes shared with the previous key
        final int ss = (index2 == 0) ? 0 :
            commonPrefixLength(tmpValue, key[0], key[0].length - tailBytes);

        // The ss bytes shared with the predecessor and the tailBytes trailing zeros are not
        // stored. Example: predecessor {1,2,3,0} and new key {1,2,7,0} give tailBytes 1, ss 2 and
        // newLength 1, so only byte 7 is stored; an entry at index 0 has no predecessor.
        final int newLength = key[0].length - ss - tailBytes;
        // A negative length means the counts disagree with keySize.
        if (newLength < 0) {
            throw SQLState.SQLException(
                "Please reindex index expression " +
                index.name + ": Found some corrupted information at:" +
                this.position, 143360);
        }

        // Space needed: one new fixed-width entry plus the stored key bytes.
        int requiredBytes = keyLength + newLength;

        int trail3_5 = 0; // extra bytes per entry needed for the record number
        // Each byte the record number needs beyond bitsUsed widens every entry by one byte, so it
        // costs matchCount + 1 bytes. For example, bitsUsed 16 and record 70000, which needs 17
        // bits, give trail3_5 = 1.
        int bitsRecord = bitLength(position);
        while (bitsRecord > bitsUsed) {
            bitsRecord -= 8;
            trail3_5 ++;
            requiredBytes += (matchCount + 1);
        }

        int trail4 = 0;
        if (index2 < matchCount) { // insertAt in the middle of the page
            // the following key may share more bytes with the new key
            trail4 = commonPrefixLength(key[0], key2, key2.length - trail3) -
                     trail;
            // trail4 is how many more leading bytes the following key shares with the new key than
            // with its old predecessor. Those bytes no longer need storing, so its prefix count
            // grows, its stored length shrinks and the page needs trail4 fewer bytes.
            if (trail4 != 0) {
                trail += trail4;
                trail2 -= trail4;
                requiredBytes -= trail4;
            }
        }

        // The insert fits in this page's free gap.
        if (freeOffset >= requiredBytes) {
            if (trail3_5 > 0) {
                // Widening comes first so that the entry positions match the new width; entries
                // before index2 each moved trail3_5 bytes further. shiftEntries already took
                // matchCount * trail3_5 from freeOffset, so only the new entry's share stays in
                // requiredBytes.
                shiftEntries(trail3_5);
                keyOffset += (index2 * trail3_5);
                requiredBytes -= (matchCount * trail3_5);
            }

            if (index2 < matchCount) { // insertAt in the middle of the page
                if (trail4 != 0) {
                    // Rewrites the following entry's counts with its longer prefix before the
                    // entry is moved up by one slot.
                    writeEntryBits(value, keyOffset, trail, trail3);
                }

                // free one entry
                IntCodec.moveBytes(value, keyOffset, keyOffset + keyLength,
                                   matchCount * keyLength - keyOffset);

                // move the key strings
                final int freeStart = freeOffset + matchCount * keyLength;
                // The strings of the entries after the following one lie in [freeStart, offset2)
                // and move down by newLength - trail4. The shorter following string and then the
                // new string above it are written so that together they end where the following
                // string used to end.
                IntCodec.moveBytes(value, freeStart,
                                   freeStart + trail4 - newLength,
                                   offset2 - freeStart);

                // rewrite the following key string
                ArrayUtil.copy(key2, trail, value,
                               offset2 + trail4 - newLength, trail2);
            }

            // Fills the slot at keyOffset, now entry index2, with the new record number, its
            // prefix count ss and its trailing-zero count.
            packBits(value, keyOffset, position, ss, tailBytes, keyLength,
                     startBitMask, startByte, startBit, endBitMask, endByte, endBit);

            // write the new key string
            ArrayUtil.copy(key[0], ss, value,
                           offset2 + trail4 - newLength + trail2, newLength);

            // update Page info
            matchCount++;
            // Header bytes 2-3 and 12-13 mirror matchCount and freeOffset.
            IntCodec.writeLE(matchCount, keyBytes, 2, 2);
            freeOffset -= requiredBytes;
            IntCodec.writeLE(freeOffset, keyBytes, 12, 2);
        }
        else { // spilt this full page
            // Split point: slice1 entries stay in the lower part and the rest form the upper part.
            // An insert at the front or the end keeps all but one entry together; otherwise slice1
            // is clamped to matchCount / 3, / 2 or * 2 / 3. With matchCount 30, index2 25 gives
            // 20, index2 15 gives 15 and index2 5 gives 10.
            int slice1 = index2;

            if (slice1 == 0) {
                slice1++;
            }
            else if (slice1 == matchCount) {
                slice1--;
            }
            else {
                if (slice1 > matchCount * 2 / 3) {
                    slice1 = matchCount * 2 / 3;
                }
                else if (slice1 > matchCount / 3) {
                    slice1 = matchCount / 2;
                }
                else {
                    slice1 = matchCount / 3;
                }
            }

            final int matchCount2 = matchCount - slice1;
            // atFirst means the new key belongs to the lower part.
            final boolean atFirst = (index2 < slice1);

            final byte[] buffer = new byte[value.length];

            // materializeEntry counts from one, so these calls read entry slice1 - 1 (last of the
            // lower part), entry slice1 (first of the upper part) and entry matchCount - 1, with
            // their record numbers and string offsets. splitKey's result is used like the key
            // argument: element 1 goes into index entries.
            byte[][] tmpValues = ( (IndexPage) index).splitKey(materializeEntry(slice1));
            int recno = getValueOf(slice1);
            final int offset5 = getCachedOffset(slice1);

            final byte[] tmpValue2 = materializeEntry(slice1 + 1);
            final int offset22 = getCachedOffset(slice1 + 1);
            final int tt = trailingZeroBytes(tmpValue2);

            byte[][] tmpmp = ( (IndexPage) index).splitKey(materializeEntry(
                matchCount));
            final int endOffset = getCachedOffset(matchCount);
            int endRecno = getValueOf(matchCount);

            // Do not cache them, they won't be used after the new page created
            resetCache();

            // the first key of the right part is stored in full
            final int headLength = tmpValue2.length - tt;
            // The headLength bytes go at the very end of buffer.
            ArrayUtil.copy(tmpValue2, 0, buffer, buffer.length - headLength,
                           headLength);

            // Copy the right-side entries
            ArrayUtil.copy(value, slice1 * keyLength, buffer, 0,
                           matchCount2 * keyLength);

            // Sets the first copied entry's prefix count to 0 and its trailing count to tt,
            // matching the full key just stored.
            writeEntryBits(buffer, 0, 0, tt);

            // copy the remaining key strings of the right part
            ArrayUtil.copy(value, endOffset, buffer,
                           buffer.length - headLength - (offset22 - endOffset),
                           offset22 - endOffset);

            // Free space of each part: the upper part loses its entry slots, its head string and
            // the strings from endOffset to offset22. The lower part keeps the strings from
            // offset5 to the end, so its gap is offset5 minus its entry slots.
            final int newFreeOffset2 = buffer.length - matchCount2 * keyLength
                                       - headLength - (offset22 - endOffset);
            final int newFreeOffset = offset5 - slice1 * keyLength;

            // leftPointer is a page position from getHeadPointer. A root keeps its own position
            // for the new root, so both halves get positions from getHeadPointer; otherwise the
            // half kept in this node stays at this page's position.
            int leftPointer = index.getHeadPointer();

            int rightPointer = (parent == null) ? index.getHeadPointer() : this.position;
            // Neither half is the root any more.
            if ((flags & 1) != 0) {
                flags &= 0xfffe; // clear the root node flag
                IntCodec.writeLE(flags, keyBytes, 0, 2);
            }

            // The lower part stays in this node and the upper part goes to leftPointer, linked
            // after it. The old next page's previous link and the new page's own links are set so
            // the sibling chain runs through the new page.
            if (atFirst) {
                writeLink(nextPage, leftPointer, true);

                IntCodec.writeLE(matchCount2, keyBytes, 2, 2);
                IntCodec.writeLE(rightPointer, keyBytes, 4, 4);
                IntCodec.writeLE(newFreeOffset2, keyBytes, 12, 2);

                index.getChannel().writeBoth(leftPointer, keyBytes, buffer);

                matchCount = slice1;
                IntCodec.writeLE(matchCount, keyBytes, 2, 2);

                IntCodec.writeLE(prevPage, keyBytes, 4, 4);
                nextPage = leftPointer;
                IntCodec.writeLE(nextPage, keyBytes, 8, 4);

                freeOffset = newFreeOffset;
                IntCodec.writeLE(freeOffset, keyBytes, 12, 2);
            }
            else {
                // The upper part stays in this node and the lower part goes to leftPointer, linked
                // before it; the previous page's next link is redirected to the new page.
                writeLink(prevPage, leftPointer, false);

                IntCodec.writeLE(slice1, keyBytes, 2, 2);
                IntCodec.writeLE(rightPointer, keyBytes, 8, 4);
                IntCodec.writeLE(newFreeOffset, keyBytes, 12, 2);

                index.getChannel().writeBoth(leftPointer, keyBytes, value);

                matchCount = matchCount2;
                IntCodec.writeLE(matchCount, keyBytes, 2, 2);

                prevPage = leftPointer;
                IntCodec.writeLE(prevPage, keyBytes, 4, 4);

                IntCodec.writeLE(nextPage, keyBytes, 8, 4);

                freeOffset = newFreeOffset2;
                IntCodec.writeLE(freeOffset, keyBytes, 12, 2);

                // From here on this node holds the upper part.
                value = buffer;
            }

            // The node keeps the half that takes the new key, retries the insert there and is
            // written to rightPointer. The pointers are swapped so that rightPointer names the
            // lower half, and this node then becomes a two-entry root pointing at both halves.
            if (parent == null) { // original node is root
                insertInLeaf(key, position);
                index.getChannel().writeBoth(rightPointer, keyBytes, value);

                if (!atFirst) {
                    final int tmpI = leftPointer;
                    leftPointer = rightPointer;
                    rightPointer = tmpI;
                }

                // When index2 equals slice1 or the current matchCount, the new key and record
                // number replace the lower or upper boundary values.
                if (index2 == slice1) {
                    tmpValues = key;
                    recno = position;
                }
                else if (index2 == matchCount) {
                    tmpmp = key;
                    endRecno = position;
                }

                resetNode(this, tmpValues[1], 0, recno, rightPointer, tmpmp[1], 0,
                             endRecno, leftPointer);
            }
            else { // has a parent
                // relocate the references in the parent
                final int offset0 = locateChild();
                // If this node kept the lower part, its parent entry takes the lower part's last
                // key and record number, and a new entry for the upper page at leftPointer goes
                // right after it. Otherwise the lower page gets a new entry before this node's
                // entry, which keeps its key.
                if (atFirst) {
                    if (index2 == slice1) {
                        tmpValues = key;
                        recno = position;
                    }

                    ArrayUtil.copyRange(tmpValues[1], parent.value, offset0,
                                       index.keySize);
                    ByteUtil.writeInt(recno, parent.value,
                                               offset0 + index.keySize, 4);

                    ((BTreeNode) parent).insertEntry(
                        offset0 + index.keySize + 4 + parent.keyLength,
                        tmpmp[1], endRecno, leftPointer);
                }
                else {
                    ((BTreeNode) parent).insertEntry(offset0, tmpValues[1], recno,
                        leftPointer);
                }

                // The parent is written now; the insert is then retried in this node, which holds
                // the half that takes the new key.
                this.parent.moveNext(); // store references
                insertInLeaf(key, position);
            }
        }
    }

    /**
     * Insert a key with its record number and child page into this index
     * node, splitting the node when it is full.
     */
    private void insertEntry(int offset2, byte[] backup, int recno, int position) throws
        SQLException {
        // Index entries are keySize key bytes, a 4-byte record number and a keyLength-byte child
        // pointer. For example, keySize 8 and keyLength 4 give 16-byte entries, so at most 31 fit
        // in a 500-byte area.
        final int keyLength2 = index.keySize + 4 + keyLength;
        final int maxCount = value.length / keyLength2;

        // Entries from offset2 onward move up one slot to make room.
        if (maxCount > matchCount) {
            // not full
            IntCodec.moveBytes(value, offset2, offset2 + keyLength2,
                                 matchCount * keyLength2 - offset2);

            ArrayUtil.copyRange(backup, value, offset2, index.keySize);
            ByteUtil.writeInt(recno, value, offset2 + index.keySize, 4);
            ByteUtil.writeInt(position, value,
                                       offset2 + index.keySize + 4, keyLength);

            matchCount++;
            IntCodec.writeLE(matchCount, keyBytes, 2, 2);
        }
        else { // full
            final byte[] buffer = new byte[value.length];
            // slice1 starts as the insertion index and is adjusted as in the leaf split. After the
            // insert, slice1 entries stay here and matchCount2 go to the new page.
            int slice1 = offset2 / keyLength2;

            if (slice1 == 0) {
                slice1++;
            }
            else if (slice1 == matchCount + 1) {
                slice1--;
            }
            else {
                if (slice1 > matchCount * 2 / 3) {
                    slice1 = matchCount * 2 / 3;
                }
                else if (slice1 > matchCount / 3) {
                    slice1 = matchCount / 2;
                }
                else {
                    slice1 = matchCount / 3;
                }
            }

            final int matchCount2 = matchCount + 1 - slice1;

            // True when the new entry lands among the entries that stay here.
            final boolean secondHalf = (offset2 < slice1 * keyLength2);

            if (secondHalf) {
                // Old entry slice1 - 1 becomes entry slice1 once the new one is inserted ahead of
                // it, so the copy starts there.
                final int first = (slice1 - 1) * keyLength2;
                ArrayUtil.copy(value, first, buffer, 0,
                               matchCount2 * keyLength2);
                IntCodec.moveBytes(value, offset2, offset2 + keyLength2,
                                     first - offset2);

                ArrayUtil.copyRange(backup, value, offset2, index.keySize);
                ByteUtil.writeInt(recno, value, offset2 + index.keySize, 4);
                ByteUtil.writeInt(position, value,
                    offset2 + index.keySize + 4, keyLength);
            }
            else {
                // The new entry is placed inside buffer, between the copied entries that came
                // before and after offset2.
                final int first = slice1 * keyLength2;
                ArrayUtil.copy(value, first, buffer, 0, offset2 - first);
                ArrayUtil.copyRange(backup, buffer, offset2 - first, index.keySize);
                ByteUtil.writeInt(recno, buffer,
                                           offset2 - first + index.keySize, 4);
                ByteUtil.writeInt(position, buffer,
                                           offset2 - first + index.keySize + 4, keyLength);
                ArrayUtil.copy(value, offset2, buffer,
                                            offset2 - first + keyLength2,
                                            matchCount * keyLength2 - offset2);
            }

            if ((flags & 1) != 0) {
                flags &= 0xfffe; // clear the root node flag
                IntCodec.writeLE(flags, keyBytes, 0, 2);
            }

            // The page at leftPointer gets the upper entries and is linked after this page; this
            // page keeps the lower slice1 entries. For a root, those lower entries are written to
            // a second position and the root itself is rebuilt below.
            final int leftPointer = index.getHeadPointer();
            final int rightPointer = (parent == null) ? index.getHeadPointer() : this.position;

            IntCodec.writeLE(matchCount2, keyBytes, 2, 2);
            IntCodec.writeLE(rightPointer, keyBytes, 4, 4);
            index.getChannel().writeBoth(leftPointer, keyBytes, buffer);

            writeLink(nextPage, leftPointer, true);
            matchCount = slice1;
            IntCodec.writeLE(matchCount, keyBytes, 2, 2);
            IntCodec.writeLE(prevPage, keyBytes, 4, 4);
            nextPage = leftPointer;
            IntCodec.writeLE(nextPage, keyBytes, 8, 4);

            // Redirects the previous page's next link to rightPointer, which differs from this
            // page's position only when a root was split.
            writeLink(prevPage, rightPointer, false);

            if (parent == null) {
                index.getChannel().writeBoth(rightPointer, keyBytes, value);

                // The new root gets one entry per child, each holding that child's last key and
                // record number.
                final int start = (slice1 - 1) * keyLength2;
                final int recnoOfKey = ByteUtil.readInt(value,
                    start + index.keySize, 4);
                final int startService = (matchCount2 - 1) * keyLength2;
                final int ttkey = ByteUtil.readInt(buffer,
                    startService + index.keySize, 4);
                resetNode(this, value, start, recnoOfKey, rightPointer, buffer,
                             startService, ttkey, leftPointer);
            }
            else { // original index node is not root
                // The parent's entry for this page takes the lower part's last key and record
                // number, and the new upper page is entered right after it.
                final int start = (slice1 - 1) * keyLength2;
                final int u = ByteUtil.readInt(value, start + index.keySize, 4);
                final int offset = locateChild();
                ArrayUtil.copy(value, start, parent.value,
                                            offset, index.keySize);
                ByteUtil.writeInt(u, parent.value, offset + index.keySize,
                                      4);

                final int startService = (matchCount2 - 1) * keyLength2;
                final int v = ByteUtil.readInt(buffer, startService + index.keySize, 4);

                ((BTreeNode) parent).insertEntry(
                    offset + index.keySize + 4 + parent.keyLength,
                    ArrayUtil.slice(buffer, startService, index.keySize),
                    v, leftPointer);

                this.parent.moveNext();
            }
        }
        done = true;
        found = true;
    }

    private boolean writeLink(int aPosition, int position, boolean next) throws
        SQLException {
        // Patches a neighbour page: with next true it writes that page's previous link (bytes
        // 4-7), otherwise its next link (bytes 8-11). A position of -1 means no neighbour, and
        // nothing is written.
        if (aPosition == -1) {
            return false;
        }
        index.getChannel().writeAt(aPosition + ( (next) ? 4 : 8),
                                     IntCodec.toBytes(position));

        return true;
    }

    private byte[] readPointer(int pos) throws SQLException {
        byte[] result = new byte[4];
        index.getChannel().readInto(pos, result);

        return result;
    }

    /**
     * Number of bits needed to represent the given non-negative number.
     */
    protected static final int bitLength(int number) {
        // Counts halvings until zero: 5 gives 3, while 0 and negative numbers give 0.
        int bitsRecord = 0;
        while (number > 0) {
            number /= 2;
            bitsRecord++;
        }

        return bitsRecord;
    }

    private static final int bitMask(int trail3) {
        // Builds a value with the low trail3 bits set: 4 gives 15.
        int nn = 0;

        for (int i = 0; i < trail3; i++) {
            nn <<= 1;
            nn++;
        }

        return nn;
    }

    /**
     * Write a leaf page holding one packed entry into the given page buffer.
     */
    private static final void writeNodeHeader(byte[] keyBytes, int index2, int position,
                                       byte[] mask1, int offset1,
                                       int bitsRecord1, int trail5, int trail6) {
        // write header
        writeHeader(keyBytes, 2, 1, 488 - trail6 - mask1.length + bitsRecord1,
                    index2, position, trail5, trail6);

        // write the key string
        ArrayUtil.copy(mask1, 0, keyBytes,
                       512 - mask1.length + bitsRecord1, mask1.length - bitsRecord1);

        // write the record number
        int i = 0;
        // The record-number bytes go little-endian right after the 24-byte header, where the first
        // entry begins.
        while (offset1 > 0) {
            keyBytes[24 + i] = (byte) (offset1 & 0xff);
            offset1 >>>= 8;
            i++;
        }

        // write the trailing zero count
        int start = (trail6 * 8 - trail5) / 8;
        // The trailing-zero field takes the top trail5 bits of the trail6-byte entry, so it starts
        // at bit trail6 * 8 - trail5.
        int trail = (trail6 * 8 - trail5) % 8;
        keyBytes[24 + start] |= (byte) ( (bitsRecord1 << trail) & 0xff);
        if (trail + trail5 > 8) {
            keyBytes[24 + start + 1] |= (byte) ( (bitsRecord1) >>> (8 - trail));
        }
    }

    /**
     * Write a leaf node header into the given buffer.
     */
    protected static final void writeHeader(byte[] keyBytes, int flags, int count,
                                     int offset, int prev, int next, int trail3, int trail6) {
        writeLinks(keyBytes, flags, count, prev, next);

        IntCodec.writeLE(offset, keyBytes, 12, 2);
        // Entries are trail6 bytes with two trail3-bit count fields at the top and the record
        // number below. For example, trail6 3 and trail3 4 give bitsUsed 16, valueMask 0xFFFF and
        // masks 0x0F.
        keyBytes[20] = (byte) (trail6 * 8 - trail3 * 2);
        keyBytes[21] = (byte) trail3;
        keyBytes[22] = keyBytes[21];
        keyBytes[23] = (byte) trail6;

        IntCodec.writeLE( -1 >>>
                                   ( (keyBytes[20] >= 32) ? 0 : (32 - keyBytes[20])),
                                   keyBytes, 14, 4);

        // Both count fields have the same width, so they share one mask value.
        keyBytes[18] = (byte) bitMask(trail3);
        keyBytes[19] = keyBytes[18];
    }

    /**
     * Turns node into a root index page with two entries: (backup at i, position, right) and
     * (tmpB7 at k, tmpM, left). A node still using the 24-byte leaf header gets a 12-byte header
     * and a 500-byte entry area, cleared leaf fields and 4-byte child pointers.
     */
    private static final void resetNode(BTreeNode node, byte[] backup, int i,
                                 int position, int right, byte[] tmpB7, int k,
                                 int tmpM, int left) {
        if (node.keyBytes.length == 24) {
            node.keyBytes = new byte[12];
            node.value = new byte[500];
            node.freeOffset = 0;
            node.valueMask = 0;
            node.bitsUsed = 0;
            node.valueBits = 0;
            node.keyBits = 0;
            node.startByte = 0;
            node.startBit = 0;
            node.endByte = 0;
            node.endBit = 0;
            node.startBitMask = null;
            node.endBitMask = null;
            node.keyLength = 4;
        }

        // Root flag only; with bit 2 clear, the page uses the index layout.
        node.flags = 1;
        IntCodec.writeLE(node.flags, node.keyBytes, 0, 2);

        node.matchCount = 2;
        IntCodec.writeLE(node.matchCount, node.keyBytes, 2, 2);

        node.prevPage = -1;
        IntCodec.writeLE(node.prevPage, node.keyBytes, 4, 4);

        node.nextPage = -1;
        IntCodec.writeLE(node.nextPage, node.keyBytes, 8, 4);

        int keyOffset = 0;
        ArrayUtil.copy(backup, i, node.value, keyOffset, node.index.keySize);
        ByteUtil.writeInt(position, node.value, keyOffset + node.index.keySize,
                                   4);
        ByteUtil.writeInt(right, node.value,
                                   keyOffset + node.index.keySize + 4, node.keyLength);

        keyOffset += node.index.keySize + 4 + node.keyLength;
        ArrayUtil.copy(tmpB7, k, node.value, keyOffset, node.index.keySize);
        ByteUtil.writeInt(tmpM, node.value, keyOffset + node.index.keySize,
                                   4);
        ByteUtil.writeInt(left, node.value,
                                   keyOffset + node.index.keySize + 4, node.keyLength);
    }

    //----------------------- static functions -------------------//

    protected static final void writeLinks(byte[] dest, int type, int matchCount,
                                    int prev, int next) {
        // The 12-byte header shared by both page layouts.
        IntCodec.writeLE(type, dest, 0, 2);
        IntCodec.writeLE(matchCount, dest, 2, 2);
        IntCodec.writeLE(prev, dest, 4, 4);
        IntCodec.writeLE(next, dest, 8, 4);
    }

    /**
     * Create an empty leaf page and return a child node for it.
     */
    private BTreeNode createChildNode(int offset) throws SQLException {
        // Empty leaf: 488 free bytes, no siblings, and 3-byte entries whose count fields are
        // bitLength(keySize) bits wide. For example, keySize 10 gives 4-bit fields and 16 bits for
        // record numbers.
        final byte[] data = new byte[512];
        writeHeader(data, 2, 0, 488, -1, -1,
                       bitLength(index.keySize), 3);

        // The page position comes from getHeadPointer, and the page is written before the child
        // node reads it back.
        int position = index.getHeadPointer();

        index.getChannel().writeAt(position, data);

        return new BTreeNode(this, position, offset);
    }

    protected void accept(ResultBuilder rb) throws SQLException {
        // Builds the whole tree below this node from rb, then flushes the index page.
        bulkBuild(this, rb, index.keySize);
        index.flushPage();
    }

    /**
     * Packs the rows of rb into leaf pages in the order they are read and writes each page once it
     * is full. Each written page pushes a record of its transformed last key, last record number
     * and page position into a BlockBuffer. Upper levels are then built from those records, level
     * by level, until one page remains at node.position. The buffer is closed however the method
     * ends.
     */
    private static final void bulkBuild(BTreeNode node, ResultBuilder rb, int length) throws SQLException {
        final byte[] data = new byte[length + 8]; // key, record number and page pointer
        final BlockBuffer stack = new BlockBuffer(data.length,
            rb.getFile(), 500);
        try {

        int flagsAtTop = 2;
        // Here valueMask is the width of each count field, which has enough bits to hold any count
        // from 0 to length.
        final int valueMask = bitLength(length);
        int keyLength = 2;

        // Smallest entry width that leaves at least 6 record-number bits: length 10 gives 4-bit
        // fields and width 2; length 100 gives 7-bit fields and width 3.
        while ( (keyLength * 8 - 2 * valueMask) < 6) {
            keyLength++;
        }

        // one leaf layout for each possible entry length
        final byte[][] keys = new byte[5 - keyLength][];
        final byte[][] keymask1 = new byte[keys.length][];
        final byte[][] keymask2 = new byte[keys.length][];
        final int[] keyLength5 = new int[keys.length];
        final int[] keyLength6 = new int[keys.length];

        final int[] startByte = new int[keys.length];
        final int[] startBit = new int[keys.length];
        final int[] endByte = new int[keys.length];
        final int[] endBit = new int[keys.length];
        // Layouts run from the minimal width up to 4 bytes. Each gets a template page header, plus
        // the masks and field positions that readHeader would derive from it. A minimal width of 2
        // gives three layouts: 2, 3 and 4 bytes.
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new byte[512];
            writeHeader(keys[i], flagsAtTop, 0, 488, -1, -1, valueMask, keyLength + i);

            byte[] dest = keys[i];

            IntCodec.readLE(dest, 14, 4);

            final int fb2 = ByteUtil.readInt(dest, 18, 1);
            final int fb3 = ByteUtil.readInt(dest, 19, 1);

            final int trail1 = IntCodec.readLE(dest, 20, 1);
            final int trail2 = IntCodec.readLE(dest, 21, 1);
            final int trail3 = IntCodec.readLE(dest, 22, 1);
            final int trail4 = IntCodec.readLE(dest, 23, 1);

            final int startByte1 = trail1 / 8;
            final int startBit1 = trail1 % 8;

            final byte[] keymask3 = new byte[ (startBit1 + trail2 > 8) ? 2 : 1];
            keymask3[0] = (byte) (fb2 << startBit1);
            if (keymask3.length == 2) {
                keymask3[1] = (byte) (fb2 >>> (8 - startBit1));
            }

            final int endByte1 = (trail1 + trail2) / 8;
            final int endBit1 = (trail1 + trail2) % 8;
            final byte[] keymask4 = new byte[ (endBit1 + trail3 > 8) ? 2 : 1];
            keymask4[0] = (byte) (fb3 << endBit1);
            if (keymask4.length == 2) {
                keymask4[1] = (byte) (fb3 >>> (8 - endBit1));
            }

            keymask1[i] = keymask3;
            keymask2[i] = keymask4;

            // keyLength5 holds each layout's entry width and keyLength6 its record-number bits.
            keyLength5[i] = trail4;
            keyLength6[i] = trail1;

            startByte[i] = startByte1;
            startBit[i] = startBit1;
            endByte[i] = endByte1;
            endBit[i] = endBit1;
        }

        // The leaf pages are linked as they are written. nextPointer is reserved one page ahead so
        // that each page's next link is known when the page is written.
        int prevPointer = -1;
        int nextPointer = -1;
        byte[] previousKey = new byte[length]; // previous key
        byte[] currentKey = new byte[length]; // current key

        int lastRecno = 0;
        int offsetTemp = 0; // entries in the current page
        int freeBytes = 488;
        int j = 0; // current layout

        for (int i = 0; i < rb.getColumnCount(); i++) {
            rb.readKey(i, currentKey);

            rb.readRow(i, data);

            final int backup = ByteUtil.readInt(data, 0, 4);
            final int bitsRecord = bitLength(backup);
            // A record number too wide for the current layout switches to a wider one. If the page
            // already holds entries, it is cleared and the loop restarts at the page's first row,
            // so every entry on it is packed again at the new width.
            if (bitsRecord > keyLength6[j]) {
                do {
                    j++;
                }
                while (keyLength6[j] < bitsRecord);

                freeBytes = 488;

                if (offsetTemp > 0) {
                    // restart the current page with wider entries
                    ArrayUtil.fill(keys[j], 24, 488);
                    // Together with the loop increment, this brings i back to the page's first
                    // row.
                    i -= offsetTemp;
                    i--;
                    offsetTemp = 0;

                    continue;
                }
            }

            final int trail1 = trailingZeroBytes(currentKey);
            // A page's first entry has no predecessor and stores its key in full, apart from
            // trailing zeros.
            final int offsetTemp2 = (offsetTemp == 0) ? 0 : commonPrefixLength(previousKey, currentKey,
                currentKey.length - trail1);
            final int offsetTemp3 = currentKey.length - offsetTemp2 - trail1;

            // Entry slots grow upward from byte 24 and key strings grow downward from the end of
            // the free gap; freeBytes is the gap between them.
            if (freeBytes >= keyLength5[j] + offsetTemp3) {
                packBits(keys[j], 24 + offsetTemp * keyLength5[j], backup, offsetTemp2,
                         trail1, keyLength5[j], keymask1[j], startByte[j], startBit[j],
                         keymask2[j], endByte[j], endBit[j]);
                ArrayUtil.copy(currentKey, offsetTemp2, keys[j],
                    24 + offsetTemp * keyLength5[j] + freeBytes - offsetTemp3,
                    offsetTemp3);
                freeBytes -= keyLength5[j] + offsetTemp3;
                offsetTemp++;

                // Swapping the arrays makes this key the predecessor without copying it.
                byte[] aaTmp = previousKey;
                previousKey = currentKey;
                currentKey = aaTmp;
                lastRecno = backup;
            }
            else {
                // The page is full. It goes to the position reserved while writing the previous
                // page, or to one from getHeadPointer for the first page, and the next page's
                // position is reserved now so it can be written as this page's next link.
                final int pagePointer;
                if (nextPointer == -1) {
                    pagePointer = node.index.getHeadPointer();
                }
                else {
                    pagePointer = nextPointer;
                }
                nextPointer = node.index.getHeadPointer();
                writeHeader(keys[j], flagsAtTop, offsetTemp, freeBytes,
                    prevPointer, nextPointer, valueMask, keyLength5[j]);
                node.index.getChannel().writeAt(pagePointer, keys[j]);
                prevPointer = pagePointer;

                ArrayUtil.fill(keys[j], 24, 488); // write zeros

                // remember the last key of the written page for the upper level
                System.arraycopy(node.index.transformKey(previousKey), 0,
                                 data, 0,
                                 length);
                // The stack record holds the page's last key, that entry's record number and the
                // page position.
                ByteUtil.writeInt(lastRecno, data,
                                           length, 4);
                ByteUtil.writeInt(pagePointer, data,
                                           length + 4, 4);
                stack.write(data);

                // The next page starts empty with the narrowest layout, and i-- retries the row
                // that did not fit.
                offsetTemp = 0;
                freeBytes = 488;
                j = 0;
                i--;
            }
        }

        final int lastPointer;
        // If no page has been written yet, the single leaf goes to node.position as the root.
        // Otherwise the last page fills the reserved position, ends the sibling chain and pushes
        // its record.
        if (nextPointer == -1) {
            lastPointer = node.position;
            flagsAtTop |= 1;
        }
        else {
            lastPointer = nextPointer;
            nextPointer = -1;

            System.arraycopy(node.index.transformKey(previousKey), 0,
                             data, 0,
                             length);
            ByteUtil.writeInt(lastRecno, data,
                              length, 4);
            ByteUtil.writeInt(lastPointer, data,
                              length + 4, 4);
            stack.write(data);
        }

        writeHeader(keys[j], flagsAtTop, offsetTemp, freeBytes,
            prevPointer, nextPointer, valueMask, keyLength5[j]);
        node.index.getChannel().writeAt(lastPointer, keys[j]);

        // Write the index levels until a single root page is left
        if (stack.getCount() > 0) {
            // Upper-level pages hold perPage records of length + 8 bytes after a 12-byte header;
            // length 8 gives 16-byte records and 31 per page.
            int levelFlags = 0;
            final byte[] page = new byte[512];
            writeLinks(page, levelFlags, 0, -1, -1);
            final int perPage = 500 / data.length;

            int count;
            // Each pass reads the records from start to count, which form the level just built,
            // and appends the next level's records behind them. A pass that writes only one page
            // puts it at node.position and adds nothing, which ends the loop.
            for (int start = 0; (count = stack.getCount()) > start; start = count) {
                int prevPointer2 = -1;
                int nextPointer2 = -1;
                int used = 0;
                ArrayUtil.fill(page, 12, 500);

                for (int k = start; k < count; k++) {
                    stack.readBlock(k, data);

                    if (perPage > used) {
                        ArrayUtil.copy(data, 0, page, 12 + used * data.length,
                            data.length);
                        used++;
                    }
                    else {
                        // The page is full. It is written, and record k - 1, the last one on it,
                        // is read back with its pointer set to this page to become the upper-level
                        // record; k-- then retries record k on an empty page.
                        final int pagePointer;
                        if (nextPointer2 == -1) {
                            pagePointer = node.index.getHeadPointer();
                        }
                        else {
                            pagePointer = nextPointer2;
                        }
                        nextPointer2 = node.index.getHeadPointer();
                        writeLinks(page, levelFlags, used, prevPointer2, nextPointer2);
                        node.index.getChannel().writeAt(pagePointer, page);
                        prevPointer2 = pagePointer;

                        ArrayUtil.fill(page, 12, 500); // write zeros

                        stack.readBlock(k - 1, data);
                        ByteUtil.writeInt(pagePointer, data,
                                                   length + 4, 4);
                        stack.write(data);

                        used = 0;
                        k--;
                    }
                }

                final int lastPointer2;
                if (nextPointer2 == -1) { // the last page becomes the root
                    lastPointer2 = node.position;
                    levelFlags |= 1;
                }
                else {
                    lastPointer2 = nextPointer2;
                    nextPointer2 = -1;
                    // The last page's record is still in data from the final read; only its
                    // pointer is replaced.
                    ByteUtil.writeInt(lastPointer2, data,
                                               length + 4, 4);

                    stack.write(data);
                }

                writeLinks(page, levelFlags, used, prevPointer2, nextPointer2);
                node.index.getChannel().writeAt(lastPointer2, page);
            }
        }

        }
        finally {
            // The buffer is closed whether the build finishes or throws.
            stack.close();
        }
    }

    //---------------------------- advance, rewind -------------------------//
    /**
     * Insert the given key with its record number below this node.
     */
    protected boolean advance(byte[][] backups, int position) throws
        SQLException {
        // A leaf takes the key directly. An index node picks a child and recurses, then writes
        // that child with moveNext once the call returns.
        if ((flags & 2) != 0) { // a leaf node
            return insertInLeaf(backups, position);
        }

        // Uses the same costOf masks as insertInLeaf: the scan stops at the first entry where bit
        // 1 of costOf(result, mask3) is set, and result0 keeps the comparison of the entry before
        // it.
        final int mask3 = (index.indexType != 1) ? 29 : 27;

        int result = -1;
        int offset = 0;
        int result0 = -1;

        final int keyLength2 = index.keySize + 4 + keyLength;

        int i;
        for (i = 0; i < matchCount; i++) {
            result = ArrayUtil.compareKey(value, offset, index.keySize,
                backups[1]);
            if ( (OptimizedExpr.costOf(result, mask3) & 1) != 0) {
                break;
            }
            offset += keyLength2;
            result0 = result;
        }

        // An index page with no entries gets a new leaf holding the key, written at once, and then
        // an entry pointing at that leaf.
        if (matchCount == 0) {
            BTreeNode child = createChildNode(0);
            child.advance(backups, position);
            child.moveNext();
            insertEntry(offset, backups[1], position, child.position);
            return true;
        }

        // The scan passed every entry but the last one compared equal: that entry's record number
        // is set to the new one and the page is written. The i-- then sends the insert into that
        // last child.
        if (i == matchCount && result == 0) {
            // same key as the last entry: update its record number
            i--;
            offset -= keyLength2;
            ByteUtil.writeInt(position, value,
                                       offset + index.keySize, 4);
            found = true;
            moveNext();
        }

        BTreeNode child;
        // Beyond every entry: on the rightmost path each level's last entry takes the new key and
        // record number and is written. This continues until an empty node or a leaf is reached,
        // and that node receives the insert.
        if (i >= matchCount) {
            // the key is beyond every entry: raise the last key on the right-most path
            child = this;
            do {
                final int last = (child.matchCount - 1) *
                                 (index.keySize + 4 + child.keyLength);
                ArrayUtil.copyRange(backups[1], child.value, last,
                                 child.index.keySize);
                ByteUtil.writeInt(position, child.value,
                                  last + index.keySize, 4);
                child.found = true;
                child.moveNext();

                child = new BTreeNode(child,
                    ByteUtil.readInt(child.value,
                                     last + index.keySize + 4, child.keyLength),
                    last);
            }
            while (child.matchCount > 0 && (child.flags & 2) == 0);
        }
        else {
            child = new BTreeNode(this, ByteUtil.readInt(value,
                offset + index.keySize + 4, keyLength), offset);
            // When entry i compares above the key, the entry before it compared equal, and the
            // first keySize bytes of the chosen child's entry area compare above the key, the
            // insert goes to the previous entry's child instead.
            if (result > 0 && result0 == 0 &&
                ArrayUtil.compareKey(child.value, 0,
                                     index.keySize, backups[1]) > 0) {
                final int offset3 = offset - keyLength2;
                child = new BTreeNode(this,
                    ByteUtil.readInt(value,
                                     offset3 + index.keySize + 4,
                                     keyLength),
                    offset3);
            }
        }
        // rd is false only when a leaf skipped a duplicate.
        boolean rd = child.advance(backups, position);
        child.moveNext();

        return rd;
    }

    /**
     * Delete key associated with position from the index
     */
    protected boolean seek(byte[][] backups, int position) throws
        SQLException {
        // Removes the entry whose key matches backups and whose record number equals position;
        // returns false when no such entry is found.
        return deleteRecord(backups, ByteUtil.toBytes(position), position);
    }

    /**
     * Deletion of a key/recno from a leaf node
     */
    private boolean removeFromLeaf(byte[][] backups, int recno) throws SQLException {
        final int mask = (index.indexType != 1) ? 29 : 27;

        int left = -1;
        final byte[] tmpValue = new byte[index.keySize];
        int tmpOffset2 = 0;
        final byte[] key = new byte[index.keySize];
        int keyOffset = -keyLength;
        int offset2 = value.length;
        int trail2 = 0;
        int trail = 0;

        final int valueByte = bitsUsed/8 + (((bitsUsed%8) == 0) ? 0 : 1);
        final int valueByte2 = (valueByte > 4) ? 4 : valueByte;
        int i = 0;
        int recno2 = 0;
        // Entries are decoded in order while tmpValue tracks the key before the current one. That
        // key becomes the new predecessor of the entry following the removed one.
        while (i < matchCount) {
            keyOffset += keyLength;
            trail = andBitsShifted(startBitMask, value, keyOffset + startByte,
                                   startBit);
            int trail2b = andBitsShifted(endBitMask, value, keyOffset + endByte,
                                         endBit);
            trail2 = index.keySize - trail - trail2b;
            offset2 -= trail2;
            for (int j = 0; j < trail2; j++) {
                key[trail + j] = value[offset2 + j];
            }
            for (int j = trail + trail2; j < key.length; j++) {
                key[j] = 0;
            }

            final int result = ArrayUtil.compare(key, backups[0]);

            // A positive comparison ends the search with false. Equal keys with other record
            // numbers are passed over, so duplicates are searched until one carries recno.
            if (result > 0) {
                return false;
            }

            if (result == 0) {
                recno2 = IntCodec.readLE(value, keyOffset, valueByte2)
                            & valueMask;
                if (recno2 == recno) { // found
                    break;
                }
            }
            for (int j = 0; j < trail2; j++) {
                tmpValue[trail + j] = key[trail + j];
            }
            for (int j = 0; j < trail2b - tmpOffset2; j++) {
                tmpValue[trail + trail2 + j] = 0;
            }

            tmpOffset2 = trail2b;

            i++;

        }

        if (i == matchCount) { // not found
            return false;
        }

        // removed counts the string bytes released; for the last entry, that is just its stored
        // bytes.
        int removed = trail2;
        if (i < matchCount - 1) {
            final int oldLength = trail2;
            final int oldOffset2 = offset2;
            // The following entries shift down one slot, so entry i + 1 now sits at keyOffset. Its
            // string lies directly below the removed one's, and key still holds the removed key,
            // which supplies the shared prefix bytes it lacks.
            IntCodec.moveBytes(value, keyOffset + keyLength,
                               keyOffset,
                               (matchCount - i - 1) * keyLength);

            // decode the following key, which moved to this entry
            final int nextTrail = andBitsShifted(startBitMask, value,
                                                 keyOffset + startByte, startBit);
            final int nextTrail3 = andBitsShifted(endBitMask, value,
                                                  keyOffset + endByte, endBit);
            final int nextLength = index.keySize - nextTrail - nextTrail3;
            final int nextOffset2 = offset2 - nextLength;

            for (int j = 0; j < nextLength; j++) {
                key[nextTrail + j] = value[nextOffset2 + j];
            }
            for (int j = nextTrail + nextLength; j < key.length; j++) {
                key[j] = 0;
            }

            // It is re-compressed against the removed entry's predecessor, or stored in full when
            // it becomes the first entry.
            final int ss = (i == 0) ? 0 :
                commonPrefixLength(tmpValue, key, key.length - nextTrail3);

            final int newLength = index.keySize - ss - nextTrail3;
            // Net bytes freed: the removed string plus the following string's old length minus its
            // new one. The strings below it and the free gap move up by that amount, and its new
            // string is written to end where the removed string ended.
            removed = removed + nextLength - newLength;
            IntCodec.moveBytes(value, matchCount * keyLength,
                               matchCount * keyLength + removed,
                               nextOffset2 - matchCount * keyLength);

            ArrayUtil.copy(key, ss, value,
                           oldOffset2 + oldLength - newLength, newLength);

            writeEntryBits(value, keyOffset, ss, nextTrail3);
        }

        // The slot and the freed string bytes return to the free gap.
        final int freed = removed + keyLength;
        matchCount--;
        IntCodec.writeLE(matchCount, keyBytes, 2, 2);

        freeOffset += freed;
        IntCodec.writeLE(freeOffset, keyBytes, 12, 2);

        // A non-root page left empty is unlinked from both siblings, its position is passed to
        // setHeadPointer, and its parent entry is removed. locateChild must run before removeEntry
        // because it finds the entry that removeEntry deletes.
        if (parent != null && matchCount == 0) {
            // unlink this empty page from its siblings
            writeLink(prevPage, nextPage, false);
            writeLink(nextPage, prevPage, true);

            int offset0 = locateChild();
            index.setHeadPointer(this.position);
            ( (BTreeNode) parent).removeEntry(offset0);
            parent.moveNext();
        }
        done = true;
        found = true;

        return true;
    }

    /**
     * Delete the entry at the given offset from this index node.
     */
    private void removeEntry(int offset0) throws SQLException {
        // Shifts the entries after offset0 down one slot. An emptied non-root index page is
        // removed from its parent the same way as an empty leaf, and this can continue upward.
        int offset2 = index.keySize + 4 + keyLength;
        IntCodec.moveBytes(value, offset0 + offset2, offset0,
                             (matchCount - 1) * offset2
                             - offset0);

        matchCount--;
        IntCodec.writeLE(matchCount, keyBytes, 2, 2);
        if (parent != null && matchCount == 0) {
            // unlink this empty page from its siblings
            writeLink(prevPage, nextPage, false);
            writeLink(nextPage, prevPage, true);

            int offset0_ = locateChild();
            index.setHeadPointer(position);
            ( (BTreeNode) parent).removeEntry(offset0_);
            parent.moveNext();
        }
        done = true;
        found = true;
    }

    /**
     * Find the key/rec number and delete the key from the index
     */
    private boolean deleteRecord(byte[][] backups, byte[] position, int position2) throws SQLException {
        int i = 0, offset = 0;
        final boolean isIndex = (flags & 2) != 0;

        // Pages with the leaf layout remove the entry directly.
        if (isIndex) {
            return removeFromLeaf(backups, position2);
        }
        else {
            int result;
            final int offset2 = index.keySize + 4 + keyLength;
            while (i < matchCount) {
                result = ArrayUtil.compareAt(value, offset, backups[1]);

                if (isIndex) {
                    if (result > 0) {
                        return false;
                    }
                    if (result == 0) {
                        if (ArrayUtil.compareAt(value, offset + index.keySize + 4,
                                                position) == 0) {
                            removeEntry(offset);
                            return true;
                        }
                    }
                }
                else { // try to seek subnodes for the key
                    // A child is searched when its entry compares zero or positive. On success the
                    // child is written; on failure a positive entry ends the search, while a zero
                    // one lets the next child be tried, since equal keys can continue there.
                    if (result >= 0) {
                        final int offset3 = ByteUtil.readInt(value,
                            offset + index.keySize + 4, keyLength);
                        BTreeNode child = new BTreeNode(this, offset3, offset);
                        if (child.deleteRecord(backups, position, position2)) {
                            child.moveNext();
                            return true;
                        }
                        else if (result > 0) {
                            break;
                        }
                    }
                }
                offset += offset2;
                i++;
            }
        }

        return false;
    }
}
