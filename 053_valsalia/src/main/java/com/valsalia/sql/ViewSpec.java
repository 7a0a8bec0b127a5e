package com.valsalia.sql;

/**
 * A statement of rule 383 (symbol 27): its text as written and its flag.
 */
class ViewSpec extends AbstractStatement {
	String preparse;
	Boolean flag;

	ViewSpec(String preparse, Boolean flag) {
		this.preparse = preparse;
		this.flag = flag;
	}
}
