package com.valsalia.sql;

/**
 * Statement 178 (in no file), written from ParserActions, which makes it from a savepoint name,
 * and the connection, which rolls back to it.
 */
class SavepointCommand extends BaseIndex {
	String savepointName;

	protected SavepointCommand(String savepointName) {
		type = 178;
		this.savepointName = savepointName;
	}
}
