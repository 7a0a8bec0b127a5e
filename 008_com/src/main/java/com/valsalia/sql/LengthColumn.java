/*
 * Adds a per-row int length array to LongColumnArray, every entry starting at value;
 * copyCurrentFrom copies one length between current rows and needs a LengthColumn source.
 */
package com.valsalia.sql;

public class LengthColumn extends LongColumnArray {

    public int[] lengths = null;

    public LengthColumn(int size, int[] resultSet, int value) {
        super(size, resultSet, value);

        // lengths.
        this.lengths = new int[size];
        for (int i = 0; i < size; i++) {
            lengths[i] = value;
        }
    }

    @Override
    public void copyCurrentFrom(ColumnSet column) {
        lengths[getCurrentRow()] = ((LengthColumn) column).lengths[column.getCurrentRow()];
    }

}
