package com.valsalia.xml.parse;

/**
 * The characters a parser reads, as SelectParser hands its text to the SQL lexer.
 */
public class CharArrayScanner {
	private final char[] chars;

	public CharArrayScanner(char[] chars) {
		this.chars = chars;
	}

	/** The text read. */
	public String toString() {
		return new String(chars);
	}
}
