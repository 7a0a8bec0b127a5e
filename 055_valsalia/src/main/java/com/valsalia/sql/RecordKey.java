/*
 * Holds a record key together with lower and upper bound bytes. Equality compares only key through
 * ArrayUtil.compareBytes, so instances whose bounds differ are still equal when their keys match.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class RecordKey
{
    public byte[] key;
    public final byte[] lowerBound;
    public byte[] upperBound;

    public RecordKey(byte[] key, byte[] lower, byte[] upper)
    {
        this.key        = key;
        this.lowerBound = ArrayUtil.copyOf(lower);
        this.upperBound = ArrayUtil.copyOf(upper);
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof RecordKey)
        {
            return ArrayUtil.compareBytes(this.key, ((RecordKey) obj).key)
									== 0;
        }

        return false;
    }
}
