package com.valsalia.expression;

import com.valsalia.global.SqlNode;
import com.valsalia.global.SqlTerm;

import java.sql.SQLException;

/**
 * An SQL expression that can be evaluated.
 */
public interface Expression extends SqlNode, SqlTerm {
    /**
     * Evaluates this expression.
     * @throws SQLException if evaluation fails
     */
    Object evaluate(int threadCount, String optimizingInfo) throws SQLException;

    /**
     * @throws SQLException if evaluation fails
     */
    int compare(int parameter) throws SQLException;

    /** Appends the expression's SQL text; an expression that writes none of its own gives its toString. */
    default StringBuffer appendSql(StringBuffer buf) {
        return buf.append(this);
    }
}
