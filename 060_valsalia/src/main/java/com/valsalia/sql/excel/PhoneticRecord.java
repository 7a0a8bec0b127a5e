package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

/**
 * The phonetic settings of a BIFF8 sheet (PHONETIC, opcode 0xEF), kept as read; a new sheet gets
 * the default settings (font 0, no ranges).
 */
class PhoneticRecord extends ByteRecord {
    protected PhoneticRecord(int opcode, ByteArrayBuilder data) {
        super(opcode, data);
    }

    protected PhoneticRecord() {
        super(0xEF, new byte[] {0, 0, 0x37, 0, 0, 0});
    }
}
