package com.valsalia.expression;

import java.sql.SQLException;

import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser2.RunnerBase;

/**
 * A node of a parsed expression: an operator code over a left and a right operand, worked out
 * when it is read. LIKE (1071, and 1072 ignoring case) takes its pattern compiled into the right
 * operand's slots: 0 the pattern's elements, 1 their kinds, 2 the NOT flag, 3 the escape
 * character, 4 the count of literal elements before the first wildcard (-1 when it starts with
 * one), and for a pattern that is worked out when read, 5 its expression and 6 its last value. IN
 * (1081) takes {NOT flag, values...}, BETWEEN (1078) {NOT flag, min, max, symmetric flag}.
 */
public class Filter implements RunnerBase {

	private static final int LIKE_NORMAL = 0;
	private static final int LIKE_ANY = 1;
	private static final int LIKE_STAR = 2;
	private static final int LIKE_RANGE = 3;
	private static final int LIKE_NOT_RANGE = 4;
	private static final int LIKE_RESERVE = 5;
	private static final int LIKE_NOT = 6;

	public int operator;

	public Object left;

	public Object right;

	public Filter(int operator, Object left, Object right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	/** Gives up what its operands hold for the query, in the query's release order. */
	public void release(int order) {
		if (left instanceof Filter)
			((Filter) left).release(order);
		if (right instanceof Filter)
			((Filter) right).release(order);
	}

	@Override
	public Object evaluate(int flags, String encoding) throws SQLException {
		switch (operator) {
		case 1071:
			// Flag 8 makes the match ignore case.
			return like(ExpressionUtil.evaluate(left, flags, encoding), (Object[]) right, flags, encoding,
					(flags & 8) != 0);
		case 1072:
			return like(ExpressionUtil.evaluate(left, flags, encoding), (Object[]) right, flags, encoding, true);
		case 1081:
			return in(ExpressionUtil.evaluate(left, flags, encoding), (Object[]) right, flags, encoding);
		case 1078:
			return between(ExpressionUtil.evaluate(left, flags, encoding), (Object[]) right, flags, encoding);
		default:
			return ExpressionUtil.compute(operator, ExpressionUtil.evaluate(left, flags, encoding),
					ExpressionUtil.evaluate(right, flags, encoding), flags, encoding);
		}
	}

	/** Whether the value matches the compiled LIKE pattern, case counting; null when unknown. */
	public static Boolean matches(Object value, Object[] args, int flags, String encoding) throws SQLException {
		return like(value, args, flags, encoding, false);
	}

	private static Boolean like(Object value, Object[] args, int flags, String encoding, boolean ignoreCase)
			throws SQLException {
		if (args.length == 7)
			updatePattern(args, flags, encoding);
		char[][] str = (char[][]) args[0];
		char[] chars = value == null ? null : ValueConverter.toStringValue(value, encoding).toCharArray();
		// A pattern not compiled yet (its value was null) matches only a null subject.
		if (str == null)
			return value == null ? Boolean.TRUE : Boolean.FALSE;
		boolean match = matchPattern(str, (int[]) args[1], 0, chars, 0, chars == null ? 0 : chars.length, ignoreCase);
		// A non-null NOT flag inverts the match.
		return Boolean.valueOf(args[2] == null ? match : !match);
	}

	private static void updatePattern(Object[] args, int flags, String encoding) throws SQLException {
		Object value = ExpressionUtil.evaluate(args[5], flags, encoding);
		if (value == args[6])
			return;
		String pattern = value == null ? null : ValueConverter.toStringValue(value, encoding);
		if (pattern == null ? args[6] != null : !pattern.equals(args[6])) {
			args[6] = pattern;
			compilePattern(args, pattern);
		}
	}

	/** Compiles a LIKE pattern into the slots 0, 1 and 4; slot 3 holds the escape character. */
	public static void compilePattern(Object[] args, String p) {
		Character escape = (Character) args[3];
		int escapeChar = escape == null ? -1 : escape.charValue();
		int m = p == null ? 0 : p.length();
		boolean prefix = false;
		int literalCount = 0;
		int n = 0;
		char[][] str = new char[m][];
		int[] meta = new int[m];
		int t = 0;
		for (int i = 0; i < m; i++) {
			str[n] = new char[] { p.charAt(i) };
			// An escape makes the next character a literal; a last escape stays a literal itself.
			if (escapeChar >= 0 && str[n][0] == escapeChar && i < m - 1) {
				meta[n] = LIKE_NORMAL;
				str[n][0] = p.charAt(++i);
			} else if (str[n][0] == '_') {
				// "%_" compiles as "_%", so the element after a star is never '_'.
				if (t == LIKE_STAR) {
					meta[n - 1] = LIKE_ANY;
					meta[n] = LIKE_STAR;
					str[n - 1][0] = '_';
					str[n][0] = '%';
				} else {
					meta[n] = LIKE_ANY;
					prefix = true;
				}
			} else if (str[n][0] == '%') {
				// A run of '%' is one star.
				if (t == LIKE_STAR)
					continue;
				meta[n] = LIKE_STAR;
				prefix = true;
			} else if (str[n][0] == '[' && i + 2 < m) {
				int k = i + 1;
				while (k < m && p.charAt(k) != ']')
					k++;
				// A class needs a closing ']' and a body; "[^]" is none, and such a '[' is a literal.
				if (k > i + 1 && k < m && (k > i + 2 || p.charAt(i + 1) != '^')) {
					int u = i + 1;
					if (p.charAt(u) == '^') {
						meta[n] = LIKE_NOT;
						u++;
					} else {
						meta[n] = LIKE_RESERVE;
					}
					// Only a three-character body with '-' in the middle is a range: "[a-z]".
					if (k - u == 3 && p.charAt(u + 1) == '-') {
						meta[n] = meta[n] == LIKE_NOT ? LIKE_NOT_RANGE : LIKE_RANGE;
						str[n] = new char[] { p.charAt(u), p.charAt(u + 2) };
					} else {
						str[n] = p.substring(u, k).toCharArray();
					}
					i = k;
					prefix = true;
				}
			}
			if (!prefix)
				literalCount++;
			t = meta[n++];
		}
		if (literalCount == 0 && prefix)
			literalCount = -1;
		char[][] str2 = new char[n][];
		int[] meta2 = new int[n];
		System.arraycopy(str, 0, str2, 0, n);
		System.arraycopy(meta, 0, meta2, 0, n);
		args[0] = str2;
		args[1] = meta2;
		args[4] = Integer.valueOf(literalCount);
	}

	private static char fold(char c, boolean ignoreCase) {
		return ignoreCase ? Character.toLowerCase(c) : c;
	}

	/** Backtracking match of the elements from ii against the subject's chars from ji up to jj. */
	private static boolean matchPattern(char[][] str, int[] meta, int ii, char[] chars, int ji, int jj,
			boolean ignoreCase) {
		while (ii < str.length) {
			switch (meta[ii]) {
			case LIKE_NORMAL:
				if (ji >= jj || fold(str[ii][0], ignoreCase) != fold(chars[ji++], ignoreCase))
					return false;
				break;
			case LIKE_RANGE:
			case LIKE_NOT_RANGE: {
				if (ji >= jj)
					return false;
				char c = fold(chars[ji], ignoreCase);
				boolean in = fold(str[ii][0], ignoreCase) <= c && fold(str[ii][1], ignoreCase) >= c;
				if (in != (meta[ii] == LIKE_RANGE))
					return false;
				ji++;
				break;
			}
			case LIKE_RESERVE:
			case LIKE_NOT: {
				if (ji >= jj)
					return false;
				char c = fold(chars[ji], ignoreCase);
				boolean in = false;
				for (int k = 0; k < str[ii].length && !in; k++)
					in = fold(str[ii][k], ignoreCase) == c;
				if (in != (meta[ii] == LIKE_RESERVE))
					return false;
				ji++;
				break;
			}
			case LIKE_ANY:
				if (ji++ >= jj)
					return false;
				break;
			case LIKE_STAR:
				// A trailing star takes the rest; else the rest is tried at each position, skipping
				// those whose char differs from a literal next element.
				ii++;
				if (ii >= str.length)
					return true;
				char first = fold(str[ii][0], ignoreCase);
				for (; ji < jj; ji++)
					if ((meta[ii] != LIKE_NORMAL || first == fold(chars[ji], ignoreCase)) && matchPattern(str, meta, ii, chars, ji, jj, ignoreCase))
						return true;
				return false;
			}
			ii++;
		}
		// The subject must be used up.
		return ji == jj;
	}

	private static Boolean in(Object test, Object[] args, int flags, String encoding) throws SQLException {
		int op = args[0] == null ? 1036 : 1035;
		Boolean result = null;
		for (int i = 1; i < args.length; i++) {
			result = (Boolean) ExpressionUtil.compute(op, test, ExpressionUtil.evaluate(args[i], flags, encoding), flags,
					encoding);
			// IN stops at the first equal value, NOT IN at the first equal one too (a false <>).
			if (result != null && (result.booleanValue() ? args[0] == null : args[0] != null))
				break;
		}
		return result;
	}

	private static Boolean between(Object test, Object[] args, int flags, String encoding) throws SQLException {
		int low = args[0] == null ? 1033 : 1032;
		int high = args[0] == null ? 1034 : 1031;
		Boolean first = (Boolean) ExpressionUtil.compute(low, test, ExpressionUtil.evaluate(args[1], flags, encoding),
				flags, encoding);
		// Without NOT a failed lower test decides, with NOT a passed one does.
		if (first == null || first.booleanValue() == (args[0] != null))
			return first;
		return (Boolean) ExpressionUtil.compute(high, test, ExpressionUtil.evaluate(args[2], flags, encoding), flags,
				encoding);
	}

	/**
	 * Puts the operands of a comparison the other way round, with the comparison that then means the
	 * same: 1031 and 1032 turn into each other, as do 1033 and 1034, 1035 and 1036 stay, and 1037 turns
	 * into 1036; any other operator keeps its operands.
	 */
	public void swapOperands() {
		switch (operator) {
		case 1031:
			operator = 1032;
			break;
		case 1032:
			operator = 1031;
			break;
		case 1033:
			operator = 1034;
			break;
		case 1034:
			operator = 1033;
			break;
		case 1035:
		case 1036:
			break;
		case 1037:
			operator = 1036;
			break;
		default:
			return;
		}
		Object swap = left;
		left = right;
		right = swap;
	}

	/** The right operand of a condition of the operator as it is read, which a query's cache key is made of. */
	public static Object resolveOperand(int operator, Object right, int flags, String encoding) throws SQLException {
		return ExpressionUtil.evaluate(right, flags, encoding);
	}
}

