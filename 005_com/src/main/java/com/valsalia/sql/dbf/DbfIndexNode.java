/*
 * Keeps a B-tree index over table records in fixed-size pages, where each DbfIndexNode caches one
 * page as a 4-byte prefix holding the entry count and overflow count, followed by a suffix of
 * fixed-width entries. Each entry holds a child page number, then a record number, then the key
 * bytes. Lookups, full scans and deletions start at the root and recurse into children, which
 * openChild loads through the owner's block cache. Inserts go down through decodeBackward and
 * split or rebalance full pages on the way. bulkLoad builds the whole tree bottom-up from sorted
 * rows. Changes are written back by setting prefixPending and suffixPending before calling
 * flushPending.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.LongList;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.TempBlockBuffer;
import com.valsalia.sql.KeyLayout;
import com.valsalia.sql.Condition;
import com.valsalia.sql.IndexExprNode;
import com.valsalia.sql.IndexFilterNode;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.sql.ParamEncoder;
import com.valsalia.paradox.ByteArrays;
import com.valsalia.value.ExternalSorter;

import java.sql.SQLException;

/**
 * Within the suffix, an entry's child field sits at offset, its record field at offset +
 * getState(), and its key at offset + 2 * getState(). When overflowCount is nonzero, a branch also
 * has a child pointer in the slot just past its last counted entry.
 */
class DbfIndexNode extends IndexFilterNode {
    static final int NODE_KIND_NONE = 0;
    /**
     * Byte length of one whole page, prefix included, and the factor between page numbers and byte
     * positions.
     */
    private int nodeSize;
    // Leaf nodes hold record numbers, branch nodes hold child page numbers.
    private static final int NODE_KIND_LEAF = 1;
    private static final int NODE_KIND_BRANCH = 2;
    /**
     * Stays NODE_KIND_NONE only until reset() has read the page.
     */
    private int nodeKind = NODE_KIND_NONE;
    /**
     * Read from the upper two prefix bytes; when nonzero, the branch has a trailing child pointer
     * after its counted entries.
     */
    private int overflowCount = 0;

    /**
     * Byte offset of this node's entry within the parent's suffix, cached by openChild and
     * refreshed by locateInParent.
     */
    private int childIndex;

    // Finds this node's entry offset in its parent, trying the cached offset first.
    private final int locateInParent() throws SQLException {
        // The result is a byte offset into the parent's suffix, which removeEntryAt and splitNode
        // use to edit the parent's entry for this node.
        int entrySize = ((DbfDataFile) owner).entrySize;

        if (parent == null) {
            throw SqlErrors.createSqlException("Please reindex index expression "
                    + owner.getTableName() + ": Failed to find his parent node for a child index node at:" + position,
                    143360);
        }
        IndexFilterNode parentNode;
        parentNode = (IndexFilterNode) parent;
        // The parent stores page numbers, not byte positions, so this node's position is divided
        // by the page size before matching.
        int nodeRecordId = (int) (position / nodeSize);
        // Tries the cached offset first and returns it only if the child field stored there still
        // names this page.
        if (childIndex <= parentNode.position2
                && nodeRecordId == ByteCodec.readUnsignedLE(parentNode.suffix,
                childIndex, parentNode.getState())) {
            return childIndex;
        }
        childIndex = 0;
        // The bound is inclusive so that the scan also reaches the slot past the last counted
        // entry, where a trailing child pointer may be.
        for (int i = 0; i <= parentNode.position2; i++) {
            if (ByteCodec.readUnsignedLE(parentNode.suffix, childIndex,
                    parentNode.getState()) == nodeRecordId)
                return childIndex;
            childIndex += entrySize;
        }
        // Reaching this point means the parent has no entry for this page, so the tree is
        // inconsistent and the message asks for a reindex.
        throw SqlErrors.createSqlException("Please reindex index expression "
                + owner.getTableName() + ": Failed to find a child node at:" + position + " in his parent node.",
                143360);
    }

    /**
     * Builds the root node at the position the superclass takes from the data file, then loads
     * that page.
     */
    protected DbfIndexNode(DbfDataFile owner, int nodeSize) throws SQLException {
        super(owner);
        this.nodeSize = nodeSize;
        reset();
    }

    /**
     * childPageId is a page number and branchIndex is the byte offset of the entry in the parent
     * that points to it. A cached node for that position is reused, so every path through the tree
     * sees the same in-memory page and its pending changes.
     */
    private static DbfIndexNode openChild(DbfIndexNode parent, long childPageId, int branchIndex) throws SQLException {
        long pos = childPageId * parent.nodeSize;
        IndexFilterNode child = (IndexFilterNode) parent.owner.findBlock(parent, pos);
        if (child == null) {
            child = new DbfIndexNode(parent, childPageId, branchIndex);
            parent.owner.putBlock(child);
        }
        return (DbfIndexNode) child;
    }

    private DbfIndexNode(DbfIndexNode owner, long pos, int childIndex) throws SQLException {
        // Converts the child page number into the byte position of the page.
        super(owner, pos * owner.nodeSize);
        this.childIndex = childIndex;
        this.nodeSize = owner.nodeSize;

        reset();
    }

    /**
     * Reads one page into a 4-byte prefix and a suffix of nodeSize - 4 bytes, then decodes the
     * entry count, the overflow count and the node kind.
     */
    protected void reset() throws SQLException {
        prefix = new byte[4];
        suffix = new byte[nodeSize - prefix.length];

        ((IndexedCommand) owner).getCurrentIndex().readPairAt(position, prefix, suffix);

        // The first two prefix bytes hold the entry count and the next two hold the overflow
        // count, both little-endian.
        position2 = ByteCodec.readUnsignedLE(prefix, 0, 2);
        overflowCount = ByteCodec.readUnsignedLE(prefix, 2, 2);
        // Leaves store zero in every child field, so a page is a branch only if it has entries and
        // its first child field is nonzero. An empty page is always treated as a leaf.
        if (position2 != 0 && ByteCodec.readUnsignedLE(suffix, 0, getState()) != 0) {
            nodeKind = NODE_KIND_BRANCH;
        } else {
            nodeKind = NODE_KIND_LEAF;
        }
    }

    /**
     * Runs a range search depth-first in key order and adds matching record numbers to results.
     * The flag bits returned for each entry decide what happens: bit 4 skips the descent, bit 2
     * ends the scan, and bit 1 marks a leaf match.
     */
    public void fetchRow(LongSink results, byte[][] startKey,
                              int startInclusive, Object probeRef, int comparePoint) throws SQLException {
        IndexedCommand cmd = (IndexedCommand) owner;
        int entrySize = ((DbfDataFile) cmd).entrySize;
        int offset = 0;
        byte[] segment = suffix;
        for (int i = 0; i < position2; i++) {
            // The key of the entry starts two fields in, after the child and record fields.
            int flags = evaluateSegment(cmd, segment, offset + getState()
                    + getState(), comparePoint,
                    startKey, startInclusive, probeRef, this.nodeKind == NODE_KIND_BRANCH);
            // A branch descends into the child before the stop bit is checked. That way the
            // subtree whose upper key ends the range is still searched.
            if ((flags & 4) == 0
                    && this.nodeKind == NODE_KIND_BRANCH) {
                int child = ByteCodec.readUnsignedLE(segment, offset,
                        getState());
                if (child > 0) {
                    DbfIndexNode childNode = openChild(this, child, offset);
                    childNode.fetchRow(results, startKey, startInclusive, probeRef,
                            comparePoint);
                }
            }
            if ((flags & 2) != 0)
                break;
            // Record number zero is skipped, as in the other traversals.
            if ((flags & 1) != 0
                    && this.nodeKind == NODE_KIND_LEAF) {
                int row = ByteCodec.readUnsignedLE(segment, offset
                        + getState(), getState());
                if (row > 0)
                    results.add(row);
            }
            offset += entrySize;
        }
        // After the counted entries, a branch with a trailing pointer also descends into the child
        // stored at the current offset.
        if (this.nodeKind == NODE_KIND_BRANCH && overflowCount > 0) {
            DbfIndexNode childNode = openChild(this, ByteCodec.readUnsignedLE(
                    segment, offset, getState()), offset);
            childNode.fetchRow(results, startKey, startInclusive, probeRef,
                    comparePoint);
        }
    }

    /**
     * Follows the same walk as fetchRow, but each entry is tested against encoder-bound parameters
     * for the given key layout instead of a start key.
     */
    public void fetchRowWith(LongSink results, ParamEncoder encoder, KeyLayout column) throws SQLException {
        IndexedCommand cmd = (IndexedCommand) owner;
        int entrySize = ((DbfDataFile) cmd).entrySize;
        int offset = 0;
        byte[] segment = suffix;
        for (int i = 0; i < position2; i++) {
            int flags = evaluateRow(cmd, segment, offset + getState()
                            + getState(), encoder,
                    column, this.nodeKind == NODE_KIND_BRANCH);

            if ((flags & 4) == 0
                    && this.nodeKind == NODE_KIND_BRANCH) {
                int child = ByteCodec.readUnsignedLE(segment, offset,
                        getState());
                if (child > 0) {
                    DbfIndexNode childNode = openChild(this, child, offset);
                    childNode.fetchRowWith(results, encoder, column);
                }
            }
            if ((flags & 2) != 0)
                break;

            if ((flags & 1) != 0
                    && this.nodeKind == NODE_KIND_LEAF) {
                int row = ByteCodec.readUnsignedLE(segment, offset
                        + getState(), getState());
                if (row > 0)
                    results.add(row);
            }
            offset += entrySize;
        }
        if (this.nodeKind == NODE_KIND_BRANCH && overflowCount > 0) {
            DbfIndexNode childNode = openChild(this, ByteCodec.readUnsignedLE(
                    segment, offset, getState()), offset);
            childNode.fetchRowWith(results, encoder, column);
        }
    }

    /**
     * Appends every nonzero record number below this node to segments in tree order. Branches
     * recurse into each child, including the trailing one, and leaves read the record field.
     */
    public final void encodeInto(LongList segments) throws SQLException {
        int entrySize = ((DbfDataFile) owner).entrySize;
        int offset = 0;
        byte[] segment = suffix;
        for (int i = 0; i < position2; i++) {
            int child;
            if (this.nodeKind == NODE_KIND_BRANCH) {
                child = ByteCodec.readUnsignedLE(segment, offset,
                        getState());
                if (child > 0) {
                    DbfIndexNode childNode = openChild(this, child, offset);
                    childNode.encodeInto(segments);
                }
            } else {
                child = ByteCodec.readUnsignedLE(segment, offset
                        + getState(), getState());
                if (child > 0) {
                    segments.add((long) child);
                }
            }
            offset += entrySize;
        }
        if (this.nodeKind == NODE_KIND_BRANCH && overflowCount > 0) {
            DbfIndexNode childNode = openChild(this, ByteCodec.readUnsignedLE(
                    segment, offset, getState()), offset);
            childNode.encodeInto(segments);
        }
    }

    /**
     * Deletes the entry whose key equals value and whose record field equals recordNumber,
     * returning true once some node has removed it. Branches recurse into any child whose upper
     * key is at least value, because equal keys may be spread over several children.
     */
    protected boolean decodeForward(byte[] value, long recordNumber)
            throws SQLException {
        int entrySize = ((DbfDataFile) owner).entrySize;
        int offset = 0;
        int entry = 0;
        int compare;
        for (; entry < position2; entry++) {
            compare = owner.compareFrom(suffix, offset + getState()
                    + getState(), value);
            // A branch entry's key is the largest key in its child, so a child can only hold value
            // when compare >= 0.
            if (compare >= 0 && this.nodeKind == NODE_KIND_BRANCH) {
                int child = ByteCodec.readUnsignedLE(suffix, offset,
                        getState());
                if (child > 0) {
                    DbfIndexNode childNode = openChild(this, child, offset);
                    if (childNode
                            .decodeForward(value, recordNumber))
                        return true;
                }
            }
            // Keys are in ascending order, so once an entry's key is larger than value, no later
            // entry can match.
            if (compare > 0)
                break;
            if (compare == 0
                    && ByteCodec.readUnsignedLE(suffix, offset + getState(),
                    getState()) == recordNumber) {
                removeEntryAt(offset);
                return true;
            }
            offset += entrySize;
        }
        // The trailing child is searched only if the loop went through every entry without
        // breaking.
        if (entry == position2 && this.nodeKind == NODE_KIND_BRANCH
                && this.overflowCount > 0) {
            DbfIndexNode childNode = openChild(this, ByteCodec.readUnsignedLE(
                    suffix, offset, getState()), offset);
            return childNode.decodeForward(value, recordNumber);
        }
        return false;
    }

    /**
     * Shifts the following entries left over the entry at the given offset, then clears the freed
     * last slot. If the node becomes an empty leaf, it is cleared and the removal continues into
     * the parent's entry for it.
     */
    private void removeEntryAt(int offset) throws SQLException {
        int entrySize = ((DbfDataFile) owner).entrySize;
        if (overflowCount == 0) {
            ByteArrays.move(suffix, offset + entrySize, offset,
                    (position2 - 1) * entrySize - offset);
            ArrayUtil.clear(suffix, (position2 - 1) * entrySize,
                    entrySize);
        } else {
            // When overflowCount is nonzero, getState() more bytes are moved and cleared so that
            // the trailing child pointer moves left together with the entries.
            ByteArrays.move(suffix, offset + entrySize, offset,
                    (position2 - 1) * entrySize - offset
                            + getState());
            ArrayUtil.clear(suffix, (position2 - 1) * entrySize
                    + getState(), entrySize);
        }
        position2--;
        // The new count is written as a 4-byte int across the whole prefix.
        ByteCodec.writeIntLE(position2, prefix, 0, 4);
        // An empty branch is kept, but an empty leaf, or a count that has gone negative, makes the
        // page empty.
        boolean empty = (position2 == 0 && this.nodeKind == NODE_KIND_LEAF)
                || position2 < 0;
        if (empty) {
            ArrayUtil.clear(suffix);
            position2 = 0;
            nodeKind = NODE_KIND_LEAF;
        }
        prefixPending = true;
        suffixPending = true;
        flushPending();
        if (empty) {
            nodeKind = NODE_KIND_LEAF;
            // For a non-root page, the page position is handed to setPosition and the block is
            // dropped from the cache. Then the parent's entry for it is removed, which can make
            // empty pages cascade up toward the root.
            if (parent != null) {
                ((IndexedCommand) owner).setPosition((int) position);
                owner.removeBlock(this);
                ((DbfIndexNode) parent).removeEntryAt(locateInParent());
            }
        }
    }

    /**
     * Rebuilds the whole tree from rows already sorted by the sorter, using the key length, entry
     * size and page capacity of the data file. setOption(false) is called afterwards.
     */
    protected void rebuildFromSource(ExternalSorter sorter)
            throws SQLException {
        int entrySize = ((DbfDataFile) owner).entrySize;
        int entriesPerNode = ((DbfDataFile) owner).entriesPerNode;
        bulkLoad(this, sorter, owner.position, entrySize,
                entriesPerNode);
        ((IndexedCommand) owner).setOption(false);
    }

    /**
     * Builds the tree bottom-up. Full leaf pages are written as they fill, and a branch entry for
     * each written page goes into a temporary buffer. Each level is then packed into pages the
     * same way until only one page is left, and that page is written at the root's position. For
     * example, with 3 entries per page and 5 rows, leaves A (rows 1 to 3) and B (rows 4 and 5) get
     * entries in nodes, and the next pass packs those 2 entries into the root page.
     */
    private static final void bulkLoad(DbfIndexNode node, ExternalSorter sorter,
                                       int keySize, int entrySize, int entriesPerNode)
            throws SQLException {
        IndexedCommand cmd = (IndexedCommand) node.owner;
        byte[] entry = new byte[entrySize];
        // nodes holds one branch entry per written page. A level is the range [index, right) of
        // this buffer, and each pass appends entries for the next level up.
        TempBlockBuffer nodes = new TempBlockBuffer(entry.length,
                sorter.getContext(), 500);

        int text = 0;
        byte[] buffer = new byte[node.nodeSize];
        for (int i = 0; i < sorter.getRowCount(); i++) {
            // Fills entry from offset 4 with the record number and the key, then reverses the 4
            // bytes at offset 4 so their byte order flips.
            sorter.readRecord(i, entry, 8);
            sorter.readValueAt(i, entry, 4);

            ArrayUtil.reverse(entry, 4, 4);
            // Leaves the child field of the leaf entry at zero. The extra 4 skips the page prefix
            // at the start of buffer.
            ArrayUtil.copy(entry, 4, buffer, 4 + text
                    * entrySize + 4, entry.length - 4);
            // Once a leaf page is full, it gets its count, is written to a newly allocated page,
            // and is represented by a branch entry. That entry has the page number, a zero record
            // field, and the key of the last row still held in entry.
            if (entriesPerNode == ++text) {
                ByteCodec.writeIntLE(text, buffer, 0, 4);
                long pointer = cmd.nextKey();
                cmd.getCurrentIndex().writeFully(pointer, buffer);
                ArrayUtil.clear(buffer);
                ByteCodec.writeLongLE(pointer / node.nodeSize, entry, 0, 4);
                ByteCodec.writeIntLE(0, entry, 4, 4);
                nodes.append(entry);
                text = 0;
            }
        }
        long pointer;
        // If no leaf page ever filled, the single partial leaf is the whole tree and is written at
        // the root's own position.
        if (nodes.getCount() == 0) {
            pointer = (int) node.position;
            cmd.removeAt(pointer);
        } else {
            // Otherwise the last, partial leaf goes to a new page and gets its own branch entry.
            // That entry keeps the key of the final row read.
            pointer = cmd.nextKey();
            ByteCodec.writeLongLE(pointer / node.nodeSize, entry, 0, 4);
            ByteCodec.writeIntLE(0, entry, 4, 4);
            nodes.append(entry);
        }
        ByteCodec.writeIntLE(text, buffer, 0, 4);
        cmd.getCurrentIndex().writeFully(pointer, buffer);
        int index = 0;
        int right;
        if (nodes.getCount() > 0) {
            // Each pass packs the current level's entries into branch pages and appends their
            // entries to nodes. The loop ends when a pass appends nothing.
            while (nodes.getCount() > index) {
                right = nodes.getCount();
                text = 0;
                ArrayUtil.clear(buffer);
                for (int i = index; i < right; i++) {
                    nodes.readRecord(i, entry);
                    ArrayUtil.copy(entry, 0, buffer, 4 + text
                            * entrySize, entry.length);
                    if (entriesPerNode == ++text) {
                        ByteCodec.writeIntLE(text, buffer, 0, 4);
                        pointer = cmd.nextKey();
                        cmd.getCurrentIndex().writeFully(pointer, buffer);
                        ArrayUtil.clear(buffer);
                        ByteCodec.writeLongLE(pointer / node.nodeSize, entry, 0, 4);
                        nodes.append(entry);
                        text = 0;
                    }
                }
                // If no page filled during this pass, the remaining partial page is the top of the
                // tree and is written at the root position.
                if (right == nodes.getCount()) {
                    pointer = (int) node.position;
                    cmd.removeAt(pointer);
                } else {
                    pointer = cmd.nextKey();
                    ByteCodec.writeLongLE(pointer / node.nodeSize, entry, 0, 4);
                    ByteCodec.writeIntLE(0, entry, 4, 4);
                    nodes.append(entry);
                }
                ByteCodec.writeIntLE(text, buffer, 0, 4);
                cmd.getCurrentIndex().writeFully(pointer, buffer);
                index = right;
            }
        }
        nodes.dispose();
    }

    /**
     * Inserts value with recordNumber by descending to the leaf where it belongs. A branch in
     * which both this page and the chosen child are full is rebalanced first, and then the insert
     * restarts one level up.
     */
    protected boolean decodeBackward(byte[] value, long recordNumber)
            throws SQLException {
        int entrySize = ((DbfDataFile) this.owner).entrySize;
        int entriesPerNode = ((DbfDataFile) this.owner).entriesPerNode;
        int keySize = this.owner.position;
        // Picks the comparison code given to Condition.comparisonCode, which differs depending on
        // whether keys must be distinct.
        int flag = this.owner.isDistinctKey() ? '\u0409' : '\u0407';
        int compare = -1;
        int offset = 0;
        int entry = 0;
        for (; entry < this.position2; entry++) {

            compare = this.owner.compareRange(suffix, offset + getState() + getState(), keySize, value);

            // Stops at the first entry where bit 1 of the comparison code is set, so offset is
            // where the new key goes, or the child to descend into.
            int bits = Condition.comparisonCode(compare, flag);
            if ((bits & 1) != 0) {
                break;
            }

            offset += entrySize;
        }
        if (nodeKind == NODE_KIND_LEAF) {
            // A distinct-key index refuses an equal key. In duplicate mode 2 it returns false
            // quietly, and otherwise it throws.
            if ((compare == 0 || compare == Integer.MAX_VALUE || compare == Integer.MIN_VALUE)
                    && this.owner.isDistinctKey()) {
                if (this.owner.getDuplicateMode() == 2) {
                    return false;
                }
                throw SqlErrors.createSqlException("Failed to insert a duplicate key of Record " + recordNumber,
                        143360);
            }

            insertAt(offset, value, recordNumber);
            return true;
        }
        // If value is larger than every key in a branch with no trailing pointer, the last child
        // is used and its upper key is raised to value. This keeps the rule that each branch key
        // is the largest key in its child.
        if (entry == position2 && overflowCount == 0) {
            --entry;
            offset -= entrySize;
            if (compare != 0) {
                ArrayUtil.copy(value, suffix, offset + getState()
                        + getState(), owner.position);
                suffixPending = true;
                flushPending();
            }
        }
        int child = ByteCodec.readUnsignedLE(suffix, offset, getState());
        if (child > 0) {
            DbfIndexNode childNode = openChild(this, child, offset);
            // A full child under a full parent is rebalanced first. This ensures that a split of
            // the child can later add an entry to this node.
            if (childNode.position2 == entriesPerNode
                    && position2 >= entriesPerNode) {
                rebalance(offset);
                DbfIndexNode check = parent == null ? this : (DbfIndexNode) parent;
                return check.decodeBackward(value, recordNumber);
            }
            return childNode.decodeBackward(value, recordNumber);
        }

        return false;
    }

    /**
     * Writes a new entry at the byte offset, or splits the page and restarts the insert from the
     * parent (or from this node if it is the root) when the page is full. For a branch,
     * recordNumber is a child page number, which is why posFix puts it in the child field.
     */
    private void insertAt(int offset, byte[] value, long recordNumber)
            throws SQLException {
        int entrySize = ((DbfDataFile) owner).entrySize;
        int entriesPerNode = ((DbfDataFile) owner).entriesPerNode;

        int posFix = nodeKind == NODE_KIND_LEAF ? 4 : 0;
        // Shifts the entries from offset onward right by one slot. When overflowCount is nonzero,
        // getState() more bytes also move so the trailing pointer stays after the last entry.
        if (entriesPerNode > position2) {
            if (overflowCount == 0) {
                ByteArrays.move(suffix, offset, offset + entrySize, position2
                        * entrySize - offset);
            } else {
                ByteArrays.move(suffix, offset, offset + entrySize, position2
                        * entrySize + getState() - offset);
            }
            ByteCodec.writeLongLE(recordNumber, suffix, offset + posFix, getState());

            ArrayUtil.copy(value, suffix, offset + getState()
                    + getState(), owner.position);
            ++position2;
            ByteCodec.writeIntLE(position2, prefix, 0, 4);
            prefixPending = true;
            suffixPending = true;
            flushPending();
        } else {
            splitNode(offset);
            DbfIndexNode check = parent == null ? this : (DbfIndexNode) parent;
            check.decodeBackward(value, recordNumber);
        }
    }

    /**
     * Splits a full page in two at a point IndexExprNode.nextSize computes from the insert slot
     * and the count. The upper entries go to a new page and the lower ones stay in this page.
     */
    private void splitNode(int offset) throws SQLException {
        IndexedCommand cmd = (IndexedCommand) owner;
        int entrySize = ((DbfDataFile) cmd).entrySize;
        int entriesPerNode = ((DbfDataFile) cmd).entriesPerNode;
        byte[] buffer;

        // entriesPerNode2 entries stay here and diff entries move to the new page.
        int entriesPerNode2 = IndexExprNode.nextSize(offset / entrySize, position2);
        int diff = position2 - entriesPerNode2;
        buffer = new byte[suffix.length];
        ArrayUtil.copy(suffix, entriesPerNode2 * entrySize,
                buffer, 0, diff * entrySize);
        ByteCodec.writeIntLE(diff, prefix, 0, 4);
        long nodeRecordId = cmd.nextKey();
        cmd.getCurrentIndex().writePairAt(nodeRecordId, prefix, buffer);
        ArrayUtil.clear(suffix, entriesPerNode2 * entrySize, diff
                * entrySize);
        // The root must keep its position, so its lower half also moves to a new page. The root
        // then becomes a branch with two entries, one for each half, each keyed by its half's last
        // key.
        if (parent == null) {
            ByteCodec.writeIntLE(entriesPerNode2, prefix, 0, 4);
            long anotherRecordId = cmd.nextKey();
            cmd.getCurrentIndex().writePairAt(anotherRecordId, prefix, suffix);
            position2 = 2;
            nodeKind = NODE_KIND_BRANCH;

            ByteCodec.writeLongLE(anotherRecordId / nodeSize, suffix, 0,
                    getState());
            ByteCodec.writeIntLE(0, suffix, getState(), getState());
            ArrayUtil.copy(suffix, (entriesPerNode2 - 1) * entrySize
                    + getState() + getState(), suffix, getState()
                    + getState(), cmd.position);
            ByteCodec.writeLongLE(nodeRecordId / nodeSize, suffix,
                    entrySize, getState());
            ByteCodec.writeIntLE(0, suffix, entrySize + getState(), getState());

            ArrayUtil.copy(buffer, (diff - 1) * entrySize + getState()
                    + getState(), suffix, entrySize + getState()
                    + getState(), cmd.position);
            ArrayUtil.clear(suffix, 2 * entrySize, (entriesPerNode2 - 2)
                    * entrySize);
        } else {

            // A non-root page first replaces its separator key in the parent with its new last
            // key. Then a parent entry for the new upper page, keyed by that page's last key, is
            // inserted right after it. That insert may split the parent as well.
            int posFix = locateInParent();
            IndexFilterNode parentNode = (IndexFilterNode) parent;
            ArrayUtil.copy(suffix, (entriesPerNode2 - 1) * entrySize
                    + getState() + getState(), parentNode.suffix, posFix
                    + getState() + getState(), cmd.position);
            parentNode.suffixPending = true;
            parentNode.flushPending();

            byte[] value = ArrayUtil.copyRange(buffer, (diff - 1)
                    * entrySize + getState() + getState(), cmd.position);
            ((DbfIndexNode) parent).insertAt(posFix + entrySize, value,
                    nodeRecordId / nodeSize);
            position2 = entriesPerNode2;
        }
        // With unique set, the count and overflow count are stored in 2-byte halves, and the
        // overflow count is set to at least 1. Otherwise the count fills all 4 prefix bytes.
        if (((DbfDataFile) cmd).unique) {
            ByteCodec.writeIntLE(position2, prefix, 0, 2);
            if (overflowCount == 0)
                this.overflowCount = 1;
            ByteCodec.writeIntLE(overflowCount, prefix, 2, 2);
        } else {
            ByteCodec.writeIntLE(position2, prefix, 0, 4);
        }

        prefixPending = true;
        suffixPending = true;
        flushPending();
    }

    /**
     * Moves most of the entries of this full branch into a new child page, so one level is added
     * below this node while the node keeps its position. In both cases the last key of the node
     * stays the same, so the parent's separator is still correct. For example, with 6 entries and
     * offset at entry 1, entries 2 to 5 move out and the node keeps entries 0 and 1 plus one
     * pointer, 3 in all.
     */
    private void rebalance(int offset) throws SQLException {
        byte[] buffer;
        IndexedCommand cmd = (IndexedCommand) owner;
        int entrySize = ((DbfDataFile) cmd).entrySize;
        boolean uniqueKeys = ((DbfDataFile) cmd).unique;

        int entryId = offset / entrySize;
        // When offset is in the lower half, everything after the entry at offset moves to the new
        // page. A single entry pointing to that page, keyed by the last moved key, takes the first
        // freed slot.
        if (entryId < position2 / 2) {
            entryId++;
            int leaves = position2 - entryId;
            buffer = new byte[suffix.length];
            if (uniqueKeys) {
                ArrayUtil.copy(suffix, entryId * entrySize, buffer, 0,
                        leaves * entrySize + getState());
                ByteCodec.writeIntLE(leaves, prefix, 0, 2);
                ByteCodec.writeIntLE(overflowCount, prefix, 2, 2);
            } else {
                ArrayUtil.copy(suffix, entryId * entrySize, buffer, 0, leaves
                        * entrySize);
                ByteCodec.writeIntLE(leaves, prefix, 0, 4);
            }
            long nodeRecordId = cmd.nextKey();

            cmd.getCurrentIndex().writePairAt(nodeRecordId, prefix, buffer);
            if (uniqueKeys) {
                ArrayUtil.clear(suffix, entryId * entrySize, leaves
                        * entrySize + this.getState());
            } else {
                ArrayUtil.clear(suffix, entryId * entrySize, leaves
                        * entrySize);
            }
            ByteCodec.writeLongLE(nodeRecordId / nodeSize, suffix, entryId
                    * entrySize, getState());
            ByteCodec.writeIntLE(0, suffix, entryId * entrySize + getState(),
                    getState());

            ArrayUtil.copy(buffer, (leaves - 1) * entrySize + getState()
                    + getState(), suffix, entryId * entrySize
                    + getState() + getState(), cmd.position);
            position2 = entryId + 1;
        } else {

            // Otherwise the entries before offset move to the new page. The remaining entries
            // shift up to start at slot 1, and slot 0 points to the new page with its last key.
            // For example, 6 entries and entry 4 leave 3.
            int leaves = position2 - entryId;
            buffer = new byte[suffix.length];
            ArrayUtil.copy(suffix, 0, buffer, 0, entryId * entrySize);
            if (uniqueKeys) {
                ByteCodec.writeIntLE(entryId, prefix, 0, 2);
                ByteCodec.writeIntLE(overflowCount, prefix, 2, 2);
            } else {
                ByteCodec.writeIntLE(entryId, prefix, 0, 4);
            }
            long nodeRecordId = cmd.nextKey();

            cmd.getCurrentIndex().writePairAt(nodeRecordId, prefix, buffer);
            if (uniqueKeys) {
                ByteArrays.move(suffix, entryId * entrySize, entrySize,
                        leaves * entrySize + getState());
                ArrayUtil.clear(suffix, (leaves + 1) * entrySize
                        + getState(), (entryId - 1) * entrySize);
            } else {
                ByteArrays.move(suffix, entryId * entrySize, entrySize, leaves
                        * entrySize);
                ArrayUtil.clear(suffix, (leaves + 1) * entrySize,
                        (entryId - 1) * entrySize);
            }
            ByteCodec.writeLongLE(nodeRecordId / nodeSize, suffix, 0,
                    getState());
            ByteCodec.writeIntLE(0, suffix, getState(), getState());
            ArrayUtil.copy(buffer, (entryId - 1) * entrySize
                    + getState() + getState(), suffix,
                    getState() + getState(), cmd.position);
            position2 = leaves + 1;
        }
        // With unique set, each rebalance also raises the overflow count stored in the upper
        // prefix half.
        if (uniqueKeys) {
            ByteCodec.writeIntLE(position2, prefix, 0, 2);
            ByteCodec.writeIntLE(++overflowCount, prefix, 2, 2);
        } else {
            ByteCodec.writeIntLE(position2, prefix, 0, 4);
        }
        prefixPending = true;
        suffixPending = true;
        flushPending();
    }
}
