/*
 * Reads and writes a ten-byte descriptor at the end of a field of the given size: a status byte, a
 * 3-byte offset in 256-byte units, a 4-byte length and a 2-byte count.
 */
package com.valsalia.sql.paradox;

import com.valsalia.data.ByteCodec;

class BlobHeader {

    short status;

    long offset;

    long length;

    int count;

    protected void readFrom(byte[] buffer, int offset,
            int size) {
        // the header occupies the last ten bytes of the field
        offset += size - 10;
        status = ByteCodec.toUnsigned(buffer[offset++]);
        // Shifting left by 8 turns the stored 256-byte unit count into a byte offset, and writeTo
        // shifts it back.
        this.offset = ByteCodec.readLong(buffer, offset,
                3) << 8;
        offset += 3;
        length = ByteCodec.readLong(buffer, offset, 4);
        offset += 4;
        count = ByteCodec.readInt(buffer, offset, 2);
    }

    protected void writeTo(byte[] buffer, int offset,
            int size) {
        offset += size - 10;
        ByteCodec.write(status, buffer, offset++, 1);
        ByteCodec.write(this.offset >>> 8, buffer, offset, 3);
        offset += 3;
        ByteCodec.write(length, buffer, offset, 4);
        offset += 4;
        ByteCodec.write(count, buffer, offset, 2);
    }
}
