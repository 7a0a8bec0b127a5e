package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.dorlafen.global.NumberCodec;
import com.valsalia.sql.ConditionInfo;
import com.valsalia.sql.KeyMatcher;
import com.valsalia.sql.NodeSplitter;
import com.valsalia.sql.Predicate;
import com.valsalia.util.ByteOps;

import java.sql.SQLException;

/**
 * One index node. headBytes holds the entry count (pendingOffset) at offset 0 and linkedPage at
 * offset 4. Each entry in tailBytes is headerFlags bytes: a pointer of lengthWidth bytes followed
 * by the key. An internal node keeps one extra trailing pointer after its last entry.
 */
class DbfIndexNode extends RecordBuffer {
    /**
     * Value of an empty child slot.
     */
    final static int EMPTY_SLOT = 0;
    
    /**
     * A node block is slotSize * pageSize bytes. Pointers store byte offset / slotSize.
     */
    private int pageSize;
    private int slotSize;
    private int linkedPage;
    
    private final static int LEAF = 1;
    private final static int INTERNAL = 2;
    private int nodeType = 0;
    private int childOffset;
    
    /**
     * Returns the offset of this node's entry in its parent node.
     */
    private final int findChildOffset() throws SQLException {
        // The cached childOffset is checked first. The scan covers entries 0 to pendingOffset
        // inclusive, so the trailing pointer is also found. Error 143360 with a reindex hint is
        // thrown when there is no parent or no match.
        int itemSize = ((DbfBlockTable) table).headerFlags;

        if(parent == null) {
            throw ExceptionFactory.create("Please reindex index expression " + table.indexExpression
                    + ": Failed to find his parent node for a child index node at:" + nodeOffset, 143360);
        }
        RecordBuffer parent = (RecordBuffer) this.parent;

        if(childOffset <= parent.pendingOffset && nodeOffset / slotSize == NumberCodec.readInt(parent.tailBytes, childOffset, parent.lengthWidth)) {
            return childOffset;
        }

        byte[] pos = NumberCodec.encodeInt((int) (nodeOffset / slotSize));
        childOffset = 0;

        for(int i = 0; i <= parent.pendingOffset; i++) {
            if(ArrayOps.compare(parent.tailBytes, childOffset, parent.lengthWidth, pos) == 0) {
                return childOffset;
            }

            childOffset += itemSize;
        }

        throw ExceptionFactory.create("Please reindex index expression " + table.indexExpression + ": Failed to find a child node at:" + nodeOffset
                + " in his parent node.", 143360);
    }
    
    /**
     * The arguments are stored crosswise: the second becomes pageSize, the third slotSize and the
     * fourth lengthWidth.
     */
    protected DbfIndexNode(DbfBlockTable dbfBlockTable, int pendingOffset, int lengthWidth, short headerFlags)
        throws SQLException {
        super(dbfBlockTable);
        this.pageSize = pendingOffset;
        slotSize = lengthWidth;
        this.lengthWidth = headerFlags;
        prepare();
    }

    private static DbfIndexNode getChildNode(DbfIndexNode n, int pos, int element)
        throws SQLException {
        // pos is a block number. Cached nodes are reused, so each block has at most one node
        // object, and element becomes that node's childOffset in its parent.
        int localPos = pos * n.slotSize;
        RecordBuffer r = (RecordBuffer) n.table.findNode(n, localPos);
        if(r == null) {
            r = new DbfIndexNode(n, pos, element);
            n.table.cacheNode(r);
        }

        return (DbfIndexNode) r;
    }

    private DbfIndexNode(DbfIndexNode p, int pos, int element) throws SQLException {
        super(p, pos * p.slotSize);
        this.childOffset = element;
        pageSize = p.pageSize;
        slotSize = p.slotSize;
        prepare();
    }

    @Override
    protected void prepare() throws SQLException {
        headBytes = new byte[8];
        // The tail is the whole block minus the 8-byte head.
        tailBytes = new byte[slotSize * pageSize - 8];
        ((DbfTableBase2) table).getFileHandle().readNode(nodeOffset, headBytes, tailBytes);
        pendingOffset = NumberCodec.readInt(headBytes, 0, 4);
        linkedPage = NumberCodec.readInt(headBytes, 4, 4);
        int headerFlags = ((DbfBlockTable) table).headerFlags;

        // A count above the table limit encryptFlag is treated as an empty leaf.
        if(pendingOffset > ((DbfBlockTable) table).encryptFlag) {
            pendingOffset = 0;
            nodeType = LEAF;

            return;
        }

        // A node at the limit whose trailing pointer would not fit in tailBytes is a leaf.
        if((pendingOffset == ((DbfBlockTable) table).encryptFlag) && (pendingOffset * headerFlags + lengthWidth > tailBytes.length)) {
            nodeType = LEAF;

            return;
        }
        int pendingOffsetOff = pendingOffset * headerFlags;

        if(NumberCodec.readInt(tailBytes, pendingOffsetOff, lengthWidth) == EMPTY_SLOT) {
            nodeType = LEAF;
        } else {
            nodeType = LEAF;

            // a child pointer that is not positive or lies beyond the end of the file marks a leaf
            long lenLimit = ((DbfTableBase2) table).getFileHandle().length() - slotSize;

            // Every pointer, including the trailing one, must be positive and lie inside the file.
            // On the first one that fails, only the in-memory trailing slot is zeroed and the node
            // stays a leaf.
            for(int j = pendingOffset; j >= 0; j--) {
                int nd = NumberCodec.readInt(tailBytes, j * headerFlags, lengthWidth);
                if(nd <= 0 || nd * slotSize > lenLimit) {
                    NumberCodec.writeInt(EMPTY_SLOT, tailBytes, pendingOffset * headerFlags, lengthWidth);
                    return;
                }
            }

            nodeType = INTERNAL;
        }
    }

    @Override
    protected void bindValues(IntCallback vr, byte[][] arr, int matchCondition, Object value, int index)throws SQLException {
        DbfTableBase2 table = (DbfTableBase2) this.table;
        int itemSize = ((DbfBlockTable) table).headerFlags;
        int firstRecordNoOff = 0;

        // In an internal node the child is searched before the stop bit is tested, so keys in the
        // left subtree come first. The trailing child is visited only if no entry stopped the
        // scan.
        for(int i = 0; i < pendingOffset; i++) {
            int t1 = searchKey(table, tailBytes, firstRecordNoOff + lengthWidth, index, arr, matchCondition, value, nodeType == INTERNAL);
            int nd;

            // bit 4 skips the child node, bit 2 stops the scan, bit 1 marks a match
            if(((t1 & 4) == 0) && (nodeType == INTERNAL) && ((nd = NumberCodec.readInt(tailBytes, firstRecordNoOff, lengthWidth)) > 0)) {
                getChildNode(this, nd, firstRecordNoOff).bindValues(vr, arr, matchCondition, value, index);
            }

            if((t1 & 2) != 0) {
                return;
            }

            if(((t1 & 1) != 0) && (nodeType == LEAF)) {
                int recordNo = NumberCodec.readInt(tailBytes, firstRecordNoOff, lengthWidth);

                // Pointers of zero or less are not reported as records.
                if(recordNo > 0) {
                    vr.accept(recordNo);
                }
            }

            firstRecordNoOff += itemSize;
        }

        // Unlike the loop, the trailing pointer is followed without checking that it is positive.
        if(nodeType == INTERNAL) {
            getChildNode(this, NumberCodec.readInt(tailBytes, firstRecordNoOff, lengthWidth),
                        firstRecordNoOff).bindValues(vr, arr, matchCondition, value, index);
        }
    }

    @Override
    protected void bindRecord(IntCallback collector, Predicate predicate, ConditionInfo condInfo)
        throws SQLException {
        DbfTableBase2 table = (DbfTableBase2) this.table;
        int headerFlags = ((DbfBlockTable) table).headerFlags;

        int firstRecordNoOff = 0;
        // This works like bindValues but evaluates a predicate instead of a single value.
        for (int i = 0; i < pendingOffset; i++) {
            int result = evalCondition(table, tailBytes, firstRecordNoOff + lengthWidth,
                                             predicate,
                                             condInfo, nodeType == INTERNAL);
            int nd;
            if (((result & 4) == 0) && (nodeType == INTERNAL) && ((nd = NumberCodec.readInt(tailBytes, firstRecordNoOff, lengthWidth)) > 0)) {
                getChildNode(this, nd, firstRecordNoOff).bindRecord(collector, predicate, condInfo);
            }
            if ((result & 2) != 0) {
                return;
            }
            if (((result & 1) != 0) && (nodeType == LEAF)) {
                int recordNo = NumberCodec.readInt(tailBytes, firstRecordNoOff, lengthWidth);
                if (recordNo > 0) {
                    collector.accept(recordNo);
                }
            }
            firstRecordNoOff += headerFlags;
        }
        if (nodeType == INTERNAL) {
            int pendingOffsetOff = firstRecordNoOff;
            int pendingNumber = NumberCodec.readInt(tailBytes, pendingOffsetOff, lengthWidth);
            getChildNode(this, pendingNumber,
                         pendingOffsetOff).bindRecord(collector, predicate, condInfo);
        }
    }

    @Override
    protected final void writeTo(IntList vr) throws SQLException {
        int headerFlags = ((DbfBlockTable) table).headerFlags;
        int firstRecordNoOff = 0;
        // Collects record numbers in key order. Entries with non-positive pointers are skipped.
        for (int i = 0; i < pendingOffset; i++) {
            int nd = NumberCodec.readInt(tailBytes, firstRecordNoOff, lengthWidth);
            if (nd > 0) {
                if(nodeType == LEAF) {
                    vr.add(nd);
                } else {
                    getChildNode(this, nd, firstRecordNoOff).writeTo(vr);
                }
            }
            firstRecordNoOff+=headerFlags;
        }
        int pendingOffsetOff = firstRecordNoOff;
        if (nodeType == INTERNAL) {
            getChildNode(this, NumberCodec.readInt(tailBytes, pendingOffsetOff, lengthWidth),
                         pendingOffsetOff).writeTo(vr);
        }

    }

    @Override
    protected boolean compareBytes(byte[] value, int poffset)throws SQLException {
        // The record number, encoded as bytes, must match too, so only the entry for that record
        // is removed. Returns true if one was removed.
        byte[] t = NumberCodec.encodeInt(poffset);

        return findKeyInNode(value, t, poffset);
    }

    private boolean findKeyInNode(byte[] value, byte[] key, int index)
        throws SQLException {
        DbfTableBase2 table = (DbfTableBase2) this.table;
        int itemSize = ((DbfBlockTable) table).headerFlags;
        int p = 0;
        int i;

        for(i = 0; i < pendingOffset; i++) {
            int cp = table.compareKey(tailBytes, p + lengthWidth, table.keyLength, value);

            // Leaf entries are sorted, so the scan stops once a key is larger than the value. An
            // internal node tries every child whose separator is at least the value until one
            // succeeds.
            if(nodeType == LEAF) {
                if(cp > 0) {
                    break;
                }

                if((cp == 0) && (ArrayOps.compareAt(tailBytes, p, key) == 0)) {
                    removeEntry(p);

                    return true;
                }
            } else {
                int nd;

                if((cp >= 0) && ((nd = NumberCodec.readInt(tailBytes, p, lengthWidth)) > 0)
                        && getChildNode(this, nd, p).findKeyInNode(value, key, index)) {
                    return true;
                }
            }

            p += itemSize;
        }
        if((i == pendingOffset) && (nodeType == INTERNAL)) {
            return getChildNode(this, NumberCodec.readInt(tailBytes, p, lengthWidth), p).findKeyInNode(value, key, index);
        }

        return false;
    }

    /**
     * Shifts the later entries and the trailing pointer down by one item, then clears the freed
     * slot. With itemSize 12, lengthWidth 4, 3 entries and p=12, it moves 16 bytes from offset 24
     * to offset 12 and clears 12 bytes at offset 28.
     */
    private void removeEntry(int p) throws SQLException {
        DbfTableBase2 table = (DbfTableBase2) this.table;
        int itemSize = ((DbfBlockTable) table).headerFlags;
        ByteOps.move(tailBytes, p + itemSize, p, (pendingOffset - 1) * itemSize - p + lengthWidth);
        ArrayOps.clear(tailBytes, (pendingOffset - 1) * itemSize + lengthWidth, itemSize);
        pendingOffset--;

        NumberCodec.writeInt(pendingOffset >= 0 ? pendingOffset : 0, headBytes, 0, 4);

        // A leaf with no entries, or an internal node whose count fell below zero, is emptied
        // completely and becomes a leaf.
        boolean isEmpty = ((pendingOffset == 0) && (nodeType == LEAF)) || (pendingOffset < 0);

        if(isEmpty) {
            ArrayOps.clearAll(tailBytes);
            pendingOffset = 0;
            nodeType = LEAF;
        }

        headDirty = true;
        tailDirty = true;
        // The node is flushed before its parent is changed.
        flushPending();
        if(isEmpty && (parent != null)) {
            int offset = findChildOffset();

            // The node is unlinked only when its slot is a real entry in the parent, not the
            // parent's trailing pointer.
            if((offset >= 0) && (offset < ((RecordBuffer) parent).pendingOffset * itemSize)) {
                // an emptied node is removed from its parent
                ((DbfIndexNode) parent).removeEntry(offset);
                // seek remembers the block so the next getPosition can reuse it.
                table.seek((int) nodeOffset);
                table.removeNode(this);

                // Nodes are chained from freeTail through linkedPage. If this node is not the
                // tail, the chain is walked to find the node linking to it, and that link is
                // redirected past it. idList stops the walk on a repeated block.
                if(((DbfBlockTable) table).freeTail != nodeOffset / slotSize) {
                    int tail = ((DbfBlockTable) table).freeTail;
                    IntList idList = new IntList(100);

                    idList.add((int) nodeOffset / slotSize);

                    while((tail > 0) && !idList.contains(tail)) {
                        idList.add(tail);

                        DbfIndexNode next = getChildNode(this, tail, 0);

                        if(next.parent == this) {
                            table.removeNode(this);
                        }

                        if(next.linkedPage == (nodeOffset / slotSize)) {
                            next.linkedPage = linkedPage;
                            NumberCodec.writeInt(next.linkedPage, next.headBytes, 4, 4);
                            next.flushPending();

                            // If freeHead pointed at the removed node, it moves to the node that
                            // now takes its place.
                            if(((DbfBlockTable) table).freeHead == (nodeOffset / slotSize)) {
                                ((DbfBlockTable) table).setFreeHead(tail);
                            }

                            return;
                        }

                        tail = next.linkedPage;
                    }

                    return;
                }

                ((DbfBlockTable) table).setFreeTail(linkedPage);
            }
        }
    }
    
    @Override
    protected boolean matchBytes(byte[] element, int itemPosition)throws SQLException {
        DbfTableBase2 table = (DbfTableBase2) this.table;
        int itemSize = ((DbfBlockTable) table).headerFlags;
        int uniqueItemCount = ((DbfBlockTable) table).encryptFlag;
        // the match mode depends on whether keys must be unique
        int cond = table.isUnique() ? 1033 : 1031;

        // The loop stops at the first entry whose match result has bit 1 set, which is the insert
        // position. tmp keeps the last compare result and stays -1 when the node is empty.
        int tmp = -1;
        int firstRecordNoOff = 0;

        for(int i = 0; i < pendingOffset; i++) {
            tmp = table.compareKey(tailBytes, firstRecordNoOff + lengthWidth, table.keyLength, element);

            if((KeyMatcher.match(tmp, cond) & 1) != 0) {
                break;
            }

            firstRecordNoOff += itemSize;
        }

        if(nodeType == LEAF) {
            // In a unique index, a compare result of 0, Integer.MAX_VALUE or Integer.MIN_VALUE
            // counts as a duplicate.
            if(((tmp != 0) && (tmp != Integer.MAX_VALUE) && (tmp != Integer.MIN_VALUE)) || !table.isUnique()) {
                // The entry is inserted only while the count is below encryptFlag. Otherwise the
                // node is split and the insert is retried from the parent, or from this node if it
                // was the root and has become internal.
                if(uniqueItemCount > pendingOffset) {
                    insertAt(firstRecordNoOff, element, itemPosition);
                    return true;
                }
                splitNode(firstRecordNoOff);
                return (parent == null ? this : (DbfIndexNode) parent).matchBytes(element, itemPosition);
            }
            // In mode 2 a duplicate is rejected quietly; in any other mode error 143360 is thrown.
            if(table.uniqueMode == 2) {
                return false;
            }

            throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + itemPosition, 143360);
        }
        int pendingOffsetOff = firstRecordNoOff;
        int pendingNumber = NumberCodec.readInt(tailBytes, pendingOffsetOff, lengthWidth);
        if(pendingNumber > 0) {
            DbfIndexNode node = getChildNode(this, pendingNumber, pendingOffsetOff);

            // This node is split before descending only when the child is full (a leaf at
            // encryptFlag entries, or an internal node at one fewer) and this node already holds
            // at least encryptFlag-1 entries.
            if((node.pendingOffset != uniqueItemCount && (node.nodeType != INTERNAL || node.pendingOffset != uniqueItemCount - 1))
                    || pendingOffset < uniqueItemCount - 1) {
                return node.matchBytes(element, itemPosition);
            }
            redistribute(pendingOffsetOff);
            return (parent == null ? this : (DbfIndexNode) parent).matchBytes(element, itemPosition);
        }
        // If the child pointer is not positive, nothing is inserted.
        return false;

    }

    private void insertAt(int p, byte[] value, int index) throws SQLException {
        int itemSize = ((DbfBlockTable) table).headerFlags;

        // Shifts everything from p, including the trailing pointer, up by one item. There is no
        // capacity check, so callers must make sure there is room.
        ByteOps.move(tailBytes, p, p + itemSize, pendingOffset * itemSize + lengthWidth - p);

        NumberCodec.writeInt(index, tailBytes, p, lengthWidth);
        ArrayOps.copyInto(value, tailBytes, p + lengthWidth, table.keyLength);
        pendingOffset++;
        NumberCodec.writeInt(pendingOffset, headBytes, 0, 4);

        headDirty = true;
        tailDirty = true;
        flushPending();
    }

    private void splitNode(int p) throws SQLException {
        DbfTableBase2 table = (DbfTableBase2) this.table;
        int itemSize = ((DbfBlockTable) table).headerFlags;
        // The first iRst entries stay in the old block. This object keeps the rest and moves to a
        // newly allocated block.
        final int iRst = NodeSplitter.splitIndex(p / itemSize, pendingOffset);
        final int iLst = pendingOffset - iRst;
        byte[] t2 = new byte[(tailBytes.length)];
        final int oldPosition = (int) nodeOffset;
        // The block is marked dirty before getPosition, which may hand out a previously freed
        // block.
        table.markDirty(nodeOffset);

        final int newPosition = table.getPosition();

        // the first part is written to the old block
        ArrayOps.copy(tailBytes, 0, t2, 0, iRst * itemSize);
        NumberCodec.writeInt(iRst, headBytes, 0, 4);
        table.getFileHandle().writeNode(oldPosition, headBytes, t2);

        // the rest moves to the front of this node
        ByteOps.move(tailBytes, iRst * itemSize, 0, iLst * itemSize);
        ArrayOps.clear(tailBytes, iLst * itemSize, iRst * itemSize);
        pendingOffset = iLst;
        NumberCodec.writeInt(pendingOffset, headBytes, 0, 4);

        // The new block is pushed onto the freeTail chain, with linkedPage pointing at the
        // previous tail.
        linkedPage = ((DbfBlockTable) table).freeTail;
        NumberCodec.writeInt(linkedPage, headBytes, 4, 4);
        ((DbfBlockTable) table).setFreeTail(newPosition / slotSize);

        if(parent != null) {
            // The last key of the left part becomes the separator.
            final byte[] index1 = ArrayOps.slice(t2, iRst * itemSize - itemSize + lengthWidth, table.keyLength);

            final int offset = findChildOffset();

            nodeOffset = newPosition;
            // The parent slot is pointed at the new block first. insertAt then shifts that slot
            // right and places the old block, with its separator, in front of it.
            NumberCodec.writeLong(nodeOffset / slotSize, ((DbfIndexNode) parent).tailBytes, offset, lengthWidth);
            ((DbfIndexNode) parent).insertAt(offset, index1, oldPosition / slotSize);

            final int topOffset = offset + itemSize;
        }
        else {
            // this node becomes a new root over both parts
            table.getFileHandle().writeNode(newPosition, headBytes, tailBytes);
            NumberCodec.writeInt(oldPosition / slotSize, tailBytes, 0, lengthWidth);
            ArrayOps.copy(t2, iRst * itemSize - itemSize + lengthWidth, tailBytes, lengthWidth, table.keyLength);
            NumberCodec.writeInt(newPosition / slotSize, tailBytes, itemSize, lengthWidth);
            ArrayOps.clear(tailBytes, itemSize + lengthWidth, (pendingOffset - 2) * itemSize + table.keyLength);
            nodeOffset = table.getPosition();
            ((DbfBlockTable) table).setFirstBlock((int) nodeOffset);
            pendingOffset = 1;
            NumberCodec.writeInt(pendingOffset, headBytes, 0, 4);

            linkedPage = ((DbfBlockTable) table).freeTail;
            NumberCodec.writeInt(linkedPage, headBytes, 4, 4);
            ((DbfBlockTable) table).setFreeTail((int) nodeOffset / slotSize);
            nodeType = INTERNAL;
        }

        headDirty = true;
        tailDirty = true;
        flushPending();
    }

    private void redistribute(int pendingOffsetOff) throws SQLException {
        DbfTableBase2 table = (DbfTableBase2) this.table;
        int itemSize = ((DbfBlockTable) table).headerFlags;
        final int uniqueItemCount = ((DbfBlockTable) table).encryptFlag;
        int iRst;
        final int iLst;
        final int half = NodeSplitter.splitIndex(pendingOffsetOff / itemSize, pendingOffset);
        // A split point of 1 is raised to 2 so the left part keeps at least one entry.
        iRst = (half == 1?2:half);
        iLst = pendingOffset - iRst;
        byte[] t, t2 = new byte[tailBytes.length];
        final int oldAddress = (int) nodeOffset;
        
        table.markDirty(nodeOffset);
        final int newAddress = table.getPosition();

        // the first part is written to the old block
        ArrayOps.copy(tailBytes, 0, t2, 0, (iRst - 1) * itemSize + lengthWidth);
        NumberCodec.writeInt(iRst - 1, headBytes, 0, 4);
        
        table.getFileHandle().writeNode(oldAddress, headBytes, t2);
        linkedPage = ((DbfBlockTable) table).freeTail;
        NumberCodec.writeInt(linkedPage, headBytes, 4, 4);
        ((DbfBlockTable) table).setFreeTail(newAddress / slotSize);
        
        // If this node is the root recorded in the table header, the first block moves to the new
        // address.
        if(table.position == nodeOffset) {
            ((DbfBlockTable) table).setFirstBlock(newAddress);
        }
        
        if(parent != null) {
            final int offset = findChildOffset();
            nodeOffset = newAddress;
            NumberCodec.writeLong(nodeOffset / slotSize, ((DbfIndexNode) parent).tailBytes, offset, lengthWidth);
        } else {
            nodeOffset = newAddress;
        }

        if((parent != null) && (((RecordBuffer) parent).pendingOffset < uniqueItemCount - 1) && (findChildOffset() >= 0)) {
            // the parent has room for the separating key
            t = ArrayOps.slice(tailBytes, (iRst - 1) * itemSize + lengthWidth, table.keyLength);
            ByteOps.move(tailBytes, iRst * itemSize, 0, iLst * itemSize + lengthWidth);
            ArrayOps.clear(tailBytes, iLst * itemSize + lengthWidth, iRst * itemSize);

            ((DbfIndexNode) parent).insertAt(findChildOffset(), t, oldAddress / slotSize);

            childOffset += itemSize;
            pendingOffset = iLst;
        } else {
            // With no room above, the separator entry stays at the front and points at the old
            // block, so this node keeps iLst+1 entries.
            ByteOps.move(tailBytes, (iRst - 1) * itemSize, 0, (iLst + 1) * itemSize + lengthWidth);
            NumberCodec.writeInt(oldAddress / slotSize, tailBytes, 0, lengthWidth);

            ArrayOps.clear(tailBytes, (iLst + 1) * itemSize + lengthWidth, (iRst - 1) * itemSize);
            pendingOffset = iLst + 1;
        }
        
        NumberCodec.writeInt(pendingOffset, headBytes, 0, 4);

        headDirty = true;
        tailDirty = true;
        flushPending();
    }
    
    
}
