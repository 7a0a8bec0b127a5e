package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser2.QueryRunner;
import com.dorlafen.sql.Column;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.expression.Filter;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A single filter predicate combining a left-hand expression with an
 * operator and an optional right-hand value.
 *
 * <p>FilterCondition extends {@link Filter}. The {@link #evaluate(int, String)}
 * method dispatches to different evaluation modes based on the
 * {@link #mode} field. The static helpers compare key bytes against sorted
 * key entries and return result bits.</p>
 *
 * @see Filter
 */
public class FilterCondition extends Filter {

	/** Evaluates as the parent expression. */
	public static final int MODE_SCALAR = 0;

	/** Every left-hand value must evaluate to true. */
	public static final int MODE_ALL = 1;

	/** Every left-hand value must evaluate to true. */
	public static final int MODE_ANY = 2;

	/** Every left-hand value must evaluate to true. */
	public static final int MODE_ROW = 3;

	/** The left-hand value is evaluated and converted to a Boolean. */
	public static final int MODE_FUNCTION = 4;

	/** Evaluation mode (see MODE_* constants). */
	public int mode;

	public int state = TYPE_NONE;

	public static final int TYPE_NONE = 0;

	public static final int TYPE_ONE = 1;

	public static final int TYPE_THREE = 3;

	public static final int TYPE_FOUR = 4;

	public boolean negated;

	/** The key name string. */
	public String keyName;

	/** Display name (transient, not serialized). */
	transient String displayName;

	/** Search marker (default 84). */
	public int marker = 84;

	/**
	 * Optional prefix character; when non-zero it is written before the
	 * condition text, followed by '&'.
	 */
	public int prefix;

	public static final int FLAG_ONE = 1;

	public static final int FLAG_TWO = 2;

	public static final int FLAG_FOUR = 4;

	public static final int FLAG_EIGHT = 8;

	/**
	 * Evaluates the filter predicate for a given row.
	 *
	 * <p>In MODE_ALL/MODE_ANY/MODE_ROW, the left-hand side is an Object[] and
	 * each element is evaluated; the predicate is true only if ALL elements
	 * are true. In MODE_FUNCTION, the left-hand side is evaluated and
	 * converted to a Boolean. Otherwise delegates to the parent class.</p>
	 */
	public Object evaluate(int rowIndex, String encoding)
			throws SQLException {
		// MODE_ANY, MODE_ALL and MODE_ROW all need every element true. Evaluation stops at the
		// first false element, and an empty array yields TRUE.
		switch (mode) {
		case MODE_ANY:
		case MODE_ALL:
		case MODE_ROW:
			// In these modes left must be an Object[]; any other left value throws
			// ClassCastException.
			Object[] leftValues = (Object[]) left;
			for (int i = 0; i < leftValues.length; i++) {
				if (!ValueConverter.toBoolean(
						ExpressionUtil.evaluate(leftValues[i], rowIndex, encoding),
						encoding))
					return Boolean.FALSE;
			}
			return Boolean.TRUE;
		case MODE_FUNCTION:
			return ValueConverter.toBooleanObject(
					ExpressionUtil.evaluate(left, rowIndex, encoding), encoding);
		default:
			return super.evaluate(rowIndex, encoding);
		}
	}

	/**
	 * Creates a new filter condition.
	 *
	 * @param mode       evaluation mode (MODE_SCALAR, MODE_ALL, etc.)
	 * @param op         operator code
	 * @param leftValue  left-hand expression
	 * @param rightValue right-hand value
	 * @param keyName    the key name string
	 * @param displayName the display name
	 * @param mode1Type  ignored
	 */
	public FilterCondition(int mode, int op, Object leftValue,
			Object rightValue, String keyName, String displayName, int mode1Type) {
		super(op, leftValue, rightValue);
		this.mode = mode;
		this.keyName = keyName;
		this.displayName = displayName;
		this.negated = false;
	}

	/**
	 * Builds the text of a single filter condition from its prefix,
	 * operator, key name and the given value.
	 *
	 * @param filter the filter condition
	 * @param value  the value to append
	 * @return the condition text
	 */
	public static String render(FilterCondition filter, Object value) {
		StringBuffer sb = new StringBuffer(64);
		if (filter.prefix != 0) {
			sb.append((char) filter.prefix);
			sb.append('&');
		}
		switch (filter.mode) {
		case MODE_ALL:
		case MODE_ANY:
			// The test is on filter.right but the cast is on value, so value must be an
			// StringAppender whenever right is one.
			if (filter.right instanceof com.dorlafen.global.StringAppender) {
				sb.append(filter.keyName);
				((com.dorlafen.global.StringAppender) value).appendTo(sb);
			} else {
				// The operator code is written as a single char, so it must fit in a char to
				// round-trip.
				sb.append((char) filter.operator);
				ExpressionUtil.append(sb, filter.keyName);
				sb.append('&');
				ExpressionUtil.append(sb, value);
			}
			break;
		case MODE_ROW:
			sb.append((char) filter.operator);
			sb.append(filter.keyName);
			sb.append('&');
			ExpressionUtil.append(sb, value);
			break;
		case MODE_FUNCTION:
			sb.append((char) filter.operator);
			sb.append(filter.keyName);
			break;
		default:
			switch (filter.operator) {
			// Operators 1093 and 1071 return early. 1093 writes no value; 1071 writes the whole
			// filter and ignores value.
			case 1093:
				sb.append((char) filter.operator);
				ExpressionUtil.append(sb, filter.keyName);
				return sb.toString();
			case 1071:
				ExpressionUtil.append(sb, filter);
				return sb.toString();
			default:
				sb.append((char) filter.operator);
				ExpressionUtil.append(sb, filter.keyName);
				sb.append('&');
				ExpressionUtil.append(sb, value);
			}
		}
		return sb.toString();
	}

	public String toString() {
		try {
			// Formatting an array left side can throw; the fallback is the left side's own
			// toString.
			return left instanceof Object[] ? ExpressionUtil.format(left) : super.toString();
		} catch (SQLException e) {
			return left.toString();
		}
	}

	/**
	 * Maps a comparison result and an operator code to result bits.
	 *
	 * @param cmp  comparison result: negative, zero, or positive
	 * @param code operator constant
	 * @return result bits (1, 2, 4 or 9), or 0
	 */
	public static final int compareCode(int cmp, int code) {
		// Bit 0x1 marks a match, and 0x2 and 0x4 give the direction of the mismatch. 1034 and 1033
		// add 0x8 on equality (0x9). 1035 returns 0x1 for any inequality and 0 on equality. 1037
		// also treats Integer.MAX_VALUE as equal. Unknown codes give 0.
		switch (code) {
		case 1082:
		case 1036:
			if (cmp == 0)
				return 0x1;
			if (cmp > 0)
				return 0x2;
			return 0x4;
		case 1034:
			if (cmp < 0)
				return 0x1;
			if (cmp == 0)
				return 0x1 | 0x8;
			return 0x2;
		case 1033:
			if (cmp > 0)
				return 0x1;
			if (cmp == 0)
				return 0x1 | 0x8;
			return 0x4;
		case 1032:
			if (cmp < 0)
				return 0x1;
			return 0x2;
		case 1031:
			if (cmp > 0)
				return 0x1;
			return 0x4;
		case 1035:
			if (cmp != 0)
				return 0x1;
			return 0;
		case 1037:
			if (cmp == 0 || cmp == Integer.MAX_VALUE)
				return 0x1;
			if (cmp > 0)
				return 0x2;
			return 0x4;
		default:
			return 0;
		}
	}

	/**
	 * Like {@link #compareCode} but with bits 2 and 4 swapped; used when
	 * the keys are descending.
	 */
	public static final int reverseCompareCode(int cmp, int code) {
		// Only the 0x2 and 0x4 bits differ from compareCode; 0x1 and 0x8 are set under the same
		// conditions.
		switch (code) {
		case 1082:
		case 1036:
			if (cmp == 0)
				return 0x1;
			if (cmp > 0)
				return 0x4;
			return 0x2;
		case 1034:
			if (cmp < 0)
				return 0x1;
			if (cmp == 0)
				return 0x1 | 0x8;
			return 0x4;
		case 1033:
			if (cmp > 0)
				return 0x1;
			if (cmp == 0)
				return 0x1 | 0x8;
			return 0x2;
		case 1032:
			if (cmp < 0)
				return 0x1;
			return 0x4;
		case 1031:
			if (cmp > 0)
				return 0x1;
			return 0x2;
		case 1035:
			if (cmp != 0)
				return 0x1;
			return 0;
		case 1037:
			if (cmp == 0 || cmp == Integer.MAX_VALUE)
				return 0x1;
			if (cmp > 0)
				return 0x4;
			return 0x2;
		default:
			return 0;
		}
	}

	/**
	 * Builds the decimal {@code F} times ten to the power of {@code -N}.
	 *
	 * @param F digit placed at the N-th decimal place
	 * @param N decimal place of the digit
	 * @return BigDecimal of the form "0." followed by N-1 zeros and F
	 */
	private static BigDecimal buildScaledDecimal(int F, int N) {
		// Example: F=5, N=2 gives "0.05" and N=1 gives "0.5". With N of zero or less the loop adds
		// no zeros, so the result is "0.F", the same as N=1.
		StringBuffer sb = new StringBuffer(N + 2);
		sb.append('0');
		sb.append('.');
		for (int i = 1; i < N; i++) {
			sb.append('0');
		}
		sb.append(F + "");
		return new BigDecimal(sb.toString());
	}

	/**
	 * For a column of type 8 with decimal digits, shifts the comparison value
	 * by a scaled decimal and rewrites the operator and right-hand side
	 * of the condition accordingly.
	 *
	 * @param cond      the condition
	 * @param value     the condition value
	 * @param extent    row index passed to the computation
	 * @param encoding  character encoding
	 * @return the adjusted value
	 */
	protected static final Object applyDecimalScale(
			FilterCondition cond, Object value, int extent, String encoding) throws SQLException {
		Column col = null;
		if (cond.left instanceof ColumnReference
				&& ((ColumnReference) cond.left).getColumn() instanceof Column)
			col = (Column) ((ColumnReference) cond.left).getColumn();
		// Only columns whose size() is 8 and that have positive decimal digits are adjusted;
		// otherwise cond and value are returned unchanged.
		if (col instanceof Column && col.size() == 8
				&& col.getDecimalDigits() > 0) {
			BigDecimal minB;
			BigDecimal maxB;
			BigDecimal multiply;
			switch (cond.operator) {
			case 1034:
				// With 2 decimal digits the shift is 0.05. The value is combined with it by
				// compute operator 1051.
				multiply = buildScaledDecimal(5, col.getDecimalDigits());
				value = ExpressionUtil.compute(1051, value, multiply,
                        extent, encoding);
				// The condition is rewritten in place. The new operator falls into the no-op
				// cases, so a second call does not shift the value again.
				cond.operator = 1032;
				// A QueryRunner right side is replaced by an expression so it is recomputed later;
				// a constant right side becomes the computed value.
				if (cond.right instanceof QueryRunner)
					cond.right = new Filter(1051, cond.right,
							multiply);
				else
					cond.right = value;
				break;
			case 1033:
				minB = buildScaledDecimal(5, col.getDecimalDigits());
				value = ExpressionUtil.compute(1052, value, minB,
						extent, encoding);
				cond.operator = 1031;
				if (cond.right instanceof QueryRunner)
					cond.right = new Filter(1052, cond.right, minB);
				else
					cond.right = value;
				break;
			case 1036:
			case 1082:
			case 1037:
				// minB and maxB hold equal values but are separate instances.
				minB = buildScaledDecimal(5, col.getDecimalDigits());
				maxB = buildScaledDecimal(5, col.getDecimalDigits());
				// Operator 1078 then compares against this two-element array, lower bound first;
				// searchRange relies on that order.
				value = new Object[] {
						ExpressionUtil.compute(1052, value, minB, extent,
								encoding),
						ExpressionUtil.compute(1051, value, maxB, extent,
                                encoding) };
				cond.operator = 1078;
				if (cond.right instanceof QueryRunner)
					cond.right = new Object[] {
							new Filter(1052, cond.right,
									minB),
							new Filter(1051, cond.right,
									maxB) };
				else
					cond.right = value;
				break;
			case 1031:
			default:
				break;
			}
		}
		return value;
	}

	/**
	 * Compares the key bytes described by {@code keyImage} against the
	 * sorted key entries for the given operator.
	 *
	 * @param desc     whether keys are in descending order
	 * @param rank     the key byte array
	 * @param keyImage start and length of the bytes to compare
	 * @param keys     the sorted key entries
	 * @param rule     the comparison operator
	 * @param value    the comparison value
	 * @return result bits (see {@link #compareCode})
	 */
	public static final int searchKeysIn(boolean desc, byte[] rank,
			ByteRange keyImage, byte[][] keys, int rule, Object value) throws SQLException {
		// keys must be non-empty unless rule is 1093, because the search reads keys at the
		// midpoint (keys.length - 1) / 2.
		return searchRange(desc, rank, keyImage.start, keyImage.length, keys,
				rule, value, (keys.length - 1) / 2, 0, keys.length - 1);
	}

	/** Convenience wrapper: searches keys against a byte range. */
	public static final int searchKeys(boolean desc, byte[] rank,
			int rankStart, int rankLen, byte[][] keys, int rule, Object value)
			throws SQLException {
		return searchRange(desc, rank, rankStart, rankLen, keys, rule,
				value, (keys.length - 1) / 2, 0, keys.length - 1);
	}

	/** Convenience wrapper: searches keys against the byte range of one key part. */
	public static final int searchKeysAt(byte[] rank, int rankStart,
			KeyLayout rka, int rulesIdx, byte[][] keys,
			int rule, Object value) throws SQLException {
		// The descending flag, offset and length all come from the KeyLayout entry at rulesIdx, so
		// the layout must cover every key part passed in.
		return searchRange(rka.descending[rulesIdx], rank, rankStart + rka.offsets[rulesIdx],
				rka.lengths[rulesIdx], keys, rule, value, (keys.length - 1) / 2, 0,
				keys.length - 1);
	}

	/**
	 * Recursively compares a byte range against the sorted key entries
	 * for a comparison rule.
	 *
	 * @param desc      whether keys are in descending order
	 * @param rank      key byte array
	 * @param rankStart start offset in the byte array
	 * @param rankLen   number of bytes to compare
	 * @param keysS     sorted key entries
	 * @param rule      comparison operator
	 * @param value     comparison value
	 * @param pivot     current pivot index in keysS
	 * @param low       low end of keysS range (inclusive)
	 * @param high      high end of keysS range (inclusive)
	 * @return result bits
	 */
	private static final int searchRange(boolean desc, byte[] rank,
			int rankStart, int rankLen, byte[][] keysS, int rule,
			Object value, int pivot, int low, int high) throws SQLException {
		// Rule 1093 matches without comparing, so it is the only rule that accepts an empty key
		// array.
		if (rule == 1093)
			return 0x1;
		int comp = ArrayUtil.compareBytesRange(rank, rankStart, rankLen,
				keysS[pivot]);
		switch (rule) {
		case 1071:
			// A compareBytesRange result of Integer.MAX_VALUE is handled like equality. Only then
			// are the bytes matched against value.
			if (comp == 0 || comp == Integer.MAX_VALUE) {
				Object val;
				// value must be an Object[]. When it has one element, that element is itself cast
				// to Object[], so it must be an array too.
				if (((Object[]) value).length == 1)
					val = ((Object[]) value)[0];
				else
					val = (Object[]) value;
				Object result = Filter.matches(
						ArrayUtil.subBytes(rank, rankStart, rankLen),
						(Object[]) val, 96, null);
				if (result instanceof Boolean && ((Boolean) result).booleanValue())
					return 0x1;
				return 0;
			}
			if (comp > 0)
				return desc ? 0x4 : 0x2;
			return desc ? 0x2 : 0x4;
		// Walks upward one key at a time from the pivot rather than bisecting. With bounds {lo,
		// hi}, the pivot starts at 0. Below lo gives 0x4, above hi gives 0x2, and between them
		// gives 0x1 (directions swap when descending).
		case 1078:
			if (comp == 0)
				return 0x1;
			if (pivot < high) {
				if (comp >= 0)
					return searchRange(desc, rank, rankStart, rankLen,
							keysS, rule, value, pivot + 1, low, high);
				return desc ? 0x2 : 0x4;
			}
			if (comp > 0)
				return desc ? 0x4 : 0x2;
			return 0x1;
		// Binary search for an exact key. A direction bit is returned only when the bytes lie past
		// the last key or before the first. Falling between two keys gives 0.
		case 1081:
			if (comp == 0)
				return 0x1;
			if (comp > 0)
				low = pivot + 1;
			else
				high = pivot - 1;
			int mid = (low + high) / 2;
			// The mid != pivot check ends the recursion once the range collapses onto the key just
			// compared.
			if (low <= high && mid != pivot)
				return searchRange(desc, rank, rankStart, rankLen,
						keysS, rule, value, mid, low, high);
			if (comp > 0) {
				if (pivot >= keysS.length - 1)
					return desc ? 0x4 : 0x2;
			} else if (pivot <= 0)
				return desc ? 0x2 : 0x4;
			return 0;
		default:
			// Other rules compare against the pivot key only.
			return desc ? reverseCompareCode(comp, rule) : compareCode(comp,
					rule);
		}
	}

	/**
	 * Evaluates all key predicates of a {@link KeyFilter} against a key
	 * byte array.
	 *
	 * @param rank      key byte array
	 * @param index     the index whose first key part is checked
	 * @param keys      the key predicates
	 * @param rka       key part layout
	 * @return result bits
	 */
	public static int evaluateFilter(byte[] rank, IndexInfo index,
			KeyFilter keys, KeyLayout rka) throws SQLException {
		return evaluateFilterRows(rank, 0, index, keys.keyIndexes,
				keys.operators, keys.keys, keys.values, rka);
	}

	/** Like evaluateFilter with an explicit start offset. */
	public static int evaluateFilterRows(byte[] rank, int rankStart,
			IndexInfo index, int[] keyXindex, int[] predicates,
			byte[][][] keys, Object[] values, KeyLayout rulesAddr)
			throws SQLException {
		// Starts with the match bit set. Only the key part that equals the index's first key part
		// ORs its 0x2, 0x4 or 0x8 bits in.
		int result = 0x1;
		int compResult;
		// keyXindex, predicates, keys and values are parallel arrays and must each hold at least
		// keyXindex.length entries.
		for (int i = 0; i < keyXindex.length; i++) {
			compResult = searchKeysAt(rank, rankStart, rulesAddr, i, keys[i],
					predicates[i], values[i]);
			if (keyXindex[i] == index.getKeyIndex(0))
				result |= compResult;
			// result-- clears exactly bit 0x1 because it runs only while that bit is set. The
			// first non-matching part ends the scan.
			if ((compResult & 0x1) == 0) {
				if ((result & 0x1) != 0)
					result--;
				break;
			}
			// A 0x2 bit also ends the scan, keeping whatever bits were gathered so far.
			if ((compResult & 0x2) != 0)
				break;
		}
		return result;
	}

	/**
	 * Compares a byte range against the sorted {@code keys} for the given
	 * comparison rule, starting at the midpoint.
	 *
	 * @param rank      key byte array
	 * @param rankStart start offset in the byte array
	 * @param rankLen   number of bytes to compare
	 * @param keys      sorted keys to search
	 * @param rule      comparison operator code
	 * @return result bits (see {@link #compareCode})
	 */
	public static final int searchKey(byte[] rank, int rankStart,
			int rankLen, byte[][] keys, int rule) throws SQLException {
		// Same as searchRange in ascending order, except that rule 1071 returns 0x1 on equality
		// without matching a value.
		return searchKeyRange(rank, rankStart, rankLen, keys, rule,
				(keys.length - 1) / 2, 0, keys.length - 1);
	}

	/**
	 * Recursive comparison of a byte range against sorted keys.
	 *
	 * @param rank   key byte array
	 * @param rankStart start offset in the byte array
	 * @param rankLen   number of bytes to compare
	 * @param keys   sorted key array to search within
	 * @param rule   comparison operator code
	 * @param pivot  current pivot index
	 * @param low    low bound (inclusive)
	 * @param high   high bound (inclusive)
	 * @return result bits
	 */
	private static final int searchKeyRange(byte[] rank, int rankStart,
			int rankLen, byte[][] keys, int rule, int pivot, int low, int high)
			throws SQLException {
		if (rule == 1093)
			return 0x1;
		int comp = ArrayUtil.compareBytesRange(rank, rankStart, rankLen,
				keys[pivot]);
		switch (rule) {
		case 1071:
			if (comp == 0 || comp == Integer.MAX_VALUE)
				return 0x1;
			if (comp > 0)
				return 0x2;
			return 0x4;
		case 1078:
			if (comp == 0)
				return 0x1;
			if (pivot < high) {
				if (comp >= 0)
					return searchKeyRange(rank, rankStart,
							rankLen, keys, rule, pivot + 1, low, high);
				return 0x4;
			}
			if (comp > 0)
				return 0x2;
			return 0x1;
		case 1081:
			if (comp == 0)
				return 0x1;
			if (comp > 0)
				low = pivot + 1;
			else
				high = pivot - 1;
			int mid = (low + high) / 2;
			if (low <= high && mid != pivot)
				return searchKeyRange(rank, rankStart, rankLen,
						keys, rule, mid, low, high);
			if (comp > 0) {
				if (pivot >= keys.length - 1)
					return 0x2;
			} else if (pivot <= 0)
				return 0x4;
			return 0;
		default:
			return compareCode(comp, rule);
		}
	}

	/**
	 * Compares this condition to another object, falling back to
	 * {@link ValueConverter#valueEquals}.
	 */
	public boolean equals(Object obj) {
		if (super.equals(obj))
			return true;
		// A condition also equals any object its left value equals, so equality here is not
		// symmetric with the left value's own equals.
		return ValueConverter.valueEquals(left, obj, false);
	}

}
