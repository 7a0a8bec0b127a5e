/*
 * Common fields for expression nodes: a type code, operand and child nodes, an alias and the text.
 */
package com.valsalia.sql;

/**
 *Base for all expressions
 */
abstract class ExpressionBase {

	protected int type;
	protected ExpressionBase[] operands;
	protected ExpressionBase[] children;
	protected String alias;
	protected String text;
}
