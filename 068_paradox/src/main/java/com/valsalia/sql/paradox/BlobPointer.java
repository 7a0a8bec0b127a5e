/*
 * Reads and writes the 10-byte blob reference at the end of a record field: a 1-byte type, a
 * 3-byte offset in 256-byte units, a 4-byte size and a 2-byte record index.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.Bytes;

class BlobPointer {
    short type;
    long offset;
    long size;
    int recordIndex;

    protected void readFrom(byte[] data, int recOffset, int recLen) {
        int iOffset = recOffset + (recLen - 10);
        this.type = Bytes.unsigned(data[iOffset]);
        this.offset = Bytes.toLong(data, iOffset + 1, 3) << 8;
        this.size = Bytes.toLong(data, iOffset + 4, 4);
        this.recordIndex = Bytes.toInt(data, iOffset + 8, 2);
    }

    protected void writeTo(byte[] data, int recOffset, int recLen) {
        int iOffset = recOffset + (recLen - 10);
        Bytes.storeInt((int)this.type, data, iOffset, 1);
        // Only offset bits above the lowest 8 are stored, so an offset survives a round trip only
        // if it is a multiple of 256.
        Bytes.store(this.offset >>> 8, data, iOffset + 1, 3);
        Bytes.store(this.size, data, iOffset + 4, 4);
        Bytes.storeInt(this.recordIndex, data, iOffset + 8, 2);
    }
}
