package com.valsalia.sql;

class TransactionOption extends StatementBase {
	TransactionSettings transactionOptions;
	
	/**
	 * Statement type 167, wrapping the parsed transaction settings.
	 */
	protected TransactionOption(TransactionSettings to) {
		statementType = 167;
		this.transactionOptions = to;
	}
}
