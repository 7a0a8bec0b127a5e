package com.valsalia.sql.access;

/**
 * The key parts of one row, per key column, while a lookup tests the row.
 */
class RowAccumulator {
    final byte[][] parts;

    RowAccumulator(int keyColumns) {
        parts = new byte[keyColumns][];
    }
}
