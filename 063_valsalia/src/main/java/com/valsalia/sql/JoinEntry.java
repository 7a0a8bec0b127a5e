package com.valsalia.sql;

/**
 * One WHERE condition as the planner weighs it for joins and indexes (missing from the first
 * commit; written from QueryPlanner.buildJoinPlan, which makes one a condition, and the plan
 * steps that read it): the source slots the condition touches, its operands (the two sides of a
 * comparison, else the condition itself), and per operand the slots it reads, its SQL text and how
 * well the operand's source can serve it through an index (0 for not at all).
 */
class JoinEntry {
    protected int[] slots;
    protected Object[] operands;
    protected int[][] operandSlots;
    protected String[] operandSql;
    protected int[] indexSupport;
}
