/*
 * Holds four 2-byte values read in order from bytes 0-7 and writes them back in the same 8-byte
 * layout. The no-argument constructor uses record type 128 and leaves all four values at zero.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class GutsRecord extends ContinuableRecord {
    private int xPosition;
    private int yPosition;
    private int cellWidth;
    private int cellHeight;

    protected GutsRecord() {
        super(128);
    }

    protected GutsRecord(int recordType, ByteArrayBuilder buf) {
        super(recordType);
        xPosition = buf.getInt(0, 2);
        yPosition = buf.getInt(2, 2);
        cellWidth = buf.getInt(4, 2);
        cellHeight = buf.getInt(6, 2);
    }

    protected byte[] serialize(BiffContext ctx) {
        // The output is always exactly 8 bytes, whatever the length of the original buffer.
        byte[] data = new byte[8];
        com.valsalia.global.ByteUtil.putInt(xPosition, data, 0, 2);
        com.valsalia.global.ByteUtil.putInt(yPosition, data, 2, 2);
        com.valsalia.global.ByteUtil.putInt(cellWidth, data, 4, 2);
        com.valsalia.global.ByteUtil.putInt(cellHeight, data, 6, 2);
        return data;
    }
}
