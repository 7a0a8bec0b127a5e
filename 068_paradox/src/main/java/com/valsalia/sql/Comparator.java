package com.valsalia.sql;

/**
 * A comparison of a column with a value, and the operators that searches compare with. The status
 * of a key against an operator is a set of bits: 1 it matches, 2 it lies beyond the range searched
 * (so the keys after it don't match either), 4 it lies before that range.
 */
public class Comparator {
	public static final int EQUAL = 30;
	public static final int NOT_EQUAL = 31;
	public static final int LESS = 32;
	public static final int LESS_EQUAL = 33;
	public static final int GREATER = 34;
	public static final int GREATER_EQUAL = 35;
	public static final int LIKE = 36;
	public static final int IN = 38;
	public static final int BETWEEN = 39;
	public static final int IS_NULL = 93;
	public static final int ANY = 96;

	/** The operator. */
	public int operator;
	/** The value, or an Object[] of values for a key of several columns. */
	public Object value;

	public Comparator(int operator, Object value) {
		this.operator = operator;
		this.value = value;
	}

	/** Status of a key that compares to the value as match (negative: less) in an ascending index. */
	public static int ascendingStatus(int match, int op) {
		switch (op) {
		case EQUAL:
			return match == 0 ? 1 : match > 0 ? 2 : 4;
		case NOT_EQUAL:
			return match != 0 ? 1 : 0;
		case LESS:
			return match < 0 ? 1 : 2;
		case LESS_EQUAL:
			return match <= 0 ? 1 : 2;
		case GREATER:
			return match > 0 ? 1 : 4;
		case GREATER_EQUAL:
			return match >= 0 ? 1 : 4;
		default:
			return 1;
		}
	}

	/** The same in a descending index, where before and beyond trade places. */
	public static int descendingStatus(int match, int op) {
		int s = ascendingStatus(match, op);
		return (s & 1) | ((s & 2) << 1) | ((s & 4) >> 1);
	}
}
