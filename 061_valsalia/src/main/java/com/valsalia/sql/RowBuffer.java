/*
 * Row store with room for capacity rows, each slot holding encoded bytes and an object array;
 * setRow stores the values through ArrayUtil.copyOf and sets that row's state to 1.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class RowBuffer extends BaseRowStore
{
    public byte[][] byteRows = null;
    public Object[][] objectRows = null;

    public RowBuffer(int capacity, int columnCount)
    {
        super(capacity, columnCount, -1);
        this.byteRows = new byte[capacity][];
        this.objectRows = new Object[capacity][];
    }

    protected void setRow(int row, Object[] values)
    {
        this.objectRows[row] = ArrayUtil.copyOf(values);
        setRowState(row, 1);
    }
}
