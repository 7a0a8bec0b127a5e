package com.valsalia.sql.paradox;

import com.valsalia.global.Bytes;

/**
 * Blob reference held in the last 10 bytes of a record field.
 */
class BlobPointer {
    short type;
    long offset;
    long size;
    int recordIndex;

    protected void readFrom(byte[] data, int recOffset, int recLen) {
        // Layout: 1-byte type, 3-byte offset in 256-byte units, 4-byte size, 2-byte record index.
        // For example, offset 0x1200 is stored as 0x000012.
        int iOffset = recOffset + (recLen - 10);
        this.type = Bytes.unsigned(data[iOffset]);
        this.offset = Bytes.toLong((byte[])data, (int)(iOffset + 1), (int)3) << 8;
        this.size = Bytes.toLong((byte[])data, (int)(iOffset + 4), (int)4);
        this.recordIndex = Bytes.toInt((byte[])data, (int)(iOffset + 8), (int)2);
    }

    protected void writeTo(byte[] data, int recOffset, int recLen) {
        int iOffset = recOffset + (recLen - 10);
        Bytes.storeInt((int)this.type, (byte[])data, (int)iOffset, (int)1);
        // The low 8 bits of the offset are dropped, so offsets must be 256-aligned to survive a
        // round trip.
        Bytes.store((long)this.offset >>> 8, (byte[])data, (int)(iOffset + 1), (int)3);
        Bytes.store((long)this.size, (byte[])data, (int)(iOffset + 4), (int)4);
        Bytes.storeInt((int)this.recordIndex, (byte[])data, (int)(iOffset + 8), (int)2);
    }
}
