package com.valsalia.sql;

import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Operation;

import java.sql.SQLException;

/**
 * An index's parameters under one operator (missing from the first commit, written from
 * AbstractTable2, which uses one where the keys cover the table's leading columns with one plain
 * operator, and TypedParamsEncoder, whose form it keeps with that one id): the operator, and the
 * columns and values as TypedParams holds them.
 */
public class UniformParamsEncoder extends TypedParams {
    public int columnId;

    public UniformParamsEncoder(int columnId, int[] columnTypes, Object[] columnValues) {
        this.columnId = columnId;
        this.columnTypes = columnTypes;
        this.columnValues = columnValues;
    }

    /** Each value as TypedParamsEncoder writes it, under the one id. */
    public StringBuffer appendTo(StringBuffer sb) {
        for (int i = 0; i < columnTypes.length; i++) {
            sb.append('&').append((char) columnId).append('&').append((char) columnTypes[i]).append('&');
            try {
                Converter.append(sb, Operation.evaluate(columnId, columnValues[i], 1, null));
            } catch (SQLException ex) {
                Converter.append(sb, columnValues[i]);
            }
        }
        return sb;
    }
}
