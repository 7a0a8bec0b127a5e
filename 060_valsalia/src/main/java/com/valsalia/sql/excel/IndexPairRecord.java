/*
 * Reads and writes two little-endian 16-bit values at offsets 0 and 2, forming a 4-byte body.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.LittleEndian;

class IndexPairRecord extends ContinuableRecord
{
    
    protected IndexPairRecord(int typeId, ByteArrayBuilder data)
    {
        super(typeId);
        firstIndex = data.readInt(0, 2);
        secondIndex = data.readInt(2, 2);
    }

    /**
     * Only the second value is set; the first stays 0 and is serialized as such.
     */
    protected IndexPairRecord(int i)
    {
        super(549);
        secondIndex = i;
    }

    protected byte[] serialize(BiffContext beffcontext)
    {
        byte[] buffer = new byte[4];
        LittleEndian.putInt(firstIndex, buffer, 0, 2);
        LittleEndian.putInt(secondIndex, buffer, 2, 2);
        return buffer;
    }

    private int firstIndex;
    protected int secondIndex;
}
