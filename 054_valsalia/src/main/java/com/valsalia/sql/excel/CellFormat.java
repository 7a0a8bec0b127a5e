/*
 * Holds a cell-format record's option bits, style and font indexes, attributes, border flags and
 * shading. These are either parsed from a little-endian body or built with defaults, and are
 * written back in a layout chosen by the workbook's isBiff8 check.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrayBuffer;

class CellFormat extends WritableRecord {
    private int options;
    protected int styleIndex;
    protected int fontIndex;
    private int attributes;
    private int borderFlags;
    private int shading;

    /**
     * Only when option bit 8 is set does the pair's firstIndex become fontIndex and its lastIndex
     * become styleIndex; otherwise nothing changes.
     */
    protected void inherit(IndexPairRecord o) {
        if((this.options & 8) != 0) {
            this.fontIndex = o.firstIndex;
            this.styleIndex = o.lastIndex;
        }

    }

    protected boolean isLocked() {
        return (this.options & 512) != 0;
    }

    protected void setLocked(boolean flag) {
        if(flag) {
            this.options |= 512;
        } else {
            // -513 has every bit set except 512, so only the lock bit is cleared.
            this.options &= -513;
        }

    }

    protected CellFormat(BiffWorkbook li) {
        super(574);
        this.options = 0;
        // The default bits 2, 4, 16, 32, 128 and 1024 add up to options 1206, with bit 512 clear
        // so isLocked starts false.
        this.options |= 2;
        this.options |= 4;
        this.options |= 16;
        this.options |= 32;
        this.options |= 128;
        this.options |= 1024;
        if(li.isBiff8()) {
            this.attributes = 64;
        } else {
            this.attributes = 0;
        }

    }

    protected CellFormat(int i, ByteArrayBuffer o, BiffWorkbook li) {
        super(i);
        this.options = o.getNumber(0, 2);
        this.styleIndex = o.getNumber(2, 2);
        this.fontIndex = o.getNumber(4, 2);
        if(li.isBiff8()) {
            this.attributes = o.getNumber(6, 2);
            this.borderFlags = o.getNumber(10, 2);
            this.shading = o.getNumber(12, 2);
        } else {
            this.attributes = o.getNumber(6, 4);
        }

    }

    protected byte[] serialize(BiffWorkbook li) {
        byte[] bs = null;
        if(li.isBiff8()) {
            bs = new byte[18];
        } else {
            bs = new byte[10];
        }
        // Bytes left unwritten stay zero: in the 18-byte form these are offsets 8-9 and 14-17, and
        // the 10-byte form ends right after the 4-byte attributes.
        LittleEndian.write(this.options, bs,  0, 2);
        LittleEndian.write(this.styleIndex, bs, 2, 2);
        LittleEndian.write(this.fontIndex, bs, 4, 2);
        if(li.isBiff8()) {
            LittleEndian.write(this.attributes, bs, 6, 2);
            LittleEndian.write(this.borderFlags, bs, 10, 2);
            LittleEndian.write(this.shading, bs, 12, 2);
        } else {
            LittleEndian.write(this.attributes, bs, 6, 4);
        }

        return bs;
    }

}
