package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;

/**
 * Record holding one IEEE double in eight little-endian bytes: the page margins (38 to 41) and
 * the iteration delta (16).
 */
class DoubleRecord extends StringRecordBase {
    protected double value;

    protected DoubleRecord(int type, double value) {
        super(type);
        this.value = value;
    }

    protected byte[] serialize(WriteContext context) {
        byte[] data = new byte[8];
        ByteCodec.writeLittleEndian(Double.doubleToLongBits(value), data, 0, 8);
        return data;
    }
}
