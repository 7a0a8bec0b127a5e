/*
 * Clause of kind 158, the isolation-level key, carrying parsed TransactionOptions.
 */
package com.valsalia.sql;

class IsolationOption extends Clause
{
	protected IsolationOption(TransactionOptions isolationLevel)
	{
		kind = 158;
		transactionOptions = isolationLevel;
	}

	TransactionOptions transactionOptions;
}
