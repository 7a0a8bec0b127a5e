package com.dorlafen.parser;

/**
 * A token a lexer read: its kind, where it starts and ends in the input, and its value (the text,
 * or the number or string it stands for).
 */
public class Token {
	public final int kind;
	public final long start;
	public final long end;
	public final Object value;

	public Token(int kind, long start, long end, Object value) {
		this.kind = kind;
		this.start = start;
		this.end = end;
		this.value = value;
	}
}
