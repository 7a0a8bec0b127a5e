/*
 * Wraps ShortRecord's single 16-bit value and exposes bit 0x0100 as a selected flag. A new record
 * uses type 129 with flags 1217 (0x04C1), which leaves that bit clear.
 */
package com.valsalia.sql.excel;

class WindowRecord
extends ShortRecord {

    private static final int FLAG_SELECTED = 0x0100;
    private static final short DEFAULT_FLAGS = 1217;

    protected WindowRecord(int type, com.valsalia.global.ByteArrayBuffer reader) {
        super( type, reader );
    }

    protected WindowRecord() {
        super( 129, DEFAULT_FLAGS );
    }

    protected boolean isSelected() {
        return ( value & FLAG_SELECTED ) != 0;
    }

    protected void setSelected(boolean selected) {
        // Changes only bit 0x0100 and keeps all other flag bits.
        if( selected ) value |= FLAG_SELECTED;
        else value &= ~FLAG_SELECTED;
    }

}
