package com.valsalia.sql;

/**
 * Statement 180 (in no file), written from ParserActions, which makes it from a savepoint name,
 * and the connection, which sets a savepoint of that name.
 */
class SavepointNameCommand extends BaseIndex {
	String savepointName;

	protected SavepointNameCommand(String savepointName) {
		type = 180;
		this.savepointName = savepointName;
	}
}
