/*
 * Holds one double whose 8-byte little-endian IEEE bit pattern forms the whole record body, read
 * by one constructor and written back by serialize.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.LittleEndian;

class DoubleRecord extends ContinuableRecord
{

    protected DoubleRecord(int typeId, ByteArrayBuilder data)
    {
        super(typeId);
        value = Double.longBitsToDouble(data.readLong(0, 8));
    }

    /**
     * Wraps an in-memory value under the given record type.
     */
    protected DoubleRecord(int i, double d)
    {
        super(i);
        value = d;
    }

    protected byte[] serialize(BiffContext beffcontext)
    {
        byte[] buffer = new byte[8];
        LittleEndian.putLong(Double.doubleToLongBits(value), buffer, 0, 8);
        return buffer;
    }

    protected double value;
}
