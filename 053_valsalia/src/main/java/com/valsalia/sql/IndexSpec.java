package com.valsalia.sql;

/**
 * A statement of rule 381 (symbol 25): its text as written and its flag.
 */
class IndexSpec extends AbstractStatement {
	String preparse;
	Boolean flag;

	IndexSpec(String preparse, Boolean flag) {
		this.preparse = preparse;
		this.flag = flag;
	}
}
