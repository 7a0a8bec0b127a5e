package com.dorlafen.expression;

import com.dorlafen.value.ValueGetter;

import java.sql.SQLException;

/**
 * A node of an SQL expression: a column, constant, parameter, operation, function, aggregate or
 * subquery. It gives its value at a row, the size of that value, its SQL type, and its SQL text.
 */
public interface Expression extends ValueGetter {
    /** The size of the value at row ROW, in the unit of its type: chars, bytes or digits. */
    int evaluateCode(int row) throws SQLException;

    /** The java.sql.Types code of the values, or -80298029 when it isn't known yet. */
    int getSqlType();

    /** Appends the SQL text of the expression. */
    StringBuffer appendTo(StringBuffer sb);

    Object clone();
}
