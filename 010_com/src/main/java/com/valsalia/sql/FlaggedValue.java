package com.valsalia.sql;

import com.valsalia.filter.FilterCondition;

/**
 * The row of a result set row in its table, with the row's state bits: 1 deleted, 2 updated,
 * 4 inserted, 8 when the table has rows after it.
 */
public class FlaggedValue implements FilterCondition {
    public Object value;
    public byte flags;

    public FlaggedValue(Object value, boolean hasMore) {
        this.value = value;
        this.flags = hasMore ? (byte) 8 : 0;
    }

    public static boolean hasFlag(FlaggedValue v, byte flag) {
        return (v.flags & flag) != 0;
    }

    public long getRecordNumber() {
        return ValueUtil.toLongValue(value);
    }

    public byte[] getBytes() {
        return ValueUtil.toByteArray(value);
    }
}
