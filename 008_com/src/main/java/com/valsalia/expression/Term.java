package com.valsalia.expression;

/**
 * A term of a parsed expression, as a procedure call takes its arguments and its return target:
 * the position among the statement's parameter values of the parameter it stands for.
 */
public interface Term {

	int getOffset();
}
