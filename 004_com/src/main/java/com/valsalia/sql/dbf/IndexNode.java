package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.NodeWriter;
import com.valsalia.a.ArrayShift;
import com.valsalia.b.DataSource;
import com.valsalia.concurrent.SpillBuffer;
import com.valsalia.sql.CollationUtil;
import com.valsalia.sql.NumberUtil;
import com.valsalia.sql.RecordCursor;
import com.valsalia.sql.RecordSource;

import java.sql.SQLException;

/**
 * One node of an index btree, read from the index file on demand.
 *
 * A node is a 4-byte header followed by its entries. Each entry starts with
 * a child node number (used by branch nodes) and a record number (used by
 * leaf nodes), followed by the key. Child nodes are addressed by file offset
 * divided by the block size; parent links are the nodes walked on the way down.
 */
class IndexNode extends RecordBuffer {
    /**
     * TYPE_NONE is only the state before prepare() has read the header; every node that has been
     * read becomes a leaf or a branch.
     */
    static final int TYPE_NONE = 0;
    private static final int TYPE_LEAF = 1;
    private static final int TYPE_BRANCH = 2;

    private int blockSize;
    private int nodeType = TYPE_NONE; // 0 = not opened, 1 = leaf, 2 = branch
    private int rightSibling = 0;
    /**
     * This is a byte position in the parent's tailBytes, not an entry index. findChildPosition
     * rechecks it before use, because parent entries shift on insert and removal.
     */
    private int childPosition;      // position of this node's entry in its parent

    protected IndexNode(DbfTableBase table, int blockSize) throws SQLException {
        super(table);
        this.blockSize = blockSize;
        prepare();
    }

    private static IndexNode getOrCreateChild(IndexNode parent, int nodeIndex, int keyPosition) throws SQLException {
        // A node number becomes a file offset by multiplying by the block size; node 3 with
        // 512-byte blocks is read at 1536.
        int nodeOffset = nodeIndex * parent.blockSize;
        // Reusing the cached instance keeps one in-memory copy per node, so edits made through
        // different paths land in the same buffers.
        IndexNode node = (IndexNode) parent.table.getCachedNode(parent, nodeOffset);
        if (node == null) {
            node = new IndexNode(parent, nodeIndex, keyPosition);
            parent.table.cacheNode(node);
        }
        return node;
    }

    private IndexNode(IndexNode parent, int nodeIndex, int keyPosition) throws SQLException {
        super(parent, nodeIndex * parent.blockSize);
        this.childPosition = keyPosition;
        blockSize = parent.blockSize;
        prepare();
    }

    /**
     * Finds the position of this node's entry within its parent node.
     *
     * @return the entry position in the parent
     **/
    private final int findChildPosition() throws SQLException {
        IndexNode self = this;
        int itemCount = ((DbfTableBase) self.table).itemCount;
        if (self.parent == null)
            throw ExceptionFactory.create("Please reindex index expression " + table.indexExpression
                    + ": Failed to find his parent node for a child index node at:" + offset, 143360);
        RecordBuffer parent = (RecordBuffer) self.parent;
        // The remembered position is trusted only if the parent's pointer there still names this
        // node.
        if (self.childPosition <= parent.pendingOffset
                && offset / blockSize == ByteUtil.readUnsigned(parent.tailBytes, self.childPosition, parent.pointerSize))
            return self.childPosition;
        byte[] pivot = ByteUtil.toBytes((int) (offset / blockSize));
        // The scan covers pendingOffset + 1 slots, so the trailing pointer after the last entry is
        // checked too.
        self.childPosition = 0;
        for (int r = 0; r <= parent.pendingOffset; r++) {
            if (ArrayOps.compareRegion(parent.tailBytes, self.childPosition, parent.pointerSize, pivot) == 0)
                return self.childPosition;
            self.childPosition += itemCount;
        }
        throw ExceptionFactory.create("Please reindex index expression " + table.indexExpression
                + ": Failed to find a child node at:" + offset
                + " in his parent node.", 143360);
    }

    /**
     * Reads this node's header and entries from the index file.
     *
     * @throws SQLException
     */
    @Override
    protected void prepare() throws SQLException {
        IndexNode self = this;
        DbfTableBase2 ip = (DbfTableBase2) self.table;
        // The header is 4 bytes and the rest of the block holds entries, e.g. 508 bytes of a
        // 512-byte block.
        headBytes = new byte[4];
        tailBytes = new byte[self.blockSize - 4];
        ip.getFileHandle().readAt(self.offset, headBytes, tailBytes);
        self.pendingOffset = ByteUtil.readUnsigned(headBytes, 0, 2); // number of entries
        self.rightSibling = ByteUtil.readUnsigned(headBytes, 2, 2);
        // A node is a leaf when it is empty or its first entry has no child pointer; leaves built
        // by copyEntries leave that field zero.
        if (self.pendingOffset == 0 || ByteUtil.readUnsigned(self.tailBytes, 0, pointerSize) == 0)
            nodeType = TYPE_LEAF;
        else
            nodeType = TYPE_BRANCH;
    }

    /**
     * Walks entries in key order. Bit 4 of the search result skips that entry's child, bit 2 ends
     * the walk, and bit 1 reports a leaf's record number. Record number 0 is never reported.
     */
    @Override
    protected void bindValues(IntCallback hitHandler, byte[][] conds, int startNo, Object skipRaw, int paddedLen) throws SQLException {
        IndexNode self = this;
        DbfTableBase2 ip = (DbfTableBase2) self.table;
        int i = 0, result = 0, record = -1, itemCount = ((DbfTableBase) ip).itemCount;
        for (int k = 0; k < self.pendingOffset; k++) {
            // The key starts after the child pointer and the record number.
            result = searchKey(ip, self.tailBytes, i + pointerSize + pointerSize, paddedLen, conds, startNo, skipRaw, self.nodeType == TYPE_BRANCH);
            if ((result & 4) == 0 && self.nodeType == TYPE_BRANCH) {
                int block = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
                if (block > 0) {
                    IndexNode child = getOrCreateChild((IndexNode) self, block, i);
                    child.bindValues(hitHandler, conds, startNo, skipRaw, paddedLen);
                }
            }
            if ((result & 2) != 0)
                break;
            if ((result & 1) != 0)
                if (self.nodeType == TYPE_LEAF) {
                    record = ByteUtil.readUnsigned(self.tailBytes, i + pointerSize, pointerSize);
                    if (record > 0)
                        hitHandler.accept(record);
                }
            i += itemCount;
        }
        // Branch nodes with a nonzero rightSibling keep one more child pointer after their last
        // entry, which this reads at position i.
        if (self.nodeType == TYPE_BRANCH && self.rightSibling > 0) {
            int block = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
            IndexNode child = getOrCreateChild((IndexNode) self, block, i);
            child.bindValues(hitHandler, conds, startNo, skipRaw, paddedLen);
        }
    }

    /**
     * Same walk as bindValues, but each key is tested against the record source and cursor.
     */
    @Override
    protected void bindRecord(IntCallback hitHandler, RecordSource source, RecordCursor cursor) throws SQLException {
        IndexNode self = this;
        DbfTableBase2 ip = (DbfTableBase2) self.table;
        int i = 0, result = 0, record = -1, itemCount = ((DbfTableBase) ip).itemCount;
        for (int k = 0; k < self.pendingOffset; k++) {
            result = evalCondition(ip, self.tailBytes, i + pointerSize + pointerSize, source, cursor, self.nodeType == TYPE_BRANCH);
            if ((result & 4) == 0 && self.nodeType == TYPE_BRANCH) {
                int block = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
                if (block > 0) {
                    IndexNode child = getOrCreateChild((IndexNode) self, block, i);
                    child.bindRecord(hitHandler, source, cursor);
                }
            }
            if ((result & 2) != 0)
                break;
            if ((result & 1) != 0)
                if (self.nodeType == TYPE_LEAF) {
                    record = ByteUtil.readUnsigned(self.tailBytes, i + pointerSize, pointerSize);
                    if (record > 0)
                        hitHandler.accept(record);
                }
            i += itemCount;
        }
        if (self.nodeType == TYPE_BRANCH && self.rightSibling > 0) {
            int block = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
            IndexNode child = getOrCreateChild((IndexNode) self, block, i);
            child.bindRecord(hitHandler, source, cursor);
        }
    }

    /**
     * Hands every record number under this node to the writer in key order, depth first; zero
     * record numbers are skipped.
     */
    @Override
    protected final void writeTo(NodeWriter inserter) throws SQLException {
        IndexNode self = this;
        int i = 0, record = -1, itemCount = ((DbfTableBase) self.table).itemCount;
        for (int k = 0; k < self.pendingOffset; k++) {
            if (self.nodeType == TYPE_BRANCH) {
                int block = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
                if (block > 0) {
                    IndexNode node = getOrCreateChild((IndexNode) self, block, i);
                    node.writeTo(inserter);
                }
            } else {
                record = ByteUtil.readUnsigned(self.tailBytes, i + pointerSize, pointerSize);
                if (record > 0)
                    inserter.accept(record);
            }
            i += itemCount;
        }
        if (self.nodeType == TYPE_BRANCH && self.rightSibling > 0) {
            int i0 = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
            IndexNode node = getOrCreateChild((IndexNode) self, i0, i);
            node.writeTo(inserter);
        }
    }

    /**
     * Returns true once an entry with this key and record number has been found and removed from
     * its leaf.
     */
    @Override
    protected boolean compareBytes(byte[] key, int recordNo) throws SQLException {
        byte[] recNo = ByteUtil.toBytes(recordNo);
        return searchEntry(key, recNo, recordNo);
    }

    private boolean searchEntry(byte[] keyBytes, byte[] pivot, int recordNo) throws SQLException {
        IndexNode self = this;
        int i = 0, r = 0, itemCount = ((DbfTableBase) self.table).itemCount;
        for (; r < self.pendingOffset; r++) {
            int result = table.compareKey(self.tailBytes, i + pointerSize + pointerSize, keyBytes);
            // A branch entry's key bounds its child from above, so any child whose bound is not
            // below the key may hold it.
            if (result >= 0 && self.nodeType == TYPE_BRANCH) {
                int block = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
                if (block > 0) {
                    IndexNode child = getOrCreateChild((IndexNode) self, block, i);
                    if (child.searchEntry(keyBytes, pivot, recordNo))
                        return true;
                }
            }
            // A positive result means no later entry can match, so the walk stops.
            if (result > 0)
                break;
            if (result == 0) {
                // Equal keys can repeat; the record number picks the one entry to remove.
                if (ArrayOps.compareRange(self.tailBytes, i + pointerSize, pivot) == 0) {
                    removeEntry(i);
                    return true;
                }
            }
            i += itemCount;
        }
        // The trailing pointer is followed only when the walk passed every entry without stopping.
        if (r == self.pendingOffset && self.nodeType == TYPE_BRANCH && self.rightSibling > 0) {
            int block = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
            IndexNode child = getOrCreateChild((IndexNode) self, block, i);
            if (child.searchEntry(keyBytes, pivot, recordNo))
                return true;
        }
        return false;
    }

    private void removeEntry(int position) throws SQLException {
        IndexNode self = this;
        int itemCount = ((DbfTableBase) self.table).itemCount;
        if (self.rightSibling == 0) {
            // Moves the entries after position back one slot. For itemCount 12, 5 entries and
            // position 24, the 24 bytes at 36 go to 24 and bytes 48..59 are cleared. A trailing
            // pointer moves with them.
            ArrayShift.shift(self.tailBytes, position + itemCount, position,
                    itemCount * (self.pendingOffset - 1) - position); // shift back items
            ArrayOps.clear(self.tailBytes, itemCount * (self.pendingOffset - 1), itemCount);
        } else {
            ArrayShift.shift(self.tailBytes, position + itemCount, position,
                    itemCount * (self.pendingOffset - 1) - position + pointerSize); // shift back items
            ArrayOps.clear(self.tailBytes, itemCount * (self.pendingOffset - 1) + pointerSize, itemCount);
        }
        self.pendingOffset--;
        ByteUtil.writeInt(self.pendingOffset, self.headBytes, 0, 4);
        // Only an emptied leaf, or a count driven below zero, is cleared and unlinked; a branch
        // left without entries stays in place.
        boolean final2 = self.pendingOffset == 0 && self.nodeType == TYPE_LEAF || self.pendingOffset < 0;
        if (final2) {
            ArrayOps.clearAll(self.tailBytes);
            self.pendingOffset = 0;
            self.nodeType = TYPE_LEAF;
        }
        headDirty = true;
        tailDirty = true;
        flushPending();
        if (final2) {
            nodeType = TYPE_LEAF;
            // an emptied node is released and its entry removed from the parent
            if (self.parent != null) {
                DbfTableBase2 base = (DbfTableBase2) self.table;
                base.seek((int) self.offset);
                table.releaseNode(self);
                IndexNode node = (IndexNode) self.parent;
                // The parent link is still used after release to find and drop the parent's entry
                // for this node.
                int k = self.findChildPosition();
                node.removeEntry(k);
            }
        }
    }

    protected void writeEntries(DataSource source) throws SQLException {
        IndexNode self = this;
        int itemCount = ((DbfTableBase) self.table).itemCount, k = ((DbfTableBase) self.table).itemSize;
        IndexNode.copyEntries(self, source, table.keyLength, itemCount, k);
        ((DbfTableBase2) self.table).moveTo(false);
    }

    // Builds the tree bottom-up: full leaf nodes are appended first, then one
    // branch level per pass until a single node is left at this node's offset.
    private static final void copyEntries(IndexNode node, DataSource source, int nameLength,
                                          int itemCount, int itemSize) throws SQLException {

        // chars holds one entry of itemCount bytes: child pointer, record number, key. Each full
        // leaf of itemSize entries is appended at the file position, and a branch entry for it
        // goes to the spill buffer.
        DbfTableBase2 ip = (DbfTableBase2) node.table;
        byte[] chars = new byte[itemCount];
        SpillBuffer spill = new SpillBuffer(chars.length, source.getCapacity(), 500);
        int k = 0;
        byte[] nodeBuffer = new byte[node.blockSize];
        for (int i = 0; i < source.getRecordCount(); i++) {
            source.readRow(i, chars, 8);
            source.readRowField(i, chars, 4);
            // The four record-number bytes are reversed in place before copying.
            ArrayOps.reverseBytes(chars, 4, 4);
            // A leaf entry's child pointer stays zero, which prepare() reads as a leaf.
            ArrayOps.copy(chars, 4, nodeBuffer, 4 + k * itemCount + 4, chars.length - 4);
            k++;
            if (itemSize == k) {
                ByteUtil.writeInt(k, nodeBuffer, 0, 4);
                int blockOffset = ip.getPosition();
                ip.getFileHandle().writeAt(blockOffset, nodeBuffer);
                ArrayOps.clearAll(nodeBuffer);
                // Bytes from 8 on still hold the last row's key, so the branch entry carries the
                // highest key of the leaf it points to. Its record field is zero.
                ByteUtil.writeInt(blockOffset / node.blockSize, chars, 0, 4);
                ByteUtil.writeInt(0, chars, 4, 4);
                spill.add(chars);
                k = 0;
            }
        }
        int nodeOffset;
        // With no full leaf, the single leaf becomes the root at node.offset and the file end is
        // reset there.
        if (spill.size() == 0) {
            nodeOffset = (int) node.offset;
            ip.truncateTo(nodeOffset);
        } else {
            // Otherwise the last partial leaf is appended and gets its own branch entry.
            nodeOffset = ip.getPosition();
            ByteUtil.writeInt(nodeOffset / node.blockSize, chars, 0, 4);
            ByteUtil.writeInt(0, chars, 4, 4);
            spill.add(chars);
        }
        ByteUtil.writeInt(k, nodeBuffer, 0, 4); // number of entries
        ip.getFileHandle().writeAt(nodeOffset, nodeBuffer);

        if (spill.size() > 0) {
            int spillSize;
            // Each pass turns the entries added by the previous pass into one branch level. With
            // itemSize 3 and 10 rows, the leaves give 4 entries. Pass one fills one branch and
            // appends a partial one, adding 2 entries. Pass two puts those 2 in one node, which
            // becomes the root.
            for (int start = 0; (spillSize = spill.size()) > start; start = spillSize) {
                k = 0;
                ArrayOps.clearAll(nodeBuffer);
                for (int i = start; i < spillSize; i++) {
                    spill.get(i, chars);
                    ArrayOps.copy(chars, 0, nodeBuffer, 4 + k * itemCount, chars.length);
                    k++;
                    if (itemSize == k) {
                        ByteUtil.writeInt(k, nodeBuffer, 0, 4);
                        int blockOffset = ip.getPosition();
                        ip.getFileHandle().writeAt(blockOffset, nodeBuffer);
                        ArrayOps.clearAll(nodeBuffer);
                        ByteUtil.writeInt(blockOffset / node.blockSize, chars, 0, 4);
                        spill.add(chars);
                        k = 0;
                    }
                }
                // No full node in this pass means the remaining entries fit in one node, which is
                // written as the root; the spill then stops growing and the loop ends.
                if (spillSize == spill.size()) {
                    nodeOffset = (int) node.offset;
                    ip.truncateTo(nodeOffset);
                } else {
                    nodeOffset = ip.getPosition();
                    ByteUtil.writeInt(nodeOffset / node.blockSize, chars, 0, 4);
                    ByteUtil.writeInt(0, chars, 4, 4);
                    spill.add(chars);
                }
                ByteUtil.writeInt(k, nodeBuffer, 0, 4); // number of entries
                ip.getFileHandle().writeAt(nodeOffset, nodeBuffer);
            }
        }
        spill.close();
    }

    /**
     * Inserts key with recordNo below this node. The walk stops at the first entry whose
     * collation-adjusted result has bit 1 set, leaving i at that entry's byte position.
     */
    @Override
    protected boolean matchBytes(byte[] key, int recordNo) throws SQLException
    {
        IndexNode self = this;
        int keyLength = table.keyLength;
        int itemCount = ((DbfTableBase) self.table).itemCount, itemSize = ((DbfTableBase) self.table).itemSize;
        int i = 0, r = 0, result = -1, collationType
                = table.allowsDuplicates() ? 1033 : 1031;
        for (; r < self.pendingOffset; r++) {
            result = table.compareKey(self.tailBytes, i + pointerSize + pointerSize, keyLength, key);
            if ((CollationUtil.apply(result, collationType) & 1) != 0)
                break;
            i += itemCount;
        }
        if (self.nodeType == TYPE_LEAF) {
            // When allowsDuplicates() is true, a result of 0, Integer.MAX_VALUE or
            // Integer.MIN_VALUE refuses the insert. duplicateMode 2 then returns false and any
            // other mode throws.
            if (result != 0 && result != Integer.MAX_VALUE && result != Integer.MIN_VALUE
                    || !table.allowsDuplicates()) {
                insertAt(i, key, recordNo);
                return true;
            }
            if (table.duplicateMode == 2)
                return false;
            throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + recordNo, 143360);
        }

        // After passing every entry with no trailing pointer, the last entry takes the new key as
        // its upper bound, so the key goes into the last child.
        if (r == self.pendingOffset && self.rightSibling == 0) {
            r--;
            i -= itemCount;
            if (result != 0) {
                ArrayOps.copyRange(key, self.tailBytes, i + pointerSize + pointerSize, table.keyLength);
                tailDirty = true;
                self.flushPending();
            }
        }

        // A zero child pointer inserts nothing and returns false.
        int block = ByteUtil.readUnsigned(self.tailBytes, i, pointerSize);
        if (block > 0) {
            IndexNode child = getOrCreateChild((IndexNode) self, block, i);
            // When a full child sits under a node that is itself full, this node is rebalanced
            // first. The insert then restarts one level up, or here at the root.
            if (child.pendingOffset == itemSize && self.pendingOffset >= itemSize) {
                self.rebalanceNode(i);
                IndexNode node = (self.parent == null ? self : (IndexNode) self.parent);
                return node.matchBytes(key, recordNo);
            }
            return child.matchBytes(key, recordNo);
        } else
            return false;
    }

    private void insertAt(int position, byte[] key, int recordNo) throws SQLException { // insert an entry
        IndexNode self = this;
        int itemCount = ((DbfTableBase) self.table).itemCount, itemSize = ((DbfTableBase) self.table).itemSize;
        // In a leaf the number goes into the record field at offset 4. In a branch it is a child
        // node number and goes into the pointer field.
        int p0 = self.nodeType == TYPE_LEAF ? 4 : 0;
        // With room left, entries from position move on one slot. For itemCount 12, 3 entries and
        // position 12, 24 bytes move from 12 to 24. A trailing pointer moves with them.
        if (itemSize > self.pendingOffset) {
            if (self.rightSibling == 0) {
                ArrayShift.shift(self.tailBytes, position, position + itemCount,
                        itemCount * self.pendingOffset - position); // shift out items
            }
            else {
                ArrayShift.shift(self.tailBytes, position, position + itemCount,
                        itemCount * self.pendingOffset + pointerSize - position); // shift out items
            }
            ByteUtil.writeInt(recordNo, self.tailBytes, position + p0, pointerSize);
            ArrayOps.copyRange(key, self.tailBytes, position + pointerSize + pointerSize, table.keyLength);
            self.pendingOffset++;

            ByteUtil.writeInt(self.pendingOffset, self.headBytes, 0, 4);
            headDirty = true;
            tailDirty = true;
            flushPending();
        } else {
            // A full node is split and the insert is retried from the parent, or from this node
            // when it is the root.
            self.splitNode(position);
            IndexNode node = (self.parent == null ? self : (IndexNode) self.parent);
            node.matchBytes(key, recordNo);
        }
    }

    private void splitNode(int position) throws SQLException // split node
    {
        IndexNode self = this;
        DbfTableBase2 ip = (DbfTableBase2) self.table;
        int itemCount = ((DbfTableBase) ip).itemCount, itemSize = ((DbfTableBase) ip).itemSize;
        // Entries before the insertion point stay. The capacity entries from divSize on are copied
        // to a new node appended at the file position.
        int divSize = NumberUtil.min(position / itemCount, self.pendingOffset), nodeOffset;

        int capacity = self.pendingOffset - divSize;
        byte[] chars = new byte[self.tailBytes.length];
        ArrayOps.copy(self.tailBytes, divSize * itemCount, chars, 0, capacity * itemCount);
        ByteUtil.writeInt(capacity, self.headBytes, 0, 4);
        nodeOffset = ip.getPosition();
        ip.getFileHandle().writeNode(nodeOffset, self.headBytes, chars);

        ArrayOps.clear(self.tailBytes, divSize * itemCount, capacity * itemCount);
        if (self.parent == null) {
            // the root keeps its offset and becomes a branch over the two halves
            ByteUtil.writeInt(divSize, self.headBytes, 0, 4);
            // The left half is also copied to a new block, so both halves become children of the
            // root.
            int rootOffset = ip.getPosition();
            ip.getFileHandle().writeNode(rootOffset, self.headBytes, self.tailBytes);

            self.pendingOffset = 2;
            self.nodeType = TYPE_BRANCH;
            ByteUtil.writeInt(rootOffset / self.blockSize, self.tailBytes, 0, pointerSize);
            ByteUtil.writeInt(0, self.tailBytes, pointerSize, pointerSize);

            // This copy must come before the writes to entry 1, because with divSize 2 the left
            // half's last key lies in entry 1. Entry 0 then bounds the left node and entry 1 the
            // right node.
            ArrayOps.copy(self.tailBytes, (divSize - 1) * itemCount + pointerSize + pointerSize,
                    self.tailBytes, pointerSize + pointerSize, table.keyLength);
            ByteUtil.writeInt(nodeOffset / self.blockSize, self.tailBytes, itemCount, pointerSize);
            ByteUtil.writeInt(0, self.tailBytes, itemCount + pointerSize, pointerSize);
            ArrayOps.copy(chars, (capacity - 1) * itemCount + pointerSize + pointerSize, self.tailBytes,
                    itemCount + pointerSize + pointerSize, table.keyLength);
            ArrayOps.clear(self.tailBytes, 2 * itemCount, (divSize - 2) * itemCount);
        } else {
            // The parent entry for this node takes this node's new last key. A new entry after it
            // points to the split-off node with that node's last key, and that insert may split
            // the parent in turn.
            int p0 = self.findChildPosition(); // locate offset of this node in his parent
            ArrayOps.copy(self.tailBytes, (divSize - 1) * itemCount + pointerSize + pointerSize,
                    ((RecordBuffer) self.parent).tailBytes, p0 + pointerSize + pointerSize, table.keyLength); // copy back upper bounds
            ((RecordBuffer) self.parent).tailDirty = true;
            ((RecordBuffer) self.parent).flushPending(); // save parent node

            // add an entry for the new node to the parent
            byte[] key = ArrayOps.subArray(chars, (capacity - 1) * itemCount + pointerSize + pointerSize, table.keyLength);
            IndexNode node = (IndexNode) self.parent;
            node.insertAt(p0 + itemCount, key, nodeOffset / self.blockSize);
            self.pendingOffset = divSize;
        }
        // For unique indexes the header keeps a 2-byte count and a 2-byte rightSibling of at least
        // 1. Otherwise the count is written with length 4 from offset 0.
        if (((DbfTableBase) ip).unique) {
            ByteUtil.writeInt(self.pendingOffset, self.headBytes, 0, 2);
            if (self.rightSibling == 0)
                self.rightSibling = 1;
            ByteUtil.writeInt(self.rightSibling, self.headBytes, 2, 2);
        } else
            ByteUtil.writeInt(self.pendingOffset, self.headBytes, 0, 4);

        headDirty = true;
        tailDirty = true;
        flushPending();
    }

    private void rebalanceNode(int position) throws SQLException // rebalance node
    {
        IndexNode self = this;
        int itemCount = ((DbfTableBase) self.table).itemCount;
        DbfTableBase2 ip = (DbfTableBase2) self.table;
        // Splits this node around the entry at position, whose child is full. The moved entries go
        // to a new node appended at the file position and are reached through one new entry here.
        int divSize = position / itemCount,
                capacity, nodeOffset;
        // In the lower half, entries after the child's entry move out. With 6 entries and the
        // child at index 1, entries 0..1 stay, a new entry goes at index 2, and the count becomes
        // 3.
        if (divSize < self.pendingOffset / 2) {
            divSize++;
            capacity = self.pendingOffset - divSize;
            byte[] chars = new byte[self.tailBytes.length];
            // Unique indexes move the trailing pointer along with the entries.
            if (((DbfTableBase) ip).unique) {
                ArrayOps.copy(self.tailBytes, divSize * itemCount, chars, 0, capacity * itemCount + pointerSize);
                ByteUtil.writeInt(capacity, self.headBytes, 0, 2);
                ByteUtil.writeInt(self.rightSibling, self.headBytes, 2, 2);
            } else {
                ArrayOps.copy(self.tailBytes, divSize * itemCount, chars, 0, capacity * itemCount);
                ByteUtil.writeInt(capacity, self.headBytes, 0, 4);
            }
            nodeOffset = ip.getPosition();
            ip.getFileHandle().writeNode(nodeOffset, self.headBytes, chars);

            if (((DbfTableBase) ip).unique)
                ArrayOps.clear(self.tailBytes, divSize * itemCount, capacity * itemCount + pointerSize);
            else
                ArrayOps.clear(self.tailBytes, divSize * itemCount, capacity * itemCount);

            nodeOffset /= self.blockSize;
            ByteUtil.writeInt(nodeOffset, self.tailBytes, divSize * itemCount, pointerSize);
            ByteUtil.writeInt(0, self.tailBytes, divSize * itemCount + pointerSize, pointerSize);
            ArrayOps.copy(chars, (capacity - 1) * itemCount + pointerSize + pointerSize, self.tailBytes,
                    divSize * itemCount + pointerSize + pointerSize, table.keyLength);

            self.pendingOffset = divSize + 1;
        } else {
            // In the upper half, entries before the child's entry move out. With 6 entries and the
            // child at index 4, entries 0..3 move, 4..5 shift to 1..2, entry 0 points to the new
            // node, and the count becomes 3.
            capacity = self.pendingOffset - divSize;
            byte[] chars = new byte[self.tailBytes.length];
            ArrayOps.copy(self.tailBytes, 0, chars, 0, divSize * itemCount);
            if (((DbfTableBase) ip).unique) {
                ByteUtil.writeInt(divSize, self.headBytes, 0, 2);
                ByteUtil.writeInt(self.rightSibling, self.headBytes, 2, 2);
            } else
                ByteUtil.writeInt(divSize, self.headBytes, 0, 4);

            nodeOffset = ip.getPosition();
            ip.getFileHandle().writeNode(nodeOffset, self.headBytes, chars);

            if (((DbfTableBase) ip).unique) {
                ArrayShift.shift(self.tailBytes, divSize * itemCount, itemCount, capacity * itemCount + pointerSize);
                ArrayOps.clear(self.tailBytes, (capacity + 1) * itemCount + pointerSize, (divSize - 1) * itemCount);
            } else {
                ArrayShift.shift(self.tailBytes, divSize * itemCount, itemCount, capacity * itemCount);
                ArrayOps.clear(self.tailBytes, (capacity + 1) * itemCount, (divSize - 1) * itemCount);
            }
            ByteUtil.writeInt(nodeOffset / self.blockSize, self.tailBytes, 0, pointerSize);
            ByteUtil.writeInt(0, self.tailBytes, pointerSize, pointerSize);
            ArrayOps.copy(chars, (divSize - 1) * itemCount + pointerSize + pointerSize, self.tailBytes,
                    pointerSize + pointerSize, table.keyLength);
            self.pendingOffset = capacity + 1;
        }
        // For unique indexes rightSibling is increased on every rebalance.
        if (((DbfTableBase) ip).unique) {
            ByteUtil.writeInt(self.pendingOffset, self.headBytes, 0, 2);
            ByteUtil.writeInt(++self.rightSibling, self.headBytes, 2, 2);
        } else
            ByteUtil.writeInt(self.pendingOffset, self.headBytes, 0, 4);
        headDirty = true;
        tailDirty = true;
        flushPending();
    }
}
