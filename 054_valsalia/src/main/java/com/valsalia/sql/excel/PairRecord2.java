/*
 * Stores two bytes and writes them back unchanged, in order.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

class PairRecord2 extends WritableRecord {
    private byte major;
    private byte minor;

    protected PairRecord2(int type, ByteArrayBuffer buffer) {
        super(type);
        this.major = buffer.getByte(0);
        this.minor = buffer.getByte(1);
    }

    /**
     * Each int keeps only its low 8 bits, so 256 is stored as 0; the record type is 193.
     */
    protected PairRecord2(int major, int minor) {
        super(193);
        this.major = (byte)major;
        this.minor = (byte)minor;
    }

    protected byte[] serialize(BiffWorkbook workbook) {
        return new byte[]{this.major, this.minor};
    }

}
