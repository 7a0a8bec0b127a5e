package com.dorlafen.json.parse;

/**
 * The extended JSON lexer's character classes and transitions. This release ships its lexer
 * tables empty, so the lexer reads no input.
 */
final class JsonLexerExtTables {
	static final short[] CHAR_CLASSES = {};
	static final short[][] TRANSITIONS = {};

	private JsonLexerExtTables() {
	}
}
