/*
 * Two-byte record holding one boolean: reading treats only the value 1 as true, and writing stores
 * 1 or 0 little-endian, so any other nonzero value reads as false and is written back as 0.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * Record holding a boolean flag in its first two bytes.
 */
class FlagRecord extends StringRecordBase {
    protected boolean flag;

    protected FlagRecord(int type, SerialBuffer data) {
        super(type);
        flag = data.getUnsignedLittleEndian(0, 2) == 1;
    }

    protected FlagRecord(int type, boolean flag) {
        super(type);
        this.flag = flag;
    }

    protected byte[] serialize(WriteContext context) {
        byte[] data = new byte[2];
        ByteCodec.writeLittleEndian(flag ? 1 : 0, data, 0, 2);
        return data;
    }
}
