/*
 * Holds a start and an end index, each read from and written as a 2-byte field at offsets 0 and 2
 * of a 4-byte body. New records use type 140, and the values are stored as given with no ordering
 * check.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;

class IndexRangeRecord extends ContinuableRecord {
    private int startIndex;
    private int endIndex;

    protected IndexRangeRecord(int recordType, ByteArrayBuilder builder) {
        super(recordType);
        startIndex = builder.getInt(0, 2);
        endIndex = builder.getInt(2, 2);
    }
    protected IndexRangeRecord(int start, int end) {
        super(140);
        startIndex = start;
        endIndex = end;
    }
    protected byte[] serialize(BiffContext context) {
        byte[] data = new byte[4];
        ByteUtil.putInt(startIndex, data, 0, 2);
        ByteUtil.putInt(endIndex, data, 2, 2);
        return data;
    }

}
