package com.valsalia.expr;

/**
 * An item of a FROM list or a function's table argument as the parser reads it: a table, a
 * parameter, a subquery or a derived table.
 */
public interface Expression {
}
