package com.valsalia.sql;

/** RELEASE SAVEPOINT name, as ParserActions builds it; SAVEPOINT name, the other command of type 180, is SqlText. */
class SqlName extends Command {
	protected String savepointName;

	protected SqlName(String savepointName) {
		type = 180;
		this.savepointName = savepointName;
	}
}
