package com.valsalia.sql.paradox;

import com.valsalia.util.Bytes;

/**
 * The descriptor in the last 10 bytes of a memo or BLOB field: the place of the data in the .MB
 * file (a 4-byte offset whose low byte is the entry index, 255 for a block of its own), the data
 * length and a modification number.
 */
class BlobPointer {
    int index;
    long offset;
    long length;
    int modifier;

    void parse(byte[] record, int fieldOffset, int fieldSize) {
        int at = fieldOffset + fieldSize - 10;
        long raw = Bytes.readInt(record, at, 4) & 0xffffffffL;
        index = (int) (raw & 0xff);
        offset = raw & 0xffffff00L;
        length = Bytes.readInt(record, at + 4, 4) & 0xffffffffL;
        modifier = Bytes.readInt(record, at + 8, 2);
    }

    void store(byte[] record, int fieldOffset, int fieldSize) {
        int at = fieldOffset + fieldSize - 10;
        if (length <= fieldSize - 10) {
            // the data is all in the record; no .MB entry
            Bytes.writeLong(0, record, at, 4);
        } else {
            Bytes.writeLong((offset & 0xffffff00L) | (index & 0xff), record, at, 4);
        }
        Bytes.writeLong(length, record, at + 4, 4);
        Bytes.writeInt(modifier, record, at + 8, 2);
    }
}
