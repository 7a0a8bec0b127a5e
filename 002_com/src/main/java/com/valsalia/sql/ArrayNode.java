package com.valsalia.sql;

/**
 * The plan of a command that sets values of its query's first table: the values (items) and the
 * table's columns each is set to (indexes, an int[] with one column per value, or an int[][] where
 * a value is a row that sets several columns), and the conditions of the rows it sets (options).
 * Written from HxttParameterMetaData (in no file).
 */
class ArrayNode extends PlanBase {
    protected Object[] items;
    protected Object indexes;
    protected ColumnChecker options;
}
