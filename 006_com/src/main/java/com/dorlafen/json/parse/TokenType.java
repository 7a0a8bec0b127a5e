/*
 * Integer token codes 0 to 13, one constant for each code. The lexers pass codes in this range
 * when they build ParseNode values.
 */
package com.dorlafen.json.parse;

public class TokenType {
	public static final int TOKEN_0 = 0;

	public static final int TOKEN_1 = 1;

	public static final int TOKEN_2 = 2;

	public static final int TOKEN_3 = 3;

	public static final int TOKEN_4 = 4;

	public static final int TOKEN_5 = 5;

	public static final int TOKEN_6 = 6;

	public static final int TOKEN_7 = 7;

	public static final int TOKEN_8 = 8;

	public static final int TOKEN_9 = 9;

	public static final int TOKEN_10 = 10;

	public static final int TOKEN_11 = 11;

	public static final int TOKEN_12 = 12;

	public static final int TOKEN_13 = 13;

}
