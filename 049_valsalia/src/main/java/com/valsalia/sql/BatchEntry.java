package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

/**
 * One key of a sorted key list (SortedKeyList, IndexedRowSet's rows) with what is counted for it:
 * the record flags of a SizedBuffer. The list keeps its entries ordered by compareTo and
 * binary-searches them with it. Written from SizedBuffer, SortedKeyList and IndexedRowSet.
 */
public abstract class BatchEntry {
    public Object value;

    protected BatchEntry(Object value) {
        this.value = value;
    }

    /**
     * This entry's key against another key, as ArrayUtil.compare orders them; Integer.MAX_VALUE
     * when the two can't be compared, which IndexedRowSet's LIKE scan reads as "maybe equal".
     */
    public int compareTo(Object key) {
        try {
            return ArrayUtil.compare(value, key, null);
        } catch (SQLException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Counts one more record (its number or status) for the key. */
    public abstract void accept(int record);

    public abstract void setPosition(int position);
}
