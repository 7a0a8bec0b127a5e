package com.valsalia.global;

/**
 * A set of row numbers that an index search fills: IntList keeps them in order found, IntBitmap
 * as bits.
 */
public interface RowIterable {
    public void addRow(int row);
}
