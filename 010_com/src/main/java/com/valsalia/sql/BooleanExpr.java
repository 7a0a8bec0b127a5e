/*
 * A string expression that also carries a Boolean value, built with code 19.
 */
package com.valsalia.sql;

class BooleanExpr extends StringExpr {
	
	protected BooleanExpr(Boolean operator2, String sqlText) {
		super(19, sqlText);
		this.value2 = operator2;
	}
	
	protected Boolean value2;
	
	
}
