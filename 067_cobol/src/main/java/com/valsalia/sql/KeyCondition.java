package com.valsalia.sql;

/**
 * How an index search compares the keys with the searched key: =, <, <=, > or >=.
 */
public class KeyCondition {
	public static final int EQUAL = 0, LESS = 1, LESS_EQUAL = 2, GREATER = 3, GREATER_EQUAL = 4;

	public final int operator;

	public KeyCondition(int operator) {
		this.operator = operator;
	}

	/** Whether a key compared with the searched key (c < 0: less) meets the condition. */
	public boolean accepts(int c) {
		switch (operator) {
		case LESS:
			return c < 0;
		case LESS_EQUAL:
			return c <= 0;
		case GREATER:
			return c > 0;
		case GREATER_EQUAL:
			return c >= 0;
		default:
			return c == 0;
		}
	}
}
