package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * A data validation record (DV, 0x1BE) of an .xls sheet, kept as read and written back after the
 * DVAL record; its ranges, the cells it validates, are the list that ends it: after the flags,
 * the four prompt and error strings and the two formulas.
 */
class DataValidationRecord extends RawRecord {
    private final byte[] body;

    protected DataValidationRecord(int sid, SerialBuffer buffer) {
        this(sid, buffer.toByteArray());
    }

    private DataValidationRecord(int sid, byte[] body) {
        super(sid, body);
        this.body = body;
    }

    protected CellRangeAddress[] getRanges() {
        int pos = 4;
        for (int i = 0; i < 4; i++) {
            int chars = ByteCodec.readUnsigned(body, pos, 2);
            pos += 3 + ((body[pos + 2] & 1) != 0 ? chars * 2 : chars);
        }
        for (int i = 0; i < 2; i++)
            pos += 4 + ByteCodec.readUnsigned(body, pos, 2);
        CellRangeAddress[] ranges = new CellRangeAddress[ByteCodec.readUnsigned(body, pos, 2)];
        for (int i = 0; i < ranges.length; i++, pos += 8)
            ranges[i] = new CellRangeAddress(ByteCodec.readUnsigned(body, pos + 6, 2), ByteCodec.readUnsigned(body, pos + 2, 2),
                    ByteCodec.readUnsigned(body, pos + 8, 2), ByteCodec.readUnsigned(body, pos + 4, 2));
        return ranges;
    }
}
