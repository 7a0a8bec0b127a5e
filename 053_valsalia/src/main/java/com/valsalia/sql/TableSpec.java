package com.valsalia.sql;

/**
 * A statement of rule 382 (symbol 26): its text as written and its flag.
 */
class TableSpec extends AbstractStatement {
	String preparse;
	Boolean flag;

	TableSpec(String preparse, Boolean flag) {
		this.preparse = preparse;
		this.flag = flag;
	}
}
