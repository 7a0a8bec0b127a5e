package com.valsalia.sql;

/**
 * Statement node of type 167 carrying parsed TransactionSettings.
 */
class TransactionOption extends BaseIndex {
	TransactionSettings transactionOptions;
	
	protected TransactionOption(TransactionSettings to) {
		type = 167;
		this.transactionOptions = to;
	}
}
