package com.valsalia.sql;

import com.valsalia.global.NamePath;

/**
 * 代表 PreparedStatement 和 CallableStatement 的一项或多项参数
 */
public abstract class TypedParams
    implements NamePath
{
    /**
     * 数据类型
     */
    public int[] columnTypes;

    /**
     *参数值
     */
    public Object[] columnValues = null;
}
