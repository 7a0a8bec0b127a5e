/*
 * Holds a comparable value with a list of int flags, and gives static helpers that copy flags out
 * of either a FlagValue or an IndexedValue into an IntArrayList.
 */
package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntSink;

/**
 * The rank given to the constructor is always the first entry in flags. Later add calls append
 * after it.
 */
public class IndexedValue extends ComparableValue {
    IntArrayList flags = new IntArrayList(2);

    public IndexedValue(Object data, int rank) {
        super(data);
        flags.add(rank);
    }

    public void add(int flag) {
        flags.add(flag);
    }

    public void setKeyIndex(int rank) {
        // Removes a stored entry equal to rank, and that entry can be the constructor's rank.
        flags.removeValue(rank);
    }

    public static final void copyFlagsTo(IntArrayList dest, ComparableValue cv) {
        if (cv instanceof FlagValue) {
            ((FlagValue) cv).flagSet.collectInto(dest);
        } else {
            // Any ComparableValue that is neither a FlagValue nor an IndexedValue fails this cast
            // with a ClassCastException.
            dest.appendAll(((IndexedValue) cv).flags);
        }
    }

    public static final void copyFlagsFrom(IntArrayList dest, ComparableValue cv) {
        if (cv instanceof FlagValue) {
            ((FlagValue) cv).flagSet.forEachSetBit((IntSink) dest);
        } else {
            dest.appendFirst(((IndexedValue) cv).flags);
        }
    }
}
