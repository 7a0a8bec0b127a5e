/*
 * Reads and writes an 18-byte little-endian body: a 2-byte field at offset 0, then four 4-byte
 * fields at offsets 2, 6, 10 and 14. serialize writes each field back at the offset the parsing
 * constructor read it from, so a parsed record round-trips.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.LittleEndian;

class DataValidationsRecord extends ContinuableRecord
{

    /**
     * Builds a record with only the index range set; format, flags and count stay 0 and are
     * serialized as zeros.
     */
    protected DataValidationsRecord(int i, int j)
    {
        super(434);
        firstIndex = i;
        lastIndex = j;
    }

    protected DataValidationsRecord(int recordTypeId, ByteArrayBuilder data, BiffContext bcontext)
    {
        super(recordTypeId);
        format = data.readInt(0, 2);
        flags = data.readInt(2, 4);
        count = data.readInt(6, 4);
        firstIndex = data.readInt(10, 4);
        lastIndex = data.readInt(14, 4);
    }

    protected byte[] serialize(BiffContext contect)
    {
        byte[] buffer = new byte[18];
        LittleEndian.putInt(format, buffer, 0, 2);
        LittleEndian.putInt(flags, buffer, 2, 4);
        LittleEndian.putInt(count, buffer, 6, 4);
        LittleEndian.putInt(firstIndex, buffer, 10, 4);
        LittleEndian.putInt(lastIndex, buffer, 14, 4);
        return buffer;
    }

    private int format;
    private int flags;
    private int count;
    protected int firstIndex;
    protected int lastIndex;
    protected static final int False = -1;
}
