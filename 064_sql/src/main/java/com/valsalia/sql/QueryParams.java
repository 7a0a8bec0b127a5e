package com.valsalia.sql;

import com.valsalia.util.ByteArrays;

/**
 * A condition that a statement puts on a table, and the comparison of stored key bytes with the
 * encoded values of a condition.
 */
public class QueryParams {
	/** Operator codes of a condition on a column. */
	public static final int EQUAL = 30;
	public static final int NOT_EQUAL = 31;
	public static final int LESS = 34;
	public static final int LESS_EQUAL = 35;
	public static final int GREATER = 36;
	public static final int GREATER_EQUAL = 37;
	/** A text value starting with the given bytes. */
	public static final int STARTS_WITH = 38;
	public static final int IN = 40;
	public static final int BETWEEN = 41;
	public static final int IS_NULL = 96;
	public static final int IS_NOT_NULL = 99;

	/** Bits of match(): the value matches, no later value can match, no earlier value can. */
	public static final int MATCHES = 1;
	public static final int BEYOND = 2;
	public static final int BEFORE = 4;

	/** Id of the index the condition is put through, or null. */
	public String indexName;
	/** 1 and 2 for conditions an index answers alone; others are evaluated row by row. */
	public int kind;
	/** The condition, and the values of its parameters. */
	public Object expression;
	public Object parameters;
	/** The index expression the condition goes through. */
	public Object indexExpression;
	/** Whether the result may not be cached, and whether found rows are checked again. */
	public boolean noCache;
	public boolean recheck;

	/** The operator of a condition on one column. */
	public int operator;
	/** The value of that condition, or Object[] of values. */
	public Object value;

	/** The condition in the form an index answers: an expression tree as the parser gave it. */
	public static Object normalize(QueryParams query, Object condition, int mode, String charset) {
		return condition;
	}

	/** The key of a condition in a table's result cache: its index and its text. */
	public static String toKey(QueryParams query, Object condition) {
		return query.indexName + "|" + com.valsalia.expr.SqlWriter.toSql(condition);
	}

	/** The key value a condition looks for: its value, or else its expression's value. */
	public static Object evaluate(QueryParams query, Object expression, int mode, String charset)
			throws java.sql.SQLException {
		return com.valsalia.expr.Evaluator.evaluate(query.value != null ? query.value : expression, mode, charset);
	}

	/** The key in a table's result cache of a condition looking for a key value. */
	public static String cacheKey(QueryParams query, Object keyValue) {
		StringBuilder sb = new StringBuilder(String.valueOf(query.indexName)).append('|');
		if (keyValue instanceof Object[]) {
			sb.append(java.util.Arrays.deepToString((Object[]) keyValue));
		} else if (keyValue instanceof byte[]) {
			sb.append(java.util.Arrays.toString((byte[]) keyValue));
		} else {
			sb.append(keyValue);
		}
		return sb.toString();
	}

	/**
	 * Compares the field bytes at offset with the encoded values of one condition. Keys are in
	 * ascending byte order (descending for a descending index), so the result also tells whether
	 * keys after this one (BEYOND) or before it (BEFORE) can still match.
	 */
	public static int match(boolean descending, byte[] data, int offset, int sqlType, byte[][] operand,
			int operandType, int operator) {
		int before = descending ? BEYOND : BEFORE;
		int beyond = descending ? BEFORE : BEYOND;
		switch (operator) {
		case IS_NULL:
		case IS_NOT_NULL: {
			boolean isNull = data[offset] == 0;
			if (operator == IS_NULL) {
				return isNull ? MATCHES : beyond;
			}
			return isNull ? before : MATCHES;
		}
		case IN: {
			if (operand.length == 0) {
				return beyond;
			}
			for (int i = 0; i < operand.length; i++) {
				if (compare(data, offset, operand[i]) == 0) {
					return MATCHES;
				}
			}
			if (compare(data, offset, operand[0]) < 0) {
				return before;
			}
			return compare(data, offset, operand[operand.length - 1]) > 0 ? beyond : 0;
		}
		case BETWEEN: {
			if (compare(data, offset, operand[0]) < 0) {
				return before;
			}
			return compare(data, offset, operand[1]) > 0 ? beyond : MATCHES;
		}
		case STARTS_WITH: {
			int c = compare(data, offset, operand[0]);
			return c == 0 ? MATCHES : c < 0 ? before : beyond;
		}
		}
		int c = compare(data, offset, operand[0]);
		switch (operator) {
		case EQUAL:
			return c == 0 ? MATCHES : c < 0 ? before : beyond;
		case NOT_EQUAL:
			return c == 0 ? 0 : MATCHES;
		case LESS:
			return c < 0 ? MATCHES : beyond;
		case LESS_EQUAL:
			return c <= 0 ? MATCHES : beyond;
		case GREATER:
			return c > 0 ? MATCHES : before;
		case GREATER_EQUAL:
			return c >= 0 ? MATCHES : before;
		default:
			return 0;
		}
	}

	/** The stored bytes against a value of as many bytes, unsigned. */
	private static int compare(byte[] data, int offset, byte[] value) {
		return ByteArrays.compare(data, offset, value.length, value, 0, value.length);
	}
}
