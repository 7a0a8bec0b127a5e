package com.valsalia.sql;

/**
 * A statement of one text, as the parser reduces it (rule 92).
 */
class OrderSpec extends AbstractStatement {
	String text;

	OrderSpec(String text) {
		this.text = text;
	}
}
