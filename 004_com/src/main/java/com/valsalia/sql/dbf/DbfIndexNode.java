/*
 * Keeps one node of a disk tree index: each node is read from the index file at a byte offset
 * (pageNumber), holds its entries in memory, and is written back through flush after every change.
 * Searches (scanRecords, writeKey, findKeyInNode) walk downward by reading child block numbers
 * from entry pointers and loading children through getChildNode, which shares one object per block
 * through the tree cache and records the parent. Inserts descend through insertKey. A full leaf is
 * split with splitNode and a full internal node with redistribute, and the insert then restarts
 * one level up. removeEntry drops entries and unlinks emptied nodes. Each node made by a split
 * heads a chain kept through linkedPage and the tree's indexCount, and removeEntry walks that
 * chain to relink it.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ByteCodec;
import com.valsalia.expression.Expression;
import com.valsalia.sql.KeyMatcher;
import com.valsalia.sql.NodeSplitter;

import java.sql.SQLException;

/**
 * One index node. header holds the entry count (keyCount) at offset 0 and linkedPage at
 * offset 4. Each entry in data is headerFlags bytes: a pointer of pointerSize bytes followed
 * by the key. An internal node keeps one extra trailing pointer after its last entry.
 */
class DbfIndexNode extends AbstractIndexNode {
    /**
     * Value of an empty child slot.
     */
    final static int EMPTY_SLOT = 0;
    
    /**
     * Number of slotSize-byte blocks one node spans; with slotSize 512 and pageSize 2 a node has 8
     * header bytes and 1016 data bytes.
     */
    private int pageSize;
    /**
     * Bytes per block; child pointers hold block numbers, so pageNumber / slotSize gives the value
     * a parent stores for this node.
     */
    private int slotSize;
    /**
     * Block number of the node that headed the chain when this one was pushed, kept at header
     * offset 4; indexCount in the tree holds the chain head.
     */
    private int linkedPage;
    
    private final static int LEAF = 1;
    private final static int INTERNAL = 2;
    /**
     * LEAF or INTERNAL, set by loadNode and changed by splitNode and removeEntry; it is 0 only
     * before loading.
     */
    private int nodeType = 0;
    /**
     * Byte offset, within the parent's data, of the entry that points to this node;
     * findChildOffset checks it first and overwrites it when it rescans.
     */
    private int childOffset;
    
    /**
     * Returns the offset of this node's entry in its parent node.
     */
    private final int findChildOffset() throws SQLException {
        // The cached childOffset is checked first. The scan covers entries 0 to keyCount
        // inclusive, so the trailing pointer is also found. Error 143360 with a reindex hint is
        // thrown when there is no parent or no match.
        int itemSize = ((MdxIndex) tree).fieldCount;

        if(parent == null) {
            throw ExceptionFactory.create("Please reindex index expression " + tree.expression
                    + ": Failed to find his parent node for a child index node at:" + pageNumber, 143360);
        }
        AbstractIndexNode parent = (AbstractIndexNode) this.parent;

        if(childOffset <= parent.keyCount && pageNumber / slotSize == ByteCodec.readInt(parent.data, childOffset, parent.pointerSize)) {
            return childOffset;
        }

        // The value searched for is this node's block number: with pageNumber 5120 and slotSize
        // 512 it is 10, matched against each parent pointer as bytes.
        byte[] pos = ByteCodec.toBytes((int) (pageNumber / slotSize));
        childOffset = 0;

        for(int i = 0; i <= parent.keyCount; i++) {
            if(ArrayOps.compare(parent.data, childOffset, parent.pointerSize, pos) == 0) {
                return childOffset;
            }

            childOffset += itemSize;
        }

        throw ExceptionFactory.create("Please reindex index expression " + tree.expression + ": Failed to find a child node at:" + pageNumber
                + " in his parent node.", 143360);
    }
    
    /**
     * A node takes pageSize blocks of slotSize bytes; pointers are four bytes.
     */
    protected DbfIndexNode(MdxIndex table, int pageSize, int slotSize)
        throws SQLException {
        super(table);
        this.pageSize = pageSize;
        this.slotSize = slotSize;
        // loadNode reads header and entries at the pageNumber that the superclass constructor set.
        loadNode();
    }

    /**
     * Returns the child at block pos, keyed in the tree cache by byte offset (block 10 at 512-byte
     * blocks is 5120); a cached node comes back as is, with the parent and childOffset it was made
     * with, and only a new one takes n and element.
     */
    private static DbfIndexNode getChildNode(DbfIndexNode n, int pos, int element)
        throws SQLException {
        int localPos = pos * n.slotSize;
        AbstractIndexNode r = (AbstractIndexNode) n.tree.getFromCache(localPos);
        if(r == null) {
            r = new DbfIndexNode(n, pos, element);
            n.tree.addToCache(r);
        }

        return (DbfIndexNode) r;
    }

    /**
     * Child constructor: the parent is p, the byte offset is pos * slotSize, and element is kept
     * as the first guess for findChildOffset.
     */
    private DbfIndexNode(DbfIndexNode p, int pos, int element) throws SQLException {
        super(p, pos * p.slotSize);
        this.childOffset = element;
        pageSize = p.pageSize;
        slotSize = p.slotSize;
        loadNode();
    }

    @Override
    protected void loadNode() throws SQLException {
        // Header and data together fill pageSize blocks, so data is all but the first 8 bytes.
        header = new byte[8];
        data = new byte[slotSize * pageSize - 8];
        tree.getFile().read(pageNumber, header, data);
        keyCount = ByteCodec.readInt(header, 0, 4);
        linkedPage = ByteCodec.readInt(header, 4, 4);
        int headerFlags = ((MdxIndex) tree).fieldCount;

        // A count above the tree limit encryptFlag is treated as an empty leaf.
        if(keyCount > ((MdxIndex) tree).headerSize) {
            keyCount = 0;
            nodeType = LEAF;

            return;
        }

        // A node at the limit whose trailing pointer would not fit in data is a leaf.
        if((keyCount == ((MdxIndex) tree).headerSize) && (keyCount * headerFlags + pointerSize > data.length)) {
            nodeType = LEAF;

            return;
        }
        // Offset of the trailing pointer after the last entry; with 3 entries of 12 bytes it is
        // 36.
        int pendingOffsetOff = keyCount * headerFlags;

        if(ByteCodec.readInt(data, pendingOffsetOff, pointerSize) == EMPTY_SLOT) {
            nodeType = LEAF;
        } else {
            // The node stays LEAF unless every pointer, the trailing one included, passes the
            // check below.
            nodeType = LEAF;

            // a child pointer that is not positive or lies beyond the end of the file marks a leaf
            long lenLimit = tree.getFile().length() - slotSize;

            for(int j = keyCount; j >= 0; j--) {
                int nd = ByteCodec.readInt(data, j * headerFlags, pointerSize);
                if(nd <= 0 || nd * slotSize > lenLimit) {
                    // Only the in-memory trailing pointer is cleared, so later walks treat this
                    // node as a leaf; nothing is written to the file here.
                    ByteCodec.writeInt(EMPTY_SLOT, data, keyCount * headerFlags, pointerSize);
                    return;
                }
            }

            nodeType = INTERNAL;
        }
    }

    /**
     * Visits entries in order. For an internal node it scans the child left of each entry before
     * testing the entry, and the trailing child last. Leaf pointers are record numbers and go to
     * vr when positive and matched. condition, arr and index pass unchanged to compareKey and to
     * each child.
     */
    @Override
    protected void scanRecords(IntCallback vr, Expression condition, byte[][] arr, int index) throws SQLException {
        int itemSize = ((MdxIndex) tree).fieldCount;
        int firstRecordNoOff = 0;

        for(int i = 0; i < keyCount; i++) {
            int t1 = compareKey(tree, data, firstRecordNoOff + pointerSize, index, arr, 0, condition);
            int nd;

            // bit 4 skips the child node, bit 2 stops the scan, bit 1 marks a match
            if(((t1 & 4) == 0) && (nodeType == INTERNAL) && ((nd = ByteCodec.readInt(data, firstRecordNoOff, pointerSize)) > 0)) {
                // The child is scanned before the stop bit is read, so a stopping entry still lets
                // its left subtree report records.
                getChildNode(this, nd, firstRecordNoOff).scanRecords(vr, condition, arr, index);
            }

            if((t1 & 2) != 0) {
                return;
            }

            if(((t1 & 1) != 0) && (nodeType == LEAF)) {
                int recordNo = ByteCodec.readInt(data, firstRecordNoOff, pointerSize);

                if(recordNo > 0) {
                    vr.accept(recordNo);
                }
            }

            firstRecordNoOff += itemSize;
        }

        // After all entries the trailing pointer names the rightmost child, which is scanned last.
        if(nodeType == INTERNAL) {
            getChildNode(this, ByteCodec.readInt(data, firstRecordNoOff, pointerSize),
                        firstRecordNoOff).scanRecords(vr, condition, arr, index);
        }
    }

    /**
     * Appends every positive record number under this node to vr in entry order, recursing into
     * each child of an internal node and ending with the trailing child.
     */
    @Override
    protected final void writeKey(IntList vr) throws SQLException {
        int headerFlags = ((MdxIndex) tree).fieldCount;
        int firstRecordNoOff = 0;
        for (int i = 0; i < keyCount; i++) {
            int nd = ByteCodec.readInt(data, firstRecordNoOff, pointerSize);
            if (nd > 0) {
                if(nodeType == LEAF) {
                    vr.add(nd);
                } else {
                    getChildNode(this, nd, firstRecordNoOff).writeKey(vr);
                }
            }
            firstRecordNoOff+=headerFlags;
        }
        int pendingOffsetOff = firstRecordNoOff;
        if (nodeType == INTERNAL) {
            getChildNode(this, ByteCodec.readInt(data, pendingOffsetOff, pointerSize),
                         pendingOffsetOff).writeKey(vr);
        }

    }

    @Override
    protected boolean deleteKey(byte[][] keys, int poffset) throws SQLException {
        byte[] value = keys[0];
        // The record number becomes bytes so findKeyInNode can match it against stored pointers
        // byte by byte; only keys[0] is used.
        byte[] t = ByteCodec.toBytes(poffset);

        return findKeyInNode(value, t, poffset);
    }

    /**
     * A leaf stops at the first entry whose comparison is positive. An internal node tries every
     * child whose entry compares zero or more, so a key equal to several separators is sought
     * under each, and then the trailing child. The first successful removal returns true.
     */
    private boolean findKeyInNode(byte[] value, byte[] key, int index)
        throws SQLException {
        int itemSize = ((MdxIndex) tree).fieldCount;
        int p = 0;
        int i;

        for(i = 0; i < keyCount; i++) {
            int cp = compareKeyBytes(tree, data, p + pointerSize, tree.keyLength, value);

            if(nodeType == LEAF) {
                if(cp > 0) {
                    break;
                }

                // An entry is removed only when both the key and the record pointer match, so
                // equal keys of other records remain.
                if((cp == 0) && (ArrayOps.compareAt(data, p, key) == 0)) {
                    removeEntry(p);

                    return true;
                }
            } else {
                int nd;

                if((cp >= 0) && ((nd = ByteCodec.readInt(data, p, pointerSize)) > 0)
                        && getChildNode(this, nd, p).findKeyInNode(value, key, index)) {
                    return true;
                }
            }

            p += itemSize;
        }
        if((i == keyCount) && (nodeType == INTERNAL)) {
            return getChildNode(this, ByteCodec.readInt(data, p, pointerSize), p).findKeyInNode(value, key, index);
        }

        return false;
    }

    /**
     * Shifts the later entries and the trailing pointer down by one item, then clears the freed
     * slot. With itemSize 12, pointerSize 4, 3 entries and p=12, it moves 16 bytes from offset 24
     * to offset 12 and clears 12 bytes at offset 28.
     */
    private void removeEntry(int p) throws SQLException {
        int itemSize = ((MdxIndex) tree).fieldCount;
        ArrayOps.move(data, p + itemSize, p, (keyCount - 1) * itemSize - p + pointerSize);
        ArrayOps.clear(data, (keyCount - 1) * itemSize + pointerSize, itemSize);
        keyCount--;

        // The stored count is clamped at zero.
        ByteCodec.writeInt(keyCount >= 0 ? keyCount : 0, header, 0, 4);

        // A leaf left with no entries, or a count that fell below zero, counts as empty; such a
        // node is wiped and made a leaf.
        boolean isEmpty = ((keyCount == 0) && (nodeType == LEAF)) || (keyCount < 0);

        if(isEmpty) {
            ArrayOps.clearAll(data);
            keyCount = 0;
            nodeType = LEAF;
        }

        headerDirty = true;
        dataDirty = true;
        // The node is written before its parent is touched, because the parent's removeEntry can
        // recurse further up.
        flush();
        if(isEmpty && (parent != null)) {
            int offset = findChildOffset();

            // Only an entry before the parent's trailing pointer is removed; an empty node that is
            // the trailing child stays linked.
            if((offset >= 0) && (offset < ((AbstractIndexNode) parent).keyCount * itemSize)) {
                // an emptied node is removed from its parent
                ((DbfIndexNode) parent).removeEntry(offset);
                // The freed block offset is passed to seekTo and the node to releaseKey.
                tree.seekTo(pageNumber);
                tree.releaseKey(this);

                // Unless this node heads the chain, the chain is walked from indexCount through
                // linkedPage to the node that links here, and that node is relinked to this node's
                // linkedPage; idList holds visited blocks, so a loop ends the walk.
                if(((MdxIndex) tree).indexCount != pageNumber / slotSize) {
                    int tail = ((MdxIndex) tree).indexCount;
                    IntList idList = new IntList(100);

                    idList.add((int) pageNumber / slotSize);

                    while((tail > 0) && !idList.contains(tail)) {
                        idList.add(tail);

                        DbfIndexNode next = getChildNode(this, tail, 0);

                        // A chain node that was loaded with this node as its parent is released
                        // again.
                        if(next.parent == this) {
                            tree.releaseKey(next);
                        }

                        if(next.linkedPage == (pageNumber / slotSize)) {
                            next.linkedPage = linkedPage;
                            ByteCodec.writeInt(next.linkedPage, next.header, 4, 4);
                            next.flush();

                            // firstIndexOffset moves to the relinking node when it named the
                            // removed one.
                            if(((MdxIndex) tree).firstIndexOffset == (pageNumber / slotSize)) {
                                ((MdxIndex) tree).setFirstIndexOffset(tail);
                            }

                            return;
                        }

                        tail = next.linkedPage;
                    }

                    // The walk returns whether or not it found a linking node; only a node heading
                    // the chain passes the head on to its linkedPage below.
                    return;
                }

                ((MdxIndex) tree).setIndexCount(linkedPage);
            }
        }
    }
    
    @Override
    protected boolean insertKey(byte[][] keys, int itemPosition) throws SQLException {
        return insertKey(keys[0], itemPosition);
    }

    /**
     * Scans for the first entry where KeyMatcher reports a stop, which gives the insert offset, or
     * the end of the entries when none stops; tmp keeps the last comparison and is -1 for an empty
     * node.
     */
    private boolean insertKey(byte[] element, int itemPosition) throws SQLException {
        int itemSize = ((MdxIndex) tree).fieldCount;
        int uniqueItemCount = ((MdxIndex) tree).headerSize;
        // the match mode depends on whether keys must be unique
        int cond = (tree.kind != 1) ? 33 : 32;

        int tmp = -1;
        int firstRecordNoOff = 0;

        for(int i = 0; i < keyCount; i++) {
            tmp = compareKeyBytes(tree, data, firstRecordNoOff + pointerSize, tree.keyLength, element);

            if((KeyMatcher.match(tmp, cond) & 1) != 0) {
                break;
            }

            firstRecordNoOff += itemSize;
        }

        // In a leaf the key goes in when the last comparison is neither equal nor one of the two
        // extreme int values, or always when kind is 1. A leaf with headerSize entries is split
        // first, and the insert restarts from the parent, or from this node when it was the root
        // and now sits over both halves.
        if(nodeType == LEAF) {
            if(((tmp != 0) && (tmp != Integer.MAX_VALUE) && (tmp != Integer.MIN_VALUE)) || !(tree.kind != 1)) {
                if(uniqueItemCount > keyCount) {
                    insertAt(firstRecordNoOff, element, itemPosition);
                    return true;
                }
                splitNode(firstRecordNoOff);
                return (parent == null ? this : (DbfIndexNode) parent).insertKey(element, itemPosition);
            }
            // A duplicate returns false when kind is 2 and raises error 143360 otherwise.
            if(tree.kind == 2) {
                return false;
            }

            throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + itemPosition, 143360);
        }
        int pendingOffsetOff = firstRecordNoOff;
        // An internal node follows the pointer at the insert offset, the trailing pointer when no
        // entry stopped the scan.
        int pendingNumber = ByteCodec.readInt(data, pendingOffsetOff, pointerSize);
        if(pendingNumber > 0) {
            DbfIndexNode node = getChildNode(this, pendingNumber, pendingOffsetOff);

            // The child is entered unless it is full (a leaf at headerSize entries, an internal
            // node at headerSize - 1 or more) while this node also holds headerSize - 1 or more
            // entries. In that case this node is split with redistribute and the insert restarts
            // one level up.
            if((node.keyCount != uniqueItemCount && (node.nodeType != INTERNAL || node.keyCount != uniqueItemCount - 1))
                    || keyCount < uniqueItemCount - 1) {
                return node.insertKey(element, itemPosition);
            }
            redistribute(pendingOffsetOff);
            return (parent == null ? this : (DbfIndexNode) parent).insertKey(element, itemPosition);
        }
        // A child pointer that is not positive ends the insert with false.
        return false;

    }

    /**
     * Opens a slot at p by shifting later entries and the trailing pointer up one item, then
     * writes pointer index and the key; callers check for room. With itemSize 12, pointerSize 4, 3
     * entries and p 12, 28 bytes move from 12 to 24, the pointer lands at 12 and the key at 16.
     */
    private void insertAt(int p, byte[] value, int index) throws SQLException {
        int itemSize = ((MdxIndex) tree).fieldCount;

        ArrayOps.move(data, p, p + itemSize, keyCount * itemSize + pointerSize - p);

        ByteCodec.writeInt(index, data, p, pointerSize);
        ArrayOps.copyKey(value, data, p + pointerSize, tree.keyLength);
        keyCount++;
        ByteCodec.writeInt(keyCount, header, 0, 4);

        headerDirty = true;
        dataDirty = true;
        flush();
    }

    /**
     * Splits a full leaf at the entry NodeSplitter picks from insert position p. The first iRst
     * entries stay in the old block, and the rest move with this object to a newly allocated block
     * that heads the chain.
     */
    private void splitNode(int p) throws SQLException {
        int itemSize = ((MdxIndex) tree).fieldCount;
        final int iRst = NodeSplitter.splitIndex(p / itemSize, keyCount);
        final int iLst = keyCount - iRst;
        // t2 starts zeroed, so the old block is written with a zero trailing pointer and loads
        // back as a leaf.
        byte[] t2 = new byte[(data.length)];
        final int oldPosition = (int) pageNumber;
        // The cache entry for the old offset is dropped because this object moves to a new offset.
        tree.releaseCacheEntry(pageNumber);

        final int newPosition = tree.readRecordNumber();

        // the first part is written to the old block
        ArrayOps.copy(data, 0, t2, 0, iRst * itemSize);
        ByteCodec.writeInt(iRst, header, 0, 4);
        tree.getFile().write(oldPosition, header, t2);

        // the rest moves to the front of this node
        ArrayOps.move(data, iRst * itemSize, 0, iLst * itemSize);
        ArrayOps.clear(data, iLst * itemSize, iRst * itemSize);
        keyCount = iLst;
        ByteCodec.writeInt(keyCount, header, 0, 4);

        linkedPage = ((MdxIndex) tree).indexCount;
        ByteCodec.writeInt(linkedPage, header, 4, 4);
        ((MdxIndex) tree).setIndexCount(newPosition / slotSize);

        if(parent != null) {
            // The separator is the last key kept in the old block.
            final byte[] index1 = ArrayOps.slice(t2, iRst * itemSize - itemSize + pointerSize, tree.keyLength);

            final int offset = findChildOffset();

            pageNumber = newPosition;
            // The parent's pointer to this node now names the new block, and insertAt then puts
            // the separator with the old block in front of it, so the new block's pointer ends up
            // one entry later.
            ByteCodec.writeLong(pageNumber / slotSize, ((DbfIndexNode) parent).data, offset, pointerSize);
            ((DbfIndexNode) parent).insertAt(offset, index1, oldPosition / slotSize);

            final int topOffset = offset + itemSize;
        }
        else {
            // this node becomes a new root over both parts
            tree.getFile().write(newPosition, header, data);
            // The root now holds one entry (old block plus separator) and, at offset itemSize, a
            // trailing pointer to the new block.
            ByteCodec.writeInt(oldPosition / slotSize, data, 0, pointerSize);
            ArrayOps.copy(t2, iRst * itemSize - itemSize + pointerSize, data, pointerSize, tree.keyLength);
            ByteCodec.writeInt(newPosition / slotSize, data, itemSize, pointerSize);
            ArrayOps.clear(data, itemSize + pointerSize, (keyCount - 2) * itemSize + tree.keyLength);
            // The root itself moves to yet another block, recorded as the tree root with
            // setRecordOffset and pushed on the chain.
            pageNumber = tree.readRecordNumber();
            ((MdxIndex) tree).setRecordOffset((int) pageNumber);
            keyCount = 1;
            ByteCodec.writeInt(keyCount, header, 0, 4);

            linkedPage = ((MdxIndex) tree).indexCount;
            ByteCodec.writeInt(linkedPage, header, 4, 4);
            ((MdxIndex) tree).setIndexCount((int) pageNumber / slotSize);
            nodeType = INTERNAL;
        }

        headerDirty = true;
        dataDirty = true;
        flush();
    }

    /**
     * Splits a full internal node around entry iRst - 1, never before entry 1, starting from the
     * point NodeSplitter picks for pendingOffsetOff.
     */
    private void redistribute(int pendingOffsetOff) throws SQLException {
        int itemSize = ((MdxIndex) tree).fieldCount;
        final int uniqueItemCount = ((MdxIndex) tree).headerSize;
        int iRst;
        final int iLst;
        final int half = NodeSplitter.splitIndex(pendingOffsetOff / itemSize, keyCount);
        iRst = (half == 1?2:half);
        iLst = keyCount - iRst;
        byte[] t, t2 = new byte[data.length];
        final int oldAddress = (int) pageNumber;
        
        tree.releaseCacheEntry(pageNumber);
        final int newAddress = tree.readRecordNumber();

        // the first part is written to the old block
        ArrayOps.copy(data, 0, t2, 0, (iRst - 1) * itemSize + pointerSize);
        // The old block keeps iRst - 1 entries plus the pointer of entry iRst - 1 as its trailing
        // pointer; with iRst 3, itemSize 12 and pointerSize 4 that is 28 bytes and a count of 2.
        ByteCodec.writeInt(iRst - 1, header, 0, 4);
        
        tree.getFile().write(oldAddress, header, t2);
        // This object takes the new block and becomes the chain head.
        linkedPage = ((MdxIndex) tree).indexCount;
        ByteCodec.writeInt(linkedPage, header, 4, 4);
        ((MdxIndex) tree).setIndexCount(newAddress / slotSize);
        
        // If this node is the root recorded in the tree header, the first block moves to the new
        // address.
        if(tree.status == pageNumber) {
            ((MdxIndex) tree).setRecordOffset(newAddress);
        }
        
        // The parent's pointer is rewritten before the next findChildOffset call, so the cached
        // offset still matches the new block number.
        if(parent != null) {
            final int offset = findChildOffset();
            pageNumber = newAddress;
            ByteCodec.writeLong(pageNumber / slotSize, ((DbfIndexNode) parent).data, offset, pointerSize);
        } else {
            pageNumber = newAddress;
        }

        if((parent != null) && (((AbstractIndexNode) parent).keyCount < uniqueItemCount - 1) && (findChildOffset() >= 0)) {
            // the parent has room for the separating key
            t = ArrayOps.slice(data, (iRst - 1) * itemSize + pointerSize, tree.keyLength);
            // This node keeps entries iRst onward and the trailing pointer, while key iRst - 1
            // goes up to the parent.
            ArrayOps.move(data, iRst * itemSize, 0, iLst * itemSize + pointerSize);
            ArrayOps.clear(data, iLst * itemSize + pointerSize, iRst * itemSize);

            ((DbfIndexNode) parent).insertAt(findChildOffset(), t, oldAddress / slotSize);

            // insertAt shifted this node's pointer in the parent one entry along, so the cached
            // offset follows it.
            childOffset += itemSize;
            keyCount = iLst;
        } else {
            // With no room above, entry iRst - 1 stays here with its pointer replaced by the old
            // block, which becomes a child of this node; keyCount is then iLst + 1.
            ArrayOps.move(data, (iRst - 1) * itemSize, 0, (iLst + 1) * itemSize + pointerSize);
            ByteCodec.writeInt(oldAddress / slotSize, data, 0, pointerSize);

            ArrayOps.clear(data, (iLst + 1) * itemSize + pointerSize, (iRst - 1) * itemSize);
            keyCount = iLst + 1;
        }
        
        ByteCodec.writeInt(keyCount, header, 0, 4);

        headerDirty = true;
        dataDirty = true;
        flush();
    }
    
    
}
