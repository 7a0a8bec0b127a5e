/*
 * Holds a run of RK-encoded cells on one row. The layout is the row, the first column, a 2-byte
 * format index plus a 4-byte RK value per cell, and the last column in the final two bytes. It is
 * parsed from a payload or built from cell pairs through SheetWriter, and getCells expands it into
 * separate RkRecord cells.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.bytes.LittleEndian;

class MulRkRecord extends WritableRecord {

    protected int rowIndex;
    protected int firstColumn;
    private int lastColumn;
    private int[] xfIndexes;
    private int[] rkValues;

    protected MulRkRecord(int recordType, ByteArrayBuffer arr) {
        super(recordType);
        this.rowIndex = arr.getInt(0, 2);
        this.firstColumn = arr.getInt(0x02, 2);
        // The last column comes from the payload's final two bytes. First 2 and last 4 give 3
        // cells in a 4 + 18 + 2 = 24-byte payload; a negative count becomes 0.
        this.lastColumn = arr.getInt(arr.size() - 2, 2);
        int count = this.lastColumn - this.firstColumn + 1;
        if (count < 0) count = 0;
        this.xfIndexes = new int[count];
        this.rkValues = new int[count];
        int offset = 4;
        for (int i = 0; i < count; i++) {
            this.xfIndexes[i] = arr.getInt(offset, 2);
            this.rkValues[i] = arr.getInt(offset + 2, 4);
            offset += 6;
        }
    }

    /** Its cells as RK cells, one per column from firstColumn on. */
    protected IndexedValue[] getCells(BiffWorkbook context) {
        IndexedValue[] cells = new IndexedValue[this.rkValues.length];
        for (int i = 0; i < cells.length; i++) {
            Object value = RkRecord.decodeRkValue(this.rkValues[i], this.xfIndexes[i], context);
            cells[i] = new RkRecord(new IndexedReference(this.rowIndex, this.firstColumn + i, value), this.xfIndexes[i], this.rkValues[i]);
        }
        return cells;
    }

    protected MulRkRecord(ObjectList cells, SheetWriter sheet) {
        super(0xbd);
        // Each list item is an Object[] of {IndexedValue, Number}. The row and column come from
        // the first cell's getSize() and getCapacity(), so the list must be non-empty, and the
        // cells are taken to fill consecutive columns.
        IndexedValue first = (IndexedValue) ((Object[]) cells.get(0))[0];
        this.rowIndex = first.getSize();
        this.firstColumn = first.getCapacity();
        this.lastColumn = this.firstColumn + cells.size() - 1;
        this.xfIndexes = new int[cells.size()];
        this.rkValues = new int[cells.size()];
        for (int i = 0; i < cells.size(); i++) {
            Object[] cell = (Object[]) cells.get(i);
            this.xfIndexes[i] = sheet.getCellFormatIndex((IndexedValue) cell[0]);
            this.rkValues[i] = ((Number) cell[1]).intValue();
        }
    }

    protected byte[] serialize(BiffWorkbook ctx) {
        // 4 header bytes, 6 per cell, and 2 for the trailing last column.
        byte[] bytes = new byte[6 * this.rkValues.length + 6];
        LittleEndian.write(this.rowIndex, bytes, 0, 2);
        LittleEndian.write(this.firstColumn, bytes, 2, 2);
        int offset = 4;
        for (int i = 0; i < this.xfIndexes.length; i++) {
            LittleEndian.write(this.xfIndexes[i], bytes, offset, 2);
            LittleEndian.write(this.rkValues[i], bytes, offset + 2, 4);
            offset += 6;
        }
        // The last column is recomputed from the cell count rather than taken from lastColumn.
        LittleEndian.write(this.firstColumn + this.xfIndexes.length - 1, bytes, offset, 2);
        return bytes;
    }

    protected int getCellCount() {
        return this.xfIndexes.length;
    }

    protected int getXfIndex(int index) {
        return this.xfIndexes[index];
    }

    protected int getRkValue(int index) {
        return this.rkValues[index];
    }

}
