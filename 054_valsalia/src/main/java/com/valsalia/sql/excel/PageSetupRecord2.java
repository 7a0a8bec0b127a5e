/*
 * Holds a page setup record as five little-endian integers at fixed offsets, in an 18-byte layout.
 * It is read from a buffer or built from two margin values, and written back in the same layout.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrayBuffer;

class PageSetupRecord2 extends WritableRecord {
	protected static final int HEADER_SIZE = -1;

    private int paperSize;
    private int scale;
    private int orientation;
    protected int horizontalMargin;
    protected int verticalMargin;

    /**
     * Only the margins are set here; paper size, scale and orientation stay 0 and are serialized
     * as 0.
     */
    protected PageSetupRecord2(int margins, int aFixedMargin) {
        super(434);

        horizontalMargin = margins;
        verticalMargin = aFixedMargin;
    }

    protected PageSetupRecord2(int id, ByteArrayBuffer ad,
                               BiffWorkbook wc) {
        super(id);

        paperSize = ad.getInt(0, 2);
        scale = ad.getInt(2, 4);
        orientation = ad.getInt(6, 4);
        horizontalMargin = ad.getInt(10, 4);
        verticalMargin = ad.getInt(14, 4);
    }

    protected byte[] serialize(BiffWorkbook wc) {
        byte[] data = new byte[18];

        LittleEndian.write(paperSize, data, 0, 2);
        LittleEndian.write(scale, data, 2, 4);
        LittleEndian.write(orientation, data, 6, 4);
        LittleEndian.write(horizontalMargin, data, 10, 4);
        LittleEndian.write(verticalMargin, data, 14, 4);

        return data;
    }
}
