/*
 * Stores a list of CellRange objects and encodes them as a 2-byte count followed by 8 bytes per
 * range: first column, last column, first row, last row, each a little-endian short.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.LittleEndian;
import com.valsalia.global.RecordList;

class MergedCellsRecord extends ContinuableRecord
{

    protected MergedCellsRecord(RecordList recordlist, int i, int j)
    {
        super(229);
        ranges = new RecordList(j);
        ranges.addRange(recordlist, i, j);
    }

    /**
     * CellRange takes its arguments as first column, first row, last column, last row, so the wire
     * order is rearranged here and again in serialize.
     */
    protected MergedCellsRecord(int typeId, ByteArrayBuilder data)
    {
        super(typeId);
        int i = data.readInt(0, 2);
        ranges = new RecordList(i);
        int j = 2;
        for(int k = 0; k < i; k++)
        {
            int firstColumn = data.readInt(j, 2);
            int lastColumn = data.readInt(j + 2, 2);
            int firstRow = data.readInt(j + 4, 2);
            int lastRow = data.readInt(j + 6, 2);
            j += 8;
            ranges.add(new CellRange(firstColumn, firstRow, lastColumn, lastRow));
        }
    }

    protected byte[] serialize(BiffContext beffcontext)
    {
        // Body size is 2 bytes plus 8 per range; for three ranges that is 26 bytes.
        byte[] buffer = new byte[2 + ranges.size() * 8];
        LittleEndian.putInt(ranges.size(), buffer, 0, 2);
        int i = 2;
        for(int j = 0; j < ranges.size(); j++)
        {
            CellRange range = (CellRange)ranges.get(j);
            LittleEndian.putInt(range.firstColumn, buffer, i, 2);
            LittleEndian.putInt(range.lastColumn, buffer, i + 2, 2);
            LittleEndian.putInt(range.firstRow, buffer, i + 4, 2);
            LittleEndian.putInt(range.lastRow, buffer, i + 6, 2);
            i += 8;
        }

        return buffer;
    }

    protected static final int SID = 1027;
    protected RecordList ranges;
}
