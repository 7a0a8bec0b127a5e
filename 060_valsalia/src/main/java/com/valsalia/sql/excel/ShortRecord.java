/*
 * Holds a record whose whole payload is one 2-byte value, xfIndex, read from offset 0 and written
 * back as a new 2-byte array.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;

class ShortRecord extends ContinuableRecord
{

    protected ShortRecord(int type, ByteArrayBuilder data)
    {
        super(type);
        // The cast keeps the low 16 bits, so 65535 is held as -1.
        xfIndex = (short)data.getInt(0, 2);
    }

    protected ShortRecord(int type, short xfIndex)
    {
        super(type);
        this.xfIndex = xfIndex;
    }

    protected byte[] serialize(BiffContext context)
    {
        byte data[] = new byte[2];
        ByteUtil.putInt(xfIndex, data, 0, 2);
        return data;
    }

    protected short xfIndex;
}
