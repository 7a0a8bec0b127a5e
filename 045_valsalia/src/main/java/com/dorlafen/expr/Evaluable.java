package com.dorlafen.expr;

import java.sql.SQLException;

/**
 * A term of an SQL expression that has a value only when it is evaluated: a column's default or
 * computed value, a condition, a function call.
 */
public interface Evaluable {
    /** The term's value, with the connection's value mode and encoding. */
    Object evaluate(int mode, String encoding) throws SQLException;
}
