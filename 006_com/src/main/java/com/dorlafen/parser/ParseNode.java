package com.dorlafen.parser;

/**
 * A grammar symbol: a token a lexer read or a rule a parser reduced. It holds its kind, where it
 * starts and ends in the input (-1 when a reduction gives it no place), and its value (the text,
 * the number or string it stands for, or what a reduction built).
 */
public class ParseNode {
	public final int kind;
	public final long start;
	public final long end;
	public Object value;

	public ParseNode(int kind, long start, long end, Object value) {
		this.kind = kind;
		this.start = start;
		this.end = end;
		this.value = value;
	}

	public ParseNode(int kind, Object value) {
		this(kind, -1, -1, value);
	}
}
