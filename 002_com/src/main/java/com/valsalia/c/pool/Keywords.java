/*
 * Defines nineteen int constants, KEYWORD_0 through KEYWORD_18, each equal to the number in its
 * own name, so the values run from 0 to 18 with no gaps or repeats (18 + 1 = 19 members).
 */
package com.valsalia.c.pool;

/**
 * These are compile-time constants, so the compiler copies each value into every class that reads
 * it; a changed value takes effect only in callers that are rebuilt too.
 */
public class Keywords {

	public static final int KEYWORD_0 = 0;
	public static final int KEYWORD_1 = 1;
	public static final int KEYWORD_2 = 2;
	public static final int KEYWORD_3 = 3;
	public static final int KEYWORD_4 = 4;
	public static final int KEYWORD_5 = 5;
	public static final int KEYWORD_6 = 6;
	public static final int KEYWORD_7 = 7;
	public static final int KEYWORD_8 = 8;
	public static final int KEYWORD_9 = 9;

	public static final int KEYWORD_10 = 10;
	public static final int KEYWORD_11 = 11;
	public static final int KEYWORD_12 = 12;
	public static final int KEYWORD_13 = 13;

	public static final int KEYWORD_14 = 14;
	public static final int KEYWORD_15 = 15;
	public static final int KEYWORD_16 = 16;
	public static final int KEYWORD_17 = 17;

	public static final int KEYWORD_18 = 18;
}
