package com.valsalia.parser;

/**
 * A symbol on the parser's stack: a token from the scanner or the left side of a reduced
 * production, with its value and, for tokens, an int value such as a clause code.
 */
public class ParseSymbol {
	public int sym;
	public int parseState;
	public Object value;
	public int intValue;

	public ParseSymbol(int sym, Object value) {
		this.sym = sym;
		this.value = value;
	}

	public ParseSymbol(int sym, int intValue, Object value) {
		this.sym = sym;
		this.intValue = intValue;
		this.value = value;
	}
}
