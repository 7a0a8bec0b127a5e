/*
 * Holds the first and last row of a sheet and moves them between two body layouts. The layout is
 * chosen by body size when reading and by the BIFF8 flag when writing.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteConverter;

class DimensionsRecord extends ContinuableRecord {
    protected int firstRow;
    protected int lastRow;

    protected DimensionsRecord(int firstRow, int lastRow) {
        super(0x200);
        this.firstRow = firstRow;
        this.lastRow = lastRow;
    }

    protected DimensionsRecord(int op, ByteArrayBuilder data) {
        super(op);
        // A 10-byte body is the short layout with 2-byte rows at offsets 2 and 6. Any other size
        // is read as the wider layout, with a 4-byte first row at 4 and a 2-byte last row at 10.
        if (data.size() == 10) {
            firstRow = data.readUnsigned(2, 2);
            lastRow = data.readUnsigned(6, 2);
        } else {
            firstRow = data.readUnsigned(4, 4);
            lastRow = data.readUnsigned(10, 2);
        }
    }

    protected byte[] serialize(BiffContext ctx) {
        byte[] ret;

        if (ctx.isBiff8()) {
            ret = new byte[14];

            ByteConverter.putInt(firstRow, ret, 4, 4);
            ByteConverter.putInt(lastRow, ret, 10, 2);
        } else {
            ret = new byte[10];

            ByteConverter.putInt(firstRow, ret, 2, 2);
            ByteConverter.putInt(lastRow, ret, 6, 2);
        }

        return ret;
    }
}
