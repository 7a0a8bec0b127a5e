/*
 * Holds the operation code, operand, subquery and label fields that expression nodes inherit.
 */
package com.valsalia.sql;

/**
 * 表达式节点的共用抽象类。
 * <P>
 */
abstract class ExpressionBase {

    protected int opCode;
    protected TreeNode[] arguments;

    protected SubqueryResult[] subqueries;
    protected String label;
}
