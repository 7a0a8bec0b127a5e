/*
 * Holds window settings as a flag word, top row and left column, then either three 2-byte values
 * (BIFF8) or one 4-byte value, with the layout chosen by BiffContext.isBiff8(). Parsing and
 * serialize use the same offsets, so a parsed record writes back the same fields.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;

class WindowRecord extends ContinuableRecord {

    private int flags;
    private int topRow;
    private int leftCol; // the leftmost column
    private int activeSheet;
    private int firstVisibleTab;
    private int selectedTab;

    protected boolean isSelected() {
        return(flags & 0x200) != 0;
    }

    protected void setSelected(boolean selected) {
        if(selected)
            flags |= 0x200;
        else
            flags &= ~0x200;
    }

    /**
     * The default flags combine bits 0x2, 0x4, 0x10, 0x20, 0x80 and 0x400, giving 0x4B6. Bit 0x200
     * is clear, so a new window is not selected until setSelected(true).
     */
    protected WindowRecord(BiffContext context) {
        super(574);
        flags = 0;
        flags |= 2;
        flags |= 4;
        flags |= 0x10;
        flags |= 0x20;
        flags |= 0x80;
        flags |= 0x400;
        if(context.isBiff8()) {
            activeSheet = 0x40;
        }
        else {
            activeSheet = 0;
        }
    }

    protected WindowRecord(int recordType, ByteArrayBuilder builder, BiffContext context) {
        super(recordType);
        flags = builder.getInt(0, 2);
        topRow = builder.getInt(2, 2);
        leftCol = builder.getInt(4, 2);
        if(context.isBiff8()) {
            activeSheet = builder.getInt(6, 2);
            firstVisibleTab = builder.getInt(10, 2);
            selectedTab = builder.getInt(12, 2);
        }
        else {
            activeSheet = builder.getInt(6, 4);
        }
    }
    protected byte[] serialize(BiffContext context) {
        byte[] data;

        if(context.isBiff8()) {
            // BIFF8 bodies are 18 bytes and older ones 10. Bytes 8-9 and 14-17 of the BIFF8 body
            // are never set and stay zero, as Java initialises new arrays.
            data = new byte[18];
        }
        else {
            data = new byte[10];
        }

        ByteUtil.putInt(flags, data, 0, 2);
        ByteUtil.putInt(topRow, data, 2, 2);
        ByteUtil.putInt(leftCol, data, 4, 2);
        if(context.isBiff8()) {
            ByteUtil.putInt(activeSheet, data, 6, 2);
            ByteUtil.putInt(firstVisibleTab, data, 10, 2);
            ByteUtil.putInt(selectedTab, data, 12, 2);
        } else {
            ByteUtil.putInt(activeSheet, data, 6, 4);
        }
        return data;
    }
}
