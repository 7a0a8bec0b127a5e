package com.valsalia.sql.excel;

/**
 * The GUTS record (0x80) an .xls sheet writes after GRIDSET: the widths of the row and column
 * outline gutters and their outline levels, all 0 for a sheet without outlines.
 */
class WindowProtectRecord extends StringRecordBase {
    protected WindowProtectRecord() {
        super(0x80);
    }

    protected byte[] serialize(WriteContext context) {
        return new byte[8];
    }
}
