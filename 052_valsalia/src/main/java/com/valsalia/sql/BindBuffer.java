package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

/**
 * Row buffer holding the raw bytes and the values of a batch of rows.
 */

public class BindBuffer extends BaseBuffer {

    public byte[][] charBuffers = (byte[][]) null;
    public Object[][] valueRows = (Object[][]) null;


    public BindBuffer(int size, int valLen) {
        super(size, valLen, -1);

        // Both arrays hold one slot per buffered row; the inner arrays stay null until a row is
        // filled.
        charBuffers = new byte[size][];
        valueRows = new Object[size][];
    }

    /**
     * Stores a copy of the values as the given row.
     */
    protected void setRow(int row,
                          Object[] values) {
        valueRows[row] = ArrayUtils.copyArray(values);
        markRange(row, 1);
    }

}
