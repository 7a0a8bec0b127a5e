package com.valsalia.sql;

import com.valsalia.e.ParameterExpr;

/**
 * A statement of rules 379 and 380 (symbol 24): its text as written, its flag and value (null when
 * absent).
 */
class DefaultValue extends AbstractStatement {
	String preparse;
	Boolean flag;
	ParameterExpr value;

	DefaultValue(String preparse, Boolean flag, ParameterExpr value) {
		this.preparse = preparse;
		this.flag = flag;
		this.value = value;
	}
}
