/*
 * Models one 4096-byte page split into up to 64 slots, with the slot entries stored in the page
 * itself and the data area starting at byte 336. init prepares an empty page with a single free
 * slot spanning the data area. load rebuilds the inUse, offsets and sizes arrays from a page read
 * from storage. allocate copies a byte array into the first free slot that fits and updates both
 * the arrays and the page bytes, so the buffer can be written back unchanged.
 */
package com.valsalia.sql.paradox;

import com.valsalia.data.ByteCodec;
import com.valsalia.global.ByteArrays;
import com.valsalia.storage.AbstractStorage;

import java.sql.SQLException;

class BlockTable {

    byte[] buffer = new byte[4096];
    private static final int BLOCK_COUNT = 64;
    boolean[] inUse = new boolean[BLOCK_COUNT];
    short[] sizes = new short[BLOCK_COUNT];
    short[] offsets = new short[BLOCK_COUNT];

    /**
     * Adds up the sizes of free slots, and slots of size 0 add nothing.
     */
    int freeSpace() {
        int free = 0;
        for (int i = 0; i < BLOCK_COUNT; i++)
            if (!inUse[i])
                free += sizes[i];
        return free;
    }

    protected static void init(BlockTable table) {
        ByteArrays.clear(table.buffer);

        table.buffer[0] = 3;
        table.buffer[1] = 1;
        table.inUse[0] = false;
        table.offsets[0] = 336;
        // Slot 0 gets 4096 - 336 = 3760 bytes, and every other slot starts at the page end with
        // size 0.
        table.sizes[0] = (short) (4096 - table.offsets[0]);
        for (int i = 1; i < BLOCK_COUNT; i++) {
            table.inUse[i] = false;
            table.offsets[i] = 4096;
            table.sizes[i] = 0;
        }
    }

    protected static void load(BlockTable table, AbstractStorage file,
            long offset) throws SQLException {
        file.readAt(offset, table.buffer);
        // five-byte slot entries are stored backwards, starting at byte 327
        int byteIndex = 327;
        short offsetIndex = 336;
        for (int i = 0; i < BLOCK_COUNT; i++) {
            // A zero first byte marks a free slot. Its offset is not stored, so it is inferred by
            // adding the sizes of earlier slots to 336.
            if (table.buffer[byteIndex] == 0) {
                table.inUse[i] = false;
                table.offsets[i] = offsetIndex;
            } else {
                table.inUse[i] = true;
                // Offsets and sizes are stored as single bytes in 16-byte units, so a stored 21
                // means 336.
                table.offsets[i] = (short) (16 * ByteCodec.readInt(
                        table.buffer, byteIndex, 1));
            }
            table.sizes[i] = (short) (16 * ByteCodec.readInt(
                    table.buffer, byteIndex + 1, 1));
            offsetIndex += table.sizes[i];
            byteIndex -= 5;
        }
    }

    protected short allocate(BlobHeader header, byte[] buffer) throws SQLException {
        // Rounds the data up to 16-byte units. For example, 40 bytes gives 3 units with 8 bytes in
        // the last one, and 32 bytes gives 2 units with lastBlockSize 16.
        int blockCount = buffer.length / 16;
        int lastBlockSize = buffer.length % 16;
        if (lastBlockSize == 0)
            lastBlockSize = 16;
        else
            blockCount++;

        // byteIndex moves through the slot entries from 327 downward in steps of 5, in step with
        // i.
        for (int i = 0, offsetIndex = 336, byteIndex = 327; i < BLOCK_COUNT; i++, byteIndex -= 5) {
            if (inUse[i] || buffer.length > sizes[i])
                continue;

            // For example, putting 40 bytes into a 3760-byte free slot leaves 3760 - 48 = 3712
            // spare.
            int spare = sizes[i] - blockCount * 16;
            // hand the unused tail of this slot to the following free slot
            if (spare > 0 && i + 1 < BLOCK_COUNT && !inUse[i + 1]) {
                sizes[i] -= spare;
                offsets[i + 1] -= spare;
                sizes[i + 1] += spare;

                // Only the next slot's size byte is rewritten, since load infers a free slot's
                // offset from the sizes before it.
                ByteCodec.write(sizes[i + 1] / 16, this.buffer,
                        byteIndex - 5 + 1, 1);
                spare = 0;
            }
            // If spare bytes remain because the next slot is in use or this is the last slot, the
            // slot is passed over, so only an exact fit is taken.
            if (spare == 0) {
                inUse[i] = true;
                ByteCodec.write(offsets[i] / 16, this.buffer,
                        byteIndex, 1);
                // The entry holds the offset unit, the unit count, the header's count and the
                // bytes used in the last unit, which readBlob later reads as last16.
                ByteCodec.write(blockCount, this.buffer, byteIndex + 1, 1);
                ByteCodec.write(header.count, this.buffer, byteIndex + 2, 2);
                ByteCodec.write(lastBlockSize, this.buffer, byteIndex + 4, 1);
                ByteArrays.copyInto(buffer,
                        this.buffer, offsets[i]);
                // Returns the slot number counted from the end, so slot 0 gives 63. A return of -1
                // means nothing fit and the caller must try another page.
                return (short) (BLOCK_COUNT - (i + 1));
            }
        }
        return -1;
    }
}
