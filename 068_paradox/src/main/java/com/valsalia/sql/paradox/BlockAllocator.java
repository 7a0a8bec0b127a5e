/*
 * Manages one 4096-byte block split into up to 64 slots. Data starts at offset 336, and a table of
 * 5-byte entries runs downward from offset 327, with slot i at 327 - 5i. load rebuilds the used,
 * offsets and sizes arrays from a block on disk, and reset makes an empty block. allocate places
 * bytes in the first free slot that fits and edits header so it can be written back as is.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.FileHandle;
import com.valsalia.global.Bytes;
import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

class BlockAllocator {
    private static final int BLOCK_COUNT = 64;
    byte[] header = new byte[4096];
    boolean[] used = new boolean[BLOCK_COUNT];
    short[] offsets = new short[BLOCK_COUNT];
    short[] sizes = new short[BLOCK_COUNT];

    int freeSpace() {
        int space = 0;
        // Sums the sizes of free slots; used slots are not counted.
        for (int i = 0; i < BLOCK_COUNT; ++i) {
            if (this.used[i]) continue;
            space += this.sizes[i];
        }
        return space;
    }

    protected static void reset(BlockAllocator allocator) {
        ArrayUtil.clear(allocator.header);
        allocator.header[0] = 3;
        allocator.header[1] = 1;
        allocator.used[0] = false;
        // A fresh block has one free slot covering bytes 336 to 4095 (3760 bytes); the other slots
        // are empty and sit at the block end.
        allocator.offsets[0] = 336;
        allocator.sizes[0] = 3760;
        for (int i = 1; i < BLOCK_COUNT; ++i) {
            allocator.used[i] = false;
            allocator.offsets[i] = 4096;
            allocator.sizes[i] = 0;
        }
    }

    protected static void load(BlockAllocator allocator, FileHandle tableFile, long offset) throws SQLException {
        tableFile.read(offset, allocator.header);
        // Slot entries are 5 bytes each, stored downward from offset 327.
        int p = 327;
        short blockOffset = 336;
        for (int i = 0; i < BLOCK_COUNT; ++i) {
            // A zero offset byte marks a free slot, whose offset is the running total of earlier
            // slot sizes from 336; a used slot takes its stored offset. Sizes come from byte 1 in
            // 16-byte units.
            if (allocator.header[p] == 0) {
                allocator.used[i] = false;
                allocator.offsets[i] = blockOffset;
            } else {
                allocator.used[i] = true;
                allocator.offsets[i] = (short)(Bytes.toUnsigned(allocator.header, p, 1) * 16L);
            }
            allocator.sizes[i] = (short)(Bytes.toUnsigned(allocator.header, p + 1, 1) * 16L);
            blockOffset = (short)(blockOffset + allocator.sizes[i]);
            p -= 5;
        }
    }

    protected short allocate(BlobPointer pointer, byte[] data) throws SQLException {
        int i;
        // Rounds the length up to 16-byte clusters and keeps the bytes used in the last one, 1 to
        // 16: 40 bytes give 3 clusters with 8 used.
        int clusters = data.length / 16;
        int extra = data.length % 16;
        if (extra == 0) {
            extra = 16;
        } else {
            ++clusters;
        }
        int p = 327;
        int offset = 336;
        i = 0;
        while (i < BLOCK_COUNT) {
            if (!this.used[i] && data.length <= this.sizes[i]) {
                int newExtra = this.sizes[i] - clusters * 16;
                // Surplus space in a free slot is handed to the next slot only if that slot is
                // free; otherwise the slot is passed over unless it fits exactly. In a fresh
                // block, 40 bytes shrink slot 0 to 48 and move slot 1 to offset 384 with 3712
                // bytes.
                if (newExtra > 0 && i + 1 < BLOCK_COUNT && !this.used[i + 1]) {
                    this.sizes[i] = (short)(this.sizes[i] - newExtra);
                    this.offsets[i + 1] = (short)(this.offsets[i + 1] - newExtra);
                    this.sizes[i + 1] = (short)(this.sizes[i + 1] + newExtra);
                    Bytes.store(this.sizes[i + 1] / 16, this.header, p - 5 + 1, 1);
                    newExtra = 0;
                }
                if (newExtra == 0) break;
            }
            p -= 5;
            ++i;
        }
        if (i >= BLOCK_COUNT) {
            return -1;
        }
        this.used[i] = true;
        Bytes.store(this.offsets[i] / 16, this.header, p, 1);
        Bytes.store(clusters, this.header, p + 1, 1);
        Bytes.storeInt(pointer.recordIndex, this.header, p + 2, 2);
        Bytes.store(extra, this.header, p + 4, 1);
        ArrayUtil.putBytes(data, this.header, this.offsets[i]);
        // The returned type counts slots from the other end, so slot 0 gives 63, which readBlob
        // maps back to offset 12 + 5 * 63 = 327.
        return (short)(64 - (i + 1));
    }
}
