/*
 * A DataGrid that also keeps, per row, a key byte array and a value array.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class RowBuffer4 extends DataGrid{
    public byte[][] keys=null;
    public Object[][] values2=null;
    public RowBuffer4(int rowCount, int colCount){
        super(rowCount,colCount,-1);
        keys=new byte[rowCount][];
        values2=new Object[rowCount][];
    }
    protected void setValues(int row, Object[] values){
        // Stores ArrayUtil.copyOf(values) for the row and then clears that one row's range.
        values2[row]=ArrayUtil.copyOf(values);
        clearRange(row,1);
    }
}
