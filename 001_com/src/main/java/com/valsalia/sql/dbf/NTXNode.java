/*
 * Provides the B-tree operations of an index whose nodes are 1024-byte blocks: deleting an entry
 * by key and record number, inserting with uniqueness checks and block splits, collecting keys or
 * record numbers in tree order, and encoding Java values into key bytes. Each operation walks the
 * tree recursively, building a child NTXNode from the 4-byte offset stored in an entry, so each
 * child keeps a reference to the parent that loaded it. Changes are made in the in-memory buffer
 * and rawData arrays and marked with the dirty and atEnd flags. moveNext then writes them to
 * storage, together with the shared NTXHeader. New blocks come from the header's free list or the
 * end of the file, and released blocks are returned to that list.
 */
package com.valsalia.sql.dbf;

import com.valsalia.time.ByteCodec;
import com.valsalia.time.CharsetCodec;
import com.valsalia.time.DateUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * One 1024-byte index block: a 2-byte entry count (buffer), then 1022 bytes (rawData). rawData
 * starts with cursor + 1 two-byte slots. Each slot holds an entry position measured from the block
 * start, so 2 is subtracted to index rawData. An entry is a 4-byte child block offset, a 4-byte
 * record number and keyLength key bytes. The last slot only carries the rightmost child offset.
 */
class NTXNode extends Node {
    /**
     * The node whose entry led to this one; it is null for the root, which findChildSlot rejects.
     */
    private NTXNode parent;
    private NTXNode unused;
    static final long NULL_OFFSET = 0L;
    private static final int NODE_SIZE = 1024;
    /**
     * Position, within the parent's rawData, of the entry whose child offset points to this block;
     * findChildSlot checks it and refreshes it.
     */
    private int childIndex;
    
    /**
     * Loads the root block at the header's rootOffset.
     */
    protected NTXNode(NTXHeader header) throws SQLException {
        this.parent = null;
        this.unused = null;
        this.parent = null;
        super.header = header;
        super.position = super.header.rootOffset;
        this.loadKeys();
    }
    
    /**
     * Loads the block at nodeOffset; childIndex is an entry position in the parent's rawData, not
     * a slot number.
     */
    private NTXNode(NTXNode parent, long nodeOffset, int childIndex) throws SQLException {
        this.parent = null;
        this.unused = null;
        this.parent = parent;
        super.header = parent.header;
        super.position = nodeOffset;
        this.childIndex = childIndex;
        this.loadKeys();
    }
    
    @Override
    protected boolean parseRecord(byte[] keyBytes, int recordNo) throws SQLException {
        byte[] recNoBytes = ByteCodec.intToBytesLE(recordNo);
        return this.searchNode(keyBytes, recNoBytes, recordNo);
    }
    
    /**
     * Scans in key order: for each entry whose key is not below keyBytes, that entry's left child
     * is searched first, so that equal keys stored lower in the tree are reached. The scan stops
     * at the first key that is greater. Only an entry with no child is removed here.
     */
    private synchronized boolean searchNode(byte[] keyBytes, byte[] recNoBytes, int recordNo) throws SQLException {
        int nodeOffset = 0;
        int i;
        for (i = 0; i < super.cursor << 1; i += 2) {
            int offset = ByteCodec.readIntLE(super.rawData, i, 2);
            if (offset != 0) {
                offset -= super.buffer.length;
                int order = ByteCodec.compare(super.rawData, offset + 8, keyBytes);
                if (order >= 0) {
                    nodeOffset = ByteCodec.readIntLE(super.rawData, offset, 4);
                    if (nodeOffset != 0) {
                        final NTXNode node = new NTXNode(this, nodeOffset, offset);
                        if (node.searchNode(keyBytes, recNoBytes, recordNo)) {
                            return true;
                        }
                    }
                }
                if (order > 0) {
                    break;
                }
                // A key match whose record number at offset + 4 also matches marks the entry to
                // delete.
                if (order == 0 && ByteCodec.compare(super.rawData, offset + 4, recNoBytes) == 0) {
                    if (nodeOffset == 0) {
                        this.removeEntry(i);
                        return true;
                    }
                    final NTXNode node2 = new NTXNode(this, nodeOffset, offset);
                    if (node2.searchNode(keyBytes, recNoBytes, recordNo)) {
                        return true;
                    }
                }
            }
        }
        // i now indexes the slot where the scan ended; after a full scan, that is the extra slot
        // that holds only the rightmost child offset.
        final int offset2 = ByteCodec.readIntLE(super.rawData, i, 2);
        int nodeOffset2;
        if (offset2 != 0 && (nodeOffset2 = ByteCodec.readIntLE(super.rawData, offset2 - super.buffer.length, 4)) != 0) {
            final NTXNode node3 = new NTXNode(this, nodeOffset2, offset2 - super.buffer.length);
            return node3.searchNode(keyBytes, recNoBytes, recordNo);
        }
        return false;
    }
    
    /**
     * Returns the position, in the parent's rawData, of the 4-byte child offset that points to
     * this block; removeEntry uses it to replace that pointer. The cached childIndex is tried
     * first, then each slot value of the parent in turn. Throws an SQLException asking for a
     * reindex when there is no parent or no slot matches.
     */
    private final synchronized int findChildSlot() throws SQLException {
        if (this.parent == null) {
            throw new SQLException(new StringBuffer().append("Please reindex ").append(super.header.keyExpression).append(": Failed to find his parent node for a child index node at:").append(super.position).toString(), "Integrity constraint violation", 143360);
        }
        final byte[] nodeOffsetBytes = ByteCodec.intToBytesLE((int)super.position);
        if (ByteCodec.compareRange(this.parent.rawData, this.childIndex, 4, nodeOffsetBytes, 0, nodeOffsetBytes.length) == 0) {
            return this.childIndex;
        }
        this.childIndex = 0;
        for (int i = 0; i < this.parent.cursor << 1; i += 2) {
            this.childIndex = ByteCodec.readIntLE(this.parent.rawData, i, 2);
            if (ByteCodec.compareRange(this.parent.rawData, this.childIndex, 4, nodeOffsetBytes, 0, nodeOffsetBytes.length) == 0) {
                return this.childIndex;
            }
        }
        throw new SQLException(new StringBuffer().append("Please reindex ").append(super.header.keyExpression).append(": Failed to find a child node at:").append(super.position).append(" in his parent node.").toString(), "Integrity constraint violation", 143360);
    }
    
    /**
     * Reads the 2-byte entry count and the 1022 data bytes in one call, so cursor always matches
     * the block just loaded.
     */
    private synchronized void loadKeys() throws SQLException {
        super.buffer = new byte[2];
        super.rawData = new byte[1022];
        super.header.getStorage().readTwoBuffers(super.position, super.buffer, super.rawData);
        super.cursor = readShort(super.buffer);
    }
    
    private static final int readShort(byte[] nodeHeader) {
        return ByteCodec.readIntLE(nodeHeader, 0, 2);
    }
    
    /**
     * Removes the slot at byte index pos; the entry's bytes stay in rawData but nothing references
     * them any more.
     */
    private synchronized void removeEntry(int pos) throws SQLException {
        --super.cursor;
        if (super.cursor != 0) {
            writeShort(super.buffer, super.cursor);
            // Shifts the remaining slots, including the trailing child slot, down by one. Example:
            // cursor 3 becomes 2 and pos is 2, so 4 bytes move from index 4 to index 2, and old
            // slots 2 and 3 become slots 1 and 2.
            ByteCodec.move(super.rawData, 2 + pos, pos, (super.cursor + 1) * 2 - pos);
        }
        else {
            // The node is now empty, so only slot 1 remains: the former trailing slot, which may
            // point to a child that still holds keys.
            final int offset1 = ByteCodec.readIntLE(super.rawData, 2, 2);
            if (offset1 != 0L) {
                final int offset2 = offset1 - super.buffer.length;
                final int nodeOffset = ByteCodec.readIntLE(super.rawData, offset2, 4);
                // A non-root node frees its own block, makes the parent's entry point directly at
                // that child, and writes the parent.
                if (this.parent != null) {
                    super.header.setFreeOffset(super.position);
                    ByteCodec.writeIntLE(nodeOffset, this.parent.rawData, this.findChildSlot(), 4);
                    this.parent.atEnd = true;
                    this.parent.moveNext();
                }
                else {
                    final NTXNode node = new NTXNode(this, nodeOffset, offset2);
                    super.header.setFreeOffset(nodeOffset);
                    super.cursor = node.cursor;
                    super.buffer = node.buffer;
                    super.rawData = node.rawData;
                }
            }
            else {
                // No child remains, so the node is stored with a count of 0.
                writeShort(super.buffer, super.cursor);
            }
        }
        // Both flags are set so that moveNext writes the count as well as the data bytes.
        super.dirty = true;
        super.atEnd = true;
        this.moveNext();
    }
    
    protected ArrayList getAllKeys() throws SQLException {
        final ArrayList columns = new ArrayList(250);
        this.collectKeysInto(columns);
        return columns;
    }
    
    /**
     * In-order walk: for each entry, its left subtree comes first and then its key, and the
     * trailing child is visited last.
     */
    private final synchronized void collectKeysInto(final ArrayList columns) throws SQLException {
        int i;
        for (i = 0; i < super.cursor << 1; i += 2) {
            final int offset = ByteCodec.readIntLE(super.rawData, i, 2);
            if (offset != 0) {
                final int offset2 = offset - super.buffer.length;
                final int nodeOffset = ByteCodec.readIntLE(super.rawData, offset2, 4);
                if (nodeOffset != 0) {
                    final NTXNode node = new NTXNode(this, nodeOffset, offset2);
                    node.collectKeysInto(columns);
                }
                // The key bytes are turned into a String with the platform default charset, not
                // the index charset.
                columns.add(new String(super.rawData, offset2 + 8, super.header.keyLength));
            }
        }
        final int offset3;
        if ((offset3 = ByteCodec.readIntLE(super.rawData, i, 2)) != 0) {
            final int offset4 = offset3 - super.buffer.length;
            final int nodeOffset2 = ByteCodec.readIntLE(super.rawData, offset4, 4);
            if (nodeOffset2 != 0) {
                final NTXNode node2 = new NTXNode(this, nodeOffset2, offset4);
                node2.collectKeysInto(columns);
            }
        }
    }
    
    protected Object toObject() {
        return super.header.forExpression;
    }
    
    /**
     * Inserts an entry at slot byte index pos, with newOffset as its child offset. If the node has
     * room, it is rebuilt compactly. Otherwise some of its entries move to a block taken from
     * nextFreeOffset, which is written at once. This node's own buffer and rawData change only in
     * memory; callers set the flags and call moveNext.
     */
    private synchronized void insertAndSplit(final int pos, final byte[] key, final int recordNo, final long newOffset) throws SQLException {
        final int valueLength = 8 + super.header.keyLength;
        // Entries are laid out after maxEntries + 1 two-byte slots. Example: maxEntries 10 puts
        // the slots in bytes 0 to 21 and the first entry at rawData index 22, which its slot
        // stores as 24.
        int newPos = (super.header.maxEntries << 1) + 2;
        // the node still has room: rebuild it with the new entry in place
        if (super.header.maxEntries > super.cursor) {
            final byte[] columns = new byte[super.rawData.length];
            int i;
            // newPos advances even past empty slots, so slot k always gets the entry area at base
            // + k * valueLength.
            for (i = 0; i < pos; i += 2) {
                final int offset = ByteCodec.readIntLE(super.rawData, i, 2);
                if (offset != 0) {
                    final int oldPos = offset - super.buffer.length;
                    ByteCodec.writeIntLE(super.buffer.length + newPos, columns, i, 2);
                    ByteCodec.copy(super.rawData, oldPos, columns, newPos, valueLength);
                }
                newPos += valueLength;
            }
            ByteCodec.writeIntLE(super.buffer.length + newPos, columns, i, 2);
            ByteCodec.writeLongLE(newOffset, columns, newPos, 4);
            ByteCodec.writeIntLE(recordNo, columns, newPos + 4, 4);
            ByteCodec.copy(key, 0, columns, newPos + 8, super.header.keyLength);
            newPos += valueLength;
            // Entries from pos onward move one slot to the right, leaving slot pos for the new
            // entry.
            for (i = pos; i < super.cursor << 1; i += 2) {
                final int offset = ByteCodec.readIntLE(super.rawData, i, 2);
                if (offset != 0) {
                    final int oldPos = offset - super.buffer.length;
                    ByteCodec.writeIntLE(super.buffer.length + newPos, columns, i + 2, 2);
                    ByteCodec.copy(super.rawData, oldPos, columns, newPos, valueLength);
                }
                newPos += valueLength;
            }
            // The slot after the shifted entries carries only a child offset, so 4 bytes are
            // copied.
            int offset = ByteCodec.readIntLE(super.rawData, i + 2, 2);
            if (offset != 0) {
                final int oldPos = offset - super.buffer.length;
                ByteCodec.writeIntLE(super.buffer.length + newPos, columns, i + 2, 2);
                ByteCodec.copy(super.rawData, oldPos, columns, newPos, 4);
            }
            ++super.cursor;
            writeShort(super.buffer, super.cursor);
            super.rawData = columns;
            return;
        }
        // the node is full: move part of its entries into a newly allocated block
        final byte[] newData = new byte[super.rawData.length];
        final long newBlock = super.header.nextFreeOffset();
        // splitAt is an entry count: the insert position, kept between a third and two thirds of
        // cursor, or half of cursor when the inserted entry carries a child. Example: cursor 9 and
        // pos 16 give 8, which is clamped to 6, so the new block gets 9 + 1 - 6 = 4 entries.
        int splitAt = pos >> 1;
        if (splitAt > super.cursor * 2 / 3) {
            splitAt = super.cursor * 2 / 3;
        }
        else if (splitAt < super.cursor / 3) {
            splitAt = super.cursor / 3;
        }
        else if (newOffset != 0L) {
            splitAt = super.cursor / 2;
        }
        final int newNodeRecords = super.cursor + 1 - splitAt;
        // The insert point lies in the part that stays: the last newNodeRecords entries go to the
        // new block, which becomes this node's trailing child. The insert is then repeated with no
        // child, now that this node has room.
        if (pos >> 1 < splitAt) {
            int j = newPos;
            for (int k = 0; k < newNodeRecords << 1; k += 2) {
                final int offset2 = ByteCodec.readIntLE(super.rawData, (super.cursor - newNodeRecords << 1) + k, 2);
                if (offset2 != 0) {
                    final int oldPos2 = offset2 - super.buffer.length;
                    ByteCodec.writeIntLE(super.buffer.length + j, newData, k, 2);
                    ByteCodec.copy(super.rawData, oldPos2, newData, j, valueLength);
                }
                j += valueLength;
            }
            int offset2 = ByteCodec.readIntLE(super.rawData, super.cursor << 1, 2);
            if (offset2 != 0) {
                offset2 -= super.buffer.length;
                ByteCodec.writeIntLE(super.buffer.length + j, newData, newNodeRecords << 1, 2);
                ByteCodec.copy(super.rawData, offset2, newData, j, 4);
            }
            writeShort(super.buffer, newNodeRecords);
            super.header.getStorage().writeTwo(newBlock, super.buffer, newData);
            // The trailing slot moves down to follow the kept entries, and its child offset is set
            // to the new block.
            ByteCodec.copy(super.rawData, super.cursor << 1, super.rawData, super.cursor - newNodeRecords << 1, 2);
            ByteCodec.writeLongLE(newBlock, super.rawData, offset2, 4);
            super.cursor -= newNodeRecords;
            writeShort(super.buffer, super.cursor);
            this.insertAndSplit(pos, key, recordNo, 0L);
            return;
        }
        // Appending after the last entry, with no child: the current rawData is written to the new
        // block with a count of splitAt, and this node continues with newData, whose first entry
        // holds the new key with this node's block offset as its child.
        if (super.cursor == pos >> 1 && newOffset == 0L) {
            ByteCodec.writeIntLE(super.buffer.length + newPos, newData, 0, 2);
            ByteCodec.writeLongLE(super.position, newData, newPos, 4);
            ByteCodec.writeIntLE(recordNo, newData, newPos + 4, 4);
            ByteCodec.copy(key, 0, newData, newPos + 8, super.header.keyLength);
            newPos += valueLength;
            int j;
            for (j = pos; j < super.cursor << 1; j += 2) {
                final int offset2 = ByteCodec.readIntLE(super.rawData, j, 2);
                if (offset2 != 0) {
                    final int oldPos2 = offset2 - super.buffer.length;
                    ByteCodec.writeIntLE(super.buffer.length + newPos, newData, j - (splitAt << 1) + 2, 2);
                    ByteCodec.copy(super.rawData, oldPos2, newData, newPos, valueLength);
                }
                newPos += valueLength;
            }
            int offset2 = ByteCodec.readIntLE(super.rawData, j + 2, 2);
            if (offset2 != 0) {
                final int oldPos2 = offset2 - super.buffer.length;
                ByteCodec.writeIntLE(super.buffer.length + newPos, newData, newNodeRecords << 1, 2);
                ByteCodec.copy(super.rawData, oldPos2, newData, newPos, 4);
            }
            writeShort(super.buffer, splitAt);
            // Slot splitAt becomes the trailing slot of the block written to newBlock, so its
            // child offset is cleared.
            offset2 = ByteCodec.readIntLE(super.rawData, splitAt << 1, 2);
            if (offset2 != 0) {
                offset2 -= super.buffer.length;
                ByteCodec.writeIntLE(0, super.rawData, offset2, 4);
            }
            super.header.getStorage().writeTwo(newBlock, super.buffer, super.rawData);
            super.cursor = newNodeRecords;
            writeShort(super.buffer, super.cursor);
            super.rawData = newData;
            return;
        }
        // General case: entries from splitAt up to pos, then the new entry, then the rest go to
        // the new block, with their slots renumbered from 0.
        int l;
        for (l = splitAt << 1; l < pos; l += 2) {
            final int offset2 = ByteCodec.readIntLE(super.rawData, l, 2);
            if (offset2 != 0) {
                final int oldPos2 = offset2 - super.buffer.length;
                ByteCodec.writeIntLE(super.buffer.length + newPos, newData, l - (splitAt << 1), 2);
                ByteCodec.copy(super.rawData, oldPos2, newData, newPos, valueLength);
            }
            newPos += valueLength;
        }
        ByteCodec.writeIntLE(super.buffer.length + newPos, newData, l - (splitAt << 1), 2);
        ByteCodec.writeLongLE(newOffset, newData, newPos, 4);
        ByteCodec.writeIntLE(recordNo, newData, newPos + 4, 4);
        ByteCodec.copy(key, 0, newData, newPos + 8, super.header.keyLength);
        newPos += valueLength;
        for (l = pos; l < super.cursor << 1; l += 2) {
            final int offset2 = ByteCodec.readIntLE(super.rawData, l, 2);
            if (offset2 != 0) {
                final int oldPos2 = offset2 - super.buffer.length;
                ByteCodec.writeIntLE(super.buffer.length + newPos, newData, l - (splitAt << 1) + 2, 2);
                ByteCodec.copy(super.rawData, oldPos2, newData, newPos, valueLength);
            }
            newPos += valueLength;
        }
        int offset3 = ByteCodec.readIntLE(super.rawData, l + 2, 2);
        if (offset3 != 0) {
            offset3 -= super.buffer.length;
            ByteCodec.writeIntLE(super.buffer.length + newPos, newData, newNodeRecords << 1, 2);
            ByteCodec.copy(super.rawData, offset3, newData, newPos, 4);
        }
        writeShort(super.buffer, newNodeRecords);
        super.header.getStorage().writeTwo(newBlock, super.buffer, newData);
        // The old trailing slot moves to slot splitAt and its child offset now points at the new
        // block, so this node keeps the first splitAt entries.
        ByteCodec.copy(super.rawData, super.cursor << 1, super.rawData, splitAt << 1, 2);
        ByteCodec.writeLongLE(newBlock, super.rawData, offset3, 4);
        super.cursor = splitAt;
        writeShort(super.buffer, super.cursor);
    }
    
    private static final void writeShort(byte[] nodeHeader, int value) {
        ByteCodec.writeIntLE(value, nodeHeader, 0, 2);
    }
    
    @Override
    protected synchronized boolean isDeletedAt(byte[] keyBytes, int currentRecord) throws SQLException {
        // The value 16 is always set and 2 is added in unique mode, so a unique index passes 18 to
        // Node.comparisonWeight.
        final int compMode = 16 | ((super.header.uniqueMode != 0) ? 2 : 0);
        int order = -1;
        int i;
        for (i = 0; i < super.cursor << 1; i += 2) {
            final int offset = ByteCodec.readIntLE(super.rawData, i, 2);
            if (offset != 0) {
                final int entryPos = offset - super.buffer.length;
                order = ByteCodec.compareRange(super.rawData, entryPos + 8, super.header.keyLength, keyBytes, 0, keyBytes.length);
                if ((Node.comparisonWeight(order, compMode) & 0x1) != 0x0) {
                    final int nodeOffset = ByteCodec.readIntLE(super.rawData, entryPos, 4);
                    if (nodeOffset == 0) {
                        // Bit 0 is set on an entry with no child, so the key will be inserted at
                        // this slot.
                        break;
                    }
                    final NTXNode node = new NTXNode(this, nodeOffset, entryPos);
                    if (node.isDeletedAt(keyBytes, currentRecord)) {
                        return true;
                    }
                    break;
                }
            }
        }
        // order holds the result for the last entry compared; 0, Integer.MAX_VALUE and
        // Integer.MIN_VALUE all count as equal keys here. For an empty node it stays -1.
        if (super.header.uniqueMode != 0 && (order == 0 || order == Integer.MAX_VALUE || order == Integer.MIN_VALUE)) {
            if (super.header.uniqueMode == 1) {
                return false;
            }
            throw new SQLException(new StringBuffer().append("Failed to insert a duplicate key of Record ").append(currentRecord).toString(), "Integrity constraint violation", 143360);
        }
        else {
            // Only a scan that passed every entry may continue into the trailing child.
            if (i == super.cursor << 1) {
                final int offset2 = ByteCodec.readIntLE(super.rawData, i, 2);
                if (offset2 != 0) {
                    final int lastPos = offset2 - super.buffer.length;
                    final int newOffset = ByteCodec.readIntLE(super.rawData, lastPos, 4);
                    if (newOffset != 0) {
                        final int pos = newOffset;
                        final NTXNode rightNode = new NTXNode(this, pos, lastPos);
                        return rightNode.isDeletedAt(keyBytes, currentRecord);
                    }
                }
            }
            // Inserts at slot i, where the scan stopped, then writes this node's count and data.
            this.insertAndSplit(i, keyBytes, currentRecord, 0L);
            super.dirty = true;
            super.atEnd = true;
            this.moveNext();
            return true;
        }
    }
    
    @Override
    protected void readFields(final ArrayList columns, final int recordNo, final byte[] keyBytes) throws SQLException {
        this.collectMatchesInto(columns, recordNo, keyBytes);
        if (super.header.ascending) {
            Node.reverse(columns);
        }
    }
    
    @Override
    protected byte[] encodeValue(Object value, final String charsetName) throws SQLException {
        // The casts require the header to be an NTXHeader, which holds scale and keyFlags.
        return toKeyBytes(super.header.getKeyType(), value, super.header.keyLength, ((NTXHeader)super.header).scale, ((NTXHeader)super.header).keyFlags, charsetName);
    }
    
    @Override
    protected boolean moveNext() throws SQLException {
        boolean success = super.header.writeIfDirty();
        if (!super.dirty && !super.atEnd) {
            return success;
        }
        if (super.dirty) {
            super.header.getStorage().write(super.position, super.buffer);
            super.dirty = false;
        }
        if (super.atEnd) {
            super.header.getStorage().write(super.position + super.buffer.length, super.rawData);
            super.atEnd = false;
        }
        return true;
    }
    
    @Override
    protected Object createValue() {
        return super.header.keyExpression;
    }
    
    /**
     * Walks the node in key order, using the weight from Node.comparisonWeight. If bit 2 is clear,
     * the entry's left child is searched; bit 1 ends the scan of this node at once; bit 0 adds the
     * entry's record number as a Long. The trailing child is visited only when no entry ended the
     * scan.
     */
    private synchronized void collectMatchesInto(final ArrayList columns, final int recordNo, final byte[] keyBytes) throws SQLException {
        int i;
        int order;
        for (i = 0; i < super.cursor << 1; i += 2) {
            final int offset = ByteCodec.readIntLE(super.rawData, i, 2);
            if (offset != 0) {
                final int entryPos = offset - super.buffer.length;
                order = ByteCodec.compareRange(super.rawData, entryPos + 8, super.header.keyLength, keyBytes, 0, keyBytes.length);
                final int weight = Node.comparisonWeight(order, recordNo);
                if ((weight & 0x4) == 0x0) {
                    final int newOffset = ByteCodec.readIntLE(super.rawData, entryPos, 4);
                    if (newOffset != 0) {
                        final int pos = newOffset;
                        final NTXNode leftNode = new NTXNode(this, pos, entryPos);
                        leftNode.collectMatchesInto(columns, recordNo, keyBytes);
                    }
                }
                if ((weight & 0x2) != 0x0) {
                    return;
                }
                if ((weight & 0x1) != 0x0) {
                    columns.add(new Long(ByteCodec.readIntLE(super.rawData, entryPos + 4, 4)));
                }
            }
        }
        // order is reused here to hold the value of the trailing slot.
        if ((order = ByteCodec.readIntLE(super.rawData, i, 2)) != 0) {
            final int lastPos = order - super.buffer.length;
            final int newOffset2 = ByteCodec.readIntLE(super.rawData, lastPos, 4);
            if (newOffset2 != 0) {
                final int pos2 = newOffset2;
                final NTXNode rightNode2 = new NTXNode(this, pos2, lastPos);
                rightNode2.collectMatchesInto(columns, recordNo, keyBytes);
            }
        }
    }
    
    @Override
    protected ArrayList getColumns() throws SQLException {
        final ArrayList columns = new ArrayList(250);
        this.collectRecordsInto(columns);
        if (super.header.ascending) {
            Node.reverse(columns);
        }
        return columns;
    }
    
    /**
     * In-order walk: each entry's left subtree comes first, then its record number as a Long, and
     * the trailing child is visited last.
     */
    private final synchronized void collectRecordsInto(final ArrayList columns) throws SQLException {
        int i;
        for (i = 0; i < super.cursor << 1; i += 2) {
            final int offset = ByteCodec.readIntLE(super.rawData, i, 2);
            if (offset != 0) {
                final int entryPos = offset - super.buffer.length;
                final int nodeOffset = ByteCodec.readIntLE(super.rawData, entryPos, 4);
                if (nodeOffset != 0) {
                    final int pos = nodeOffset;
                    final NTXNode node = new NTXNode(this, pos, entryPos);
                    node.collectRecordsInto(columns);
                }
                columns.add(new Long(ByteCodec.readIntLE(super.rawData, entryPos + 4, 4)));
            }
        }
        final int offset3;
        if ((offset3 = ByteCodec.readIntLE(super.rawData, i, 2)) != 0) {
            final int lastPos = offset3 - super.buffer.length;
            final int nodeOffset2 = ByteCodec.readIntLE(super.rawData, lastPos, 4);
            if (nodeOffset2 != 0) {
                final int pos2 = nodeOffset2;
                final NTXNode node2 = new NTXNode(this, pos2, lastPos);
                node2.collectRecordsInto(columns);
            }
        }
    }
    
    /**
     * Turns a value into key bytes according to the JDBC type code sqlType, and a null value gives
     * length zero bytes. In the float, integer, character, date and bit groups, a value of the
     * wrong class ends in an SQLException that names the class and the type.
     */
    private static final byte[] toKeyBytes(final int sqlType, final Object value, final int length, final int scale, final int flag, final String charsetName) throws SQLException {
        if (value == null) {
            return new byte[length];
        }
        byte[] valueBytes = null;
        int intValue;
        switch (sqlType) {
            // FLOAT, REAL and DOUBLE: the bytes from doubleToBytes are changed so that byte 0 has
            // its top bit set for non-negative values, and every byte is inverted for negative
            // ones.
            case 6:
            case 7:
            case 8: {
                if (value instanceof Number) {
                    final double v;
                    valueBytes = ByteCodec.doubleToBytes(v = ((Number)value).doubleValue());
                    // set the sign bit for positive values, invert all bits for negative ones
                    if (v >= 0.0) {
                        final int first = 0;
                        valueBytes[first] |= (byte)128;
                        return valueBytes;
                    }
                    for (int i = 0; i < valueBytes.length; ++i) {
                        final int index = i;
                        valueBytes[index] ^= (byte)255;
                    }
                    return valueBytes;
                }
                break;
            }
            // TINYINT, BIGINT, INTEGER, SMALLINT and OTHER: the value is cut to an int and its
            // sign bit is flipped, so unsigned order matches signed order. For example, -1 becomes
            // 0x7FFFFFFF, 0 becomes 0x80000000 and 5 becomes 0x80000005; the result is returned as
            // 4 little-endian bytes.
            case -6:
            case -5:
            case 4:
            case 5:
            case 1111: {
                if (value instanceof Number) {
                    intValue = ((Number)value).intValue();
                    if (intValue >= 0) {
                        intValue |= Integer.MIN_VALUE;
                    }
                    else {
                        intValue &= Integer.MAX_VALUE;
                    }
                    return ByteCodec.intToBytesLE(intValue);
                }
                break;
            }
            // LONGVARCHAR, CHAR and VARCHAR: a String is encoded with charsetName and a byte array
            // is used as given; the result is then fitted to length by truncating it or padding it
            // with spaces. Example for length 5: "AB" becomes "AB   ", or "   AB" when flag equals
            // RIGHT_ALIGN_FLAG.
            case -1:
            case 1:
            case 12: {
                if (value instanceof String) {
                    valueBytes = CharsetCodec.encode((String)value, charsetName);
                }
                else if (value instanceof byte[]) {
                    valueBytes = (byte[])value;
                }
                if (valueBytes != null) {
                    if (valueBytes.length == length) {
                        // A value that already has the right length is returned as the same array,
                        // not a copy.
                        return valueBytes;
                    }
                    final byte[] sizedBytes = new byte[length];
                    final int copyLen = (valueBytes.length <= length) ? valueBytes.length : length;
                    if (flag == 393224) {
                        final int j = (length > valueBytes.length) ? (length - valueBytes.length) : 0;
                        for (int k = 0; k < j; ++k) {
                            sizedBytes[k] = 32;
                        }
                        for (int k = 0; k < copyLen; ++k) {
                            sizedBytes[j + k] = valueBytes[k];
                        }
                    }
                    else {
                        for (int k = 0; k < copyLen; ++k) {
                            sizedBytes[k] = valueBytes[k];
                        }
                        for (int k = copyLen; k < length; ++k) {
                            sizedBytes[k] = 32;
                        }
                    }
                    return sizedBytes;
                }
                break;
            }
            // NUMERIC and DECIMAL: the value is rounded to scale with rounding mode 6,
            // ROUND_HALF_EVEN, written as text and left-padded with zero bytes. Example: a
            // BigDecimal of 2.345 with scale 2 gives "2.34", and for length 6 two zero bytes
            // precede it. Text longer than length throws an overflow SQLException, and a value
            // that is neither a BigDecimal nor a Number fails the cast.
            case 2:
            case 3: {
                BigDecimal bigdecimal;
                if (value instanceof BigDecimal) {
                    bigdecimal = (BigDecimal)value;
                }
                else {
                    bigdecimal = new BigDecimal(((Number)value).doubleValue());
                }
                bigdecimal = bigdecimal.setScale(scale, 6);
                valueBytes = CharsetCodec.encode(bigdecimal.toString(), charsetName);
                if (valueBytes.length != length) {
                    if (valueBytes.length < length) {
                        final byte[] sizedBytes = new byte[length];
                        final int spaceCount = sizedBytes.length - valueBytes.length;
                        for (int l = 0; l < spaceCount; ++l) {
                            sizedBytes[l] = 0;
                        }
                        for (int l = 0; l < valueBytes.length; ++l) {
                            sizedBytes[spaceCount + l] = valueBytes[l];
                        }
                        return sizedBytes;
                    }
                    throw new SQLException("Overflow Error: Can't set a numeric value in NTX index file!", "Data exception", 139264);
                }
                return valueBytes;
            }
            // DATE, TIME and TIMESTAMP accept a java.util.Date, which is encoded with
            // DateUtil.toDigitBytes.
            case 91:
            case 92:
            case 93: {
                if (value instanceof Date) {
                    return DateUtil.toDigitBytes((Date)value);
                }
                break;
            }
            // BIT: a Boolean becomes a single byte, 84 for true and 70 for false.
            case -7: {
                if (value instanceof Boolean) {
                    intValue = (((Boolean)value).booleanValue() ? 1 : 0);
                    final byte[] array = new byte[1];
                    int slot = 0;
                    final byte flagByte = (byte)((intValue != 0) ? 84 : 70);
                    array[slot] = flagByte;
                    return array;
                }
                break;
            }
        }
        throw new SQLException(new StringBuffer().append("Failed to transfer class ").append(value.getClass().getName()).append(": ").append(value).append(" to byte[] because data type is ").append(sqlType).append(".").toString(), "Data exception", 139264);
    }
    
    /**
     * Empties the index through this node. The count is set to 0 and the free list is reset, then
     * the block is written and storage is truncated just after this block, which drops every byte
     * stored beyond it.
     */
    protected synchronized void clear() throws SQLException {
        super.cursor = 0;
        writeShort(super.buffer, super.cursor);
        super.dirty = true;
        super.header.setFreeOffset(0L);
        this.moveNext();
        super.header.getStorage().truncate(super.position + super.buffer.length + super.rawData.length);
    }
}
