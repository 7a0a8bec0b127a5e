/*
 * Holds two 2-byte indexes. They are written as 10 bytes: both indexes, a second copy of each
 * nonzero one, and a 2-byte flag saying which are nonzero.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.bytes.LittleEndian;

class IndexPairRecord extends WritableRecord {

    protected int firstIndex;
    protected int lastIndex;
    protected static final byte FLAG_NEITHER = 3;
    protected static final byte FLAG_SECOND_ONLY = 2;
    protected static final byte FLAG_FIRST_ONLY = 1;
    protected static final byte FLAG_BOTH = 0;

    protected IndexPairRecord(int recordType, ByteArrayBuffer arr) {
        super(recordType);
        this.firstIndex = arr.getInt(0, 2);
        this.lastIndex = arr.getInt(2, 2);
    }

    protected IndexPairRecord(int firstIndex, int lastIndex) {
        super(0x41);
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    public byte[] serialize(BiffWorkbook ctx) {
        byte[] bytes = new byte[10];
        LittleEndian.write(this.firstIndex, bytes, 0, 2);
        LittleEndian.write(this.lastIndex, bytes, 2, 2);
        // A zero or negative index leaves its copy slot zero.
        if (this.lastIndex > 0) {
            LittleEndian.write(this.lastIndex, bytes, 4, 2);
        }
        if (this.firstIndex > 0) {
            LittleEndian.write(this.firstIndex, bytes, 6, 2);
        }
        // Example: first 0 and last 5 give FLAG_SECOND_ONLY (2); first 3 and last 0 give
        // FLAG_FIRST_ONLY (1); both positive give FLAG_BOTH (0); both zero keep FLAG_NEITHER (3).
        int flag = FLAG_NEITHER;
        if (this.lastIndex > 0 && this.firstIndex == 0) {
            flag = FLAG_SECOND_ONLY;
        } else if (this.lastIndex == 0 && this.firstIndex > 0) {
            flag = FLAG_FIRST_ONLY;
        } else if (this.lastIndex > 0 && this.firstIndex > 0) {
            flag = FLAG_BOTH;
        }
        LittleEndian.write(flag, bytes, 8, 2);
        return bytes;
    }

}
