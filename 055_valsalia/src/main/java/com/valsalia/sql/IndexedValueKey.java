/*
 * Holds a buffer type with typed column values and writes them onto a string key.
 */
package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;

import java.sql.SQLException;

/**
 * Column values with a buffer type that can be appended to a string key.
 */
public class IndexedValueKey extends ColumnData{

    public int bufferType;

    public byte[][] valueBytes;

    public IndexedValueKey(int selectedIndexParam, int[] columnTypesParam, Object[] values) {
        this.columnTypes = columnTypesParam;
        this.bufferType = selectedIndexParam;
        this.columnValues = values;
    }

    /**
     * Writes '&' and the buffer type as a char, then for each column '&', its type char, '&' and
     * its value. For example, one INTEGER column gives "&", type, "&", type, "&", value.
     */
    public StringBuffer appendTo(StringBuffer sb) {
        sb.append('&');
        sb.append((char) bufferType);
        for (int i = 0; i < columnTypes.length; i++) {
            sb.append('&');
            // value types
            sb.append((char) columnTypes[i]);
            // field values
            sb.append('&');
            // The value is evaluated first, and if evaluation throws an SQLException, the
            // unevaluated value is appended instead.
            try {
                ExprOperators.appendValue(sb, ExprOperators.evaluate(columnValues[i], 1, null));
            } catch (SQLException ignore) {
                ExprOperators.appendValue(sb, columnValues[i]);
            }
        }
        return sb;
    }
}
