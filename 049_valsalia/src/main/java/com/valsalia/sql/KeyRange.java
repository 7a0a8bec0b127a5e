package com.valsalia.sql;

/**
 * The first record of a key that IndexedRowSet.putValues adds with the table's row count
 * (SortedKeyList.addOrIncrementRange: key, record, row count), written from it: a BatchEntryGroup
 * sized for the rows, holding that record.
 */
public class KeyRange extends BatchEntryGroup {
    public KeyRange(Object key, int record, int maxCount) {
        super(key, maxCount);
        accept(record);
    }
}
