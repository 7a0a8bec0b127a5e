package com.valsalia.expression;

/**
 * A comparison of a WHERE clause as the planner hands it to a table: its operator and the value a
 * field is compared with. reverse exchanges its sides (mirroring the operator), so that the
 * indexed field comes first. The parser that builds comparisons is the SQL engine's.
 */
public interface Predicate {
    int getOperator();

    Object getValue();

    void reverse();
}
