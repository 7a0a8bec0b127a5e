package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.BitUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.RowVisitor;
import com.dorlafen.global.IdSet;
import com.valsalia.graph.ByteShift;

import java.sql.SQLException;

/**
 * An index B-tree page, either an index node or an inner block node (flag bit 1). A block node is
 * a bitmap of row ids starting at baseOffset. An index node holds entries 8 bytes apart: a key at
 * the entry start and a child page address at +4. Keys ascend, and each key is the highest row id
 * its child covers.
 */
public class BTreeIndexPage extends BTreePage {
    private int flags = 0;
    /**
     * -1 marks a missing neighbour; updateLink skips any link equal to -1.
     */
    private long prevPage = 0;//points to -1 if not exists.
    private long nextPage = 0;//points to -1 if not exists.
    private int baseOffset = 0;

    //flags
    protected static final int TYPE_LEAF = 0x00;	// bit 0 is cleared is a leaf node
    /**
     * Cleared by insertEntry and setInBlock once this page stops being the root.
     */
    protected static final int TYPE_ROOT = 0x01;	// bit 0 is set if root node
    protected static final int TYPE_INNER = 0x02;	// bit 1 is set if inner block node

    /**
     * 31 * 128 = 3968 row ids per block node; 3968 bits / 8 = 496 bytes, exactly the data area of
     * a block node.
     */
    private static final int PAGE_SPAN = 0x0001F << 7; // # of entries for block nodes. (3968)

    /**
     * 62 entries * 8 bytes = 496 bytes, which fits the 500-byte data area of an index node.
     */
    private static final int MAX_ENTRIES = 62; // # of entries for index nodes.(62)

    // cached offset of this page's entry in its parent node
    private int childIndex;

    protected BTreeIndexPage(IndexRoot metaData) throws SQLException {
        super(metaData);
        loadHeader();
    }

    /**
     * Reuses the cached page object when one exists, so every caller sees the same counts and
     * bitmap. ChildIndex is the byte offset of the parent entry, not an entry number.
     */
    private static BTreeIndexPage childAt(BTreeIndexPage parent, long childPage, int ChildIndex) throws SQLException {
        BTreePage child = parent.indexFile.getRow(parent, childPage);
        if (child == null) {
            child = new BTreeIndexPage(parent, childPage, ChildIndex);
            parent.indexFile.putRow(child);
        }
        return (BTreeIndexPage) child;
    }

    private BTreeIndexPage(BTreeIndexPage parent, long childPage, int childIndex) throws SQLException {
        super(parent, childPage);
        this.childIndex = childIndex;
        loadHeader();
    }

    /**
     * The 2-byte flags are read first because they decide the header size. A block node has a
     * 16-byte header with baseOffset at bytes 12-15; an index node has a 12-byte header. Both
     * total 512 bytes.
     */
    protected void loadHeader() throws SQLException {
        boolean block;

        byte[] buffer = new byte[0x02];
        indexFile.getIndex().read(pageNumber, buffer); // flags
        flags = ByteCodec.readInt(buffer, 0, 2);

        //load header
        block = (flags & 0x02) != 0; //inner block node
        if (block) { // bit 1 for inner block node
            header = new byte[0x10]; //16
            data = new byte[0x200 - 0x10]; //496
        } else {
            header = new byte[0x0C]; //12
            data = new byte[0x200 - 0x0C]; //500
        }

        indexFile.getIndex().readPage(pageNumber, header, data);
        // For a block node this is one past the highest bit position used; for an index node it is
        // the number of entries.
        count = ByteCodec.readInt(header, 2, 2);

        prevPage = ByteCodec.readInt(header, 4, 4);
        nextPage = ByteCodec.readInt(header, 8, 4);

        if (block) { // bit 1 for inner block node
            baseOffset = ByteCodec.getInt(header, 12, 4);
        }
    }

    /**
     * Always throws; this page type does not accept a filter on its keys.
     */
    public void collect(IdSet scan, ParamBlock node, KeyLayout exec)
            throws SQLException {
        throw ExceptionFactory.create("Inner error on optimize expression ", 393216);
    }

    /**
     * A block node tests its own bits. An index node descends into every child in order, without
     * pruning by key.
     */
    public void search(IdSet scan, byte[][] expValues, int comparisonType, Object value, int indexSubType) throws SQLException {

        ColumnMeta meta = indexFile;
        boolean block = (flags & 0x02) != 0; //inner block node
        if (block) {
            int i = 0; // bit 0 should not contain any address
            if (baseOffset == 0) i++;// skip the first index

            switch (comparisonType) {
                // Adds every position whose bit equals the wanted status.
                case 1036:
                case 1037: {
                    byte status = expValues[0][0];
                    for (; i < count; i++) {
                        // check index status
                        if (BitUtil.getBit(data[i / 8], i % 8) == status) {
                            scan.add(baseOffset + i);
                        }
                    }
                    break;
                }

                // Same bit test, but stops at the first match.
                case 1082: {
                    byte status = expValues[0][0];
                    for (; i < count; i++) {
                        // check index status
                        if (BitUtil.getBit(data[i / 8], i % 8) == status) {
                            scan.add(baseOffset + i);
                            break; // no need to scan more if already find it.
                        }
                    }
                    break;
                }

                // Each bit is unpacked into a one-byte key and passed to matchEntry; bit 0 of its
                // result marks a match.
                default: {
                    // unpack block and test
                    byte[] buffer = new byte[1];
                    for (; i < count; i++) {
                        buffer[0] = BitUtil.getBit(data[i / 8], i % 8);
                        if ((matchEntry(meta, buffer, 0, buffer.length, expValues, comparisonType, value, false) & 1) != 0)
                            scan.add(baseOffset + i);
                    }
                    break;
                }
            }
        } else {
            int offset = 0;
            for (int i = 0; i < count; i++) {
                // Passing the entry offset lets the child find its parent entry later without
                // scanning.
                BTreeIndexPage child = BTreeIndexPage.childAt(this, ByteCodec.getInt(data, offset + 4, pointerSize()), offset);
                child.search(scan, expValues, comparisonType, value, indexSubType);
                offset += 8;
            }
        }
    }

    /** The first row whose bit equals key[0], found as search's first-match case 1082 finds it, or 0. */
    public int lookupValue(byte[] key) throws SQLException {
        com.dorlafen.global.LongList rows = new com.dorlafen.global.LongList(1);
        search(rows, new byte[][]{key}, 1082, null, 0);
        return rows.size() == 0 ? 0 : (int) rows.getFirst();
    }

    /**
     * Every position below count is visited, whether its bit is set or cleared.
     */
    public void forEachRow(RowVisitor handle) throws SQLException {
        boolean block = (flags & 0x02) != 0; //inner block node
        if (block) {
            int offset = 0;
            int i = 0; // bit 0 should not contain any address
            if (baseOffset == 0) i++;// skip the first index
            for (; i < count; i++) {
                handle.visit((long) (baseOffset + i));
            }
        } else {
            int offset = 0;
            for (int i = 0; i < count; i++) {
                BTreeIndexPage child = BTreeIndexPage.childAt(this, ByteCodec.getInt(data, offset + 4, pointerSize()), offset);
                child.forEachRow(handle);
                offset += 8;
            }
        }
    }

    /**
     * @param rowIdVal data contains rid byte format to write to nodes
     * @param rid      the row id to update
     * @return true if ok, false otherwise.
     * @throws SQLException if erros occured
     */
    protected boolean delete(byte[] rowIdVal, long rid) throws SQLException {

        // Only changes positions already below count; it never grows a block or creates one, and
        // returns false when no block covers rid.
        boolean block = (flags & 0x02) != 0; //inner block node
        if (block) {
            int index = (int) (rid - baseOffset);
            if (index >= 0 && index < count) {

                // set the index bit
                if (rowIdVal[0] == 1) {
                    data[index / 8] = BitUtil.setBit(data[index / 8], index % 8);
                } else {
                    data[index / 8] = BitUtil.clearBit(data[index / 8], index % 8);
                }

                dirty = true;
                flush();
                return true;
            }
        } else {
            int offset = 0;
            for (int i = 0; i < count; i++) {
                // The first entry whose key is at least rid covers it, because keys are ascending
                // span ends.
                if (ByteCodec.getInt(data, offset, pointerSize()) >= rid) {
                    BTreeIndexPage page =
                            BTreeIndexPage.childAt(this, ByteCodec.getInt(data, offset + 4, pointerSize()), offset);
                    return page.delete(rowIdVal, rid);
                }
                offset += 8;
            }
        }

        return false;
    }

    /**
     * Header layout: flags at 0 (2 bytes), count at 2 (2), previous page at 4 (4), next page at 8
     * (4). Bytes 12-15 are left untouched.
     */
    protected final static void writeHeader(
            byte[] header,
            int flags, int count, long prevPageIndex, long nextPageIndex) {
        ByteCodec.writeInt(flags, header, 0, 2);
        ByteCodec.writeInt(count, header, 2, 2);
        ByteCodec.writeLong(prevPageIndex, header, 4, 4);
        ByteCodec.writeLong(nextPageIndex, header, 8, 4);
    }

    /**
     * Builds a new block node around rid. Example: rid 5000 gives baseOffset 3968 and indexBit
     * 1032, so count is 1033 and bit 0 of byte 16 + 129 = 145 is set. Count is set even when
     * rowIdVal is null.
     */
    protected static void initNode(byte[] page, int bit1Flag, byte[] rowIdVal, long rid, long prevPage, long nextPage) throws SQLException {

        //write the header
        long baseOffset = (rid / BTreeIndexPage.PAGE_SPAN) * BTreeIndexPage.PAGE_SPAN;
        ByteCodec.putLong(baseOffset, page, 12, 4);  //write baseOffset
        int indexBit = (int) (rid - baseOffset);
        writeHeader(page, bit1Flag, indexBit + 1, prevPage, nextPage);
        // set the index bit
        if (rowIdVal != null) {
            page[16 + indexBit / 8] =
                    BitUtil.setBit(page[16 + indexBit / 8], indexBit % 8);
        }
    }

    /**
     * The new node is appended at the current end of the index file.
     */
    private long writeNewNode(
            int bit1Flag, byte[] rowIdVal, long rid,
            int prevPageIndex, int nextPageIndex) throws SQLException {

        byte[] newPage = new byte[indexFile.getRowWidth()];
        BTreeIndexPage.initNode(newPage, bit1Flag, rowIdVal, rid, prevPageIndex, nextPageIndex);

        long nodePos = indexFile.getLength();
        indexFile.getIndex().write(nodePos, newPage);

        return nodePos;
    }

    /**
     * @param rowIdVal data contains rid byte format to write to nodes
     * @param rid      for insert
     * @return true if ok, false otherwise.
     * @throws SQLException if erros occured
     */
    protected boolean insert(byte[] rowIdVal, long rid) throws SQLException {

        // A block node takes the bit directly; an index node routes rid to the first child whose
        // key is at least rid.
        boolean block = (flags & 0x02) != 0; //inner block node
        if (block) {
            return setInBlock(rowIdVal, rid);
        }

        // continue search for the subnode address
        long childPage = 0;
        int offset = 0;
        for (int i = 0; i < count; i++) {
            // locate the suitable node
            if (ByteCodec.getInt(data, offset, pointerSize()) >= rid) {
                childPage = ByteCodec.getInt(data, offset + 4, pointerSize());
                break;
            }
            offset += 8;
        }

        // if no pointer found, create a new node
        if (childPage == 0) {
            // Address 0 means no entry covered rid, so offset is count * 8 and the new block is
            // appended after the last entry. Its key is the end of rid's span: rid 5000 gives 3968
            // + 3968 - 1 = 7935.
            long nodePos = writeNewNode(0x02, rowIdVal, rid, -1, -1);
            insertEntry(offset,
                    (((rid / BTreeIndexPage.PAGE_SPAN) * BTreeIndexPage.PAGE_SPAN) + BTreeIndexPage.PAGE_SPAN - 1),
                    (int) nodePos);
        } else {
            // construct the sub index
            BTreeIndexPage page = BTreeIndexPage.childAt(this, childPage, offset);
            return page.insert(rowIdVal, rid);
        }
        return true;
    }

    /**
     * Writes the neighbour's 4-byte link straight to the file (+4 for previous, +8 for next). The
     * neighbour is dropped from the cache so a stale copy is not reused.
     */
    private boolean updateLink(long nodePage, long linkPage, boolean prevPageLink)
            throws SQLException {
        if (nodePage == -1) return false;

        ColumnMeta meta = indexFile;
        // update the previous or next page link of the neighbour page
        meta.getIndex().writeLink(nodePage + (prevPageLink ? 4 : 8), linkPage);
        // release from cache
        indexFile.removeRowAt(nodePage);
        return true;
    }

    /**
     * offset is a byte offset into data. If the page is full (62 entries), it splits, and the
     * split can cascade into the parent.
     */
    private void insertEntry(int offset, long key, long addr) throws SQLException {
        ColumnMeta meta = indexFile;
        int entrySize = 8;
        if (BTreeIndexPage.MAX_ENTRIES > count) {
            // shift the following entries up by one entry
            ByteShift
                    .shift(data, offset, offset + entrySize, (count * entrySize) - offset);
            // insert the new entry
            ByteCodec.putLong(key, data, offset, pointerSize());
            ByteCodec.putLong(addr, data, offset + 4, pointerSize());

            // update entry count
            count += 1;
            ByteCodec.writeInt(count, header, 2, 2);
        } else {
            // split

            // create a new page and copy half data to it
            byte[] newNodePage = new byte[data.length];// back up buffer

            // half is the number of entries kept here. With count 62: inserting at entry 50 keeps
            // 41, at entry 25 keeps 31, at entry 10 keeps 20. Inserting at the first or last
            // position keeps 1 or 61, so neither page is left empty.
            int half = offset / entrySize;
            if (half == 0) {
                half += 1;
            } else if (half == count) {
                half -= 1;
            } else {
                if (half > (count * 2) / 3) {
                    half = (count * 2) / 3;
                } else if (half > count / 3)
                    half = count / 2;
                else
                    half = count / 3;
            }

            // [0,half) stays in the original buffer, the rest goes to the new buffer
            // +1 for the inserted element
            int newCount = count + 1 - half;

            // The new entry lands in this page. Entries from index half-1 onward move out, so this
            // page ends with exactly half entries.
            if (offset < half * entrySize) {
                // move the last half to the new buffer
                int halfOff2 = (half - 1) * entrySize; //calc it before update half
                ArgumentUtil.copy(data, halfOff2, newNodePage, 0, newCount * entrySize);

                // insert the index in the old page
                ByteShift.shift(data, offset, offset + entrySize, halfOff2 - offset);
                ByteCodec.putLong(key, data, offset, pointerSize());
                ByteCodec.putLong(addr, data, offset + 4, pointerSize());
            } else {
                // move the last half to the new buffer
                int halfOff2 = half * entrySize; //calc it before update half
                // The new entry lands in the new page, between the moved entries before and after
                // it.
                ArgumentUtil.copy(data, halfOff2, newNodePage, 0, offset - halfOff2);

                // insert into the new page
                ByteCodec.putLong(key, newNodePage, offset - halfOff2, pointerSize());
                ByteCodec.putLong(addr, newNodePage, offset - halfOff2 + 4, pointerSize());

                ArgumentUtil.copy(
                        data, offset,
                        newNodePage, offset - halfOff2 + entrySize,
                        (count * entrySize) - offset);
            }

            // A page that splits can no longer be the root.
            boolean rootPage = (flags & 0x01) != 0;
            if (rootPage) {
                // bit0 cleared
                flags = flags & 0xFFFE;
                ByteCodec.writeInt(flags, header, 0, 2);
            }
            // Taken before anything is written, so this is where the new half page goes.
            long newPage = meta.getLength();
            long rootPageAddress;
            if (parent == null) {
                // create a new page at end
                rootPageAddress = meta.getLength();
            } else {
                // reuse the current page address
                rootPageAddress = pageNumber;
                // This page is about to change, so the cached copy is dropped.
                meta.removeRowAt(pageNumber);
            }

            // save the new half page, linked back to the current page
            ByteCodec.writeInt(newCount, header, 2, 2);
            // The shared header still carries this page's flags and next link. The new half
            // therefore inherits the old next neighbour and points back to this page.
            ByteCodec.writeLong(rootPageAddress, header, 4, 4);
            meta.getIndex().writeAt(newPage, header, newNodePage);

            // The old next neighbour now has to point back to the new half.
            updateLink(nextPage, newPage, true);

            // setup the current half page
            count = half;
            // The header is reset for this half only after the new half has been written from it.
            ByteCodec.writeInt(count, header, 2, 2);
            ByteCodec.writeLong(prevPage, header, 4, 4);
            nextPage = newPage;
            ByteCodec.writeLong(nextPage, header, 8, 4);

            // The previous neighbour's next link is pointed at this half's address.
            updateLink(prevPage, rootPageAddress, false);

            if (parent == null) {
                // if current page is root, move its entries to a new page and make it the root of both halves
                meta.getIndex().writeAt(rootPageAddress, header, data);
                // half-1 ->rowID of last node contained in the current half page
                long key0 = ByteCodec.getInt(data, (half - 1) * entrySize, pointerSize());
                long addr0 = rootPageAddress;
                long key1 = ByteCodec.getInt(newNodePage, (newCount - 1) * entrySize, pointerSize());
                long addr1 = newPage;

                // This page becomes an index root with two entries, each keyed by the last key of
                // its half.
                initRoot(this, key0, addr0, key1, addr1);

            } else {
                // The parent's key for this page shrinks to this half's last key. A new entry for
                // the new half is then inserted right after it.
                int childOff = findChildPosition();

                // use rowIdVal[half-1] as the entry key for old's caddress
                long valueToInsert = ByteCodec.getInt(data, (half - 1) * entrySize, pointerSize());

                // write the new entry value of old's key at current rowIdVal[childOff]
                ByteCodec.putLong(valueToInsert, parent.data, childOff, pointerSize());

                valueToInsert = ByteCodec.getInt(newNodePage, (newCount - 1) * entrySize, pointerSize());

                // find the new sibling position and insert it behand the original
                ((BTreeIndexPage) parent).insertEntry(childOff + entrySize, valueToInsert, newPage);
            }
        }

        // The parent has been updated before this page is committed.
        changed = true;
        dirty = true;
        // write current and new blocks
        flush();
    }

    /**
     * scan parent node to find(and cache in childIndex) this page's position
     * in its parent node.
     */
    private final int findChildPosition() throws SQLException {
        // Returns the byte offset of this page's entry in the parent and caches it in childIndex.
        // Throws 143360 when there is no parent or no entry matches.
        if (parent == null) {
            // error
            throw ExceptionFactory.create(new StringBuffer()
                            .append("Please reindex index expression ")
                            .append(indexFile.expression)
                            .append(": Failed to find his parent node ")
                            .append("for a child index node at:")
                            .append(pageNumber)
                            .toString(),
                    143360);
        }

        // search the child position in its parent block
        BTreePage parentPage = parent;
        {
            // Stored child addresses are read back as int, so the page offset is compared as int.
            int childAddr = (int) pageNumber;

            // cached child offset match first
            if (childAddr == ByteCodec.getInt(parentPage.data, childIndex + 4, pointerSize())) {
                // got it
                return childIndex;
            }

            // cached child offset not match, scan.
            childIndex = 0;
            // Linear scan; childIndex keeps the last offset tried, so a miss leaves it past the
            // last entry.
            for (int i = 0; i < parentPage.count; i++) {
                if (ByteCodec.getInt(parentPage.data, childIndex + 4, pointerSize()) == childAddr) {
                    return childIndex;
                }
                childIndex += 8;// skip to next entry
            }
        }

        // error.
        throw ExceptionFactory.create(new StringBuffer()
                        .append("Please reindex index expression ")
                        .append(indexFile.expression)
                        .append(": Failed to find a child node at:")
                        .append(pageNumber).append(" in his parent node.")
                        .toString(),
                143360);
    }

    /** Sets every byte of the data area to value. */
    private void fillData(byte value) {
        ArgumentUtil.fillBytes(data, value);
    }

    /**
     * Turns the page into an index root holding two entries, with no neighbours.
     */
    private static final void initRoot(BTreeIndexPage root,
                                       long key0, long addr0,
                                       long key1, long addr1) {
        // switch from a block node header to an index node header if needed
        if (root.header.length == 0x10) {
            // A 16-byte block header is swapped for a 12-byte index header, and the data area is
            // refilled so old bitmap bytes are cleared.
            root.header = new byte[0x0C];
            root.data = new byte[0x200 - 0x0C];
            root.fillData(root.indexFile.getFillByte());
        }

        // set's as root
        root.flags = TYPE_ROOT;
        // Only the root flag remains set; the inner block bit is cleared.
        ByteCodec.writeInt(root.flags, root.header, 0, 2);
        // store the count
        root.count = 2;
        ByteCodec.writeInt(root.count, root.header, 2, 2);
        root.prevPage = -1;
        ByteCodec.writeLong(root.prevPage, root.header, 4, 4);
        root.nextPage = -1;
        ByteCodec.writeLong(root.nextPage, root.header, 8, 4);

        // store the 2 index
        int off = 0;
        // Keys are written as 4 bytes; addresses use pointerSize().
        ByteCodec.putLong(key0, root.data, off, 4); // key 0
        off += 4;
        ByteCodec.putLong(addr0, root.data, off, root.pointerSize()); // addr 0
        off += root.pointerSize();
        ByteCodec.putLong(key1, root.data, off, 4); // key 1
        off += 4;
        ByteCodec.putLong(addr1, root.data, off, root.pointerSize()); // addr 1
    }

    /**
     * Inside this block's span, only a bit changes. Otherwise a neighbouring block node is created
     * for rid's span and registered with the parent, or with this page when it is the root.
     */
    private boolean setInBlock(byte[] rowIdVal, long rid) throws SQLException {

        ColumnMeta meta = indexFile;

        // Negative when rid lies before this block. Example: baseOffset 3968 and rid 100 give
        // -3868.
        int index = (int) (rid - baseOffset);
        if (index >= 0 && index < BTreeIndexPage.PAGE_SPAN) {
            // set the index bit
            if (rowIdVal[0] == 1) {
                data[index / 8] = BitUtil.setBit(data[index / 8], index % 8);
            } else {
                data[index / 8] = BitUtil.clearBit(data[index / 8], index % 8);
            }

            // update node count
            if (index >= count) {
                // count grows to cover the new position, so search and forEachRow reach it.
                count = index + 1;
                ByteCodec.writeInt(count, header, 2, 2);
            }

            changed = true;
            dirty = true;
            flush();

            return true;
        }

        long oldPage;
        long nodePage;

        // As root, this page's block contents move elsewhere, because this page turns into the
        // index root.
        if (parent == null) {
            oldPage = meta.getLength();
        } else {
            oldPage = (int) pageNumber;
            meta.removeRowAt(pageNumber);
        }

        nodePage = meta.getLength();
        byte[] newPage = new byte[meta.getRowWidth()];
        // A rid before this block links the new node in front of it; otherwise the new node goes
        // after it.
        if (index < 0) {
            BTreeIndexPage.initNode(newPage, 0x02, rowIdVal, rid, prevPage, oldPage);
            prevPage = nodePage;
            ByteCodec.writeLong(prevPage, header, 4, 4);
        } else {
            BTreeIndexPage.initNode(newPage, 0x02, rowIdVal, rid, oldPage, nextPage);
            nextPage = nodePage;
            ByteCodec.writeLong(nextPage, header, 8, 4);
        }

        //bit0 cleared
        if ((flags & TYPE_ROOT) != 0) {
            flags = (flags & 0xFFFE);
            ByteCodec.writeInt(flags, header, 0, 2);
        }

        // store old page & new page
        meta.getIndex().writeAt(oldPage, header, data);
        // Both block nodes are written before the root or parent refers to them.
        meta.getIndex().write(nodePage, newPage);

        if (parent == null) {
            long key0;
            long addr0;
            long key1;
            long addr1;
            // Root entries are ordered by span, each keyed by its span's last row id.
            if (index <= 0) {
                // new first
                key0 = (((rid / BTreeIndexPage.PAGE_SPAN) * BTreeIndexPage.PAGE_SPAN) + BTreeIndexPage.PAGE_SPAN - 1);
                addr0 = nodePage;//new
                key1 = (baseOffset + BTreeIndexPage.PAGE_SPAN - 1);
                addr1 = oldPage;
            } else {
                // old first
                key0 = (baseOffset + BTreeIndexPage.PAGE_SPAN - 1);
                addr0 = oldPage;
                key1 = (((rid / BTreeIndexPage.PAGE_SPAN) * BTreeIndexPage.PAGE_SPAN) + BTreeIndexPage.PAGE_SPAN - 1);
                addr1 = nodePage;//new
            }

            initRoot(this, key0, addr0, key1, addr1);

            changed = true;
            dirty = true;
            flush();
        } else {
            // get the current entry offset in the parent
            int childOff = findChildPosition();

            // The new block's entry goes right after this page's entry in the parent, or right
            // before it when rid lies before this block.
            BTreeIndexPage parentIndexPage = (BTreeIndexPage) parent;
            if (childOff >= 0 && index >= 0) {
                childOff += 8;
            }

            // Key is the last row id of rid's span.
            long key1 = (((rid / BTreeIndexPage.PAGE_SPAN) * BTreeIndexPage.PAGE_SPAN) + BTreeIndexPage.PAGE_SPAN - 1);
            long addr1 = nodePage;//new
            parentIndexPage.insertEntry(childOff, key1, addr1);
        }
        return true;
    }
}
