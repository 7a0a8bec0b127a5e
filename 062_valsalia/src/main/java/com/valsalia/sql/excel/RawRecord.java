package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * Record whose data is kept and written as raw bytes.
 */
class RawRecord extends StringRecordBase {
    private byte[] data;

    protected byte[] serialize(WriteContext context) {
        // Returns the held array itself, so changes made by a caller show up in later writes.
        return data;
    }

    protected RawRecord(int type, byte[] data) {
        super(type);
        this.data = data;
    }

    protected RawRecord(int type, SerialBuffer buffer) {
        this(type, buffer.toByteArray());
    }
}
