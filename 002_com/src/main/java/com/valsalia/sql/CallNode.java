package com.valsalia.sql;

/**
 * The plan of a command that writes rows of values into its query's first table: the rows of
 * values (args, each in the order of indexes, the table's columns they go to), the conditions it
 * tests (options) or else the subquery whose rows it writes. Written from HxttParameterMetaData
 * (in no file).
 */
class CallNode extends PlanBase {
    protected Object[][] args;
    protected int[] indexes;
    protected ColumnChecker options;
    protected Object subquery;
}
