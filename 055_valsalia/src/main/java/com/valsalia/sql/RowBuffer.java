/*
 * Extends GridBuffer with one key slot and one value slot per row, both sized to the row count.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

/**
 * 行数据缓存,保存每行的键和值。
 */
public class RowBuffer extends GridBuffer {

    public byte[][] rowKeys = null;

    public Object[][] rowValues = null;

    /**
     * 创建读取表的数据的缓存
     *
     * @param maxRows 行数
     * @param cc 列数
     */
    public RowBuffer(int maxRows, int cc) {
        super(maxRows, cc, -1);
        rowKeys = new byte[maxRows][];
        rowValues = new Object[maxRows][];
    }


    /**
     * Stores a copy of the values at the given row, then calls clearRange on that one row.
     */
    protected void setValues(int offset, Object[] stream) {
        rowValues[offset] = ArrayUtil.copyOf(stream);
        clearRange(offset, 1);
    }
}
