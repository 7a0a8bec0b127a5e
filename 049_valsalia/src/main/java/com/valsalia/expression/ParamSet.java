package com.valsalia.expression;

/**
 * The parameter values a statement is executed with, which the connection hands through its
 * execution states (CacheListener, ExecutionState, TableSource) to the result sets; a plain
 * statement passes none (null). Written from those callers, which call no member of it.
 */
public class ParamSet {
}
