package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;

import java.sql.SQLException;

public class KeyedValueList extends IndexedValueList {

    public int[] keys = null;

    public byte[][][] encodedValues;

    public KeyedValueList(int[] keyArray, int[] fixIndexArray, Object[] list) {
        keys = keyArray;
        indexes = fixIndexArray;
        valueArray = list;
        // One slot per fix index, each null until filled.
        encodedValues = new byte[fixIndexArray.length][][];
    }

    /**
     * Each entry appends '&', the key as a char, '&', the index as a char, '&', then the value, so
     * keys must be at least as long as indexes. If ExprUtil.convert throws, the raw value is
     * appended instead.
     */
    public StringBuffer appendTo(StringBuffer sqlBuilder) {

        for (int index = 0; index < indexes.length; ++index) {

            sqlBuilder.append('&');
            sqlBuilder.append((char) keys[index]);
            sqlBuilder.append('&');
            sqlBuilder.append((char) indexes[index]);
            sqlBuilder.append('&');
            try {
                ExprUtil.appendSql(sqlBuilder,
                        ExprUtil.convert(
                                keys[index], valueArray[index],
                                1, null));
            } catch (SQLException e) {
                ExprUtil.appendSql(sqlBuilder, valueArray[index]);
            }

        }

        return sqlBuilder;
    }

}
