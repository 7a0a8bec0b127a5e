package com.valsalia.sql;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * A condition a table's rows are filtered by. Written from the Access index code: the index pages
 * test each entry's key bytes against a condition's encoded values with match, and an index search
 * on text keys sets needsRecheck so the rows it gives are tested again. AbstractRowCursor (which
 * named it IndexCondition) and AbstractTable read its parts, as their prepareRecord takes it; it
 * is the comparison (an Expression) whose value a table reads for a row (fetchValue).
 */
public class RecordMatcher extends com.valsalia.expression.Expression {

	/** Entry satisfies the condition. */
	public static final int MATCH = 1;
	/** No entry after this one, in key order, can satisfy it. */
	public static final int STOP = 2;
	/** No entry under this one (keys up to it) can satisfy it. */
	public static final int SKIP_BELOW = 4;
	/** Entry's key equals the (first) value. */
	public static final int EQUAL = 8;

	/** The rows an index gave must be tested again against the whole condition. */
	public boolean needsRecheck;

	/** The condition's number in its statement; a chain of conditions is keyed by its first's. */
	public int id;
	/** The condition's kind (AbstractRowCursor.makeRecord: 1036 a row number, 1078 a range, 1081 a list). */
	public int type;
	/** The operator the table's index is searched with (AbstractTable.prepareRecord, AccessTable.createCursor). */
	public int operator;
	/** The value compared with, and its SQL type. */
	public Object value;
	public int valueType;
	/** The expression the value is taken from (AbstractRowCursor) or the values an index is searched for (AccessTable). */
	public Object operand;
	/** The name of the index the condition is on. */
	public String indexKey;
	/** The order its rows are read in (78 as found, 79 reversed). */
	public int order;
	/** Its rows are neither looked up in nor put into the table's result cache. */
	public boolean uncached;

	public RecordMatcher() {
	}

	/** A condition on an index, as IndexOptimizer makes one of the key it encodes. */
	public RecordMatcher(int operator, int type, Object operand, Object value, String indexKey, int id) {
		this.operator = operator;
		this.type = type;
		this.operand = operand;
		this.value = value;
		this.indexKey = indexKey;
		this.id = id;
	}

	/** The comparison read from the other side: &gt; and &lt;, &gt;= and &lt;= change places. */
	@Override
	public void swapSides() {
		switch (this.operator) {
		case 1031:
			this.operator = 1032;
			break;
		case 1032:
			this.operator = 1031;
			break;
		case 1033:
			this.operator = 1034;
			break;
		case 1034:
			this.operator = 1033;
			break;
		default:
			break;
		}
	}

	private static int compare(byte[] data, int start, int length, byte[] value) {
		byte[] v = value == null ? new byte[0] : value;
		if (data == null)
			return v.length == 0 ? 0 : -1;
		return Arrays.compareUnsigned(data, start, start + length, v, 0, v.length);
	}

	private static boolean startsWith(byte[] data, int start, int length, byte[] value) {
		if (data == null || value == null || value.length > length)
			return value == null || value.length == 0;
		return Arrays.equals(data, start, start + value.length, value, 0, value.length);
	}

	/**
	 * Tests the key bytes data[start, start + length) (null for a null key) against the encoded
	 * values under the operator code: 1031 &gt;, 1032 &lt;, 1033 &gt;=, 1034 &lt;=, 1035 !=,
	 * 1036/1037/1082 =, 1071 starts with, 1078 between values[0] and values[1] (both included),
	 * 1081 one of the values (in ascending order), 1091/1093 every key. Returns the MATCH, STOP,
	 * SKIP_BELOW and EQUAL bits.
	 */
	public static int match(byte[] data, int start, int length, byte[][] values, int operator) throws SQLException {
		int c;
		switch (operator) {
		case 1091:
		case 1093:
			return MATCH;
		case 1031:
			c = compare(data, start, length, values[0]);
			return c > 0 ? MATCH : SKIP_BELOW | (c == 0 ? EQUAL : 0);
		case 1032:
			c = compare(data, start, length, values[0]);
			return c < 0 ? MATCH : STOP | (c == 0 ? EQUAL : 0);
		case 1033:
			c = compare(data, start, length, values[0]);
			return c >= 0 ? MATCH | (c == 0 ? EQUAL : 0) : SKIP_BELOW;
		case 1034:
			c = compare(data, start, length, values[0]);
			return c <= 0 ? MATCH | (c == 0 ? EQUAL : 0) : STOP;
		case 1035:
			c = compare(data, start, length, values[0]);
			return c != 0 ? MATCH : EQUAL;
		case 1036:
		case 1037:
		case 1082:
			c = compare(data, start, length, values[0]);
			return c == 0 ? MATCH | EQUAL : c > 0 ? STOP : SKIP_BELOW;
		case 1071:
			if (startsWith(data, start, length, values[0]))
				return MATCH | (compare(data, start, length, values[0]) == 0 ? EQUAL : 0);
			return compare(data, start, length, values[0]) > 0 ? STOP : SKIP_BELOW;
		case 1078: {
			int low = compare(data, start, length, values[0]);
			int high = compare(data, start, length, values[1]);
			int bits = low == 0 ? EQUAL : 0;
			if (low < 0)
				return bits | SKIP_BELOW;
			if (high > 0)
				return bits | STOP;
			return bits | MATCH;
		}
		case 1081: {
			if (compare(data, start, length, values[0]) < 0)
				return SKIP_BELOW;
			for (byte[] value : values)
				if (compare(data, start, length, value) == 0)
					return MATCH | EQUAL;
			return compare(data, start, length, values[values.length - 1]) > 0 ? STOP : 0;
		}
		default:
			throw com.valsalia.global.ConversionErrors.create("Unknown index operator " + operator, 0x22000);
		}
	}

	/**
	 * The key the rows of a condition on a value are cached under in the table's result cache
	 * (AbstractTable.prepareRecord; AbstractRowCursor, which named it keyOf, finds a cached partial
	 * result by it): the index, the condition's kind and operator, then the value's text.
	 */
	public static String toExpression(RecordMatcher match, Object value) {
		StringBuilder key = new StringBuilder().append(match.indexKey).append((char) match.type)
				.append((char) match.operator).append('&');
		appendText(key, value);
		return key.toString();
	}

	private static void appendText(StringBuilder key, Object value) {
		if (value instanceof byte[]) {
			key.append(com.valsalia.global.ArrayUtil.toHexString((byte[]) value));
		} else if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			for (int i = 0; i < values.length; i++) {
				key.append(i == 0 ? "(" : ",");
				appendText(key, values[i]);
			}
			key.append(')');
		} else {
			key.append(value);
		}
	}
}
