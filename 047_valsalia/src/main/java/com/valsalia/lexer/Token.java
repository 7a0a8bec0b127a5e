package com.valsalia.lexer;

import com.valsalia.lalr.Symbol;

/**
 * A token the JSON lexers (JsonLexer, CompactLexer) scan: its terminal number, its start and end
 * offsets in the text, and its value (the text, a number or a string), handed to the parser as its
 * next symbol.
 */
public class Token extends Symbol {
	public final long start;
	public final long end;

	public Token(int type, long start, long end, Object value) {
		super(type, value);
		this.start = start;
		this.end = end;
	}
}
