/*
 * Keeps one node of a block-based index tree on disk and provides its reading, walking, searching,
 * inserting, deleting and bulk building. A table version of 82 selects one of two block layouts,
 * and every method branches on it. execute reads a block into a header array (key) and a body
 * array (value). write, scan and lookupRecord walk child pointers in key order. lookup runs
 * insertKey and insertEntry, which call split when a node is full. lookupNext runs removeKey and
 * removeEntry, which use locateChild to unlink a node that has become empty. bulkLoad builds the
 * tree level by level through writeAll. Child nodes come through loadChild and the table's cache.
 * Each change sets removePending and addPending, then calls flushPending.
 */
package com.valsalia.sql.dbf;

import com.valsalia.util.ArrayMover;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.engine.JoinBlock;
import com.valsalia.e.OperatorExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DataLimit;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ConditionNode;

import java.sql.SQLException;

/**
 * Index tree node holding keys, record numbers and child block pointers.
 * An index type of 82 uses a separate layout with pointer, record and key areas.
 */
class ChildIndexNode extends ExprNode {

    /**
     * Byte offset of this node's pointer inside its parent's body. loadChild supplies it and
     * locateChild refreshes it. For a non-82 table, execute overwrites it from the block header.
     */
    private int cursor;

    /**
     * Finds the offset of this node's pointer inside its parent node.
     */
    private final int locateChild() throws SQLException {
        // Only the root has no parent, so a root cannot be located and is reported as an index
        // that needs rebuilding.
        if (parent == null) {
            throw SQLState.SQLException(
                    new StringBuilder("Please reindex index expression ")
                            .append(table.expressionText)
                            .append(": Failed to find his parent node for a child index node at:")
                            .append(recordNo).toString(), 143360);
        }
        
        
        if ((((DbfReferenceColumn)table).version) == 82) {

            // Fast path: the remembered cursor still holds a pointer to this node. Pointers are
            // stored as block numbers, so they are multiplied by blockSize to compare with
            // recordNo, a byte position. With blockSize 1024, pointer 7 gives 7168.
            if (cursor < parent.counter
                    && recordNo == ByteUtil.readInt(parent.value, cursor,
                            parent.sizeBytes) * ((DbfReferenceColumn)table).blockSize) {
                return cursor;
            }

            // The pointer value to look for, as little-endian bytes in the same form the parent
            // stores it.
            byte[] child1 = ByteUtil.toLittleEndianBytes(recordNo / ((DbfReferenceColumn)table).blockSize);

            cursor = 0;
            // Type 82 pointers are contiguous, so the scan steps one pointer at a time, up to the
            // trailing pointer after the last entry.
            for (int j = 0; j <= parent.counter; j++) {
                if (ArrayUtil.compareRange(parent.value, cursor,
                        parent.sizeBytes, child1) == 0) {
                    return cursor;
                }
                cursor += parent.sizeBytes;
            }

        } else {

            // Same fast path for the other layout, where the pointer leads each entry.
            if (cursor < parent.counter
                    && recordNo == ByteUtil.readInt(parent.value, cursor,
                            parent.sizeBytes) * ((DbfReferenceColumn)table).blockSize) {
                return cursor;
            }

            // Block number of this node as stored bytes, found by dividing its byte position by
            // blockSize.
            byte[] child = ByteUtil.toLittleEndianBytes(recordNo / ((DbfReferenceColumn)table).blockSize);

            cursor = 0;
            // Each entry is pointer, record number and key, so the stride is
            // 2*sizeBytes+keyLength. With sizeBytes 4 and keyLength 10 that is 18 bytes.
            for (int j = 0; j < parent.counter; j++) {
                if (ArrayUtil.compareRange(parent.value, cursor,
                        parent.sizeBytes, child) == 0) {
                    return cursor;
                }
                cursor += (parent.sizeBytes * 2 + table.keyLength);
            }

        }
        
        // Reached when no pointer slot in the parent matches this node's block. It uses the same
        // error code as the missing-parent case.
        throw SQLState.SQLException(
                new StringBuilder("Please reindex index expression ")
                        .append(table.expressionText)
                        .append(": Failed to find a child node at:")
                        .append(recordNo).append(" in his parent node.")
                        .toString(), 143360);
    }

    /**
     * Reads the node's block straight away through execute, so the fields hold disk contents once
     * the constructor returns.
     */
    protected ChildIndexNode(final DbfReferenceColumn column) throws SQLException {
        super(column);
        execute();
    }

    /**
     * Returns the child at byte position rno and records that it was reached from offset p of
     * parent.
     */
    private static ChildIndexNode loadChild(final ChildIndexNode parent,
            final int rno, final int p) throws SQLException {
        // The table caches nodes by block position, so a node already in memory is reused instead
        // of read again.
        ExprNode child = parent.table.getCachedEntry(rno);
        if (child != null && child.parent != parent) {
            // A cached node whose parent is a different object for the same block is reattached to
            // the current parent, keeping upward links such as locateChild's correct.
            if (child.parent.recordNo == parent.recordNo) {
                child.parent = parent;
            } else {
                // A cached node whose parent is another block is dropped, and the block is read
                // again with the right parent.
                child = null;
            }
        }
        if (child == null) {
            child = new ChildIndexNode(parent, rno, p);
            // The new node is cached, so later visits to the same block share it.
            parent.table.cacheEntry(child);
        }
        return (ChildIndexNode) child;
    }

    private ChildIndexNode(final ChildIndexNode parent,
            final int recordNo, final int _cursor) throws SQLException {
        super(parent, recordNo);
        // cursor is set before execute because execute may replace it from the block header.
        cursor = _cursor;
        execute();
    }

    @Override
    protected void execute() throws SQLException {
        // The header and body sizes add up to a whole block: 4+1020 gives 1024 and 12+500 gives
        // 512. These match the 1024 and 512 multipliers applied to child pointers below.
        if ((((DbfReferenceColumn)table).version) == 82) {
            value = new byte[1020];
            key = new byte[4];
        } else {
            value = new byte[500];
            key = new byte[12];
        }
        // One read fills the header into key and the rest of the block into value, filling the two
        // arrays in order.
        table.getFile().readTwoArraysAt(recordNo, key, value);
        // The first four header bytes hold the number of entries in use.
        counter = ByteUtil.readInt(key, 0, 4);

        if ((((DbfReferenceColumn)table).version) != 82) {
            // Non-82 blocks store a 2-byte value at the start of the header, and multiplying it by
            // 4 gives the cursor.
            cursor = ByteUtil.readInt(key, 0, 2) * 4;
        }
    }

    @Override
    protected final void write(final DataLimit buffer)
            throws SQLException {
        // In type 82, j walks only the pointer area, and the other areas are reached by fixed
        // displacements from it. Otherwise j walks whole entries.
        int j = 0;
        if ((((DbfReferenceColumn)table).version) == 82) {
            // In-order walk: for each entry, its left child is visited first and then the entry's
            // record number is added. The trailing pointer is handled after the loop.
            for (int i = 0; i < counter; i++) {
                int rno = ByteUtil.readInt(value, j, sizeBytes);
                rno *= 1024;
                // A zero pointer marks a leaf slot with no child.
                if (rno != 0) {
                    final ChildIndexNode child = loadChild(this, rno, j);
                    child.write(buffer);
                }
                // The record area starts after keyCount+1 pointers. With sizeBytes 4 and keyCount
                // 100, the record for slot j sits 404 bytes past j.
                rno = ByteUtil.readInt(value, j + 
                             (((DbfReferenceColumn)table).keyCount) * sizeBytes + 4,
                        sizeBytes);
                // Record slots that hold zero or a negative value are left out of the buffer.
                if (rno > 0) {
                    buffer.add(rno);
                }
                j += sizeBytes;
            }
            // After the loop, j points at the trailing pointer, which holds keys above every entry
            // in this node.
            final int rno =
                    ByteUtil.readInt(value, j, sizeBytes) * 1024;
            if (rno != 0) {
                final ChildIndexNode child = loadChild(this, rno, j);
                child.write(buffer);
            }
        } else {
            for (int i = 0; i < counter; i++) {
                // Non-82 entry: the pointer sits at j, the record number at j+sizeBytes, and the
                // key after both.
                int rno = ByteUtil.readInt(value, j, sizeBytes);
                rno *= 512;
                if (rno != 0) {
                    final ChildIndexNode child = loadChild(this, rno, j);
                    child.write(buffer);
                }
                j += sizeBytes;
                rno = ByteUtil.readInt(value, j, sizeBytes);
                if (rno > 0) {
                    buffer.add(rno);
                }
                // Skips the record number and key to reach the next entry's pointer.
                j += sizeBytes + table.keyLength;
            }
        }
    }

    @Override
    protected void scan(final DataLimit buffer, final OperatorExpr part,
            final byte[][] key, final int index) throws SQLException {
        int j = 0;
        if ((((DbfReferenceColumn)table).version) == 82) {
            // Match flags as used here: bit 4 clear means the left child may hold matches and is
            // visited, bit 2 ends the walk of this node, and bit 1 adds the entry's record number.
            // The key for entry i is read from the key area at keyCount*sizeBytes*2+4 +
            // i*keyLength.
            for (int i = 0; i < counter; i++) {
                // The match result is computed before the child visit so that one result drives
                // both the descent and the stop decision.
                int result =
                        match(table, this.value,
                                (((DbfReferenceColumn)table).keyCount) * sizeBytes * 2 + 4 +
                                (i * (((DbfReferenceColumn)table).keyLength)), index, key, 1, part);
                if ((result & 4) == 0) {
                    final int rno =
                            ByteUtil.readInt(this.value, j, sizeBytes) * 1024;
                    if (rno != 0) {
                        final ChildIndexNode child = loadChild(this, rno, j);
                        child.scan(buffer, part, key, index);
                        // Inside the child branch this break returns at once after the child is
                        // searched. The check below covers the case where no child exists.
                        if ((result & 2) != 0) {
                            break;
                        }
                    }
                }
                if ((result & 2) != 0) {
                    break;
                }
                // After the visit, the entry itself is added only when match set bit 1 and the
                // stored record is positive.
                if ((result & 1) != 0) {
                    result = ByteUtil.readInt(this.value, j + 
                                           ((((DbfReferenceColumn)table).keyCount) * sizeBytes + 4),
                            sizeBytes);
                    if (result > 0) {
                        buffer.add(result);
                    }
                }
                j += sizeBytes;
            }
            // The trailing child is visited only if the loop ran out without a stop flag.
            final int rno =
                    ByteUtil.readInt(this.value, j, sizeBytes) * 1024;
            if (rno != 0) {
                final ChildIndexNode child = loadChild(this, rno, j);
                child.scan(buffer, part, key, index);
            }
        } else {
            for (int i = 0; i < counter; i++) {
                // Non-82 keys follow the pointer and record fields, at j+2*sizeBytes.
                int result = match(table, this.value, j + sizeBytes * 2, index,
                        key, 1, part);
                if ((result & 4) == 0) {
                    final int rno =
                            ByteUtil.readInt(this.value, j, sizeBytes) * 512;
                    if (rno != 0) {
                        final ChildIndexNode child = loadChild(this, rno, j);
                        child.scan(buffer, part, key, index);
                        if ((result & 2) != 0) {
                            break;
                        }
                    }
                }
                // j is moved past the pointer before the stop check, so the record read below is
                // at j.
                j += sizeBytes;
                if ((result & 2) != 0) {
                    break;
                }
                if ((result & 1) != 0) {
                    result = ByteUtil.readInt(this.value, j,
                            sizeBytes);
                    if (result > 0) {
                        buffer.add(result);
                    }
                }
                j += sizeBytes +
                        (table.keyLength);
            }
        }
    }

    /**
     * Returns the first record number stored under a key equal to key[1], searching left subtrees
     * before entries. It returns 0 when nothing is found.
     */
    protected int lookupRecord(final byte[][] key)
            throws SQLException {
        int j = 0;

        if ((((DbfReferenceColumn)table).version) == 82) {
            for (int i = 0; i < counter; i++) {
                // The key for slot i is read from the key area, located as in scan.
                int rc = ArrayUtil.compareRange(this.value,
                        (((DbfReferenceColumn)table).keyCount) * sizeBytes * 2 + 4 +
                        (i * (((DbfReferenceColumn)table).keyLength)),
                        (table.keyLength),
                        key[1]);

                // A zero or positive rc means the left child may hold equal keys. It is searched
                // first, and a record found there takes priority over this entry.
                if (rc >= 0) {
                    final int rno =
                            ByteUtil.readInt(this.value, j, sizeBytes) * 1024;
                    if (rno != 0) {
                        ChildIndexNode child =
                                loadChild(this, rno, j);
                        int rno2 = child.lookupRecord(key);
                        if (rno2 > 0) {
                            return rno2;
                        } else if (rc > 0) {
                            break;
                        }
                    }
                }

                if (rc > 0) {
                    break;
                }

                // An exact match returns the entry's own record, but only when it is non-zero.
                // Otherwise the walk goes on to later equal keys.
                if (rc == 0) {
                    int next =
                            ByteUtil.readInt(this.value, j + 
                                             ((((DbfReferenceColumn)table).keyCount) *
                                      sizeBytes + 4), sizeBytes);
                    if (next > 0) {
                        return next;
                    }
                }
                j += sizeBytes;
            }

            // Reached only when every entry compared negative or matched without a usable record,
            // so j now addresses the trailing pointer.
            final int rno =
                    ByteUtil.readInt(this.value, j, sizeBytes) * 1024;
            if (rno != 0) {
                ChildIndexNode child = loadChild(this, rno, j);
                int rno2 = child.lookupRecord(key);
                if (rno2 > 0) {
                    return rno2;
                }
            }
            return 0;
        } else {
            for (int i = 0; i < counter; i++) {
                // Non-82 keys sit after the pointer and record fields of the entry.
                int rc = ArrayUtil.compareRange(this.value, j + sizeBytes * 2,
                        table.keyLength, key[1]);

                int rno2;
                if (rc >= 0) {
                    final int rno =
                            ByteUtil.readInt(this.value, j, sizeBytes) * 512;
                    if (rno != 0) {
                        ChildIndexNode child = loadChild(this, rno, j);
                        rno2 = child.lookupRecord(key);
                        if (rno2 > 0) {
                            return rno2;
                        } else if (rc > 0) {
                            break;
                        }
                    }
                }

                // j now addresses the record field, which the exact-match return below reads
                // directly.
                j += sizeBytes;
                if (rc > 0) {
                    break;
                }
                if (rc == 0) {
                    // Unlike the type 82 branch, this returns the stored value even if it is zero.
                    return ByteUtil.readInt(this.value, j, sizeBytes);
                }
                j += sizeBytes +
                        (table.keyLength);
            }

            return 0;
        }

    }

    /**
     * Inserts an entry at the given offset, splitting the node when it is full.
     */
    private void insertEntry(final int offset, final byte[][] key,
            final int recordNo, final boolean dbt) throws SQLException {
        // The local counter shadows the field: here it is keyCount, the capacity, while
        // this.counter is the number of entries in use. The same shadowing holds in split.
        int counter = (((DbfReferenceColumn)this.table).keyCount);
        // The capacity exceeds the entries in use, so the entry fits without a split.
        if (counter > this.counter) {
            if ((((DbfReferenceColumn)this.table).version) == 82) {
                // Type 82 keeps three parallel areas: child pointers from offset 0 (one more than
                // the entry count), record numbers from keyCount*4+4, and keys from keyCount*8+4.
                // Each area is shifted by one slot so the new entry lands at the same index in all
                // three.
                ArrayMover.move(value, offset, offset + 4,
                        this.counter * 4 - offset + 4);
                // dbt chooses the slot: with dbt set, the pointer slot is zeroed and the record
                // slot gets recordNo. Without it, recordNo goes into the pointer slot.
                ByteUtil.writeInt(dbt ? 0 : recordNo, value, offset,
                        sizeBytes);
                // The record area is shifted over this.counter*4-offset bytes, which is one fewer
                // slot than the pointer area because there is no trailing record.
                ArrayMover.move(value, offset + counter * 4 + 4,
                        offset + counter * 4 + 8,
                        this.counter * 4 - offset);
                ByteUtil.writeInt(dbt ? recordNo : 0, value, offset +
                        counter * 4 + 4, sizeBytes);
                // offset is a byte offset into the 4-byte pointer area, so offset / 4 is the slot
                // index. Slot 3 with keyLength 10 puts the key at keyCount*8+4+30.
                ArrayMover.move(value, counter * 8 + 4 + offset / 4 * this.table.keyLength,
                        counter * 8 + 4 + offset / 4 * this.table.keyLength + this.table.keyLength,
                        (this.counter * 4 - offset) / 4 * this.table.keyLength);
                ArrayUtil.copyInto(key[0], value, counter * 8 +
                        4 + offset / 4 * this.table.keyLength, this.table.keyLength);
            } else {
                // Non-82 entries are moved as whole entrySize units: pointer at offset, record at
                // offset+4, key at offset+8.
                int b2 = (((DbfReferenceColumn)this.table).entrySize);
                ArrayMover.move(value, offset, offset + b2,
                        this.counter * b2 - offset);
                ByteUtil.writeInt(dbt ? 0 : recordNo, value, offset, sizeBytes);
                ByteUtil.writeInt(dbt ? recordNo : 0, value, offset + 4,
                        sizeBytes);
                ArrayUtil.copyInto(key[0], value, offset + 8, this.table.keyLength);
            }
            // The header copy of the count is updated with the field so the flushed block stays
            // consistent.
            this.counter++;
            ByteUtil.writeInt(this.counter, this.key, 0, 4);
            removePending = true;
            addPending = true;
            flushPending();
        } else {

            // After a split, the slot offset may now belong to the new block. The insert is
            // therefore repeated from the parent, or from this node when it is the root, and walks
            // down again.
            split(offset);

            ((ChildIndexNode) ((parent == null) ? this : parent)).insertKey(key,
                    recordNo, dbt);
        }
    }

    /**
     * Moves the upper part of this node into a new block.
     */
    private void split(final int offset) throws SQLException {
        int counter = (((DbfReferenceColumn)this.table).keyCount);
        int index;
        // The split point is computed as a slot index from the byte offset of the pending insert.
        if ((((DbfReferenceColumn)this.table).version) == 82) {
            index = offset / 4;
        } else {
            index = offset / (((DbfReferenceColumn)this.table).entrySize);
        }

        // The cut point leans toward the insert position. With 30 entries: slot 0 cuts at 1, slot
        // 30 at 29, slot 25 at 20, slot 15 at 15 and slot 5 at 10.
        if (index == 0) {
            index++;
        } else if (index == this.counter) {
            index--;
        } else if (index > this.counter * 2 / 3) {
            index = this.counter * 2 / 3;
        } else if (index > this.counter / 3) {
            index = this.counter / 2;
        } else {
            index = this.counter / 3;
        }
        
        // Number of entries moved into the new block. For 30 entries cut at 20, that is 10.
        int rno = this.counter - index;

        // The new block gets a body the same size as this one.
        byte[] child = new byte[value.length];

        if ((((DbfReferenceColumn)this.table).version) == 82) {
            // rno*4+4 bytes are moved so the trailing pointer travels with the upper half.
            ArrayUtil.copy(value, index * 4, child, 0, rno * 4 + 4);
            ArrayUtil.clearRange(value, index * 4, rno * 4 + 4);
            // The record and key areas of the moved entries start again from the beginning of
            // their areas in the new block.
            ArrayUtil.copy(value, index * 4 + counter * 4 + 4, child, counter * 4 + 4, rno * 4);
            ArrayUtil.clearRange(value, index * 4 + counter * 4 + 4, rno * 4);
            ArrayUtil.copy(value, 
                         index * this.table.keyLength + counter * 8 + 4, child, counter * 8 + 4,
                    rno * this.table.keyLength);
            ArrayUtil.clearRange(value, index * this.table.keyLength +
                    counter * 8 + 4, rno * this.table.keyLength);
        } else {
            int b2 = (((DbfReferenceColumn)this.table).entrySize);
            // Non-82 blocks move the upper entries as one contiguous run of entrySize units.
            ArrayUtil.copy(value, index * b2, child, 0, rno * b2);
            ArrayUtil.clearRange(value, index * b2, rno * b2);
        }

        // Position where the new block is written, taken from getFieldCount.
        final int rno2 = this.table.getFieldCount();

        int target;
        // For the root, target is the same position as the new block. For other nodes, it is this
        // node's own position, and the node is evicted from the cache first.
        if (parent == null) {
            target = this.table.getFieldCount();
        } else {
            target = this.recordNo;

            this.table.evict(recordNo);
        }
        // The header briefly carries the moved count because it is written as the new block's
        // header below. It must be written before counter is reset to index.
        ByteUtil.writeInt(rno, this.key, 0, 4);

        if ((((DbfReferenceColumn)this.table).version) != 82) {
            // Non-82 headers of the new block also record target as a block number and the cut
            // index.
            ByteUtil.writeInt(target / 1024, key, 4, 4);
            ByteUtil.writeInt((index), key, 8, 2);
        }

        // The new block is written with the shared header and the moved half.
        this.table.getFile().writeTwoArraysAt(rno2, key, child);

        // This node keeps the entries before the cut, and its header is rewritten with that count.
        this.counter = index;
        
        ByteUtil.writeInt(this.counter, this.key, 0, 4);

        if ((((DbfReferenceColumn)this.table).version) == 82) {
            // For type 82, slot index becomes this node's trailing pointer and is set to the new
            // block's number.
            ByteUtil.writeInt(rno2 / 1024, value, index * 4, 4);
        }
        
        removePending = true;
        addPending = true;
        flushPending();
    }

    /**
     * Rebuilds the whole tree under this node from the entries in dbf, then calls
     * table.findNext(false).
     */
    protected void bulkLoad(final JoinBlock dbf) throws SQLException {
        ChildIndexNode.writeAll(this, dbf);
        table.findNext(false);
    }

    private static final void writeAll(final ChildIndexNode child,
            final JoinBlock dbf) throws SQLException {

        final DbfReferenceColumn dcr = (DbfReferenceColumn) child.table;
        // Each entry is laid out as a 4-byte pointer, a 4-byte record number and the key.
        final byte[] ans =
                new byte[8 + dcr.keyLength];

        // Holds the entries passed up to the next level. Each one is a pointer to a written block
        // plus the separator record and key that follow it.
        final RecordBuffer ft =
                new RecordBuffer(ans.length,
                        dbf.bufferSize(), 500);

        int i = 0;

        // Capacity of one block in entries.
        final int num = (dcr.keyCount);

        // One whole block, header included, so body offsets here are the node offsets plus the
        // header size.
        byte[] buffer = new byte[dcr.blockSize];

        // Fill leaf blocks; each full block pushes a pointer entry for the next level.
        for (int j = 0; j < dbf.size(); j++) {

            dbf.readRecord(j, ans);

            if (num > i) {
                if ((dcr.version) == 82) {
                    // Type 82 layout with the 4-byte header in front: pointers at 4+i*4, records
                    // at 4+num*4+4+i*4 and keys at 4+num*8+4+i*keyLength.
                    ArrayUtil.copy(ans, 0, buffer,
                            4 + i * 4, 4);
                    ArrayUtil.copy(ans, 4, buffer,
                            
                            4 + num * 4 +
                            4 + i * 4, 4);
                    ArrayUtil.copy(ans, 8, buffer,
                            
                            4 + num * 8 + 
                            4 + i * dcr.keyLength,
                            dcr.keyLength);
                } else {
                    // Non-82 entries go after the 12-byte header with stride 8+keyLength, matching
                    // the node's 2*sizeBytes+keyLength.
                    ArrayUtil.copy(ans, 0, buffer,
                            12 + i * ans.length, ans.length);
                }
                i++;
            } else {
                // The block is full. It is written at a new position, and its pointer replaces the
                // pointer field of the record just read. That record, with its number and key, is
                // then queued as the separator for the next level instead of being stored in a
                // leaf.
                int rno = child.table.getFieldCount();
                ByteUtil.writeInt(i, buffer, 0, 4);
                child.table.getFile().writeAt(rno, buffer);
                ArrayUtil.clear(buffer);
                ByteUtil.writeInt(rno / dcr.blockSize, ans, 0, 4);
                ft.add(ans);
                i = 0;
            }
        }

        int rno2;

        // With nothing queued, every record fitted in one block, which is written at the root's
        // own position.
        if (ft.size() == 0) {
            rno2 = child.recordNo;
            ByteUtil.writeInt(i, buffer, 0, 4);
            child.table.getFile().writeAt(rno2, buffer);
        } else {

            // The last, partial leaf gets its own block. Its entry goes up with record number 0
            // because no separator record follows it.
            rno2 = child.table.getFieldCount();
            ByteUtil.writeInt(i, buffer, 0, 4);
            child.table.getFile().writeAt(rno2, buffer);
            ArrayUtil.clear(buffer);

            ByteUtil.writeInt(rno2 / dcr.blockSize, ans, 0, 4);
            ByteUtil.writeInt(0, ans, 4, 4);
            ft.add(ans);

            int k, m;
            i = 0;
            // Build upper levels until a single root block remains.
            while ((k = ft.size()) > i) {
                m = 0;
                // Clears the 500 body bytes after the 12-byte header before a level is filled.
                ArrayUtil.clearRange(buffer, 0 + 12, 500);
                for (int j = i; j < k; j++) {

                    ft.get(j, ans);

                    if (m < num) {
                        ArrayUtil.copy(ans, 0, buffer,
                                0 + 12 + m * ans.length, ans.length);
                        m++;
                    } else {
                        // The block is full, so it is written and its pointer is queued with
                        // record 0.
                        int rno = child.table.getFieldCount();
                        ByteUtil.writeInt(m, buffer, 0, 4);
                        child.table.getFile().writeAt(rno, buffer);

                        // For type 82, each entry's pointer in turn is written into the header
                        // word at rno+4, and its slot index into the two bytes at rno+8.
                        if ((dcr.version) == 82) {
                            for (int n = 0; n < m; n++) {
                                int len =
                                        ByteUtil.readInt(buffer, 4 + n * 4, 4);
                                len *= dcr.blockSize;
                                child.table.getFile().writeLittleEndianIntAt(
                                        rno + 4, len / dcr.blockSize);
                                child.table.getFile().writeIntWidthAt(
                                        rno + 8, n, 2);
                            }
                        }

                        ArrayUtil.clear(buffer);
                        ByteUtil.writeInt(rno / dcr.blockSize, ans, 0, 4);
                        ByteUtil.writeInt(0, ans, 4, 4);
                        ft.add(ans);
                        m = 0;
                        // The entry that did not fit is read again into the emptied block.
                        j--;
                    }
                }

                int rno;
                // If this pass queued nothing, its single block is the root and goes to the root's
                // position.
                if (k == ft.size()) {
                    rno = child.recordNo;
                } else {
                    rno = child.table.getFieldCount();
                    ByteUtil.writeInt(rno / dcr.blockSize,
                            ans, 0, 4);
                    ByteUtil.writeInt(0, ans, 4, 4);
                    ft.add(ans);
                }
                ByteUtil.writeInt(m, buffer, 0, 4);
                child.table.getFile().writeAt(rno, buffer);

                if ((dcr.version) == 82) {
                    for (int j = 0; j < m; j++) {
                        int len =
                                ByteUtil.readInt(buffer, 4 + j * 4, 4);
                        len *= dcr.blockSize;
                        child.table.getFile().writeLittleEndianIntAt(rno +
                                4, len / dcr.blockSize);
                        child.table.getFile().writeIntWidthAt(rno + 8, j, 2);
                    }
                }

                ArrayUtil.clear(buffer);
                // The next pass starts where this pass's input ended.
                i = k;
            }
        }

        ft.close();
    }

    @Override
    protected boolean lookup(final byte[][] key, final int rno)
            throws SQLException {
        // Inserts the key with dbt set, so rno goes into the record slot.
        return insertKey(key, rno, true);
    }

    protected boolean insertKey(final byte[][] key,
            final int recordNo, final boolean dbt)
                    throws SQLException {
        // rc starts at -1 so an empty node skips the match cases and inserts at the first slot.
        int rc = -1;

        // errcode is the operator ConditionNode.matchAscending checks (34 unless keyType is 1), and bit 1 of its
        // result picks the entry before which the new key goes.
        final int errcode = this.table.keyType != 1 ? 34 : 32;
        // Non-82 compares start at offset 12, and the stride is keyLength+8.
        int j = 0;
        if ((((DbfReferenceColumn)this.table).version) == 82) {
            j = 0;
        } else {
            j = 12;
        }

        int i;
        for (i = 0; i < this.counter; i++) {
            if ((((DbfReferenceColumn)this.table).version) == 82) {
                rc = ArrayUtil.compareRange(this.value, j / 4 *
                                this.table.keyLength +
                                ((((DbfReferenceColumn)table).keyCount) * 8 + 4),
                        this.table.keyLength,
                        key[0]);
            } else {

                rc =
                        ArrayUtil.compareRange(this.value, j, this.table.keyLength,
                                key[0]);
            }
            // The walk stops at the first entry the operator accepts, and j then addresses that
            // entry.
            if ((ConditionNode.matchAscending(rc, errcode) & 1) != 0) {
                break;
            }

            if ((((DbfReferenceColumn)this.table).version) == 82) {
                j += 4;
            } else {
                j += this.table.keyLength + 8;
            }
        }

        // The walk ran past every entry, so the trailing child at j is tried first. Only if it
        // does not take the key is it inserted here.
        if (i == this.counter) {
            int rno =
                    ByteUtil.readInt(this.value, j, sizeBytes) *
                    1024;
            if (rno != 0) {
                final ChildIndexNode child =
                        loadChild(this, rno, j);
                if (child.insertKey(key, recordNo, dbt)) {
                    return true;
                }
            }
        }

        int rno;
        if (rc == 0) {
            // On an exact key match, an empty slot of the matched entry is reused instead of
            // adding a new entry. dbt selects the record slot, while the other case uses the
            // pointer slot.
            if (dbt) {
                if ((((DbfReferenceColumn)this.table).version) == 82) {
                    if (ByteUtil.readInt(this.value, (j + 
                            (((DbfReferenceColumn)this.table).keyCount) * 4 + 4), 4) == 0) {
                        ByteUtil.writeInt(recordNo, this.value,
                                (j + 
                                 (((DbfReferenceColumn)this.table).keyCount) * 4 + 4), 4);

                        addPending = true;
                        flushPending();

                        return true;
                    }
                } else {

                    if (ByteUtil.readInt(this.value, j + 4, 4) == 0) {
                        ByteUtil.writeInt(recordNo, this.value, j + 4, 4);

                        addPending = true;
                        flushPending();

                        return true;
                    }
                }
            } else {

                if ((((DbfReferenceColumn)this.table).version) == 82) {
                    rno = ByteUtil.readInt(this.value, j, 4);
                    if (rno == 0) {
                        ByteUtil.writeInt(recordNo, this.value, j, 4);

                        addPending = true;
                        flushPending();

                        return true;
                    }
                } else {
                    rno = ByteUtil.readInt(this.value, j, 4);
                    if (rno == 0) {
                        ByteUtil.writeInt(recordNo, this.value, j, 4);

                        addPending = true;
                        flushPending();

                        return true;
                    }
                }
            }
        }

        // keyType 1 always inserts. Other types insert only when the last compare was neither
        // equal nor one of the two extreme int values.
        if (this.table.keyType == 1 || rc != 0 && rc != 2147483647 &&
                rc != Integer.MIN_VALUE) {
            insertEntry(j, key, recordNo, dbt);
            return true;
        } else if (this.table.keyType == 2) {
            return false;
        } else {
            throw SQLState.SQLException(
                    "Failed to insert a duplicate key of Record " + recordNo,
                    143360);
        }
    }

    /**
     * Removes the entry at the given offset and drops this node from its parent once empty.
     */
    private void removeEntry(final int offset, final boolean dbt) throws SQLException {
        // With dbt set, the 4 bytes at offset are checked. If they are non-zero they are zeroed
        // and the entry stays.
        if (dbt) {
            if ((((DbfReferenceColumn)table).version) == 82) {

                final int rno = ByteUtil.readInt(value, offset, 4);
                if (rno != 0) {
                    ByteUtil.writeInt(0, value, offset, 4);

                    addPending = true;
                    flushPending();

                    return;
                }
            } else {

                final int rno =
                        ByteUtil.readInt(value, offset, 4);
                if (rno != 0) {
                    ByteUtil.writeInt(0, value, offset, 4);

                    addPending = true;
                    flushPending();

                    return;
                }
            }
        } else {

            // Without dbt, the record slot is cleared instead, if it is in use: keyCount*4+4 past
            // offset for type 82, or offset+4 otherwise.
            if ((((DbfReferenceColumn)table).version) == 82) {
                if (ByteUtil.readInt(value, offset +
                        (((DbfReferenceColumn)table).keyCount) * 4 + 4, 4) != 0) {
                    ByteUtil.writeInt(0, value, offset +
                            (((DbfReferenceColumn)table).keyCount) * 4 + 4,
                            4);

                    addPending = true;
                    flushPending();

                    return;
                }
            } else {

                if (ByteUtil.readInt(value, offset + 4, 4) != 0) {
                    ByteUtil.writeInt(0, value, offset + 4, 4);

                    addPending = true;
                    flushPending();

                    return;
                }
            }
        }

        // Both slots were empty, so the entry is removed. All three type 82 areas shift left by
        // one slot, mirroring insertEntry.
        if ((((DbfReferenceColumn)table).version) == 82) {
            ArrayMover.move(value, offset + 4, offset, (counter - 1) * 4 -
                    offset);
            ArrayMover.move(value, 
                    offset + (((DbfReferenceColumn)table).keyCount) * 4 + 8,
                    offset + (((DbfReferenceColumn)table).keyCount) * 4 + 4,
                    (counter - 1) * 4 - offset);
            ArrayMover.move(value, offset / 4 * table.keyLength +
                    (((DbfReferenceColumn)table).keyCount) * 8 + 4 + table.keyLength,
                    
                    offset / 4 * table.keyLength +
                    (((DbfReferenceColumn)table).keyCount) * 8 + 4,
                    ((counter - 1) * 4 - offset) / 4 * table.keyLength);
        } else {

            final int b2 = (((DbfReferenceColumn)table).entrySize);

            // Non-82 entries close the gap with one move of whole entrySize units.
            ArrayMover.move(value, offset + b2, offset, (counter - 1) * b2 -
                    offset);

        }

        counter--;

        ByteUtil.writeInt(counter, key, 0, 4);

        // A non-root node that becomes empty is removed from its parent. locateChild runs first
        // because it needs the parent link and the cursor.
        if ((parent != null) && (counter == 0)) {
            final int cursor = locateChild();

            table.seekRecord(this.recordNo);
            // The parent then drops its pointer entry without dbt, which can in turn empty the
            // parent and repeat the process upward.
            table.evictEntry(this);

            ((ChildIndexNode) parent).removeEntry(cursor, false);

            parent.flushPending();
        }

        // The flags are set and the block is flushed even when the node was unlinked above.
        removePending = true;
        addPending = true;
        flushPending();
    }

    @Override
    protected boolean lookupNext(final byte[][] key, final int unused)
            throws SQLException {
        // The record number is turned into little-endian bytes so removeKey can compare it
        // directly with stored record slots.
        return removeKey(key, ByteUtil.toLittleEndianBytes(unused), unused);
    }

    private boolean removeKey(final byte[][] key,
            final byte[] utf8, final int recno) throws SQLException {

        int j = 0;

        // Removes the entry whose key equals key[0] and whose record matches utf8. It returns
        // false when no entry matches.
        if ((((DbfReferenceColumn)table).version) == 82) {

            for (int i = 0; i < counter; i++) {
                // compareAt compares the stored key at the slot's key area with key[0].
                int rc = ArrayUtil.compareAt(value, j / 4 * table.keyLength +
                        (((DbfReferenceColumn)table).keyCount) * 8 + 4,
                        key[0]);

                // Equal keys may continue in the left child, so it is searched before this entry's
                // own record is checked.
                if (rc >= 0) {
                    final int rno =
                            ByteUtil.readInt(value, j, sizeBytes) *
                            (((DbfReferenceColumn)table).blockSize);
                    if (rno != 0) {
                        final ChildIndexNode child =
                                loadChild(this, rno, j);
                        if (child.removeKey(key, utf8, recno)) {
                            return true;
                        } else if (rc > 0) {
                            return false;
                        }
                    }
                }

                // A positive rc means no later entry can hold the key.
                if (rc > 0) {
                    return false;
                } else if (rc == 0) {
                    // Among equal keys the entry is chosen by record number, which lookupNext passes
                    // in byte form as utf8.
                    rc = ArrayUtil.compareAt(value, j +
                            (((DbfReferenceColumn)table).keyCount) * 4 + 4,
                            utf8);
                    if (rc == 0) {
                        removeEntry(j, true);
                        return true;
                    }
                }

                j += 4;
            }

            // Only reached when every entry compared below or matched with a different record, so
            // j addresses the trailing pointer.
            final int rno =
                    ByteUtil.readInt(value, j, sizeBytes) * 1024;
            if (rno != 0) {
                final ChildIndexNode child =
                        loadChild(this, rno, j);
                return child.removeKey(key, utf8, recno);
            }
        } else {

            // Non-82 entries are walked in entrySize steps, with the key at j+8 and the record at
            // j+4.
            final int b2 = (((DbfReferenceColumn)table).entrySize);

            for (int i = 0; i < counter; i++) {
                int rc = ArrayUtil.compareAt(value, j + 8,
                        key[0]);
                if (rc >= 0) {
                    final int rno =
                            ByteUtil.readInt(value, j, sizeBytes) *
                            (((DbfReferenceColumn)table).blockSize);
                    if (rno != 0) {
                        final ChildIndexNode child =
                                loadChild(this, rno, j);
                        if (child.removeKey(key, utf8, recno)) {
                            return true;
                        } else if (rc > 0) {
                            break;
                        }
                    }
                }

                if (rc > 0) {
                    break;
                } else if (rc == 0) {
                    rc = ArrayUtil.compareAt(value, j +
                            4, utf8);
                    if (rc == 0) {
                        removeEntry(j, true);
                        return true;
                    }
                }

                j += b2;
            }
        }

        // No entry with both the key and the record number was found.
        return false;
    }
}
