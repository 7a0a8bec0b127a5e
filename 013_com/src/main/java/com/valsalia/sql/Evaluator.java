package com.valsalia.sql;

/**
 * A source of values for a row set: a column, or a row set whose rows a condition picks.
 */
public interface Evaluator {
    /** The condition rows must meet; null for all. */
    Object getCondition();
}
