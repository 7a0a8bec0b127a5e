/*
 * Wraps a TransactionSettings value in a BaseIndex tagged with its own type code.
 */
package com.valsalia.sql;

class ExpressionWrapper extends BaseIndex
{
	TransactionSettings wrapped;

	protected ExpressionWrapper(TransactionSettings e)
	{
		type = 40 + 127; // ExpressionWrapper
		wrapped = e;
	}
}
