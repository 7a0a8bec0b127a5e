/*
 * Reads, searches and rewrites the nodes of an index btree stored in fixed-size blocks of an index
 * file. loadNode reads each node into header and data arrays, and nodes are reached through the
 * tree's cache, keyed by file offset, with a link to the parent they were reached from. Scans and
 * record collection walk branch entries down to leaves. deleteKey and insertKey descend the same
 * way and change a node's arrays in place, marking header and data dirty before flush writes them.
 * Full nodes are split or rebalanced into newly allocated blocks, and copyEntries builds a whole
 * tree bottom-up from sorted keys.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.valsalia.concurrent.ByteRecordList;
import com.valsalia.expression.Expression;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.KeyMatcher;

import java.sql.SQLException;

/**
 * One node of an index btree, read from the index file on demand.
 *
 * A node is a 4-byte header followed by its entries. Each entry starts with
 * a child node number (used by branch nodes) and a record number (used by
 * leaf nodes), followed by the key. Child nodes are addressed by file offset
 * divided by the block size; parent links are the nodes walked on the way down.
 */
class IndexNode extends AbstractIndexNode {
    /**
     * TYPE_NONE is only the state before loadNode() has read the header; every node that has been
     * read becomes a leaf or a branch.
     */
    static final int TYPE_NONE = 0;
    private static final int TYPE_LEAF = 1;
    private static final int TYPE_BRANCH = 2;

    /**
     * Bytes per node on disk. A node number times blockSize is its file offset, and data holds the
     * blockSize - 4 bytes after the header.
     */
    private int blockSize;
    private int nodeType = TYPE_NONE; // 0 = not opened, 1 = leaf, 2 = branch
    /**
     * Read from header bytes 2 and 3. On a branch, a positive value means one more child pointer
     * sits just past the last entry: scans and searches follow it, and entry shifts move its
     * pointerSize bytes along with the entries.
     */
    private int rightSibling = 0;
    /**
     * This is a byte position in the parent's data, not an entry index. findChildPosition
     * rechecks it before use, because parent entries shift on insert and removal.
     */
    private int childPosition;      // position of this node's entry in its parent

    /**
     * Opens a node from the index alone, with no parent node given, and reads its header and
     * entries at once.
     */
    protected IndexNode(NdxIndex table, int blockSize) throws SQLException {
        super(table);
        this.blockSize = blockSize;
        loadNode();
    }

    /**
     * A cached node is returned as it is, keeping the parent and childPosition it was built with,
     * so keyPosition only seeds new nodes. For example, node 3 with 512-byte blocks is looked up
     * at offset 1536.
     */
    private static IndexNode getOrCreateChild(IndexNode parent, int nodeIndex, int keyPosition) throws SQLException {
        int nodeOffset = nodeIndex * parent.blockSize;
        IndexNode node = (IndexNode) parent.tree.getFromCache(nodeOffset);
        if (node == null) {
            node = new IndexNode(parent, nodeIndex, keyPosition);
            parent.tree.addToCache(node);
        }
        return node;
    }

    private IndexNode(IndexNode parent, int nodeIndex, int keyPosition) throws SQLException {
        super(parent, nodeIndex * parent.blockSize);
        this.childPosition = keyPosition;
        blockSize = parent.blockSize;
        loadNode();
    }

    /**
     * Finds the position of this node's entry within its parent node.
     *
     * @return the entry position in the parent
     **/
    private final int findChildPosition() throws SQLException {
        IndexNode self = this;
        // Despite the name, this is the byte stride of one entry, used to step from entry to
        // entry.
        int itemCount = ((NdxIndex) tree).recordSize;
        if (self.parent == null)
            throw ExceptionFactory.create("Please reindex index expression " + tree.expression
                    + ": Failed to find his parent node for a child index node at:" + pageNumber, 143360);
        AbstractIndexNode parent = self.parent;
        // Fast path: the stored position is reused while the parent's pointer there still holds
        // this node's block number.
        if (self.childPosition <= parent.keyCount
                && pageNumber / blockSize == ByteCodec.readInt(parent.data, self.childPosition, parent.pointerSize))
            return self.childPosition;
        byte[] pivot = ByteCodec.toBytes((int) (pageNumber / blockSize));
        // The scan covers keyCount + 1 slots, so the trailing pointer after the last entry is
        // checked too.
        self.childPosition = 0;
        for (int r = 0; r <= parent.keyCount; r++) {
            if (ArrayOps.compare(parent.data, self.childPosition, parent.pointerSize, pivot) == 0)
                return self.childPosition;
            self.childPosition += itemCount;
        }
        throw ExceptionFactory.create("Please reindex index expression " + tree.expression
                + ": Failed to find a child node at:" + pageNumber
                + " in his parent node.", 143360);
    }

    /**
     * Reads this node's header and entries from the index file.
     *
     * @throws SQLException
     */
    @Override
    protected void loadNode() throws SQLException {
        IndexNode self = this;
        DbfIndex ip = self.tree;
        // The first 4 bytes of the block go to header and the rest to data, so entry offsets in
        // data count from zero after the header.
        header = new byte[4];
        data = new byte[self.blockSize - 4];
        ip.getFile().read(self.pageNumber, header, data);
        self.keyCount = ByteCodec.readInt(header, 0, 2); // number of entries
        self.rightSibling = ByteCodec.readInt(header, 2, 2);
        // A node with no entries, or whose first child pointer is zero, counts as a leaf.
        if (self.keyCount == 0 || ByteCodec.readInt(self.data, 0, pointerSize) == 0)
            nodeType = TYPE_LEAF;
        else
            nodeType = TYPE_BRANCH;
    }

    /**
     * Reports matching leaf record numbers to hitHandler. compareKey's result is used as bit
     * flags: without bit 4 a branch entry's child is searched, bit 2 stops the walk, and bit 1 on
     * a leaf marks a hit. Record numbers of zero or below are skipped.
     */
    @Override
    protected void scanRecords(IntCallback hitHandler, Expression condition, byte[][] conds, int paddedLen) throws SQLException {
        IndexNode self = this;
        DbfIndex ip = self.tree;
        int i = 0, result = 0, record = -1, itemCount = ((NdxIndex) tree).recordSize;
        for (int k = 0; k < self.keyCount; k++) {
            result = compareKey(ip, self.data, i + pointerSize + pointerSize, paddedLen, conds, 0, condition);
            if ((result & 4) == 0 && self.nodeType == TYPE_BRANCH) {
                int block = ByteCodec.readInt(self.data, i, pointerSize);
                if (block > 0) {
                    IndexNode child = getOrCreateChild((IndexNode) self, block, i);
                    child.scanRecords(hitHandler, condition, conds, paddedLen);
                }
            }
            if ((result & 2) != 0)
                break;
            if ((result & 1) != 0)
                if (self.nodeType == TYPE_LEAF) {
                    record = ByteCodec.readInt(self.data, i + pointerSize, pointerSize);
                    if (record > 0)
                        hitHandler.accept(record);
                }
            i += itemCount;
        }
        // When the loop has walked every entry, i sits on the trailing pointer after the last one,
        // which is then followed as a final child.
        if (self.nodeType == TYPE_BRANCH && self.rightSibling > 0) {
            int block = ByteCodec.readInt(self.data, i, pointerSize);
            IndexNode child = getOrCreateChild((IndexNode) self, block, i);
            child.scanRecords(hitHandler, condition, conds, paddedLen);
        }
    }

    /**
     * Adds every positive leaf record number below this node to inserter, visiting children in
     * entry order with no key comparison. Branch entries contribute only through their children.
     */
    @Override
    protected final void writeKey(IntList inserter) throws SQLException {
        IndexNode self = this;
        int i = 0, record = -1, itemCount = ((NdxIndex) tree).recordSize;
        for (int k = 0; k < self.keyCount; k++) {
            if (self.nodeType == TYPE_BRANCH) {
                int block = ByteCodec.readInt(self.data, i, pointerSize);
                if (block > 0) {
                    IndexNode node = getOrCreateChild((IndexNode) self, block, i);
                    node.writeKey(inserter);
                }
            } else {
                record = ByteCodec.readInt(self.data, i + pointerSize, pointerSize);
                if (record > 0)
                    inserter.add(record);
            }
            i += itemCount;
        }
        if (self.nodeType == TYPE_BRANCH && self.rightSibling > 0) {
            int i0 = ByteCodec.readInt(self.data, i, pointerSize);
            IndexNode node = getOrCreateChild((IndexNode) self, i0, i);
            node.writeKey(inserter);
        }
    }

    /**
     * Only the first key is used. The record number, turned into bytes, picks which of several
     * equal keys to remove.
     */
    @Override
    protected boolean deleteKey(byte[][] keys, int recordNo) throws SQLException {
        byte[] key = keys[0];
        byte[] recNo = ByteCodec.toBytes(recordNo);
        return searchEntry(key, recNo, recordNo);
    }

    /**
     * Entry keys act as upper bounds for their children: a branch entry whose key is not below the
     * search key is searched, and the scan stops at the first greater key. An equal key is removed
     * only when its record slot matches pivot. Returns true once an entry was removed anywhere
     * below this node.
     */
    private boolean searchEntry(byte[] keyBytes, byte[] pivot, int recordNo) throws SQLException {
        IndexNode self = this;
        int i = 0, r = 0, itemCount = ((NdxIndex) tree).recordSize;
        for (; r < self.keyCount; r++) {
            int result = ArrayOps.compare(self.data, i + pointerSize + pointerSize, keyBytes.length, keyBytes);
            if (result >= 0 && self.nodeType == TYPE_BRANCH) {
                int block = ByteCodec.readInt(self.data, i, pointerSize);
                if (block > 0) {
                    IndexNode child = getOrCreateChild((IndexNode) self, block, i);
                    if (child.searchEntry(keyBytes, pivot, recordNo))
                        return true;
                }
            }
            if (result > 0)
                break;
            if (result == 0) {
                if (ArrayOps.compareAt(self.data, i + pointerSize, pivot) == 0) {
                    removeEntry(i);
                    return true;
                }
            }
            i += itemCount;
        }
        // The trailing pointer is tried only when no entry ended the scan early.
        if (r == self.keyCount && self.nodeType == TYPE_BRANCH && self.rightSibling > 0) {
            int block = ByteCodec.readInt(self.data, i, pointerSize);
            IndexNode child = getOrCreateChild((IndexNode) self, block, i);
            if (child.searchEntry(keyBytes, pivot, recordNo))
                return true;
        }
        return false;
    }

    private void removeEntry(int position) throws SQLException {
        IndexNode self = this;
        int itemCount = ((NdxIndex) tree).recordSize;
        // Entries after position move back by one entry; with a trailing pointer, its bytes move
        // too. For example, with 16-byte entries and 3 keys, removing at 16 moves the 16 bytes at
        // 32 down to 16 and clears 16 bytes at 32.
        if (self.rightSibling == 0) {
            ArrayOps.move(self.data, position + itemCount, position,
                    itemCount * (self.keyCount - 1) - position); // shift back items
            ArrayOps.clear(self.data, itemCount * (self.keyCount - 1), itemCount);
        } else {
            ArrayOps.move(self.data, position + itemCount, position,
                    itemCount * (self.keyCount - 1) - position + pointerSize); // shift back items
            ArrayOps.clear(self.data, itemCount * (self.keyCount - 1) + pointerSize, itemCount);
        }
        self.keyCount--;
        ByteCodec.writeInt(self.keyCount, self.header, 0, 4);
        // && binds before ||, so the node is emptied when a leaf has no entries left, or when the
        // count went below zero.
        boolean final2 = self.keyCount == 0 && self.nodeType == TYPE_LEAF || self.keyCount < 0;
        if (final2) {
            ArrayOps.clearAll(self.data);
            self.keyCount = 0;
            self.nodeType = TYPE_LEAF;
        }
        headerDirty = true;
        dataDirty = true;
        flush();
        if (final2) {
            nodeType = TYPE_LEAF;
            // an emptied node is released and its entry removed from the parent
            if (self.parent != null) {
                DbfIndex base = self.tree;
                // Once this node's block is handed back to the tree, its entry is removed from the
                // parent through this same method, so emptying can climb up the tree.
                base.seekTo(self.pageNumber);
                tree.releaseKey(self);
                IndexNode node = (IndexNode) self.parent;
                int k = self.findChildPosition();
                node.removeEntry(k);
            }
        }
    }

    protected void writeEntries(SortedKeys source) throws SQLException {
        IndexNode self = this;
        // recordSize is the bytes per entry, and recordCount is the entry count at which a node is
        // full.
        int itemCount = ((NdxIndex) tree).recordSize, k = ((NdxIndex) tree).recordCount;
        IndexNode.copyEntries(self, source, tree.keyLength, itemCount, k);
        self.tree.advance(false);
    }

    // Builds the tree bottom-up: full leaf nodes are appended first, then one
    // branch level per pass until a single node is left at this node's offset.
    private static final void copyEntries(IndexNode node, SortedKeys source, int nameLength,
                                          int itemCount, int itemSize) throws SQLException {

        DbfIndex ip = node.tree;
        // Work buffer for one entry: child pointer in bytes 0 to 3, record number in bytes 4 to 7,
        // and the key from byte 8.
        byte[] chars = new byte[itemCount];
        // Collects one parent entry per written node. Each pass of the level loop below reads the
        // entries of the level under it and appends those of the next level.
        ByteRecordList spill = new ByteRecordList(chars.length, source.getBufferSource(), 500);
        int k = 0;
        byte[] nodeBuffer = new byte[node.blockSize];
        for (int i = 0; i < source.size(); i++) {
            source.copyKey(i, chars, 8);
            source.copyRecordNumber(i, chars, 4);
            // The four record-number bytes are reversed in place before being stored.
            ArrayOps.reverse(chars, 4, 4);
            // A leaf entry's child pointer stays zero, which loadNode() reads as a leaf.
            ArrayOps.copy(chars, 4, nodeBuffer, 4 + k * itemCount + 4, chars.length - 4);
            k++;
            // A full leaf goes to the block offset readRecordNumber returns. chars then becomes
            // its parent entry: the block number, a record slot of 0, and the last key copied into
            // the leaf.
            if (itemSize == k) {
                ByteCodec.writeInt(k, nodeBuffer, 0, 4);
                int blockOffset = ip.readRecordNumber();
                ip.getFile().write(blockOffset, nodeBuffer);
                ArrayOps.clearAll(nodeBuffer);
                ByteCodec.writeInt(blockOffset / node.blockSize, chars, 0, 4);
                ByteCodec.writeInt(0, chars, 4, 4);
                spill.add(chars);
                k = 0;
            }
        }
        int nodeOffset;
        // With no full leaf, the single leaf becomes the root at node.pageNumber and the file end is
        // reset there.
        if (spill.size() == 0) {
            nodeOffset = (int) node.pageNumber;
            ip.getFile().setLength(nodeOffset);
        } else {
            // Otherwise the last, partly filled leaf gets its own block and parent entry, even
            // when k is 0, and chars still holds the last key copied.
            nodeOffset = ip.readRecordNumber();
            ByteCodec.writeInt(nodeOffset / node.blockSize, chars, 0, 4);
            ByteCodec.writeInt(0, chars, 4, 4);
            spill.add(chars);
        }
        ByteCodec.writeInt(k, nodeBuffer, 0, 4); // number of entries
        ip.getFile().write(nodeOffset, nodeBuffer);

        if (spill.size() > 0) {
            int spillSize;
            // Each pass turns the entries from start up to spillSize into one level of branch
            // nodes and appends their parent entries. The loop stops after a pass that fits in one
            // node, which is written at node.pageNumber as the root. For example, with 3 entries
            // per node and 10 keys, three full leaves and one 1-key leaf give 4 entries. The first
            // pass writes a full branch and a branch holding 1 entry, adding 2 entries, and the
            // second pass fits those 2 into the root.
            for (int start = 0; (spillSize = spill.size()) > start; start = spillSize) {
                k = 0;
                ArrayOps.clearAll(nodeBuffer);
                for (int i = start; i < spillSize; i++) {
                    spill.get(i, chars);
                    ArrayOps.copy(chars, 0, nodeBuffer, 4 + k * itemCount, chars.length);
                    k++;
                    if (itemSize == k) {
                        ByteCodec.writeInt(k, nodeBuffer, 0, 4);
                        int blockOffset = ip.readRecordNumber();
                        ip.getFile().write(blockOffset, nodeBuffer);
                        ArrayOps.clearAll(nodeBuffer);
                        // The key and the zero record slot in chars carry over, so only the block
                        // number is replaced.
                        ByteCodec.writeInt(blockOffset / node.blockSize, chars, 0, 4);
                        spill.add(chars);
                        k = 0;
                    }
                }
                if (spillSize == spill.size()) {
                    nodeOffset = (int) node.pageNumber;
                    ip.getFile().setLength(nodeOffset);
                } else {
                    nodeOffset = ip.readRecordNumber();
                    ByteCodec.writeInt(nodeOffset / node.blockSize, chars, 0, 4);
                    ByteCodec.writeInt(0, chars, 4, 4);
                    spill.add(chars);
                }
                ByteCodec.writeInt(k, nodeBuffer, 0, 4); // number of entries
                ip.getFile().write(nodeOffset, nodeBuffer);
            }
        }
        spill.close();
    }

    /**
     * Only the first key is inserted.
     */
    @Override
    protected boolean insertKey(byte[][] keys, int recordNo) throws SQLException {
        return insertKey(keys[0], recordNo);
    }

    private boolean insertKey(byte[] key, int recordNo) throws SQLException
    {
        IndexNode self = this;
        int keyLength = tree.keyLength;
        int itemCount = ((NdxIndex) tree).recordSize, itemSize = ((NdxIndex) tree).recordCount;
        // Type 33 is passed for kinds other than 1, and 32 for kind 1. The scan stops at the first
        // entry where KeyMatcher.match sets bit 1, leaving i at that entry's byte position, or at
        // the end when none did.
        int i = 0, r = 0, result = -1, collationType
                = (tree.kind != 1) ? 33 : 32;
        for (; r < self.keyCount; r++) {
            result = ArrayOps.compare(self.data, i + pointerSize + pointerSize, keyLength, key);
            if ((KeyMatcher.match(result, collationType) & 1) != 0)
                break;
            i += itemCount;
        }
        if (self.nodeType == TYPE_LEAF) {
            // A leaf takes the key unless the stopping entry compared equal or gave
            // Integer.MAX_VALUE or MIN_VALUE; kind 1 takes it in every case. Otherwise kind 2
            // reports false and other kinds throw. With no entries, result stays -1 and the key
            // goes in at position 0.
            if (result != 0 && result != Integer.MAX_VALUE && result != Integer.MIN_VALUE
                    || !(tree.kind != 1)) {
                insertAt(i, key, recordNo);
                return true;
            }
            if (tree.kind == 2)
                return false;
            throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + recordNo, 143360);
        }

        // A key past every entry of a branch with no trailing pointer goes under the last entry.
        // When the two keys differ, that entry's bound key is first replaced by the new key and
        // saved.
        if (r == self.keyCount && self.rightSibling == 0) {
            r--;
            i -= itemCount;
            if (result != 0) {
                ArrayOps.copyKey(key, self.data, i + pointerSize + pointerSize, tree.keyLength);
                dataDirty = true;
                self.flush();
            }
        }

        int block = ByteCodec.readInt(self.data, i, pointerSize);
        // A child pointer of zero ends the insert with false.
        if (block > 0) {
            IndexNode child = getOrCreateChild((IndexNode) self, block, i);
            // When the chosen child and this branch are both full, this branch is rebalanced
            // first. The insert then starts again one level up, or here at the root, because entry
            // positions have changed.
            if (child.keyCount == itemSize && self.keyCount >= itemSize) {
                self.rebalanceNode(i);
                IndexNode node = (self.parent == null ? self : (IndexNode) self.parent);
                return node.insertKey(key, recordNo);
            }
            return child.insertKey(key, recordNo);
        } else
            return false;
    }

    private void insertAt(int position, byte[] key, int recordNo) throws SQLException { // insert an entry
        IndexNode self = this;
        int itemCount = ((NdxIndex) tree).recordSize, itemSize = ((NdxIndex) tree).recordCount;
        // A leaf stores recordNo in the record slot 4 bytes into the entry. A branch stores it in
        // the child slot, so there recordNo is a block number.
        int p0 = self.nodeType == TYPE_LEAF ? 4 : 0;
        // With room left, entries from position on shift out by one entry, plus the trailing
        // pointer when there is one. For example, with 16-byte entries and 2 keys, inserting at 16
        // moves 16 bytes from 16 to 32.
        if (itemSize > self.keyCount) {
            if (self.rightSibling == 0) {
                ArrayOps.move(self.data, position, position + itemCount,
                        itemCount * self.keyCount - position); // shift out items
            }
            else {
                ArrayOps.move(self.data, position, position + itemCount,
                        itemCount * self.keyCount + pointerSize - position); // shift out items
            }
            ByteCodec.writeInt(recordNo, self.data, position + p0, pointerSize);
            ArrayOps.copyKey(key, self.data, position + pointerSize + pointerSize, tree.keyLength);
            self.keyCount++;

            ByteCodec.writeInt(self.keyCount, self.header, 0, 4);
            headerDirty = true;
            dataDirty = true;
            flush();
        } else {
            // A full node is split first. The insert then restarts at the parent, or at this node
            // when it is the root that has just become a branch, so the key reaches the right
            // half.
            self.splitNode(position);
            IndexNode node = (self.parent == null ? self : (IndexNode) self.parent);
            node.insertKey(key, recordNo);
        }
    }

    private void splitNode(int position) throws SQLException // split node
    {
        IndexNode self = this;
        DbfIndex ip = self.tree;
        int itemCount = ((NdxIndex) tree).recordSize, itemSize = ((NdxIndex) tree).recordCount;
        // Entries before divSize stay and the rest move to a new block. divSize is the insert
        // position's entry index held between 1 and keyCount - 1, so with two or more keys both
        // halves keep an entry. For example, 4 keys, 16-byte entries and position 48 give divSize
        // 3 and one moved entry.
        int divSize = Math.max(1, Math.min(position / itemCount, self.keyCount - 1)), nodeOffset;

        int capacity = self.keyCount - divSize;
        byte[] chars = new byte[self.data.length];
        ArrayOps.copy(self.data, divSize * itemCount, chars, 0, capacity * itemCount);
        ByteCodec.writeInt(capacity, self.header, 0, 4);
        nodeOffset = ip.readRecordNumber();
        // The moved half is written under this node's header, which carries that half's count at
        // this point.
        ip.getFile().write(nodeOffset, self.header, chars);

        ArrayOps.clear(self.data, divSize * itemCount, capacity * itemCount);
        if (self.parent == null) {
            // the root keeps its offset and becomes a branch over the two halves
            ByteCodec.writeInt(divSize, self.header, 0, 4);
            // The left half also moves to a new block, so the root's own block can be rewritten as
            // a two-entry branch: one entry per half, each with that half's last key and a zero
            // record slot.
            int rootOffset = ip.readRecordNumber();
            ip.getFile().write(rootOffset, self.header, self.data);

            self.keyCount = 2;
            self.nodeType = TYPE_BRANCH;
            ByteCodec.writeInt(rootOffset / self.blockSize, self.data, 0, pointerSize);
            ByteCodec.writeInt(0, self.data, pointerSize, pointerSize);

            ArrayOps.copy(self.data, (divSize - 1) * itemCount + pointerSize + pointerSize,
                    self.data, pointerSize + pointerSize, tree.keyLength);
            ByteCodec.writeInt(nodeOffset / self.blockSize, self.data, itemCount, pointerSize);
            ByteCodec.writeInt(0, self.data, itemCount + pointerSize, pointerSize);
            ArrayOps.copy(chars, (capacity - 1) * itemCount + pointerSize + pointerSize, self.data,
                    itemCount + pointerSize + pointerSize, tree.keyLength);
            // Clears the left half's leftover entries, from slot 2 up to divSize.
            ArrayOps.clear(self.data, 2 * itemCount, Math.max(0, divSize - 2) * itemCount);
        } else {
            int p0 = self.findChildPosition(); // locate offset of this node in his parent
            ArrayOps.copy(self.data, (divSize - 1) * itemCount + pointerSize + pointerSize,
                    ((IndexNode) self.parent).data, p0 + pointerSize + pointerSize, tree.keyLength); // copy back upper bounds
            ((IndexNode) self.parent).dataDirty = true;
            ((IndexNode) self.parent).flush(); // save parent node

            // add an entry for the new node to the parent
            byte[] key = ArrayOps.subArray(chars, (capacity - 1) * itemCount + pointerSize + pointerSize, tree.keyLength);
            IndexNode node = (IndexNode) self.parent;
            // The new node's entry goes right after this node's entry in the parent, and insertAt
            // there may split the parent in turn.
            node.insertAt(p0 + itemCount, key, nodeOffset / self.blockSize);
            self.keyCount = divSize;
        }
        // Kinds other than 1 keep a 2-byte count and a sibling value of at least 1 in bytes 2 and
        // 3. Kind 1 writes the count over all 4 header bytes.
        if ((tree.kind != 1)) {
            ByteCodec.writeInt(self.keyCount, self.header, 0, 2);
            if (self.rightSibling == 0)
                self.rightSibling = 1;
            ByteCodec.writeInt(self.rightSibling, self.header, 2, 2);
        } else
            ByteCodec.writeInt(self.keyCount, self.header, 0, 4);

        headerDirty = true;
        dataDirty = true;
        flush();
    }

    /**
     * Called on a full branch whose child at position is also full. Part of this branch's entries
     * move into a new block, and one entry here points at that block, so this branch gains room
     * without splitting at its own level.
     */
    private void rebalanceNode(int position) throws SQLException // rebalance node
    {
        IndexNode self = this;
        int itemCount = ((NdxIndex) tree).recordSize;
        DbfIndex ip = self.tree;
        int divSize = position / itemCount,
                capacity, nodeOffset;
        // In the lower half, the entries after the chosen one move out, together with the trailing
        // pointer for kinds other than 1, and the slot after the chosen entry points at the new
        // node with its last key. For example, 4 keys, 16-byte entries and position 16 move
        // entries 2 and 3 and leave keyCount 3.
        if (divSize < self.keyCount / 2) {
            divSize++;
            capacity = self.keyCount - divSize;
            byte[] chars = new byte[self.data.length];
            if ((tree.kind != 1)) {
                ArrayOps.copy(self.data, divSize * itemCount, chars, 0, capacity * itemCount + pointerSize);
                ByteCodec.writeInt(capacity, self.header, 0, 2);
                ByteCodec.writeInt(self.rightSibling, self.header, 2, 2);
            } else {
                ArrayOps.copy(self.data, divSize * itemCount, chars, 0, capacity * itemCount);
                ByteCodec.writeInt(capacity, self.header, 0, 4);
            }
            nodeOffset = ip.readRecordNumber();
            ip.getFile().write(nodeOffset, self.header, chars);

            if ((tree.kind != 1))
                ArrayOps.clear(self.data, divSize * itemCount, capacity * itemCount + pointerSize);
            else
                ArrayOps.clear(self.data, divSize * itemCount, capacity * itemCount);

            nodeOffset /= self.blockSize;
            ByteCodec.writeInt(nodeOffset, self.data, divSize * itemCount, pointerSize);
            ByteCodec.writeInt(0, self.data, divSize * itemCount + pointerSize, pointerSize);
            ArrayOps.copy(chars, (capacity - 1) * itemCount + pointerSize + pointerSize, self.data,
                    divSize * itemCount + pointerSize + pointerSize, tree.keyLength);

            self.keyCount = divSize + 1;
        } else {
            // Otherwise the entries before the chosen one move out, the rest slide up to slot 1,
            // and slot 0 points at the new node with its last key. Position 48 in the same node
            // moves 3 entries and leaves keyCount 2.
            capacity = self.keyCount - divSize;
            byte[] chars = new byte[self.data.length];
            ArrayOps.copy(self.data, 0, chars, 0, divSize * itemCount);
            if ((tree.kind != 1)) {
                ByteCodec.writeInt(divSize, self.header, 0, 2);
                ByteCodec.writeInt(self.rightSibling, self.header, 2, 2);
            } else
                ByteCodec.writeInt(divSize, self.header, 0, 4);

            nodeOffset = ip.readRecordNumber();
            ip.getFile().write(nodeOffset, self.header, chars);

            if ((tree.kind != 1)) {
                ArrayOps.move(self.data, divSize * itemCount, itemCount, capacity * itemCount + pointerSize);
                ArrayOps.clear(self.data, (capacity + 1) * itemCount + pointerSize, (divSize - 1) * itemCount);
            } else {
                ArrayOps.move(self.data, divSize * itemCount, itemCount, capacity * itemCount);
                ArrayOps.clear(self.data, (capacity + 1) * itemCount, (divSize - 1) * itemCount);
            }
            ByteCodec.writeInt(nodeOffset / self.blockSize, self.data, 0, pointerSize);
            ByteCodec.writeInt(0, self.data, pointerSize, pointerSize);
            ArrayOps.copy(chars, (divSize - 1) * itemCount + pointerSize + pointerSize, self.data,
                    pointerSize + pointerSize, tree.keyLength);
            self.keyCount = capacity + 1;
        }
        // For kinds other than 1, the sibling value goes up by one on each rebalance.
        if ((tree.kind != 1)) {
            ByteCodec.writeInt(self.keyCount, self.header, 0, 2);
            ByteCodec.writeInt(++self.rightSibling, self.header, 2, 2);
        } else
            ByteCodec.writeInt(self.keyCount, self.header, 0, 4);
        headerDirty = true;
        dataDirty = true;
        flush();
    }
}
