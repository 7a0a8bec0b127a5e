/*
 * Holds one column-range record: first and last column, width, format index and option bits. It is
 * read from a payload, built for a single column, or copied from another record with a new range,
 * and is written back as 12 little-endian bytes. In memory the width is kept in whole units. The
 * stored width is in 1/256 units, so reading divides by 256 and writing multiplies by 256. equals
 * and hashCode compare the range, the format index, the width and only the hidden bit of the
 * options.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.bytes.LittleEndian;

class ColumnInfoRecord extends WritableRecord {

    protected int SIGNATURE = -80298029;
    protected int firstColumn;
    protected int lastColumn;
    protected int xfIndex;
    protected int width;
    /**
     * Bit 0 is the hidden flag that isHidden reads; the other bits are only carried through to
     * serialize.
     */
    private int options;

    private boolean isHidden() {
        return (this.options & 1) != 0;
    }

    protected ColumnInfoRecord(int recordType, ByteArrayBuffer arr) {
        super(recordType);
        this.firstColumn = arr.getInt(0, 2);
        this.lastColumn = arr.getInt(2, 2);
        // Integer division drops any fraction, e.g. 2600 reads as 10 and is written back as 2560.
        this.width = arr.getInt(4, 2) / 256;
        this.xfIndex = arr.getInt(6, 2);
        this.options = arr.getInt(8, 2);
    }

    /**
     * Options stay 0, so the new column is not hidden; the format index is the workbook's default.
     */
    protected ColumnInfoRecord(int column, int width, BiffWorkbook ctx) {
        super(125);
        this.firstColumn = column;
        this.lastColumn = column;
        this.width = width;
        this.xfIndex = ctx.getDefaultXfIndex();
    }

    /**
     * Width, format index and every option bit come from source; only the column range changes.
     */
    protected ColumnInfoRecord(final ColumnInfoRecord source, int firstColumn, int lastColumn) {
        super(125);
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
        this.width = source.width;
        this.xfIndex = source.xfIndex;
        this.options = source.options;
    }

    protected byte[] serialize(BiffWorkbook ctx) {
        // Only the first 10 bytes are written; the last two stay zero.
        byte[] bytes = new byte[12];
        LittleEndian.write(this.firstColumn, bytes, 0, 2);
        LittleEndian.write(this.lastColumn, bytes, 2, 2);
        LittleEndian.write(this.width * 256, bytes, 4, 2);
        LittleEndian.write(this.xfIndex, bytes, 6, 2);
        LittleEndian.write(this.options, bytes, 8, 2);
        return bytes;
    }

    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ColumnInfoRecord)) return false;
        final ColumnInfoRecord other = (ColumnInfoRecord) obj;
        // Only the hidden bit of the options counts, so records that differ in other option bits
        // are equal; hashCode uses the same fields to stay consistent.
        if (this.firstColumn == other.firstColumn && this.lastColumn == other.lastColumn && this.xfIndex == other.xfIndex && this.width == other.width && this.isHidden() == other.isHidden())
            return true;
        return false;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = result * prime + this.firstColumn;
        result = result * prime + this.lastColumn;
        result = result * prime + this.xfIndex;
        result = result * prime + this.width;
        result = result * prime + (this.isHidden() ? 1 : 0);
        return result;
    }

}
