/*
 * Holds a sheet's used range (first and last row, first and last column), read as four 2-byte
 * fields and written back as 8 bytes in the same order.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.bytes.LittleEndian;

class DimensionRecord extends WritableRecord {

    private int firstRow;
    private int lastRow;
    private int firstColumn;
    private int lastColumn;

    /**
     * Type 128 with all four bounds left at zero.
     */
    protected DimensionRecord() {
        super(128);
    }

    protected DimensionRecord(int recordType, ByteArrayBuffer arr) {
        super(recordType);
        this.firstRow = arr.getInt(0, 2);
        this.lastRow = arr.getInt(2, 2);
        this.firstColumn = arr.getInt(4, 2);
        this.lastColumn = arr.getInt(6, 2);
    }

    protected byte[] serialize(BiffWorkbook ctx) {
        byte[] bytes = new byte[8];
        LittleEndian.write(this.firstRow, bytes, 0, 2);
        LittleEndian.write(this.lastRow, bytes, 2, 2);
        LittleEndian.write(this.firstColumn, bytes, 4, 2);
        LittleEndian.write(this.lastColumn, bytes, 6, 2);
        return bytes;
    }

}
