/*
 * A cell range with an extra index, written as index, first column, last column, then first and
 * last row. Rows take two bytes each in BIFF8 and one byte otherwise.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class ExtendedRangeRecord extends CellRange
{
    protected int index;

    protected ExtendedRangeRecord(int index, int firstColumn, int firstRow, int lastColumn, int lastRow)
    {
        super(firstColumn, firstRow, lastColumn, lastRow); this.index = index;
    }

    protected void writeRecord(ByteArrayBuilder builder, BiffContext context)
    {
        builder.writeShort(this.index);
        builder.writeShort(this.firstColumn);
        builder.writeShort(this.lastColumn);
        if (context.isBiff8())
        {
            builder.writeShort(this.firstRow);
            builder.writeShort(this.lastRow);
        }
        else
        {
            // Only rows 0 to 255 fit here; the cast keeps the low eight bits.
            builder.writeByte((byte)this.firstRow);
            builder.writeByte((byte)this.lastRow);
        }
    }
}
