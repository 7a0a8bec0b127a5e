package com.valsalia.country;

import java.sql.SQLException;

/**
 * An operand of an SQL expression: a column, a parameter, a constant, a function, a subquery. It
 * evaluates to a value under a collation mode and an encoding (Operators.resolve), and reports
 * the length of its value (Operators.valueLength).
 * <p>
 * The operand classes name these operations differently: evaluate or resolve, length, byteLength
 * or encodedLength. Each pair of names stands for one operation, so an operand implements one of
 * the names and the defaults here hand the others on to it.
 */
public interface Expression extends com.dorlafen.global.SqlAppendable {
    default Object evaluate(int collationMode, String encoding) throws SQLException {
        return resolve(collationMode, encoding);
    }

    default Object resolve(int collationMode, String encoding) throws SQLException {
        return evaluate(collationMode, encoding);
    }

    /** The length of the value under the given type. */
    default int length(int jdbcType, int collationMode, String encoding) throws SQLException {
        return Operators.valueLength(evaluate(collationMode, encoding), jdbcType, collationMode, encoding);
    }

    default int byteLength(int jdbcType, int collationMode, String encoding) throws SQLException {
        return length(jdbcType, collationMode, encoding);
    }

    default int encodedLength(int jdbcType, int collationMode, String encoding) throws SQLException {
        return length(jdbcType, collationMode, encoding);
    }

    /** Appends the operand's SQL text. */
    StringBuffer appendTo(StringBuffer buffer);
}
