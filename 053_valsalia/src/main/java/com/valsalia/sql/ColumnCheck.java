package com.valsalia.sql;

/**
 * A statement of rule 378 (symbol 23): its text as written and its flag.
 */
class ColumnCheck extends AbstractStatement {
	String preparse;
	Boolean flag;

	ColumnCheck(String preparse, Boolean flag) {
		this.preparse = preparse;
		this.flag = flag;
	}
}
