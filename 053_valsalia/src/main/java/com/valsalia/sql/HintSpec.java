package com.valsalia.sql;

/**
 * A statement of one text, as the parser reduces it (rule 93).
 */
class HintSpec extends AbstractStatement {
	String text;

	HintSpec(String text) {
		this.text = text;
	}
}
