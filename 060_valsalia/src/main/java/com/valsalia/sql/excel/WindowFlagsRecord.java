package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

/**
 * Record 129 with a xfIndex word; only bit 0x100 has accessors, and setVisible leaves the other bits
 * untouched.
 */
class WindowFlagsRecord extends ShortRecord {
    private static final int DEFAULT_FLAGS = 0x100;//看到此表格
    private static final short DEFAULT_SIZE = 0x4c1;

    protected WindowFlagsRecord(int recordType, ByteArrayBuilder builder) {
        super(recordType, builder);
    }

    protected WindowFlagsRecord() {
        super(129, DEFAULT_SIZE);
    }

    protected boolean isVisible() {
        return (xfIndex & DEFAULT_FLAGS) != 0;
    }
    protected void setVisible(boolean visible) {
        if(visible)
            xfIndex |= DEFAULT_FLAGS;
        else
            xfIndex &= ~DEFAULT_FLAGS;
    }

}
