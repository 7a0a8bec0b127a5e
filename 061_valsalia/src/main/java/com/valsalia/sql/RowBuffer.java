package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class RowBuffer extends BaseRowStore
{
    public byte[][] byteRows = (byte[][]) null;
    public Object[][] objectRows = (Object[][]) null;

    /**
     * Allocates capacity rows, given by the first argument, for both the byte and object forms,
     * with mode -1.
     */
    public RowBuffer(int paramInt1, int paramInt2)
    {
        super(paramInt1, paramInt2, -1);
        this.byteRows = new byte[paramInt1][];
        this.objectRows = new Object[paramInt1][];
    }

    /**
     * Stores the array returned by ArrayUtil.copyOf and marks the row with state 1.
     */
    protected void setRow(int paramInt, Object[] paramArrayOfObject)
    {
        this.objectRows[paramInt] = ArrayUtil.copyOf(paramArrayOfObject);
        setRowState(paramInt, 1);
    }
}
