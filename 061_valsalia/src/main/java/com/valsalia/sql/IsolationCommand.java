package com.valsalia.sql;

/**
 * Statement 180 (in no file), written from ParserActions, which makes it from a savepoint name,
 * and the connection, which releases that savepoint.
 */
class IsolationCommand extends BaseIndex {
	String savepointName;

	protected IsolationCommand(String savepointName) {
		type = 180;
		this.savepointName = savepointName;
	}
}
