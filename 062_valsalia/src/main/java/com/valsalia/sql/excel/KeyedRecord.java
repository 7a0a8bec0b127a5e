package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * Area token written after a type byte and a two-byte key.
 */
class KeyedRecord extends AreaToken {
	byte type;
	int key;

    protected KeyedRecord(byte type, int key, int firstSheet, int lastSheet, int u, int v, int x) {
        super(firstSheet, lastSheet, u, v, x);
        this.type = type;
        this.key = key;
    }

    /**
     * The order is the type byte, the key as two little-endian bytes, then the area fields.
     * Readers must follow the same order.
     */
    protected void write(SerialBuffer buffer, WriteContext context) {
        buffer.writeRawByte(type);
        buffer.appendShortLittleEndian(key);
        super.write(buffer, context);
    }
}
