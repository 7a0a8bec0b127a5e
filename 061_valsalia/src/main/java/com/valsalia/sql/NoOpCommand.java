package com.valsalia.sql;

/**
 * Statement 177 (in no file), written from ParserActions, which makes it with nothing, and the
 * connection, which commits for it.
 */
class NoOpCommand extends BaseIndex {
	protected NoOpCommand() {
		type = 177;
	}
}
