package com.valsalia.sql.access;

import com.valsalia.sql.Record;

/**
 * One row as read from its page: for each column of the table, by ordinal, whether it is null
 * and where its bytes are.
 */
class RowData extends Record {
    byte[] bytes;
    final boolean[] nulls;
    final int[] offsets;
    final int[] lengths;

    RowData(int columnCount) {
        nulls = new boolean[columnCount];
        offsets = new int[columnCount];
        lengths = new int[columnCount];
    }
}
