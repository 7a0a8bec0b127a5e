/*
 * Expression node that keeps a given SQL text under operation code 178.
 */
package com.valsalia.sql;

class KeywordToken extends ExpressionBase {
	String sqlText;

	protected KeywordToken(String s) {
		opCode = 178;
		sqlText = s;
	}
}
