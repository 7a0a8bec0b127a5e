/*
 * Holds two unsigned 16-bit values, read from and written back as a 4-byte little-endian body, the
 * first value at offset 0 and the second at offset 2.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

// BIFF record holding two 16-bit values.
class IndexPairRecord extends StringRecordBase
{
    private int firstValue;

    protected IndexPairRecord(int recordType, SerialBuffer data)
    {
        super(recordType);
        this.firstValue = data.getUnsignedLittleEndian(0, 2);
        this.secondValue = data.getUnsignedLittleEndian(2, 2);
    }

    protected IndexPairRecord(int count)
    {
        // Built with record type 549; the count becomes the second value and the first value stays
        // 0.
        super(549);
        this.secondValue = count;
    }

    protected byte[] serialize(WriteContext workbook)
    {

        byte[] buffer = new byte[4];
        ByteCodec.writeLittleEndian(firstValue, buffer, 0, 2);
        ByteCodec.writeLittleEndian(secondValue, buffer, 2, 2);
        return buffer;
    }

    protected int secondValue;

}
