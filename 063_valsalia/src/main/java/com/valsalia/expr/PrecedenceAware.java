package com.valsalia.expr;

/**
 * An expression that reports its operator precedence and
 * whether it acts as a predicate.
 */
public interface PrecedenceAware
{
	/**
	 * Used to decide whether an operand needs parentheses when printed.
	 */
	public int precedence();
	
	public boolean isPredicate();
}
