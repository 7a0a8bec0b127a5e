package com.valsalia.expression;

/**
 * The parameter values a statement is executed with, which the connection hands through its
 * execution states (CacheListener, ExecutionState, TableSource) to the result sets; a plain
 * statement passes none (null). Each batch row holds a value and its SQL type per parameter
 * marker (values[row][index], types[row][index]); row is the batch row being run, as a callable
 * statement copies a nested call's parameters in and out of it and the markers (Variable) read it.
 * Written from those callers.
 */
public class ParamSet {
    public int[][] types;
    public Object[][] values;
    public int row;
}
