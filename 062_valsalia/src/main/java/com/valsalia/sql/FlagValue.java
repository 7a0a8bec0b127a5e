package com.valsalia.sql;

import com.valsalia.global.BitVector;

/**
 * A sorted-list entry whose stamps are kept as set bits rather than in a list, as IndexedValue
 * keeps them. flag is the largest stamp expected, the size the bit vector starts with.
 */
public class FlagValue extends ComparableValue {
    BitVector flagSet;

    public FlagValue(Object key, int stamp, int flag) {
        super(key);
        flagSet = new BitVector(Math.max(flag, stamp));
        flagSet.set(stamp);
    }

    public void add(int stamp) {
        flagSet.set(stamp);
    }

    public void setKeyIndex(int stamp) {
        flagSet.clear(stamp);
    }
}
