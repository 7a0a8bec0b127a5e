/*
 * Keeps one page of a B-tree index held in an IndexFile, and reads, searches, inserts into,
 * deletes from and bulk-builds the tree below it. Flag bit 2 marks leaf pages. These have a
 * 24-byte header and 488 data bytes: fixed-width slots grow from the front, and prefix-compressed
 * key bytes grow downward from the end. Inner pages have a 12-byte header and 500 data bytes of
 * fixed slots, each a key, a 4-byte row number and a child page number. Children are loaded lazily
 * through loadChild, which caches them in the file and records the parent. Splits and removals
 * push separator changes up through the parent with insertSlot and removeSlot. Changes are marked
 * with dirty and dataDirty and written by flush.
 */
package com.valsalia.sql;

import com.valsalia.storage.BlockCache;
import com.valsalia.expr.Condition;
import com.valsalia.expr.KeySorter;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.PageNode;
import com.valsalia.global.SQLState;
import com.valsalia.global.ByteUtil;

import java.sql.SQLException;

/**
 * Each instance mirrors one page, and equality and hashing use only its page number. Leaf-only
 * layout state is filled by loadHeader and must be rebuilt whenever header bytes 14 to 23 change,
 * as expandSlots does.
 */
public class BTreeNode extends PageNode {

    /**
     * Owning index supplies key length, index version, the table used for page reads and writes,
     * page allocation and the node cache used by loadChild.
     */
    protected IndexFile file;

    /**
     * Null for the root. findInParent, splits and empty-page removal need it to reach the slot
     * that points at this page.
     */
    protected BTreeNode parent = null;


    /**
     * Raw header bytes, 12 long for inner pages and 24 for leaf pages: flags at 0, entry count at
     * 2, previous page at 4 and next page at 8. Leaf pages add free space at 12, row-number mask
     * at 14, two field masks at 18 and 19, three bit widths at 20 to 22 and the slot width at 23.
     */
    protected byte[] header;
    /**
     * Set when header bytes change; flush writes the header and clears it.
     */
    protected boolean dirty = false;

    /**
     * Page body following the header. On leaves, slots start at 0 and key bytes are packed
     * downward from data.length, with freeSpace bytes unused between them.
     */
    protected byte[] data;
    /**
     * Set when data bytes change; flush writes them, alone or together with the header.
     */
    protected boolean dataDirty = false;

    /**
     * Used both as the node's identity and as the position passed to the table's read and write
     * calls; flush and linkPage add header offsets to it.
     */
    protected int pageNo = 0;
    protected int entryCount = 0;

    /**
     * Width in bytes of the child pointer in inner slots, and of a whole slot on leaf pages, where
     * loadHeader reads it from header byte 23.
     */
    protected int valueSize = 4;


    /**
     * A node also equals any Number whose int value is its page number, so an Integer page number
     * compares equal to the node it names.
     */
    public boolean equals(Object obj) {
        if (obj instanceof BTreeNode) {
            return pageNo == ((BTreeNode) obj).pageNo;
        } else if (obj instanceof Number) {
            return pageNo == ((Number) obj).intValue();
        } else {
            return false;
        }
    }

    public int hashCode() {
        return pageNo;
    }


    /**
     * Bit values tested against searchKey results: MODE_LESS means the key is taken or the child
     * visited, and MODE_GREATER means the scan can stop. The bit 4 used below has no constant, and
     * zero means skip this key and go on.
     */
    protected static final int MODE_NONE = 0, MODE_LESS = 1, MODE_GREATER = 2;

    /**
     * keyMarks holds pairs of bounds indexed as found * 2 + pageNo, where scan passes 0 on leaves
     * and 1 on inner pages. The search starts at the middle pair: with 6 entries there are 3
     * pairs, rangeEnd is 2 and found starts at (3 - 1) / 2 = 1.
     */
    protected static final int searchKey(IndexFile owner, byte[] pageData, int start, int length, byte[][] keyMarks, int pageNo, Condition condition) throws SQLException {
        return binarySearch(owner, pageData, start, length, keyMarks, pageNo, condition, (keyMarks.length / 2 - 1) / 2, 0, keyMarks.length / 2 - 1);
    }


    // Returns a bit set: 1 matches, 2 beyond the end, 4 before the start.
    private static final int binarySearch(IndexFile owner, byte[] pageData, int start, int length, byte[][] keyMarks, int pageNo, Condition condition, int found, int rangeBeg, int rangeEnd) throws SQLException {
        // This opcode accepts every key without any comparison.
        if (condition.opcode == 76) return MODE_LESS;
        // Inner pages (odd pageNo) always descend. On leaves the bound slot remembers the last key
        // seen, and a key equal to it returns 0 so runs of equal keys yield only their first row.
        // Any other key replaces the stored copy and is accepted.
        if (condition.opcode == 82) {
            if ((pageNo % 2) == 1) return MODE_LESS;
            if (keyMarks[found * 2 + pageNo] == null) {
                keyMarks[found * 2 + pageNo] = ArrayUtils.copyOfRange(pageData, start, length);
            } else {
                if (ArrayUtils.compareRange(pageData, start, length, keyMarks[found * 2 + pageNo]) == 0) return 0;
                ArrayUtils.copy(pageData, start, keyMarks[found * 2 + pageNo], 0, length);
            }
            return MODE_LESS;
        }
        // Only the bound chosen by found is compared here; the cases below decide whether to move
        // to another pair.
        int compare = ArrayUtils.compareRange(pageData, start, length, keyMarks[found * 2 + pageNo]);
        switch (condition.opcode) {
            // For this opcode, an equal full-width key is accepted at once. A definite difference
            // ends the search as past the end or before the start. Only an equal shorter prefix or
            // an Integer.MAX_VALUE result reaches the pattern match.
            case 33:
                if (compare == 0 && length == owner.keyLength)
                    return MODE_LESS;

                if (compare != 0 && compare != Integer.MAX_VALUE) {
                    return compare > 0 ? MODE_GREATER : 4;
                }
                // Trailing zero bytes are padding in stored keys (see trailingZeroBytes), so they
                // are cut off before matchLike sees the key.
                byte[] key = ArrayUtils.copyOfRange(pageData, start, owner.keyLength);
                key = ArrayUtils.copyOfRange(key, 0, key.length - trailingZeroBytes(key));
                Boolean filterResult = Condition.matchLike(key, (Object[]) condition.right, 0, null);
                // A null or false match gives 0, which skips this key without stopping the scan.
                return filterResult instanceof Boolean && filterResult.booleanValue() ? MODE_LESS : 0;
            // A binary search over the bound pairs in which an equal compare or Integer.MAX_VALUE
            // counts as a hit. With 3 pairs and found 1, a positive compare sets rangeBeg to 2, so
            // the search recurses at found 2. Another positive compare makes rangeBeg 3, which
            // exceeds rangeEnd 2, and since found 2 is the last pair, MODE_GREATER is returned.
            case 35:
                if (compare == 0 || compare == Integer.MAX_VALUE)
                    return MODE_LESS;
                if (compare > 0) rangeBeg = found + 1;
                else rangeEnd = found - 1;
                int foundHalfAgain = (rangeBeg + rangeEnd) / 2;
                // The search stops once the range is empty or the midpoint no longer moves. Past
                // the last pair it returns MODE_GREATER, before the first pair it returns 4, and
                // between pairs it returns 0, which skips the key.
                if (rangeBeg > rangeEnd || foundHalfAgain == found) {
                    if (compare > 0)
                        return (found >= keyMarks.length / 2 - 1) ? MODE_GREATER : 0;
                    else
                        return (found <= 0) ? 4 : 0;
                }
                return binarySearch(owner, pageData, start, length, keyMarks, pageNo, condition, foundHalfAgain, rangeBeg, rangeEnd);
            // Walks forward one pair at a time from the starting pair while compare is at least
            // zero. A negative compare before rangeEnd means before the start. At the last pair,
            // compare <= 0 is accepted and anything else is past the end.
            case 36:
                if (compare == 0 || compare == Integer.MAX_VALUE)
                    return MODE_LESS;
                if (found < rangeEnd) return compare >= 0 ?
                    binarySearch(owner, pageData, start, length, keyMarks, pageNo, condition, found + 1,  rangeBeg, rangeEnd)
                    : 4;
                return compare <= 0 ? MODE_LESS : MODE_GREATER;
            default:
                // All other opcodes map the single compare result to a bit set through
                // ConditionMatcher.
                return ConditionMatcher.match(compare, condition.opcode);
       }
    }


    /**
     * Collects the row number of every leaf entry below this node, in tree order, and normalizes
     * the list only while the file has a pending flush.
     */
    protected final com.valsalia.global.IntList readRows() throws SQLException {
        com.valsalia.global.IntList result = new com.valsalia.global.IntList();
        fillRows(result);
        if (file.pendingFlush) result.normalize();
        return result;
    }

    /**
     * The file is flushed first, and its result is returned only when this node had nothing of its
     * own to write. Header and data are written together with writePage, the header alone at
     * pageNo, or the data alone at pageNo + header.length.
     */
    public boolean flush() throws SQLException {
        boolean flush = file.flush();
        if (dirty && dataDirty) {
            file.getTable().writePage(pageNo, header, data);
            dirty = false;
            dataDirty = false;
            return true;
        } else if (dirty) {
            file.getTable().write(pageNo, header);
            dirty = false;
            return true;
        } else if (dataDirty) {
            file.getTable().write(pageNo + header.length, data);
            dataDirty = false;
            return true;
        }
        return flush;
    }

    /**
     * Bit 2 selects the leaf format. Bit 1 is set by initEmptyPage and by bulkBuild on the page
     * written at the root's own number, and is cleared before a page is split.
     */
    private int flags = 0;
    /**
     * Sibling page numbers at the same level; -1 means no neighbour, and linkPage then does
     * nothing.
     */
    private int prevPage = 0;
    private int nextPage = 0;
    /**
     * Bytes still unused between the slot area and the key bytes of a leaf page, kept in step with
     * header bytes 12 and 13.
     */
    private int freeSpace = 0;

    /**
     * Low keyBits bits set; AND-ing a slot's leading bytes with it extracts the row number.
     */
    private int keyMask = 0;
    /**
     * Mask for the shared-prefix count field, already shifted to keyBitOffset; it is 2 bytes long
     * when the field crosses a byte boundary.
     */
    private byte[] keyMaskBytes = null;
    /**
     * Mask for the trailing-zero count field, shifted to valueBitOffset; 1 or 2 bytes like
     * keyMaskBytes.
     */
    private byte[] valueMaskBytes = null;
    /**
     * The prefix field starts right after the row-number bits: byte keyBits / 8, bit keyBits % 8.
     */
    private int keyByteOffset;
    private int keyBitOffset;
    /**
     * The trailing-zero field starts after keyBits + valueBits bits. With keyBits 8 and valueBits
     * 4 that is byte 1, bit 4.
     */
    private int valueByteOffset;
    private int valueBitOffset;
    /**
     * Bit widths of the row-number field, the prefix-count field and the trailing-zero field, from
     * header bytes 20, 21 and 22.
     */
    private int keyBits = 0;
    private int valueBits = 0;
    private int pointerBits = 0;
    /**
     * Decoder state for decodePage. pageCache holds the last key decoded, cachedKey counts the
     * entries decoded so far, cacheCursor is where that key's stored bytes begin, and cacheIndex
     * is its slot position. clearCache sets cachedKey to 88888, so the next decode of a smaller
     * count starts over from the first entry.
     */
    private transient byte[] pageCache = null;
    private transient int cachedKey = 88888, cacheCursor, cacheIndex;
    /**
     * Bytes of the row number stored between the key and the child pointer in every inner slot.
     */
    private static final int SLOT_SIZE = 4;
    // Byte offset of this node's slot in the parent's data.
    private int offset;

    /**
     * First checks the remembered slot by reading the child pointer stored there. Otherwise it
     * walks every parent slot comparing pointer bytes with ByteUtil.toBytes(pageNo), and stores
     * the match in offset for the next call. Throws when there is no parent or no slot points
     * here.
     */
    private final int findInParent() throws SQLException {
        if (parent == null) throw SQLState.SQLException("Please reindex index expression " + file.getName(null) + ": Failed to find his parent node for a child index node at:" + pageNo, 143360);
        if (offset < parent.entryCount && pageNo == ByteUtil.readInt(parent.data, offset + file.keyLength + SLOT_SIZE, parent.valueSize)) return offset;
        byte[] pageNoBytes = ByteUtil.toBytes(pageNo);
        offset = 0;
        for (int i = 0; i < parent.entryCount; i++) {
            if (ArrayUtils.compareRange(parent.data, offset + file.keyLength + SLOT_SIZE, parent.valueSize, pageNoBytes) == 0) return offset;
            offset += file.keyLength + SLOT_SIZE + parent.valueSize;
        }
        throw SQLState.SQLException(
                "Please reindex index expression " + file.getName(null)
                        + ": Failed to find a child node at:" + pageNo
                        + " in his parent node.", 143360);
    }


    /**
     * Root constructor: the page number comes from owner.size, and the page's header and data are
     * read at once.
     */
    public BTreeNode(IndexFile owner) throws SQLException {
        file = owner;
        pageNo = owner.size;
        loadHeader();
    }

    /**
     * Reuses a cached node for the page. If that node's parent is a different object for the same
     * page, it is re-pointed at this parent so findInParent reads current data. A cached node
     * whose parent is another page is discarded, and a fresh node is built and registered with
     * addNode.
     */
    private static BTreeNode loadChild(BTreeNode parent, int pageNo, int offset) throws SQLException {
        BTreeNode result = parent.file.getNode(pageNo);
        if (result != null && result.parent != parent) {
            if (result.parent.pageNo == parent.pageNo) result.parent = parent;
            else result = null;
        }
        if (result == null) {
            result = new BTreeNode(parent, pageNo, offset);
            parent.file.addNode(result);
        }
        return result;
    }

    /**
     * Each child is one level deeper than its parent, so a loop of child pointers fails after 200
     * levels instead of recursing without end.
     */
    protected static final int MAX_DEPTH = 200;
    private int depth = 0;

    private BTreeNode(BTreeNode parent, int pageNo, int offset) throws SQLException {
        this.parent = parent;
        this.file = parent.file;
        this.pageNo = pageNo;
        this.depth = parent.depth + 1;
        // The depth check runs before loadHeader, so a looping tree raises an error without
        // reading the page again.
        if (depth > MAX_DEPTH) throw SQLState.SQLException("Please reindex index expression " + file.getName(null) + ": Found some recursive information at:" + parent.pageNo, 143360);
        this.offset = offset;
        loadHeader();
    }

    /**
     * The 2 flag bytes are read first because they decide the buffer sizes; both formats total 512
     * bytes. The leaf fields then give the slot layout. For example, keyBits 8, valueBits 4 and
     * pointerBits 4 with both field masks 15 give keyMaskBytes [0x0F] at byte 1, bit 0, and
     * valueMaskBytes [0xF0] at byte 1.
     */
    private void loadHeader() throws SQLException {
        byte[] flagBytes = new byte[2];
        file.getTable().read(pageNo, flagBytes);
        flags = ByteUtil.readInt(flagBytes, 0, 2);
        boolean isExtended = (flags & 2) != 0;
        if (isExtended) {
            header = new byte[24];
            data = new byte[488];
        } else {
            header = new byte[12];
            data = new byte[500];
        }
        file.getTable().readPage(pageNo, header, data);
        entryCount = ByteUtil.readInt(header, 2, 2);
        prevPage = ByteUtil.readInt(header, 4, 4);
        nextPage = ByteUtil.readInt(header, 8, 4);
        if (isExtended) {
            freeSpace = ByteUtil.readInt(header, 12, 2);
            keyMask = ByteUtil.readInt(header, 14, 4);
            int newKeyMask = ByteUtil.readInt(header, 18, 1);
            int newValueMask = ByteUtil.readInt(header, 19, 1);
            keyBits = ByteUtil.readInt(header, 20, 1);
            valueBits = ByteUtil.readInt(header, 21, 1);
            pointerBits = ByteUtil.readInt(header, 22, 1);
            valueSize = ByteUtil.readInt(header, 23, 1);
            keyByteOffset = keyBits / 8;
            keyBitOffset = keyBits % 8;
            // A field whose start bit plus width passes 8 needs a second mask byte that holds the
            // bits shifted out of the first.
            if (keyBitOffset + valueBits <= 8) keyMaskBytes = new byte[1];
            else keyMaskBytes = new byte[2];
            keyMaskBytes[0] = (byte) (newKeyMask << keyBitOffset);
            if (keyMaskBytes.length == 2)
                keyMaskBytes[1] = (byte) (newKeyMask >>> (8 - keyBitOffset));
            valueByteOffset = (keyBits + valueBits) / 8;
            valueBitOffset = (keyBits + valueBits) % 8;
            if (valueBitOffset + pointerBits <= 8) valueMaskBytes = new byte[1];
            else valueMaskBytes = new byte[2];
            valueMaskBytes[0] = (byte) (newValueMask << valueBitOffset);
            if (valueMaskBytes.length == 2)
                valueMaskBytes[1] = (byte) (newValueMask >>> (8 - valueBitOffset));
        }
    }

    /**
     * ANDs the mask over the bytes at offset, reads them as an int and shifts the field down to
     * bit 0. A slot byte 0x53 with mask 0xF0 yields 0x50 >>> 4 = 5.
     */
    private static final int maskedValue(byte[] mask, byte[] data, int offset, int bitOffset) {
        byte[] result = new byte[mask.length];
        for (int i = 0; i < mask.length; i++)
            result[i] = (byte) (mask[i] & data[offset + i]);
        return (ByteUtil.readInt(result, 0, result.length) >>> bitOffset);
    }

    /**
     * Leaves read ceil(keyBits / 8) bytes from each slot, capped at 4, and mask them to the row
     * number; zero row numbers are skipped. Inner pages recurse into every child in slot order, so
     * rows come out in key order.
     */
    protected final void fillRows(com.valsalia.global.IntList result) throws SQLException {
        int offset = 0;
        if ((flags & 2) != 0) {
            // With keyBits 8 this is 1 byte and with keyBits 12 it is 2; masking with keyMask then
            // drops the field bits that share the last byte.
            int newKeySize = keyBits / 8 + ((keyBits % 8 == 0) ? 0 : 1);
            if (newKeySize > 4) newKeySize = 4;
            for (int i = 0; i < entryCount; i++) {
                int rowNo = ByteUtil.readInt(data, offset, newKeySize) & keyMask;
                if (rowNo > 0) result.add(rowNo);
                offset += valueSize;
            }
        } else {
            for (int i = 0; i < entryCount; i++) {
                loadChild(this, ByteUtil.readInt(data, offset + file.keyLength + SLOT_SIZE, valueSize), offset).fillRows(result);
                offset += file.keyLength + SLOT_SIZE + valueSize;
            }
        }
    }

    /**
     * Returns every full key below this node in tree order, each as a separate copy.
     */
    protected com.valsalia.global.IndexedCursorList collectKeys() throws SQLException {
        com.valsalia.global.ObjectList keyList = new com.valsalia.global.ObjectList();
        fillKeys(keyList);
        return keyList;
    }

    /**
     * Each leaf key is rebuilt from the previous one: commonPrefix bytes are kept, length new
     * bytes are read from just below the previous key's bytes, and postfix zero bytes finish it.
     * With keyLength 6 after "ABCX\0\0", a slot with prefix 2 and postfix 2 reads 2 bytes, for
     * example "DE", giving "ABDE\0\0".
     */
    private final void fillKeys(com.valsalia.global.IndexedCursorList keyList) throws SQLException {
        int offset = 0;
        if ((flags & 2) != 0) {
            byte[] currentPrefix = new byte[file.keyLength];
            // startPos starts one slot before 0 and valueOffset at the end of data, because key
            // bytes are consumed downward from data.length.
            int startPos = -valueSize, valueOffset = data.length, recordNo = 0, commonPrefix = 0, postfix = 0;
            int newKeySize = keyBits / 8 + ((keyBits % 8 == 0) ? 0 : 1);
            if (newKeySize > 4) newKeySize = 4;
            for (int i = 0; i < entryCount; i++) {
                startPos += valueSize;
                commonPrefix = maskedValue(keyMaskBytes, data, startPos + keyByteOffset, keyBitOffset);
                postfix = maskedValue(valueMaskBytes, data, startPos + valueByteOffset, valueBitOffset);
                int length = file.keyLength - commonPrefix - postfix;
                // A prefix plus trailing-zero count larger than the key length can only come from
                // damaged page bytes, so decoding stops with an error.
                if (length < 0) throw SQLState.SQLException("Please reindex index expression " + file.getName(null) + ": Found some corrupted information at:" + pageNo, 143360);
                valueOffset -= length;
                for (int j = 0; j < length; j++)
                    currentPrefix[commonPrefix + j] = data[valueOffset + j];
                for (int j = commonPrefix + length; j < currentPrefix.length; j++)
                    currentPrefix[j] = 0;
                keyList.add(ArrayUtils.copyBytes(currentPrefix));
            }
        } else {
            for (int i = 0; i < entryCount; i++) {
                loadChild(this, ByteUtil.readInt(data, offset + file.keyLength + SLOT_SIZE, valueSize), offset).fillKeys(keyList);
                offset += file.keyLength + SLOT_SIZE + valueSize;
            }
        }
    }

    /**
     * Walks the tree in key order, adding to result the row number of every leaf key for which
     * searchKey sets MODE_LESS. keys holds the bound pairs described at searchKey, and scan passes
     * 0 on leaves and 1 on inner pages.
     */
    public void scan(com.valsalia.global.RowIterable result, Condition condition, byte[][] keys) throws SQLException {
        int offset = 0;
        if ((flags & 2) != 0) {
            byte[] currentPrefix = new byte[file.keyLength];
            int startPos = -valueSize, valueOffset = data.length, recordNo = 0, commonPrefix = 0, postfix = 0;
            int newKeySize = keyBits / 8 + ((keyBits % 8 == 0) ? 0 : 1);
            if (newKeySize > 4) newKeySize = 4;
            for (int i = 0; i < entryCount; i++) {
                startPos += valueSize;
                commonPrefix = maskedValue(keyMaskBytes, data, startPos + keyByteOffset, keyBitOffset);
                postfix = maskedValue(valueMaskBytes, data, startPos + valueByteOffset, valueBitOffset);
                int length = file.keyLength - commonPrefix - postfix;
                valueOffset -= length;
                for (int j = 0; j < length; j++)
                    currentPrefix[commonPrefix + j] = data[valueOffset + j];
                for (int j = commonPrefix + length; j < currentPrefix.length; j++)
                    currentPrefix[j] = 0;
                // Only MODE_GREATER ends the leaf; bit 4 and 0 simply skip the key, because later
                // keys may still qualify.
                int isFound = searchKey(file, currentPrefix, 0, file.keyLength, keys, 0, condition);
                // Returning here ends this leaf only; the inner loop above stops on its own
                // MODE_GREATER test.
                if ((isFound & MODE_GREATER) != 0) return;
                if ((isFound & MODE_LESS) != 0) {
                    int rowNo = ByteUtil.readInt(data, startPos, newKeySize) & keyMask;
                    if (rowNo > 0) result.addRow(rowNo);
                }
            }
        } else {
            // Inner slot: keyLength key bytes, 4 row-number bytes, then valueSize child-pointer
            // bytes.
            int slotSize = file.keyLength + SLOT_SIZE + valueSize;
            int startIndex = 0;
            int endIndex = entryCount;
            // For this opcode the search jumps straight to the slot found for keys[1], turning a
            // negative insertion result into its position. With indexVersion other than 1 and a
            // full-width bound, only that single child is visited.
            if (condition.opcode == 25) {
                startIndex = ArrayUtils.binarySearch(data, 0, entryCount, slotSize, keys[1]);
                if (startIndex < 0) startIndex = -1 - startIndex;
                if (file.indexVersion != 1 && startIndex < entryCount && slotSize == keys[1].length) endIndex = startIndex + 1;
                offset = startIndex * slotSize;
            }
            for (int i = startIndex; i < endIndex; i++) {
                int isFound = searchKey(file, data, offset, file.keyLength, keys, 1, condition);
                // A child whose separator is before the start is skipped. A child that is visited
                // and reports MODE_GREATER ends the walk, since later children hold larger keys.
                if ((isFound & 4) == 0) {
                    loadChild(this, ByteUtil.readInt(data, offset + file.keyLength + SLOT_SIZE, valueSize), offset).scan(result, condition, keys);
                    if ((isFound & MODE_GREATER) != 0) break;
                }
                offset += slotSize;
            }
        }
    }

    /**
     * Returns the row number for keys[0], or 0 when it is absent. Leaves stop at the first decoded
     * key that is larger. Inner pages start at the binary-search position for keys[1] and visit
     * children while their separator is not below it, stopping after a child whose separator is
     * strictly greater.
     */
    public int lookup(byte[][] keys) throws SQLException {
        int offset = 0;
        if ((flags & 2) != 0) {
            byte[] currentPrefix = new byte[file.keyLength];
            int startPos = -valueSize, valueOffset = data.length, recordNo = 0, commonPrefix = 0, postfix = 0;
            int newKeySize = keyBits / 8 + ((keyBits % 8 == 0) ? 0 : 1);
            if (newKeySize > 4) newKeySize = 4;
            for (int i = 0; i < entryCount; i++) {
                startPos += valueSize;
                commonPrefix = maskedValue(keyMaskBytes, data, startPos + keyByteOffset, keyBitOffset);
                postfix = maskedValue(valueMaskBytes, data, startPos + valueByteOffset, valueBitOffset);
                int length = file.keyLength - commonPrefix - postfix;
                valueOffset -= length;
                for (int j = 0; j < length; j++)
                    currentPrefix[commonPrefix + j] = data[valueOffset + j];
                for (int j = commonPrefix + length; j < currentPrefix.length; j++)
                    currentPrefix[j] = 0;
                int keyMark = ArrayUtils.compareRange(currentPrefix, 0, file.keyLength, keys[0]);
                if (keyMark > 0) return 0;
                if (keyMark == 0) return ByteUtil.readInt(data, startPos, newKeySize) & keyMask;
            }
        } else {
            int slotSize = file.keyLength + SLOT_SIZE + valueSize;
            int endIndex = entryCount;
            int startIndex = ArrayUtils.binarySearch(data, 0, entryCount, slotSize, keys[1]);
            if (startIndex < 0) startIndex = -1 - startIndex;
            // With indexVersion other than 1, at most the one child at the search position is
            // tried.
            if (file.indexVersion != 1 && startIndex < entryCount) endIndex = startIndex + 1;
            offset = startIndex * slotSize;
            for (int i = startIndex; i < endIndex; i++) {
                int keyMark = ArrayUtils.compareRange(data, offset, file.keyLength, keys[1]);
                if (keyMark >= 0) {
                    int isFound = loadChild(this, ByteUtil.readInt(data, offset + file.keyLength + SLOT_SIZE, valueSize), offset).lookup(keys);
                    if (isFound > 0) return isFound;
                    else if (keyMark > 0) break;
                }
                offset += slotSize;
            }
        }
        return 0;
    }

    /**
     * Counts zero bytes at the end: [1, 2, 0, 0] gives 2, and an all-zero array gives its full
     * length.
     */
    private static final int trailingZeroBytes(byte[] data) {
        int cursor = data.length - 1;
        while (cursor >= 0 && data[cursor] == 0)
            cursor--;
        return data.length - 1 - cursor;
    }

    /**
     * Counts leading equal bytes, up to maxLength; "ABCX" against "ABDE" with maxLength 4 gives 2.
     */
    private static final int commonPrefixLength(byte[] source, byte[] target, int maxLength) {
        int result = 0;
        while (result < maxLength)
            if (source[result] == target[result]) result++;
            else break;
        return result;
    }

    /**
     * Writes the row number low byte first, zero-fills the rest of the slot (length is the slot
     * width), then ORs in the prefix and trailing-zero counts. The row number must fit in keyBits
     * or it would overlap the fields. For example, with keyBits 8 and both fields 4 bits wide, row
     * 200, prefix 3 and postfix 2 give bytes 200 and 0x23.
     */
    private static void writeSlot(byte[] data, int offset, int rowNo, int commonPrefix, int postfix, int length, byte[] keyMaskBytes, int keyByteOffset, int keyBitOffset, byte[] valueMaskBytes, int valueByteOffset, int valueBitOffset) {
        int j = 0;
        while (rowNo > 0) {
            data[offset + j] = (byte) (rowNo & 0xFF);
            rowNo >>>= 8;
            j++;
        }
        for (; j < length; j++)
            data[offset + j] = 0;
        data[offset + keyByteOffset] |= (byte) ((commonPrefix << keyBitOffset) & 0xFF);
        if (keyMaskBytes.length == 2) data[offset + keyByteOffset + 1] |= (byte) (commonPrefix >>> (8 - keyBitOffset));
        data[offset + valueByteOffset] |= (byte) ((postfix << valueBitOffset) & 0xFF);
        if (valueMaskBytes.length == 2) data[offset + valueByteOffset + 1] |= (byte) (postfix >>> (8 - valueBitOffset));
    }

    /**
     * Replaces only the two count fields: the prefix bits in the shared byte are cleared and every
     * later slot byte is zeroed, so row-number bits below keyBitOffset survive.
     */
    private void writeSlotBits(byte[] data, int offset, int commonPrefix, int postfix) {
        data[offset + keyByteOffset] &= 0xFF ^ keyMaskBytes[0];
        for (int j = keyByteOffset + 1; j < valueSize; j++)
            data[offset + j] = 0;
        data[offset + keyByteOffset] |= (byte) ((commonPrefix << keyBitOffset) & 0xFF);
        if (keyMaskBytes.length == 2) data[offset + keyByteOffset + 1] |= (byte) (commonPrefix >>> (8 - keyBitOffset));
        data[offset + valueByteOffset] |= (byte) ((postfix << valueBitOffset) & 0xFF);
        if (valueMaskBytes.length == 2) data[offset + valueByteOffset + 1] |= (byte) (postfix >>> (8 - valueBitOffset));
    }

    // Widens every slot by incrSize bytes so that larger record numbers fit.
    private void expandSlots(int incrSize) {
        // Slots are moved from the last to the first, because each widened slot ends further right
        // and would otherwise overwrite slots not yet read. incrSize zero bytes are placed between
        // the row-number bytes and the field bytes, so the row-number field gains incrSize * 8
        // bits. Key bytes at the end of data stay where they are.
        int cursor = (valueSize + incrSize) * entryCount - 1;
        if (keyBitOffset == 0) {
            for (int i = (entryCount - 1) * valueSize; i >= 0; i -= valueSize) {
                for (int j = valueSize - 1; j >= keyByteOffset; j--)
                    data[cursor--] = data[i + j];
                for (int j = 0; j < (incrSize); j++)
                    data[cursor--] = (byte) (0);
                for (int j = keyByteOffset - 1; j >= 0; j--)
                    data[cursor--] = data[i + j];
            }
        } else {
            // When the fields share a byte with the row number, that byte is split: its low
            // row-number bits stay and its high field bits move incrSize bytes further on.
            byte headBitMask = (byte) ((1 << keyBitOffset) - 1);
            byte tailBitMask = (byte) (~headBitMask);
            for (int i = (entryCount - 1) * valueSize; i >= 0; i -= valueSize) {
                for (int j = valueSize - 1; j > keyByteOffset; j--)
                    data[cursor--] = data[i + j];
                data[cursor--] = (byte) (data[i + keyByteOffset] & tailBitMask);
                for (int j = 0; j < (incrSize - 1); j++)
                    data[cursor--] = (byte) (0);
                data[cursor--] = (byte) (data[i + keyByteOffset] & headBitMask);
                for (int j = keyByteOffset - 1; j >= 0; j--)
                    data[cursor--] = data[i + j];
            }
        }
        // The wider slots consume entryCount * incrSize free bytes. Going from 2-byte to 3-byte
        // slots with keyBits 8 gives keyBits 16, keyMask 0xFFFF and fields starting at byte 2.
        freeSpace -= entryCount * incrSize;
        ByteUtil.writeInt(freeSpace, header, 12, 2);
        keyBits += (incrSize * 8);
        header[20] = (byte) keyBits;
        keyMask = -1 >>> (keyBits >= 32 ? 0 : (32 - keyBits));
        ByteUtil.writeInt(keyMask, header, 14, 4);
        valueSize += incrSize;
        header[23] = (byte) (valueSize);

        // Field masks and offsets are recomputed exactly as loadHeader does, because every field
        // now starts incrSize bytes later.
        int newKeyMask = ByteUtil.readInt(header, 18, 1);
        int newValueMask = ByteUtil.readInt(header, 19, 1);
        keyByteOffset = keyBits / 8;
        keyBitOffset = keyBits % 8;
        if (keyBitOffset + valueBits <= 8) keyMaskBytes = new byte[1];
        else keyMaskBytes = new byte[2];
        keyMaskBytes[0] = (byte) (newKeyMask << keyBitOffset);
        if (keyMaskBytes.length == 2)
            keyMaskBytes[1] = (byte) (newKeyMask >>> (8 - keyBitOffset));
        valueByteOffset = (keyBits + valueBits) / 8;
        valueBitOffset = (keyBits + valueBits) % 8;
        if (valueBitOffset + pointerBits <= 8) valueMaskBytes = new byte[1];
        else valueMaskBytes = new byte[2];
        valueMaskBytes[0] = (byte) (newValueMask << valueBitOffset);
        if (valueMaskBytes.length == 2)
            valueMaskBytes[1] = (byte) (newValueMask >>> (8 - valueBitOffset));
    }

    /**
     * Setting the count above any real entry count makes the next decodePage restart from the
     * first entry.
     */
    private void clearCache() {
        cachedKey = 88888;
    }

    /**
     * Position of the stored bytes of the count-th entry's key, decoding up to it if needed.
     */
    private int cacheOffsetOf(int pageNo) {
        if (cachedKey != pageNo)
            decodePage(pageNo);
        return cacheCursor;
    }

    // Decodes the prefix-compressed keys up to the given entry count and returns a copy of the last one.
    private byte[] decodePage(int pageNo) {
        // A request below the cached count restarts from entry 0; otherwise decoding continues
        // from the cached entry. After decodePage(3), decodePage(5) decodes only 2 more slots. The
        // count is 1-based, so decodePage(n) yields the key of entry n - 1.
        if (cachedKey != pageNo) {
            int round;
            if (pageNo < cachedKey) {
                round = pageNo;
                cacheIndex = -valueSize;
                cacheCursor = data.length;
                if (pageCache == null) pageCache = new byte[file.keyLength];
            } else {
                round = pageNo - cachedKey;
                cacheIndex = (cachedKey - 1) * valueSize;
            }
            int commonPrefix = 0, postfix = 0, length;
            for (int i = 0; i < round; i++) {
                cacheIndex += valueSize;
                commonPrefix = maskedValue(keyMaskBytes, data, cacheIndex + keyByteOffset, keyBitOffset);
                postfix = maskedValue(valueMaskBytes, data, cacheIndex + valueByteOffset, valueBitOffset);
                length = file.keyLength - commonPrefix - postfix;
                cacheCursor -= length;
                for (int j = 0; j < length; j++)
                    pageCache[commonPrefix + j] = data[cacheCursor + j];
                for (int j = commonPrefix + length; j < pageCache.length; j++)
                    pageCache[j] = 0;
            }
            cachedKey = pageNo;
        }
        byte[] result = new byte[pageCache.length];
        for (int i = 0; i < pageCache.length; i++)
            result[i] = pageCache[i];
        return result;
    }

    /**
     * Row number of the count-th entry, read from the slot decodePage left in cacheIndex.
     */
    private int keyAt(int pageNo) {
        if (cachedKey != pageNo)
            decodePage(pageNo);
        int newKeySize = keyBits / 8 + ((keyBits % 8 == 0) ? 0 : 1);
        if (newKeySize > 4) newKeySize = 4;
        return ByteUtil.readInt(data, cacheIndex, newKeySize) & keyMask;
    }

    /**
     * Finds where keys[0] belongs in this leaf by decoding the keys in order until
     * ConditionMatcher, given an opcode chosen by indexVersion, sets MODE_LESS. With indexVersion
     * other than 1, a stop on a compare of 0 or an extreme value throws a duplicate-key error. The
     * shown path always returns true.
     */
    private boolean insertEntry(byte[][] keys, int rowNo) throws SQLException {
        if (keys[0].length > file.keyLength) throw SQLState.SQLException("An unknown error when insert: keyLength is " + file.keyLength + " but the value length is " + keys[0].length, 139264);
        int compareUpperBounds = (file.indexVersion != 1) ? 29 : 27;
        int found = -1;
        byte[] currentKey = new byte[file.keyLength];
        int postfixSize = 0;
        byte[] currentPrefix = new byte[file.keyLength];
        int startPos = -valueSize, valueOffset = data.length;
        int length = 0, commonPrefix = 0, postfix = 0;
        int i;
        for (i = 0; i < entryCount; i++) {
            startPos += valueSize;
            commonPrefix = maskedValue(keyMaskBytes, data, startPos + keyByteOffset, keyBitOffset);
            postfix = maskedValue(valueMaskBytes, data, startPos + valueByteOffset, valueBitOffset);
            length = file.keyLength - commonPrefix - postfix;
            if (length < 0) throw SQLState.SQLException("Please reindex index expression " + file.getName(null) + ": Found some corrupted information at:" + pageNo, 143360);
            valueOffset -= length;
            for (int j = 0; j < length; j++)
                currentPrefix[commonPrefix + j] = data[valueOffset + j];
            for (int j = commonPrefix + length; j < currentPrefix.length; j++)
                currentPrefix[j] = 0;
            int byteBound = ArrayUtils.compareBytes(currentPrefix, keys[0]);
            if ((ConditionMatcher.match(byteBound, compareUpperBounds) & MODE_LESS) != 0) {
                if (file.indexVersion != 1) {
                    if (byteBound != 0 && byteBound != Integer.MAX_VALUE
                            && byteBound != Integer.MIN_VALUE) break;
                    throw SQLState.SQLException("Failed to insert a duplicate key of Record " + rowNo, 143360);
                }
                break;
            }
            // currentKey tracks the last key passed over, which splitAndInsert needs for prefix
            // compression. Only the bytes that changed from the previous key are copied into it.
            for (int j = 0; j < length; j++)
                currentKey[commonPrefix + j] = currentPrefix[commonPrefix + j];
            for (int j = 0; j < postfix - postfixSize; j++)
                currentKey[commonPrefix + length + j] = 0;
            postfixSize = postfix;
        }
        // Appending after the last entry: startPos moves to the free slot, and the zeroed counts
        // mean no following key needs re-encoding.
        if (i == entryCount) {
            startPos += valueSize;
            length = 0;
            commonPrefix = 0;
            postfix = 0;
        }
        splitAndInsert(i, keys, rowNo, currentKey, currentPrefix, valueOffset, startPos, length, commonPrefix, postfix);
        dirty = true;
        dataDirty = true;
        return true;
    }


    /**
     * Inserts at position thisPage, or splits the page when the bytes do not fit. The new key is
     * stored without the prefix it shares with currentKey and without trailing zeros. With 2-byte
     * slots, "ABDE\0\0" after "ABCX\0\0" stores 2 bytes and needs 4 bytes of free space.
     */
    private void splitAndInsert(int thisPage, byte[][] keys, int rowNo, byte[] currentKey, byte[] currentPrefix, int valueOffset, int startPos, int length, int commonPrefix, int postfix) throws SQLException {
        {
            int suffixZeros = trailingZeroBytes(keys[0]);
            int commonPrefixSize = thisPage == 0 ? 0 : commonPrefixLength(currentKey, keys[0], keys[0].length - suffixZeros);
            int storedSize = keys[0].length - commonPrefixSize - suffixZeros;
            if (storedSize < 0) throw SQLState.SQLException("Please reindex index expression " + file.getName(null) + ": Found some corrupted information at:" + pageNo, 143360);
            int freeSpaceUsed = valueSize + storedSize;
            int rowBits = bitLength(rowNo);
            int addedSlots = 0;
            // A row number wider than keyBits forces wider slots. Each extra byte costs one byte
            // in every existing slot plus the new one.
            while (rowBits > keyBits) {
                rowBits -= 8;
                addedSlots++;
                freeSpaceUsed += (entryCount + 1);
            }
            int diffPrefix = 0;
            // The key that will follow the new one may share more bytes with it than with its old
            // predecessor. Its prefix count then grows by diffPrefix and diffPrefix of its stored
            // bytes are freed.
            if (thisPage < entryCount) {
                diffPrefix = commonPrefixLength(keys[0], currentPrefix, currentPrefix.length - postfix) - commonPrefix;
                if (diffPrefix != 0) {
                    commonPrefix += diffPrefix;
                    length -= diffPrefix;
                    freeSpaceUsed -= diffPrefix;
                }
            }
            if (freeSpace >= freeSpaceUsed) {
                if (addedSlots > 0) {
                    expandSlots(addedSlots);
                    // Every earlier slot grew by addedSlots bytes, so the insertion position moves
                    // by thisPage * addedSlots.
                    startPos += (thisPage * addedSlots);
                    // expandSlots already took entryCount * addedSlots from freeSpace. The
                    // remaining addedSlots covers the new slot's extra width, since freeSpaceUsed
                    // was computed with the old valueSize.
                    freeSpaceUsed -= (entryCount * addedSlots);
                }
                if (thisPage < entryCount) {
                    if (diffPrefix != 0) writeSlotBits(data, startPos, commonPrefix, postfix);
                    // Slots from the insertion point on move right by one slot, and the key bytes
                    // of the following entries move down to make room. The following key is
                    // rewritten with its shorter stored length.
                    ByteUtil.shift(data, startPos, startPos + valueSize, entryCount * valueSize - startPos);
                    int valueOffsetNew = freeSpace + entryCount * valueSize;
                    ByteUtil.shift(data, valueOffsetNew, valueOffsetNew + diffPrefix - storedSize, valueOffset - valueOffsetNew);
                    ArrayUtils.copy(currentPrefix, commonPrefix, data, valueOffset + diffPrefix - storedSize, length);
                }
                // The new slot and its stored bytes go in last, after the following key has been
                // re-encoded, so both fit in the space freed above.
                writeSlot(data, startPos, rowNo, commonPrefixSize, suffixZeros, valueSize, keyMaskBytes, keyByteOffset, keyBitOffset, valueMaskBytes, valueByteOffset, valueBitOffset);
                ArrayUtils.copy(keys[0], commonPrefixSize, data, valueOffset + diffPrefix - storedSize + length, storedSize);
                entryCount++;
                ByteUtil.writeInt(entryCount, header, 2, 2);
                freeSpace -= freeSpaceUsed;
                ByteUtil.writeInt(freeSpace, header, 12, 2);
                return;
            }
        }
        // The page is full: split it into two pages.
        int UPPER_MID = thisPage;
        // Split point: 1 when inserting at the front, entryCount - 1 at the end, otherwise one
        // third, half or two thirds, whichever lies just below the insertion point. With 30
        // entries, position 25 gives 20, position 12 gives 15 and position 5 gives 10.
        if (UPPER_MID == 0) UPPER_MID++;
        else if (UPPER_MID == entryCount) UPPER_MID--;
        else {
            if (UPPER_MID > entryCount * 2 / 3) UPPER_MID = entryCount * 2 / 3;
            else if (UPPER_MID > entryCount / 3) UPPER_MID = entryCount / 2;
            else UPPER_MID = entryCount / 3;
        }
        int freeEntryCount = entryCount - UPPER_MID;
        // When the insertion falls in the left part, this object keeps the left entries; otherwise
        // it becomes the right page.
        boolean doCurrentStatus = thisPage < UPPER_MID;
        byte[] newDataOfRight = new byte[data.length];
        // Separators come from decoded keys: entry UPPER_MID is the last left key, and entry
        // UPPER_MID + 1 is decoded in full because it loses its prefix on the new page. The last
        // entry gives the right separator. The cache is cleared afterwards because the page bytes
        // are about to change.
        byte[][] doLeftMinMax = file.splitKey(decodePage(UPPER_MID));
        int doLeftMid = keyAt(UPPER_MID), offsetOfLeftMin = cacheOffsetOf(UPPER_MID);
        byte[] doRightMaxBeforeEscape = decodePage(UPPER_MID + 1);
        int doTailZeros = trailingZeroBytes(doRightMaxBeforeEscape), offsetOfRightMax = cacheOffsetOf(UPPER_MID + 1);
        byte[][] doRightMinMax = file.splitKey(decodePage(entryCount));
        int offsetOfRightMin = cacheOffsetOf(entryCount), doRightMid = keyAt(entryCount);
        clearCache();
        int newKeyValueSize = doRightMaxBeforeEscape.length - doTailZeros;
        // The right buffer gets the first right key in full at its end and the right slots at its
        // front, with the first slot's prefix count set to 0. The remaining right key bytes are
        // copied below it.
        ArrayUtils.copy(doRightMaxBeforeEscape, 0, newDataOfRight, newDataOfRight.length - newKeyValueSize, newKeyValueSize);
        ArrayUtils.copy(data, UPPER_MID * valueSize, newDataOfRight, 0, freeEntryCount * valueSize);
        writeSlotBits(newDataOfRight, 0, 0, doTailZeros);
        ArrayUtils.copy(data, offsetOfRightMin, newDataOfRight, newDataOfRight.length - newKeyValueSize - (offsetOfRightMax - offsetOfRightMin), offsetOfRightMax - offsetOfRightMin);
        // freeSpaceFinalOfLeft is the free space left in newDataOfRight. freeSpaceFinalOfRight is
        // that of the entries kept in data, whose key bytes start at offsetOfLeftMin.
        int freeSpaceFinalOfLeft = newDataOfRight.length - freeEntryCount * valueSize - newKeyValueSize - (offsetOfRightMax - offsetOfRightMin);
        int freeSpaceFinalOfRight = offsetOfLeftMin - UPPER_MID * valueSize;
        // A root keeps its own page number, so its left half gets a freshly allocated page. A
        // non-root keeps its page for the left half, and its cached node is dropped.
        int newPage = file.allocatePage(), parentNoOfLeft;
        if (parent == null) parentNoOfLeft = file.allocatePage();
        else {
            parentNoOfLeft = pageNo;
            file.removeNodeId(pageNo);
        }
        // Bit 1 is cleared before this header is copied to both halves.
        boolean isClone = (flags & 1) != 0;
        if (isClone) {
            flags &= 0xfffe;
            ByteUtil.writeInt(flags, header, 0, 2);
        }
        // The right half goes to newPage, placed between the left half and the old next page; this
        // object keeps the left entries and points forward to newPage.
        if (doCurrentStatus) {
            linkPage(nextPage, newPage, true);
            ByteUtil.writeInt(freeEntryCount, header, 2, 2);
            ByteUtil.writeInt(parentNoOfLeft, header, 4, 4);
            ByteUtil.writeInt(freeSpaceFinalOfLeft, header, 12, 2);
            file.getTable().writePage(newPage, header, newDataOfRight);
            entryCount = UPPER_MID;
            ByteUtil.writeInt(entryCount, header, 2, 2);
            ByteUtil.writeInt(prevPage, header, 4, 4);
            nextPage = newPage;
            ByteUtil.writeInt(nextPage, header, 8, 4);
            freeSpace = freeSpaceFinalOfRight;
            ByteUtil.writeInt(freeSpace, header, 12, 2);
        } else {
            // Mirror case: the left entries go to newPage, placed before this page, and this
            // object takes the right buffer.
            linkPage(prevPage, newPage, false);
            ByteUtil.writeInt(UPPER_MID, header, 2, 2);
            ByteUtil.writeInt(parentNoOfLeft, header, 8, 4);
            ByteUtil.writeInt(freeSpaceFinalOfRight, header, 12, 2);
            file.getTable().writePage(newPage, header, data);
            entryCount = freeEntryCount;
            ByteUtil.writeInt(entryCount, header, 2, 2);
            prevPage = newPage;
            ByteUtil.writeInt(prevPage, header, 4, 4);
            ByteUtil.writeInt(nextPage, header, 8, 4);
            freeSpace = freeSpaceFinalOfLeft;
            ByteUtil.writeInt(freeSpace, header, 12, 2);
            data = newDataOfRight;
        }
        // A split root first retries the insert in the half it holds, then writes that half to
        // parentNoOfLeft. It then becomes a two-slot inner root through initEmptyPage. The swap
        // makes parentNoOfLeft name the left half; if the new key sits at a split edge, it becomes
        // the separator.
        if (parent == null) {
            insertEntry(keys, rowNo);
            file.getTable().writePage(parentNoOfLeft, header, data);
            if (!doCurrentStatus) {
                int swap = newPage;
                newPage = parentNoOfLeft;
                parentNoOfLeft = swap;
            }
            if (thisPage == UPPER_MID && doCurrentStatus) {
                doLeftMinMax = keys;
                doLeftMid = rowNo;
            } else if (thisPage == UPPER_MID + freeEntryCount) {
                doRightMinMax = keys;
                doRightMid = rowNo;
            }
            initEmptyPage(this, doLeftMinMax[1], 0, doLeftMid, parentNoOfLeft, doRightMinMax[1], 0, doRightMid, newPage);
            return;
        }
        // The parent slot for this page gets the left half's separator and a new slot for newPage
        // is added after it; in the mirror case a slot for the left page is added before it. The
        // insert is then retried here, and may split again.
        int offsetLeftInParent = findInParent();
        if (doCurrentStatus) {
            if (thisPage == UPPER_MID) {
                doLeftMinMax = keys;
                doLeftMid = rowNo;
            }
            ArrayUtils.copy(doLeftMinMax[1], 0, parent.data, offsetLeftInParent, file.keyLength);
            ByteUtil.writeInt(doLeftMid, parent.data, offsetLeftInParent + file.keyLength, 4);
            parent.insertSlot(offsetLeftInParent + file.keyLength + 4 + parent.valueSize, doRightMinMax[1], doRightMid, newPage);
        } else parent.insertSlot(offsetLeftInParent, doLeftMinMax[1], doLeftMid, newPage);
        parent.flush();
        insertEntry(keys, rowNo);
    }

    /**
     * Inserts a slot at a byte offset of this inner page. Capacity is data.length / slotSize: with
     * keyLength 10 and valueSize 4, 500 / 18 gives 27 slots.
     */
    private void insertSlot(int offset, byte[] key, int rowNo, int childPage) throws SQLException {
        int slotSize = file.keyLength + SLOT_SIZE + valueSize;
        if (data.length / slotSize > entryCount) {
            ByteUtil.shift(data, offset, offset + slotSize, entryCount * slotSize - offset);
            ArrayUtils.copy(key, 0, data, offset, file.keyLength);
            ByteUtil.writeInt(rowNo, data, offset + file.keyLength, 4);
            ByteUtil.writeInt(childPage, data, offset + file.keyLength + SLOT_SIZE, valueSize);
            ByteUtil.writeInt(++entryCount, header, 2, 2);
        } else {
            byte[] newDataOfRight = new byte[data.length];
            // Split point follows the same one-third, half and two-thirds rule as leaves, counted
            // over entryCount + 1 slots.
            int leftEntryCount = offset / slotSize;
            if (leftEntryCount == 0) leftEntryCount++;
            else if (leftEntryCount == entryCount + 1) leftEntryCount--;
            else {
                if (leftEntryCount > entryCount * 2 / 3) leftEntryCount = entryCount * 2 / 3;
                else if (leftEntryCount > entryCount / 3) leftEntryCount = entryCount / 2;
                else leftEntryCount = entryCount / 3;
            }
            int freeEntryCount = entryCount + 1 - leftEntryCount;
            // When the new slot lands in the left part, the left part overflows by one, so the
            // right buffer starts one slot earlier and receives freeEntryCount slots.
            if (offset < leftEntryCount * slotSize) {
                int splitOffset = (leftEntryCount - 1) * slotSize;
                ArrayUtils.copy(data, splitOffset, newDataOfRight, 0, freeEntryCount * slotSize);
                ByteUtil.shift(data, offset, offset + slotSize, splitOffset - offset);
                ArrayUtils.copy(key, 0, data, offset, file.keyLength);
                ByteUtil.writeInt(rowNo, data, offset + file.keyLength, 4);
                ByteUtil.writeInt(childPage, data, offset + file.keyLength + SLOT_SIZE, valueSize);
            } else {
                int splitOffset = leftEntryCount * slotSize;
                ArrayUtils.copy(data, splitOffset, newDataOfRight, 0, offset - splitOffset);
                ArrayUtils.copy(key, 0, newDataOfRight, offset - splitOffset, file.keyLength);
                ByteUtil.writeInt(rowNo, newDataOfRight, offset - splitOffset + file.keyLength, 4);
                ByteUtil.writeInt(childPage, newDataOfRight, offset - splitOffset + file.keyLength + SLOT_SIZE, valueSize);
                ArrayUtils.copy(data, offset, newDataOfRight, offset - splitOffset + slotSize, entryCount * slotSize - offset);
            }
            boolean isClone = (flags & 1) != 0;
            if (isClone) {
                flags &= 0xfffe;
                ByteUtil.writeInt(flags, header, 0, 2);
            }
            // Page numbers are assigned as in splitAndInsert: a root keeps its page and moves its
            // left half to a new page.
            int newPage = file.allocatePage(), parentNoOfLeft;
            if (parent == null) parentNoOfLeft = file.allocatePage();
            else {
                parentNoOfLeft = pageNo;
                file.removeNodeId(pageNo);
            }
            ByteUtil.writeInt(freeEntryCount, header, 2, 2);
            ByteUtil.writeInt(parentNoOfLeft, header, 4, 4);
            file.getTable().writePage(newPage, header, newDataOfRight);
            // newPage is linked after the left half and before the old next page, and the previous
            // page's next link is set to the left page.
            linkPage(nextPage, newPage, true);
            entryCount = leftEntryCount;
            ByteUtil.writeInt(entryCount, header, 2, 2);
            ByteUtil.writeInt(prevPage, header, 4, 4);
            nextPage = newPage;
            ByteUtil.writeInt(nextPage, header, 8, 4);
            linkPage(prevPage, parentNoOfLeft, false);
            // A split root writes its left half out, then becomes a two-slot root whose separators
            // are the last key and row number of each half.
            if (parent == null) {
                file.getTable().writePage(parentNoOfLeft, header, data);
                int leftOffset = (leftEntryCount - 1) * slotSize;
                int doLeftMid = ByteUtil.readInt(data, leftOffset + file.keyLength, 4);
                int rightOffset = (freeEntryCount - 1) * slotSize;
                int doRightMid = ByteUtil.readInt(newDataOfRight, rightOffset + file.keyLength, 4);
                initEmptyPage(this, data, leftOffset, doLeftMid, parentNoOfLeft, newDataOfRight, rightOffset, doRightMid, newPage);
            } else {
                // Otherwise the parent's slot for this page takes the left half's last key, and
                // the right half's last key is inserted after it, which can split the parent in
                // turn.
                int leftOffset = (leftEntryCount - 1) * slotSize;
                int doLeftMid = ByteUtil.readInt(data, leftOffset + file.keyLength, 4);
                int offsetLeftInParent = findInParent();
                ArrayUtils.copy(data, leftOffset, parent.data, offsetLeftInParent, file.keyLength);
                ByteUtil.writeInt(doLeftMid, parent.data, offsetLeftInParent + file.keyLength, 4);
                int rightOffset = (freeEntryCount - 1) * slotSize;
                int doRightMid = ByteUtil.readInt(newDataOfRight, rightOffset + file.keyLength, 4);
                parent.insertSlot(offsetLeftInParent + file.keyLength + 4 + parent.valueSize, ArrayUtils.copyOfRange(newDataOfRight, rightOffset, file.keyLength), doRightMid, newPage);
                parent.flush();
            }
        }
        dirty = true;
        dataDirty = true;
    }

    /**
     * doNext true writes newPage into oldPage's previous-page field at +4, false into its
     * next-page field at +8. The cached node for oldPage is dropped so it is reloaded with the new
     * link.
     */
    private boolean linkPage(int oldPage, int newPage, boolean doNext) throws SQLException {
        if (oldPage == -1) return false;
        if (doNext) file.getTable()
                .write(oldPage + 4, ByteUtil.toBytes(newPage));
        else file.getTable()
                .write(oldPage + 8, ByteUtil.toBytes(newPage));
        file.removeNodeId(oldPage);
        return true;
    }

    /**
     * Number of bits up to the highest set bit: 10 gives 4, 255 gives 8, and 0 or a negative value
     * gives 0.
     */
    protected static final int bitLength(int aset) {
        int result = 0;
        while (aset > 0) {
            result++;
            aset /= 2;
        }
        return result;
    }

    /**
     * Value with the low bitLength bits set: 4 gives 15.
     */
    private static final int lowBitMask(int bitLength) {
        int result = 0;
        for (int i = 0; i < bitLength; i++) {
            result <<= 1;
            result++;
        }
        return result;
    }

    /**
     * Leaf layout from slot width and field width: the prefix and trailing-zero fields each take
     * recordBits, and the rest holds the row number. With keyBytes 2 and recordBits 4, keyBits is
     * 16 - 8 = 8, keyMask 255 and both field masks 15.
     */
    protected static final void initHeader(byte[] data, int flags, int entryCount, int freeSpace, int prevPage, int nextPage, int recordBits, int keyBytes) {
        writeHeader(data, flags, entryCount, prevPage, nextPage);
        ByteUtil.writeInt(freeSpace, data, 12, 2);
        data[20] = (byte) (keyBytes * 8 - recordBits * 2);
        data[21] = (byte) (recordBits);
        data[22] = data[21];
        data[23] = (byte) (keyBytes);
        int keyMask = -1 >>> (data[20] >= 32 ? 0 : 32 - data[20]);
        ByteUtil.writeInt(keyMask, data, 14, 4);
        data[18] = (byte) (lowBitMask(recordBits));
        data[19] = data[18];
    }

    /**
     * Turns the caller into an inner root with two slots: the left slot (key from parentData at
     * offsetFather, rowNoFather, parentNoOfLeft) and the right slot (key from backendData at
     * offsetBackend, rowNoBackend, rightPage). A leaf caller first switches to the 12-byte header
     * and a 4-byte pointer width.
     */
    private static final void initEmptyPage(BTreeNode caller, byte[] parentData, int offsetFather, int rowNoFather, int parentNoOfLeft, byte[] backendData, int offsetBackend, int rowNoBackend, int rightPage) {
        if (caller.header.length == 24) {
            caller.header = new byte[12];
            caller.data = new byte[500];
            caller.freeSpace = 0;
            caller.keyMask = 0;
            caller.keyBits = 0;
            caller.valueBits = 0;
            caller.pointerBits = 0;
            caller.keyByteOffset = 0;
            caller.keyBitOffset = 0;
            caller.valueByteOffset = 0;
            caller.valueBitOffset = 0;
            caller.keyMaskBytes = null;
            caller.valueMaskBytes = null;
            caller.valueSize = 4;
        }
        caller.flags = 1;
        ByteUtil.writeInt(caller.flags, caller.header, 0, 2);
        caller.entryCount = 2;
        ByteUtil.writeInt(caller.entryCount, caller.header, 2, 2);
        caller.prevPage = -1;
        ByteUtil.writeInt(caller.prevPage, caller.header, 4, 4);
        caller.nextPage = -1;
        ByteUtil.writeInt(caller.nextPage, caller.header, 8, 4);
        int offset = 0;
        ArrayUtils.copy(parentData, offsetFather, caller.data, offset, caller.file.keyLength);
        offset += caller.file.keyLength;
        ByteUtil.writeInt(rowNoFather, caller.data, offset, 4);
        offset += 4;
        ByteUtil.writeInt(parentNoOfLeft, caller.data, offset, caller.valueSize);
        offset += caller.valueSize;
        ArrayUtils.copy(backendData, offsetBackend, caller.data, offset, caller.file.keyLength);
        offset += caller.file.keyLength;
        ByteUtil.writeInt(rowNoBackend, caller.data, offset, 4);
        ByteUtil.writeInt(rightPage, caller.data, offset + 4, caller.valueSize);
    }


    // Header layout: flags, entry count, previous page, next page.
    protected static final void writeHeader(byte[] header, int flags, int entryCount, int prevPage, int nextPage) {
        ByteUtil.writeInt(flags, header, 0, 2);
        ByteUtil.writeInt(entryCount, header, 2, 2);
        ByteUtil.writeInt(prevPage, header, 4, 4);
        ByteUtil.writeInt(nextPage, header, 8, 4);
    }

    /**
     * Creates an empty leaf with 3-byte slots and fields sized by bitLength(keyLength), writes it
     * to a new page and loads it as this node's child.
     */
    private BTreeNode newChild(int offset) throws SQLException {
        byte[] newDataOfRight = new byte[512];
        BTreeNode.initHeader(newDataOfRight, 2, 0, 488, -1, -1, bitLength(file.keyLength), 3);
        int newPage = file.allocatePage();
        file.getTable().write(newPage, newDataOfRight);
        return loadChild(this, newPage, offset);
    }


    /**
     * Builds the tree under this root from sorted input, then flushes the file.
     */
    public void bulkLoad(KeySorter writer) throws SQLException {
        bulkBuild(this, writer, file.keyLength);
        file.flush();
    }

    /**
     * data holds one separator entry (key, 4-byte row number, 4-byte page) and also receives each
     * input entry, whose first 4 bytes are its row number. index gathers the separator entries for
     * every level above the leaves.
     */
    private static final void bulkBuild(BTreeNode first, KeySorter reader, int keyBytes) throws SQLException {
        byte[] data = new byte[keyBytes + 8];
        BlockCache index = new BlockCache(data.length, reader.getStorage(), 500);
        int flags = 2;
        int bitsOfRecord = bitLength(keyBytes), byteSize = 2;

        // The slot is widened until at least 6 row-number bits remain. keyBytes 10 needs 4-bit
        // fields and 2-byte slots (8 row bits); keyBytes 100 needs 7-bit fields, so 16 - 14 = 2 is
        // too small and 3 bytes give 10.
        while (byteSize * 8 - bitsOfRecord * 2 < 6)
            byteSize++;
        // One page template per possible slot width.
        byte[][] allData = new byte[5 - byteSize][];
        byte[][] allKeyMaskBytes = new byte[allData.length][], allValueMaskBytes = new byte[allData.length][];
        int[] allValueSize = new int[allData.length], allKeyBits = new int[allData.length], allKeyByteOffset = new int[allData.length], allKeyBitOffset = new int[allData.length], allValueByteOffset = new int[allData.length], allValueBitOffset = new int[allData.length];

        // Each template gets its layout values computed the same way loadHeader computes them, so
        // rows can be written without a node object.
        for (int i = 0; i < allData.length; i++) {
            allData[i] = new byte[500 + 12];

            initHeader(allData[i], flags, 0, 488, -1, -1, bitsOfRecord, byteSize + i);

            byte[] data_ = allData[i];

            int keyMask = ByteUtil.readInt(data_, 14, 4);
            int newKeyMask = ByteUtil.readInt(data_, 18, 1);
            int newValueMask = ByteUtil.readInt(data_, 19, 1);
            int keyBits_ = ByteUtil.readInt(data_, 20, 1);
            int valueBits_ = ByteUtil.readInt(data_, 21, 1);
            int pointerBits_ = ByteUtil.readInt(data_, 22, 1);
            int valueSize_ = ByteUtil.readInt(data_, 23, 1);
            int keyByteOffset = keyBits_ / 8;
            int keyBitOffset = keyBits_ % 8;
            byte[] keyMaskBytes = null;
            if (keyBitOffset + valueBits_ <= 8) keyMaskBytes = new byte[1];
            else keyMaskBytes = new byte[2];
            keyMaskBytes[0] = (byte) (newKeyMask << keyBitOffset);
            if (keyMaskBytes.length == 2)
                keyMaskBytes[1] = (byte) (newKeyMask >>> (8 - keyBitOffset));

            int valueByteOffset = (keyBits_ + valueBits_) / 8;
            int valueBitOffset = (keyBits_ + valueBits_) % 8;
            byte[] valueMaskBytes = null;
            if (valueBitOffset + pointerBits_ <= 8) valueMaskBytes = new byte[1];
            else valueMaskBytes = new byte[2];
            valueMaskBytes[0] = (byte) (newValueMask << valueBitOffset);
            if (valueMaskBytes.length == 2)
                valueMaskBytes[1] = (byte) (newValueMask >>> (8 - valueBitOffset));

            allKeyMaskBytes[i] = keyMaskBytes;
            allValueMaskBytes[i] = valueMaskBytes;
            allValueSize[i] = valueSize_;
            allKeyBits[i] = keyBits_;
            allKeyByteOffset[i] = keyByteOffset;
            allKeyBitOffset[i] = keyBitOffset;
            allValueByteOffset[i] = valueByteOffset;
            allValueBitOffset[i] = valueBitOffset;
        }
        int prevPage = -1, nextPage = -1;
        byte[] currentKey = new byte[keyBytes];
        byte[] nextKey = new byte[keyBytes];
        // State of the leaf being filled: how many slots it holds, its free bytes, and the last
        // row number, which becomes its separator's row.
        int lastRecordNo = 0, slotCount = 0, freeSpace = 488;

        int page = 0;
        for (int row = 0; row < reader.count(); row++) {
            reader.readKey(row, nextKey);
            reader.readEntry(row, data);
            int recordNo = ByteUtil.readInt(data, 0, 4);
            int recordBits = bitLength(recordNo);
            // A row number too wide for the current template moves to the narrowest wider one.
            // Rows already placed on this page are rewritten: with slotCount 5 at row 12, row
            // becomes 6 and the loop increment resumes at row 7, the page's first row.
            if (recordBits > allKeyBits[page]) {
                do {
                    page++;
                } while (allKeyBits[page] < recordBits);
                freeSpace = 488;
                if (slotCount > 0) {
                    // Rebuild the current page with wider slots.
                    ArrayUtils.clear(allData[page], 24, 488);
                    row = row - slotCount - 1;
                    slotCount = 0;
                    continue;
                }
            }
            // The new key is prefix-compressed against the previous key on this page; the first
            // key of a page is stored in full.
            int suffixZeros = trailingZeroBytes(nextKey);
            int commonPrefix = (slotCount == 0) ? 0 : commonPrefixLength(currentKey, nextKey, nextKey.length - suffixZeros);
            int storedSize = nextKey.length - commonPrefix - suffixZeros;
            if (freeSpace >= allValueSize[page] + storedSize) {
                writeSlot(allData[page], 24 + slotCount * allValueSize[page], recordNo, commonPrefix, suffixZeros, allValueSize[page], allKeyMaskBytes[page], allKeyByteOffset[page], allKeyBitOffset[page], allValueMaskBytes[page], allValueByteOffset[page], allValueBitOffset[page]);
                // Stored bytes go just below the free area: 24 + slotCount * slot width +
                // freeSpace is where the free area ends.
                ArrayUtils.copy(nextKey, commonPrefix, allData[page], 24 + slotCount * allValueSize[page] + freeSpace - storedSize, storedSize);
                freeSpace -= allValueSize[page] + storedSize;
                slotCount++;
                // Swapping buffers makes the key just stored the comparison key for the next row
                // without copying it.
                byte[] swap = currentKey;
                currentKey = nextKey;
                nextKey = swap;
                lastRecordNo = recordNo;
            } else {
                // A full page is written. The first page of the chain gets a fresh page number,
                // and later pages use the number reserved as the previous page's next link. Its
                // separator (padded last key, last row number, page number) is appended to index.
                int pageToWrite;
                if (nextPage == -1) pageToWrite = first.file.allocatePage();
                else {
                    pageToWrite = nextPage;
                    first.file.removeNodeId(pageToWrite);
                }
                nextPage = first.file.allocatePage();
                initHeader(allData[page], flags, slotCount, freeSpace, prevPage, nextPage, bitsOfRecord, allValueSize[page]);
                first.file.getTable().write(pageToWrite, allData[page]);
                prevPage = pageToWrite;
                ArrayUtils.clear(allData[page], 24, 488);
                System.arraycopy(first.file.padKey(currentKey), 0, data, 0, keyBytes);
                ByteUtil.writeInt(lastRecordNo, data, keyBytes, 4);
                ByteUtil.writeInt(pageToWrite, data, keyBytes + 4, 4);
                index.append(data);
                slotCount = 0;
                freeSpace = 488;
                page = 0;
                // The narrowest template is selected again and the row that did not fit is retried
                // on the new page.
                row--;
            }
        }
        int lastPage;
        // If no page was written, the whole index fits on one leaf, which takes the root's own
        // page and flag bit 1. Otherwise the last leaf goes to the reserved next page and gets a
        // separator of its own.
        if (nextPage == -1) {
            lastPage = first.pageNo;
            flags |= 1;
        } else {
            lastPage = nextPage;
            nextPage = -1;
            System.arraycopy(first.file.padKey(currentKey), 0, data, 0, keyBytes);
            ByteUtil.writeInt(lastRecordNo, data, keyBytes, 4);
            ByteUtil.writeInt(lastPage, data, keyBytes + 4, 4);
            index.append(data);
        }
        initHeader(allData[page], flags, slotCount, freeSpace, prevPage, nextPage, bitsOfRecord, allValueSize[page]);
        first.file.getTable().write(lastPage, allData[page]);
        // Each pass packs the separators appended by the previous pass into inner pages of 500 /
        // (keyBytes + 8) slots: 27 for keyBytes 10.
        if (index.getBlockCount() > 0) {
            // Build the upper levels from the collected separator entries.
            int levelFlags = 0;
            byte[] pageData = new byte[500 + 12];
            writeHeader(pageData, levelFlags, 0, -1, -1);
            int slotsPerPage = 500 / data.length;
            int blockCount;
            // blockCount is read once per pass, so separators appended during a pass form the next
            // level. A pass that fits on one page writes it at the root's page and appends
            // nothing, which ends the loop.
            for (int levelStart = 0; (blockCount = index.getBlockCount()) > levelStart; levelStart = blockCount) {
                int levelPrev = -1;
                int levelNext = -1;
                int levelSlots = 0;
                ArrayUtils.clear(pageData, 12, 500);
                for (int block = levelStart; block < blockCount; block++) {
                    index.readBlock(block, data);
                    if (slotsPerPage > levelSlots) {
                        ArrayUtils.copy(data, 0, pageData, 12 + levelSlots * data.length, data.length);
                        levelSlots++;
                    } else {
                        int pageToWrite;
                        if (levelNext == -1) pageToWrite = first.file.allocatePage();
                        else {
                            pageToWrite = levelNext;
                            first.file.removeNodeId(pageToWrite);
                        }
                        levelNext = first.file.allocatePage();
                        writeHeader(pageData, levelFlags, levelSlots, levelPrev, levelNext);
                        first.file.getTable().write(pageToWrite, pageData);
                        levelPrev = pageToWrite;
                        ArrayUtils.clear(pageData, 12, 500);
                        index.readBlock(block - 1, data);
                        ByteUtil.writeInt(pageToWrite, data, keyBytes + 4, 4);
                        index.append(data);
                        levelSlots = 0;
                        block--;
                    }
                }
                int levelPage;
                // The last page of a level is the root only when nothing was written before it;
                // otherwise it goes to the reserved page and its last separator is appended.
                if (levelNext == -1) {
                    levelPage = first.pageNo;
                    levelFlags |= 1;
                } else {
                    levelPage = levelNext;
                    levelNext = -1;
                    ByteUtil.writeInt(levelPage, data, keyBytes + 4, 4);
                    index.append(data);
                }
                writeHeader(pageData, levelFlags, levelSlots, levelPrev, levelNext);
                first.file.getTable().write(levelPage, pageData);
            }
        }
        index.close();
    }

    /**
     * Leaves insert directly. Inner pages locate the child with binarySearchLast when indexVersion
     * is not 1 and binarySearchFirst otherwise, and a negative result becomes the insertion point.
     */
    public boolean insertRecord(byte[][] keys, int rowNo) throws SQLException {
        if ((flags & 2) != 0) return insertEntry(keys, rowNo);

        int slotSize = file.keyLength + SLOT_SIZE + valueSize;
        int comparingResult = (file.indexVersion != 1) ? ArrayUtils.binarySearchLast(data, 0, entryCount, slotSize, keys[1]) : ArrayUtils.binarySearchFirst(data, 0, entryCount, slotSize, keys[1]);
        int lastCompare = (file.indexVersion != 1) ? 0 : 1;
        if (comparingResult < 0) {
            comparingResult = -1 - comparingResult;
            lastCompare = 1;
        }
        int slotOffset = comparingResult * slotSize;
        int found = -1;
        // found compares keys[1] with the previous slot's key. When the position is past the last
        // slot it also becomes lastCompare, so an equal last key counts as a match.
        if (comparingResult > 0 && file.indexVersion != 1) {
            found = ArrayUtils.compareRange(data, slotOffset - slotSize, file.keyLength, keys[1]);
            if (comparingResult == entryCount) lastCompare = found;
        }
        // An empty inner page gets a new leaf child holding the key, then a slot pointing at it.
        if (entryCount == 0) {
            BTreeNode child = newChild(0);
            child.insertRecord(keys, rowNo);
            child.flush();
            insertSlot(slotOffset, keys[1], rowNo, child.pageNo);
            return true;
        }
        // A key equal to the last separator goes to the last child, and that slot takes the new
        // row number.
        if (comparingResult == entryCount && lastCompare == 0) {
            comparingResult--;
            slotOffset -= slotSize;
            ByteUtil.writeInt(rowNo, data, slotOffset + file.keyLength, 4);
            dataDirty = true;
            flush();
        }
        BTreeNode child;
        // A key beyond every separator goes to the rightmost path. The last separator of each
        // inner page on that path is raised to the new key down to the leaf level, because each
        // separator holds its child's largest key.
        if (comparingResult >= entryCount) {
            child = this;
            // Update the last separator key along the right edge down to the leaf.
            do {
                int eom = (child.entryCount - 1)
                        * (file.keyLength + SLOT_SIZE + child.valueSize);
                ArrayUtils.copy(keys[1], 0, child.data, eom, child.file.keyLength);
                ByteUtil.writeInt(rowNo, child.data, eom + file.keyLength, 4);
                child.dataDirty = true;
                child.flush();
                child = loadChild(child, ByteUtil.readInt(
                        child.data, eom + file.keyLength + SLOT_SIZE,
                        child.valueSize), eom);
            } while (child.entryCount > 0 && (child.flags & 2) == 0);
        } else {
            child = loadChild(this, ByteUtil.readInt(data, slotOffset
                    + file.keyLength + SLOT_SIZE, valueSize), slotOffset);
            // When the previous separator equals the key and this child's first key is larger, the
            // equal keys sit in the previous child, so the insert goes there.
            if (lastCompare > 0 && found == 0 && ArrayUtils.compareRange(child.data, 0, file.keyLength, keys[1]) > 0) {
                int previousOffset = slotOffset - slotSize;
                child = loadChild(this, ByteUtil.readInt(data, previousOffset + file.keyLength + SLOT_SIZE, valueSize), previousOffset);
            }
        }
        boolean inserted = child.insertRecord(keys, rowNo);
        child.flush();
        return inserted;
    }


    /**
     * Removes the leaf entry whose key equals keys[0] and whose row number equals rowNo. Returns
     * false as soon as a larger key appears, or when no entry matches.
     */
    private boolean deleteEntry(byte[][] keys, int rowNo) throws SQLException {
        int compareUpperBounds = (file.indexVersion != 1) ? 29 : 27;
        int found = -1;
        byte[] currentKey = new byte[file.keyLength];
        int postfixSize = 0;
        byte[] currentPrefix = new byte[file.keyLength];
        int startPos = -valueSize, valueOffset = data.length;
        int length = 0, commonPrefix = 0, postfix = 0;
        int newKeySize = keyBits / 8 + ((keyBits % 8 == 0) ? 0 : 1);
        if (newKeySize > 4) newKeySize = 4;
        int i;
        for (i = 0; i < entryCount; i++) {
            startPos += valueSize;
            commonPrefix = maskedValue(keyMaskBytes, data, startPos + keyByteOffset, keyBitOffset);
            postfix = maskedValue(valueMaskBytes, data, startPos + valueByteOffset, valueBitOffset);
            length = file.keyLength - commonPrefix - postfix;
            valueOffset -= length;
            for (int j = 0; j < length; j++)
                currentPrefix[commonPrefix + j] = data[valueOffset + j];
            for (int j = commonPrefix + length; j < currentPrefix.length; j++)
                currentPrefix[j] = 0;
            int byteBound = ArrayUtils.compareBytes(currentPrefix, keys[0]);
            if (byteBound > 0) return false;
            if (byteBound == 0 && (ByteUtil.readInt(data, startPos, newKeySize) & keyMask) == rowNo) break;
            for (int j = 0; j < length; j++)
                currentKey[commonPrefix + j] = currentPrefix[commonPrefix + j];
            for (int j = 0; j < postfix - postfixSize; j++)
                currentKey[commonPrefix + length + j] = 0;
            postfixSize = postfix;
        }
        if (i == entryCount) return false;
        int freed = length;
        // When entries follow, the slots move left over the removed one. The next key loses the
        // prefix it shared with the removed key, so it is rebuilt and re-encoded against the key
        // before the removed entry.
        if (i < entryCount - 1) {
            // Re-encode the following key against the key before the removed one.
            int removedLength = length;
            int removedOffset = valueOffset;
            ByteUtil.shift(data, startPos + valueSize, startPos,
                    (entryCount - i - 1) * valueSize);
            commonPrefix = maskedValue(keyMaskBytes, data, startPos + keyByteOffset, keyBitOffset);
            postfix = maskedValue(valueMaskBytes, data, startPos + valueByteOffset, valueBitOffset);
            int nextLength = file.keyLength - commonPrefix - postfix;
            int nextOffset = valueOffset - nextLength;
            for (int j = 0; j < nextLength; j++)
                currentPrefix[commonPrefix + j] = data[nextOffset + j];
            for (int j = commonPrefix + nextLength; j < currentPrefix.length; j++)
                currentPrefix[j] = 0;
            int newCommonPrefix = (i == 0) ? 0 : commonPrefixLength(currentKey, currentPrefix, currentPrefix.length - postfix);
            int combinedLength = freed + nextLength;
            int newLength = file.keyLength - newCommonPrefix - postfix;
            // Bytes freed equal the removed key's stored bytes plus the next key's old stored
            // bytes, minus its new stored length. Key bytes below them move up by that amount.
            freed = combinedLength - newLength;
            ByteUtil.shift(data, entryCount * valueSize, entryCount * valueSize + freed, nextOffset - entryCount * valueSize);
            ArrayUtils.copy(currentPrefix, newCommonPrefix, data, removedOffset + removedLength - newLength, newLength);
            writeSlotBits(data, startPos, newCommonPrefix, postfix);
        }
        // The removed slot itself is freed along with the key bytes.
        int released = freed + valueSize;
        ByteUtil.writeInt(--entryCount, header, 2, 2);
        freeSpace += released;
        ByteUtil.writeInt(freeSpace, header, 12, 2);
        // A non-root page left empty is unlinked from both siblings. It is handed to setFreeHead,
        // dropped from the node cache, and its parent slot is removed, which can cascade upward.
        if (parent != null && entryCount == 0) {
            linkPage(prevPage, nextPage, false);
            linkPage(nextPage, prevPage, true);
            int offsetLeftInParent = findInParent();
            file.setFreeHead(pageNo);
            file.removeNode(this);
            parent.removeSlot(offsetLeftInParent);
            parent.flush();
        }
        dirty = true;
        dataDirty = true;
        return true;
    }


    /**
     * Removes the inner slot at a byte offset by moving later slots left. An emptied non-root page
     * is freed and unlinked exactly as in deleteEntry.
     */
    private void removeSlot(int offset) throws SQLException {
        int slotSize = file.keyLength + SLOT_SIZE + valueSize;
        ByteUtil.shift(data, offset + slotSize, offset,
                (entryCount - 1) * slotSize - offset);
        ByteUtil.writeInt(--entryCount, header, 2, 2);
        if (parent != null && entryCount == 0) {
            linkPage(prevPage, nextPage, false);
            linkPage(nextPage, prevPage, true);
            int offsetLeftInParent = findInParent();
            file.setFreeHead(pageNo);
            file.removeNode(this);

            parent.removeSlot(offsetLeftInParent);
            parent.flush();
        }
        dirty = true;
        dataDirty = true;
    }


    /**
     * Deletes the entry for keys and rowNo, passing the row number both as an int and as its
     * bytes.
     */
    protected boolean deleteKey(byte[][] keys, int rowNo) throws SQLException {
        return deleteKeyed(keys, ByteUtil.toBytes(rowNo), rowNo);
    }

    /**
     * Leaves delete directly. Inner pages start at the binary-search position for keys[1] and
     * visit children whose separator is not below it, stopping after one whose separator is
     * strictly greater. With indexVersion other than 1, only one child is tried. A child that
     * deleted something is flushed at once.
     */
    private boolean deleteKeyed(byte[][] keys, byte[] recordNo, int rowNo) throws SQLException {
        if ((flags & 2) != 0) return deleteEntry(keys, rowNo);
        final int slotSize = file.keyLength + SLOT_SIZE + valueSize;
        int comparingResult = ArrayUtils.binarySearch(data, 0, entryCount, slotSize, keys[1]);
        int endIndex = entryCount;
        if (comparingResult < 0) comparingResult = -1 - comparingResult;
        if (file.indexVersion != 1 && comparingResult < entryCount) endIndex = comparingResult + 1;
        int offset = comparingResult * slotSize;
        for (int i = comparingResult; i < endIndex; i++) {
            int keyMark = ArrayUtils.compare(data, offset, keys[1]);
            if (keyMark >= 0) {
                BTreeNode child = loadChild(this, ByteUtil.readInt(data, offset + file.keyLength + SLOT_SIZE, valueSize), offset);
                if (child.deleteKeyed(keys, recordNo, rowNo)) {
                    child.flush();
                    return true;
                } else if (keyMark > 0) return false;
            }
            offset += slotSize;
        }
        return false;
    }
}
