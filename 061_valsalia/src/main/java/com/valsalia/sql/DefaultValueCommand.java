package com.valsalia.sql;

/**
 * Statement 190 (in no file), written from ParserActions, which makes it with nothing, and the
 * connection, which gives back its text as a COMMENT row.
 */
class DefaultValueCommand extends BaseIndex {
	protected DefaultValueCommand() {
		type = 190;
	}
}
