/*
 * Reads and edits one 1024-byte page of a B-tree index kept in a block file, loading each child
 * page on demand as a new NTXNode that links back to its parent. A page holds a 2-byte entry
 * count, then a table of 2-byte entry offsets with one more slot than the entry maximum, then the
 * entries themselves. Each entry is a 4-byte child page pointer, a 4-byte record number and the
 * key; the offset at slot entryCount leads to the trailing right child. insert adds an entry and
 * splits a full page by moving entries into a new child page, while insertEntry finds and removes
 * the entry matching both key and record number. The listing and search walks visit pages in key
 * order and append to one shared result list; every change goes into countBytes and pageData, is
 * marked dirty and is written back by flush.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;
import com.valsalia.sql.Money;

import java.math.BigDecimal;
import java.sql.SQLException;

class NTXNode extends Node
{

    /**
     * Opens the root page named by the header. A root has no parent, so findSlotInParent called on
     * it throws.
     */
    protected NTXNode(NTXHeader header) throws SQLException
    {
        parent = null;
        sibling = null;
        this.header = header;
        pointer = this.header.rootNodePointer;
        loadPage();
    }

    /**
     * Opens a child page at pageOffset. parentSlot is the index in parent.pageData of the entry
     * whose child pointer led here, and findSlotInParent tries it first.
     */
    private NTXNode(NTXNode parent, int pageOffset, int parentSlot) throws SQLException
    {
        this.parent = null;
        sibling = null;
        this.parent = parent;
        header = this.parent.header;
        pointer = pageOffset;
        this.parentSlot = parentSlot;
        loadPage();
    }

    /**
     * Removes the entry at slot and flushes. With a single entry left, the page is replaced by its
     * trailing child, or for the root the child's content is pulled up.
     */
    private synchronized void removeEntry(int slot) throws SQLException
    {
        if(entryCount > 1)
        {
            // Entry offsets count from the start of the block, so subtracting countBytes.length
            // (2) turns them into pageData indexes; the same conversion recurs throughout.
            int entryOffset = ByteUtils.readIntLE(pageData, slot << 1, 2);
            // Shifts every later entry down by one entry size over the removed one, and the extra
            // 4 bytes carry the trailing child pointer. Example: with 3 entries and slot 1,
            // 2*mode+4 bytes move.
            ByteUtils.moveBytes(pageData, (entryOffset - countBytes.length) + header.mode, entryOffset - countBytes.length, (entryCount - slot) * header.mode + 4);
            entryCount--;
            writeCount(countBytes, entryCount);
        } else
        {
            // With one entry, slot 1 holds the offset of the trailing child pointer.
            int entryOffset = ByteUtils.readIntLE(pageData, 2, 2);
            if(entryOffset != 0)
            {
                int pagePointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
                if(parent != null)
                {
                    // This page is released and the parent's pointer to it is redirected to the
                    // trailing child, so that child takes this page's place in the tree.
                    header.setFreeNodePointer(pointer);
                    ByteUtils.writeIntLE(pagePointer, parent.pageData, findSlotInParent(), 4);
                    parent.pageDirty = true;
                    parent.flush();
                } else
                {
                    // The root takes over the content of its only child page.
                    NTXNode page = new NTXNode(this, pagePointer, entryOffset - countBytes.length);
                    // The child page is released and its count and bytes are taken over by the
                    // root, which keeps its own block position.
                    header.setFreeNodePointer(pagePointer);
                    entryCount = page.entryCount;
                    countBytes = page.countBytes;
                    pageData = page.pageData;
                }
            } else
            {
                // With no child left, the page becomes empty and its whole entry area, depth
                // entries plus the trailing pointer, is zeroed.
                entryCount = 0;
                writeCount(countBytes, entryCount);
                int slotOffset = ByteUtils.readIntLE(pageData, 0, 2);
                ByteUtils.zeroRange(pageData, slotOffset - countBytes.length, header.depth * header.mode + 4);
            }
        }
        countDirty = true;
        pageDirty = true;
        flush();
    }

    /**
     * Packs the record number into 4 little-endian bytes so insertIntoNode can compare it with the
     * stored record field.
     */
    protected boolean insertEntry(byte keyBytes[][], int recordNumber) throws SQLException
    {
        return insertIntoNode(keyBytes, ByteUtils.intToBytesLE(recordNumber), recordNumber);
    }

    /**
     * Searches this page and its descendants for the entry whose key equals keyBytes[0] and whose
     * record bytes equal pointerBytes, then removes it with removeEntry. Returns true once removed
     * and false when no such entry exists.
     */
    private synchronized boolean insertIntoNode(byte keyBytes[][], byte pointerBytes[], int recordNumber)
        throws SQLException
    {
        int childPointer = 0;
        int slot;
        for(slot = 0; slot < entryCount; slot++)
        {
            int entryOffset = ByteUtils.readIntLE(pageData, slot << 1, 2);
            if(entryOffset != 0)
            {
                int cmp = ByteUtils.compareRawKeys(pageData, (entryOffset - countBytes.length) + 8, keyBytes[0]);
                // A stored key not below the search key can have equal keys in its left child, so
                // that subtree is searched first.
                if(cmp >= 0)
                {
                    childPointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
                    if(childPointer != 0 && new NTXNode(this, childPointer, entryOffset - countBytes.length).insertIntoNode(keyBytes, pointerBytes, recordNumber))
                        return true;
                }
                // A larger stored key ends the scan, because later entries are larger still.
                if(cmp > 0)
                    break;
                if(cmp == 0 && ByteUtils.compareRawKeys(pageData, (entryOffset - countBytes.length) + 4, pointerBytes) == 0)
                {
                    // An entry with no left child is removed right here.
                    if(childPointer == 0)
                    {
                        removeEntry(slot);
                        return true;
                    }
                    NTXNode page = new NTXNode(this, childPointer, entryOffset - countBytes.length);
                    if(page.insertIntoNode(keyBytes, pointerBytes, recordNumber))
                        return true;
                }
            }
        }
        // After the scan, the child under the slot where it stopped is searched; if every entry
        // was smaller, that is the trailing right child.
        int entryOffset = ByteUtils.readIntLE(pageData, slot << 1, 2);
        if(entryOffset != 0)
        {
            int pagePointer2 = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
            if(pagePointer2 != 0)
            {
                NTXNode page = new NTXNode(this, pagePointer2, entryOffset - countBytes.length);
                return page.insertIntoNode(keyBytes, pointerBytes, recordNumber);
            }
        }
        return false;
    }

    /**
     * Returns all keys as Strings in key order. An empty tree gives an empty list.
     */
    protected ObjectList collectKeys() throws SQLException
    {
        ObjectList result = ObjectList.createList();
        collectKeysInto(result);
        return result;
    }

    /**
     * Walks in order: each entry's left child is listed before its key, and the trailing child
     * comes after all entries. The loop index pagePointer counts slots. Each key becomes a String
     * of keyLength bytes in the platform default charset.
     */
    private final synchronized void collectKeysInto(ObjectList result) throws SQLException
    {
        int pagePointer;
        for(pagePointer = 0; pagePointer < entryCount; pagePointer++)
        {
            int entryOffset = ByteUtils.readIntLE(pageData, pagePointer << 1, 2);
            if(entryOffset == 0)
                continue;
            int childPagePointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
            if(childPagePointer != 0)
            {
                NTXNode page = new NTXNode(this, childPagePointer, entryOffset - countBytes.length);
                page.collectKeysInto(result);
            }
            result.append(new String(pageData, (entryOffset - countBytes.length) + 8, header.keyLength));
        }

        int entryOffset = ByteUtils.readIntLE(pageData, pagePointer << 1, 2);
        if(entryOffset != 0)
        {
            int childPagePointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
            if(childPagePointer != 0)
            {
                NTXNode page = new NTXNode(this, childPagePointer, entryOffset - countBytes.length);
                page.collectKeysInto(result);
            }
        }
    }

    protected static final byte[] createPage(int maxItems, int modesize)
    {
        byte block[] = new byte[1024];
        writeKeyPointers(maxItems, modesize, block, 2);
        return block;
    }

    private static final int readCount(byte countBytes[])
    {
        return ByteUtils.readIntLE(countBytes, 0, 2);
    }

    /**
     * Turns a value into key bytes whose bytewise order follows value order for the type code
     * given. A null value gives a zero-filled array of keyLength bytes, maxItems sets the decimal
     * scale, indexType selects string alignment, and an unlisted type code throws.
     */
    private static final byte[] toKeyBytes(int targetType, Object value, int keyLength, int maxItems, int indexType, String encoding)
        throws SQLException
    {
        if(value == null)
            return new byte[keyLength];
        switch(targetType)
        {
        // A single-byte key, chosen by ValueOperations.toBoolean.
        case -7:
            byte isTrue[] = new byte[1];
            if(ValueOperations.toBoolean(value))
                isTrue[0] = 84;
            else
                isTrue[0] = 70;
            return isTrue;

        case -6:
        case -5:
        case 4:
        case 5:
        case 1111:
            int intkey = 0;
            // Non-Numbers go through ValueOperations.toInt. A Money uses its long value divided by
            // 100, truncated, and other Numbers use intValue.
            if(!(value instanceof Number))
                intkey = ValueOperations.toInt(value);
            else
            if(value instanceof Money)
                intkey = (int)(((Money)value).getValue() / 100L);
            else
                intkey = ((Number)value).intValue();
            // Flip the sign bit so that keys sort correctly as unsigned bytes.
            if(intkey >= 0)
                intkey |= 0x80000000;
            else
                intkey &= 0x7fffffff;
            // Example: -1 (0xFFFFFFFF) becomes 0x7FFFFFFF, 0 becomes 0x80000000 and 1 becomes
            // 0x80000001, written big-endian so they compare as -1 < 0 < 1.
            return ByteUtils.intToBytesBE(intkey);

        case 2:
        case 3:
            BigDecimal bd = null;
            if(value instanceof BigDecimal)
                bd = (BigDecimal)value;
            else
                bd = new BigDecimal(ValueOperations.toDouble(value));
            // The scale is the header's maxItems, which encodeKey passes in.
            bd = bd.setScale(maxItems, 6);
            byte key[] = TextUtil.encodeString(bd.toString(), encoding);
            // The decimal text is right-aligned behind zero bytes, and text longer than keyLength
            // throws. Example: 3.5 at scale 2 is "3.50"; with keyLength 8 in a single-byte
            // encoding it becomes four zero bytes followed by those 4 characters.
            if(key.length != keyLength)
                if(key.length < keyLength)
                {
                    byte temp[] = new byte[keyLength];
                    int padzero = temp.length - key.length;
                    for(int i = 0; i < padzero; i++)
                        temp[i] = 0;

                    for(int i = 0; i < key.length; i++)
                        temp[padzero + i] = key[i];

                    key = temp;
                } else
                {
                    throw new SQLException("Overflow Error: Can't set a numeric value in NTX index file!", "Data exception", 0x22000);
                }
            return key;

        case 6:
        case 7:
        case 8:
            double realkey = ValueOperations.toDouble(value);
            byte realkeyBytes[] = ByteUtils.doubleToBytesIEEE(realkey);
            // Positive values get the sign bit set, negative values are inverted, so the bytes sort in numeric order.
            if(realkey >= 0.0D)
                realkeyBytes[0] |= 0x80;
            else
                for(int i = 0; i < realkeyBytes.length; i++)
                    realkeyBytes[i] ^= 0xffffffff;

            return realkeyBytes;

        case 91:
        case 92:
        case 93:
            return DateUtil.toDateBytes(ValueOperations.toDate(value));

        case 1:
        case 12:
        case -3:
        case -1:
            byte rawkey[] = ValueOperations.toBytes(value, encoding);
            // A converted value of exactly keyLength bytes is used unchanged; any other is cut to
            // keyLength or padded with spaces (32).
            if(rawkey.length == keyLength)
                return rawkey;
            key = new byte[keyLength];
            // Example with keyLength 4: "AB" becomes "AB  ", or "  AB" when right-aligned. A
            // longer value keeps its first 4 bytes in both modes, since fill is then 0.
            int keylen = rawkey.length <= key.length ? rawkey.length : key.length;
            if(indexType == 393224)
            {
                // Right-aligned key, padded with leading spaces.
                int fill = key.length > rawkey.length ? key.length - rawkey.length : 0;
                int i = 0;
                for(; i < fill; i++)
                    key[i] = 32;

                for(i = 0; i < keylen; i++)
                    key[fill + i] = rawkey[i];

            } else
            {
                int i = 0;
                for(; i < keylen; i++)
                    key[i] = rawkey[i];

                for(i = keylen; i < key.length; i++)
                    key[i] = 32;

            }
            return key;
        }
        throw new SQLException((new StringBuffer()).append("Failed to transfer class ").append(value.getClass().getName()).append(": ").append(value).append(" to byte[] because data type is ").append(targetType).append(".").toString(), "Data exception", 0x22000);
    }

    /**
     * Both slots of the returned pair are the same array, and this class reads only slot 0. The
     * header's maxItems becomes the decimal scale and its signature the string alignment selector.
     */
    protected byte[][] encodeKey(Object key, String encoding) throws SQLException
    {
        byte keyArray[][] = new byte[2][];
        keyArray[0] = toKeyBytes(header.getKeyCode(), key, header.keyLength, ((NTXHeader)header).maxItems, ((NTXHeader)header).signature, encoding);
        keyArray[1] = keyArray[0];
        return keyArray;
    }

    /**
     * Builds a fresh page holding entries start to end-1 of this page.
     */
    private byte[] copyRangeToPage(int start, int end, int rightSibling)
    {
        byte result[] = createPage(header.depth, header.mode);
        int count = end - start;
        writeCount(result, count);
        // The entries sit next to each other, so one copy moves all of them. The target comes from
        // the new page's first offset at block byte 2, which needs no adjustment because result
        // includes the count bytes.
        ByteUtils.copyBytes(pageData, ByteUtils.readIntLE(pageData, start << 1, 2) - countBytes.length, result, ByteUtils.readIntLE(result, countBytes.length, 2), count * header.mode);
        // rightSibling becomes the new page's trailing child pointer, stored at the offset for
        // slot count.
        if(rightSibling != 0)
        {
            int slotOffset = ByteUtils.readIntLE(result, countBytes.length + (count << 1), 2);
            ByteUtils.writeIntLE(rightSibling, result, slotOffset, 4);
        }
        return result;
    }

    /**
     * Gets a node position from the header, writes the new page there and returns that position
     * for use as a child pointer.
     */
    private synchronized int allocatePage(int start, int end, int rightSibling) throws SQLException
    {
        int pagePointer = header.allocateNode();
        header.getBlock().writeBytes(pagePointer, copyRangeToPage(start, end, rightSibling));
        return pagePointer;
    }

    /**
     * Returns the index in parent.pageData of the child pointer that holds this page's position.
     * It tries the cached parentSlot first, then scans the parent's entries and updates the cache.
     * A missing parent or a pointer that can't be found throws an integrity SQLException that asks
     * for a reindex.
     */
    private final synchronized int findSlotInParent() throws SQLException
    {
        if(parent != null)
        {
            byte pageBytes[] = ByteUtils.intToBytesLE(pointer);
            if(ByteUtils.compareBytes(parent.pageData, parentSlot, 4, pageBytes, 0, pageBytes.length) == 0)
                return parentSlot;
            parentSlot = 0;
            for(int i = 0; i < parent.entryCount << 1; i += 2)
            {
                parentSlot = ByteUtils.readIntLE(parent.pageData, i, 2) - countBytes.length;
                if(ByteUtils.compareBytes(parent.pageData, parentSlot, 4, pageBytes, 0, pageBytes.length) == 0)
                    return parentSlot;
            }

            throw new SQLException((new StringBuffer()).append("Please reindex ").append(header.rawKeyExpression).append(": Failed to find a child node at:").append(pointer).append(" in his parent node.").toString(), "Integrity constraint violation", 0x23000);
        } else
        {
            throw new SQLException((new StringBuffer()).append("Please reindex ").append(header.rawKeyExpression).append(": Failed to find his parent node for a child index node at:").append(pointer).toString(), "Integrity constraint violation", 0x23000);
        }
    }

    /**
     * countBytes and pageData together span the 1024-byte page: 2 count bytes, then 1022 bytes of
     * offset table and entries. Both arrays go to the block at pointer, and the count is decoded
     * afterwards.
     */
    private synchronized void loadPage() throws SQLException
    {
        countBytes = new byte[2];
        pageData = new byte[1022];
        header.getBlock().writeParts(pointer, countBytes, pageData);
        entryCount = readCount(countBytes);
    }

    /**
     * Writes a new entry at slot, splitting first when the page is full. On an internal page with
     * room, it first tries to push the preceding entry down into that entry's child, or into a new
     * one-entry page when it has none. It then reuses that place for the new key, with the page as
     * the left child; otherwise later entries shift up.
     */
    private synchronized void insertAt(int slot, byte key[][], int recordNumber) throws SQLException
    {
        if(header.depth > entryCount)
        {
            int leftSibling = 0;
            boolean reusedEntry = false;
            if(slot > 0)
            {
                int slotOffset = ByteUtils.readIntLE(pageData, 0, 2);
                // A nonzero child under slot 0 marks this page as internal.
                int lastChild = ByteUtils.readIntLE(pageData, slotOffset - countBytes.length, 4);
                if(lastChild != 0)
                {
                    int entryOffset = ByteUtils.readIntLE(pageData, slot - 1 << 1, 2);
                    int childPointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
                    if(childPointer != 0)
                    {
                        // Push the preceding entry down into its child page if that page has room.
                        NTXNode leftNode = new NTXNode(this, childPointer, entryOffset - countBytes.length);
                        if(leftNode.entryCount < header.depth)
                        {
                            byte key2[] = ByteUtils.copyRange(pageData, (entryOffset - countBytes.length) + 8, header.mode);
                            int recordNumber2 = ByteUtils.readIntLE(pageData, (entryOffset - countBytes.length) + 4, 4);
                            leftNode.insert(encodeKey(key2, null), recordNumber2);
                            leftSibling = childPointer;
                            reusedEntry = true;
                        }
                    } else
                    {
                        leftSibling = allocatePage(slot - 1, slot, 0);
                        reusedEntry = true;
                    }
                    // Example: 3 entries, slot 2, and slot 1's child has room. Slot 1's key moves
                    // into that child, the count drops to 2 and slot to 1, the new key overwrites
                    // slot 1, and the count returns to 3.
                    if(reusedEntry)
                    {
                        entryCount--;
                        slot--;
                    }
                }
            }
            int entryOffset = ByteUtils.readIntLE(pageData, slot << 1, 2);
            // Opens a gap: later entries and the trailing child pointer move up by one entry.
            if(!reusedEntry)
                ByteUtils.moveBytes(pageData, entryOffset - countBytes.length, (entryOffset - countBytes.length) + header.mode, (entryCount - slot) * header.mode + 4);
            ByteUtils.writeIntLE(leftSibling, pageData, entryOffset - countBytes.length, 4);
            ByteUtils.writeIntLE(recordNumber, pageData, (entryOffset - countBytes.length) + 4, 4);
            ByteUtils.copyInto(key[0], pageData, (entryOffset - countBytes.length) + 8);
            entryCount++;
            writeCount(countBytes, entryCount);
        } else
        {
            // Page is full: move entries into a new child page, then insert again.
            int firstSlot = slot == 0 ? 1 : 0;
            int lastSlot = entryCount - 1;
            int movedCount = lastSlot - firstSlot;
            int entryOffset = ByteUtils.readIntLE(pageData, lastSlot << 1, 2);
            ByteUtils.writeIntLE(allocatePage(firstSlot, lastSlot, ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4)), pageData, entryOffset - countBytes.length, 4);
            ByteUtils.moveBytes(pageData, entryOffset - countBytes.length, (entryOffset - countBytes.length) - movedCount * header.mode, header.mode + 4);
            if(firstSlot > 0)
            {
                int slotOffset = ByteUtils.readIntLE(pageData, 0, 2);
                // The kept slot 0 gets an empty child page if it had none, which is what insertAt
                // checks to treat the page as internal.
                if(ByteUtils.readIntLE(pageData, slotOffset - countBytes.length, 4) == 0)
                    ByteUtils.writeIntLE(allocatePage(0, 0, 0), pageData, slotOffset - countBytes.length, 4);
            }
            entryCount -= movedCount;
            writeCount(countBytes, entryCount);
            // Zeroes the freed entry bytes that follow the new trailing child pointer.
            ByteUtils.zeroRange(pageData, ByteUtils.readIntLE(pageData, entryCount << 1, 2) - countBytes.length + 4, movedCount * header.mode);
            // Retries on the smaller page, which now either has room or passes the key to a child.
            insert(key, recordNumber);
        }
    }

    /**
     * Adds a key and record number. It finds the first entry whose key is greater (or not smaller,
     * for a non-normal index) and passes the key to that entry's child if it has one; a key above
     * every entry goes to the trailing child. Only when no child takes it is the entry written
     * here via insertAt and the page flushed.
     */
    protected synchronized boolean insert(byte key[][], int recordNumber) throws SQLException
    {
        int cmp = -1;
        int slot = 0;
        // Mode 18 matches stored keys greater than the new key and mode 20 matches greater or
        // equal, so an equal key stops the scan only on a non-normal index.
        int mode = header.indexType == 0 ? 18 : 20;
        do
        {
            if(slot >= entryCount)
                break;
            int entryOffset = ByteUtils.readIntLE(pageData, slot << 1, 2);
            if(entryOffset != 0)
            {
                cmp = ByteUtils.compareBytes(pageData, (entryOffset - countBytes.length) + 8, header.keyLength, key[0], 0, key[0].length);
                int flags = compareFlags(cmp, mode);
                if((flags & 1) != 0)
                {
                    int childPage = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
                    if(childPage != 0)
                    {
                        NTXNode childNode = new NTXNode(this, childPage, entryOffset - countBytes.length);
                        if(childNode.insert(key, recordNumber))
                            return true;
                    }
                    break;
                }
            }
            slot++;
        } while(true);
        // Checks for a duplicate using the last comparison, where 0 or either extreme int value
        // counts as equal. An INDEX_UNIQUE index returns false without inserting; any other
        // non-normal type throws.
        if(header.indexType != 0 && (cmp == 0 || cmp == 0x7fffffff || cmp == 0x80000000))
        {
            if(header.indexType == 1)
                return false;
            throw new SQLException((new StringBuffer()).append("Failed to insert a duplicate key of Record ").append(recordNumber).toString(), "Integrity constraint violation", 0x23000);
        }
        // The key is above every entry, so it goes to the trailing child when one exists.
        if(slot == entryCount)
        {
            int entryOffset = ByteUtils.readIntLE(pageData, entryCount << 1, 2);
            if(entryOffset != 0)
            {
                int childPage = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
                if(childPage != 0)
                {
                    NTXNode childNode = new NTXNode(this, childPage, entryOffset - countBytes.length);
                    return childNode.insert(key, recordNumber);
                }
            }
        }
        insertAt(slot, key, recordNumber);
        countDirty = true;
        pageDirty = true;
        flush();
        return true;
    }

    /**
     * Writes maxItems+1 offsets at block[offset], modesize apart. Example: maxItems 3 and modesize
     * 16 give 10, 26, 42, 58, the first just past the count and the table.
     */
    private static final void writeKeyPointers(int maxItems, int modesize, byte block[], int offset)
    {
        int keyStart = 2 + maxItems * 2 + 2;
        int pos = 0;
        // pos runs up to maxItems*2 inclusive; the extra offset locates the trailing child
        // pointer.
        for(int itemOffset = keyStart; pos <= maxItems * 2; itemOffset += modesize)
        {
            ByteUtils.writeIntLE(itemOffset, block, offset + pos, 2);
            pos += 2;
        }

    }

    private static final void writeCount(byte countBytes[], int count)
    {
        ByteUtils.writeIntLE(count, countBytes, 0, 2);
    }

    /**
     * Saves the header if it is dirty, then writes only the dirty parts: the count at pointer and
     * the entries right after it. Returns true if anything, the header included, was written.
     */
    protected boolean flush() throws SQLException
    {
        boolean headerFlushed = header.saveIfDirty();
        if(!countDirty && !pageDirty)
            return headerFlushed;
        if(countDirty)
        {
            header.getBlock().writeBytes(pointer, countBytes);
            countDirty = false;
        }
        if(pageDirty)
        {
            header.getBlock().writeBytes(pointer + countBytes.length, pageData);
            pageDirty = false;
        }
        return true;
    }

    /**
     * Walks in order and appends the record numbers of entries that meet flags against
     * keyArray[0]. A skip flag leaves the entry's left child unvisited, and a match appends the
     * record after its left child, which keeps key order. A stop flag returns at once without the
     * trailing child, but ends only this page's walk; the parent goes on with its next entry.
     */
    protected synchronized void collectMatchesInto(IntList result, int flags, byte keyArray[][]) throws SQLException
    {
        int pagePointer;
        for(pagePointer = 0; pagePointer < entryCount; pagePointer++)
        {
            int entryOffset = ByteUtils.readIntLE(pageData, pagePointer << 1, 2);
            if(entryOffset != 0)
            {
                int cmp = ByteUtils.compareBytes(pageData, (entryOffset - countBytes.length) + 8, header.keyLength, keyArray[0], 0, keyArray[0].length);
                int compareFlags = compareFlags(cmp, flags);
                if((compareFlags & 4) == 0)
                {
                    int childPagePointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
                    if(childPagePointer != 0)
                    {
                        NTXNode page = new NTXNode(this, childPagePointer, entryOffset - countBytes.length);
                        page.collectMatchesInto(result, flags, keyArray);
                    }
                }
                if((compareFlags & 2) != 0)
                    return;
                if((compareFlags & 1) != 0)
                {
                    int recordNumber = ByteUtils.readIntLE(pageData, (entryOffset - countBytes.length) + 4, 4);
                    result.append(recordNumber);
                }
            }
        }

        int entryOffset = ByteUtils.readIntLE(pageData, pagePointer << 1, 2);
        if(entryOffset != 0)
        {
            int childPagePointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
            if(childPagePointer != 0)
            {
                NTXNode page = new NTXNode(this, childPagePointer, entryOffset - countBytes.length);
                page.collectMatchesInto(result, flags, keyArray);
            }
        }
    }

    /**
     * Appends every record number in key order: for each entry its left child, then its record,
     * and the trailing child last.
     */
    protected final synchronized void collectAllInto(IntList result) throws SQLException
    {
        int pagePointer;
        for(pagePointer = 0; pagePointer < entryCount; pagePointer++)
        {
            int entryOffset = ByteUtils.readIntLE(pageData, pagePointer << 1, 2);
            if(entryOffset == 0)
                continue;
            int childPagePointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
            if(childPagePointer != 0)
            {
                NTXNode page = new NTXNode(this, childPagePointer, entryOffset - countBytes.length);
                page.collectAllInto(result);
            }
            int recordNumber = ByteUtils.readIntLE(pageData, (entryOffset - countBytes.length) + 4, 4);
            result.append(recordNumber);
        }

        int entryOffset = ByteUtils.readIntLE(pageData, pagePointer << 1, 2);
        if(entryOffset != 0)
        {
            int childPagePointer = ByteUtils.readIntLE(pageData, entryOffset - countBytes.length, 4);
            if(childPagePointer != 0)
            {
                NTXNode page = new NTXNode(this, childPagePointer, entryOffset - countBytes.length);
                page.collectAllInto(result);
            }
        }
    }

    private NTXNode parent;
    private NTXNode sibling;
    static final int NULL_POINTER = 0;
    private static final int PAGE_SIZE = 1024;
    private int parentSlot;
}
