/*
 * Writes a code followed by a row and column range, sizing the column fields by the workbook's
 * isBiff8 check.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

class SheetRecord extends CellRange {
    protected int code;

    protected SheetRecord(int code, int firstRow, int lastRow, int firstColumn, int lastColumn) {
        super(firstRow, lastRow, firstColumn, lastColumn);
        this.code = code;
    }

    protected void writeData(ByteArrayBuffer buffer, BiffWorkbook workbook) {
        buffer.writeShort(this.code);
        buffer.writeShort(this.firstRow);
        buffer.writeShort(this.lastRow);
        if(workbook.isBiff8()) {
            buffer.writeShort(this.firstColumn);
            buffer.writeShort(this.lastColumn);
        }else {
            // Without isBiff8 each column keeps only its low 8 bits, so column 300 is written as
            // 44.
            buffer.writeByte((byte)this.firstColumn);
            buffer.writeByte((byte)this.lastColumn);
        }
    }
}
