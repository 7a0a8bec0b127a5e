package com.valsalia.sql;

/**
 * An array of ints to cache a row for a table.
 */
public class IntArrayRow extends LongColumn {
    public int[] values2 = null;

    /**
     * Create an object of IntArrayRow for a single table
     * @param indexType size of the value array
     * @param columnCount number of columns
     * @param rowSize initial value of each entry
     */
    public IntArrayRow(int indexType, int columnCount, int rowSize) {
        super(indexType, columnCount, rowSize);
        // values2 gets indexType slots, each starting at rowSize.
        values2 = new int[indexType];
        for (int i = 0; i < indexType; i++) {
            values2[i] = rowSize;
        }
    }

    @Override
    protected void copyFrom(ResultTable table) {
        // Copies a single slot. table must be an IntArrayRow.
        this.values2[currentRow] = ((IntArrayRow) table).values2[table.currentRow];
    }
}
