package com.valsalia.sql;

import com.valsalia.global.BitmapSet;

/**
 * An index key whose records are held as a bitmap over the table's rows (counts), the entry
 * SizedBuffer.pushTo and pullFrom and BitmapWriter hand on whole. Written from them and
 * SortedKeyList.addOrIncrementRange, which makes one (KeyRange) when the loader knows the row count.
 */
public class BatchEntryGroup extends BatchEntry {
    protected BitmapSet counts;

    protected BatchEntryGroup(Object key, int maxCount) {
        super(key);
        counts = new BitmapSet(maxCount);
    }

    public void accept(int record) {
        counts.set(record);
    }

    /** The record leaves the key, as SizedBuffer.setPosition drops it. */
    public void setPosition(int record) {
        counts.clear(record);
    }
}
