package com.valsalia.sql.text;

/**
 * Evaluates a column to an int.
 */
interface RowEvaluator
{
	/**
	 * Returns the int value that this evaluator computes for the given column.
	 */
	int evaluate(Column col);
}
