package com.valsalia.sql;

/**
 * The plan of an INSERT: its rows as given (source) with their arguments, and resolved once the
 * values are known.
 */
public class InsertPlan extends ExecutionPlan {
    protected Object source;
    protected Object[] sourceArgs;
    protected Object resolved;
}
