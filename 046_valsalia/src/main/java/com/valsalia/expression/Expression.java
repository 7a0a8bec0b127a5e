package com.valsalia.expression;

import java.sql.SQLException;

/**
 * A value that a statement gives as an expression (a function, an operation, a column reference)
 * and that is worked out each time it is used, as against a constant.
 */
public abstract class Expression {
    /**
     * @param flags how the value is asked for (1 while rows are written or indexed)
     * @param encoding character set of the table's text
     */
    public abstract Object evaluate(int flags, String encoding) throws SQLException;
}
