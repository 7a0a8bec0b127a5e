/*
 * Stores a minimum and a maximum index. A parsed buffer supplies only its first 4 bytes, but
 * serialize always writes 10: both values, a copy of each value that is positive, and a flag
 * saying which values are positive.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class PaneRecord extends ContinuableRecord {
    protected int minIndex;
    protected int maxIndex;
    protected static final byte FLAG_NONE = 3;
    protected static final byte FLAG_MAX_ONLY = 2;
    protected static final byte FLAG_MIN_ONLY = 1;
    protected static final byte FLAG_BOTH = 0;

    protected PaneRecord(int recordType, ByteArrayBuilder buf) {
        super(recordType);
        this.minIndex = buf.getInt(0, 2);
        this.maxIndex = buf.getInt(2, 2);
    }

    protected PaneRecord(int minIndex, int maxIndex) {
        super(65);
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
    }

    @Override
    public byte[] serialize(BiffContext ctx) {
        byte[] data = new byte[10];
        com.valsalia.global.ByteUtil.putInt(this.minIndex, data, 0, 2);
        com.valsalia.global.ByteUtil.putInt(this.maxIndex, data, 2, 2);
        // A value that is zero or negative leaves its copy slot at zero.
        if (this.maxIndex > 0) {
            com.valsalia.global.ByteUtil.putInt(this.maxIndex, data, 4, 2);
        }
        if (this.minIndex > 0) {
            com.valsalia.global.ByteUtil.putInt(this.minIndex, data, 6, 2);
        }
        // Example: min 0 and max 5 give copy slots of 5 and 0 and the flag FLAG_MAX_ONLY (2); when
        // both values are zero the flag stays FLAG_NONE.
        byte matchType = FLAG_NONE;
        if (this.maxIndex > 0 && this.minIndex == 0) {
            matchType = FLAG_MAX_ONLY;
        } else if (this.maxIndex == 0 && this.minIndex > 0) {
            matchType = FLAG_MIN_ONLY;
        } else if (this.maxIndex > 0 && this.minIndex > 0) {
            matchType = FLAG_BOTH;
        }
        com.valsalia.global.ByteUtil.putInt(matchType, data, 8, 2);
        return data;
    }
}
