/*
 * StringExpr that carries a string option value under type code 149.
 */
package com.valsalia.sql;

class StringOption extends StringExpr {
	protected StringOption(String value) {
		super(149, value);
	}
}
