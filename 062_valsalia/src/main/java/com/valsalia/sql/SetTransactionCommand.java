package com.valsalia.sql;

/**
 * SET TRANSACTION, which BaseConnection runs under command type 134 by applying its options to
 * the connection.
 */
class SetTransactionCommand extends AbstractWriter {
	protected TxOptions options;

	protected SetTransactionCommand(TxOptions options) {
		commandType = 134;
		this.options = options;
	}
}
