package com.valsalia.expr;

import java.sql.SQLException;

/**
 * Interface for all internal classes identifying
 * group functions, group expression, temporary expression etc.
 */
public interface Accumulator {
    /**
     * Clears any overriding value.
     */
    void reset();

    /**
     * Sets a value that <code>evaluate()</code> returns instead of computing one.
     */
    void setOverride(Object result);

    /**
     * Evaluates the element for the given row.
     */
    Object evaluate(int row, String enc) throws SQLException;
}
