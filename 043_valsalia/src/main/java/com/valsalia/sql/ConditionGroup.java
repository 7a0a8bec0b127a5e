package com.valsalia.sql;

/**
 * The two sides of a comparison in a WHERE clause as the planner keeps them for a table: the
 * tables the comparison refers to, and per side its field path (ending in the field number), field name
 * and weight (0 once the side is of no use to an index).
 */
public class ConditionGroup {
    public int[] tableRefs;
    public int[][] fieldPaths;
    public String[] fieldNames;
    public int[] weights;

    /** Exchanges the two sides, as when the comparison is reversed to put an indexed field first. */
    public void swap() {
        int[] path = fieldPaths[0];
        fieldPaths[0] = fieldPaths[1];
        fieldPaths[1] = path;
        String name = fieldNames[0];
        fieldNames[0] = fieldNames[1];
        fieldNames[1] = name;
        int weight = weights[0];
        weights[0] = weights[1];
        weights[1] = weight;
    }
}
