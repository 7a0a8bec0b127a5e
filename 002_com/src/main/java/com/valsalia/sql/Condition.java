package com.valsalia.sql;

/**
 * What the index planner knows of one term of a query's condition: the tables it reads (tables),
 * and for each operand the tables its value comes from, the column it names and its kind flag
 * (0 once it is a plain value; IndexColumn.isExpression tells an expression). AbstractTable moves
 * a term an index can serve into an index plan, its column side first. Written from AbstractTable
 * (in no file).
 */
class Condition {
    protected int[] tables;
    protected int[][] operandTables;
    protected String[] operandNames;
    protected int[] operandFlags;

    /** Swaps the two operands' entries, as the term is turned around (BinaryValue.invert). */
    protected void swapOperands() {
        int[] tables = operandTables[0];
        operandTables[0] = operandTables[1];
        operandTables[1] = tables;
        String name = operandNames[0];
        operandNames[0] = operandNames[1];
        operandNames[1] = name;
        int flags = operandFlags[0];
        operandFlags[0] = operandFlags[1];
        operandFlags[1] = flags;
    }
}
