package com.valsalia.sql;

/**
 * A block of rows of a table that is read by record number: the number of each row held in keys,
 * its record bytes in the value slot of the row (see bytesAt), its cells in cellValues. state
 * counts the rows held and rowCount is how many a read may fetch.
 */
public class LongColumn extends ResultTable {
    public long[] keys;

    public LongColumn(int rows, int cells) {
        super(rows, cells);
        keys = new long[rows];
    }

    /** Rows that keep their record bytes, RECORDSIZE bytes a row. */
    public LongColumn(int rows, int cells, int recordSize) {
        this(rows, cells);
        for (int i = 0; i < rows; i++) {
            values[i] = new BytesValue(recordSize);
        }
    }

    @Override
    public Object valueAt(int row) {
        return com.dorlafen.global.ObjectUtil.longToValue(keys[row]);
    }

    @Override
    public long currentLong() {
        return keys[currentRow];
    }

    @Override
    protected void setEntry(int row, ValueWrapper entry) {
        keys[row] = ValueUtil.toLongValue(entry.getValue());
        setValue(row, entry.value);
    }

    @Override
    protected void copyFrom(ResultTable source) {
        super.copyFrom(source);
        keys[currentRow] = source.currentLong();
    }
}
