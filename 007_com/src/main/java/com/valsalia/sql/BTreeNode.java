/*
 * Stores one page of a B-Tree index and runs lookups, scans, inserts, deletes and a bottom-up bulk
 * build over it. Each page has a 12-byte header and a data area of fixed-width entries, each a key
 * followed by a pointer; leaf entries point to record numbers and nonleaf entries point to child
 * pages. Judging by how the bulk build and insert maintain the keys, a nonleaf entry's key is the
 * largest key in its child subtree. Recursive methods descend through loadChild, which reuses
 * nodes cached in indexFile, so every caller sees the same node object for a page. Changes set
 * changed and dirty and then call flush; splits and sibling links are written straight to the
 * index file.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.RecordBuffer;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Errors;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.valsalia.country.ExternalSorter;
import com.valsalia.util.ByteArrays;
import java.sql.SQLException;

/** A node page of a B-Tree index.
 */
public class BTreeNode extends BTreePage {

    /** The type flags for the B-Tree node
     */
    protected static final int TYPE_DATA  = 0;

    protected static final int TYPE_INDEX = 1;

    /**
     * Used as a bit mask on nodeFlags (flag 0x0002), so a page is treated as a leaf when
     * (nodeFlags & TYPE_LEAF) != 0.
     */
    protected static final int TYPE_LEAF  = 2;

    /** Header flags of the node:

     0x0002 -- The node is a leaf node, with key values and record numbers
     0x0001 -- The node is the root node

     */
    private int nodeFlags = 0;

    /** Page numbers of the left and right sibling pages.
     */
    private int prevPage = 0;

    /**
     * updateSiblingLink treats -1 as "no sibling"; writeRootEntries and writeSortedNodes write -1
     * for the ends of a chain.
     */
    private int nextPage = 0;

    /** Cached offset of this node's entry in its parent, used by locateChildPosition()
     */
    private int cursorIndex;

    /** Finds the byte offset of the entry in the parent page that points to this node.
     */
    private final int locateChildPosition() throws SQLException
    {
        // Only a page that has a parent node can have an entry pointing to it, so a missing parent
        // is reported with error code 143360.
        if (this.parent == null) {
            throw Errors.create(new StringBuffer().append("Please reindex index expression ").append(indexFile.expression)
                    .append(": Failed to find his parent node for a child index node at:").append(pageNumber).toString(), 143360);
        }
        BTreePage parentPage = this.parent;
        int i = (int) pageNumber;
        // Fast path: if the cached offset still holds this page's number in its pointer part, the
        // parent is not rescanned.
        if (cursorIndex < parentPage.count
                && i == ByteCodec.readInt(parentPage.data, cursorIndex + indexFile.keyLength, parentPage.pointerSize())) {
            return cursorIndex;
        }
        // Slow path: the parent is scanned from offset 0, one entry (keyLength plus pointerSize
        // bytes) at a time, and the offset found stays in cursorIndex for the next call.
        cursorIndex = 0;
        for (int i1 = 0; i1 < parentPage.count; i1++) {
            if (ByteCodec.readInt(parentPage.data, cursorIndex + indexFile.keyLength, parentPage.pointerSize()) == i) {
                return cursorIndex;
            }
            cursorIndex += indexFile.keyLength + parentPage.pointerSize();
        }
        // Reached when no entry in the parent points to this page number.
        throw Errors.create(new StringBuffer().append("Please reindex index expression ").append(indexFile.expression)
                .append(": Failed to find a child node at:").append(pageNumber).append(" in his parent node.").toString(),
                143360);
    } /* end locateChildPosition() */

    /** Load the node of the given index file
     */
    protected BTreeNode(TableFile file) throws SQLException {
        super(file);
        // readHeader needs pageNumber and indexFile, so it must run after the superclass
        // constructor has set them.
        readHeader();
    }

    /** Try to load a child B-Tree node from cache, or create a new node
     * and put it into cache.
     */
    private static BTreeNode loadChild(
            BTreeNode node, int
        childPage, int position) throws SQLException
    {
        // The cache is checked first, so a node already loaded (and perhaps modified in memory) is
        // reused rather than read again from disk.
        BTreePage page = node.indexFile.getRow(node, childPage);
        if ( page == null  )
        {
            // A newly built node is put into the cache so that later traversals and parent updates
            // act on this same object.
            page = new BTreeNode(node, childPage, position);
            node.indexFile.putRow(page );
        }
        return (BTreeNode) page ;
    }

    private BTreeNode(BTreeNode   parentNode, int
            childPage, int        position) throws SQLException
    {
        super(parentNode, childPage);
        // The parent's byte offset for this child seeds the cache, so the first
        // locateChildPosition call takes the fast path.
        cursorIndex = position;
        readHeader();
    }

    /**
     * The B*-Tree page contains the following 12-byte header:
     * 0-01:  node flags
     * 2-03:  numRowsOnPage
     * 4-07:  previous page number
     * 8-11:  next page number
     */
    protected void readHeader() throws SQLException {
        // A page is getRowWidth() bytes; the first 12 bytes go to header and the rest to data, and
        // readPage fills both arrays.
        header = new byte[12];
        data   = new byte[indexFile.getRowWidth() - 12];
        indexFile.getIndex().readPage(pageNumber, header, data);
        nodeFlags = ByteCodec.readUnsignedShort(header, 0, 2);
        count     = ByteCodec.readUnsignedShort(header, 2, 2);
        prevPage  = ByteCodec.readUnsignedShort(header, 4, 4);
        nextPage  = ByteCodec.readUnsignedShort(header, 8, 4);
    }

    /** Collect record IDs in the B-Tree in key order
     */
    public final void collectAll(LongList list) throws SQLException {
        // The loop treats rowSize as the width of one entry, which is keyLength bytes of key plus
        // pointerSize bytes of pointer.
        int rowSize = ((TableFile) indexFile).rowSize;
        int offset  = 0;
        if ((nodeFlags & TYPE_LEAF) != 0)
        {
            for (int i1 = 0; i1 < count; i1++) {
                int recordNumber =
                    ByteCodec.readInt(data, offset + indexFile.keyLength, pointerSize());
                // Entries whose pointer is zero or negative are skipped and never reach the list.
                if (recordNumber > 0) {
                    list.add((long) recordNumber);
                }
                offset += rowSize;
            }
        } else // intermediate index nodes, or namely, nonleaf
        {
            // Children are visited depth-first in entry order, so record IDs are added in key
            // order.
            for (int i1 = 0; i1 < count; i1++) {
                loadChild(this, ByteCodec.readInt(data, offset + indexFile.keyLength, pointerSize()), offset)
                    .collectAll(list);
                offset += rowSize;
            }
        }
    }

    /** 根据查询条件组装rowIds
     * Scan index to collect record IDs of records that match the given keys.
     * The match result has bit 0x1 for a matching entry, 0x2 to stop scanning
     * and 0x4 to skip the subtree of a nonleaf entry.
     */
    public void search(com.dorlafen.global.IdSet result, byte[][] keys, int operator,
    Object argument, int option) throws SQLException {
        ColumnMeta indexFile = this.indexFile;
        int rowSize = ((TableFile) indexFile).rowSize;
        int offset  = 0;
        if ((nodeFlags & TYPE_LEAF) != 0) {
            int start = 0;
            int end = this.count;

            // For operator 1036 the scan starts at the binary-search position of keys[0] instead
            // of at the first entry.
            if (operator == 1036) {
                start = ArrayUtil.binarySearch(data, 0, this.count, rowSize, keys[0]);
                if (start < 0) {
                    // A negative search result encodes the insertion point as -1 - position; for
                    // example, -3 becomes 2.
                    start = -1 - start;
                }
                if (indexFile.isUnique()
                        && (start < this.count) &&
                        (indexFile.keyLength == keys[0].length)) {
                    // a unique index holds at most one entry for a full key
                    end = start + 1;
                }
                offset += start * rowSize;
            }
            // The loop below checks the stop bit 0x2 before the match bit 0x1, so an entry that
            // has both bits set is not added.
            for (int i4 = start; i4 < end; i4++) {
                int match =
                        matchEntry(indexFile,
                                data, offset, option, keys, operator, argument,
                                false);
                int pointerOffset = offset + indexFile.keyLength;
                if ((match & 2) != 0) {
                    return;
                }
                if ((match & 1) != 0) {
                    int recordNumber = ByteCodec.readInt(data, pointerOffset, pointerSize());
                    if (recordNumber > 0) {
                        result.add(recordNumber);
                    }
                }
                // This is the same as offset += rowSize, because pointerOffset is already offset +
                // keyLength.
                offset = pointerOffset + pointerSize();
            } // end for

        } else // nonleaf, to find the next deeper node
        {
            int start = 0;
            int end = this.count;
            if (operator == 1036) {
                start = ArrayUtil.binarySearch(data, 0, this.count, rowSize, keys[0]);
                if (start < 0) {
                    start = -1 - start;
                }
                if (indexFile.isUnique()
                        && (start < this.count) &&
                        (indexFile.keyLength == keys[0].length)) {
                    // a unique index holds at most one entry for a full key
                    end = start + 1;
                }
                // offset is still 0 here, so it becomes the byte offset of the first entry to
                // test.
                offset = start * rowSize;
            }
            for (int i4 = start; i4 < end; i4++) {
                int match =
                        matchEntry(indexFile,
                                data, offset, option, keys, operator, argument,
                                true);
                // Bit 0x4 skips this subtree. If it is set, a stop bit on the same entry is not
                // acted on and the loop goes on to the next entry.
                if ((match & 4) == 0)
                {
                    loadChild(this, ByteCodec.readInt(data, offset + indexFile.keyLength, pointerSize()), offset)
                        .search(result, keys, operator, argument, option);
                    // The stop bit only ends the scan after the child subtree has been searched,
                    // so matches in that subtree are still collected.
                    if ((match & 2) != 0)
                    {
                        return;
                    }
                }
                offset += rowSize;
            } // end for
        } // end if and else
    }

    /** Scan index to collect record IDs of records that pass the BTree filters
     *
     */
    public void collect(com.dorlafen.global.IdSet result, ParamBlock filter, KeyLayout context)
        throws SQLException
    {
        ColumnMeta indexFile = this.indexFile;
        int rowSize = ((TableFile) indexFile).rowSize;
        int offset  = 0;
        if ((nodeFlags & TYPE_LEAF) != 0)
        {
            // The pattern follows search: the stop bit ends the leaf scan before a match is taken,
            // and record numbers that are not positive are ignored.
            for (int i1 = 0; i1 < count; i1++) {
                int match =
                    FilterCondition.matchRows(data, offset, indexFile, filter.columnTypes,
                        filter.keys, filter.encodedCache, filter.values, context);
                int pointerOffset = offset + indexFile.keyLength;
                if ((match & 2) != 0) {
                    return;
                }
                if ((match & 1) != 0) {
                    int recordNumber =
                        ByteCodec.readInt(data, pointerOffset, pointerSize());
                    if (recordNumber > 0) {
                        result.add(recordNumber);
                    }
                }
                offset = pointerOffset + pointerSize();
            }
        } else { // intermediate index nodes, i.e. nonleaf

            for (int i1 = 0; i1 < count; i1++) {
                int match =
                    FilterCondition.matchRows(data, offset, indexFile, filter.columnTypes,
                        filter.keys, filter.encodedCache, filter.values, context);
                // For nonleaf entries, a clear 0x4 bit means descend into the child; the 0x2 bit
                // stops the scan only after that descent.
                if ((match & 4) == 0) {
                    loadChild(this, ByteCodec.readInt(data, offset + indexFile.keyLength, pointerSize()), offset)
                        .collect(result, filter, context);
                    if ((match & 2) != 0) {
                        return;
                    }
                } // end if
                offset += rowSize;
            }
        }
    } // end collect

    /**
     * Lookup a leaf or non-leaf node(s) of the B*-Tree by its index field(s)
     */
    public int lookupValue(byte[] b) throws SQLException {
        int i = 0;
        if ((nodeFlags & TYPE_LEAF) != 0) {

            int rowSize = ((TableFile) indexFile).rowSize;

            int end = this.count;
            // The binary search gives the first candidate entry; in a unique index only that one
            // entry is checked.
            int i1 = ArrayUtil.binarySearch(data, 0, this.count, rowSize, b);
            if (i1 < 0) {
                i1 = -1 - i1;
            }
            if (indexFile.isUnique() && (i1 < this.count)) {
                end = i1 + 1;
            }
            i = i1 * rowSize;

            for (int i2 = i1; i2 < end; i2++) {
                // The key is compared first, and i is then moved past the key so that a match can
                // read its pointer at i.
                int cmp = indexFile.compareRange(data, i, indexFile.keyLength, b);

                i += indexFile.keyLength;
                // Entries are sorted, so a key greater than b means b is not on this leaf and 0 is
                // returned.
                if (cmp > 0) {
                    return 0;
                }
                if (cmp == 0) {
                    return ByteCodec.readInt(data, i, pointerSize());
                }
                i += pointerSize();
            }
        } else {
            int rowSize = ((TableFile) indexFile).rowSize;

            int end = this.count;
            int i1 = ArrayUtil.binarySearch(data, 0, this.count, rowSize, b);
            if (i1 < 0) {
                i1 = -1 - i1;
            }
            if (indexFile.isUnique() && (i1 < this.count)) {
                end = i1 + 1;
            }
            i = i1 * rowSize;

            for (int i2 = i1; i2 < end; i2++) {
                int cmp = indexFile.compareRange(data, i, indexFile.keyLength, b);
                // A nonleaf key at least as large as b can cover b in its child, so that child is
                // searched.
                if (cmp >= 0) {
                    int found =
                        loadChild(this, ByteCodec.readInt(data, i + indexFile.keyLength, pointerSize()), i)
                        .lookupValue(b);
                    if (found > 0) {
                        return found;
                    }
                    // When the key is equal to b, duplicates can continue into the next child, so
                    // the loop goes on; a larger key ends the search.
                    if (cmp > 0) {
                        break;
                    }
                }
                i += rowSize;
            }
        }
        return 0;
    } // end of lookupValue(byte[] b)

    private void insertAt(int offset, byte[] bs,
    long l) throws SQLException
    {
        int rowSize = ((TableFile) indexFile).rowSize;
        // There is room when the entry count is below rowsPerPage; otherwise the page is split
        // first.
        if (((TableFile) indexFile).rowsPerPage > count) {
            // Entries from offset to the end shift one row to the right; for example, with count
            // 3, rowSize 10 and offset 10, 20 bytes move from 10 to 20.
            ByteArrays.move(data, offset, offset + rowSize, (count * rowSize) - offset);
            ArrayUtil.copyInto(bs, data, offset, indexFile.keyLength);
            ByteCodec.writeNumber(l, data, offset + indexFile.keyLength, pointerSize());
            count++;
            // The in-memory count and the header's count field at bytes 2-3 are kept equal; a
            // later page write uses this header.
            ByteCodec.writeInt(count, header, 2, 2);

            changed = true;

            dirty = true;
            flush();

        } else {
            // After the split the key is inserted again from the parent, or from this node if it
            // is the root, so the descent can pick the half that now holds its position.
            rebalance(offset);
            (parent == null ? this : (BTreeNode) parent).insert(bs, l);
        }
    }

    /** Splits this full node into two pages.
    */
    private void rebalance(int offset) throws SQLException {
        ColumnMeta indexFile = this.indexFile;
        int rowSize = ((TableFile) indexFile).rowSize;
        int rowsPerPage = ((TableFile) indexFile).rowsPerPage;

        // splitAt is the first row that moves to the new right page; for example, with count 10
        // and splitAt 5, rows 5 to 9 move and rows 0 to 4 stay.
        int splitAt = BTreePage.splitPoint(offset / rowSize, count);

        int movedRows = count - splitAt;
        byte[] bs = new byte[data.length];
        ArrayUtil.copy(data, splitAt * rowSize, bs, 0, movedRows * rowSize);
        ArrayUtil.clear(data, splitAt * rowSize, movedRows * rowSize);

        // The root flag is cleared because this page's entries are about to become a child page;
        // for a root, writeRootEntries later writes the new root into this page.
        boolean isRoot = ((nodeFlags & 1) != 0);
        if (isRoot) {
            nodeFlags &= 0xFFFE;
            ByteCodec.writeInt(nodeFlags, header, 0, 2);
        }

        // newPage receives the upper half of the entries.
        long newPage = indexFile.getLength();
        long leftPage;
        // A root keeps its page number, so its lower half goes to a page numbered by getLength();
        // for a non-root, the lower half stays on this page and the cached copy is removed.
        if (parent == null) {
            leftPage = indexFile.getLength();
        } else {
            leftPage = (int) this.pageNumber;
            indexFile.removeRowAt(this.pageNumber);
        }
        // The header is reused to write the right page: its count becomes movedRows, its previous
        // link points to leftPage, and bytes 8-11 still hold this page's old next link.
        ByteCodec.writeInt(movedRows, header, 2, 2);
        ByteCodec.writeLong(leftPage, header, 4, 4);

        indexFile.getIndex().writeAt(newPage, header, bs);

        // With flag true the old next sibling's previous link is set, so it now points back to the
        // new right page.
        updateSiblingLink(nextPage, newPage, true);

        // The header is restored for the lower half: count splitAt, the original previous link,
        // and the next link pointing to the new right page.
        count = splitAt;
        ByteCodec.writeInt(count, header, 2, 2);
        ByteCodec.writeInt(prevPage, header, 4, 4);
        nextPage = (int) newPage;
        ByteCodec.writeInt(nextPage, header, 8, 4);

        // Only a root split moves the lower half to a new page, so only then does the previous
        // sibling's next link need to be redirected.
        if (leftPage != this.pageNumber) {
            updateSiblingLink(prevPage, leftPage, false);
        }

        // If the parent is full it is split around this child first, and the returned offset is
        // cached so that locateChildPosition finds this node's entry at its new place.
        if ((parent != null) && (rowsPerPage == ((BTreeNode) parent).count)) {
            cursorIndex = ((BTreeNode) parent).borrowFromSibling(locateChildPosition());
        }
        // For a root, the lower half is written to leftPage and this page becomes a nonleaf root
        // with two entries, each keyed by the last key of one half.
        if (parent == null) {
            indexFile.getIndex().writeAt(leftPage, header, data);
            writeRootEntries(this, 1, data, (splitAt - 1) * rowSize, leftPage, bs,
                             (movedRows - 1) * rowSize, newPage);
        }

        changed = true;

        dirty = true;
        flush();

        // For a non-root, the parent's entry for this page gets the new last key of the lower
        // half, and an entry with the right half's last key, pointing to newPage, is inserted
        // after it.
        if (parent != null) {
            int position = locateChildPosition();
            ArrayUtil.copy(data, (splitAt - 1) * rowSize, ((BTreeNode) parent).data, position,
                           indexFile.keyLength);
            byte[] bs1 = ArrayUtil.subArray(bs, (movedRows - 1) * rowSize, indexFile.keyLength);
            ((BTreeNode) parent).insertAt(position + rowSize, bs1, newPage);
        }
    } /* end rebalance */

    /** Splits this full node around the child entry at the given offset and
     * returns the new offset of that entry.
     */
    private int borrowFromSibling(int offset) throws SQLException {
        ColumnMeta indexFile = this.indexFile;
        int rowSize = ((TableFile) indexFile).rowSize;
        int rowsPerPage = ((TableFile) indexFile).rowsPerPage;
        // position is the row index of the child entry, for example offset 20 with rowSize 10
        // gives 2.
        int position = offset / rowSize;
        byte[] bs = new byte[data.length];
        long newPage = indexFile.getLength();
        int prev = -1;
        int next = -1;
        int movedRows;

        // If the child is in the left half, the entries after it move to the new page; otherwise
        // the entries before it move.
        if (position < count / 2) {
            position++;
            int remaining = count - position;
            // bs[] holds the entries after the child
            ArrayUtil.copy(data, position * rowSize, bs, 0, remaining * rowSize);
            ArrayUtil.clear(data, position * rowSize, remaining * rowSize);
            movedRows = remaining;
            // If a grandparent with room exists, the new page becomes this node's sibling through
            // a new grandparent entry; otherwise it becomes a child of this node.
            if ((parent != null) && (rowsPerPage != ((BTreeNode) parent).count)) {
                ArrayUtil.copy(data, (position - 1) * rowSize, ((BTreeNode) parent).data,
                               locateChildPosition(), indexFile.keyLength);
                byte[] bs1 = ArrayUtil.subArray(bs, (remaining - 1) * rowSize, indexFile.keyLength);
                ((BTreeNode) parent).insertAt(locateChildPosition() + rowSize, bs1, newPage);
                count = position;
            } else {
                // The entry at position now holds the last moved key and points to newPage, so the
                // moved entries become one subtree under this node.
                ArrayUtil.copy(bs, (remaining - 1) * rowSize, data, position * rowSize, indexFile.keyLength);
                ByteCodec.writeNumber(newPage, data, position * rowSize + indexFile.keyLength, pointerSize());
                count = position + 1;
            }
        } else {
            int remaining = count - position;
            // Rows 0 to position-1 go to the new page, so movedRows equals position.
            ArrayUtil.copy(data, 0, bs, 0, position * rowSize);
            movedRows = position;
            if ((parent != null) && (rowsPerPage != ((BTreeNode) parent).count)) {
                ByteArrays.move(data, position * rowSize, 0, remaining * rowSize);
                ArrayUtil.clear(data, remaining * rowSize, position * rowSize);
                count = remaining;
                // The child's entry is now the first row, and the new page is inserted in the
                // grandparent just before this node's entry.
                offset = 0;
                byte[] bs1 = ArrayUtil.subArray(bs, (position - 1) * rowSize, indexFile.keyLength);
                ((BTreeNode) parent).insertAt(locateChildPosition(), bs1, newPage);
            } else {
                // The copy starts one row early, so row 0 keeps the last moved key and then gets
                // the new page's pointer; the child's entry is then at row 1, which sets offset to
                // rowSize.
                ByteArrays.move(data, (position - 1) * rowSize, 0, (remaining + 1) * rowSize);
                ArrayUtil.clear(data, (remaining + 1) * rowSize, (position - 1) * rowSize);
                ByteCodec.writeNumber(newPage, data, indexFile.keyLength, pointerSize());
                count = remaining + 1;
                offset = rowSize;
            }
        }
        // The new page is written as a nonleaf, non-root page with no sibling links.
        ByteCodec.writeInt(0, header, 0, 2);
        ByteCodec.writeInt(movedRows, header, 2, 2);
        ByteCodec.writeInt(prev, header, 4, 4);
        ByteCodec.writeInt(next, header, 8, 4);
        indexFile.getIndex().writeAt(newPage, header, bs);

        // After the new page is written, the header is rebuilt for this node, because the same
        // buffer was used for the new page.
        ByteCodec.writeInt(nodeFlags, header, 0, 2);

        ByteCodec.writeInt(count, header, 2, 2);
        ByteCodec.writeInt(prevPage, header, 4, 4);
        ByteCodec.writeInt(nextPage, header, 8, 4);
        changed = true;

        dirty = true;
        flush();

        // The caller caches this offset as the child's new position in this node.
        return offset;

    } /* end borrowFromSibling */

    /** Writes a sibling pointer into page i: the previous page pointer if
     * flag1 is set, else the next page pointer. Does nothing for page -1.
     */
    private boolean updateSiblingLink(long i, long i1, boolean flag1) throws SQLException {
        // -1 means no sibling, so nothing is written and false is returned.
        if (i == -1) {
            return false;
        }
        // true picks the previous-page link at header byte 4 and false the next-page link at byte
        // 8; writeLink gets the page number plus that byte offset.
        int offset = (flag1 ? 4 : 8);
        indexFile.getIndex().writeLink(i + offset, i1);
        // The page was changed directly on disk, so its entry in the row cache is removed.
        indexFile.removeRowAt(i);
        return true;
    }

    /** Initializes a node with two entries, each a key and a page number.
     */
    private static final void writeRootEntries(BTreeNode node, int flags, byte[] bs,
        int from, long l, byte[] bs1, int from1, long l1)
    {
        // Each header field is set both in the node field and in the header bytes, so the
        // in-memory node and the page written at flush agree.
        node.nodeFlags = flags;
        ByteCodec.writeInt(node.nodeFlags, node.header, 0, 2);
        node.count = 2;
        ByteCodec.writeInt(node.count, node.header, 2, 2);
        node.prevPage = -1;
        ByteCodec.writeInt(node.prevPage, node.header, 4, 4);
        node.nextPage = -1;
        ByteCodec.writeInt(node.nextPage, node.header, 8, 4);
        int i3 = 0;
        // left data
        ArrayUtil.copy(bs, from, node.data, i3, node.indexFile.keyLength);
        i3 += node.indexFile.keyLength;
        ByteCodec.writeNumber(l, node.data, i3, node.pointerSize());
        i3 += node.pointerSize();

        ArrayUtil.copy(bs1, from1, node.data, i3, node.indexFile.keyLength);
        i3 += node.indexFile.keyLength;
        ByteCodec.writeNumber(l1, node.data, i3, node.pointerSize());
    }

    protected static final void writeHeader(byte[] bs, int flags, int numRowsOnPage,
                                            long prev, long next)
    {
        // The fields follow the 12-byte layout described at readHeader and are written at the
        // start of bs, so bs must be a page image.
        ByteCodec.writeInt(flags, bs, 0, 2);
        ByteCodec.writeInt(numRowsOnPage, bs, 2, 2);
        ByteCodec.writeLong(prev, bs, 4, 4);
        ByteCodec.writeLong(next, bs, 8, 4);
    }

    /** 根据排序好的数据构造B-Tree index
     */
    protected void bulkLoad(ExternalSorter index) throws SQLException {
        // The sorted entries are written bottom-up, and the top level is placed on this node's
        // page.
        writeSortedNodes(this, index, indexFile.keyLength);
        indexFile.seekBoolean(false);
    }

    private static final void writeSortedNodes(BTreeNode node, ExternalSorter index, int keyLength) throws SQLException {

        TableFile file = (TableFile) node.indexFile;
        short pointerLength = node.indexFile.getPointerSize();
        // bs holds one entry: keyLength key bytes followed by pointerLength pointer bytes.
        byte[] bs = new byte[keyLength + pointerLength];

        // The buffer collects the parent entries (last key of a child plus its page number) of
        // each level as pages are finished.
        RecordBuffer buffer = new RecordBuffer(bs.length, index.storage(), 1000);
        try {

        int flags = BTreeNode.TYPE_LEAF;
        int numRowsOnPage = 0;
        // Entries per page is the data area divided by the entry size; for example, (512 - 12) /
        // 12 gives 41.
        int rowsPerPage = (file.getRowWidth() - 12) / bs.length;
        long prev = -1L;
        long next = -1L;
        byte[] bs1 = new byte[file.getRowWidth()];
        writeHeader(bs1, flags, numRowsOnPage, prev, next);

        byte[] bs2 = null;
        // Padded keys are read into a 512-byte scratch buffer and then cut or padded to keyLength.
        if (file.hasPaddedKeys()) {
            bs2 = new byte[512];
        }

        for (int i3 = 0; i3 < index.size(); i3++) {
            if (file.hasPaddedKeys()) {
                int length = index.readKey(i3, bs2, 0);
                if (length > keyLength) {
                    length = keyLength;
                } else if (length < keyLength) {
                    // Short keys are padded with the file's pad byte up to keyLength before the
                    // key bytes are copied in front.
                    ArgumentUtil.fill(bs, length, keyLength - length, file.getPadByte());
                }
                System.arraycopy(bs2, 0, bs, 0, length);
                // bs is passed to writePointer with keyLength as the offset at which the pointer
                // part begins.
                index.writePointer(i3, bs, keyLength);
            } else {
                index.readEntry(i3, bs);
            }
            // While the page image has room the entry is appended after the 12-byte header;
            // otherwise the full page is written first.
            if (rowsPerPage > numRowsOnPage) {
                ArrayUtil.copy(bs, 0, bs1, 12 + numRowsOnPage * bs.length, bs.length);
                numRowsOnPage++;
            } else {
                long page;
                // The first full page takes the number from getLength(); later pages are written
                // at the number stored as the previous page's next link.
                if (next == -1L) {
                    page = file.getLength();
                } else {
                    page = next;
                    file.removeRowAt(page);
                }
                next = file.getLength();
                // The page's header gets the running previous and next links, which chains the
                // leaf pages in write order.
                writeHeader(bs1, flags, numRowsOnPage, prev, next);
                file.getIndex().write(page, bs1);
                prev = page;
                // clear the whole page before filling it again
                ArrayUtil.clear(bs1, 12, bs1.length - 12);
                // the last entry of the written page becomes its key in the upper level
                if (file.hasPaddedKeys()) {
                    int length = index.readKey(i3 - 1, bs2, 0);
                    if (length > keyLength) {
                        length = keyLength;
                    } else if (length < keyLength) {
                        ArgumentUtil.fill(bs, length, keyLength - length, file.getPadByte());
                    }
                    System.arraycopy(bs2, 0, bs, 0, length);
                } else {
                    index.readEntry(i3 - 1, bs);
                }
                // The last entry on the written page gets that page's number as its pointer and
                // becomes an entry for the level above.
                ByteCodec.writeNumber(page, bs, keyLength, pointerLength);
                buffer.add(bs);

                numRowsOnPage = 0;
                // Stepping back makes the current entry be read again and placed as the first row
                // of the now empty page.
                i3--;
                // re-try again for the current, now at 0 position
            }
        } // end for

        long lastPage;
        // If no page was ever flushed, every entry fits on one leaf, which becomes the root at
        // this node's page; with zero entries that root is empty.
        if (next == -1L) {
            lastPage = (int) node.pageNumber;
            flags |= 1;
        } else {
            // Otherwise the last leaf goes to the reserved page, ends the chain with -1, and gets
            // an upper-level entry built from the last entry still in bs.
            lastPage = next;
            next = -1L;
            ByteCodec.writeNumber(lastPage, bs, keyLength, pointerLength);
            buffer.add(bs);
        }
        writeHeader(bs1, flags, numRowsOnPage, prev, next);
        file.getIndex().write(lastPage, bs1);

        // Each pass reads the entries added by the previous pass; for example, 100 leaf entries at
        // 41 per page give 3 pages, and the next pass fits them on a single root page.
        if (buffer.size() > 0) {
            int levelFlags = 0;
            int end;
            // each pass writes one upper level from the keys collected by the previous one
            for (int start = 0; (end = buffer.size()) > start; start = end) {
                long levelPrev = -1L;
                long levelNext = -1L;
                int rows = 0;
                ArrayUtil.clear(bs1, 12, bs1.length - 12);

                for (int i8 = start; i8 < end; i8++) {
                    buffer.get(i8, bs);
                    // The fill, flush and retry steps are the same as at the leaf level, but these
                    // pages carry levelFlags, which is 0 for nonleaf pages.
                    if (rowsPerPage > rows) {
                        ArrayUtil.copy(bs, 0, bs1, 12 + rows * bs.length, bs.length);
                        rows++;
                    } else {
                        long page;
                        if (levelNext == -1L) {
                            page = file.getLength();
                        } else {
                            page = levelNext;
                            file.removeRowAt(page);
                        }
                        levelNext = file.getLength();
                        writeHeader(bs1, levelFlags, rows, levelPrev, levelNext);
                        file.getIndex().write(page, bs1);
                        levelPrev = page;
                        // clear the whole page before filling it again
                        ArrayUtil.clear(bs1, 12, bs1.length - 12);
                        // The entry just before the current one is the last on the written page,
                        // so it is re-pointed at that page and added for the next level.
                        buffer.get(i8 - 1, bs);
                        ByteCodec.writeNumber(page, bs, keyLength, pointerLength);
                        buffer.add(bs);

                        rows = 0;
                        i8--;
                        // re-try again for the current, now at 0 position
                    }
                }

                long levelPage;
                // A level that fits on one page is written to this node's page with the root flag
                // and adds nothing, so buffer.size() stays equal to end and the outer loop ends.
                if (levelNext == -1L) {
                    levelPage = (int) node.pageNumber;
                    levelFlags |= 1;
                } else {
                    levelPage = levelNext;
                    levelNext = -1L;
                    ByteCodec.writeNumber(levelPage, bs, keyLength, pointerLength);
                    buffer.add(bs);
                }
                writeHeader(bs1, levelFlags, rows, levelPrev, levelNext);
                file.getIndex().write(levelPage, bs1);
            } // end for
        } // end if

        } finally {
            // The buffer is closed on every path, including when a read or write throws.
            buffer.close();
        }

    } // end writeSortedNodes(BTreeNode node, ExternalSorter index, int keyLength)

    /**
     * Writes a new page with the given header and an optional first entry,
     * and returns its page number.
     */
    private long allocateChildPage(int i, // node flags
                                   byte[] b,
                                   long pk,
                                   int leftPage, int rightPage
    ) throws SQLException {

        byte[] bs1;
        bs1 = new byte[indexFile.getRowWidth()];
        // The row count is 1 when an entry is given and 0 when b is null, and the entry, if any,
        // is written right after the 12-byte header.
        writeHeader(bs1, i, (b == null) ? 0 : 1, leftPage, rightPage);
        if (b != null) {
            ArrayUtil.copyInto(b, bs1, 12, indexFile.keyLength);
            ByteCodec.writeNumber(pk, bs1, 12 + indexFile.keyLength, pointerSize());
        }
        // The page is written at the number returned by getLength(), and that number is returned
        // to the caller.
        long lNewPage = indexFile.getLength();
        indexFile.getIndex().write(lNewPage, bs1);
        return lNewPage;

    } // end of allocateChildPage

    protected boolean insert(byte[] b, long l) throws SQLException {

        int rowSize = ((TableFile) indexFile).rowSize;
        boolean isLeaf = ((nodeFlags & TYPE_LEAF) != 0);
        int i;
        int i1;
        // i1 is 0 when the unique search returns a non-negative position and 1 otherwise; later
        // checks use it to spot a key equal to an existing one.
        if (indexFile.isUnique()) {
            i = ArrayUtil.uniqueInsertionPoint(data, 0, count, rowSize, b);
            i1 = 0;
        } else {
            i = ArrayUtil.insertionPoint(data, 0, count, rowSize, b);
            i1 = 1;
        }

        // A negative result gives the insertion point -1 - i and marks the key as not found.
        if (i < 0) {
            i = -1 - i;
            i1 = 1;
        }

        int offsetDepth = i * rowSize;
        int byteDiff    = -1;

        // byteDiff compares b with the entry just before the insertion point and is computed only
        // for unique indexes; when inserting at the end it also replaces i1.
        if ((i > 0) && (indexFile.isUnique())) {
            byteDiff = indexFile.compareRange(data, offsetDepth - rowSize, indexFile.keyLength, b);
            if (i == count) {
                i1 = byteDiff;
            }
        }
        if (isLeaf) {
            // In a unique leaf, an equal key (i1 of 0, or either extreme int) is a duplicate; with
            // getFlags() 2 the insert is skipped and false is returned, otherwise it throws.
            if (((i1 == 0) || (i1 == Integer.MAX_VALUE) || (i1 == Integer.MIN_VALUE))
                    && (indexFile.isUnique())) {
                if (indexFile.getFlags() == 2) {
                    return false;
                } else {
                    throw Errors.create(
                            "Failed to insert a duplicate key of Record " + l, 143360);
                }
            }
            insertAt(offsetDepth, b, l);
            return true;
        }

        // A nonleaf node without entries gets a new leaf holding the entry, and the node's first
        // entry points to that leaf under key b.
        if (count == 0) { // inserting the first row
            long childPage = allocateChildPage(TYPE_LEAF, b, l, -1, -1);
            insertAt(offsetDepth, b, childPage);
            return true;
        } else if (i == count && i1 == 0) {
            i--;
            offsetDepth -= rowSize;
        }

        BTreeNode indexNode;
        if (i >= count) { // the key is beyond the last entry: update the last keys down the rightmost path
            indexNode = this;
            do {
                // b is larger than every key here, so the last key on each node along the
                // rightmost path is set to b to keep the keys as subtree maxima, and each node is
                // flushed.
                int lastOffset = (indexNode.count - 1) * (indexFile.keyLength + indexNode.pointerSize());
                ArrayUtil.copyInto(b, indexNode.data, lastOffset, indexNode.indexFile.keyLength);
                indexNode.dirty = true;
                indexNode.flush();

                indexNode = loadChild(indexNode,
                        ByteCodec.readInt(indexNode.data, lastOffset + indexFile.keyLength, indexNode.pointerSize()),
                        lastOffset);

            } while ((indexNode.count > 0) && ((indexNode.nodeFlags & TYPE_LEAF) == 0));
        } else {

            // The child at the insertion point has the first key at least as large as b, so it is
            // the default target.
            indexNode = loadChild(this,
                    ByteCodec.readInt(data, offsetDepth + indexFile.keyLength, pointerSize()),
                    offsetDepth);

            // When b equals the previous entry's key and the chosen child starts above b, the
            // entry goes to the previous child, which ends with that key.
            if ((i1 > 0) && (byteDiff == 0) && (indexFile.compareRange(indexNode.data, 0,
                    indexFile.keyLength, b) > 0)) {
                indexNode = loadChild(this,
                        ByteCodec.readInt(data, offsetDepth - rowSize + indexFile.keyLength, pointerSize()),
                        offsetDepth - rowSize);
            }

        }
        // The insert recurses until it reaches a leaf, where insertAt stores the entry and splits
        // if needed.
        return indexNode.insert(b, l);

    }

    /** Method removes the entry at the row byteOffsetTop in the node; an empty
     * non-root node is unlinked from its siblings and removed from its parent.
     */
    private void removeAt(int byteOffsetTop) throws SQLException {
        int rowSize = ((TableFile) indexFile).rowSize;
        // Later entries shift left over the removed one; for example, with count 4, rowSize 10 and
        // offset 10, 20 bytes move from 20 to 10.
        ByteArrays.move(data, byteOffsetTop + rowSize,
                        byteOffsetTop,
                        ((count - 1) * rowSize) - byteOffsetTop);
        count--;
        ByteCodec.writeInt(count, header, 2, 2);

        // An empty non-root page is removed from the tree; a root may stay empty.
        if ((parent != null) && (count == 0)) {
            // The neighbours are linked to each other, skipping this page, and a -1 on either side
            // makes that update do nothing.
            updateSiblingLink(prevPage, nextPage, false);
            updateSiblingLink(nextPage, prevPage, true);

            // The parent offset is looked up before this page is removed, and the parent's entry
            // is then removed, which can cascade up when the parent empties.
            int position = locateChildPosition();

            indexFile.setPosition((int) pageNumber);
            indexFile.removeRow(this);
            ((BTreeNode) parent).removeAt(position);
            parent.flush();
        }

        changed = true;
        dirty = true;
        flush();
    }

    protected boolean delete(byte[] b, long l) throws SQLException {
        ColumnMeta indexFile = this.indexFile;
        boolean isLeaf = ((nodeFlags & TYPE_LEAF) != 0);
        int rowSize = ((TableFile) indexFile).rowSize;
        // The binary search gives the first candidate; as in lookupValue, a unique index checks
        // only that entry.
        int i = ArrayUtil.binarySearch(data, 0, this.count, rowSize, b);
        int end = this.count;
        if (i < 0) {
            i = -1 - i;
        }
        if (indexFile.isUnique() && (i < this.count)) {
            end = i + 1;
        }
        int j = i * rowSize;

        for (int i1 = i; i1 < end; i1++) {

            // For duplicate keys the right entry is the one whose pointer matches record number l.
            int cmp = indexFile.compareFrom(data, j, b);
            if (isLeaf) {
                if (cmp > 0) { // entries are sorted, no later entry can match
                    break;
                }
                if (cmp == 0) {
                    // The record number is compared with l, so only the entry for that record is
                    // removed.
                    int pageRow = ByteCodec.readInt(data, j + indexFile.keyLength, pointerSize());
                    if (pageRow == l) {
                        removeAt(j);
                        return true;
                    }
                }
            } else if (cmp >= 0) {
                // Any child whose key is at least b may hold the entry; if it is not found there
                // and the key equals b, the next child is also tried.
                BTreeNode indexNode = loadChild(this,
                        ByteCodec.readInt(data, j + indexFile.keyLength, pointerSize()), j);
                if (indexNode.delete(b, l)) {
                    return true;
                }
                if (cmp > 0) {
                    break;
                }
            }
            j += rowSize;
        }
        return false;
    } /* end delete(byte[] b, long l)   */

} /* end BTreeNode class */
