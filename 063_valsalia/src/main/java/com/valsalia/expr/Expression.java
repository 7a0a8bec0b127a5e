package com.valsalia.expr;

import java.sql.SQLException;

/**
 * A value computed per row (missing from the first commit; the members are those its
 * implementors write: SqlPredicate, UnaryPredicate, FunctionCall, ColumnInfo, SequenceFunction,
 * Wrapper): its value for a row, its SQL text, and the size its value needs.
 */
public interface Expression {
    /** The value for row n; text is encoded with encoding. */
    Object evaluate(int n, String encoding) throws SQLException;

    /** Appends the expression's SQL text. */
    StringBuffer appendSql(StringBuffer buffer);

    /** The display size of the value for row n. */
    int estimateSize(int n) throws SQLException;
}
