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

    /**
     * Whether value matches any of patterns as LIKE does (% any run, _ any one character), each
     * pattern's value taken for the row at index; null when value is null. ColumnDef and IndexNode
     * match an index key's text against a LIKE condition's values so.
     */
    static Boolean matchesAny(String value, Object[] patterns, int index, String encoding) throws SQLException {
        if (value == null)
            return null;
        for (int i = 0; i < patterns.length; i++) {
            Object pattern = ExprUtil.evaluate(patterns[i], index, encoding);
            if (pattern != null && BinaryValue.like(value, 0, pattern.toString(), 0, null))
                return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
