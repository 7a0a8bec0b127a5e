package com.valsalia.expression;

/**
 * A comparison of two operands (missing from the first commit, written from its callers): its
 * operator code (1036 =, as UniqueKeyIndex and InformationParserResultSet read it) and its left
 * and right operands, each a column or an expression. IndexExpressionBuilder keys an index by it.
 */
public class Condition {
	public Object left;
	public int operator;
	public Object right;
}
