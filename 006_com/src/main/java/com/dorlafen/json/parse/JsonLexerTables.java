package com.dorlafen.json.parse;

/**
 * The JSON lexer's character classes. This release ships its lexer tables empty, so the lexer
 * reads no input.
 */
final class JsonLexerTables {
	static final short[] CHAR_CLASSES = {};

	private JsonLexerTables() {
	}
}
