package com.valsalia.aggregate;

import java.sql.SQLException;

/**
 * A value computed when a row is read, such as a named reference or a subquery: NamedExpression,
 * NamedValue and SubqueryValue implement it, ExprUtil evaluates it.
 */
public interface Expression {
    /** The value for the row at index, text decoded with encoding. */
    Object evaluate(int index, String encoding) throws SQLException;

    /** Appends the expression's SQL text. */
    StringBuffer appendTo(StringBuffer sql);

    /** A copy that evaluates on its own. */
    Object clone();
}
