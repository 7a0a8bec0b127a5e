/*
 * Reads the allocation fields of an extended header, walks the linked data chains and the optional
 * free list, and hands out or takes back fixed-size blocks. allocate and addFree update both the
 * in-memory state and the header bytes at 120 and 160, writing them back through the given
 * PageCache.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;

import java.sql.SQLException;

class FreeSpaceManager {
    byte mode;
    static final byte modeChar = 3;
    static final byte modeByte = 4;
    static final byte modeInt = 8;
    boolean wide;
    int pointerSize; //6 or 4
    int keyOffsetSize;
    long nextFree;
    boolean compressed;
    int blockSize;
    DataChain[] chains;
    FreeList freeList;

    FreeSpaceManager(byte mode ,byte[] bptr, PageCache cache) throws SQLException {
        // Fields up to byte 176 are read below, so a shorter header is rejected.
        if (bptr.length < 176) {
            throw ErrorFactory.create("An invalid header length", 147456);
        }
        this.mode = mode;
        wide = mode == modeInt;
        pointerSize = mode==modeInt ? 6 : 4;
        nextFree = ByteUtil.readLong(bptr, 120, 8);
        ByteUtil.readLong(bptr, 128, 8);
        ByteUtil.readInt(bptr, 140, 2);
        compressed = bptr[142] != 0;
        keyOffsetSize = bptr[143];
        long dataChainStart = ByteUtil.readLong(bptr, 144, 8);
        ByteUtil.readLong(bptr, 152, 8);
        long free_space_list_start = ByteUtil.readLong(bptr, 160, 8);
        // The stored value plus two is the block size, e.g. a stored 1024 gives 1026-byte blocks.
        blockSize = ByteUtil.readInt(bptr, 172, 4) + 2;
        long dataOffset = dataChainStart;
        ParseList dataChainList = new ParseList();
        // At least one DataChain is read even when the start offset is 0; chains follow nextOffset
        // until it is 0.
        do {
            DataChain dataChain = new DataChain(this, cache, dataOffset);
            dataChainList.add(dataChain);
            dataOffset = dataChain.nextOffset;
        } while (dataOffset != 0);
        chains = new DataChain[dataChainList.size()];
        dataChainList.copyInto(chains);
        if (free_space_list_start != 0) {
            freeList = new FreeList(this, cache, free_space_list_start);
        }
    }

    protected long allocate(CobolFile file, PageCache cache) throws SQLException {
        long offset = -1;
        //first try the free space list
        if (freeList != null) {
            // A removed offset equal to the list's own offset means the head block itself was
            // handed out, so the list is dropped and its header pointer at 160 is zeroed on disk.
            offset = freeList.removeLast(file.dataLayer, cache);
            if (offset == freeList.offset) {
                freeList = null;
                ByteUtil.writeLong(0, file.header, 160, 8);
                cache.write(160, file.header, 160, 8);
            }
        }
        // With no free block the file grows, e.g. nextFree 4096 and blockSize 1026 return 4096 and
        // store 5122 at header byte 120.
        if (offset < 0) {
            offset = nextFree;
            nextFree += blockSize;
            ByteUtil.writeLong(nextFree, file.header, 120, 8);
            cache.write(120, file.header, 120, 8);
        }
        return offset;
    }

    protected void addFree(CobolFile file, PageCache cache, long offset) throws SQLException {
        if (freeList == null) {
            //write to disk first
            cache.writeBlock(offset, FreeList.createRecord(file.dataLayer));
            //now edit the file header
            ByteUtil.writeLong(offset, file.header, 160, 8);
            cache.write(160, file.header, 160, 8);
            //append to memory link
            freeList = new FreeList(this, cache, offset);
        } else {
            freeList.insert(file.dataLayer, cache, offset);
        }
    }
}
