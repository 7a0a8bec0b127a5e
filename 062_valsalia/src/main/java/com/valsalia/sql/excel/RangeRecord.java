/*
 * Holds two unsigned 16-bit values, read from and written back as a 4-byte little-endian body with
 * the first at offset 0 and the second at offset 2. When it is built from two values, the record
 * type is 140.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

// BIFF record holding two 16-bit values.
class RangeRecord extends StringRecordBase
{
    private int firstValue;

    protected RangeRecord(int recordType, SerialBuffer data)
    {
        super(recordType);
        this.firstValue = data.getUnsignedLittleEndian(0, 2);
        this.secondValue = data.getUnsignedLittleEndian(2, 2);
    }

    protected RangeRecord(int first, int second)
    {
        super(140);
        firstValue = first;
        secondValue = second;
    }

    protected byte[] serialize(WriteContext workbook)
    {

        byte[] buffer = new byte[4];
        // The first value comes before the second, the same order the reading constructor uses.
        ByteCodec.writeLittleEndian(firstValue, buffer, 0, 2);
        ByteCodec.writeLittleEndian(secondValue, buffer, 2, 2);
        return buffer;
    }

    private int secondValue;
}
