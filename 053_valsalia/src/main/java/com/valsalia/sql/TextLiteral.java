package com.valsalia.sql;

/**
 * A statement of one text, as the parser reduces it (rule 89).
 */
class TextLiteral extends AbstractStatement {
	String text;

	TextLiteral(String text) {
		this.text = text;
	}
}
