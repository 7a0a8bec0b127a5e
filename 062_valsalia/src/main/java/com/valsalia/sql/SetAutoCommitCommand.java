package com.valsalia.sql;

/**
 * START TRANSACTION, which BaseConnection runs under command type 135 by turning auto-commit off
 * and applying its options, if any, to the connection.
 */
class SetAutoCommitCommand extends AbstractWriter {
	protected TxOptions options;

	protected SetAutoCommitCommand(TxOptions options) {
		commandType = 135;
		this.options = options;
	}
}
