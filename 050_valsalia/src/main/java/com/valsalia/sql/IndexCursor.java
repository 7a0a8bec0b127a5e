/*
 * Reads and updates a B-tree index stored in 2048-byte pages, where each cursor holds one page's
 * header and data in memory and points to the cursor of its parent page. Branch pages hold
 * fixed-size entries of key, record number and child page, and each key is the largest key under
 * that child. Leaf pages hold packed entries of record number, shared-prefix count and
 * trailing-fill count, with the remaining key bytes stored backwards from the page end. Searches
 * descend from the root through getChild, which reuses cursors cached by the IndexFile. Inserts
 * and removals change one leaf and push splits, separator updates and empty-page removals up
 * through the parent cursors; changes stay in the buffers, marked dirty, until flush writes them,
 * while bulkLoad builds a whole tree from sorted input, leaves first and then branch levels.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.Callback;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.NodeBase;
import com.valsalia.global.ResultQueue;
import com.valsalia.expr.BinaryWriter;
import com.valsalia.expr.Expression;
import com.valsalia.concurrent.SortBuffer;

import java.sql.SQLException;

/**
 * Implementation of reading index file.
 */
public class IndexCursor extends NodeBase
{

    /**
     * Index file that supplies block storage, key length, fill byte and the cursor cache shared by
     * every cursor of this tree.
     */
    protected IndexFile file;
    /**
     * Cursor of the page whose entry points to this one; null for the root cursor, which the split
     * code and locateInParent treat as the root case.
     */
    protected IndexCursor parent = null;

    // 索引节点的头，12 或 24 byte
    protected byte[] header;
    /**
     * Set when the header buffer differs from the page; flush writes only the parts whose flag is
     * set and then clears it.
     */
    protected boolean headerDirty = false;

    // 索引节点的数据
    protected byte data[];
    protected boolean dataDirty = false;

    /**
     * Position of the page in the block; flush and writeLink add byte offsets to it directly to
     * reach single fields.
     */
    protected int pageNo = 0;
    /**
     * Number of entries in data; header bytes 2-3 hold the same value and every change here writes
     * both.
     */
    protected int entryCount = 0;
    /**
     * Leaf pages: byte width of one packed entry (header byte 23). Branch pages: byte width of the
     * child page number after key and record number, so a branch entry is keyLength + 4 +
     * entrySize bytes.
     */
    protected short entrySize = 4;
    /**
     * Limit on the chain of child cursors; a deeper chain means the pages link back into
     * themselves, and the child constructor raises an error.
     */
    protected static final int MAX_DEPTH = 200;
    /**
     * Distance from the root cursor, one more than the parent's.
     */
    private int depth = 0;

    /**
     * none flag.
     */
    protected static final int MARK_NONE = 0;

    /**
     * root flag.
     */
    protected static final int MARK_ROOT = 1;

    /**
     * leaf flag.
     */
    protected static final int MARK_LEAF = 2;

    private static final int MARK_FIXED = 4;


    /**
     * Byte offset of this node's entry in the data of its parent.
     */
    private int offset;
    /**
     * Page flags from header bytes 0-1; MARK_LEAF selects the leaf layout and MARK_ROOT is cleared
     * when the page splits.
     */
    private int flags = 0;
    /**
     * Sibling pages on the same level from header bytes 4-7 and 8-11; -1 means no sibling, which
     * writeLink skips.
     */
    private int prevPage = 0;
    private int nextPage = 0;
    /**
     * Leaf only: bytes between the end of the entry array and the lowest stored key bytes (header
     * bytes 12-13).
     */
    private int freeSpace = 0;

    /**
     * Bit layout of the entries of a leaf node.
     */
    private int valueMask = 0;
    /**
     * Mask of the prefix-count field shifted to its bit position, two bytes when the field crosses
     * a byte boundary; rightBits does the same for the trailing-fill count.
     */
    private byte[] leftBits = null;
    private byte[] rightBits = null;
    /**
     * Byte and bit inside an entry where the prefix-count field starts, derived from usedBits.
     */
    private int leftByteOffset;
    private int leftBitOffset;
    /**
     * Position of the trailing-fill count, which starts right after the prefix-count field.
     */
    private int rightByteOffset;
    private int rightBitOffset;
    /**
     * Leaf only: low bits of each entry that hold the record number; the two count fields follow
     * them.
     */
    private short usedBits = 0;
    private short leftBitWidth = 0;
    private short rightBitWidth = 0;

    //cache cursor..
    private transient byte[] cachedEntries = null;
    /**
     * Number of entries decoded so far by getCachedEntries; 88888 marks nothing cached and, being
     * above any count a 2024-byte leaf can hold, forces decoding from the first entry.
     */
    private transient int cachedKey = 88888; //entries row number
    private transient int cachedEnd; //start of the cached key's suffix in data
    private transient int cachedPos; //offset of the cached entry

    /**
     * Opens the root page of the file; the root cursor has no parent and depth 0.
     */
    public IndexCursor(final IndexFile file) throws SQLException
    {
        this.file = file;
        this.pageNo = file.rootPage;
        this.load();
    }

    // 取得缓存的或新加载的子 cursor
    private static IndexCursor getChild(final IndexCursor parent, final int pageNo, final int offset) throws SQLException
    {
        // A cached cursor is reused only if it hangs under this parent; one whose parent cursor
        // object changed but still names the same page is re-attached, any other is dropped and
        // the page is read again.
        IndexCursor cursor = parent.file.getCursor(pageNo);
        if (cursor != null && cursor.parent != parent)
        {
            if (cursor.parent.pageNo == parent.pageNo)
            {
                cursor.parent = parent;
            } else
            {
                cursor = null;
            }
        }
        if (cursor == null)
        {
            // New cursors are cached so later descents to the same page share one buffer and its
            // dirty state.
            cursor = new IndexCursor(parent, pageNo, offset);
            parent.file.cacheCursor(cursor);
        }
        return cursor;
    }

    /**
     * Opens a child page; offset is where the child's entry starts in the parent's data and serves
     * locateInParent as a first guess.
     */
    private IndexCursor(final IndexCursor parent, final int pageNo, final int offset) throws SQLException
    {
        this.parent = parent;
        this.file = parent.file;
        this.pageNo = pageNo;
        this.depth = parent.depth + 1;
        if (this.depth > MAX_DEPTH) // 索引深度, 防止索引中已有死循环
        {
            throw SQLState.SQLException("Please reindex index expression " + this.file.name + ": Found some recursive information at:" + parent.pageNo, 143360);
        }
        this.offset = offset; // valid only when child node
        this.load();
    }

    /* Load data of a specified index node. */
    private void load() throws SQLException
    {
        // Only the two flag bytes are read first, because the leaf flag decides the size of the
        // header and data buffers.
        byte[] array16 = new byte[2];
        file.getBlock().readAt(pageNo, array16);
        this.flags = ArrayUtil.readInt(array16, 0, 2);
        boolean isLevel4 = (this.flags & MARK_LEAF) != 0;
        if (isLevel4)
        {
            header = new byte[24]; // 12 + 12
            data = new byte[2048 - 24]; // 2024
        } else
        {
            header = new byte[12];
            data = new byte[2048 - 12]; // 2036
        }
        // Header and data are read in one call; in both layouts they add up to the 2048-byte page.
        file.getBlock().readPairAt(pageNo, header, data);
        this.entryCount = ArrayUtil.readInt(header, 2, 2);
        // this.offset by constructor

        this.prevPage = ArrayUtil.readInt(header, 4, 4);
        this.nextPage = ArrayUtil.readInt(header, 8, 4);
        if (isLevel4)
        {
            // The extra leaf header holds free space, record-number mask and the bit layout of the
            // packed entries.
            this.freeSpace = ArrayUtil.readInt(header, 12, 2);
            this.valueMask = ArrayUtil.readInt(header, 14, 4);
            short leftMask = ArrayUtil.unsignedByte(header[18]);
            short rightMask = ArrayUtil.unsignedByte(header[19]);
            usedBits = ArrayUtil.unsignedByte(header[20]);
            leftBitWidth = ArrayUtil.unsignedByte(header[21]);
            rightBitWidth = ArrayUtil.unsignedByte(header[22]);
            entrySize = ArrayUtil.unsignedByte(header[23]);
            // Derive where the prefix-count field sits. Example: usedBits 10 and leftBitWidth 7
            // give byte 1, bit 2; since 2 + 7 > 8 the mask takes two bytes, 0x7F << 2 leaving 0xFC
            // in the first and 0x7F >>> 6 = 0x01 in the second.
            leftByteOffset = usedBits / 8;
            leftBitOffset = usedBits % 8;
            if (leftBitOffset + leftBitWidth > 8)
            {
                leftBits = new byte[2];
            } else
            {
                leftBits = new byte[1];
            }
            leftBits[0] = (byte) (leftMask << leftBitOffset);
            if (leftBits.length == 2)
            {
                leftBits[1] = (byte) (leftMask >>> (8 - leftBitOffset));
            }

            // The trailing-fill field follows directly; in the same example it starts at bit 17,
            // that is byte 2, bit 1.
            rightByteOffset = (usedBits + leftBitWidth) / 8;
            rightBitOffset = (usedBits + leftBitWidth) % 8;
            if (rightBitOffset + rightBitWidth > 8)
            {
                rightBits = new byte[2];
            } else
            {
                rightBits = new byte[1];
            }
            rightBits[0] = (byte) (rightMask << rightBitOffset);
            if (rightBits.length == 2)
            {
                rightBits[1] = (byte) (rightMask >>> (8 - rightBitOffset));
            }
        }
    }

    /**
     * Counts the bytes at the end of array equal to c; an array made only of c returns its full
     * length, an empty one 0.
     */
    private static final int countTrailingBytes(final byte[] array, final byte c)
    {
        int count = array.length - 1;
        while (count >= 0 && array[count] == c)
        {
            --count;
        }
        return array.length - 1 - count;
    }

    /**
     * Length of the equal leading run of both arrays, checking at most fullLength bytes; callers
     * pass the key length minus its trailing fill so fill bytes are not counted as shared.
     */
    private static final int commonPrefixLength(final byte[] previous, final byte[] current, final int fullLength)
    {
        int count = 0;
        while (count < fullLength && previous[count] == current[count])
        {
            ++count;
        }
        return count;
    }

    /**
     * Reads one packed field of an entry: the bytes under mask rest are combined little-endian,
     * masked and shifted down by bitOffset. Example: masks {0xFC, 0x01} with bitOffset 2 take bits
     * 2-8 of two bytes and give a value of 0-127.
     */
    private static final int readBits(final byte[] rest, final byte[] values, final int offset, final int bitOffset)
    {
        int bits = 0;
        for (int i = rest.length - 1; i >= 0; --i)
        {
            bits <<= 8;
            bits |= rest[i] & values[offset + i] & 0xFF;
        }
        return bits >>> bitOffset;
    }

    /**
     * Compares the key at the given offset with the bounds held in keys.
     * Bit 1: matched, bit 2: beyond the range, bit 4: before the range.
     */
    protected static final int searchPage(final IndexFile file, final byte[] buffer, final int offset, final int length,
                                          final byte[][] keys, final int keyIndex, final Expression expression) throws SQLException
    {
        // keys holds two slots per pair, indexed pair * 2 + keyIndex; leaf calls use slot 0 and
        // branch calls slot 1. The search starts at the middle pair of the whole range, e.g. 8
        // slots give pairs 0-3 and start at pair 1.
        return searchBounds(file, buffer, offset, length, keys, keyIndex, expression, (keys.length / 2 - 1) / 2, 0, keys.length / 2 - 1);
    }

    private static final int searchBounds(final IndexFile file, final byte[] buffer, final int offset, final int length,
                                          final byte[][] keys, final int keyIndex, final Expression expression, final int pair, int low, int high) throws SQLException
    {
        // Operator 96 accepts every entry without comparing.
        if (expression.operator == 96)
        {
            return 1;
        }
        // Operator 93 passes branch entries through; on leaves it returns 0 for a key equal to the
        // one kept in the slot, so a run of equal keys gives one match. The slot is filled on
        // first use and overwritten by each new key.
        if (expression.operator == 93)
        {
            if (keyIndex % 2 == 1)
            {
                return 1;
            }
            if (keys[pair * 2 + keyIndex] == null)
            {
                keys[pair * 2 + keyIndex] = BinarySearch.copyRange(buffer, offset, length);
            } else
            {
                if (BinarySearch.compare(buffer, offset, length, keys[pair * 2 + keyIndex]) == 0)
                {
                    return 0;
                }
                BinarySearch.copy(buffer, offset, keys[pair * 2 + keyIndex], 0, length);
            }
            return 1;
        }
        // Compare the key with the bound of the current pair; the branches below treat
        // Integer.MAX_VALUE like 0 rather than as an ordering.
        final int compareResult = BinarySearch.compare(buffer, offset, length, keys[pair * 2 + keyIndex]);
        switch (expression.operator)
        {
            case 36:
            {
                // Operator 36: a full-length equal key matches at once, a key strictly above or
                // below the bound reports bit 2 or 4, and otherwise the whole key with trailing
                // zero bytes trimmed goes to Expression.matchLike; a non-match returns 0 so the
                // scan goes on.
                if (compareResult == 0 && length == file.keyLength)
                {
                    return 1;
                }
                if (compareResult != 0 && compareResult != Integer.MAX_VALUE)
                {
                    if (compareResult > 0)
                    {
                        return 2;
                    }
                    return 4;
                }
                final byte[] key = BinarySearch.copyRange(buffer, offset, file.keyLength);
                final Boolean matched = Expression.matchLike(BinarySearch.trimTrailingBytes(key, (byte) 0), (Object[]) expression.right, 32, null);
                if (matched != null && matched.booleanValue())
                {
                    return 1;
                }
                return 0;
            }
            case 38:
                // Operator 38 binary-searches the pairs: a key above the current pair raises low,
                // below lowers high, and the search recurses on the new middle. Once no other pair
                // is left, bit 2 is reported only above the last pair and bit 4 only below the
                // first; between pairs 0 skips the key but keeps scanning.
                if (compareResult != 0 && compareResult != Integer.MAX_VALUE)
                {
                    if (compareResult > 0)
                    {
                        low = pair + 1;
                    } else
                    {
                        high = pair - 1;
                    }
                    final int middle = (low + high) / 2;
                    if (low <= high && middle != pair)
                    {
                        return searchBounds(file, buffer, offset, length, keys, keyIndex, expression, middle, low, high);
                    }
                    if (compareResult > 0)
                    {
                        if (pair >= keys.length / 2 - 1)
                        {
                            return 2;
                        }
                        return 0;
                    }
                    if (pair <= 0)
                    {
                        return 4;
                    }
                    return 0;
                }
                return 1;
            case 39:
                // Operator 39 walks the pairs upward from the current one: while pairs remain, a
                // key above the bound moves to the next pair and a key below returns bit 4; at the
                // last pair a key at or below matches and a key above reports bit 2.
                if (compareResult != 0 && compareResult != Integer.MAX_VALUE)
                {
                    if (pair < high)
                    {
                        if (compareResult >= 0)
                        {
                            return searchBounds(file, buffer, offset, length, keys, keyIndex, expression, pair + 1, low, high);
                        }
                        return 4;
                    }
                    if (compareResult <= 0)
                    {
                        return 1;
                    }
                    return 2;
                }
                return 1;
            default:
                // Other operators map the comparison to the state bits through
                // Condition.mirrorDirection.
                return Condition.mirrorDirection(compareResult, expression.operator);
        }
    }

    /**
     * Collects the keys of all entries under this node, in order (IndexFile reads a compound
     * file's tag names so).
     */
    protected final ResultQueue collectAll() throws SQLException
    {
        // Keys arrive in tree order, because fillAll visits children in entry order.
        final ResultQueue queue = new com.valsalia.global.ResultQueueImpl();
        this.fillAll(queue);
        return queue;
    }

    /**
     * Collects the record numbers of all entries under this node.
     */
    protected final IntList collectValues() throws SQLException
    {
        IntList list = new IntList();
        this.fillResult(list);
        // Record numbers come out in key order; the list is sorted only when the file's first null
        // flag is set.
        if (this.file.nullFlags[0])
        {
            list.sort();
        }
        return list;
    }

    /**
     * Writes the dirty header and data of this node.
     */
    public boolean flush() throws SQLException
    {
        // The file header is flushed first; its result is returned only when this node had nothing
        // to write, otherwise true.
        final boolean result = this.file.flushHeader();

        // Both parts dirty: one paired write. Only data dirty: it is written after the header, at
        // pageNo + header.length.
        if (this.headerDirty && this.dataDirty)
        {
            this.file.getBlock().writePairAt(this.pageNo, this.header, this.data);
            this.headerDirty = false;
            this.dataDirty = false;
        } else if (this.headerDirty)
        {
            this.file.getBlock().writeAt(this.pageNo, this.header);
            this.headerDirty = false;
        } else if (this.dataDirty)
        {
            this.file.getBlock().writeAt(this.pageNo + this.header.length, this.data);
            this.dataDirty = false;
        } else
        {
            return result;
        }
        return true;
    }

    /**
     * Finds the byte offset of this node's entry in the parent by matching the child page field.
     * The remembered offset is tried first, otherwise the parent's entries are scanned and offset
     * is updated. No parent, or no entry pointing here, means the tree is damaged and raises an
     * error asking for a reindex.
     */
    private final int locateInParent() throws SQLException
    {
        if (this.parent == null)
        {
            throw SQLState.SQLException("Please reindex index expression " + this.file.name + ": Failed to find his parent node for a child index node at:" + this.pageNo, 143360);
        }
        if (this.offset < this.parent.entryCount && this.pageNo == ArrayUtil.readInt(this.parent.data, this.offset + this.file.keyLength + 4, this.parent.entrySize))
        {
            return this.offset;
        }
        final byte[] value24 = ArrayUtil.numberBytes(this.pageNo);
        int i = 0; /* entry iterator */
        int index = 0;
        this.offset = 0;
        while (i < this.parent.entryCount)
        {
            if (BinarySearch.compare(this.parent.data, this.offset + this.file.keyLength + 4, this.parent.entrySize, value24) == 0)
            {
                index = this.offset;
                break;
            }
            this.offset += this.file.keyLength + 4 + this.parent.entrySize;
            ++i;
        }
        if (i == this.parent.entryCount)
        {
            throw SQLState.SQLException("Please reindex index expression " + this.file.name + ": Failed to find a child node at:" + this.pageNo + " in his parent node.", 143360);
        }
        return index;
    }

    // 收集所有记录号
    protected final void fillResult(final IntList list) throws SQLException
    {
        int offset = 0; // 每个节点都是从 0 开始
        boolean isLevel4 = (this.flags & MARK_LEAF) != 0;
        if (isLevel4)
        {
            // Bytes holding the record number: usedBits rounded up to whole bytes, at most 4 since
            // the value is an int. Example: usedBits 10 reads 2 bytes, and valueMask 0x3FF removes
            // the count bits above.
            final int byteCount = this.usedBits / 8 + ((this.usedBits % 8 == 0) ? 0 : 1);
            final int fullByteCount = (byteCount > 4) ? 4 : byteCount;
            for (int i = 0; i < this.entryCount; i++)
            {
                int v = ArrayUtil.readInt(this.data, offset, fullByteCount);
                v &= this.valueMask;
                // A masked value of 0 is not added.
                if (v > 0)
                {
                    list.add(v);
                }
                offset += this.entrySize;
            }
        } else
        {
            for (int i = 0; i < this.entryCount; i++)
            {
                // Branch: visit each child in entry order, so the leaves are read from left to
                // right.
                getChild(this, ArrayUtil.readInt(this.data, offset + this.file.keyLength + 4, this.entrySize), offset).fillResult(list);
                offset += this.file.keyLength + 4 + this.entrySize;
            }
        }

    }

    /**
     * Same key walk as collectAll, gathered into an ObjectList.
     */
    protected ResultQueue fillAll() throws SQLException
    {
        ObjectList array = new ObjectList();
        this.fillAll(array);
        return array;
    }

    /**
     * Rebuilds every full key of the subtree into queue, in stored order.
     */
    private final void fillAll(final ResultQueue queue) throws SQLException
    {
        /* Fill all keys. */
        int offset = 0; /* entry iterator */
        final boolean isLevel4 = (this.flags & MARK_LEAF) != 0;
        if (isLevel4)
        {
            // Leaf keys are prefix-compressed: each entry says how many leading bytes it shares
            // with the previous key (left) and how many trailing fill bytes it drops (right), and
            // only the middle bytes are stored. buffer keeps the previous key, so its prefix is
            // already in place.
            final byte[] buffer = new byte[this.file.keyLength];
            int itemOffset = -this.entrySize;
            int start = this.data.length;
            int offsetForCompress = 0;
            int leftBitValue = 0;
            int rightBitValue = 0;
            int prevRightBitValue = 0;
            int byteCount = this.usedBits / 8 + ((this.usedBits % 8 == 0) ? 0 : 1);
            int fullByteCount = (byteCount > 4) ? 4 : byteCount;
            for (int i = 0; i < this.entryCount; i++)
            {
                itemOffset += this.entrySize;
                leftBitValue = readBits(this.leftBits, this.data, itemOffset + this.leftByteOffset, this.leftBitOffset);
                rightBitValue = readBits(this.rightBits, this.data, itemOffset + this.rightByteOffset, this.rightBitOffset);
                // Stored length = keyLength - left - right. Example: keyLength 10, left 3, right 4
                // store 3 bytes; buffer[0..2] stay from the previous key, buffer[3..5] come from
                // data and buffer[6..9] become nullFill. A negative length comes only from damaged
                // counts and raises an error.
                offsetForCompress = this.file.keyLength - leftBitValue - rightBitValue;
                if (offsetForCompress < 0)
                {
                    throw SQLState.SQLException("Please reindex index expression " + this.file.name + ": Found some corrupted information at:" + this.pageNo, 143360);
                }
                // Stored bytes are laid down from the end of data toward the entry array, so each
                // entry's bytes sit just below those of the entry before it.
                start -= offsetForCompress;
                for (int t = 0; t < offsetForCompress; t++)
                {
                    buffer[leftBitValue + t] = this.data[start + t];
                }
                for (int t = leftBitValue + offsetForCompress; t < buffer.length; t++)
                {
                    buffer[t] = this.file.nullFill;
                }
                queue.add(BinarySearch.copy(buffer));
            }
        } else
        {
            for (int i = 0; i < this.entryCount; i++)
            {
                // Children are visited in entry order, so keys come out in the order they are
                // stored.
                getChild(this, ArrayUtil.readInt(this.data, offset + this.file.keyLength + 4, this.entrySize), offset).fillAll(queue);
                offset += this.file.keyLength + 4 + this.entrySize;
            }
        }
    }

    //根据索引值查找记录号
    public void scan(final Callback callback, final Expression expression, final byte[][] keys) throws SQLException
    {
        int offset = 0; /* entry iterator */
        final boolean isLevel4 = (this.flags & MARK_LEAF) != 0;
        if (isLevel4)
        {
            // Leaf: rebuild each key as fillAll does, then test it with searchPage against slot 0
            // of keys.
            final byte[] buffer = new byte[this.file.keyLength];
            int itemOffset = -this.entrySize;
            int start = this.data.length;
            int offsetForCompress = 0;
            int leftBitValue = 0;
            int rightBitValue = 0;
            int prevRightBitValue = 0;
            final int byteCount = this.usedBits / 8 + ((this.usedBits % 8 == 0) ? 0 : 1);
            final int fullByteCount = (byteCount > 4) ? 4 : byteCount;
            for (int i = 0; i < this.entryCount; i++)
            {
                itemOffset += this.entrySize;
                leftBitValue = readBits(this.leftBits, this.data, itemOffset + this.leftByteOffset, this.leftBitOffset);
                rightBitValue = readBits(this.rightBits, this.data, itemOffset + this.rightByteOffset, this.rightBitOffset);
                offsetForCompress = this.file.keyLength - leftBitValue - rightBitValue;
                start -= offsetForCompress;
                for (int t = 0; t < offsetForCompress; t++)
                {
                    buffer[leftBitValue + t] = this.data[start + t];
                }
                for (int t = leftBitValue + offsetForCompress; t < buffer.length; t++)
                {
                    buffer[t] = this.file.nullFill;
                }
                final int state = searchPage(this.file, buffer, 0, this.file.keyLength, keys, 0, expression);
                // Bit 2 means the key is past the searched range; later keys in this leaf are
                // larger, so the scan of this leaf stops.
                if ((state & 2) != 0)
                {
                    break;
                }
                // Bit 1 reports a match; a masked record number of 0 is not passed to the
                // callback.
                if ((state & 1) != 0)
                {
                    final int v = ArrayUtil.readInt(this.data, itemOffset, fullByteCount);
                    final int value = v & this.valueMask;
                    if (value > 0)
                    {
                        callback.accept(value);
                    }
                }
            }
        } else
        {
            // Branch: with operator 35 the start entry comes from a binary search for keys[1],
            // where a negative result encodes the insertion point as -1 - point. When the file
            // kind is not 1 and keys[1] is full length, only that one child is visited.
            int entryCount = this.entryCount;
            int firstIteration = 0;
            int itemOffset = 0;
            int toIteration = entryCount;
            if (expression.operator == 35)
            {
                firstIteration = BinarySearch.search(this.data, 0, this.entryCount, itemOffset + this.file.keyLength + 4 + this.entrySize, keys[1]);
                if (firstIteration < 0)
                {
                    firstIteration = -1 - firstIteration;
                }
                if (this.file.kind != 1 && firstIteration < this.entryCount && this.file.keyLength == keys[1].length)
                {
                    toIteration = firstIteration + 1;
                }
                itemOffset = firstIteration * (this.file.keyLength + 4 + this.entrySize);
            }
            for (int i = firstIteration; i < toIteration; i++)
            {
                // Bit 4 means the whole child lies before the range and it is skipped; otherwise
                // the child is scanned, and bit 2 ends the walk after it because later children
                // hold larger keys.
                int state = searchPage(this.file, this.data, itemOffset, this.file.keyLength, keys, 1, expression);
                if ((state & 4) == 0)
                {
                    getChild(this, ArrayUtil.readInt(this.data, itemOffset + this.file.keyLength + 4, this.entrySize), itemOffset).scan(callback, expression, keys);
                    if ((state & 2) != 0)
                    {
                        break;
                    }
                }
                itemOffset += this.file.keyLength + 4 + this.entrySize;
            }
        }
    }

    //根据索引值查找记录号,查到即停
    public int putKeyFind(final byte[][] keys) throws SQLException
    {
        int offset = 0; /* entry iterator */
        final boolean isLevel4 = (this.flags & MARK_LEAF) != 0;
        if (isLevel4)
        {
            // Leaf: keys are rebuilt in order and compared with keys[0]; the first larger key
            // shows the key is absent and returns 0, an equal key returns its masked record
            // number.
            final byte[] buffer = new byte[this.file.keyLength];
            int itemOffset = -this.entrySize;
            int start = this.data.length;
            int offsetForCompress = 0;
            int leftBitValue = 0;
            int rightBitValue = 0;
            int prevRightBitValue = 0;
            int byteCount = this.usedBits / 8 + ((this.usedBits % 8 == 0) ? 0 : 1);
            int fullByteCount = (byteCount > 4) ? 4 : byteCount;
            for (int i = 0; i < this.entryCount; i++)
            {
                itemOffset += this.entrySize;
                leftBitValue = readBits(this.leftBits, this.data, itemOffset + this.leftByteOffset, this.leftBitOffset);
                rightBitValue = readBits(this.rightBits, this.data, itemOffset + this.rightByteOffset, this.rightBitOffset);
                offsetForCompress = this.file.keyLength - leftBitValue - rightBitValue;
                start -= offsetForCompress;
                for (int t = 0; t < offsetForCompress; t++)
                {
                    buffer[leftBitValue + t] = this.data[start + t];
                }
                for (int t = leftBitValue + offsetForCompress; t < buffer.length; t++)
                {
                    buffer[t] = this.file.nullFill;
                }
                int state = BinarySearch.compare(buffer, 0, this.file.keyLength, keys[0]);
                if (state > 0)
                {
                    return 0;
                }
                if (state == 0)
                {
                    int v = ArrayUtil.readInt(this.data, itemOffset, fullByteCount);
                    return v & this.valueMask;
                }
            }
        } else
        {
            int entryCount = this.entryCount;
            int firstIteration = 0;
            int itemOffset = 0;
            int toIteration = entryCount;
            // Branch: start at the entry found for keys[1], or its insertion point; when the kind
            // is not 1 only that entry is tried. Each child whose separator is at or above the key
            // is searched, a hit returns at once, and a miss under a separator strictly above the
            // key ends the search.
            firstIteration = BinarySearch.search(this.data, 0, this.entryCount, itemOffset + this.file.keyLength + 4 + this.entrySize, keys[1]);
            if (firstIteration < 0)
            {
                firstIteration = -1 - firstIteration;
            }
            if (this.file.kind != 1 && firstIteration < this.entryCount)
            {
                toIteration = firstIteration + 1;
            }
            itemOffset = firstIteration * (this.file.keyLength + 4 + this.entrySize);
            for (int i = firstIteration; i < toIteration; i++)
            {
                int state = BinarySearch.compare(this.data, itemOffset, this.file.keyLength, keys[1]);
                if (state >= 0)
                {
                    int value = getChild(this, ArrayUtil.readInt(this.data, itemOffset + this.file.keyLength + 4, this.entrySize), itemOffset).putKeyFind(keys);
                    if (value > 0)
                    {
                        return value;
                    }
                    else if (state > 0)
                    {
                        break;
                    }
                }
                itemOffset += this.file.keyLength + 4 + this.entrySize;
            }
        }
        // 0 is the not-found result.
        return 0;
    }

    /**
     * Returns a mask of length low one-bits, e.g. 7 gives 0x7F and 0 gives 0.
     */
    private static final int lowMask(final int length)
    {
        int mask = 0;
        for (int i = 0; i < length; ++i)
        {
            mask <<= 1;
            ++mask;
        }
        return mask;
    }

    /**
     * Writes a whole packed leaf entry: record number v little-endian in the first bytes, zeros up
     * to length, then both counts ORed in at their bit positions. The OR relies on those bytes
     * having just been zeroed and on v fitting below the prefix field.
     */
    private static void writeBits(final byte[] buffer, final int offset, int v, final int leftBitValue, final int rightBitValue,
                                  final int length, final byte[] leftBits, final int leftByteOffset, final int leftBitOffset, final byte[] rightBits,
                                  final int rightByteOffset, final int rightBitOffset)
    {
        int t = 0;
        while (v > 0)
        {
            buffer[offset + t] = (byte) (v & 0xFF);
            v >>>= 8;
            ++t;
        }
        while (t < length)
        {
            buffer[offset + t] = 0;
            ++t;
        }
        buffer[offset + leftByteOffset] |= (byte) (leftBitValue << leftBitOffset & 0xFF);
        if (leftBits.length == 2)
        {
            buffer[offset + leftByteOffset + 1] |= (byte) (leftBitValue >>> (8 - leftBitOffset));
        }
        buffer[offset + rightByteOffset] |= (byte) (rightBitValue << rightBitOffset & 0xFF);
        if (rightBits.length == 2)
        {
            buffer[offset + rightByteOffset + 1] |= (byte) (rightBitValue >>> (8 - rightBitOffset));
        }
    }

    /**
     * Replaces the two count fields of an existing entry while keeping its record number: the
     * prefix-field bits of the shared byte are cleared, every later byte is zeroed, and the new
     * counts are ORed in.
     */
    private void writeSuffixBits(final byte[] buffer, final int offset, final int leftBitValue, final int rightBitValue)
    {
        buffer[offset + this.leftByteOffset] &= (byte) (0xFF ^ this.leftBits[0]);
        int t = this.leftByteOffset + 1;
        while (t < this.entrySize)
        {
            buffer[offset + t] = 0;
            ++t;
        }
        buffer[offset + this.leftByteOffset] |= (byte) (leftBitValue << this.leftBitOffset & 0xFF);
        if (this.leftBits.length == 2)
        {
            buffer[offset + this.leftByteOffset + 1] |= (byte) (leftBitValue >>> (8 - this.leftBitOffset));
        }
        buffer[offset + this.rightByteOffset] |= (byte) (rightBitValue << this.rightBitOffset & 0xFF);
        if (this.rightBits.length == 2)
        {
            buffer[offset + this.rightByteOffset + 1] |= (byte) (rightBitValue >>> (8 - this.rightBitOffset));
        }
    }

    /**
     * Widens every leaf entry by c bytes so the record field gains c * 8 bits, for a record number
     * that needs more than usedBits. Entries move from last to first into the larger stride; each
     * target lies at or above its source, so no unread byte is overwritten. Stored key bytes stay
     * put, freeSpace shrinks by entryCount * c, and header, masks and field positions are
     * recomputed.
     */
    private void expandEntries(final int c)
    {
        int step = (this.entrySize + c) * this.entryCount;
        int target = step - 1;
        int left = 0;
        // Field starts on a byte boundary: the c zero bytes go between the record bytes and the
        // count bytes. Example: entrySize 3, leftByteOffset 1 and c 1 turn [r0, f1, f2] into [r0,
        // 0, f1, f2].
        if (this.leftBitOffset == 0)
        {
            int source = (this.entryCount - 1) * this.entrySize;
            while (source >= 0)
            {
                int i = this.entrySize - 1;
                while (i >= this.leftByteOffset)
                {
                    this.data[target--] = this.data[source + (i--)];
                }
                i = 0;
                while (i < c)
                {
                    this.data[target--] = 0;
                    ++i;
                }
                left = this.leftByteOffset - 1;
                while (left >= 0)
                {
                    this.data[target--] = this.data[source + (left--)];
                }
                source -= this.entrySize;
            }
        } else
        {
            // Field starts inside a byte: that byte is split, its high field bits move up with the
            // count bytes and its low record bits stay below the c - 1 inserted zero bytes, so the
            // field keeps its bit offset.
            byte mask2 = (byte) ((1 << this.leftBitOffset) - 1);
            byte mask = (byte) (~mask2);
            int source = (this.entryCount - 1) * this.entrySize;
            while (source >= 0)
            {
                int i = this.entrySize - 1;
                while (i > this.leftByteOffset)
                {
                    this.data[target--] = this.data[source + (i--)];
                }
                this.data[target--] = (byte) (this.data[source + this.leftByteOffset] & mask);
                int n = 0;
                while (n < c - 1)
                {
                    this.data[target--] = 0;
                    ++n;
                }
                this.data[target--] = (byte) (this.data[source + this.leftByteOffset] & mask2);
                left = this.leftByteOffset - 1;
                while (left >= 0)
                {
                    this.data[target--] = this.data[source + (left--)];
                }
                source -= this.entrySize;
            }
        }
        this.freeSpace -= this.entryCount * c;
        ArrayUtil.writeInt(this.freeSpace, this.header, 12, 2);
        this.usedBits += c * 8;
        this.header[20] = (byte) this.usedBits;
        // New mask for the wider record field, e.g. usedBits 18 gives 0x3FFFF; 32 or more keeps
        // all bits.
        this.valueMask = -1 >>> ((this.usedBits >= 32) ? 0 : (32 - this.usedBits));
        ArrayUtil.writeInt(this.valueMask, this.header, 14, 4);
        this.entrySize += c;
        this.header[23] = (byte) this.entrySize;
        short leftMask = ArrayUtil.unsignedByte(this.header[18]);
        short rightMask = ArrayUtil.unsignedByte(this.header[19]);
        this.leftByteOffset = this.usedBits / 8;
        this.leftBitOffset = this.usedBits % 8;
        if (this.leftBitOffset + this.leftBitWidth > 8)
        {
            this.leftBits = new byte[2];
        } else
        {
            this.leftBits = new byte[1];
        }
        this.leftBits[0] = (byte) (leftMask << this.leftBitOffset);
        if (this.leftBits.length == 2)
        {
            this.leftBits[1] = (byte) (leftMask >>> (8 - this.leftBitOffset));
        }
        this.rightByteOffset = (this.usedBits + this.leftBitWidth) / 8;
        this.rightBitOffset = (this.usedBits + this.leftBitWidth) % 8;
        if (this.rightBitOffset + this.rightBitWidth > 8)
        {
            this.rightBits = new byte[2];
        } else
        {
            this.rightBits = new byte[1];
        }
        this.rightBits[0] = (byte) (rightMask << this.rightBitOffset);
        if (this.rightBits.length == 2)
        {
            this.rightBits[1] = (byte) (rightMask >>> (8 - this.rightBitOffset));
        }
    }

    /**
     * Makes the next cached lookup decode from the first entry; used once the page contents are
     * about to change.
     */
    private void invalidateCache()
    {
        this.cachedKey = 88888;
    }

    /**
     * Start in data of the stored bytes of entry number entryNumber, counted from 1, decoding up
     * to it if needed.
     */
    private int getCachedOffset(final int entryNumber)
    {
        if (this.cachedKey != entryNumber)
        {
            this.getCachedEntries(entryNumber);
        }
        return this.cachedEnd;
    }

    /**
     * Decodes leaf entries up to the x-th, counted from 1, and returns a fresh array with that
     * key. Moving forward resumes from the last decoded entry; asking for an earlier one restarts
     * at the page start. Afterwards cachedPos is the entry's offset and cachedEnd the start of its
     * stored bytes. Example: after x = 5, asking for 7 decodes two more, asking for 3 decodes
     * three from the start.
     */
    private byte[] getCachedEntries(final int x)
    {
        if (this.cachedKey != x)
        {
            int moreDelta = 0;
            if (x < this.cachedKey)
            {
                moreDelta = x;
                this.cachedPos = -this.entrySize;
                this.cachedEnd = this.data.length;
                if (this.cachedEntries == null)
                {
                    this.cachedEntries = new byte[this.file.keyLength];
                }
            } else
            {
                moreDelta = x - this.cachedKey;
                // (cachedKey - 1) * entrySize is the offset of the entry decoded last, so the
                // loop's first step moves to the one after it.
                this.cachedPos = (this.cachedKey - 1) * this.entrySize;
            }
            int i = 0;
            while (i < moreDelta)
            {
                this.cachedPos += this.entrySize;
                int leftBitValue = readBits(this.leftBits, this.data, this.cachedPos + this.leftByteOffset, this.leftBitOffset);
                int rightBitValue = readBits(this.rightBits, this.data, this.cachedPos + this.rightByteOffset, this.rightBitOffset);
                final int offset = this.file.keyLength - leftBitValue - rightBitValue;
                this.cachedEnd -= offset;
                for (int t = 0; t < offset; ++t)
                {
                    this.cachedEntries[leftBitValue + t] = this.data[this.cachedEnd + t];
                }
                for (int t = leftBitValue + offset; t < this.cachedEntries.length; ++t)
                {
                    this.cachedEntries[t] = this.file.nullFill;
                }
                ++i;
            }
            this.cachedKey = x;
        }
        final byte[] ret = new byte[this.cachedEntries.length];
        for (int i = 0; i < this.cachedEntries.length; ++i)
        {
            ret[i] = this.cachedEntries[i];
        }
        return ret;
    }

    /**
     * Record number of the given entry, read from its first bytes and masked as in fillResult.
     */
    private int getCachedValue(final int entryNumber)
    {
        if (this.cachedKey != entryNumber)
        {
            this.getCachedEntries(entryNumber);
        }
        int byteCount = this.usedBits / 8 + ((this.usedBits % 8 == 0) ? 0 : 1);
        if (byteCount > 4)
        {
            byteCount = 4;
        }
        return ArrayUtil.readInt(this.data, this.cachedPos, byteCount) & this.valueMask;
    }

    /**
     * Inserts keys[0] with record value into this leaf in key order. Entries are decoded until the
     * mirrorDirection test for the file kind places the new key before the current one; passed
     * keys are kept in previous for prefix compression. A stopping key that compares equal raises
     * a duplicate error unless the kind is 1. Position and decoding state then go to
     * splitAndInsert.
     */
    private boolean insertEntry(final byte[][] keys, final int value) throws SQLException
    {
        // A key longer than the file's key length cannot be stored.
        if (keys[0].length > this.file.keyLength)
        {
            throw SQLState.SQLException("An unknown error when insert: keyLength is " + this.file.keyLength + " but the value length is " + keys[0].length, 139264);
        }
        int mode;
        if (this.file.kind != 1)
        {
            mode = 32;
        } else
        {
            mode = 30;
        }

        final int length = this.file.keyLength;
        int compareResult = -1;
        byte[] previous = new byte[length];

        byte[] current = new byte[length];
        int itemOffset = -this.entrySize;
        int dataStartOffset = this.data.length;
        int offsetForCompress = 0;
        int leftBitValue = 0;
        int rightBitValue = 0;
        int prevRightBitValue = 0;

        int i;
        for (i = 0; i < this.entryCount; ++i)
        {
            itemOffset += this.entrySize;
            leftBitValue = readBits(this.leftBits, this.data, itemOffset + this.leftByteOffset, this.leftBitOffset);
            rightBitValue = readBits(this.rightBits, this.data, itemOffset + this.rightByteOffset, this.rightBitOffset);
            offsetForCompress = this.file.keyLength - leftBitValue - rightBitValue;
            if (offsetForCompress < 0)
            {
                throw SQLState.SQLException("Please reindex index expression " + this.file.name + ": Found some corrupted information at:" + this.pageNo, 143360);
            }
            dataStartOffset -= offsetForCompress;
            for (int t = 0; t < offsetForCompress; ++t)
            {
                current[leftBitValue + t] = this.data[dataStartOffset + t];
            }
            for (int t = leftBitValue + offsetForCompress; t < current.length; ++t)
            {
                current[t] = this.file.nullFill;
            }
            compareResult = BinarySearch.compareBytes(current, keys[0]);
            // Bit 1 clear: the new key goes after this one, so keep walking.
            if ((Condition.mirrorDirection(compareResult, mode) & 1) == 0)
            {
                for (int t = 0; t < offsetForCompress; ++t)
                {
                    previous[leftBitValue + t] = current[leftBitValue + t];
                }
                // previous gets fill bytes only where this key drops more trailing bytes than the
                // last one; a shorter run lies inside bytes that are already fill.
                for (int t = 0; t < rightBitValue - prevRightBitValue; ++t)
                {
                    previous[leftBitValue + offsetForCompress + t] = this.file.nullFill;
                }
                prevRightBitValue = rightBitValue;
            } else
            {
                if (this.file.kind == 1 || (compareResult != 0 && compareResult != Integer.MAX_VALUE && compareResult != Integer.MIN_VALUE))
                {
                    break;
                }
                throw SQLState.SQLException("Failed to insert a duplicate key of Record " + value, 143360);
            }
        }
        // The key goes after every entry: point at the slot past the last one and note that no
        // following entry needs re-compression.
        if (i == this.entryCount)
        {
            itemOffset += this.entrySize;
            offsetForCompress = 0;
            leftBitValue = 0;
            rightBitValue = 0;
        }
        this.splitAndInsert(i, keys, value, previous, current, dataStartOffset, itemOffset, offsetForCompress, leftBitValue, rightBitValue);
        this.dataDirty = true;
        this.headerDirty = true;
        return true;
    }

    /**
     * Stores the new key at position i, before the entry decoded into current, or after the last
     * entry when i equals entryCount. With room, the entry array and stored bytes shift in place;
     * otherwise the leaf splits, the parent or a new root gets the separators, and insertEntry
     * runs again on the half this cursor keeps.
     */
    private void splitAndInsert(final int i, final byte[][] keys, final int value, final byte[] previous, final byte[] current, int dataStartOffset, int itemOffset, int offsetForCompress, int leftBitValue, int rightBitValue) throws SQLException
    {
        // The new key is stored without its trailing fill and without the prefix it shares with
        // the key before it; a key at position 0 shares nothing.
        int trailingZeroCount = countTrailingBytes(keys[0], this.file.nullFill);
        int leftCharacterCount = (i == 0) ? 0 : commonPrefixLength(previous, keys[0], keys[0].length - trailingZeroCount);
        int newMemoBlockSize = keys[0].length - leftCharacterCount - trailingZeroCount;
        if (newMemoBlockSize < 0)
        {
            throw SQLState.SQLException("Please reindex index expression " + this.file.name + ": Found some corrupted information at:" + this.pageNo, 143360);
        }

        /* The add one costs for a new item. */
        int parentAddAt = 0;
        // addOne is the space the insert needs: one entry plus its stored bytes.
        int addOne = this.entrySize + newMemoBlockSize;

        /* Widen the value bits when the record number does not fit. */
        int n = bitLengthOf(value);
        // Each extra byte of record field costs one byte in every existing entry and in the new
        // one. Example: usedBits 10 and value 5000 (13 bits) need one byte, so usedBits becomes
        // 18.
        while (n > this.usedBits)
        {
            n -= 8;
            ++parentAddAt;
            addOne += this.entryCount + 1;
        }

        /* The following entry may now share a longer prefix with the new key. */
        int cutOffForNextStart = 0;

        if (i < this.entryCount)
        {
            // The following entry may share more leading bytes with the new key than with its old
            // predecessor; its left count grows by cutOffForNextStart and that many stored bytes
            // are dropped, saving space.
            cutOffForNextStart = commonPrefixLength(keys[0], current, current.length - rightBitValue) - leftBitValue;
            if (cutOffForNextStart != 0)
            {
                leftBitValue += cutOffForNextStart;
                offsetForCompress -= cutOffForNextStart;
                addOne -= cutOffForNextStart;
            }
        }
        if (this.freeSpace >= addOne)
        {
            if (parentAddAt > 0)
            {
                this.expandEntries(parentAddAt);
                // Each earlier entry grew by parentAddAt bytes, so the slot moved; expandEntries
                // already took entryCount * parentAddAt from freeSpace, so that part leaves
                // addOne.
                itemOffset += i * parentAddAt;
                addOne -= this.entryCount * parentAddAt;
            }
            if (i < this.entryCount)
            {
                if (cutOffForNextStart != 0)
                {
                    this.writeSuffixBits(this.data, itemOffset, leftBitValue, rightBitValue);
                }
                // Open a slot: entries from position i move up by one entrySize.
                BinarySearch.copy(this.data, itemOffset, this.data, itemOffset + this.entrySize, this.entryCount * this.entrySize - itemOffset);
                // freeStart is the lowest stored byte in use. Stored bytes of entries after i,
                // which lie below dataStartOffset, move down to make room; the following entry's
                // shortened bytes and then the new key's bytes fill the gap, the new key ending
                // where the following entry's bytes used to end.
                final int freeStart = this.freeSpace + this.entryCount * this.entrySize;
                BinarySearch.copy(this.data, freeStart, this.data, freeStart + cutOffForNextStart - newMemoBlockSize, dataStartOffset - freeStart);
                BinarySearch.copy(current, leftBitValue, this.data, dataStartOffset + cutOffForNextStart - newMemoBlockSize, offsetForCompress);
            }
            // Both cases end here: write the new entry's record number and counts, then its stored
            // bytes just above the following entry's, or just below the last stored bytes when
            // appending.
            writeBits(this.data, itemOffset, value, leftCharacterCount, trailingZeroCount, this.entrySize, this.leftBits, this.leftByteOffset, this.leftBitOffset, this.rightBits, this.rightByteOffset, this.rightBitOffset);
            BinarySearch.copy(keys[0], leftCharacterCount, this.data, dataStartOffset + cutOffForNextStart - newMemoBlockSize + offsetForCompress, newMemoBlockSize);
            ++this.entryCount;
            ArrayUtil.writeInt(this.entryCount, this.header, 2, 2);
            // freeSpace drops by what the insert used after the savings above.
            this.freeSpace -= addOne;
            ArrayUtil.writeInt(this.freeSpace, this.header, 12, 2);
        } else
        {
            // No room: choose how many entries stay on the left. Inserting at the front keeps 1,
            // at the end all but 1, otherwise a third, half or two thirds depending on where i
            // falls. Example: 30 entries with i = 25 keep 20 on the left.
            int entryCount1 = i;
            if (entryCount1 == 0)
            {
                ++entryCount1;
            } else if (entryCount1 == this.entryCount)
            {
                --entryCount1;
            } else if (entryCount1 > this.entryCount * 2 / 3)
            {
                entryCount1 = this.entryCount * 2 / 3;
            } else if (entryCount1 > this.entryCount / 3)
            {
                entryCount1 = this.entryCount / 2;
            } else
            {
                entryCount1 = this.entryCount / 3;
            }

            int entryCount2 = this.entryCount - entryCount1;

            // The new key belongs to the left half when its position is not past the cut.
            final boolean wasLeft = i <= entryCount1;

            // Buffer for the page that takes the right half.
            final byte[] dataLeft = new byte[this.data.length];

            // Read what the split needs before the layout changes: the left half's last key with
            // record number and stored-bytes start, the right half's first key, and the page's
            // last key with record number. Entry numbers count from 1, so entry entryCount1 is the
            // last on the left.
            byte[] parentValue = this.getCachedEntries(entryCount1);
            int parentValueKey = this.getCachedValue(entryCount1);
            final int parentOffset = this.getCachedOffset(entryCount1);
            final byte[] firstPoint = this.getCachedEntries(entryCount1 + 1);
            final int firstOffset = this.getCachedOffset(entryCount1 + 1);
            final int firstNullSize = countTrailingBytes(firstPoint, this.file.nullFill);
            byte[] lastPoint = this.getCachedEntries(this.entryCount);
            final int lastOffset = this.getCachedOffset(this.entryCount);
            int lastValueKey = this.getCachedValue(this.entryCount);

            // The cached decoding describes the old layout and would be wrong after the split.
            this.invalidateCache();

            /* split right node */
            /* first entry */
            final int firstEntrySize = firstPoint.length - firstNullSize;
            // The first right-hand entry has no predecessor on its page, so its full key minus
            // trailing fill is stored at the end of the new buffer.
            BinarySearch.copy(firstPoint, 0, dataLeft, dataLeft.length - firstEntrySize, firstEntrySize);
            /* used data */
            BinarySearch.copy(this.data, entryCount1 * this.entrySize, dataLeft, 0, entryCount2 * this.entrySize);
            // With the right half's entries copied to the buffer start, the first one's counts
            // become no prefix and firstNullSize fill bytes. The later right-hand entries keep
            // their compression; their stored bytes, between lastOffset and firstOffset, go just
            // below it, and the rest is the right page's free space. The left half keeps this
            // buffer, its free space ending at parentOffset.
            this.writeSuffixBits(dataLeft, 0, 0, firstNullSize);
            /* remaining suffixes */
            BinarySearch.copy(this.data, lastOffset, dataLeft, dataLeft.length - firstEntrySize - (firstOffset - lastOffset), firstOffset - lastOffset);
            /* free space of right node */
            final int dataOffsetRight = dataLeft.length - entryCount2 * this.entrySize - firstEntrySize - (firstOffset - lastOffset);

            /* free space of left node */
            final int freeSpaceLeft = parentOffset - entryCount1 * this.entrySize;

            /* Allocate node page. */
            int newPageNo = this.file.allocateFreePage();

            /*
             * The page kept by this node. If it is root, a new page is
             * allocated and the root page becomes the new root.
             */
            int pagePrevNo;
            // A splitting root keeps its page for the new root, so its part moves to a newly
            // allocated page; a non-root page keeps its number and is dropped from the cursor
            // cache.
            if (this.parent == null)
            {
                pagePrevNo = this.file.allocateFreePage();
            } else
            {
                pagePrevNo = this.pageNo;
                this.file.removeFromCache(this.pageNo);
            }

            /* if it is root now, then need to remove the root flag */
            final boolean wasRoot = (this.flags & MARK_ROOT) != 0;
            // Neither half stays root; in the root case resetNode sets the flag again on the new
            // root.
            if (wasRoot)
            {
                this.flags &= ~MARK_ROOT;
                ArrayUtil.writeInt(this.flags, this.header, 0, 2);
            }

            /* link sibling chain */
            if (wasLeft)
            {
                /* the new page takes the right part. */
                this.writeLink(this.nextPage, newPageNo, true);
                // The new page takes the right half between this page and the old next sibling,
                // whose prev link now points to it. The header, still naming this page's next
                // sibling, is written with the right half's count, pagePrevNo as prev and its free
                // space.
                ArrayUtil.writeInt(entryCount2, this.header, 2, 2);
                ArrayUtil.writeInt(pagePrevNo, this.header, 4, 4);
                ArrayUtil.writeInt(dataOffsetRight, this.header, 12, 2);
                this.file.getBlock().writePairAt(newPageNo, this.header, dataLeft);


                /* this node keeps the left part. */
                this.entryCount = entryCount1;
                // This page keeps the left half and now points on to the new page.
                ArrayUtil.writeInt(this.entryCount, this.header, 2, 2);
                ArrayUtil.writeInt(this.prevPage, this.header, 4, 4);
                this.nextPage = newPageNo;
                ArrayUtil.writeInt(this.nextPage, this.header, 8, 4);
                this.freeSpace = freeSpaceLeft;
                ArrayUtil.writeInt(this.freeSpace, this.header, 12, 2);
            } else
            {
                /* the new page takes the left part. */
                this.writeLink(this.prevPage, newPageNo, false);
                // The new page takes the left half: the old previous sibling links to it and its
                // header names pagePrevNo as next. This cursor keeps the right half, with prev set
                // to the new page and the right-half buffer swapped in.
                ArrayUtil.writeInt(entryCount1, this.header, 2, 2);
                ArrayUtil.writeInt(pagePrevNo, this.header, 8, 4);
                ArrayUtil.writeInt(freeSpaceLeft, this.header, 12, 2);
                this.file.getBlock().writePairAt(newPageNo, this.header, this.data);

                /* this node keeps the right part. */
                this.entryCount = entryCount2;
                ArrayUtil.writeInt(this.entryCount, this.header, 2, 2);
                this.prevPage = newPageNo;
                ArrayUtil.writeInt(this.prevPage, this.header, 4, 4);
                ArrayUtil.writeInt(this.nextPage, this.header, 8, 4);
                this.freeSpace = dataOffsetRight;
                ArrayUtil.writeInt(this.freeSpace, this.header, 12, 2);
                this.data = dataLeft;
            }
            /* Reset parent. */
            if (this.parent == null)
            {
                // Root case: this cursor now holds the half the key belongs to, so the insert is
                // retried there before that half is written to pagePrevNo.
                this.insertEntry(keys, value);

                this.file.getBlock().writePairAt(pagePrevNo, this.header, this.data);
                // After the swap pagePrevNo names the left page and newPageNo the right one in
                // both cases.
                if (!wasLeft)
                {
                    final int swap = newPageNo;
                    newPageNo = pagePrevNo;
                    pagePrevNo = swap;
                }
                // A key inserted at the end of a half becomes that half's largest key, so it
                // replaces the separator read before the split.
                if (i == entryCount1)
                {
                    parentValue = keys[1];
                    parentValueKey = value;
                } else if (i == entryCount1 + entryCount2)
                {
                    lastPoint = keys[1];
                    lastValueKey = value;
                }
                /* This node becomes the new root over both pages. */
                resetNode(this, parentValue, 0, parentValueKey, pagePrevNo, lastPoint, 0, lastValueKey, newPageNo);
            } else
            {
                /* Get the offset of this node at the parent node. */
                final int slot = this.locateInParent();
                // The parent's entry for this page holds the old page's largest key. If this page
                // keeps the left half, that entry gets the left half's largest key and an entry
                // for the new right page, holding the old largest key, is inserted after it;
                // otherwise the new left page gets an entry before this page's.
                if (wasLeft)
                {
                    if (i == entryCount1)
                    {
                        parentValue = keys[1];
                        parentValueKey = value;
                    }
                    BinarySearch.copy(parentValue, 0, this.parent.data, slot, this.file.keyLength);

                    // Branch record numbers take 4 bytes right after the key.
                    ArrayUtil.writeInt(parentValueKey, this.parent.data, slot + this.file.keyLength, 4);

                    this.parent.insertAt(slot + this.file.keyLength + 4 + this.parent.entrySize, lastPoint, lastValueKey, newPageNo);
                } else
                {
                    this.parent.insertAt(slot, parentValue, parentValueKey, newPageNo);
                }

                // The parent is written before the insert is retried on this half.
                this.parent.flush();
                this.insertEntry(keys, value);
            }
        }
    }

    /**
     * Inserts a branch entry (key, record number, child page) at byte offset index, shifting later
     * entries up. A full page splits: this page keeps entryCount1 entries, a new page takes the
     * rest, and the parent, or a new root built by resetNode, gets the largest key of each half.
     */
    private void insertAt(final int index, final byte[] key, final int value, final int pageNo) throws SQLException
    {
        final int entrySize = this.file.keyLength + 4 + this.entrySize;
        // Room check by whole entries. Example: keyLength 20 and entrySize 4 give 28-byte entries,
        // and 2036 / 28 = 72 fit.
        if (this.data.length / entrySize > this.entryCount)
        {
            BinarySearch.copy(this.data, index, this.data, index + entrySize, this.entryCount * entrySize - index);
            BinarySearch.copy(key, 0, this.data, index, this.file.keyLength);
            ArrayUtil.writeInt(value, this.data, index + this.file.keyLength, 4);
            ArrayUtil.writeInt(pageNo, this.data, index + this.file.keyLength + 4, this.entrySize);
            ++this.entryCount;
            ArrayUtil.writeInt(this.entryCount, this.header, 2, 2);
        } else
        {
            final byte[] dataLeft = new byte[this.data.length];
            // index / entrySize is the new entry's position; the cut follows the same thirds rule
            // as splitAndInsert, for entryCount + 1 entries.
            int entryCount1 = index / entrySize;
            if (entryCount1 == 0)
            {
                ++entryCount1;
            } else if (entryCount1 == this.entryCount + 1)
            {
                --entryCount1;
            } else if (entryCount1 > this.entryCount * 2 / 3)
            {
                entryCount1 = this.entryCount * 2 / 3;
            } else if (entryCount1 > this.entryCount / 3)
            {
                entryCount1 = this.entryCount / 2;
            } else
            {
                entryCount1 = this.entryCount / 3;
            }
            final int entryCount2 = this.entryCount + 1 - entryCount1;
            // New entry on the left: the new page gets the old entries from entryCount1 - 1 on,
            // since the insert pushes one out of the left half; then the left part shifts and
            // takes the new entry.
            if (index < entryCount1 * entrySize)
            {
                final int off = (entryCount1 - 1) * entrySize;
                BinarySearch.copy(this.data, off, dataLeft, 0, entryCount2 * entrySize);
                BinarySearch.copy(this.data, index, this.data, index + entrySize, off - index);
                BinarySearch.copy(key, 0, this.data, index, this.file.keyLength);
                ArrayUtil.writeInt(value, this.data, index + this.file.keyLength, 4);
                ArrayUtil.writeInt(pageNo, this.data, index + this.file.keyLength + 4, this.entrySize);
            } else
            {
                // New entry on the right: copy the entries before it, the new entry, then the rest
                // into the new page's buffer.
                final int off = entryCount1 * entrySize;
                BinarySearch.copy(this.data, off, dataLeft, 0, index - off);
                BinarySearch.copy(key, 0, dataLeft, index - off, this.file.keyLength);
                ArrayUtil.writeInt(value, dataLeft, index - off + this.file.keyLength, 4);
                ArrayUtil.writeInt(pageNo, dataLeft, index - off + this.file.keyLength + 4, this.entrySize);
                BinarySearch.copy(this.data, index, dataLeft, index - off + entrySize, this.entryCount * entrySize - index);
            }
            /* should change it to a middle node */
            final boolean isRoot = (this.flags & MARK_ROOT) != 0;
            if (isRoot)
            {
                this.flags &= ~MARK_ROOT;
                ArrayUtil.writeInt(this.flags, this.header, 0, 2);
            }
            // childPage takes the right half; pagePrevNo is this page unless it is the root, whose
            // left half moves to a new page so the root page can hold the new root.
            final int childPage = this.file.allocateFreePage();
            final int pagePrevNo = (this.parent == null) ? this.file.allocateFreePage() : this.pageNo;
            if (this.parent != null)
            {
                this.file.removeFromCache(this.pageNo);
            }
            ArrayUtil.writeInt(entryCount2, this.header, 2, 2);
            ArrayUtil.writeInt(pagePrevNo, this.header, 4, 4);
            this.file.getBlock().writePairAt(childPage, this.header, dataLeft);
            // The next sibling's prev link and the previous sibling's next link are rewritten; a
            // missing sibling (-1) is skipped.
            this.writeLink(this.nextPage, childPage, true);
            this.entryCount = entryCount1;
            ArrayUtil.writeInt(this.entryCount, this.header, 2, 2);
            ArrayUtil.writeInt(this.prevPage, this.header, 4, 4);
            this.nextPage = childPage;
            ArrayUtil.writeInt(this.nextPage, this.header, 8, 4);
            this.writeLink(this.prevPage, pagePrevNo, false);
            if (this.parent == null)
            {
                // Root case: the left half is written to its new page and the root is rebuilt over
                // the last, largest entry of each half.
                this.file.getBlock().writePairAt(pagePrevNo, this.header, this.data);
                final int off = (entryCount1 - 1) * entrySize;
                final int v1 = ArrayUtil.readInt(this.data, off + this.file.keyLength, 4);
                final int offset2 = (entryCount2 - 1) * entrySize;
                final int v2 = ArrayUtil.readInt(dataLeft, offset2 + this.file.keyLength, 4);
                resetNode(this, this.data, off, v1, pagePrevNo, dataLeft, offset2, v2, childPage);
            } else
            {
                // Otherwise the parent's entry for this page gets the left half's largest key and
                // record number, and an entry for childPage with the right half's largest key goes
                // right after it.
                final int off = (entryCount1 - 1) * entrySize;
                final int v = ArrayUtil.readInt(this.data, off + this.file.keyLength, 4);
                final int offset = this.locateInParent();
                BinarySearch.copy(this.data, off, this.parent.data, offset, this.file.keyLength);
                ArrayUtil.writeInt(v, this.parent.data, offset + this.file.keyLength, 4);
                final int offset2 = (entryCount2 - 1) * entrySize;
                final int v2 = ArrayUtil.readInt(dataLeft, offset2 + this.file.keyLength, 4);
                this.parent.insertAt(offset + this.file.keyLength + 4 + this.parent.entrySize, BinarySearch.copyRange(dataLeft, offset2, this.file.keyLength), v2, childPage);
                this.parent.flush();
            }
        }
        // Mark both parts dirty so the next flush writes them.
        this.dataDirty = true;
        this.headerDirty = true;
    }

    /**
     * Sets a sibling link inside another page directly in the block: isNext means pageNoSource is
     * the next sibling, so its prev field at offset 4 is written; otherwise its next field at
     * offset 8. The sibling's cached cursor is dropped so it is read again with the new link.
     * Returns false for -1, no sibling.
     */
    private boolean writeLink(final int pageNoSource, final int pageNo, final boolean isNext) throws SQLException
    {
        if (pageNoSource == -1)
        {
            return false;
        }
        final int offset = isNext ? 4 : 8;
        this.file.getBlock().writeIntLEAt(pageNoSource + offset, pageNo);
        this.file.removeFromCache(pageNoSource);
        return true;
    }

    // 跟值对应的二进制 bit 宽度
    protected static final int bitLengthOf(int v)
    {
        // Counts halvings until zero: 0 gives 0, 5 gives 3, 255 gives 8, and negative values give
        // 0.
        int length;
        for (length = 0; v > 0; v /= 2)
        {
            ++length;
        }
        return length;
    }

    /**
     * Fills a 24-byte leaf header: free space, both count fields bitCount wide, entries
     * multiBuffer bytes, and the record number in the bits left over. Example: bitCount 7 and
     * multiBuffer 3 give usedBits 24 - 14 = 10, valueMask 0x3FF and field masks 0x7F.
     */
    protected static final void initPage(final byte[] buffer, final int property, final int entryCount, final int entryByteCount,
                                         final int leftPageNo, final int rightPageNo, final int bitCount, final int multiBuffer)
    {
        writeHeader(buffer, property, entryCount, leftPageNo, rightPageNo);
        ArrayUtil.writeInt(entryByteCount, buffer, 12, 2);
        buffer[20] = (byte) (multiBuffer * 8 - bitCount * 2);
        buffer[21] = (byte) bitCount;
        buffer[22] = buffer[21];
        buffer[23] = (byte) multiBuffer;
        ArrayUtil.writeInt(-1 >>> ((buffer[20] >= 32) ? 0 : (32 - buffer[20])), buffer, 14, 4);
        buffer[18] = (byte) lowMask(bitCount);
        buffer[19] = buffer[18];
    }

    /**
     * Turns cursor into a root branch with two entries, one per child page, each holding key,
     * 4-byte record number and page number. A leaf cursor first gets branch-sized buffers and its
     * leaf layout cleared, with entrySize 4 for the page field. Nothing is written here; the
     * callers mark the node dirty.
     */
    private static final void resetNode(final IndexCursor cursor, final byte[] key1, final int key1Offset,
                                        final int value1, final int pageNo1, final byte[] key2, final int key2Offset, final int value2, final int pageNo2)
    {
        if (cursor.header.length == 24) // 12 + 12
        {
            cursor.header = new byte[12];
            cursor.data = new byte[2048 - 12]; // 2036
            cursor.freeSpace = 0;
            cursor.valueMask = 0;
            cursor.usedBits = 0;
            cursor.leftBitWidth = 0;
            cursor.rightBitWidth = 0;
            cursor.leftByteOffset = 0;
            cursor.leftBitOffset = 0;
            cursor.rightByteOffset = 0;
            cursor.rightBitOffset = 0;
            cursor.leftBits = null;
            cursor.rightBits = null;
            cursor.entrySize = 4;
        }
        cursor.flags = MARK_ROOT;
        ArrayUtil.writeInt(cursor.flags, cursor.header, 0, 2);
        cursor.entryCount = 2;
        ArrayUtil.writeInt(cursor.entryCount, cursor.header, 2, 2);

        // 根节点没有兄弟页
        cursor.prevPage = -1;
        ArrayUtil.writeInt(cursor.prevPage, cursor.header, 4, 4);
        cursor.nextPage = -1;
        ArrayUtil.writeInt(cursor.nextPage, cursor.header, 8, 4);

        // 两个条目: 键, 记录号, 子节点页
        int index = 0;

        BinarySearch.copy(key1, key1Offset, cursor.data, index, cursor.file.keyLength);
        index += cursor.file.keyLength;

        ArrayUtil.writeInt(value1, cursor.data, index, 4);
        index += 4;

        ArrayUtil.writeInt(pageNo1, cursor.data, index, cursor.entrySize);
        index += cursor.entrySize;

        BinarySearch.copy(key2, key2Offset, cursor.data, index, cursor.file.keyLength);
        index += cursor.file.keyLength;

        ArrayUtil.writeInt(value2, cursor.data, index, 4);
        index += 4;

        ArrayUtil.writeInt(pageNo2, cursor.data, index, cursor.entrySize);
    }

    /**
     * Writes the 12 header bytes all pages share: flags, entry count, previous and next page.
     */
    protected static final void writeHeader(final byte[] b, final int flags, final int entryCount, final int prePageNo,
                                            final int nextPageNo)
    {
        ArrayUtil.writeInt(flags, b, 0, 2);
        ArrayUtil.writeInt(entryCount, b, 2, 2);
        ArrayUtil.writeInt(prePageNo, b, 4, 4);
        ArrayUtil.writeInt(nextPageNo, b, 8, 4);
    }

    /**
     * Writes an empty leaf page with 3-byte entries and count fields wide enough for the key
     * length, then opens it as a child at offset.
     */
    private IndexCursor createChild(final int offset) throws SQLException
    {
        final byte[] buffer = new byte[2048];
        initPage(buffer, 2, 0, 2048 - 24, -1, -1, bitLengthOf(this.file.keyLength), 3);
        final int pageNo = this.file.allocateFreePage();
        this.file.getBlock().writeAt(pageNo, buffer);
        return getChild(this, pageNo, offset);
    }

    /**
     * Builds the whole tree from the writer's keys starting at this cursor's page, then flushes
     * the file header once all pages are written.
     */
    public void insertRecord(final BinaryWriter bw) throws SQLException
    {
        bulkLoad(this.file.nullFill, this, bw, this.file.keyLength);
        this.file.flushHeader();
    }

    /**
     * Builds the tree from sorted keys: the leaf pages first, then one branch
     * level after another until a level fits into the root page.
     */
    private static final void bulkLoad(final byte memoFillValue, final IndexCursor parent, final BinaryWriter input, final int maxKeyLength) throws SQLException
    {
        // key + record number + page number
        final byte[] kvArray = new byte[maxKeyLength + 8];

        SortBuffer sortBuffer = new SortBuffer(kvArray.length, input.sortLimit(), 500);

        int property = MARK_LEAF;

        // Both count fields must hold values up to the key length.
        final int bitLength = bitLengthOf(maxKeyLength);

        // smallest entry size that leaves room for the record number
        int level = 2;
        // Example: key length 100 gives bitLength 7; 2-byte entries leave 2 record bits, so level
        // becomes 3 with 10 bits.
        while ((level * 8 - bitLength * 2) < 6)
        {
            ++level;
        }

        // one leaf page buffer for each entry size
        byte[][] pages = new byte[7 - level][];
        byte[][] leftBitsOfLevel = new byte[pages.length][];
        byte[][] rightBitsOfLevel = new byte[pages.length][];
        int[] entrySizeOfLevel = new int[pages.length];
        int[] usedBitsOfLevel = new int[pages.length];
        int[] leftByteOffsetOfLevel = new int[pages.length];
        int[] leftBitOffsetOfLevel = new int[pages.length];
        int[] rightByteOffsetOfLevel = new int[pages.length];
        int[] rightBitOffsetOfLevel = new int[pages.length];

        // One page buffer per entry size from level up to 6 bytes, each with its field layout
        // computed once, the same way load does it.
        for (int i = 0; i < pages.length; ++i)
        {
            pages[i] = new byte[2048];
            initPage(pages[i], property, 0, 2048 - 24, -1, -1, bitLength, level + i);
            final byte[] b = pages[i];
            ArrayUtil.readInt(b, 14, 4);
            final short leftMask = ArrayUtil.unsignedByte(b[18]);
            final short rightMask = ArrayUtil.unsignedByte(b[19]);
            final short usedBits = ArrayUtil.unsignedByte(b[20]);
            final short leftBitWidth = ArrayUtil.unsignedByte(b[21]);
            final short rightBitWidth = ArrayUtil.unsignedByte(b[22]);
            final short entrySize = ArrayUtil.unsignedByte(b[23]);
            int leftByteOffset = usedBits / 8;
            int leftBitOffset = usedBits % 8;
            final byte[] leftBits;
            if (leftBitOffset + leftBitWidth > 8)
            {
                leftBits = new byte[2];
            } else
            {
                leftBits = new byte[1];
            }
            leftBits[0] = (byte) (leftMask << leftBitOffset);
            if (leftBits.length == 2)
            {
                leftBits[1] = (byte) (leftMask >>> (8 - leftBitOffset));
            }
            int rightByteOffset = (usedBits + leftBitWidth) / 8;
            int rightBitOffset = (usedBits + leftBitWidth) % 8;
            final byte[] rightBits;
            if (rightBitOffset + rightBitWidth > 8)
            {
                rightBits = new byte[2];
            } else
            {
                rightBits = new byte[1];
            }
            rightBits[0] = (byte) (rightMask << rightBitOffset);
            if (rightBits.length == 2)
            {
                rightBits[1] = (byte) (rightMask >>> (8 - rightBitOffset));
            }

            leftBitsOfLevel[i] = leftBits;
            rightBitsOfLevel[i] = rightBits;
            entrySizeOfLevel[i] = entrySize;
            usedBitsOfLevel[i] = usedBits;
            leftByteOffsetOfLevel[i] = leftByteOffset;
            leftBitOffsetOfLevel[i] = leftBitOffset;
            rightByteOffsetOfLevel[i] = rightByteOffset;
            rightBitOffsetOfLevel[i] = rightBitOffset;
        }

        int prevPage = -1; // last written leaf page
        int nextPage = -1; // page reserved for the next leaf
        byte[] previous = new byte[maxKeyLength];
        byte[] current = new byte[maxKeyLength];
        int value = 0; // record number of the last stored key
        int count = 0; // entries in the current page
        int free = 2048 - 24; // free bytes in the current page
        int item = 0; // entry size in use

        // Keys are read in input order; each is stored on the current leaf or, when that is full,
        // on the next one.
        for (int ki = 0; ki < input.size(); ++ki)
        {
            input.readKey(ki, current);
            input.readEntry(ki, kvArray);
            final int recordNo = ArrayUtil.readInt(kvArray, 0, 4);
            final int recordBits = bitLengthOf(recordNo);

            // a wider entry is needed: restart the current page with it
            if (recordBits > usedBitsOfLevel[item])
            {
                // Move to the first entry size whose record field is wide enough. If the page
                // already has entries, the wider page is cleared and ki moves back by count + 1,
                // so after the loop increment the page's keys are stored again in the wider
                // layout.
                do
                {
                    ++item;
                }
                while (usedBitsOfLevel[item] < recordBits);
                free = 2048 - 24;
                if (count > 0)
                {
                    BinarySearch.clear(pages[item], 24, 2048 - 24);
                    ki -= count;
                    ki--;
                    count = 0;
                    continue;
                }
            }

            // Compress against the previous key on the same page; the first key of a page keeps
            // its full prefix.
            final int endPrefixByteLength = countTrailingBytes(current, memoFillValue);
            final int firstPrefixByteLength = count == 0 ? 0 : commonPrefixLength(previous, current, current.length - endPrefixByteLength);
            final int storageSize = current.length - firstPrefixByteLength - endPrefixByteLength;
            final int entrySize = entrySizeOfLevel[item];
            // Entries grow from offset 24 upward and stored bytes from the page end downward; free
            // is the gap between them.
            if (free >= entrySize + storageSize)
            {
                writeBits(pages[item], 24 + count * entrySize, recordNo, firstPrefixByteLength, endPrefixByteLength, entrySize,
                        leftBitsOfLevel[item], leftByteOffsetOfLevel[item], leftBitOffsetOfLevel[item],
                        rightBitsOfLevel[item], rightByteOffsetOfLevel[item], rightBitOffsetOfLevel[item]);
                BinarySearch.copy(current, firstPrefixByteLength, pages[item], 24 + count * entrySize + free - storageSize, storageSize);
                free -= entrySize + storageSize;
                count++;

                // Swap buffers so previous holds the key just stored and current can take the next
                // read.
                final byte[] swap = previous;
                previous = current;
                current = swap;
                value = recordNo;
            } else
            { //page full: write it and pass its last key up
                int pageNo;
                // Page full: write it to the page reserved for it, or a new one, and reserve the
                // next page now so the header can name its next sibling.
                if (nextPage == -1)
                {
                    pageNo = parent.file.allocateFreePage();
                } else
                {
                    pageNo = nextPage;
                    parent.file.removeFromCache(pageNo);
                }
                nextPage = parent.file.allocateFreePage();
                // initPage rewrites the header with the final count, free space and sibling links
                // before the page is written.
                initPage(pages[item], property, count, free, prevPage, nextPage, bitLength, entrySize);
                parent.file.getBlock().writeAt(pageNo, pages[item]);
                prevPage = pageNo;
                BinarySearch.clear(pages[item], 24, 2048 - 24);

                // The page's last key with its record and page number becomes an entry of the
                // branch level above.
                System.arraycopy(previous, 0, kvArray, 0, maxKeyLength);
                ArrayUtil.writeInt(value, kvArray, maxKeyLength, 4);
                ArrayUtil.writeInt(pageNo, kvArray, maxKeyLength + 4, 4);
                sortBuffer.add(kvArray);

                count = 0;
                free = 2048 - 24;
                item = 0;
                // Start a fresh page at the smallest entry size and read the same key again.
                --ki;
            }
        }

        int lastPageNo;
        // Only one leaf page: it is written to this cursor's page as the root, and no branch
        // levels follow.
        if (nextPage == -1)
        {
            //only one leaf page: it is the root.
            lastPageNo = parent.pageNo;
            property |= MARK_ROOT;
        } else
        {
            // Several leaves: the last one goes to the reserved page, ends the sibling chain and
            // gets its branch entry.
            lastPageNo = nextPage;
            nextPage = -1;
            System.arraycopy(previous, 0, kvArray, 0, maxKeyLength);
            ArrayUtil.writeInt(value, kvArray, maxKeyLength, 4);
            ArrayUtil.writeInt(lastPageNo, kvArray, maxKeyLength + 4, 4);
            sortBuffer.add(kvArray);
        }
        // The last leaf gets its header the same way.
        initPage(pages[item], property, count, free, prevPage, nextPage, bitLength, entrySizeOfLevel[item]);
        parent.file.getBlock().writeAt(lastPageNo, pages[item]);

        // branch levels, each one appended to the buffer after the level below
        if (sortBuffer.size() > 0)
        {
            int branchProperty = MARK_NONE;
            final byte[] branch = new byte[2048];
            writeHeader(branch, branchProperty, 0, -1, -1);
            // Branch entries are key, record number and 4-byte page number; keyLength 20 gives 28
            // bytes and 72 entries per page.
            final int capacity = 2036 / kvArray.length;
            int end;
            // Each pass reads one level, from start to the buffer size at the pass start, and
            // appends entries for the next level; a level that fits one page appends nothing,
            // which ends the loop.
            for (int start = 0; (end = sortBuffer.size()) > start; start = end)
            {
                int prevBranch = -1;
                int nextBranch = -1;
                int branchCount = 0;
                // The body is cleared at each level start so no entries of the level below remain.
                BinarySearch.clear(branch, 12, 2036);
                for (int k = start; k < end; k++)
                {
                    sortBuffer.get(k, kvArray);
                    if (capacity > branchCount)
                    {
                        BinarySearch.copy(kvArray, 0, branch, 12 + branchCount * kvArray.length, kvArray.length);
                        branchCount++;
                    } else
                    {
                        // Full branch page: write it, reserve the next one, pass its last entry up
                        // tagged with this page's number, and re-read the current entry for the
                        // fresh page.
                        int pageNo;
                        if (nextBranch == -1)
                        {
                            pageNo = parent.file.allocateFreePage();
                        } else
                        {
                            pageNo = nextBranch;
                            parent.file.removeFromCache(pageNo);
                        }
                        nextBranch = parent.file.allocateFreePage();
                        writeHeader(branch, branchProperty, branchCount, prevBranch, nextBranch);
                        parent.file.getBlock().writeAt(pageNo, branch);
                        prevBranch = pageNo;
                        BinarySearch.clear(branch, 12, 2036);
                        // the last entry of the full page goes to the level above
                        sortBuffer.get(k - 1, kvArray);
                        ArrayUtil.writeInt(pageNo, kvArray, maxKeyLength + 4, 4);
                        sortBuffer.add(kvArray);
                        branchCount = 0;
                        k--;
                    }
                }
                int branchPageNo;
                // The level fits one page: it becomes the root at this cursor's page.
                if (nextBranch == -1)
                {
                    //the level fits into one page: it is the root.
                    branchPageNo = parent.pageNo;
                    branchProperty |= MARK_ROOT;
                } else
                {
                    // Otherwise the last page goes to the reserved page, and its last entry, still
                    // in kvArray, is passed up.
                    branchPageNo = nextBranch;
                    nextBranch = -1;
                    ArrayUtil.writeInt(branchPageNo, kvArray, maxKeyLength + 4, 4);
                    sortBuffer.add(kvArray);
                }
                writeHeader(branch, branchProperty, branchCount, prevBranch, nextBranch);
                parent.file.getBlock().writeAt(branchPageNo, branch);
            }
        }
        sortBuffer.close();
    }

    /**
     * Inserts the key with record value under this node: a leaf stores keys[0] itself, a branch
     * picks the child whose separator covers keys[1] and recurses, flushing the child afterwards.
     * Returns true once stored.
     */
    public boolean putKey(final byte[][] keys, final int value) throws SQLException
    {
        if ((this.flags & MARK_LEAF) != 0)
        {
            return insertEntry(keys, value);
        } else // 添主干
        {
            final int length = this.file.keyLength + 4 + this.entrySize;
            int index;
            int outRange;
            // Kind 1 uses searchAny, other kinds searchFirst; a negative result is the insertion
            // point encoded as -1 - point and sets outRange.
            if (this.file.kind != 1)
            {
                index = BinarySearch.searchFirst(this.data, 0, this.entryCount, length, keys[1]);
                outRange = 0;
            } else
            {
                index = BinarySearch.searchAny(this.data, 0, this.entryCount, length, keys[1]);
                outRange = 1;
            }
            if (index < 0)
            {
                index = -1 - index;
                outRange = 1;
            }
            int entryOffset = index * length;
            int valueIn = -1;
            /*
             * Compare with the entry before the insert point to determine if we
             * should update the largest value now.
             */
            if (index > 0 && this.file.kind != 1)
            {
                // valueIn compares the entry before the insert point with the key; past the last
                // entry it replaces outRange, so 0 there means the key equals the largest
                // separator.
                valueIn = BinarySearch.compare(this.data, entryOffset - length, this.file.keyLength, keys[1]);
                if (index == this.entryCount)
                {
                    outRange = valueIn;
                }
            }
            // An empty branch gets its first leaf, which takes the key before the entry pointing
            // to it is added.
            if (this.entryCount == 0)
            {
                // Create the first child node.
                IndexCursor child = createChild(0);

                child.putKey(keys, value);
                child.flush();
                insertAt(entryOffset, keys[1], value, child.pageNo);
                return true;
            }
            // Key equal to the largest separator: update that entry's record number and descend
            // into the last child.
            if (index == this.entryCount && outRange == 0) /* equal to the max value */
            {
                --index;
                entryOffset -= length;
                ArrayUtil.writeInt(value, this.data, entryOffset + this.file.keyLength, 4);
                this.dataDirty = true;
                this.flush();
            }
            IndexCursor cursor;
            if (index >= this.entryCount) // 当值大于缓存的最大值, 逐层更新最大值
            {
                // Each level's last separator is replaced by the new key and flushed before moving
                // to its last child, so every ancestor already covers the key when the leaf stores
                // it.
                cursor = this;
                do
                {
                    int offset = (cursor.entryCount - 1) * (this.file.keyLength + 4 + cursor.entrySize);
                    BinarySearch.copy(keys[1], 0, cursor.data, offset, cursor.file.keyLength);
                    ArrayUtil.writeInt(value, cursor.data, offset + this.file.keyLength, 4);
                    cursor.dataDirty = true;
                    cursor.flush();
                    cursor = getChild(cursor, ArrayUtil.readInt(cursor.data, offset + this.file.keyLength + 4, cursor.entrySize), offset);
                }
                while (cursor.entryCount > 0 && (cursor.flags & MARK_LEAF) == 0);
            } else
            {
                // Usual case: descend into the child at index.
                cursor = getChild(this, ArrayUtil.readInt(this.data, entryOffset + this.file.keyLength + 4, this.entrySize), entryOffset);
                /*
                 * If the key equals the previous entry and is below this child,
                 * insert into the previous child.
                 */
                if (outRange > 0 && valueIn == 0 && BinarySearch.compare(cursor.data, 0, this.file.keyLength, keys[1]) > 0)
                {
                    // When the key equals the previous separator and the chosen child's data
                    // begins above the key, the previous child takes it instead.
                    final int offset = entryOffset - length;
                    cursor = getChild(this, ArrayUtil.readInt(this.data, offset + this.file.keyLength + 4, this.entrySize), offset);
                }
            }
            // Splits below have already flushed the parents they changed; the child itself is
            // flushed here.
            boolean shift = cursor.putKey(keys, value);
            cursor.flush();
            return shift;
        }
    }

    // 从叶节点删除一个键值
    private boolean removeFromLeaf(byte[][] keys, int value) throws SQLException
    {
        int mode;
        if (this.file.kind != 1)
        {
            mode = 32;
        } else
        {
            mode = 30;
        }

        // Walk the entries as insertEntry does, rebuilding each key and keeping the last passed
        // one in previous, until key and record number both match.
        int compareResult = -1;
        byte[] previous = new byte[this.file.keyLength];
        int prevRightBitValue = 0;

        byte current[] = new byte[this.file.keyLength];
        int itemOffset = -this.entrySize;
        int dataStartOffset = this.data.length;
        int offsetForCompress = 0;
        int leftBitValue = 0;
        int rightBitValue = 0;
        int byteCount = this.usedBits / 8 + ((this.usedBits % 8 == 0) ? 0 : 1);
        int fullByteCount = (byteCount > 4) ? 4 : byteCount;

        int i;
        for (i = 0; i < this.entryCount; ++i)
        {
            itemOffset += this.entrySize;
            leftBitValue = readBits(this.leftBits, this.data, itemOffset + this.leftByteOffset, this.leftBitOffset);
            rightBitValue = readBits(this.rightBits, this.data, itemOffset + this.rightByteOffset, this.rightBitOffset);
            offsetForCompress = this.file.keyLength - leftBitValue - rightBitValue;
            dataStartOffset -= offsetForCompress;
            for (int t = 0; t < offsetForCompress; ++t)
            {
                current[leftBitValue + t] = this.data[dataStartOffset + t];
            }
            for (int t = leftBitValue + offsetForCompress; t < current.length; ++t)
            {
                current[t] = this.file.nullFill;
            }
            compareResult = BinarySearch.compareBytes(current, keys[0]);
            // Keys are in order, so a larger key means the entry is not in this leaf.
            if (compareResult > 0)
            {
                return false;
            }
            if (compareResult == 0 && (ArrayUtil.readInt(this.data, itemOffset, fullByteCount) & this.valueMask) == value)
            {
                break;
            }
            for (int t = 0; t < offsetForCompress; ++t)
            {
                previous[leftBitValue + t] = current[leftBitValue + t];
            }
            for (int t = 0; t < rightBitValue - prevRightBitValue; ++t)
            {
                previous[leftBitValue + offsetForCompress + t] = this.file.nullFill;
            }
            prevRightBitValue = rightBitValue;
        }
        if (i == this.entryCount)
        {
            //end of node
            return false;
        }
        // addOne gathers the bytes freed: the removed entry's stored bytes now, its entry slot at
        // the end.
        int addOne = offsetForCompress;
        // If an entry follows, it lost the key it was compressed against and must be re-compressed
        // against previous.
        if (i < this.entryCount - 1)
        {
            final int removedSize = offsetForCompress;
            final int removedStart = dataStartOffset;
            //move the following entries over the removed one
            BinarySearch.copy(this.data, itemOffset + this.entrySize, this.data, itemOffset, (this.entryCount - i - 1) * this.entrySize);
            //the following entry now stands at itemOffset
            leftBitValue = readBits(this.leftBits, this.data, itemOffset + this.leftByteOffset, this.leftBitOffset);
            rightBitValue = readBits(this.rightBits, this.data, itemOffset + this.rightByteOffset, this.rightBitOffset);
            // The following entry's stored bytes lie just below the removed ones; its prefix comes
            // from current, which still holds the removed key.
            final int nextSize = this.file.keyLength - leftBitValue - rightBitValue;
            final int nextStart = dataStartOffset - nextSize;
            for (int t = 0; t < nextSize; ++t)
            {
                current[leftBitValue + t] = this.data[nextStart + t];
            }
            for (int t = leftBitValue + nextSize; t < current.length; ++t)
            {
                current[t] = this.file.nullFill;
            }
            int left;
            if (i == 0)
            {
                left = 0;
            } else
            {
                // New prefix count against the key before the removed one; at position 0 nothing
                // is shared.
                left = commonPrefixLength(previous, current, current.length - rightBitValue);
            }
            final int newSize = this.file.keyLength - left - rightBitValue;
            // Freed bytes = removed bytes + old next bytes - new next bytes. Example: removed 4,
            // next stored 3 with left 5; a new left of 2 makes it store 6, so 4 + 3 - 6 = 1 byte
            // is freed.
            addOne = addOne + nextSize - newSize;
            // Everything below the next entry's bytes moves up by the freed amount, then its new
            // bytes go at the top of the vacated range, ending where the removed bytes ended.
            BinarySearch.copy(this.data, this.entryCount * this.entrySize, this.data, this.entryCount * this.entrySize + addOne, nextStart - this.entryCount * this.entrySize);
            BinarySearch.copy(current, left, this.data, removedStart + removedSize - newSize, newSize);
            writeSuffixBits(this.data, itemOffset, left, rightBitValue);
        }
        addOne += this.entrySize;

        --this.entryCount;
        ArrayUtil.writeInt(this.entryCount, this.header, 2, 2);
        this.freeSpace += addOne;
        ArrayUtil.writeInt(this.freeSpace, this.header, 12, 2);
        // An emptied non-root leaf is unlinked from both siblings, returned to the file's free
        // pages, dropped from the cursor cache and removed from its parent, which can cascade
        // upward through removeEntryAt.
        if (this.parent != null && this.entryCount == 0)
        {
            this.writeLink(this.prevPage, this.nextPage, false);
            this.writeLink(this.nextPage, this.prevPage, true);
            int linkAt = this.locateInParent();
            this.file.setFreePage(this.pageNo);
            this.file.releaseCursor(this);
            this.parent.removeEntryAt(linkAt);
            this.parent.flush();
        }
        this.dataDirty = true;
        this.headerDirty = true;
        return true;
    }

    /**
     * Removes the branch entry at byte offset index by moving later entries down; an emptied
     * non-root branch is removed from its parent the same way an empty leaf is.
     */
    private void removeEntryAt(final int index) throws SQLException
    {
        final int step = this.file.keyLength + 4 + this.entrySize;
        BinarySearch.copy(this.data, index + step, this.data, index, (this.entryCount - 1) * step - index);
        --this.entryCount;
        ArrayUtil.writeInt(this.entryCount, this.header, 2, 2);

        /*
         * An empty node is unlinked from its siblings and removed from its parent.
         */
        if (this.parent != null && this.entryCount == 0)
        {
            this.writeLink(this.prevPage, this.nextPage, false);
            this.writeLink(this.nextPage, this.prevPage, true);
            int linkAt = this.locateInParent();
            this.file.setFreePage(this.pageNo);
            this.file.releaseCursor(this);
            this.parent.removeEntryAt(linkAt);
            this.parent.flush();
        }
        this.dataDirty = true;
        this.headerDirty = true;
    }

    /**
     * Remove the specified value from current node to an entry.
     */
    protected boolean removeKey(final byte[][] keys, final int value) throws SQLException
    {
        final byte[] key8 = ArrayUtil.numberBytes(value);
        return this.removeFromNode(keys, key8, value);
    }

    /**
     * Descends to the leaf holding the key with record value and removes it. Branches search like
     * putKeyFind: from the entry found for keys[1] or its insertion point, one child only when the
     * kind is not 1, stopping after a separator strictly above the key.
     */
    private boolean removeFromNode(final byte[][] keys, final byte[] key8, final int value) throws SQLException
    {
        if ((this.flags & MARK_LEAF) != 0)
        {
            return this.removeFromLeaf(keys, value);
        } else
        {
            final int node24Length = this.file.keyLength + 4 + this.entrySize;
            int index = BinarySearch.search(this.data, 0, this.entryCount, node24Length, keys[1]);
            int endIndex = this.entryCount;
            if (index < 0)
            {
                index = -1 - index;
            }
            if (this.file.kind != 1 && index < this.entryCount)
            {
                endIndex = index + 1;
            }
            int entryOffset = index * node24Length;
            for (int i = index; i < endIndex; ++i)
            {
                final int state = BinarySearch.compare(this.data, entryOffset, keys[1].length, keys[1]);
                if (state >= 0)
                {
                    final IndexCursor cursor = getChild(this, ArrayUtil.readInt(this.data, entryOffset + this.file.keyLength + 4, this.entrySize), entryOffset);
                    // A child that removed the entry is flushed; later children are tried only
                    // while their separators do not exceed the key.
                    if (cursor.removeFromNode(keys, key8, value))
                    {
                        cursor.flush();
                        return true;
                    }
                    if (state > 0)
                    {
                        break;
                    }
                }
                entryOffset += node24Length;
            }
        }
        return false;
    }
}
